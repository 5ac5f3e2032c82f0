/*
 * Runs the plate query screen. The user builds a plate from a province picked in a dialog, typed
 * characters and an optional trailer mark; a camera recognition result can fill these in instead,
 * and the plate is then sent to the search service. HttpHelper calls report back through the
 * shared handler, which fills the result views for an HTTP search (what 2), a database result
 * (what 3) and the version check (what 4). onCreateView starts the version check, builds both
 * dialogs and wires the listeners. onDestroyView dismisses the open dialogs and releases the
 * recognizer.
 */
package com.lorvitro.platerecognizernew.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.plate.PlateRecognizer;
import com.lorvitro.plate.PlateRecord;
import com.lorvitro.common.DialogListener;
import com.lorvitro.common.HttpHelper;
import com.lorvitro.common.MessageDialog;
import com.lorvitro.platerecognizernew.R;

import java.util.List;
import java.util.Map;

/**
 * 查询界面
 *
 */
public class MainFragment extends Fragment {

    static String TAG = "MainFragment";

    // 查询车牌结果的URL，使用http协议
    static String searchUrl = "http://203.0.113.1:8091/trans/mobile/search.json";

    // 版本检测的URL，使用http协议
    private static String versionUrl = "http://203.0.113.1:8091/trans/mobile/version.json";

    // 新版本下载地址，从资源中读取
    static String newVersionUrl = "";

    /**
     * Filled from the package versionName in onCreateView and compared with the server's version
     * in the handler's version case.
     */
    String currentVersion;

    /**
     * 弹出对话框
     */
    MessageDialog messageDialog;

    /**
     * 车牌号码输入的输入框
     */
    EditText plateNumberEdit;

    /**
     * 当前选择的省份简称
     */
    String province;

    // 查询用的完整车牌号码
    String plateNumber;

    /**
     * Shows the plate that was queried or found.
     */
    TextView plateIdText;

    /**
     * 对车牌文本的启动摄像头连接点
     */
    TextView autoRecognizeText;

    /**
     * Shows whether the plate exists, or the network error text.
     */
    TextView plateYesText;

    // 车牌的结束时间
    TextView plateTimeText;

    /**
     * 车牌提交查询按钮
     */
    Button commitButton;

    /**
     * 根据使用者选择处理省份城市
     */
    Button govButton;

    /**
     * 根据使用者选择处理挂车符号
     */
    Button guaButton;

    TextView guaPlateText;

    // 系统中是否存在
    TextView isHaveText;

    // 退出时间
    TextView exitTimeText;

    // 识别组件，销毁视图时释放
    private PlateRecognizer recognizer;

    /**
     * Both dialogs are built once per view in onCreateView and kept so the buttons can show them
     * and onDestroyView can dismiss them.
     */
    AlertDialog provinceDialog = null;
    AlertDialog guaDialog = null;

    // 选项文字前的空格
    private StringBuffer space = new StringBuffer(" ");

    /**
     * Index 0 is the space-prefixed trailer mark and index 1 is empty, meaning no trailer; every
     * option carries the leading space, which is why the province and button texts are trimmed
     * when the plate is assembled.
     */
    StringBuffer[] guaOptions = { new StringBuffer("").append(space).append("挂"),
            new StringBuffer("") };

