/*
 * Collects a phone number for registration, password reset or phone binding, checks its format
 * locally, then asks the server whether the number is already registered before requesting a
 * verification code. The launch extra "type" sets the title and, together with the server's
 * answer, decides whether to request a code, warn that the number exists, or offer to switch to
 * registration. Next starts CheckNumberTask, whose onPostExecute may call startGetCaptchaTask; a
 * successful GetCaptchaTask opens the code-entry screen with the type and number. Both tasks read
 * the activity's shared type and number fields, and leaving by the back button or Back key cancels
 * whichever task is running.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.data.LoginRegisterInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.NumberClearEditText;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FansPieRegisterNumberActivity extends Activity {
    /**
     * Set to the newest instance in onCreate and never cleared in this class.
     */
    public static FansPieRegisterNumberActivity instance = null;
    private Context mContext;
    private RelativeLayout register_number_back_btn;
    private NumberClearEditText register_number_edit_text;
    private Button register_number_next_btn;
    private Toast mToast;
    private String number;
    private CheckNumberTask checkNumberTask;
    private GetCaptchaTask getCaptchaTask;
    /**
     * Stays 0 when the intent has no extras or no "type" key. Both tasks read it in onPostExecute,
     * so when the reset dialog changes it, the code screen receives the new value.
     */
    private int type;
    private TextView register_number_title;
    private TextView user_info_protect;
    /**
     * Debounce flag for Next: while it is true, clicks are ignored. A timer clears it 3 seconds
     * after it is set, whether or not the started task has finished.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_register_number);
        instance = this;
        mContext = this;
        initView();
        initBtnClick();
    }

    private void initView() {
        // Extras can be null when the activity is started without any, so type then keeps its
        // default.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            type = bd.getInt("type", 0);
        }
        register_number_back_btn = (RelativeLayout) findViewById(R.id.register_number_back_btn);
        register_number_edit_text = (NumberClearEditText) findViewById(R.id.register_number_edit_text);
        register_number_next_btn = (Button) findViewById(R.id.register_number_next_btn);
        user_info_protect = (TextView) findViewById(R.id.user_info_protect);
        register_number_title = (TextView) findViewById(R.id.register_number_title);
        // Shows a phone keypad. The later checks still validate the text, because this only
        // changes the keyboard.
        register_number_edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
        if (type == LoginRegisterInfo.NEW_PASSWORD) {
            register_number_title.setText(R.string.reset_password);
        } else if (type == LoginRegisterInfo.REGISTER) {
            register_number_title.setText(R.string.register);
        } else if (type == LoginRegisterInfo.BIND_PHONE || type == LoginRegisterInfo.LOGIN_BIND_PHONE) {
            register_number_title.setText(R.string.bind_phone);
        }
    }

    private void initBtnClick() {
        register_number_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
                // late reply cannot open a new screen after this one is finished.
                if (checkNumberTask != null && checkNumberTask.getStatus() == AsyncTask.Status.RUNNING) {
                    checkNumberTask.cancel(true);
                }
                if (getCaptchaTask != null && getCaptchaTask.getStatus() == AsyncTask.Status.RUNNING) {
                    getCaptchaTask.cancel(true);
                }
                finish();
            }
        });
        register_number_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSend) {
                    isSend = true;
                    // The flag is cleared on a fixed 3000 ms delay, even when validation fails
                    // below, so each tap locks out further taps for three seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSend = false;
                        }
                    }, 3000);
                    if (TextUtils.isEmpty(register_number_edit_text.getText())) {
                        showToast(getString(R.string.input_number));
                    } else if (register_number_edit_text.getText().toString().trim().length() != 13) {
                        showToast(getString(R.string.number_length_error));
                    } else {

                        // Stored in the field so startGetCaptchaTask, which takes no arguments,
                        // can use the same number later.
                        number = register_number_edit_text.getText().toString().trim().replaceAll(" ", "");
                        // Only a number that passes the pattern is sent to the server; otherwise a
                        // toast is shown and no request is made.
                        if (isMobile(number)) {
                            checkNumberTask = new CheckNumberTask(mContext, number);
                            checkNumberTask.execute();
                        } else {
                            showToast(getString(R.string.number_error));
                        }
                    }
                }
            }
        });
        user_info_protect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement in the in-app web view, passing a fixed URL and the
                // same text as page title and share title.
                Bundle bd = new Bundle();
                bd.putString("url", "http://app.sample-site.example/agreement.html");
                bd.putString("title", "用户使用协议");
                bd.putString("shareTitle", "用户使用协议");
                Intent it = new Intent(mContext, FansPieNormalWebViewActivity.class);
                it.putExtras(bd);
                mContext.startActivity(it);
            }
        });
    }

    private boolean isMobile(String mobiles) {
        // Accepts 11 digits: "13" and any digit, "15" and a digit other than 4, or "18" followed
        // by 0 or 5 to 9, then eight more digits. For example, 13812345678 matches and 14012345678
        // does not.
        Pattern p =
                Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        return p.matcher(mobiles).matches();
    }

    private void showToast(String msg) {
        // One Toast is reused, so a new message replaces the text on screen instead of queuing
        // behind the previous one.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Asks the server whether the number is registered. It returns true only when the reply parses
     * and its status is true; status then holds the integer from "result".
     */
    private class CheckNumberTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private String number;
        /**
         * Stays 0 unless a successful reply's result is read. Only then is true returned.
         */
        private int status = 0;
        private String errorMsg;

        public CheckNumberTask(Context context, String number) {
            this.mContext = context;
            this.number = number;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no connection, no request is sent and false is returned.
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("phone", number);

                    //从preference获取cookie
                    SharedPreferences sp = mContext.getSharedPreferences("login_info", Activity.MODE_PRIVATE);
                    String cookie = sp.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    // The body is a form field "value" holding the URL-encoded JSON {"phone":
                    // number}. Any stored "cookie" from the login_info preferences is also passed
                    // to HttpUtil as a Cookie header.
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/find_user_by_phone", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");

                    // A null response counts as failure, and onPostExecute then does nothing.
                    if (response == null) {
                        return false;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "status" or "result" key makes getBoolean or getInt throw
                    // JSONException. The catch below turns that into false.
                    if (!jsonObject.getBoolean("status")) {
                        return false;
                    } else {
                        status = jsonObject.getInt("result");
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Routes on type and status. For REGISTER, 0 requests a code and 1 warns that the
            // number exists. For NEW_PASSWORD, 1 requests a code and 0 offers to register. For the
            // two bind types, 0 requests a code and 1 warns. Any other combination, or a false
            // result, shows nothing.
            if (result) {
                if (type == LoginRegisterInfo.REGISTER && status == 0) {
                    startGetCaptchaTask();
                } else if (type == LoginRegisterInfo.REGISTER && status == 1) {
                    showToast(getString(R.string.number_is_exist));
                } else if (type == LoginRegisterInfo.NEW_PASSWORD && status == 0) {
                    // Confirming changes type to REGISTER and the title before requesting the
                    // code, so the code screen receives REGISTER. Cancelling leaves everything
                    // unchanged.
                    new AlertDialog.Builder(mContext).setMessage("手机没有注册过，是否进行注册？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            type = LoginRegisterInfo.REGISTER;
                            register_number_title.setText(getString(R.string.number_register));
                            startGetCaptchaTask();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
                } else if (type == LoginRegisterInfo.NEW_PASSWORD && status == 1) {
                    startGetCaptchaTask();
                } else if ((type == LoginRegisterInfo.BIND_PHONE || type == LoginRegisterInfo.LOGIN_BIND_PHONE) && status == 0) {
                    startGetCaptchaTask();
                } else if ((type == LoginRegisterInfo.BIND_PHONE || type == LoginRegisterInfo.LOGIN_BIND_PHONE) && status == 1) {
                    showToast(getString(R.string.number_is_exist));
                }
            }
        }
    }

    /**
     * Creates a new task on each call, because an AsyncTask instance can execute only once. It
     * sends the number most recently validated by Next.
     */
    private void startGetCaptchaTask() {
        getCaptchaTask = new GetCaptchaTask(mContext, number);
        getCaptchaTask.execute();
    }

    /**
     * Requests a verification code for the number. It returns the reply's boolean "result", or
     * false on no connection, a null response, a false status or a JSON error.
     */
    private class GetCaptchaTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private String number;
        private String errorMsg;

        public GetCaptchaTask(Context context, String number) {
            this.mContext = context;
            this.number = number;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false on every failure path, so one return covers them all.
            boolean isSuccess = false;
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("phone", number);

                    //从preference获取cookie
                    SharedPreferences sp = mContext.getSharedPreferences("login_info", Activity.MODE_PRIVATE);
                    String cookie = sp.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/captcha", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");

                    if (response == null) {
                        return false;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // On a false status, the "params" text of the "error" object is kept in
                    // errorMsg and false is returned. A missing "error" object throws and is
                    // caught below.
                    if (!jsonObject.getBoolean("status")) {
                        JSONObject errorObject = jsonObject.getJSONObject("error");
                        errorMsg = errorObject.getString("params");
                    } else {
                        isSuccess = jsonObject.getBoolean("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, the code-entry screen starts with the current type and number. This
            // activity stays open underneath it.
            if (result) {
                Bundle bd = new Bundle();
                bd.putInt("type", type);
                bd.putString("number", number);
                Intent intent = new Intent(mContext, FansPieRegisterCodeActivity.class);
                intent.putExtras(bd);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key does the same as the back button: it cancels any running task, then
        // finishes and consumes the event. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkNumberTask != null && checkNumberTask.getStatus() == AsyncTask.Status.RUNNING) {
                checkNumberTask.cancel(true);
            }
            if (getCaptchaTask != null && getCaptchaTask.getStatus() == AsyncTask.Status.RUNNING) {
                getCaptchaTask.cancel(true);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
