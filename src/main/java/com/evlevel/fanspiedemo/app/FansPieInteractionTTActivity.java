/*
 * Shows a paged grid of single-picture interaction posts for one comic. Posts are fetched from the
 * server in pages by ListInteractionAllTTTask, starting at page 0, and scrolling to the bottom
 * loads more. The activity fields page, loadFinish, no_moreContent and joined are shared between
 * the scroll listener, the task's onPostExecute and refreshInteractionList, and together decide
 * whether another page may be requested. A static instance reference is set in onCreate so
 * refreshInteractionList can be called from elsewhere to reload from page 0. Buttons open the
 * user's own entries, or the camera screen, which first requires login.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.InteractionAllTTAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieInteractionTTActivity extends Activity {
    /**
     * Overwritten on every onCreate, so it points at the most recently created instance of this
     * activity.
     */
    public static FansPieInteractionTTActivity instance; // 用于其他Activity调用各种方法
    private Context mContext;
    private MyApplication myApplication;
    private RelativeLayout interaction_tt_back_btn;
    private RelativeLayout interaction_tt_loading_rl, interaction_tt_camera_rl;
    private LinearLayout interaction_tt_my_ll;
    private RelativeLayout show_no_content, show_no_network;
    /**
     * Index of the last page requested, starting at 0; it is incremented only when a load-more
     * task is built and stepped back when a page fails or comes back empty.
     */
    private int page = 0;
    /**
     * Gate for scroll-triggered loading; a new page is requested only while this is true.
     */
    private boolean loadFinish = true;
    /**
     * Once set by an empty page, it blocks every later scroll load until refreshInteractionList
     * clears it.
     */
    private boolean no_moreContent = false;// 无更多内容
    private GridView interaction_tt_gv;
    private InteractionAllTTAdapter interactionAllTTAdapter;
    private ListInteractionAllTTTask listInteractionAllTTTask;
    private SharedPreferences localLoginSP = null;// 取得登录信息
    private int mUser_ID;
    private ArrayList<ArticleListInfo> mInfo;
    private int mComicId, mFormActivity, mCategory;
    private InteractionInfo mInteractionInfo;

    /**
     * Latch that makes joined be read from the first successful response only;
     * refreshInteractionList does not reset it.
     */
    private boolean isChecked = false;
    /**
     * Taken from the server's "joined" field (0 when null); 0 hides the "mine" button and 1 can
     * show it, as decided in onPostExecute.
     */
    private int joined = 0;// 用来判断我是否参加


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans_pie_interaction_tt);
        instance = this;
        mContext = this;
        myApplication = (MyApplication) this.getApplication();
        init();
    }

    /**
     * Reads the launch extras, looks up the views, and starts the first page-0 load only if a
     * connection is present; otherwise it shows the no-network view and leaves
     * listInteractionAllTTTask null.
     */
    private void init() {
        Bundle bundleGet = getIntent().getExtras();
        if (bundleGet != null) {
            mComicId = bundleGet.getInt("comic_id");
            mInteractionInfo = (InteractionInfo) bundleGet.getSerializable("interactionInfo");
            mFormActivity = bundleGet.getInt("from_activity", FromActivityInfo.NONE_FLAG);
            mCategory = bundleGet.getInt("category", 0);
        }

        localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // The stored uid must be numeric; a missing value becomes 0, and a non-numeric string
        // makes parseInt throw NumberFormatException.
        mUser_ID = Integer.parseInt(localLoginSP.getString("uid", "0"));

        mInfo = new ArrayList<ArticleListInfo>();

        interaction_tt_camera_rl = (RelativeLayout) findViewById(R.id.interaction_tt_camera_rl);
        interaction_tt_my_ll = (LinearLayout) findViewById(R.id.interaction_tt_my_ll);
        interaction_tt_back_btn = (RelativeLayout) findViewById(R.id.interaction_tt_back_btn);
        interaction_tt_gv = (GridView) findViewById(R.id.interaction_tt_gridview);
        interaction_tt_loading_rl = (RelativeLayout) findViewById(R.id.interaction_tt_loading_rl);
        show_no_content = (RelativeLayout) findViewById(R.id.interaction_tt_no_content_rl);
        show_no_network = (RelativeLayout) findViewById(R.id.interaction_tt_no_network_rl);

        // The launch intent must carry "interactionInfo", because it is dereferenced here without
        // a null check.
        interactionAllTTAdapter = new InteractionAllTTAdapter(mContext, mCategory, mInteractionInfo.getComicId());
        interaction_tt_gv.setAdapter(interactionAllTTAdapter);

        // 只有登录了才能看见我参加的按钮
        if(!myApplication.isLogin() || myApplication.isVisitor()){
            interaction_tt_my_ll.setVisibility(View.GONE);
        }

        if (Helper.checkConnection(mContext) == false) {
            show_no_network.setVisibility(View.VISIBLE);
        } else {
            show_no_network.setVisibility(View.GONE);
            interaction_tt_loading_rl.setVisibility(View.VISIBLE);
            listInteractionAllTTTask = new ListInteractionAllTTTask(mContext, page);
            listInteractionAllTTTask.execute();
        }

        initBtnListener();
    }

    private void initBtnListener() {
        interaction_tt_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling a running task before finishing means onCancelled runs instead of
                // onPostExecute, so the result is not applied to views of a finished activity.
                if (listInteractionAllTTTask != null
                        && listInteractionAllTTTask.getStatus() == AsyncTask.Status.RUNNING) {
                    listInteractionAllTTTask.cancel(true);
                }
                finish();
            }
        });

        //我参加的TT快摄
        interaction_tt_my_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the list of this user's own entries for the same comic, passing the "mine"
                // category, a source flag and the logged-in user id.
                Intent intent = new Intent(mContext, FansPieInteractionShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("comic_id", mComicId);
                bundle.putInt("category", CategoryInfo.CATEGORY_INTERACT_COMIC_MINE);// 显示TT快摄
                bundle.putInt("from_activity", FromActivityInfo.INTERACT_COMICS_TO_MINE_ACTIVITY);
                bundle.putInt("user_id", mUser_ID);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });


        interaction_tt_camera_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interaction info is stored on the application before the connection and
                // login checks, so it is set even when neither check passes.
                myApplication.setInteractionInfo(mInteractionInfo);
                if (Helper.checkConnectionAndTips(mContext)) {
                    // Visitors and logged-out users are sent to the login screen with a flag
                    // naming the camera screen as the target, and the camera is not opened.
                    if (!myApplication.isLogin() || myApplication.isVisitor()) {//游客
                        Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("to_activity", ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }

                    Intent intent_camera = new Intent(mContext, JoshinMainActivity.class);
                    startActivity(intent_camera);
                    overridePendingTransition(R.anim.lsq_push_bottom_in, 0);
                }
            }
        });

        interaction_tt_gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Compares the last visible position with the item count. For example, with 20
                // items and position 19 visible, 19 + 1 == 20, so the end of the grid has been
                // reached.
                int lastItem = interaction_tt_gv.getLastVisiblePosition();
                if (lastItem + 1 == totalItemCount) {
                    // The zero-count check stops an empty grid from matching, since -1 + 1 == 0
                    // would pass the first test.
                    if (totalItemCount > 0) {
                        if (Helper.checkConnection(mContext) && no_moreContent == false
                                && loadFinish) {
                            // Cleared here and set back to true when a page with items arrives
                            // or a load fails, so scrolling can queue at most one load-more;
                            // after an empty result it stays false.
                            loadFinish = false;
                            // 加载更多
                            new Handler().postDelayed(new Runnable() {
                                // page is incremented here, 300 ms after the trigger rather than
                                // when loadFinish is cleared, so getCurrentPage still reports the
                                // previous page during that delay.
                                @Override
                                public void run() {
                                    listInteractionAllTTTask = new ListInteractionAllTTTask(mContext,
                                            ++page);
                                    listInteractionAllTTTask.execute();
                                }
                            }, 300);
                        }
                    }
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handled the same way as the on-screen back button, cancelling
        // any running fetch before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listInteractionAllTTTask != null
                    && listInteractionAllTTTask.getStatus() == AsyncTask.Status.RUNNING) {
                listInteractionAllTTTask.cancel(true);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing until a task has been created, meaning an initial load or a scroll load has
     * happened. Otherwise it cancels any running fetch, clears the paging flags and loads page 0
     * again, whose result replaces mInfo in onPostExecute.
     */
    public void refreshInteractionList() {
        if (interaction_tt_gv != null && listInteractionAllTTTask != null) {
            if (listInteractionAllTTTask.getStatus() == AsyncTask.Status.RUNNING) {
                listInteractionAllTTTask.cancel(true);
            }
            page = 0;
            no_moreContent = false;
            loadFinish = true;
            listInteractionAllTTTask = new ListInteractionAllTTTask(mContext, page);
            listInteractionAllTTTask.execute();
        }
    }

    /**
     * Returns the page index most recently requested, which may be one ahead of the data actually
     * shown while a load is pending.
     */
    public int getCurrentPage() {
        return page;
    }


    /**
     * Returns the adapter's own list rather than mInfo; the two are filled side by side in
     * onPostExecute.
     */
    public ArrayList<ArticleListInfo> getInteractComics() {
        return interactionAllTTAdapter.getInteractionInfo();
    }


    // 获取TT快摄的文章列表信息
    private class ListInteractionAllTTTask extends AsyncTask<String, Integer, List<ArticleListInfo>> {
        /**
         * Shadows the activity's mContext; it holds the context passed to the constructor.
         */
        private Context mContext;
        /**
         * Fixed when the task is built; it is both the page sent to the server and the value that
         * decides whether a failed page is rolled back.
         */
        private int task_page;
        private int type;
        ArticleListInfo mArticleInfo = new ArticleListInfo();

        public ListInteractionAllTTTask(Context context, int page) {
            this.mContext = context;
            this.task_page = page;
        }

        /**
         * Returns null when the server gives no body or a false "status", an empty list when there
         * is no connection, and otherwise the parsed items. A JSONException stops parsing, and the
         * items already added are still returned.
         */
        protected List<ArticleListInfo> doInBackground(String... params) {
            String jsonString;
            String url;
            List<ArticleListInfo> topicList = new LinkedList<ArticleListInfo>();
            boolean network_ok = Helper.checkConnection(mContext);
            try {
                if (network_ok) {
                    // The request parameters are built as JSON, URI-encoded and appended as the
                    // "value" query parameter of a GET request, even though a form Content-Type
                    // header is set.
                    JSONObject httpBody = new JSONObject();
                    httpBody.put("comic_id", mComicId);
                    httpBody.put("page", task_page);
                    httpBody.put("view",0);

                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences(
                            "login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    // The stored session cookie is sent only when one exists; requests still go
                    // out without it.
                    if (cookie != null)
                        HttpUtil.setHttpHead("Cookie", cookie);
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    url = Base.getRootUrl() + "/app/list_interact_comic_singlepic" + "?value=";
                    // 编码
                    jsonString = HttpUtil.getStringFromUrl(url + Uri.encode(httpBody.toString()), null, "GET");
                    if (jsonString != null) {
                        JSONObject o = new JSONObject(jsonString);
                        if (o.getBoolean("status")) {
                            JSONObject result = o.getJSONObject("result");

                            if(!isChecked){
                                isChecked = true;
                                // Reading joined sets a field of the outer activity from the
                                // background thread, and it is read later in onPostExecute on the
                                // UI thread.
                                joined = result.isNull("joined")?0:result.getInt("joined");
                            }

                            JSONArray list = result.getJSONArray("list");

                            for (int i = 0; i < list.length(); i++) {
                                ArticleListInfo articleListInfo = new ArticleListInfo();
                                JSONObject item = list.getJSONObject(i);

                                //id
                                articleListInfo.setId(item.isNull("article_id") ? 0 : item.getInt("article_id"));
                                //articleid
                                articleListInfo.setArticle_id(item.isNull("article_id") ? 0 : item.getInt("article_id"));
                                //作者ID
                                articleListInfo.setAuthor_id(item.isNull("user_id") ? 0 : item.getInt("user_id"));
                                //作者名字
                                articleListInfo.setAuthor(item.isNull("nickname") ? "" : item.getString("nickname"));

                                //作者性别
                                articleListInfo.setAuthor_gender(item.isNull("gender_id") ? 0 : item.getInt("gender_id"));
                                //作者头像
                                articleListInfo.setAuthor_avatar(item.isNull("path_square") ? "" : item.getString("path_square"));
                                //快照图片缩略图path
                                articleListInfo.setThumb_path(item.isNull("path_t") ? "" : item.getString("path_t"));
                                //快照图片path
                                articleListInfo.setFeatured_image(item.isNull("path") ? "" : item.getString("path"));
                                //快照故事
                                articleListInfo.setDescription(item.isNull("description") ? "" : item.getString("description"));
                                //评论数
                                articleListInfo.setComment_count(item.isNull("comment_count") ? 0 : item.getInt("comment_count"));
                                //点赞数
                                articleListInfo.setLike_count(item.isNull("like_count") ? 0 : item.getInt("like_count"));
                                //快照导读语
                                articleListInfo.setGuide_word(item.isNull("said") ? "" : item.getString("said"));
                                //用户是否点赞true false
                                articleListInfo.setIsLiked(item.isNull("is_liked") ? false : (item.getInt("is_liked") == 0) ? false : true);

                                //获得评论数据json数组
                                JSONArray comments = new JSONArray(item.getString("comment_list"));
                                //分拆评论数据做成Object
                                List<CommentsInfo> mListComments = new ArrayList<CommentsInfo>();

                                for (int j = 0; j < comments.length(); j++) {
                                    CommentsInfo comment = new CommentsInfo();
                                    JSONObject commentsItem = comments.getJSONObject(j);
                                    //评论ID
                                    comment.setComment_id(commentsItem.isNull("comment_id")?"":commentsItem.getString("comment_id"));
                                    //评论作者ID
                                    comment.setAuthor_id(commentsItem.isNull("user_id")?0:commentsItem.getInt("user_id"));
                                    //评论头像
                                    comment.setComments_avatar_path(commentsItem.isNull("path_square") ? "" : commentsItem.getString("path_square"));
                                    //评论作者
                                    comment.setComments_author(commentsItem.isNull("nickname") ? "" : commentsItem.getString("nickname"));
                                    //评论内容
                                    comment.setComments_content(commentsItem.isNull("content") ? "" : commentsItem.getString("content"));
                                    //评论时间
                                    comment.setComments_datetime(commentsItem.isNull("createtime") ? "" : commentsItem.getString("createtime"));
                                    //回复@to_user_id 的ID
                                    comment.setTo_UserId(commentsItem.isNull("to_user_id") ? 0 : commentsItem.getInt("to_user_id"));
                                    //回复@to_nickname
                                    comment.setTo_UserName(commentsItem.isNull("to_nickname") ? "" : commentsItem.getString("to_nickname"));
                                    mListComments.add(comment);
                                }
                                articleListInfo.setListComments(mListComments);
                                topicList.add(articleListInfo);
                            }

                        } else {
                            return null;// 请求失败
                        }
                    } else {
                        return null;// 请求失败
                    }
                } else {
                    return topicList;// 无网络
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return topicList;
        }

        /**
         * Hides the loading view and then applies the result to the activity's paging state, which
         * this task shares with the scroll listener.
         */
        @Override
        protected void onPostExecute(List<ArticleListInfo> result) {
            interaction_tt_loading_rl.setVisibility(View.GONE);
            // A null result means the request failed. A load-more page is rolled back so the next
            // scroll asks for it again: if page 3 fails, page returns to 2 and the next ++page
            // requests 3. Reopening loadFinish allows that retry.
            if (result == null) {
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.cannot_get_article_list),
                        Toast.LENGTH_SHORT).show();
                if (task_page > 0) {
                    --page;
                }
                loadFinish = true;
            } else {
                if (result.size() > 0) {
                    // Replace or append is chosen from the activity's current page, not from
                    // task_page. After refreshInteractionList sets page to 0, the data is cleared
                    // and the new items are added first.
                    if (page == 0) {// 刷新，清空
                        mInfo.clear();
                        mInfo.addAll(result);
                        interactionAllTTAdapter.addItemFirst(result);
                        interactionAllTTAdapter.notifyDataSetChanged();
                    } else {// 加载更多
                        mInfo.addAll(result);
                        interactionAllTTAdapter.addItemLast(result);
                        interactionAllTTAdapter.notifyDataSetChanged();
                    }
                    loadFinish = true;
                    // The camera button is made visible only once a page with at least one item
                    // has arrived.
                    interaction_tt_camera_rl.setVisibility(View.VISIBLE);
                } else {
                    // An empty page marks the end of the list and steps page back. Because
                    // loadFinish stays false, no further scroll loads happen until
                    // refreshInteractionList resets both flags.
                    no_moreContent = true;
                    --page;
                    // The no-content view appears only when the adapter holds no items at all, so
                    // an empty follow-up page after earlier results leaves the grid showing.
                    if (interactionAllTTAdapter.getInteractionAllTTSize() == 0) {
                        show_no_content.setVisibility(View.VISIBLE);
                    } else {
                        show_no_content.setVisibility(View.GONE);
                    }
                }

                // 没参与，只能看到所有参与者的TT快摄，不能看到我参加的
                if (joined == 0 || mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_MINE) {
                    interaction_tt_my_ll.setVisibility(View.GONE);
                } else if (joined == 1 || mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_ALL) {
                    interaction_tt_my_ll.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
