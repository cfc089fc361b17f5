/*
 * Lets a user who has verified a phone number set a new password. The number comes from the
 * launching intent. The next button checks the input, then starts a ResetPasswordTask that shows a
 * progress dialog and posts the phone and password to the server. On success the task closes the
 * earlier registration screens through their static instance fields and then finishes this one.
 * Back, from either the layout button or the hardware key, cancels a running task and finishes.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FansPie 新建密码的界面(找回密码完成之后)
 */
public class FansPieNewPasswordActivity extends Activity {

    private RelativeLayout new_password_back_rl;
    private ClearEditText new_password_edit_text;
    private Button new_password_next_btn;
    /**
     * Phone number from the number extra; it stays null when the intent has no extras or no such
     * key, and then no reset can start.
     */
    private String number;
    private TextView new_password_title;

    private ResetPasswordTask resetPasswordTask; // 重置密码

    private Context mContext;

    /**
     * Set in onCreate so other screens can reach this activity; nothing here clears it.
     */
    public static FansPieNewPasswordActivity instance;

    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_new_passwd);
        instance = this;
        mContext = this;
        initView();
        initBtnClick();
    }

    private void initView() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            number = bd.getString("number");
        }
        new_password_back_rl = (RelativeLayout) findViewById(R.id.new_password_back_rl);
        new_password_edit_text = (ClearEditText) findViewById(R.id.new_password_edit_text);
        new_password_next_btn = (Button) findViewById(R.id.new_password_next_btn);
        new_password_title = (TextView) findViewById(R.id.new_password_title);
    }

    private void initBtnClick() {

        new_password_back_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling with interruption means onPostExecute does not run, so no toast
                // appears and the registration screens stay open.
                if (resetPasswordTask != null
                        && resetPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
                    resetPasswordTask.cancel(true);
                }
                finish();
            }
        });

        new_password_next_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty input, then a trimmed length under 6, then
                // connectivity together with a non-empty number. A missing number also falls
                // through to the no-network message.
                if (TextUtils.isEmpty(new_password_edit_text.getText())) {
                    showToast(getString(R.string.input_new_password));
                } else if (new_password_edit_text.getText().toString().trim().length() < 6) {
                    showToast(getString(R.string.password_length_error));
                } else if (Helper.checkConnection(mContext) && number != null && !number.isEmpty()) {
                    resetPasswordTask = new ResetPasswordTask(
                            mContext, number, new_password_edit_text.getText().toString().trim().replaceAll(" ", ""));
                    resetPasswordTask.execute();
                } else {
                    showToast(getString(R.string.noNetwork));
                }
            }
        });

    }

    /**
     * 重置密码的AsyncTask
     *
     */
    private class ResetPasswordTask extends AsyncTask<String, Integer, Boolean> {

        private Context mContext;
        private String errorMsg;
        private ProgressDialog progressDialog;
        private String number;
        private String newPassWord;

        /**
         * Runs on the calling UI thread, so the progress dialog is already showing before execute
         * is called; back can dismiss it, but a touch outside cannot.
         */
        public ResetPasswordTask(Context context, String number, String newPassWord) {

            mContext = context;
            this.number = number;
            this.newPassWord = newPassWord;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("重置密码中...");

            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Connectivity is checked again on the worker thread; without a connection the task
            // reports false.
            if (Helper.checkConnection(mContext)) {
                try {

                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("phone", number);
                    jsonHttpBody.put("password", newPassWord);

                    SharedPreferences localSharedPreferences = mContext
                            .getSharedPreferences("login_info",
                                    Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie",
                            null);

                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type",
                            "application/x-www-form-urlencoded");

                    // Posts phone and password as URL-encoded JSON in a value form field. The
                    // result is true only for a non-null response whose status is true; a JSON
                    // error also yields false.
                    String str = HttpUtil.getStringFromUrl(
                            Base.getRootUrl() + "/app/reset_password",
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");

                    if (str == null) {
                        return false;
                    } else {
                        JSONObject jsonObject = new JSONObject(str);
                        if (!(jsonObject.getBoolean("status"))) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();

            // On success the number and code screens, if still alive, are finished, so leaving
            // this screen does not return to them.
            if (result) {
                if (FansPieRegisterNumberActivity.instance != null) {
                    FansPieRegisterNumberActivity.instance.finish();
                }

                if (FansPieRegisterCodeActivity.instance != null) {
                    FansPieRegisterCodeActivity.instance.finish();
                }
                showToast("这个新密码要牢记哟");
                finish();
            } else {
                showToast("重置失败");
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resetPasswordTask != null
                    && resetPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
                resetPasswordTask.cancel(true);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showToast(String msg) {
        // One Toast is reused, so a new message replaces the text already showing instead of
        // queuing another toast.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }
}
