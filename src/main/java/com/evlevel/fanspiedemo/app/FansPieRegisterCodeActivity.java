/*
 * Runs the screen where the user enters a six-digit SMS code for the phone number passed in the
 * launching intent. A background thread ticks once a second through a Handler to count down the
 * resend button, which can be used again only after the countdown ends. Submitting the code posts
 * it to the server in CheckCaptchaTask. On a pass, the type from the intent decides whether to
 * bind the phone through BindPhoneTask or to open the new-password or registration-info page.
 * GetCaptchaTask asks the server for a fresh code, and all three tasks send the saved login cookie
 * with a URL-encoded JSON form value.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.data.LoginRegisterInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册获取验证码界面
 */
public class FansPieRegisterCodeActivity extends Activity {

    /*
     * 此处定义type的值：
     * type 1为找回密码（忘记密码）
     * type 2为完善注册信息（注册）
     * type 3为第三方登录绑定手机号
     * type 4为用户登录绑定手机号
     */
    private int type;
    /**
     * Phone number taken from the intent extras; it stays null when no extras were passed, and it
     * is the number every task sends to the server.
     */
    private String number;

    /**
     * Set in onCreate to the newest instance of this screen, so other classes can reach it
     * statically.
     */
    public static FansPieRegisterCodeActivity instance = null;
    private Context mContext;

    private Toast mToast;
    /**
     * Starts true so the countdown thread launched from onCreate keeps looping; the handler sets
     * it false once the count runs out, and that is what unlocks the resend button.
     */
    private boolean running = true;
    /**
     * Decremented on the main thread by the handler, once per tick; the resend click resets it to
     * 60.
     */
    private int timeCount = 60;//倒计时重新发送验证码时间60秒
    /**
     * Holds the most recent countdown thread; initTimeCount only starts one while this is still
     * null.
     */
    private Thread countDownThread;

