/*
 * Collects the parts of a post and sends them in one multipart POST. onCreate reads the creation
 * type, the sticker list and the edited images from the Intent and MyApplication, preloads any
 * topic, and lays out thumbnails. The picker screens return @friends, a topic and keywords through
 * onActivityResult, which overwrites the matching fields. Publish checks login and content,
 * disables the button and runs PublishNinePicsTask. That task builds the JSON, has httpInputStream
 * write every image plus the JSON to a private file, and posts the file's stream. On success it
 * broadcasts a refresh, starts sticker counting, clears the shared images and closes both screens.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.data.TopicInfo;
import com.evlevel.fanspiedemo.task.CountPasterTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ImageBean;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多图发布：编辑页做好的图片（最多九张，creation_type 9），或不带图片（creation_type 10），
 * 填写描述，@好友，选择话题和关键字后发布
 */
public class EvleVelNinePicsPublishActivity extends Activity {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to decide which
     * extra to read.
     */
    private final static int AT_FRIEND = 100;
    private final static int ADD_TOPIC = 101;
    private final static int ADD_KEYWORD = 102;

    /**
     * Set to the newest instance in onCreate.
     */
    public static EvleVelNinePicsPublishActivity instance;
    private MyApplication myApp;
    /**
     * Edited pictures to upload; empty when the screen was opened without the photo flag, in which
     * case only text is published.
     */
    private ArrayList<ImageBean> imageBeans;
    /**
     * One ExpData per picture, each holding the stickers placed on it; sent as exp_info and
     * counted after a successful publish.
     */
    private ArrayList<ExpData> expList;

    private FrameLayout nine_publish_btn;
    private LinearLayout nine_publish_pics;
    private EditText nine_publish_description;
    private TextView nine_publish_at_friends_text;
    private TextView nine_publish_topic;
    private TextView nine_publish_keyword_text;

