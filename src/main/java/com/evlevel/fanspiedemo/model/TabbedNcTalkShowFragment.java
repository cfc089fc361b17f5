/*
 * Shows one article page inside a paged host activity. After the view is inflated, init wires up
 * the buttons and starts the load, but only for the page the pager currently shows; other pages
 * wait for startArticleShowTask. The load runs in NcTalkShowTask, which fetches the article in the
 * background. Its post-execute step then fills the title, image, up to five comments, tags and the
 * like, favourite and read counts. Author details reach the UI through handler message 0, and the
 * rating row is built once the icon and label task answers. Like, favourite, comment and rating
 * taps start their own tasks and update the shared counters and icons when the replies arrive.
 * Over-scroll callbacks from ExtendedScrollView fade the header and footer hints in and out, and
 * move the pager to the previous or next page.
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
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieArticleCommentActivity;
import com.evlevel.fanspiedemo.app.FansPieListArticlesByTagActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieShowAllCommentsActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.app.wxapi.WBShareActivity;
import com.evlevel.fanspiedemo.app.wxapi.WXEntryActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ParentActivityTypeInfo;
import com.evlevel.fanspiedemo.data.RatingInfo;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.data.TextPhotoArticleInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.DownloadImageTask;
import com.evlevel.fanspiedemo.task.FavSerialTask;
import com.evlevel.fanspiedemo.task.GetAddLikeTask;
import com.evlevel.fanspiedemo.task.GetGetWorksCountTask;
import com.evlevel.fanspiedemo.task.GetLoginAsVisitorTask;
import com.evlevel.fanspiedemo.task.GetRemoveLikeTask;
import com.evlevel.fanspiedemo.task.InitRateIconAndLabelTask;
import com.evlevel.fanspiedemo.task.RateArticleTask;
import com.evlevel.fanspiedemo.tucaoapp.MainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.ExtendedScrollView;
import com.zalratec.load.PicShownInSeqUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked deprecated. Acts as the listener for its own ExtendedScrollView: it receives over-scroll
 * and tiny-distance callbacks, and RatingInfo items call setClickable on it. The host reaches it
 * through the ShowFragment and ShowFragmentNew methods to start or cancel the load, share,
 * comment, like and scroll. Most view fields stay null until init runs from onActivityCreated, so
 * no callback may touch them before that.
 */
@Deprecated
public class TabbedNcTalkShowFragment extends Fragment implements ShowFragment, ExtendedScrollView.OverScrollListener,ExtendedScrollView.OverScrollTinyListener,RatingInfo.SetClickableHelper, ShowFragmentNew{

    private TextView nc_show_title = null;
    /**
     * Index of this page in the host pager, read from the "position" argument. It decides whether
     * init starts loading at once, whether the like icon is refreshed after loading, and whether
     * the header hint says this is the first page (position 0).
     */
    private int position;
    /**
     * Article id from the "id" argument. Used for the article request, like and rating tasks,
     * comment screens and share extras; favourites use serial_id instead.
     */
    private int articleID;
    private TextView nc_show_date = null;
    private TextView nc_show_author = null;
    private LinearLayout nc_show_author_ico_linear;
    private LinearLayout nc_show_author_rank_linear;
    /**
     * Like total shown in both like count views; set from the server reply and moved by one on
     * each like or unlike callback.
     */
    int like_count;
    private TextView nc_show_comment_count = null;
    private TextView show_like_count = null;
    private TextView show_like_count_right = null;
    private LinearLayout nc_show_comment_Linear = null;
    private FrameLayout nc_show_content_img_linear;
    private AutomaticWrapLayout nc_show_tag_Layout;

    private ExtendedScrollView scrollView;
    private ImageView nc_show_add_comment = null;
    private ImageView nc_show_add_comment_right = null;
    private RelativeLayout show_author_all_articles;
    private LinearLayout ll_share;
    private LinearLayout ll_share_right;
    private ImageView show_like_button = null;
    private ImageView show_like_button_right = null;
    private ImageView show_fav_button = null;
    private ImageView show_fav_button_right = null;

    private TextView show_comment_count = null;
    private TextView show_comment_count_right = null;
    private TextView show_all_articles_count = null;
    private View line_after_tag_layout;

    private LinearLayout rating_linear_layout;

    private TextView show_fav_count = null;
    private TextView show_fav_count_right = null;

    private TextView home_column_show_read_count=null;

    private String lastArticleTitle;
    private String nextArticleTitle;
    private TextView next_article_text_view;
    private View next_article_relative_layout;
    private View line_after_next_article;
    /**
     * True for the last page in the pager; the footer hint then shows the already-last text
     * instead of the next title.
     */
    private boolean isLast;

    public ImageView nc_show_content_img = null;

    private ImageView home_nc_show_portrait = null;
    /**
     * Liked state from the server reply; it picks between the add-like and remove-like tasks and
     * decides which like icon is shown.
     */
    private boolean isLike = false;
    /**
     * Server emoticon id, or -1 when the field is null. initRateRelatedThings passes emotionId -
     * 1, so -1 becomes -2 and hides the rating row, 0 becomes -1 meaning not rated yet, and 3
     * becomes index 2 pre-checked.
     */
    private int emotionId;
    int comment_count;
    private ProgressBar progressBar;
    private PicShownInSeqUtil picShownInSeqUtil;
    /**
     * Whether the current user has a rating selected; decides whether a tap clears, moves or sets
     * the rating.
     */
    private boolean hasRated;
    /**
     * Zero-based index of the selected rating option; valid only while hasRated is true.
     */
    private int ratedIndex;
    private String img_url;

    /**
     * Direction of the last over-scroll pull: DOWN for pulling past the top (header) and UP for
     * past the bottom (footer). The field starts at 0, which matches neither, so scrollLoosen does
     * nothing until a pull has happened.
     */
    private static final int DOWN = 1;
    private static final int UP = 2;
    private View mHeader;
    private TextView mHeaderText;
    private View mFooter;
    private TextView mFooterText;
    private int direction;
    /**
     * Last pull distance, clamped so its magnitude never exceeds the trigger height; it sets the
     * length of the fade-out animations.
     */
    private int totalDistance;
    private MyApplication myApplication;
    private RelativeLayout float_menu;

    /**
     * True when the screen is wider than Base.getScreenOverWidth(). It selects the right-hand
     * floating menu, wider rating margins and the right-aligned comment time layout.
     */
    private boolean isHd;

    private static final String SHOW_ARTICLE_URL = "/app/show_article";
    /**
     * Comment avatar ids up to and including this value are drawn from the bundled avatar images;
     * larger ids use the avatar path instead.
     */
    private static final int LOCAL_AVATAR_LIST_LENGTH = 9;
    /**
     * Reply handler for the remove-like task. The boolean passed in sets the new state: true marks
     * the article liked and adds one, false clears it and subtracts one. Both count views and both
     * icons follow, and a TalkingData event is logged only on true.
     */
    private GetRemoveLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetRemoveLikeTask.OnResponseListener() {
        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> response) {

        }

        @Override
        public void OnError(String errorMsg) {

        }

