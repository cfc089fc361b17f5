/*
 * Shows one picture post inside FansPieShowTieTieActivity: an author header, a square picture, the
 * description, keyword chips, a row of liker avatars, and a comment list with an input bar. Once
 * the view exists, init binds the widgets and, 300 ms later, GetDiyArticleTask fetches the post on
 * a background thread. Its onPostExecute stores the result in mArticleListInfo, and
 * initBaseInfoShow fills every view and wires the buttons from that object. Like, follow, comment,
 * report, download and share run through separate task and dialog classes, whose callbacks update
 * mArticleListInfo and the matching views. The reply target lives in comment_id and author_id,
 * shared by the comment button, comment taps and publishComment.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.ListCommentAdapter;
import com.evlevel.fanspiedemo.app.FansPieKeywordActivity;
import com.evlevel.fanspiedemo.app.FansPieLikeDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.task.DownloadImageInBackgroundTask;
import com.evlevel.fanspiedemo.task.GetAddLikeTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.TieTiePermissionDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the host to be a FansPieShowTieTieActivity, since onAttach casts to it. Also expects
 * onAttach, onCreateView and onActivityCreated to run in that order before init reads mActivity,
 * mContext and rootView.
 */
@Deprecated
public class ShowTieTieDetailFragment extends Fragment {

    private Context mContext;
    private View rootView;
    public static ShowTieTieDetailFragment instance;

    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private MyApplication myApplication;
    private FansPieShowTieTieActivity mActivity;

    private RelativeLayout show_tt_loading_layout;
    private FrameLayout show_tt_all_content_layout;
    private ScrollView show_tt_all_content_scroll;
    private ImageView show_tt_portrait;
    private TextView show_tt_author;
    private ImageView show_tt_author_gender;
    private TextView show_tt_create_date;

    private LinearLayout show_tt_btn_follow;
    private ImageView show_tt_btn_follow_img;
    private TextView show_tt_btn_follow_font;

    private RelativeLayout show_tt_from_topic_layout;
    private TextView show_tt_from_topic_name;

    private ImageView show_tt_article_content;
    private TextView show_tt_description;
    private LinearLayout show_tt_description_ll;

    private AutomaticWrapLayout show_tt_keyword_layout;

    private LinearLayout show_tt_btn_like;
    private ImageView show_tt_img_like;
    private TextView show_tt_font_like;

    private LinearLayout show_tt_btn_comment;
    private LinearLayout show_tt_btn_share;
    private LinearLayout show_tt_btn_more;

    private LinearLayout show_tt_base_info_layout;

    private LinearLayout show_tt_avatar_img_list;
    private LinearLayout show_tt_article_comment_linear;
    private RelativeLayout show_tt_all_comment_bottom_layout;

    private static final String SHOW_TIETIE_URL = "/app/show_article";

    private SharedPreferences localLoginSP = null;
    private SharedPreferences localUserSP = null;
    /**
     * Logged-in user's id, parsed from the uid string in login_info, or 0 when absent. It is
     * compared with author ids to hide the follow button, choose the More menu, refuse
     * self-replies and pick the profile screen that startIntent opens.
     */
    private int user_id;
    /**
     * Set from the arguments, and overwritten by deal_with_umeng_share with the shared id.
     * GetDiyArticleTask keeps its own copy, so refreshFragment does not change this field.
     */
    private int article_id;
    /**
     * Category constant from the arguments. It selects the More menu in initButtonClick, what a
     * portrait tap does, and which open screen is told about a new follow.
     */
    private int mCategory;
    private int mCmtID;

    /**
     * Follow state of the button: 0 means the viewer already follows the author, 1 means not.
     * initBtnFollowStyle sets it, changedBtnFollowStyle flips it, and only 1 makes the follow
     * button act.
     */
    private int mType = 0;
    private Boolean isNetworkOK = false;
    private String user_Path;

    private Drawable mDefaultDrawable;

    private ArrayList<CommentsInfo> commentsList;
    private ListCommentAdapter mCommentAdapter;

    private ArticleListInfo mArticleListInfo;

    private FollowReasonDialog mFollowReasonDialog;
    private TieTiePermissionDialog mTieTiePermissionDialog;
    private int from_activity = -1;

    /**
     * Starts at 0 and moves by one after each successful follow. The new value is passed to
     * refreshUserInfo on an open user center or person screen.
     */
    private int followsCount = 0;

    private int screenWidth;
    /**
     * Most recent load task, kept so onDestroy can cancel it while it is still running.
     */
    private GetDiyArticleTask mGetDiyArticleTask;

    private RelativeLayout add_comment_parent_layout;
    private RelativeLayout add_comment_layout;
    private RelativeLayout add_comment_space_layout;
    private EditText add_comment_content_edit;
    private RelativeLayout add_comment_publish_layout;
    private TextView add_comment_publish_btn;
    private InputMethodManager imm;

    /**
     * Reply target for the next publish: both are 0 for a top-level comment, or hold the comment
     * id and its author for a reply. They stay set after the keyboard closes, until the comment
     * button resets them or another reply is chosen.
     */
    private int comment_id;
    private int author_id;
    /**
     * Time of the last sent comment in ms. It is first set when the view is initialised, so the
     * three-second gap in publishComment also counts from opening the screen.
     */
    private Long preCommentTime;

    /**
     * Sizing for the liker row, filled in init and initLikerAvatarList. The avatar side imgWidth
     * is 25 dp and equals imgHeight, margin is 10 dp, and the two counts are how many avatars fit
     * across the screen, capped at 10.
     */
    private int imgCount;
    private int imgCount_twoWord;
    private int imgWidth;
    private int imgHeight;
    private int margin;

