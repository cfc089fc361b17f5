/*
 * Shows one article: the header comes from the launching intent's extras, and the title, body,
 * counts, tags and comments come from the server. onCreate calls init, which reads the extras,
 * draws the author's name, gender icon and rank badges, then starts ArticleShowTask. That task
 * fetches the article in the background and fills the views and the like state in onPostExecute.
 * The like menu item runs AddLikeTask, which shows the like at once and rolls it back if the
 * server refuses. The comment entry points open a comment screen for a result, and
 * onActivityResult puts the new comment at the top of the list. The share item hands two prepared
 * intents to a SharePopup.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageFetcher;
import com.bitmapfun.util.ImageResizer;
import com.evlevel.fanspiedemo.app.wxapi.SharePopup;
import com.evlevel.fanspiedemo.app.wxapi.WBShareActivity;
import com.evlevel.fanspiedemo.app.wxapi.WXEntryActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleInfo;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ParentActivityTypeInfo;
import com.evlevel.fanspiedemo.data.TagsInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single article page; the state shared between the tasks and the menu lives in
 * instance fields, so every background task must hand its results back through onPostExecute on
 * the UI thread.
 */
@Deprecated
public class FansPieArticleShowActivity extends Activity {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Assigned in onCreate to the most recently created instance, and nothing in this class ever
     * clears it, so it can still point at a finished activity.
     */
    public static FansPieArticleShowActivity instance;
    /**
     * Relative endpoint paths; each is appended to Base.getRootUrl() when a request is built.
     */
    private static final String SHOW_ARTICLE_URL = "/app/show_article";
    private static final String ADD_LIKE_URL = "/app/add_like";
    /**
     * Request code for the comment screen, used by both comment entry points and matched in
     * onActivityResult.
     */
    private static final int ADD_COMMENT = 0;
    private ImageView home_column_show_portrait;
    private String article_portrait;
    private TextView article_show_title, article_show_date, article_show_author, article_show_like_count, article_show_comment_count, article_show_add_comment, home_column_show_read_count;
    private AutomaticWrapLayout article_show_tag_Layout;
    /**
     * like_count is the server's count and is never changed locally; changeToIsLike shows
     * like_count + 1 while a like is pending or done. comment_count starts at the size of the
     * loaded list and grows by one for each comment returned from the comment screen.
     */
    private int article_id, like_count, comment_count;
    private LinearLayout article_show_comment_Linear, article_show_author_ico_linear, article_show_author_rank_linear;
    public ImageView share_view;
    private PopupWindow sharePopupWindow;
    private RelativeLayout share_back_layout, wx_scene_layout;
    private ArticleShowTask articleShowTask;
    private AddLikeTask addLikeTask;
    private ShareActionProvider mShareActionProvider;
    private Menu optionMenu;
    private String article_title, shareContent;
    private WebView article_show_content_webView;
    private MyApplication myApplication;
    /**
     * isLike decides which of the two like menu items is visible; it is set from the server's
     * liked flag and by changeToIsLike.
     */
    private boolean isLike, created = false;
    private OptionsMenuFontShadow optionsMenuFontShadow;
    /**
     * One fetcher loads the author portrait and the other loads the share image into share_view;
     * both are sized to a third of the screen width in init.
     */
    private ImageFetcher mPortraitImageFetcher, mImageFetcher;

    private IWXAPI api;

    /**
     * content is copied from the share_content extra and sent as the "content" extra of both share
     * intents.
     */
    private String img_url, content;

    /**
     * Built in onCreate after init, and must exist before the share menu item is tapped, because
     * onOptionsItemSelected calls popupWindowShow on it without a null check.
     */
    private SharePopup sharePopupInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById
        // and would get nulls otherwise.
        setContentView(R.layout.activity_fans_pie_article_show);
        instance = this;
        this.created = true;
        this.init();

        // 初始化分享弹出窗口
        this.sharePopupInstance = new SharePopup(FansPieArticleShowActivity.this, getWindow(), findViewById(R.id.main_layout));
        // Initialised last, after setContentView, because it is given the view with id main_layout
        // from the inflated layout.
        this.sharePopupInstance.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Wires up the action bar, views and image fetchers, and draws the author header from the
     * intent extras. It ends by starting the article load, so every view the task's onPostExecute
     * touches must already be bound when the task starts.
     */
    private void init() {

        this.optionsMenuFontShadow = new OptionsMenuFontShadow(this);

        // getActionBar returns null when the theme has no action bar, so the up button, background
        // and title shadow are applied only when one exists.
        ActionBar actionbar = this.getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
            this.optionsMenuFontShadow.setActionBarTitleShadow();
        }

