/*
 * Registers a new account in two server steps, then fills in the profile. The first submit posts
 * the email and password to /app/register and stores the returned cookie, uid and email in the
 * "login_info" preferences. On success it starts a second request to /app/finalize_register with
 * the avatar, gender, class, nickname and push tokens, and saves the profile in "user_info". If
 * the avatar is a cropped custom photo (select_avatar_id -2), that photo is uploaded as multipart
 * to /app/change_avatar before the host activity is closed. Pickers are started through the host
 * FansPieLoginActivity, so their results come back only through the public updateChosenImg and
 * updateAvatarImage. The sex and portrait popups share the single popupWindow field and dim the
 * activity window while open.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieChoosePortraitActivity;
import com.evlevel.fanspiedemo.app.FansPieImageCropActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.LoginInfo;
import com.evlevel.fanspiedemo.data.SexInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description 用户注册Fragment
 */
@Deprecated
public class RegisterFragment extends Fragment {

    /**
     * Request code for the gallery picker; updateAvatarImage matches it to send the picked image
     * to cropping.
     */
    private final static int SELECT_FROM_GALLERY = 2;   // 选择图片

    /**
     * Request code for the camera; updateAvatarImage matches it to crop the file in
     * tempFile_camera.
     */
    private final static int SELECT_FROM_CAMERA = 3;    // 选择拍照

    /**
     * Request code for FansPieImageCropActivity; its result is read from
     * MyApplication.getIntentBitmap, not from the Intent.
     */
    private final static int PHOTO_REQUEST_CUT = 4;     // 截取结果
    
    /**
     * App-specific external directory from getExternalFilesDir(Base.downloadDir(2)), set in init;
     * it holds the camera shot and the temp portrait.
     */
    private File profile_dir;                           //个人信息数据文件夹
    
    /**
     * Set only in select_photo_from_camera; deleted once the crop result arrives.
     */
    private File tempFile_camera;                       // 临时文件用来保存拍照结果
    
    /**
     * Cropped portrait saved as JPEG here; UploadChangedAvatar sends it and deletes it after a
     * successful upload.
     */
    private File portrait_temp_file;                    // 修改的头像,临时文件
    
    /**
     * Inflated once and reused, so repeated onCreateView calls return the same tree and keep what
     * the user has typed.
     */
    private View rootView;
    
    private Context mContext;                           //上下文
    
    private Activity mActivity;
    
    private AutoCompleteTextView register_userName;     //用户名的输入框

    private EditText register_password;                 //密码的输入框

    private Button submit_btn;                          //提交按钮
    
    private AvatarInfo avatarInfo;
    
    private LinearLayout register_input_layout;         //用户名密码输入框的窗口
    
    /**
     * Kept so quit_register can cancel it while it is running.
     */
    private RegisterTask registerTask;                  // 注册任务

    private String userId;

    /**
     * False means the next submit runs RegisterTask (step one). True after step one succeeds, so a
     * submit after a failed step two retries only role creation and does not register the email
     * again.
     */
    private boolean isIdRegistered = false;             // 用户名是否己经注册（进行第二步）
    
    private String nickname;                            //昵称
    
    /**
     * Read from MyApplication.getUmengToken in init and sent as um_token in step two.
     */
    private String device_token;                       //友盟的device token
    
    /**
     * Sent as parse_token in the step-two body.
     */
    private String installation_id;                     //parse推送，installation ID 
    
    private EditText register_nick_text;                //注册昵称文本输入框
    
    private View register_sex_layout;                   //用户性别选择以及显示的布局

    /**
     * Kept so quit_register can cancel it while it is running.
     */
    private RegisterCreateRoleTask registerCreateRoleTask;  // 角色创建任务
    
    private TextView register_sex_text;                 //显示性别选择结果

    /**
     * 0 = unknown, 1 = male, 2 = female, as ButtonOnClickListener sets them; sent as "sex" and
     * stored as "gender".
     */
    private int selected_sex = 0;                       //选择的是第几个性别

    /**
     * Only one popup exists at a time. Each dismiss path nulls it so the back handlers' null
     * checks skip a popup that is already closed.
     */
    private PopupWindow popupWindow;

    private MyApplication myApplication;

    private RelativeLayout sex_back_layout;             //选择性别的返回按钮

    private RelativeLayout sex_male_layout;             //性别男布局

    private RelativeLayout sex_female_layout;           //性别女布局

    private RelativeLayout sex_unknown_layout;          //性别不知道布局

    private ImageView sex_male_flag;                    //性别男标识

    private ImageView sex_female_flag;                  //性别女标识

    private ImageView sex_unknown_flag;                 //性别不知道标识

    private ImageView register_chosen_img;             //选择头像显示图
    
    private View register_choose_img;                   //选择头像布局
    