    /**
     * Packs the ids into the argument bundle under article_id, category and comment_id. init reads
     * them back with the same keys, so renaming a key on only one side leaves that value at 0.
     */
    public static ShowTieTieDetailFragment newInstance(int article_id,int category,int cmtID){
        ShowTieTieDetailFragment fragment = new ShowTieTieDetailFragment();
        Bundle args = new Bundle();
        args.putInt("article_id",article_id);
        args.putInt("category",category);
        args.putInt("comment_id",cmtID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (FansPieShowTieTieActivity)activity;
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned again when the view is recreated. As
        // a result, init keeps finding the same widgets, with their earlier state.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_fans_pie_show_tie_tie, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreate because it needs both the attached activity and
        // the rootView from onCreateView.
        init();
    }

    private void init(){
        myApplication = (MyApplication)mActivity.getApplication();
        localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // uid is stored as a string, and the default "0" makes a missing login parse to user id 0.
        user_id = Integer.parseInt(localLoginSP.getString("uid", "0"));
        // May be null; the like callback then stores an empty path for the viewer, which the liker
        // row skips.
        user_Path = localUserSP.getString("avatar_path",null);

        screenWidth = Base.getScreenWidthPx(mContext);

        mFollowReasonDialog = new FollowReasonDialog(mContext);
        mTieTiePermissionDialog = new TieTiePermissionDialog(mContext);

        mArticleListInfo = new ArticleListInfo();
        commentsList = new ArrayList<CommentsInfo>();
        preCommentTime = System.currentTimeMillis();
        imgWidth = Helper.dip2px(mContext,25);
        imgHeight = imgWidth;
        margin = Helper.dip2px(mContext, 10); // 10dp
        // Without arguments the ids stay 0, and the load task then requests article 0.
        Bundle bundle = getArguments();    //获取传入的参数
        if(bundle!=null)
        {
            article_id = bundle.getInt("article_id");
            mCategory = bundle.getInt("category");
            mCmtID = bundle.getInt("comment_id");
        }

        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        show_tt_loading_layout = (RelativeLayout)rootView.findViewById(R.id.show_tt_loading_layout);
        show_tt_base_info_layout = (LinearLayout)rootView.findViewById(R.id.show_tt_base_info_layout);
        show_tt_portrait = (ImageView)rootView.findViewById(R.id.show_tt_portrait);
        show_tt_author = (TextView)rootView.findViewById(R.id.show_tt_author);
        show_tt_author_gender = (ImageView)rootView.findViewById(R.id.show_tt_author_gender);
        show_tt_create_date = (TextView)rootView.findViewById(R.id.show_tt_create_date);
        show_tt_btn_follow = (LinearLayout)rootView.findViewById(R.id.show_tt_btn_follow);
        show_tt_btn_follow_img = (ImageView)rootView.findViewById(R.id.show_tt_btn_follow_img);
        show_tt_btn_follow_font = (TextView)rootView.findViewById(R.id.show_tt_btn_follow_font);

        show_tt_from_topic_layout = (RelativeLayout)rootView.findViewById(R.id.show_tt_from_topic_layout);
        show_tt_from_topic_name = (TextView)rootView.findViewById(R.id.show_tt_from_topic_name);

        show_tt_all_content_layout = (FrameLayout)rootView.findViewById(R.id.show_tt_all_content_layout);
        show_tt_all_content_scroll = (ScrollView)rootView.findViewById(R.id.show_tt_all_content_scroll);
        show_tt_article_content = (ImageView)rootView.findViewById(R.id.show_tt_article_content);
        show_tt_description = (TextView)rootView.findViewById(R.id.show_tt_description);
        show_tt_description_ll = (LinearLayout)rootView.findViewById(R.id.show_tt_description_ll);

        show_tt_keyword_layout = (AutomaticWrapLayout)rootView.findViewById(R.id.show_tietie_keyword_layout);

        show_tt_btn_like = (LinearLayout)rootView.findViewById(R.id.show_tt_btn_like);
        show_tt_img_like = (ImageView)rootView.findViewById(R.id.show_tt_img_like);
        show_tt_font_like = (TextView)rootView.findViewById(R.id.show_tt_font_like);
        show_tt_btn_comment = (LinearLayout)rootView.findViewById(R.id.show_tt_btn_comment);
        show_tt_btn_share = (LinearLayout)rootView.findViewById(R.id.show_tt_btn_share);
        show_tt_btn_more = (LinearLayout)rootView.findViewById(R.id.show_tt_btn_more);
        show_tt_avatar_img_list = (LinearLayout)rootView.findViewById(R.id.show_tt_avatar_img_list);
        show_tt_article_comment_linear = (LinearLayout)rootView.findViewById(R.id.show_tt_article_comment_linear);
        show_tt_all_comment_bottom_layout = (RelativeLayout)rootView.findViewById(R.id.show_tt_all_comment_bottom_layout);

        add_comment_parent_layout = (RelativeLayout)rootView.findViewById(R.id.add_comment_parent_layout);
        add_comment_space_layout = (RelativeLayout)rootView.findViewById(R.id.add_comment_space_layout);
        add_comment_layout = (RelativeLayout)rootView.findViewById(R.id.add_comment_layout);
        add_comment_content_edit = (EditText)rootView.findViewById(R.id.add_comment_content_edit);
        add_comment_publish_layout = (RelativeLayout)rootView.findViewById(R.id.add_comment_publish_layout);
        add_comment_publish_btn = (TextView)rootView.findViewById(R.id.add_comment_publish_btn);

        // The content stays hidden behind the loading layout until onPostExecute gets a positive
        // id. On failure the activity is finished instead, so the content is never shown.
        show_tt_loading_layout.setVisibility(View.VISIBLE);
        show_tt_all_content_layout.setVisibility(View.INVISIBLE);

        mCommentAdapter = new ListCommentAdapter(mContext);

        // The first load is posted 300 ms later on a Handler; the task then does the network work
        // off the main thread.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                mGetDiyArticleTask = new GetDiyArticleTask(mContext,article_id);
                mGetDiyArticleTask.execute();
            }
        }, 300);

        checkNetworkStatus();
    }

    /**
     * Returns the current connectivity from Helper.checkConnection and also keeps it in
     * isNetworkOK. Nothing in this class acts on the returned value.
     */
    public Boolean checkNetworkStatus(){
       if(!Helper.checkConnection(mContext)){
           isNetworkOK = false;
        }else{
           if(!isNetworkOK)  isNetworkOK = true;
       }
        return isNetworkOK;
    }

    // ********************************** UI视图监听  ****************************************//

    private void initButtonClick(){
        // Wires every action button. initBaseInfoShow calls this after each successful load,
        // because the More menu depends on the loaded author id; setOnClickListener replaces any
        // earlier listener. Tapping the picture only hides the keyboard and resets the hint.
        show_tt_article_content.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setImmVisibility(false,"");
            }
        });

        show_tt_btn_like.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(Helper.checkConnectionAndTips(mContext)){
                    // Only a post that is not yet liked starts the like task. Tapping an already
                    // liked post does nothing, and there is no unlike path here. Guests and
                    // visitors are sent to login with to_activity 6.
                    if(!mArticleListInfo.getIsLiked()) {
                        if (myApplication.isLogin() && !myApplication.isVisitor()) {
                            startAddLikeTask(article_id);
                        } else {
                            Toast.makeText(mContext, R.string.tips_login_to_laud, Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putInt("to_activity", 6);
                            Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });

        show_tt_btn_comment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(Helper.checkConnectionAndTips(mContext)){
                    // Clearing both ids makes the next publish a top-level comment rather than a
                    // reply.
                    comment_id = 0;
                    author_id = 0;
                    setImmVisibility(true,"");
                }
            }
        });

        show_tt_btn_share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(Helper.checkConnectionAndTips(mContext)){
                    setImmVisibility(false,"");
                    // Passes the picture's current drawable, from which deal_with_umeng_share
                    // extracts a bitmap for the share card.
                    deal_with_umeng_share(mArticleListInfo.getId(),mArticleListInfo.getDescription(), mArticleListInfo.getAuthor(), show_tt_article_content.getDrawable());
                }
            }
        });

        // The More menu depends on category and ownership. In the two show categories, the author
        // gets a one-entry menu (item 0, download). Everyone else gets three entries: 0 downloads,
        // 1 reports the post, 2 reports the user. In CATEGORY_MINE_DIY the button opens the
        // permission dialog instead. Any other category leaves the button without a listener.
        if(mCategory == CategoryInfo.CATEGORY_HOME_SHOW_DIY || mCategory == CategoryInfo.CATEGORY_SHOW_DIY){
            if(user_id == mArticleListInfo.getAuthor_id()){
                show_tt_btn_more.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(Helper.checkConnectionAndTips(mContext)){
                            ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext,new String[]{"下载"});
                            showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                @Override
                                public void buttonEvent(int item_id) {
                                    if (item_id == 0) {
                                        // Downloads the image at thumb_path. A toast appears only
                                        // when the task reports true, and errors are ignored.
                                        DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext,mArticleListInfo.getThumb_path());
                                        downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
                                            @Override
                                            public void OnResponse(Boolean result) {
                                                if(result){
                                                    Toast.makeText(mContext,"下载完成",Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void OnError(String errorMsg) {

                                            }
                                        });
                                        downloadImageInBackgroundTask.taskExecute();
                                    }
                                }
                            });
                            showMoreDialog.showDialog();
                        }
                    }
                });
            }else{
                show_tt_btn_more.setVisibility(View.VISIBLE);
                show_tt_btn_more.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(Helper.checkConnectionAndTips(mContext)){
                            ShowMoreDialog showMoreDialog = new ShowMoreDialog(mContext,new String[]{"下载","举报该作品","举报该用户"});
                            showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                @Override
                                public void buttonEvent(int item_id) {
                                    if (item_id == 1) {
                                        // Item 1 passes the post id with the author id. Item 2
                                        // passes 0 as the article id together with the author id.
                                        prosecuteUserOrArticle(mArticleListInfo.getAuthor_id(), mArticleListInfo.getId());
                                    } else if(item_id == 2){
                                        prosecuteUserOrArticle(mArticleListInfo.getAuthor_id(), 0);
                                    }else if(item_id==0){
                                        DownloadImageInBackgroundTask downloadImageInBackgroundTask = new DownloadImageInBackgroundTask(mContext,mArticleListInfo.getThumb_path());
                                        downloadImageInBackgroundTask.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
                                            @Override
                                            public void OnResponse(Boolean result) {
                                                if(result){
                                                    Toast.makeText(mContext,"下载完成",Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void OnError(String errorMsg) {

                                            }
                                        });
                                        downloadImageInBackgroundTask.taskExecute();
                                    }
                                }
                            });
                            showMoreDialog.showDialog();
                        }
                    }
                });
            }
        }else if(mCategory == CategoryInfo.CATEGORY_MINE_DIY){
            show_tt_btn_more.setVisibility(View.VISIBLE);
            show_tt_btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Helper.checkConnectionAndTips(mContext)){
                        setImmVisibility(false,"");
                        // The dialog receives the whole article and the viewer's id.
                        mTieTiePermissionDialog.showDialog(mArticleListInfo,user_id);
                    }
                }
            });
        }

        add_comment_content_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int height = add_comment_layout.getHeight();
                show_tt_all_comment_bottom_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            }
        });

        // The empty listener makes the input bar clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        add_comment_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });

        // The publish area and its text both call publishComment, so either can be tapped.
        add_comment_publish_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                publishComment();
            }
        });

        add_comment_publish_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                publishComment();
            }
        });
    }

    /**
     * Sends the trimmed input as a comment or a reply. It checks, in order: logged in and not a
     * visitor, non-empty text, and at least 3000 ms since preCommentTime. Example: with
     * preCommentTime at 10000 ms, a tap at 12500 gives 2500 < 3000 and is refused. A tap at 13000
     * passes and moves preCommentTime to 13000.
     */
    private void publishComment(){
        if(myApplication.isLogin() && !myApplication.isVisitor()){
            Long nowTime = System.currentTimeMillis();
            String content = add_comment_content_edit.getText().toString().trim();
            if(content.length()==0){
                Toast.makeText(mContext,R.string.tips_input_is_empty,Toast.LENGTH_SHORT).show();
            }else if((nowTime - preCommentTime)<3*1000){
                Toast.makeText(mContext,R.string.tips_input_is_frequently,Toast.LENGTH_SHORT).show();
            }else{
                // comment_id and author_id decide between a top-level comment and a reply. The
                // result arrives in mAddArticleCommentListener.
                AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(mContext,mArticleListInfo.getId(),comment_id,author_id,content);
                addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
                addArticleCommentTask.taskExecute();

                // The timestamp moves as soon as the request starts, whether or not the request
                // later succeeds.
                preCommentTime = nowTime;

                TCAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
                MobclickAgent.onEvent(mContext,"EVENT_USER_COMMENT_TIETIE");
            }
        }else{
            Toast.makeText(mContext, R.string.tips_login_to_reply, Toast.LENGTH_SHORT).show();
            Bundle bundle = new Bundle();
            bundle.putInt("to_activity", 6);
            Intent intent = new Intent(mContext, FansPieLoginActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Rebuilds the liker row from mArticleListInfo: a screen-dependent number of avatars, followed
     * by a box showing the total like count that opens the liker list. Runs after each load and
     * after a successful like.
     */
    private void initLikerAvatarList(){
        show_tt_avatar_img_list.removeAllViews();

        // Widths are measured with a new Paint at its default text size, and each pixel result is
        // passed through dip2px as if it were dp. textWidth sizes the count box. textWidth2 and
        // textWidth3 measure the same single character, so imgCount and imgCount_twoWord always
        // come out equal.
        Paint paint = new Paint();
        /* 测文字宽度 */
        int likeCountTextWidth = (int)paint.measureText("赞过赞过");
        int textWidth = Helper.dip2px(mContext,likeCountTextWidth);
        likeCountTextWidth = (int)paint.measureText("赞");
        int textWidth2= Helper.dip2px(mContext,likeCountTextWidth);
        int textWidth3= Helper.dip2px(mContext,(int)paint.measureText("赞"));

        int listlikecount = 0;
        if(mArticleListInfo.getLiker_ids() != null){
            listlikecount = mArticleListInfo.getLiker_ids().size();
        }
        // Avatars that fit beside the label: (screen - label - margin) / (avatar + margin).
        // Example on a 1080 px screen at density 3 with a 36 px label: the avatar is 75 px and the
        // margin 30 px, so (1080 - 36 - 30) / 105 = 9. The cap of 10 only changes larger results.
        imgCount = (screenWidth - textWidth2-margin) /(imgWidth+margin) ;
        imgCount_twoWord = (screenWidth -  textWidth3-margin) /(imgWidth+margin) ;
        imgCount = (imgCount > 10) ? 10 : imgCount;
        imgCount_twoWord = (imgCount_twoWord > 10) ? 10 : imgCount_twoWord;
        // listlikecount is capped at imgCount_twoWord, so the branches below split at that cap:
        // below it, every liker is drawn; at the cap, imgCount avatars are drawn. A liker with a
        // non-positive id or an empty path is skipped, but the count box is still added.
        listlikecount = (listlikecount > imgCount_twoWord) ? imgCount_twoWord : listlikecount;

        ViewGroup.LayoutParams likeParams = new ViewGroup.LayoutParams(textWidth, imgHeight);
        if(listlikecount == 0){
            show_tt_avatar_img_list.removeAllViews();
            show_tt_avatar_img_list.setVisibility(View.GONE);
        }else if(listlikecount < imgCount_twoWord){
            show_tt_avatar_img_list.setVisibility(View.VISIBLE);
            show_tt_avatar_img_list.removeAllViews();
            for(int i=0;i<listlikecount;i++){
                int likerid = mArticleListInfo.getLiker_ids().get(i);
                String likerpath = mArticleListInfo.getLiker().get(likerid);
                if(likerid > 0 && likerpath.length()>0)
                    show_tt_avatar_img_list.addView(createImageView(likerid,likerpath));
            }
            // The box shows like_count from the server, which can exceed the number of avatars
            // drawn.
            TextView like_count = new TextView(mContext);
            like_count.setLayoutParams(likeParams);
            like_count.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);

            like_count.setGravity(Gravity.CENTER);
            like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            like_count.setText("" + mArticleListInfo.getLike_count());
            like_count.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
            show_tt_avatar_img_list.addView(like_count);
            like_count.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Opens the liker list, passing the post id under the key Article_id.
                    Intent it =new Intent(mContext,FansPieLikeDetailActivity.class);
                    Bundle bd = new Bundle();
                    bd.putInt("Article_id",mArticleListInfo.getId());
                    it.putExtras(bd);
                    mContext.startActivity(it);
                }
            });
        }else  if(listlikecount >= imgCount){
            show_tt_avatar_img_list.setVisibility(View.VISIBLE);
            show_tt_avatar_img_list.removeAllViews();
            for(int i=0;i<imgCount;i++){
                int likerid = mArticleListInfo.getLiker_ids().get(i);
                String likerpath = mArticleListInfo.getLiker().get(likerid);
                if(likerid > 0 && likerpath.length()>0)
                    show_tt_avatar_img_list.addView(createImageView(likerid,likerpath));
            }
            TextView like_count = new TextView(mContext);
            like_count.setLayoutParams(likeParams);
            like_count.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);

            like_count.setGravity(Gravity.CENTER);
            like_count.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            like_count.setText("" + mArticleListInfo.getLike_count());
            like_count.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
            show_tt_avatar_img_list.addView(like_count);
            like_count.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent it =new Intent(mContext,FansPieLikeDetailActivity.class);
                    Bundle bd = new Bundle();
                    bd.putInt("Article_id",mArticleListInfo.getId());
                    it.putExtras(bd);
                    mContext.startActivity(it);
                }
            });
        }
    }

    /**
     * Switches the like button between its liked look (pressed background, liked icon, accent
     * text) and its idle look. Called after each load and after each like response.
     */
    private void changeLikeIcon(boolean isliked){
        if(isliked){
            show_tt_btn_like.setBackgroundResource(R.drawable.shape_home_diy_item_btn_line_press);
            show_tt_img_like.setImageResource(R.drawable.home_diy_item_liked);
            show_tt_font_like.setText("赞了");
            show_tt_font_like.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
        }else{
            show_tt_btn_like.setBackgroundResource(R.drawable.shape_home_diy_btn_line_selector);
            show_tt_img_like.setImageResource(R.drawable.home_diy_item_unlike);
            show_tt_font_like.setText("赞");
            show_tt_font_like.setTextColor(mContext.getResources().getColor(R.color.likeFont));
        }
    }

    /*点赞 */
    private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener() {
        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> res) {
        }
        @Override
        public void OnError(String res) {
        }
        // Only this callback changes state. On success, the count rises by one, the viewer's id is
        // appended to liker_ids and mapped to user_Path (or an empty path when that is null), the
        // row is rebuilt, and analytics events fire. On failure only isLiked is set to false.
        // Either way, the icon then follows res.
        @Override
        public void OnChangeToIsLike(boolean res,int pos) {
            if(res){    //点赞成功
                mArticleListInfo.setIsLiked(res);
                mArticleListInfo.setLike_count(mArticleListInfo.getLike_count()+1);

                // The viewer's id goes to the end of the list, so the viewer's avatar appears only
                // while the list is below the row's capacity.
                mArticleListInfo.getLiker_ids().add(user_id);
                mArticleListInfo.getLiker().put(user_id,user_Path == null ? "" : user_Path);

                initLikerAvatarList();

                TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
                MobclickAgent.onEvent(mContext,"EVENT_USER_LIKE");

                TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
                MobclickAgent.onEvent(mContext,"EVENT_USER_LIKE_TIETIE");
            }else{       //点赞失败
                mArticleListInfo.setIsLiked(res);
            }
            changeLikeIcon(res);
        }
    };

    /**
     * Starts a like request for the given id. The response goes to mAddLikeResponseListener, which
     * always updates the article currently held in mArticleListInfo, whatever id was passed.
     */
    public void startAddLikeTask(int article_id){
        GetAddLikeTask getAddLikeTask = new GetAddLikeTask(mContext,article_id);
        getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
        getAddLikeTask.taskExecute();
    }

    /**
     * The user_id parameter shadows the field. The More menu passes an article id of 0 for the
     * user report. A false result and an error both show the failure toast.
     */
    private void prosecuteUserOrArticle(int user_id,int article_id){
        ProsecuteTask prosecuteTask = new ProsecuteTask(mContext,article_id,user_id);
        prosecuteTask.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result) {
                if(result){
                    Toast.makeText(mContext, R.string.tips_prosecute_success, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext,R.string.tips_prosecute_failed,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
                Toast.makeText(mContext,R.string.tips_prosecute_failed,Toast.LENGTH_SHORT).show();
            }
        });

        prosecuteTask.taskExecute();
    }


    // ********************************** 通知接收触发刷新  ****************************************//

    public void refreshFragment(final Context context,final Bundle bundle){
        // Reloads after 300 ms using the first id in the bundle's article_ids list, so that list
        // must be present and non-empty. The new task replaces mGetDiyArticleTask, and on success
        // it rebuilds every view through initBaseInfoShow.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                ArrayList<Integer> article_ids = bundle.getIntegerArrayList("article_ids");
                mGetDiyArticleTask = new GetDiyArticleTask(context,article_ids.get(0));
                mGetDiyArticleTask.execute();
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // imm is assigned in init, so this path expects init to have run. When an input method is
        // active, the box text is reset and the keyboard hidden.
        if(imm.isActive()){
            add_comment_content_edit.setText("添加评论");
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(),0);
            add_comment_content_edit.clearFocus();
        }
        // A running load is cancelled so that onPostExecute, which touches the views and may
        // finish the activity, does not run afterwards; AsyncTask calls onCancelled instead.
        if (mGetDiyArticleTask != null && mGetDiyArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetDiyArticleTask.cancel(true);
        }
    }

    // ********************************** 评论监听  ****************************************//

    private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {
        // On success, the returned comment is appended, the box emptied and the keyboard closed.
        // The spacer height is read again after 300 ms, once the shrunken input bar has been laid
        // out. Errors leave the typed text in place.
        @Override
        public void OnResponse(CommentsInfo result) {
            updateCommentView(result);
            add_comment_content_edit.setText("");
            add_comment_content_edit.clearFocus();
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(),0);

            new Handler().postDelayed(new Runnable(){
                public void run() {
                    int height = add_comment_layout.getHeight();
                    show_tt_all_comment_bottom_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                }
            }, 300);
        }

        @Override
        public void OnError(String result) {

        }
    };

    /**
     * Appends the new comment's view. With no children, addView at index 0 and a plain addView
     * give the same result, so a new comment always appears last.
     */
    private void updateCommentView(CommentsInfo comment){
        View commentView = createCommentView(comment);
        if(show_tt_article_comment_linear.getChildCount()>0){
            show_tt_article_comment_linear.addView(commentView);
        }else{
            show_tt_article_comment_linear.addView(commentView,0);
        }
    }

    // ********************************** 自定义R/L图片列表视图  ****************************************//

    private FrameLayout createImageView(final int uId, String path){
        // Builds one liker avatar: a FrameLayout holding the avatar image, with a shadow frame
        // added second so it draws on top. Both are imgWidth square with a 10 px right margin.
        // Tapping the avatar opens that user via startIntent.
        FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout container = new FrameLayout(mContext);
        container.setLayoutParams(fl_params);

        FrameLayout.LayoutParams this_params = new FrameLayout.LayoutParams(imgWidth, imgHeight);
        this_params.setMargins(0, 0, 10, 0);
        ImageView avatar_img = new ImageView(mContext);
        avatar_img.setLayoutParams(this_params);
        avatar_img.setScaleType(ImageView.ScaleType.CENTER_CROP);  // 完全填充，不变形压缩

        ImageView avatar_img_frame = new ImageView(mContext);
        avatar_img_frame.setLayoutParams(this_params);
        avatar_img_frame.setImageResource(R.drawable.portrait_shadow_new);

        // The path is set as the tag before the cached load starts and is also passed to the
        // listener; every cached image in this class follows the same pattern.
        avatar_img.setTag(path);
        ImageCacheManager.loadImage(path, ImageCacheManager.getImageListener(avatar_img,mDefaultDrawable, mDefaultDrawable,path));

        container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startIntent(uId);
            }
        });

        // The tag holds the user id, while the click listener uses the captured uId.
        container.setTag(uId);
        container.addView(avatar_img);
        container.addView(avatar_img_frame);

        return container;
    }


    /**
     * 设置回复评论视图状态
     */
    public void setReplyLayoutContent(int commentID,int authorID,String authorName){
        // Sets the reply target the same way a tap on a comment row does, then opens the keyboard
        // with a reply hint that includes the author's name.
        comment_id = commentID;
        author_id = authorID;
        setImmVisibility(true,"回复" + authorName);
    }

    /**
     * Showing focuses the input box and forces the keyboard up, using the given hint or the
     * default hint when the hint is empty. Hiding restores the default hint and closes the
     * keyboard, but keeps the typed text and the reply target.
     */
    private void setImmVisibility(boolean isVisible,String hint){
        if(isVisible){
            if(TextUtils.isEmpty(hint)){
                add_comment_content_edit.setHint("添加评论");
            }else{
                add_comment_content_edit.setHint(hint);
            }
            add_comment_content_edit.requestFocus();
            imm.showSoftInput(add_comment_content_edit,InputMethodManager.SHOW_FORCED);
        }else{
            add_comment_content_edit.setHint("添加评论");
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(),0);
        }
    }

    /**
     * Builds the share card from a web link (the root URL plus the post id), the post text, and a
     * bitmap taken from the picture. It also overwrites the field article_id with diy_id.
     */
    public void deal_with_umeng_share(final int diy_id,String content, String tt_author, Drawable drawable) {
        article_id = diy_id;
        String web_url = Base.getRootUrl() +"/webApp/forward.html?id=" + diy_id;
        Bitmap bitmap = null;
        // For a TransitionDrawable, layer 1 (the second layer) is taken and cast to
        // BitmapDrawable. A plain BitmapDrawable gives its bitmap directly. Any other drawable
        // falls back to the share_icon resource.
        if(drawable instanceof TransitionDrawable){
            Drawable d = ((TransitionDrawable) drawable).getDrawable(1);
            if (d != null)  bitmap =  ((BitmapDrawable) d).getBitmap();
        }else if(drawable instanceof  BitmapDrawable){
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            bitmap  =  bitmapDrawable.getBitmap();
        }else{
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
        }

        String s = content;
        // A null or blank description is replaced by a fixed text, so the share card always has
        // content.
        if(content==null || content.trim().length()==0){
            s = "元气弹";
        }
        RetweetDialog retweetDialog = new RetweetDialog(mContext);
        retweetDialog.setShareContent(diy_id,s,web_url,bitmap);
        retweetDialog.showDialog();
    }

    // ********************************** 填充视图 ****************************************//
    private void initBaseInfoShow(){
        // Fills every view from mArticleListInfo and acts only when its id is positive. The order
        // at the end matters: initButtonClick needs the loaded author id, changeLikeIcon and
        // initLikerAvatarList read the like state, and the comment list is rebuilt last.
        if(mArticleListInfo.getId()>0){
            show_tt_portrait.setTag(mArticleListInfo.getAuthor_avatar());
            ImageCacheManager.loadImage(mArticleListInfo.getAuthor_avatar(), ImageCacheManager.getImageListener(show_tt_portrait,mDefaultDrawable,mDefaultDrawable,mArticleListInfo.getAuthor_avatar()));
            show_tt_portrait.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // In CATEGORY_SHOW_DIY and CATEGORY_MINE_DIY, a portrait tap just finishes the
                    // activity. From CATEGORY_HOME_SHOW_DIY it opens the author's profile.
                    if(mCategory == CategoryInfo.CATEGORY_SHOW_DIY){
                        mActivity.finish();
                    }else if(mCategory == CategoryInfo.CATEGORY_MINE_DIY){
                        mActivity.finish();
                    }else if(mCategory==CategoryInfo.CATEGORY_HOME_SHOW_DIY){
                        startIntent(mArticleListInfo.getAuthor_id());
                    }
                }
            });
            show_tt_author.setText(mArticleListInfo.getAuthor());
            changePersonGenderIcon(mArticleListInfo.getAuthor_gender());
            show_tt_create_date.setText(Helper.handleDateTime(mArticleListInfo.getDatetime()));
            initBtnFollowStyle(mArticleListInfo.getFriendship());

            // A positive theme_id shows the topic row with the title. Tapping the row opens the
            // topic screen with topic_id.
            if(mArticleListInfo.getTheme_id()>0){
                show_tt_from_topic_layout.setVisibility(View.VISIBLE);
                show_tt_from_topic_name.setText(mArticleListInfo.getTitle());
                show_tt_from_topic_name.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("topic_id", mArticleListInfo.getTheme_id());
                        Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }else{
                show_tt_from_topic_layout.setVisibility(View.GONE);
            }

            // The follow button is hidden on the viewer's own post.
            if(user_id==mArticleListInfo.getAuthor_id()){
                show_tt_btn_follow.setVisibility(View.GONE);
            }else{
                show_tt_btn_follow.setVisibility(View.VISIBLE);
            }
            show_tt_btn_follow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Only mType 1 (not following) reacts, so this button can follow but never
                    // unfollow. The dialog is shown first, and its listener is set afterwards.
                    if(mType == 1){
                        if(myApplication.isLogin() && !myApplication.isVisitor()){
                            mFollowReasonDialog.showDialog(mArticleListInfo.getAuthor_id());

                            mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
                                @Override
                                public void OnResponse(Boolean success) {
                                    if (success) {
                                        // mType is still 1 at this point, because
                                        // changedBtnFollowStyle runs later, so this adds one; for
                                        // example, 0 becomes 1. The count goes to the user center
                                        // for CATEGORY_SHOW_DIY or to the person screen for
                                        // CATEGORY_MINE_DIY, if that screen is open.
                                        followsCount = (mType == 0)?(followsCount-1):(followsCount+1);
                                        if (mCategory == CategoryInfo.CATEGORY_SHOW_DIY) {
                                            if (FansPieUserCenterActivity.instance != null) {
                                                FansPieUserCenterActivity.instance.refreshUserInfo(followsCount);
                                            }
                                        } else if (mCategory == CategoryInfo.CATEGORY_MINE_DIY) {
                                            if (FansPiePersonActivity.instance != null) {
                                                FansPiePersonActivity.instance.refreshUserInfo(followsCount);
                                            }
                                        }
                                        changedBtnFollowStyle(success);
                                    } else {
                                        Toast.makeText(mContext,R.string.tips_operation_failed,Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void OnError(String errorMsg) {
                                    Toast.makeText(mContext,R.string.tips_operation_failed,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                            // This login prompt starts through the fragment with no extras, unlike
                            // the like and comment prompts, which pass to_activity 6.
                            startActivity(intent);
                        }
                    }
                }
            });

            int screenWidth = Base.getScreenWidthPx(mContext);

            // The picture is a square as wide as the screen, for example 1080 x 1080 px on a 1080
            // px wide screen.
            FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(screenWidth, screenWidth);
            show_tt_article_content.setLayoutParams(params);
            show_tt_article_content.setTag(mArticleListInfo.getThumb_path());
            ImageCacheManager.loadImage(mArticleListInfo.getThumb_path(), ImageCacheManager.getImageListener(show_tt_article_content,mDefaultDrawable,mDefaultDrawable,mArticleListInfo.getThumb_path()));

            // After a successful parse the description is never null, because the parser writes an
            // empty string for null. An empty description hides the text view.
            if(mArticleListInfo.getDescription().length()>0){
                show_tt_description.setText(mArticleListInfo.getDescription());
            }else{
                show_tt_description.setVisibility(View.GONE);
            }

            // One chip per keyword, in server order. Each chip's view id is set to its keyword id;
            // on click that id is read back together with the chip's text and passed to the
            // keyword screen.
            if(mArticleListInfo.getKeyWord_ids() != null && mArticleListInfo.getKeyWord_ids().size()>0){
                show_tt_keyword_layout.setVisibility(View.VISIBLE);
                show_tt_keyword_layout.removeAllViews();
                for (int i=0;i<mArticleListInfo.getKeyWord_ids().size();i++){
                    int keyword_id = mArticleListInfo.getKeyWord_ids().get(i);
                    String keyword_value = mArticleListInfo.getKeyWordMap().get(keyword_id);
                    final TextView textView = new TextView(mContext);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textParams.rightMargin = Helper.dip2px(mContext, 15);
                    textParams.leftMargin= Helper.dip2px(mContext, 15);
                    textParams.topMargin = Helper.dip2px(mContext, 6);
                    textParams.bottomMargin = Helper.dip2px(mContext, 6);
                    textParams.gravity= Gravity.CENTER;
                    textView.setLayoutParams(textParams);
                    textView.setText(keyword_value);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(mContext.getResources().getColor(R.color.y7dColor));

                    final LinearLayout textLayout = new LinearLayout(mContext);
                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textLayout.setLayoutParams(textLayoutParams);
                    textLayout.setBackgroundResource(R.drawable.tietie_keyword_selector);
                    textLayout.setId(keyword_id);
                    textLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses checkConnection rather than checkConnectionAndTips and shows
                            // its own no-network toast.
                            if(Helper.checkConnection(mContext)){
                                Intent intent = new Intent(mContext, FansPieKeywordActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("keyword_id", textLayout.getId());
                                bundle.putString("keyword_value", textView.getText().toString().trim());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }else{
                                Toast.makeText(mContext,mContext.getString(R.string.noNetwork),Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    textLayout.addView(textView);
                    show_tt_keyword_layout.addView(textLayout);
                }
            }else{
                show_tt_keyword_layout.setVisibility(View.GONE);
                show_tt_keyword_layout.removeAllViews();
            }

            initButtonClick();
            changeLikeIcon(mArticleListInfo.getIsLiked());

            initLikerAvatarList();

            // Existing comment views are removed first, so a refresh does not duplicate them.
            show_tt_article_comment_linear.removeAllViews();
            for (CommentsInfo aResult : mArticleListInfo.getListComments()) {
                commentsList.add(aResult);
                View commentView = createCommentView(aResult);
                show_tt_article_comment_linear.addView(commentView);
            }
        }
    }

    /**
     * 1 shows the male icon, 2 the female icon, and any other value the unknown icon.
     */
    private void changePersonGenderIcon(int gender){
        switch (gender){
            case 1:
                show_tt_author_gender.setImageResource(R.drawable.gender_male_ico);
                break;
            case 2:
                show_tt_author_gender.setImageResource(R.drawable.gender_female_ico);
                break;
            default:
                show_tt_author_gender.setImageResource(R.drawable.gender_unknow_ico);
                break;
        }
    }

    /*根据friendship设置关注按钮样式 */
    private void initBtnFollowStyle(int friendship){
        // my_follows and friend (any value other than stranger and my_fans) show the followed look
        // with mType 0. stranger and my_fans show the follow look with mType 1.
        if (friendship != ArticleTypeInfo.Friendship.stranger && friendship != ArticleTypeInfo.Friendship.my_fans) {
            mType = 0;
            show_tt_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_follows));
            show_tt_btn_follow_font.setText("已关注");
            show_tt_btn_follow_font.setTextColor(getResources().getColor(R.color.nineFont));
        } else {
            mType = 1;
            show_tt_btn_follow_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_fans));
            show_tt_btn_follow_font.setText("关注");
            show_tt_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    /*点击关注时，弹出对话框，关注成功后更新按钮样式 */
    public void changedBtnFollowStyle(Boolean type){
        // A false argument leaves the button untouched. From mType 0 it switches to the follow
        // look and mType 1; from 1 it switches to the followed look and mType 0.
        if (mType== 0 && type) {
            show_tt_btn_follow_img.setVisibility(View.VISIBLE);
            show_tt_btn_follow_img.setImageResource(R.drawable.person_my_fans);
            show_tt_btn_follow_font.setText("关注");
            show_tt_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.black));
            mType = 1;
        } else if (mType== 1 && type) {
            show_tt_btn_follow_img.setImageResource(R.drawable.person_my_follows);
            show_tt_btn_follow_font.setText("已关注");
            show_tt_btn_follow_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
            mType = 0;
        }
    }

    /**
     * Inflates one comment row and fills its avatar, author, date and text. The row's tag is the
     * CommentsInfo, which its click handler reads to start a reply.
     */
    private View createCommentView(final CommentsInfo commentsInfo){
        final View convertView = LayoutInflater.from(mContext).inflate(R.layout.tietie_comment_view, null);

        if (convertView != null) {
            ImageView portrait_view = (ImageView)convertView.findViewById(R.id.comment_portrait);
            TextView comment_author = (TextView)convertView.findViewById(R.id.comment_author);
            final TextView comment_content = (TextView)convertView.findViewById(R.id.comment_content);
            TextView comment_date = (TextView)convertView.findViewById(R.id.comment_date);
            convertView.setTag(commentsInfo);

            if(!commentsInfo.getComments_avatar_path().startsWith("http://")){
                int dipWidth = Math.round(Base.getScreenWidthPx(mContext) / 3.0F);
                new ImageResizer(mContext,dipWidth);
                for(int i=0;i< AvatarInfo.avatar_list.length;i++){
                    if(commentsInfo.getComments_avatar() == i){
                        portrait_view.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(getResources(), AvatarInfo.avatar_list[i],dipWidth,dipWidth));
                        break;
                    }
                }
            }else{
                portrait_view.setTag(commentsInfo.getComments_avatar_path());
                ImageCacheManager.loadImage(commentsInfo.getComments_avatar_path(), ImageCacheManager.getImageListener(portrait_view,mDefaultDrawable,mDefaultDrawable,commentsInfo.getComments_avatar_path()));
            }

            portrait_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Helper.checkConnectionAndTips(mContext)){
                        startIntent(commentsInfo.getAuthor_id());
                    }
                }
            });

            ClickableSpan csp_author = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startIntent(commentsInfo.getAuthor_id());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.diy_font));
                    ds.setUnderlineText(false);
                }
            };

            // Tapping the reply target's name opens that user's profile.
            ClickableSpan csp_to_user = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startIntent(commentsInfo.getTo_UserId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(mContext.getResources().getColor(R.color.diy_font));
                    ds.setUnderlineText(false);
                }
            };

            // A nonzero to_id marks a reply. The text is the two-character reply prefix, the
            // target name, a full-width colon, then the content. The prefix and content are
            // tinted, and the name plus colon are clickable. Example with a 3-character name: the
            // prefix spans 0 to 2, the clickable part 2 to 6, and the content starts at 6.
            if(commentsInfo.getTo_id()!=0){
                String commentContent = "回复"+ commentsInfo.getTo_UserName() + "：" + commentsInfo.getComments_content().trim();
                Spannable sp = new SpannableString(commentContent);
                sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)), 0, 2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(csp_to_user, 2, (2+commentsInfo.getTo_UserName().length()+1),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nineFont)),(2+commentsInfo.getTo_UserName().length()+1),commentContent.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                comment_content.setText(sp);
            }else{
                comment_content.setText(commentsInfo.getComments_content());
            }

            comment_author.setText(commentsInfo.getComments_author());

            comment_date.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            comment_content.setMovementMethod(LinkMovementMethod.getInstance());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Helper.checkConnectionAndTips(mContext)){
                        return;
                    }
                    // The tag is the CommentsInfo set above. Replying to one's own comment is
                    // refused. A comment without an id (stored as "") cannot be replied to, so the
                    // tap is ignored.
                    if(v.getTag() !=null){
                        CommentsInfo comment = (CommentsInfo)v.getTag();
                        if(user_id != comment.getAuthor_id()){
                            try {
                                comment_id= Integer.parseInt(comment.getComment_id());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // With comment_id and author_id set, the next publishComment sends a
                            // reply to this comment.
                            author_id=comment.getAuthor_id();
                            setImmVisibility(true,"回复" + comment.getComments_author());
                        }else{
                            // On the viewer's own comment, only the hint is reset and a toast
                            // shown; the reply target is unchanged.
                            add_comment_content_edit.setHint("添加评论");
                            Toast.makeText(mContext, "不能回复自己哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        return convertView;
    }

    // ********************************** 评论或头像点击用户个人动作监听  ****************************************//

    private void startIntent(int uId){
        // Another user's id opens the user center with user_id and from_activity 7. The viewer's
        // own id opens the personal screen without extras.
        if(uId!=user_id){
            Intent it = new Intent(mContext,FansPieUserCenterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("user_id",uId);
            bundle.putInt("from_activity", 7);
            it.putExtras(bundle);
            mContext.startActivity(it);
        }else{
            Intent it = new Intent(mContext,FansPiePersonActivity.class);
            mContext.startActivity(it);
        }
    }

    /**
     * Loads one post by id in the background and hands it to the fragment. The result keeps id -1
     * when offline, when the response is null, when status is false, or when a JSONException is
     * thrown before the id is set. onPostExecute treats any id not above 0 as a failure.
     */
    private class GetDiyArticleTask extends AsyncTask<String, Integer, ArticleListInfo> {
        /**
         * The task has its own context and id, separate from the fragment's fields, so
         * refreshFragment can load another id without changing article_id.
         */
        private Context mContext;
        private int article_id;
        private GetDiyArticleTask(Context context,int article_id){
            this.mContext=context;
            this.article_id = article_id;
        }
        @Override
        protected ArticleListInfo doInBackground(String... params) {
            ArticleListInfo articleInfo = new ArticleListInfo();
            articleInfo.setId(-1);
            boolean checkNetwork = Helper.checkConnection(mContext);
            try {
                if(checkNetwork){
                    JSONObject jsonHttpBody = new JSONObject();
                    // The request is a GET whose value parameter holds the URL-encoded JSON body.
                    // For example, id 42 gives value=%7B%22article_id%22%3A42%7D.
                    jsonHttpBody.put("article_id",article_id);
                    SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localLoginSP.getString("cookie",null);
                    // The stored login cookie is set as a header only when one is saved.
                    if(cookie!=null){
                        HttpUtil.setHttpHead("Cookie",cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + SHOW_TIETIE_URL+"?value="+Uri.encode(jsonHttpBody.toString()),null,"GET");
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        boolean status = jsonObject.getBoolean("status");
                        if (status) {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");

                            // A null id becomes 0, which onPostExecute treats as a failed load.
                            articleInfo.setId(jsonResult.isNull("id") ? 0 : jsonResult.getInt("id"));
                            articleInfo.setArticle_id(jsonResult.isNull("id") ? 0 : jsonResult.getInt("id"));
                            articleInfo.setType(jsonResult.isNull("type") ? 0 : jsonResult.getInt("type"));
                            articleInfo.setAuthor(jsonResult.isNull("author") ? "" : jsonResult.getString("author"));
                            articleInfo.setAuthor_gender(jsonResult.isNull("author_gender") ? 0 : jsonResult.getInt("author_gender"));
                            articleInfo.setAuthor_id(jsonResult.isNull("author_id") ? 0 : jsonResult.getInt("author_id"));
                            articleInfo.setAuthor_avatar(jsonResult.isNull("author_avatar_path") ? "" : jsonResult.getString("author_avatar_path"));
                            articleInfo.setThumb_path(jsonResult.isNull("thumb_image") ? "" : jsonResult.getString("thumb_image"));
                            articleInfo.setDatetime(jsonResult.isNull("datetime") ? "" : jsonResult.getString("datetime"));
                            articleInfo.setIsLiked(jsonResult.isNull("liked") ? false : jsonResult.getBoolean("liked"));
                            articleInfo.setLike_count(jsonResult.isNull("like_count") ? 0 : jsonResult.getInt("like_count"));
                            // is_m_friend goes into myFollow and is_friend_m into myFans. A sum of
                            // 0 gives stranger, myFans - myFollow = 1 gives my_fans, -1 gives
                            // my_follows, and a sum of 2 gives friend. For example, myFollow 1 and
                            // myFans 0 give -1, so my_follows. Values outside these cases leave
                            // the friendship unset here.
                            int myFollow=0,myFans=0;
                            myFollow = (jsonResult.isNull("is_m_friend")) ? 0 : jsonResult.getInt("is_m_friend");
                            myFans = (jsonResult.isNull("is_friend_m")) ? 0 : jsonResult.getInt("is_friend_m");
                            if((myFans + myFollow) == 0){       //未关注
                                articleInfo.setFriendship(ArticleTypeInfo.Friendship.stranger);
                            }else if((myFans - myFollow) ==1){     //被关注
                                articleInfo.setFriendship(ArticleTypeInfo.Friendship.my_fans);
                            }else if((myFans - myFollow)==-1){      //我的关注
                                articleInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
                            }else if((myFans + myFollow) ==2){      //互相关注
                                articleInfo.setFriendship(ArticleTypeInfo.Friendship.friend);
                            }

                            // article is read as a string and parsed again. org.json's getString
                            // returns the JSON text of a nested object, so this works whether the
                            // server sends an object or an encoded string.
                            JSONObject jsonArticle = new JSONObject(jsonResult.getString("article"));
                            articleInfo.setTheme_id(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
                            articleInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                            articleInfo.setDescription(jsonArticle.isNull("description") ? "" : jsonArticle.getString("description"));

                            JSONArray arrKeyword = jsonResult.getJSONArray("new_keyword_list");
                            // Keyword ids keep server order in keyword_ids and map to their text
                            // in keyWordMap. A repeated kw_id appears twice in the list, while the
                            // map keeps its last text. An empty array stores empty containers, so
                            // the keyword list is non-null after a successful parse.
                            if(arrKeyword.length()>0){
                                HashMap<Integer,String> keyWordMap = new HashMap<Integer, String>();
                                ArrayList<Integer> keyword_ids = new ArrayList<Integer>();
                                for (int n = 0; n < arrKeyword.length(); n++) {
                                    JSONObject jsonKeyword = arrKeyword.getJSONObject(n);
                                    int keyword_id = jsonKeyword.isNull("kw_id") ? 0 : jsonKeyword.getInt("kw_id");
                                    keyword_ids.add(n,keyword_id);
                                    String keyword_value = jsonKeyword.isNull("key_word") ? "" : jsonKeyword.getString("key_word");
                                    keyWordMap.put(keyword_id, keyword_value);
                                    articleInfo.setKeyWord_ids(keyword_ids);
                                    articleInfo.setKeyWordMap(keyWordMap);
                                }
                            }else{
                                articleInfo.setKeyWord_ids(new ArrayList<Integer>());
                                articleInfo.setKeyWordMap(new HashMap<Integer, String>());
                            }

                            JSONArray arrLiker = jsonResult.getJSONArray("like_list");
                            if(arrLiker.length()>0){
                                int liker_id;String liker_path;
                                HashMap<Integer,String> liker = new HashMap<Integer, String>();
                                ArrayList<Integer> liker_ids = new ArrayList<Integer>();
                                for (int j = 0; j < arrLiker.length(); j++) {
                                    JSONObject jsonLiker = arrLiker.getJSONObject(j);
                                    liker_id = jsonLiker.isNull("user_id") ? 0 : jsonLiker.getInt("user_id");
                                    liker_path = jsonLiker.isNull("avatar_path") ? "" : jsonLiker.getString("avatar_path");
                                    liker_ids.add(j,liker_id);
                                    // Non-empty avatar paths are relative and get the root URL
                                    // plus /app/ in front. Empty paths are kept empty, so the
                                    // liker row skips that avatar.
                                    if(liker_path.length()>0){
                                        liker.put(liker_id,(Base.getRootUrl() + "/app/" + liker_path));
                                    }else{
                                        liker.put(liker_id,liker_path);
                                    }
                                    articleInfo.setLiker_ids(liker_ids);
                                    articleInfo.setLiker(liker);
                                }
                            }else{
                                articleInfo.setLiker_ids(new ArrayList<Integer>());
                                articleInfo.setLiker(new HashMap<Integer, String>());
                            }

                            // Comments keep server order. author_id and avatar_id are read with
                            // getInt and no default.
                            JSONArray jsonArrayComment = jsonResult.getJSONArray("comment_list");
                            List<CommentsInfo> listComments = new LinkedList<CommentsInfo>();
                            for (int i = 0; i < jsonArrayComment.length(); i++) {
                                CommentsInfo commentsInfo = new CommentsInfo();
                                JSONObject jsonComment = jsonArrayComment.getJSONObject(i);
                                // comment_id stays a string. The row click parses it to an int and
                                // ignores the tap when parsing fails.
                                commentsInfo.setComment_id(jsonComment.isNull("comment_id") ? "" : jsonComment.getString("comment_id"));
                                commentsInfo.setAuthor_id(jsonComment.getInt("author_id"));
                                commentsInfo.setComments_author(jsonComment.isNull("author") ? "" : jsonComment.getString("author"));
                                commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
                                // Non-null avatar paths get the root URL plus /app/ in front. Null
                                // becomes an empty path, which createCommentView treats as a
                                // built-in avatar.
                                commentsInfo.setComments_avatar_path(jsonComment.isNull("avatar_path") ? "" : Base.getRootUrl()+"/app/" + jsonComment.getString("avatar_path"));
                                // A missing datetime gets a fixed fallback timestamp, so
                                // handleDateTime always receives a value.
                                commentsInfo.setComments_datetime(jsonComment.isNull("datetime") ? "2014-12-12 12:12:12" : jsonComment.getString("datetime"));
                                commentsInfo.setComments_content(jsonComment.isNull("content") ? "" : jsonComment.getString("content"));
                                commentsInfo.setGender(jsonComment.isNull("gender") ? 0 : jsonComment.getInt("gender"));
                                commentsInfo.setRank(jsonComment.isNull("rank") ? 0 : jsonComment.getInt("rank"));
                                commentsInfo.setTo_id(jsonComment.isNull("to_id") ? 0 : jsonComment.getInt("to_id"));
                                commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment.getInt("to_user_id"));
                                commentsInfo.setTo_UserName(jsonComment.isNull("to_user_name") ? "" : jsonComment.getString("to_user_name"));

                                listComments.add(commentsInfo);
                            }
                            articleInfo.setListComments(listComments);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return articleInfo;
        }

        @Override
        protected void onPostExecute(ArticleListInfo result) {
            // Success replaces mArticleListInfo entirely, so local changes such as a recorded like
            // give way to the server's copy.
            if(result.getId()>0){
                mArticleListInfo = result;
                initBaseInfoShow();
                show_tt_loading_layout.setVisibility(View.GONE);
                show_tt_all_content_layout.setVisibility(View.VISIBLE);

                // The spacer is sized 300 ms later, once the newly visible content has been laid
                // out and add_comment_layout reports a height.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        int height = add_comment_layout.getHeight();
                        show_tt_all_comment_bottom_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    }
                }, 300);
            }else{
                // Any failed load shows a toast and closes the host activity.
                Toast.makeText(mContext,"贴贴数据加载失败",Toast.LENGTH_SHORT).show();
                if(mActivity != null){
                    mActivity.finish();
                }
            }
        }
    }
}