    //返回按钮
    private RelativeLayout register_code_back_btn;
    //验证码编辑框
    private ClearEditText register_code_edit_text;
    //重新发送验证码按钮
    private Button again_code_btn;
    //验证码发送描述栏
    private LinearLayout code_description_ll;
    private TextView code_description;
    //下一步验证验证码
    private Button register_code_next_btn;
    //检查验证码Task
    private CheckCaptchaTask checkCaptchaTask;
    //获取验证码Task
    private GetCaptchaTask getCaptchaTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be inflated before initView looks them up, and initView must run before
        // the countdown starts, because each tick writes to again_code_btn.
        setContentView(R.layout.activity_fans_pie_register_code);
        instance = this;
        mContext = this;
        initView();
        initBtnClick();
        initTimeCount();
    }

    private void initView(){
        // Without extras, type keeps its default of 0 and number stays null, so neither the bind
        // nor the navigation branch in CheckCaptchaTask matches.
        Bundle bd = getIntent().getExtras();
        if(bd != null){
            type = bd.getInt("type", 0);
            number = bd.getString("number");
        }
        //返回按钮
        register_code_back_btn = (RelativeLayout) findViewById(R.id.register_code_back_btn);
        //验证码编辑框
        register_code_edit_text = (ClearEditText) findViewById(R.id.register_code_edit_text);
        //重新发送验证码按钮
        again_code_btn = (Button) findViewById(R.id.again_code_btn);
        //验证码发送描述栏
        code_description_ll = (LinearLayout) findViewById(R.id.code_description_ll);
        code_description = (TextView) findViewById(R.id.code_description);
        //下一步验证验证码
        register_code_next_btn = (Button) findViewById(R.id.register_code_next_btn);
        //设置键盘为数字键盘
        register_code_edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
        // With no number, the whole "code sent to" bar is hidden instead of showing an empty
        // number.
        if(number != null && !number.isEmpty()){
            code_description.setText("验证码已发送到（" + number + "）请输入");
        }else{//如果没有传值进来，不用显示验证码已发送电话
            code_description_ll.setVisibility(View.GONE);
        }
    }

    private void initBtnClick(){
        //返回按钮
        register_code_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FansPieRegisterCodeActivity.this.finish();
            }
        });
        //下一步验证验证码
        register_code_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty box first, then the length of the trimmed text,
                // and only then the network.
                if(TextUtils.isEmpty(register_code_edit_text.getText())){
                    showToast(getString(R.string.input_code));
                }else if(register_code_edit_text.getText().toString().trim().length() != 6){//验证码长度验证
                    showToast(getString(R.string.code_length_error));
                }else{
                    if(Helper.checkConnection(mContext)){
                        // A new task is built on every valid tap, because an AsyncTask can only be
                        // executed once.
                        checkCaptchaTask = new CheckCaptchaTask(mContext, number, register_code_edit_text.getText().toString().trim().replaceAll(" ", ""));
                        checkCaptchaTask.execute();
                    }else{
                        showToast(getString(R.string.noNetwork));
                    }
                }
            }
        });
        //重新发送验证码按钮
        again_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the countdown is still running.
                if(!running){
                    if(Helper.checkConnection(mContext)) {
                        // A new request is sent only when no earlier GetCaptchaTask is still in
                        // flight; the countdown restarts either way.
                        if (getCaptchaTask == null || getCaptchaTask.getStatus() != AsyncTask.Status.RUNNING) {
                            getCaptchaTask = new GetCaptchaTask(mContext, number);
                            getCaptchaTask.execute();
                        }
                        // running and timeCount are reset before the new thread starts, so its
                        // first tick shows 60 again instead of stopping at once.
                        running = true;
                        timeCount = 60;
                        countDownThread = new Thread(countDownRunnable);
                        countDownThread.start();
                    }else{
                        showToast(getString(R.string.noNetwork));
                    }
                }
            }
        });
    }

    private void initTimeCount(){
        // Guards against starting a second countdown thread if this is called again.
        if(countDownThread == null){
            countDownThread = new Thread(countDownRunnable);
            countDownThread.start();
        }
    }

    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            // Sends one empty message per second until running turns false; the UI work is left to
            // the handler, because only the main thread may touch the button.
            while (running) {
                handler.sendEmptyMessage(0);//执行消息队列
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created during field initialization on the main thread, so its messages are handled on the
     * main looper, where updating the button is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (again_code_btn != null) {
                if (timeCount >= 1) {
                    // The post-decrement shows the current value before lowering it. From 60,
                    // ticks show 60, 59 … 1, and the 61st tick reaches the else branch.
                    again_code_btn.setText("重新发送(" + timeCount-- + ")");
                    again_code_btn.setBackgroundResource(R.drawable.register_code_grey_shape);
                } else {
                    // Stopping here ends the worker loop after its current sleep, and re-enables
                    // the resend click handler.
                    running = false;
                    again_code_btn.setText("重新发送");
                    again_code_btn.setBackgroundResource(R.drawable.register_next_shape);
                }
            }
        }
    };

    /**
     * Reuses a single Toast, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private void showToast(String msg){
        if(mToast == null){
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    //检验验证码（是否正确）
    private class CheckCaptchaTask  extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private String number;
        private String captcha;
        private String errorMsg;

        // result 0表示失败，1表示通过
        private int status = 0;

        /**
         * Captures the number and cleaned code on the main thread; doInBackground reads only these
         * fields.
         */
        public CheckCaptchaTask(Context context, String number, String captcha) {
            mContext = context;
            this.number = number;
            this.captcha = captcha;
        }

        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected Boolean doInBackground(String... params) {
            // When there is no connection the request is skipped and true is still returned with
            // status left at 0, so onPostExecute shows the failure toast.
            if(Helper.checkConnection(mContext)) {
                String returnValue;
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("phone", number);
                    jsonHttpBody.put("captcha",captcha);
                    // 上传cookie
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences(
                            "login_info", Context.MODE_PRIVATE);
                    // The session cookie comes from the "login_info" preferences and is attached
                    // only when one is stored.
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    // The body is form-encoded: a single "value" field holding the JSON object,
                    // escaped with Uri.encode.
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    returnValue = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/check_captcha",
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    // A null response, or one whose status flag is false, returns false, and
                    // onPostExecute then shows nothing.
                    if (returnValue == null) {
                        return false;
                    } else {
                        JSONObject jsonObject = new JSONObject(returnValue);
                        // On success, the numeric result decides the outcome; a JSONException
                        // leaves status at 0, which also counts as a failed check.
                        if (jsonObject.getBoolean("status")) {
                            // 返回成功，取result
                            status = jsonObject.getInt("result");
                        } else {
                            return false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // True here only means a response was handled or skipped without an early exit;
            // whether the code passed is held in status.
            return true;
        }

        // 这里的result就是上面doInBackground执行后的返回值，所以这里是boolean类型
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so it can start tasks, show toasts and open activities.
            if(result){
                if(status == 1){
                    //判断是登录页面发送过来的，需要绑定电话号码
                    if(type == LoginRegisterInfo.BIND_PHONE || type==LoginRegisterInfo.LOGIN_BIND_PHONE){
                        BindPhoneTask bindPhoneTask = new BindPhoneTask(mContext, number);
                        bindPhoneTask.execute();
                    }else{
                        showToast("验证成功");
                        //向下一页传值number并打开新页面
                        Bundle bundle = new Bundle();
                        bundle.putString("number", number);
                        Intent intent = null;
                        // Only NEW_PASSWORD and REGISTER map to a next screen; for any other type
                        // the intent stays null and only the success toast appears.
                        if(type == LoginRegisterInfo.NEW_PASSWORD){
                            intent = new Intent(mContext, FansPieNewPasswordActivity.class);
                        }else if(type == LoginRegisterInfo.REGISTER){
                            intent = new Intent(mContext, FansPieRegisterInfoActivity.class);
                        }
                        // The number goes along in the bundle, so the next page knows which phone
                        // was verified.
                        if(intent != null){
                            intent.putExtras(bundle);
                            FansPieRegisterCodeActivity.this.startActivity(intent);
                        }
                    }
                }else{
                    // Reached when the server result is not 1, including the case where status was
                    // never set.
                    showToast("验证失败");
                }
            }
        }
    }

    //绑定手机号码Task
    private class BindPhoneTask extends AsyncTask<String, Integer, Boolean>{

        private Context mContext;
        private String number;
        private String errorMsg;

        /**
         * Holds its own copy of the number, so the bind does not depend on the activity's fields.
         */
        public BindPhoneTask(Context context, String number){
            mContext = context;
            this.number = number;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Stays false unless the server reports status true and result true; a missing
            // connection, a null response or a parse error all give false.
            boolean isSuccess = false;
            if(Helper.checkConnection(mContext)){
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("phone", number);
                    //上传cookie
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String returnValue = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/bind_phone",
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (returnValue == null) {
                        return isSuccess;
                    }

                    JSONObject jsonObject = new JSONObject(returnValue);
                    // A false status carries an error object whose "params" text is kept in
                    // errorMsg.
                    if (jsonObject.getBoolean("status")) {
                        //返回成功
                        isSuccess = jsonObject.getBoolean("result");
                    } else {
                        // error为错误提示缩写，params为错误提示
                        JSONObject error = jsonObject.getJSONObject("error");
                        errorMsg = error.getString("params");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result){
            // Nothing is shown or closed on failure, so the user stays on this screen.
            if(result){
                showToast("绑定成功");
                //储存用户绑定的电话号码
                SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                // commit writes the phone number synchronously before the pages below are updated
                // and closed.
                SharedPreferences.Editor userSharedPrefEditor = localUserSharedPreferences.edit();
                userSharedPrefEditor.putString("phone",number);
                userSharedPrefEditor.commit();
                // Both the static instance and its fragment are null-checked, since the personal
                // page may not exist at this point.
                if(FansPiePersonActivity.instance != null && FansPiePersonActivity.instance.getSlidingMenuFragment() != null){
                    //更新个人信息页面电话绑定信息
                    FansPiePersonActivity.instance.getSlidingMenuFragment().bindNumber(number);
                }
                //关闭两个注册页面
                if(FansPieRegisterNumberActivity.instance != null){
                    // Closes the earlier number-entry and bind-phone screens, so going back does
                    // not return to them.
                    FansPieRegisterNumberActivity.instance.finish();
                }
                if(FansPieBindPhoneActivity.instance != null){
                    FansPieBindPhoneActivity.instance.finish();
                }
                //如果是用户登录需要再进入应用，如果是第三方登录跳转到这边的时候应该返回主页
                if(type == LoginRegisterInfo.LOGIN_BIND_PHONE && FansPieLoginActivity.instance != null){
                    //登录进入应用
                    FansPieLoginActivity.instance.loginToActivity();
                }
                //关闭当前页面
                FansPieRegisterCodeActivity.this.finish();
            }
        }
    }

    //重新获取验证码Task
    private class GetCaptchaTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private String number;
        private String errorMsg;

        /**
         * Keeps the number to resend to; the task is started only from the resend button.
         */
        public GetCaptchaTask(Context context, String number) {
            mContext = context;
            this.number = number;
        }

        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected Boolean doInBackground(String... params) {
            // Success requires status true and a true result; any other outcome returns false, and
            // no message is shown.
            boolean isSuccess = false;
            if(Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("phone", number);
                    // 上传cookie
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences(
                            "login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String returnValue = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/captcha",
                            "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (returnValue == null) {
                        return isSuccess;
                    } else {
                        JSONObject jsonObject = new JSONObject(returnValue);
                        // A false status stores the server's error text from error.params in
                        // errorMsg.
                        if (jsonObject.getBoolean("status")) {
                            //返回成功
                            isSuccess = jsonObject.getBoolean("result");
                        } else {
                            // error为错误提示缩写，params为错误提示
                            JSONObject error = jsonObject.getJSONObject("error");
                            errorMsg = error.getString("params");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        // 这里的result就是上面doInBackground执行后的返回值，所以这里是boolean类型
        @Override
        protected void onPostExecute(Boolean result) {
            // Only a confirmed send is announced; the countdown restarts whether or not this
            // succeeds.
            if(result){
                showToast("验证码已经发送");
            }
        }
    }

}
