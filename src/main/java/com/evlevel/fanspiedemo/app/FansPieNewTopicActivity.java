/*
 * Shows one topic's page. It reads the topic id, the starting tab and an optional share request
 * from the launching intent, then fetches the topic's details over HTTP in GetTopicInfoTask. The
 * result fills a square banner header, a join count, a description and the administrator avatars,
 * while a ViewPager inside a sticky layout hosts the HOT, NEW and EXP tabs. While `running` is
 * true and two or more administrators are known, a background thread posts a message every two
 * seconds to a main-thread Handler that rotates the administrator avatars. Other screens reach the
 * page through the static `instance` and call the public refresh methods, which forward to the NEW
 * and HOT fragments.
 */
package com.evlevel.fanspiedemo.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.adapter.NewTopicPagerAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.data.TopicInfo;
import com.evlevel.fanspiedemo.data.TopicManagerListInfo;
import com.evlevel.fanspiedemo.model.TopicNewFragment;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelNinePicsPublishActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelPhotoListActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.FadingActionBarHelper;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.GifView;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.SwipeBackFragmentActivity;
import com.evlevel.fanspiedemo.widget.stickylayout.TopicStickyNavLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieNewTopicActivity extends SwipeBackFragmentActivity {
    /**
     * Written only by dataHeadExist and read through the static getter. Because it is static, it
     * keeps the value from the most recently loaded topic after this activity is gone.
     */
    private static boolean isHeadImgExist = true;
    private RelativeLayout topic_info_loading_rl;
    private GetTopicInfoTask getTopicInfoTask;
    private Context mContext;
    /**
     * Set in onCreate and cleared in both finish and onDestroy, so any outside caller must check
     * it for null before using it.
     */
    public static FansPieNewTopicActivity instance;
    /**
     * Comes from the "topic_id" extra and stays 0 when no extras are given. It is passed to the
     * pager adapter, to the fetch task and to the publish and login bundles, and it is compared in
     * removeTopicAdmin and addTopicAdmin.
     */
    private int mTopic_id;
    /**
     * mTopic_title, mTopic_Desc and mTopic_url are first written by doInBackground on the worker
     * thread. mTopic_url holds the banner URL, and the share menu item does nothing while it is
     * null or empty.
     */
    private String mTopic_title;
    private String mTopic_Desc;
    private String mTopic_url;
    /**
     * Starts empty so the publish path always has a non-null object to pass. onPostExecute copies
     * the id, banner, title and count into it once a topic with a banner has loaded.
     */
    private TopicInfo bdTopicInfo;
    private MyApplication myApplication;


    /****************内容ViewPage*********************/
    private ViewPager mViewPager;
    private FragmentManager fragmentManager;
    private NewTopicPagerAdapter topicViewPagerAdapter;
    private LinearLayout topic_title_ll;
    private LinearLayout topic_title_line_ll;
    private Drawable mDefaultDrawable;
    private RelativeLayout topic_actionbar_no_img_rl;
    private RelativeLayout topic_actionbar_no_more_btn;
    private RelativeLayout topic_actionbar_no_back_btn;
    private TextView topic_actionbar_no_title;
    private RelativeLayout topic_tt_no_network_rl;
    private FrameLayout topic_all_fl;
    /**
     * Share-service controller. init registers snsPostListener on it, and shareToWeiBo configures
     * and posts through it.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private LinearLayout topic_new_ll;
    private TextView topic_new_txt;
    private LinearLayout topic_hot_ll;
    private TextView topic_hot_txt;
    private LinearLayout topic_exp_ll;
    private TextView topic_exp_txt;
    /**
     * The three tab constants double as ViewPager page indices and as the argument to
     * getNewFragment. HOT is 0, so it is the first page.
     */
    private final int NEW = 1;
    private final int HOT = 0;
    private final int EXP = 2;
    /**
     * Tracks the highlighted tab. setChangeTitle and the tab click handlers write it, and a title
     * tap reads it to decide which fragment to refresh.
     */
    private int pageType = HOT;
    private ImageView topic_actionbar_back_img;
    private FrameLayout topic_admin_portrait_fl;
    private SimpleDraweeView topic_admin_portrait1;
    private SimpleDraweeView topic_admin_portrait2;
    private TextView topic_admin_name;
    private LinearLayout topic_admin_ll;
    private ImageView topic_actionbar_back_more;
    private RelativeLayout topic_actionbar_back_btn;
    private LinearLayout topic_no_head_ll;
    private ScaleAnimation scaleAnimation;
    private FrameLayout topic_head_img_fl;
    private LinearLayout topic_head_top_ll;
    private RelativeLayout topic_actionbar;
    private ImageView topic_head_img;
    private TopicStickyNavLayout mStickyLay;
    private RelativeLayout topic_actionbar_more_btn;
    /**
     * Starting page from the "topic_pager" extra. It defaults to 0, which opens the HOT tab.
     */
    private int mTopic_pager = 0;
    private TextView topic_actionbar_title;
    private TextView topic_join_txt1;
    private TextView topic_join_txt2;
    private TextView topic_join_txt_count;
    private RelativeLayout topic_join_tt_rl;
    private LinearLayout mIndicator;
    private LinearLayout topic_apply_manager_ll;
    private TextView topic_admin_description;
    private LinearLayout topic_share_ll;
    private SimpleDraweeView topic_no_admin_portrait;
    private TextView topic_no_admin_name;

    private AlphaAnimation alphaAnimation;
    private AnimationSet animationSet;
    private LinearLayout apply_manager_ll;
    private LinearLayout topic_no_admin_ll;
    private TextView topic_no_admin_description;
    private TranslateAnimation mShowAction;
    private FadingActionBarHelper mFadingActionBarHelper;

    private RelativeLayout topic_detail_btn_camera;
    private TranslateAnimation mHiddenAction;

    /**
     * Read and written only through the static accessors near the end of the class. Nothing else
     * in this class consults it.
     */
    private static boolean headImgVisible = true;
    /**
     * Screen width in pixels. It sizes the square banner and scales the pager's scroll offset in
     * refreshNavigatorBar.
     */
    private int screenWidth;
    private LinearLayout topic_normal_content_ll;
    private ImageView topic_title_line;
    /**
     * Full-screen layer that holds the "more" menu. It is shown and hidden only through
     * setMoreDialogVisible.
     */
    private LinearLayout topic_more_dialog_bg_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_new_topic);
        // Has to be assigned before init, because mContext is taken from it and everything in init
        // uses mContext.
        instance = this;
        mContext = instance;

        init();
    }

    private void init() {
        // With no extras at all, the topic id and the page both stay 0 and no share is posted.
        Bundle bundle = getIntent().getExtras();
        String shareContent = "";
        String shareUrl = "";
        boolean needShareAfter = false;
        if (bundle != null) {
            mTopic_id = bundle.getInt("topic_id");
            mTopic_pager = bundle.getInt("topic_pager");
            // The share text and URL are read only when "isShare" is true. They are posted at the
            // end of init once the views and listeners exist.
            needShareAfter = bundle.getBoolean("isShare");
            if (needShareAfter) {
                shareContent = bundle.getString("content");
                shareUrl = bundle.getString("url");
            }
        }
        myApplication = (MyApplication) getApplication();
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        screenWidth = Base.getScreenWidthPx(mContext);
        fragmentManager = getSupportFragmentManager();
        // Created before any view wiring so that tapping the camera before the fetch returns still
        // hands a non-null TopicInfo to the next screen.
        bdTopicInfo = new TopicInfo();

        topic_actionbar = (RelativeLayout) findViewById(R.id.topic_actionbar);
        topic_actionbar_back_btn = (RelativeLayout) findViewById(R.id.topic_actionbar_back_btn);
        topic_actionbar_title = (TextView) findViewById(R.id.topic_actionbar_title);
        topic_actionbar_more_btn = (RelativeLayout) findViewById(R.id.topic_actionbar_more_btn);
        topic_info_loading_rl = (RelativeLayout) findViewById(R.id.topic_info_loading_rl);
        topic_more_dialog_bg_ll = (LinearLayout) findViewById(R.id.topic_more_dialog_bg_ll);
        topic_apply_manager_ll = (LinearLayout) findViewById(R.id.topic_apply_manager_ll);
        topic_share_ll = (LinearLayout) findViewById(R.id.topic_share_ll);
        topic_tt_no_network_rl = (RelativeLayout) findViewById(R.id.topic_tt_no_network_rl);
        topic_all_fl = (FrameLayout) findViewById(R.id.topic_all_fl);
        topic_new_ll = (LinearLayout) findViewById(R.id.topic_new_ll);
        topic_new_txt = (TextView) findViewById(R.id.topic_new_txt);
        topic_hot_ll = (LinearLayout) findViewById(R.id.topic_hot_ll);
        topic_hot_txt = (TextView) findViewById(R.id.topic_hot_txt);
        topic_exp_ll = (LinearLayout) findViewById(R.id.topic_exp_ll);
        topic_exp_txt = (TextView) findViewById(R.id.topic_exp_txt);
        topic_title_line = (ImageView) findViewById(R.id.topic_title_line);
        topic_title_ll = (LinearLayout) findViewById(R.id.lay);
        topic_title_line_ll = (LinearLayout) findViewById(R.id.topic_title_line_ll);
        topic_no_admin_description = (TextView) findViewById(R.id.topic_no_admin_description);
        topic_admin_description = (TextView) findViewById(R.id.topic_admin_description);
        topic_actionbar_no_img_rl = (RelativeLayout) findViewById(R.id.topic_actionbar_no_img_rl);
        topic_no_head_ll = (LinearLayout) findViewById(R.id.topic_no_head_ll);
        topic_actionbar_no_more_btn = (RelativeLayout) findViewById(R.id.topic_actionbar_no_more_btn);
        topic_actionbar_no_back_btn = (RelativeLayout) findViewById(R.id.topic_actionbar_no_back_btn);
        topic_actionbar_no_title = (TextView) findViewById(R.id.topic_actionbar_no_title);
        topic_head_img_fl = (FrameLayout) findViewById(R.id.topic_head_img_fl);
        topic_head_top_ll = (LinearLayout) findViewById(R.id.id_stickynavlayout_descriptionview);
        topic_head_img = (ImageView) findViewById(R.id.topic_head_img);
        topic_join_txt1 = (TextView) findViewById(R.id.topic_join_txt1);
        topic_join_txt2 = (TextView) findViewById(R.id.topic_join_txt2);
        topic_join_txt_count = (TextView) findViewById(R.id.topic_join_txt_count);
        topic_join_tt_rl = (RelativeLayout) findViewById(R.id.topic_join_tt_rl);
        topic_actionbar_back_more = (ImageView) findViewById(R.id.topic_actionbar_back_more);
        topic_actionbar_back_img = (ImageView) findViewById(R.id.topic_actionbar_back_img);
        topic_admin_ll = (LinearLayout) findViewById(R.id.topic_admin_ll);
        apply_manager_ll = (LinearLayout) findViewById(R.id.apply_manager_ll);
        topic_no_admin_ll = (LinearLayout) findViewById(R.id.topic_no_admin_ll);
        topic_no_admin_portrait = (SimpleDraweeView) findViewById(R.id.topic_no_admin_portrait);
        topic_admin_portrait_fl = (FrameLayout) findViewById(R.id.topic_admin_portrait_fl);
        topic_admin_portrait1 = (SimpleDraweeView) findViewById(R.id.topic_admin_portrait1);
        topic_admin_portrait2 = (SimpleDraweeView) findViewById(R.id.topic_admin_portrait2);
        topic_admin_name = (TextView) findViewById(R.id.topic_admin_name);
        topic_no_admin_name = (TextView) findViewById(R.id.topic_no_admin_name);
        topic_detail_btn_camera = (RelativeLayout) findViewById(R.id.topic_detail_btn_camera);

        // Must run after fragmentManager is assigned and after the tab text views are found,
        // because it builds the adapter from the manager and colours those views through
        // setChangeTitle.
        initContentViews();

        mController.registerListener(snsPostListener);
        mController.getConfig().cleanListeners();

        // Makes the banner a square as wide as the screen. For example, on a 1080 px wide display
        // the header image is 1080 × 1080.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        topic_head_img.setLayoutParams(layoutParams);
        // When offline, the whole content frame is hidden behind the no-network panel and no task
        // is created. getTopicInfoTask then stays null, which the back handlers check before
        // cancelling.
        if (!Helper.checkConnection(mContext)) {
            topic_tt_no_network_rl.setVisibility(View.VISIBLE);
            topic_all_fl.setVisibility(View.GONE);
        } else {
            // The loading panel stays up until onPostExecute hides it.
            topic_info_loading_rl.setVisibility(View.VISIBLE);
            getTopicInfoTask = new GetTopicInfoTask(mTopic_id);
            getTopicInfoTask.execute();
        }
        initBtnListener();
        // The share runs after initBtnListener, and shareToWeiBo itself waits 500 ms before
        // posting.
        if (needShareAfter)
            shareToWeiBo(shareContent, shareUrl);

        //初始化管理员头像切换动画
        animationSet = new AnimationSet(true);
        // Slides in from 0.56 of the view's own width to the left, with no vertical movement.
        // Meanwhile the scale grows from 76% to full size around the centre and the alpha fades
        // from 0 to 1, each over 500 ms.
        mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, -0.56f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        scaleAnimation = new ScaleAnimation(0.76f, 1.00f, 0.76f, 1.00f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(mShowAction);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        // Starts the animated icon shown in the "apply for manager" row, which is visible when the
        // topic has no administrators.
        GifView gifView = (GifView) findViewById(R.id.apply_manager_icon);
        gifView.setGifImage(R.drawable.apply_topic_manager);
    }

    /**
     * Connects the sticky layout's ViewPager to an adapter built for this topic, opens the
     * requested page, and keeps the tab colours and the sliding underline in step with swipes.
     */
    private void initContentViews() {
        mStickyLay = (TopicStickyNavLayout) findViewById(R.id.topic_content_sticky_lay);
        mIndicator = (LinearLayout) findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        // The adapter receives mTopic_id, so this has to run after init has read the extras.
        topicViewPagerAdapter = new NewTopicPagerAdapter(fragmentManager, mTopic_id);
        mViewPager.setAdapter(topicViewPagerAdapter);

        // The page listener is attached only after this call, so setChangeTitle is called directly
        // here to highlight the tab for the starting page.
        mViewPager.setCurrentItem(mTopic_pager);
        setChangeTitle(mTopic_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the underline continuously while the user drags between pages.
                refreshNavigatorBar(position, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Updates the colours and pageType once a swipe settles on a page.
                setChangeTitle(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 点击按钮listener
     */
    private void initBtnListener() {
        // Cancelling a running fetch with cancel(true) means AsyncTask will not call
        // onPostExecute, so no views are filled after the page has closed.
        topic_actionbar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTopicInfoTask != null && getTopicInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                    getTopicInfoTask.cancel(true);
                }
                finish();
            }
        });
        topic_actionbar_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the menu, using the flag that setMoreDialogVisible keeps in step with
                // the overlay's visibility.
                setMoreDialogVisible(!more_dialog_show);
            }
        });
        // A tap anywhere on the background layer closes the menu.
        topic_more_dialog_bg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoreDialogVisible(false);
            }
        });

        // Opens the same "apply for manager" web page as apply_manager_ll, but closes the menu
        // first.
        topic_apply_manager_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoreDialogVisible(false);
                Bundle bd = new Bundle();
                bd.putString("url", Base.getRootUrl() + "/html/theme_admin/intro.html");
                bd.putString("title", "申请管理员");
                bd.putString("shareTitle", "我在申请元气弹话题管理员");
                bd.putString("shareContent", "我在申请元气弹话题管理员哦，你也来看看吧~");
                Intent it = new Intent(mContext, FansPieNormalWebViewActivity.class);
                it.putExtras(bd);
                mContext.startActivity(it);
            }
        });
        // The banner URL doubles as the share image. Sharing is skipped until the fetch has
        // produced a non-empty one.
        topic_share_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMoreDialogVisible(false);
                if (mTopic_url != null && !mTopic_url.isEmpty())
                    deal_with_umeng_shareTopic(mTopic_id, mTopic_title, mTopic_Desc, mTopic_url);
            }
        });
        // With one administrator, this opens that user's page through startIntent. With several,
        // it opens the manager list for this topic. With an empty list, nothing happens.
        topic_admin_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adminPathList.size() == 1) {
                    startIntent(adminPathList.get(0).getUserId());
                } else if (adminPathList.size() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("topic_id", mTopic_id);
                    Intent it = new Intent(FansPieNewTopicActivity.this.mContext, FansPieTopicManagerListActivity.class);
                    it.putExtras(bundle);
                    FansPieNewTopicActivity.this.startActivity(it);
                }
            }
        });
        apply_manager_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bd = new Bundle();
                bd.putString("url", Base.getRootUrl() + "/html/theme_admin/intro.html");
                bd.putString("title", "申请管理员");
                bd.putString("shareTitle", "我在申请元气弹话题管理员");
                bd.putString("shareContent", "我在申请元气弹话题管理员哦，你也来看看吧~");
                Intent it = new Intent(mContext, FansPieNormalWebViewActivity.class);
                it.putExtras(bd);
                mContext.startActivity(it);
            }
        });
        // Refreshes the visible feed when there is a connection. The NEW tab refreshes the NEW
        // fragment with argument 0. Any other tab, including EXP, refreshes the HOT fragment with
        // argument 1.
        topic_actionbar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkConnection(mContext)) {
                    Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pageType == NEW) {
                    if (getNewFragment(NEW) != null)
                        getNewFragment(NEW).refreshData(0);
                } else if (getNewFragment(HOT) != null)
                    getNewFragment(HOT).refreshData(1);
            }
        });
        // A tap takes the photo route (type 0) into startIntentToPublishPage.
        topic_detail_btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntentToPublishPage(0);
            }
        });
        // A long press takes the text route (type 1). Returning true consumes the event, so the
        // tap listener does not fire as well.
        topic_detail_btn_camera.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startIntentToPublishPage(1);
                return true;
            }
        });
        // Each tab sets pageType and the colours, then moves the pager. The resulting
        // onPageSelected repeats setChangeTitle with the same index.
        topic_new_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageType = NEW;
                setChangeTitle(NEW);
                mViewPager.setCurrentItem(NEW);
            }
        });
        topic_hot_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageType = HOT;
                setChangeTitle(HOT);
                mViewPager.setCurrentItem(HOT);
            }
        });
        topic_exp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageType = EXP;
                setChangeTitle(EXP);
                mViewPager.setCurrentItem(EXP);
            }
        });
    }

    /**
     * Stores bdTopicInfo on the application before any branch. Users who are not logged in, or are
     * visitors, go to login. Logged-in users with unfinished registration go to the registration
     * screen. Only fully registered users reach the photo list (type 0) or the nine-picture
     * publisher (type 1). A fully registered user with any other type value gets no screen.
     */
    private void startIntentToPublishPage(int type) {
        myApplication.setTopicInfo(bdTopicInfo);
        // Visitors are treated the same as users who are not logged in.
        if (myApplication.isLogin()
                && !myApplication.isVisitor()) {
            if (!myApplication.isFinishedRegister()) {
                Toast.makeText(mContext, R.string.tips_unfinished_register, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
                Bundle bundle = new Bundle();
                // to_activity is NINE_PICTURE_ACTIVITY_TEXT_FLAG for the long-press path (type 1)
                // and NINE_PICTURE_ACTIVITY_PHOTO_FLAG for a tap (type 0). The same bundle is built
                // whether login or registration is needed.
                bundle.putInt("to_activity", type != 0 ? ToActivityInfo.NINE_PICTURE_ACTIVITY_TEXT_FLAG : ToActivityInfo.NINE_PICTURE_ACTIVITY_PHOTO_FLAG);
                bundle.putInt("topic_id", mTopic_id);
                bundle.putString("topic_title", mTopic_title);
                bundle.putSerializable("topicInfo", bdTopicInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Both publish screens slide up from the bottom, and the outgoing page gets no
                // exit animation.
                if (type == 0) {
                    Intent intent = new Intent(mContext, EvleVelPhotoListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.lsq_push_bottom_in, 0);
                } else if (type == 1) {
                    Intent it = new Intent(mContext, EvleVelNinePicsPublishActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("creation_type", 10);
                    it.putExtras(bundle);
                    startActivity(it);
                    overridePendingTransition(R.anim.lsq_push_bottom_in, 0);
                }
            }
        } else {
            Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mContext, FansPieLoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("to_activity", type != 0 ? ToActivityInfo.NINE_PICTURE_ACTIVITY_TEXT_FLAG : ToActivityInfo.NINE_PICTURE_ACTIVITY_PHOTO_FLAG);
            bundle.putInt("topic_id", mTopic_id);
            bundle.putString("topic_title", mTopic_title);
            bundle.putSerializable("topicInfo", bdTopicInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The only place that writes more_dialog_show, so the flag always matches the overlay's
     * visibility.
     */
    private void setMoreDialogVisible(boolean visible) {
        if (visible) {
            topic_more_dialog_bg_ll.setVisibility(View.VISIBLE);
            more_dialog_show = true;
        } else {
            topic_more_dialog_bg_ll.setVisibility(View.GONE);
            more_dialog_show = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the hardware back key the same behaviour as the action-bar back button. Returning
        // true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getTopicInfoTask != null && getTopicInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                getTopicInfoTask.cancel(true);
            }
            finish();
            return true;
        }
	    return super.onKeyDown(keyCode, event);
    }

    /**
     * Also reached from onPostExecute when the fetch fails or the topic has no banner. In every
     * case it clears the static instance and the topic info held by the application.
     */
    @Override
    public void finish() {
        super.finish();
        instance = null;
        myApplication.clearTopicInfo();
    }

    @Override
    protected void onDestroy() {
        // Setting running to false lets the avatar thread leave its loop after its current sleep,
        // so it exits within about two seconds.
        super.onDestroy();
        instance = null;
        running = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        // Sets running back to true before the superclass restart runs.
        running = true;
        super.onRestart();
    }

    /**
     * Asks the adapter for the fragment at the given page index within this pager. The result can
     * be null when the adapter has not created that fragment yet, which is why every caller checks
     * it.
     */
    public TopicNewFragment getNewFragment(int type) {
        return (TopicNewFragment) topicViewPagerAdapter.getFragment(mViewPager.getId(),
                type);
    }

    /**
     * Gives the selected tab the highlight colour, gives the other two the author colour, and
     * records the choice in pageType. Any index outside 0–2 changes nothing.
     */
    private void setChangeTitle(int position) {
        switch (position) {
            case HOT:
                topic_hot_txt.setTextColor(getResources().getColor(R.color.y7dColor));
                topic_new_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                topic_exp_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                pageType = HOT;
                break;
            case NEW:
                topic_new_txt.setTextColor(getResources().getColor(R.color.y7dColor));
                topic_hot_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                topic_exp_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                pageType = NEW;
                break;
            case EXP:
                topic_exp_txt.setTextColor(getResources().getColor(R.color.y7dColor));
                topic_new_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                topic_hot_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                pageType = EXP;
                break;
        }
    }

    /**
     * Sizes the underline to the current tab's width and 2 dp high. Its left margin is width ×
     * position plus the drag fraction scaled to that width. For example, with 360 px tabs on a
     * 1080 px screen, position 1 and an offset of 540 px give 360 + 180 = 540. The position-0
     * branch is the same formula with the first term zero.
     */
    private void refreshNavigatorBar(int position, int positionOffsetPixels) {
        int height = Helper.dip2px(mContext, 2);
        int width = topic_title_ll.getChildAt(position).getWidth();
        LinearLayout.LayoutParams boderParam = new LinearLayout.LayoutParams(
                width, height);
        if (position == 0) {
            boderParam.leftMargin = (int) ((float) positionOffsetPixels / screenWidth * width);
        } else {
            boderParam.leftMargin = width * position + (int) ((float) positionOffsetPixels / screenWidth * width);
        }
        topic_title_line_ll.setLayoutParams(boderParam);
    }

    /**
     * Builds a share dialog for an article in the given context, passing the id, texts, image URL
     * and source type straight through.
     */
    public void deal_with_umeng_share(Context context, int signId, String title, String titleDesc,
                                      String imgUrl, int fromType) {
        RetweetDialog retweetCtrl = new RetweetDialog(context);
        retweetCtrl.setArticleShare(signId, title, titleDesc,
                imgUrl, fromType);
    }

    //友盟分享
    final private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners
            .SnsPostListener() {

        // Both callbacks are empty, so starting a share and its result cause no change on this
        // page.
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int st, SocializeEntity socializeEntity) {
        }

    };

    /**
     * Builds a topic share dialog from the id, title, description and banner URL, then shows it
     * right away.
     */
    private void deal_with_umeng_shareTopic(int signId, String title,
                                            String titleDesc, String imgUrl) {
        RetweetDialog retweetCtrl = new RetweetDialog(mContext);
        retweetCtrl.setTopicShare(signId, title, titleDesc,
                imgUrl);
        retweetCtrl.showDialog();
    }

    /**
     * 分享分享图片
     **/
    private void shareToWeiBo(final String content, final String shareUrl) {
        // The Handler is created on the main thread during init, so the share runs there after a
        // 500 ms delay. The application's bitmap is attached only if one exists, and it is
        // recycled right after posting, so it cannot be reused later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 设置分享内容
                mController.setShareContent(content);
                if (myApplication.getIntentBitmap() != null) {
                    UMImage urlImage = new UMImage(mContext,
                            myApplication.getIntentBitmap());
                    mController.setShareMedia(urlImage);
                }
                mController.setAppWebSite(SHARE_MEDIA.SINA, shareUrl);
                mController.postShare(mContext, SHARE_MEDIA.SINA,
                        snsPostListener);
                myApplication.recycleIntentBitmap();
            }
        }, 500);
    }

    /**
     * Compares the tapped administrator with the logged-in uid stored in "login_info", which
     * defaults to "0". The user's own id opens the personal page. Any other id opens that user's
     * centre page. Nothing opens when the connection check fails.
     */
    private void startIntent(int user_id) {
        if (Helper.checkConnectionAndTips(mContext)) {
            SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
            String userIdStr = sp.getString("uid", "0");
            int userId = Integer.parseInt(userIdStr);
            if (user_id != userId) {
                Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", user_id);
                it.putExtras(bundle);
                mContext.startActivity(it);
            } else {
                Intent it = new Intent(mContext, FansPiePersonActivity.class);
                mContext.startActivity(it);
            }
        }
    }

    /**
     * Mirrors the visibility of the "more" overlay.
     */
    private boolean more_dialog_show = false;
    /**
     * Loop flag for the avatar thread. It is cleared on destroy and whenever one administrator or
     * none remain, and it is set again on restart and when a second administrator is added.
     */
    private boolean running = true;
    /**
     * Pairs each administrator's user id with an avatar path. onPostExecute and addTopicAdmin add
     * to it, removeTopicAdmin removes from it, and the admin click and the rotation read it.
     */
    private ArrayList<TopicManagerListInfo> adminPathList = new ArrayList<TopicManagerListInfo>();
    private Runnable r;
    /**
     * At most one rotation thread is started, because both start sites first check that this is
     * still null.
     */
    private Thread managerPathThread;
    /**
     * Counts rotations. Taken modulo the list size, it picks the avatar to show next.
     */
    private int newPosition = 0;
    private Handler handler;

    /**
     * 每2秒切换一次管理员头像
     */
    {
        // This instance initializer runs while the activity object is being constructed, before
        // onCreate. The runnable posts message 0 and then sleeps 2000 ms, repeating for as long as
        // running is true.
        r = new Runnable() {
            @Override
            public void run() {
                while (running) {
                    handler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The Handler is built alongside the activity on the main thread, so adminPortraitLoop
        // runs on the UI thread even though the messages come from the background loop.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (adminPathList != null)
                    adminPortraitLoop(adminPathList);
            }
        };
    }

    /**
     * Picks light icons over a shadow strip when a banner image sits behind the action bar.
     * Otherwise it uses dark icons, a black title and a white bar.
     */
    private void headImgExist(boolean isExist) {
        if (isExist) {
            topic_actionbar_back_img.setImageResource(R.drawable.setting_back_btn_selector);
            topic_actionbar_back_more.setImageResource(R.drawable.topic_more_white);
            topic_actionbar.setBackgroundResource(R.drawable.shadowup);
        } else {
            topic_actionbar_back_img.setImageResource(R.drawable.person_back_btn_selector);
            topic_actionbar_title.setTextColor(getResources().getColor(R.color.black));
            topic_actionbar_back_more.setImageResource(R.drawable.topic_more_black);
            topic_actionbar.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Swaps between the banner header with its overlay action bar and the plain header with its
     * own bar. It also records the choice in the static flag.
     */
    private void dataHeadExist(boolean isExist) {
        isHeadImgExist = isExist;
        if (isExist) {
            topic_head_img_fl.setVisibility(View.VISIBLE);
            topic_no_head_ll.setVisibility(View.GONE);
            topic_actionbar.setVisibility(View.VISIBLE);
            topic_actionbar_no_img_rl.setVisibility(View.GONE);
        } else {
            topic_head_img_fl.setVisibility(View.GONE);
            topic_no_head_ll.setVisibility(View.VISIBLE);
            topic_actionbar.setVisibility(View.GONE);
            topic_actionbar_no_img_rl.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isHeadImgExist() {
        return isHeadImgExist;
    }

    /**
     * Reloads both feeds and jumps to the NEW tab. It then adds one to the displayed join count,
     * so "15" becomes "16". A blank count is left as it is.
     */
    public void refreshTTData() {
        if (getNewFragment(NEW) != null)
            getNewFragment(NEW).refreshData(0);
        if (getNewFragment(HOT) != null)
            getNewFragment(HOT).refreshData(1);
        if (mViewPager != null)
            mViewPager.setCurrentItem(NEW);
        if (topic_join_txt_count == null || topic_join_txt_count.getText().toString().trim().isEmpty())
            return;
        topic_join_txt_count.setText("" + (Integer.parseInt(topic_join_txt_count.getText().toString().trim()) + 1));
    }

    /**
     * Each forwarder below passes the same arguments to the NEW fragment and then the HOT
     * fragment, skipping any that the adapter has not created.
     */
    public void refreshFriendShip(int user_id, int isFriend) {
        if (getNewFragment(NEW) != null)
            getNewFragment(NEW).refreshFriendShip(user_id, isFriend);
        if (getNewFragment(HOT) != null)
            getNewFragment(HOT).refreshFriendShip(user_id, isFriend);
    }

    public void refreshShareCount(int path_id) {
        if (getNewFragment(NEW) != null)
            getNewFragment(NEW).refreshShareCount(path_id);
        if (getNewFragment(HOT) != null)
            getNewFragment(HOT).refreshShareCount(path_id);
    }

    public void refreshCommentCount(int path_id, int share) {
        if (getNewFragment(NEW) != null)
            getNewFragment(NEW).refreshCommentCount(path_id, share);
        if (getNewFragment(HOT) != null)
            getNewFragment(HOT).refreshCommentCount(path_id, share);
    }

    public void refreshLikeOrDisLike(int space_article_id, int is_liked) {
        if (getNewFragment(NEW) != null)
            getNewFragment(NEW).refreshLikeOrDisLike(space_article_id, is_liked);
        if (getNewFragment(HOT) != null)
            getNewFragment(HOT).refreshLikeOrDisLike(space_article_id, is_liked);
    }

    public void refreshGodComment(int article_id, int isLiked) {
        if (getNewFragment(NEW) != null)
            getNewFragment(NEW).refreshGodCommentLike(article_id, isLiked);
        if (getNewFragment(HOT) != null)
            getNewFragment(HOT).refreshGodCommentLike(article_id, isLiked);
    }

    /**
     * Returns null until setTitleGradient has been called.
     */
    public FadingActionBarHelper getFadingActionBarHelper() {
        return mFadingActionBarHelper;
    }

    /**
     * Creates the helper that fades the action bar towards white and switches the title to the
     * dark text colour.
     */
    public void setTitleGradient() {
        mFadingActionBarHelper = new FadingActionBarHelper(topic_actionbar,
                getResources().getDrawable(R.color.white));
        topic_actionbar_title.setTextColor(getResources().getColor(R.color.newBlack));
    }


    public LinearLayout getTopic_head_top_ll() {
        return topic_head_top_ll;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public static boolean isHeadImgVisible() {
        return headImgVisible;
    }

    public static void setHeadImgVisible(boolean headImgVisible) {
        FansPieNewTopicActivity.headImgVisible = headImgVisible;
    }

    public int getmTopic_id() {
        return mTopic_id;
    }

    public void setmTopic_id(int mTopic_id) {
        this.mTopic_id = mTopic_id;
    }

    /**
     * Acts only for this page's topic. It removes the first entry with that user id, and the break
     * right after the removal keeps the for-each from going on over a changed list. If none
     * remain, the admin row gives way to the apply row. If one remains, rotation stops on a single
     * static avatar. With two or more, rotation continues.
     */
    public void removeTopicAdmin(int adminId, int path_user_topic_id) {
        if (mTopic_id == path_user_topic_id) {
            for (TopicManagerListInfo info : adminPathList) {
                if (info.getUserId() == adminId) {
                    adminPathList.remove(info);
                    break;
                }
            }
            if (adminPathList.size() == 0) {
                running = false;
                topic_admin_ll.setVisibility(View.GONE);
                apply_manager_ll.setVisibility(View.VISIBLE);
            } else if (adminPathList.size() == 1) {
                running = false;
                topic_admin_portrait1.setImageURI(Uri.parse(adminPathList.get(0).getAvatarPath()));
                topic_admin_portrait1.setVisibility(View.VISIBLE);
                topic_admin_portrait2.setVisibility(View.GONE);
                topic_admin_ll.setVisibility(View.VISIBLE);
                apply_manager_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The entry is added only when the topic id matches, but the layout below is updated from the
     * list size in either case. One administrator stops rotation and shows a static avatar. Two or
     * more start the thread if it has never been started and set running.
     */
    public void addTopicAdmin(TopicManagerListInfo info, int path_user_topic_id) {
        if (mTopic_id == path_user_topic_id)
            adminPathList.add(info);
        if (adminPathList.size() == 1) {
            running = false;
            topic_admin_portrait1.setImageURI(Uri.parse(adminPathList.get(0).getAvatarPath()));
            topic_admin_portrait1.setVisibility(View.VISIBLE);
            topic_admin_portrait2.setVisibility(View.GONE);
            topic_admin_ll.setVisibility(View.VISIBLE);
            apply_manager_ll.setVisibility(View.GONE);
        } else if (adminPathList.size() >= 2) {
            if (managerPathThread == null) {
                managerPathThread = new Thread(r);
                managerPathThread.start();
            }
            running = true;
            topic_admin_portrait1.setVisibility(View.VISIBLE);
            topic_admin_portrait2.setVisibility(View.VISIBLE);
            topic_admin_ll.setVisibility(View.VISIBLE);
            apply_manager_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the avatar at newPosition mod size in portrait1 with the slide-scale-fade set, and
     * preloads the next one into portrait2, wrapping to index 0. With three administrators, count
     * 0 shows 0 with 1 behind it, and count 2 shows 2 with 0 behind it. The counter is reset at
     * Integer.MAX_VALUE before it can overflow to a negative value, which would yield a negative
     * index.
     */
    private void adminPortraitLoop(ArrayList<TopicManagerListInfo> adminPathList) {
        if (adminPathList == null || adminPathList.size() <= 0)
            return;

        int size = adminPathList.size();

        if (newPosition == Integer.MAX_VALUE)
            newPosition = 0;
        int position = newPosition % size;
        if (position == size - 1)
            topic_admin_portrait2.setImageURI(Uri.parse(adminPathList.get(0).getAvatarPath()));
        else
            topic_admin_portrait2.setImageURI(Uri.parse(adminPathList.get(position + 1).getAvatarPath()));
        topic_admin_portrait1.setImageURI(Uri.parse(adminPathList.get(position).getAvatarPath()));
        topic_admin_portrait1.startAnimation(animationSet);
        newPosition++;
    }

    //获取话题信息的异步方法
    private class GetTopicInfoTask extends AsyncTask<String, Integer, TopicInfo> {
        /**
         * Returned as is when offline or when JSON parsing fails, so those cases reach
         * onPostExecute as a non-null result. Only a missing response or a false status yields
         * null.
         */
        private TopicInfo topicInfo;
        private int topic_id;
        private String strResult = null;

        public GetTopicInfoTask(int topic_id) {
            this.topic_id = topic_id;
            topicInfo = new TopicInfo();
        }

        /**
         * Sends the topic id as the JSON object {"theme_id": id}, URL-encoded into the "value"
         * query parameter of a GET to /app/show_theme. The stored login cookie is attached when
         * present. The title, description and banner URL fields of the activity are written here
         * on the worker thread.
         */
        protected TopicInfo doInBackground(String... strings) {
            if (!Helper.checkConnection(mContext)) {
                return topicInfo;
            }
            JSONObject jsonObjectRax = null;
            try {
                JSONObject jsonHttpBody = new JSONObject();
                jsonHttpBody.put("theme_id", topic_id);
                SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                String cookie = sp.getString("cookie", null);
                if (cookie != null)
                    HttpUtil.setHttpHead("Cookie", cookie);
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/show_theme?value="
                        + Uri.encode(jsonHttpBody.toString()), null, "GET");
                // A missing body or a false "status" returns null, which makes onPostExecute close
                // the page.
                if (strResult != null) {
                    jsonObjectRax = new JSONObject(strResult);
                    boolean status = jsonObjectRax.getBoolean("status");
                    if (!status) {
                        return null;
                    }
                } else {
                    return null;
                }
                JSONObject jsonResult = jsonObjectRax.getJSONObject("result");
                //解析结果
                topicInfo.setId(topic_id);
                // Each null field falls back to an empty string or 0, so later code never meets a
                // null title, description or banner.
                topicInfo.setDescription(jsonResult.isNull("description") ? "" : jsonResult.getString("description"));
                topicInfo.setAdminId(jsonResult.isNull("user_id") ? 0 : jsonResult.getInt("user_id"));
                topicInfo.setBannerUrl(jsonResult.isNull("path2") ? "" : jsonResult.getString("path2"));
                topicInfo.setTtCount(jsonResult.isNull("cnt") ? 0 : jsonResult.getInt("cnt"));
                topicInfo.setTitle(jsonResult.isNull("name") ? "" : jsonResult.getString("name"));

                // Throws if "admin_list" is absent. The catch below then returns the partly filled
                // object. Avatars and user ids are appended in step, so index i in one list
                // matches index i in the other.
                JSONArray adminListJson = jsonResult.getJSONArray("admin_list");
                ArrayList<String> adminList = new ArrayList<String>();
                ArrayList<Integer> adminIdList = new ArrayList<Integer>();
                for (int j = 0; j < adminListJson.length(); j++) {
                    JSONObject obj = adminListJson.getJSONObject(j);
                    adminList.add(obj.isNull("path_square") ? "" : obj.getString("path_square"));
                    adminIdList.add(obj.isNull("user_id") ? 0 : obj.getInt("user_id"));
                    // Called on every iteration, so with an empty array the lists are never set on
                    // topicInfo. onPostExecute checks getAdminList for null before using it.
                    topicInfo.setAdminList(adminList);
                    topicInfo.setAdminIdList(adminIdList);
                }
                mTopic_title = topicInfo.getTitle();
                mTopic_Desc = topicInfo.getDescription();
                mTopic_url = topicInfo.getBannerUrl();
                return topicInfo;
            } catch (JSONException e) {
                // On a parse error the partly filled object is still returned at the end, and some
                // of the mTopic_ fields may not have been written.
                e.printStackTrace();
            }
            return topicInfo;
        }

        /**
         * Runs on the UI thread. A null result closes the page. So does a result whose banner URL
         * is empty. Every other result fills the header and the administrator row, then reveals
         * the content frame.
         */
        protected void onPostExecute(TopicInfo result) {
            topic_info_loading_rl.setVisibility(View.GONE);
            if (result == null) {
                finish();
            } else {
                mTopic_title = result.getTitle();
                if (result.getBannerUrl() != null && !result.getBannerUrl().isEmpty()) {
                    topic_actionbar_title.setText(result.getTitle());
                    topic_join_txt_count.setText("" + result.getTtCount());
                    // The description area is hidden only for an empty string. Any other value,
                    // including null, leaves it shown.
                    if (result.getDescription() != null && result.getDescription().isEmpty()) {
                        topic_head_top_ll.setVisibility(View.GONE);
                    } else
                        topic_head_top_ll.setVisibility(View.VISIBLE);
                    topic_admin_description.setText(result.getDescription());
                    // The view's tag and the listener both receive the banner URL. The default
                    // drawable serves as both the loading and the error image.
                    topic_head_img.setTag(result.getBannerUrl());
                    ImageCacheManager.loadImage(result.getBannerUrl(),
                            ImageCacheManager.getImageListener(topic_head_img, mDefaultDrawable, mDefaultDrawable,
                                    result.getBannerUrl()));
                    dataHeadExist(true);
                    if (result.getAdminList() != null && result.getAdminList().size() > 0) {
                        ArrayList<String> adminList = result.getAdminList();
                        // A single administrator gets a static avatar here. The rotation below
                        // starts only for two or more.
                        if (adminList.size() == 1 && adminList.get(0) != null) {
                            topic_admin_portrait1.setImageURI(Uri.parse(adminList.get(0)));
                            topic_admin_portrait1.setVisibility(View.VISIBLE);
                        }

                        // Rebuilds the id/avatar pairs by index from the two parallel lists, which
                        // doInBackground fills together.
                        for (int i = 0; i < result.getAdminList().size(); i++) {
                            TopicManagerListInfo info = new TopicManagerListInfo();
                            info.setUserId(result.getAdminIdList().get(i));
                            info.setAvatarPath(result.getAdminList().get(i));
                            adminPathList.add(info);
                        }
                        if (adminPathList.size() >= 2) {
                            // Starts the rotation thread only if none has been created yet. The
                            // running flag it loops on is initialised to true.
                            if (managerPathThread == null) {
                                managerPathThread = new Thread(r);
                                managerPathThread.start();
                            }
                            topic_admin_portrait1.setVisibility(View.VISIBLE);
                            topic_admin_portrait2.setVisibility(View.VISIBLE);
                        }
                        topic_admin_ll.setVisibility(View.VISIBLE);
                        apply_manager_ll.setVisibility(View.GONE);
                    } else {
                        topic_admin_ll.setVisibility(View.GONE);
                        apply_manager_ll.setVisibility(View.VISIBLE);
                    }
                    // Copies the summary fields that startIntentToPublishPage hands to the
                    // application and to the login or registration screens.
                    bdTopicInfo.setId(result.getId());
                    bdTopicInfo.setThumbPath(result.getBannerUrl());
                    bdTopicInfo.setTitle(result.getTitle());
                    bdTopicInfo.setTtCount(result.getTtCount());
                    bdTopicInfo.setCurrentType(1);
                } else {
                    finish();
                }
                // The content frame becomes visible only on this non-null path, which includes the
                // case where finish has just been called for an empty banner.
                topic_all_fl.setVisibility(View.VISIBLE);
            }
        }
    }
}