        this.myApplication = (MyApplication) this.getApplication();
        // 检查程序有无被非法修改
        CheckApplication checkApplication = new CheckApplication(this);
        // The result of myApplication.isNormal() is passed to CheckApplication.restartApp before
        // any view is bound.
        checkApplication.restartApp(this.myApplication.isNormal());

        this.article_show_title = (TextView) findViewById(R.id.article_show_title);
        this.article_show_date = (TextView) findViewById(R.id.article_show_date);
        this.article_show_author = (TextView) findViewById(R.id.article_show_author);
        this.article_show_comment_count = (TextView) findViewById(R.id.article_show_comment_count);
        this.article_show_like_count = (TextView) findViewById(R.id.article_show_like_count);
        this.article_show_content_webView = (WebView) findViewById(R.id.article_show_content_webView);
        this.article_show_comment_Linear = (LinearLayout) findViewById(R.id.article_show_comment_Linear);
        this.article_show_tag_Layout = (AutomaticWrapLayout) findViewById(R.id.article_show_tag_Layout);
        this.article_show_add_comment = (TextView) findViewById(R.id.article_show_add_comment);
        this.home_column_show_portrait = (ImageView) findViewById(R.id.home_column_show_portrait);
        this.article_show_author_ico_linear = (LinearLayout) findViewById(R.id.article_show_author_ico_linear);
        this.article_show_author_rank_linear = (LinearLayout) findViewById(R.id.article_show_author_rank_linear);
        this.home_column_show_read_count = (TextView) findViewById(R.id.home_column_show_read_count);
        this.share_view = (ImageView) findViewById(R.id.share_view);

        // Sets a margin of 10 on the wrapping layout that is meant to hold tag views.
        this.article_show_tag_Layout.setLayoutMargin(10);

        // Target size is a third of the screen width, rounded; for example a 1080 px wide screen
        // gives Math.round(360.0) = 360.
        this.mPortraitImageFetcher = new ImageFetcher(this, Math.round(Base.getScreenWidthPx(this) / 3.0F));
        // Keeps the fetcher from exiting its work early, so the loads queued just below are
        // allowed to run.
        this.mPortraitImageFetcher.setExitTasksEarly(false);
        this.mImageFetcher = new ImageFetcher(this, Math.round(Base.getScreenWidthPx(this) / 3.0F));
        this.mImageFetcher.setExitTasksEarly(false);
        ArticleListInfo articleListInfo = new ArticleListInfo();
        // 获取intent内含数据
        Bundle bundle = this.getIntent().getExtras();
        // Defaults to 0 when the activity was started without extras; Bundle.getInt also returns 0
        // for a missing key, so in both cases article 0 is requested from the server.
        this.article_id = 0;
        if (bundle != null) {
            this.article_id = bundle.getInt("article_id");
            articleListInfo.setAuthor_avatar(bundle.getString("article_portrait"));
            articleListInfo.setAuthor_gender(bundle.getInt("author_gender"));
            articleListInfo.setAuthor_rank(bundle.getInt("author_rank"));
            articleListInfo.setAuthor(bundle.getString("author"));
            // The portrait and share image load only when extras are present; with no extras both
            // image views keep their layout defaults.
            this.mPortraitImageFetcher.loadImage(articleListInfo.getAuthor_avatar(), home_column_show_portrait);

            this.img_url = bundle.getString("share_image_url");
            this.shareContent = bundle.getString("share_content");
            this.mImageFetcher.loadImage(this.img_url, share_view);

            // content mirrors shareContent, so it is null when the share_content extra is missing.
            this.content = this.shareContent;
        }
        // Without extras the author name is null; TextView treats null as empty text, so the label
        // is blank rather than failing.
        this.article_show_author.setText(articleListInfo.getAuthor());
        ImageView gender_ico = new ImageView(FansPieArticleShowActivity.this);
        gender_ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        gender_ico.setAdjustViewBounds(true);
        // Gender code 1 picks the male icon, 2 the female icon, and any other value, including the
        // default 0, the unknown icon. All three branches set the same name colour, and exactly
        // one icon view is always added.
        if (articleListInfo.getAuthor_gender() == 1) {
            this.article_show_author.setTextColor(getResources().getColor(R.color.gender_unkown_name_color));
            gender_ico.setImageResource(R.drawable.gender_male_ico);
            this.article_show_author_ico_linear.addView(gender_ico);
        } else if (articleListInfo.getAuthor_gender() == 2) {
            this.article_show_author.setTextColor(getResources().getColor(R.color.gender_unkown_name_color));
            gender_ico.setImageResource(R.drawable.gender_female_ico);
            this.article_show_author_ico_linear.addView(gender_ico);
        } else {
            this.article_show_author.setTextColor(getResources().getColor(R.color.gender_unkown_name_color));
            gender_ico.setImageResource(R.drawable.gender_unknow_ico);
            this.article_show_author_ico_linear.addView(gender_ico);
        }
        // Rank badges: a non-zero result from hasRankWriter or hasRankPainter adds that badge, so
        // an author can get both, one or none. Each badge is followed by an empty TextView 2 px
        // wide that acts as a spacer.
        AuthorRankInfo delegate = new AuthorRankInfo();
        if (delegate.hasRankWriter(articleListInfo.getAuthor_rank()) != 0) {
            ImageView rank = new ImageView(FansPieArticleShowActivity.this);
            rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rank.setAdjustViewBounds(true);
            rank.setImageResource(R.drawable.rank_writer);
            this.article_show_author_rank_linear.addView(rank);
            TextView empty = new TextView(FansPieArticleShowActivity.this);
            empty.setWidth(2);
            this.article_show_author_rank_linear.addView(empty);
        }
        if (delegate.hasRankPainter(articleListInfo.getAuthor_rank()) != 0) {
            ImageView rank = new ImageView(FansPieArticleShowActivity.this);
            rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rank.setAdjustViewBounds(true);
            rank.setImageResource(R.drawable.rank_painter);
            this.article_show_author_rank_linear.addView(rank);
            TextView empty = new TextView(FansPieArticleShowActivity.this);
            empty.setWidth(2);
            this.article_show_author_rank_linear.addView(empty);
        }

