/*
 * Builds a single edited picture from a photo. A worker task decodes the background photo. The
 * user then stacks sticker views and text-bubble views inside a square FrameLayout one
 * screen-width wide, may add a bundled frame or a downloaded interaction frame, and may run the
 * TuSdk multi-edit component to change the photo. Sticker packs are read from local SQLite tables
 * by CheckExpExistTask, which fills a row of pack tabs and a paged grid of thumbnails. Stickers
 * can also arrive through a broadcast or a pending sticker held on MyApplication. On "next",
 * drawNewBitmap flattens every layer into one bitmap on the application and collects name and id
 * lists for the publish screen. Selection state for the "mine" sticker page lives in shared
 * fields, and other screens read it through the static instance and the getters.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMainActivity;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMineFragment;
import com.evlevel.fanspiedemo.expmall.fragment.ExpMallMinePageFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.adapter.ExpViewPagerAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.LocalExpData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.PhotoFromFlag;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ExpressionsImageListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.BackPhotoImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.BlurImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ExpressionImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.FrameImageView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package003Edit.ContainPackage003EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package004Edit.ContainPackage004EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package005Edit.ContainPackage005EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package006Edit.ContainPackage006EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package007Edit.ContainPackage007EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package008Edit.ContainPackage008EditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowAllFrameDialog;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowAllTextDialog;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.ContainEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.transEdit.ContainTransEditFrameLayout;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.impl.view.widget.TuProgressHub;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * 编辑图片
 */
@Deprecated
public class EditBitmapActivity extends FragmentActivity implements ExpMallMineFragment.OnViewPagerSelectedListener {

    /**
     * Request and result codes. changeBackImage starts the main screen with EditReqCode, and
     * onActivityResult only swaps the photo when both EditReqCode and Result_OK (102) come back.
     */
    public static final int NormalReqCode = 100;
    public static final int EditReqCode = 101;
    /**
     * Prefixes for view tags: a frame with id "003" is tagged "f100003", and a text layout with id
     * "002" is tagged "t100002". drawNewBitmap copies these tags into mListInternalName.
     */
    private static final String FRAME_FLAG = "f100";
    private static final String TEXT_FLAG = "t100";
    public static final int Result_OK = 102;
    public static final int Result_Cancel = 103;
    /**
     * Assigned in onCreate so that other screens can reach the live editor; it holds the most
     * recently created instance.
     */
    public static EditBitmapActivity instance = null;

    /**
     * View references bound in init by findViewById; every handler below assumes init has run.
     */
    private RelativeLayout edit_bitmap_back_btn;
    private FrameLayout next_btn;
    private BlurImageView blur_image;
    private FrameLayout edit_square_super_frame; //可编辑的正方形图像界面
    private BackPhotoImageView new_photo;
    private RelativeLayout add_expression;
    private RelativeLayout add_other;
    private RelativeLayout add_text;
    private RelativeLayout add_frame;
    private RelativeLayout add_filter;
    private RelativeLayout add_expression_layout;
    private RelativeLayout add_expressions_space_layout;
    private RelativeLayout show_all_expression_layout;
    private LinearLayout expression_children_views_linear;
    private FrameLayout expressions_add_category_btn;
    private ViewPager expressions_content_viewpager;
    private LinearLayout expressions_viewpager_navigator;
    private TextView expressions_name_label;
    private FrameLayout bitmap_edit_background_layout;
    private FrameLayout edit_bitmap_parent_layout;
    private ImageView exp_has_new;
    private ImageView camera_interact_comic_frame; //摄影互动漫画框
    private LinearLayout edit_bitmap_btn_layout;
    private FrameImageView frame_contain_view; //加载框的布局
    private ShowAllFrameDialog showAllFrameDialog;
    private ShowAllTextDialog showAllTextDialog;
    /**
     * Adapter and page list for the sticker grid; both are rebuilt on each setViewPagerContent
     * call.
     */
    private ExpViewPagerAdapter expViewPagerAdapter;
    private ArrayList<View> listExpViews;
    private RelativeLayout exp_mall_mine_fragment_layout;
    private RelativeLayout exp_mall_mine_fragment_back_btn;
    private ExpMallMinePageFragment exp_mall_mine_fragment;

    /**
     * Codes that describe the current composition: "_filter_"-prefixed filter codes from the TuSdk
     * editor, the frame tag, an "e"+category and sticker id pair for each sticker, and text-layout
     * tags. drawNewBitmap rebuilds it except for the filter entries.
     */
    private ArrayList<String> mListInternalName;
    /**
     * Distinct sticker ids on the canvas. drawNewBitmap adds each id once, deleting a sticker
     * removes its id by value, and removeAllAddedView clears the list.
     */
    private ArrayList<Integer> mListExpIds;

    /**
     * Listeners given to every text layout and sticker view so that deleting or touching one can
     * change the shared canvas and the selection of its siblings.
     */
    private ContainEditListener containEditListener;
    private ExpressionsImageListener expressionsImageListener;

    /**
     * Ids of sticker packs that already have a tab, so CheckExpExistTask does not add a pack
     * twice. The background task reads and appends to this list, and removeExp takes ids out.
     */
    private ArrayList<Integer> hasLoadedId;
    private Context mContext;
    /**
     * Registered in init and unregistered in onDestroy; it receives stickers picked in the sticker
     * mall.
     */
    private AddBitmapToFrameBroadcastReceiver addBitmapToFrameBR;
    private MyApplication myApp;
    /**
     * Source of the current background, written by InitBackgroundImageTask. removeAllAddedView
     * reloads this photo, and deleteTempFile checks the flag. The StringBuffer is changed in
     * place, so the reference stays the same.
     */
    private int ori_photo_from;
    private StringBuffer ori_photo_path;
    private int screenWidth;
    private int screenHeight;
    private Drawable mDefaultDrawable;
    private SharedPreferences localLoginSP = null;
    private int mUserId;

    private String topic_title;
    private int topic_id;

    /**
     * Topic values copied from the main screen in onCreate. A topic_exp_id above 0 steers exp_jump
     * and tab order, and isTopicExpExist is set by topicExp when the user already owns that pack.
     */
    private boolean isFirstShowExp = true;
    private int currentExpId = 0;
    private int topic_exp_id;
    private boolean isTopicExpExist = false;
    private int topic_exp_kind_id;
    /**
     * Server answer from CheckUserExpKind about whether the user has a sticker kind. It stays
     * false until the task finishes, so an early checkExpCatExist sees false.
     */
    private boolean checkUserKind = false;
    private int exp_ID;
    /**
     * Category ids recorded when a sticker comes from a broadcast or a pending sticker;
     * clearCacheExpCatId resets them.
     */
    private int IntentExpID = 0;
    private int IntentShowExpID = 0;
    private int from_activity;


    /**
     * Page, kind and category handed to the "mine" sticker page through the getters. createExp
     * sets mineKindPage to 1 when no sticker is pending, and setLastPageSelected puts it back to
     * 0.
     */
    private int mineKindPage = 0;
    private int mineCatPage = 0;
    private int mineKindId = 0;
    private int mineCatId = 0;
    /**
     * Makes checkExpCatExist restore the remembered category only the first time the mine page
     * opens.
     */
    private boolean isClickMallExp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, which binds every view by id.
        setContentView(R.layout.activity_edit_bitmap);

        // Published early so that screens started from init can already find this editor.
        instance = this;

        // The topic values are read before init on purpose: topicExp and exp_jump, both reached
        // from init or later, depend on topic_exp_id and topic_exp_kind_id. If the main screen is
        // gone, the fields keep their defaults of 0 or null.
        if (JoshinMainActivity.instance != null) {
            topic_id = JoshinMainActivity.instance.getTopicId();
            topic_title = JoshinMainActivity.instance.getTopicTitle() == null ? "" : JoshinMainActivity.instance.getTopicTitle();
            topic_exp_id = JoshinMainActivity.instance.getTopicExpId();
            topic_exp_kind_id = JoshinMainActivity.instance.getExpKindId();
            exp_ID = JoshinMainActivity.instance.getExpId();
        }

