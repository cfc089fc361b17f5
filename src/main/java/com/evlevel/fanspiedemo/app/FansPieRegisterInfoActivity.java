/*
 * Runs the second registration step: it collects a portrait, nickname, password and gender,
 * creates the account on the server, and stores the returned login and user details in shared
 * preferences. A portrait comes either from a built-in avatar picker activity or from a gallery or
 * camera image that goes through a crop activity, whose bitmap is saved to a temporary JPEG. On
 * submit, checkInput validates the form. A cropped photo is first uploaded by
 * UploadChangedAvatarTask, whose success starts RegisterCreateRoleTask with the server's avatar
 * id, while a built-in avatar starts RegisterCreateRoleTask directly. On success the earlier
 * registration and login screens are finished and, depending on the to_activity extra, the camera
 * main screen is opened.
 */
package com.evlevel.fanspiedemo.app;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.SexInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.ClearEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form state in fields that the popups, activity results and both inner tasks read and
 * write; select_avatar_id, nickname, userPassword and selected_sex are handed to the registration
 * task when it is created.
 */
public class FansPieRegisterInfoActivity extends Activity {
    /**
     * Assigned in onCreate; toActivity finishes earlier screens through the same kind of static
     * instance field on their classes.
     */
    public static FansPieRegisterInfoActivity instance;
    private Context mContext;
    private MyApplication myApplication;
    private InputMethodManager imm;
    private Toast mToast;
    private RegisterCreateRoleTask registerCreateRoleTask;
    private UploadChangedAvatarTask uploadChangedAvatarTask;
    private PopupWindow popupWindow;

    private RelativeLayout register_info_back_rl;
    private LinearLayout register_info_avatar_ll;
    private LinearLayout register_sex_ll;
    private Button register_go_btn;
    private ClearEditText register_nickname_edit_text;
    private ClearEditText register_password_edit_text;
    private TextView register_sex_text;
    private ImageView register_info_portrait;
    private TextView register_info_avatar_txt;
    private LinearLayout register_info_camera_ll;

    private RelativeLayout sex_back_layout;
    private RelativeLayout sex_male_layout;
    private RelativeLayout sex_female_layout;
    private RelativeLayout sex_unknown_layout;
    private ImageView sex_male_flag;
    private ImageView sex_female_flag;
    private ImageView sex_unknown_flag;

    private FrameLayout register_info_avatar_fl;

    private String nickname;
    private String userId;
    private String userPassword;

    private int type;
    /**
     * Phone number from the launching intent; it is sent as "phone", and the built-in avatar path
     * registers only when it is non-empty.
     */
    private String number;

    /**
     * Output file given to the camera; its path survives activity recreation through
     * onSaveInstanceState and onCreate, so the camera result can still be located afterwards.
     */
    private File tempFile_camera;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them: gallery and
     * camera results go to the crop screen, the crop result becomes the portrait, and AVATAR_CODE
     * returns a built-in avatar id.
     */
    public static final int AVATAR_CODE = 101;
    public static final int SELECT_FROM_GALLERY = 2;
    public static final int SELECT_FROM_CAMERA = 3;
    public static final int PHOTO_REQUEST_CUT = 4;

    /**
     * -1 until a portrait is chosen, -2 for a cropped photo awaiting upload, avatarIdOffset or more for a
     * built-in avatar, and the server's id after a successful upload.
     */
    private int select_avatar_id = -1;
    private AvatarInfo avatarInfo;
    /**
     * Built-in avatar ids are the avatar_list index plus this offset, so a returned id of 32 shows
     * avatar_list[2].
     */
    private int avatarIdOffset = 30;
    /**
     * Fixed file in profile_dir that receives the cropped bitmap; it is the file the upload task
     * sends.
     */
    private File portrait_temp_file;
    private File profile_dir;
    /**
     * 0 means unknown, 1 male and 2 female, matching the popup rows; it is sent to the server as
     * "gender".
     */
    private int selected_sex = 0;