        // Clicking the add-comment text checks login first and then finished registration, sending
        // the user to the matching screen; only a logged-in, registered user reaches the comment
        // screen, which is opened for a result with ADD_COMMENT.
        this.article_show_add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FansPieArticleShowActivity.this.myApplication.isLogin()) {
                    Toast.makeText(FansPieArticleShowActivity.this, FansPieArticleShowActivity.this.getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(FansPieArticleShowActivity.this, FansPieLoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!FansPieArticleShowActivity.this.myApplication.isFinishedRegister()) {
                        Toast.makeText(FansPieArticleShowActivity.this, FansPieArticleShowActivity.this.getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(FansPieArticleShowActivity.this, FansPieRegisterDetailActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(FansPieArticleShowActivity.this, FansPieArticleCommentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("article_id", FansPieArticleShowActivity.this.article_id);
                        bundle.putInt("parent_activity", ParentActivityTypeInfo.Article_Show_Flag);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ADD_COMMENT);
                    }
                }
            }
        });

        // Must be built on the UI thread, because the task's constructor shows a ProgressDialog
        // straight away; execute runs the fetch off the main thread.
        this.articleShowTask = new ArticleShowTask(this, this.article_id);
        this.articleShowTask.execute();

    }

    /**
     * Runs each time the menu is invalidated; onPostExecute and changeToIsLike call
     * invalidatePanelMenu, so this keeps the like icon in step with isLike.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.refreshIsLikeIcon();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows exactly one of action_recommend and action_recommended, depending on isLike. It relies
     * on optionMenu having been stored by onCreateOptionsMenu before it runs.
     */
    void refreshIsLikeIcon() {
        if (this.isLike) {
            this.optionMenu.findItem(R.id.action_recommend).setVisible(false);
            this.optionMenu.findItem(R.id.action_recommended).setVisible(true);
        } else {
            this.optionMenu.findItem(R.id.action_recommend).setVisible(true);
            this.optionMenu.findItem(R.id.action_recommended).setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflater factory is installed before inflate, because a factory only affects views
        // created after it is set.
        optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fans_pie_article_show, menu);

        // Keeps the menu so refreshIsLikeIcon can toggle item visibility later, outside the menu
        // callbacks.
        this.optionMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // true means the item was handled here; unknown items fall through to the superclass,
        // whose return value is passed back instead.
        boolean result = true;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancelling a running load before finishing means AsyncTask calls onCancelled
                // instead of onPostExecute, so the result is never applied to a finishing
                // activity.
                if (this.articleShowTask != null && this.articleShowTask.getStatus() == AsyncTask.Status.RUNNING) {
                    this.articleShowTask.cancel(true);
                }
                finish();
                break;
            case R.id.action_recommend:
                // Liking requires only login, not finished registration, unlike commenting below.
                if (!this.myApplication.isLogin()) {
                    Toast.makeText(this, this.getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, FansPieLoginActivity.class);
                    startActivity(intent);
                } else {
                    // A new task is made for each tap, because an AsyncTask can be executed only
                    // once; its constructor marks the article liked before the request is sent.
                    this.addLikeTask = new AddLikeTask(this);
                    this.addLikeTask.execute();
                }
                break;
            // This item is visible only while isLike is true, so a second like is refused locally
            // with a toast and no request.
            case R.id.action_recommended:
                Toast.makeText(this, "已经赞过", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_comment:
                if (!this.myApplication.isLogin()) {
                    Toast.makeText(this, this.getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, FansPieLoginActivity.class);
                    startActivity(intent);
                } else if (!this.myApplication.isFinishedRegister()) {
                    Toast.makeText(this, this.getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, FansPieRegisterDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, FansPieArticleCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", this.article_id);
                    bundle.putInt("parent_activity", ParentActivityTypeInfo.Article_Show_Flag);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ADD_COMMENT);
                }
                break;
            // Both share intents carry the same extras: the article id as a String (42 becomes
            // "42" through concatenation), the title loaded by ArticleShowTask, an empty
            // description, content and type 81. SharePopup receives both intents; if the article
            // has not loaded yet, the title extra is null.
            case R.id.action_share:

                // 微信分享
                Intent intentWeixinShare = new Intent(this, WXEntryActivity.class);
                intentWeixinShare.putExtra("article_id", this.article_id + "");
                intentWeixinShare.putExtra("title", this.article_title);
                intentWeixinShare.putExtra("description", "");
                intentWeixinShare.putExtra("content", this.content);
                intentWeixinShare.putExtra("type", 81);

                // 微博分享
                Intent intentWeiboShare = new Intent(this, WBShareActivity.class);
                intentWeiboShare.putExtra("article_id", this.article_id + "");
                intentWeiboShare.putExtra("title", this.article_title);
                intentWeiboShare.putExtra("description", "");
                intentWeiboShare.putExtra("content", this.content);
                intentWeiboShare.putExtra("type", 81);

                this.sharePopupInstance.popupWindowShow(intentWeixinShare, intentWeiboShare);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    // 点击分享按钮
    private void shareButtonClick() {
        // Builds a full-screen, focusable popup from select_share_popup_window and shows it at the
        // bottom of article_show_view.
        View contentView = LayoutInflater.from(this).inflate(R.layout.select_share_popup_window, null);
        share_back_layout = (RelativeLayout) contentView.findViewById(R.id.share_back_layout);
        wx_scene_layout = (RelativeLayout) contentView.findViewById(R.id.wx_scene_layout);

        contentView.setFocusableInTouchMode(true);
        // 构建window
        sharePopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        sharePopupWindow.setAnimationStyle(R.style.popupAnimation);
        sharePopupWindow.showAtLocation((View) findViewById(R.id.article_show_view), Gravity.BOTTOM, 0, 0);

        // The touch listener dismisses the popup only on ACTION_UP above the top of
        // popup_share_content. For example, with that top at 600 px, a release at y = 400
        // dismisses it and a release at y = 700 does not. It returns true so every touch is
        // consumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = v.findViewById(R.id.popup_share_content).getTop();

                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        sharePopupWindow.dismiss();
                        sharePopupWindow = null;
                    }
                }

                return true;

            }
        });

        // 监听键盘事件
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    sharePopupWindow.dismiss();
                    sharePopupWindow = null;
                }
                return true;// 返回真值表示返回键被屏蔽掉
            }
        });
    }

    /**
     * Appends the current time in milliseconds to type, or uses the time alone when type is null.
     * For example, type "img" at time 12345 gives "img12345", and null gives "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 重写返回事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels a running article load and closes the screen. The event argument is never
        // read, which lets the progress dialog's cancel listener call this with a null event. The
        // method returns false for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.articleShowTask != null && this.articleShowTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.articleShowTask.cancel(true);
            }
            finish();
        }
        return false;
    }

    /**
     * Builds one comment row from the comment item layout. It serves both the comments loaded from
     * the server and the new comment from onActivityResult, so both show the same name, text,
     * time, avatar, gender icon and rank badges.
     */
    private View createCommentView(CommentsInfo commentsInfo, Context mContext) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View comment_item = inflater.inflate(R.layout.activity_article_show_comment_item, null);
        TextView comment_item_name = (TextView) comment_item.findViewById(R.id.comment_item_name);
        TextView comment_item_content = (TextView) comment_item.findViewById(R.id.comment_item_content);
        TextView comment_item_time = (TextView) comment_item.findViewById(R.id.comment_item_time);
        ImageView comment_item_portrait = (ImageView) comment_item.findViewById(R.id.comment_item_portrait);
        LinearLayout author_ico_linear = (LinearLayout) comment_item.findViewById(R.id.author_ico_linear);
        LinearLayout author_rank_linear = (LinearLayout) comment_item.findViewById(R.id.author_rank_linear);

        comment_item_name.setText(commentsInfo.getComments_author());
        // A colour of 0 is fully transparent, so the row's own background shows through behind the
        // comment text.
        comment_item_content.setBackgroundColor(0);
        comment_item_content.setText(commentsInfo.getComments_content());
        comment_item_time.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));

        // The avatar is decoded at a fifth of the screen width; for example, 1080 px gives
        // Math.round(216.0) = 216, used for both width and height.
        int imageSize = Math.round(Base.getScreenWidthPx(mContext) / 5.0F);
        new ImageResizer(mContext, imageSize);
        // The avatar id is used as an index into AvatarInfo.avatar_list. For example, id 3 decodes
        // avatar_list[3], while a negative id or one at or past the array length matches no index
        // and leaves the portrait at its layout default.
        for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
            if (commentsInfo.getComments_avatar() == i) {
                comment_item_portrait.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(mContext.getResources(), AvatarInfo.avatar_list[i], imageSize, imageSize));
                break;
            }
        }

        ImageView gender_ico = new ImageView(mContext);
        gender_ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        gender_ico.setAdjustViewBounds(true);
        if (commentsInfo.getGender() == 1) {
            comment_item_name.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            gender_ico.setImageResource(R.drawable.gender_male_ico);
            author_ico_linear.addView(gender_ico);
        } else if (commentsInfo.getGender() == 2) {
            comment_item_name.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            gender_ico.setImageResource(R.drawable.gender_female_ico);
            author_ico_linear.addView(gender_ico);
        } else {
            comment_item_name.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            gender_ico.setImageResource(R.drawable.gender_unknow_ico);
            author_ico_linear.addView(gender_ico);
        }
        // Same badge rules as the article header: writer and painter badges are tested on their
        // own, and each is followed by a 2 px spacer.
        AuthorRankInfo delegate = new AuthorRankInfo();
        if (delegate.hasRankWriter(commentsInfo.getRank()) != 0) {
            ImageView rank = new ImageView(mContext);
            rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rank.setAdjustViewBounds(true);
            rank.setImageResource(R.drawable.rank_writer);
            author_rank_linear.addView(rank);
            TextView empty = new TextView(mContext);
            empty.setWidth(2);
            author_rank_linear.addView(empty);
        }
        if (delegate.hasRankPainter(commentsInfo.getRank()) != 0) {
            ImageView rank = new ImageView(mContext);
            rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rank.setAdjustViewBounds(true);
            rank.setImageResource(R.drawable.rank_painter);
            author_rank_linear.addView(rank);
            TextView empty = new TextView(mContext);
            empty.setWidth(2);
            author_rank_linear.addView(empty);
        }

        return comment_item;
    }


    /**
     * Handles the comment screen's result. Nothing changes unless it returns RESULT_OK; in that
     * case the comment fields are read from the returned extras, with the rank taken from the key
     * "class".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_COMMENT:
                if (resultCode == RESULT_OK) {
                    // The count is raised locally rather than reloaded, so the number shown is the
                    // loaded list size plus the comments added during this visit.
                    this.comment_count++;
                    this.article_show_comment_count.setText(String.valueOf(this.comment_count));

                    CommentsInfo commentsInfo = new CommentsInfo();
                    Bundle bundle = data.getExtras();
                    commentsInfo.setComments_author(bundle.getString("nickname"));
                    commentsInfo.setComments_content(bundle.getString("comment"));
                    commentsInfo.setComments_avatar(bundle.getInt("avatar"));
                    commentsInfo.setComments_datetime(bundle.getString("datetime"));
                    commentsInfo.setGender(bundle.getInt("gender"));
                    commentsInfo.setRank(bundle.getInt("class"));

                    View comment_item = this.createCommentView(commentsInfo, FansPieArticleShowActivity.this);
                    // Index 0 puts the new comment at the top, while loaded comments are appended
                    // in the order the server returned them.
                    this.article_show_comment_Linear.addView(comment_item, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the article in the background and returns a map. An empty map means failure: no
     * network, a null response, status false or any JSON error. A full map holds the five keys
     * read by onPostExecute.
     */
    private class ArticleShowTask extends AsyncTask<String, Integer, HashMap> {
        private Context mContext;
        private int article_id;
        private final ProgressDialog progressDialog;

        /**
         * The dialog is shown by the constructor, so it appears as soon as the task is created on
         * the UI thread and stays up until onPostExecute dismisses it.
         */
        public ArticleShowTask(Context mContext, int article_id) {
            this.mContext = mContext;
            this.article_id = article_id;

            // 显示等待Dialog
            this.progressDialog = new ProgressDialog(this.mContext);
            this.progressDialog.setMessage("加载中...");
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
            // Back can cancel the dialog but a touch outside cannot; cancelling routes to
            // onKeyDown with KEYCODE_BACK, which cancels this task and finishes the activity.
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }

        @Override
        protected HashMap doInBackground(String... mString) {
            HashMap hashMap = new HashMap();
            ArticleInfo articleInfo = new ArticleInfo();
            List<CommentsInfo> listCommentsInfos = new ArrayList<CommentsInfo>();
            List<TagsInfo> listTagsInfos = new ArrayList<TagsInfo>();

            // Without a connection the empty map is returned, which onPostExecute reports as a
            // failed load before closing the screen.
            if (!Helper.checkConnection(this.mContext)) {
                return hashMap;
            }

            try {
                // 构建参数
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("article_id", this.article_id);

                // The session cookie saved under login_info is sent only when one is stored;
                // otherwise the request goes out without a Cookie header from this code.
                SharedPreferences sp = this.mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                String cookie = sp.getString("cookie", null);
                if (cookie != null) {
                    // 设置HTTP头信息
                    HttpUtil.setHttpHead("Cookie", cookie);
                }
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                // Sends a GET with the JSON parameters URL-encoded into the value query parameter.
                // For example, {"article_id":42} becomes value=%7B%22article_id%22%3A42%7D. A null
                // response leaves the map empty.
                String result = HttpUtil.getStringFromUrl(Base.getRootUrl() + SHOW_ARTICLE_URL + "?value=" + Uri.encode(jsonParams.toString()), null, "GET");
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    // A false status skips all parsing and leaves the map empty, so the screen
                    // shows the failure toast and closes.
                    if (jsonObject.getBoolean("status")) {
                        // Reading these fields with getString and parsing them again works whether
                        // the server sends a nested object or a string that holds JSON.
                        JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                        JSONObject jsonArticle = new JSONObject(jsonResult.getString("article"));
                        // Missing or null article fields are stored as empty strings instead of
                        // failing the load.
                        articleInfo.setId(jsonArticle.isNull("id") ? "" : jsonArticle.getString("id"));
                        articleInfo.setType(jsonArticle.isNull("type") ? "" : jsonArticle.getString("type"));
                        articleInfo.setSlug(jsonArticle.isNull("slug") ? "" : jsonArticle.getString("slug"));
                        articleInfo.setUrl(jsonArticle.isNull("url") ? "" : jsonArticle.getString("url"));
                        articleInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                        articleInfo.setTitle_plain(jsonArticle.isNull("title_plain") ? "" : jsonArticle.getString("title_plain"));
                        articleInfo.setContent(jsonArticle.isNull("content") ? "" : jsonArticle.getString("content"));
                        articleInfo.setExcerpt(jsonArticle.isNull("excerpt") ? "" : jsonArticle.getString("excerpt"));
                        articleInfo.setDate(jsonArticle.isNull("date") ? "" : jsonArticle.getString("date"));
                        articleInfo.setModified(jsonArticle.isNull("modified") ? "" : jsonArticle.getString("modified"));
                        articleInfo.setCategories(jsonArticle.isNull("categories") ? "" : jsonArticle.getString("categories"));
                        articleInfo.setTags(jsonArticle.isNull("tags") ? "" : jsonArticle.getString("tags"));
                        articleInfo.setAuthor(jsonArticle.isNull("author") ? "" : jsonArticle.getString("author"));
                        articleInfo.setComment_status(jsonArticle.isNull("comment_status") ? "" : jsonArticle.getString("comment_status"));
                        // The liked flag is read from the result level, not from the article, and
                        // counts as false when it is absent or null.
                        articleInfo.setLiked(jsonResult.isNull("liked") ? false : jsonResult.getBoolean("liked"));

                        // Unlike the optional fields above, author must be present and parse as an
                        // object; otherwise a JSONException ends parsing and the load fails.
                        JSONObject jsonAuthor = new JSONObject(jsonArticle.getString("author"));
                        articleInfo.setAuthor_id(jsonAuthor.isNull("id") ? "" : jsonAuthor.getString("id"));
                        articleInfo.setAuthor_slug(jsonAuthor.isNull("slug") ? "" : jsonAuthor.getString("slug"));
                        articleInfo.setAuthor_name(jsonAuthor.isNull("name") ? "" : jsonAuthor.getString("name"));
                        articleInfo.setAuthor_first_name(jsonAuthor.isNull("first_name") ? "" : jsonAuthor.getString("first_name"));
                        articleInfo.setAuthor_last_name(jsonAuthor.isNull("last_name") ? "" : jsonAuthor.getString("last_name"));
                        articleInfo.setAuthor_url(jsonAuthor.isNull("url") ? "" : jsonAuthor.getString("url"));
                        articleInfo.setAuthor_description(jsonAuthor.isNull("description") ? "" : jsonAuthor.getString("description"));

                        // Every tag must have id, title, slug, description and an integer
                        // post_count; any missing key throws and fails the whole load.
                        JSONArray jsonArrayTags = new JSONArray(jsonArticle.getString("tags"));
                        for (int i = 0; i < jsonArrayTags.length(); i++) {
                            TagsInfo tagsInfo = new TagsInfo();
                            tagsInfo.setId(jsonArrayTags.getJSONObject(i).getString("id"));
                            tagsInfo.setTitle(jsonArrayTags.getJSONObject(i).getString("title"));
                            tagsInfo.setSlug(jsonArrayTags.getJSONObject(i).getString("slug"));
                            tagsInfo.setDescription(jsonArrayTags.getJSONObject(i).getString("description"));
                            tagsInfo.setPost_count(jsonArrayTags.getJSONObject(i).getInt("post_count"));
                            listTagsInfos.add(tagsInfo);
                        }
                        // Each comment must carry all seven keys, with integer avatar_id, gender
                        // and rank; one bad entry fails the load rather than being skipped.
                        JSONArray jsonArrayComment = new JSONArray(jsonResult.getString("comment_list"));
                        for (int i = 0; i < jsonArrayComment.length(); i++) {
                            CommentsInfo commentsInfo = new CommentsInfo();
                            JSONObject jsonComment = jsonArrayComment.getJSONObject(i);
                            commentsInfo.setComment_id(jsonComment.getString("comment_id"));
                            commentsInfo.setComments_author(jsonComment.getString("author"));
                            commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
                            commentsInfo.setComments_datetime(jsonComment.getString("datetime"));
                            commentsInfo.setComments_content(jsonComment.getString("content"));
                            commentsInfo.setGender(jsonComment.getInt("gender"));
                            commentsInfo.setRank(jsonComment.getInt("rank"));
                            listCommentsInfos.add(commentsInfo);
                        }

                        // like_count and read_count are required integers; a missing one fails the
                        // load here, before anything is put in the map.
                        Integer likeCount = jsonResult.getInt("like_count");
                        Integer readCount = jsonResult.getInt("read_count");

                        // The map is filled only after all parsing has succeeded, so it is either
                        // complete or empty, never partial.
                        hashMap.put("articleInfo", articleInfo);
                        hashMap.put("listCommentsInfos", listCommentsInfos);
                        hashMap.put("listTagsInfos", listTagsInfos);
                        hashMap.put("likeCount", likeCount);
                        hashMap.put("readCount", readCount);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged; the empty map returned next makes onPostExecute
                // close the screen.
                e.printStackTrace();
            }

            return hashMap;
        }

        @Override
        protected void onPostExecute(HashMap hashMap) {
            // The dialog is dismissed first, so it is gone on both the failure and the success
            // path.
            this.progressDialog.dismiss();

            if (hashMap.size() == 0) {
                Toast.makeText(this.mContext, "无法取得文章...", Toast.LENGTH_SHORT).show();
                FansPieArticleShowActivity.this.finish();
            } else {

                ArticleInfo articleInfo = (ArticleInfo) hashMap.get("articleInfo");

                // The title is kept in a field because the share menu item reads it later for both
                // share intents.
                article_title = articleInfo.getTitle();

                FansPieArticleShowActivity.this.article_show_title.setText(article_title);
                FansPieArticleShowActivity.this.article_show_date.setText(Helper.handleDateTime(articleInfo.getDate()));

                Integer readCount = (Integer) hashMap.get("readCount");
                FansPieArticleShowActivity.this.home_column_show_read_count.setText(String.valueOf(readCount));

                // Setting isLike and then invalidating the menu makes onPrepareOptionsMenu run,
                // which shows the matching like item.
                FansPieArticleShowActivity.this.isLike = articleInfo.isLiked();
                FansPieArticleShowActivity.this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);

                FansPieArticleShowActivity.this.article_show_content_webView.setBackgroundColor(0);
                FansPieArticleShowActivity.this.article_show_content_webView.getSettings().setJavaScriptEnabled(true);
                // The article HTML is prefixed with a style rule that scales images down to the
                // view's width. It loads with a null base URL and with JavaScript enabled.
                FansPieArticleShowActivity.this.article_show_content_webView.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + articleInfo.getContent(), "text/html", "UTF-8", null);

                List<CommentsInfo> listCommentsInfos = (List<CommentsInfo>) hashMap.get("listCommentsInfos");
                // The comment count shown is the size of the returned list, not a separate server
                // total.
                FansPieArticleShowActivity.this.comment_count = listCommentsInfos.size();
                FansPieArticleShowActivity.this.article_show_comment_count.setText(String.valueOf(FansPieArticleShowActivity.this.comment_count));
                for (int i = 0; i < listCommentsInfos.size(); i++) {
                    CommentsInfo commentsInfo = listCommentsInfos.get(i);
                    View comment_item = createCommentView(commentsInfo, this.mContext);
                    FansPieArticleShowActivity.this.article_show_comment_Linear.addView(comment_item);
                }

                // This is the baseline that changeToIsLike adds one to while a like is shown.
                FansPieArticleShowActivity.this.like_count = (Integer) hashMap.get("likeCount");
                FansPieArticleShowActivity.this.article_show_like_count.setText(String.valueOf(FansPieArticleShowActivity.this.like_count));

                // 统计用户阅读及访问数据
                TCAgent.onEvent(this.mContext, "EVENT_USER_READ");
                MobclickAgent.onEvent(this.mContext, "EVENT_USER_READ");

            }
        }
    }

    /**
     * Sends a like for the current article. The UI is updated before the request is sent and
     * reverted if the reply is missing, unreadable or has status false.
     */
    private class AddLikeTask extends AsyncTask<String, Integer, JSONObject> {
        private Context mContext;

        public AddLikeTask(Context mContext) {
            this.mContext = mContext;

            // The constructor runs on the UI thread when the item is tapped, so the count and icon
            // change before any network work starts.
            FansPieArticleShowActivity.this.changeToIsLike(true);
        }

        @Override
        protected JSONObject doInBackground(String... mString) {
            JSONObject jsonObject = null;

            // When offline, this builds {"status":false,"error":{"params":<noNetwork text>}}, so
            // onPostExecute shows the no-network message through its error branch.
            if (!Helper.checkConnection(this.mContext)) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", false);
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("params", FansPieArticleShowActivity.this.getResources().getString(R.string.noNetwork));
                    jsonObject.put("error", errorJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            try {

                JSONObject jsonParams = new JSONObject();
                jsonParams.put("article_id", FansPieArticleShowActivity.this.article_id);

                SharedPreferences sp = this.mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                String cookie = sp.getString("cookie", null);
                if (cookie != null) {
                    // 设置HTTP头信息
                    HttpUtil.setHttpHead("Cookie", cookie);
                }
                // 设置HTTP头信息
                HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                // Unlike the article load, this is a POST, with the encoded JSON sent in the body
                // as value=... .
                String result = HttpUtil.getStringFromUrl(Base.getRootUrl() + ADD_LIKE_URL, "value=" + Uri.encode(jsonParams.toString()), "POST");
                // A null response becomes {"status":false}, which has exactly one key and so leads
                // to the generic failure toast.
                if (result == null) {
                    jsonObject = new JSONObject();
                    jsonObject.put("status", false);
                } else {
                    jsonObject = new JSONObject(result);
                }
            } catch (JSONException e) {
                // A response that is not JSON leaves jsonObject null; onPostExecute treats null as
                // a failure and shows the generic toast.
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject params) {
            try {
                // On any failure the like is reverted first, so the count and icon return to the
                // server state even if reading the error then throws.
                if (params == null || !params.getBoolean("status")) {
                    FansPieArticleShowActivity.this.changeToIsLike(false);
                    // One key means only status is present, so a generic message is shown. With
                    // more keys, the error object's params text is shown instead; for example
                    // {"status":false,"error":{"params":"..."}} has two keys.
                    if (params == null || params.length() == 1) {
                        Toast.makeText(this.mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the extra keys do not include a parseable error object with params,
                        // getString throws and the toast is skipped; the revert above has already
                        // run.
                        JSONObject jsonError = new JSONObject(params.getString("error"));
                        Toast.makeText(this.mContext, jsonError.getString("params"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this.mContext, "点赞成功", Toast.LENGTH_SHORT).show();
                    // Calling this again on success reapplies the state set by the constructor, so
                    // the count stays at like_count + 1 and does not rise twice.
                    FansPieArticleShowActivity.this.changeToIsLike(true);

                    // 统计点赞数据
                    TCAgent.onEvent(this.mContext, "EVENT_USER_LIKE");
                    MobclickAgent.onEvent(this.mContext, "EVENT_USER_LIKE");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The count shown is derived from like_count, which this method never changes. For example,
     * with like_count 7, true shows 8 and false shows 7, however many times each is called. It
     * calls refreshIsLikeIcon directly, which needs optionMenu, and then invalidates the menu so
     * the next prepare pass agrees.
     */
    void changeToIsLike(boolean status) {
        if (status) {
            this.isLike = true;
            article_show_like_count.setText(String.valueOf(this.like_count + 1));
            this.refreshIsLikeIcon();
        } else {
            this.isLike = false;
            article_show_like_count.setText(String.valueOf(this.like_count));
            this.refreshIsLikeIcon();
        }
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume calls here are paired with the pause calls in onPause, so each
        // agent sees every visible period of this screen.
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
     * Converts dp to pixels by multiplying by the display density and adding 0.5 before
     * truncating, which rounds a non-negative result to the nearest pixel. For example, 10 dp at
     * density 1.5 gives 15.5, truncated to 15, and at density 2.75 gives 28.0, so 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