    /**
     * 0 means no topic; every check uses topic_id > 0, and the title is kept as an empty string
     * alongside it.
     */
    private int topic_id = 0;
    private String topic_title = "";
    /**
     * User ids parsed from the friend picker; sent as at_user_list and handed back to the picker
     * so it opens with them marked.
     */
    private ArrayList<Integer> atUserId = new ArrayList<Integer>();
    /**
     * Ids parsed from mKeyword and sent as keyword_id_list; rebuilt together with mKeyword on each
     * keyword result.
     */
    private ArrayList<Integer> mKeywordId = new ArrayList<Integer>();
    /** 关键字 "id#name"，原样传回关键字页 */
    private ArrayList<String> mKeyword = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evlevel_activity_nine_pics_publish);
        instance = this;
        myApp = (MyApplication) getApplication();

        Bundle bundle = getIntent().getExtras();
        // A missing bundle and a missing creation_type both fall back to the text flag, which
        // leaves imageBeans empty below.
        int creation_type = bundle == null ? ToActivityInfo.NINE_PICTURE_ACTIVITY_TEXT_FLAG : bundle.getInt("creation_type", ToActivityInfo.NINE_PICTURE_ACTIVITY_TEXT_FLAG);
        if (bundle != null && bundle.getSerializable("exp_info") != null) {
            expList = (ArrayList<ExpData>) bundle.getSerializable("exp_info");
        } else {
            expList = new ArrayList<ExpData>();
        }
        // 只有从编辑页来（9）才带图片
        imageBeans = creation_type == ToActivityInfo.NINE_PICTURE_ACTIVITY_PHOTO_FLAG && myApp.getImageBean() != null ? myApp.getImageBean() : new ArrayList<ImageBean>();

        // A topic already chosen elsewhere in the app is preselected; a null title becomes an
        // empty string so the JSON title is always a string.
        TopicInfo topicInfo = myApp.getTopicInfo();
        if (topicInfo != null && topicInfo.getId() > 0) {
            topic_id = topicInfo.getId();
            topic_title = topicInfo.getTitle() == null ? "" : topicInfo.getTitle();
        }

        nine_publish_btn = (FrameLayout) findViewById(R.id.nine_publish_btn);
        nine_publish_pics = (LinearLayout) findViewById(R.id.nine_publish_pics);
        nine_publish_description = (EditText) findViewById(R.id.nine_publish_description);
        nine_publish_at_friends_text = (TextView) findViewById(R.id.nine_publish_at_friends_text);
        nine_publish_topic = (TextView) findViewById(R.id.nine_publish_topic);
        nine_publish_keyword_text = (TextView) findViewById(R.id.nine_publish_keyword_text);
        nine_publish_topic.setText(topic_id > 0 ? topic_title : "选择话题");

        // Each thumbnail side is a third of the screen width less 40dp; for example, a 1080px
        // screen where dip2px gives 120px yields (1080 - 120) / 3 = 320px squares.
        int size = (Base.getScreenWidthPx(this) - Helper.dip2px(this, 40)) / 3;
        for (int i = 0; i < imageBeans.size(); i++) {
            ImageView pic = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(Helper.dip2px(this, 5), 0, 0, 0);
            pic.setLayoutParams(params);
            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pic.setImageBitmap(imageBeans.get(i).getBitmap());
            nine_publish_pics.addView(pic);
        }

        initBtnClickListener();
    }

    private void initBtnClickListener() {
        ((RelativeLayout) findViewById(R.id.nine_publish_back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nine_publish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors count as not logged in; both are sent to the login screen and nothing
                // is published.
                if (!myApp.isLogin() || myApp.isVisitor()) {
                    Toast.makeText(EvleVelNinePicsPublishActivity.this, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(EvleVelNinePicsPublishActivity.this, FansPieLoginActivity.class));
                    return;
                }
                String description = nine_publish_description.getText().toString().trim();
                // 没有图片时至少要有文字
                if (imageBeans.size() == 0 && description.length() == 0) {
                    Toast.makeText(EvleVelNinePicsPublishActivity.this, "写点什么吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled so repeated taps cannot start a second upload; onPostExecute enables it
                // again on both success and failure.
                v.setEnabled(false);
                new PublishNinePicsTask(EvleVelNinePicsPublishActivity.this, description).execute();
            }
        });

        findViewById(R.id.nine_publish_at_friends_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(EvleVelNinePicsPublishActivity.this, PublishAtFriendsActivity.class);
                Bundle bundle = new Bundle();
                // The picker's result replaces the current ids rather than adding to them.
                bundle.putIntegerArrayList("atUserId", atUserId);
                it.putExtras(bundle);
                startActivityForResult(it, AT_FRIEND);
            }
        });

        findViewById(R.id.nine_publish_topic_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(EvleVelNinePicsPublishActivity.this, PublishChooseTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("topic_id", topic_id);
                it.putExtras(bundle);
                startActivityForResult(it, ADD_TOPIC);
            }
        });

        findViewById(R.id.nine_publish_keyword_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(EvleVelNinePicsPublishActivity.this, PublishKeywordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("keyword", mKeyword);
                it.putExtras(bundle);
                startActivityForResult(it, ADD_KEYWORD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and empty results leave every current selection unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == AT_FRIEND) {
            // "id@头像地址"
            atUserId.clear();
            for (String user : data.getStringArrayListExtra("user_info")) {
                // Only the part before the first '@' is kept; for example, "25@x" adds 25. A
                // returned empty list clears all friends.
                atUserId.add(Integer.parseInt(user.split("@")[0]));
            }
            // Shows a count such as "@3位好友" for three ids, or the plain prompt when the list is
            // empty.
            nine_publish_at_friends_text.setText(atUserId.size() > 0 ? "@" + atUserId.size() + "位好友" : "@好友");
        } else if (requestCode == ADD_TOPIC) {
            int topicId = data.getIntExtra("topic_id", 0);
            String topicName = data.getStringExtra("topic_name");
            // Any result without a positive id and a non-empty name clears the topic instead of
            // keeping the old one.
            if (topicId > 0 && topicName != null && topicName.length() > 0) {
                topic_id = topicId;
                topic_title = topicName;
            } else {
                topic_id = 0;
                topic_title = "";
            }
            nine_publish_topic.setText(topic_id > 0 ? topic_title : "选择话题");
        } else if (requestCode == ADD_KEYWORD) {
            // "id#name"
            mKeyword = data.getStringArrayListExtra("keyword_info");
            mKeywordId.clear();
            StringBuilder names = new StringBuilder();
            for (String keyword : mKeyword) {
                String[] kw = keyword.split("#");
                // For "12#cute", the id 12 goes to mKeywordId and "cute " to the label; each entry
                // needs a '#' with text after it.
                mKeywordId.add(Integer.parseInt(kw[0]));
                names.append(kw[1]).append(' ');
            }
            // trim drops the trailing space left by the last append.
            nine_publish_keyword_text.setText(mKeyword.size() > 0 ? names.toString().trim() : "添加关键字");
        }
    }

    // 组装multipart上传数据，写入临时文件后返回其输入流
    private InputStream httpInputStream(Context ctx, String httpBody, String BOUNDARY) {
        final String PREFIX = "--";
        final String LINE_END = "\r\n";
        try {
            // The whole body is staged in one private file named file_upload. openFileOutput
            // without MODE_APPEND truncates it, so each publish starts from an empty file.
            OutputStream out = ctx.openFileOutput("file_upload", MODE_PRIVATE);
            for (int i = 0; i < imageBeans.size(); i++) {
                // One part per picture, in imageBeans order, named uploadfile0, uploadfile1 and so
                // on, with filenames 0.jpg, 1.jpg and so on; no part Content-Type header is
                // written.
                out.write((PREFIX + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"uploadfile" + i
                        + "\"; filename=\"" + i + ".jpg\"" + LINE_END + LINE_END).getBytes());
                // The bitmap's bytes from Helper.Bitmap2InputStream are copied in 1024-byte
                // chunks, then CRLF ends the part before the next boundary.
                InputStream is = Helper.Bitmap2InputStream(imageBeans.get(i).getBitmap());
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                }
                is.close();
                out.write(LINE_END.getBytes());
            }
            // The JSON form field named data comes last, encoded as UTF-8 so non-ASCII description
            // text is kept, followed by the closing --BOUNDARY-- line.
            out.write((PREFIX + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"data\"" + LINE_END
                    + LINE_END + httpBody + LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
            out.close();
            // The file is reopened for reading so the caller gets a stream over the finished body.
            return ctx.openFileInput("file_upload");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any IOException yields null, which the task hands to HttpUtil as the body stream.
        return null;
    }

    /**
     * Runs the upload off the UI thread, reading the Activity's topic, friend, keyword and sticker
     * fields while doInBackground runs.
     */
    private class PublishNinePicsTask extends AsyncTask<String, Integer, Boolean> {
        private Context mContext;
        private String mDescription;
        private String errorMsg;
        private int task_article_id;
        private ArrayList<String> listPasters = new ArrayList<String>();
        private ProgressDialog progressDialog;

        private PublishNinePicsTask(Context context, String description) {
            mContext = context;
            mDescription = description;
            // The dialog is created and shown in the constructor, which runs on the UI thread from
            // the click handler. It is not cancelable, so it stays until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("发布中...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            if (!Helper.checkConnection(mContext)) {
                // When offline, the task returns false with errorMsg null, which the failure toast
                // shows as a network error.
                return false;
            }
            try {
                // A random UUID as the boundary is unlikely to appear inside image bytes or the
                // JSON.
                String BOUNDARY = UUID.randomUUID().toString();
                JSONObject jsonHttpBody = new JSONObject();
                jsonHttpBody.put("theme_id", topic_id);
                jsonHttpBody.put("title", topic_title);
                jsonHttpBody.put("os_type", 2);
                jsonHttpBody.put("description", mDescription);
                // The id lists become JSON arrays, for example [3,8]; empty lists are sent as [].
                jsonHttpBody.put("at_user_list", new JSONArray(atUserId));
                jsonHttpBody.put("keyword_id_list", new JSONArray(mKeywordId));
                // 每张图片上的表情
                JSONArray jsonExpInfo = new JSONArray();
                // One inner array per ExpData, in expList order. The same loop fills listPasters
                // with pairs; for example, a sticker with cat_id 3 and id 17 adds "e3" and then
                // "17".
                for (ExpData expData : expList) {
                    JSONArray jsonSub = new JSONArray();
                    for (ExpSubData sub : expData.getListSub()) {
                        jsonSub.put(new JSONObject().put("exp_cat_id", sub.getCat_id()).put("exp_id", sub.getId()));
                        listPasters.add("e" + sub.getCat_id());
                        listPasters.add(String.valueOf(sub.getId()));
                    }
                    jsonExpInfo.put(jsonSub);
                }
                jsonHttpBody.put("exp_info", jsonExpInfo);

                SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                String cookie = sharedPreferences.getString("cookie", null);
                if (cookie != null) {
                    HttpUtil.setHttpHead("Cookie", cookie);
                }
                // Headers are set on HttpUtil before the request; this boundary must be the same
                // one httpInputStream writes.
                HttpUtil.setHttpHead("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                // The staged file stream is the body, so the body string argument below is null.
                HttpUtil.setHttpInputStream(httpInputStream(mContext, jsonHttpBody.toString(), BOUNDARY));
                String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieApiInfo.PUBLISH_NINE_PICTURES, null, "POST");
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    isSuccess = jsonObject.getBoolean("status");
                    if (isSuccess) {
                        // On success, result is the new article id, used for the sticker count.
                        task_article_id = jsonObject.getInt("result");
                    } else {
                        // On failure, the server message from error.params is kept for the toast.
                        errorMsg = jsonObject.getJSONObject("error").getString("params");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismissing the dialog and re-enabling the button come first, so the screen is usable
            // again whatever the outcome.
            progressDialog.dismiss();
            nine_publish_btn.setEnabled(true);
            if (!success) {
                // A null errorMsg means no server reply was parsed, and it is shown as a network
                // error.
                Toast.makeText(mContext, "发布失败:" + (errorMsg == null ? "网络连接异常" : errorMsg), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
            Intent intentReceiver = new Intent("com.evlevel.fanspiedemo.app.HomeRefresh");
            intentReceiver.putExtra("fragment", new int[]{104});
            mContext.sendBroadcast(intentReceiver);
            // 使用贴贴统计
            if (listPasters.size() > 0) {
                // Only posts that used stickers report them, tied to the article id the server
                // just returned.
                new CountPasterTask(mContext, task_article_id, listPasters).taskExecute();
            }
            // Clears the shared images so a later publish does not reuse them, then closes the
            // edit screen and this one.
            myApp.clearImageBean();
            if (EvleVelEditBitmapActivity.instance != null) {
                EvleVelEditBitmapActivity.instance.finish();
            }
            finish();
        }
    }
}
