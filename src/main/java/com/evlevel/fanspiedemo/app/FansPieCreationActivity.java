/*
 * Hosts an editor for an article made of a title, a category and an ordered run of text and image
 * blocks. Each block is an inflated frame whose tag is a JSON object with a random "key", a
 * "view_type" (0 text, 1 image) and, for images, an "image_path". Every add or remove updates
 * three sequences at the same position: the children of content_view, listView, and the
 * application's bitmap list. Text comes from FansPieCreationTextEditorActivity and images from
 * ImgDirListActivity, both returning through onActivityResult by request code. Tapping a block
 * focuses it and opens a bottom panel whose actions work on getCurrentFocus(). Leaving can save a
 * SQLite draft, which a later launch offers to restore.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.SerialDataFlag;
import com.evlevel.fanspiedemo.imgFind.ImgDirListActivity;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FansPieCreationActivity extends Activity {
    /**
     * Upper bound on image blocks. The photo button and insertView check it before opening the
     * picker and pass the current count as "imageViewCount"; the number of paths returned is not
     * checked against it here.
     */
    public static final int max_image_view_count = 10;
    /**
     * Set in onCreate, so it refers to the most recently created instance of this activity.
     */
    public static FansPieCreationActivity instance = null;
    /**
     * The only result code that the two image branches of onActivityResult act on; with it, the
     * intent extras must carry a "files" string list of image paths.
     */
    public static final int IMGS_CHOSEN = 5;
    private static final String IMAGE_TYPE = "image/*";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; they must
     * stay distinct from each other.
     */
    private final int IMAGE_CODE = 0; //图库选择图片
    private final int INSERT_IMAGE_CODE = 1; //图库选择图片
    private final int TEXT_CODE = 2; //文本编辑器
    private final int CHANGE_TEXT_CODE = 3; // 修改文本
    private final int INSERT_TEXT_CODE = 4; // 插入文本
    private LinearLayout content_view; //滚动内容视图
    private RelativeLayout select_text; //文本编辑选项
    private RelativeLayout select_photos; // 图片选项
    private RelativeLayout select_category; //分类目录选项
    private TextView select_category_label; //分类目录标签
    private EditText content_title; //内容标题
    private RelativeLayout text_edit; //编辑
    private RelativeLayout insert_above_text; //向上插入文本
    private RelativeLayout insert_below_text; //向下插入文本
    private RelativeLayout delete_item; //删除视图
    private RelativeLayout insert_above_image; //向上插入图片
    private RelativeLayout insert_below_image; //向下插入图片

    /**
     * Application object that supplies the category list and the bitmap list kept parallel to
     * listView.
     */
    private MyApplication myApplication;
    /**
     * Handoff slot: initItemImageView decodes into it, and each caller then appends it to the
     * bitmap list and resets it to null.
     */
    private Bitmap mBitmap;
    private PopupWindow popupWindow; //编辑菜单
    private DBHelper dbHelper;
    /**
     * Block frames in display order, matching content_view's children; read by getViewContent,
     * save_draft and the has-content checks on leaving.
     */
    private ArrayList<View> listView;
    /**
     * Provides the FROM_FLAG key and the FROM_NORMAL and FROM_SERIAL values used to read and
     * forward the launch mode.
     */
    private SerialDataFlag mFlag;
    private ArrayList<Integer> mListTag;
    /**
     * Null when the activity starts without extras; the preview code compares with
     * FROM_SERIAL.equals(mFromFlag), which still works when it is null.
     */
    private String mFromFlag;
    /**
     * Stays 0 unless the activity was launched in serial mode; 0 is what lets onCreate offer to
     * restore a draft.
     */
    private int serial_id;
    /**
     * Only filled in serial mode, then forwarded unchanged to the preview screen.
     */
    private ArrayList<Integer> article_list;
    /**
     * Insert position set by insertView before it opens the editor or picker, and read by the
     * INSERT_TEXT_CODE and INSERT_IMAGE_CODE branches when the result comes back.
     */
    private int index = 0;
    /**
     * Number of image blocks: raised by one per image added and lowered when removeView deletes an
     * image block.
     */
    private int image_view_count = 0;
    /**
     * Sent to the preview screen and stored in the draft row whose id is -1.
     */
    private int mCategory = 0; // 0:默认
    /**
     * Edit marker of the most recently inflated block, text or image; the first-run prompt is
     * placed relative to it.
     */
    private ImageView edit_flag_img;
    /**
     * Back control of the edit panel, rebound each time the panel opens.
     */
    private TextView creation_edit_tool_back;

    public int getImage_view_count() {
        return image_view_count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_creation);
        // Assigned before init so the static reference is available while the view setup and any
        // draft restore run.
        instance = this;
        init();
    }

    private void init() {

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
            actionbar.setTitle("图文创作");
        }
        this.myApplication = (MyApplication) getApplication();
        CheckApplication checkApplication = new CheckApplication(this);
        checkApplication.restartApp(myApplication.isNormal());
        this.select_text = (RelativeLayout) findViewById(R.id.select_text);
        this.select_photos = (RelativeLayout) findViewById(R.id.select_photos);
        this.content_title = (EditText) findViewById(R.id.content_title);
        this.content_view = (LinearLayout) findViewById(R.id.content_view);
        this.select_category_label = (TextView) findViewById(R.id.select_category_label);
        this.select_category = (RelativeLayout) findViewById(R.id.select_category);
        // Draft table layout: "id" is -1 for the category row, 0 for the title row and 1..n for
        // blocks in order; "type" is the block's view_type; "content" holds the category id, the
        // title, the text or the image path.
        this.dbHelper = new DBHelper(this, "DB_DraftTextPhoto.db", " create table TBL_DraftTextPhoto(_id integer primary key AUTOINCREMENT, id integer, type integer, content text)", "TBL_DraftTextPhoto", DataBaseInfo.DB_DraftTextPhoto_Ver);

        TextPaint textPaint = content_title.getPaint();
        // Draws the title text in fake bold through its paint instead of a bold typeface.
        textPaint.setFakeBoldText(true);

        listView = new ArrayList<View>();
        mFlag = new SerialDataFlag();
        mListTag = new ArrayList<Integer>();

        // Without extras, no category is chosen, the mode stays null and no draft is offered.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The category id is only accepted if it matches an entry in the application's
            // category list; otherwise mCategory stays 0 and the label is left as in the layout.
            int category = bundle.getInt("category");
            mFromFlag = bundle.getString(mFlag.FROM_FLAG, mFlag.FROM_NORMAL);
            // Serial mode also carries the series id, its article list and tags, which are passed
            // on to the preview screen.
            if (mFromFlag.equals(mFlag.FROM_SERIAL)) {
                serial_id = bundle.getInt("serial_id");
                article_list = bundle.getIntegerArrayList("article_list");
                mListTag = bundle.getIntegerArrayList("tags");
            }
            ArrayList<CategoryDataInfo> listData = myApplication.getListCategoryData();
            for (CategoryDataInfo info : listData) {
                if (info.getId() == category) {
                    select_category_label.setText(info.getName());
                    mCategory = category;
                    break;
                }
            }
            // The draft prompt appears only when extras are present and no series id was given.
            if (serial_id == 0) {
                recoverFromDraft();
            }
        }

        select_category.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int i;
                // The shared category list is cloned (a shallow ArrayList copy), so the removals
                // below only affect this dialog's list.
                final ArrayList<CategoryDataInfo> listCategory = (ArrayList<CategoryDataInfo>) myApplication.getListCategoryData().clone();
                //删除不可显示的分类
                for (i = 0; i < listCategory.size(); i++) {
                    // Keeps only ui values 0 and 1. After a removal, i is stepped back so the
                    // element that moved into slot i is checked too; e.g. with [a(ui 2), b(ui 1)],
                    // a is removed, i becomes -1, and the next pass checks b at 0.
                    int ui = listCategory.get(i).getUi();
                    if (ui < 0 || ui > 1) {
                        listCategory.remove(i);
                        i--;
                    }
                }

                //删除子分类
                for (i = 0; i < listCategory.size(); i++) {
                    // Drops ui 0 entries except CATEGORY_76, and drops CATEGORY_76 for visitors or
                    // users at level 0. What remains is the ui 1 categories, plus CATEGORY_76 for
                    // users with a level.
                    if (listCategory.get(i).getUi() == 0 && listCategory.get(i).getId() != CategoryInfo.CATEGORY_76) {
                        listCategory.remove(i);
                        i--;
                    } else if ((myApplication.getUserLevel() == 0 || myApplication.isVisitor()) && listCategory.get(i).getId() == CategoryInfo.CATEGORY_76) {
                        listCategory.remove(i);
                        i--;
                    }
                }
                // Names are built in listCategory order, so the dialog's "which" index maps
                // straight back to the category.
                CharSequence[] charSequences = new CharSequence[listCategory.size()];
                for (i = 0; i < listCategory.size(); i++) {
                    charSequences[i] = listCategory.get(i).getName();
                }

                new AlertDialog.Builder(FansPieCreationActivity.this).
                        setTitle("请选择文章分类...").
                        setItems(charSequences, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                select_category_label.setText(listCategory.get(which).getName());
                                mCategory = listCategory.get(which).getId();
                            }
                        }).
                        show();
            }
        });

        select_text.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the text editor for a new block appended at the end; the result arrives as
                // TEXT_CODE.
                Intent intent = new Intent(FansPieCreationActivity.this, FansPieCreationTextEditorActivity.class);
                intent.putExtra("requestCode", TEXT_CODE);
                startActivityForResult(intent, TEXT_CODE);
            }
        });

        select_photos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At the limit only a toast is shown; otherwise the picker gets the current count
                // and replies under IMAGE_CODE.
                if (image_view_count >= max_image_view_count)
                    Toast.makeText(FansPieCreationActivity.this, "不能再增加图片了哟！", Toast.LENGTH_SHORT).show();
                else {
                    Intent getAlbum = new Intent();
                    getAlbum.setClass(FansPieCreationActivity.this, ImgDirListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("imageViewCount", image_view_count);
                    getAlbum.putExtras(bundle);
                    startActivityForResult(getAlbum, IMAGE_CODE);
                    // Custom transition: the picker slides in from the bottom while this screen
                    // fades out.
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out_750);
                }
            }
        });
    }

    /**
     * Asks to restore if the draft table has any row at all. "Yes" runs get_draft, which runs its
     * own query; "no" leaves the rows in place until the next save_draft or restore.
     */
    private void recoverFromDraft() {
        // 在编辑器加载草稿
        Cursor cursor;
        cursor = this.dbHelper.query("TBL_DraftTextPhoto");
        if (cursor.moveToFirst()) {
            new AlertDialog.Builder(FansPieCreationActivity.this)
                    .setMessage("是否恢复草稿")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) { //按钮的点击事件
                            get_draft();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) { //按钮的点击事件

                        }
                    })
                    .show();
        }
        // The cursor is only used to test for rows, so it is closed straight after the dialog is
        // shown.
        cursor.close();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A null intent skips every branch, including the first-run prompt below.
        if (data != null) {
            switch (requestCode) {
                case IMAGE_CODE:
                    switch (resultCode) {
                        case IMGS_CHOSEN:
                            FrameLayout creation_image_item_frame;
                            // Each returned path becomes an image frame appended to the end, with
                            // its decoded bitmap appended at the same position in the shared list.
                            ArrayList<String> chosenImagesList = data.getExtras().getStringArrayList("files");
                            if (chosenImagesList != null && chosenImagesList.size() != 0) {
                                for (int i = 0; i < chosenImagesList.size(); i++) {
                                    creation_image_item_frame = initItemImageView(chosenImagesList.get(i));
                                    content_view.addView(creation_image_item_frame);
                                    listView.add(creation_image_item_frame);
                                    myApplication.getListBitmap().add(mBitmap);
                                    image_view_count++;
                                    // mBitmap is cleared after each use so a later text insert
                                    // does not reuse a stale bitmap.
                                    mBitmap = null;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case INSERT_IMAGE_CODE:
                    switch (resultCode) {
                        case IMGS_CHOSEN:
                            FrameLayout creation_image_item_frame;
                            ArrayList<String> chosenImagesList = data.getExtras().getStringArrayList("files");
                            if (chosenImagesList != null && chosenImagesList.size() != 0) {
                                for (int i = 0; i < chosenImagesList.size(); i++) {
                                    creation_image_item_frame = initItemImageView(chosenImagesList.get(i));
                                    // Paths go to index, index+1, and so on, keeping the picker's
                                    // order; e.g. with index 2 and three paths the new blocks take
                                    // positions 2, 3 and 4, and later blocks move down.
                                    content_view.addView(creation_image_item_frame, index + i);
                                    listView.add(index + i, creation_image_item_frame);
                                    myApplication.getListBitmap().add(index + i, mBitmap);
                                    image_view_count++;
                                    mBitmap = null;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case TEXT_CODE:
                    if (data != null) {
                        String text = data.getExtras().getString("text_content");
                        FrameLayout creation_text_item_frame;
                        TextView creation_text_item;
                        creation_text_item_frame = initItemTextView();
                        creation_text_item = (TextView) creation_text_item_frame.findViewById(R.id.creation_text_item);
                        creation_text_item.setText(text);
                        content_view.addView(creation_text_item_frame);
                        listView.add(creation_text_item_frame);
                        // A null bitmap entry stands for the text block so the bitmap list stays
                        // aligned with listView.
                        myApplication.getListBitmap().add(null);
                    }
                    break;
                case CHANGE_TEXT_CODE:
                    String text = data.getExtras().getString("text_content");
                    // The target is the focused block, which is the block that was selected when
                    // the panel's edit action was chosen. The break for image blocks leaves the
                    // whole switch.
                    View tempView = getCurrentFocus();
                    int viewType = -1;
                    try {
                        viewType = new JSONObject(tempView.getTag().toString()).getInt("view_type");
                        if (viewType == 1)
                            break;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (viewType == 0) {
                        TextView creation_text_item;
                        creation_text_item = (TextView) tempView.findViewById(R.id.creation_text_item);
                        creation_text_item.setText(text);
                    }
                    break;
                case INSERT_TEXT_CODE:
                    // Inserted at the position insertView recorded. mBitmap is null after every
                    // image add, so the bitmap slot for this text block is null like the others.
                    text = data.getExtras().getString("text_content");
                    FrameLayout creation_text_item_frame;
                    TextView creation_text_item;
                    creation_text_item_frame = initItemTextView();
                    creation_text_item = (TextView) creation_text_item_frame.findViewById(R.id.creation_text_item);
                    creation_text_item.setText(text);
                    content_view.addView(creation_text_item_frame, index);
                    listView.add(index, creation_text_item_frame);
                    myApplication.getListBitmap().add(index, mBitmap);
                    break;
                default:
                    break;
            }
            // Runs 500 ms later, giving layout time to place the new block before the edit
            // marker's screen position is read. The "is_first_create" preference limits this help
            // overlay to the first time it is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //first_time
                    final SharedPreferences sharedPreferences = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (sharedPreferences.getInt("is_first_create", 0) != 1) {
                        final Dialog promptDialog = new Dialog(FansPieCreationActivity.this, R.style.Dialog_Fullscreen);
                        promptDialog.setContentView(R.layout.dialog_creation_activity_prompt);
                        FrameLayout prompt_dialog_frame = (FrameLayout) promptDialog.findViewById(R.id.prompt_dialog_frame);
                        ImageView prompt_img = (ImageView) promptDialog.findViewById(R.id.creation_prompt_img);
                        if (edit_flag_img != null) {
                            int[] location = new int[2];
                            edit_flag_img.getLocationOnScreen(location);
                            int x = location[0]; //获取该views的X坐标
                            int y = location[1]; //获取该views的Y坐标
                            // The status bar height is subtracted from the screen y before placing
                            // the hint in the fullscreen dialog. E.g. a marker at screen (100,
                            // 500) with a 50 px status bar places the hint at x = 100 + 12dp and y
                            // = 450 - 40dp.
                            y = y - Helper.getStatusBarHeight(FansPieCreationActivity.this);
                            prompt_img.setX((float) x + Helper.dip2px(FansPieCreationActivity.this, 12.0f));
                            prompt_img.setY((float) y - Helper.dip2px(FansPieCreationActivity.this, 40.0f));
                            prompt_img.setImageDrawable(getResources().getDrawable(R.drawable.create_edit_prompt));
                        }
                        // Any tap on the overlay closes it.
                        prompt_dialog_frame.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                promptDialog.dismiss();
                            }
                        });
                        promptDialog.show();
                        // The flag is written after show(), so the overlay does not appear again
                        // even if it was dismissed straight away.
                        editor.putInt("is_first_create", 1);
                        editor.commit();
                    }
                }
            }, 500);
        }
    }

    /**
     * 初始化标题栏按钮事件
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu that holds the "next" action handled below.
        getMenuInflater().inflate(R.menu.fans_pie_public, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With a title or any block present, home asks before leaving; otherwise it
                // finishes straight away. Either way super's result is returned.
                if (listView.size() > 0 || content_title.getText().toString().trim().length() > 0) {
                    quit_edited();
                } else
                    finish();
                flag = super.onOptionsItemSelected(item);
                break;
            case R.id.action_next:
                // A blank title or no blocks shows a toast and returns true, so the menu event
                // counts as handled without opening the preview.
                if (content_title.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "您还没有填写标题...", Toast.LENGTH_SHORT).show();
                    return flag;
                } else if (listView.size() == 0) {
                    Toast.makeText(this, "您还没有填写内容...", Toast.LENGTH_SHORT).show();
                    return flag;
                }
                Intent intent = new Intent(this, FansPieCreationPreviewActivity.class);
                try {
                    Bundle bundle = new Bundle();
                    // Blocks are sent as JSON strings from getViewContent together with the
                    // trimmed title and category id; the series extras are added only in serial
                    // mode.
                    bundle.putStringArrayList("content", getViewContent());
                    bundle.putString("title", content_title.getText().toString().trim());
                    bundle.putInt("category", mCategory);
                    if (mFlag.FROM_SERIAL.equals(mFromFlag)) {
                        bundle.putString(mFlag.FROM_FLAG, mFromFlag);
                        bundle.putInt("serial_id", serial_id);
                        bundle.putIntegerArrayList("article_list", article_list);
                        bundle.putIntegerArrayList("tags", mListTag);

                    }
                    intent.putExtras(bundle);
                } catch (JSONException e) {
                    // On a JSON error the preview still opens, without these extras.
                    e.printStackTrace();
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.empty);
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    //返回键：有内容时询问是否退出编辑
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like home: it asks when there is content and finishes otherwise.
        // super.onKeyDown is never called, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listView.size() > 0 || content_title.getText().toString().trim().length() > 0) {
                quit_edited();
            } else
                finish();
        }
        return false;
    }


    private void quit_edited() {
        // "Yes" saves the draft, finishes and empties the application's bitmap list; that list
        // lives in the application object, so it would otherwise keep this session's bitmaps. "No"
        // keeps editing.
        new AlertDialog.Builder(FansPieCreationActivity.this)
                .setMessage("是否" + getString(R.string.quit_edited) + "?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) { //按钮的点击事件
                        save_draft();
                        finish();
                        myApplication.getListBitmap().clear();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) { //按钮的点击事件

                    }
                })
                .show();
    }

    /**
     * Rebuilds each block from its tag in listView order: text blocks take the TextView's current
     * text and image blocks take the stored path. E.g. {"view_type":0,"content":"hello"} and
     * {"view_type":1,"content":"/sdcard/a.jpg"}.
     */
    private ArrayList<String> getViewContent() throws JSONException {
        int view_type;
        ArrayList<String> list = new ArrayList<String>();
        JSONObject jsonItem;
        JSONObject jsonObject;
        for (int i = 0; i < listView.size(); i++) {
            // Tags are JSONObjects, so toString() yields JSON text that is parsed again here.
            jsonItem = new JSONObject(listView.get(i).getTag().toString());
            view_type = jsonItem.getInt("view_type");
            if (view_type == 0) {
                TextView textView = (TextView) listView.get(i).findViewById(R.id.creation_text_item);
                jsonObject = new JSONObject();
                jsonObject.put("view_type", view_type);
                jsonObject.put("content", textView.getText().toString());
                list.add(jsonObject.toString());
            } else if (view_type == 1) {
                jsonObject = new JSONObject();
                jsonObject.put("view_type", view_type);
                jsonObject.put("content", jsonItem.getString("image_path"));
                list.add(jsonObject.toString());
            }
        }
        return list;
    }

    private void changeAllViewToUnselected() {
        for (int i = 0; i < listView.size(); i++) {
            // Resets every block to the plain frame background before a new selection is drawn.
            listView.get(i).setBackgroundResource(R.drawable.edit_frame_view_bg);
        }
    }

    private void changeViewToSelected(View view) {
        try {
            // The pressed background depends on view_type; a tag with any other type keeps its
            // current background.
            int view_type = new JSONObject(view.getTag().toString()).getInt("view_type");
            if (view_type == 0) {
                view.setBackgroundResource(R.drawable.edit_frame_text_bg_press);
            } else if (view_type == 1) {
                view.setBackgroundResource(R.drawable.edit_frame_image_bg_press);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Focus marks the selected block: the panel actions and the CHANGE_TEXT_CODE result find
        // it with getCurrentFocus().
        view.requestFocus();
    }

    private void removeView() {
        String key;
        JSONObject jsonItem;
        View tempView = getCurrentFocus();
        // The title field also takes focus, so it is excluded. Any exception is caught and
        // printed, and nothing is removed.
        if (tempView != null && tempView != content_title) {
            try {
                // Blocks are matched by their random key, not by view identity, and the first
                // match is removed.
                key = new JSONObject(tempView.getTag().toString()).getString("key");
                for (int i = 0; i < listView.size(); i++) {
                    jsonItem = new JSONObject(listView.get(i).getTag().toString());
                    if (key.equals(jsonItem.getString("key"))) {
                        // Focus moves to the title before the block is removed, so the removed
                        // view does not keep focus.
                        content_title.requestFocus();
                        content_view.removeView(listView.get(i));
                        listView.remove(i);
                        // The same position i is passed to removeBitmap so the shared bitmap list
                        // stays aligned with listView.
                        myApplication.removeBitmap(i);
                        if (jsonItem.getInt("view_type") == 1)
                            image_view_count--;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "local" chooses "above" (index = i) or "below" (index = i + 1); any other value leaves index
     * unchanged. "which" is 0 for text and 1 for image. E.g. with the selected block at position
     * 3, "below" sets index to 4.
     */
    private void insertView(String local, int which) {
        View tempView = getCurrentFocus();
        if (tempView == null || tempView == content_title) {
            // Nothing is selected, or only the title is focused, so there is no anchor to insert
            // next to.
            Toast.makeText(this, "需要选中一个内容！", Toast.LENGTH_SHORT).show();
        } else {
            try {
                String key = new JSONObject(tempView.getTag().toString()).getString("key");
                for (int i = 0; i < listView.size(); i++) {
                    if (key.equals(new JSONObject(listView.get(i).getTag().toString()).getString("key"))) {
                        if (local.equals("below"))
                            index = i + 1;
                        else if (local.equals("above")) {
                            index = i;
                        }
                        if (which == 0) {
                            Intent intent = new Intent(this, FansPieCreationTextEditorActivity.class);
                            // The result comes back as INSERT_TEXT_CODE and is placed at index.
                            startActivityForResult(intent, INSERT_TEXT_CODE);
                            break;
                        } else if (which == 1) {
                            // The limit is checked here as well, since inserting next to a block
                            // skips the photo button's check.
                            if (image_view_count >= max_image_view_count) {
                                Toast.makeText(this, "不能再增加图片了哟！", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent getAlbum = new Intent();
                                getAlbum.setClass(this, ImgDirListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("imageViewCount", image_view_count);
                                getAlbum.putExtras(bundle);
                                startActivityForResult(getAlbum, INSERT_IMAGE_CODE);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private FrameLayout initItemTextView() {
        // Inflated without a parent; only the inner frame is returned and added to content_view.
        View convertView = LayoutInflater.from(this).inflate(R.layout.activity_fans_pie_creation_text_item, null);
        final FrameLayout creation_text_item_frame = (FrameLayout) convertView.findViewById(R.id.creation_text_item_frame);
        TextView view = (TextView) convertView.findViewById(R.id.creation_text_item);
        edit_flag_img = (ImageView) convertView.findViewById(R.id.edit_flag_img);
        JSONObject jsonTag = new JSONObject();
        try {
            // A random UUID key tells blocks apart even when their text is the same; removeView
            // and insertView match on it.
            jsonTag.put("key", UUID.randomUUID());
            jsonTag.put("view_type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        creation_text_item_frame.setTag(jsonTag);
        // Clicking deselects all blocks, selects and focuses this one, then opens the edit panel.
        creation_text_item_frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAllViewToUnselected();
                changeViewToSelected(view);
                view.setBackgroundResource(R.drawable.edit_frame_text_bg_press);
                popup_edit_tool_panel(view);
            }
        });
        // Gaining focus by any route is turned into a click, so a focused block is also shown as
        // selected and its panel opens.
        creation_text_item_frame.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == true)
                    view.performClick();
            }
        });
        return creation_text_item_frame;
    }

    private FrameLayout initItemImageView(String path) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.activity_fans_pie_creation_image_item, null);
        final FrameLayout creation_image_item_frame = (FrameLayout) convertView.findViewById(R.id.creation_image_item_frame);
        ImageView creation_image_item = (ImageView) convertView.findViewById(R.id.creation_image_item);
        // Overwrites the field with this block's marker, so the first-run prompt points at the
        // newest block.
        edit_flag_img = (ImageView) convertView.findViewById(R.id.edit_flag_img);
        creation_image_item_frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        int dipWidth = Base.getPhotoZoomWidth();
        // Decoded in RGB_565 with Base.getPhotoZoomWidth() as both target sizes; if decoding gives
        // null, the placeholder drawable's bitmap is used instead.
        mBitmap = ImageResizer.decodeSampledBitmapFromFileByRGB565(path, dipWidth, dipWidth);
        if (mBitmap == null) {
            mBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder)).getBitmap();
        }
        // Stored in the maxWidth field; it is the content column's width at the time the block is
        // built.
        maxWidth = content_view.getWidth();
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        // Height that keeps the aspect ratio at full column width; e.g. a 720x480 bitmap in a 1080
        // px column gives 1080 / 720 * 480 = 720.
        int scaleHeight = Math.round((float) maxWidth / width * height);
        // Only bitmaps at least Base.getCreationAndPreviewDataInfo() wide are sized to the column
        // with CENTER_CROP; narrower ones keep wrap_content size.
        if (width >= Base.getCreationAndPreviewDataInfo()) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, scaleHeight);
            creation_image_item.setLayoutParams(layoutParams);
            creation_image_item.setScaleType(ScaleType.CENTER_CROP);
        }
        creation_image_item.setImageBitmap(mBitmap);
        JSONObject jsonTag = new JSONObject();
        try {
            jsonTag.put("key", UUID.randomUUID());
            jsonTag.put("view_type", 1);
            // The path is kept in the tag because getViewContent and the draft store the path, not
            // the bitmap.
            jsonTag.put("image_path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        creation_image_item_frame.setTag(jsonTag);
        // Same selection flow as text blocks, using the image pressed background.
        creation_image_item_frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeAllViewToUnselected();
                changeViewToSelected(view);
                view.setBackgroundResource(R.drawable.edit_frame_image_bg_press);
                popup_edit_tool_panel(view);
            }

        });
        // As with text blocks, focus gained by any route triggers the click handler.
        creation_image_item_frame.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == true)
                    view.performClick();
            }
        });
        return creation_image_item_frame;
    }

    private void popup_edit_tool_panel(final View view) {
        // Hides the soft keyboard so it does not cover the panel.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the panel opens.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        View popupWindowView = layoutInflater.inflate(R.layout.creation_edit_tool_popup_window, null);
        if (popupWindowView != null) {
            creation_edit_tool_back = (TextView) popupWindowView.findViewById(R.id.creation_edit_tool_back);
            text_edit = (RelativeLayout) popupWindowView.findViewById(R.id.text_edit);
            insert_above_text = (RelativeLayout) popupWindowView.findViewById(R.id.insert_above_text);
            insert_below_text = (RelativeLayout) popupWindowView.findViewById(R.id.insert_below_text);
            delete_item = (RelativeLayout) popupWindowView.findViewById(R.id.delete_item);
            insert_above_image = (RelativeLayout) popupWindowView.findViewById(R.id.insert_above_image);
            insert_below_image = (RelativeLayout) popupWindowView.findViewById(R.id.insert_below_image);

            // Makes the panel's root focusable in touch mode so its key listener below can receive
            // the back key.
            popupWindowView.setFocusableInTouchMode(true);
            // Each button gets its own ButtonOnClickListener; all of them dispatch on the clicked
            // view's id.
            creation_edit_tool_back.setOnClickListener(new ButtonOnClickListener());
            text_edit.setOnClickListener(new ButtonOnClickListener());
            insert_above_text.setOnClickListener(new ButtonOnClickListener());
            insert_below_text.setOnClickListener(new ButtonOnClickListener());
            insert_above_image.setOnClickListener(new ButtonOnClickListener());
            insert_below_image.setOnClickListener(new ButtonOnClickListener());
            delete_item.setOnClickListener(new ButtonOnClickListener());


            final Window mWindow = getWindow();
            final WindowManager.LayoutParams lp = mWindow.getAttributes();
            // Dims the activity window to 40% opacity while the panel is open; each way of closing
            // it sets the opacity back to 1.0.
            lp.alpha = 0.4f;
            mWindow.setAttributes(lp);

            // Full width and focusable, so the popup takes key events while it is shown.
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


            popupWindow.setAnimationStyle(R.style.popupAnimation);

            // Anchored to the bottom of the content_linear view.
            popupWindow.showAtLocation((View) findViewById(R.id.content_linear), Gravity.BOTTOM, 0, 0);
            popupWindowView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The root covers more area than the visible panel; a touch released above
                    // popup_edit_tool_content's top counts as outside and closes the panel. All
                    // touches return true, so they do not reach the views below.
                    int height = view.findViewById(R.id.popup_edit_tool_content).getTop();
                    int y = (int) motionEvent.getY();
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                            lp.alpha = 1.0f;
                            mWindow.setAttributes(lp);
                        }
                    }
                    return true;
                }
            });
            popupWindowView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Back closes the panel and restores opacity. true is returned for every key,
                    // so other keys are swallowed while the panel has focus.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        lp.alpha = 1.0f;
                        mWindow.setAttributes(lp);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Content column width captured by initItemImageView and used only within that method's
     * sizing.
     */
    private int maxWidth;


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics agents are told about resume and pause so they can track screen sessions in
        // step with the lifecycle.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Handles all edit panel buttons. It always closes the popup first and restores window opacity
     * at the end, whichever branch runs.
     */
    private class ButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The field may already be null if the panel was closed by touch or back.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            switch (view.getId()) {
                case R.id.text_edit:
                    // Focus is still on the block selected when the panel opened. Its current text
                    // is sent to the editor, and the CHANGE_TEXT_CODE result writes back into the
                    // focused block.
                    View tempView = getCurrentFocus();
                    int viewType = -1;
                    try {
                        viewType = new JSONObject(tempView.getTag().toString()).getInt("view_type");
                        if (viewType == 1)
                            break;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (viewType == 0) {
                        String text = "";
                        TextView creation_text_item;
                        Intent intent = new Intent(FansPieCreationActivity.this, FansPieCreationTextEditorActivity.class);
                        creation_text_item = (TextView) tempView.findViewById(R.id.creation_text_item);
                        text = creation_text_item.getText().toString();
                        intent.putExtra("text_content", text);
                        startActivityForResult(intent, CHANGE_TEXT_CODE);
                    }
                    break;
                case R.id.insert_above_text:
                    insertView("above", 0);
                    break;
                case R.id.insert_below_text:
                    insertView("below", 0);
                    break;
                case R.id.delete_item:
                    // Deletion waits for confirmation; removeView then works on whatever has focus
                    // when "yes" is tapped.
                    new AlertDialog.Builder(FansPieCreationActivity.this)
                            .setMessage("是否" + getString(R.string.delete_edited_input) + "?")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) { //按钮的点击事件
                                    removeView();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) { //按钮的点击事件

                                }
                            })
                            .show();
                    break;
                case R.id.insert_above_image:
                    insertView("above", 1);
                    break;
                case R.id.insert_below_image:
                    insertView("below", 1);
                    break;
                // The panel's back control lands here and only closes the panel.
                default:
                    break;
            }
            final Window mWindow = getWindow();
            final WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.alpha = 1.0f;
            mWindow.setAttributes(lp);
        }
    }

    /**
     * Replaces any earlier draft, then writes the category row (id -1), the title row (id 0) and
     * one row per block with ids 1..n. E.g. title "T", one text and one image give (-1,0,cat),
     * (0,0,"T"), (1,0,text), (2,1,path).
     */
    private void save_draft() {
        dbHelper.delete("TBL_DraftTextPhoto");

        try {
            String title = content_title.getText().toString();
            int category = mCategory;
            List<String> content = getViewContent();

            ContentValues cvCategory = new ContentValues();
            cvCategory.put("id", -1);
            cvCategory.put("type", 0);
            cvCategory.put("content", category);
            dbHelper.insert("TBL_DraftTextPhoto", cvCategory);

            ContentValues cvTitle = new ContentValues();
            cvTitle.put("id", 0);
            cvTitle.put("type", 0);
            cvTitle.put("content", title);
            dbHelper.insert("TBL_DraftTextPhoto", cvTitle);
            for (int i = 0; i < content.size(); i++) {
                JSONObject jsonItem = new JSONObject(content.get(i));
                ContentValues cv = new ContentValues();
                cv.put("id", i + 1);
                // The type column receives view_type as a string, and get_draft reads it back with
                // getInt.
                cv.put("type", jsonItem.getString("view_type"));
                cv.put("content", jsonItem.getString("content"));
                dbHelper.insert("TBL_DraftTextPhoto", cv);
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, leaving only the rows written so far.
            e.printStackTrace();
        }
    }

    private void get_draft() {
        FrameLayout creation_text_item_frame;
        TextView creation_text_item;
        FrameLayout creation_image_item_frame;
        // Rows are handled in the order the query returns them; blocks are appended, so that order
        // decides their order on screen.
        Cursor cursor = this.dbHelper.query("TBL_DraftTextPhoto");
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // Category row: the label is chosen from four known constants, and any other
                // category id sets the label to null while mCategory still takes the stored id.
                if (id == -1) {
                    mCategory = Integer.parseInt(content);
                    String str_category = null;
                    switch (mCategory) {
                        case CategoryInfo.CATEGORY_76:
                            str_category = "漫画专栏";
                            break;
                        case CategoryInfo.CATEGORY_79:
                            str_category = "神吐槽";
                            break;
                        case CategoryInfo.CATEGORY_80:
                            str_category = "元气吧";
                            break;
                        case CategoryInfo.CATEGORY_83:
                            str_category = "淘漫画";
                            break;
                    }
                    select_category_label.setText(str_category);
                } else if (id == 0) {
                    content_title.setText(content);
                } else {
                    // Type 0 rebuilds a text block; any other type is treated as an image path and
                    // re-decoded, with the same three-list append and count update as the picker
                    // branch.
                    if (type == 0) {
                        creation_text_item_frame = initItemTextView();
                        creation_text_item = (TextView) creation_text_item_frame.findViewById(R.id.creation_text_item);
                        creation_text_item.setText(content);
                        content_view.addView(creation_text_item_frame);
                        listView.add(creation_text_item_frame);
                        myApplication.getListBitmap().add(null);
                    } else {
                        creation_image_item_frame = initItemImageView(content);
                        content_view.addView(creation_image_item_frame);
                        listView.add(creation_image_item_frame);
                        myApplication.getListBitmap().add(mBitmap);
                        image_view_count++;
                        mBitmap = null;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The table is emptied after a restore, so a draft is offered only once unless it is saved
        // again.
        dbHelper.delete("TBL_DraftTextPhoto");
    }

    @Override
    public void recreate() {
        // Clears the title first, then defers the real recreate by 200 ms through a Handler.
        content_title.setText("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FansPieCreationActivity.super.recreate();
            }
        }, 200);
    }

}
