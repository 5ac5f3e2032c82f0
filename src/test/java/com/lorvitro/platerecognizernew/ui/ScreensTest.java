/*
 * Robolectric tests of navigation. The launcher intent opens WelcomeActivity, which starts
 * FirstActivity after two seconds and finishes. FirstActivity's search and suggest buttons open
 * SuccessActivity with flag 0 or 2. SuccessActivity's tabs swap the fragment in content_layout and
 * change the title and tab colours.
 */
package com.lorvitro.platerecognizernew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorvitro.platerecognizernew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Start, first screen and tabs */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void launcherStartsWelcomeThenFirstScreenAfterTwoSeconds() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorvitro.platerecognizernew");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		// Idling 1900 ms and then another 100 ms pins the delay: nothing starts before 2000 ms,
		// and the next activity has started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void firstScreenButtonsOpenTabsWithTheirFlag() {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();

		first.findViewById(R.id.bt_af_search).performClick();
		Intent search = shadowOf(first).getNextStartedActivity();
		assertEquals(SuccessActivity.class.getName(), search.getComponent().getClassName());
		// Using -1 as the default makes a missing extra fail the check instead of passing as 0.
		assertEquals(0, search.getIntExtra("flag", -1));

		first.findViewById(R.id.bt_af_suggest).performClick();
		assertEquals(2, shadowOf(first).getNextStartedActivity().getIntExtra("flag", -1));
	}

	@Test
	public void tabsSwitchBetweenSuggestAndSearch() {
		Activity success = Robolectric.buildActivity(SuccessActivity.class,
				new Intent().putExtra("flag", 2)).setup().get();
		TextView title = (TextView) success.findViewById(R.id.title);
		assertTrue(success.getFragmentManager().findFragmentById(R.id.content_layout) instanceof SuggestFragment);
		assertEquals(success.getString(R.string.sugget), title.getText().toString());
		assertEquals(success.getColor(R.color.colorBlue), ((TextView) success.findViewById(R.id.mytext)).getCurrentTextColor());

		success.findViewById(R.id.nav_main).performClick();
		// The fragment transaction is queued on the main looper, so the looper is idled before
		// content_layout is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(success.getFragmentManager().findFragmentById(R.id.content_layout) instanceof MainFragment);
		assertEquals(success.getString(R.string.search), title.getText().toString());
		assertEquals(success.getColor(R.color.colorBlue), ((TextView) success.findViewById(R.id.maintext)).getCurrentTextColor());
		// The label of the tab that was left turns grey when another tab is chosen.
		assertEquals(success.getColor(R.color.greytext), ((TextView) success.findViewById(R.id.mytext)).getCurrentTextColor());
	}
}
