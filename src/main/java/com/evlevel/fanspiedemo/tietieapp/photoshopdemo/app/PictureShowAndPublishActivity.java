/*
 * Shows the picture held by the application object as a square preview and collects what is
 * published with it: @-mentioned users, a topic, keywords, a visibility level, and whether to also
 * save a JPEG copy to external storage. Each picker screen is opened with startActivityForResult,
 * and onActivityResult turns its answer into chip rows and into the atUserId, mKeywordId and
 * mKeyword lists. PublishPhotoTask later reads those lists, together with topic_id, topic_title
 * and mPrivilege, on its background thread. The upload is a multipart POST whose body
 * httpInputStream first writes to a private file. On success the task recycles the shared bitmap,
 * finishes the editing screens through their static instances, and notifies the topic, home and
 * person screens.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieTieTieUseExpressionsActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.CountPasterTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.TieTiePermissionDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all publish-screen state in fields, and the two AsyncTask subclasses are inner classes, so
 * they read and update these fields directly rather than receiving copies.
 */
@Deprecated
public class PictureShowAndPublishActivity extends Activity {

    /**
     * These are the request codes passed to startActivityForResult. onActivityResult switches on
     * them to tell which picker answered, so the three values must stay distinct.
     */
    private final static int AT_FRIEND = 100;
    private final static int ADD_TOPIC = 101;
    private final static int ADD_KEYWORD = 102;
    private RelativeLayout action_bar;
    private RelativeLayout picture_show_back_btn;
    private FrameLayout publish_btn;
    private ScrollView publish_scrollview;
    private LinearLayout publish_content_layout;
    private ImageView publish_user_bitmap;
    private EditText publish_user_description;
    private RelativeLayout publish_at_friends_layout;
    private LinearLayout publish_at_friends_btn;
    private TextView publish_at_friends_text;
    private TextView publish_at_friends_point;
    private LinearLayout publish_at_friends_list;
    private RelativeLayout publish_choose_topic_btn;
    private TextView publish_user_choose_topic;
    private RelativeLayout publish_add_keyword_layout;
    private FrameLayout publish_show_keyword_frame;
    private HorizontalScrollView publish_show_keyword_scrollview;
    private LinearLayout publish_add_keyword_btn;
    private LinearLayout publish_show_keyword_list;
    private RelativeLayout publish_show_keyword_right_arrow;
    private FrameLayout publish_bottom_line;
    private LinearLayout publish_permission_and_save_layout;
    private LinearLayout publish_permission_btn;
    private ImageView publish_permission_ico;
    private TextView publish_permission_text;
    private LinearLayout publish_save_local_btn;
    private ImageView publish_save_local_cb;
    private AutomaticWrapLayout picture_show_add_tag_layout;

    /**
     * This topic is what gets published. A topic_id of 0 together with an empty title means no
     * topic, and both fields are always changed together, in onCreate and in the ADD_TOPIC result.
     */
    private int topic_id = 0;
    private String topic_title = "";

    /**
     * All sizes here are in pixels and are filled in by init. lrPadding and tbPadding pad each
     * keyword chip, and lrMargin sets the preview's side margins.
     */
    private int screenWidth;
    private int screenHeight;
    private int lrPadding;
    private int tbPadding;
    private int lrMargin;
    private Drawable mDefaultDrawable;
    /**
     * Starts true, so a copy is written to storage on publish unless the user taps the save toggle
     * first.
     */
    private boolean isSaveLocal = true;
    private File rootDir;
    private TieTiePermissionDialog mPermissionDialog;
    /**
     * Starts as public. Only updatePrivilege changes it, and the upload sends it under the
     * "privilege" key.
     */
    private int mPrivilege = ArticleTypeInfo.DiyPrivilege.diy_public;

