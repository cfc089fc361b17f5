/*
 * Splash screen that shows either a cached start picture with caption or the default layout. It
 * then starts a two-second minimum timer and a login-state check, and forwards to the next screen
 * once both are done. The timer callback and the login listener each set a completion flag and
 * call ToMainActivity, which proceeds only when both flags are true. On the first run it opens the
 * scrolling intro; after that it opens the home screen. Notice data for a later screen is fetched
 * and saved to preferences and a private file.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.NoticeInfo;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.task.CategoryListTask;
import com.evlevel.fanspiedemo.task.CountDeviceTask;
import com.evlevel.fanspiedemo.task.GetGetAllMyFavArticleSimpleTask;
import com.evlevel.fanspiedemo.task.GetNoticeTask;
import com.evlevel.fanspiedemo.task.GetTagListTask;
import com.evlevel.fanspiedemo.task.LoginStateTask;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.NetworkAPITooOldException;
import com.gif.show.remote.RemoteHelper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class FansPieWelcomeActivity extends Activity {
    private static final String CATEGORY_LIST_URL = "/app/get_category_list";
    private static final String CHECK_LOGIN_URL = "/app/check_login";

    /**
     * ToMainActivity waits on only the login and timer flags; the category, tag and favourites
     * flags are set by their own listeners without gating the handoff.
     */
    private boolean isLoginStateTaskFinished = false;
    private boolean isCategoryTaskFinished = false;
    private boolean isTimerTaskFinished = false;
    private boolean isTagTaskFinished = false;
    private boolean isAllMyFavArticleTaskFinished = false;
    private MyApplication myApplication;
    private Bundle bundle;
    private DBHelper dbHelper;
    private DBHelper dbTagHelper;


    /**
     * Set in onCreate so other code can reach the running splash through the class.
     */
    public static FansPieWelcomeActivity instance = null;

    private ImageView mStartImage;
    private ImageView logo_img;
    private Animation mAnimation_Scale;

    /**
     * Both times come from System.currentTimeMillis; their difference is the reported splash
     * duration in milliseconds.
     */
    private long startRecordTime;
    private long endRecordTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        // The notice request starts before super.onCreate; it needs only preferences and its own
        // task, not the layout.
        getNoticeTask();
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", "tx");
        TCAgent.setReportUncaughtExceptions(true);
        startRecordTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);


        // Defaults to true and stays true until ToMainActivity writes false, so every launch
        // before a finished handoff uses the default layout.
        Boolean user_first = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE).getBoolean("is_first_start", true);
        if (user_first) {
            setContentView(R.layout.activity_fans_pie_welcome);
            mStartImage = (ImageView) findViewById(R.id.start_image_view);
        } else {
            FileInputStream fileInputStream = null;
            try {
                // A missing cached picture falls back to the default layout; the early return
                // keeps the init call at the end of onCreate from running a second time.
                fileInputStream = openFileInput("start_pic");
            } catch (FileNotFoundException e) {
                setContentView(R.layout.activity_fans_pie_welcome);
                mStartImage = (ImageView) findViewById(R.id.start_image_view);
                bundle = getIntent().getExtras();
                init();
                return;
            }
            if (fileInputStream == null) {
                setContentView(R.layout.activity_fans_pie_welcome);
                mStartImage = (ImageView) findViewById(R.id.start_image_view);
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // available() sizes a buffer so the whole file is read in one call;
                    // decodeByteArray returns null for bytes that are not an image, which leads to
                    // the default layout below.
                    int length = fileInputStream.available();
                    byte[] readBytes = new byte[length];
                    fileInputStream.read(readBytes);
                    Bitmap start_image = BitmapFactory.decodeByteArray(readBytes, 0, readBytes.length);
                    // The caption shown over the picture; it is an empty string when none was
                    // stored.
                    String dynamic_text = getSharedPreferences("dynamic_start_page",Context.MODE_PRIVATE).getString("text","");
                    if(start_image != null){
                        setContentView(R.layout.dynamatic_startup);
                        TextView text = (TextView) findViewById(R.id.dynamatic_text);
                        text.setText(dynamic_text);
                        mStartImage = (ImageView) findViewById(R.id.start_image_view);
                        mStartImage.setImageBitmap(start_image);

                    }else{
                        setContentView(R.layout.activity_fans_pie_welcome);
                        mStartImage = (ImageView) findViewById(R.id.start_image_view);
                    }
                }catch (IOException e) {
                    setContentView(R.layout.activity_fans_pie_welcome);
                    mStartImage = (ImageView) findViewById(R.id.start_image_view);
                    bundle = getIntent().getExtras();
                    init();
                } finally {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // The launch extras are kept so ToMainActivity can pass them on to the next screen.
        bundle = getIntent().getExtras();
        init();
    }

    private void init() {
        // Clears the stored report id list, sets up analytics and push, then starts the two-second
        // timer before the login check. The handoff happens when both have finished.
        myApplication = (MyApplication) getApplication();
        myApplication.setNormal(true);
        myApplication.setProsecuteListId(null);        // 清空之前举报的id列表缓存
        initUmeng();
        minTime();
        appUpdate();
        checkLoginState();

    }

    private void initScaleAnim() {
        // Scales the start image from 1.0 to 1.2 about its centre (pivot 0.5, 0.5 relative to
        // itself) over 3000 ms.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(3000);
         mStartImage.startAnimation(animation);
    }

    @Deprecated
    private void getAllMyFavArticleList() {
        GetGetAllMyFavArticleSimpleTask getGetAllMyFavArticleSimpleTask = new GetGetAllMyFavArticleSimpleTask(this);
       getGetAllMyFavArticleSimpleTask.setOnResponseListener(mAllMyFavArticleOnResponseListener);
        getGetAllMyFavArticleSimpleTask.taskExecuteForThreadPool();
    }
    private void initUmeng() {
        // The channel "tx" matches the one given to TCAgent in onCreate, so both analytics agents
        // report the same channel.
        MobclickAgent.setDebugMode(false);
        AnalyticsConfig.setChannel("tx");
        //umeng analytics
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        /**
         * 接入推送SDK
         */
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.setMessageChannel("tx");
    }

    private void ToMainActivity() {
        // Called from both the timer thread and the login listener; whichever finishes second
        // passes this check and starts the next screen.
        if (isLoginStateTaskFinished && isTimerTaskFinished) {
            endRecordTime = System.currentTimeMillis();
            // Example: with onCreate at t=0 and the login response at 3500 ms, duration is 3500.
            // If login answers at 800 ms, the timer call at about 2000 ms gives about 2000.
            int duration = (int) (endRecordTime - startRecordTime);
            HashMap<String, String> map_value = new HashMap<String, String>();
            MobclickAgent.onEventValue(this, "EVENT_COLLECT_WELCOME_DURATION", map_value, duration);
            Intent intent = new Intent();
            SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
            Boolean user_first = setting.getBoolean("is_first_start", true);
            // The first-run flag is cleared here, so later launches go to the home screen and
            // onCreate may show the cached picture.
            if (user_first) {
                //第一次
                setting.edit().putBoolean("is_first_start", false).commit();
                intent.setClass(this, FansPieScrollingScreenActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            } else {
                //不是第一次启动APP
                intent.setClass(this, FansPieHomeActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }

            //记录活跃并且记录1活跃用户
            CountDeviceTask countDeviceTask = new CountDeviceTask(this, 1);
            countDeviceTask.taskExecute();
            startActivity(intent);
            // finish removes the splash so Back from the next screen does not return to it.
            finish();
        }
    }



    private void appUpdate() {
    }

    private void minTime() {
        Timer timer = new Timer();
        // The TimerTask runs on the Timer's own background thread after 2000 ms, which sets the
        // minimum time the splash stays up.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isTimerTaskFinished = true;
                ToMainActivity();
            }
        }, 2000);

    }

    private void checkLoginState() {
        LoginStateTask loginStateTask = new LoginStateTask(this);
        loginStateTask.setOnResponseListener(mLoginOnResponseListener);
        loginStateTask.taskExecuteForThreadPool();
    }

    /**
     * Used only when offline. Saved login data counts as logged in only if email and cookie are
     * non-empty and uid is positive. Example: email "a@b", a non-empty cookie and uid "42" give
     * login true with level 0. A missing uid defaults to "0" and gives login false, keeping the
     * passed level of -1. A non-numeric uid makes parseInt throw NumberFormatException.
     */
    private void initUserLoginInfo(int user_level) {
        SharedPreferences loginSP = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        int userId = Integer.parseInt(loginSP.getString("uid", "0"));
        String cookie = loginSP.getString("cookie", null);
        String email = loginSP.getString("email", null);
        if (email != null && email.length() > 0 && cookie != null && cookie.length() > 0 && userId > 0) {
            myApplication.setFinishedRegister(true);
            myApplication.setLogin(true);
            myApplication.setUserLevel(0);
        } else {
            myApplication.setFinishedRegister(false);
            myApplication.setLogin(false);
            myApplication.setUserLevel(user_level);
        }

    }

    private LoginStateTask.OnResponseListener mLoginOnResponseListener = new LoginStateTask.OnResponseListener() {
        @Override
        public void OnResponse(Integer user_level) {
            // The sentinel from NetworkAPITooOldException forces an upgrade: the dialog either
            // opens the store page or exits the process. Neither login flag nor handoff is set on
            // this path.
            if (user_level == NetworkAPITooOldException.magicNumber) {
                // 网络接口不兼容，需要强制用户更新
                new AlertDialog.Builder(FansPieWelcomeActivity.this)
                        .setMessage(getString(R.string.force_upgrade_msg))
                        .setPositiveButton(getString(R.string.force_upgrade_affirmative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(String.format("market://details?id=%s", "com.evlevel.fanspiedemo.app")));
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.force_upgrade_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            /* 友盟统计的 退出应用接口，请务必在退出时调用 */
                                MobclickAgent.onKillProcess(FansPieWelcomeActivity.this);
                                System.exit(0);
                            }
                        }).show();
            } else {
                // -1 means no network, so login state comes only from the locally saved login
                // info.
                if (user_level == -1) {
                    // 无网络情况，完全以本地缓存的登录信息来判断
                    initUserLoginInfo(user_level);
                } else {
                    // Any other value is the level reported by the server, and the user is marked
                    // logged in.
                    myApplication.setLogin(true);
                    myApplication.setUserLevel(user_level);
                    if (!myApplication.isVisitor()) {
                        //不是visitor
                        //开启订阅push推送默认为true
                        SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                        // Non-visitors get series update pushes switched on; visitors get them
                        // switched off below.
                        localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open",true).commit();

                        SharedPreferences  localUserSP = getSharedPreferences("user_info",Context.MODE_PRIVATE);
                        // Registration counts as finished only when nickname, gender and privilege
                        // are all stored and the nickname does not start with "+".
                        if (localUserSP.contains("nickname") && localUserSP.contains("gender") &&
                                localUserSP.contains("privilege")) {
                            String nickname = localUserSP.getString("nickname", "+");
                            if (nickname.startsWith("+"))
                                myApplication.setFinishedRegister(false);
                            else
                                myApplication.setFinishedRegister(true);
                        }else{
                            myApplication.setFinishedRegister(false);
                        }
                    } else {
                        SharedPreferences localAppSettingsSharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                        localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open",false).commit();
                    }
                }
                isLoginStateTaskFinished = true;
                ToMainActivity();
            }
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };
    @Deprecated
    private CategoryListTask.OnResponseListener mCategoryOnResponseListener = new CategoryListTask.OnResponseListener() {
        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> listCategory) {
            // An empty server list is refilled from the saved table. A non-empty list replaces the
            // table, so the cache always mirrors the last non-empty response.
            if (listCategory.size() == 0) {
                Cursor cc = dbHelper.query("TBL_CategoryList");
                if (cc.moveToFirst()) {
                    do {
                        CategoryDataInfo info = new CategoryDataInfo();
                        info.setId(cc.getInt(cc.getColumnIndex("id")));
                        info.setName(cc.getString(cc.getColumnIndex("name")));
                        info.setUi(cc.getInt(cc.getColumnIndex("ui")));
                        listCategory.add(info);
                    } while (cc.moveToNext());
                    myApplication.setListCategoryData(listCategory);
                }
                cc.close();
            } else {
                myApplication.setListCategoryData(listCategory);

                dbHelper.delete("TBL_CategoryList");
                for (CategoryDataInfo info : listCategory) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", String.valueOf(info.getId()));
                    cv.put("name", info.getName());
                    cv.put("ui", String.valueOf(info.getUi()));
                    dbHelper.insert("TBL_CategoryList", cv);
                }
            }
            isCategoryTaskFinished = true;
            ToMainActivity();
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };
    @Deprecated
    private GetTagListTask.OnResponseListener mTagOnResponseListener = new GetTagListTask.OnResponseListener() {
        @Override
        public void OnResponse(HashMap<String, TagDataInfo> mapTag) {
            // Same cache rule as categories. Tags are keyed by keyword_id as a string, so rows
            // with the same id keep only the last one read.
            if (mapTag.size() == 0) {
                Cursor cc = dbTagHelper.query("TBL_TagList");
                if (cc.moveToFirst()) {
                    do {
                        TagDataInfo info = new TagDataInfo();
                        info.setKeyword_id(cc.getInt(cc.getColumnIndex("keyword_id")));
                        info.setKeyword(cc.getString(cc.getColumnIndex("keyword")));
                        info.setOrder(cc.getInt(cc.getColumnIndex("keyword_order")));
                        info.setUsed_count(cc.getInt(cc.getColumnIndex("used_count")));
                        mapTag.put(String.valueOf(info.getKeyword_id()), info);
                    } while (cc.moveToNext());
                    myApplication.setListTagData(mapTag);
                }
                cc.close();
                dbTagHelper.close();
            } else {
                myApplication.setListTagData(mapTag);

                dbTagHelper.delete("TBL_TagList");
                ArrayList<ContentValues> listValue = new ArrayList<ContentValues>();
                for (String k : mapTag.keySet()) {
                    ContentValues cv = new ContentValues();
                    TagDataInfo info = mapTag.get(k);
                    cv.put("keyword_id", String.valueOf(info.getKeyword_id()));
                    cv.put("keyword", info.getKeyword());
                    cv.put("keyword_order", String.valueOf(info.getOrder()));
                    cv.put("used_count", String.valueOf(info.getUsed_count()));

                    listValue.add(cv);
                }
                // All tag rows are written through insertForBigData in one call rather than one
                // insert per row.
                dbTagHelper.insertForBigData("TBL_TagList", listValue);
            }
            isTagTaskFinished = true;
            ToMainActivity();
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };

    @Deprecated
    private GetGetAllMyFavArticleSimpleTask.OnResponseListener mAllMyFavArticleOnResponseListener = new GetGetAllMyFavArticleSimpleTask.OnResponseListener() {
        @Override
        public void OnResponse(HashSet<String> response) {
            // Logged-in non-visitors store the returned favourite ids. Any id in the push-enabled
            // set that is no longer a favourite is dropped from that set.
            if (myApplication.isLogin() && !myApplication.isVisitor()) {
                SharedPreferences localUserSharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                localUserSharedPreferences.edit().putStringSet("my_fav", response).commit();
                // 移除已不在收藏中的推送开关
                if (localUserSharedPreferences.getStringSet("my_fav_push_enable",null) != null) {
                    HashSet<String> myFavPushEnableSet = (HashSet<String>) localUserSharedPreferences.getStringSet("my_fav_push_enable",null);
                    Iterator<String> keys = myFavPushEnableSet.iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!response.contains(key)) {
                            keys.remove();
                        }
                    }
                    localUserSharedPreferences.edit().putStringSet("my_fav_push_enable",myFavPushEnableSet).commit();
                }
            } else {
                // 未登录或游客 清空缓存的所有收藏小说ID
                SharedPreferences localUserSharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                localUserSharedPreferences.edit().remove("my_fav").commit();
                localUserSharedPreferences.edit().remove("my_fav_push_enable").commit();
            }
            isAllMyFavArticleTaskFinished = true;
            ToMainActivity();
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fans_pie_welcome, menu);
        // Returning false means the inflated menu is not shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The resume and pause calls come in pairs for both analytics agents so session time is
        // tracked for this screen.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void getNoticeTask() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("notice_info", MODE_PRIVATE);
        // The last saved notice id is sent with the request; it is 0 when none has been stored.
        int notice_id = sp.getInt("notice_id", 0);
        GetNoticeTask getNoticeTask = new GetNoticeTask(this, notice_id);
        getNoticeTask.setOnResponseListener(new GetNoticeTask.OnResponseListener() {
            @Override
            public void OnResponse(NoticeInfo info) {
                // A notice id of 0 means there is no notice, and notice_show is set to false.
                if (info.getNotice_id() != 0) {
                    String imageUrl = info.getPic_path();

                    try {
                        if (!imageUrl.equals("")) {
                            // The picture is downloaded only for a non-empty path and saved as
                            // "start_notice_pic". A failed write is only logged, and the
                            // preferences below are still saved.
                            byte[] startPicByteArr = RemoteHelper.download(imageUrl);
                            try {
                                FileOutputStream outputStream = openFileOutput("start_notice_pic", Context.MODE_PRIVATE);
                                outputStream.write(startPicByteArr);
                                outputStream.close();
                            } catch (Exception e) {
                                Log.d("notice info", "Error writing to file!");
                            }
                        }
                        // Any exception from the download skips these writes, so the previous
                        // notice data stays in place.
                        SharedPreferences.Editor editor = sp.edit();

                        editor.putBoolean("notice_show", true);
                        editor.putInt("notice_id", info.getNotice_id());
                        editor.putString("image_url", imageUrl);
                        editor.putString("notice_path", info.getPic_path());
                        editor.putInt("action_type", info.getAction_type());
                        editor.putInt("action_id", info.getAction_id());
                        editor.putString("action_data", info.getAction_data());
                        editor.apply();


                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("notice_show", false);
                    editor.apply();
                }
            }

            @Override
            public void OnError(String errorMsg) {
            }
        });
        getNoticeTask.taskExecute();
    }
}
