/*
 * Lets the user create a new serial, or edit an existing one when the activity is started with
 * extras. The user picks a cover image, fills in title, excerpt and update text, chooses tags, and
 * the result is posted as a multipart form. onCreate calls init, which wires the views and
 * listeners and then calls dealFromSerialForAuthor to prefill the fields and set changeSerial.
 * Picking an image goes through onActivityResult, which fills mCoverPath and mCoverBitmap, and the
 * tag dialog feeds setTag. The next menu item validates the input and starts CreateNewSerialTask,
 * which builds the body with httpInputStream, posts it through HttpUtil and shows a result dialog.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.SerialDataFlag;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.evlevel.fanspiedemo.util.WaterMarkUtil;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.ChooseTagDialog;
import com.evlevel.fanspiedemo.widget.PublishSuccessedDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FansPieSerialCreationNewActivity extends Activity {

    /**
     * MIME filter given to the picker intent so that only images are offered.
     */
    private static final String IMAGE_TYPE = "image/*";
    /**
     * Appended to Base.getRootUrl() to form the POST target in CreateNewSerialTask.
     */
    private static final String UPLOAD_SERIAL_URL = "/app/post_album";
    /**
     * Request code for the picker; onActivityResult handles only results that carry this code.
     */
    private final int IMAGE_CODE = 0;

    private Context mSerialContext;
    /**
     * Either a local file path from the picker or the "cover" extra when editing. Null means no
     * cover yet, and both validation and the quit checks test for null. httpInputStream skips the
     * file part when this starts with "http".
     */
    private String mCoverPath;
    /**
     * Set only in onActivityResult; httpInputStream watermarks this bitmap and uploads it instead
     * of the raw file bytes.
     */
    private Bitmap mCoverBitmap;
    /**
     * Ids of the selected tags. setTag replaces it as a whole, ChooseTagDialog receives it as the
     * current selection, and the upload task receives it as the tag list.
     */
    private ArrayList<Integer> mListTag;
    private CreateNewSerialTask mTask;
    private MyApplication myApplication;
    private OptionsMenuFontShadow optionsMenuFontShadow;
    /**
     * True when the activity was started with any extras. It adds the album_id form field and
     * switches the success dialog to its edit variant.
     */
    private boolean changeSerial = false;
    /**
     * Read from the "serial_id" extra; it is sent only when changeSerial is true.
     */
    private int mSerialId;

    private ImageView serial_new_cover;
    private EditText serial_new_title;
    private EditText serial_new_excerpt;
    private EditText serial_new_update;
    private AutomaticWrapLayout serial_new_tag_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id in it.
        setContentView(R.layout.activity_fans_pie_serial_creation_new);
        mSerialContext = this;
        init();
    }

    private void init() {
        myApplication = (MyApplication) getApplication();
        CheckApplication checkApplication = new CheckApplication(this);
        checkApplication.restartApp(myApplication.isNormal());

        optionsMenuFontShadow = new OptionsMenuFontShadow(this);

        // 设置ActionBar
        ActionBar actionbar = getActionBar();
        // getActionBar can return null depending on the theme, so the styling is applied only when
        // a bar exists.
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
            actionbar.setIcon(R.drawable.actionbar_logo);
            optionsMenuFontShadow.setActionBarTitleShadow();
        }

        serial_new_cover = (ImageView) findViewById(R.id.serial_new_cover);
        serial_new_title = (EditText) findViewById(R.id.serial_new_title);
        serial_new_excerpt = (EditText) findViewById(R.id.serial_new_excerpt);
        serial_new_update = (EditText) findViewById(R.id.serial_new_update);
        LinearLayout serial_select_tag_btn = (LinearLayout) findViewById(R.id.serial_select_tag_btn);
        serial_new_tag_layout = (AutomaticWrapLayout) findViewById(R.id.serial_new_tag_layout);
        // Starts empty so that the size checks in onOptionsItemSelected and onKeyDown work before
        // any tag is chosen.
        mListTag = new ArrayList<Integer>();

        // 设置点击事件
        serial_new_cover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 调用相册
                Intent getAlbum = new Intent();
                // Below API 19 the picker returns a content URI that is queried directly; from 19
                // up, ACTION_OPEN_DOCUMENT returns a document URI. onActivityResult branches on
                // the same version, so the two checks must stay in step.
                if (Build.VERSION.SDK_INT < 19) {
                    getAlbum.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    getAlbum.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                getAlbum.setType(IMAGE_TYPE);
                startActivityForResult(getAlbum, IMAGE_CODE);
            }

        });

        serial_select_tag_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTag();
            }

        });

        // Runs last because it writes into the views found above and may replace mListTag through
        // setTag.
        dealFromSerialForAuthor();
    }

    // 处理来自图集编辑界面
    private void dealFromSerialForAuthor() {
        // The presence of any extras, not of specific keys, decides between create and edit mode.
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            changeSerial = false;
            // The placeholder in create mode is shown whole with CENTER_INSIDE; real covers use
            // CENTER_CROP.
            serial_new_cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            changeSerial = true;
            mSerialId = bundle.getInt("serial_id");
            Drawable mDefaultDrawable = Base.getDefaultImageDrawable(this);
            // A missing "cover" gives an empty string, which is non-null and so counts as a chosen
            // cover in the checks of onOptionsItemSelected.
            mCoverPath = bundle.getString("cover", "");

            serial_new_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            serial_new_cover.setTag(mCoverPath);
            ImageCacheManager.loadImage(
                            mCoverPath,
                            ImageCacheManager.getImageListener(serial_new_cover, mDefaultDrawable,
                                                mDefaultDrawable, mCoverPath));

            serial_new_title.setText(bundle.getString("title", ""));
            serial_new_excerpt.setText(bundle.getString("excerpt", ""));
            serial_new_update.setText(bundle.getString("update", ""));
            setTag(bundle.getIntegerArrayList("tags"));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick that returns no data intent leaves the current cover and path untouched.
        if (data != null) {
            if (requestCode == IMAGE_CODE) {
                ContentResolver resolver = getContentResolver();
                Uri selectedImageUri = data.getData();
                String path = null;
                // Only MediaStore's DATA column, the file path, is requested; path stays null if
                // the query yields no row.
                final String[] column = { MediaStore.MediaColumns.DATA };
                Cursor cursor = null;
                // Mirrors the version check in the picker's click listener, which decides which
                // kind of URI comes back.
                if (Build.VERSION.SDK_INT < 19) {
                    if (selectedImageUri != null) {
                        cursor = resolver.query(selectedImageUri, column, null, null, null);
                    }

                    if (cursor != null) {
                        final int column_index = cursor.getColumnIndex(column[0]);
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(column_index);
                        }

                        cursor.close();
                    }

                } else {
                    // Document ids have the form "type:id". For example, "image:42" has its colon
                    // at 5, so id is "42", which is then matched against _ID in the external
                    // images table. Without a colon, indexOf gives -1, the query is skipped and
                    // path stays null.
                    String wholeID = DocumentsContract.getDocumentId(selectedImageUri);
                    int colon = wholeID.indexOf(':');
                    String id = wholeID.substring(colon + 1);
                    final String sel = MediaStore.Images.Media._ID + "=?";

                    if (colon >= 0) {
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
                                            new String[] { id }, null);
                    }

                    if (cursor != null) {
                        final int column_index = cursor.getColumnIndex(column[0]);
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(column_index);
                        }

                        cursor.close();
                    }
                }

                // Decode target for the cover in a 3:4 frame: a zoom width of 600 gives a height
                // of round(600*4/3) = 800.
                int scaleWidth = Base.getPhotoZoomWidth();
                // 按宽高3:4的比例显示
                int scaleHeight = Math.round(scaleWidth * 4.0f / 3.0f);
                // Assigned even when the lookup failed and path is null, so a failed pick counts
                // as no cover in later checks.
                mCoverPath = path;
                mCoverBitmap = ImageResizer.decodeSampledBitmapFromFileByRGB565(path, scaleWidth,
                                    scaleHeight);
                serial_new_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                serial_new_cover.setImageBitmap(mCoverBitmap);
            }
        }
    }

    /**
     * Copies every tag from the application's tag map, sorts them by getOrder ascending, and opens
     * the dialog with mListTag as the preselected ids.
     */
    private void selectTag() {
        ArrayList<TagDataInfo> listData = new ArrayList<TagDataInfo>();

        for (String key : myApplication.getListTagData().keySet()) {
            TagDataInfo info = myApplication.getListTagData().get(key);
            listData.add(info);
        }

        // 根据order重新排序
        for (int i = 0; i < listData.size() - 1; i++) {
            for (int j = i + 1; j < listData.size(); j++) {
                if (listData.get(i).getOrder() > listData.get(j).getOrder()) {
                    TagDataInfo tempInfo = listData.get(i);
                    listData.set(i, listData.get(j));
                    listData.set(j, tempInfo);
                }
            }
        }

        ChooseTagDialog chooseTagDialog = new ChooseTagDialog(this, mListTag);
        chooseTagDialog.setClickListener(mTagClickListener);
        chooseTagDialog.setData(listData);
        chooseTagDialog.showDialog();
        chooseTagDialog.setRightBtnName("完成");
    }

    /**
     * Confirm replaces the tag list and its views through setTag; cancel keeps the previous
     * selection as it was.
     */
    private ChooseTagDialog.ClickListener mTagClickListener = new ChooseTagDialog.ClickListener() {

        @Override
        public void confirmEvent(ArrayList<Integer> listId) {
            // 设置标签
            setTag(listId);
        }

        @Override
        public void cancelEvent() {
        }
    };

    /**
     * Stores the given list itself as mListTag and rebuilds one styled TextView per id. Each id is
     * looked up in the application's tag map by its decimal string form, so every id must exist
     * there.
     */
    private void setTag(ArrayList<Integer> listId) {
        mListTag = listId;
        // Clearing first keeps the views in step with the list, so repeated confirms don't stack
        // duplicate labels.
        serial_new_tag_layout.removeAllViews();
        for (Integer id : mListTag) {
            TagDataInfo tag = myApplication.getListTagData().get(String.valueOf(id));
            TextView tagView = new TextView(mSerialContext);
            tagView.setText(tag.getKeyword());
            tagView.setBackgroundDrawable(mSerialContext.getResources().getDrawable(
                                R.drawable.show_label_bg_selector));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tagView.setTextColor(getResources().getColor(R.color.white));
            tagView.setGravity(Gravity.CENTER);
            serial_new_tag_layout.addView(tagView);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();

        getMenuInflater().inflate(R.menu.fans_pie_serial_creation_new, menu);
        return true;
    }

    /**
     * The three text fields are read and trimmed on every click. Home follows the same quit rule
     * as the back key, and action_next requires a cover plus all three texts, while tags are
     * optional.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title;
        String excerpt;
        String update;
        title = serial_new_title.getText().toString().trim();
        excerpt = serial_new_excerpt.getText().toString().trim();
        update = serial_new_update.getText().toString().trim();
        boolean success;
        int item_id = item.getItemId();
        if (item_id == android.R.id.home) {
            // Finishes at once only when nothing at all was entered; any input, including a single
            // tag, asks for confirmation first.
            if (mCoverPath == null && title.equals("") && excerpt.equals("")
                    && update.equals("") && mListTag.size() <= 0) {
                finish();
            } else {
                quit_edited();
            }
            success = true;
        } else if (item_id == R.id.action_next) {
            // Whitespace-only text fails here because of the trim above; an empty tag list is
            // allowed and is sent as an empty keyword_list.
            if (mCoverPath == null || title.equals("") || excerpt.equals("") || update.equals("")) {
                Toast.makeText(this, "信息需要填写完整", Toast.LENGTH_SHORT).show();
                success = true;
            } else {
                // The task receives mCoverPath and the current tag list; its constructor shows the
                // progress dialog right away.
                mTask = new CreateNewSerialTask(this, mCoverPath, title, excerpt, update, mListTag);
                mTask.execute();
                success = true;
            }
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    // 拦截所有按键，返回键时确认是否退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted. Returning true consumes it, so the default back
        // handling can't close the screen while the dialog asks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String title = serial_new_title.getText().toString().trim();
            String excerpt = serial_new_excerpt.getText().toString().trim();
            String update = serial_new_update.getText().toString().trim();

            if (mCoverPath == null && title.equals("") && excerpt.equals("") && update.equals("")
                    && mListTag.size() <= 0) {
                finish();
            } else {
                quit_edited();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Yes closes the screen; no just dismisses the dialog and keeps the edits.
     */
    private void quit_edited() {
        new AlertDialog.Builder(this).setMessage("是否" + getString(R.string.quit_edited) + "?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
    }

    /**
     * Writes the whole multipart body into the private file "file_upload", replacing its content,
     * then reopens it for reading so the request streams from disk. Parts are written in order:
     * the cover (unless the path starts with "http"), title, description, update, keyword_list,
     * album_id in edit mode, then the closing boundary. It returns null after any IO or JSON
     * error.
     */
    private InputStream httpInputStream(Context context, String filePath, JSONObject httpBody,
                        String BOUNDARY) {
        String PREFIX = "--";
        String LINE_END = "\r\n";
        OutputStream out;
        try {
            out = context.openFileOutput("file_upload", Context.MODE_PRIVATE);
            StringBuffer sb = new StringBuffer();
            // Tests the field mCoverPath rather than filePath; the task passes mCoverPath as
            // filePath, so the two agree.
            if (!mCoverPath.startsWith("http")) {
                File picFile = new File(filePath);
                sb.append(PREFIX + BOUNDARY + LINE_END);
                // The filename comes from the local path, but the bytes written are the
                // watermarked bitmap, not the original file.
                sb.append("Content-Disposition: form-data; name=\"uploadfile\"; filename=\""
                                    + picFile.getName() + "\"" + LINE_END);
                sb.append(LINE_END);
                out.write(sb.toString().getBytes());

                // 加水印
                String nickName = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(
                                    "nickname", "");

                Bitmap withWaterMark = WaterMarkUtil.addWaterMark(mCoverBitmap, nickName,
                                    myApplication);
                InputStream is = Helper.Bitmap2InputStream(withWaterMark);

                // Copies in 1 KB chunks until read returns -1.
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                }
                is.close();
                out.write(LINE_END.getBytes());

                // The image header is already written, so the buffer is cleared before the text
                // fields are appended to it.
                sb.delete(0, sb.length());

            }
            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"title\"" + LINE_END);
            // Each text part has the layout --BOUNDARY CRLF, disposition header CRLF, blank line,
            // value CRLF. The excerpt is sent under the name "description".
            sb.append(LINE_END + httpBody.getString("title") + LINE_END);

            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"description\"" + LINE_END);
            sb.append(LINE_END + httpBody.getString("excerpt") + LINE_END);

            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"update\"" + LINE_END);
            sb.append(LINE_END + httpBody.getString("update") + LINE_END);

            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"keyword_list\"" + LINE_END);
            sb.append(LINE_END + httpBody.getString("keyword_list") + LINE_END);

            if (changeSerial) {
                sb.append(PREFIX + BOUNDARY + LINE_END);
                sb.append("Content-Disposition: form-data; name=\"album_id\"" + LINE_END);
                sb.append(LINE_END + httpBody.getString("album_id") + LINE_END);
            }

            // The closing delimiter is --BOUNDARY-- preceded by an extra CRLF, and the whole text
            // is written in one call.
            sb.append(LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END);
            out.write(sb.toString().getBytes());
            out.close();
            return context.openFileInput("file_upload");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Constructed and run on the UI thread: the constructor shows the progress dialog,
     * doInBackground uploads, and onPostExecute reports the outcome. It also reads the outer
     * changeSerial and mSerialId.
     */
    private class CreateNewSerialTask extends AsyncTask<String, Integer, Boolean> {

        private Context mContext;
        private String cover_url;
        private String serial_title;
        private String serial_excerpt;
        private String serial_update;
        private ArrayList<Integer> serial_listTag;
        private int serial_id;
        private String errorMsg;
        private ProgressDialog progressDialog;

        private CreateNewSerialTask(Context context, String coverUrl, String serialTitle,
                            String serialExcerpt, String update, ArrayList<Integer> listTag) {
            mContext = context;
            cover_url = coverUrl;
            serial_title = serialTitle;
            serial_excerpt = serialExcerpt;
            serial_update = update;
            serial_listTag = listTag;

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("创建中...");
            progressDialog.setIndeterminate(false);
            // Back can dismiss the progress dialog, but no cancel listener is attached, so the
            // upload continues.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess = false;

            // Without a connection nothing is sent and false is returned.
            if (Helper.checkConnection(mContext)) {
                // A random boundary, used both in the Content-Type header and throughout the body
                // so the two match.
                String BOUNDARY = UUID.randomUUID().toString();
                try {
                    // 标签种类转化
                    JSONObject jsonHttpBody = new JSONObject();
                    StringBuffer sbTags = new StringBuffer();
                    // Joins ids with commas and no trailing comma: [5,12,7] becomes "5,12,7", and
                    // an empty list becomes "".
                    for (int i = 0; i < serial_listTag.size(); i++) {
                        sbTags.append(String.valueOf(serial_listTag.get(i)));
                        if (i != serial_listTag.size() - 1) {
                            sbTags.append(",");
                        }
                    }

                    jsonHttpBody.put("title", serial_title);
                    jsonHttpBody.put("excerpt", serial_excerpt);
                    jsonHttpBody.put("update", serial_update);
                    jsonHttpBody.put("keyword_list", sbTags);

                    if (changeSerial) {
                        jsonHttpBody.put("album_id", mSerialId);
                    }

                    // The session cookie stored under "login_info" is attached only when one
                    // exists.
                    String cookie = mContext.getSharedPreferences("login_info",
                                        Context.MODE_PRIVATE).getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    // Headers and the body stream are all handed to HttpUtil before
                    // getStringFromUrl issues the POST.
                    HttpUtil.setHttpHead("connection", "keep-alive");
                    HttpUtil.setHttpHead("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                    HttpUtil.setHttpInputStream(httpInputStream(mContext, cover_url, jsonHttpBody,
                                        BOUNDARY));

                    String json = HttpUtil.getStringFromUrl(Base.getRootUrl() + UPLOAD_SERIAL_URL,
                                        null, "POST");

                    // A null response is treated as failure, with errorMsg left unset.
                    if (json == null) {
                        isSuccess = false;
                    } else {
                        JSONObject jsonObject = new JSONObject(json);
                        // The response carries status, result (the serial id) and, on failure,
                        // error.params. result is read before status is acted on: if it isn't an
                        // int, getInt throws, the catch logs it, and the status already read is
                        // returned.
                        isSuccess = jsonObject.getBoolean("status");
                        serial_id = jsonObject.getInt("result");

                        if (!isSuccess) {
                            errorMsg = jsonObject.getJSONObject("error").getString("params");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed before either outcome is shown.
            progressDialog.dismiss();

            if (result) {
                // Edit mode shows only a "返回" button. It closes this screen and recreates
                // FansPieSerialForAuthorActivity through its static instance so that it reloads.
                if (changeSerial) {
                    final PublishSuccessedDialog publishSuccessedDialog = new PublishSuccessedDialog(
                                        mContext);
                    publishSuccessedDialog.showDialog();
                    publishSuccessedDialog.setFirstBtnVisiable(false);

                    publishSuccessedDialog.setDialogTitle("修改完成");
                    publishSuccessedDialog.setSecondBtnName("返回");

                    publishSuccessedDialog
                                        .setClickListener(new PublishSuccessedDialog.ClickListener() {

                                            @Override
                                            public void second_btn_event() {

                                                publishSuccessedDialog.dialogDismiss();
                                                FansPieSerialCreationNewActivity.this.finish();
                                                FansPieSerialForAuthorActivity.instance.recreate();
                                            }

                                            @Override
                                            public void first_btn_event() {
                                            }
                                        });
                } else {
                    // Create mode offers "现在创作". It opens FansPieCreationActivity with the
                    // server's serial_id, CATEGORY_76, an empty article list and the chosen tags.
                    // It then closes this screen and FansPieMySerialActivity through its static
                    // instance.
                    final PublishSuccessedDialog publishSuccessedDialog = new PublishSuccessedDialog(
                                        mContext);
                    publishSuccessedDialog.showDialog();
                    publishSuccessedDialog.setFirstBtnVisiable(false);
                    publishSuccessedDialog.setSecondBtnName("现在创作");

                    publishSuccessedDialog
                                        .setClickListener(new PublishSuccessedDialog.ClickListener() {

                                            @Override
                                            public void second_btn_event() {

                                                publishSuccessedDialog.dialogDismiss();

                                                Intent intent = new Intent(mContext,
                                                                    FansPieCreationActivity.class);

                                                ArrayList<Integer> article_list = new ArrayList<Integer>();

                                                Bundle bundle = new Bundle();
                                                SerialDataFlag flag = new SerialDataFlag();
                                                bundle.putString(flag.FROM_FLAG, flag.FROM_SERIAL);
                                                bundle.putInt("serial_id", serial_id);
                                                bundle.putInt("category", CategoryInfo.CATEGORY_76);
                                                bundle.putIntegerArrayList("article_list",
                                                                    article_list);
                                                bundle.putIntegerArrayList("tags", serial_listTag);

                                                intent.putExtras(bundle);
                                                startActivity(intent);

                                                FansPieSerialCreationNewActivity.this.finish();
                                                FansPieMySerialActivity.instance.finish();
                                            }

                                            @Override
                                            public void first_btn_event() {
                                            }
                                        });
                }

            } else {
                // The failure toast appends errorMsg, which is set only when the server sent
                // status false with an error message.
                Toast
                                    .makeText(
                                                        mContext,
                                                        getString(R.string.publish_failed) + ":"
                                                                            + errorMsg,
                                                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Reports the resume to both analytics agents after the framework call; onPause mirrors this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }
}
