/*
 * Shows the users who liked one article in a pull-to-refresh list, paging through them by like id.
 * init reads the article id, registers a refresh broadcast receiver, wires the list callbacks and,
 * when online, schedules a refresh. Both pull directions go through addItemToLikeContainer, which
 * starts a GetLikeDetailTask only when none is running. The task fetches a page in the background,
 * and onPostExecute either prepends or appends it to the adapter. onPostExecute also advances
 * mLike_NextID, the shared cursor for the next pull-up. The receiver, registered in init and
 * unregistered in onDestroy, lets a broadcast force a fresh reload.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListLikeDetailAdapter;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FansPieLikeDetailActivity extends Activity{
    /**
     * Set in onCreate to the activity being created, so it refers to the most recently created
     * instance.
     */
    public static FansPieLikeDetailActivity instance = null;
    private PullToRefreshListView mListView;
	private PullToRefreshTypeInfo mType;
	private ListLikeDetailAdapter mLikeAdapter;
    private GetLikeDetailTask mGetLikeDetailTask;
    private Context mContext;
    private Drawable mDefaultDrawable;
	/**
	 * Paging cursor: the like_id of the last user received, sent as like_id on pull-up. Pull-down
	 * resets it to 0 to fetch from the start.
	 */
	private int mLike_NextID;
	/**
	 * Stays 0 when the extras are missing or have no Article_id, since Bundle.getInt defaults to
	 * 0.
	 */
	private int mArticle_ID;
    private RelativeLayout my_like_back_btn;
    private LinearLayout likeDetail_content;
    private RelativeLayout show_like_user_no_network;
    private FrameLayout show_like_user_content_layout;
    private RefreshLikeDetailBroadcastReceiver refreshLikeDetailBR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans_like_detail);
        instance = FansPieLikeDetailActivity.this;
        init();
	}

	private void init(){
		mContext = this;
        mDefaultDrawable = Base.getDefaultImageDrawable(FansPieLikeDetailActivity.this);
        Bundle bundle = this.getIntent().getExtras();
         if(bundle != null){
             mArticle_ID = bundle.getInt("Article_id");
         }
        // new IntentFilter
        refreshLikeDetailBR = new RefreshLikeDetailBroadcastReceiver();
        IntentFilter refreshIntentFilter = new IntentFilter();
        refreshIntentFilter.addAction("com.evlevel.fanspiedemo.app.likeDetail");
        // This registration stays active until onDestroy unregisters it.
        this.registerReceiver(refreshLikeDetailBR, refreshIntentFilter);

		my_like_back_btn = (RelativeLayout) findViewById(R.id.like_detail_back_btn);
		likeDetail_content = (LinearLayout) findViewById(R.id.like_detail_content);
        show_like_user_content_layout = (FrameLayout) findViewById(R.id.show_like_detail_content_layout);
        show_like_user_no_network = (RelativeLayout) findViewById(R.id.show_like_detail_user_no_network);
		mListView = (PullToRefreshListView)findViewById(R.id.like_detail_pull_to_refresh_list);
		mListView.getRefreshableView().setDividerHeight(1);
		// Only pull-down is allowed at first; onPostExecute switches to BOTH once a load has
		// finished, so pull-up paging can only follow a first load.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mLikeAdapter = new ListLikeDetailAdapter(mContext);
		mListView.setAdapter(mLikeAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refView){
                // A pull-down always reloads from the first page, so the cursor is cleared before
                // the request.
                mLike_NextID = 0;
				addItemToLikeContainer(mContext,mLike_NextID,PullToRefreshTypeInfo.PULL_DOWN);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refView){
				addItemToLikeContainer(mContext,mLike_NextID,PullToRefreshTypeInfo.PULL_UP);
			}
		});
		// This task is never executed. It exists so that addItemToLikeContainer and
		// refreshLikeDetail always find a non-null task, whose PENDING status lets the first real
		// load start.
		mGetLikeDetailTask = new GetLikeDetailTask(mContext,0,PullToRefreshTypeInfo.PULL_DOWN);
        if(!Helper.checkConnection(mContext)){
            show_like_user_no_network.setVisibility(View.VISIBLE);
            // Offline, pulling is disabled and no task is started, so only the no-network view is
            // shown.
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }else{
            show_like_user_no_network.setVisibility(View.GONE);
            // The content stays hidden until the first onPostExecute makes it visible.
            show_like_user_content_layout.setVisibility(View.INVISIBLE);
            refreshLikeDetail();
        }
        my_like_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a running task is cancelled, so its onPostExecute never touches views of a
                // finishing activity.
                if((mGetLikeDetailTask != null) && (mGetLikeDetailTask.getStatus() == AsyncTask.Status.RUNNING)){
                    mGetLikeDetailTask.cancel(true);
                }
                FansPieLikeDetailActivity.this.finish();
            }
        });
	}

    public void updateUserRelationship(int user_id,int relationship){
        mLikeAdapter.updateRelationShip(user_id,relationship);
    }

	private void addItemToLikeContainer(Context context, int next_like_id, int type){
		// A pull made while a load is running is ignored rather than queued. A finished or
		// never-started task is replaced by a new one.
		if(mGetLikeDetailTask.getStatus() != AsyncTask.Status.RUNNING){
			mGetLikeDetailTask = new GetLikeDetailTask(context,next_like_id,type);
			mGetLikeDetailTask.execute();
		}
	}

    private void refreshLikeDetail(){
        if(mListView != null && mGetLikeDetailTask != null){
            if(mGetLikeDetailTask.getStatus() == AsyncTask.Status.RUNNING){
                mGetLikeDetailTask.cancel(true);
            }
            // The refresh is started half a second later. setRefreshing puts the list into its
            // refreshing state, and the library then calls onPullDownToRefresh, which starts the
            // actual load.
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    mListView.setRefreshing();
                }
            },500);
        }
    }

	private class GetLikeDetailTask extends AsyncTask<String,Integer,ArrayList<UserInfo>>{
        private Context mContext;
		private int mLike_id;
		private int type;

		private GetLikeDetailTask(Context context,int like_id,int page_type){
			mContext = context;
			mLike_id = like_id;
			type = page_type;
		}

        @Override
        protected ArrayList<UserInfo> doInBackground(String... param) {
            ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
            boolean network = Helper.checkConnection(mContext);
            try {
                if(network){
                    JSONObject json_obj = new JSONObject();
                    json_obj.put("article_id", mArticle_ID);
                    json_obj.put("like_id", mLike_id);
                    // The stored login cookie is sent only when one exists, so a logged-out user
                    // still gets a request without the Cookie header.
                    SharedPreferences userCookie = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = userCookie.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The whole JSON query is URL-encoded into the value parameter of a GET. For
                    // example, article 5 and like id 0 give value={"article_id":5,"like_id":0} in
                    // encoded form.
                    String queryStr = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/show_like_person?value=" + Uri.encode(json_obj.toString()), null, "GET");
                    if(queryStr != null){
                        JSONObject result = new JSONObject(queryStr);
                        if(result.getBoolean("status")){
                            JSONArray array = result.getJSONArray("result");
                            for(int i = 0; i < array.length(); i++){
                                UserInfo user = new UserInfo();
                                JSONObject userJson = array.getJSONObject(i);
                                // Each missing or null field falls back to 0 or "". The avatar
                                // path is made absolute by prefixing the root URL and "/app/".
                                user.setUserId(userJson.isNull("user_id") ? 0 : userJson.getInt("user_id"));
                                user.setUserNick(userJson.isNull("nickname") ? "" : userJson.getString("nickname"));
                                user.setAvatarPath(userJson.isNull("path_square") ? "" : Base.getRootUrl() + "/app/" + userJson.getString("path_square"));
                                user.setSex(userJson.isNull("gender_id") ? 0 : userJson.getInt("gender_id"));
                                user.setDatetime(userJson.isNull("createtime") ? "" : userJson.getString("createtime"));
                                user.setLike_id(userJson.isNull("like_id") ? 0 : userJson.getInt("like_id"));
                                int myfriend = userJson.isNull("myfriend") ? 0 : userJson.getInt("myfriend");
                                int friendme = userJson.isNull("friendme") ? 0 : userJson.getInt("friendme");
                                // Maps the two flags to a relationship. 0,0 gives stranger;
                                // friendme 1 with myfriend 0 gives my_fans; 0 and 1 gives
                                // my_follows; 1 and 1 gives friend. Any other combination leaves
                                // the friendship unset.
                                if(friendme + myfriend == 0){
                                    user.setFriendship(ArticleTypeInfo.Friendship.stranger);
                                }
                                else if(friendme - myfriend == 1){
                                    user.setFriendship(ArticleTypeInfo.Friendship.my_fans);
                                }
                                else if(friendme - myfriend == -1){
                                    user.setFriendship(ArticleTypeInfo.Friendship.my_follows);
                                }
                                else if(friendme + myfriend == 2){
                                    user.setFriendship(ArticleTypeInfo.Friendship.friend);
                                }
                                userList.add(user);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return userList;
        }

		@Override
		protected void onPostExecute(ArrayList<UserInfo> liker){
            // This shows the content layout that init hid while the first load ran.
            show_like_user_content_layout.setVisibility(View.VISIBLE);
			if(liker == null){
                Toast.makeText(mContext,"无法获取数据",Toast.LENGTH_SHORT).show();
                FansPieLikeDetailActivity.this.finish();
			}else{
				if(type == PullToRefreshTypeInfo.PULL_DOWN){
					if(liker.size() > 0){
						mLikeAdapter.addItemFirst(liker);
						// The last user's like_id becomes the cursor for the next pull-up.
						mLike_NextID = liker.get(liker.size() - 1).getLike_id();
					}else{
						mListView.onRefreshComplete();
                        // An empty pull-down ends here while a cursor is set. With the cursor at
                        // 0, it falls through so the mode still becomes BOTH.
                        if(mLike_NextID != 0){
                            return;
                        }
					}
				}
				else if(type == PullToRefreshTypeInfo.PULL_UP){
					if(liker.size() > 0){
						mLikeAdapter.addItemLast(liker);
						mLike_NextID = liker.get(liker.size() - 1).getLike_id();
					}else{
                        // On an empty pull-up, a lost connection gets its own message. Otherwise
                        // the list is taken as finished and gets the "cannot get more" toast.
                        if(!Helper.checkConnection(mContext)){
                            Toast.makeText(mContext,
                                    FansPieLikeDetailActivity.this.getString(R.string.noNetwork),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(mContext,
                                    mContext.getResources().getString(R.string.cannot_get_more),
                                    Toast.LENGTH_SHORT).show();
                            mListView.onRefreshComplete();
                            if(mLike_NextID != 0){
                                return;
                            }
                        }
					}
				}
				mLikeAdapter.notifyDataSetChanged();
				// Enables pull-up paging after any load that reaches this point, including an
				// empty first page.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.onRefreshComplete();
			}
		}
	}

    @Override
    protected void  onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init; without it the receiver would outlive the
        // activity.
        if(refreshLikeDetailBR != null){
            mContext.unregisterReceiver(refreshLikeDetailBR);
        }
    }

    public class RefreshLikeDetailBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.evlevel.fanspiedemo.app.likeDetail".equals(action)){
                // The adapter's current id is changed first, then the list is reloaded through the
                // same delayed refresh path that init uses.
                mLikeAdapter.changeCurrentID();
                refreshLikeDetail();
            }
        }
    }
}
