/*
 * Logs a user in with a phone number or email plus a password, then decides where to go next.
 * login() checks the input and the network, then starts one LoginTask at a time; the task posts a
 * form-encoded JSON value, rewrites the login-info and user-info preference files on success, and
 * returns a Boolean. onPostExecute runs on the UI thread: it updates the MyApplication flags,
 * broadcasts a home refresh, then routes to the profile-detail page, the phone-binding page or
 * loginToActivity. The static instance lets another screen call loginToActivity on this activity
 * after binding.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.data.LoginRegisterInfo;
import com.evlevel.fanspiedemo.data.SharePreferencesDefine;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：手机号(或邮箱)加密码登录，注册和找回密码入口。
 * "to_activity" (ToActivityInfo) 决定登录后去哪里，loginToActivity 执行跳转。
 */
public class FansPieLoginActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer login screen is not wiped when an older one is destroyed.
     */
    public static FansPieLoginActivity instance = null;
    private Context mContext;
    private MyApplication myApplication;
    private EditText login_user_edit_text;
    private EditText login_password_edit_text;
    /**
     * Target flag read from the starting extras; it stays 0 when absent and is passed on to the
     * profile-detail page.
     */
    private int to_activity = 0;
    /**
     * Kept so that a second tap while a login is running does not start another request.
     */
    private LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_login);
        instance = this;
        mContext = this;
        myApplication = (MyApplication) getApplication();
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            to_activity = bd.getInt(ToActivityInfo.TO_ACTIVITY_NAME, 0);
        }
        login_user_edit_text = (EditText) findViewById(R.id.login_user_edit_text);
        login_password_edit_text = (EditText) findViewById(R.id.login_password_edit_text);
        findViewById(R.id.login_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRegisterNumber(LoginRegisterInfo.REGISTER);
            }
        });
        findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRegisterNumber(LoginRegisterInfo.NEW_PASSWORD);
            }
        });
    }

    /**
     * The same number-entry screen serves both registration and password reset; the "type" extra
     * carries the LoginRegisterInfo constant that tells them apart.
     */
    private void toRegisterNumber(int type) {
        Bundle bd = new Bundle();
        bd.putInt("type", type);
        Intent intent = new Intent(mContext, FansPieRegisterNumberActivity.class);
        intent.putExtras(bd);
        startActivity(intent);
    }

    private void login() {
        // Spaces are removed inside the username too, so " 12 34 " becomes "1234"; the password is
        // only trimmed, and its inner spaces are kept.
        String user = login_user_edit_text.getText().toString().trim().replaceAll(" ", "");
        String password = login_password_edit_text.getText().toString().trim();
        if (user.length() == 0) {
            Toast.makeText(mContext, R.string.input_login_user, Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(mContext, R.string.input_login_password, Toast.LENGTH_SHORT).show();
        } else if (!Helper.checkConnection(mContext)) {
            Toast.makeText(mContext, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        } else if (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING) {
            loginTask = new LoginTask(user, password);
            loginTask.execute();
        }
    }

    /**
     * 登录成功后按 to_activity 打开下一页，并关闭登录页。
     */
    public void loginToActivity() {
        // Stays null when to_activity matches no case, and then the method only closes this
        // screen.
        Intent intent = null;
        switch (to_activity) {
            case ToActivityInfo.PERSON_ACTIVITY_FLAG:
                intent = new Intent(mContext, FansPiePersonActivity.class);
                break;
            case ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG:
            case ToActivityInfo.VOTE_TIETIE_CAMERA_ACTIVITY_FLAG:
            case ToActivityInfo.TOPIC_DETAIL_TO_EXP_DETAIL_ACTIVITY_FLAG:
                intent = new Intent(mContext, JoshinMainActivity.class);
                // Passes the original extras, including to_activity, through to
                // JoshinMainActivity.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        // Runs on every path, whether or not another screen was opened.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The fields filled in doInBackground (nickname, phone, privilege, mErrorMsg) are read later
     * in onPostExecute to choose the next screen and the message to show.
     */
    private class LoginTask extends AsyncTask<String, Integer, Boolean> {
        private final ProgressDialog progressDialog;
        private final String user;
        private final String password;
        private String mErrorMsg;
        private String nickname = "";
        private String phone = "";
        private int privilege = 0;

        public LoginTask(String user, String password) {
            this.user = user;
            this.password = password;
            // The constructor is called from login() on the UI thread, so the dialog shows as soon
            // as the task is created; onPostExecute dismisses it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("登录中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false unless the whole success branch runs, so a null reply, status false or a
            // JSONException all count as failure.
            boolean ret = false;
            JSONObject jsonHttpBody = new JSONObject();
            try {
                jsonHttpBody.put("username", user);
                jsonHttpBody.put("password", password);
                jsonHttpBody.put("os_type", 2);
                // os_type is always sent as 2, together with the token held by MyApplication.
                jsonHttpBody.put("um_token", myApplication.getUmengToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
            // The JSON travels URL-encoded in one "value" form field; Uri.encode turns "{" into
            // "%7B", for example.
            String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieApiInfo.LOGIN_URL,
                    "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
            // Read right after the login request; it is saved only when it is non-null.
            String cookie = HttpUtil.getCookie();
            // Returns without setting mErrorMsg, so the failure toast shows no server message.
            if (json == null) {
                return false;
            }
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("status")) {
                    JSONObject result = obj.getJSONObject("result");
                    String uid = result.getString("uid");
                    nickname = result.optString("nickname", "");
                    // isNull is checked first so that an explicit JSON null becomes an empty
                    // string, which later sends the user to the phone-binding page.
                    phone = result.isNull("phone") ? "" : result.getString("phone");
                    privilege = result.optInt("privilege", 0);
                    SharedPreferences.Editor loginEditor = getSharedPreferences(SharePreferencesDefine.LOGIN_INFO, MODE_PRIVATE).edit();
                    // Clearing first keeps keys from a previous account out of the new login
                    // state.
                    loginEditor.clear();
                    if (cookie != null) {
                        loginEditor.putString("cookie", cookie);
                    }
                    loginEditor.putString("uid", uid);
                    // Whatever was typed, phone or email, is stored under the "email" key.
                    loginEditor.putString("email", user);
                    loginEditor.commit();
                    SharedPreferences.Editor userEditor = getSharedPreferences(SharePreferencesDefine.USER_INFO, MODE_PRIVATE).edit();
                    userEditor.clear();
                    // The same uid is kept as text in login info and as an int here.
                    userEditor.putInt("user_id", Integer.parseInt(uid));
                    userEditor.putString("nickname", nickname);
                    userEditor.putInt("avatar", result.optInt("avatar", 0));
                    userEditor.putString("avatar_path", result.isNull("avatar_path") ? "" : result.getString("avatar_path"));
                    userEditor.putInt("gender", result.optInt("gender", 0));
                    userEditor.putInt("class", result.optInt("class", 0));
                    userEditor.putInt("privilege", privilege);
                    userEditor.putString("phone", phone);
                    userEditor.commit();
                    ret = true;
                } else {
                    // With status false, the server's error.params text becomes the message shown
                    // in the failure toast.
                    mErrorMsg = obj.getJSONObject("error").getString("params");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Failure toast format is the localized label, a colon, then mErrorMsg.
            if (!result) {
                Toast.makeText(mContext, getString(R.string.log_in_failed) + ":" + mErrorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext, R.string.log_in_finish, Toast.LENGTH_SHORT).show();
            // A nickname starting with "+" marks an unfinished registration: "+abc" gives false,
            // while "abc" or "" gives true.
            boolean finishedRegister = !nickname.startsWith("+");
            myApplication.setLogin(true);
            myApplication.setUserLevel(privilege);
            myApplication.setFinishedRegister(finishedRegister);
            // Each successful login switches the series-update push setting back on.
            getSharedPreferences(SharePreferencesDefine.APP_SETTING, MODE_PRIVATE).edit()
                    .putBoolean("series_update_push_open", true).commit();
            // 登录后，相关碎片视图全部更新
            Intent refresh = new Intent("com.evlevel.fanspiedemo.app.HomeRefresh");
            refresh.putExtra("fragment", new int[]{CategoryInfo.CATEGORY_AMAZING, CategoryInfo.CATEGORY_FRIENDS, CategoryInfo.CATEGORY_MESSAGE, CategoryInfo.CATEGORY_TOP_TOPIC});
            sendBroadcast(refresh);
            if (!finishedRegister) {
                // 未完成注册：先完善资料
                Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
                // Carries the target flag forward so the later pages can still reach the original
                // destination.
                intent.putExtra(ToActivityInfo.TO_ACTIVITY_NAME, to_activity);
                startActivity(intent);
            } else if (phone.length() == 0) {
                // 未绑定手机：询问是否绑定，之后由绑定页调用 loginToActivity
                startActivity(new Intent(mContext, FansPieBindPhoneActivity.class));
            } else {
                loginToActivity();
            }
        }
    }
}
