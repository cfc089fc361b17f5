/*
 * Shows one sticker pack and lets the user collect, download and use its stickers. A delayed
 * background task fetches the pack's details and sticker list from the server using the id from
 * the launching bundle, fills expInfo, then builds a four-column thumbnail grid. Tapping a sticker
 * downloads it if needed, then either opens the photo list screen or broadcasts it to the editor.
 * The download button runs DownLoadAllTask to fetch every missing sticker. Both paths record files
 * in the TBL_ExpPaster table and report use to the server, sharing the downLoadUp flag. The flags
 * isLoaded, isUse, isClicked, downLoading and downLoadAll decide what each tap may do, and punch
 * packs (type above 0) stay locked until the server reports the joined type.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMainActivity;
import com.evlevel.fanspiedemo.expmall.task.DownloadExpPicTask;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.FavExpCatTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.GradientProgressBar;
import com.evlevel.fanspiedemo.widget.RoundImageView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate stores the static instance and calls init, which binds views and then posts
 * ShowExpressionsInfoTask. The task's onPostExecute decides whether the pack is usable, builds the
 * grid and may show the first-time overlay. Back navigation, whether from the key or the action
 * bar button, always goes through backFrontActivity.
 */
public class ShowExpressionsActivity extends Activity {

    // Context, System
    private Context mContext;

    // Image
    private Drawable mDefaultDrawable;

    /**
     * Only TIETIE_TOPIC_ACTIVITY_FLAG changes behaviour here: with it, the use button returns to
     * the camera screen instead of showing the punch dialog. The field keeps NONE_FLAG when the
     * bundle has no "from_activity" key.
     */
    private int from_activity = FromActivityInfo.NONE_FLAG;
    private MyApplication myApp;
    /**
     * Holds 0 or 1. It is seeded from the server's "collected" value, flipped by deal_with_fav
     * before the request is sent, and flipped back when the request fails. Any other value passes
     * through both switches unchanged.
     */
    private int isFav = 0;
    /**
     * The four type constants are compared with expInfo.getType(), which comes from the server's
     * "act" field. Type 0 is treated as free, and any higher type goes to setPunch. A type above 3
     * matches no branch in setPunch, so such a pack stays unusable.
     */
    private int free_Type = 0;
    private int no_join_Type = 1;
    private int joining_Type = 2;
    private int joined_Type = 3;
    /**
     * Read from the "join_btn" extra. When true, every way back from this screen leads to
     * backToCamera, ahead of the backExpMall check.
     */
    private Boolean isLane = false;
    /**
     * Read from the "backExpMall" extra. backToExpMall resets it to false after it opens the mall.
     */
    private Boolean backExpMall = false;

    /**
     * Becomes true only for a free pack or a joined punch pack. It gates sticker taps, the
     * download button, the first-time overlay and the scroll blocking in init.
     */
    private boolean isUse = false;
    /**
     * Cleared when a favourite request starts and set again inside its OnResponse. While it is
     * false, further taps on the collect button are ignored.
     */
    private boolean isCanFav = true;
    /**
     * Set once the pack details have loaded successfully. The collect button and the download
     * button do nothing before then.
     */
    private boolean isLoaded = false;
    /**
     * Blocks a second sticker use while one is being prepared; useSubExpData controls when it is
     * set and cleared.
     */
    private boolean isClicked = false;
    /**
     * True once every sticker of the pack exists locally. This is found either at load time, when
     * the exist list is as long as the full list, or when DownLoadAllTask finishes successfully.
     * After that, the download button only shows a hint.
     */
    private boolean downLoadAll = false;
    /**
     * Makes needCount fixed at the first download press, so a resumed download keeps the same
     * total in the "x/y" progress text.
     */
    private boolean downLoadFirst = true;
    /**
     * True from a download press until the bulk task is paused or fails. It is not reset on
     * success, because downLoadAll is checked before it in the click handler.
     */
    private boolean downLoading = false;
    /**
     * Becomes true after the server accepts a sticker record for this pack, from either
     * UpStickerRecordTask or DownLoadAllTask. Both then skip posting again for the rest of this
     * activity.
     */
    private boolean downLoadUp = false;
    /**
     * Makes sure the refresh-kind broadcast is sent at most once, on the first saved sticker after
     * a record is accepted.
     */
    private boolean isSendBroadKind = false;
    /**
     * Total used in the progress display. It is the number of stickers still missing at the first
     * download press.
     */
    private int needCount;
    /**
     * Number of stickers saved by bulk downloads so far in this activity. It is never reset, so
     * pausing and resuming carries the count over.
     */
    private int needingCount;
    /**
     * Kept so the pause dialog, the back dialog and quit_activity can check whether the task is
     * RUNNING and cancel it.
     */
    private DownLoadAllTask downLoadAllTask;
    private UpStickerRecordTask upStickerRecordTask;

    /**
     * Pack-level data. It starts with only the id from the bundle, and ShowExpressionsInfoTask
     * fills the rest in the background.
     */
    private ExpressionsDataInfo expInfo;
    /**
     * Opened on DB_ExpPaster.db and used for TBL_ExpPaster, the record of downloaded sticker files
     * that checkExpCatExist reads.
     */
    private DBHelper dbHelper;
    /**
     * Opened on DB_ExpHistory.db and used only by addExpHistory, which closes it after each write.
     */
    private DBHelper dbHistoryHelper;
    private ShowExpressionsInfoTask showExpressionsInfoTask;
    /**
     * Becomes the server's sticker list after loading. The download button removes already-present
     * stickers from this same list before each bulk run.
     */
    private ArrayList<ExpSubData> downLoad_expList_all;
    /**
     * Stickers known to exist on disk. It is filled at load by downLoadCheck and during bulk
     * download by onProgressUpdate, and may hold an entry more than once.
     */
    private ArrayList<ExpSubData> downLoad_expList_exist;
    /**
     * Reassigned to refer to the same list object as downLoad_expList_all on each download press,
     * not to a copy.
     */
    private ArrayList<ExpSubData> downLoad_expList_need;
    /**
     * First sticker of the list, set by setExpPreview. It is the one highlighted and used by the
     * first-time overlay.
     */
    private ExpSubData ExpSub_Mask;

    private GradientProgressBar expression_join_progress_bar;
    private TextView expressions_show_status;
    private TextView expression_join_progress_label;
    private TextView expression_show_name;
    private TextView expression_show_expert;
    private TextView action_bar_name;
    private RelativeLayout expressions_show_tip;
    private RelativeLayout expressions_show_use_layout;
    private RelativeLayout download_expressions_back_btn;
    private Button expressions_use_btn;
    private RelativeLayout exp_detail_collect_layout;
    private ImageView exp_detail_collect_img;
    private ImageView expressions_show_cover;
    private FrameLayout show_exp_frameLayout;
    private RelativeLayout expressions_punch_layout;
    // Layouts

    private RelativeLayout loading_layout;
    private ScrollView exp_content_scroll;
    private LinearLayout expressions_preview_layout;

    /**
     * At most one large preview is tracked. A thumbnail's touch listener dismisses it and sets
     * this to null when the finger lifts.
     */
    private PopupWindow popupWindow;

    //download Layout
    private RelativeLayout expressions_download_layout;
    private Button exp_download_btn;
    private RelativeLayout exp_download_progress_layout;
    private ProgressBar exp_download_progress_bar;
    private TextView exp_download_progress_value;

    private TextView tv_back_mall;
    private RelativeLayout exp_summary_layout;


    /**
     * topic_id, topic_exp_id, topic_exp_kind_id and topic_title come from the launching bundle and
     * are read as 0 or null when absent. They are passed on to the camera, login and editor
     * screens.
     */
    private int topic_id;
    private int topic_exp_id;
    private int topic_exp_kind_id;
    private String topic_title;
    /**
     * Category from the bundle. Mall and creation categories show the back-to-mall label; creation
     * makes sticker taps broadcast to the editor, and main or creation enables the punch dialog.
     */
    private int mCategory;

    /**
     * Built lazily on the first successful favourite response and holds only exp_id. Both the
     * collect and uncollect events reuse it.
     */
    private HashMap<String, String> mapForUmengEvent = null;

