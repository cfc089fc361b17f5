/*
 * Lets the user pick up to 20 friends from a list fetched from the server, and returns them to the
 * caller as strings of the form "id@avatarPath" under the extra "user_info". Ids passed in through
 * the "atUserId" extra are drawn checked and added to the selection when their rows are bound.
 * After a 500 ms delay, init starts the first load through the pull-down refresh path.
 * GetFriendsTask fetches and parses the list off the main thread and hands it to FriendsAdapter in
 * onPostExecute. The adapter's row tap handlers and the confirm button share the selection list
 * mUserInfo.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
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

@Deprecated
public class PublishAtFriendsActivity extends Activity {
	
	/**
	 * The activity itself, used for toasts, shared preferences and connectivity checks.
	 */
	private Context mContext;
	
	private RelativeLayout at_friends_back_btn;
	private RelativeLayout at_friends_confirm;
	private SearchView at_friends_searchView;
	private RelativeLayout at_friends_no_network_bg;
	private PullToRefreshListView mListView;
	private FriendsAdapter mFriendsAdapter;
	
	/**
	 * Set to 0 by the pull-down path; the pull-up path pre-increments it, so the first pull-up
	 * asks for page 1.
	 */
	private int mTaskPage;
	private GetFriendsTask mGetFriendsTask;
	/**
	 * Friends selected so far. The adapter adds and removes entries as rows are bound or tapped,
	 * and the confirm button reads it to build the result.
	 */
	private List<UserInfo> mUserInfo;
	/**
	 * User ids the caller wants shown as already selected. It is only read in getView.
	 */
	private ArrayList<Integer> mUserId;
	private ArrayList<String> mResult;
	
	/**
	 * Placeholder used while an avatar loads, when it fails, or when a friend has no avatar path.
	 */
	private Drawable mDefaultDrawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_at_friends);

		mContext = this;
		
		init();
	}
	
	private void init() {
		
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		
		mUserInfo = new LinkedList<UserInfo>();
		
		mResult = new ArrayList<String>();
		
		mUserId = new ArrayList<Integer>();
		// When extras exist, the empty list is replaced by the caller's "atUserId" list.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mUserId = bundle.getIntegerArrayList("atUserId");
		}
		
		at_friends_back_btn = (RelativeLayout) findViewById(R.id.at_friends_back_btn);
		at_friends_confirm = (RelativeLayout) findViewById(R.id.at_friends_confirm);
		at_friends_searchView = (SearchView) findViewById(R.id.at_friends_searchView);
		at_friends_no_network_bg = (RelativeLayout) findViewById(R.id.at_friends_no_network_bg);
		mListView = (PullToRefreshListView) findViewById(R.id.at_friends_ptr);
		
		mFriendsAdapter = new FriendsAdapter();
		mListView.setAdapter(mFriendsAdapter);
		mListView.getRefreshableView().setDividerHeight(0);
		// Only the pull-down gesture is enabled, so in practice onPullUpToRefresh is not reached
		// by a gesture.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
            		PullToRefreshBase<ListView> refreshView) {
				mTaskPage = 0;
				addItemToContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_DOWN);

            }

            @Override
            public void onPullUpToRefresh(
            		PullToRefreshBase<ListView> refreshView) {
				addItemToContainer(mContext, ++mTaskPage, PullToRefreshTypeInfo.PULL_UP);
            }
            
        });
		
		mGetFriendsTask = new GetFriendsTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
		
		initButtonClickListener();
		
		// When offline, only the no-network background is shown and no load starts. Otherwise the
		// delayed setRefreshing drives the first load through the refresh listener.
		if (!Helper.checkConnection(mContext)) {
			at_friends_no_network_bg.setVisibility(View.VISIBLE);
    	} else {
    		at_friends_no_network_bg.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	mListView.setRefreshing();
		        }
		    }, 500);
    	}
	}
	
	private void initButtonClickListener() {
		at_friends_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// If nothing is selected, the activity finishes without calling setResult, so the caller
		// sees the default cancelled result and no "user_info" extra.
		at_friends_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUserInfo.size() > 0) {
					for (int i = 0; i < mUserInfo.size(); i++) {
						mResult.add(mUserInfo.get(i).getUserId() + "@" + mUserInfo.get(i).getAvatarPath());
					}
					Intent it = new Intent();
					it.putExtra("user_info", mResult);
					setResult(Activity.RESULT_OK, it);
				}
				finish();
			}
		});
	}
	
	/**
	 * Builds a new task on every call, because an AsyncTask instance can only be executed once.
	 */
	public void addItemToContainer(Context context,
			int taskPage, int type) {
		mGetFriendsTask = new GetFriendsTask(context, type, taskPage);
		mGetFriendsTask.execute();
	}
	
	/**
	 * The page passed in is kept in the task, but the request URL does not include it.
	 */
	private class GetFriendsTask extends AsyncTask<String, Integer, List<UserInfo>> {
		private Context mContext;
		private int mTaskPage;
		private int type;
		public GetFriendsTask(Context context, int type, int page) {
			
			mContext = context;
			mTaskPage = page;
			this.type = type;

		}
		
		@Override
		protected List<UserInfo> doInBackground(String... arg0) {
			// Stays empty when offline or when the server returns null. If a JSONException is
			// thrown partway through parsing, the entries added before it are returned.
			List<UserInfo> userLilst = new LinkedList<UserInfo>();
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					
					// The login cookie stored in "login_info" is sent as a request header when one
					// is present.
					SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = sp.getString("cookie", null);
					if (cookie != null) {
			    		HttpUtil.setHttpHead("Cookie", cookie);
					}
		    		HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_friend_when_post?", null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (!jsonObject.getBoolean("status")) {
							// a single entry with id -1 marks a failed request
							UserInfo userInfo = new UserInfo();
							userInfo.setUserId(-1);
							userLilst.add(userInfo);
						} else {
							JSONObject jsonResult = jsonObject.getJSONObject("result");
							
							// getJSONArray throws if "recent" or "list" is missing. That lands in
							// the catch block below, so the entries parsed before it are still
							// returned.
							JSONArray recentArray = jsonResult.getJSONArray("recent");
							if (recentArray.length() > 0) {
								for (int i = 0; i < recentArray.length(); i++) {
									JSONObject expItem = recentArray.getJSONObject(i);
									UserInfo userInfo = new UserInfo();
									// Only the first recent entry gets type 1, which getView draws
									// as the recent-contacts section header. A missing user_id
									// becomes 0, and a missing nickname or avatar becomes "".
									if (i == 0) {
										userInfo.setType(1);
									}
									userInfo.setUserId(expItem.isNull("user_id") ? 0 : expItem.getInt("user_id"));
									userInfo.setUserName(expItem.isNull("nickname") ? "" : expItem.getString("nickname"));
									userInfo.setAvatarPath(expItem.isNull("avatar_path") ? "" : expItem.getString("avatar_path"));
									userLilst.add(userInfo);
								}
							}
							JSONArray userArray = jsonResult.getJSONArray("list");
							for (int i = 0; i < userArray.length(); i++) {
								JSONObject expItem = userArray.getJSONObject(i);
								UserInfo userInfo = new UserInfo();
								// Only the first entry of the full list gets type 2, which getView
								// draws as the all-friends section header.
								if (i == 0) {
									userInfo.setType(2);
								}
								userInfo.setUserId(expItem.isNull("user_id") ? 0 : expItem.getInt("user_id"));
								userInfo.setUserName(expItem.isNull("nickname") ? "" : expItem.getString("nickname"));
								// 头像地址
								userInfo.setAvatarPath(expItem.isNull("avatar_path") ? "" : expItem.getString("avatar_path"));
								userLilst.add(userInfo);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return userLilst;
		}
		
		@Override
        protected void onPostExecute(List<UserInfo> result) {
			// The refresh indicator is stopped first, so it also stops on the failure path that
			// returns early.
			mListView.onRefreshComplete();
			if (type == PullToRefreshTypeInfo.PULL_DOWN) {
				// A result holding only the -1 failure marker shows a toast and returns here
				// without touching the adapter.
				if (result.size() == 1 && result.get(0).getUserId() == -1) {
					Toast.makeText(mContext, "信息加载失败！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// An offline run also returns an empty list on page 0, so it shows this same
					// empty-list toast.
					if (mTaskPage == 0 && result.size() == 0) {
						Toast.makeText(mContext, "暂无好友信息！", Toast.LENGTH_SHORT).show();
					} else {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						
						// Replaces the whole list rather than appending to it.
						mFriendsAdapter.addItemFirst(result);
					}
					
				}
			} else if (type == PullToRefreshTypeInfo.PULL_UP) {
			}
			
			mFriendsAdapter.notifyDataSetChanged();
			// Hides the no-network background after any result other than the failure marker.
			at_friends_no_network_bg.setVisibility(View.GONE);
			
		}
	}
	
	private class FriendsAdapter extends BaseAdapter {
		
		private List<UserInfo> mInfo;

		public FriendsAdapter() {
			mInfo = new LinkedList<UserInfo>();
		}
		
		/**
		 * addItemFirst replaces the contents; addItemLast appends to them.
		 */
		public void addItemFirst(List<UserInfo> data) {
			mInfo.clear();
			mInfo.addAll(data);
		}
		
		public void addItemLast(List<UserInfo> data) {
			mInfo.addAll(data);
		}

		/**
		 * Caches the row's child views on the row's tag, so a recycled row skips the findViewById
		 * calls.
		 */
		private class FriendHolder {
			LinearLayout at_friends_title_layout;
			TextView at_friends_title;
			FrameLayout at_friends_split_line;
			LinearLayout at_friends_content_item;
			ImageView at_friends_checkbox;
			ImageView at_friends_portrait;
			TextView at_friends_nickname;
		}

		@Override
		public int getCount() {
			return mInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the friend's user id.
			return mInfo.get(position).getUserId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserInfo userInfo = mInfo.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_at_friend_item, null);
				FriendHolder friendHolder = new FriendHolder();
				friendHolder.at_friends_title_layout = (LinearLayout)convertView.findViewById(R.id.at_friends_title_layout);
				friendHolder.at_friends_title = (TextView)convertView.findViewById(R.id.at_friends_title);
				friendHolder.at_friends_split_line = (FrameLayout)convertView.findViewById(R.id.at_friends_split_line);
				friendHolder.at_friends_content_item = (LinearLayout)convertView.findViewById(R.id.at_friends_content_item);
				friendHolder.at_friends_checkbox = (ImageView)convertView.findViewById(R.id.at_friends_checkbox);
				friendHolder.at_friends_portrait = (ImageView)convertView.findViewById(R.id.at_friends_portrait);
				friendHolder.at_friends_nickname = (TextView)convertView.findViewById(R.id.at_friends_nickname);
				convertView.setTag(friendHolder);
			} 

			final FriendHolder mFriendHolder = (FriendHolder)convertView.getTag();
			
			// Type 1 and type 2 rows show the header and hide the split line; all other rows hide
			// the header and show the split line.
			if (userInfo.getType() == 1) {
				mFriendHolder.at_friends_title_layout.setVisibility(View.VISIBLE);
				mFriendHolder.at_friends_split_line.setVisibility(View.GONE);
				mFriendHolder.at_friends_title.setText("最近联系人");
			} else if (userInfo.getType() == 2) {
				mFriendHolder.at_friends_title_layout.setVisibility(View.VISIBLE);
				mFriendHolder.at_friends_split_line.setVisibility(View.GONE);
				mFriendHolder.at_friends_title.setText("全部好友");
			} else {
				mFriendHolder.at_friends_title_layout.setVisibility(View.GONE);
				mFriendHolder.at_friends_split_line.setVisibility(View.VISIBLE);
			}
			
			// The portrait's tag is reset on every bind, to the avatar path or to "", so a
			// recycled row carries the tag of its current friend.
			if (userInfo.getAvatarPath() != null && userInfo.getAvatarPath().length() > 0) {
				mFriendHolder.at_friends_portrait.setTag(userInfo.getAvatarPath());
				ImageCacheManager.loadImage(userInfo.getAvatarPath(), ImageCacheManager.getImageListener(mFriendHolder.at_friends_portrait, 
	            		mDefaultDrawable, mDefaultDrawable, userInfo.getAvatarPath()));
			} else {
				mFriendHolder.at_friends_portrait.setTag("");
				mFriendHolder.at_friends_portrait.setImageDrawable(mDefaultDrawable);
			}
			mFriendHolder.at_friends_nickname.setText(userInfo.getUserName());
			
			// On each bind, rows whose id is in mUserId are drawn checked; other rows keep their
			// tapped state. Taps do not update mUserId.
			if (mUserId.size() > 0 && mUserId.contains(userInfo.getUserId())) {
				mFriendHolder.at_friends_checkbox.setImageResource(R.drawable.publish_icon_checked);
				userInfo.setIsChecked(true);
				// The contains check stops a preselected friend from being added again each time
				// its row is re-bound.
				if (!mUserInfo.contains(userInfo)) {
					mUserInfo.add(userInfo);
				}
			} else {
				mFriendHolder.at_friends_checkbox.setImageResource(userInfo.isChecked()
						? R.drawable.publish_icon_checked : R.drawable.publish_icon_unchecked);
			}
			
			// The listener is replaced on every bind, so a recycled row's tap acts on the friend
			// it currently shows.
			mFriendHolder.at_friends_content_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (userInfo.isChecked()) {
						mFriendHolder.at_friends_checkbox.setImageResource(R.drawable.publish_icon_unchecked);
						userInfo.setIsChecked(false);
						mUserInfo.remove(userInfo);
					} else {
						// Preselected friends count toward this limit. With 20 already selected,
						// tapping another row only shows the limit toast and leaves that row
						// unchecked.
						if (mUserInfo.size() >= 20) {
							Toast.makeText(mContext, "只能选择20个好友哦！", Toast.LENGTH_SHORT).show();
						} else {
							mFriendHolder.at_friends_checkbox.setImageResource(R.drawable.publish_icon_checked);
							userInfo.setIsChecked(true);
							mUserInfo.add(userInfo);
						}
						
					}
				}
			});
			
			return convertView;
		}
		
	}
	
}