        @Override
        public void OnChangeToIsLike(boolean isSucceeded) {
            if (isSucceeded) {
                isLike = true;
                like_count++;
                show_like_count.setText(String.valueOf(like_count));
                show_like_count_right.setText(String.valueOf(like_count));
                refreshIsLikeIcon();
                TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
            } else {
                isLike = false;
                like_count--;
                show_like_count.setText(String.valueOf(like_count));
                show_like_count_right.setText(String.valueOf(like_count));
                refreshIsLikeIcon();
            }
        }
    };
    /**
     * Reply handler for the add-like task, following the same true-adds and false-subtracts rule
     * as the remove listener. It also logs the like event to Umeng on success. The position
     * argument is not used here.
     */
    private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener() {
        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> response) {

        }

        @Override
        public void OnError(String errorMsg) {

        }

        @Override
        public void OnChangeToIsLike(boolean isSucceeded, int position) {
            if (isSucceeded) {
                isLike = true;
                like_count++;
                show_like_count.setText(String.valueOf(like_count));
                show_like_count_right.setText(String.valueOf(like_count));
                refreshIsLikeIcon();
                TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
                MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
            } else {
                isLike = false;
                like_count--;
                show_like_count.setText(String.valueOf(like_count));
                show_like_count_right.setText(String.valueOf(like_count));
                refreshIsLikeIcon();
            }
        }
    };

    private Context mContext;
    private FansPieTabbedShowActivity activity;

    private Drawable mDefaultDrawable;

    /**
     * Shows the author's works count in brackets, for example 12 becomes "(12)"; a reply of -1
     * blanks the text instead.
     */
    private GetGetWorksCountTask.OnResponseListener mGetWorksCountResponseListener = new GetGetWorksCountTask.OnResponseListener() {

        @Override
        public void OnResponse(Integer response) {
            if (response == -1) {
                show_all_articles_count.setText("");
            } else {
                show_all_articles_count.setText("(" + response + ")");
            }
        }

        @Override
        public void OnError(String errorMsg) {

        }
    };
    /**
     * Author fields are written by NcTalkShowTask.doInBackground and read by initAuthorInfo once
     * handler message 0 arrives. author_avatar holds either a bundled avatar index as a string,
     * such as "3", or a full image URL.
     */
    private String author_avatar = "";
    private String author = "";
    private String datetime = "";
    private int author_gender = 0;
    private int author_rank = 0;
    /**
     * Null until a load starts; startArticleShowTask checks this so that repeated calls start at
     * most one load through that path.
     */
    private NcTalkShowTask ncTalkShowTask;
    private String content = null;
    /**
     * Set by the left gesture so that the next toCommentActivity call plays the slide-in
     * transition once, then cleared.
     */
    private boolean isNeedAnim = false;
    /**
     * Umeng event parameters holding serial_id; built lazily on the first successful favourite
     * change and reused afterwards.
     */
    private HashMap<String, String> mapForUmengEvent = null;
    private String mCoverUrl;

    /**
     * Picks the next image for PicShownInSeqUtil to show: the lowest index that is neither flagged
     * shown nor already in the record list, or -1 when none is left. For example, flags [true,
     * false, false] with record [1] give 2.
     */
    private PicShownInSeqUtil.GetNextShownIndexImplementation myGetNextShownIndexImplementation = new PicShownInSeqUtil.GetNextShownIndexImplementation() {
        @Override
        public int action(PicShownInSeqUtil picShownInSeqUtil) {
            ArrayList<Boolean> shownFlagList = picShownInSeqUtil.getShownFlagList();
            ArrayList<Integer> recordList = picShownInSeqUtil.getRecordList();
            int i = 0;
            while (i < shownFlagList.size()) {
                if (!shownFlagList.get(i) && !recordList.contains(i)) {
                    return i;
                }
                i++;
            }
            return -1;
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages sent from doInBackground are handled there. Message 0 fills author info after the
     * background fetch, and message 100 shows the activity's tips mask once, guarded by
     * activity.isNcTipsRead.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initAuthorInfo();
                    break;

                case 100:
                    if (!activity.isNcTipsRead) {
                        activity.show_mask_operation_tips();
                        activity.isNcTipsRead = true;
                    }
                    break;
            }
        }
    };

    /**
     * The host must be a FansPieTabbedShowActivity, or this cast throws. Many later calls go
     * through this reference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FansPieTabbedShowActivity) activity;
    }

    /**
     * Reads the page arguments given by the host. Carriage returns and line feeds are stripped
     * from the next title so it shows on one line in the "next" row and footer hint; for example
     * "A\r\nB" becomes "AB". Without arguments every field keeps its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            articleID = bundle.getInt("id");
            isLast = bundle.getBoolean("isLast");
            lastArticleTitle = bundle.getString("lastArticleTitle");
            nextArticleTitle = bundle.getString("nextArticleTitle");
            if (nextArticleTitle != null) {
                nextArticleTitle = nextArticleTitle.replaceAll("\\r", "").replaceAll("\\n", "");
            }
        }
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tabbed_nc_talk_show_fragment, null);
        }
        return rootView;
    }

    /**
     * mContext must be set before init, because init and every listener it installs use it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        init();
    }

    /**
     * Builds the whole page once the host exists. It checks the app state, prepares the image
     * loader with the custom next-index rule, finds the views and installs the click listeners. It
     * then starts the load when this page is current and hooks the over-scroll callbacks.
     * serial_id comes from the activity's intent extras, not from the fragment arguments.
     */
    private void init() {
        myApplication = (MyApplication) getActivity().getApplication();
        CheckApplication checkApplication = new CheckApplication(mContext);
        checkApplication.restartApp(myApplication.isNormal());
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        picShownInSeqUtil = new PicShownInSeqUtil(mContext);
        picShownInSeqUtil.setmGetNextShownIndexImplementation(myGetNextShownIndexImplementation);
        Bundle bundle = getActivity().getIntent().getExtras();
        mCoverUrl = null;
        if (bundle != null) {
            serial_id = bundle.getInt("article_id");
        }
        // Only one of the two floating menus is made visible; float_menu keeps the one in use.
        isHd = Base.getScreenWidth(mContext) > Base.getScreenOverWidth();
        if (isHd) {
            float_menu = (RelativeLayout) rootView.findViewById(R.id.nc_float_menu_right);
            float_menu.setVisibility(View.VISIBLE);
        } else {
            float_menu = (RelativeLayout) rootView.findViewById(R.id.nc_float_menu);
            float_menu.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.nc_show_content_img_progress_bar);
        rating_linear_layout = (LinearLayout) rootView.findViewById(R.id.rating_linear_layout);
        nc_show_title = (TextView) rootView.findViewById(R.id.nc_show_title);
        nc_show_date = (TextView) rootView.findViewById(R.id.nc_show_date);
        nc_show_author = (TextView) rootView.findViewById(R.id.nc_show_author);

        nc_show_comment_count = (TextView) rootView.findViewById(R.id.nc_show_comment_count);

        show_like_count = (TextView) rootView.findViewById(R.id.show_like_count);
        show_like_count_right = (TextView) rootView.findViewById(R.id.nc_show_like_count_right);
        show_fav_count = (TextView) rootView.findViewById(R.id.show_fav_count);
        show_fav_count_right = (TextView) rootView.findViewById(R.id.nc_show_fav_count_right);
        home_column_show_read_count = (TextView) rootView.findViewById(R.id.home_column_show_read_count);
        nc_show_content_img = (ImageView) rootView.findViewById(R.id.nc_show_content_img);
        nc_show_content_img_linear = (FrameLayout) rootView.findViewById(R.id.nc_show_content_img_linear);
        nc_show_comment_Linear = (LinearLayout) rootView.findViewById(R.id.nc_show_comment_Linear);

        nc_show_tag_Layout = (AutomaticWrapLayout) rootView.findViewById(R.id.nc_show_tag_Layout);
        line_after_tag_layout = rootView.findViewById(R.id.line_after_tag_layout);
        home_nc_show_portrait = (ImageView) rootView.findViewById(R.id.home_nc_show_portrait);
        nc_show_add_comment = (ImageView) rootView.findViewById(R.id.nc_show_add_comment);
        nc_show_add_comment_right = (ImageView)rootView.findViewById(R.id.nc_add_comment_right);
        ll_share = (LinearLayout) rootView.findViewById(R.id.ll_share);
        ll_share_right = (LinearLayout) rootView.findViewById(R.id.nc_ll_share_right);
        show_author_all_articles = (RelativeLayout)rootView.findViewById(R.id.show_author_all_articles);
        nc_show_author_ico_linear = (LinearLayout) rootView.findViewById(R.id.nc_show_author_ico_linear);
        nc_show_author_rank_linear = (LinearLayout) rootView.findViewById(R.id.nc_show_author_rank_linear);

        show_comment_count = (TextView) rootView.findViewById(R.id.show_comment_count);
        show_comment_count_right = (TextView) rootView.findViewById(R.id.nc_show_comment_count_right);
        show_all_articles_count = (TextView) rootView.findViewById(R.id.show_all_articles_count);

        show_like_button = (ImageView) rootView.findViewById(R.id.show_like_button);
        show_like_button_right = (ImageView) rootView.findViewById(R.id.nc_show_like_button_right);
        show_fav_button = (ImageView) rootView.findViewById(R.id.show_fav_button);
        show_fav_button_right = (ImageView) rootView.findViewById(R.id.nc_show_fav_button_right);

        // Both share buttons hand the work to the host activity.
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deal_with_umeng_share();
            }
        });

        ll_share_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deal_with_umeng_share();
            }
        });

        // Opens MainActivity with no extras.
        show_author_all_articles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent().setClass(mContext, MainActivity.class);
                startActivity(intent);

            }
        });

        // Liking needs a login (visitor sessions pass). Otherwise a toast is shown and the login
        // screen opens. The right-hand button below behaves the same.
        show_like_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApplication.isLogin()) {
                    show_like_button_real_onClick();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        show_like_button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApplication.isLogin()) {
                    show_like_button_real_onClick();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Favouriting needs a full login; visitors are sent to login as well. isFav is flipped
        // before the request so the task receives the target state; if the server reports failure
        // it is flipped back, and the icon only changes on success.
        show_fav_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!myApplication.isLogin() || myApplication.isVisitor()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    startActivity(intent);
                } else {
                    switch (isFav) {
                        case 0:
                            isFav = 1;
                            break;
                        case 1:
                            isFav = 0;
                            break;
                    }

                    FavSerialTask favSerialTask = new FavSerialTask(mContext, serial_id, isFav);
                    favSerialTask.setOnResponseListener(new FavSerialTask.OnResponseListener() {
                        @Override
                        public void OnResponse(Boolean result) {
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            // Both sets are copied into new HashSets, because the set returned by
                            // getStringSet must not be changed in place.
                            HashSet<String> myFavSet = new HashSet<String>(sharedPreferences.getStringSet("my_fav", new HashSet<String>()));
                            // When "my_fav_push_enable" has never been stored, it starts as a
                            // copy of my_fav, and the adds and removes below act on both
                            // sets.
                            HashSet<String> myFavPushEnableSet = new HashSet<String>(sharedPreferences.getStringSet("my_fav_push_enable", myFavSet));

                            if (result) {
                                if(mapForUmengEvent == null){
                                    mapForUmengEvent = new HashMap<String, String>();
                                    mapForUmengEvent.put("serial_id", String.valueOf(serial_id));
                                }
                                if (isFav == 1) {
                                    show_fav_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.faved_icon));
                                    Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                                    myFavSet.add(String.valueOf(serial_id));
                                    myFavPushEnableSet.add(String.valueOf(serial_id));
                                    MobclickAgent.onEvent(mContext, "EVENT_USER_FAV", mapForUmengEvent);
                                } else if (isFav == 0) {
                                    show_fav_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_icon));
                                    Toast.makeText(mContext, "已取消收藏", Toast.LENGTH_SHORT).show();
                                    myFavSet.remove(String.valueOf(serial_id));
                                    myFavPushEnableSet.remove(String.valueOf(serial_id));
                                    MobclickAgent.onEvent(mContext, "EVENT_USER_CANCEL_FAV", mapForUmengEvent);
                                }
                                // After a successful change, a live HomeMineTextPhotoFragment
                                // instance is marked stale so it reloads its list.
                                if (HomeMineTextPhotoFragment.instance != null) {
                                    HomeMineTextPhotoFragment.instance.setDataChanged(true);
                                }
                            } else {
                                switch (isFav) {
                                    case 0:
                                        isFav = 1;
                                        break;
                                    case 1:
                                        isFav = 0;
                                        break;
                                }
                            }
                            // Both sets are written back even when the request failed; in that
                            // case they are unchanged copies.
                            sharedPreferences.edit().putStringSet("my_fav_push_enable", myFavPushEnableSet).commit();
                            sharedPreferences.edit().putStringSet("my_fav", myFavSet).commit();
                        }

                        @Override
                        public void OnError(String errorMsg) {

                        }
                    });
                    favSerialTask.taskExecute();
                }
            }
        });

        // Same flow as the left favourite button, but it shows no toast, updates only the
        // right-hand icon and marks HomeMineFragment rather than HomeMineTextPhotoFragment as
        // changed.
        show_fav_button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!myApplication.isLogin() || myApplication.isVisitor()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    startActivity(intent);
                } else {
                    switch (isFav) {
                        case 0:
                            isFav = 1;
                            break;
                        case 1:
                            isFav = 0;
                            break;
                    }

                    FavSerialTask favSerialTask = new FavSerialTask(mContext,serial_id, isFav);
                    favSerialTask.setOnResponseListener(new FavSerialTask.OnResponseListener() {
                        @Override
                        public void OnResponse(Boolean result) {
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            HashSet<String> myFavSet = new HashSet<String>(sharedPreferences.getStringSet("my_fav", new HashSet<String>()));
                            HashSet<String> myFavPushEnableSet = new HashSet<String>(sharedPreferences.getStringSet("my_fav_push_enable", myFavSet));

                            if (result) {
                                if(mapForUmengEvent == null){
                                    mapForUmengEvent = new HashMap<String, String>();
                                    mapForUmengEvent.put("serial_id", String.valueOf(serial_id));
                                }
                                if (isFav == 1) {
                                    show_fav_button_right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.faved_icon));
                                    myFavSet.add(String.valueOf(serial_id));
                                    myFavPushEnableSet.add(String.valueOf(serial_id));
                                    MobclickAgent.onEvent(mContext, "EVENT_USER_FAV", mapForUmengEvent);
                                } else if (isFav == 0) {
                                    show_fav_button_right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_icon));
                                    myFavSet.remove(String.valueOf(serial_id));
                                    myFavPushEnableSet.remove(String.valueOf(serial_id));
                                    MobclickAgent.onEvent(mContext, "EVENT_USER_CANCEL_FAV", mapForUmengEvent);
                                }
                                if (HomeMineFragment.instance != null) {
                                    HomeMineFragment.instance.setDataChanged(true);
                                }
                            } else {
                                switch (isFav) {
                                    case 0:
                                        isFav = 1;
                                        break;
                                    case 1:
                                        isFav = 0;
                                        break;
                                }
                            }
                            sharedPreferences.edit().putStringSet("my_fav_push_enable", myFavPushEnableSet).commit();
                            sharedPreferences.edit().putStringSet("my_fav", myFavSet).commit();
                        }

                        @Override
                        public void OnError(String errorMsg) {

                        }
                    });
                    favSerialTask.taskExecute();
                }
            }
        });

        scrollView = (ExtendedScrollView) rootView.findViewById(R.id.tabbed_scroll_view);

        // Only the page the pager is showing starts loading here; the other pages load later
        // through startArticleShowTask.
        if (position == activity.getViewPagerCurrentPos()) {
            startNcTalkShowTaskWithVisitorTrial();
        }

        // Without a login, a visitor login is tried first, and login is checked again in its reply
        // before the comment screen opens. Visitors and fully registered users go straight to
        // commenting. A registered user without a finished profile is sent to the register detail
        // screen instead.
        nc_show_add_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!myApplication.isLogin()) {

                    GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(mContext, myApplication);
                    getLoginAsVisitorTask.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {
                        @Override
                        public void OnResponse() {
                            if (!myApplication.isLogin()) {
                                Toast.makeText(mContext, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                                startActivity(intent);
                            } else {
                                nc_show_add_comment_real_onClick();
                            }
                        }

                        @Override
                        public void OnError(String errorMsg) {

                        }
                    });
                    getLoginAsVisitorTask.taskExecute();

                } else {

                    if (myApplication.isVisitor()) {
                        nc_show_add_comment_real_onClick();
                    } else if (!myApplication.isFinishedRegister()) { // 在这里控制什么时候弹出"请创建角色"弹出窗
                        Toast.makeText(mContext, getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
                        activity.startActivity(intent);
                    } else {
                        nc_show_add_comment_real_onClick();
                    }
                }
            }
        });

        // Same gating as the left add-comment button.
        nc_show_add_comment_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!myApplication.isLogin()) {

                    GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(mContext, myApplication);
                    getLoginAsVisitorTask.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {
                        @Override
                        public void OnResponse() {
                            if (!myApplication.isLogin()) {
                                Toast.makeText(mContext, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                                startActivity(intent);
                            } else {
                                nc_show_add_comment_real_onClick();
                            }
                        }

                        @Override
                        public void OnError(String errorMsg) {

                        }
                    });
                    getLoginAsVisitorTask.taskExecute();

                } else {

                    if (myApplication.isVisitor()) {

                        nc_show_add_comment_real_onClick();
                    } else if (!myApplication.isFinishedRegister()) {
                        Toast.makeText(mContext, getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, FansPieRegisterDetailActivity.class);
                        activity.startActivity(intent);
                    } else {

                        nc_show_add_comment_real_onClick();
                    }
                }
            }
        });

        // The image tag holds the URL stored in onPostExecute, so the download dialog receives
        // that URL. Returning false leaves the long click unconsumed.
        nc_show_content_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Helper.downloadDialog(mContext, String.valueOf(v.getTag()));
                return false;
            }
        });

        line_after_next_article = rootView.findViewById(R.id.line_after_next_article);
        next_article_relative_layout = rootView.findViewById(R.id.next_article_relative_layout);
        next_article_text_view = (TextView)rootView.findViewById(R.id.next_article_textView);
        // The "next" row is shown only when a non-empty next title was passed in; tapping it moves
        // the pager forward.
        if(nextArticleTitle == null || nextArticleTitle.equals("")){
            next_article_relative_layout.setVisibility(View.GONE);
            line_after_next_article.setVisibility(View.GONE);
        }else{
            next_article_relative_layout.setVisibility(View.VISIBLE);
            line_after_next_article.setVisibility(View.VISIBLE);
            next_article_text_view.setText("下一篇：" + nextArticleTitle);

        }
        next_article_relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.scrollToNextPage();
            }
        });

        // The header and footer hints start with whatever alpha the layout gives them;
        // scrollDistance and the reset animations drive it after that.
        mHeader = rootView.findViewById(R.id.header_layout);
        mFooter = rootView.findViewById(R.id.footer_layout);
        mHeaderText = (TextView) rootView.findViewById(R.id.header_text);
        mFooterText = (TextView) rootView.findViewById(R.id.footer_text);
        scrollView = (ExtendedScrollView) rootView.findViewById(R.id.tabbed_scroll_view);
        scrollView.setOverScrollListener(this);
        scrollView.setOverScrollTinyListener(this);
        scrollView.setShowFragmentInstance(this);
        // Fades out any hint left from an earlier pull; while direction is still 0 this has no
        // effect.
        scrollLoosen();
    }

    /**
     * Raw lists filled by InitRateIconAndLabelTask; entry i is the icon and label for the count at
     * index i of jsonEmotionCountList.
     */
    private ArrayList emotionIconArrayList;
    private ArrayList emotionLabelArrayList;
    private List<CommentsInfo> listCommentsInfos;
    private int ratingMaxCount;
    /**
     * Per-option rating counts from the server, or an empty array when the field was null; an
     * empty array hides the rating row.
     */
    private JSONArray jsonEmotionCountList;

    /**
     * Builds the rating row only when initRatingInfoList accepts the data; otherwise the whole row
     * is hidden.
     */
    private void initRateRelatedThings() {
        boolean flag = initRatingInfoList(emotionId - 1, jsonEmotionCountList);
        if(flag){
            initRatingLinearLayout();
        } else {
            rating_linear_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Parallel lists: index i in both refers to the same rating option, and the "+1" image at
     * index i floats above option i.
     */
    private ArrayList<RatingInfo> ratingInfoList = new ArrayList<>();
    private ArrayList<ImageView> plusOneImageViewList = new ArrayList<>();
    /**
     * Lays the rating options out side by side with equal weight. Each option view is centred in
     * its own RelativeLayout with a hidden "+1" image on top. Side margins are 100 dp on wide
     * screens and 10 dp otherwise.
     */
    private void initRatingLinearLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin;
        if (isHd) {
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics());
        } else {
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
        }
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
        rating_linear_layout.setLayoutParams(layoutParams);
        for (int i = 0; i < ratingInfoList.size(); i++) {
            final RatingInfo ratingInfo;
            ratingInfo = ratingInfoList.get(i);
            View ratingInfoView = ratingInfo.getView();
            RelativeLayout view = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ratingInfoView.setLayoutParams(layoutParams1);
            view.addView(ratingInfoView);
            final ImageView plusOneImageView = new ImageView(mContext);
            plusOneImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.plus_one));
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            plusOneImageView.setLayoutParams(layoutParams2);
            plusOneImageView.setVisibility(View.GONE);
            view.addView(plusOneImageView);
            plusOneImageViewList.add(plusOneImageView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(lp);
            final int finalI = i;
            // The tag lets the click handler check that the tapped view is the option this
            // listener was made for.
            ratingInfoView.setTag(i);
            ratingInfoView.setOnClickListener(new View.OnClickListener() {
                private RateArticleTask rateArticleTask;
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a RatingInfo has switched clickability off through
                    // setClickable.
                    if(rating_linear_layout_item_clickable && v.getTag().equals(finalI)){
                        if(hasRated) {
                            // Tapping the option already chosen sends 0, which clears the rating.
                            // Tapping another option sends finalI + 1, since the server uses
                            // 1-based values; on success the check moves from ratedIndex to this
                            // option.
                            if(ratedIndex == finalI) {
                                rateArticleTask = new RateArticleTask(mContext, articleID, 0);
                                rateArticleTask.setOnResponseListener(new RateArticleTask.OnResponseListener() {
                                    @Override
                                    public void OnResponse(Boolean result) {
                                        if(result != null && result){
                                            unselected(ratingInfo);
                                            hasRated = false;
                                        }
                                    }

                                    @Override
                                    public void OnError(String errorMsg) {

                                    }
                                });
                                rateArticleTask.taskExecute();
                            } else {
                                rateArticleTask = new RateArticleTask(mContext, articleID, finalI + 1);
                                rateArticleTask.setOnResponseListener(new RateArticleTask.OnResponseListener() {
                                    @Override
                                    public void OnResponse(Boolean result) {
                                        if(result != null && result){
                                            // ratedIndex is read when the reply arrives, so it
                                            // still points to the old option until selected()
                                            // updates it.
                                            RatingInfo info = ratingInfoList.get(ratedIndex);
                                            unselected(info);
                                            selected(ratingInfo);
                                        }
                                    }

                                    @Override
                                    public void OnError(String errorMsg) {

                                    }
                                });
                                rateArticleTask.taskExecute();
                            }
                        } else {
                            // No rating yet: send this option's 1-based value and, on success,
                            // select it and log the rate event.
                            rateArticleTask = new RateArticleTask(mContext, articleID, finalI + 1);
                            rateArticleTask.setOnResponseListener(new RateArticleTask.OnResponseListener() {
                                @Override
                                public void OnResponse(Boolean result) {
                                    if(result != null && result){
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

                // Clears the check and lowers the count. It does not touch hasRated; the caller
                // resets it when the rating is removed.
                private void unselected(RatingInfo ratingInfo1) {
                    ratingInfo1.minusOneInCount();
                    ratingInfo1.setChecked(false);
                    updateCountAndView(false);
                }

                // Raises the count, checks the option and records it as the user's rating, so
                // later taps take the clear or move branches.
                private void selected(RatingInfo ratingInfo) {
                    ratingInfo.addOneInCount();
                    ratingInfo.setChecked(true);
                    updateCountAndView(true);
                    hasRated = true;
                    ratedIndex = finalI;
                }

                // Recomputes the highest count across all options and rounds it up to the next ten
                // to use as the shared bar maximum. It then redraws every option. When selected is
                // true, the tapped option's "+1" image rises 150 px and fades out over 1000 ms,
                // and is hidden again when the animation ends.
                private void updateCountAndView(boolean selected) {
                    ratingMaxCount = 0;
                    for (int i = 0; i < ratingInfoList.size(); i++) {
                        ratingMaxCount = Math.max(ratingMaxCount, ratingInfoList.get(i).getCount());
                    }
                    final int virtualRatingMaxCount = getVirtualRatingCount();
                    for (int i = 0; i < ratingInfoList.size(); i++) {
                        RatingInfo ratingInfo1 = ratingInfoList.get(i);
                        ratingInfo1.setMaxCount(virtualRatingMaxCount);
                    }
                    for (int i = 0; i < ratingInfoList.size(); i++) {
                        ratingInfoList.get(i).updateView();
                        if (selected) {
                            final ImageView plusOneImageView = plusOneImageViewList.get(finalI);
                            plusOneImageView.setVisibility(View.VISIBLE);
                            AnimationSet animationSet = new AnimationSet(true);
                            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -150);
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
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
     * Returns false when the shifted emoticon id is -2 or there are no counts. Otherwise it sets
     * hasRated and ratedIndex, creates one RatingInfo per count with the matching icon and label,
     * and gives all of them the rounded maximum. ratingMaxCount is only raised here, never reset.
     * A JSONException returns false, and items added before the failure stay in the list.
     */
    private boolean initRatingInfoList(int emotionId, JSONArray jsonEmotionCountList) {
        boolean result;
        if(emotionId == -2 || jsonEmotionCountList.length() == 0) {
            result = false;
        } else {
            if (emotionId < 0) {
                hasRated = false;
            } else {
                hasRated = true;
                ratedIndex = emotionId;
            }
            result = false;
            try {
                for (int i = 0; i < jsonEmotionCountList.length(); i++) {
                    final int count = jsonEmotionCountList.getInt(i);
                    ratingMaxCount = Math.max(ratingMaxCount, count);
                    RatingInfo ratingInfo = new RatingInfo(0, count, emotionIconArrayList.get(i), (String)emotionLabelArrayList.get(i), true, hasRated && ratedIndex == i, mContext, this);
                    ratingInfoList.add(ratingInfo);
                }
                final int virtualRatingMaxCount = getVirtualRatingCount();
                for (int i = 0; i < ratingInfoList.size(); i++) {
                    RatingInfo ratingInfo = ratingInfoList.get(i);
                    ratingInfo.setMaxCount(virtualRatingMaxCount);
                }
                result = true;
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Rounds ratingMaxCount up to a multiple of ten: 37 gives 40, 40 stays 40, and 0 stays 0.
     */
    private int getVirtualRatingCount() {
        final int virtualRatingMaxCount;
        final int withoutLastDigit = ratingMaxCount / 10;
        int lastDigit = ratingMaxCount % 10;
        if (lastDigit == 0) {
            virtualRatingMaxCount = ratingMaxCount;
        } else {
            virtualRatingMaxCount = (withoutLastDigit + 1) * 10;
        }
        return virtualRatingMaxCount;
    }

    /**
     * Title shown on the page and put into the share intents; set in onPostExecute.
     */
    private String article_title;
    /**
     * Article id used for favourites, taken from the activity intent's "article_id" extra.
     */
    private int serial_id;
    /**
     * Favourite state as 0 or 1; seeded from the server's has_faved and flipped by the favourite
     * buttons.
     */
    private int isFav = 0;

    /**
     * Without a login, a visitor login runs first and the load starts from its reply; if that
     * login reports an error, nothing is loaded. With a login, the load is posted 100 ms later and
     * skipped if the activity is finishing by then. The task constructor shows a dialog, so it
     * must be created on the main thread, which both paths do.
     */
    private void startNcTalkShowTaskWithVisitorTrial() {
        if (!myApplication.isLogin()) {
            GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(mContext, myApplication);
            getLoginAsVisitorTask.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {
                @Override
                public void OnResponse() {
                    ncTalkShowTask = new NcTalkShowTask(mContext, articleID);
                    ncTalkShowTask.execute();
                    updateActionBarTitle();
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
                        ncTalkShowTask = new NcTalkShowTask(mContext, articleID);
                        ncTalkShowTask.execute();
                    }
                }
            }, 100);
            updateActionBarTitle();
        }

    }

    /**
     * Toggles the like based on the current state; the reply listeners adjust the count and icon.
     */
    private void show_like_button_real_onClick() {
        if (isLike) {
            startRemoveLikeTask();
        } else {
            startAddLikeTask();
        }
    }

    /**
     * Started through the host with request code 0, so the result goes to the activity rather than
     * this fragment.
     */
    private void nc_show_add_comment_real_onClick() {
        Intent intent = new Intent(mContext, FansPieArticleCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("article_id", articleID);
        bundle.putInt("parent_activity", ParentActivityTypeInfo.Nc_Talk_Show_Flag);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Called from handler message 0. Each call appends a new gender icon and rank icons to their
     * containers rather than replacing them. A numeric avatar is matched against the indices of
     * the bundled list and decoded at a third of the screen width; if no index matches, the
     * portrait is left as it is. A URL avatar is loaded through the image cache, with the default
     * drawable as placeholder.
     */
    private void initAuthorInfo() {
        nc_show_author.setText(author);
        nc_show_date.setText(Helper.handleDateTime(datetime));

        ImageView genderView = new ImageView(mContext);
        genderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        genderView.setAdjustViewBounds(true);
        if (author_gender == 1) {
            nc_show_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            genderView.setImageResource(R.drawable.gender_male_ico);
            nc_show_author_ico_linear.addView(genderView);
        } else if (author_gender == 2) {
            nc_show_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            genderView.setImageResource(R.drawable.gender_female_ico);
            nc_show_author_ico_linear.addView(genderView);
        } else {
            nc_show_author.setTextColor(mContext.getResources().getColor(R.color.gender_unkown_name_color));
            genderView.setImageResource(R.drawable.gender_unknow_ico);
            nc_show_author_ico_linear.addView(genderView);
        }

        AuthorRankInfo authorRankInfo = new AuthorRankInfo();
        if (authorRankInfo.hasRankWriter(author_rank) != 0) {
            ImageView rankView = new ImageView(mContext);
            rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rankView.setAdjustViewBounds(true);
            rankView.setImageResource(R.drawable.rank_writer);
            nc_show_author_rank_linear.addView(rankView);
            TextView spaceView = new TextView(mContext);
            spaceView.setWidth(2);
            nc_show_author_rank_linear.addView(spaceView);
        }
        if (authorRankInfo.hasRankPainter(author_rank) != 0) {
            ImageView rankView = new ImageView(mContext);
            rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rankView.setAdjustViewBounds(true);
            rankView.setImageResource(R.drawable.rank_painter);
            nc_show_author_rank_linear.addView(rankView);
            TextView spaceView = new TextView(mContext);
            spaceView.setWidth(2);
            nc_show_author_rank_linear.addView(spaceView);
        }

        if (!author_avatar.startsWith("http://")) {
            int dipWidth = Math.round(Base.getScreenWidthPx(mContext) / (float) 3);
            ImageResizer imageResizer = new ImageResizer(mContext, dipWidth);
            for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
                if (author_avatar.equals(String.valueOf(i))) {
                    home_nc_show_portrait.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(mContext.getResources(), AvatarInfo.avatar_list[i], dipWidth, dipWidth));
                    break;
                }
            }
        } else {
            home_nc_show_portrait.setTag(author_avatar);
            ImageCacheManager.loadImage(author_avatar, ImageCacheManager.getImageListener(home_nc_show_portrait, mDefaultDrawable, mDefaultDrawable, author_avatar));
        }
    }

    /**
     * Looks up works by the author name, so it gives a useful answer only after the article load
     * has set author.
     */
    public void startGetWorksCountTask() {
        GetGetWorksCountTask getGetWorksCountTask = new GetGetWorksCountTask(mContext, author);
        getGetWorksCountTask.setOnResponseListener(mGetWorksCountResponseListener);
        getGetWorksCountTask.taskExecute();
    }

    /**
     * Cancels only a load that is still running; cancel(true) also interrupts the background
     * thread.
     */
    @Override
    public void cancelArticleShowTask() {
        if (ncTalkShowTask != null) {
            if (ncTalkShowTask.getStatus() == AsyncTask.Status.RUNNING) {
                ncTalkShowTask.cancel(true);
            }
        }
    }

    /**
     * Passes the loaded comments to the all-comments screen; when none are loaded yet, an empty
     * list is created and kept.
     */
    private void toCommentActivity() {
        Intent intent = new Intent(mContext, FansPieShowAllCommentsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("article_id", articleID);
        if (listCommentsInfos != null) {
            bundle.putSerializable("list", (java.io.Serializable) listCommentsInfos);
        } else {
            listCommentsInfos = new ArrayList<CommentsInfo>();
            bundle.putSerializable("list", (java.io.Serializable) listCommentsInfos);
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
        if (isNeedAnim) {
            activity.overridePendingTransition(R.anim.slide_in_right_750, R.anim.empty);
            isNeedAnim = false;
        }
    }

    /**
     * Builds the same comment intent as the add-comment buttons, but leaves starting it to the
     * caller.
     */
    @Override
    public Intent dealWithActionComment() {
        Intent intent = new Intent(mContext, FansPieArticleCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("article_id", articleID);
        bundle.putInt("parent_activity", ParentActivityTypeInfo.Nc_Talk_Show_Flag);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void startAddLikeTask() {
        GetAddLikeTask getAddLikeTask = new GetAddLikeTask(mContext, articleID);
        getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
        getAddLikeTask.taskExecute();
    }

    @Override
    public void startRemoveLikeTask() {
        GetRemoveLikeTask getRemoveLikeTask = new GetRemoveLikeTask(mContext, articleID);
        getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
        getRemoveLikeTask.taskExecute();
    }

    /**
     * Returns two share intents in a fixed order, the WXEntryActivity one at index 0 and the
     * WBShareActivity one at index 1, with the same extras in each.
     */
    @Override
    public Intent[] dealWithActionShare() {
        Intent[] intents = new Intent[2];
        Intent intentWeixinShare = new Intent(mContext, WXEntryActivity.class);
        intentWeixinShare.putExtra("article_id", "" + articleID);
        intentWeixinShare.putExtra("title", article_title);
        intentWeixinShare.putExtra("description", "神吐槽");
        intentWeixinShare.putExtra("content", content);
        intentWeixinShare.putExtra("type", 79);

        Intent intentWeiboShare = new Intent(mContext, WBShareActivity.class);
        intentWeiboShare.putExtra("article_id", "" + articleID);
        intentWeiboShare.putExtra("title", article_title);
        intentWeiboShare.putExtra("description", "神吐槽");
        intentWeiboShare.putExtra("content", content);
        intentWeiboShare.putExtra("type", 79);
        intents[0] = intentWeixinShare;
        intents[1] = intentWeiboShare;
        return intents;
    }

    @Override
    public Intent umeng_share() {
        Intent intent = new Intent();
        intent.putExtra("umeng_article_id", "" + articleID);
        intent.putExtra("umeng_title", article_title);
        intent.putExtra("umeng_description", "图文发布");
        intent.putExtra("umeng_content", content);
        intent.putExtra("umeng_type", 79);
        return intent;
    }

    /**
     * Called with the result data of a new comment. It raises the comment count in all three views
     * and builds a comment view from the result extras. At most five comment views are kept: with
     * five shown, the last is removed before the new one is inserted at the top. The new comment
     * also goes to the front of listCommentsInfos.
     */
    @Override
    public void refreshCommentUI(Intent data) {
        comment_count++;
        nc_show_comment_count.setText(String.valueOf(comment_count));
        show_comment_count.setText(String.valueOf(comment_count));
        show_comment_count_right.setText(String.valueOf(comment_count));
        //重新整理好评论数据，更新UI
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
        if (nc_show_comment_Linear.getChildCount() >= 5) {
            nc_show_comment_Linear.removeViewAt(nc_show_comment_Linear.getChildCount() - 1);
        }


        if(listCommentsInfos == null){
            listCommentsInfos = new ArrayList<CommentsInfo>();
        }
        listCommentsInfos.add(0, commentsInfo);
        nc_show_comment_Linear.addView(convertView, 0);
    }

    /**
     * Builds one comment row. Avatar ids up to LOCAL_AVATAR_LIST_LENGTH use a bundled image
     * decoded at a fifth of the screen width. Larger ids use the avatar path: an http URL goes
     * through the image cache, and a non-empty local path is decoded and rounded, leaving the
     * portrait unchanged if decoding fails. Gender and rank icons are then appended.
     */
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
        comment_item_content.setBackgroundColor(Color.TRANSPARENT);
        comment_item_content.setText(commentsInfo.getComments_content());
        comment_item_time.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));
        // On wide screens the time is pinned to the right edge, 60 dp in and 20 dp tall.
        if(isHd) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Helper.dip2px(mContext, 20));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = Helper.dip2px(mContext, 60);
            comment_item_time.setLayoutParams(params);
        }
        int avatarId = commentsInfo.getComments_avatar();
        String avatarPath = commentsInfo.getComments_avatar_path();
        if (avatarId <= LOCAL_AVATAR_LIST_LENGTH) {
            int dipWidth = Math.round(Base.getScreenWidthPx(context) / (float) 5);
            ImageResizer imageResizer = new ImageResizer(context, dipWidth);
            for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
                if (avatarId == j) {
                    comment_item_portrait.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(context.getResources(), AvatarInfo.avatar_list[j], dipWidth, dipWidth));
                    break;
                }
            }
        } else {
            if (avatarPath.startsWith("http://")) {
                comment_item_portrait.setTag(avatarPath);
                ImageCacheManager.loadImage(avatarPath, ImageCacheManager.getImageListener(comment_item_portrait, mDefaultDrawable, mDefaultDrawable, avatarPath));
            } else {
                if (!avatarPath.equals("")) {
                    Bitmap tmp = BitmapFactory.decodeFile(avatarPath);
                    if (tmp != null) {
                        Bitmap headBitmap = Helper.toRoundBitmap(tmp);
                        comment_item_portrait.setImageBitmap(headBitmap);
                    }
                }
            }
        }
        ImageView genderView = new ImageView(context);
        genderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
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
            rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rankView.setAdjustViewBounds(true);
            rankView.setImageResource(R.drawable.rank_writer);
            author_rank_linear.addView(rankView);
            TextView spaceView = new TextView(context);
            spaceView.setWidth(2);
            author_rank_linear.addView(spaceView);
        }
        if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0) {
            ImageView rankView = new ImageView(context);
            rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rankView.setAdjustViewBounds(true);
            rankView.setImageResource(R.drawable.rank_painter);
            author_rank_linear.addView(rankView);
            TextView spaceView = new TextView(context);
            spaceView.setWidth(2);
            author_rank_linear.addView(spaceView);
        }

        return convertView;
    }

    /**
     * The pressed state uses a separate pad drawable for the right-hand button; the normal state
     * uses the same drawable for both buttons.
     */
    @Override
    public void refreshIsLikeIcon() {
        if (isLike) {
            show_like_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_icon_press));
            show_like_button_right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_icon_press_for_pad));
        } else {
            show_like_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_icon_nor));
            show_like_button_right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_icon_nor));
        }
    }

    @Override
    public void refreshIsFavIcon() {

    }

    /**
     * Starts the load only if none has been started yet, so reselecting the page does not reload
     * it.
     */
    @Override
    public void startArticleShowTask() {
        if (ncTalkShowTask == null) {
            startNcTalkShowTaskWithVisitorTrial();
        }
    }

    @Override
    public void updateActionBarTitle() {
        activity.setActionBarTitle("神对话");
    }

    /**
     * A right swipe closes the host activity, setting its slide-out flag first.
     */
    @Override
    public void dealWithRightGesture() {
        activity.setSlideOutRightFlag(true);
        activity.finish();
    }

    /**
     * A left swipe opens the full comment list with the slide-in animation.
     */
    @Override
    public void dealWithLeftGesture() {
        isNeedAnim = true;
        toCommentActivity();
    }

    @Override
    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    public ImageView getNcShowContentImg() {
        return nc_show_content_img;
    }

    /**
     * Shows the tag row only when the list is non-empty. Each id is looked up in the application's
     * tag map, and ids missing from the map are skipped, so the row can be visible but empty. The
     * chip height of 20 is in pixels. Tapping a chip opens the tag's article list when a network
     * connection is available.
     */
    private void dealWithKeyWords(List<String> listKeyWordIDs) {

        if(listKeyWordIDs.size()>0){
            line_after_tag_layout.setVisibility(View.VISIBLE);
            nc_show_tag_Layout.setVisibility(View.VISIBLE);
        nc_show_tag_Layout.setLayoutMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics()));
        }else{
            line_after_tag_layout.setVisibility(View.GONE);
            nc_show_tag_Layout.setVisibility(View.GONE);
        }

        for (final String id : listKeyWordIDs) {
            HashMap<String, TagDataInfo> tagDataInfoHashMap = myApplication.getListTagData();
            TagDataInfo tagDataInfo = tagDataInfoHashMap.get(id);
            if (tagDataInfo != null) {
                String keyWord = tagDataInfo.getKeyword();
                TextView textView = new TextView(mContext);
                textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.show_label_bg_selector));
                textView.setText(keyWord);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 20);
                params.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(mContext.getResources().getColor(android.R.color.white));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Helper.checkConnection(mContext)) {
                            Intent intent = new Intent(mContext, FansPieListArticlesByTagActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<String> tagList = new ArrayList<String>();
                            tagList.add(String.valueOf(id));
                            bundle.putStringArrayList("tagList", tagList);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                nc_show_tag_Layout.addView(textView);
            }
        }
    }

    /**
     * onPageStart and onPageEnd are paired around the visible period of this page.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ncTalk"); // 统计页面
     }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ncTalk");
    }

    /**
     * Stops the image loader's threads before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        picShownInSeqUtil.stopAllThreads();

        super.onDestroy();
    }

    /**
     * Pulling past the top moves the pager back one page; pulling past the bottom moves it forward
     * one page.
     */
    @Override
    public void headerScroll() {
        activity.scrollToPreviousPage();
    }

    @Override
    public void footerScroll() {
        activity.scrollToNextPage();
    }

    /**
     * Stores the pull distance clamped to the trigger height; note that an over-limit pull in
     * either direction is stored as the positive trigger height. A tiny step of 20 against the
     * current direction hides the hint that was showing. Otherwise the header or footer alpha
     * follows distance over trigger height; for example, -100 with a trigger of 200 gives header
     * alpha 0.5. Past the trigger it shows the release hint at full alpha, except on the first or
     * last page.
     */
    @Override
    public void scrollDistance(int tinyDistance, int totalDistance) {
        if (Math.abs(totalDistance) <= ExtendedScrollView.getTriggerHeight()) {
            this.totalDistance = totalDistance;
        } else {
            this.totalDistance = ExtendedScrollView.getTriggerHeight();
        }
        // These checks use the parameter totalDistance, not the clamped field.
        if ((direction == DOWN) && (tinyDistance == 20) && totalDistance < 0) {
            mHeader.setAlpha((float) 0);
        } else if ((direction == UP) && (tinyDistance == -20) && totalDistance > 0) {
            mFooter.setAlpha((float) 0);
        } else {
            if (direction == DOWN) {
                mFooter.setAlpha((float) 0);
            } else if (direction == UP) {
                mHeader.setAlpha((float) 0);
            }
            if ((-totalDistance >= 0) && (-totalDistance <= ExtendedScrollView.getTriggerHeight())) {
                mHeader.setAlpha(-(float) totalDistance / ExtendedScrollView.getTriggerHeight());
                if (position == 0) {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_first));
                } else {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_header_hint) + lastArticleTitle);
                }
                direction = DOWN;
            } else if (-totalDistance > ExtendedScrollView.getTriggerHeight()) {
                if (position == 0) {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_first));
                } else {
                    mHeaderText.setText(mContext.getResources().getString(R.string.extended_scroll_view_hint_to_release));
                }
                mHeader.setAlpha((float) 1);
                direction = DOWN;
            } else if (totalDistance >= 0 && totalDistance <= ExtendedScrollView.getTriggerHeight()) {
                if (isLast) {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_last));
                } else {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_footer_hint) + nextArticleTitle);
                }
                mFooter.setAlpha((float) totalDistance / ExtendedScrollView.getTriggerHeight());
                direction = UP;
            } else if (totalDistance > ExtendedScrollView.getTriggerHeight()) {
                if (isLast) {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_already_last));
                } else {
                    mFooterText.setText(mContext.getResources().getString(R.string.extended_scroll_view_hint_to_release));
                }
                mFooter.setAlpha((float) 1);
                direction = UP;
            }
        }
    }

    /**
     * The fade length scales with the stored distance: 100 over a trigger of 200 gives 500 ms. The
     * clamp keeps it at or below 1000 ms. Alpha is forced to 0 at the end because an
     * AlphaAnimation does not change the view's own alpha.
     */
    private void startDownResetAnimation() {

        AlphaAnimation alphaAnimation = new AlphaAnimation(mHeader.getAlpha(), (float) 0);
        alphaAnimation.setDuration(Math.abs(totalDistance) * 1000 / ExtendedScrollView.getTriggerHeight());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHeader.setAlpha((float) 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHeader.startAnimation(alphaAnimation);
    }

    /**
     * Footer counterpart of the header reset, with the same duration rule.
     */
    private void startUpResetAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(mFooter.getAlpha(), (float) 0);
        alphaAnimation.setDuration(Math.abs(totalDistance) * 1000 / ExtendedScrollView.getTriggerHeight());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFooter.setAlpha((float) 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mFooter.startAnimation(alphaAnimation);
    }

    /**
     * Fades out whichever hint the last pull showed.
     */
    @Override
    public void scrollLoosen() {
        if (direction == DOWN) {
            startDownResetAnimation();
        } else if (direction == UP) {
            startUpResetAnimation();
        }
    }

    /**
     * Shared flag for all rating options; the position argument of setClickable is not used.
     */
    private boolean rating_linear_layout_item_clickable = true;
    @Override
    public  void setClickable(int position, boolean clickable){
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
     * Created on the first successful load only, so the rating row is built at most once per
     * fragment instance.
     */
    private InitRateIconAndLabelTask initRateIconAndLabelTask;
    private DownloadImageTask downloadImageTask;
    /**
     * Fetches and parses the article in the background and applies it on the main thread. An empty
     * result map means failure, and onPostExecute then closes the activity.
     */
    private class NcTalkShowTask extends AsyncTask<String, Integer, HashMap> {
        private Context mContext;
        private final ProgressDialog progressDialog;
        private int article_id;

        /**
         * Shows a progress dialog as soon as the task is built; cancelling it sends a back key to
         * the host. The dialog is dismissed in the rating icon task's callbacks.
         */
        public NcTalkShowTask(Context context, int article_id) {
            mContext = context;
            this.article_id = article_id;

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("数据读取中...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
            });
        }

        /**
         * Sends {"article_id": id} as a URL-encoded "value" query parameter in a GET request,
         * adding the stored login cookie when one exists. A null reply or a false status returns
         * the empty map at once, before message 0 is sent. Results go into the map only after all
         * parsing succeeds, so any JSONException also leaves the map empty.
         */
        @Override
        protected HashMap doInBackground(String... strings) {
            HashMap map = new HashMap();

            TextPhotoArticleInfo textPhotoArticleInfo = new TextPhotoArticleInfo();
            List<CommentsInfo> listCommentsInfos = new ArrayList<CommentsInfo>();
            List<String> listCategoryIDs = new ArrayList<String>();
            List<String> listKeyWordIDs = new ArrayList<String>();
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", article_id);

                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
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
                    JSONObject jsonArticle = new JSONObject(jsonResult.getString("article"));

                    // A null avatar id becomes -1 and selects the avatar path URL; for example, id
                    // "4" keeps author_avatar as "4".
                    int avatarId = Integer.parseInt(jsonResult.isNull("author_avatar_id") ? "-1" : jsonResult.getString("author_avatar_id"));
                    if (avatarId != -1 && avatarId <= AvatarInfo.avatar_list.length) {
                        author_avatar = String.valueOf(avatarId);
                    } else {
                        author_avatar = Base.getRootUrl() + "/app/" + jsonResult.getString("author_avatar_path");
                    }
                    author = jsonResult.getString("author");
                    author_gender = jsonResult.getInt("author_gender");
                    author_rank = jsonResult.getInt("author_rank");
                    datetime = jsonResult.getString("datetime");
                    emotionId = jsonResult.isNull("emoticon_id") ? -1 : jsonResult.getInt("emoticon_id");
                    jsonEmotionCountList = jsonResult.isNull("emoticon_count_list") ? new JSONArray() : jsonResult.getJSONArray("emoticon_count_list");

                    textPhotoArticleInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                    // The "image" field is itself a JSON string holding url, width and height; it
                    // is stored as content and parsed in onPostExecute.
                    textPhotoArticleInfo.setContent(jsonArticle.isNull("image") ? "" : jsonArticle.getString("image"));

                    textPhotoArticleInfo.setLiked(jsonResult.isNull("liked") ? false : jsonResult.getBoolean("liked"));
                    textPhotoArticleInfo.setHasFaved(jsonResult.isNull("has_faved") ? false : jsonResult.getBoolean("has_faved"));

                    //评论信息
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

                    //标签信息
                    JSONArray jsonArrayKeyWord = new JSONArray(jsonResult.getString("keyword_list"));
                    for (int i = 0; i < jsonArrayKeyWord.length(); i++) {
                        String jsonKeyWordID = jsonArrayKeyWord.getString(i);
                        listKeyWordIDs.add(jsonKeyWordID);
                    }

                    //喜欢    阅读次数
                    Integer likeCount = jsonResult.getInt("like_count");
                    int readCount = jsonResult.getInt("read_count");
                    // The displayed read count is adjusted from the raw count together with the
                    // server's reply time and the article datetime.
                    Integer fixReadCount = Helper.getReadCount(jsonObject.getString("time"), jsonResult.getString("datetime"), readCount);

                    map.put("textPhotoArticleInfo", textPhotoArticleInfo);
                    map.put("listCommentsInfos", listCommentsInfos);
                    map.put("likeCount", likeCount);
                    map.put("readCount", fixReadCount);
                    map.put("listKeyWordIDs", listKeyWordIDs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Asks the main thread to fill in author info; this also runs when there is no
            // connection or parsing failed, as long as no early return happened.
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
            return map;
        }

        @Override
        protected void onPostExecute(HashMap map) {

            // An empty map means the fetch or parse failed, so the user is told and the host
            // activity is closed.
            if (map.size() == 0) {
                Toast.makeText(mContext, "无法取得文章...", Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }

            //设置标题/整合过的链接
            TextPhotoArticleInfo textPhotoArticleInfo = (TextPhotoArticleInfo) map.get("textPhotoArticleInfo");
            try {
                JSONObject jsonImageDetail = new JSONObject(textPhotoArticleInfo.getContent());
                int maxWidth = Base.getScreenWidthPx(mContext) - Helper.dip2px(mContext, 20);
                String image_url = jsonImageDetail.getString("url");
                final int image_width = jsonImageDetail.getInt("width");
                final int image_height = jsonImageDetail.getInt("height");

                // Only images at least Base.getCreationAndPreviewDataInfo() wide are resized to
                // fit. The box width is the screen minus 20 dp, or the 0.6 zoom width on HD
                // screens, and the height keeps the aspect ratio: a box of 1040 for an 800x600
                // image gives 780. Smaller images keep their layout sizes.
                if (image_width >= Base.getCreationAndPreviewDataInfo()) {
                    if(Base.isHdScreen(mContext)) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Base.getImageZoomWidth(mContext, 0.6f), LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        nc_show_content_img_linear.setLayoutParams(params);
                        maxWidth = Base.getImageZoomWidth(mContext, 0.6f);
                    }
                    int scaleHeight = Math.round(maxWidth / (float) image_width * image_height);

                    nc_show_content_img.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, scaleHeight));
                }

                article_title = textPhotoArticleInfo.getTitle().trim();
                nc_show_title.setText(article_title);

                img_url = image_url;
                // The image is handed to the sequential loader and also requested through the
                // image cache; the tag keeps the URL for long-click download and for the cache
                // listener.
                picShownInSeqUtil.addItemToLoad(progressBar, image_url, nc_show_content_img);
                nc_show_content_img.setTag(image_url);
                ImageCacheManager.loadImage(image_url, ImageCacheManager.getImageListener(nc_show_content_img, mDefaultDrawable, mDefaultDrawable, image_url));
                picShownInSeqUtil.setCount(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            isLike = textPhotoArticleInfo.isLiked();

            // The like icon is refreshed only when this page is the one showing.
            if (activity.getViewPagerCurrentPos() == position) {
                refreshIsLikeIcon();
            }

            if (textPhotoArticleInfo.isHasFaved()) {
                isFav = 1;
                show_fav_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.faved_icon));
                show_fav_button_right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.faved_icon));
            } else {
                isFav = 0;
                show_fav_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_icon));
                show_fav_button_right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_icon));
            }

            listCommentsInfos = (List<CommentsInfo>) map.get("listCommentsInfos");
            comment_count = listCommentsInfos.size();
            nc_show_comment_count.setText(String.valueOf(comment_count));
            show_comment_count.setText(String.valueOf(comment_count));
            show_comment_count_right.setText(String.valueOf(comment_count));

            // At most five comments are rendered, while the full list is kept: with 8 comments,
            // only the first 5 get views.
            if (comment_count <= 5) {
                for (CommentsInfo commentsInfo : listCommentsInfos) {
                    View convertView = createCommentView(commentsInfo, mContext);
                    nc_show_comment_Linear.addView(convertView);
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    CommentsInfo commentsInfo = listCommentsInfos.get(i);
                    View convertView = createCommentView(commentsInfo, mContext);
                    nc_show_comment_Linear.addView(convertView);
                }
            }

            List<String> listKeyWordIDs = (List<String>) map.get("listKeyWordIDs");
            dealWithKeyWords(listKeyWordIDs);

            like_count = (Integer) map.get("likeCount");
            show_like_count.setText(String.valueOf(like_count));
            show_like_count_right.setText(String.valueOf(like_count));

            Integer readCount = (Integer) map.get("readCount");
            home_column_show_read_count.setText(String.valueOf(readCount));

            Message msg = new Message();
            msg.what = 100;
            handler.sendMessage(msg);

            // Static fields on the activity are overwritten by whichever page finishes loading
            // last.
            FansPieTabbedShowActivity.articleID = articleID;
            FansPieTabbedShowActivity.listCommentsInfos = listCommentsInfos;
            // The rating row is built only if icons and labels load successfully; either callback
            // dismisses the progress dialog.
            if(initRateIconAndLabelTask == null){
                initRateIconAndLabelTask = new InitRateIconAndLabelTask(mContext);
                initRateIconAndLabelTask.setOnResponseListener(new InitRateIconAndLabelTask.OnResponseListener() {
                    @Override
                    public void OnResponse(boolean isSuccess, ArrayList iconArrayList, ArrayList labelArrayList) {
                        if (isSuccess) {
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
            TCAgent.onEvent(mContext, "EVENT_USER_READ");
            MobclickAgent.onEvent(mContext, "EVENT_USER_READ");
        }
    }
}