    /**
     * Set in onCreate and not cleared by this class, so other screens can reach the current
     * instance.
     */
    public static ShowExpressionsActivity instance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_expression);
        // The instance is published before init runs, so it is already set when the delayed load
        // task starts.
        instance = this;
        init();
    }

    private void init() {
        mContext = this;

        // The same drawable is passed as both the loading and the error image to every
        // ImageCacheManager load on this screen.
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

        myApp = (MyApplication) getApplication();

        expInfo = new ExpressionsDataInfo();
        downLoad_expList_all = new ArrayList<ExpSubData>();
        downLoad_expList_exist = new ArrayList<ExpSubData>();
        downLoad_expList_need = new ArrayList<ExpSubData>();
        // getExtras returns null when the intent has no extras. In that case expInfo keeps its
        // default id and all topic fields stay at 0 or null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            expInfo.setId(bundle.getInt("id"));
            topic_id = bundle.getInt("topic_id");
            topic_title = bundle.getString("topic_title");
            topic_exp_id = bundle.getInt("topic_exp_id");
            topic_exp_kind_id = bundle.getInt("topic_exp_kind_id");
            // The "join_btn" extra is stored as isLane, which routes back navigation to the camera
            // screen.
            isLane = bundle.getBoolean("join_btn");
            mCategory = bundle.getInt("category");
            backExpMall = bundle.getBoolean("backExpMall");
            // Unlike the other reads, this one passes an explicit default, NONE_FLAG, for a
            // missing key.
            from_activity = bundle.getInt("from_activity", FromActivityInfo.NONE_FLAG);
        }

        CheckApplication checkApplication = new CheckApplication(this);
        // Runs before any view is bound, passing the application's isNormal state to
        // CheckApplication.
        checkApplication.restartApp(myApp.isNormal());
        show_exp_frameLayout = (FrameLayout) findViewById(R.id.show_exp_frameLayout);
        exp_summary_layout = (RelativeLayout) findViewById(R.id.exp_summary_layout);

        exp_download_btn = (Button) findViewById(R.id.expression_download_btn);
        exp_download_progress_layout = (RelativeLayout) findViewById(R.id.expression_download_progress_layout);
        exp_download_progress_bar = (ProgressBar) findViewById(R.id.expression_download_progress_bar);
        exp_download_progress_value = (TextView) findViewById(R.id.expression_download_progress_txt);

        expressions_punch_layout = (RelativeLayout) findViewById(R.id.expressions_punch_layout);
        expressions_download_layout = (RelativeLayout) findViewById(R.id.expressions_download_layout);
        exp_detail_collect_img = (ImageView) findViewById(R.id.exp_detail_collect_img);
        exp_detail_collect_layout = (RelativeLayout) findViewById(R.id.exp_detail_collect_layout);
        expressions_show_status = (TextView) findViewById(R.id.expressions_show_status);
        expressions_use_btn = (Button) findViewById(R.id.expressions_use_btn);
        expression_join_progress_bar = (GradientProgressBar) findViewById(R.id.expression_join_progress_bar);
        expressions_show_tip = (RelativeLayout) findViewById(R.id.expressions_show_tip);
        expressions_show_use_layout = (RelativeLayout) findViewById(R.id.expressions_show_use_layout);
        expression_show_name = (TextView) findViewById(R.id.expressions_show_name);
        expression_show_expert = (TextView) findViewById(R.id.expressions_show_expert);
        action_bar_name = (TextView) findViewById(R.id.action_bar_name);
        expressions_preview_layout = (LinearLayout) findViewById(R.id.expressions_preview_layout);
        download_expressions_back_btn = (RelativeLayout) findViewById(R.id.download_expressions_back_btn);
        expressions_show_cover = (ImageView) findViewById(R.id.expressions_show_cover);
        exp_content_scroll = (ScrollView) findViewById(R.id.exp_content_scroll);
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        expression_join_progress_label = (TextView) findViewById(R.id.expression_join_progress_label);

        // Replaces the action bar's background with the drawable from Base.getActionBarDrawable.
        findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));
        initClickListener();


        // The task is created and executed inside the Runnable, 200 ms after init, on the thread
        // that ran onCreate. expInfo.getId() is read at that moment, so it is the bundle id or the
        // default.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showExpressionsInfoTask = new ShowExpressionsInfoTask(ShowExpressionsActivity.this, expInfo.getId());
                showExpressionsInfoTask.execute();
            }
        }, 200);

        // Both helpers get a file name, a create statement, a table name and a version constant.
        // The two tables have the same columns, and every query in this class matches rows by
        // exp_id, with user_id added on all paths except DownLoadAllTask's lookup.
        dbHelper = new DBHelper(mContext, "DB_ExpPaster.db", " create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)", "TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
        dbHistoryHelper = new DBHelper(mContext, "DB_ExpHistory.db", " create table TBL_ExpHistory(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)", "TBL_ExpHistory", DataBaseInfo.DB_ExpHistory_Ver);

        tv_back_mall = (TextView) findViewById(R.id.back_mall);

        // Only the mall and creation categories reveal the back-to-mall label. It otherwise keeps
        // the visibility set by the layout.
        if (mCategory == CategoryInfo.CATEGORY_EM_MALL || mCategory == CategoryInfo.CATEGORY_EM_CREATION) {
            tv_back_mall.setVisibility(View.VISIBLE);
        }

        // This check runs after the category check. An open JoshinMainActivity with a positive
        // topic id therefore hides the label even for mall or creation packs.
        if (JoshinMainActivity.instance != null && JoshinMainActivity.instance.getTopicId() > 0) {
            tv_back_mall.setVisibility(View.INVISIBLE);
        }

        // Returning true consumes the touch, so the scroll view cannot scroll. That happens only
        // while the first-time overlay flag is still unset and the pack is usable, which is when
        // showMaskTipsView shows the overlay.
        exp_content_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The preference is read again on every touch. Once either overlay tap writes
                // false, scrolling works again without further changes here.
                Boolean use_first = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE).getBoolean("is_first_showExp_mall_start", true);
                return (use_first && isUse);
            }
        });

    }

    private void initClickListener() {
        // Gives the action bar button the same navigation as the hardware back key in onKeyDown.
        download_expressions_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFrontActivity();
            }
        });
        // Checks run in order: network, full login, then loaded-and-idle. A tap before the pack
        // has loaded, or while a request is pending, is silently ignored.
        exp_detail_collect_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkConnection(mContext)) {
                    Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                } else if (!checkLogin()) {
                    toLogin();
                } else if (isLoaded && isCanFav) {
                    // isCanFav is cleared before the request starts, so rapid taps send only one
                    // request. The response handler sets it back.
                    isCanFav = false;
                    deal_with_fav(expInfo.getId());
                }
            }
        });

        // Only a logged-in non-visitor passes; unlike checkLogin, this does not require a finished
        // registration. Everyone else is sent to the login screen with the topic extras.
        expressions_use_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApp.isLogin() && !myApp.isVisitor()) {
                    // Coming from the topic flow, the button simply returns to the camera with the
                    // topic extras built by backToCamera.
                    if (from_activity == FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG) {
                        backToCamera();
                    } else {
                        // Only main and creation categories offer the punch dialog. For any other
                        // category the button does nothing when logged in.
                        if (mCategory == CategoryInfo.CATEGORY_EM_MAIN || mCategory == CategoryInfo.CATEGORY_EM_CREATION) {
                            if (!Helper.checkConnection(mContext)) {
                                Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                            } else {
                                new AlertDialog.Builder(mContext).
                                        setMessage("想要得到我，先去打卡吧!").
                                        setPositiveButton("果断去打卡", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The positive choice goes one of three ways. A
                                                // bound pack (bind_id above 0) opens a new copy of
                                                // this screen for it. Otherwise, a theme id above 0
                                                // with a theme name either updates an open
                                                // EditBitmapActivity or starts JoshinMainActivity.
                                                // If neither applies, the dialog just closes.
                                                if (expInfo.getBind_id() > 0) {
                                                    Bundle bundle = new Bundle();
                                                    // The bound pack's id is sent both as "id", which
                                                    // the new screen loads, and as "topic_exp_id". The
                                                    // current pack's theme id, theme name and kind id
                                                    // become the new screen's topic.
                                                    bundle.putInt("id", expInfo.getBind_id());
                                                    bundle.putInt("category", mCategory);
                                                    bundle.putInt("topic_id", expInfo.getTheme_id());
                                                    bundle.putString("topic_title", expInfo.getTheme_name());
                                                    bundle.putInt("topic_exp_id", expInfo.getBind_id());
                                                    bundle.putInt("topic_exp_kind_id", expInfo.getKind_id());
                                                    Intent intent = new Intent(mContext, ShowExpressionsActivity.class);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    // changeTopicId runs before finish so an open
                                                    // JoshinMainActivity with a topic takes this pack's
                                                    // theme id, name and kind.
                                                    changeTopicId();
                                                    ShowExpressionsActivity.this.finish();
                                                } else if (expInfo.getTheme_id() > 0 && expInfo.getTheme_name() != null) {
                                                    // When the editor screen is alive, its topic fields
                                                    // are set in place and this screen finishes without
                                                    // starting anything new.
                                                    if (EditBitmapActivity.instance != null) {
                                                        EditBitmapActivity.instance.setTopic_id(expInfo.getTheme_id());
                                                        EditBitmapActivity.instance.setTopic_title(expInfo.getTheme_name());
                                                        EditBitmapActivity.instance.setTopic_exp_kind_id(expInfo.getKind_id());
                                                        changeTopicId();
                                                        ShowExpressionsActivity.this.finish();
                                                    } else {
                                                        // Without an editor screen, JoshinMainActivity is
                                                        // started with the theme as its topic; unlike
                                                        // backToCamera, no topic_exp_id is passed.
                                                        Bundle bd = new Bundle();
                                                        bd.putInt("topic_id", expInfo.getTheme_id());
                                                        bd.putString("topic_title", expInfo.getTheme_name());
                                                        bd.putInt("topic_exp_kind_id", expInfo.getKind_id());
                                                        Intent intent = new Intent(mContext, JoshinMainActivity.class);
                                                        intent.putExtras(bd);
                                                        startActivity(intent);
                                                        ShowExpressionsActivity.this.finish();
                                                    }
                                                }
                                            }
                                        }).setNegativeButton("玩高冷，不去", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(ShowExpressionsActivity.this, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ShowExpressionsActivity.this, FansPieLoginActivity.class);
                    Bundle bundle = new Bundle();
                    // The login screen also gets the topic extras, using the same topic_exp_id
                    // fallback as backToCamera.
                    bundle.putInt("to_activity", 5);
                    bundle.putInt("topic_id", topic_id);
                    bundle.putString("topic_title", topic_title);
                    // Prefers the topic_exp_id from the launching bundle. It falls back to the
                    // pack's bind_id and is left out when both are 0 or below.
                    if (topic_exp_id > 0) {
                        bundle.putInt("topic_exp_id", topic_exp_id);
                    } else if (expInfo.getBind_id() > 0) {
                        bundle.putInt("topic_exp_id", expInfo.getBind_id());
                    }
                    bundle.putInt("topic_exp_kind_id", topic_exp_kind_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        exp_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, already complete, network, already running. Only
                // then are the remaining conditions checked, and if the pack is unusable, not
                // loaded or has no stickers, the press does nothing.
                if (!checkLogin()) {
                    toLogin();
                } else if (downLoadAll) {
                    Toast.makeText(mContext, "请点击贴纸进行创作", Toast.LENGTH_SHORT).show();
                } else if (!Helper.checkConnection(mContext)) {
                    Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                } else if (downLoading) {
                    Toast.makeText(mContext, "已正在下载", Toast.LENGTH_SHORT).show();
                } else if (!downLoadAll && isUse && isLoaded && !downLoad_expList_all.isEmpty()) {
                    // For each existing sticker, the first entry with the same id is removed from
                    // the full list. For example, all = [5, 6, 7] and exist = [6] leaves [5, 7].
                    // After a pause, stickers saved by the earlier run are in exist and are
                    // removed as well.
                    if (downLoad_expList_exist != null && !downLoad_expList_exist.isEmpty()) {
                        for (int i = 0; i < downLoad_expList_exist.size(); i++) {
                            for (int n = 0; n < downLoad_expList_all.size(); n++) {
                                if (downLoad_expList_exist.get(i).getId() == downLoad_expList_all.get(n).getId()) {
                                    downLoad_expList_all.remove(n);
                                    break;
                                }
                            }
                        }
                    }
                    // need and all are now the same list object, so the task iterates exactly the
                    // trimmed list.
                    downLoad_expList_need = downLoad_expList_all;
                    // Example: 10 stickers, 3 already present. The first press sets needCount to
                    // 7. Pausing after 2 saves leaves 5 in the list on resume, but the text still
                    // reads 2/7, because needingCount keeps its value.
                    if (downLoadFirst) {
                        needCount = downLoad_expList_need.size();
                        downLoadFirst = false;
                    }
                    exp_download_progress_value.setText("当前下载进度：" + needingCount + "/" + needCount);
                    exp_download_progress_bar.setMax(needCount);
                    exp_download_progress_bar.setProgress(needingCount);
                    exp_download_progress_layout.setVisibility(View.VISIBLE);
                    exp_download_btn.setText("正在下载");
                    // Set before execute so a second press while the task starts shows the
                    // already-downloading toast instead of starting another task.
                    downLoading = true;
                    downLoadAllTask = new DownLoadAllTask(downLoad_expList_need);
                    downLoadAllTask.execute();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through backFrontActivity, which may ask for
        // confirmation first. Every other key uses the default handling.
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backFrontActivity();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void quit_activity() {
        // Only tasks in the RUNNING state are cancelled, with interruption. The application's
        // shared ExpSubData is cleared because saveExpInfoAndStartIntent stores it there for the
        // photo list flow.
        if (showExpressionsInfoTask != null)
            if (showExpressionsInfoTask.getStatus() == AsyncTask.Status.RUNNING) showExpressionsInfoTask.cancel(true);
        if (downLoadAllTask != null)
            if (downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) downLoadAllTask.cancel(true);
        if (myApp != null && myApp.getExpSubData() != null) {
            myApp.setExpSubData(null);
        }
    }

    /**
     * Builds the topic extras, preferring the launch topic_exp_id and falling back to the pack's
     * bind_id. Then it opens JoshinMainActivity with a slide-up animation.
     */
    private void backToCamera() {
        Bundle bundle = new Bundle();
        bundle.putInt("topic_id", topic_id);
        bundle.putString("topic_title", topic_title);
        if (topic_exp_id > 0) {
            bundle.putInt("topic_exp_id", topic_exp_id);
        } else if (expInfo.getBind_id() > 0) {
            bundle.putInt("topic_exp_id", expInfo.getBind_id());
        }
        bundle.putInt("topic_exp_kind_id", topic_exp_kind_id);
        Intent intent = new Intent(this, JoshinMainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, 0);
        // This screen finishes 200 ms after the new screen is started rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);

    }

    /**
     * The mall always opens in the creation category, whatever mCategory this screen was launched
     * with.
     */
    private void backToExpMall() {
        Intent it = new Intent(this, ExpMallMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
        it.putExtras(bundle);
        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        backExpMall = false;
        // The editor's cached pack id is cleared on every exit that does not go back to the
        // camera.
        if (EditBitmapActivity.instance != null) {
            EditBitmapActivity.instance.clearCacheExpCatId();
        }
        finish();
    }

    /**
     * Returns the bundle id until the load task runs. The task writes the same id back, so the
     * value does not change afterwards.
     */
    public int getExpId() {
        return expInfo.getId();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics agents get a matching onResume here and onPause below, in the same order.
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
     * Handles only types 1 to 3; expInfo's type, tips and counts come from the load task. Only the
     * joined branch sets isUse. The other two show the punch layout and hide the download layout,
     * so stickers stay locked.
     */
    private void setPunch() {
        // Joined packs behave like free ones: the tips text is shown and stickers become usable.
        if (expInfo.getType() == joined_Type) {
            expressions_show_status.setText(expInfo.getTips());
            expressions_show_status.setVisibility(View.VISIBLE);
            isUse = true;
        } else if (expInfo.getType() == no_join_Type) {
            expression_join_progress_label.setText("你尚未参加打卡活动，快来参与吧");
            expressions_show_tip.setVisibility(View.VISIBLE);
            expressions_use_btn.setText("这就去打卡");
            expressions_show_use_layout.setVisibility(View.VISIBLE);
            expressions_show_status.setText(expInfo.getTips());
            expressions_show_status.setVisibility(View.VISIBLE);
            expressions_punch_layout.setVisibility(View.VISIBLE);
            expressions_download_layout.setVisibility(View.GONE);
        } else if (expInfo.getType() == joining_Type) {
            expression_join_progress_label.setText("当前打卡进度：" + expInfo.getUser_times() + "/" + expInfo.getNeed_times());
            // Float division avoids integer truncation. For example, 1 of 3 gives 33.33, which
            // rounds to 33, and 3 of 4 gives 75. With both counts 0, 0/0 is NaN and Math.round
            // returns 0.
            final int value = Math.round(expInfo.getUser_times() * 1.0f / expInfo.getNeed_times() * 100.0f);
            // The value is pushed to the bar 500 ms later, after the bar has been made visible
            // below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    expression_join_progress_bar.updateProgress(value);
                }
            }, 500);
            expressions_show_tip.setVisibility(View.VISIBLE);
            expression_join_progress_bar.setVisibility(View.VISIBLE);
            expressions_use_btn.setText("这就去打卡");
            expressions_show_use_layout.setVisibility(View.VISIBLE);
            expressions_show_status.setText(expInfo.getTips());
            expressions_show_status.setVisibility(View.VISIBLE);
            expressions_punch_layout.setVisibility(View.VISIBLE);
            expressions_download_layout.setVisibility(View.GONE);
        }
    }

    private void deal_with_fav(final int exp_cat_id) {
        // isFav is flipped before the request, so the request carries the desired new state: 1 to
        // collect, 0 to remove.
        switch (isFav) {
            case 0:
                isFav = 1;
                break;
            case 1:
                isFav = 0;
                break;
        }

        // The request is sent for the pack id passed in, with 0 as its third argument.
        FavExpCatTask favTopicTask = new FavExpCatTask(mContext, exp_cat_id, 0, isFav);
        favTopicTask.setOnResponseListener(new FavExpCatTask.OnResponseListener() {

            @Override
            public void OnResponse(Boolean result) {
                // Both preference sets are copied into new HashSets before being edited. The code
                // then writes the edited copies back with putStringSet.
                SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                HashSet<String> myFavSet = new HashSet<String>(sharedPreferences.getStringSet("my_fav", new HashSet<String>()));
                // When "my_fav_push_enable" was never stored, getStringSet returns the default it
                // was given. Its copy then starts with the favourites, and both keys are written
                // with equal contents.
                HashSet<String> myFavPushEnableSet = new HashSet<String>(sharedPreferences.getStringSet("my_fav_push_enable", myFavSet));
                // Any response re-enables the collect button, whether or not the server accepted
                // the change.
                isCanFav = true;
                if (result) {

                    if (mapForUmengEvent == null) {
                        mapForUmengEvent = new HashMap<String, String>();
                        mapForUmengEvent.put("exp_id", String.valueOf(expInfo.getId()));
                    }

                    // isFav already holds the new state here. A value of 1 means the pack was just
                    // collected, so its id is added to both preference sets.
                    if (isFav == 1) {
                        exp_detail_collect_img.setImageResource(R.drawable.home_topic_detail_collection_white);
                        Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                        myFavSet.add(String.valueOf(expInfo.getId()));
                        myFavPushEnableSet.add(String.valueOf(expInfo.getId()));
                        MobclickAgent.onEvent(mContext, "EVENT_USER_FAV", mapForUmengEvent);
                    } else if (isFav == 0) {
                        exp_detail_collect_img.setImageResource(R.drawable.home_topic_detail_collection);
                        Toast.makeText(mContext, "已取消收藏", Toast.LENGTH_SHORT).show();
                        myFavSet.remove(String.valueOf(expInfo.getId()));
                        myFavPushEnableSet.remove(String.valueOf(expInfo.getId()));
                        MobclickAgent.onEvent(mContext, "EVENT_USER_CANCEL_FAV", mapForUmengEvent);
                        Intent emRefreshIntent = new Intent("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyExp");
                        Bundle emBundle = new Bundle();
                        emBundle.putInt("fragment", 1);
                        emRefreshIntent.putExtras(emBundle);
                        mContext.sendBroadcast(emRefreshIntent);
                    }
                } else {
                    // On a failed response isFav is flipped back, so it matches the server again.
                    // The icon was never changed, so it needs no reset.
                    switch (isFav) {
                        case 0:
                            isFav = 1;
                            break;
                        case 1:
                            isFav = 0;
                            break;
                    }
                }
                // Both sets are written in every case. On failure they are written back unchanged;
                // commit writes them synchronously.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet("my_fav_push_enable", myFavPushEnableSet);
                editor.putStringSet("my_fav", myFavSet);
                editor.commit();
            }

            @Override
            public void OnError(String errorMsg) {

            }
        });
        favTopicTask.taskExecute();
    }


    /**
     * Full rows of four come first, then one final row holding the remainder, padded with empty
     * cells. Example: 10 stickers give mod 2, rows for indices 0–3 and 4–7, and a last row with 8
     * and 9 plus two empty cells.
     */
    private void setExpPreview(ArrayList<ExpSubData> result) {
        // The first sticker becomes the overlay's highlighted cell. For an empty list,
        // result.get(0) is never reached.
        if (result.size() > 0 && result.get(0) != null) {
            ExpSub_Mask = result.get(0);
        }
        int count = result.size();
        int mod = count % 4;
        int screenWidth = Base.getScreenWidthPx(mContext);
        // Cell width is a quarter of the screen minus 60 dp. Example at 1080 px and 3 px per dp:
        // (1080 − 180) / 4 = 225 px. Four cells plus three 10 dp gaps then fill the screen minus
        // 30 dp.
        final int groupLayoutWidth = Math.round((screenWidth - Helper.dip2px(mContext, 60)) / 4.0f);
        // The image is 90 % of its cell and centred inside it. With a 225 px cell this is (int)
        // 202.5, which is 202 px.
        final int imageWidth = (int) (groupLayoutWidth * 0.9f);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
        imageParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(groupLayoutWidth, groupLayoutWidth);
        groupLayoutParams.rightMargin = Helper.dip2px(mContext, 10);
        // The last cell of each row uses these params, which have no right margin, so the row ends
        // flush.
        LinearLayout.LayoutParams groupLastLayoutParams = new LinearLayout.LayoutParams(groupLayoutWidth, groupLayoutWidth);

        // Stops at count − mod, so every index from i to i + 3 exists inside the loop.
        for (int i = 0; i < count - mod; i += 4) {
            ImageView imageView1 = new ImageView(mContext);
            imageView1.setTag(result.get(i).getPath_thumb());
            ImageCacheManager.loadImage(result.get(i).getPath_thumb(), ImageCacheManager.getImageListener(imageView1, mDefaultDrawable, mDefaultDrawable, result.get(i).getPath_thumb()));
            ImageView imageView2 = new ImageView(mContext);
            imageView2.setTag(result.get(i + 1).getPath_thumb());
            ImageCacheManager.loadImage(result.get(i + 1).getPath_thumb(), ImageCacheManager.getImageListener(imageView2, mDefaultDrawable, mDefaultDrawable, result.get(i + 1).getPath_thumb()));
            ImageView imageView3 = new ImageView(mContext);
            imageView3.setTag(result.get(i + 2).getPath_thumb());
            ImageCacheManager.loadImage(result.get(i + 2).getPath_thumb(), ImageCacheManager.getImageListener(imageView3, mDefaultDrawable, mDefaultDrawable, result.get(i + 2).getPath_thumb()));
            ImageView imageView4 = new ImageView(mContext);
            imageView4.setTag(result.get(i + 3).getPath_thumb());
            ImageCacheManager.loadImage(result.get(i + 3).getPath_thumb(), ImageCacheManager.getImageListener(imageView4, mDefaultDrawable, mDefaultDrawable, result.get(i + 3).getPath_thumb()));

            LinearLayout itemLinear = new LinearLayout(mContext);
            itemLinear.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams itemLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemLinearParams.bottomMargin = Helper.dip2px(mContext, 10);
            itemLinear.setLayoutParams(itemLinearParams);

            //imageView1
            final RoundImageView imageView_mask1 = new RoundImageView(mContext);
            // Each mask covers its whole cell and starts hidden. It is shown while a thumbnail is
            // pressed or briefly after a tap.
            imageView_mask1.setLayoutParams(groupLayoutParams);
            imageView_mask1.setImageResource(R.drawable.image_mark);
            imageView_mask1.setVisibility(View.GONE);


            //imageView2
            final RoundImageView imageView_mask2 = new RoundImageView(mContext);
            imageView_mask2.setLayoutParams(groupLayoutParams);
            imageView_mask2.setImageResource(R.drawable.image_mark);
            imageView_mask2.setVisibility(View.GONE);

            //imageView3
            final RoundImageView imageView_mask3 = new RoundImageView(mContext);
            imageView_mask3.setLayoutParams(groupLayoutParams);
            imageView_mask3.setImageResource(R.drawable.image_mark);
            imageView_mask3.setVisibility(View.GONE);

            //imageView4
            final RoundImageView imageView_mask4 = new RoundImageView(mContext);
            imageView_mask4.setLayoutParams(groupLastLayoutParams);
            imageView_mask4.setImageResource(R.drawable.image_mark);
            imageView_mask4.setVisibility(View.GONE);


            // All four images share one params object: 90 % size and centred in their frame.
            imageView1.setLayoutParams(imageParams);
            imageView2.setLayoutParams(imageParams);
            imageView3.setLayoutParams(imageParams);
            imageView4.setLayoutParams(imageParams);

            imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView4.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Each frame stacks the thumbnail with its mask above it; the mask is added second.
            FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
            frameLayout_mask1.setLayoutParams(groupLayoutParams);
            frameLayout_mask1.setBackgroundResource(R.drawable.image_shape);
            frameLayout_mask1.addView(imageView1);
            frameLayout_mask1.addView(imageView_mask1);

            FrameLayout frameLayout_mask2 = new FrameLayout(mContext);
            frameLayout_mask2.setLayoutParams(groupLayoutParams);
            frameLayout_mask2.setBackgroundResource(R.drawable.image_shape);
            frameLayout_mask2.addView(imageView2);
            frameLayout_mask2.addView(imageView_mask2);


            FrameLayout frameLayout_mask3 = new FrameLayout(mContext);
            frameLayout_mask3.setLayoutParams(groupLayoutParams);
            frameLayout_mask3.setBackgroundResource(R.drawable.image_shape);
            frameLayout_mask3.addView(imageView3);
            frameLayout_mask3.addView(imageView_mask3);

            FrameLayout frameLayout_mask4 = new FrameLayout(mContext);
            frameLayout_mask4.setLayoutParams(groupLastLayoutParams);
            frameLayout_mask4.setBackgroundResource(R.drawable.image_shape);
            frameLayout_mask4.addView(imageView4);
            frameLayout_mask4.addView(imageView_mask4);


            itemLinear.addView(frameLayout_mask1);
            itemLinear.addView(frameLayout_mask2);
            itemLinear.addView(frameLayout_mask3);
            itemLinear.addView(frameLayout_mask4);

            // Each full row is added to the preview container as soon as it is built, before its
            // listeners are attached.
            expressions_preview_layout.addView(itemLinear);

            // Copied into a final local so the anonymous listeners keep the sticker for this cell.
            final ExpSubData expSubData1 = result.get(i);
            // A long press shows the mask and a large preview. Position 1 places the popup for the
            // first column.
            imageView1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageView_mask1.setVisibility(View.VISIBLE);
                    showExpPopWindow(expSubData1.getPath_big(), v, 1);
                    return true;
                }
            });

            // While the preview is showing, the parent is told not to intercept touches, so the
            // scroll view does not steal the gesture. Returning false lets long-click and click
            // handling continue.
            imageView1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    // Lifting or cancelling the touch hides the mask and dismisses the preview, so
                    // the preview lasts only as long as the finger stays down.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imageView_mask1.setVisibility(View.GONE);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                    return false;
                }
            });
            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branch order matters. Login comes first. Then a usable creation pack
                    // broadcasts to the editor. Then an unjoined or joining punch pack shows a
                    // hint. Finally any other usable pack opens the photo list.
                    if (!checkLogin()) {
                        toLogin();
                    } else if (mCategory == CategoryInfo.CATEGORY_EM_CREATION && isUse && !isClicked) {
                        // If a bulk download is running, the user is asked to pause it before the
                        // sticker is used.
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData1, true);
                        } else {
                            useSubExpData(expSubData1, true);
                        }
                        // The mask flashes for 200 ms as tap feedback.
                        imageView_mask1.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask1.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (expInfo.getType() == no_join_Type || expInfo.getType() == joining_Type) {
                        // Punch packs that are not yet joined only show a hint and flash the mask;
                        // nothing is downloaded.
                        imageView_mask1.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "请点击这就去打卡", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask1.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (isUse && !isClicked) {
                        // Same pause check as above, but isCreated is false, so the sticker goes
                        // to the photo list instead of the editor.
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData1, false);
                        } else {
                            useSubExpData(expSubData1, false);
                        }
                        imageView_mask1.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask1.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                }
            });

            // The second column repeats the first column's handlers, with mask2 and popup position
            // 2.
            final ExpSubData expSubData2 = result.get(i + 1);
            imageView2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageView_mask2.setVisibility(View.VISIBLE);
                    showExpPopWindow(expSubData2.getPath_big(), v, 2);
                    return true;
                }
            });
            imageView2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imageView_mask2.setVisibility(View.GONE);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                    return false;
                }
            });
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkLogin()) {
                        toLogin();
                    } else if (mCategory == CategoryInfo.CATEGORY_EM_CREATION && isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData2, true);
                        } else {
                            useSubExpData(expSubData2, true);
                        }
                        imageView_mask2.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask2.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (expInfo.getType() == no_join_Type || expInfo.getType() == joining_Type) {
                        Toast.makeText(mContext, "请点击这就去打卡", Toast.LENGTH_SHORT).show();
                        imageView_mask2.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask2.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData2, false);
                        } else {
                            useSubExpData(expSubData2, false);
                        }
                        imageView_mask2.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask2.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                }
            });

            // The third column repeats the same handlers with position 3, which showExpPopWindow
            // places like position 2.
            final ExpSubData expSubData3 = result.get(i + 2);
            imageView3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageView_mask3.setVisibility(View.VISIBLE);
                    showExpPopWindow(expSubData3.getPath_big(), v, 3);
                    return true;
                }
            });
            imageView3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imageView_mask3.setVisibility(View.GONE);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                    return false;
                }
            });
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkLogin()) {
                        toLogin();
                    } else if (mCategory == CategoryInfo.CATEGORY_EM_CREATION && isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData3, true);
                        } else {
                            useSubExpData(expSubData3, true);
                        }
                        imageView_mask3.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask3.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (expInfo.getType() == no_join_Type || expInfo.getType() == joining_Type) {
                        Toast.makeText(mContext, "请点击这就去打卡", Toast.LENGTH_SHORT).show();
                        imageView_mask3.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask3.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData3, false);
                        } else {
                            useSubExpData(expSubData3, false);
                        }
                        imageView_mask3.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask3.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                }
            });

            // The fourth column uses position 4, which shifts the popup furthest left so it stays
            // on screen.
            final ExpSubData expSubData4 = result.get(i + 3);
            imageView4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageView_mask4.setVisibility(View.VISIBLE);
                    showExpPopWindow(expSubData4.getPath_big(), v, 4);
                    return true;
                }
            });
            imageView4.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imageView_mask4.setVisibility(View.GONE);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                    return false;
                }
            });
            imageView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkLogin()) {
                        toLogin();
                    } else if (mCategory == CategoryInfo.CATEGORY_EM_CREATION && isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData4, true);
                        } else {
                            useSubExpData(expSubData4, true);
                        }
                        imageView_mask4.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask4.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (expInfo.getType() == no_join_Type || expInfo.getType() == joining_Type) {
                        Toast.makeText(mContext, "请点击这就去打卡", Toast.LENGTH_SHORT).show();
                        imageView_mask4.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask4.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData4, false);
                        } else {
                            useSubExpData(expSubData4, false);
                        }
                        imageView_mask4.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask4.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                }
            });

        }

        // This row is created and added even when mod is 0. In that case it stays empty.
        LinearLayout itemLinear = new LinearLayout(mContext);
        itemLinear.setOrientation(LinearLayout.HORIZONTAL);
        itemLinear.setGravity(Gravity.CENTER);

        // Each remainder cell copies the full-row cell setup. The only difference is how the popup
        // position is chosen on a long press.
        for (int i = count - mod; i < count; i++) {
            ImageView imageView1 = new ImageView(mContext);
            imageView1.setTag(result.get(i).getPath_thumb());
            ImageCacheManager.loadImage(result.get(i).getPath_thumb(), ImageCacheManager.getImageListener(imageView1, mDefaultDrawable, mDefaultDrawable, result.get(i).getPath_thumb()));
            imageView1.setLayoutParams(imageParams);
            imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final RoundImageView imageView_mask1 = new RoundImageView(mContext);
            imageView_mask1.setLayoutParams(groupLayoutParams);
            imageView_mask1.setImageResource(R.drawable.image_mark);
            imageView_mask1.setVisibility(View.GONE);

            FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
            frameLayout_mask1.setLayoutParams(groupLayoutParams);
            frameLayout_mask1.setBackgroundResource(R.drawable.image_shape);
            frameLayout_mask1.addView(imageView1);
            frameLayout_mask1.addView(imageView_mask1);

            itemLinear.addView(frameLayout_mask1);
            final ExpSubData expSubData1 = result.get(i);
            // n counts cells from the end of the list. Example: count 10, mod 2 gives n = 2 for
            // index 8 (first cell) and n = 1 for index 9.
            final int n = count - i;
            imageView1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    imageView_mask1.setVisibility(View.VISIBLE);
                    // Maps the cell's column to a popup position. mod 1: the only cell uses 1. mod
                    // 2: first uses 1, second uses 2. mod 3: first uses 1, second and third use 2.
                    // Position 4 is never used here.
                    switch (mod) {
                        case 1:
                            showExpPopWindow(expSubData1.getPath_big(), v, 1);
                            break;
                        case 2:
                            switch (n) {
                                case 1:
                                    showExpPopWindow(expSubData1.getPath_big(), v, 2);
                                    break;
                                case 2:
                                    showExpPopWindow(expSubData1.getPath_big(), v, 1);
                                    break;
                            }
                            break;
                        case 3:
                            switch (n) {
                                case 1:
                                case 2:
                                    showExpPopWindow(expSubData1.getPath_big(), v, 2);
                                    break;
                                case 3:
                                    showExpPopWindow(expSubData1.getPath_big(), v, 1);
                                    break;
                            }
                            break;
                    }
                    return true;
                }
            });
            // Same touch handling as the full-row cells: the parent may not intercept while the
            // preview shows, and lifting the finger dismisses it.
            imageView1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        imageView_mask1.setVisibility(View.GONE);
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                    return false;
                }
            });
            // Same click branches as the full-row cells, with the same order and the same pause
            // check.
            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkLogin()) {
                        toLogin();
                    } else if (mCategory == CategoryInfo.CATEGORY_EM_CREATION && isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData1, true);
                        } else {
                            useSubExpData(expSubData1, true);
                        }
                        imageView_mask1.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask1.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (expInfo.getType() == no_join_Type || expInfo.getType() == joining_Type) {
                        Toast.makeText(mContext, "请点击这就去打卡", Toast.LENGTH_SHORT).show();
                        imageView_mask1.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask1.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else if (isUse && !isClicked) {
                        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
                            downLoadingCreate(expSubData1, false);
                        } else {
                            useSubExpData(expSubData1, false);
                        }
                        imageView_mask1.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView_mask1.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                }
            });
        }
        // Pads the last row to four cells with empty frames. The final one has no right margin, so
        // the row matches the grid. Example: mod 1 adds three empty frames and mod 3 adds one.
        switch (mod) {
            case 1:
                for (int i = 0; i < 3; i++) {
                    if (i == 2) {
                        FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
                        frameLayout_mask1.setLayoutParams(groupLastLayoutParams);
                        itemLinear.addView(frameLayout_mask1);
                    } else {
                        FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
                        frameLayout_mask1.setLayoutParams(groupLayoutParams);
                        itemLinear.addView(frameLayout_mask1);
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 2; i++) {
                    if (i == 1) {
                        FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
                        frameLayout_mask1.setLayoutParams(groupLastLayoutParams);
                        itemLinear.addView(frameLayout_mask1);
                    } else {
                        FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
                        frameLayout_mask1.setLayoutParams(groupLayoutParams);
                        itemLinear.addView(frameLayout_mask1);
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 1; i++) {
                    if (i == 0) {
                        FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
                        frameLayout_mask1.setLayoutParams(groupLastLayoutParams);
                        itemLinear.addView(frameLayout_mask1);
                    }
                }
                break;
        }


        // The last row is always added, even when it is empty because the count is a multiple of
        // four.
        expressions_preview_layout.addView(itemLinear);
    }

    /**
     * The parameter hides the pack field of the same name, so expInfo here is a single sticker.
     * The method sets its exist flag and, when the file is present, its pic_path.
     */
    private void checkExpCatExist(ExpSubData expInfo) {
        SharedPreferences localLoginSP = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // The user id comes from the stored "uid" string, or "0" when absent. Rows are matched on
        // both exp_id and user_id.
        int user_id = Integer.parseInt(localLoginSP.getString("uid", "0"));
        Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()), String.valueOf(user_id)}, null, null, null);
        if (!cursor.isClosed() && cursor.moveToFirst()) {
            expInfo.setExist(true);
            int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
            String exp_thumbPath = cursor.getString(cursor.getColumnIndex("thumb_path"));
            String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
            // A row counts only if its thumb_path equals the sticker's current thumbnail url.
            // Example: if the server changes a sticker's thumbnail url, the old row no longer
            // matches and the sticker is downloaded again.
            if (!(expInfo.getId() == exp_id) || !expInfo.getPath_thumb_url().equals(exp_thumbPath)) {
                expInfo.setExist(false);
            } else {
                // An empty stored folder_path, or a file that is no longer on disk, also counts as
                // missing.
                if (folder_path == null || folder_path.length() <= 0) {
                    expInfo.setExist(false);
                } else {
                    if (FileUtil.checkFileExist(folder_path)) {
                        expInfo.setExist(true);
                        expInfo.setPic_path(folder_path);
                    } else {
                        expInfo.setExist(false);
                    }
                }
            }
        } else {
            expInfo.setExist(false);
        }
        // The cursor is closed on every path, including when no row was found.
        cursor.close();
    }

    /**
     * The parameter hides the pack field; the sticker is used as-is when present on disk,
     * otherwise it is downloaded first. isCreated chooses between broadcasting to the editor
     * (true) and opening the photo list (false).
     */
    private void useSubExpData(final ExpSubData expInfo, final boolean isCreated) {
        if (myApp.isLogin() && !myApp.isVisitor()) {
            // isClicked is set before any work, so the click handlers ignore further taps. It is
            // cleared after the photo-list path and on a download error. After the broadcast
            // path it stays true.
            isClicked = true;
            // checkExpCatExist also fills pic_path, which both the broadcast and the photo list
            // path need.
            checkExpCatExist(expInfo);
            if (expInfo.getExist()) {
                if (isCreated) {
                    sendBroadcast(expInfo);
                } else {
                    saveExpInfoAndStartIntent(expInfo);
                    isClicked = false;
                }
                if (myApp.isLogin() && !myApp.isVisitor()) {
                    // A record is posted for the pack unless one has already been accepted in this
                    // activity. UpStickerRecordTask sets downLoadUp when the server answers true.
                    if (!downLoadUp) {
                        upStickerRecordTask = new UpStickerRecordTask(expInfo.getCat_id());
                        upStickerRecordTask.execute();
                    }
                }
            } else {
                // Downloads just this sticker's large image, identified by the pack id and sticker
                // id.
                DownloadExpPicTask downloadExpTask = new DownloadExpPicTask(mContext, expInfo.getCat_id(), expInfo.getId(), expInfo.getPath_big());
                downloadExpTask.setOnResponseListener(new DownloadExpPicTask.OnResponseListener() {
                    @Override
                    public void OnResponse(Boolean result, String filePath, String fileName) {
                        if (result) {
                            expInfo.setPic_path(filePath);
                            SharedPreferences localLoginSP = getSharedPreferences("login_info", Context.MODE_PRIVATE);
                            int user_id = Integer.parseInt(localLoginSP.getString("uid", "0"));
                            // An existing row whose big_path differs has its old file deleted and
                            // its columns rewritten with the new path. A row with the same
                            // big_path is left unchanged. With no row, a new one is inserted for
                            // this user.
                            Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()), String.valueOf(user_id)}, null, null, null);
                            if (cursor.moveToFirst()) {
                                String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
                                int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
                                String exp_big_path = cursor.getString(cursor.getColumnIndex("big_path"));
                                if ((expInfo.getId() == exp_id) && (!expInfo.getPath_big().equals(exp_big_path))) {
                                    FileUtil.deleteFile(folder_path);
                                    ContentValues cv = new ContentValues();
                                    cv.put("name", expInfo.getName());
                                    cv.put("path", expInfo.getPath());
                                    cv.put("thumb_path", expInfo.getPath_thumb_url());
                                    cv.put("big_path", expInfo.getPath_big());
                                    cv.put("folder_path", expInfo.getPic_path());
                                    dbHelper.update("TBL_ExpPaster", cv, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()), String.valueOf(user_id)});
                                }
                            } else {
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", user_id);
                                cv.put("exp_id", expInfo.getId());
                                cv.put("exp_cat_id", expInfo.getCat_id());
                                cv.put("name", expInfo.getName());
                                cv.put("path", expInfo.getPath());
                                cv.put("thumb_path", expInfo.getPath_thumb_url());
                                cv.put("big_path", expInfo.getPath_big());
                                cv.put("folder_path", expInfo.getPic_path());
                                dbHelper.insert("TBL_ExpPaster", cv);
                            }
                            cursor.close();
                            // After a successful download the sticker is used just as if it had
                            // been found on disk.
                            expInfo.setExist(true);
                            if (isCreated) {
                                sendBroadcast(expInfo);
                            } else {
                                saveExpInfoAndStartIntent(expInfo);
                                isClicked = false;
                            }
                            if (myApp.isLogin() && !myApp.isVisitor()) {
                                if (!downLoadUp) {
                                    upStickerRecordTask = new UpStickerRecordTask(expInfo.getCat_id());
                                    upStickerRecordTask.execute();
                                }
                            }
                        } else {
                            // A failed download re-enables taps and shows a toast. No database row
                            // is written.
                            isClicked = false;
                            Toast.makeText(mContext, "无法获取数据", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onUpdateProgress(Integer value) {

                    }

                    @Override
                    public void OnError(String errorMsg) {

                    }
                });
                // taskExecute starts the download; the listener above handles the result.
                downloadExpTask.taskExecute();
            }
        } else {
            // Users who are not logged in are sent to the login screen without extras.
            Toast.makeText(ShowExpressionsActivity.this, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ShowExpressionsActivity.this, FansPieLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Adds the sticker to the exist list only when checkExpCatExist finds its file. At load, this
     * decides the "downloaded" state and later trims the download list.
     */
    private void downLoadCheck(ExpSubData expInfo) {
        checkExpCatExist(expInfo);
        if (expInfo.getExist()) {
            downLoad_expList_exist.add(expInfo);
        }
    }

    /**
     * First-time overlay that highlights the first sticker. ExpSub_Mask is set by setExpPreview
     * and stays null for an empty pack. The row uses the same cell sizes as the grid and is offset from the
     * top by the summary height plus 58dp.
     */
    private void showMaskTipsView() {
        // The overlay appears only while this first-time flag is unset; either overlay tap writes
        // false.
        final SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
        Boolean use_first = setting.getBoolean("is_first_showExp_mall_start", true);
        if (use_first) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View tipView = inflater.inflate(R.layout.show_exp_mask_layout, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tipView.setLayoutParams(params);
            RelativeLayout show_exp_mask_rl = (RelativeLayout) tipView.findViewById(R.id.show_exp_mask_rl);
            LinearLayout ll_mask = (LinearLayout) tipView.findViewById(R.id.ll_mask);
            int screenWidth = Base.getScreenWidthPx(mContext);
            // getHeight is 0 until the summary has been laid out. The overlay is posted 100 ms
            // after the load finishes, so the summary is normally measured by then.
            int marginTop = exp_summary_layout.getHeight() + Helper.dip2px(mContext, 58);
            // Uses the same cell width formula as setExpPreview, so the highlighted cell lines up
            // with the first grid cell.
            int roundWidth = Math.round((screenWidth - Helper.dip2px(mContext, 60)) / 4.0f);
            RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llParams.topMargin = marginTop;
            ll_mask.setLayoutParams(llParams);
            LinearLayout itemLinear = new LinearLayout(mContext);
            itemLinear.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemLinear.setGravity(Gravity.CENTER);
            itemLinear.setLayoutParams(itemParams);
            LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(roundWidth, roundWidth);
            groupLayoutParams.rightMargin = Helper.dip2px(mContext, 10);
            LinearLayout.LayoutParams groupLastLayoutParams = new LinearLayout.LayoutParams(roundWidth, roundWidth);
            int imageTipWidth = (int) (roundWidth * 0.9f);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageTipWidth, imageTipWidth);
            imageParams.gravity = Gravity.CENTER;
            ImageView imageView = new ImageView(mContext);
            // The thumbnail is loaded only when a first sticker with a non-empty thumbnail path
            // exists. Otherwise the highlighted cell shows just its background.
            if (ExpSub_Mask != null && ExpSub_Mask.getPath_thumb() != null && ExpSub_Mask.getPath_thumb().length() > 0) {
                imageView.setTag(ExpSub_Mask.getPath_thumb());
                ImageCacheManager.loadImage(ExpSub_Mask.getPath_thumb(), ImageCacheManager.getImageListener(imageView, mDefaultDrawable, mDefaultDrawable, ExpSub_Mask.getPath_thumb()));
            }
            imageView.setLayoutParams(imageParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout frameLayout_mask = new FrameLayout(mContext);
            frameLayout_mask.setLayoutParams(groupLayoutParams);
            frameLayout_mask.setBackgroundResource(R.drawable.image_shape);
            frameLayout_mask.addView(imageView);
            itemLinear.addView(frameLayout_mask);

            // Three empty cells, the last without a right margin, keep the single highlighted cell
            // in the same place as column 1 of the grid.
            for (int i = 0; i < 3; i++) {
                if (i == 2) {
                    FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
                    frameLayout_mask1.setLayoutParams(groupLastLayoutParams);
                    itemLinear.addView(frameLayout_mask1);
                } else {
                    FrameLayout frameLayout_mask1 = new FrameLayout(mContext);
                    frameLayout_mask1.setLayoutParams(groupLayoutParams);
                    itemLinear.addView(frameLayout_mask1);
                }
            }
            ll_mask.addView(itemLinear);
            ImageView wordView = new ImageView(mContext);
            // The hint image is a fixed 180 dp square placed 80 dp from the left and 210 dp from
            // the top.
            RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(Helper.dip2px(mContext, 180), Helper.dip2px(mContext, 180));
            wordParams.leftMargin = Helper.dip2px(mContext, 80);
            wordParams.topMargin = Helper.dip2px(mContext, 210);
            wordView.setImageResource(R.drawable.show_exp_mask_zhiyin);
            wordView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            wordView.setLayoutParams(wordParams);
            show_exp_mask_rl.addView(wordView);

            // Tapping the highlighted cell clears the flag, uses the first sticker like a grid
            // tap, and removes the overlay. Unlike a grid tap, it does not check for a running
            // bulk download.
            frameLayout_mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
                    setting.edit().putBoolean("is_first_showExp_mall_start", false).commit();
                    if (!checkLogin()) {
                        toLogin();
                    } else if (ExpSub_Mask != null && mCategory == CategoryInfo.CATEGORY_EM_CREATION && isUse && !isClicked) {
                        // A creation pack broadcasts the sticker to the editor; other usable packs
                        // open the photo list.
                        useSubExpData(ExpSub_Mask, true);
                    } else if (ExpSub_Mask != null && isUse && !isClicked) {
                        useSubExpData(ExpSub_Mask, false);
                    }
                    show_exp_frameLayout.removeView(tipView);
                }
            });

            // Tapping anywhere else on the overlay clears the flag and closes the overlay without
            // using a sticker.
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
                    setting.edit().putBoolean("is_first_showExp_mall_start", false).commit();
                    show_exp_frameLayout.removeView(tipView);
                }
            });
            show_exp_frameLayout.addView(tipView);
        }
    }

    /**
     * Only the id, pack id, file path and the pack's kind id are copied into a new object stored
     * on the application. quit_activity clears it again when leaving.
     */
    private void saveExpInfoAndStartIntent(ExpSubData expInfoSub) {
        ExpSubData myExpInfo = new ExpSubData();
        myExpInfo.setId(expInfoSub.getId());
        myExpInfo.setCat_id(expInfoSub.getCat_id());
        myExpInfo.setPic_path(expInfoSub.getPic_path());
        // The kind id comes from the pack field expInfo, not from the sticker parameter.
        myExpInfo.setKind_id(expInfo.getKind_id());
        myApp.setExpSubData(myExpInfo);
        Intent intent = new Intent(mContext, EvleVelPhotoListActivity.class);
        startActivity(intent);
        // The history row is written after the photo list has been started.
        addExpHistory(expInfoSub);
    }

    /**
     * exp_cat_id and mine_cat_page both carry the pack id, and mine_kind_page carries the kind id
     * of the pack. The topic goes into EvleVelEditBitmapActivity only when that screen exists and
     * this one got a positive topic_id.
     */
    private void sendBroadcast(ExpSubData expInfoSub) {
        // Any receiver registered for this action gets the sticker's id, pack id and local file
        // path.
        Intent intent = new Intent("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
        intent.putExtra("from_activity", FromActivityInfo.EXP_DETAIL_TO_EDIT_ACTIVITY);
        intent.putExtra("exp_id", expInfoSub.getId());
        intent.putExtra("exp_cat_id", expInfoSub.getCat_id());
        intent.putExtra("exp_cat_path", expInfoSub.getPic_path());
        intent.putExtra("mine_kind_page", expInfo.getKind_id());
        intent.putExtra("mine_cat_page", expInfoSub.getCat_id());
        mContext.sendBroadcast(intent);

        // The editor receives this screen's topic only when the editor is alive and topic_id is
        // above 0.
        if (EvleVelEditBitmapActivity.instance != null && topic_id > 0) {
            EvleVelEditBitmapActivity.instance.setTopic_id(topic_id);
            EvleVelEditBitmapActivity.instance.setTopic_exp_id(topic_exp_id);
            EvleVelEditBitmapActivity.instance.setTopic_exp_kind_id(topic_exp_kind_id);
            EvleVelEditBitmapActivity.instance.setTopic_title(topic_title);
        }
        // Both ways of using a sticker end by recording it in the history table.
        addExpHistory(expInfoSub);
    }

    private void addExpHistory(ExpSubData expInfo) {
        SharedPreferences sp = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        int user_id = Integer.parseInt(sp.getString("uid", "0"));
        // Deleting any earlier row before inserting moves the sticker to the newest position,
        // because AUTOINCREMENT gives the new row a higher _id.
        Cursor cursor = dbHistoryHelper.query("TBL_ExpHistory", null, "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()), String.valueOf(user_id)}, null, null, null);
        if (cursor.moveToFirst()) {
            dbHistoryHelper.delete("TBL_ExpHistory", "exp_id = ? and user_id = ?", new String[]{String.valueOf(expInfo.getId()), String.valueOf(user_id)});
        }
        ContentValues cv = new ContentValues();
        cv.put("user_id", user_id);
        cv.put("exp_id", expInfo.getId());
        cv.put("exp_cat_id", expInfo.getCat_id());
        cv.put("name", expInfo.getName());
        cv.put("path", expInfo.getPath());
        cv.put("thumb_path", expInfo.getPath_thumb_url());
        cv.put("big_path", expInfo.getPath_big());
        cv.put("folder_path", expInfo.getPic_path());
        dbHistoryHelper.insert("TBL_ExpHistory", cv);
        cursor.close();
        // The history helper is closed after every write; onDestroy closes only dbHelper.
        dbHistoryHelper.close();
    }


    /**
     * If a bulk download is running, the user confirms before leaving. Both branches then run
     * quit_activity and choose the target in the same order: camera, then mall, then a plain
     * finish.
     */
    private void backFrontActivity() {
        if (downLoadAllTask != null && downLoadAllTask.getStatus() == AsyncTask.Status.RUNNING) {
            new AlertDialog.Builder(mContext).setMessage("是否停止下载，返回?").
                    setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the tasks and clearing the shared ExpSubData comes before
                            // any navigation.
                            quit_activity();
                            if (isLane) {
                                backToCamera();
                            } else if (backExpMall) {
                                backToExpMall();
                            } else {
                                if (EditBitmapActivity.instance != null) {
                                    EditBitmapActivity.instance.clearCacheExpCatId();
                                }
                                finish();
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else {
            // With no running download, the code leaves at once, using the same order as the
            // confirmed branch above.
            quit_activity();
            if (isLane) {
                backToCamera();
            } else if (backExpMall) {
                backToExpMall();
            } else {
                if (EditBitmapActivity.instance != null) {
                    EditBitmapActivity.instance.clearCacheExpCatId();
                }
                finish();
            }
        }
    }

    /**
     * After the user confirms, the bulk task is cancelled. The button is returned to a resumable
     * state unless everything is already downloaded, and the chosen sticker is used 800 ms later.
     */
    private void downLoadingCreate(final ExpSubData expSubData, final boolean isCreated) {
        new AlertDialog.Builder(mContext).setMessage("是否暂停下载，进入创作?").
                setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so its
                        // result handling does not run. This method updates the button instead.
                        downLoadAllTask.cancel(true);
                        if (!downLoadAll) {
                            exp_download_btn.setText("继续下载");
                            // Clearing downLoading lets the next press of the download button
                            // start a new bulk run over the stickers that are still missing.
                            downLoading = false;
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread 800 ms after the user confirms, with the
                                // sticker and mode captured from the tap.
                                useSubExpData(expSubData, isCreated);
                            }
                        }, 800);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the paster helper is closed here, since the history helper is closed after each
        // use.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    private void changeTopicId() {
        // Only an open JoshinMainActivity that already has a positive topic id is updated, with
        // this pack's theme id, name and kind.
        if (JoshinMainActivity.instance != null && JoshinMainActivity.instance.getTopicId() > 0) {
            JoshinMainActivity.instance.setTopic_id(expInfo.getTheme_id());
            JoshinMainActivity.instance.setTopic_title(expInfo.getTheme_name());
            JoshinMainActivity.instance.setTopic_exp_kind_id(expInfo.getKind_id());
        }
    }

    private void sendBroadRefreshKind() {
        Intent intent = new Intent("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyPageKind");
        intent.putExtra("exp_kind_id", expInfo.getKind_id());
        // exp_cat_id carries the pack's own id, alongside its kind id.
        intent.putExtra("exp_cat_id", expInfo.getId());
        mContext.sendBroadcast(intent);
    }

    /**
     * Full login means logged in, not a visitor, and registration finished. All three must hold.
     */
    private boolean checkLogin() {
        boolean flag = false;
        if (myApp.isLogin() && !myApp.isVisitor()) {
            if (myApp.isFinishedRegister()) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Shows the login hint and opens the login screen without extras.
     */
    private void toLogin() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, FansPieLoginActivity.class);
        startActivity(intent);
    }

    private void showExpPopWindow(String bigImgUrl, View view, int position) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.exp_popup_window, null);

        // The large image is loaded only when online. Offline, a toast is shown but the popup is
        // still created and shown.
        if (Helper.checkConnection(mContext)) {
            ImageView expBigImg = (ImageView) contentView.findViewById(R.id.exp_big_img);
            expBigImg.setTag(bigImgUrl);
            ImageCacheManager.loadImage(bigImgUrl, ImageCacheManager.getImageListener(expBigImg, mDefaultDrawable, mDefaultDrawable, bigImgUrl));
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
        }
        int popWidth = Helper.dip2px(mContext, 150);
        int popHeight = Helper.dip2px(mContext, 150);

        // A focusable, fixed 150 dp square window. popupWindow.getHeight() therefore returns this
        // 150 dp value in the placement below.
        popupWindow = new PopupWindow(contentView, popWidth, popHeight, true);
        popupWindow.setOutsideTouchable(false);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Threshold of 13 + 150 + 40 = 203 dp. A sticker whose top is nearer the screen top than
        // this would push the popup too high, so the popup is pinned at 40 dp instead.
        int top = Helper.dip2px(mContext, 13) + Helper.dip2px(mContext, 150) + Helper.dip2px(mContext, 40);

        switch (position) {
            case 1:
                // Otherwise the popup sits 13 dp above the sticker. Example at 3 px per dp: a
                // sticker at y = 900 px gives 900 − 450 − 39 = 411 px.
                if (location[1] < top) {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] - Helper.dip2px(mContext, 5)), Helper.dip2px(mContext, 40));
                } else {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] - Helper.dip2px(mContext, 5)), location[1] - popupWindow.getHeight() - Helper.dip2px(mContext, 13));
                }
                break;
            // Middle columns also shift left by half the cell width. Example with a 225 px cell at
            // 3 px per dp: x − 15 − 112.
            case 2:
            case 3:
                if (location[1] < top) {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] - Helper.dip2px(mContext, 5) - view.getWidth() / 2), Helper.dip2px(mContext, 40));
                } else {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] - Helper.dip2px(mContext, 5) - view.getWidth() / 2), location[1] - popupWindow.getHeight() - Helper.dip2px(mContext, 13));
                }
                break;
            // The last column shifts 78 dp left so the 150 dp popup ends near the sticker's right
            // edge.
            case 4:
                if (location[1] < top) {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] - Helper.dip2px(mContext, 78)), Helper.dip2px(mContext, 40));
                } else {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] - Helper.dip2px(mContext, 78)), location[1] - popupWindow.getHeight() - Helper.dip2px(mContext, 13));
                }
                break;
        }
    }


    /**
     * Its own mContext field hides the activity's field. It is given the activity, so both refer
     * to the same object.
     */
    private class ShowExpressionsInfoTask extends AsyncTask<String, Integer, ArrayList<ExpSubData>> {
        private Context mContext = null;
        private int mExp_id;

        private ShowExpressionsInfoTask(Context context, int id) {
            this.mContext = context;
            this.mExp_id = id;

        }

        @Override
        protected ArrayList<ExpSubData> doInBackground(String... params) {
            // Returns null when offline, when the HTTP helper returns null, when status is false,
            // or when parsing fails before the list is created. A parse error part way through the
            // list returns the stickers read so far.
            ArrayList<ExpSubData> listExpressionsData = null;
            if (Helper.checkConnection(mContext)) {
                try {
                    final JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("exp_cat_id", mExp_id);
                    SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localLoginSP.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);// 将cookie塞入请求的头信息中
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The JSON body travels URL-encoded in the "value" query parameter of a GET.
                    // For example, {"exp_cat_id":12} becomes %7B%22exp_cat_id%22%3A12%7D.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/show_expression_cat?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");

                    if (strResult == null) {
                        return null;
                    }

                    JSONObject jsonObject = new JSONObject(strResult);
                    boolean status = jsonObject.getBoolean("status");

                    if (status) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        // This runs on a background thread but writes the activity's expInfo and
                        // isFav fields. onPostExecute runs after doInBackground finishes and reads
                        // them there.
                        expInfo.setId(mExp_id);
                        expInfo.setName(jsonResult.isNull("name") ? "" : jsonResult.getString("name"));
                        expInfo.setIcon_path(jsonResult.isNull("banner_path") ? "" : jsonResult.getString("banner_path"));
                        expInfo.setDescription(jsonResult.isNull("description") ? "" : jsonResult.getString("description"));
                        // A missing "act" gives type 0, so the pack is treated as free.
                        expInfo.setType(jsonResult.isNull("act") ? 0 : jsonResult.getInt("act"));
                        expInfo.setIsFav(jsonResult.isNull("collected") ? 0 : jsonResult.getInt("collected"));
                        // isFav gets the same value as the pack's stored fav state, so the first
                        // collect tap toggles from the server state.
                        isFav = jsonResult.isNull("collected") ? 0 : jsonResult.getInt("collected");
                        expInfo.setKind_id(jsonResult.isNull("kind_id") ? 0 : jsonResult.getInt("kind_id"));
                        expInfo.setKind_name(jsonResult.isNull("kind_name") ? "" : jsonResult.getString("kind_name"));
                        expInfo.setRelated_id(jsonResult.isNull("related_id") ? 0 : jsonResult.getInt("related_id"));
                        expInfo.setTips(jsonResult.isNull("tips") ? "" : jsonResult.getString("tips"));
                        // "data" is the required punch count and "user_data" is the user's count
                        // so far. setPunch turns them into progress text and a percentage.
                        expInfo.setNeed_times(jsonResult.isNull("data") ? 0 : jsonResult.getInt("data"));
                        expInfo.setUser_times(jsonResult.isNull("user_data") ? 0 : jsonResult.getInt("user_data"));
                        expInfo.setTheme_id(jsonResult.isNull("theme_id") ? 0 : jsonResult.getInt("theme_id"));
                        expInfo.setTheme_name(jsonResult.isNull("theme_name") ? "" : jsonResult.getString("theme_name"));
                        expInfo.setBind_id(jsonResult.isNull("bind_id") ? 0 : jsonResult.getInt("bind_id"));

                        // A missing "list" throws before the list is created. The catch below then
                        // leaves the result null, and the screen closes.
                        JSONArray jsonArrayPreview = jsonResult.getJSONArray("list");
                        listExpressionsData = new ArrayList<ExpSubData>();
                        for (int i1 = 0; i1 < jsonArrayPreview.length(); i1++) {
                            ExpSubData info = new ExpSubData();
                            JSONObject jsonItem = jsonArrayPreview.getJSONObject(i1);
                            // Every sticker gets the pack id as its cat id. path_t fills both
                            // thumbnail fields, and "path" becomes the large image path.
                            info.setCat_id(expInfo.getId());
                            info.setId(jsonItem.isNull("exp_id") ? 0 : jsonItem.getInt("exp_id"));
                            info.setPath_thumb(jsonItem.isNull("path_t") ? "" : jsonItem.getString("path_t"));
                            info.setPath_big(jsonItem.isNull("path") ? "" : jsonItem.getString("path"));
                            info.setPath_thumb_url(jsonItem.isNull("path_t") ? "" : jsonItem.getString("path_t"));
                            listExpressionsData.add(info);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return listExpressionsData;
        }

        @Override
        protected void onPostExecute(ArrayList<ExpSubData> result) {
            // A null result shows a network or load-failure toast and closes the screen. An empty
            // list is not null and still shows the pack.
            if (result == null) {
                // 无法获取表情包提示
                if (!Helper.checkConnection(mContext)) {
                    Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "无法获取表情包", Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {

                isLoaded = true;
                loading_layout.setVisibility(View.GONE);
                exp_content_scroll.setVisibility(View.VISIBLE);
                // Any type above 0 goes through setPunch. Type 0 shows the tips text and unlocks
                // the stickers.
                if (expInfo.getType() > free_Type) {
                    setPunch();
                } else {
                    expressions_show_status.setText(expInfo.getTips());
                    expressions_show_status.setVisibility(View.VISIBLE);
                    isUse = true;
                }

                // A missing banner_path was stored as "" by the task. In that case the fixed
                // avatar resource is shown instead.
                if (!expInfo.getIcon_path().equals("")) {
                    expressions_show_cover.setTag(expInfo.getIcon_path());
                    ImageCacheManager.loadImage(expInfo.getIcon_path(), ImageCacheManager.getImageListener(expressions_show_cover, mDefaultDrawable, mDefaultDrawable, expInfo.getIcon_path()));
                } else {
                    expressions_show_cover.setImageResource(R.drawable.avatar_3);
                }
                expression_show_expert.setText(expInfo.getDescription());
                expression_show_name.setText(expInfo.getName());
                action_bar_name.setText(expInfo.getName());
                // With no stickers, the grid, exist check and overlay state are left untouched;
                // downLoadAll stays false and the download button does nothing.
                if (!result.isEmpty()) {
                    setExpPreview(result);
                    // The full list is assigned after the grid is built. The exist checks then
                    // fill downLoad_expList_exist one sticker at a time.
                    downLoad_expList_all = result;
                    for (int i = 0; i < downLoad_expList_all.size(); i++) {
                        downLoadCheck(downLoad_expList_all.get(i));
                    }
                    // Example: 8 stickers with 8 found on disk marks the pack as downloaded, so
                    // the button shows only its hint from then on.
                    if (downLoad_expList_all.size() == downLoad_expList_exist.size()) {
                        exp_download_btn.setText("已下载");
                        downLoadAll = true;
                    }
                }


                // The first-time overlay is scheduled only for usable packs, 100 ms after the
                // content becomes visible.
                if (isUse) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMaskTipsView();
                        }
                    }, 100);
                }

            }
        }
    }

    private class DownLoadAllTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * The list given at construction is downLoad_expList_need, which is the same object as
         * downLoad_expList_all.
         */
        private ArrayList<ExpSubData> downListExpData;
        /**
         * expSubInfo, filePath and fileName are overwritten for each sticker in turn.
         */
        private ExpSubData expSubInfo;
        private String filePath;
        private String fileName;

        public DownLoadAllTask(ArrayList<ExpSubData> downListExp) {
            this.downListExpData = downListExp;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            // Returns false straight away when offline, and also mid-run when the connection drops
            // before a sticker. onPostExecute then shows the no-network toast.
            if (Helper.checkConnection(mContext)) {
                try {
                    for (int i = 0; i < downListExpData.size(); i++) {
                        // Cancellation is checked only between stickers; a file already being
                        // copied finishes first.
                        if (isCancelled()) break;
                        if (Helper.checkConnection(mContext)) {
                            expSubInfo = downListExpData.get(i);
                            String mUrl = expSubInfo.getPath_big();
                            int mExpCatId = expSubInfo.getCat_id();
                            // Only the last path segment of the URL is used, as the local file
                            // name. Example: a url ending in /a/b.png is saved as b.png.
                            File file = new File(mUrl);
                            URL url = new URL(mUrl);
                            HttpURLConnection c = (HttpURLConnection) url.openConnection();
                            c.setRequestMethod("GET");
                            c.setDoOutput(false);
                            c.connect();
                            c.getContentLength();
                            // The directory is created first. getExternalFilesDir with the same
                            // relative path then gives the absolute folder, one per pack id.
                            Helper.checkAndCreateDirectory(Base.downloadDir(12) + "/y7dCat" + mExpCatId);
                            File fileDir = mContext.getExternalFilesDir(Base.downloadDir(12) + "/y7dCat" + mExpCatId);
                            FileOutputStream f = new FileOutputStream(new File(fileDir.getPath(), file.getName()));
                            InputStream in = c.getInputStream();
                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            long total = 0;
                            // Copies the response in 1 KB chunks until read returns a value of 0
                            // or below.
                            while ((len1 = in.read(buffer)) > 0) {
                                total += len1;
                                f.write(buffer, 0, len1);
                            }
                            filePath = fileDir.getPath() + "/" + file.getName();
                            fileName = file.getName();
                            in.close();
                            f.close();
                            expSubInfo.setPic_path(filePath);
                            // This lookup matches exp_id only, so a row saved by any user counts.
                            // A new row is still inserted with the current uid.
                            Cursor cursor = dbHelper.query("TBL_ExpPaster", null, "exp_id = ?", new String[]{String.valueOf(expSubInfo.getId())}, null, null, null);
                            if (cursor.moveToFirst()) {
                                String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
                                int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
                                String exp_big_path = cursor.getString(cursor.getColumnIndex("big_path"));
                                // Same rule as the single-sticker download: a differing big_path
                                // deletes the old file and rewrites the row. An equal one leaves
                                // the row unchanged.
                                if ((expSubInfo.getId() == exp_id) && (!expSubInfo.getPath_big().equals(exp_big_path))) {
                                    FileUtil.deleteFile(folder_path);
                                    ContentValues cv = new ContentValues();
                                    cv.put("name", expSubInfo.getName());
                                    cv.put("path", expSubInfo.getPath());
                                    cv.put("thumb_path", expSubInfo.getPath_thumb_url());
                                    cv.put("big_path", expSubInfo.getPath_big());
                                    cv.put("folder_path", expSubInfo.getPic_path());
                                    dbHelper.update("TBL_ExpPaster", cv, "exp_id = ?", new String[]{String.valueOf(expSubInfo.getId())});
                                }
                            } else {
                                SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                                int user_id = Integer.parseInt(localLoginSP.getString("uid", "0"));
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", user_id);
                                cv.put("exp_id", expSubInfo.getId());
                                cv.put("exp_cat_id", expSubInfo.getCat_id());
                                cv.put("name", expSubInfo.getName());
                                cv.put("path", expSubInfo.getPath());
                                cv.put("thumb_path", expSubInfo.getPath_thumb_url());
                                cv.put("big_path", expSubInfo.getPath_big());
                                cv.put("folder_path", expSubInfo.getPic_path());
                                dbHelper.insert("TBL_ExpPaster", cv);
                            }
                            cursor.close();
                            expSubInfo.setExist(true);
                            // Reports sticker i as saved. onProgressUpdate adds it to the exist
                            // list and advances the counter on the main thread.
                            publishProgress(1, i);

                            // The same record post as UpStickerRecordTask, repeated for each
                            // sticker until the server answers true. Errors are caught here so one
                            // failed post does not stop the download loop.
                            if (!downLoadUp) {
                                try {
                                    JSONObject jsonHttpBody = new JSONObject();
                                    JSONArray jsonArray = new JSONArray();
                                    if (jsonHttpBody != null) {
                                        jsonHttpBody.put("article_id", 0);
                                        jsonHttpBody.put("ostype", 2);
                                        jsonArray.put(mExpCatId);
                                        jsonHttpBody.put("exp_cat_id_arr", jsonArray);
                                    }
                                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                                    String cookie = localSharedPreferences.getString("cookie", null);
                                    if (cookie != null) {
                                        HttpUtil.setHttpHead("Cookie", cookie);
                                    }
                                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                                    // Example body before encoding:
                                    // {"article_id":0,"ostype":2,"exp_cat_id_arr":[12]}, sent as a
                                    // form field named value.
                                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/post_sticker_record", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                                    if (strResult == null) {
                                        downLoadUp = false;
                                    } else {
                                        JSONObject jsonObject = new JSONObject(strResult);
                                        downLoadUp = jsonObject.getBoolean("result");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Losing the connection before a sticker ends the run with false.
                            // Stickers already saved keep their rows and exist flags.
                            return false;
                        }

                    }
                    // Reaching here means the loop ended, either after the last sticker or by the
                    // cancellation break. A cancelled run is not delivered to onPostExecute.
                    flag = true;
                } catch (Exception e) {
                    // Any failure in downloading, writing or the database ends the whole run with
                    // false.
                    e.printStackTrace();
                    flag = false;
                }

            } else {
                return false;
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each progress value 1 stands for one sticker, given by its index, that was saved and
            // recorded. Adding it to the exist list means a later press on the download button
            // drops it from the list.
            if (values[0] == 1) {
                ExpSubData expSubInfo = downListExpData.get(values[1]);
                if (expSubInfo.getExist()) {
                    downLoad_expList_exist.add(expSubInfo);
                    // Adds values[0], which is always 1. Example: with needCount 7, the third
                    // saved sticker shows 3/7.
                    needingCount = needingCount + values[0];
                    exp_download_progress_value.setText("当前下载进度：" + needingCount + "/" + needCount);
                    exp_download_progress_bar.setProgress(needingCount);
                    // The refresh-kind broadcast is sent at most once. It is sent only if a record
                    // had already been accepted when a sticker was saved.
                    if (downLoadUp && !isSendBroadKind) {
                        sendBroadRefreshKind();
                        isSendBroadKind = true;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success fills the bar to needCount and marks the pack as fully downloaded.
            if (result) {
                exp_download_progress_value.setText("当前下载进度：" + needCount + "/" + needCount);
                exp_download_progress_bar.setProgress(needCount);
                exp_download_btn.setText("已下载");
                downLoadAll = true;
                Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
            } else if (!Helper.checkConnection(mContext)) {
                // On failure the button is reset for a resume and a toast explains why, either no
                // network or no data. This is skipped if the pack was already complete.
                downLoadAllTask.cancel(true);
                if (!downLoadAll) {
                    Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                    exp_download_btn.setText("继续下载");
                    downLoading = false;
                }
            } else {
                downLoadAllTask.cancel(true);
                if (!downLoadAll) {
                    Toast.makeText(mContext, "无法获取数据", Toast.LENGTH_SHORT).show();
                    exp_download_btn.setText("继续下载");
                    downLoading = false;
                }
            }
        }
    }

    /**
     * Posts one sticker-use record for the pack, with the same body as the bulk task's post. The
     * result sets downLoadUp, so later uses skip the post.
     */
    private class UpStickerRecordTask extends AsyncTask<String, Integer, Boolean> {
        int exp_cat_id;

        public UpStickerRecordTask(int expCat_id) {
            this.exp_cat_id = expCat_id;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean isSuccess = false;
            // Offline, or when the helper returns null, the task reports false and downLoadUp is
            // cleared.
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    if (jsonHttpBody != null) {
                        jsonHttpBody.put("article_id", 0);
                        jsonHttpBody.put("ostype", 2);
                        jsonArray.put(exp_cat_id);
                        jsonHttpBody.put("exp_cat_id_arr", jsonArray);
                    }
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The pack id is the only entry in exp_cat_id_arr; article_id is sent as 0 and
                    // ostype as 2.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/post_sticker_record", "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
                    if (strResult == null) {
                        isSuccess = false;
                    } else {
                        JSONObject jsonObject = new JSONObject(strResult);
                        isSuccess = jsonObject.getBoolean("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // The flag follows each result. A true reply stops both this task and the bulk
            // download from posting again in this activity.
            if (result) {
                downLoadUp = true;
            } else {
                downLoadUp = false;
            }
        }
    }
}