    private String avatar_path;                         //用户头像路径
    
    /**
     * -1 = nothing chosen (checkInput blocks submit), -2 = custom cropped photo, any other value =
     * default avatar id (index plus its position in AvatarInfo.avatar_list).
     */
    private int select_avatar_id = -1;                  //用户选择头像的id
    
    /**
     * Default avatar ids start here: position 0 in AvatarInfo.avatar_list is id 30, position 3 is
     * id 33.
     */
    private int index = 30;                             //默认头像ID的偏移量
    
    private RelativeLayout register_id_input_layout;    // 输入注册用户名的布局
    
    private String userName;

    private String userPassword;
    
    /**
     * Reused map for the step-one parameters; each submit overwrites its two keys.
     */
    private HashMap<String, String> mParamMap;          //HTTP参数
    
    private FansPieLoginActivity fansPieLoginActivity;  //登录注册主Activity
    
    private SharedPreferences localUserSP = null;       //存储用户信息
    
    /**
     * From the "to_activity" argument; 4 makes toActivity open JoshinMainActivity before the host
     * closes.
     */
    private int to_activity = 0;
    
    /**
     * Arguments bundle is kept for init, which reads "to_activity" from it.
     */
    public static Fragment newInstance(Bundle bundle){
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(bundle);
        return registerFragment;
    }
    
