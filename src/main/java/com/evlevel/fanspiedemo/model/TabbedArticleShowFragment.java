/*
 * Shows one article as a page inside FansPieTabbedShowActivity's pager. Once the activity exists,
 * init binds the views and, if this page is the pager's current one, loads the article: first a
 * visitor login when nobody is logged in, then ArticleShowTask. The task parses the response on a
 * background thread, writes the shared author fields and posts message 0 so the handler builds the
 * author block. Its onPostExecute then fills the title, the HTML body, the comments, the tags and
 * the like count, and starts InitRateIconAndLabelTask, whose result builds the emotion rating row.
 * Over-scroll callbacks from ExtendedScrollView fade a header or footer hint and ask the host to
 * page to the previous or next article.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageFetcher;
import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieArticleCommentActivity;
import com.evlevel.fanspiedemo.app.FansPieListArticlesByTagActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieShowAllCommentsActivity;
import com.evlevel.fanspiedemo.app.FansPieShowAuthorAllArticlesActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.app.wxapi.WBShareActivity;
import com.evlevel.fanspiedemo.app.wxapi.WXEntryActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleInfo;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ParentActivityTypeInfo;
import com.evlevel.fanspiedemo.data.RatingInfo;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.data.TagsInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.GetAddLikeTask;
import com.evlevel.fanspiedemo.task.GetGetWorksCountTask;
import com.evlevel.fanspiedemo.task.GetLoginAsVisitorTask;
import com.evlevel.fanspiedemo.task.GetRemoveLikeTask;
import com.evlevel.fanspiedemo.task.InitRateIconAndLabelTask;
import com.evlevel.fanspiedemo.task.RateArticleTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.ExtendedScrollView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in three stages: arguments in onCreate, views in init, then article data from
 * ArticleShowTask. Methods that touch views or counters are only meaningful after the matching
 * stage has run. The interfaces let the host activity, ExtendedScrollView and each RatingInfo call
 * back into this page.
 */
public class TabbedArticleShowFragment extends Fragment implements ShowFragment, ExtendedScrollView.OverScrollListener, ExtendedScrollView.OverScrollTinyListener, RatingInfo.SetClickableHelper, ShowFragmentNew {
    /**
     * Assigned in onActivityCreated just before init, so it is null before that; every listener
     * and task created here depends on it.
     */
    private Context mContext;
    /**
     * ArticleShowTask replaces this with a fresh list when it starts, refreshCommentUI inserts new
     * comments at index 0, and toCommentActivity creates an empty list if it is still null.
     */
    private List<CommentsInfo> listCommentsInfos;
    private TextView article_show_title;
    private TextView article_show_date;
    private TextView article_show_comment_count;
    private LinearLayout article_show_comment_Linear;
    private LinearLayout rating_linear_layout;
    private ImageView home_column_show_portrait;
    /**
     * Stays null until a load starts; startArticleShowTask uses null as the sign that this page
     * has not been loaded yet.
     */
    private ArticleShowTask articleShowTask;
    /**
     * Page index from the arguments; 0 makes the header hint say this is already the first
     * article.
     */
    private int position = 0;
    /**
     * Set from the response's author_avatar_path; used both as the tag and as the image source of
     * share_view.
     */
    private String img_url = "";
    private String content = "";
    /**
     * Set in onPostExecute, so share intents built before the load finishes carry a null title.
     */
    private String article_title;
    private boolean isFav = false;
    /**
     * Cached so that a second onCreateView returns the same inflated tree; init finds every child
     * view through it.
     */
    private View rootView;
    private TextView article_show_author;
    private LinearLayout article_show_author_ico_linear;
    private LinearLayout article_show_author_rank_linear;
    private TextView home_column_show_read_count;
    private ImageView share_view;
    private TextView show_comment_count;
    private ImageView show_like_button;
    private TextView show_like_count;
    private ImageView show_fav_button;
    private TextView show_fav_count;
    private WebView article_show_content_webView;
    private MyApplication myApplication;
    /**
     * Set by dealWithLeftGesture and cleared by toCommentActivity, so only the gesture-triggered
     * opening of the comments screen gets the slide-in transition.
     */
    private boolean isNeedAnim = false;
    private ImageView article_add_comment;
    private TextView next_article_text_view;
    private View next_article_relative_layout;
    /**
     * Both titles come from the arguments; nextArticleTitle also labels the "next article" row and
     * the footer hint.
     */
    private String nextArticleTitle;
    private String lastArticleTitle;
    private int articleID;
    private View mHeader;
    private View mFooter;
    private TextView mHeaderText;
    private TextView mFooterText;
    /**
     * Records which hint was last driven: DOWN for the header (pulling past the top), UP for the
     * footer (pulling past the bottom). It starts at 0, which scrollLoosen treats as neither.
     */
    private int direction;
    private static final int DOWN = 1;
    private static final int UP = 2;
    private ExtendedScrollView scrollView;
    /**
     * Clamped pull distance from scrollDistance; the reset animations divide it by the trigger
     * height to size their duration.
     */
    private int totalDistance;
    private boolean isLike;

    /**
     * On success the like is recorded locally: isLike becomes true and like_count goes up by one,
     * e.g. 12 becomes 13, before the icon is refreshed and two analytics events are logged. On
     * failure the counter goes down by one and the host activity's icon refresh is called.
     */
    private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener() {

        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> info) {
        }

        @Override
        public void OnChangeToIsLike(boolean isSucceeded, int fav) {
            if (isSucceeded) {
                isLike = true;
                like_count++;
                show_like_count.setText(String.valueOf(like_count));
                refreshIsLikeIcon();
                TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
                MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
            } else {
                isLike = false;
                like_count--;
                show_like_count.setText(String.valueOf(like_count));
                activity.refreshIsLikeIcon();
            }
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };

    /**
     * Applies the same counter and icon update as the add-like listener, keyed only on the success
     * flag, and logs no analytics events.
     */
    private GetRemoveLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetRemoveLikeTask.OnResponseListener() {

        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> info) {

        }

        @Override
        public void OnChangeToIsLike(boolean isSucceeded) {
            if (isSucceeded) {
                isLike = true;
                like_count++;
                show_like_count.setText(String.valueOf(like_count));
                refreshIsLikeIcon();
            } else {
                isLike = false;
                like_count--;
                show_like_count.setText(String.valueOf(like_count));
                refreshIsLikeIcon();
            }
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };

    /**
     * A count of -1 blanks the label; any other value is shown in parentheses, e.g. 7 becomes
     * "(7)".
     */
    private GetGetWorksCountTask.OnResponseListener mGetWorksCountResponseListener = new GetGetWorksCountTask.OnResponseListener() {

        @Override
        public void OnResponse(Integer works_count) {
            if (works_count == -1) {
                show_all_articles_count.setText("");
            } else {
                show_all_articles_count.setText("(" + works_count + ")");
            }
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };

    /**
     * Author fields are written by ArticleShowTask on its background thread and read by
     * initAuthorInfo after the handler delivers message 0. author_avatar holds either a local
     * avatar index as a decimal string or an avatar path.
     */
    private String author_avatar = "";
    private int author_gender = 0;
    private int author_rank = 0;
    private String author = "";
    /**
     * like_count and comment_count are seeded from the response in onPostExecute and then changed
     * in place by the like listeners and refreshCommentUI.
     */
    private int fav_count;
    private int like_count;
    private int comment_count;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, which
     * lets doInBackground hand author rendering over to that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 comes from doInBackground; on an offline or failed parse the author
                // fields still hold their defaults when initAuthorInfo runs.
                case 0:
                    initAuthorInfo();
                    break;
                // Message 100 is sent after a successful onPostExecute; the host's operation tips
                // are shown once and then flagged as read so later pages skip them.
                case 100:
                    if (!activity.isNcTipsRead) {
                        activity.show_mask_operation_tips();
                        activity.isNcTipsRead = true;
                    }
                    break;
            }
        }
    };
    private TextView show_all_articles_count;
    private RelativeLayout show_author_all_articles;
    private LinearLayout ll_share;
    private AutomaticWrapLayout article_show_tag_Layout;
    private View line_after_tag_layout;
    private View line_after_next_article;
    private InitRateIconAndLabelTask initRateIconAndLabelTask;
    /**
     * One entry per emotion, in the order of the server's count list; the same index addresses
     * plusOneImageViewList and the click handler's finalI.
     */
    private ArrayList<RatingInfo> ratingInfoList = new ArrayList<>();
    private Drawable mDefaultDrawable;
    /**
     * Raw lists delivered by InitRateIconAndLabelTask and read by index alongside
     * jsonEmotionCountList, so they need at least as many entries as there are counts.
     */
    private ArrayList emotionIconArrayList;
    private ArrayList emotionLabelArrayList;
    /**
     * createCommentView treats avatar ids up to and including this value as local resources and
     * larger ids as paths.
     */
    private static final int LOCAL_AVATAR_LIST_LENGTH = 9;
    private JSONArray jsonEmotionCountList;
    private int ratingMaxCount;
    /**
     * Server emoticon id, -1 when absent; initRateRelatedThings shifts it down by one before use.
     */
    private int emotionId;
    /**
     * Once true, rating clicks are ignored; ratedIndex is the 0-based position of the chosen
     * emotion.
     */
    private boolean hasRated;
    private int ratedIndex;
    /**
     * Hidden "+1" overlays, one per rating item, shown and animated when that item is chosen.
     */
    private ArrayList<ImageView> plusOneImageViewList = new ArrayList<>();
    /**
     * Shared by all rating items; RatingInfo switches it through setClickable.
     */
    private boolean rating_linear_layout_item_clickable = true;
    private ImageFetcher mPortraitImageFetcher;
    private ImageFetcher mImageFetcher;
    /**
     * From the arguments; when true the footer hint says this is already the last article instead
     * of naming the next one.
     */
    private boolean isLast = false;
    /**
     * Appended to Base.getRootUrl() to form the article request address.
     */
    private static final String SHOW_ARTICLE_URL = "/app/show_article";
    /**
     * Set in onAttach by casting, so this fragment can only be hosted by
     * FansPieTabbedShowActivity; any other host throws ClassCastException.
     */
    private FansPieTabbedShowActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FansPieTabbedShowActivity) activity;
    }

    /**
     * Without an arguments bundle the fields keep their defaults, and init then fails on the null
     * next-article title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");
            articleID = args.getInt("id");
            isLast = args.getBoolean("isLast");
            lastArticleTitle = args.getString("lastArticleTitle");
            nextArticleTitle = args.getString("nextArticleTitle");
            if (nextArticleTitle != null) {
                // Carriage returns and line feeds are stripped so the title fits a one-line label,
                // e.g. "A\r\nB" becomes "AB".
                nextArticleTitle = nextArticleTitle.replaceAll("\\r", "").replaceAll("\\n", "");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; returning the cached view keeps the bound listeners and
        // loaded content when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tabbed_article_show_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must precede init, since init and all its listeners use mContext.
        mContext = getActivity();
        init();
    }

    /**
     * Binds every view, wires the click listeners, starts the load for the current page, sets up
     * the next-article row and registers with the scroll view. It assumes rootView is already
     * inflated and activity is attached.
     */
    private void init() {
        myApplication = (MyApplication) getActivity().getApplication();
        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());
        // Used as both the placeholder and the error image for every network image loaded here.
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        rating_linear_layout = (LinearLayout) rootView.findViewById(R.id.rating_linear_layout);
        article_show_title = (TextView) rootView.findViewById(R.id.article_show_title);
        article_show_date = (TextView) rootView.findViewById(R.id.article_show_date);
        article_show_author = (TextView) rootView.findViewById(R.id.article_show_author);
        article_show_comment_count = (TextView) rootView.findViewById(R.id.article_show_comment_count);
        article_show_content_webView = (WebView) rootView.findViewById(R.id.article_show_content_webView);
        article_show_comment_Linear = (LinearLayout) rootView.findViewById(R.id.article_show_comment_Linear);
        article_show_tag_Layout = (AutomaticWrapLayout) rootView.findViewById(R.id.article_show_tag_Layout);
        line_after_tag_layout = rootView.findViewById(R.id.line_after_tag_layout);
        home_column_show_portrait = (ImageView) rootView.findViewById(R.id.home_column_show_portrait);
        article_show_author_ico_linear = (LinearLayout) rootView.findViewById(R.id.article_show_author_ico_linear);
        article_show_author_rank_linear = (LinearLayout) rootView.findViewById(R.id.article_show_author_rank_linear);
        home_column_show_read_count = (TextView) rootView.findViewById(R.id.home_column_show_read_count);
        share_view = (ImageView) rootView.findViewById(R.id.share_view);
        show_comment_count = (TextView) rootView.findViewById(R.id.show_comment_count);
        show_like_button = (ImageView) rootView.findViewById(R.id.show_like_button);
        show_like_count = (TextView) rootView.findViewById(R.id.show_like_count);
        show_fav_button = (ImageView) rootView.findViewById(R.id.show_fav_button);
        show_fav_count = (TextView) rootView.findViewById(R.id.show_fav_count);
        article_show_content_webView.setFocusable(false);
        article_add_comment = (ImageView) rootView.findViewById(R.id.article_add_comment);
        ll_share = (LinearLayout) rootView.findViewById(R.id.ll_share);
        show_author_all_articles = (RelativeLayout) rootView.findViewById(R.id.show_author_all_articles);
        show_all_articles_count = (TextView) rootView.findViewById(R.id.show_all_articles_count);

        // Sharing is handled entirely by the host activity.
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deal_with_umeng_share();
            }
        });

        // Opens the author's article list keyed by the author name parsed from the response;
        // offline, only a toast is shown.
        show_author_all_articles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper.checkConnection(mContext)) {
                    Intent intent = new Intent(mContext, FansPieShowAuthorAllArticlesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("author", author);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Logged-out users are sent to the login screen; logged-in users reach
        // show_like_button_real_onClick, which only adds a like.
        show_like_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!myApplication.isLogin()) {
                    Toast.makeText(mContext, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    startActivity(intent);
                } else {
                    show_like_button_real_onClick();
                }
            }
        });
        show_fav_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!myApplication.isLogin()) {
                    Toast.makeText(mContext, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Only the page the pager currently shows loads right away; other pages load later through
        // startArticleShowTask, which skips the load if one has already started.
        if (position == activity.getViewPagerCurrentPos()) {
            startArticleShowTaskWithVisitorTrial();
        }

        // Decides what must happen before a comment may be written: not logged in leads to a
        // visitor login and a recheck; a visitor goes straight to the editor; a user with
        // unfinished registration goes to the register detail screen; everyone else goes to the
        // editor.
        article_add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!myApplication.isLogin()) {
                    GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(mContext, myApplication);
                    getLoginAsVisitorTask.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {
                        @Override
                        public void OnResponse() {
                            // After the visitor login attempt the state is checked again, so a
                            // failed login still ends on the login screen.
                            if (!myApplication.isLogin()) {
                                Toast.makeText(mContext, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                                startActivity(intent);
                            } else {
                                article_add_comment_real_onClick();
                            }
                        }

                        @Override
                        public void OnError(String errorMsg) {

                        }
                    });
                    getLoginAsVisitorTask.taskExecute();
                } else if (myApplication.isVisitor()) {
                    article_add_comment_real_onClick();
                } else if (!myApplication.isFinishedRegister()) {
                    Toast.makeText(mContext, getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
                    activity.startActivity(intent);
                } else {
                    article_add_comment_real_onClick();
                }
            }
        });

        next_article_text_view = (TextView) rootView.findViewById(R.id.next_article_textView);
        next_article_relative_layout = rootView.findViewById(R.id.next_article_relative_layout);
        line_after_next_article = rootView.findViewById(R.id.line_after_next_article);
        // Requires the nextArticleTitle argument to be present; an empty title means there is no
        // next article, so the row and its divider are hidden.
        if (nextArticleTitle.equals("")) {
            next_article_relative_layout.setVisibility(View.GONE);
            line_after_next_article.setVisibility(View.GONE);
        } else {
            next_article_relative_layout.setVisibility(View.VISIBLE);
            line_after_next_article.setVisibility(View.VISIBLE);
            next_article_text_view.setText("下一篇：" + nextArticleTitle);
        }
        // Tapping the row pages the host's pager forward, the same action as pulling past the
        // footer.
        next_article_relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.scrollToNextPage();
            }
        });

        mHeader = rootView.findViewById(R.id.header_layout);
        mFooter = rootView.findViewById(R.id.footer_layout);
        mHeaderText = (TextView) rootView.findViewById(R.id.header_text);
        mFooterText = (TextView) rootView.findViewById(R.id.footer_text);

        // The scroll view reports over-scroll distance, release and its owning page back to this
        // fragment through the three registrations.
        scrollView = (ExtendedScrollView) rootView.findViewById(R.id.tabbed_scroll_view);
        scrollView.setOverScrollListener(this);
        scrollView.setOverScrollTinyListener(this);
        scrollView.setShowFragmentInstance(this);
        scrollLoosen();
    }

    /**
     * Maps the server id to a 0-based index: -1 (none sent) becomes -2 and hides the row, 0
     * becomes -1 meaning not rated yet, and 3 becomes 2, marking the third emotion as chosen.
     */
    private void initRateRelatedThings() {
        boolean succeeded = initRatingInfoList(this.emotionId - 1, this.jsonEmotionCountList);
        if (succeeded) {
            initRatingLinearLayout();
        } else {
            rating_linear_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one equally weighted cell per RatingInfo: its view centred horizontally with a hidden
     * "+1" image stacked in the centre. Wide screens get 100dp side margins, others 10dp.
     */
    private void initRatingLinearLayout() {
        LinearLayout.LayoutParams ratingLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A screen is treated as wide when its width exceeds Base.getScreenOverWidth().
        boolean isHd = (Base.getScreenWidth(mContext) > Base.getScreenOverWidth()) ? true : false;
        int margin = isHd ? (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics())) : (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()));
        ratingLinearLayoutParams.leftMargin = margin;
        ratingLinearLayoutParams.rightMargin = margin;
        ratingLinearLayoutParams.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()));
        rating_linear_layout.setLayoutParams(ratingLinearLayoutParams);
        for (int i = 0; i < ratingInfoList.size(); i++) {
            final RatingInfo ratingInfo = ratingInfoList.get(i);
            View ratingInfoView = ratingInfo.getView();
            RelativeLayout view = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ratingInfoView.setLayoutParams(relativeLayoutParams);
            view.addView(ratingInfoView);
            final ImageView plusOneImageView = new ImageView(mContext);
            plusOneImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.plus_one));
            RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            plusOneImageView.setLayoutParams(relativeLayoutParams2);
            plusOneImageView.setVisibility(View.GONE);
            view.addView(plusOneImageView);
            // Added in the same order as ratingInfoList so finalI reaches the matching overlay.
            plusOneImageViewList.add(plusOneImageView);
            // A weight of 1.0 for every cell splits the row width evenly among the emotions.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            view.setLayoutParams(lp);
            ratingInfoView.setTag(i);
            final int finalI = i;
            // A click rates only when items are clickable and nothing has been rated yet. The
            // server value is 1-based, e.g. the third icon sends 3, and the local count and
            // highlight change only after a true response.
            ratingInfoView.setOnClickListener(new View.OnClickListener() {
                private RateArticleTask rateArticleTask;

                @Override
                public void onClick(View v) {
                    if (rating_linear_layout_item_clickable) {
                        if (v.getTag().equals(finalI)) {
                            if (!hasRated) {
                                rateArticleTask = new RateArticleTask(mContext, articleID, finalI + 1);
                                rateArticleTask.setOnResponseListener(new RateArticleTask.OnResponseListener() {
                                    @Override
                                    public void OnResponse(Boolean result) {
                                        if (result != null && result) {
                                            selected(ratingInfo);
                                            MobclickAgent.onEvent(mContext, "EVENT_USER_RATE_VIA_EMOTION");
                                        }
                                    }

                                    @Override
                                    public void OnError(String errorMsg) {

                                    }
                                });
                                rateArticleTask.taskExecute();
                            }
                        }
                    }
                }

                private void unselected(RatingInfo ratingInfo) {
                    ratingInfo.minusOneInCount();
                    ratingInfo.setChecked(false);
                    updateCountAndView(false);
                }

                // Adds one to the chosen count, checks it, redraws all items and then locks
                // further rating by setting hasRated.
                private void selected(RatingInfo ratingInfo) {
                    ratingInfo.addOneInCount();
                    ratingInfo.setChecked(true);
                    updateCountAndView(true);
                    hasRated = true;
                    ratedIndex = finalI;
                }

                // Recomputes the highest count, rounds it up through getVirtualRatingCount, gives
                // that scale to every item and redraws them. When selecting, the chosen item's
                // "+1" rises 150 pixels while fading out over one second and is hidden again when
                // the animation ends.
                private void updateCountAndView(boolean selected) {
                    ratingMaxCount = 0;
                    for (int i = 0; i < ratingInfoList.size(); i++) {
                        ratingMaxCount = Math.max(ratingMaxCount, ratingInfoList.get(i).getCount());
                    }
                    int virtualRatingMaxCount = getVirtualRatingCount();
                    for (int i = 0; i < ratingInfoList.size(); i++) {
                        RatingInfo ratingInfo = ratingInfoList.get(i);
                        ratingInfo.setMaxCount(virtualRatingMaxCount);
                    }
                    for (int i = 0; i < ratingInfoList.size(); i++) {
                        ratingInfoList.get(i).updateView();
                        if (selected) {
                            ImageView plusOneImageView = plusOneImageViewList.get(finalI);
                            plusOneImageView.setVisibility(View.VISIBLE);
                            AnimationSet animationSet = new AnimationSet(true);
                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                                    TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -150
                            );
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                            animationSet.addAnimation(translateAnimation);
                            animationSet.addAnimation(alphaAnimation);
                            animationSet.setDuration(1000);
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    plusOneImageView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            plusOneImageView.startAnimation(animationSet);
                        }
                    }
                }

            });
            rating_linear_layout.addView(view);
        }
    }

    /**
     * Returns false, leaving the row hidden, when the mapped id is -2, the count list is empty or
     * a count cannot be read. It raises ratingMaxCount to the highest count and marks the item at
     * ratedIndex as checked.
     */
    private boolean initRatingInfoList(int emotionId, JSONArray jsonEmotionCountList) {
        boolean flag = false;
        if (emotionId != -2 && jsonEmotionCountList.length() != 0) {
            if (emotionId < 0) {
                hasRated = false;
            } else {
                hasRated = true;
                ratedIndex = emotionId;
            }
            try {
                for (int i = 0; i < jsonEmotionCountList.length(); i++) {
                    int count = jsonEmotionCountList.getInt(i);
                    ratingMaxCount = Math.max(ratingMaxCount, count);
                    // Passing this as the SetClickableHelper lets each RatingInfo toggle
                    // clickability of the whole row through setClickable.
                    RatingInfo ratingInfo = new RatingInfo(0, count, emotionIconArrayList.get(i), (String) emotionLabelArrayList.get(i), true, hasRated && ratedIndex == i, mContext, this);
                    ratingInfoList.add(ratingInfo);
                }
            } catch (JSONException e) {
                return flag;
            }
            // All items share one rounded scale, so their bars are drawn against the same maximum.
            int virtualRatingMaxCount = getVirtualRatingCount();
            for (int i = 0; i < ratingInfoList.size(); i++) {
                RatingInfo ratingInfo = ratingInfoList.get(i);
                ratingInfo.setMaxCount(virtualRatingMaxCount);
            }
            flag = true;
        }
        return flag;
    }

    // Rounds the highest rating count up to the next multiple of 10.
    private int getVirtualRatingCount() {
        // Worked values: 23 gives quotient 2 and remainder 3, so 30; 40 stays 40; 0 stays 0.
        int quotient = ratingMaxCount / 10;
        int remainder = ratingMaxCount % 10;
        return (remainder == 0) ? ratingMaxCount : (quotient + 1) * 10;
    }

    /**
     * Without a login, a visitor login runs first and the article loads in its OnResponse; if that
     * login reports an error nothing loads. With a login, the load is posted 100 ms later and
     * skipped when the host is already finishing.
     */
    private void startArticleShowTaskWithVisitorTrial() {
        if (!myApplication.isLogin()) {
            GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(mContext, myApplication);
            getLoginAsVisitorTask.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {
                @Override
                public void OnResponse() {
                    articleShowTask = new ArticleShowTask(mContext, articleID);
                    articleShowTask.execute();
                }

                @Override
                public void OnError(String errorMsg) {

                }
            });
            getLoginAsVisitorTask.taskExecute();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) mContext).isFinishing()) {
                        articleShowTask = new ArticleShowTask(mContext, articleID);
                        articleShowTask.execute();
                    }
                }
            }, 100);
        }
    }

    private void show_like_button_real_onClick() {
        if (!isLike) {
            startAddLikeTask();
        }
    }

    private void show_fav_button_real_onClick() {
        if (isLike) {
            startRemoveLikeTask();
        } else {
            startAddLikeTask();
        }
    }

    /**
     * The editor's result goes to the host activity under request code 0.
     */
    private void article_add_comment_real_onClick() {
        Intent intent = new Intent(mContext, FansPieArticleCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("article_id", articleID);
        bundle.putInt("parent_activity", ParentActivityTypeInfo.Article_Show_Flag);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    private void initAuthorInfo() {
        // Both fetchers are sized to a third of the screen width in pixels.
        mPortraitImageFetcher = new ImageFetcher(mContext,
                Math.round(Base.getScreenWidthPx(mContext) / 3.0f));
        mPortraitImageFetcher.setExitTasksEarly(false);
        mImageFetcher = new ImageFetcher(mContext,
                Math.round(Base.getScreenWidthPx(mContext) / 3.0f));
        mImageFetcher.setExitTasksEarly(false);
        article_show_author.setText(author);
        if (!author_avatar.startsWith("http://")) {
            int round = Math.round(Base.getScreenWidthPx(mContext) / 3.0f);
            ImageResizer imageResizer = new ImageResizer(mContext, round);
            for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
                if (author_avatar.equals(String.valueOf(i))) {
                    home_column_show_portrait.setImageBitmap(imageResizer
                            .decodeSampledBitmapFromResource(
                                    mContext.getResources(), AvatarInfo.avatar_list[i],
                                    round, round));
                    break;
                    }
                }
            } else {
                home_column_show_portrait.setTag(author_avatar);
                ImageCacheManager.loadImage(author_avatar, ImageCacheManager.getImageListener(
                        home_column_show_portrait, mDefaultDrawable, mDefaultDrawable, author_avatar));
            }

        // Gender 1 and 2 pick the male and female icons; any other value, including the default 0,
        // picks the unknown icon. The name colour is the same in all three cases.
        ImageView genderView = new ImageView(mContext);
        genderView.setScaleType(ScaleType.CENTER_INSIDE);
        genderView.setAdjustViewBounds(true);

        if (author_gender == 1) {
                article_show_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
                genderView.setImageResource(R.drawable.gender_male_ico);
                article_show_author_ico_linear.addView(genderView);
            } else if (author_gender == 2) {
                article_show_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
                genderView.setImageResource(R.drawable.gender_female_ico);
                article_show_author_ico_linear.addView(genderView);
            } else {
                article_show_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
                genderView.setImageResource(R.drawable.gender_unknow_ico);
                article_show_author_ico_linear.addView(genderView);
            }

        // Writer and painter badges are independent, so an author can show both; each badge is
        // followed by a 2-pixel spacer.
        AuthorRankInfo authorRankInfo = new AuthorRankInfo();
            if (authorRankInfo.hasRankWriter(author_rank) != 0) {
                ImageView rankView = new ImageView(mContext);
                rankView.setScaleType(ScaleType.CENTER_INSIDE);
                rankView.setAdjustViewBounds(true);
                rankView.setImageResource(R.drawable.rank_writer);
                article_show_author_rank_linear.addView(rankView);
                TextView spaceView = new TextView(mContext);
                spaceView.setWidth(2);
                article_show_author_rank_linear.addView(spaceView);
            }
        if (authorRankInfo.hasRankPainter(author_rank) != 0) {
                ImageView rankView = new ImageView(mContext);
                rankView.setScaleType(ScaleType.CENTER_INSIDE);
                rankView.setAdjustViewBounds(true);
                rankView.setImageResource(R.drawable.rank_painter);
                article_show_author_rank_linear.addView(rankView);
                TextView spaceView = new TextView(mContext);
                spaceView.setWidth(2);
                article_show_author_rank_linear.addView(spaceView);
            }
        // Started only now because the works count is queried by the author name parsed from the
        // response.
        startGetWorksCountTask();
    }

    public void startGetWorksCountTask() {
        GetGetWorksCountTask getGetWorksCountTask = new GetGetWorksCountTask(mContext, author);
        getGetWorksCountTask.setOnResponseListener(mGetWorksCountResponseListener);
        getGetWorksCountTask.taskExecute();
    }

    /**
     * Only a task in the RUNNING state is cancelled; cancel(true) also lets its background thread
     * be interrupted.
     */
    public void cancelArticleShowTask() {
        if ((articleShowTask != null) && (articleShowTask.getStatus() == AsyncTask.Status.RUNNING)) {
            articleShowTask.cancel(true);
            }
        }

    /**
     * Unlike article_add_comment_real_onClick, this intent also carries the page position, and the
     * caller starts it.
     */
    @Override
    public Intent dealWithActionComment() {
        Intent intent = new Intent(mContext, FansPieArticleCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("article_id", articleID);
        bundle.putInt("parent_activity", ParentActivityTypeInfo.Article_Show_Flag);
        intent.putExtras(bundle);
        return intent;
    }

    public void startAddLikeTask() {
        GetAddLikeTask getAddLikeTask = new GetAddLikeTask(mContext, articleID);
        getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
        getAddLikeTask.taskExecute();
    }

    public void startRemoveLikeTask() {
        GetRemoveLikeTask getRemoveLikeTask = new GetRemoveLikeTask(mContext, articleID);
        getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
        getRemoveLikeTask.taskExecute();
    }

    public void startAddFavTask() {

    }

    public void startRemoveFavTask() {

    }

    /**
     * Returns two intents with identical extras: index 0 targets WXEntryActivity and index 1
     * WBShareActivity. The article id is sent as a string, and title and content are whatever the
     * fields hold at call time.
     */
    @Override
    public Intent[] dealWithActionShare() {
        Intent[] intents = new Intent[2];
        Intent intentWeixinShare = new Intent(mContext, WXEntryActivity.class);
        intentWeixinShare.putExtra("article_id", "" + articleID);
        intentWeixinShare.putExtra("title", article_title);
        intentWeixinShare.putExtra("description", "");
        intentWeixinShare.putExtra("content", content);
        intentWeixinShare.putExtra("type", 81);
        Intent intentWeiboShare = new Intent(mContext, WBShareActivity.class);
        intentWeiboShare.putExtra("article_id", "" + articleID);
        intentWeiboShare.putExtra("title", article_title);
        intentWeiboShare.putExtra("description", "");
        intentWeiboShare.putExtra("content", content);
        intentWeiboShare.putExtra("type", 81);
        intents[0] = intentWeixinShare;
        intents[1] = intentWeiboShare;
        return intents;
    }

    /**
     * The intent names no target; it only carries the share data under umeng_ keys for the caller
     * to read.
     */
    @Override
    public Intent umeng_share() {
        Intent intent = new Intent();
        intent.putExtra("umeng_article_id", articleID + "");
        intent.putExtra("umeng_title", article_title);
        intent.putExtra("umeng_description", "图文发布");
        intent.putExtra("umeng_content", content);
        intent.putExtra("umeng_type", 81);
        return intent;
    }

    /**
     * Called with the result of the comment editor. It adds one to both count labels, builds a
     * view from the returned extras and keeps at most five visible comments: with five shown, the
     * bottom one is removed before the new one is inserted at the top. The new comment is also
     * prepended to listCommentsInfos.
     */
    public void refreshCommentUI(Intent data) {
        comment_count++;
        article_show_comment_count.setText(String.valueOf(comment_count));
        show_comment_count.setText(String.valueOf(comment_count));
        CommentsInfo commentsInfo = new CommentsInfo();
        Bundle bundle = data.getExtras();
        commentsInfo.setComments_author(bundle.getString("nickname"));
        commentsInfo.setComments_content(bundle.getString("comment"));
        commentsInfo.setComments_avatar(bundle.getInt("avatar"));
        commentsInfo.setComments_avatar_path(bundle.getString("avatar_path"));
        commentsInfo.setComments_datetime(bundle.getString("datetime"));
        commentsInfo.setGender(bundle.getInt("gender"));
        commentsInfo.setRank(bundle.getInt("privilege"));
        View convertView = createCommentView(commentsInfo, mContext);
        if (article_show_comment_Linear.getChildCount() >= 5) {
            article_show_comment_Linear.removeViewAt(article_show_comment_Linear.getChildCount() - 1);
        }
        if (listCommentsInfos == null) {
            listCommentsInfos = new ArrayList<CommentsInfo>();
        }
        listCommentsInfos.add(0, commentsInfo);
        article_show_comment_Linear.addView(convertView, 0);
    }

    private View createCommentView(CommentsInfo commentsInfo, Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View convertView = layoutInflater.inflate(R.layout.activity_article_show_comment_item, null);
        TextView comment_item_name = (TextView) convertView.findViewById(R.id.comment_item_name);
        TextView comment_item_content = (TextView) convertView.findViewById(R.id.comment_item_content);
        TextView comment_item_time = (TextView) convertView.findViewById(R.id.comment_item_time);
        ImageView comment_item_portrait = (ImageView) convertView.findViewById(R.id.comment_item_portrait);
        LinearLayout author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
        LinearLayout author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
        comment_item_name.setText(commentsInfo.getComments_author());
        // Colour 0 is fully transparent, so the row background shows through the content text.
        comment_item_content.setBackgroundColor(0);
        comment_item_content.setText(commentsInfo.getComments_content());
        comment_item_time.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));
        int avatarId = commentsInfo.getComments_avatar();
        String avatarPath = commentsInfo.getComments_avatar_path();
        if (avatarId <= LOCAL_AVATAR_LIST_LENGTH) {
            int round = Math.round(Base.getScreenWidthPx(context) / 5.0f);
            ImageResizer imageResizer = new ImageResizer(context, round);
            for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
                if (avatarId == j) {
                    comment_item_portrait.setImageBitmap(imageResizer
                            .decodeSampledBitmapFromResource(
                                    context.getResources(), AvatarInfo.avatar_list[j],
                                    round, round));
                    break;
                }
            }
        } else {
            if (avatarPath.startsWith("http://")) {
                comment_item_portrait.setTag(avatarPath);
                ImageCacheManager.loadImage(avatarPath, ImageCacheManager.getImageListener(
                        comment_item_portrait, mDefaultDrawable, mDefaultDrawable, avatarPath));
            } else if (!avatarPath.equals("")) {
                Bitmap tmp = BitmapFactory.decodeFile(avatarPath);
                if (tmp != null) {
                    Bitmap headBitmap = Helper.toRoundBitmap(tmp);
                    comment_item_portrait.setImageBitmap(headBitmap);
                }
            }
        }
        ImageView genderView = new ImageView(context);
        genderView.setScaleType(ScaleType.CENTER_INSIDE);
        genderView.setAdjustViewBounds(true);
        if (commentsInfo.getGender() == 1) {
            comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
            genderView.setImageResource(R.drawable.gender_male_ico);
            author_ico_linear.addView(genderView);
        } else if (commentsInfo.getGender() == 2) {
            comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
            genderView.setImageResource(R.drawable.gender_female_ico);
            author_ico_linear.addView(genderView);
        } else {
            comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
            genderView.setImageResource(R.drawable.gender_unknow_ico);
            author_ico_linear.addView(genderView);
        }
        AuthorRankInfo authorRankInfo = new AuthorRankInfo();
        if (authorRankInfo.hasRankWriter(commentsInfo.getRank()) != 0) {
            ImageView rankView = new ImageView(context);
            rankView.setScaleType(ScaleType.CENTER_INSIDE);
            rankView.setAdjustViewBounds(true);
            rankView.setImageResource(R.drawable.rank_writer);
            author_rank_linear.addView(rankView);
            TextView spaceView = new TextView(context);
            spaceView.setWidth(2);
            author_rank_linear.addView(spaceView);
        }
        if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0) {
            ImageView rankView = new ImageView(context);
            rankView.setScaleType(ScaleType.CENTER_INSIDE);
            rankView.setAdjustViewBounds(true);
            rankView.setImageResource(R.drawable.rank_painter);
            author_rank_linear.addView(rankView);
            TextView spaceView = new TextView(context);
            spaceView.setWidth(2);
            author_rank_linear.addView(spaceView);
        }
        return convertView;
    }

    public ImageView getShareView() {
        return share_view;
    }

    /**
     * Hands the comments list to the all-comments screen as a serializable extra, creating an
     * empty list when none has been loaded, so the extra is never null.
     */
    private void toCommentActivity() {
        Intent intent = new Intent(mContext, FansPieShowAllCommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("article_id", articleID);
        if (listCommentsInfos != null) {
            bundle.putSerializable("list", (Serializable) listCommentsInfos);
        } else {
            listCommentsInfos = new ArrayList<CommentsInfo>();
            bundle.putSerializable("list", (Serializable) listCommentsInfos);
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
        // The slide-in transition applies only to the opening that follows a left gesture, and the
        // flag is reset so later openings use the default.
        if (isNeedAnim) {
            activity.overridePendingTransition(R.anim.slide_in_right_750, R.anim.empty);
            isNeedAnim = false;
        }
    }

    /**
     * Chooses the pressed or normal like icon from isLike; the like listeners call it after
     * changing that flag.
     */
    public void refreshIsLikeIcon() {
        if (isLike) {
            show_like_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_icon_press));
        } else {
            show_like_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_icon_nor));
        }
    }

    public void refreshIsFavIcon() {
        if (isFav) {
            show_fav_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.faved_icon));
        } else {
            show_fav_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_icon));
        }
    }

    /**
     * Loads the article only if no load has started for this page, so repeated calls are harmless.
     */
    public void startArticleShowTask() {
        if (articleShowTask == null) {
            startArticleShowTaskWithVisitorTrial();
        }
    }

    public void updateActionBarTitle() {
        activity.setActionBarTitle("漫画");
    }

    /**
     * The flag is set before finish so the host can choose its exit transition.
     */
    public void dealWithRightGesture() {
        activity.setSlideOutRightFlag(true);
        activity.finish();
    }

    public void dealWithLeftGesture() {
        isNeedAnim = true;
        toCommentActivity();
    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * The tag area is shown when any keyword id is present, but ids missing from the application's
     * tag map produce no label, so the area can be visible and empty. Each label is 20 pixels high
     * and opens the tag article list for its single id, or shows a toast when offline.
     */
    private void dealWithKeyWords(List<String> listKeyWordIDs) {
        if (listKeyWordIDs.size() > 0) {
            line_after_tag_layout.setVisibility(View.VISIBLE);
            article_show_tag_Layout.setVisibility(View.VISIBLE);
            article_show_tag_Layout.setLayoutMargin((int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15,
                    mContext.getResources().getDisplayMetrics())));
        } else {
            line_after_tag_layout.setVisibility(View.GONE);
            article_show_tag_Layout.setVisibility(View.GONE);
        }
        for (final String id : listKeyWordIDs) {
            HashMap<String, TagDataInfo> tagDataInfoHashMap = myApplication.getListTagData();
            TagDataInfo tagDataInfo = tagDataInfoHashMap.get(id);
            if (tagDataInfo != null) {
                String keyWord = tagDataInfo.getKeyword();
                TextView textView = new TextView(mContext);
                textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.show_label_bg_selector));
                textView.setText(keyWord);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        20);
                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(linearLayoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Helper.checkConnection(mContext)) {
                            Intent intent = new Intent(mContext, FansPieListArticlesByTagActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<String> tagList = new ArrayList<>();
                            tagList.add(String.valueOf(id));
                            bundle.putStringArrayList("tagList", tagList);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                article_show_tag_Layout.addView(textView);
            }
        }
    }

    /**
     * Pulling past the top pages back and pulling past the bottom pages forward; both are handled
     * by the host's pager.
     */
    public void headerScroll() {
        activity.scrollToPreviousPage();
    }

    public void footerScroll() {
        activity.scrollToNextPage();
    }

    /**
     * Page start and end are reported around visibility so the analytics page time covers only the
     * time this page is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("article");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("article");
    }

    /**
     * Negative totals mean pulling down past the top (header), positive ones pulling up past the
     * bottom (footer). The stored distance is clamped to the trigger height, e.g. with a trigger
     * of 200 a total of -250 is stored as 200. A step of exactly 20 against a DOWN pull that is
     * still negative hides the header, and a step of -20 against an UP pull that is still positive
     * hides the footer.
     */
    @Override
    public void scrollDistance(int tinyDistance, int totalDistance) {
        if (Math.abs(totalDistance) <= ExtendedScrollView.getTriggerHeight()) {
            this.totalDistance = totalDistance;
        } else {
            this.totalDistance = ExtendedScrollView.getTriggerHeight();
        }
        if ((direction == DOWN) && (tinyDistance == 20) && (totalDistance < 0)) {
            mHeader.setAlpha(0.0f);
        } else if ((direction == UP) && (tinyDistance == -20) && (totalDistance > 0)) {
            mFooter.setAlpha(0.0f);
        } else {
            // Hides the hint that was not last in use before the current band is chosen, so only
            // one hint is visible at a time.
            if (direction == DOWN) {
                mFooter.setAlpha(0.0f);
            } else if (direction == UP) {
                mHeader.setAlpha(0.0f);
            }
            // Within the trigger range the header fades in proportionally, e.g. -100 of 200 gives
            // alpha 0.5, and names the previous article unless this is the first page.
            if ((-totalDistance >= 0) && (-totalDistance <= ExtendedScrollView.getTriggerHeight())) {
                mHeader.setAlpha(-(float) totalDistance / ExtendedScrollView.getTriggerHeight());
                if (position == 0) {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_first));
                } else {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_header_hint) + this.lastArticleTitle);
                }
                direction = DOWN;
            } else if (-totalDistance > ExtendedScrollView.getTriggerHeight()) {
                if (position == 0) {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_first));
                } else {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_hint_to_release));
                }
                mHeader.setAlpha(1.0f);
                direction = DOWN;
            } else if ((totalDistance >= 0) && (totalDistance <= ExtendedScrollView.getTriggerHeight())) {
                if (isLast) {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_last));
                } else {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_footer_hint) + this.nextArticleTitle);
                }
                mFooter.setAlpha((float) totalDistance / ExtendedScrollView.getTriggerHeight());
                direction = UP;
            } else if (totalDistance > ExtendedScrollView.getTriggerHeight()) {
                if (isLast) {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_last));
                } else {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_hint_to_release));
                }
                mFooter.setAlpha(1.0f);
                direction = UP;
            }
        }
    }

    /**
     * Fades the header from its current alpha to 0 over a time proportional to the stored
     * distance, e.g. 100 of a 200 trigger lasts 500 ms and a full pull 1000 ms. A view animation
     * leaves the alpha property unchanged, so the end callback sets it to 0 explicitly.
     */
    private void startDownResetAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(mHeader.getAlpha(), 0.0f);
        alphaAnimation.setDuration(Math.abs(this.totalDistance)*1000/ExtendedScrollView.getTriggerHeight());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHeader.setAlpha(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHeader.startAnimation(alphaAnimation);
    }

    /**
     * Same fade as startDownResetAnimation, applied to the footer.
     */
    private void startUpResetAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(mFooter.getAlpha(), 0.0f);
        alphaAnimation.setDuration(Math.abs(this.totalDistance)*1000/ExtendedScrollView.getTriggerHeight());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFooter.setAlpha(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mFooter.startAnimation(alphaAnimation);
    }

    /**
     * Called when the finger is released; only the hint named by direction is faded, and with
     * direction still 0 nothing is animated.
     */
    @Override
    public void scrollLoosen() {
        if (direction == DOWN) {
            startDownResetAnimation();
        } else if (direction == UP){
            startUpResetAnimation();
        }
    }

    /**
     * The position argument is ignored; one flag controls every rating item.
     */
    @Override
    public void setClickable(int position, boolean clickable) {
        rating_linear_layout_item_clickable = clickable;
    }

    @Override
    public void setScrollViewOverScroll(boolean enabled) {
        scrollView.setOverScroll(enabled);
    }

    @Override
    public int getArticleId() {
        return articleID;
    }

    /**
     * Fetches one article and renders it. The progress dialog is created and shown in the
     * constructor, so the task must be built on the UI thread; it is dismissed from the
     * InitRateIconAndLabelTask callbacks.
     */
    private class ArticleShowTask extends AsyncTask<String, Integer, HashMap> {
        private Context mContext;
        private final ProgressDialog progressDialog;
        private int article_id;

        public ArticleShowTask(Context context, int article_id) {
            mContext = context;
            this.article_id = article_id;
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("数据读取中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Cancelling the dialog sends a back key to the host activity instead of just closing
            // the dialog.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });

        }
        /**
         * Returns a map that stays empty on any failure (offline, null response, false status,
         * JSON error) because all entries are put at the very end. It also writes the author,
         * emotion and avatar fields and listCommentsInfos directly on this background thread.
         */
        @Override
        protected HashMap doInBackground(String... strings) {
            HashMap map = new HashMap();
            ArticleInfo articleInfo = new ArticleInfo();
            listCommentsInfos = new ArrayList<CommentsInfo>();
            List<TagsInfo> listTagsInfos = new ArrayList<TagsInfo>();
            List<String> listKeyWordIDs = new ArrayList<String>();
            if (Helper.checkConnection(mContext)) {
                try {
                    // The request body is the JSON object {"article_id": id}, URL-encoded into the
                    // value query parameter of a GET request; a saved login cookie is sent when
                    // one exists.
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", article_id);
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info",Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + SHOW_ARTICLE_URL + "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if (strResult == null) {
                        return map;
                    }
                    JSONObject jsonObject = new JSONObject(strResult);
                    if (!jsonObject.getBoolean("status")) {
                        return map;
                    }
                    JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
                    author = jsonResult.getString("author");
                    author_gender = jsonResult.getInt("author_gender");
                    author_rank = jsonResult.getInt("author_rank");
                    // An absent emoticon id becomes -1 and an absent count list becomes an empty
                    // array, which later hides the rating row.
                    emotionId = jsonResult.isNull("emoticon_id")?-1:jsonResult.getInt("emoticon_id");
                    jsonEmotionCountList = jsonResult.isNull("emoticon_count_list")?new JSONArray():jsonResult.getJSONArray("emoticon_count_list");
                    // An avatar id that is absent or larger than the bundled list falls back to
                    // the avatar path; otherwise the id is kept as a string for initAuthorInfo to
                    // match.
                    int avatarId = Integer.parseInt(jsonResult.isNull("author_avatar_id")?"-1":jsonResult.getString("author_avatar_id"));
                    if ((avatarId == -1) || (avatarId > AvatarInfo.avatar_list.length)) {
                        author_avatar = jsonResult.getString("author_avatar_path");
                    } else {
                        author_avatar = String.valueOf(avatarId);
                    }
                    img_url = jsonResult.getString("author_avatar_path");
                    JSONObject jsonArticle = new JSONObject(jsonResult.getString("article"));
                    // Every nullable article field falls back to an empty string so later setText
                    // and HTML calls never receive null.
                    articleInfo.setId(jsonArticle.isNull("id")?"":jsonArticle.getString("id"));
                    articleInfo.setType(jsonArticle.isNull("type")?"":jsonArticle.getString("type"));
                    articleInfo.setSlug(jsonArticle.isNull("slug")?"":jsonArticle.getString("slug"));
                    articleInfo.setUrl(jsonArticle.isNull("url")?"":jsonArticle.getString("url"));
                    articleInfo.setTitle(jsonArticle.isNull("title")?"":jsonArticle.getString("title"));
                    articleInfo.setTitle_plain(jsonArticle.isNull("title_plain")?"":jsonArticle.getString("title_plain"));
                    articleInfo.setContent(jsonArticle.isNull("content") ? "" : jsonArticle.getString("content"));
                    articleInfo.setExcerpt(jsonArticle.isNull("excerpt")?"":jsonArticle.getString("excerpt"));
                    articleInfo.setDate(jsonArticle.isNull("date")?"":jsonArticle.getString("date"));
                    articleInfo.setModified(jsonArticle.isNull("modified")?"":jsonArticle.getString("modified"));
                    articleInfo.setCategories(jsonArticle.isNull("categories")?"":jsonArticle.getString("categories"));
                    articleInfo.setTags(jsonArticle.isNull("tags")?"":jsonArticle.getString("tags"));
                    articleInfo.setAuthor(jsonArticle.isNull("author")?"":jsonArticle.getString("author"));
                    articleInfo.setComment_status(jsonArticle.isNull("comment_status")?"":jsonArticle.getString("comment_status"));
                    // The liked flag is read from the result object, not from the article object.
                    articleInfo.setLiked(jsonResult.isNull("liked")?false:jsonResult.getBoolean("liked"));
                    JSONObject jsonAuthor = new JSONObject(jsonArticle.getString("author"));
                    articleInfo.setAuthor_id(jsonAuthor.isNull("id")?"":jsonAuthor.getString("id"));
                    articleInfo.setAuthor_slug(jsonAuthor.isNull("slug")?"":jsonAuthor.getString("slug"));
                    articleInfo.setAuthor_name(jsonAuthor.isNull("name")?"":jsonAuthor.getString("name"));
                    articleInfo.setAuthor_first_name(jsonAuthor.isNull("first_name")?"":jsonAuthor.getString("first_name"));
                    articleInfo.setAuthor_last_name(jsonAuthor.isNull("last_name")?"":jsonAuthor.getString("last_name"));
                    articleInfo.setAuthor_url(jsonAuthor.isNull("url")?"":jsonAuthor.getString("url"));
                    articleInfo.setAuthor_description(jsonAuthor.isNull("description")?"":jsonAuthor.getString("description"));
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
                        commentsInfo.setComments_avatar_path(Base.getRootUrl() + "/app/" + jsonComment.getString("avatar_path"));
                        listCommentsInfos.add(commentsInfo);
                    }
                    JSONArray jsonArrayKeyWord = new JSONArray(jsonResult.getString("keyword_list"));
                    for (int j = 0; j < jsonArrayKeyWord.length(); j++) {
                        String jsonKeyWordID = jsonArrayKeyWord.getString(j);
                        listKeyWordIDs.add(jsonKeyWordID);
                    }
                    Integer likeCount = jsonResult.getInt("like_count");
                    int readCount = jsonResult.getInt("read_count");
                    // The shown read count is Helper.getReadCount applied to the server time, the
                    // article datetime and the raw count.
                    Integer fixReadCount = Helper.getReadCount(jsonObject.getString("time"), jsonResult.getString("datetime"), readCount);
                    map.put("articleInfo", articleInfo);
                    map.put("listCommentsInfos", listCommentsInfos);
                    map.put("listTagsInfos", listTagsInfos);
                    map.put("likeCount", likeCount);
                    map.put("readCount", fixReadCount);
                    map.put("listKeyWordIDs", listKeyWordIDs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on success, when offline and after a JSON error; the early returns above
                // skip it, so the author block is then never built.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                return map;
            }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(HashMap map) {
                // An empty map means the load failed, so a toast is shown and the whole host
                // activity closes.
                if (map.size() == 0) {
                    Toast.makeText(mContext, "无法取得文章...", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    ArticleInfo articleInfo = (ArticleInfo) map.get("articleInfo");
                    article_title = articleInfo.getTitle();
                    article_show_title.setText(article_title);
                    article_show_date.setText(Helper
                            .handleDateTime(articleInfo.getDate()));
                    Integer readCount = (Integer) map.get("readCount");
                    home_column_show_read_count.setText(String.valueOf(readCount));
                    isLike = articleInfo.isLiked();
                    article_show_content_webView.setBackgroundColor(0);
                    WebSettings settings = article_show_content_webView.getSettings();
                    // JavaScript is enabled and a style rule is prepended so images keep their
                    // aspect ratio and never exceed the WebView width.
                    settings.setJavaScriptEnabled(true);
                    article_show_content_webView.loadDataWithBaseURL(null,
                            "<style>img{display: inline;height: auto;max-width: 100%;}</style>"
                                    + articleInfo.getContent(), "text/html", "UTF-8", null);
                    if (Base.isHdScreen(mContext)) {
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(Base.getImageZoomWidth(mContext, 0.6f), LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    List<CommentsInfo> listCommentsInfos = (List<CommentsInfo>) map.get("listCommentsInfos");
                    // The count labels show every returned comment, but at most the first five
                    // rows are built here.
                    comment_count = listCommentsInfos.size();
                    article_show_comment_count.setText(String.valueOf(comment_count));
                    show_comment_count.setText(String.valueOf(comment_count));
                    if (comment_count <= 5) {
                        for (CommentsInfo commentsInfo : listCommentsInfos) {
                            View convertView = createCommentView(commentsInfo, mContext);
                            article_show_comment_Linear.addView(convertView);
                        }
                    } else {
                        for (int i = 0; i < 5; i++) {
                            CommentsInfo commentsInfo = listCommentsInfos.get(i);
                            View convertView = createCommentView(commentsInfo, mContext);
                            article_show_comment_Linear.addView(convertView);
                        }
                    }
                    List<String> listKeyWordIDs = (List<String>) map.get("listKeyWordIDs");
                    dealWithKeyWords(listKeyWordIDs);
                    like_count = (Integer) map.get("likeCount");
                    show_like_count.setText(String.valueOf(like_count));

                    Message msg = new Message();
                    msg.what = 100;
                    handler.sendMessage(msg);
                    // Publishes this article's id and comments on static fields of the host
                    // activity.
                    FansPieTabbedShowActivity.articleID = articleID;
                    FansPieTabbedShowActivity.listCommentsInfos = listCommentsInfos;
                    TCAgent.onEvent(mContext, "EVENT_USER_READ");
                    MobclickAgent.onEvent(mContext, "EVENT_USER_READ");

                    article_show_author.setText(author);
                    // The share image is the author's avatar path, tagged on the view so the cache
                    // listener can match it.
                    share_view.setTag(img_url);
                    ImageCacheManager.loadImage(img_url, ImageCacheManager.getImageListener(
                            share_view, mDefaultDrawable, mDefaultDrawable, img_url));

                    // Created once per fragment; on success the icon and label lists are stored
                    // and the rating row is built, and the dialog is dismissed whether or not the
                    // task succeeds.
                    if (initRateIconAndLabelTask == null) {
                        initRateIconAndLabelTask = new InitRateIconAndLabelTask(mContext);
                        initRateIconAndLabelTask.setOnResponseListener(new InitRateIconAndLabelTask.OnResponseListener() {
                            @Override
                            public void OnResponse(boolean isSucceeded, ArrayList iconArrayList, ArrayList labelArrayList) {
                                if (isSucceeded) {
                                    emotionIconArrayList = iconArrayList;
                                    emotionLabelArrayList = labelArrayList;
                                    initRateRelatedThings();
                                }
                                progressDialog.dismiss();
                            }

                            @Override
                            public void OnError(String errorMsg) {
                                progressDialog.dismiss();
                            }
                        });
                        initRateIconAndLabelTask.taskExecute();
                    }
                }
            }
        }
    }