    /**
     * 省份选项
     */
    StringBuffer[] provinceOptions = {
            new StringBuffer("").append(space).append("京"),
            new StringBuffer("").append(space).append("川"),
            new StringBuffer("").append(space).append("甘"),
            new StringBuffer("").append(space).append("黑"),
            new StringBuffer("").append(space).append("津"),
            new StringBuffer("").append(space).append("辽"),
            new StringBuffer("").append(space).append("闽"),
            new StringBuffer("").append(space).append("琼"),
            new StringBuffer("").append(space).append("晋"),
            new StringBuffer("").append(space).append("新"),
            new StringBuffer("").append(space).append("粤"),
            new StringBuffer("").append(space).append("浙"),
            new StringBuffer("").append(space).append("鄂"),
            new StringBuffer("").append(space).append("贵"),
            new StringBuffer("").append(space).append("沪"),
            new StringBuffer("").append(space).append("鲁"),
            new StringBuffer("").append(space).append("宁"),
            new StringBuffer("").append(space).append("陕"),
            new StringBuffer("").append(space).append("皖"),
            new StringBuffer("").append(space).append("豫"),
            new StringBuffer("").append(space).append("云"),
            new StringBuffer("").append(space).append("赣"),
            new StringBuffer("").append(space).append("桂"),
            new StringBuffer("").append(space).append("冀"),
            new StringBuffer("").append(space).append("吉"),
            new StringBuffer("").append(space).append("蒙"),
            new StringBuffer("").append(space).append("青"),
            new StringBuffer("").append(space).append("苏"),
            new StringBuffer("").append(space).append("湘"),
            new StringBuffer("").append(space).append("渝"),
            new StringBuffer("").append(space).append("藏"),
            };

    /**
     * Record the last picks; each dialog reads its index only once, when it is built in
     * onCreateView.
     */
    int provinceIndex = 0;
    int guaIndex = 0;

    /**
     * 处理查询车牌是否存在的返回信息
     */
    Handler handler = new Handler()
    {
        // Runs on the looper of the thread that created the fragment, so the view updates below
        // run there.
        public void handleMessage(Message msg)
        {
            // 已离开界面时不再处理返回信息
            if (!isAdded())
            {
                return;
            }
            switch (msg.what)
            {
                // HTTP查询车牌信息
                case 2:
                    Log.i(TAG, "********handleMessage searchPlateReturn = " + msg.obj);
                    // 恢复提交按钮的背景图片
                    commitButton.setBackground(getResources().getDrawable(
                            R.drawable.buton_style));
                    // 获取返回的车牌号码信息
                    Map<String, String> searchPlateReturn = (Map<String, String>) msg.obj;
                    if (searchPlateReturn != null)
                    {
                        Log.i(TAG, "------" + searchPlateReturn.toString());
                        for (String key : searchPlateReturn.keySet())
                        {
                            if ("isHav".equals(key))
                            {
                                plateYesText.setText(searchPlateReturn.get(key));
                            }
                            if ("endTime".equals(key))
                            {
                                plateTimeText.setText(searchPlateReturn.get(key));
                            }
                        }
                        // Shows the locally assembled plateNumber, not a value from the reply.
                        plateIdText.setText(plateNumber);
                    }
                    else
                    {
                        plateYesText.setText("网络异常，查询失败");
                    }
                    // The labels are set on both success and failure, so they appear only after
                    // the first reply.
                    guaPlateText.setText("挂车车牌:");
                    isHaveText.setText("系统中是否存在:");
                    exitTimeText.setText("退出时间:");
                    break;

                // 数据库查询车牌信息
                case 3:
                    Log.i(TAG, "********handleMessage searchDBReturn ");
                    @SuppressWarnings("unchecked")
                    List<PlateRecord> dbPlateRecords = (List<PlateRecord>) msg.obj;
                    if (dbPlateRecords != null)
                    {
                        if (dbPlateRecords.size() > 0)
                        {
                            for (PlateRecord record : dbPlateRecords)
                            {
                                Log.i(TAG, "*********" + record.getPlate());
                                plateIdText.setText(record.getPlate());
                                plateYesText.setText("存在");
                                plateTimeText.setText(record.getEndTime());
                            }
                        }
                        else
                        {
                            Log.i(TAG, "********不存在");
                            plateYesText.setText("不存在");
                        }
                    }
                    else
                    {
                        Log.i(TAG, "********不存在");
                        plateYesText.setText("不存在");
                    }
                    guaPlateText.setText("挂车车牌:");
                    isHaveText.setText("系统中是否存在:");
                    exitTimeText.setText("退出时间:");
                    break;
                // 版本校验
                case 4:
                    @SuppressWarnings("unchecked")
                    Map<String, String> rtnMap = (Map<String, String>) msg.obj;
                    String version = "";
                    if (rtnMap != null)
                    {
                        Log.i(TAG, "------" + rtnMap.toString());
                        for (String key : rtnMap.keySet())
                        {
                            // The loop keeps the value of whichever key comes last, so only a
                            // one-entry map gives a defined result: {"version":"1.2"} against
                            // currentVersion "1.1" gives "1.2", which differs and opens the update
                            // dialog.
                            version = rtnMap.get(key);
                        }
                        // Any difference in the version text, newer or older, prompts the update.
                        if (!currentVersion.equals(version))
                        {
                            showMessageDialog("请更新到最新版本:" + newVersionUrl);
                        }
                    }
                    else
                    {
                        showMessageDialog("网络异常，版本校验失败");
                    }
                    break;
                default:
                    Log.i(TAG, "undefined choice");
                    break;
            }
        }
    };