    /**
     * The cast below requires the host to be a FansPieLoginActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mActivity = activity;
        fansPieLoginActivity = (FansPieLoginActivity)activity;
        
    }
    
    /**
     * Inflates with a null parent, so layout params from a container are not applied to the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.register_fragment, null);
        }
        return rootView;
    }
    
    /**
     * init runs here because it needs both rootView and the activity's MyApplication, and both
     * exist at this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }
    
    // 初始化
    private void init(){
        // Bundle.getInt returns 0 when the key is absent, so a missing argument means no extra
        // activity after registering.
        Bundle bundle = getArguments();
        if (bundle != null) {
            to_activity = bundle.getInt("to_activity");
        }
        register_id_input_layout = (RelativeLayout)rootView.findViewById(R.id.register_id_input_layout);
        register_userName = (AutoCompleteTextView)rootView.findViewById(R.id.register_user_text_view);
        register_password = (EditText)rootView.findViewById(R.id.register_password_text_view);
        submit_btn = (Button)rootView.findViewById(R.id.submit_button);
        register_input_layout = (LinearLayout)rootView.findViewById(R.id.register_input_layout);
        mParamMap = new HashMap<String, String>();
        myApplication = (MyApplication)mActivity.getApplication();
        device_token = myApplication.getUmengToken(); // Umeng 设备标识
        // Passes MyApplication.isNormal() to CheckApplication.restartApp before the rest of the
        // setup.
        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());
        register_sex_text = (TextView)rootView.findViewById(R.id.register_sex_text_view);
        register_nick_text = (EditText)rootView.findViewById(R.id.register_nick_name_text_view);
        // Shows the label for the starting value 0 so the field is never blank.
        register_sex_text.setText(SexInfo.getSexByIndex(selected_sex));
        register_sex_layout = rootView.findViewById(R.id.register_sex);
        register_sex_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hides the soft keyboard first so it does not cover the bottom popup.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                register_sex_select_click();
            }
        });
        register_chosen_img = (ImageView)rootView.findViewById(R.id.register_choose_img_iv);
        // The -1 tag matches the "nothing chosen" value of select_avatar_id.
        register_chosen_img.setTag(-1);
        register_choose_img = rootView.findViewById(R.id.register_choose_img);
        register_choose_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                home_portrait_change_click();
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish_register();
            }
        });
        // profile_dir must be set before the camera or crop flows run, because both write files
        // into it.
        profile_dir = mContext.getExternalFilesDir(Base.downloadDir(2));
        portrait_temp_file = new File(profile_dir, "temp_portrait.jpg");
    }
    
    /**
     * 返回登录页面，清除相关信息
     */
    private void quit_register(){
        // Cancels only tasks still RUNNING. It then wipes both preference files and marks the app
        // logged out, so a half-finished registration leaves no saved session.
        if(registerTask != null &&registerTask.getStatus() == AsyncTask.Status.RUNNING){
            registerTask.cancel(true);
        }
        if(registerCreateRoleTask != null && registerCreateRoleTask.getStatus() == AsyncTask.Status.RUNNING){
            registerCreateRoleTask.cancel(true);
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously, so the data is gone before setLogin(false) runs.
        editor.commit();
        editor = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        myApplication.setLogin(false);
    }
    
    // 完成注册流程
    private void finish_register(){
        
        // Any validation failure has already shown its toast, so nothing is sent. Before
        // isIdRegistered is set, the email and password go to step one. After that, only the role
        // data goes to step two.
        if(checkInput()){
            if(!isIdRegistered){
                mParamMap.put("userName", userName);
                mParamMap.put("userPassword", userPassword);
                registerTask = new RegisterTask(mContext, mParamMap);
                registerTask.execute();
            }else{
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("job", "0");
                // Ids from 0 through avatar_list.length + index pass unchanged; anything else
                // becomes 0. With 10 avatars, id 35 is sent as 35 and the custom-photo value -2 is
                // sent as 0; the real image is then set by UploadChangedAvatar.
                paramMap.put("avatar",
                        String.valueOf(select_avatar_id <= AvatarInfo.avatar_list.length + index
                                && select_avatar_id >= 0 ? select_avatar_id : 0));
                paramMap.put("nickname", nickname); 
                paramMap.put("sex", String.valueOf(selected_sex));
                registerCreateRoleTask = new RegisterCreateRoleTask(mContext, paramMap);
                registerCreateRoleTask.execute();
            }
        }
    }
    
    // 检查输入是否合法
    private boolean checkInput(){
        boolean status = false;
        // Assigns the userName and userPassword fields as a side effect; finish_register reads
        // them right after.
        userName = register_userName.getText().toString().trim();
        userPassword = register_password.getText().toString().trim();
        if(userName.length() == 0){
            Toast.makeText(mContext, "亲忘记填写用户名啦", Toast.LENGTH_SHORT).show();
        }else if (userPassword.length() == 0) {
            Toast.makeText(mContext, "亲忘记填写密码啦", Toast.LENGTH_SHORT).show();
        }else if (!isEmailValid(userName)) {
            Toast.makeText(mContext, "人家暂时只认识邮箱呢", Toast.LENGTH_SHORT).show();
        }else if (userPassword.length() < 8) {
            Toast.makeText(mContext, "要输入8位数字与英文的密码才有用哦", Toast.LENGTH_SHORT).show();
        }else if(select_avatar_id == -1){
            Toast.makeText(mContext, "亲忘记选择头像啦", Toast.LENGTH_SHORT).show();
        }else{
            // The nickname is read only after every earlier check passes; only an empty nickname
            // is rejected.
            nickname = register_nick_text.getText().toString().trim();
            if(nickname.length() == 0){
                Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
            }else{
                status = true;
            }
        }
        return status;
    }
    
    // 判断用户名是否合法，以邮箱为用户名
    private boolean isEmailValid(String email) {
        String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
        return email.matches(EMAIL_REGEX);
    }
    
    /**
     * Public entry that abandons registration through quit_register.
     */
    public void finish() {
        quit_register();
    }
    
    // 用户注册异步任务 第一步
    private class RegisterTask extends AsyncTask<String, Integer, Boolean>{
        /**
         * The constructor shows the dialog at once, so the task must be created on the UI thread.
         * Cancelling the dialog only hides it; the task runs on.
         */
        private final ProgressDialog progressDialog;
        
        private final String userName;
        
        private final String userPassword;
        
        private String mErrorMsg;   //HTTP请求失败信息
        
        private Context mContext;
        
        public RegisterTask(Context context, HashMap<String, String> paramMap){
            mContext = context;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("帐号创建中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            
            // Only the two credential keys are read; other keys in the shared map are ignored.
            userName = paramMap.get("userName");
            userPassword = paramMap.get("userPassword");
        }
        
        /**
         * Without a connection, no request is made and the result is whatever LoginInfo.isStatus()
         * returns before any status is set. Otherwise the status comes from the "status" field of
         * the server's JSON.
         */
        protected Boolean doInBackground(String... values) {
            LoginInfo loginInfo = new LoginInfo();
            if(Helper.checkConnection(mContext) == true){
                
                JSONObject jsonHttpBody = new JSONObject();
                try {
                    jsonHttpBody.put("username", userName);
                    jsonHttpBody.put("password", userPassword);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same request path as step two: a form-encoded POST whose single "value" field
                // carries the JSON text.
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                // The body is the single form field "value" followed by the URL-encoded JSON text, matching
                // the form-urlencoded content type set just above.
                String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/register", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                // Read right after the request so the cookie from this response can be saved for
                // the later authenticated calls.
                String cookie = HttpUtil.getCookie();
                SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor loginEditor = localLoginSP.edit();
                // If any of the three login keys is missing, the editor is told to clear the file.
                // The clear takes effect only with the commit in the success branch, so a failed
                // request leaves the file untouched.
                if(!localLoginSP.contains("email") || !localLoginSP.contains("uid") || !localLoginSP.contains("cookie")){
                    loginEditor.clear();
                }
                if(json != null){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        loginInfo.setStatus(jsonObject.getBoolean("status"));
                        if(loginInfo.isStatus()){
                            // "result" holds its own JSON text, so it is parsed a second time to
                            // get uid and username.
                            JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                            loginInfo.setUid(jsonResult.getString("uid"));
                            loginInfo.setEmail(jsonResult.getString("username"));
                            // Written from the background thread; this copy of the uid is kept in
                            // the fragment.
                            userId = jsonResult.getString("uid");
                            if(cookie != null){
                                loginEditor.putString("cookie",cookie);
                            }
                            loginEditor.putString("uid", loginInfo.getUid());
                            loginEditor.putString("email", loginInfo.getEmail());
                            loginEditor.commit();
                        }else{
                            // The server's error object is also nested as text; its "params"
                            // string becomes the toast message.
                            mErrorMsg = new JSONObject(jsonObject.getString("error")).getString("params");
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return loginInfo.isStatus();
        }
        
        /**
         * Runs on the UI thread. On success it builds the same role parameters as the second
         * branch of finish_register and chains straight into step two. The isIdRegistered flag is
         * set first so a step-two failure can be retried alone.
         */
        @Override
        protected void onPostExecute(Boolean status) {
            progressDialog.dismiss();
            
            if(status){
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("job", "0");
                paramMap.put("avatar",
                        String.valueOf(select_avatar_id <= AvatarInfo.avatar_list.length + index
                                && select_avatar_id >= 0 ? select_avatar_id : 0));
                paramMap.put("nickname", nickname); 
                paramMap.put("sex", String.valueOf(selected_sex));
                
                isIdRegistered = true;
                registerCreateRoleTask = new RegisterCreateRoleTask(mContext, paramMap);
                registerCreateRoleTask.execute();
            }else{
                // mErrorMsg is set only when the server answered with status false; other failures
                // leave it unset.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.register_failed)+":"
                        + mErrorMsg, Toast.LENGTH_SHORT).show();
            }
            
        }
}    
    
    //角色创建
    private class RegisterCreateRoleTask extends AsyncTask<String, Integer, Boolean>{
        /**
         * Same dialog setup as RegisterTask: shown in the constructor, so it must be created on
         * the UI thread.
         */
        private final ProgressDialog progressDialog;
        
        private final String avatar;
        
        private final String sex;
        
        private final String job;
        
        private final String nickname;
        
        private Context mContext;
        
        private String mErrorMsg;

        public RegisterCreateRoleTask(Context context, HashMap<String, String> paramMap){
            mContext = context;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("用户创建中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            
            // All four values arrive as strings; the numeric ones came from String.valueOf, so
            // parseInt later gets plain integers.
            avatar = paramMap.get("avatar");
            sex = paramMap.get("sex");
            job = paramMap.get("job");
            nickname = paramMap.get("nickname");
        }
        
        /**
         * Needs the cookie that step one stored in "login_info"; with no cookie saved, no Cookie
         * header is added.
         */
        protected Boolean doInBackground(String... values) {
            boolean status = false;
            if(Helper.checkConnection(mContext) == true){
                JSONObject jsonHttpBody = new JSONObject();
                try {
                    jsonHttpBody.put("avatar", avatar); // 设置头像
                    jsonHttpBody.put("gender", sex);     // 设置性别
                    jsonHttpBody.put("class", job);     // 设置职业
                    // os_type is always sent as the number 2.
                    jsonHttpBody.put("os_type", 2);      //send os_type
                    jsonHttpBody.put("um_token", device_token); //umeng token
                    jsonHttpBody.put("parse_token", installation_id);      //parse installation ID
                    jsonHttpBody.put("nickname", nickname);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String cookie = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
                if(cookie != null){
                    HttpUtil.setHttpHead("Cookie", cookie);
                }
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/finalize_register", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                SharedPreferences localUserSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor userEditor = localUserSharedPreferences.edit();
                // Same rule as step one: a "user_info" file missing any profile key is cleared,
                // but only with the commit on success.
                if(!localUserSharedPreferences.contains("nickname") || !localUserSharedPreferences.contains("avatar_path")
                        || !localUserSharedPreferences.contains("gender") || !localUserSharedPreferences.contains("class")
                        || !localUserSharedPreferences.contains("privilege")){
                    userEditor.clear();
                }
                if(json != null){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Success needs both the outer "status" and a true "result"; a true status
                        // with a false result returns false without an error message.
                        if(jsonObject.getBoolean("status")){
                            status = jsonObject.getBoolean("result");
                            if(status){
                                // Makes another GET to fetch the stored avatar path, still on this
                                // background thread, and also updates the avatar_path field.
                                avatar_path = getCurrentUserInfo(mContext);
                                userEditor.putString("nickname", nickname);
                                userEditor.putInt("avatar", Integer.parseInt(avatar));
                                // Stored as a full URL: root + "/app/" + path. If the path lookup
                                // failed, the empty path leaves just root + "/app/".
                                userEditor.putString("avatar_path", Base.getRootUrl() + "/app/" + avatar_path);
                                userEditor.putInt("gender", Integer.parseInt(sex));
                                userEditor.putInt("class", Integer.parseInt(job));
                                userEditor.putInt("privilege", 0); // 默认普通用户
                                userEditor.commit();
                            }
                        }else{
                            mErrorMsg = new JSONObject(jsonObject.getString("error")).getString("params");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return status;
        }
        
        /**
         * On success it marks the app logged in as a normal user and resets the two-step flag. A
         * custom photo must upload before toActivity runs. Any default avatar leaves at once.
         */
        @Override
        protected void onPostExecute(Boolean status) {
            progressDialog.dismiss();
            if(status){
                Toast.makeText(mContext, mContext.getResources().getString(R.string.register_finish),
                        Toast.LENGTH_SHORT).show();
                myApplication.setLogin(true);
                myApplication.setUserLevel(0);  // 默认普通用户 0
                myApplication.setFinishedRegister(true);
                
                // 重置注册状态
                isIdRegistered = false;
                
                // The -2 value is set only by updateAvatarImage after a crop, so
                // portrait_temp_file holds the photo to send.
                if(select_avatar_id == -2){ // 选择的是本地图片
                    new UploadChangedAvatar(mContext).execute(portrait_temp_file);
                }else{
                    toActivity();
                }
            }else{
                // Slides the input block up by 105 dp plus 2 px over 500 ms. When it ends, the
                // id/password area is hidden and the user retries only the role fields, matching
                // isIdRegistered still being true.
                TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -Helper.dip2px(mContext, 105.0f) - 2);
                translateAnim.setDuration(500);
                register_input_layout.startAnimation(translateAnim);
                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        register_id_input_layout.setVisibility(View.GONE);
                    }
                });
                Toast.makeText(mContext, mContext.getResources().getString(R.string.create_role_failed)+":"
                        + mErrorMsg, Toast.LENGTH_SHORT).show();
                // Leaves the login flags false, but the step-one session in "login_info" remains
                // for the retry.
                myApplication.setLogin(false);
                myApplication.setFinishedRegister(false);
            }
        }
    }
    
    // 选择性别
    private void register_sex_select_click(){
        // The popup view is inflated fresh on every open, so the sex_* view fields always point to
        // the popup now on screen.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.select_sex_item_popup_window, null);
        if(view != null){
            sex_back_layout = (RelativeLayout)view.findViewById(R.id.sex_back_layout);
            sex_male_layout = (RelativeLayout)view.findViewById(R.id.sex_male_layout);
            sex_female_layout = (RelativeLayout)view.findViewById(R.id.sex_female_layout);
            sex_unknown_layout = (RelativeLayout)view.findViewById(R.id.sex_unknown_layout);
            sex_male_flag = (ImageView)view.findViewById(R.id.sex_male_flag);
            sex_female_flag = (ImageView)view.findViewById(R.id.sex_female_flag);
            sex_unknown_flag = (ImageView)view.findViewById(R.id.sex_unknown_flag);
            
            sex_male_flag.setVisibility(View.INVISIBLE);
            sex_female_flag.setVisibility(View.INVISIBLE);
            sex_unknown_flag.setVisibility(View.INVISIBLE);
            // Value 1 marks male and 2 marks female; 0 and any other value mark unknown.
            switch(selected_sex){
                case 1:
                    sex_male_flag.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    sex_female_flag.setVisibility(View.VISIBLE);
                    break;
                default:
                    sex_unknown_flag.setVisibility(View.VISIBLE);
                    break;
            }
            
            sex_back_layout.setOnClickListener(new ButtonOnClickListener());
            sex_male_layout.setOnClickListener(new ButtonOnClickListener());
            sex_female_layout.setOnClickListener(new ButtonOnClickListener());
            sex_unknown_layout.setOnClickListener(new ButtonOnClickListener());
            view.setFocusableInTouchMode(true);
            
            // Dims the whole activity window to 40% alpha. Each dismiss path here and in
            // ButtonOnClickListener puts it back to 1.0.
            final Window mWindow = mActivity.getWindow();
            final WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.alpha = 0.4f;
            mWindow.setAttributes(lp);
            
            // The focusable flag (true) lets the popup view receive the key events handled below.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            // Anchored at the bottom of the host's login_register_view, full width, with its own
            // height.
            popupWindow.showAtLocation((View) fansPieLoginActivity.findViewById(R.id.login_register_view), Gravity.BOTTOM, 0, 0);     
            
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap released above the top of popup_sex_content, in the dimmed area,
                    // closes the popup. Returning true consumes every touch on the root view.
                    int height = v.findViewById(R.id.popup_sex_content).getTop();
                    int y = (int)event.getY();
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        if(y < height){
                            popupWindow.dismiss();
                            popupWindow = null;
                            lp.alpha = 1.0f;
                            mWindow.setAttributes(lp);
                        }
                    }
                    return true;
                }
            });
            
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back closes the popup and restores the window alpha. Returning true consumes
                    // every key, including non-back keys.
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        popupWindow.dismiss();
                        popupWindow = null;
                        lp.alpha = 1.0f;
                        mWindow.setAttributes(lp);
                    }
                    return true;
                }
            });
        }
    }
    
    // 改变头像
    private void home_portrait_change_click(){
        // Same popup mechanics as the sex chooser. The four rows lead to gallery, camera, default
        // avatars, or back, all handled by ButtonOnClickListener.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.select_portrait_item_popup_window, null);
        
        RelativeLayout portrait_gallery_layout = (RelativeLayout)view.findViewById(R.id.portrait_gallery_layout);
        RelativeLayout portrait_camera_layout = (RelativeLayout)view.findViewById(R.id.portrait_camera_layout);
        RelativeLayout portrait_back_layout = (RelativeLayout)view.findViewById(R.id.portrait_back_layout);
        RelativeLayout portrait_default_layout = (RelativeLayout) view.findViewById(R.id.portrait_default_layout);
        
        portrait_gallery_layout.setOnClickListener(new ButtonOnClickListener());
        portrait_camera_layout.setOnClickListener(new ButtonOnClickListener());
        portrait_back_layout.setOnClickListener(new ButtonOnClickListener());
        portrait_default_layout.setOnClickListener(new ButtonOnClickListener());
        view.setFocusableInTouchMode(true);
        
        final Window mWindow = mActivity.getWindow();
        final WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = 0.4f;
        mWindow.setAttributes(lp);
        
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindow.showAtLocation((View) fansPieLoginActivity.findViewById(R.id.login_register_view), Gravity.BOTTOM, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same dismiss rule as the sex popup, measured against the top of
                // popup_portrait_content.
                int height = v.findViewById(R.id.popup_portrait_content).getTop();
                int y = (int)event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        popupWindow.dismiss();
                        popupWindow = null;
                        lp.alpha = 1.0f;
                        mWindow.setAttributes(lp);
                    }
                }
                return true;
            }
        });
        
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    popupWindow.dismiss();
                    popupWindow = null;
                    lp.alpha = 1.0f;
                    mWindow.setAttributes(lp);
                }
                return true;
            }
        });
        
    }
    
    // 选择本地默认头像
    private void select_photo_from_default(){
        // Passes the current position in avatar_list: id 35 is sent as 5, and with nothing chosen
        // yet -1 is sent as -31.
        Intent intent = new Intent(mContext, FansPieChoosePortraitActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("avatar",select_avatar_id - index );
        intent.putExtras(bundle);
        // Launched through the host with request code 101; the result goes to the host activity,
        // not to this fragment.
        fansPieLoginActivity.startActivityForResult(intent, 101);
    }
    
    // 直接拍照获取图片  
    private void select_photo_from_camera(){  
        // The camera is started only when external storage is mounted, since the photo is written
        // under profile_dir.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        // 判断存储卡是否可以用，可用进行存储  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            // The pattern gives a 14-digit timestamp followed by ".jpg".
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) 
                    + ".jpg"; 
            tempFile_camera = new File(profile_dir,fileName); 
            // 从文件中创建uri  
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile_camera));   
            fansPieLoginActivity.startActivityForResult(intent, SELECT_FROM_CAMERA);  
        }else{  
            Toast.makeText(mContext,"SD卡不存在",Toast.LENGTH_SHORT).show();  
        } 
    }  
    
    //从图库中选择图片
    private void select_photo_from_gallery(){  
        // Picks any image type; the same mounted-storage check as the camera gates it.
        Intent intent = new Intent(Intent.ACTION_PICK);  
        intent.setType("image/*");  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
            fansPieLoginActivity.startActivityForResult(intent, SELECT_FROM_GALLERY);  
        }else{  
            Toast.makeText(mContext.getApplicationContext(),"SD卡不存在",Toast.LENGTH_SHORT).show();
        } 
    } 
    
    /** 
     * 裁剪图片 
     */  
    private void crop(Uri uri){  
        // The source Uri is passed as a string under "uri". The cropped bitmap comes back through
        // MyApplication, read in the PHOTO_REQUEST_CUT case.
        Intent intent = new Intent(mContext, FansPieImageCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        intent.putExtras(bundle);
        fansPieLoginActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    
    // 保存图片
    public void saveBitmap(Bitmap bm, File f) {
        // Overwrites f with the bitmap as JPEG at quality 70, then flushes and closes the stream.
        OutputStream ops = null;
        try {
            ops = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bm.compress(Bitmap.CompressFormat.JPEG, 70, ops);
        if (ops != null) {
            try {
                ops.flush();
                ops.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    // 设置注册界面显示头像
    public void updateChosenImg(int selected_index) {
        // Only the upper bound is checked, and the id maps back by subtracting index. With index
        // 30, id 32 shows avatar_list[2]. An id at or above length + index is ignored and the old
        // selection stays.
        if (AvatarInfo.avatar_list.length + index > selected_index) {
            select_avatar_id = selected_index;
            register_chosen_img.setImageResource(AvatarInfo.avatar_list[selected_index - index]);
        }
    }
    
    // 更新头像设置
    public void updateAvatarImage(int requestCode, Intent data) {
        // The gallery and camera cases both feed crop. Only the crop case changes the selection:
        // it saves the bitmap to portrait_temp_file, shows it, and sets the id to -2, which routes
        // role success into the upload.
        Bitmap bitmap = null;
        switch (requestCode) {
            case SELECT_FROM_GALLERY:
                Uri uri_gallery = data.getData();
                this.crop(uri_gallery);
                break;
            case SELECT_FROM_CAMERA:
                this.crop(Uri.fromFile(tempFile_camera));
                break;
            case PHOTO_REQUEST_CUT:
                bitmap = myApplication.getIntentBitmap();
                // Only the camera flow sets tempFile_camera, so this removes the raw shot once its
                // cropped version exists.
                if (tempFile_camera != null) { // 如果有临时文件就删除
                    FileUtil.deleteFile(tempFile_camera.getPath());
                }
                this.saveBitmap(bitmap, portrait_temp_file);
                register_chosen_img.setImageBitmap(bitmap);
                select_avatar_id = -2;
                break;
            default:
                break;
        }
    }
    
    //更新头像
    private class UploadChangedAvatar extends AsyncTask<File,Integer,Boolean>{

        /**
         * Started only after role creation succeeds with a custom photo (select_avatar_id -2); it
         * finishes the host only if the upload succeeds.
         */
        private Context mContext;
        
        private String mErrorMsg;
        
        private String json;
        
        private UploadChangedAvatar(Context context){
            mContext = context;
        }
        
        @Override
        protected Boolean doInBackground(File... files) {
            // A random boundary that is used both in the Content-Type header and inside the body
            // built by httpInputStream.
            String BOUNDARY = UUID.randomUUID().toString();
            String cookie = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
            if(cookie != null){
                HttpUtil.setHttpHead("Cookie", cookie);
            }
            HttpUtil.setHttpHead("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            // The whole multipart body is built before the request and given to HttpUtil as a
            // stream, so no form string is passed below.
            HttpUtil.setHttpInputStream(httpInputStream(mContext, files[0], BOUNDARY));
            json = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/change_avatar", null, "POST");
            SharedPreferences.Editor userEditor = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
            
            if (json != null) {
                try {
                    JSONObject jsonResult = new JSONObject(json);
                    if(jsonResult.getBoolean("status")){
                        avatar_path = getCurrentUserInfo(mContext);
                        // The server's "result" is the new avatar id, which replaces the
                        // placeholder id saved by role creation.
                        int avatar_id = jsonResult.getInt("result");
                        userEditor.putInt("avatar", avatar_id);
                        userEditor.putString("avatar_path",
                                Base.getRootUrl() + "/app/" + avatar_path);
                        userEditor.commit();
                        return true;
                    }else{
                        mErrorMsg = new JSONObject(jsonResult.getString("error")).getString("params");
                        // A rejected upload still writes avatar 0 to "user_info".
                        userEditor.putInt("avatar", 0);
                        userEditor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } 
            return false;
        }
        
        /**
         * The temp portrait is deleted only after success. On failure the user stays on this
         * screen with a toast and the file remains.
         */
        @Override
        protected void onPostExecute(Boolean status) {
            if (status) {
                FileUtil.deleteFile(portrait_temp_file.getPath());
                toActivity();
            } else {
                Toast.makeText(mContext,"头像上传失败"+":"+mErrorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    //获取当前的用户信息
    private String getCurrentUserInfo(Context context){
        // Returns "" when there is no response, when avatar_path is JSON null, or when parsing
        // fails. Only a parsed value also overwrites the avatar_path field. It is called from
        // background threads.
        String avatar_path = "";
        String cookie = context.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
        if(cookie != null){
            HttpUtil.setHttpHead("Cookie", cookie);
        }
        String result = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/get_current_user_info", null, "GET");
        if(result == null){
            return avatar_path;
        }
        try {
            // The user data sits under the "result" object of the response.
            JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
            avatar_path = jsonObject.isNull("avatar_path") ?
                    "" : jsonObject.getString("avatar_path");
            this.avatar_path = avatar_path;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return avatar_path;
    }
    
    /**
     * 上传头像图片包装RequestBody
     */
    private InputStream httpInputStream(Context context, File file, String BOUNDARY){
        // Writes the whole multipart body to the private file "file_upload" and reopens it for
        // reading. Any exception returns null.
        InputStream is = null;
        String PREFIX = "--";
        try {
            String LINE_END = "\r\n";
            // MODE_PRIVATE opens the file without append, so each upload overwrites the previous
            // body.
            OutputStream out = context.openFileOutput("file_upload", context.MODE_PRIVATE);
            StringBuffer content_type_sb = new StringBuffer();
            // Part header: "--" + boundary, a Content-Disposition naming field "uploadfile" with
            // the file's name, then a blank line before the bytes.
            content_type_sb.append(PREFIX + BOUNDARY
                    + LINE_END);
            content_type_sb
                    .append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
                            + file.getName() + "\"" + LINE_END);
            content_type_sb.append(LINE_END);
            out.write(content_type_sb.toString().getBytes());
            // The JPEG is decoded to a Bitmap and re-encoded by Helper.Bitmap2InputStream, so the
            // bytes sent are that re-encoding, not the file's own bytes.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            InputStream in = Helper.Bitmap2InputStream(bitmap);
            // Copied in 1024-byte chunks until read returns -1.
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            in.close();
            out.write(LINE_END.getBytes());
            content_type_sb.delete(0, content_type_sb.length());
            // Closing delimiter: with the CRLF written just above, the body ends with CRLF, CRLF,
            // "--" + boundary + "--", CRLF.
            content_type_sb.append(LINE_END + PREFIX + BOUNDARY + PREFIX
                    + LINE_END);
            out.write(content_type_sb.toString().getBytes());
            out.flush();
            // The stream must be closed before the file is reopened with openFileInput, so all
            // bytes are on disk.
            out.close();
            is = context.openFileInput("file_upload");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
    
    /**
     * One listener type serves both popups and dispatches on the view id. Every click, including
     * unmatched ids, ends by restoring full window alpha.
     */
    private class ButtonOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                // job_back_layout shares the back handling with sex_back_layout: close the popup
                // if it is open.
                case R.id.job_back_layout:
                case R.id.sex_back_layout:
                    if(popupWindow != null){
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
                case R.id.portrait_gallery_layout:
                    // The popup is closed before the picker starts so the activity comes back
                    // without it.
                    popupWindow.dismiss();
                    popupWindow = null;
                    select_photo_from_gallery();
                    break;
                case R.id.portrait_camera_layout:
                    popupWindow.dismiss();
                    popupWindow = null;
                    select_photo_from_camera();
                    break;
                case R.id.portrait_default_layout:
                    popupWindow.dismiss();
                    popupWindow = null;
                    select_photo_from_default();
                    break;
                case R.id.portrait_back_layout:
                    if(popupWindow != null){
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
                case R.id.sex_unknown_layout:
                    sex_male_flag.setVisibility(View.INVISIBLE);
                    sex_female_flag.setVisibility(View.INVISIBLE);
                    sex_unknown_flag.setVisibility(View.VISIBLE);
                    // The label and selected_sex change together, so the field always shows the
                    // value that will be sent.
                    register_sex_text.setText("不详");
                    selected_sex = 0;
                    popupWindow.dismiss();
                    popupWindow = null;
                    break;
                case R.id.sex_male_layout:
                    sex_male_flag.setVisibility(View.VISIBLE);
                    sex_female_flag.setVisibility(View.INVISIBLE);
                    sex_unknown_flag.setVisibility(View.INVISIBLE);
                    register_sex_text.setText("男");
                    selected_sex = 1;
                    popupWindow.dismiss();
                    popupWindow = null;
                    break;
                case R.id.sex_female_layout:
                    sex_male_flag.setVisibility(View.INVISIBLE);
                    sex_female_flag.setVisibility(View.VISIBLE);
                    sex_unknown_flag.setVisibility(View.INVISIBLE);
                    register_sex_text.setText("女");
                    selected_sex = 2;
                    popupWindow.dismiss();
                    popupWindow = null;
                    break;
            }
            Window mWindow = mActivity.getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.alpha = 1.0f;
            mWindow.setAttributes(lp);
        }
        
    }
    
    // activity跳转
    private void toActivity(){
        // Value 4 from the arguments starts JoshinMainActivity. In every case the host login
        // activity is then finished, ending the registration screen.
        if(to_activity == 4){
            Intent intent = new Intent(mContext, JoshinMainActivity.class);
            startActivity(intent);
        }
        fansPieLoginActivity.finish();
    }
}