    /**
     * Assigned in onCreate before init runs, because init builds the permission dialog from it.
     * Other classes can reach the live screen through this field.
     */
    public static PictureShowAndPublishActivity instance;
    private MyApplication myApp = null; // 获得全局变量类
    /**
     * Holds the user ids from the latest @-friend result, in the order that result listed them.
     * showAtUserInfo rebuilds it on every call.
     */
    private ArrayList<Integer> atUserId;
    /**
     * mKeywordId and mKeyword are index-aligned. Each id in mKeywordId matches the raw "id#name"
     * string at the same position in mKeyword. The ids are uploaded, and the raw strings are
     * handed back to the keyword picker.
     */
    private ArrayList<Integer> mKeywordId;
    private ArrayList<String> mKeyword;
    /**
     * Read from the intent extras and never null after init. The names feed CountPasterTask after
     * a successful publish, and a non-empty id list starts GetDefaultKeywordsTask.
     */
    private ArrayList<String> mListInternalName;
    private ArrayList<Integer> mListExpIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_show_new);

        // The topic comes first from JoshinMainActivity's instance. EditBitmapActivity is
        // consulted only when that left topic_id at 0 or below. A null title becomes "", so later
        // length() checks need no null test.
        if (JoshinMainActivity.instance != null) {
            topic_id = JoshinMainActivity.instance.getTopicId();
            topic_title = JoshinMainActivity.instance.getTopicTitle() == null ? "" : JoshinMainActivity.instance.getTopicTitle();
        }
        if (topic_id <= 0 && EditBitmapActivity.instance != null) {
            topic_id = EditBitmapActivity.instance.getTopic_id();
            topic_title = EditBitmapActivity.instance.getTopic_title() == null ? "" : EditBitmapActivity.instance.getTopic_title();
        }
        // Must be set before init(), because init passes instance to the TieTiePermissionDialog
        // constructor.
        instance = this;

        init();
    }

    private void init() {
        // 获取上一个intent传递过来的值
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mListInternalName = bundle.getStringArrayList("listInternalName");
            mListExpIds = bundle.getIntegerArrayList("listExpIds");
        }
        // Missing extras become empty lists, so the size() checks in init and onPostExecute work
        // without null tests.
        if (mListInternalName == null) {
            mListInternalName = new ArrayList<String>();
        }
        if (mListExpIds == null) {
            mListExpIds = new ArrayList<Integer>();
        }

        myApp = ((MyApplication) this.getApplication());
        mDefaultDrawable = Base.getDefaultImageDrawable(this);

        CheckApplication checkApp = new CheckApplication(this);
        checkApp.restartApp(myApp.isNormal());

        // These lists start empty and are filled only from picker results or from the
        // default-keyword task.
        atUserId = new ArrayList<>();
        mKeywordId = new ArrayList<Integer>();
        mKeyword = new ArrayList<String>();
        mPermissionDialog = new TieTiePermissionDialog(instance);

        action_bar = (RelativeLayout) findViewById(R.id.action_bar);
        picture_show_back_btn = (RelativeLayout) findViewById(R.id.picture_show_back_btn);
        publish_btn = (FrameLayout) findViewById(R.id.publish_btn);

        publish_scrollview = (ScrollView) findViewById(R.id.publish_scrollview);
        publish_content_layout = (LinearLayout) findViewById(R.id.publish_content_layout);
        publish_user_bitmap = (ImageView) findViewById(R.id.publish_user_bitmap);
        publish_user_description = (EditText) findViewById(R.id.publish_user_description);

        publish_at_friends_layout = (RelativeLayout) findViewById(R.id.publish_at_friends_layout);
        publish_at_friends_btn = (LinearLayout) findViewById(R.id.publish_at_friends_btn);
        publish_at_friends_text = (TextView) findViewById(R.id.publish_at_friends_text);
        publish_at_friends_list = (LinearLayout) findViewById(R.id.publish_at_friends_list);
        publish_at_friends_point = (TextView) findViewById(R.id.publish_at_friends_point);

        publish_choose_topic_btn = (RelativeLayout) findViewById(R.id.publish_choose_topic_btn);
        publish_user_choose_topic = (TextView) findViewById(R.id.publish_user_choose_topic);

        publish_add_keyword_layout = (RelativeLayout) findViewById(R.id.publish_add_keyword_layout);
        publish_show_keyword_frame = (FrameLayout) findViewById(R.id.publish_show_keyword_frame);
        publish_show_keyword_scrollview = (HorizontalScrollView) findViewById(R.id.publish_show_keyword_scrollview);
        publish_add_keyword_btn = (LinearLayout) findViewById(R.id.publish_add_keyword_btn);
        publish_show_keyword_list = (LinearLayout) findViewById(R.id.publish_show_keyword_list);
        publish_show_keyword_right_arrow = (RelativeLayout) findViewById(R.id.publish_show_keyword_right_arrow);

        publish_bottom_line = (FrameLayout) findViewById(R.id.publish_bottom_line);
        publish_permission_and_save_layout = (LinearLayout) findViewById(R.id.publish_permission_and_save_layout);
        publish_permission_btn = (LinearLayout) findViewById(R.id.publish_permission_btn);
        publish_permission_ico = (ImageView) findViewById(R.id.publish_permission_ico);
        publish_permission_text = (TextView) findViewById(R.id.publish_permission_text);
        publish_save_local_btn = (LinearLayout) findViewById(R.id.publish_save_local_btn);
        publish_save_local_cb = (ImageView) findViewById(R.id.publish_save_local_cb);
        picture_show_add_tag_layout = (AutomaticWrapLayout) findViewById(R.id.picture_show_add_tag_layout);

        screenWidth = Base.getScreenWidthPx(this);
        screenHeight = Base.getScreenHeightPx(this);
        rootDir = Environment.getExternalStorageDirectory();
        lrPadding = Helper.dip2px(this, 10);
        tbPadding = Helper.dip2px(this, 5);
        lrMargin = Helper.dip2px(this, 10);
        // The preview is a square whose side is the screen width minus both side margins. For
        // example, a 1080 px wide screen with an lrMargin of 30 px gives a 1020 x 1020 view.
        int image_view_width = screenWidth - lrMargin * 2;
        int image_view_height = screenWidth - lrMargin * 2;
        LinearLayout.LayoutParams image_view_params = new LinearLayout.LayoutParams(image_view_width, image_view_height);
        image_view_params.setMargins(lrMargin, Helper.dip2px(this, 6), lrMargin, Helper.dip2px(this, 10));
        publish_user_bitmap.setLayoutParams(image_view_params);
        publish_user_bitmap.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The bitmap comes from the application object, not from the intent. The publish click
        // compresses this same object, and the publish task later recycles it.
        publish_user_bitmap.setImageBitmap(myApp.getIntentBitmap());
        // The topic label shows the title only when both the id and the title are set. Otherwise
        // it shows the "choose a topic" prompt.
        if (topic_id > 0 && topic_title.length() > 0) {
            publish_user_choose_topic.setText(topic_title);
        } else {
            publish_user_choose_topic.setText("选择话题");
        }
        // Applies the same icon choice as setSavePictureFlag, so the checkbox matches the initial
        // isSaveLocal value.
        if (isSaveLocal) {
            publish_save_local_cb.setImageResource(R.drawable.publish_save_local_icon);
        } else {
            publish_save_local_cb.setImageResource(R.drawable.publish_icon_unchecked);
        }

        initBtnClickListener();

        // Runs 100 ms later so the rows have been laid out, because during onCreate getHeight()
        // still returns 0. The description box gets the height left after subtracting the screen
        // width (the square preview), 10 + 10 + 2 dp of spacing, and the action bar, @-friends,
        // keyword, bottom-line and permission rows. For example, 1920 - 1080 - 66 - 500 = 274 px,
        // if the dp values come to 66 px and the rows total 500 px.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int descriptionHeight = screenHeight - screenWidth - Helper.dip2px(PictureShowAndPublishActivity.this, 10) - Helper
                        .dip2px(PictureShowAndPublishActivity.this, 10) - action_bar.getHeight() - Helper.dip2px(PictureShowAndPublishActivity
                        .this, 2) - publish_at_friends_layout.getHeight() - publish_add_keyword_layout.getHeight() - publish_bottom_line
                        .getHeight() - publish_permission_and_save_layout.getHeight();
                LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, descriptionHeight);

                publish_user_description.setLayoutParams(descParams);
            }
        }, 100);

        // 获取默认关键字
        if (mListExpIds.size() > 0) {
            // Runs only when expression ids were passed in. The task may prefill the keyword chips
            // before the user opens the keyword picker.
            new GetDefaultKeywordsTask(this).execute();
        }
    }

    private void initBtnClickListener() {
        picture_show_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // overridePendingTransition is called right after finish so that the closing uses
                // the push-right animation, the same as the back key in onKeyDown.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });

        publish_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-out users and visitors are sent to the login screen instead of
                // publishing. The current topic goes along when both its id and its title are set.
                if (myApp.isLogin() && !myApp.isVisitor()) {
                    // 防止多次点击
                    v.setEnabled(false);
                    // The button was disabled just above, and PublishPhotoTask.onPostExecute
                    // re-enables it at its end, on both success and failure.
                    try {
                        String description = "";
                        description = publish_user_description.getText().toString().trim();
                        // 发布贴贴
                        PublishPhotoTask task = new PublishPhotoTask(PictureShowAndPublishActivity.this, description);
                        task.execute();

                        // 保存
                        if (isSaveLocal) {
                            // The local copy is named from the current time as
                            // "yyyyMMddHHmmss.jpg", so two publishes within the same second map to
                            // the same file name. Any failure here is caught below and only
                            // printed, and the upload that has already started is unaffected.
                            String sdcardDir = Environment.getExternalStorageDirectory() + Base.downloadDir(7);
                            Helper.checkAndCreateDirectory(sdcardDir);
                            File currentDirectory = new File(Environment.getExternalStorageDirectory() + Base.downloadDir(7));
                            String file_name = currentDirectory.getPath() + "/" + (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date
                                    ()) + ".jpg";
                            File file = new File(file_name);
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                            // JPEG quality 70 applies only to the local copy. The uploaded bytes
                            // come from Helper.Bitmap2InputStream in httpInputStream.
                            myApp.getIntentBitmap().compress(Bitmap.CompressFormat.JPEG, 70, bos);
                            bos.flush();
                            bos.close();
                            Helper.updateFileForSysAlbum(PictureShowAndPublishActivity.this, file_name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PictureShowAndPublishActivity.this, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PictureShowAndPublishActivity.this, FansPieLoginActivity.class);
                    Bundle bundleTopic = new Bundle();
                    if (topic_id > 0 && topic_title.length() > 0) {
                        bundleTopic.putInt("topic_id", topic_id);
                        bundleTopic.putString("topic_title", topic_title);
                        intent.putExtras(bundleTopic);
                    }

                    startActivity(intent);
                }
            }
        });

        /** @好友 */
        publish_at_friends_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the currently selected ids under "atUserId". The answer comes back to
                // onActivityResult under the AT_FRIEND code.
                Intent it = new Intent(PictureShowAndPublishActivity.this, PublishAtFriendsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("atUserId", atUserId);
                it.putExtras(bundle);
                startActivityForResult(it, AT_FRIEND);
            }
        });

        /** 添加话题 */
        publish_choose_topic_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label's tag is set only by the ADD_TOPIC result. Until a topic is picked
                // here the tag is null and 0 is sent, even if a topic was carried over in
                // onCreate.
                int topTopicId = 0;
                if (publish_user_choose_topic.getTag() != null) {
                    topTopicId = Integer.parseInt(publish_user_choose_topic.getTag().toString());
                }
                Intent it2 = new Intent(PictureShowAndPublishActivity.this, PublishChooseTopicActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("topic_id", topTopicId);
                it2.putExtras(bundle2);
                startActivityForResult(it2, ADD_TOPIC);
            }
        });

        /** 默认添加 */
        publish_add_keyword_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentToKeyword();
            }
        });

        /** 显示选择关键字 */
        publish_show_keyword_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentToKeyword();
            }
        });

        publish_show_keyword_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentToKeyword();
            }
        });

        publish_show_keyword_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentToKeyword();
            }
        });

        // 显示权限框
        publish_permission_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog was built in init with this activity. Its chosen level is reflected
                // here only through updatePrivilege.
                mPermissionDialog.showDialog();
            }
        });

        // 保存本地设置
        publish_save_local_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon changes now. The flag itself is read when publish is tapped.
                isSaveLocal = !isSaveLocal;
                setSavePictureFlag();
            }
        });
    }

    /**
     * Sends the raw "id#name" strings so the picker receives the current selection. Its answer
     * arrives in onActivityResult under the ADD_KEYWORD code.
     */
    private void startIntentToKeyword() {
        Intent it = new Intent(this, PublishKeywordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("keyword", mKeyword);
        it.putExtras(bundle);
        startActivityForResult(it, ADD_KEYWORD);
    }

    private void setSavePictureFlag() {
        if (isSaveLocal) {
            publish_save_local_cb.setImageResource(R.drawable.publish_save_local_icon);
        } else {
            publish_save_local_cb.setImageResource(R.drawable.publish_icon_unchecked);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.picture_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    // 组装multipart上传数据，写入临时文件后返回其输入流
    private InputStream httpInputStream(Context ctx, String httpBody, String BOUNDARY) {
        // Writes the whole request body to the private file "file_upload", overwriting any earlier
        // file, then returns a stream that reads it back from the start. Returns null if any file
        // or read step throws. With a boundary b, the body is: "--b", the uploadfile header, a
        // blank line, the image bytes and CRLF; then "--b", the data header, a blank line, the
        // JSON and CRLF; then a CRLF and the closing "--b--".
        final String PREFIX = "--";
        try {
            // 实际数据
            final String LINE_END = "\r\n";
            // The file name sent to the server is also timestamp-based, but it is built
            // independently of the local save name.
            String file_name = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + ".jpg";
            OutputStream out = ctx.openFileOutput("file_upload", MODE_PRIVATE);
            StringBuffer sb = new StringBuffer();
            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"" + file_name + "\"" + LINE_END);
            sb.append(LINE_END);
            out.write(sb.toString().getBytes());
            // The image bytes are copied into the file in chunks of up to 1024 bytes until read()
            // returns -1.
            InputStream is = Helper.Bitmap2InputStream(myApp.getIntentBitmap());
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            is.close();
            out.write(LINE_END.getBytes());

            // data数据
            sb.delete(0, sb.length());
            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"data\"" + LINE_END);
            sb.append(LINE_END + httpBody + LINE_END);
            // The closing delimiter is the boundary with "--" on both sides, which ends the
            // multipart body.
            sb.append(LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END);
            out.write(sb.toString().getBytes());
            out.close();
            return ctx.openFileInput("file_upload");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two analytics agents are paired here and in onPause, so every resume they record has
        // a matching pause.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // The back key behaves like the on-screen back button. Returning true consumes the event,
        // so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a picker closed without confirming, leaves the current
        // selections and views untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AT_FRIEND:
                    // 处理@好友返回数据

                    Bundle bundle = data.getExtras();
                    // 取得bundle中的数据
                    ArrayList<String> userInfo = bundle.getStringArrayList("user_info");

                    // Entries have the form "userId@avatarPath". A non-empty list hides the
                    // placeholder text and reconciles the avatars. An empty list clears the ids
                    // and all avatars and shows the placeholder again.
                    if (userInfo.size() > 0) {
                        publish_at_friends_text.setVisibility(View.GONE);
                        showAtUserInfo(userInfo);
                    } else {
                        atUserId.clear();
                        publish_at_friends_list.removeAllViews();
                        publish_at_friends_text.setVisibility(View.VISIBLE);
                    }
                    break;
                case ADD_TOPIC:
                    // 处理话题返回数据

                    Bundle bundleTopic = data.getExtras();
                    // 取得bundle中的数据
                    int topicId = bundleTopic.getInt("topic_id");
                    String topicName = bundleTopic.getString("topic_name");
                    // A topic is accepted only when the id is above 0 and the name is non-empty.
                    // Otherwise the topic resets to none and the prompt, although the tag still
                    // takes the returned id.
                    if (topicId > 0 && topicName.length() > 0) {
                        topic_id = topicId;
                        topic_title = topicName;
                        publish_user_choose_topic.setTag(topicId);
                        publish_user_choose_topic.setText(topicName);
                    } else {
                        publish_user_choose_topic.setTag(topicId);
                        publish_user_choose_topic.setText("选择话题");
                        topic_id = 0;
                        topic_title = "";
                    }
                    break;
                case ADD_KEYWORD:
                    // 处理关键字返回数据

                    Bundle bundleKeywords = data.getExtras();
                    // 取得bundle中的数据
                    ArrayList<String> keywordInfo = bundleKeywords.getStringArrayList("keyword_info");
                    // Entries have the form "id#name". An empty list clears both keyword lists,
                    // hides the chip row and arrow, and shows the add button again.
                    if (keywordInfo.size() > 0) {
                        publish_add_keyword_btn.setVisibility(View.GONE);
                        showSelectedKeyword(keywordInfo);
                    } else {
                        mKeywordId.clear();
                        mKeyword.clear();
                        publish_show_keyword_scrollview.setVisibility(View.GONE);
                        publish_show_keyword_right_arrow.setVisibility(View.GONE);
                        publish_show_keyword_list.removeAllViews();
                        publish_add_keyword_btn.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 处理at好友数据
    private void showAtUserInfo(ArrayList<String> userInfo) {
        // atUserId is rebuilt from scratch in result order. The avatar views, by contrast, are
        // matched against the existing views by tag, so users who stay selected keep their views
        // instead of being reloaded.
        atUserId.clear();
        // On the first result, each well-formed entry gets an avatar. An entry that does not split
        // into exactly two parts on "@" is skipped, for example a path containing "@". A
        // non-numeric id makes Integer.parseInt throw NumberFormatException.
        if (publish_at_friends_list.getChildCount() == 0) {
            for (int i = 0; i < userInfo.size(); i++) {
                String[] user = userInfo.get(i).split("@");
                if (user.length == 2) {
                    String userId = user[0];
                    String avatarPath = user[1];
                    // 保存at用户id
                    atUserId.add(Integer.parseInt(userId));
                    addUserAvatar(userId, avatarPath);
                }
            }
        } else {
            // 链表
            List<String> tags = new LinkedList<>();
            // Collects the userId tags of the avatar views already shown. The loop below strikes
            // matches off this list.
            for (int j = 0; j < publish_at_friends_list.getChildCount(); j++) {
                if (publish_at_friends_list.getChildAt(j).getTag() != null) {
                    tags.add(publish_at_friends_list.getChildAt(j).getTag().toString());
                }
            }

            for (int i = 0; i < userInfo.size(); i++) {
                String[] user = userInfo.get(i).split("@");
                if (user.length == 2) {
                    String userId = user[0];
                    String avatarPath = user[1];
                    // 保存at用户id
                    atUserId.add(Integer.parseInt(userId));

                    // For example, with views tagged "3" and "7" and a result of "7@a" and "9@b",
                    // atUserId becomes [7, 9]. "7" is struck off, an avatar for 9 is added, and
                    // "3" is left over.
                    if (tags.contains(userId)) {
                        // 说明已经存在
                        tags.remove(userId);
                    } else {
                        // 说明未存在
                        addUserAvatar(userId, avatarPath);
                        tags.remove(userId);
                    }
                }
            }

            // 删除视图
            for (int i = 0; i < tags.size(); i++) {
                View view = publish_at_friends_list.findViewWithTag(tags.get(i));
                if (view != null) {
                    publish_at_friends_list.removeView(view);
                }
            }
        }
    }

    /**
     * Builds a 30 dp avatar cell. The image is loaded asynchronously through ImageCacheManager,
     * with mDefaultDrawable shown while loading and on error. The cell is inserted at index 0, so
     * the most recently added avatar appears first.
     */
    private void addUserAvatar(String userId, String avatarPath) {
        int imgWidth = Helper.dip2px(this, 30);
        int leftMarig = Helper.dip2px(this, 5);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .WRAP_CONTENT);
        final FrameLayout frameLayout = new FrameLayout(this);
        frameParams.setMargins(leftMarig, 0, 0, 0);
        frameLayout.setLayoutParams(frameParams);
        // The tag must be the same userId string produced by the split, because showAtUserInfo
        // finds and removes views with findViewWithTag.
        frameLayout.setTag(userId);

        // 创建ImageView
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(imgWidth, imgWidth);
        ImageView userAvatar = new ImageView(this);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userAvatar.setLayoutParams(avatarParams);
        userAvatar.setTag(avatarPath);
        ImageCacheManager.loadImage(avatarPath, ImageCacheManager.getImageListener(userAvatar, mDefaultDrawable, mDefaultDrawable,
                avatarPath));

        // The shadow mask is added after the avatar image, so FrameLayout draws it on top.
        ImageView userAvatarMask = new ImageView(this);
        userAvatarMask.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userAvatarMask.setLayoutParams(avatarParams);
        userAvatarMask.setImageResource(R.drawable.portrait_shadow_new);

        frameLayout.addView(userAvatar);
        frameLayout.addView(userAvatarMask);
        // 显示在第一个位置
        publish_at_friends_list.addView(frameLayout, 0);
    }

    // 处理keyword数据
    private void showSelectedKeyword(ArrayList<String> keywordInfo) {
        // Follows the same rebuild-and-reconcile pattern as showAtUserInfo, using keywordId tags.
        // Unlike the avatars, new chips are appended at the end. The row is always made visible
        // here, even when no entry turns out well-formed.
        mKeywordId.clear();
        mKeyword.clear();
        publish_add_keyword_btn.setVisibility(View.GONE);
        publish_show_keyword_scrollview.setVisibility(View.VISIBLE);
        publish_show_keyword_right_arrow.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .WRAP_CONTENT);
        layoutParams.setMargins(0, 0, Helper.dip2px(this, 10), 0);

        // 数据初始化
        if (publish_show_keyword_list.getChildCount() == 0) {
            for (int i = 0; i < keywordInfo.size(); i++) {
                // For example, "12#cute" gives id 12 and the chip text "cute", while mKeyword
                // keeps the whole "12#cute" string. Entries that do not split into exactly two
                // parts on "#" are skipped.
                String[] kwInfo = keywordInfo.get(i).split("#");
                if (kwInfo.length == 2) {
                    String keywordId = kwInfo[0];
                    String keywordName = kwInfo[1];
                    // 保存关键字id
                    mKeywordId.add(Integer.parseInt(keywordId));
                    mKeyword.add(keywordInfo.get(i));
                    TextView keyword = new TextView(this);
                    keyword.setLayoutParams(layoutParams);
                    keyword.setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
                    keyword.setTag(keywordId);
                    keyword.setText(keywordName);
                    keyword.setTextSize(15f);
                    keyword.setTextColor(getResources().getColor(R.color.y7dColor));
                    keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_red);

                    publish_show_keyword_list.addView(keyword);
                }
            }
        } else {
            // 链表
            List<String> tags = new LinkedList<>();
            // Gathers the keywordId tags of the chips already shown, so unchanged keywords keep
            // their views.
            for (int j = 0; j < publish_show_keyword_list.getChildCount(); j++) {
                if (publish_show_keyword_list.getChildAt(j).getTag() != null) {
                    tags.add(publish_show_keyword_list.getChildAt(j).getTag().toString());
                }
            }

            for (int i = 0; i < keywordInfo.size(); i++) {
                String[] kwInfo = keywordInfo.get(i).split("#");
                if (kwInfo.length == 2) {
                    String keywordId = kwInfo[0];
                    String keywordName = kwInfo[1];
                    // 保存关键字id
                    mKeywordId.add(Integer.parseInt(keywordId));
                    mKeyword.add(keywordInfo.get(i));

                    // A keyword already on screen is only struck off the list. A new keyword gets
                    // a chip styled exactly like those in the first-time branch.
                    if (tags.contains(keywordId)) {
                        // 说明已经存在
                        tags.remove(keywordId);
                    } else {
                        // 说明未存在
                        TextView keyword = new TextView(this);
                        keyword.setLayoutParams(layoutParams);
                        keyword.setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
                        keyword.setTag(keywordId);
                        keyword.setText(keywordName);
                        keyword.setTextSize(15f);
                        keyword.setTextColor(getResources().getColor(R.color.y7dColor));
                        keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_red);

                        publish_show_keyword_list.addView(keyword);
                        tags.remove(keywordId);
                    }
                }
            }
            // 删除视图
            for (int i = 0; i < tags.size(); i++) {
                View view = publish_show_keyword_list.findViewWithTag(tags.get(i));
                if (view != null) {
                    publish_show_keyword_list.removeView(view);
                }
            }
        }
    }

    /**
     * Recognises only the public and private levels. Any other argument leaves mPrivilege, the
     * icon and the text unchanged.
     */
    public void updatePrivilege(int privilege) {
        switch (privilege) {
            case ArticleTypeInfo.DiyPrivilege.diy_public:
                mPrivilege = ArticleTypeInfo.DiyPrivilege.diy_public;
                publish_permission_ico.setImageDrawable(getResources().getDrawable(R.drawable.publish_permission_public));
                publish_permission_text.setText("任何人可见");
                break;
            case ArticleTypeInfo.DiyPrivilege.diy_private:
                mPrivilege = ArticleTypeInfo.DiyPrivilege.diy_private;
                publish_permission_ico.setImageDrawable(getResources().getDrawable(R.drawable.publish_permission_myself));
                publish_permission_text.setText("仅自己可见");
                break;
        }
    }

    // AsyncTask就是一个抽象的辅助类，用于在后台发送请求和解析json数据
    private class PublishPhotoTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * mArticleInfo carries the sign-in fields from the response's "info" and is set to null
         * when "info" is empty. task_article_id comes from "result" and stays 0 unless the publish
         * succeeds.
         */
        private Context mContext;
        private String mDescription;
        private String errorMsg;
        private ProgressDialog progressDialog;
        private int task_article_id;
        private ArticleListInfo mArticleInfo;

        /**
         * The constructor shows a progress dialog that cannot be cancelled, so it has to run on
         * the UI thread, as the publish click does. onPostExecute dismisses the dialog.
         */
        private PublishPhotoTask(Context context, String description) {
            mContext = context;
            mDescription = description;
            mArticleInfo = new ArticleListInfo();

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("发布中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a connection, no request is made and false is returned. onPostExecute checks
            // the connection again to pick its message.
            Boolean isSuccess = false;
            // 发布贴贴
            boolean isConnection = Helper.checkConnection(mContext);
            try {
                if (isConnection) {
                    // A random UUID serves as the multipart boundary. The same string goes into
                    // the Content-Type header and into every part delimiter.
                    String BOUNDARY = UUID.randomUUID().toString();
                    JSONObject jsonHttpBody = new JSONObject();
                    JSONArray jsUserId = new JSONArray();

                    // Copies the shared id lists as they stand when the background thread runs.
                    // Changes made after this point are not uploaded.
                    for (int i = 0; i < atUserId.size(); i++) {
                        jsUserId.put(atUserId.get(i));
                    }
                    JSONArray jsKeywordId = new JSONArray();
                    for (int i = 0; i < mKeywordId.size(); i++) {
                        jsKeywordId.put(mKeywordId.get(i));
                    }

                    jsonHttpBody.put("theme_id", topic_id); // 话题ID
                    jsonHttpBody.put("title", topic_title); // 话题名称
                    jsonHttpBody.put("os_type", 2);
                    jsonHttpBody.put("description", mDescription); // 贴贴描述
                    jsonHttpBody.put("at_user_list", jsUserId); // @好友
                    jsonHttpBody.put("keyword_id_list", jsKeywordId); // 默认关键字ID列表
                    jsonHttpBody.put("privilege", mPrivilege); // 私密权限 0表示公开 2表示仅自己可见
                    // comic_id is sent only when interaction info is set. The same condition
                    // selects the interactive-comic endpoint below.
                    if (myApp.getInteractionInfo() != null) {
                        jsonHttpBody.put("comic_id", myApp.getInteractionInfo().getComicId()); // 互动漫画ID
                    }

                    // Adds the cookie stored in the "login_info" preferences, when one exists, so
                    // the request carries the login session.
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = sharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    // All headers and the body stream are handed to HttpUtil before
                    // getStringFromUrl issues the POST.
                    HttpUtil.setHttpHead("connection", "keep-alive");
                    HttpUtil.setHttpHead("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                    HttpUtil.setHttpInputStream(httpInputStream(mContext, jsonHttpBody.toString(), BOUNDARY));
                    // 参与互动漫画时发到该漫画下
                    String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + (myApp.getInteractionInfo() != null ? FansPieApiInfo.PUBLISH_INTERACT_COMIC : "/app/post_singlepic2"), null, "POST");
                    // A null response counts as failure. errorMsg is then left unset.
                    if (json == null) {
                        isSuccess = false;
                    } else {
                        JSONObject jsonObject = new JSONObject(json);
                        // isSuccess is assigned before the remaining fields are read. If a
                        // JSONException is thrown later, the method returns the status value that
                        // was already read.
                        isSuccess = jsonObject.getBoolean("status");
                        // "info" holds a JSON object encoded as a string, so it is parsed a second
                        // time. Each missing field in it defaults to 0 or "".
                        String info = jsonObject.isNull("info") ? "" : jsonObject.getString("info");
                        if (info.length() > 0) {
                            JSONObject signObject = new JSONObject(jsonObject.getString("info"));
                            if (signObject != null) {
                                mArticleInfo.setSign_join(signObject.isNull("join") ? 0 : signObject.getInt("join"));
                                mArticleInfo.setSign_valid(signObject.isNull("valid") ? 0 : signObject.getInt("valid"));
                                mArticleInfo.setSign_status(signObject.isNull("status") ? 0 : signObject.getInt("status"));
                                mArticleInfo.setSign_user_times(signObject.isNull("user_times") ? 0 : signObject.getInt("user_times"));
                                mArticleInfo.setSign_need_times(signObject.isNull("need_times") ? 0 : signObject.getInt("need_times"));
                                mArticleInfo.setSign_expId(signObject.isNull("reward") ? 0 : signObject.getInt("reward"));
                                mArticleInfo.setSign_expName(signObject.isNull("reward_name") ? "" : signObject.getString("reward_name"));
                            }
                        } else {
                            mArticleInfo = null;
                        }
                        // On failure the message comes from error.params. On success the new
                        // article id comes from "result" and is used by the count task.
                        if (!isSuccess) {
                            JSONObject jsonError = jsonObject.getJSONObject("error");
                            errorMsg = jsonError.getString("params");
                        } else {
                            task_article_id = jsonObject.getInt("result");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is dismissed first, on both success and failure.
            progressDialog.dismiss();
            if (success) {
                Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
                // The ImageView lets go of the bitmap before it is recycled, so the view no longer
                // draws a recycled bitmap.
                publish_user_bitmap.setImageDrawable(null);
                myApp.getIntentBitmap().recycle();

                MobclickAgent.onEvent(mContext, "EVENT_USER_PUBLISH_TIETIE");
                // Broadcasts the HomeRefresh action with the fragment array {104} in its extras.
                int[] fragments = new int[]{104};
                Intent intentReceiver = new Intent("com.evlevel.fanspiedemo.app.HomeRefresh");
                Bundle bundle = new Bundle();
                bundle.putIntArray("fragment", fragments);
                intentReceiver.putExtras(bundle);
                mContext.sendBroadcast(intentReceiver);

                if (myApp.getExpSubData() != null) {
                    myApp.setExpSubData(null);
                }
                // The comic id is read for the person screen's refresh before the interaction info
                // is cleared.
                if (myApp.getInteractionInfo() != null) {
                    // The person screen's comic list is updated through its static instance, as a
                    // deleted picture updates it.
                    if (FansPiePersonActivity.instance != null && FansPiePersonActivity.instance.getInteractionFragment() != null) {
                        FansPiePersonActivity.instance.getInteractionFragment().refreshInteraction(myApp.getInteractionInfo().getComicId());
                    }
                    myApp.setInteractionInfo(null);
                }
                // Closes each earlier screen of the publish chain through its static instance,
                // skipping any instance that is null.
                if (EditBitmapActivity.instance != null) {
                    EditBitmapActivity.instance.finish();
                }
                if (JoshinMainActivity.instance != null) {
                    JoshinMainActivity.instance.finish();
                }
                if (FansPieTieTieUseExpressionsActivity.instance != null) {
                    FansPieTieTieUseExpressionsActivity.instance.finish();
                }

                // 半秒后结束发布
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 结束发布
                        finish();
                    }
                }, 500);

                // With a topic, the topic screen's list is refreshed and a progress dialog may be
                // shown. A sign_join of 0 gives mode 2. A sign_join of 1 gives mode 3 when
                // sign_status is 1, or mode 2 when sign_valid is 0. Any other combination shows
                // nothing. Without a topic, the home screen's setTieTieClick is called instead.
                if (topic_id > 0) {
                    if (FansPieTopicActivity.instance != null) {
                        FansPieTopicActivity.instance.setListRefresh();
                        if (mArticleInfo != null) {
                            if (mArticleInfo.getSign_join() == 0) {
                                FansPieTopicActivity.instance.showCurrentProgressDialog(mArticleInfo, 2);
                            } else if (mArticleInfo.getSign_join() == 1) {
                                if (mArticleInfo.getSign_status() == 1) {
                                    FansPieTopicActivity.instance.showCurrentProgressDialog(mArticleInfo, 3);
                                } else if (mArticleInfo.getSign_valid() == 0) {
                                    FansPieTopicActivity.instance.showCurrentProgressDialog(mArticleInfo, 2);
                                }
                            }
                        }
                    }
                    if (ShowExpressionsActivity.instance != null) {
                        ShowExpressionsActivity.instance.finish();
                    }
                } else {
                    if (FansPieHomeActivity.instance != null) {
                        FansPieHomeActivity.instance.setTieTieClick();
                    }
                }

                // Runs only when expression internal names were passed in, and reports them
                // against the new article id.
                if (mListInternalName.size() > 0) {
                    // 使用贴贴统计
                    CountPasterTask countTask = new CountPasterTask(mContext, task_article_id, mListInternalName);
                    countTask.taskExecute();
                }
            } else {
                // 判断网络开关
                boolean isConnection = Helper.checkConnection(mContext);
                // The connection is checked again at this point, so the message reflects the
                // network state when the task ends.
                if (!isConnection) {
                    Toast.makeText(mContext, "网络连接异常！发布失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "发布失败:" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
            // Re-enables the publish button disabled by the click handler, on both success and
            // failure.
            publish_btn.setEnabled(true);
        }
    }

    // AsyncTask就是一个抽象的辅助类，用于在后台发送请求和解析json数据
    private class GetDefaultKeywordsTask extends AsyncTask<String, Integer, List<DataDict>> {
        /**
         * Only the context is stored. The expression ids are read from the enclosing activity's
         * mListExpIds.
         */
        private Context mContext;

        public GetDefaultKeywordsTask(Context context) {
            mContext = context;
        }

        @Override
        protected List<DataDict> doInBackground(String... strings) {
            // An empty list means there was no connection, a null response or no items. A single
            // entry with key -1 means the server reported a failure.
            List<DataDict> dataDicts = new LinkedList<>();
            // 获取默认关键字
            boolean isConnection = Helper.checkConnection(mContext);
            try {
                if (isConnection) {
                    // The ids are sent as {"list":[...]}, URL-encoded into the value query
                    // parameter of a GET. For example, ids 3 and 5 become {"list":[3,5]}.
                    JSONArray jsKeywordId = new JSONArray();
                    for (int i = 0; i < mListExpIds.size(); i++) {
                        jsKeywordId.put(mListExpIds.get(i));
                    }

                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("list", jsKeywordId); // 发送ID列表

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = sharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    String value = Uri.encode(jsonHttpBody.toString());
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/get_exp_keyword_list?value=" + value, null, "GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        boolean isSuccess = jsonObject.getBoolean("status");
                        // A false status adds only the -1 sentinel entry, which onPostExecute
                        // treats as nothing to show.
                        if (!isSuccess) {
                            DataDict dataDict = new DataDict();
                            dataDict.setKey(-1);
                            dataDicts.add(dataDict);
                        } else {
                            JSONArray recentArray = jsonObject.getJSONArray("result");

                            if (recentArray.length() > 0) {
                                for (int i = 0; i < recentArray.length(); i++) {
                                    JSONObject expItem = recentArray.getJSONObject(i);
                                    DataDict dataDict = new DataDict();

                                    dataDict.setType(1);
                                    // A null id becomes 0 and a null keyword becomes "". Each item
                                    // is still added to the list.
                                    dataDict.setKey(expItem.isNull("id") ? 0 : expItem.getInt("id"));
                                    dataDict.setValue(expItem.isNull("keyword") ? "" : expItem.getString("keyword"));
                                    dataDicts.add(dataDict);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dataDicts;
        }

        @Override
        protected void onPostExecute(List<DataDict> result) {
            // Both the sentinel and the empty list are ignored, so the keyword row stays as it is.
            if ((result.size() == 1 && result.get(0).getKey() == -1) || result.size() == 0) {
                // 请求失败或无数据，不处理
            } else {
                ArrayList<String> kwList = new ArrayList<String>();
                for (int i = 0; i < result.size(); i++) {
                    // Rebuilds the "id#name" form that showSelectedKeyword splits. For example,
                    // key 5 with the value "happy" becomes "5#happy".
                    String keyword = result.get(i).getKey() + "#" + result.get(i).getValue();
                    kwList.add(keyword);
                }
                if (kwList.size() > 0) {
                    // 显示keyword数据
                    showSelectedKeyword(kwList);
                }
            }
        }
    }
}
