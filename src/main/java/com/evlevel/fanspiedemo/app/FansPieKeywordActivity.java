/*
 * Shows the articles tagged with one keyword in a pull-to-refresh list, and lets the user comment
 * on, reply to and share those articles. Each pull starts a ListKeyWordTask, which fetches one
 * batch from the server, parses it into ArticleListInfo objects and hands them to
 * ListKeywordAdapter in onPostExecute. The id of the last article received becomes the cursor for
 * the next pull-up. One comment composer at the bottom serves both top-level comments and replies:
 * the show methods store the target article, comment and author in fields, and the publish click
 * sends them through AddArticleCommentTask. Its response listener then inserts the returned
 * comment into the matching list item.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListKeywordAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class FansPieKeywordActivity extends Activity {

    /**
     * Assigned in onCreate so other classes can call this activity's public methods, such as the
     * composer and refresh methods; it keeps pointing at the most recently created instance.
     */
    public static FansPieKeywordActivity instance;

    private MyApplication myApplication = null;
    private Context mContext;
    /**
     * Keyword whose articles are listed; sent as kw_id on every load and forced to the front of
     * each article's keyword list when the server omits it. Stays 0 when the launching intent has
     * no extras.
     */
    private int mKeyId;
    private String mKeyword_value;
    private RelativeLayout show_no_network;
    private TextView keyword_action_bar_title;
    private RelativeLayout keyword_back_btn;
    private RelativeLayout keyword_camera;
    private ListKeywordAdapter mListKeywordAdapter;
    private PullToRefreshListView mListView;
    private PullToRefreshTypeInfo mType;
    /**
     * Paging cursor: 0 asks for the newest batch, otherwise it holds the id of the last article of
     * the latest non-empty batch and is sent as article_id on the next load.
     */
    private int mKeyWordPage = 0;

    /**
     * Never null after init, so status checks on it need no null guard in addItemToTopicContainer;
     * a finished task is replaced rather than re-executed.
     */
    private ListKeyWordTask listKeyWordTask;
    private RelativeLayout add_comment_parent_layout,add_comment_space_layout;
    private TextView add_comment_publish_btn;
    private EditText add_comment_content_edit;
    /**
     * Target of the next publish: article id, the comment being replied to and that comment's
     * author. Both reply ids are 0 for a top-level comment.
     */
    private int pre_article_id,re_comment_id,re_author_id;
    /**
     * Time of the last dispatched comment; seeded in init, so even the first publish is throttled
     * relative to when the screen opened.
     */
    private Long preCommentTime;
    /**
     * Slide-up-and-fade-in used to bring the camera button back after the composer closes; built
     * once by creationBtnAnimation.
     */
    private AnimationSet showCameraAnimation;
    private InputMethodManager imm;
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private SharedPreferences localUserSP = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans_pie_keyword);
        mContext = this;
        instance = this;

        init();
    }

    /**
     * Wires views and listeners, then starts the first load only when a connection exists. It must
     * run after setContentView, because every findViewById here depends on that layout.
     */
    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        myApplication = (MyApplication) getApplication();
        localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras mKeyId stays 0 and mKeyword_value stays null, so the title shows no
        // keyword and loads ask for kw_id 0.
        if(bundle != null){
            mKeyId = bundle.getInt("keyword_id");
            mKeyword_value = bundle.getString("keyword_value","");
        }
        preCommentTime = System.currentTimeMillis();
        add_comment_parent_layout = (RelativeLayout) findViewById(R.id.add_comment_parent_layout);
        add_comment_space_layout = (RelativeLayout) findViewById(R.id.add_comment_space_layout);
        add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);
        add_comment_content_edit = (EditText)findViewById(R.id.add_comment_content_edit);

        keyword_camera = (RelativeLayout) findViewById(R.id.keyword_btn_camera);
        keyword_action_bar_title = (TextView) findViewById(R.id.keyword_action_bar_title);
        keyword_back_btn = (RelativeLayout) findViewById(R.id.keyword_back_btn);
        show_no_network = (RelativeLayout) findViewById(R.id.keyword_no_network);
        // The adapter receives the keyword id only here; a later setKeyId does not reach it.
        mListKeywordAdapter = new ListKeywordAdapter(mContext,mKeyId);
        mListView = (PullToRefreshListView) findViewById(R.id.keyword_pull_to_refresh_list);
        // Only pull-down is allowed until the first batch arrives; onPostExecute switches to BOTH
        // once the adapter holds items.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setAdapter(mListKeywordAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from the newest articles, so the cursor is reset
                // before the load and the batch is added at the top.
                mKeyWordPage = 0;
                addItemToTopicContainer(mContext, mKeyWordPage ,PullToRefreshTypeInfo.PULL_DOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up continues from the id of the last article already loaded.
                addItemToTopicContainer(mContext, mKeyWordPage ,PullToRefreshTypeInfo.PULL_UP);
            }
        });
        // Placeholder that is never executed: its PENDING status lets the first
        // addItemToTopicContainer call pass the RUNNING check and replace it.
        listKeyWordTask = new ListKeyWordTask(mContext,0,PullToRefreshTypeInfo.PULL_DOWN);

        // Offline, the no-network banner is shown and pulling is disabled, so nothing loads until
        // the activity is recreated or refreshKeyWordDetail is called.
        if (!Helper.checkConnection(mContext)) {
            show_no_network.setVisibility(View.VISIBLE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            show_no_network.setVisibility(View.GONE);
            refreshKeyWordDetail();
        }
        keyword_action_bar_title.setText(mKeyword_value);
        creationBtnAnimation();
        setCommentBtnClick();
        initBtnClick();
    }

    private void initBtnClick(){
        keyword_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A load still in flight is cancelled so its onPostExecute does not touch this
                // activity after finish.
                if (listKeyWordTask != null && listKeyWordTask.getStatus() == AsyncTask.Status.RUNNING) {
                    listKeyWordTask.cancel(true);
                }
                // The keyboard may still be open from the comment composer; it is hidden before
                // the activity closes.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    add_comment_content_edit.clearFocus();
                }
                finish();
            }
        });
    }

    //关键词页面的刷新
    public void refreshKeyWordDetail() {
        // Cancels any running load, then after 500 ms puts the list into its refreshing state. The
        // pull-to-refresh library reports that to the OnRefreshListener2 set in init, so the
        // actual load goes through onPullDownToRefresh.
        if (mListView != null && listKeyWordTask != null) {
            if (listKeyWordTask.getStatus() == AsyncTask.Status.RUNNING) {
                listKeyWordTask.cancel(true);
            }
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setRefreshing();
                }
            }, 500);
        }
    }

    //设置keyword_id
    public void setKeyId(int key_id){
        // Only later loads use the new id, as kw_id and in the keyword ordering; items already in
        // the adapter are not reloaded.
        this.mKeyId = key_id;
    }

    // 加载关键词文章列表
    private void addItemToTopicContainer(Context context, int page, int type) {
        // While a load is running, further pulls are ignored instead of queued, so two batches can
        // never be merged out of order.
        if (listKeyWordTask.getStatus() != AsyncTask.Status.RUNNING) {
            listKeyWordTask = new ListKeyWordTask(context, page, type);
            listKeyWordTask.execute();
        }
    }

    public AsyncTask getListKeyWordTask() {
        return listKeyWordTask != null ? listKeyWordTask : null;
    }

    public void refreshData() {
        mListKeywordAdapter.notifyDataSetChanged();
    }

    public ArticleListInfo getItemByArticleId(int article_id){
        // Non-positive ids short-circuit to null without asking the adapter.
        return article_id > 0 ? mListKeywordAdapter.getItemByArticleId(article_id) : null;
    }

    public void updateListKeyWordData(int author_id, int type) {
        // Forwards to the adapter's updateItem; a call before init has built the adapter does
        // nothing.
        if (mListKeywordAdapter != null) {
            mListKeywordAdapter.updateItem(author_id, type);
        }
    }

    // 用任务来获取关键词文章数据
    private class ListKeyWordTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        /**
         * The task keeps its own page and pull type, so a later change to mKeyWordPage does not
         * affect a request already running.
         */
        private Context mContext;
        private int mTaskPage, type;
        ArticleListInfo mArticleInfo = new ArticleListInfo();

        public ListKeyWordTask(Context context, int page, int type) {
            mContext = context;
            mTaskPage = page;
            this.type = type;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            // Stays an empty list when there is no connection. It becomes null when the server
            // reply is missing or reports failure, and keeps the items parsed so far when a
            // JSONException stops parsing.
            List<ArticleListInfo> topicList = new LinkedList<ArticleListInfo>();
            boolean checkConnection = Helper.checkConnection(mContext);
            JSONObject jsonHttpBody;
            try {
                if (checkConnection) {
                    jsonHttpBody = new JSONObject();
                    // The cursor travels as article_id; with 0 the server is asked for the first
                    // page.
                    jsonHttpBody.put("article_id", mTaskPage);
                    jsonHttpBody.put("kw_id", mKeyId);

                    // The stored login cookie, when present, is attached so the server can fill
                    // per-user fields such as has_liked and the is_m_friend and is_friend_m flags.
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null){
                        HttpUtil.setHttpHead("Cookie",cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The whole JSON body is URL-encoded into the single value query parameter of
                    // a GET request.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_keyword_article?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");

                    if (strResult == null) {
                        topicList = null;
                    } else {
                        // A reply whose status is false becomes null, which onPostExecute treats
                        // as a hard failure and closes the screen.
                        JSONObject jsonObject = new JSONObject(strResult);
                        // 成功获取数据不提示
                        if (jsonObject.getBoolean("status") == false) {
                            topicList = null;
                        } else {
                            JSONArray jsonArrayList = jsonObject.getJSONArray("result");

                            // 如果用户已登陆或者不是游客
                            if(myApplication.isLogin() || !myApplication.isVisitor()){
                                mArticleInfo.setAuthor(localUserSP.getString("nickname", null));
                                mArticleInfo.setAuthor_avatar(localUserSP.getString("avatar_path", null));
                                mArticleInfo.setAuthor_gender(localUserSP.getInt("gender", 0));
                            }
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                JSONObject jsonArticle = jsonArrayList.getJSONObject(i);

                                // Each item also copies the envelope's status, error and the raw
                                // result text.
                                articleListInfo.setStatus(jsonObject.isNull("status") ? false : jsonObject.getBoolean("status"));
                                articleListInfo.setError(jsonObject.isNull("error") ? "" : jsonObject.getString("error"));
                                articleListInfo.setResult(jsonObject.isNull("result") ? "" : jsonObject.getString("result"));

                                articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
                                articleListInfo.setType(jsonArticle.isNull("type") ? 0 : jsonArticle.getInt("type"));
                                articleListInfo.setTitle(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
                                articleListInfo.setAuthor(jsonArticle.isNull("author")?"":jsonArticle.getString("author"));
                                articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender")?0:jsonArticle.getInt("author_gender"));
                                articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank")?0:jsonArticle.getInt("author_rank"));
                                articleListInfo.setDatetime(jsonArticle.isNull("datetime") ? "" : jsonArticle.getString("datetime"));
                                articleListInfo.setThumb_path(jsonArticle.isNull("thumb_image") ? "" : jsonArticle.getString("thumb_image"));
                                articleListInfo.setDescription(jsonArticle.isNull("description") ? "" : jsonArticle.getString("description"));
                                articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
                                articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0 : jsonArticle.getInt("like_count"));
                                articleListInfo.setRead_count(jsonArticle.isNull("read_count") ? 0 : jsonArticle.getInt("read_count"));
                                articleListInfo.setIsLiked((jsonArticle.isNull("has_liked")) ? false : jsonArticle.getBoolean("has_liked"));
                                articleListInfo.setHot_topic((jsonArticle.isNull("hot")) ? false : jsonArticle.getBoolean("hot"));
                                articleListInfo.setAuthor_id(jsonArticle.isNull("author_user_id") ? 0 : jsonArticle.getInt("author_user_id"));
                                // A missing kind defaults to 3, unlike the other numeric fields,
                                // which default to 0.
                                articleListInfo.setKind(jsonArticle.isNull("kind")?3:jsonArticle.getInt("kind"));
                                articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path") ? "" : jsonArticle.getString("author_avatar_path"));

                                // is_m_friend is read as whether the user follows the author and
                                // is_friend_m as whether the author follows the user. For example,
                                // fans 1 and follow 0 give a difference of 1 and so my_fans, while
                                // 1 and 1 give a sum of 2 and so friend. Values outside 0 and 1
                                // that match no branch leave the friendship unset.
                                int myFollow = jsonArticle.isNull("is_m_friend") ? 0 : jsonArticle.getInt("is_m_friend");
                                int myFans = jsonArticle.isNull("is_friend_m") ? 0 : jsonArticle.getInt("is_friend_m");
                                // none
                                if (myFans + myFollow == 0) {
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.stranger);
                                } else if (myFans - myFollow == 1) {
                                    // follower (m following)
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_fans);
                                } else if (myFans - myFollow == -1) {
                                    // following (my follower)
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
                                } else if (myFans + myFollow == 2){
                                    // both
                                    articleListInfo.setFriendship(ArticleTypeInfo.Friendship.friend);
                                }

                                // getJSONArray throws when keyword_list is absent, which ends
                                // parsing for the whole batch and returns only the articles
                                // already added.
                                JSONArray arrKeyword = jsonArticle.getJSONArray("keyword_list");
                                if(arrKeyword.length() > 0) {
                                    HashMap<Integer, String> keyWordMap = new HashMap<Integer, String>();
                                    ArrayList<Integer> keyword_ids = new ArrayList<Integer>();
                                    // The first loop only decides whether the current keyword is
                                    // among the article's keywords, so the second loop knows
                                    // whether to keep the list as sent or to rewrite its first
                                    // slot.
                                    boolean isExistKeyId = false;
                                    //先判断List中是否存在KeywordId
                                    int n;
                                    JSONObject jsonKeyword;
                                    for (n = 0; n < arrKeyword.length(); n++){
                                        int keyword_id;
                                        jsonKeyword = arrKeyword.getJSONObject(n);
                                        keyword_id = (jsonKeyword.isNull("kw_id")) ? 0 : jsonKeyword.getInt("kw_id");
                                        if(mKeyId == keyword_id){
                                            isExistKeyId = true;
                                            break;
                                        }
                                    }

                                    // When the keyword is present, every entry is copied in server
                                    // order. Otherwise slot 0 is replaced by the current keyword
                                    // and the server's first entry is dropped. For example, with
                                    // current keyword 7 and a server list of ids 3 and 5, the
                                    // result is ids 7 and 5. A repeated id keeps both list entries
                                    // but only the last text in the map.
                                    for (n = 0; n < arrKeyword.length(); n++){
                                        int keyword_id;
                                        String keyword_value;
                                        if(isExistKeyId){
                                            jsonKeyword = arrKeyword.getJSONObject(n);
                                            keyword_id = (jsonKeyword.isNull("kw_id")) ? 0 : jsonKeyword.getInt("kw_id");
                                            keyword_ids.add(n,keyword_id);
                                            keyword_value = (jsonKeyword.isNull("key_word")) ? "" : jsonKeyword.getString("key_word");
                                            keyWordMap.put(keyword_id, keyword_value);
                                            articleListInfo.setKeyWord_ids(keyword_ids);
                                            articleListInfo.setKeyWordMap(keyWordMap);
                                        }
                                        else{
                                            // Slot 0 uses mKeyword_value from the intent, so the
                                            // page's own keyword always leads the article's tags.
                                            if(n == 0){
                                                keyword_ids.add(n,mKeyId);
                                                keyWordMap.put(mKeyId, mKeyword_value);
                                                articleListInfo.setKeyWord_ids(keyword_ids);
                                                articleListInfo.setKeyWordMap(keyWordMap);
                                            }else{
                                                JSONObject jsonKeyword1 = arrKeyword.getJSONObject(n);
                                                keyword_id = (jsonKeyword1.isNull("kw_id")) ? 0 : jsonKeyword1.getInt("kw_id");
                                                keyword_ids.add(n, keyword_id);
                                                keyword_value = (jsonKeyword1.isNull("key_word")) ? "" : jsonKeyword1.getString("key_word");
                                                keyWordMap.put(keyword_id, keyword_value);
                                                articleListInfo.setKeyWord_ids(keyword_ids);
                                                articleListInfo.setKeyWordMap(keyWordMap);
                                            }
                                        }
                                    }
                                }else{
                                    articleListInfo.setKeyWord_ids(new ArrayList<Integer>());
                                    articleListInfo.setKeyWordMap(new HashMap<Integer, String>());

                                }
                                // Like keyword_list, a missing liked_user array throws and stops
                                // parsing of the batch.
                                JSONArray arrLiker = jsonArticle.getJSONArray("liked_user");
                                if (arrLiker.length() > 0) {
                                    HashMap<Integer, String> liker = new HashMap<Integer, String>();
                                    ArrayList<Integer> liker_ids = new ArrayList<Integer>();
                                    for (int j = 0; j < arrLiker.length(); j++) {
                                        int liker_id;
                                        String liker_path;
                                        JSONObject jsonLiker = arrLiker.getJSONObject(j);
                                        liker_id = (jsonLiker.isNull("user_id")) ? 0 : jsonLiker.getInt("user_id");
                                        liker_path = (jsonLiker.isNull("avatar_path")) ? "" : jsonLiker.getString("avatar_path");
                                        liker_ids.add(j, liker_id);
                                        // Non-empty avatar paths are made absolute under the app
                                        // root; an empty path is stored as an empty string so the
                                        // adapter can tell that no avatar exists.
                                        if (liker_path.length() > 0) {
                                            liker.put(liker_id, Base.getRootUrl() + "/app/" + liker_path);
                                        } else
                                            liker.put(liker_id, liker_path);
                                        articleListInfo.setLiker_ids(liker_ids);
                                        articleListInfo.setLiker(liker);
                                    }
                                }else{
                                    articleListInfo.setLiker_ids(new ArrayList<Integer>());
                                    articleListInfo.setLiker(new HashMap<Integer, String>());
                                }

                                // comment_list is read as a string and reparsed. Every comment
                                // field except the three to_ fields is required, so a missing one
                                // throws and ends the batch.
                                JSONArray jsonArrayComment = new JSONArray(jsonArticle.getString("comment_list"));
                                List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
                                for (int j = 0; j < jsonArrayComment.length(); j++) {
                                    CommentsInfo commentsInfo = new CommentsInfo();
                                    JSONObject jsonComment = jsonArrayComment.getJSONObject(j);
                                    commentsInfo.setComment_id(jsonComment.getString("comment_id"));
                                    commentsInfo.setComments_author(jsonComment.getString("author"));
                                    commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
                                    commentsInfo.setAuthor_id(jsonComment.getInt("author_id"));
                                    commentsInfo.setComments_datetime(jsonComment.getString("datetime"));
                                    commentsInfo.setComments_content(jsonComment.getString("content"));
                                    commentsInfo.setGender(jsonComment.getInt("gender"));
                                    commentsInfo.setRank(jsonComment.getInt("rank"));
                                    commentsInfo.setTo_id(jsonComment.isNull("to_id") ? 0 : jsonComment.getInt("to_id"));
                                    commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment.getInt("to_user_id"));
                                    commentsInfo.setTo_UserName(jsonComment.isNull("to_user_name") ? "" : jsonComment.getString("to_user_name"));

                                    listComments.add(commentsInfo);
                                }
                                articleListInfo.setListComments(listComments);
                                topicList.add(articleListInfo);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only logged; the partially filled list is still returned, so a
                // malformed article drops itself and every later article in the batch without
                // showing an error.
                e.printStackTrace();
            }
            return topicList;
        }

        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {
            // Null means the server could not be reached or refused the request; the page gives up
            // and closes instead of showing an empty list.
            if (result == null) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
                mListView.onRefreshComplete();
                finish();
            } else {
                if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                    if (result.size() > 0) {
                        mListKeywordAdapter.addItemFirst(result);
                        // The cursor advances to the last article id so the next pull-up requests
                        // the articles after it.
                        mKeyWordPage = result.get(result.size() - 1).getId();
                    } else {
                        mListView.onRefreshComplete();
                        // After an empty pull-down that began at page 0, this return is skipped
                        // and the code falls through, so the list mode is recomputed.
                        if (mKeyWordPage != 0) return;
                    }
                } else if (type == PullToRefreshTypeInfo.PULL_UP) {
                    if (result.size() > 0) {
                        mListKeywordAdapter.addItemLast(result);
                        mKeyWordPage = result.get(result.size() - 1).getId();
                    } else {
                        // With no connection the toast is shown and the code falls through to
                        // finish the refresh normally.
                        if (!Helper.checkConnection(mContext)) {
                            Toast.makeText(mContext, getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                            mListView.onRefreshComplete();
                            // When the server has no more items, an empty pull-up returns early,
                            // because the list is unchanged and the refresh is already complete.
                            if (mKeyWordPage != 0) return;
                        }
                    }
                }
                // Reached after any non-empty batch and after the empty cases that did not return.
                // It also recomputes the pull mode so that pull-up loading is offered only when
                // there is something to continue from.
                mListKeywordAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                if (mListKeywordAdapter.getKeywordListSize() == 0) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }
    }

    //创建分享按钮动画
    private void creationBtnAnimation(){
        // Shares its duration across both child animations. The button moves from 150 px below its
        // place up to its place while fading in, over 500 ms.
        AnimationSet showCameraAnimation = new AnimationSet(true);
        TranslateAnimation cameraAnimationShow = new TranslateAnimation(
                0.0f, 0, 150,0);
        AlphaAnimation cameraAnimationShow1 = new AlphaAnimation(0.0f, 1.0f);
        showCameraAnimation.setDuration(500);
        showCameraAnimation.addAnimation(cameraAnimationShow);
        showCameraAnimation.addAnimation(cameraAnimationShow1);
        showCameraAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation leaves the button in its laid-out position with
                // no transformation still attached.
                keyword_camera.clearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.showCameraAnimation = showCameraAnimation;
    }

    //按钮消失，无动画
    public void setCameraVisibility(boolean isVisibility){
        if(isVisibility){
            ;
        }else{
            // The camera button is hidden while the composer is open; only the slide-in animation
            // brings it back.
            keyword_camera.setVisibility(View.GONE);
        }
    }

    public void setShowAddCommentLayout(int articleId){
        setCameraVisibility(false);
        // A draft is kept when the composer reopens for the same article and discarded when the
        // target article changes.
        if(articleId != pre_article_id){
            add_comment_content_edit.setText("");
        }
        add_comment_content_edit.setHint("添加评论");
        this.pre_article_id = articleId;
        // Both reply ids are zeroed so a publish after a previous reply is sent as a top-level
        // comment.
        re_author_id = 0;
        re_comment_id = 0;
        add_comment_parent_layout.setVisibility(View.VISIBLE);
        add_comment_parent_layout.requestFocus();
        imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
    }

    public void setShowReplyLayout(int article_id, int comment_id,int author_id, String author_name){
        setCameraVisibility(false);
        if(article_id != pre_article_id){
            add_comment_content_edit.setText("");
        }
        // The reply hint is set only for a known author with a non-empty name, and otherwise the
        // previous hint stays. author_name must not be null, because its length is read.
        if(author_id > 0 && author_name.length() > 0){
            add_comment_content_edit.setHint("回复" + author_name);
        }
        pre_article_id = article_id;
        // These ids are read by the publish click, so they must be set before the user can press
        // publish.
        re_author_id = author_id;
        re_comment_id = comment_id;
        add_comment_parent_layout.setVisibility(View.VISIBLE);
        add_comment_parent_layout.requestFocus();
        imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
    }

    //更新评论
    public void updateLeftAdapterForComment(int article_id , CommentsInfo commentsInfo){
        ArticleListInfo articleListInfo = getItemByArticleId(article_id);
        List<CommentsInfo> listComments = articleListInfo.getListComments();
        if(listComments != null) {
            // The new comment is inserted at index comment_count, or at the end of the list when
            // the list holds fewer comments. article_id must match an article in the adapter.
            listComments.add(Math.min(articleListInfo.getComment_count(), listComments.size()), commentsInfo);
            // The count is raised only when the article already has a comment list; the view is
            // refreshed either way.
            articleListInfo.setComment_count(articleListInfo.getComment_count() + 1);
        }
        refreshData();
    }

    /**
     * On success the returned comment is added to the article that was targeted when the composer
     * opened, and the composer is reset and closed. OnError leaves the composer open with the
     * draft intact.
     */
    private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {
        @Override
        public void OnResponse(CommentsInfo commentsInfo) {
            updateLeftAdapterForComment(pre_article_id, commentsInfo);
            add_comment_content_edit.setHint("添加评论");
            add_comment_content_edit.setText("");
            add_comment_parent_layout.setVisibility(View.GONE);
            add_comment_content_edit.clearFocus();
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
            // Plays the slide-in that brings back the camera button hidden when the composer
            // opened.
            keyword_camera.startAnimation(showCameraAnimation);
        }
        @Override
        public void OnError(String errorMsg) {
        }
    };

    //为界面添加评论初始化事件
    private void setCommentBtnClick(){
        add_comment_space_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the space outside the composer closes it and hides the keyboard but
                // keeps the typed text for the next open on the same article.
                add_comment_parent_layout.setVisibility(v.GONE);
                add_comment_content_edit.clearFocus();
                imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
                keyword_camera.startAnimation(showCameraAnimation);
            }
        });
        add_comment_publish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed first, so input made only of spaces counts as
                // empty.
                String content = add_comment_content_edit.getText().toString().trim();
                Long nowTime = System.currentTimeMillis();
                if (content.length() == 0)
                    Toast.makeText(mContext, R.string.tips_input_is_empty, Toast.LENGTH_SHORT).show();
                else {
                    // Publishes closer than 3000 ms apart are rejected. For example, a tap at 2000
                    // ms after the previous dispatch gives 2000 < 3000, so a toast is shown and
                    // nothing is sent.
                    if (nowTime - preCommentTime < 3000) {
                        Toast.makeText(mContext, R.string.tips_input_is_frequently, Toast.LENGTH_SHORT).show();
                    } else {
                        // Uses the article and reply ids stored by setShowAddCommentLayout or
                        // setShowReplyLayout; the result arrives in mAddArticleCommentListener.
                        AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(mContext, pre_article_id, re_comment_id, re_author_id, content);
                        addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
                        addArticleCommentTask.taskExecute();
                        // The throttle timestamp moves when the request is dispatched, not when it
                        // succeeds, so a failed send still blocks retries for 3 seconds.
                        preCommentTime = nowTime;
                        // TalkingData event
                        TCAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
                        // 友盟event
                        MobclickAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
                    }
                }
            }
        });
    }

    //文章的分享
    public void deal_with_umeng_share(int diyId, String title, Drawable drawable) {
        // The shared link points to the server's forward page for this article id.
        String web_url = Base.getRootUrl() +"/webApp/forward.html?id=" + diyId;
        Bitmap bm = null;
        // For a TransitionDrawable, layer 1, the layer the transition ends on, is used and cast to
        // BitmapDrawable; if that layer is null, no bitmap is passed to the dialog.
        if (drawable instanceof TransitionDrawable) {
            Drawable d = ((TransitionDrawable) drawable).getDrawable(1);
            if (d != null) {
                BitmapDrawable bd = (BitmapDrawable) d;
                bm = bd.getBitmap();
            }
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bm = bitmapDrawable.getBitmap();
        } else {
            // Any other drawable type, including null, falls back to the bundled share_icon
            // resource.
            bm = BitmapFactory.decodeResource(
                    this.getResources(),
                    R.drawable.share_icon);
        }
        // A null or blank title is replaced by a fixed default title so the dialog never shares an
        // empty one.
        String share_title = title == null || title.trim().length() == 0 ? "元气弹" : title;
        RetweetDialog retweetDialog = new RetweetDialog(FansPieKeywordActivity.this);
        retweetDialog.setShareContent(diyId, share_title, web_url, bm);
        retweetDialog.showDialog();
    }
}
