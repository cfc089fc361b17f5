/*
 * Shows one article screen. init reads article_id and author details from the launching intent's
 * extras, draws the author header and avatar at once, then starts NcTalkShowTask. That task
 * fetches the title, image description, liked flag, comments and like and read counts off the UI
 * thread and fills the views in onPostExecute. The isLike flag picks which of the recommend or
 * recommended menu items is visible, and AddLikeTask sets it before its request and clears it
 * again on failure. Comments pass login and registration gates and return through onActivityResult
 * with ADD_COMMENT. The fields article_id, isLike, like_count and comment_count are shared by the
 * tasks, menu handlers and result callback.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageFetcher;
import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.wxapi.SharePopup;
import com.evlevel.fanspiedemo.app.wxapi.WBShareActivity;
import com.evlevel.fanspiedemo.app.wxapi.WXEntryActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ParentActivityTypeInfo;
import com.evlevel.fanspiedemo.data.TextPhotoArticleInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @deprecated
 * 神对话
 */
@Deprecated
public class FansPieNcTalkShowActivity extends Activity {
    /**
     * Assigned the current screen in onCreate and public, so other classes can reach the running
     * instance through it.
     */
    public static FansPieNcTalkShowActivity instance = null;
    /**
     * Joined to Base.getRootUrl() and requested with GET, carrying the URL-encoded JSON
     * {"article_id":...} as the value query parameter.
     */
    private static final String SHOW_ARTICLE_URL = "/app/show_article";
    /**
     * Joined to Base.getRootUrl() and sent with POST, with the body value=<URL-encoded
     * {"article_id":...}>.
     */
    private static final String ADD_LIKE_URL = "/app/add_like";
    private ImageFetcher mImageFetcher;
    private MyApplication myApplication;
    private NcTalkShowTask ncTalkShowTask;
    private AddLikeTask addLikeTask;
    /**
     * Stays 0 when the intent has no extras; it is passed to the fetch and like requests, the
     * album and comment screens, and both share intents.
     */
    private int article_id;

    private TextView nc_show_title;
    private TextView nc_show_author;
    private TextView nc_show_date;
    private TextView nc_show_comment_count;
    private TextView nc_show_like_count;
    private TextView home_column_show_read_count;

    /**
     * Its measured width is the target width when the article image is scaled in
     * NcTalkShowTask.onPostExecute.
     */
    private FrameLayout nc_show_content_img_linear;
    public ImageView nc_show_content_img;
    private LinearLayout nc_show_author_ico_linear;
    private LinearLayout nc_show_author_rank_linear;
    private LinearLayout nc_show_comment_Linear;
    /**
     * Null until the fetch succeeds, then the trimmed server title; it is also the share title, so
     * sharing before the fetch finishes sends null.
     */
    private String article_title;
    private String content=null;

    private TextView article_show_add_comment;
    private ImageView home_nc_show_portrait;

    private AutomaticWrapLayout nc_show_tag_Layout;

    /**
     * Used as both the loading and the error drawable when the article image is requested.
     */
    private Drawable mDefaultDrawable;

    private OptionsMenuFontShadow optionsMenuFontShadow;

    /**
     * Request code used by both the comment button and the comment menu item; onActivityResult
     * acts only on this code.
     */
    private static final int ADD_COMMENT = 0;
    /**
     * True means the recommended item is shown and recommend is hidden. It is seeded from the
     * server liked flag and then changed only through changeToIsLike.
     */
    private boolean isLike;

    /**
     * Kept from onCreateOptionsMenu so refreshIsLikeIcon can toggle items outside the menu
     * callbacks.
     */
    Menu optionMenu;