    /**
     * 弹出消息对话框
     *
     * @param message
     *            消息文字
     */
    final void showMessageDialog(String message)
    {
        // Each call creates a new dialog and overwrites the field, so onDestroyView can dismiss
        // only the latest one.
        messageDialog = new MessageDialog(getActivity(), message, "我知道了", "取消");
        messageDialog.setDialogListener(new DialogListener()
        {
            @Override
            public void confirm()
            {
                messageDialog.dismiss();
            }

            @Override
            public void cancel()
            {
                messageDialog.dismiss();
            }
        });
        Log.i("debug>>", "test2");
        messageDialog.show();
        Log.i("debug>>", "test3");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, not requestCode: 10 carries a "plate" extra, and 11 only
        // restores the link colour that was changed when the camera was launched.
        if (resultCode == 10)
        {
            autoRecognizeText.setTextColor(getResources().getColor(R.color.colorBlack));
            Log.i(TAG, "resultCode == 10");
            String recognizedPlate = data.getStringExtra("plate");
            // 车牌长度不为7时，提示识别错误
            if (recognizedPlate.length() != 7)
            {
                Toast.makeText(getActivity(), "车牌识别错误", Toast.LENGTH_LONG).show();
            }
            else
            {
                province = recognizedPlate.substring(0, 1);
                // The space prefix matches the dialog options; provinceIndex and guaIndex are not
                // updated, so the dialogs keep their earlier checked item.
                govButton.setText(new StringBuffer("").append(space).append(province));
                if ("挂".equals(recognizedPlate.substring(6, 7)))
                {
                    // 省份后的5个字
                    plateNumberEdit.setText(recognizedPlate.substring(1, 6));
                    guaButton.setText(new StringBuffer("").append(space).append("挂"));
                }
                else
                {
                    // 省份后的6个字
                    plateNumberEdit.setText(recognizedPlate.substring(1, 7));
                    guaButton.setText("");
                }
            }
        }
        else if (resultCode == 11)
        {
            // 恢复文字颜色
            autoRecognizeText.setTextColor(getResources().getColor(R.color.colorBlack));
            Log.i(TAG, "resultCode == 11");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.i(TAG, "debug onCreateView");
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Read into the static field each time the view is created; the version case uses it in
        // its update message.
        newVersionUrl = getActivity().getString(R.string.newVersionUrl);
        try
        {
            currentVersion = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "versionName", e);
        }
        // Started before the dialogs and views are set up; the reply is handled by the handler's
        // version case.
        new HttpHelper().checkVersion(handler, versionUrl);

        provinceDialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择省份")
                .setSingleChoiceItems(provinceOptions, provinceIndex,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                provinceIndex = which;
                                // The stored province keeps the option's leading space and is
                                // trimmed only when the plate is assembled.
                                province = provinceOptions[which].toString();
                                govButton.setText(province);
                                provinceDialog.dismiss();
                            }
                        }).create();

        guaDialog = new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(guaOptions, guaIndex,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                guaIndex = which;
                                // Picking index 1 leaves the button empty, so the commit listener
                                // builds the plate without a trailer mark.
                                guaButton.setText(guaOptions[which].toString());
                                guaDialog.dismiss();
                            }
                        }).create();

        plateNumberEdit = (EditText) view.findViewById(R.id.et_plate_number);
        commitButton = (Button) view.findViewById(R.id.bt_commit_plate);
        govButton = (Button) view.findViewById(R.id.bt_gov);
        guaButton = (Button) view.findViewById(R.id.bt_gua);
        // 初始化省份为第一个选项，挂车按钮为第一个选项
        province = provinceOptions[0].toString();
        govButton.setText(province);
        guaButton.setText(guaOptions[0].toString());
        guaPlateText = (TextView) view.findViewById(R.id.tv_fm_gua_plate);
        isHaveText = (TextView) view.findViewById(R.id.tv_fm_is_have);
        exitTimeText = (TextView) view.findViewById(R.id.tv_fm_exit_time);
        autoRecognizeText = (TextView) view.findViewById(R.id.tv_auto_recognize);
        plateIdText = (TextView) view.findViewById(R.id.tv_plate_id);
        plateYesText = (TextView) view.findViewById(R.id.tv_plate_yes);
        plateTimeText = (TextView) view.findViewById(R.id.tv_plate_time);
        // 视频监听
        autoRecognizeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // The highlight colour marks the link as active until onActivityResult restores
                // black for result code 10 or 11.
                autoRecognizeText.setTextColor(getResources().getColor(
                        R.color.colorPrimaryDark));
                startActivityForResult(intent, 1);

                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 自动隐藏虚拟键盘
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                // getCurrentFocus() is null when no view has focus, and hiding the keyboard needs
                // a window token.
                if (getActivity().getCurrentFocus() != null
                        && getActivity().getCurrentFocus().getWindowToken() != null)
                {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Old results are cleared first so they do not stay on screen while the new query
                // runs.
                plateIdText.setText("");
                plateYesText.setText("");
                plateTimeText.setText("");
                // 挂车时在末尾加上"挂"字
                if ("挂".equals(guaButton.getText().toString().trim()))
                {
                    plateNumber = province.trim()
                            + plateNumberEdit.getText().toString().trim()
                            + guaButton.getText().toString().trim();
                }
                else
                {
                    plateNumber = province.trim()
                            + plateNumberEdit.getText().toString().trim();
                }
                // 车牌长度不为7
                if (plateNumber.length() != 7)
                {
                    Toast.makeText(getActivity(), "车牌长度应为7:", Toast.LENGTH_LONG)
                            .show();
                }
                else
                {
                    // 通过网络查询车牌是否存在
                    new HttpHelper().searchPlate(handler, searchUrl, plateNumber);
                }
            }
        });

        govButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                provinceDialog.show();
                // dialog参数设置
                WindowManager m = getActivity().getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams p = provinceDialog.getWindow()
                        .getAttributes(); // 获取对话框当前的参数值
                p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
                p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
                p.alpha = 0.9f; // 设置本身透明度
                provinceDialog.getWindow().setAttributes(p); // 设置生效

            }
        });

        guaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                guaDialog.show();
                // dialog参数设置
                WindowManager m = getActivity().getWindowManager();
                // Same sizing as the province dialog, computed again on each show.
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams p = guaDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
                p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
                p.alpha = 0.9f; // 设置本身透明度
                guaDialog.getWindow().setAttributes(p); // 设置生效

            }
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        Log.i(TAG, "debug onDestroyView");
        // A dialog still showing after its view is gone would leak its window, so each one is
        // dismissed here.
        provinceDialog.dismiss();
        guaDialog.dismiss();
        if (messageDialog != null)
        {
            messageDialog.dismiss();
        }
        if (recognizer != null)
        {
            recognizer.release();
        }
        super.onDestroyView();
    }

}
