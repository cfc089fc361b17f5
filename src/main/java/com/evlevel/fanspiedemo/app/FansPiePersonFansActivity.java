/*
 * Lists the fans of a user. On creation the screen reads the viewed user's id from the launching
 * intent and binds a PersonFansAdapter to the list. If a connection is available, it starts
 * GetMyFansTask. That task fetches the list from the server on a background thread and turns each
 * JSON entry into a UserInfo with a friendship state. Its onPostExecute then swaps the loading
 * view for the content, shows an empty-state image when nothing came back, and passes the users to
 * the adapter. The static instance lets other screens push relationship changes into the open
 * adapter while it exists.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.PersonFansAdapter;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.task.GetAddFriendTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPiePersonFansActivity extends Activity {

	
	private ListView person_fans_listview;
	
	private RelativeLayout my_fans_back_btn;
	
	private LinearLayout my_fans_content;
	
	private PersonFansAdapter mFansAdapter;
	
	/**
	 * Kept so the back button can cancel the fetch. It stays null when there was no connection at
	 * start-up, because no task is created then.
	 */
	private GetMyFansTask mGetMyFansTask;
	
	private Context mContext;
	
	private Drawable mDefaultDrawable;
	
	/**
	 * The loading, content, no-network and empty-state views below are toggled by init and by
	 * onPostExecute to show one state of the screen at a time.
	 */
	private RelativeLayout show_my_fans_user_loading_layout;
	
	private FrameLayout show_my_fans_user_content_layout;
	
	private RelativeLayout show_my_fans_user_no_network;
	
	private RelativeLayout show_my_fans_user_no_follows;
	
	private ImageView show_my_fans_user_no_follows_img;
	
	//查看用户的id
	private int mUserID;
	
	//标识从哪个Activty启动
	private int from_activity;
	
	/**
	 * Set in onCreate so other screens can reach the open list, for example through
	 * updateUserRelationship. It points at the most recently created instance, and is null
	 * once that instance is destroyed.
	 */
	public static FansPiePersonFansActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_person_fans);
		// Assigned before init, so the instance is reachable as soon as the adapter exists.
		instance = this;
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this object, so destroying an older screen does not
		// drop the reference to a newer one.
		if(instance == this){
			instance = null;
		}
		super.onDestroy();
	}

	private void init(){
		mContext = this;
		mDefaultDrawable = Base.getDefaultImageDrawable(this);
		// With no extras at all, both mUserID and from_activity keep their field default of 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// A missing user_id gives 0, and 0 or below selects the request and row layout that
			// carry no user id.
			mUserID = bundle.getInt("user_id", 0);
			from_activity = bundle.getInt("from_activity",FromActivityInfo.NONE_FLAG);
		}
		// Built after the extras are read, because the adapter is given mUserID.
		mFansAdapter = new PersonFansAdapter(mContext,CategoryInfo.CATEGORY_FANS,mUserID);
		my_fans_back_btn = (RelativeLayout) findViewById(R.id.my_fans_user_back_btn);
		my_fans_content = (LinearLayout) findViewById(R.id.my_fans_content);
		
		person_fans_listview = (ListView) findViewById(R.id.person_fans_listview);
		
		show_my_fans_user_loading_layout = (RelativeLayout) findViewById(R.id.show_my_fans_user_loading_layout);
		show_my_fans_user_content_layout = (FrameLayout) findViewById(R.id.show_my_fans_user_content_layout);
		show_my_fans_user_no_network = (RelativeLayout) findViewById(R.id.show_my_fans_user_no_network);
		show_my_fans_user_no_follows = (RelativeLayout) findViewById(R.id.show_my_fans_user_no_follows);
		show_my_fans_user_no_follows_img = (ImageView) findViewById(R.id.show_my_fans_user_no_follows_img);
		
		// The adapter is attached before the fetch starts, so onPostExecute only has to fill it.
		person_fans_listview.setAdapter(mFansAdapter);
		// Offline, only the no-network view is shown and no task is created. The list stays empty
		// until the screen is opened again.
		if(!Helper.checkConnection(mContext)){
			show_my_fans_user_no_network.setVisibility(View.VISIBLE);
		}else{
			show_my_fans_user_no_network.setVisibility(View.GONE);
			show_my_fans_user_loading_layout.setVisibility(View.VISIBLE);
			// INVISIBLE hides the content while keeping its space in the layout, and onPostExecute
			// makes it VISIBLE again.
			show_my_fans_user_content_layout.setVisibility(View.INVISIBLE);
			mGetMyFansTask = new GetMyFansTask(this);
			mGetMyFansTask.execute();
		}
		
		my_fans_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mGetMyFansTask!=null){
					// A task is cancelled only while it is running. With cancel(true), AsyncTask
					// runs onCancelled instead of onPostExecute, so the views are not touched
					// after finish.
					if(mGetMyFansTask.getStatus()==AsyncTask.Status.RUNNING){
						mGetMyFansTask.cancel(true);
					}
				}
				FansPiePersonFansActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fans_pie_person_fans, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds one list row by hand from the my_follows_view layout. Tapping the row opens
	 * FansPieUserCenterActivity with the user's id. The avatar loads through ImageCacheManager
	 * with the default drawable used both as placeholder and on failure.
	 */
	@Deprecated
	private View createUserInfoView(final UserInfo userInfo){
		View convertView = LayoutInflater.from(this).inflate(R.layout.my_follows_view, null);
		if(convertView !=  null){
			LinearLayout my_fans_parent_layout = (LinearLayout) convertView.
					findViewById(R.id.my_follows_parent_layout);
			ImageView portrait_view = (ImageView) convertView.findViewById(R.id.user_portrait);
			TextView user_nick_name = (TextView) convertView.findViewById(R.id.user_nick_name);
			TextView view = (TextView) convertView.findViewById(R.id.user_signature);
			RelativeLayout user_btn_relationship = (RelativeLayout) 
					convertView.findViewById(R.id.user_btn_relationship);
			final ImageView user_relationship_img = (ImageView) 
					convertView.findViewById(R.id.user_relationship_img);
			final TextView user_relationship_font = (TextView) 
					convertView.findViewById(R.id.user_relationship_font);
			
			
			// The row carries its UserInfo as its tag.
			convertView.setTag(userInfo);
			my_fans_parent_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_id",userInfo.getUserId());
					it.putExtras(bundle);
					mContext.startActivity(it);
				}
			});
			
			portrait_view.setTag(userInfo.getAvatarPath());
			ImageCacheManager.loadImage(userInfo.getAvatarPath(), 
					ImageCacheManager.getImageListener(portrait_view,
							mDefaultDrawable, 
							mDefaultDrawable, 
							userInfo.getAvatarPath()));
			user_nick_name.setText(userInfo.getUserNick());
			
			//只有查看本人的列表时才有添加关注的功能
			if(mUserID>0){
				// When another user's list is viewed (positive id), the relationship button is
				// hidden entirely.
				user_btn_relationship.setVisibility(View.GONE);
			}else{
				user_btn_relationship.setVisibility(View.VISIBLE);
				// A fan not yet followed back gets a button that runs GetAddFriendTask. On a true
				// response the same row switches to the mutual icon and text in place, without
				// reloading the list. A false response leaves the row unchanged, and an error
				// shows a toast.
				if(userInfo.getFriendship()==ArticleTypeInfo.Friendship.my_fans){
					user_relationship_img.setImageDrawable(getResources().getDrawable(R.drawable.person_my_fans));
					user_relationship_font.setText("关注");
					user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.black));
					user_btn_relationship.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							GetAddFriendTask mAddFriendTask = new GetAddFriendTask(mContext,userInfo.getUserId(),1,0);
							mAddFriendTask.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {
								
								@Override
								public void OnResponse(Boolean response) {
									if(response){
										user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_friend));
										user_relationship_font.setText("互相关注");
										user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
									}
								}
								
								@Override
								public void OnError(String errorMsg) {
									Toast.makeText(mContext, "操作失败！", Toast.LENGTH_SHORT).show();
								}
							});
							mAddFriendTask.taskExecute();
						}
					});
				}else if(userInfo.getFriendship()==ArticleTypeInfo.Friendship.friend){
					user_relationship_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_my_friend));
					user_relationship_font.setText("互相关注");
					user_relationship_font.setTextColor(mContext.getResources().getColor(R.color.nineFont));
				}
			}
		}
		return convertView;
		
	}
	
	/**
	 * 更新列表中用户的关注关系
	 * @param userID
	 * @param relationship
	 */
	public void updateUserRelationship(int userID,int relationship){
		// Delegates to the adapter. The meaning of the relationship value is defined there.
		mFansAdapter.updateRelationShip(userID, relationship);
	}
	
	/**
	 * Loads the fan list off the main thread. It always returns a list, possibly empty, and never
	 * null, so onPostExecute can call size() without a check.
	 */
	private class GetMyFansTask extends AsyncTask<String, Integer, ArrayList<UserInfo>>{
		
		private Context mContext;
		
		private GetMyFansTask(Context context){
			mContext = context;
		}
		
		@Override
		protected ArrayList<UserInfo> doInBackground(String... params) {
			ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
			UserInfo currentUser;
			
			// The connection is checked again in the background because it may have dropped since
			// init. Offline, the empty list leads to the empty-state view.
			boolean isNetworkConnected = Helper.checkConnection(mContext);
			try {
				if(isNetworkConnected){
					JSONObject jsonHttpBody;
					if(mUserID>0){
						 jsonHttpBody = new JSONObject();
						 jsonHttpBody.put("user_id", mUserID);
					}
					//设置http头
					SharedPreferences loginPreferences = mContext.
							getSharedPreferences("login_info", Context.MODE_PRIVATE);
					// The session cookie from the login_info preferences is sent only when one is
					// stored.
					String userCookie = loginPreferences.getString("cookie",null);
					if(userCookie != null){
						HttpUtil.setHttpHead("Cookie",userCookie);
					}
					
					HttpUtil.setHttpHead("Content-Type","application/x-www-form-urlencoded");
					
					String returnMsg = null;
					// A positive id is sent as URL-encoded JSON in the value parameter. For
					// example, mUserID 42 gives {"user_id":42}, which Uri.encode turns into
					// %7B%22user_id%22%3A42%7D.
					if(mUserID>0){
						JSONObject body = new JSONObject();
						body.put("user_id",mUserID);
						String encodestr = Uri.encode(body.toString());
						returnMsg = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/list_friends_m?value="+encodestr, null, "GET");
					}else{
						returnMsg = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/list_friends_m", null, "GET");
					}
					
					// A null response skips parsing and yields the empty list.
					if(returnMsg!=null){
						JSONObject resultJson = new JSONObject(returnMsg);
						// A missing status or result key throws JSONException. That exception is
						// caught below.
						boolean requestSuccess = resultJson.getBoolean("status");
						if(requestSuccess){
							JSONArray jsonArray = resultJson.getJSONArray("result");
							for(int i=0;i<jsonArray.length();i++){
								currentUser = new UserInfo();
								JSONObject userJson = jsonArray.getJSONObject(i);
								// JSONObject.isNull is true both for an absent key and for JSON
								// null, so each field falls back to 0 or an empty string in either
								// case.
								currentUser.setUserId(userJson.isNull("user_id")?0:userJson.getInt("user_id"));
								currentUser.setUserNick(userJson.isNull("nickname")?"":userJson.getString("nickname"));
								currentUser.setAvatarPath(userJson.isNull("avatar_path")?"":userJson.getString("avatar_path"));
								currentUser.setSex(userJson.isNull("gender")?0:userJson.getInt("gender"));
								currentUser.setDatetime(userJson.isNull("createtime")?"":userJson.getString("createtime"));
								currentUser.setManager(userJson.isNull("privilege")?0:userJson.getInt("privilege"));
								//0-->无关系 1-->对方关注了我 2-->我关注了对方 3--->互相关注
								int myFans = userJson.isNull("m_friend")?0:userJson.getInt("m_friend");
								// m_friend 0 maps to my_fans and 1 maps to friend. For any other
								// value setFriendship is not called, and the row gets neither
								// relationship style.
								if(myFans == 0){
									currentUser.setFriendship(ArticleTypeInfo.Friendship.my_fans);
								}else if(myFans == 1){
									currentUser.setFriendship(ArticleTypeInfo.Friendship.friend);
								}
								userList.add(currentUser);
							}
						
						}
					}
				}
			} catch (JSONException e) {
				// If parsing fails partway through the array, the users already added are still
				// returned.
				e.printStackTrace();
			}
			return userList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			// Runs on the UI thread once the background work finishes without cancellation.
			show_my_fans_user_loading_layout.setVisibility(View.GONE);
			show_my_fans_user_content_layout.setVisibility(View.VISIBLE);
			// An empty result shows the empty-state view. The image differs between another user's
			// list (positive id) and the viewer's own list.
			if(result.size()==0){
				show_my_fans_user_no_follows.setVisibility(View.VISIBLE);
				if(mUserID>0){
					show_my_fans_user_no_follows_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.uc_no_fans));
				}else{
					show_my_fans_user_no_follows_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_no_fans));
				}
			}
			// The result is still passed to the adapter when it is empty. notifyDataSetChanged
			// then makes the ListView redraw from the adapter's data.
			mFansAdapter.addItemFirst(result);
			mFansAdapter.notifyDataSetChanged();
		}
		
		
	}
}