    /**
     * The submit button branches on these two flags together: both true means a built-in avatar,
     * isAddPortrait alone means a cropped photo that must be uploaded first.
     */
    private boolean isAddPortrait = false;
    private boolean isDefaultPortrait = false;
    /**
     * Written only by getCurrentUserInfo.
     */
    private String avatar_path;

    /**
     * Intent extra that toActivity compares with ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG to
     * decide whether to open the camera main screen after registering.
     */
    private int to_activity = 0;

    /**
     * Token read from the application object in initView and sent as "um_token" with the
     * registration request.
     */
    private String device_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_register_info);
        instance = this;
        mContext = this;
        // Restores the camera output path before the views are set up, so a camera result that
        // arrives after recreation can be passed to the crop screen.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            tempFile_camera = new File(savedInstanceState.getString("camera_file"));
        }
        // initView must run first because initBtnClick attaches listeners to the views it looks
        // up.
        initView();
        initBtnClick();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile_camera != null) {
            outState.putString("camera_file", tempFile_camera.getPath());
        }
    }

    private void initView(){
        // Without extras, type and to_activity stay 0 and number stays null.
        Bundle bd = getIntent().getExtras();
        if (bd != null){
            type = bd.getInt("type", 0);
            number = bd.getString("number");
            to_activity = bd.getInt("to_activity");
        }

        myApplication = (MyApplication)getApplication();

        device_token =  myApplication.getUmengToken();

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());

        register_info_back_rl = (RelativeLayout) findViewById(R.id.register_info_back_rl);
        register_info_avatar_ll = (LinearLayout) findViewById(R.id.register_info_avatar_ll);
        register_nickname_edit_text = (ClearEditText) findViewById(R.id.register_nickname_edit_text);
        register_sex_ll = (LinearLayout) findViewById(R.id.register_sex_ll);
        register_sex_text = (TextView) findViewById(R.id.register_sex_text);
        register_password_edit_text = (ClearEditText) findViewById(R.id.register_password_edit_text);
        register_go_btn = (Button) findViewById(R.id.register_go_btn);
        register_info_camera_ll = (LinearLayout) findViewById(R.id.register_info_camera_ll);
        register_info_avatar_fl = (FrameLayout) findViewById(R.id.register_info_avatar_fl);
        register_info_portrait = (ImageView) findViewById(R.id.register_info_portrait);
        register_info_avatar_txt = (TextView) findViewById(R.id.register_info_avatar_txt);

        // Index 0 is the initial selected_sex, so the label starts with the unknown-gender text
        // from SexInfo.
        register_sex_text.setText(SexInfo.getSexByIndex(selected_sex));

        // Both the timestamped camera files and temp_portrait.jpg are created in this app-specific
        // external directory.
        profile_dir = mContext.getExternalFilesDir(Base.downloadDir(2));
        portrait_temp_file = new File(profile_dir, "temp_portrait.jpg");
    }

    private void initBtnClick(){
        // Leaving cancels any running task and clears the login flag before the screen closes, the
        // same as the hardware Back key in onKeyDown.
        register_info_back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit_register();
                finish();
            }
        });

        register_info_avatar_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard through the nickname field's window token; all fields share
                // one window, so this covers the password field as well.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(register_nickname_edit_text.getWindowToken(), 0);
                }
                portrait_change_click();
            }
        });

        register_sex_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(register_nickname_edit_text.getWindowToken(), 0);
                }
                register_sex_select_click();
            }
        });

        register_go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(register_nickname_edit_text.getWindowToken(), 0);
                }
                // Checks come in order: form input first, then connectivity, then the portrait
                // kind decides which task starts.
                if (checkInput()) {
                    if (Helper.checkConnection(mContext)) {
                        // A cropped photo has no server id yet, so it is uploaded first and
                        // registration is chained from UploadChangedAvatarTask.onPostExecute.
                        if(!isDefaultPortrait && isAddPortrait) {
                            uploadChangedAvatarTask = new UploadChangedAvatarTask(mContext);
                            uploadChangedAvatarTask.execute(portrait_temp_file);
                        } else{
                            // A built-in avatar already has its id, so registration starts at
                            // once, but only when a phone number was passed in.
                            if(isDefaultPortrait && isAddPortrait) {
                                if(number != null && !number.isEmpty()) {
                                    registerCreateRoleTask = new RegisterCreateRoleTask(mContext, number, nickname, userPassword,
                                            select_avatar_id, selected_sex);
                                    registerCreateRoleTask.execute();
                                }
                            }
                        }
                    } else {
                        showToast(getString(R.string.noNetwork));
                    }
                }
            }
        });
    }

    private void register_sex_select_click(){
        // Inflates a fresh popup on every tap, so the flag views and listeners always belong to
        // the popup currently shown.
        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.select_sex_item_popup_window, null);
        if(popupWindowView != null){
            sex_back_layout = (RelativeLayout) popupWindowView.findViewById(R.id.sex_back_layout);
            sex_male_layout = (RelativeLayout) popupWindowView.findViewById(R.id.sex_male_layout);
            sex_female_layout = (RelativeLayout) popupWindowView.findViewById(R.id.sex_female_layout);
            sex_unknown_layout = (RelativeLayout) popupWindowView.findViewById(R.id.sex_unknown_layout);
            sex_male_flag = (ImageView) popupWindowView.findViewById(R.id.sex_male_flag);
            sex_female_flag = (ImageView) popupWindowView.findViewById(R.id.sex_female_flag);
            sex_unknown_flag = (ImageView) popupWindowView.findViewById(R.id.sex_unknown_flag);

            // Hides all three check marks, then shows the one for selected_sex; any value other
            // than 1 or 2 marks the unknown row.
            sex_male_flag.setVisibility(View.INVISIBLE);
            sex_female_flag.setVisibility(View.INVISIBLE);
            sex_unknown_flag.setVisibility(View.INVISIBLE);
            switch (selected_sex){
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

            // All four rows share ButtonOnClickListener, which dispatches on the view id.
            sex_back_layout.setOnClickListener(new ButtonOnClickListener());
            sex_male_layout.setOnClickListener(new ButtonOnClickListener());
            sex_female_layout.setOnClickListener(new ButtonOnClickListener());
            sex_unknown_layout.setOnClickListener(new ButtonOnClickListener());

            // Lets the popup view take focus so its key listener receives the Back key.
            popupWindowView.setFocusableInTouchMode(true);
            final Window mWindow = getWindow();
            final WindowManager.LayoutParams lp = mWindow.getAttributes();
            // Dims the activity window to alpha 0.4 while the popup is open; every closing path
            // sets it back to 1.
            lp.alpha = 0.4f;
            mWindow.setAttributes(lp);
            // The final true makes the popup focusable, so it receives touches and keys before the
            // activity does.
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            popupWindow.showAtLocation((View) findViewById(R.id.register_view), Gravity.BOTTOM, 0, 0);

            // Touching above the popup content closes it
            popupWindowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both popup_top and event.getY are relative to popupWindowView, so a touch
                    // above the content's top edge counts as outside.
                    final int popup_top = v.findViewById(R.id.popup_sex_content).getTop();
                    final int event_y = (int) event.getY();
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        if (event_y < popup_top) {
                            popupWindow.dismiss();
                            popupWindow = null;
                            lp.alpha = 1f;
                            mWindow.setAttributes(lp);
                        }
                    }
                    // Returns true for every touch, so the popup view consumes all touch events.
                    return true;
                }
            });

            popupWindowView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back dismisses the popup and restores brightness; the listener returns true
                    // for every key, so no key reaches other handlers.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        lp.alpha = 1f;
                        mWindow.setAttributes(lp);
                    }
                    return true;
                }
            });
        }
    }

    private void portrait_change_click(){
        // Builds the portrait source popup with gallery, camera, default avatar and back rows,
        // using the same dimming, touch-outside and Back handling as the gender popup.
        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.select_portrait_item_popup_window, null);
        RelativeLayout portrait_gallery_layout = (RelativeLayout) popupWindowView.findViewById(R.id.portrait_gallery_layout);
        RelativeLayout portrait_camera_layout = (RelativeLayout) popupWindowView.findViewById(R.id.portrait_camera_layout);
        RelativeLayout portrait_back_layout = (RelativeLayout) popupWindowView.findViewById(R.id.portrait_back_layout);
        RelativeLayout portrait_default_layout = (RelativeLayout) popupWindowView.findViewById(R.id.portrait_default_layout);

        portrait_gallery_layout.setOnClickListener(new ButtonOnClickListener());
        portrait_camera_layout.setOnClickListener(new ButtonOnClickListener());
        portrait_back_layout.setOnClickListener(new ButtonOnClickListener());
        portrait_default_layout.setOnClickListener(new ButtonOnClickListener());

        popupWindowView.setFocusableInTouchMode(true);
        final Window mWindow = getWindow();
        final WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = 0.4f;
        mWindow.setAttributes(lp);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindow.showAtLocation((View) findViewById(R.id.register_view), Gravity.BOTTOM, 0, 0);

        // Touching above the popup content closes it
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int popup_top = v.findViewById(R.id.popup_portrait_content).getTop();
                final int event_y = (int) event.getY();
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (event_y < popup_top) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        lp.alpha = 1f;
                        mWindow.setAttributes(lp);
                    }
                }
                return true;
            }
        });

        popupWindowView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    lp.alpha = 1f;
                    mWindow.setAttributes(lp);
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled pick, are ignored, so the previous
        // portrait and flags remain.
        if (resultCode == RESULT_OK) {
            // Gallery and camera results only start cropping; the portrait changes when the
            // PHOTO_REQUEST_CUT result arrives.
            if (requestCode == SELECT_FROM_CAMERA || requestCode == SELECT_FROM_GALLERY) {
                updateAvatarImage(requestCode, data);
            } else {
                if (requestCode == PHOTO_REQUEST_CUT) {
                    updateAvatarImage(requestCode, data);
                } else {
                    if (requestCode == AVATAR_CODE) {
                        if (data != null) {
                            // The picker returns the chosen avatar id under "avatar_index", and
                            // the id is range-checked in updateChosenImg.
                            int selected_index = data.getIntExtra("avatar_index", 0);
                            updateChosenImg(selected_index);
                        }
                    }
                }
            }
        }
    }

    private void select_photo_from_default() {
        Intent intent = new Intent(mContext, FansPieChoosePortraitActivity.class);
        Bundle bundle = new Bundle();
        // Passes the current selection as a list index so the picker can show it; before any
        // choice, -1 minus 30 gives -31.
        bundle.putInt("avatar", select_avatar_id-avatarIdOffset);
        intent.putExtras(bundle);
        startActivityForResult(intent, FansPieRegisterInfoActivity.AVATAR_CODE);
    }

    private void select_photo_from_camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The file name is the current time to the second plus ".jpg", e.g.
            // 20240101120000.jpg, stored in profile_dir.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            tempFile_camera = new File(profile_dir, fileName);
            // EXTRA_OUTPUT makes the camera write the image into tempFile_camera, which is why the
            // camera case in updateAvatarImage reads that file instead of the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile_camera));
            startActivityForResult(intent, SELECT_FROM_CAMERA);
        } else {
            // Shown when external storage is not mounted.
            Toast.makeText(mContext, "SD卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void select_photo_from_gallery() {
        // Requests one image of any type; the picked content URI comes back as the result's data
        // and is passed to crop.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            startActivityForResult(intent, SELECT_FROM_GALLERY);
        } else {
            Toast.makeText(mContext.getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateChosenImg(int selected_index){
        // Accepts ids below avatarIdOffset plus the list length. For example, with 10 avatars, ids up to 39
        // pass.
        if(avatarInfo.avatar_list.length + avatarIdOffset > selected_index) {
            // Both flags become true, so submit skips the upload and registers with this id
            // directly.
            select_avatar_id = selected_index;
            register_info_portrait.setImageResource(avatarInfo.avatar_list[select_avatar_id - avatarIdOffset]);
            isAddPortrait = true;
            isDefaultPortrait = true;
            register_info_avatar_txt.setText("更换头像");
            // Swaps the camera placeholder for the portrait frame, the same swap done after
            // cropping.
            register_info_camera_ll.setVisibility(View.GONE);
            register_info_avatar_fl.setVisibility(View.VISIBLE);
        }
    }

    private void updateAvatarImage(int requestCode, Intent data) {
        switch (requestCode) {
            case SELECT_FROM_GALLERY:
                // The gallery returns a content URI in the result intent, which goes straight to
                // the crop screen.
                crop(data.getData());
                break;
            case SELECT_FROM_CAMERA:
                // The camera result uses the saved output file, since the image was written there
                // through EXTRA_OUTPUT.
                crop(Uri.fromFile(tempFile_camera));
                break;
            case PHOTO_REQUEST_CUT:
                // The crop screen hands back its bitmap through the application object, not
                // through the result intent.
                Bitmap bitmap = myApplication.getIntentBitmap();
                // The original camera shot is deleted once cropped; only the cropped copy is kept.
                if(tempFile_camera != null){
                    FileUtil.deleteFile(tempFile_camera.getPath());
                }
                // Saves the crop to portrait_temp_file, the file the submit button gives to
                // UploadChangedAvatarTask.
                saveBitmap(bitmap, portrait_temp_file);
                register_info_portrait.setImageBitmap(bitmap);
                register_info_avatar_txt.setText("更换头像");
                register_info_camera_ll.setVisibility(View.GONE);
                register_info_avatar_fl.setVisibility(View.VISIBLE);
                // -2 marks a cropped photo whose server id is still unknown;
                // UploadChangedAvatarTask replaces it with the id returned by the server.
                select_avatar_id = -2;
                // Set only once a crop result arrives.
                isAddPortrait = true;
                isDefaultPortrait = false;
                break;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 70, replacing any earlier content of the file; if the
     * file cannot be opened, the error is printed and nothing is written.
     */
    private void saveBitmap(Bitmap bitmap, File profile_file){
        OutputStream ops = null;
        try {
            ops = new FileOutputStream(profile_file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (ops != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, ops);
            try {
                ops.flush();
                ops.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void crop(Uri uri) {
        Intent intent = new Intent(mContext, FansPieImageCropActivity.class);
        Bundle bundle = new Bundle();
        // The crop screen receives the image location as a string under "uri".
        bundle.putString("uri", uri.toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private boolean checkInput(){
        boolean ret = false;

        // Both values are trimmed and stored in fields, which the tasks then use, so surrounding
        // spaces are never sent.
        nickname = register_nickname_edit_text.getText().toString().trim();
        userPassword = register_password_edit_text.getText().toString().trim();
        // Stops at the first failing check and shows one toast: portrait missing, empty nickname,
        // empty password, then a password shorter than 6 characters; for example "  12345 " trims
        // to 5 characters and is rejected.
        if(!isAddPortrait) {
            showToast("亲还木有选择头像哦");
        } else{
            if (nickname.length() == 0){
                showToast("亲忘记填写昵称啦");
            } else{
                if (userPassword.length() == 0){
                    showToast("亲忘记填写密码啦");
                } else{
                    if (userPassword.length() < 6){
                        showToast("要输入6位的密码才有用哦");
                    } else{
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    private void showToast(String msg){
        // Reuses one Toast and only swaps its text, so a new message replaces the one on screen
        // rather than queueing behind it.
        if(mToast == null){
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else{
            mToast.setText(msg);
        }
        mToast.show();
    }

    /**
     * Fetches the current user from the server with the stored cookie and returns its avatar_path;
     * a null response gives "", a null avatar_path gives "", and a JSON error leaves "" after
     * printing the trace.
     */
    private String getCurrentUserInfo(Context context) {
        String result = "";
        SharedPreferences loginSharedPreferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String cookie = loginSharedPreferences.getString("cookie", null);
        if (cookie != null) {
            HttpUtil.setHttpHead("Cookie", cookie);
        }
        String getUrl = Base.getRootUrl() + "/app/get_current_user_info";
        String json = HttpUtil.getStringFromUrl(getUrl, null, "GET");
        if (json == null) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject object = obj.getJSONObject("result");
            String path = object.isNull("avatar_path") ? "" : object.getString("avatar_path");
            avatar_path = path;
            result = path;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // Writes the multipart request body into a private file and returns a stream over it
    private InputStream httpInputStream(Context mContext, File jpegFile, String BOUNDARY) {
        try {
            // Builds the body as one form-data part named "uploadfile" carrying the file's name,
            // followed by the image bytes and the closing boundary line.
            String PREFIX = "--", LINE_END = "\r\n";

            // Each call replaces the private "file_upload" file, so the stream returned below
            // reads only the current body.
            OutputStream outputstream = mContext.openFileOutput("file_upload", Context.MODE_PRIVATE);

            StringBuffer sb = new StringBuffer();
            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + jpegFile.getName() + "\"" + LINE_END);
            sb.append(LINE_END);
            outputstream.write(sb.toString().getBytes());

            // The JPEG is decoded and re-encoded through Helper.Bitmap2InputStream, so the bytes
            // sent come from that helper rather than the file's original bytes.
            Bitmap picBitmap = BitmapFactory.decodeFile(jpegFile.getPath());
            InputStream is = Helper.Bitmap2InputStream(picBitmap);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                outputstream.write(buffer, 0, len);
            }
            is.close();
            outputstream.write(LINE_END.getBytes());
            sb.delete(0, sb.length());
            sb.append(LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END);
            outputstream.write(sb.toString().getBytes());
            outputstream.flush();
            outputstream.close();

            // Reopens the finished file for reading; any exception while building it returns null
            // instead.
            return mContext.openFileInput("file_upload");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key follows the same path as the on-screen back row: cancel tasks,
        // clear the login flag, finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit_register();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void quit_register(){
        // Only tasks still in RUNNING state are cancelled; tasks that are finished or not yet
        // started are left as they are.
        if(registerCreateRoleTask != null && registerCreateRoleTask.getStatus() == AsyncTask.Status.RUNNING) {
            registerCreateRoleTask.cancel(true);
        }

        if(uploadChangedAvatarTask != null && uploadChangedAvatarTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadChangedAvatarTask.cancel(true);
        }

        // Marks the application as not logged in whenever registration is abandoned.
        myApplication.setLogin(false);
    }

    /**
     * Uploads the cropped portrait, records the server's avatar id and path in user_info, then
     * starts registration from onPostExecute.
     */
    private class UploadChangedAvatarTask extends AsyncTask<File, Integer, Boolean> {
        private Context mContext;
        private String json;
        private String mErrorMsg;

        private UploadChangedAvatarTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Boolean doInBackground(File... filePath) {
            boolean ret = false;
            // A random boundary per upload, used both in the Content-Type header and inside the
            // body built by httpInputStream, so the two always match.
            String BOUNDARY = UUID.randomUUID().toString();
            String cookie = null;
            SharedPreferences loginSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
            // Sends the stored session cookie, if any, with the upload.
            cookie = loginSharedPreferences.getString("cookie", null);
            if(cookie != null){
                HttpUtil.setHttpHead("Cookie", cookie);
            }
            HttpUtil.setHttpHead("Content-Type", "multipart/form-data;boundary="+BOUNDARY);
            // The body stream must be set on HttpUtil before getStringFromUrl sends the POST.
            HttpUtil.setHttpInputStream(httpInputStream(mContext, filePath[0], BOUNDARY));
            String urlPost = Base.getRootUrl()+"/app/upload_avatar";
            json = HttpUtil.getStringFromUrl(urlPost, null, "POST");
            SharedPreferences userSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor user_editor = userSharedPreferences.edit();
            if(json != null){
                try {
                    JSONObject obj = new JSONObject(json);
                    if(obj.getBoolean("status")){
                        JSONObject object = obj.getJSONObject("result");
                        // Overwrites the activity's select_avatar_id; a missing id gives 0, which
                        // onPostExecute treats as no usable id.
                        select_avatar_id = object.isNull("id") ? 0: object.getInt("id");
                        user_editor.putInt("avatar", select_avatar_id);
                        String path = object.isNull("avatar") ? "" : object.getString("avatar");
                        user_editor.putString("avatar_path", path);
                        user_editor.commit();
                        ret = true;
                    } else{
                        // The "error" value is itself a JSON string, parsed again to read "params"
                        // for the failure toast.
                        JSONObject _object = new JSONObject(obj.getString("error"));
                        mErrorMsg = _object.getString("params");
                        // A rejected upload stores avatar 0 in user_info.
                        user_editor.putInt("avatar", 0);
                        user_editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                // Starts registration only when no registration task is running and the upload
                // produced a positive avatar id.
                if(registerCreateRoleTask == null || registerCreateRoleTask.getStatus() != AsyncTask.Status.RUNNING){
                    if(select_avatar_id > 0) {
                        registerCreateRoleTask = new RegisterCreateRoleTask(mContext, number, nickname, userPassword,
                                select_avatar_id, selected_sex);
                        registerCreateRoleTask.execute();
                    }
                }
            } else{
                Toast.makeText(mContext, "头像上传失败:"+mErrorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the registration, saves uid and cookie to login_info and the profile to user_info,
     * then updates the application state and leaves the screen on success.
     */
    private class RegisterCreateRoleTask extends AsyncTask<String, Integer, Boolean> {
        private ProgressDialog progressDialog;
        private Context mContext;
        private String number;
        private String password;
        private int sex, avatar_id;
        private String nickname;
        private String mErrorMsg;

        public RegisterCreateRoleTask(Context context, String number, String nickname, String password,
                                      int avatar_id, int sex) {
            mContext = context;
            // The progress dialog is shown in the constructor, so the task must be created on the
            // UI thread; it stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("用户创建中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            this.number = number;
            this.password = password;
            this.avatar_id = avatar_id;
            this.nickname = nickname;
            this.sex = sex;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            // Connectivity is checked again here; without a connection the task returns false and
            // the failure toast appears.
            if (Helper.checkConnection(mContext)) {
                JSONObject jsonHttpBody = new JSONObject();
                try {
                    jsonHttpBody.put("phone", number);
                    jsonHttpBody.put("password", password);
                    jsonHttpBody.put("nickname", nickname);
                    jsonHttpBody.put("avatar_id", avatar_id);
                    jsonHttpBody.put("gender", sex);
                    // os_type is always 2 for requests from this screen.
                    jsonHttpBody.put("os_type", 2);
                    jsonHttpBody.put("um_token", device_token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SharedPreferences loginSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                String cookie = loginSharedPreferences.getString("cookie", null);
                if (cookie != null) {
                    HttpUtil.setHttpHead("Cookie", cookie);
                }
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                String getUrl = Base.getRootUrl() + "/app/register_phone";
                // The whole JSON object is URL-encoded into a single form field named "value".
                String json = HttpUtil.getStringFromUrl(getUrl, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                // Reads the cookie HttpUtil holds after the request, so a session cookie from this
                // response is what gets stored.
                cookie = HttpUtil.getCookie();
                SharedPreferences userSharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor user_editor = userSharedPreferences.edit();
                // If user_info lacks any of nickname, gender or privilege, the clear is queued on
                // the editor; it takes effect only if commit runs, which happens on success,
                // before the new values are written.
                if (!userSharedPreferences.contains("nickname") || !userSharedPreferences.contains("gender") || !userSharedPreferences.contains("privilege")) {
                    user_editor.clear();
                }

                loginSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor login_editor = loginSharedPreferences.edit();

                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        if (obj.getBoolean("status")) {
                            JSONObject object = obj.getJSONObject("result");
                            int uid = object.isNull("uid") ? 0 : object.getInt("uid");
                            // A missing uid gives 0, so success requires a positive uid even when
                            // status is true.
                            if(uid > 0) {
                                login_editor.putString("uid", String.valueOf(uid));
                                if(cookie != null) {
                                    login_editor.putString("cookie", cookie);
                                }
                                login_editor.commit();
                                ret = true;

                                // The phone stored is the one the server returns; the other
                                // profile values come from this task's fields, with privilege
                                // starting at 0.
                                user_editor.putString("phone", object.getString("phone"));
                                user_editor.putInt("user_id", uid);
                                user_editor.putString("nickname", nickname);
                                user_editor.putInt("avatar", avatar_id);
                                user_editor.putInt("gender", sex);
                                user_editor.putInt("privilege", 0);
                                user_editor.commit();
                            }
                        } else{
                            // As in the upload task, "error" holds a JSON string whose "params"
                            // field becomes the toast text.
                            JSONObject _object = new JSONObject(obj.getString("error"));
                            mErrorMsg = _object.getString("params");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // On success the application is marked logged in, at user level 0, with
                // registration finished, and toActivity closes the flow.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.register_finish), Toast.LENGTH_SHORT).show();
                myApplication.setLogin(true);
                myApplication.setUserLevel(0);
                myApplication.setFinishedRegister(true);
                toActivity();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.create_role_failed)+":"+mErrorMsg, Toast.LENGTH_SHORT).show();
                // On failure both flags are cleared and the screen stays open so the user can try
                // again.
                myApplication.setLogin(false);
                myApplication.setFinishedRegister(false);
            }
        }
    }

    private void toActivity(){
        // Finishes the earlier registration and login screens through their static instances so
        // Back cannot return to them.
        if(FansPieRegisterNumberActivity.instance != null){
            FansPieRegisterNumberActivity.instance.finish();
        }

        if(FansPieRegisterCodeActivity.instance != null){
            FansPieRegisterCodeActivity.instance.finish();
        }

        if(FansPieLoginActivity.instance != null){
            FansPieLoginActivity.instance.finish();
        }

        // Opens the camera main screen only when the flow was started with that flag; otherwise
        // the screen simply closes.
        if(to_activity == ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG){
            Intent intent = new Intent(mContext, JoshinMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Serves the rows of both popups; every row dismisses the current popup and clears
     * popupWindow, and the source rows then launch the gallery, camera or avatar picker.
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.job_back_layout:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
                case R.id.portrait_gallery_layout:
                    popupWindow.dismiss();
                    popupWindow = null;
                    select_photo_from_gallery();
                    break;
                case R.id.portrait_camera_layout:
                    popupWindow.dismiss();
                    popupWindow = null;
                    select_photo_from_camera();
                    break;
                case R.id.portrait_back_layout:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
                case R.id.portrait_default_layout:
                    popupWindow.dismiss();
                    popupWindow = null;
                    select_photo_from_default();
                    break;
                case R.id.sex_back_layout:
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    break;
                case R.id.sex_male_layout:
                    // The check marks are updated even though the popup closes, and the label text
                    // is set here directly instead of through SexInfo.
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
                case R.id.sex_unknown_layout:
                    sex_male_flag.setVisibility(View.INVISIBLE);
                    sex_female_flag.setVisibility(View.INVISIBLE);
                    sex_unknown_flag.setVisibility(View.VISIBLE);
                    register_sex_text.setText("不详");
                    selected_sex = 0;
                    popupWindow.dismiss();
                    popupWindow = null;
                    break;
            }

            // Runs after every row, so brightness is restored even when a choice launches another
            // activity.
            final Window mWindow = getWindow();
            final WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.alpha = 1f;
            mWindow.setAttributes(lp);
        }
    }
}
