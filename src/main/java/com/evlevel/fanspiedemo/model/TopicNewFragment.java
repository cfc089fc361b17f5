/*
 * Shows a paged, pull-to-refresh list of articles for either a topic (theme) or a single user,
 * inside a support Fragment. init runs once the activity exists: it wires the list, adapter and
 * refresh listener, then starts the first load. Every load runs through ListTopicDetailTask, whose
 * doInBackground builds a JSON query, fetches one page and parses it, and whose onPostExecute
 * merges the page into the shared adapter and sets the list's pull mode. The listener and the task
 * share the field mTopicPage: pull-up raises it before a request, and the task lowers it again
 * when that page brings nothing. The public refresh and delete methods push single-item changes
 * into the adapter without reloading.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListNewTopicDetailAdapter;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host code sets topic_id, centerUserId and fragmentType through the setters. init and each task
 * read them when a load starts, so for the first page they must be set before onActivityCreated
 * runs.
 */
public class TopicNewFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores its string argument.
     */
    private static final String ARG_PARAM1 = "topicNewFragment";

    /**
     * Sent as theme_id for topic lists. When it is above 0, every parsed article gets source-show
     * flag 0; otherwise the flag is 1.
     */
    private int topic_id;
    /**
     * When above 0, this id is used ahead of the host activities' user ids and switches requests
     * to the user article endpoint.
     */
    private int centerUserId;
    private Context mContext;
    private View rootView;
    private FrameLayout home_topic_detail_content;
    private TextView no_net_work_layout;
    private RelativeLayout topic_new_loading_layout;
    private RelativeLayout no_content_rl;
    private PullToRefreshListView mListView;
    private ListNewTopicDetailAdapter mTopicDetailAdapter;
    private ListTopicDetailTask listTopicDetailTask;
    private MyApplication myApplication;
    /**
     * Index of the newest page requested. Pull-down resets it to 0, and pull-up raises it before
     * the request. onPostExecute lowers it again after a pull-up that returned nothing, and it
     * only does so when the value is above 0.
     */
    private int mTopicPage = 0;
    private String topic_title;
    /**
     * Sent as the view parameter of theme requests only; user list requests never include it.
     */
    private int fragmentType;

    public TopicNewFragment() {

    }

    /**
     * Wraps the argument in a Bundle via setArguments, so the value is restored if the system
     * recreates the fragment.
     */
    public static TopicNewFragment newInstance(String categoryNumber) {
        TopicNewFragment fragment = new TopicNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and returned again when the fragment's view is recreated.
        // Views looked up by init therefore stay the same objects, and the existing adapter can be
        // attached to them again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_new_topic,container,false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity serves as context for the application object, the adapter and the
        // connectivity checks, so init runs here rather than in onCreateView.
        mContext = getActivity();
        init();
    }

    private void init(){
        myApplication = (MyApplication)mContext.getApplicationContext();
        home_topic_detail_content = (FrameLayout)rootView.findViewById(R.id.home_topic_detail_content);
        no_net_work_layout = (TextView)rootView.findViewById(R.id.no_net_work_layout);
        topic_new_loading_layout = (RelativeLayout)rootView.findViewById(R.id.topic_new_loading_layout);
        no_content_rl = (RelativeLayout)rootView.findViewById(R.id.no_content_rl);
        mListView = (PullToRefreshListView)rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // A new list starts with pull-up paging only. onPostExecute changes the mode once results
        // arrive. A recreated view keeps the adapter and its loaded items.
        boolean keepItems = mTopicDetailAdapter != null && mTopicDetailAdapter.getCount() > 0;
        if (!keepItems) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mTopicDetailAdapter = new ListNewTopicDetailAdapter(mContext,CategoryInfo.CATEGORY_73);
        }
        mListView.setAdapter(mTopicDetailAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 0. The page is reset even when
                // addItemToTopicContainer drops the request because a task is still running.
                mTopicPage = 0;
                addItemToTopicContainer(mContext, mTopicPage, PullToRefreshTypeInfo.PULL_DOWN,getFragmentType());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The running check comes before ++mTopicPage, so an ignored pull-up does not
                // advance the page. For example, at page 1 with a task still running, the page
                // stays 1 instead of becoming 2.
                if (listTopicDetailTask == null || listTopicDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
                    addItemToTopicContainer(mContext,++mTopicPage,PullToRefreshTypeInfo.PULL_UP,getFragmentType());
                }
            }
        });

        if (keepItems) {
            //loaded items are kept, no reload
        }else if (!Helper.checkConnection(mContext)) {
            // With no connection and no kept items, only the no-network notice is shown and no
            // task starts. A later pull on the list can still start one.
            no_net_work_layout.setVisibility(View.VISIBLE);
            topic_new_loading_layout.setVisibility(View.GONE);
        }else{
            topic_new_loading_layout.setVisibility(View.VISIBLE);
            // The first load fetches page 0 as a pull-down, so onPostExecute hands its items to
            // addItemFirst.
            listTopicDetailTask = new ListTopicDetailTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0,getFragmentType());
            listTopicDetailTask.execute();
        }
    }

    /**
     * Starts a task for the given page unless the current task is running. When the request is
     * ignored, the caller's page value is left as it is.
     */
    private void addItemToTopicContainer(Context context, int page, int type,int fragmentType) {
        if(listTopicDetailTask != null &&listTopicDetailTask.getStatus() == AsyncTask.Status.RUNNING){
            //ignore ,do nothing
        }else{
            listTopicDetailTask = new ListTopicDetailTask(context, type, page,fragmentType);
            listTopicDetailTask.execute();
        }
    }

    /**
     * Shows the loading overlay first. It then reloads page 0 only when a task has already been
     * created and is no longer running. mTopicPage is not reset here.
     */
    public void refreshData(int fragmentType){
        if(topic_new_loading_layout !=null &&topic_new_loading_layout.getVisibility() != View.VISIBLE){
            topic_new_loading_layout.setVisibility(View.VISIBLE);
        }

        if (listTopicDetailTask != null && listTopicDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
            listTopicDetailTask = new ListTopicDetailTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0,fragmentType);
            listTopicDetailTask.execute();
        }
    }

    /**
     * @todo 更新头像
     * **/
    public void updateAvatar(String url) {
        // This and the other forwarding methods below do nothing until init has created the
        // adapter. Calls made before onActivityCreated are dropped.
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.updateAvatar(url);
        }
    }

    /**
     * @todo 刷新该话题下的TT列表
     * **/
    public void refreshTopicTTData(int fragmentType) {
        // Unlike refreshData, this starts a page-0 pull-down even when no task exists yet, and it
        // leaves the loading overlay untouched.
        if(listTopicDetailTask != null && listTopicDetailTask.getStatus() == AsyncTask.Status.RUNNING){
            //ignore ,do nothing
        }else{
            listTopicDetailTask = new ListTopicDetailTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0,fragmentType);
            listTopicDetailTask.execute();
        }
    }

    /**
     * @todo 刷新赞或踩
     * **/
    public void refreshLikeOrDisLike(int tt_id, int likeOrDislike) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.updateLikeItem(tt_id, likeOrDislike);
        }
    }

    /**
     * @todo 删除该行item
     * **/
    public void delArticleItem(int tt_id) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.removeSpecialData(tt_id);
        }
    }

    /**
     * @todo 刷新列表中的关注、好友关系
     * **/
    public void refreshFriendShip(int authorId, int friendship) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.updateFriendShipItem(authorId, friendship);
        }
    }

    /**
     * @todo 添加或解除管理员权限
     * **/
    public void refreshTopicManager(int userId, int topicId, int type) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.addOrRemoveManagerRefresh(userId, topicId, type);
        }
    }

    /**
     * @todo 刷新列表中某TT的分享数
     * **/
    public void refreshShareCount(int tt_id) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.updateShareItem(tt_id);
        }
    }

    /**
     * @todo 刷新列表中某TT的评论数
     * **/
    public void refreshCommentCount(int tt_id, int commentCount) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.updateCommentItem(tt_id, commentCount);
        }
    }

    /**
     * @todo 刷新神评论的赞或踩
     * **/
    public void refreshGodCommentLike(int tt_id, int likeOrDislike) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.updateGodCommentItem(tt_id, likeOrDislike);
        }
    }

    /**
     * @todo 更新列表中的该作者的所有TT，删除
     * **/
    public void delBlackUserAllTT(int author_id) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.removeUserArticle(author_id);
        }
    }

    /**
     * @todo 删除该作者的所有神评论
     * **/
    public void removeAllGodComment(int author_id) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.removeGodComment(author_id);
        }
    }

    /**
     * @todo 更新列表中的该作者的所有TT，加入/移除黑名单
     * **/
    public void refreshBUStatus(int author_id, int status) {
        if (mTopicDetailAdapter != null) {
            mTopicDetailAdapter.blackUserStatus(author_id, status);
        }
    }

    public int getTopicId() {
        return topic_id;
    }

    public void setTopicId(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public int getCenterUserId() {
        return centerUserId;
    }

    public void setCenterUserId(int centerUserId) {
        this.centerUserId = centerUserId;
    }

    public ListTopicDetailTask getListTopicDetailTask() {
        return listTopicDetailTask;
    }

    public void setListTopicDetailTask(ListTopicDetailTask listTopicDetailTask) {
        this.listTopicDetailTask = listTopicDetailTask;
    }

    /**
     * Loads one page off the UI thread, then applies it on the UI thread. It reads and writes the
     * fragment's fields directly (topic_id, centerUserId, mTopicPage, the views and the adapter),
     * so every task shares that state with the fragment.
     */
    private class ListTopicDetailTask extends AsyncTask<String,Integer,List<ArticleListInfo>> {

        /**
         * Shadows the fragment's mContext: inside this class, every use of mContext refers to the
         * context passed to the constructor.
         */
        private Context mContext;
        /**
         * The page index is fixed at creation, so later changes to mTopicPage do not alter what
         * this task requests.
         */
        private int mTaskPage;
        /**
         * PULL_DOWN or PULL_UP. It decides whether results go to the front or the end of the
         * adapter, and whether onPostExecute rolls the page back.
         */
        private int type;
        private int fragmentType;

        public ListTopicDetailTask(Context context,int type,int page,int fragmentType){
            this.mContext = context;
            this.mTaskPage = page;
            this.type = type;
            this.fragmentType = fragmentType;
        }

        @Override
        protected List<ArticleListInfo> doInBackground(String... strings) {
            // The list stays empty when offline, when the response string is null, when status is
            // false, or when the result array is empty. onPostExecute treats an empty list as no
            // data.
            List<ArticleListInfo> topicList = new LinkedList<>();
            boolean isConnected = Helper.checkConnection(mContext);
            int userId = 0;
            try{
                if(isConnected){
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("page", mTaskPage);

                    // The user id comes from centerUserId first, then the person activity, then
                    // the user center activity. isInstance on the context's class is false for a
                    // null instance, so each activity branch applies only when its static instance
                    // is an instance of the host's class. A theme query with view and theme_id is
                    // sent only when none of these gives an id above 0.
                    if(getCenterUserId() > 0){
                        jsonHttpBody.put("user_id", getCenterUserId());
                        userId = getCenterUserId();
                    }else if(mContext.getClass().isInstance(FansPiePersonActivity.instance)&&
                            FansPiePersonActivity.instance != null &&
                            FansPiePersonActivity.instance.getUserId() > 0){
                        jsonHttpBody.put("user_id",FansPiePersonActivity.instance.getUserId());
                        userId = FansPiePersonActivity.instance.getUserId();
                    }else if(mContext.getClass().isInstance(FansPieUserCenterActivity.instance)&&
                            FansPieUserCenterActivity.instance != null &&
                            FansPieUserCenterActivity.instance.getOtherUserId() > 0){
                        jsonHttpBody.put("user_id",FansPieUserCenterActivity.instance.getOtherUserId());
                        userId = FansPieUserCenterActivity.instance.getOtherUserId();
                    }else{
                        jsonHttpBody.put("view", fragmentType);
                        jsonHttpBody.put("theme_id", topic_id);
                    }

                    // If a login cookie is stored, it is set as the Cookie header on HttpUtil
                    // before the request. When no cookie is stored, no Cookie header is set here.
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult;
                    // The whole JSON body is URL-encoded into the value query parameter of a GET
                    // request. For example, {"page":2,"user_id":15} is sent to list_user_article,
                    // while a body without user_id goes to list_theme_article.
                    if(userId > 0){
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"" +
                                "/app/list_user_article?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    }else{
                        strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"" +
                                "/app/list_theme_article?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    }
                    if(strResult != null){
                        JSONObject jsonObject = new JSONObject(strResult);
                        boolean status = jsonObject.getBoolean("status");
                        if(status){
                            JSONArray jsonArrayList = jsonObject.getJSONArray("result");
                            if(jsonArrayList!=null && jsonArrayList.length()!=0){
                                for(int i = 0; i < jsonArrayList.length();i++){
                                    ArticleListInfo articleListInfo = new ArticleListInfo();
                                    JSONObject jsonArticle =  jsonArrayList.getJSONObject(i);
                                    // The source-show flag depends only on whether the fragment
                                    // has a topic id. It is the same for every article in the
                                    // page.
                                    if(topic_id > 0){
                                        articleListInfo.setArticleSourceShow(0);
                                    }else{
                                        articleListInfo.setArticleSourceShow(1);
                                    }
                                    articleListInfo.setTheme_id(jsonArticle.isNull("theme_id")? 0 :jsonArticle.getInt("theme_id"));
                                    articleListInfo.setId(jsonArticle.isNull("article_id")?0:jsonArticle.getInt("article_id"));

                                    // skip reported articles when not logged in or browsing as a visitor
                                    boolean flag = false;
                                    if (myApplication.getProsecuteListId() != null
                                            && (!myApplication.isLogin() || myApplication.isVisitor())) {
                                        // A linear scan over the reported ids. A match skips the
                                        // article before its remaining fields are read, so a page
                                        // can hold fewer items than the server sent.
                                        for (int m = 0; m < myApplication.getProsecuteListId().size(); m++) {
                                            if (myApplication.getProsecuteListId().get(m) == articleListInfo.getId()) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (flag) {
                                            continue;
                                        }
                                    }
                                    // Null or absent scalar fields fall back to 0 for numbers and
                                    // to an empty string for text.
                                    articleListInfo.setType(jsonArticle.isNull("type")? 0: jsonArticle.getInt("type"));
                                    articleListInfo.setTitle(jsonArticle.isNull("name")?"":jsonArticle.getString("name"));
                                    articleListInfo.setIs_liked(jsonArticle.isNull("is_liked")?0:jsonArticle.getInt("is_liked"));
                                    articleListInfo.setLike_count(jsonArticle.isNull("like_count")?0:jsonArticle.getInt("like_count"));
                                    articleListInfo.setDisLikeCount(jsonArticle.isNull("unlike_count")?0:jsonArticle.getInt("unlike_count"));
                                    articleListInfo.setComment_count(jsonArticle.isNull("comment_count")?0:jsonArticle.getInt("comment_count"));
                                    articleListInfo.setShareCount(jsonArticle.isNull("share_count")?0:jsonArticle.getInt("share_count"));
                                    articleListInfo.setAuthor_id(jsonArticle.isNull("user_id")?0:jsonArticle.getInt("user_id"));
                                    articleListInfo.setAuthor_avatar(jsonArticle.isNull("path_square")?"":jsonArticle.getString("path_square"));
                                    articleListInfo.setAuthor(jsonArticle.isNull("nickname")?"":jsonArticle.getString("nickname"));
                                    articleListInfo.setFriendship(jsonArticle.isNull("is_friend")?0:jsonArticle.getInt("is_friend"));
                                    articleListInfo.setPrivilege(jsonArticle.isNull("privilege")?0:jsonArticle.getInt("privilege"));
                                    articleListInfo.setIs_in_blacklist(jsonArticle.isNull("is_in_blacklist")?0:jsonArticle.getInt("is_in_blacklist"));
                                    articleListInfo.setManager(jsonArticle.isNull("user_privilege")?0:jsonArticle.getInt("user_privilege"));
                                    articleListInfo.setTheme_admin(jsonArticle.isNull("is_theme_admin")?0:jsonArticle.getInt("is_theme_admin"));
                                    // The comment and article objects, and each picture's path and
                                    // size fields, are read without null checks. If one is
                                    // missing, the JSONException ends the outer loop and the
                                    // articles parsed up to that point are still returned.
                                    final JSONObject jsonGodComment = jsonArticle.getJSONObject("comment");
                                    CommentsInfo commentsInfo = new CommentsInfo();
                                    commentsInfo.setComment_id(jsonGodComment.isNull("comment_id")?"":jsonGodComment.getString("comment_id"));
                                    commentsInfo.setComments_content(jsonGodComment.isNull("content")?"":jsonGodComment.getString("content"));
                                    commentsInfo.setAuthor_id(jsonGodComment.isNull("user_id")?0:jsonGodComment.getInt("user_id"));
                                    commentsInfo.setComments_author(jsonGodComment.isNull("nickname")?"":jsonGodComment.getString("nickname"));
                                    commentsInfo.setIs_liked(jsonGodComment.isNull("is_liked")?0:jsonGodComment.getInt("is_liked"));
                                    articleListInfo.setCommentsInfo(commentsInfo);

                                    final JSONObject jsonUserInfo =   jsonArticle.getJSONObject("article");
                                    articleListInfo.setDatetime(jsonUserInfo.isNull("createtime")?"":jsonUserInfo.getString("createtime"));
                                    articleListInfo.setDescription(jsonUserInfo.isNull("description")?"":jsonUserInfo.getString("description"));
                                    final JSONArray jsonArrayPic = jsonUserInfo.getJSONArray("pic_list");
                                    List<TTImageInfo> ttImageInfoListT = new ArrayList<TTImageInfo>();
                                    List<TTImageInfo> ttImageInfoListS = new ArrayList<TTImageInfo>();
                                    for(int p = 0; p < jsonArrayPic.length(); p++){
                                        final JSONObject jsonPic =  jsonArrayPic.getJSONObject(p);
                                        TTImageInfo ttImageInfoT;
                                        // Only type 6 articles keep the picture's oversize value;
                                        // every other type passes 0.
                                        if(articleListInfo.getType() == 6){
                                            ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"),
                                                    jsonPic.getInt("width_t"), jsonPic.getInt("height_t"),
                                                    jsonPic.getInt("oversize"),articleListInfo.getType());
                                        }else{
                                            ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"),
                                                    jsonPic.getInt("width_t"),jsonPic.getInt("height_t"),
                                                    0,articleListInfo.getType());
                                        }
                                        ttImageInfoT.setOrder(jsonPic.isNull("order")?0:jsonPic.getInt("order"));
                                        ttImageInfoT.setExp_count(jsonPic.isNull("exp_count")?0:jsonPic.getInt("exp_count"));
                                        ttImageInfoListT.add(ttImageInfoT);

                                        // Each picture yields a pair of entries at the same index:
                                        // a thumbnail from path_t with its width and height, and a
                                        // full image from path carrying the article id and title.
                                        // The full image copies the thumbnail's image type.
                                        TTImageInfo  ttImageInfoS = new TTImageInfo(articleListInfo.getId(), jsonPic.getString("path"),articleListInfo.getTitle());
                                        ttImageInfoS.setImageType(ttImageInfoT.getImageType());
                                        ttImageInfoListS.add(ttImageInfoS);
                                    }
                                    articleListInfo.setTtImgUrlListT(ttImageInfoListT);
                                    articleListInfo.setTtImgInfoListS(ttImageInfoListS);
                                    topicList.add(articleListInfo);
                                }
                            }
                        }
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            return topicList;
        }

        @Override
        protected void onPostExecute(final List<ArticleListInfo> result) {

            // The overlay is hidden on every result, whether empty, an error or data.
            if(topic_new_loading_layout != null && topic_new_loading_layout.getVisibility() == View.VISIBLE){
                topic_new_loading_layout.setVisibility(View.GONE);
            }

            if(result.size() == 0){
                mListView.onRefreshComplete();
                // If the adapter is still empty: on a person or user center host, the no-content
                // view is shown and only pull-down stays enabled; on any other host, pulling is
                // disabled entirely.
                if(mTopicDetailAdapter.getCount() == 0){
                    if(mContext.getClass().isInstance(FansPiePersonActivity.instance)||
                            mContext.getClass().isInstance(FansPieUserCenterActivity.instance)){
                        no_content_rl.setVisibility(View.VISIBLE);
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        no_content_rl.setVisibility(View.GONE);
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
                // A pull-up raised the page before requesting it, so an empty answer lowers it
                // again. For example, page 2 becomes 3 on pull-up, comes back empty and returns to
                // 2, so the next pull-up asks for page 3 again.
                if(mTopicPage == 0){
                    //ignore ,do nothing

                }else{
                    if(type == PullToRefreshTypeInfo.PULL_UP){
                        mTopicPage--;
                    }
                }
            }else{
                // After page 0, a single-item result may be a marker rather than data. Status true
                // with id 0 means there are no more items; status false carries an error.
                if (mTopicPage > 0 && result.size() == 1) {
                    if (result.get(0).getStatus() && result.get(0).getId() == 0&&mTopicPage != 0) {
                        if(mTopicDetailAdapter.getCount() > 0){
                            // The "cannot get more" notice is shown only when the list already has
                            // items.
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more) ,
                                    Toast.LENGTH_SHORT).show();
                        }
                        mListView.onRefreshComplete();
                        if(mTopicPage == 0){
                            //ignore ,do nothing

                        }else{
                            if(type == PullToRefreshTypeInfo.PULL_UP){
                                mTopicPage--;
                            }
                        }
                        return;
                    }
                    // Error path: the error text is parsed as JSON and its message is shown as a
                    // toast, and a pull-up's page is rolled back. A null error text only rolls the
                    // page back.
                    if(!result.get(0).getStatus()){
                        try{
                            String errorMsg = result.get(0).getError();
                            if(errorMsg == null){
                                if(mTopicPage == 0){
                                    //ignore ,do nothing

                                }else{
                                    if(type == PullToRefreshTypeInfo.PULL_UP){
                                        mTopicPage--;
                                    }
                                }
                                return;
                            }

                            JSONObject jsonError = new JSONObject(errorMsg);
                            Toast.makeText(mContext, jsonError.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                            if(mTopicPage == 0){
                                //ignore ,do nothing

                            }else{
                                if(type == PullToRefreshTypeInfo.PULL_UP){
                                    mTopicPage--;
                                }
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }finally {
                            mListView.onRefreshComplete();
                            return;
                        }
                    }
                }

                // On pull-down, a lone item with status true and id 0 is the same end marker. It
                // is removed, so addItemFirst receives an empty list.
                if(type == PullToRefreshTypeInfo.PULL_DOWN){
                    if(result.size() == 1 &&result.get(0).getStatus() && result.get(0).getId() == 0 ){
                        result.clear();
                    }
                    mTopicDetailAdapter.addItemFirst(result);
                }else if(type == PullToRefreshTypeInfo.PULL_UP){
                    mTopicDetailAdapter.addItemLast(result);
                }
                mTopicDetailAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                // Once the adapter has items, person and user center hosts allow both pull
                // directions, and every other host keeps pull-up paging only.
                if(mTopicDetailAdapter.getCount() > 0){
                    if(mContext.getClass().isInstance(FansPiePersonActivity.instance)||
                            mContext.getClass().isInstance(FansPieUserCenterActivity.instance)){
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }else{
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }

                }
            }

        }

    }
}