    /**
     * Built in onCreate after init and shown from the share menu item with two prepared intents.
     */
    private SharePopup sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_fans_pie_nc_talk_show);
        instance=this;
        this.init();

        // Created after setContentView, so main_layout exists when the popup is given it as an
        // anchor.
        sharePopup = new SharePopup(this,getWindow(),findViewById(R.id.main_layout));
        sharePopup.init();

    }

    /**
     * The steps run in order: action bar, app state check, view lookup, intent extras, author
     * header, click listeners, avatar, and finally the fetch. Starting the task last means every
     * view field is assigned before onPostExecute can use it.
     */
    private void init() {
        optionsMenuFontShadow = new OptionsMenuFontShadow(this);

        // getActionBar returns null when the window has no action bar, so the title and styling
        // are applied only when one exists.
        ActionBar actionbar = getActionBar();
        if(actionbar!=null){
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
            actionbar.setTitle("神对话");

            optionsMenuFontShadow.setActionBarTitleShadow();
        }

        myApplication = (MyApplication) getApplication();
        // 检测用户信息
        CheckApplication checkApplication = new CheckApplication(this);
        // Passes whether the application reports a normal state to CheckApplication, which decides
        // whether anything needs to happen.
        checkApplication.restartApp(myApplication.isNormal());

        mDefaultDrawable = Base.getDefaultImageDrawable(this);

        //实例化视图
        nc_show_title = (TextView) findViewById(R.id.nc_show_title);
        nc_show_date = (TextView) findViewById(R.id.nc_show_date);
        nc_show_author = (TextView) findViewById(R.id.nc_show_author);
        nc_show_comment_count = (TextView) findViewById(R.id.nc_show_comment_count);
        nc_show_like_count = (TextView) findViewById(R.id.nc_show_like_count);
        home_column_show_read_count = (TextView) findViewById(R.id.home_column_show_read_count);

        nc_show_content_img = (ImageView) findViewById(R.id.nc_show_content_img);

        nc_show_content_img_linear = (FrameLayout) findViewById(R.id.nc_show_content_img_linear);

        nc_show_comment_Linear = (LinearLayout) findViewById(R.id.nc_show_comment_Linear);
        nc_show_tag_Layout = (AutomaticWrapLayout) findViewById(R.id.nc_show_tag_Layout);
        home_nc_show_portrait = (ImageView) findViewById(R.id.home_nc_show_portrait);
        article_show_add_comment = (TextView) findViewById(R.id.article_show_add_comment);
        nc_show_author_ico_linear = (LinearLayout) findViewById(R.id.nc_show_author_ico_linear);
        nc_show_author_rank_linear = (LinearLayout) findViewById(R.id.nc_show_author_rank_linear);

        nc_show_tag_Layout.setLayoutMargin(10);

        // Holds only the values handed in through the extras, not the fetched article; it feeds
        // the header before the network reply arrives.
        ArticleListInfo articleListInfo = new ArticleListInfo();
        //获取Bundle对象

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a bundle without article_id also leaves
        // this at 0.
        article_id=0;
        if (bundle != null) {
            article_id = bundle.getInt("article_id");
            articleListInfo.setDatetime(bundle.getString("datetime"));
            // The avatar arrives as a string and is later matched against string forms of indexes
            // into AvatarInfo.avatar_list.
            articleListInfo.setAuthor_avatar(bundle.getString("author_avatar_id"));
            articleListInfo.setAuthor(bundle.getString("author"));
            articleListInfo.setAuthor_gender(bundle.getInt("author_gender"));
            articleListInfo.setAuthor_rank(bundle.getInt("author_rank"));
        }

        // Author and date come from the extras, so they show right away while the fetch is still
        // running.
        nc_show_author.setText(articleListInfo.getAuthor());
        nc_show_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));

        ImageView author_gender_ico = new ImageView(this);
        author_gender_ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        author_gender_ico.setAdjustViewBounds(true);

        // Gender 1 gets the male icon, 2 the female icon, and any other value, including the 0
        // default when the key is missing, the unknown icon. All three branches set the same name
        // colour.
        if (articleListInfo.getAuthor_gender() == 1) {
            nc_show_author.setTextColor(getResources().getColor(R.color.gender_unkown_name_color));
            author_gender_ico.setImageResource(R.drawable.gender_male_ico);
            nc_show_author_ico_linear.addView(author_gender_ico);
        } else if (articleListInfo.getAuthor_gender() == 2) {
            nc_show_author.setTextColor(getResources().getColor(R.color.gender_unkown_name_color));
            author_gender_ico.setImageResource(R.drawable.gender_female_ico);
            nc_show_author_ico_linear.addView(author_gender_ico);
        } else {
            nc_show_author.setTextColor(getResources().getColor(R.color.gender_unkown_name_color));
            author_gender_ico.setImageResource(R.drawable.gender_unknow_ico);
            nc_show_author_ico_linear.addView(author_gender_ico);
        }

        // Writer and painter checks are independent, so one rank value can add no badge, one badge
        // or both. Each badge is followed by an empty TextView 2 pixels wide that acts as a gap.
        AuthorRankInfo authorRankInfo = new AuthorRankInfo();
        if (authorRankInfo.hasRankWriter(articleListInfo.getAuthor_rank()) != 0) {
            ImageView author_rank_img = new ImageView(this);
            author_rank_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            author_rank_img.setAdjustViewBounds(true);
            author_rank_img.setImageResource(R.drawable.rank_writer);
            nc_show_author_rank_linear.addView(author_rank_img);

            //给自定义View添加Margin
            TextView textView = new TextView(this);
            textView.setWidth(2);
            nc_show_author_rank_linear.addView(textView);
        }

        if (authorRankInfo.hasRankPainter(articleListInfo.getAuthor_rank()) != 0) {
            ImageView author_rank_img = new ImageView(this);
            author_rank_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            author_rank_img.setAdjustViewBounds(true);
            author_rank_img.setImageResource(R.drawable.rank_painter);
            nc_show_author_rank_linear.addView(author_rank_img);

            //给自定义View添加Margin
            TextView textView = new TextView(this);
            textView.setWidth(2);
            nc_show_author_rank_linear.addView(textView);
        }




        // 评论
        article_show_add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gates run in order: login first, then role creation. Each failing gate shows
                // a toast and opens its own screen without waiting for a result; only a logged-in,
                // registered user reaches the comment screen.
                if (!myApplication.isLogin()) {
                    Toast.makeText(
                            FansPieNcTalkShowActivity.this,
                            FansPieNcTalkShowActivity.this.getResources()
                                    .getString(R.string.first_to_login),
                            Toast.LENGTH_SHORT).show();
                    // 检测登录
                    Intent intentLogin = new Intent(
                            FansPieNcTalkShowActivity.this,
                            FansPieLoginActivity.class);
                    startActivity(intentLogin);

                } else if (!myApplication.isFinishedRegister()) {
                    Toast.makeText(
                            FansPieNcTalkShowActivity.this,
                            FansPieNcTalkShowActivity.this.getResources()
                                    .getString(R.string.first_to_create_role),
                            Toast.LENGTH_SHORT).show();
                    // 创建角色
                    Intent intentRegisterDetailActivity = new Intent(
                            FansPieNcTalkShowActivity.this,
                            FansPieRegisterDetailActivity.class);
                    startActivity(intentRegisterDetailActivity);

                } else {
                    // 添加评论
                    Intent intentArticleCommentActivity = new Intent(
                            FansPieNcTalkShowActivity.this,
                            FansPieArticleCommentActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("article_id", article_id);
                    // parent_activity is Nc_Talk_Show_Flag for this screen, and the menu's comment
                    // action sends the same value.
                    bundle.putInt("parent_activity", ParentActivityTypeInfo.Nc_Talk_Show_Flag);
                    intentArticleCommentActivity.putExtras(bundle);
                    // Started for a result so that, on RESULT_OK, onActivityResult can add the new
                    // comment locally without fetching the article again.
                    startActivityForResult(intentArticleCommentActivity, ADD_COMMENT);
                }

            }
        });

        // A tap on the article image opens the album for this article, starting at index 0.
        nc_show_content_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FansPieNcTalkShowActivity.this, FansPieAlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("article_id", article_id);
                bundle.putInt("index",0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //设置头像
        int size = Math.round(Base.getScreenWidthPx(this) / 3f);
        // The avatar is decoded at a third of the screen width in pixels, rounded; for example, a
        // 1080 px wide screen gives 360.
        ImageResizer imageResizer = new ImageResizer(this, size);
        for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
            // The string avatar is compared to each index as text, so "3" matches i = 3. The first
            // match decodes that resource and stops; no match leaves the portrait as laid out.
            if (articleListInfo.getAuthor_avatar().equals(String.valueOf(i))) {
                home_nc_show_portrait.setImageBitmap(imageResizer.decodeSampledBitmapFromResource(getResources(), AvatarInfo.avatar_list[i], size, size));
                break;
            }
        }

        //异步该方法加载文章内容
        ncTalkShowTask = new NcTalkShowTask(this, article_id);
        // The task constructor shows the progress dialog on the UI thread; execute then runs
        // doInBackground on a worker thread.
        ncTalkShowTask.execute();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, including after invalidatePanelMenu, so exactly one
        // of the two like items is visible.
        if(isLike) {
            menu.findItem(R.id.action_recommend).setVisible(false);
            menu.findItem(R.id.action_recommended).setVisible(true);
        }
        else {
            menu.findItem(R.id.action_recommend).setVisible(true);
            menu.findItem(R.id.action_recommended).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
        getMenuInflater().inflate(R.menu.fans_pie_article_show, menu);
        // Stored for refreshIsLikeIcon, which cannot run before this callback has assigned it.
        optionMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for every handled item; unknown ids go to the superclass and return its answer.
        boolean returnValue= true;
        switch(item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_recommend:
                // A like needs only login, unlike commenting, which also needs a finished
                // registration.
                if(!myApplication.isLogin()) {
                    Toast.makeText(this, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();

                    // 检测登录
                    Intent intentLogin = new Intent(this, FansPieLoginActivity.class);
                    startActivity(intentLogin);
                }
                else {
                    // 点赞
                    addLikeTask = new AddLikeTask(this);
                    addLikeTask.execute();
                }
                break;
            case R.id.action_recommended:
                // The recommended item only shows a toast; no request is made to undo a like.
                Toast.makeText(this, "已经赞过", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_comment:
                if(!myApplication.isLogin()){
                    Toast.makeText(this, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();

                    // 检测登录
                    Intent intentLogin = new Intent(this, FansPieLoginActivity.class);
                    startActivity(intentLogin);
                }
                else if (!myApplication.isFinishedRegister()) {
                    Toast.makeText(this, getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();

                    // 创建角色
                    Intent intentRegisterDetailActivity = new Intent(this,FansPieRegisterDetailActivity.class);
                    startActivity(intentRegisterDetailActivity);

                }else{
                    Intent intentArticleCommentActivity = new Intent(this,FansPieArticleCommentActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("article_id", article_id);
                    bundle.putInt("parent_activity", ParentActivityTypeInfo.Nc_Talk_Show_Flag);
                    intentArticleCommentActivity.putExtras(bundle);
                    startActivityForResult(intentArticleCommentActivity,ADD_COMMENT);
                }
                break;
            case R.id.action_share:
                // The two share intents carry the same extras: article_id as a string, the current
                // title, a fixed description, content and type 79. Both are handed to
                // sharePopup.popupWindowShow together.
                Intent intentWeixinShare = new Intent(this, WXEntryActivity.class);
                intentWeixinShare.putExtra("article_id", article_id + "");
                intentWeixinShare.putExtra("title", article_title);
                intentWeixinShare.putExtra("description", "神吐槽");
                intentWeixinShare.putExtra("content", content);//TODO 文章内容
                intentWeixinShare.putExtra("type", 79);

                Intent intentWeiboShare = new Intent(this, WBShareActivity.class);
                intentWeiboShare.putExtra("article_id", article_id + "");
                intentWeiboShare.putExtra("title", article_title);
                intentWeiboShare.putExtra("description", "神吐槽");
                intentWeiboShare.putExtra("content", content);//TODO 文章内容
                intentWeiboShare.putExtra("type", 79);

                sharePopup.popupWindowShow(intentWeixinShare, intentWeiboShare);
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Applies the same visibility rule as onPrepareOptionsMenu, but directly on the stored menu;
     * optionMenu must already be set by onCreateOptionsMenu.
     */
    void refreshIsLikeIcon()
    {
        if(isLike) {
            optionMenu.findItem(R.id.action_recommend).setVisible(false);
            optionMenu.findItem(R.id.action_recommended).setVisible(true);
        }
        else {
            optionMenu.findItem(R.id.action_recommend).setVisible(true);
            optionMenu.findItem(R.id.action_recommended).setVisible(false);
        }
    }
    /**
     * The server count from the last fetch; it is never changed locally. While a local like is on,
     * the screen shows it plus one, so 12 becomes 13 after a tap and returns to 12 on rollback.
     */
    int like_count;
    /**
     * Sets isLike and the shown count together, so a failed like restores both the icon and the
     * number.
     */
    void changeToIsLike(boolean isLike) {
        if(isLike) {
            this.isLike = true;
            nc_show_like_count.setText(String.valueOf(this.like_count + 1));
            refreshIsLikeIcon();
        }
        else {
            this.isLike = false;
            nc_show_like_count.setText(String.valueOf(this.like_count));
            refreshIsLikeIcon();
        }
        // Invalidating the panel runs onPrepareOptionsMenu again, so the menu follows isLike even
        // when it is rebuilt later.
        this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Starts as the number of fetched comments and rises by one for each comment added through
     * ADD_COMMENT.
     */
    int comment_count;
    /**
     *  回调评论数据
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        switch(requestCode){
            case ADD_COMMENT:
                // Only RESULT_OK adds a row. The new row is built from the reply extras nickname,
                // comment, avatar, datetime, gender and class.
                if(resultCode==Activity.RESULT_OK){
                    comment_count++;
                    nc_show_comment_count.setText(String.valueOf(comment_count));

                    CommentsInfo commentsInfo = new CommentsInfo();
                    Bundle bundle = data.getExtras();
                    commentsInfo.setComments_author(bundle.getString("nickname"));
                    commentsInfo.setComments_content(bundle.getString("comment"));
                    commentsInfo.setComments_avatar(bundle.getInt("avatar"));
                    commentsInfo.setComments_datetime(bundle.getString("datetime"));
                    commentsInfo.setGender(bundle.getInt("gender"));
                    commentsInfo.setRank(bundle.getInt("class"));

                    View comment_item = this.createCommentView(commentsInfo,this);
                    // Index 0 places the new comment above the fetched ones, which are appended in
                    // server order.
                    nc_show_comment_Linear.addView(comment_item, 0);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one comment row and is shared by the fetch result and the newly added comment.
     * Inflating with a null parent leaves the layout params to be set when the row is added to the
     * list.
     */
    private View createCommentView(CommentsInfo commentsInfo, Context mContext) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View myView = layoutInflater.inflate(R.layout.activity_article_show_comment_item, null);

        TextView comment_item_name = (TextView) myView.findViewById(R.id.comment_item_name);
        TextView comment_item_content = (TextView) myView.findViewById(R.id.comment_item_content);
        TextView comment_item_time = (TextView) myView.findViewById(R.id.comment_item_time);
        ImageView comment_item_portrait = (ImageView) myView.findViewById(R.id.comment_item_portrait);
        LinearLayout author_ico_linear = (LinearLayout) myView.findViewById(R.id.author_ico_linear);
        LinearLayout author_rank_linear = (LinearLayout) myView.findViewById(R.id.author_rank_linear);

        comment_item_name.setText(commentsInfo.getComments_author());
        // Colour 0 is fully transparent, so the content text shows no background of its own.
        comment_item_content.setBackgroundColor(0);
        comment_item_content.setText(commentsInfo.getComments_content());
        comment_item_time.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));

        // Portraits here are a fifth of the screen width, rounded; for example, 1080 px gives 216.
        int portrait_size = Math.round(Base.getScreenWidthPx(mContext) / 5f);
        ImageResizer imageResizer = new ImageResizer(mContext, portrait_size);
        // The integer avatar is compared to each index. A value outside the list matches nothing
        // and leaves the portrait as inflated.
        for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
            if (commentsInfo.getComments_avatar() == j) {
                comment_item_portrait.setImageBitmap(imageResizer.decodeSampledBitmapFromResource(mContext.getResources(), AvatarInfo.avatar_list[j], portrait_size, portrait_size));
                break;
            }
        }

        ImageView author_gender_ico = new ImageView(mContext);
        author_gender_ico.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        author_gender_ico.setAdjustViewBounds(true);

        // Uses the same gender mapping as the article header: 1, 2, or any other value.
        if (commentsInfo.getGender() == 1) {
            comment_item_name.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            author_gender_ico.setImageResource(R.drawable.gender_male_ico);
            author_ico_linear.addView(author_gender_ico);
        } else if (commentsInfo.getGender() == 2) {
            comment_item_name.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            author_gender_ico.setImageResource(R.drawable.gender_female_ico);
            author_ico_linear.addView(author_gender_ico);
        } else {
            comment_item_name.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            author_gender_ico.setImageResource(R.drawable.gender_unknow_ico);
            author_ico_linear.addView(author_gender_ico);
        }

        AuthorRankInfo authorRankInfo = new AuthorRankInfo();
        // Uses the same independent writer and painter badges, each with a 2-pixel gap, as the
        // header.
        if (authorRankInfo.hasRankWriter(commentsInfo.getRank()) != 0) {
            ImageView author_rank_img = new ImageView(mContext);
            author_rank_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            author_rank_img.setAdjustViewBounds(true);
            author_rank_img.setImageResource(R.drawable.rank_writer);
            author_rank_linear.addView(author_rank_img);

            //给自定义View添加Margin
            TextView textView = new TextView(mContext);
            textView.setWidth(2);
            author_rank_linear.addView(textView);
        }

        if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0) {
            ImageView author_rank_img = new ImageView(mContext);
            author_rank_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            author_rank_img.setAdjustViewBounds(true);
            author_rank_img.setImageResource(R.drawable.rank_painter);
            author_rank_linear.addView(author_rank_img);

            //给自定义View添加Margin
            TextView textView = new TextView(mContext);
            textView.setWidth(2);
            author_rank_linear.addView(textView);
        }

        return myView;
    }

    /**
     * 获取文章
     */
    private class NcTalkShowTask extends AsyncTask<String, Integer, HashMap> {
        /**
         * Created and shown in the constructor, so the task must be built on the UI thread; it is
         * dismissed first thing in onPostExecute.
         */
        private final ProgressDialog progressDialog;
        private Context mContext;
        /**
         * A copy of the id taken at construction, so the request uses the id the screen had when
         * the task was made.
         */
        private int article_id;

        public NcTalkShowTask(Context mContext, int article_id) {
            this.mContext = mContext;
            this.article_id = article_id;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("加载中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Touches outside cannot cancel the dialog, but the back key can. Canceling goes
            // through the activity's back handling, which cancels this task and finishes the
            // screen.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FansPieNcTalkShowActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }

        @Override
        protected HashMap doInBackground(String... params) {
            // An empty map means failure: no connection, a null response, a false status, or a
            // JSONException anywhere in parsing. All four keys are put only after everything has
            // parsed, so a failure partway through also leaves the map empty.
            HashMap hashMap = new HashMap();
            TextPhotoArticleInfo textPhotoArticleInfo = new TextPhotoArticleInfo();
            List<CommentsInfo> listCommentsInfos = new ArrayList();
            List<String> listTagsInfos = new ArrayList();
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject article_jsonObject = new JSONObject();
                    article_jsonObject.put("article_id", article_id);

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_info", Activity.MODE_PRIVATE);
                    // A Cookie header is set only when the login_info preferences hold a stored
                    // cookie.
                    String cookie = sharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    // For article 42, the query becomes ?value=%7B%22article_id%22%3A42%7D,
                    // because Uri.encode escapes the braces, quotes and colon.
                    String responseStr = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieNcTalkShowActivity.SHOW_ARTICLE_URL + "?value=" + Uri.encode(article_jsonObject.toString()), null, "GET");

                    if(responseStr != null) {

                        JSONObject jsonObject = new JSONObject(responseStr);
                        // The expected reply has a boolean status plus a result holding article,
                        // liked, comment_list, like_count and read_count. Nested values are read
                        // with getString and parsed again.
                        if (jsonObject.getBoolean("status")) {
                            JSONObject jsonObject_result = new JSONObject(jsonObject.getString("result"));

                            JSONObject jsonObject_article = new JSONObject(jsonObject_result.getString("article"));
                            textPhotoArticleInfo.setTitle(jsonObject_article.isNull("title") ? "" : jsonObject_article.getString("title"));
                            // The image field is stored as the article content; it is JSON text
                            // with url, width and height, parsed in onPostExecute.
                            textPhotoArticleInfo.setContent(jsonObject_article.isNull("image") ? "" : jsonObject_article.getString("image"));
                            // A missing or null liked field counts as not liked.
                            textPhotoArticleInfo.setLiked(jsonObject_result.isNull("liked") ? false : jsonObject_result.getBoolean("liked"));

                            JSONArray jsonArray_Comment_list = new JSONArray(jsonObject_result.getString("comment_list"));
                            // Every comment field is read with a strict getter, so one missing
                            // field in any comment throws and empties the whole result.
                            for (int i = 0; i < jsonArray_Comment_list.length(); i++) {
                                CommentsInfo commentsInfo = new CommentsInfo();
                                JSONObject json_comment = jsonArray_Comment_list.getJSONObject(i);
                                commentsInfo.setComment_id(json_comment.getString("comment_id"));
                                commentsInfo.setComments_author(json_comment.getString("author"));
                                commentsInfo.setComments_avatar(json_comment.getInt("avatar_id"));
                                commentsInfo.setComments_datetime(json_comment.getString("datetime"));
                                commentsInfo.setComments_content(json_comment.getString("content"));
                                commentsInfo.setGender(json_comment.getInt("gender"));
                                commentsInfo.setRank(json_comment.getInt("rank"));
                                listCommentsInfos.add(commentsInfo);
                            }

                            Integer like_count = jsonObject_result.getInt("like_count");

                            Integer read_count = jsonObject_result.getInt("read_count");

                            // The four entries are put together, so onPostExecute can cast each
                            // one once the map is not empty.
                            hashMap.put("textPhotoArticleInfo",textPhotoArticleInfo);
                            hashMap.put("listCommentsInfos", listCommentsInfos);
                            hashMap.put("likeCount",like_count);
                            hashMap.put("readCount",read_count);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return hashMap;
        }

        @Override
        protected void onPostExecute(HashMap result) {
            progressDialog.dismiss();
            // Any failure from doInBackground shows up here as an empty map; a toast is shown and
            // the screen closes.
            if (result.size() == 0) {
                Toast.makeText(mContext,"无法取得文章...",Toast.LENGTH_SHORT).show();
                FansPieNcTalkShowActivity.this.finish();
            } else {
                TextPhotoArticleInfo textPhotoArticleInfo = (TextPhotoArticleInfo)result.get("textPhotoArticleInfo");
                try {
                    JSONObject content_jsonObject = new JSONObject(textPhotoArticleInfo.getContent());
                    // Reads the container's current laid-out width in pixels; this becomes the
                    // target width of the image.
                    int maxWidth = nc_show_content_img_linear.getWidth();

                    String image_url = content_jsonObject.getString("url");
                    int image_width = content_jsonObject.getInt("width");
                    int image_height = content_jsonObject.getInt("height");

                    // The height is scaled to keep the aspect ratio; for example, maxWidth 1080
                    // with a 600x400 image gives 1080 / 600 * 400 = 720.
                    int scaleHeight = Math.round((float)maxWidth / image_width * image_height);
                    // Images narrower than Base.getCreationAndPreviewDataInfo() keep their layout
                    // params; wider ones get maxWidth by scaleHeight.
                    if(image_width < Base.getCreationAndPreviewDataInfo()) {

                    } else {
                        nc_show_content_img.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, scaleHeight));
                    }

                    // The title is set inside the same try as the image parsing, so bad image JSON
                    // also leaves the title empty.
                    article_title = textPhotoArticleInfo.getTitle().trim();
                    nc_show_title.setText(article_title);

                    // The view tag and the url given to the image listener are the same string,
                    // which ties the view to this request.
                    img_url = image_url;
                    nc_show_content_img.setTag(img_url);
                    ImageCacheManager.loadImage(img_url, ImageCacheManager.getImageListener(nc_show_content_img, mDefaultDrawable, mDefaultDrawable, img_url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Seeds isLike from the server, then invalidates the menu so the matching like
                // item is shown.
                isLike = textPhotoArticleInfo.isLiked();
                FansPieNcTalkShowActivity.this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);

                List<CommentsInfo> listCommentsInfos = (List<CommentsInfo>) result.get("listCommentsInfos");
                // Fetched comments are appended in server order after this count is set; later
                // additions add to it.
                comment_count = listCommentsInfos.size();
                nc_show_comment_count.setText(String.valueOf(comment_count));

                for (int i = 0; i < listCommentsInfos.size(); i++) {
                    CommentsInfo commentsInfo = listCommentsInfos.get(i);
                    View comment_item = createCommentView(commentsInfo,mContext);
                    nc_show_comment_Linear.addView(comment_item);
                }

                // Stored without adjustment, because changeToIsLike adds one on display only.
                like_count = (Integer)result.get("likeCount");
                nc_show_like_count.setText(String.valueOf(like_count));

                Integer read_count = (Integer)result.get("readCount");
                home_column_show_read_count.setText(String.valueOf(read_count));


                /**
                 * 统计分析接口
                 */
                TCAgent.onEvent(mContext, "EVENT_USER_READ");
                // The read event is logged to both analytics agents only after a successful load.
                MobclickAgent.onEvent(mContext, "EVENT_USER_READ");
            }
        }
    }

    /**
     * Posts a like for article_id. A non-null result object always has "status", and the offline path
     * also adds "error".
     */
    private class AddLikeTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Built in onOptionsItemSelected on the UI thread, so the constructor can update the views
         * directly.
         */
        private Context mContext;

        public AddLikeTask(Context mContext) {
            this.mContext=mContext;
            // The like is shown at once; onPostExecute confirms it or rolls it back.
            FansPieNcTalkShowActivity.this.changeToIsLike(true);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Stays null only if a JSONException occurs on the online path. onPostExecute treats
            // null as a failure.
            JSONObject jsonObject = null;
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject article_jsonObject = new JSONObject();
                    article_jsonObject.put("article_id", article_id);

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_info", Activity.MODE_PRIVATE);
                    String cookie = sharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    String responseStr = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieNcTalkShowActivity.ADD_LIKE_URL, "value=" + Uri.encode(article_jsonObject.toString()), "POST");

                    // A null response becomes a one-key {"status":false}, which onPostExecute
                    // recognises by its length of 1 and answers with the generic failure toast.
                    if(responseStr == null) {
                        jsonObject = new JSONObject();
                        jsonObject.put("status",false);

                    } else {
                        jsonObject = new JSONObject(responseStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Offline gives {"status":false,"error":{"params":<noNetwork text>}}, a two-key
                // object whose params text becomes the toast.
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", false);

                    JSONObject errorJson = new JSONObject();
                    errorJson.put("params", getResources().getString(R.string.noNetwork));

                    jsonObject.put("error", errorJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                // Rolls back the optimistic like: the isLike flag, the shown count and the menu
                // items.
                FansPieNcTalkShowActivity.this.changeToIsLike(false);
                Toast.makeText(mContext,"点赞失败",Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (!result.getBoolean("status")) {
                    FansPieNcTalkShowActivity.this.changeToIsLike(false);
                    // A length of 1 can only be the local null-response object, so it gets the
                    // generic toast. Longer failures are read as carrying error.params; if that is
                    // missing, getString throws, and only the rollback above has taken effect.
                    if(result.length() == 1) {
                        Toast.makeText(mContext,"点赞失败",Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject_error = new JSONObject(result.getString("error"));
                        Toast.makeText(mContext, jsonObject_error.getString("params"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Repeats the liked state the constructor already set, then confirms with a
                    // toast and logs analytics.
                    FansPieNcTalkShowActivity.this.changeToIsLike(true);
                    Toast.makeText(mContext,"点赞成功",Toast.LENGTH_SHORT).show();


                    /**
                     * 统计分析接口
                     */
                    TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
                    MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The url of the article image last requested, set in NcTalkShowTask.onPostExecute.
     */
    private String img_url;

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 统计分析接口
         */
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 统计分析接口
         */
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Also reached from the progress dialog's cancel listener with a null event; the event
        // argument is never read.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 取消异步请求
                if (ncTalkShowTask != null
                        && ncTalkShowTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // cancel(true) interrupts the background fetch, and AsyncTask then skips
                    // onPostExecute, so the failure toast and the second finish do not happen.
                    ncTalkShowTask.cancel(true);
                }
                FansPieNcTalkShowActivity.this.finish();
                break;
        }
        // Returns false for every key, including back after it has already been handled here.
        return false;
    }
}