        init();
    }

    private void init() {
        this.mContext = this;
        this.myApp = (MyApplication) this.getApplication();
        CheckApplication checkApplication = new CheckApplication(this);
        checkApplication.restartApp(myApp.isNormal());
        // The stored uid is a string. When no one is logged in, the default "0" gives mUserId 0. A
        // stored value that is not numeric would make parseInt throw here.
        localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
        screenWidth = Base.getScreenWidthPx(this);
        screenHeight = Base.getScreenHeightPx(this);
        hasLoadedId = new ArrayList<Integer>();

        // Listens for the mall's add-sticker action for the life of the activity; onDestroy
        // unregisters it.
        addBitmapToFrameBR = new AddBitmapToFrameBroadcastReceiver();
        IntentFilter addIntentFilter = new IntentFilter();
        addIntentFilter.addAction("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
        mContext.registerReceiver(addBitmapToFrameBR, addIntentFilter);

        bitmap_edit_background_layout = (FrameLayout) findViewById(R.id.bitmap_edit_background_layout);
        edit_bitmap_back_btn = (RelativeLayout) findViewById(R.id.edit_bitmap_back_btn);
        next_btn = (FrameLayout) findViewById(R.id.next_btn);
        blur_image = (BlurImageView) findViewById(R.id.blur_image);
        edit_square_super_frame = (FrameLayout) findViewById(R.id.edit_square_super_frame);
        new_photo = (BackPhotoImageView) findViewById(R.id.new_photo);
        add_expression = (RelativeLayout) findViewById(R.id.add_expression_btn);
        add_text = (RelativeLayout) findViewById(R.id.add_text_btn);
        add_other = (RelativeLayout) findViewById(R.id.add_other_btn);
        add_frame = (RelativeLayout) findViewById(R.id.add_frame_btn);
        add_filter = (RelativeLayout) findViewById(R.id.add_filter_btn);
        add_expression_layout = (RelativeLayout) findViewById(R.id.add_expressions_layout);
        show_all_expression_layout = (RelativeLayout) findViewById(R.id.show_all_expressions_layout);
        add_expressions_space_layout = (RelativeLayout) findViewById(R.id.add_expressions_space_layout);
        expression_children_views_linear = (LinearLayout) findViewById(R.id.expressions_children_views_linear);
        expressions_add_category_btn = (FrameLayout) findViewById(R.id.expressions_add_category_btn);
        expressions_content_viewpager = (ViewPager) findViewById(R.id.expressions_content_viewpager);
        expressions_viewpager_navigator = (LinearLayout) findViewById(R.id.expressions_viewpager_navigator);
        expressions_name_label = (TextView) findViewById(R.id.expressions_name_label);
        exp_has_new = (ImageView) findViewById(R.id.exp_has_new);
        edit_bitmap_parent_layout = (FrameLayout) findViewById(R.id.edit_bitmap_parent_layout);
        edit_bitmap_btn_layout = (LinearLayout) findViewById(R.id.edit_bitmap_btn_layout);
        frame_contain_view = (FrameImageView) findViewById(R.id.frame_contain_view);
        camera_interact_comic_frame = (ImageView) findViewById(R.id.camera_interact_comic_frame);
        exp_mall_mine_fragment_layout = (RelativeLayout) findViewById(R.id.exp_mall_mine_fragment_layout);
        exp_mall_mine_fragment_back_btn = (RelativeLayout) findViewById(R.id.exp_mall_mine_fragment_back_btn);
        exp_mall_mine_fragment = (ExpMallMinePageFragment) getSupportFragmentManager().findFragmentById(R.id.exp_mall_mine_fragment);

        findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));

        // The editing square is screenWidth by screenWidth and centered. drawNewBitmap renders the
        // children into a bitmap of this same size, so the two sizes must stay equal.
        FrameLayout.LayoutParams paramsForEditSquare = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        paramsForEditSquare.gravity = Gravity.CENTER;
        edit_square_super_frame.setLayoutParams(paramsForEditSquare);

        mDefaultDrawable = Base.getDefaultImageDrawable(this);

        mListInternalName = new ArrayList<String>();
        mListExpIds = new ArrayList<Integer>();
        ori_photo_path = new StringBuffer();

        // Intent extras "path" and "from" pick the background photo. Decoding runs on a worker
        // thread, and the photo appears once it finishes.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) { //获取传进来的背景图
            String photo_path = bundle.getString("path");
            int photo_from = bundle.getInt("from");
            if(photo_path != null) {
                setBackgroundBitmap(photo_path, photo_from);
                // 摄影互动状态
                if(myApp.getInteractionInfo() != null) {
                    InteractionInfo interactionInfo = myApp.getInteractionInfo();

                    // Scales the interaction frame to fill the screen width and keeps its aspect
                    // ratio. For example, a 720x960 frame on a 1080-pixel screen gets scale 1.5
                    // and becomes 1080x1440.
                    float scale = (1.0f * screenWidth) / interactionInfo.getWidth(); //获取缩放比
                    int width = Math.round(interactionInfo.getWidth() * scale);
                    int height= Math.round(interactionInfo.getHeight() * scale);

                    FrameLayout.LayoutParams params_interaction_frame = new FrameLayout.LayoutParams(width, height);
                    camera_interact_comic_frame.setVisibility(View.VISIBLE);
                    camera_interact_comic_frame.setLayoutParams(params_interaction_frame);

                    // The frame URL goes into the tag and is also passed to the cache listener,
                    // which loads the image into this view with the default drawable as
                    // placeholder and error image.
                    camera_interact_comic_frame.setTag(interactionInfo.getFrame());//设置互动信息
                    ImageCacheManager.loadImage(interactionInfo.getFrame(), ImageCacheManager.getImageListener(camera_interact_comic_frame,
                            mDefaultDrawable, mDefaultDrawable, interactionInfo.getFrame()));
                }

            }
        }

        // Sticker callbacks. On delete, a tag of the form "cat,exp" (for example "12,345") takes
        // 345 out of mListExpIds. Integer.valueOf picks remove(Object), so the id is removed by
        // value and not treated as a list index.
        expressionsImageListener = new ExpressionsImageListener() {
            @Override
            public void deleteTouch(ExpressionImageView expressionImageView) {
                String internal_name =  String.valueOf(expressionImageView.getTag());
                if(!internal_name.equals("")) {
                    String []exp = internal_name.split(",");
                    if(exp.length == 2) {
                        try {
                            mListExpIds.remove(Integer.valueOf(exp[1]));
                        } catch (NumberFormatException e) {
                            // 非数字id，无需移除
                        }
                    }
                }
                // After the view is removed, any pending sticker on the application is cleared as
                // well.
                edit_square_super_frame.removeView(expressionImageView);

                if (myApp != null && myApp.getExpSubData() != null) {
                    myApp.setExpSubData(null);
                }
            }

            @Override
            public void checkTouch(ExpressionImageView expressionImageView) {
                for (int i = 0; i < edit_square_super_frame.getChildCount(); i++) {
                    View view = edit_square_super_frame
                            .getChildAt(i);
                    if (view instanceof ExpressionImageView) {

                        if (view != expressionImageView) {
                            ((ExpressionImageView) view)
                                    .setBitmapUnselected();
                        }

                    } else if (view instanceof SuperEditFrameLayout) {
                        ((SuperEditFrameLayout) view)
                                .setBitmapUnselected();
                    }
                }
            }
        };

        // Text-layout callbacks, the mirror of the sticker ones: delete removes the layout, and
        // touch deselects every other text layout and every sticker.
        containEditListener = new ContainEditListener() {

            @Override
            public void deleteEdit(SuperEditFrameLayout superEditFrameLayout) {
                edit_square_super_frame.removeView(superEditFrameLayout);
            }

            @Override
            public void checkTouch(SuperEditFrameLayout superEditFrameLayout) {
                for (int i = 0; i < edit_square_super_frame.getChildCount(); i++) {
                    View view = edit_square_super_frame
                            .getChildAt(i);
                    if (view instanceof SuperEditFrameLayout) {

                        if (view != superEditFrameLayout) {
                            ((SuperEditFrameLayout) view)
                                    .setBitmapUnselected();
                        }

                    } else if (view instanceof ExpressionImageView) {
                        ((ExpressionImageView) view)
                                .setBitmapUnselected();
                    }
                }

            }
        };

        //查询用户是否有表情种类
        CheckUserExpKind checkUserExpKind = new CheckUserExpKind(mContext);
        // Runs asynchronously; the answer only lands in checkUserKind when onPostExecute runs.
        checkUserExpKind.execute();

        // Order matters here: createExp may set mineKindId and mineCatId from a pending sticker,
        // and topicExp then overrides them with the topic pack if the user owns it.
        initBtnClickListener();
        initExpViewPager();
        initAllTextDialog();
        createExp();
        topicExp();

        // A progress status stays up until mFilterManagerDelegate reports that the filter manager
        // is ready.
        TuProgressHub.setStatus(this, TuSdkContext.getString("lsq_initing"));

        TuSdk.checkFilterManager(mFilterManagerDelegate);

        showMaskTipsView();
    }

    /**
     * Looks in TBL_ExpPaster for one row of this user with exp_cat_id equal to the topic pack. If
     * such a row exists, the mine page is preselected on that pack and isTopicExpExist lets
     * exp_jump open it directly.
     */
    private void topicExp() {
        if(topic_exp_id > 0) {
            DBHelper dbHelper = new DBHelper(mContext, "DB_ExpPaster.db",
                    " create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
                    "TBL_ExpPaster",
                    DataBaseInfo.DB_ExpPaster_Ver);

            Cursor cursor = dbHelper.query("TBL_ExpPaster",
                    null,
                    "user_id = ? and exp_cat_id=?",
                    new String[] {String.valueOf(mUserId), String.valueOf(topic_exp_id)},
                    null,
                    null,
                    null,
                    "1");
            // Limit "1" means the query only tests whether a row exists; no columns are read.
            if(cursor.moveToFirst()) {
                mineKindId = topic_exp_kind_id;
                mineCatId = topic_exp_id;
                mineKindPage = 0;
                isTopicExpExist = true;
            }
            cursor.close();
            dbHelper.close();
        }
    }


    /**
     * Places a sticker that another screen left on MyApplication, tagged "cat,exp". If the sticker
     * was placed, the sticker detail screen and the mall are closed when they are still alive.
     * With nothing pending, the mine page is set to open on its second kind page.
     */
    private void createExp() {
        if(myApp != null && myApp.getExpSubData() != null) { //添加一个新的表情

            int exp_id = myApp.getExpSubData().getId();
            int cat_id = myApp.getExpSubData().getCat_id();
            String path = myApp.getExpSubData().getPic_path();
            IntentShowExpID = cat_id;
            mineKindId = myApp.getExpSubData().getKind_id();
            mineCatId = cat_id;

            // cat_id + "," + exp_id, for example 12 and 345, gives "12,345", the tag format that
            // deleteTouch and drawNewBitmap split on the comma.
            Boolean success = addExpImageView(path, cat_id + "," + exp_id);
            if(success) {
                if(ShowExpressionsActivity.instance != null) {
                    ShowExpressionsActivity.instance.finish();
                }
                if(ExpMallMainActivity.instance != null) {
                    ExpMallMainActivity.instance.finish();
                }
            }
        } else {
            // 表情添加完成后，直接进入我的表情本
            mineKindPage = 1;
        }
    }

    /**
     * Connects each toolbar button and panel area to its action.
     */
    private void initBtnClickListener() {
        edit_bitmap_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit_edited();
            }
        });
        add_expression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exp_jump();
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawNewBitmap must run before the intent is built. It fills mListInternalName
                // and mListExpIds and stores the composite on the application. Both lists are then
                // passed to PictureShowAndPublishActivity.
                drawNewBitmap();
                Intent intent = new Intent(EditBitmapActivity.this, PictureShowAndPublishActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("listInternalName", mListInternalName);
                bundle.putIntegerArrayList("listExpIds",mListExpIds);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
        add_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllTextDialog();
            }
        });

        // Consumes clicks so that taps on the panel do not reach the views behind it.
        show_all_expression_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //prevent operation behind layout
            }
        });

        // Tapping the empty area outside the panel fades the sticker panel out.
        add_expressions_space_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpressionsLayoutDisappear();
            }
        });
        // Hides the panel and opens the pack list, telling it through from_activity which screen
        // started it.
        expressions_add_category_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addExpressionsLayoutDisappear();
                Intent intent = new Intent(EditBitmapActivity.this, ListExpressionsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from_activity",FromActivityInfo.TIETIE_EDIT_BITMAP_ACTIVITY_FLAG);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        add_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore();

            }
        });
        add_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllFrameDialog();
            }
        });
        add_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditAdvanced();
            }
        });
        // Back in the mine page first leaves delete mode if it is showing, and only otherwise
        // hides the page, the same order that onKeyDown uses.
        exp_mall_mine_fragment_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( exp_mall_mine_fragment.isShowDelExp()) {
                    exp_mall_mine_fragment.delListViewVisible(false);
                } else {
                    setExpMallMineVisibility(false);
                }
            }
        });

    }

    /**
     * Two-item menu: position 0 replaces the photo, and position 1 removes every added layer and
     * restores the original photo.
     */
    private void showMore() {
        ShowMoreDialog showMoreDialog = new ShowMoreDialog(this, new String[] {"更换照片", "移除全部"});
        showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
            @Override
            public void buttonEvent(int position) {
                if(position == 0) {
                    changeBackImage();
                } else if (position == 1) {
                    removeAllAddedView();
                }
            }
        });
        showMoreDialog.showDialog();
    }

    /**
     * Negative or zero topic ids are reported as 0.
     */
    public int getTopicExpID() {
        return topic_exp_id > 0 ? topic_exp_id : 0;
    }

    /**
     * One-time tip anchored bottom right, half the screen wide minus 20dp. Its bottom margin is
     * half of the button bar height plus the text button height, which are measured heights, so
     * the views need to be laid out by then. A tap removes the tip and commits the flag.
     */
    private void showTipsView() {
        final SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);

        Boolean user_first = setting.getBoolean("is_first_start_tietie", true);

        if(user_first) {
            final FrameLayout tipFrame = new FrameLayout(this);
            FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            tipFrame.setLayoutParams(pa);

            ImageView tipImage = new ImageView(this);
            tipImage.setImageResource(R.drawable.new_edittext_tips_img);
            tipImage.setAdjustViewBounds(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round((screenWidth / 2.0f) - Helper.dip2px(this,20.0f)), FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = (edit_bitmap_btn_layout.getHeight() + add_text.getHeight()) / 2;
            tipImage.setLayoutParams(params);
            tipFrame.addView(tipImage);

            edit_bitmap_parent_layout.addView(tipFrame);

            tipFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_bitmap_parent_layout.removeView(v);
                    setting.edit().putBoolean("is_first_start_tietie", false).commit();
                }
            });
        }
    }

    /**
     * Maps the text dialog ids "001" to "008" to their layout classes. Each layout gets the shared
     * edit listener and the tag TEXT_FLAG + id. An unknown id adds nothing, and nothing is added
     * once checkAddChildrenTextCount refuses.
     */
    private void initAllTextDialog() {
        showAllTextDialog = new ShowAllTextDialog(this);
        showAllTextDialog.setClickListener(new ShowAllTextDialog.ClickListener() {
            @Override
            public void buttonEvent(String id) {
                if(checkAddChildrenTextCount()) {
                    if(id.equals("001")) { //迷你对话框
                        ContainTransEditFrameLayout containTransEditFrameLayout = new ContainTransEditFrameLayout(EditBitmapActivity.this);
                        containTransEditFrameLayout.setContainEditListener(containEditListener);
                        containTransEditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containTransEditFrameLayout);
                    } else if(id.equals("002")) {
                        ContainEditFrameLayout containEditFrameLayout = new ContainEditFrameLayout(EditBitmapActivity.this);
                        containEditFrameLayout.setContainEditListener(containEditListener);
                        containEditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containEditFrameLayout);
                    } else if(id.equals("003")) {
                        ContainPackage003EditFrameLayout containPackage003EditFrameLayout = new ContainPackage003EditFrameLayout(EditBitmapActivity.this);
                        containPackage003EditFrameLayout.setContainEditListener(containEditListener);
                        containPackage003EditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containPackage003EditFrameLayout);
                    } else if(id.equals("004")) {
                        ContainPackage004EditFrameLayout containPackage004EditFrameLayout = new ContainPackage004EditFrameLayout(EditBitmapActivity.this);
                        containPackage004EditFrameLayout.setContainEditListener(containEditListener);
                        containPackage004EditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containPackage004EditFrameLayout);
                    } else if(id.equals("005")) {
                        ContainPackage005EditFrameLayout containPackage005EditFrameLayout = new ContainPackage005EditFrameLayout(EditBitmapActivity.this);
                        containPackage005EditFrameLayout.setContainEditListener(containEditListener);
                        containPackage005EditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containPackage005EditFrameLayout);
                    } else if(id.equals("006")) {
                        ContainPackage006EditFrameLayout containPackage006EditFrameLayout = new ContainPackage006EditFrameLayout(EditBitmapActivity.this);
                        containPackage006EditFrameLayout.setContainEditListener(containEditListener);
                        containPackage006EditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containPackage006EditFrameLayout);
                    } else if(id.equals("007")) {
                        ContainPackage007EditFrameLayout containPackage007EditFrameLayout = new ContainPackage007EditFrameLayout(EditBitmapActivity.this);
                        containPackage007EditFrameLayout.setContainEditListener(containEditListener);
                        containPackage007EditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containPackage007EditFrameLayout);
                    } else if(id.equals("008")) {
                        ContainPackage008EditFrameLayout containPackage008EditFrameLayout = new ContainPackage008EditFrameLayout(EditBitmapActivity.this);
                        containPackage008EditFrameLayout.setContainEditListener(containEditListener);
                        containPackage008EditFrameLayout.setTag(TEXT_FLAG + id);
                        edit_square_super_frame.addView(containPackage008EditFrameLayout);
                    }
                }
            }
        });

    }

    /**
     * The dialog is built once in initAllTextDialog, so this only shows it.
     */
    private void showAllTextDialog() {
        if(showAllTextDialog != null) {
            showAllTextDialog.showDialog();
        }
    }

    /**
     * Walks from the last child down, because removing a view shifts the indices of the ones after
     * it. Only stickers and text layouts are removed.
     */
    private void removeAllAddedView() {
        for(int i = edit_square_super_frame.getChildCount() - 1; i >= 0; i--) {
            View view = edit_square_super_frame.getChildAt(i);
            if(view instanceof ExpressionImageView || view instanceof SuperEditFrameLayout) {
                edit_square_super_frame.removeView(view);
            }
        }
        // Clears the frame and its tag, reloads the original photo (which also drops any filter
        // edits), and empties the sticker id list.
        frame_contain_view.setTag("");
        frame_contain_view.clearBitmap();
        setBackgroundBitmap(ori_photo_path.toString(), ori_photo_from);
        mListExpIds.clear();
    }

    /**
     * Called by TuSdk when the filter manager is ready; it replaces the "initing" status set in
     * init with a success message.
     */
    private FilterManager.FilterManagerDelegate mFilterManagerDelegate = new FilterManager.FilterManagerDelegate()
    {
        @Override
        public void onFilterManagerInited(FilterManager manager)
        {
            TuProgressHub.showSuccess(EditBitmapActivity.this, TuSdkContext.getString("lsq_inited"));
        }
    };


    /**
     * Opens the TuSdk multi-edit component on the current background. When it finishes with an
     * image, that image becomes the new background, and the chosen filter code is recorded with a
     * "_filter_" prefix, which drawNewBitmap keeps across rebuilds. A null result or image leaves
     * everything unchanged.
     */
    private void openEditAdvanced(){
        TuEditMultipleComponent component = TuEditMultipleComponent.component(this, new TuSdkComponent.TuSdkComponentDelegate()
        {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
            {
                if (result == null || result.image == null) return;
                new_photo.setBitmap(result.image);
                if(result.filterWrap != null){
                    mListInternalName.add("_filter_" + result.filterWrap.getOption().code );
                    Log.i("openEditAdvanced","filter code = " + result.filterWrap.getOption().code);
                }
            }
        });
        TuSdkResult result = new TuSdkResult();
        result.image = new_photo.getImageBitmap();
        TuEditMultipleOption option = component.componentOption().editMultipleOption();

        option.setComponentClazz(TuEditMultipleFragment.class);

        // Stickers are handled by this screen, so the component's sticker module is disabled, and
        // its output is not saved to the album.
        option.disableModule(TuEditActionType.TypeSticker);
        option.setSaveToAlbum(false);

        component.componentOption().editCuterOption().setRatioType(2);

        // Only result.image is set on this new result object; its sql info and temp file fields
        // are passed through as they are.
        component.setImage(result.image)
                .setImageSqlInfo(result.imageSqlInfo)
                .setTempFilePath(result.imageFile)
                .setAutoDismissWhenCompleted(true).showComponent();
    }


    /**
     * Asks the main screen for a new photo. The answer comes back in onActivityResult under
     * EditReqCode.
     */
    private void changeBackImage() {
        Intent intent = new Intent(this, JoshinMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode", EditReqCode);
        intent.putExtras(bundle);
        startActivityForResult(intent, EditReqCode);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    /**
     * Flattens the composition. The background is scaled to Base.getEditPhotoZoomWidth() pixels
     * wide, and the frame is drawn onto it at its own pixel size. Children of the square are
     * rendered into a screenWidth square, which is then scaled by photoWidth/screenWidth and drawn
     * over the photo. The result goes to MyApplication, and the name and id lists are rebuilt
     * along the way. Nothing happens while the photo view has no bitmap.
     */
    private void drawNewBitmap() {
        if (new_photo != null) {
            Bitmap srcBitmap = new_photo.getImageBitmap();
            if (srcBitmap != null) {

                //改srcbitmap的大小，降低后面添加表情的负担
                float scale = Base.getEditPhotoZoomWidth() * 1.0f / srcBitmap.getWidth();

                Matrix matrixScale = new Matrix();
                matrixScale.postScale(scale, scale);
                // Bitmaps created with a matrix are not mutable, and Canvas needs a mutable
                // bitmap, so the result is copied as a mutable RGB_565 bitmap.
                Bitmap cloneSrcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                        srcBitmap.getHeight(), matrixScale, true).copy(Bitmap.Config.RGB_565, true);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);

                Bitmap frameBm = null;

                //加载互动边框或相框
                if(camera_interact_comic_frame.getVisibility() == View.VISIBLE) {
                    frameBm = ImgUtil.drawableToBitmap(camera_interact_comic_frame.getDrawable());
                } else if (frame_contain_view.getFrameBitmap() != null) {
                    frameBm = frame_contain_view.getFrameBitmap();
                }

                // Names from an earlier composition are dropped; filter codes are kept.
                for (int i = mListInternalName.size() - 1; i >= 0; i--) {
                    if (!mListInternalName.get(i).startsWith("_filter_")) {
                        mListInternalName.remove(i);
                    }
                }

                // A null tag is treated as ""; a frame id is only recorded when a frame was
                // applied, for example "f100003".
                String frame_id = String.valueOf(frame_contain_view.getTag() == null ? "" : frame_contain_view.getTag());

                if(!frame_id.equals("")) {
                    mListInternalName.add(frame_id);
                }

                if(frameBm != null) {
                    // The frame is drawn at the origin without scaling; save and restore leave no
                    // lasting canvas state.
                    Canvas canvas3 = new Canvas(cloneSrcBitmap);
                    canvas3.drawBitmap(frameBm, 0, 0, paint);
                    canvas3.save(Canvas.ALL_SAVE_FLAG);
                    canvas3.restore();
                }

                // 添加sticker
                Bitmap bgBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bgBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
                // Children are drawn in child order, so views added later cover earlier ones. Each
                // one is deselected before view.draw, so the render shows its unselected state.
                for (int i = 0; i < edit_square_super_frame.getChildCount(); i++) {
                    View view = edit_square_super_frame
                            .getChildAt(i);
                    if (view instanceof ExpressionImageView) {


                        // A sticker tag such as "12,345" adds "e12" and "345" to the names and
                        // adds 345 to mListExpIds only if it is not already there.
                        String internal_name =  String.valueOf(view.getTag());
                        if(!internal_name.equals("")) {
                            String []exp = internal_name.split(",");
                            if(exp.length == 2) {
                                mListInternalName.add("e" + exp[0]);
                                mListInternalName.add(exp[1]);

                                if(!mListExpIds.contains(Integer.parseInt(exp[1]))) {
                                    mListExpIds.add(Integer.parseInt(exp[1]));
                                }
                            }

                        }

                        ((ExpressionImageView) view)
                                .setBitmapUnselected();
                    } else if (view instanceof SuperEditFrameLayout) {
                        ((SuperEditFrameLayout) view)
                                .setBitmapUnselected();
                        // A text layout contributes its tag, for example "t100002".
                        String internal_name =  String.valueOf(view.getTag());
                        if(!internal_name.equals("")) {
                            mListInternalName.add(internal_name);
                        }
                    }

                    view.draw(canvas);
                }
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();

                //恢复成原始比例
                float zoomSize = 1.0F * cloneSrcBitmap.getWidth() / bgBitmap.getWidth();
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.postScale(zoomSize, zoomSize);
                Bitmap scaleBmp = Bitmap.createBitmap(bgBitmap, 0, 0,
                        bgBitmap.getWidth(), bgBitmap.getHeight(), scaleMatrix, true);

                Canvas canvas2 = new Canvas(cloneSrcBitmap);
                canvas2.drawBitmap(scaleBmp, 0, 0, paint);
                canvas2.save(Canvas.ALL_SAVE_FLAG);
                canvas2.restore();

                // The temporary bitmaps are recycled. The composite stays alive on the application
                // until recycleIntentBitmap releases it.
                scaleBmp.recycle();
                bgBitmap.recycle();

                myApp.setIntentBitmap(cloneSrcBitmap);

            }
        }
    }

    /**
     * The back key closes the topmost layer first: the sticker panel, then the mine page (leaving
     * delete mode before hiding it), and otherwise it asks whether to quit. Other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = true;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && add_expression_layout.getVisibility() == View.VISIBLE) {
            addExpressionsLayoutDisappear();
        } else if(keyCode == KeyEvent.KEYCODE_BACK
                && exp_mall_mine_fragment_layout.getVisibility() == View.VISIBLE) {
            if(exp_mall_mine_fragment.isShowDelExp()) {
                exp_mall_mine_fragment.delListViewVisible(false);
            } else {
                setExpMallMineVisibility(false);
            }
        } else if(keyCode == KeyEvent.KEYCODE_BACK){
            quit_edited();
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    // 退出编辑
    private void quit_edited() {
        new AlertDialog.Builder(this).setMessage("是否放弃编辑?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myApp.recycleIntentBitmap();
                        Intent backIntent = new Intent(EditBitmapActivity.this, JoshinMainActivity.class); //应该只能放回主页
                        startActivity(backIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                        finish();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_bitmap, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not acted on; every item goes to the default handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Decoding happens on a worker thread, and new_photo changes only if the task returns a
     * bitmap.
     */
    public void setBackgroundBitmap(String photo_path, int photo_from) {
        InitBackgroundImageTask initBackgroundImageTask = new InitBackgroundImageTask(photo_path, photo_from);
        initBackgroundImageTask.execute();
    }

    /**
     * Sizes the sticker grid as five columns with 40dp of total horizontal margin (10 + 4×5 + 10)
     * and three rows plus 30dp. For example, on a 1080-pixel screen where 40dp is 120 pixels, each
     * cell is 192 pixels and the pager is 576 pixels plus 30dp tall.
     */
    private void initExpViewPager() {
        listExpViews = new ArrayList<>();
        int imageWidth = Math.round((screenWidth - Helper.dip2px(this, 40.0f)) / 5.0f);

        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, imageWidth * 3
                + Helper.dip2px(this, 30.0f));
        expressions_content_viewpager.setLayoutParams(viewPagerParams);
    }


    /**
     * Lays the thumbnails out in pages of 15 (three rows of five). The three lists must be
     * parallel: index i in each refers to the same sticker. Each cell adds its sticker at full
     * size when tapped.
     */
    private void setViewPagerContent(final ArrayList<String> listPath, ArrayList<Bitmap> listThumb, final ArrayList<String> listInternalName) {
        expViewPagerAdapter = new ExpViewPagerAdapter();
        expressions_content_viewpager.setAdapter(expViewPagerAdapter);

        listExpViews.clear();

        int imageWidth = Math.round((screenWidth - Helper.dip2px(this, 40.0f)) / 5.0f);
        LinearLayout.LayoutParams imageLeftParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        LinearLayout.LayoutParams imageRightParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        imageLeftParams.leftMargin = Helper.dip2px(this, 10.0f);
        imageParams.leftMargin = Helper.dip2px(this, 5.0f);
        imageRightParams.leftMargin = Helper.dip2px(this, 5.0f);
        imageRightParams.rightMargin = Helper.dip2px(this, 10.0f);
        int count = listThumb.size();
        // For example, 37 thumbnails give page = 3 and mod = 7, so two full pages and one page of
        // 7. For 30, mod is 0 and the loop builds three full pages. For 0, nothing is built and
        // the indicator block below is skipped.
        final int page = (int) Math.ceil(count / 15.0f);
        int mod = count % 15;

        for (int p = 0; p < (mod == 0 ? page : page - 1); p++) {
            LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.expression_table_layout, null);
            ImageView[] imageViews = new ImageView[15];
            imageViews[0] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image1);
            imageViews[1] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image2);
            imageViews[2] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image3);
            imageViews[3] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image4);
            imageViews[4] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image5);
            imageViews[5] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image6);
            imageViews[6] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image7);
            imageViews[7] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image8);
            imageViews[8] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image9);
            imageViews[9] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image10);
            imageViews[10] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image11);
            imageViews[11] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image12);
            imageViews[12] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image13);
            imageViews[13] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image14);
            imageViews[14] = (ImageView) convertView
                    .findViewById(R.id.expression_view_pager_item_image15);

            for (int i = 0; i < 15; i++) {
                // The first column gets a 10dp left margin and the last column a 10dp right
                // margin, matching the 40dp subtracted in the width calculation.
                if (i == 0 || i == 5 || i == 10) {
                    imageViews[i].setLayoutParams(imageLeftParams);
                } else if (i == 4 || i == 9 || i == 14) {
                    imageViews[i].setLayoutParams(imageRightParams);
                } else {
                    imageViews[i].setLayoutParams(imageParams);
                }

                imageViews[i].setImageBitmap(listThumb.get(p * 15 + i));
                imageViews[i].setVisibility(View.VISIBLE);
                imageViews[i].setBackgroundResource(R.drawable.add_exp_item_selector);
                imageViews[i].setTag(listInternalName.get(p * 15 + i));
                // The loop indices are copied into finals so that each click listener keeps its
                // own cell position.
                final int finalP = p;
                final int finalI = i;
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addExpImageView(listPath.get(finalP * 15 + finalI), listInternalName.get(finalP * 15 + finalI));
                    }
                });
            }
            listExpViews.add(convertView);
        }

        if (mod > 0) {
            LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.expression_table_layout, null);
            ImageView[] imageViews = new ImageView[mod];
            // The cases fall through on purpose: starting at case mod, the switch fills indices
            // mod-1 down to 0, so mod 3 binds cells 3, 2 and 1 to indices 2, 1 and 0. Cells after
            // mod keep whatever the layout declares.
            switch (mod) {
                case 14:
                    imageViews[13] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image14);
                case 13:
                    imageViews[12] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image13);
                case 12:
                    imageViews[11] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image12);
                case 11:
                    imageViews[10] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image11);
                case 10:
                    imageViews[9] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image10);
                case 9:
                    imageViews[8] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image9);
                case 8:
                    imageViews[7] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image8);
                case 7:
                    imageViews[6] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image7);
                case 6:
                    imageViews[5] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image6);
                case 5:
                    imageViews[4] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image5);
                case 4:
                    imageViews[3] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image4);
                case 3:
                    imageViews[2] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image3);
                case 2:
                    imageViews[1] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image2);
                case 1:
                    imageViews[0] = (ImageView) convertView
                            .findViewById(R.id.expression_view_pager_item_image1);
                default:
                    break;
            }
            for (int i = 0; i < mod; i++) {
                if (i == 0 || i == 5 || i == 10) {
                    imageViews[i].setLayoutParams(imageLeftParams);
                } else if (i == 4 || i == 9 || i == 14) {
                    imageViews[i].setLayoutParams(imageRightParams);
                } else {
                    imageViews[i].setLayoutParams(imageParams);
                }

                // (page - 1) * 15 is the first index of the last page, for example 30 when page is
                // 3.
                imageViews[i].setImageBitmap(listThumb.get((page - 1) * 15 + i));
                imageViews[i].setVisibility(View.VISIBLE);
                imageViews[i].setBackgroundResource(R.drawable.add_exp_item_selector);
                imageViews[i].setTag(listInternalName.get((page - 1) * 15 + i));
                final int finalI = i;
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addExpImageView(
                                listPath.get((page - 1) * 15 + finalI),
                                listInternalName.get((page - 1) * 15 + finalI));
                    }
                });
            }
            listExpViews.add(convertView);
        }

        // One dot per page, with only the first enabled. The 20 left margin is raw pixels, not dp.
        if(listExpViews.size() > 0) {
            expViewPagerAdapter.addItems(listExpViews);
            expViewPagerAdapter.notifyDataSetChanged();

            int indicator_size = Helper.dip2px(this, 6.0f);
            expressions_viewpager_navigator.removeAllViews();
            for (int i = 0; i < listExpViews.size(); i++) {
                View circleIndicatorView = new View(this);
                circleIndicatorView.setBackgroundResource(R.drawable.point_background);
                LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(indicator_size, indicator_size);
                layoutParams_indicator.gravity = Gravity.TOP;
                layoutParams_indicator.leftMargin = 20;
                circleIndicatorView.setEnabled(false);
                circleIndicatorView.setLayoutParams(layoutParams_indicator);
                expressions_viewpager_navigator.addView(circleIndicatorView);
            }
            expressions_viewpager_navigator.getChildAt(0).setEnabled(true);
            expressions_content_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                /**
                 * This method will be invoked when the current page is scrolled
                 */
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                /**
                 *
                 * This method will be invoked when a new page becomes selected.
                 *
                 */
                @Override
                public void onPageSelected(int position) {
                    // When a new page is selected, every dot is disabled and the current one
                    // enabled, so exactly one stays lit.
                    for(int i = 0; i < expressions_viewpager_navigator.getChildCount(); i++) {
                        expressions_viewpager_navigator.getChildAt(i).setEnabled(false);
                    }
                    expressions_viewpager_navigator.getChildAt(position).setEnabled(true);

                }

                /**
                 * Called when the scroll state changes：
                 * SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
                 */
                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });
        }
    }

    /**
     * Selects the pack tab at position: it records currentExpId, highlights the tab, shows the
     * pack name and rebuilds the grid from the pack's stickers. There must be a child at that
     * position.
     */
    private void showExpChildrenView(int position) {
        View v = expression_children_views_linear.getChildAt(position);
        ExpData data = (ExpData)v.getTag();
        currentExpId = data.getId();

        setAllExpBtnUnselected();
        v.setBackgroundResource(R.drawable.shape_half_trans);
        expressions_name_label.setText(data.getName());
        setAddExpClick(data.getListSub());
    }


    /**
     * Forgets a pack: its id leaves hasLoadedId so a later scan can load it again, and its tab is
     * removed. If it was the pack being shown and tabs remain, the first tab is shown.
     */
    public void removeExp(int exp_id) {
        for(int i = 0; i < hasLoadedId.size(); i++) {
            if(hasLoadedId.get(i) == exp_id) {
                hasLoadedId.remove(i);
                break;
            }
        }

        for(int i = 0; i < expression_children_views_linear.getChildCount(); i++) {
            View childView = expression_children_views_linear.getChildAt(i);
            int id = ((ExpData)childView.getTag()).getId();

            if(id == exp_id) {
                expression_children_views_linear.removeView(childView);
                if(exp_id == currentExpId && expression_children_views_linear.getChildCount() > 0) {
                    showExpChildrenView(0);
                }

                break;
            }
        }
    }

    /**
     * Scans TBL_ExpStore on a worker thread and builds an ExpData for each pack that is not loaded
     * yet. With mExpID above 0, it also reloads that one pack. Pack icons are decoded in the
     * background as well, and tabs are created on the UI thread.
     */
    private class CheckExpExistTask extends AsyncTask<String, Integer, ArrayList<ExpData>> {
        private Context mContext;
        private int mExpID;
        private ArrayList<Bitmap> listThumb;
        private ArrayList<Bitmap> listIcon;
        private DBHelper dbHelper;

        private CheckExpExistTask(Context context, int expID) {
            this.mContext = context;
            this.mExpID = expID;
            this.listIcon = new ArrayList<Bitmap>();
            this.listThumb = new ArrayList<Bitmap>();
        }

        @Override
        protected ArrayList<ExpData> doInBackground(String... params) {
            ArrayList<ExpData> listData = new ArrayList<ExpData>();
            dbHelper = new DBHelper(mContext,
                    "DB_ExpStore.db",
                    " create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
                    "TBL_ExpStore",
                    DataBaseInfo.DB_ExpStore_Ver);
            Cursor cursor = dbHelper.query("TBL_ExpStore");

            try {
                if (cursor.moveToFirst()) {

                    do {
                        int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));

                        // With mExpID 0, a pack is taken only when it is not already loaded. With
                        // mExpID 7, pack 7 is taken even if loaded, and any other pack only when
                        // new.
                        if (mExpID <= 0 ? !hasLoadedId.contains(exp_id) : !hasLoadedId.contains(exp_id) || exp_id == mExpID) { //不能有重复的表情包

                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String entries_json = cursor.getString(cursor.getColumnIndex("entries_json"));
                            String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
                            int version = cursor.getInt(cursor.getColumnIndex("version"));
                            boolean isExist = true;

                            JSONObject jsonEntries = new JSONObject(entries_json);
                            ArrayList<ExpSubData> subData = new ArrayList<>();

                            // The pack's entries_json supplies the icon name and the entries;
                            // paths are built as folder_path + "/" + name.
                            String icon_path = jsonEntries.isNull("icon") ?
                                    "" : (folder_path + "/" + jsonEntries
                                    .getString("icon"));

                            // Packs whose icon file is missing are skipped without touching the
                            // table.
                            if(FileUtil.checkFileExist(icon_path)) {
                                JSONArray jsonArrayEntries = jsonEntries
                                        .getJSONArray("entries");
                                for (int i = 0; i < jsonArrayEntries.length(); i++) {
                                    JSONObject jsonItem = jsonArrayEntries
                                            .getJSONObject(i);

                                    // Rows with this exact id are deleted from the table instead
                                    // of being read as entries.
                                    if (exp_id == 201601) {
                                        dbHelper.delete("TBL_ExpStore",
                                                "exp_id = ?",
                                                new String[]{String.valueOf(exp_id)}
                                        );
                                    } else {
                                        // A missing full image or thumbnail for an entry deletes
                                        // the whole pack row from TBL_ExpStore; only entries whose
                                        // two files both exist are collected.
                                        isExist = FileUtil.checkFileExist(folder_path + "/" + jsonItem.getString("path"));

                                        if (!isExist) {
                                            dbHelper.delete("TBL_ExpStore",
                                                    "exp_id = ?",
                                                    new String[]{String.valueOf(exp_id)}
                                            );
                                        } else {
                                            isExist = FileUtil.checkFileExist(folder_path + "/" + jsonItem.getString("path_thumb"));

                                            if (!isExist) {
                                                dbHelper.delete("TBL_ExpStore",
                                                        "exp_id = ?",
                                                        new String[]{String.valueOf(exp_id)}
                                                );
                                            } else {
                                                ExpSubData data = new ExpSubData();
                                                data.setPath_thumb(folder_path + "/"
                                                        + jsonItem.getString("path_thumb"));
                                                data.setPath(folder_path + "/"
                                                        + jsonItem.getString("path"));
                                                data.setInternal_name(jsonItem
                                                        .getString("internal_name"));
                                                subData.add(data); //将表情产品一一放入列表中
                                            }
                                        }
                                    }

                                }
                                // isExist holds the result of the file check for the last entry
                                // examined.
                                if (isExist) {
                                    ExpData expData = new ExpData();
                                    expData.setId(exp_id);
                                    expData.setName(name);
                                    expData.setIcon_path(icon_path);
                                    expData.setListSub(subData);
                                    expData.setVersion(version);

                                    listData.add(expData); //表情名，id，具体物品
                                    // The pack is marked as loaded here, on the worker thread,
                                    // before its tab exists.
                                    hasLoadedId.add(exp_id);
                                }
                            }
                        }

                    } while (cursor.moveToNext());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                dbHelper.close();
            }

            for (int i = 0; i < listData.size(); i++) {
                ExpData data = listData.get(i);
                // The icon is decoded for a requested size of 140x100. A null result leaves the
                // tab image as the layout defines it.
                Bitmap icon = ImageResizer.decodeBitmapFromFileByReqSize(data.getIcon_path(), 140, 100);
                listIcon.add(icon);
            }

            return listData;
        }

        @Override
        protected void onPostExecute(ArrayList<ExpData> result) {
            // Each pack gets a 70x50dp tab that carries its ExpData as a tag; tapping the tab does
            // the same work as showExpChildrenView.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Helper
                    .dip2px(mContext, 70.0f), Helper.dip2px(mContext, 50.0f));

            View topic_view = null;
            View use_expView = null;

            for (int i = 0; i < result.size(); i++) {
                View convertView = LayoutInflater.from(mContext).inflate(R.layout.add_exp_child_view, null);
                convertView.setLayoutParams(params);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.exp_child_img);
                if (listIcon.get(i) != null) {
                    imageView.setImageBitmap(listIcon.get(i));
                }
                convertView.setTag(result.get(i));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExpData data = (ExpData) v.getTag();
                        currentExpId = data.getId();

                        setAllExpBtnUnselected();
                        v.setBackgroundResource(R.drawable.shape_half_trans);
                        expressions_name_label.setText(data.getName());
                        setAddExpClick(data.getListSub());
                    }
                });

                // When one pack is being reloaded, its old tab is removed before the new one is
                // added.
                if (mExpID > 0) {
                    for (int index = 0; index < expression_children_views_linear.getChildCount(); index++) {
                        if (expression_children_views_linear.getChildAt(index).getTag() != null
                                && ((ExpData) expression_children_views_linear.getChildAt(index).getTag()).getId() == mExpID) {
                            expression_children_views_linear.removeViewAt(index);
                        }
                    }
                }

                // Packs whose id's decimal text starts with LocalExpData.first_id_flag go to the
                // end of the row; all others are inserted at the front.
                if (String.valueOf(result.get(i).getId()).startsWith(
                        String.valueOf(LocalExpData.first_id_flag))) {
                    expression_children_views_linear.addView(convertView);
                } else {
                    if (topic_exp_id == result.get(i).getId()) {
                        expression_children_views_linear.addView(convertView, 0);
                        topic_view = convertView;
                    } else {
                        expression_children_views_linear.addView(convertView, 0);
                    }
                    if (exp_ID == result.get(i).getId()) {
                        use_expView = convertView;
                    }
                }
                // This call runs inside the loop, so the tab selected is the one at index 0 after
                // the last insertion. The moves below change the order without changing the
                // selection.
                showExpChildrenView(0);

            }

            // The topic pack is moved to the front first, and the pack passed in as exp_ID after
            // it, so exp_ID ends up first when both are present.
            if (topic_exp_id > 0 && topic_view != null) {
                expression_children_views_linear.removeView(topic_view);
                expression_children_views_linear.addView(topic_view, 0);
            }
            if (exp_ID > 0 && use_expView != null) {
                expression_children_views_linear.removeView(use_expView);
                expression_children_views_linear.addView(use_expView, 0);
            }

        }
    }

    /**
     * Decodes each thumbnail on the calling thread for a 100x100 request. An entry whose thumbnail
     * fails to decode is dropped from all three lists together, which keeps them aligned for
     * setViewPagerContent.
     */
    private void setAddExpClick(ArrayList<ExpSubData> listSub) {
        ArrayList<Bitmap> listThumb = new ArrayList<>();
        ArrayList<String> listPath = new ArrayList<>();
        ArrayList<String> listInternalName = new ArrayList<>();
        Bitmap thumb = null;
        ExpSubData sub = null;

        for (int j = 0; j < listSub.size(); j++) {
            sub = listSub.get(j);
            thumb = ImageResizer.decodeBitmapFromFileByReqSize(sub.getPath_thumb(), 100, 100);
            if(thumb!=null){
                listThumb.add(thumb);
                listPath.add(sub.getPath());
                listInternalName.add(sub.getInternal_name());
            }
        }

        setViewPagerContent(listPath, listThumb, listInternalName);

    }

    /**
     * Resets the background of every tab that is a FrameLayout; the selected tab is then
     * highlighted by the caller.
     */
    private void setAllExpBtnUnselected() {
        for (int i = 0; i < expression_children_views_linear.getChildCount(); i++) {
            View childView = expression_children_views_linear.getChildAt(i);
            if(childView instanceof FrameLayout) {
                childView.setBackgroundResource(R.drawable.shape_trans);
            }
        }
    }

    /**
     * Decodes the sticker for a 500x500 request, fills the square with it, tags it with
     * internal_name and closes the panel. It returns false when the limit is reached or decoding
     * fails. The decode runs before the limit check.
     */
    private Boolean addExpImageView(String path, String internal_name) {
        Boolean isAddSuccess = false;
        Bitmap bm = ImageResizer.decodeBitmapFromFileByReqSize(path, 500, 500);

        if (checkAddChildrenImageCount()) {
            if (bm != null) {
                ExpressionImageView expressionImageView = new ExpressionImageView(
                        EditBitmapActivity.this);
                expressionImageView
                        .setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                expressionImageView
                        .setMatrixImageInterface(expressionsImageListener);
                expressionImageView.setBitmap(bm);
                expressionImageView.setTag(internal_name);
                edit_square_super_frame.addView(expressionImageView);
                add_expression_layout.setVisibility(View.GONE);
                isAddSuccess = true;

            }
        }
        return isAddSuccess;
    }

    /**
     * With 0, this loads every pack not yet shown; startCheckTask(expID) also reloads that one
     * pack.
     */
    public void startCheckTask() {
        CheckExpExistTask checkExpExistTask = new CheckExpExistTask(this, 0);
        checkExpExistTask.execute();
    }

    public void startCheckTask(int expID) {
        CheckExpExistTask checkExpExistTask = new CheckExpExistTask(this, expID);
        checkExpExistTask.execute();
    }

    /**
     * At most 20 stickers. At the twentieth, a toast explains the limit and false is returned.
     */
    private boolean checkAddChildrenImageCount() {
        boolean isAddAble = false;
        int count = 0;
        for(int i = 0; i < edit_square_super_frame.getChildCount(); i ++) {
            View view = edit_square_super_frame.getChildAt(i);
            if(view instanceof ExpressionImageView) {
                count ++;
            }
        }
        if(count >= 20) {
            Toast.makeText(EditBitmapActivity.this, "不可以再添加了哦", Toast.LENGTH_SHORT).show();
        } else {
            isAddAble = true;
        }
        return isAddAble;
    }

    /**
     * Counts children that are ContainEditFrameLayout instances, subclasses included, and refuses
     * at 10. Other SuperEditFrameLayout types do not add to the count.
     */
    private boolean checkAddChildrenTextCount() {
        boolean isAddAble = false;
        int count = 0;
        for(int i = 0; i < edit_square_super_frame.getChildCount(); i ++) {
            View view = edit_square_super_frame.getChildAt(i);
            if(view instanceof ContainEditFrameLayout) {
                count ++;
            }
        }
        if(count >= 10) {
            Toast.makeText(EditBitmapActivity.this, "不可以再添加了哦", Toast.LENGTH_SHORT).show();
        } else {
            isAddAble = true;
        }
        return isAddAble;
    }

    /**
     * Decodes the background photo in the background. Camera photos are rotated 90 degrees
     * clockwise, and album photos are used as decoded. Any other source flag or an IOException
     * returns null, which leaves the current photo in place.
     */
    private class InitBackgroundImageTask extends AsyncTask<String, Void, Bitmap> {
        private String photo_path;
        private int photo_from;

        private InitBackgroundImageTask(String photo_path, int photo_from) {
            this.photo_from = photo_from;
            this.photo_path = photo_path;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // The source is recorded before decoding, so removeAllAddedView and deleteTempFile
                // see the latest request even when decoding fails.
                ori_photo_path.delete(0, ori_photo_path.length());
                ori_photo_path.append(photo_path);
                ori_photo_from = photo_from;
                Bitmap bitmap = BitmapFactory.decodeFile(photo_path);

                ExifInterface exifInterface = new ExifInterface(photo_path);
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                if (photo_from == PhotoFromFlag.FROM_CAMERA) { //相机请求
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                if (photo_from == PhotoFromFlag.FROM_ALBUM) { // 相册中获得
                    return bitmap;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                new_photo.setBitmap(bitmap);
            }

        }
    }

    /**
     * Handles the mall's add-sticker broadcast. It records the ids, places the sticker, and on
     * success closes the detail and mall screens, hides the mine page and resets its selection to
     * the received kind and category.
     */
    private class AddBitmapToFrameBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String action = intent.getAction();
                if("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap".equals(action)) {

                    int exp_id = bundle.getInt("exp_id");
                    int cat_id = bundle.getInt("exp_cat_id");
                    String path = bundle.getString("exp_cat_path");
                    // When the extra is absent, from_activity falls back to
                    // FromActivityInfo.NONE_FLAG.
                    from_activity = bundle.getInt("from_activity", FromActivityInfo.NONE_FLAG);

                    IntentExpID = cat_id;
                    // The "mine_kind_page" and "mine_cat_page" extras are stored as the kind and
                    // category ids used by setLastPageSelected.
                    mineKindId = bundle.getInt("mine_kind_page");
                    mineCatId = bundle.getInt("mine_cat_page");
                    Boolean success = addExpImageView(path, cat_id + "," + exp_id);

                    if(success) {
                        if(ShowExpressionsActivity.instance != null) {
                            ShowExpressionsActivity.instance.finish();
                        }
                        if(ExpMallMainActivity.instance != null) {
                            ExpMallMainActivity.instance.finish();
                        }

                        // 页面跳到编辑页面
                        setExpMallMineVisibility(false);
                        setLastPageSelected(0, mineKindId, mineCatId);
                    }

                }
            }

        }
    }

    /**
     * Asks the server whether the user has a sticker kind. The answer is true only when the
     * reply's status is true and result.status is non-zero. No connection, a null reply, a JSON
     * error or a false status all give false.
     */
    private class CheckUserExpKind extends AsyncTask<String, Integer, Boolean> {
        private String errorMsg;
        private Context mContext;

        private CheckUserExpKind(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isUpdate = false;

            if (Helper.checkConnection(mContext)) {
                try {
                    // The stored login cookie is sent when present, together with a form content
                    // type, before the GET request.
                    String cookie = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("cookie", null);
                    if(cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String response = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/check_my_expression_kind", null, "GET");
                    if(response == null) {
                        return false;
                    }

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("status")) {

                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        // A missing result.status is read as 0, which means false.
                        int status = jsonResult.isNull("status") ? 0 : jsonResult
                                .getInt("status");

                        if (status == 0) {
                            isUpdate = false;

                        } else {
                            isUpdate = true;

                        }

                    } else {
                        // On failure, the error's "params" text is kept in errorMsg.
                        errorMsg = jsonObject.getJSONObject("error")
                                .getString("params");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        return isUpdate;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Stores the answer for checkExpCatExist, which reads it only after this point.
            checkUserKind = result;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //从添加页返回
        // Only an EditReqCode request that returned Result_OK with a "path" extra replaces the
        // background; any other result is ignored.
        if (data != null && requestCode == EditReqCode && resultCode == Result_OK) {
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                String photo_path = bundle.getString("path");
                int photo_from = bundle.getInt("from");
                if(photo_path != null) {
                    setBackgroundBitmap(photo_path, photo_from);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agents are told about every resume and pause so that they can track time
        // on this screen.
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
     * One-time hint inside the sticker panel. The image fades in over 300ms, and only after the
     * fade can it be tapped, which commits the flag and removes the hint.
     */
    private void showPressAddExpTip() {
        final View tipView = LayoutInflater.from(this).inflate(
                R.layout.new_exp_tip_layout, null);
        if (tipView != null) {
            final ImageView tipImg = (ImageView) tipView
                    .findViewById(R.id.new_exp_tip_img);
            add_expression_layout.addView(tipView);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(300);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipImg.setVisibility(View.VISIBLE);
                    tipView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = setting.edit();
                            editor.putBoolean("is_add_exp_first_start", false);
                            editor.commit();
                            add_expression_layout.removeView(tipView);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tipImg.startAnimation(alphaAnimation);
        }
    }

    /**
     * Builds a new frame dialog each time, with a preview of the photo scaled to 150 pixels wide
     * and copied as a mutable RGB_565 bitmap. Without a photo, the dialog is left as it was.
     */
    private void initAllFrameDialog() {
        if (new_photo != null) {
            Bitmap srcBitmap = new_photo.getImageBitmap();
            if (srcBitmap != null) {

                float scale = 150.0f / srcBitmap.getWidth();

                Matrix matrixScale = new Matrix();
                matrixScale.postScale(scale, scale);
                Bitmap cloneBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                        srcBitmap.getHeight(), matrixScale, true).copy(Bitmap.Config.RGB_565, true);

                if (cloneBitmap != null) {
                    showAllFrameDialog = new ShowAllFrameDialog(this, cloneBitmap);
                    showAllFrameDialog.setClickListener(new ShowAllFrameDialog.ClickListener() {
                        @Override
                        public void buttonEvent(String id) { //点击了表情框
                            add_frame_bitmap(id);
                        }
                    });
                }
            }
        }
    }


    /**
     * Rebuilt before every show, so the preview follows the current photo.
     */
    private void showAllFrameDialog() {
        initAllFrameDialog();
        if(showAllFrameDialog != null) {
            showAllFrameDialog.showDialog();
        }
    }

    /**
     * Loads the chosen frame from assets: ids "001" to "015" map to frame/frame_N.png. "000", an
     * unknown id or a read error leaves no bitmap, which clears the frame and sets its tag to "".
     */
    private void add_frame_bitmap(String id) { //点击了表情框
        Bitmap frameBitmap = null;

        AssetManager manager = getAssets();
        try {
            InputStream is = null;
            if(id.equals("000")) {
                is = null;
            } else if(id.equals("001")) {
                is = manager.open("frame/frame_1.png");
            } else if(id.equals("002")) {
                is = manager.open("frame/frame_2.png");
            } else if(id.equals("003")) {
                is = manager.open("frame/frame_3.png");
            } else if(id.equals("004")) {
                is = manager.open("frame/frame_4.png");
            } else if(id.equals("005")) {
                is = manager.open("frame/frame_5.png");
            } else if(id.equals("006")) {
                is = manager.open("frame/frame_6.png");
            } else if(id.equals("007")) {
                is = manager.open("frame/frame_7.png");
            } else if(id.equals("008")) {
                is = manager.open("frame/frame_8.png");
            } else if(id.equals("009")) {
                is = manager.open("frame/frame_9.png");
            } else if(id.equals("010")) {
                is = manager.open("frame/frame_10.png");
            } else if(id.equals("011")) {
                is = manager.open("frame/frame_11.png");
            } else if(id.equals("012")) {
                is = manager.open("frame/frame_12.png");
            } else if(id.equals("013")) {
                is = manager.open("frame/frame_13.png");
            } else if(id.equals("014")) {
                is = manager.open("frame/frame_14.png");
            } else if(id.equals("015")) {
                is = manager.open("frame/frame_15.png");
            }

            if(is != null) {
                frameBitmap = BitmapFactory.decodeStream(is);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        if(frameBitmap != null) {
            // The tag is FRAME_FLAG + id, for example "f100007", and drawNewBitmap reports it.
            frame_contain_view.setTag(FRAME_FLAG + id);
            frame_contain_view.setBitmap(frameBitmap);

        } else {
            frame_contain_view.setTag("");
            frame_contain_view.clearBitmap();
        }

    }

    /**
     * For camera photos, a worker thread deletes the directory returned by Base.downloadDir(4)
     * under the app's external files folder, so the UI thread does not wait on file I/O.
     */
    private void deleteTempFile() {
        if(ori_photo_from == PhotoFromFlag.FROM_CAMERA) { //如果是从相机请求，就删除临时文件

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteFile(getExternalFilesDir(Base.downloadDir(4)).getPath());
                }
            };
            Thread deleteFileThread = new Thread(runnable);
            deleteFileThread.start();

        }
    }

    /**
     * Every finish call through this activity runs the cleanup first.
     */
    @Override
    public void finish() {
        deleteTempFile();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in init.
        super.onDestroy();
        if(addBitmapToFrameBR != null) {
            mContext.unregisterReceiver(addBitmapToFrameBR);
        }
    }

    /**
     * Sets the blurred image 200ms later through a Handler on the calling thread's looper.
     */
    private void setBlurImageView(final Bitmap bitmap) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                blur_image.setBitmap(bitmap);
            }
        }, 200);
    }

    /**
     * Fades the sticker panel out over 200ms. When the fade ends, it hides the panel and makes the
     * full list invisible.
     */
    private void addExpressionsLayoutDisappear() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                add_expression_layout.setVisibility(View.GONE);
                show_all_expression_layout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        add_expression_layout.startAnimation(alphaAnimation);

    }

    /**
     * Resets the remembered sticker category ids and the topic pack, so later jumps no longer
     * steer toward them.
     */
    public void clearCacheExpCatId(){
        from_activity = 0;
        IntentExpID = 0;
        IntentShowExpID = 0;
        topic_exp_id = 0;
    }
    /**
     * First-run overlay, added 100ms after it is built. Tapping its icon opens the sticker flow,
     * tapping anywhere else only closes it, and both commit the flag.
     */
    private void showMaskTipsView(){
        SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
        Boolean use_first = setting.getBoolean("is_first_edit_mask_start", true);
        if(use_first) {
            final View tipView = LayoutInflater.from(this).inflate(R.layout.edit_mask_layout, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            tipView.setLayoutParams(params);
            RelativeLayout rl_mask_icon = (RelativeLayout)tipView.findViewById(R.id.rl_edit_mask_icon);
            rl_mask_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exp_jump();
                    SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
                    setting.edit().putBoolean("is_first_edit_mask_start", false).commit();
                    edit_bitmap_parent_layout.removeView(tipView);
                }
            });
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences setting = getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
                    setting.edit().putBoolean("is_first_edit_mask_start", false).commit();
                    edit_bitmap_parent_layout.removeView(tipView);
                }
            });
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edit_bitmap_parent_layout.addView(tipView);
                }
            }, 100);

        }

    }


    /**
     * If the user has any row in TBL_ExpPaster or the server said the user has a kind, the mine
     * page opens and, the first time only, jumps to the remembered category. Otherwise the mall
     * opens on the creation category.
     */
    private void checkExpCatExist(){

        DBHelper dbHelper = new DBHelper(mContext,
                "DB_ExpPaster.db",
                " create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
                "TBL_ExpPaster",
                DataBaseInfo.DB_ExpPaster_Ver);

        //查询自己的表有没有表情包
        Cursor cursor = dbHelper.query("TBL_ExpPaster",
                null,
                "user_id = ?",
                new String[] {String.valueOf(mUserId)},
                null,
                null,
                null,
                "1");
        // checkUserKind can still be false if CheckUserExpKind has not finished.
        if(cursor.moveToFirst() || checkUserKind) { //有表情包

            // 打开我的表情本
            setExpMallMineVisibility(true);
            if (exp_mall_mine_fragment != null) {
                if(mineCatId > 0 && !isClickMallExp) {
                    exp_mall_mine_fragment.setLastPageSelected(0, mineKindId, mineCatId);
                    isClickMallExp = true;
                }
            }


        } else {
            Intent it = new Intent(this, ExpMallMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
            it.putExtras(bundle);
            startActivity(it);
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * Removes the first canvas child whose tag text contains the id's digits and reports whether a
     * child was removed.
     */
    @Deprecated
    private boolean removeExpImageView(int expID) {
        for(int i = 0; i < edit_square_super_frame.getChildCount(); i ++) {
            if(edit_square_super_frame.getChildAt(i).getTag() != null) {
                String expInfo = String.valueOf(edit_square_super_frame.getChildAt(i).getTag());
                if (expInfo.contains(String.valueOf(expID))) {
                    edit_square_super_frame.removeViewAt(i);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Shows or hides the mine page container. The fragment inside keeps its own state.
     */
    public void setExpMallMineVisibility(boolean bool) {
        if(bool) {
            exp_mall_mine_fragment_layout.setVisibility(View.VISIBLE);
        } else {
            exp_mall_mine_fragment_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Expose the mine page's kind page, kind id and category id set by createExp, topicExp and the
     * broadcast receiver.
     */
    public int getKindPage() {
        return mineKindPage;
    }

    public int getKindId() {
        return mineKindId;
    }

    public int getCatId() {
        return mineCatId;
    }


    /**
     * Forwards this listener callback to the mine page fragment; all five forwarders do nothing
     * while the fragment is absent.
     */
    @Override
    public void onPageScrolled(int position, int toLeft) {
        if(exp_mall_mine_fragment != null) {
            exp_mall_mine_fragment.onPageScrolled(position, toLeft);
        }
    }

    @Override
    public void onCatSelected(int position) {
        if(exp_mall_mine_fragment != null) {
            exp_mall_mine_fragment.onCatSelected(position);
        }
    }

    /**
     * mineKindPage is reset to 0 only when the fragment exists, before the fragment is told which
     * page to select.
     */
    public void setLastPageSelected(int kindPage, int kindId, int catId) {
        if(exp_mall_mine_fragment != null) {
            mineKindPage = 0;
            exp_mall_mine_fragment.setLastPageSelected(kindPage, kindId, catId);
        }
    }

    @Override
    public void onPageInitTitles(int position) {
        if(exp_mall_mine_fragment != null) {
            exp_mall_mine_fragment.onPageInitTitles(position);
        }
    }

    @Override
    public void onPageInitFinished(Boolean isFinished, Boolean isHistory) {
        if(exp_mall_mine_fragment != null) {
            exp_mall_mine_fragment.onPageInitFinished(isFinished, isHistory);
        }
    }

    /**
     * With a topic pack, the mine page opens directly if the user owns it, or else the pack's own
     * page opens on the creation category. With no topic pack, checkExpCatExist decides between
     * the mine page and the mall.
     */
    private void exp_jump() {
        if(topic_exp_id > 0) { //topic_exp_id是表情包的id
            if(isTopicExpExist) {
                setExpMallMineVisibility(true); //直接打开表情本
            } else { //跳到表情包页去
                Intent it = new Intent(this, ShowExpressionsActivity.class); //跳到表情
                Bundle bundle = new Bundle();
                bundle.putInt("id", topic_exp_id);
                bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
                it.putExtras(bundle);
                startActivity(it);
            }
        } else {
            checkExpCatExist();
        }
    }

    /**
     * Returns the fragment field, which is null if the fragment was not found in init.
     */
    public ExpMallMinePageFragment getMinePageFragment() {
        return exp_mall_mine_fragment != null ? exp_mall_mine_fragment : null;
    }

    public int getTopic_id() {
        return topic_id;
    }

    /**
     * Changing the topic pack id changes where exp_jump goes and which tab CheckExpExistTask moves
     * to the front.
     */
    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public int getTopic_exp_id() {
        return topic_exp_id;
    }

    public void setTopic_exp_id(int topic_exp_id) {
        this.topic_exp_id = topic_exp_id;
    }

    public int getTopic_exp_kind_id() {
        return topic_exp_kind_id;
    }

    public void setTopic_exp_kind_id(int topic_exp_kind_id) {
        this.topic_exp_kind_id = topic_exp_kind_id;
    }


}
