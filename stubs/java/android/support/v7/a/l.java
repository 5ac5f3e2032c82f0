/*
 * Stand-in: the support library's activity base class, under the obfuscated name the
 * app's activities extend. No registry serves the support library as a jar; this is
 * the plainest base that lets the activities run on the framework's Activity.
 */
package android.support.v7.a;

import android.app.Activity;

public class l extends Activity {
}
