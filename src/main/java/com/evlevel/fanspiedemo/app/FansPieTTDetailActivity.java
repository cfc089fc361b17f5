/*
 * Shows one article and its comment thread, and acts on that article and its author from a pop-up
 * action panel. The article id comes from the launching intent. ListTTDetailTask fetches one page
 * over HTTP on a worker thread and turns the JSON into list rows: the article header, a
 * highlighted comment, hot comments, a comment-count title row and the latest comments.
 * onPostExecute then merges those rows into ListTTDetailAdapter and keeps mPage consistent. Fields
 * such as article_authorId, friendShip, isBlackList and manager are filled from the response and
 * read by the click handlers. Follow, blacklist, report and comment actions run server tasks, and
 * on success push the change to other screens through their static instance fields.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListTTDetailAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.task.AddBlackUserTask;
import com.evlevel.fanspiedemo.task.GetAddFriendTask;
import com.evlevel.fanspiedemo.task.ManagerArticleTask;
import com.evlevel.fanspiedemo.task.ProsecuteArticleTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.task.RemoveBlackUserTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.SwipeBackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a layout-change listener on the comment area so it can tell from height
 * changes when the soft keyboard opens or closes.
 */
public class FansPieTTDetailActivity extends SwipeBackActivity implements OnLayoutChangeListener{

	/**
	 * Same object as this; kept as a field so anonymous listeners and callbacks can reach the
	 * activity.
	 */
	private Activity mContext;
	private RelativeLayout add_comment_parent_layout;
	private RelativeLayout add_comment_space_layout;
	private RelativeLayout add_comment_layout;
	private EditText add_comment_content_edit;
	private RelativeLayout add_comment_publish_layout;
	private TextView add_comment_publish_btn;
	private RelativeLayout tt_back_btn;
	private ListTTDetailTask listTTDetailTask;
	private RelativeLayout tt_no_network_rl;
	private LinearLayout article_share_ll;//分享
	private LinearLayout article_follow_ll;//关注
	private TextView article_follow_txt;
	private LinearLayout article_tt_exp_ll;
	private LinearLayout article_report_tt_ll;//举报帖子
	private LinearLayout article_report_user_ll;//加黑名单
	private TextView article_report_user_txt;
	private LinearLayout tt_diy_btn_more;
	private LinearLayout article_comment_ll;
	private TextView article_comment_type_txt;
	private FrameLayout tt_detail_fl;
	private RelativeLayout tt_info_loading_rl;
	private LinearLayout article_more_dialog_bg_ll;
	private InputMethodManager imm;
	private PullToRefreshListView mListView;
	private ListTTDetailAdapter mListTTDetailAdapter;

	/**
	 * Time of the last accepted comment post in milliseconds, used to throttle posting. It starts
	 * at creation time, so a post within 3 seconds of opening is also rejected.
	 */
	private Long preCommentTime;
	/**
	 * Height change that counts as the keyboard opening or closing: one third of the display
	 * height, set in init only when the network check passes.
	 */
	private int keyHeight;
	/**
	 * Page index of the comment list; 0 is the first page. Pull-up increments it before loading
	 * and onPostExecute steps it back when that page brings nothing new.
	 */
	private int mPage = 0;
	
	
	/**
	 * 0 means a new comment targets the article itself; a nonzero value, set by
	 * setReplyLayoutContent, turns the next post into a reply.
	 */
	private int comment_id;//被回复人评论ID
	private int author_id;//被回复人UserID
	private int article_id;//帖子ID
	private int article_type;//帖子类型
	private String topic_title;
	private String description;
	private String firstImgUrl;
	private MyApplication myApplication;
	/**
	 * Mirrors the visibility of the action panel so the "more" button can toggle it.
	 */
	private boolean more_dialog_show = false;
	/**
	 * Author of the article, taken from the loaded data or from changeFollowStatus; 0 until then,
	 * which keeps the action panel from opening.
	 */
	private int article_authorId;
	/**
	 * 1 when the viewer follows the author, 0 otherwise; it chooses between unfollow and the
	 * follow dialog.
	 */
	private int friendShip;
	private FollowReasonDialog mFollowReasonDialog; 
	/**
	 * 1 when the author is on the viewer's blacklist, which makes the blacklist action remove
	 * instead of add.
	 */
	private int isBlackList;
	/**
	 * Author's privilege as sent by the server; the value 2 stops reporting or blacklisting and
	 * shows a notice instead.
	 */
	private int manager;
	/**
	 * Comment order sent to the server as "asc"; toggled between 0 and 1 by the sort button.
	 */
	private int commentListType = 0;

	/**
	 * The static instance is set here so other screens can call this activity's public refresh
	 * methods.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_ttdetail);
		mContext = this;
		instance = this;
		myApplication = (MyApplication)getApplication();
		init();
		initBtnClick();
	}

	/**
	 * Reads the article id, binds all views, wires the pull-to-refresh callbacks and starts the
	 * first load when a network connection is present.
	 */
	private void init(){
		Bundle bundle = getIntent().getExtras();
		// Without extras article_id stays 0, and the request is still sent with that id.
		if (bundle != null) {
			article_id = bundle.getInt("article_id");
		}
		
		mFollowReasonDialog = new FollowReasonDialog(mContext);
		// Starting the throttle clock at creation time means the first comment is subject to the
		// same 3 second rule.
		preCommentTime = System.currentTimeMillis();
		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		add_comment_parent_layout = (RelativeLayout)findViewById(R.id.add_comment_parent_layout);
		add_comment_space_layout = (RelativeLayout)findViewById(R.id.add_comment_space_layout);
		add_comment_layout = (RelativeLayout)findViewById(R.id.add_comment_layout);
		add_comment_content_edit = (EditText)findViewById(R.id.add_comment_content_edit);
		add_comment_publish_layout = (RelativeLayout)findViewById(R.id.add_comment_publish_layout);
		add_comment_publish_btn = (TextView)findViewById(R.id.add_comment_publish_btn);
		article_more_dialog_bg_ll = (LinearLayout)findViewById(R.id.article_more_dialog_bg_ll);
		article_comment_ll = (LinearLayout)findViewById(R.id.article_comment_ll);
		article_comment_type_txt = (TextView)findViewById(R.id.article_comment_type_txt);
		article_share_ll = (LinearLayout)findViewById(R.id.article_share_ll);
		article_follow_ll = (LinearLayout)findViewById(R.id.article_follow_ll);
		article_follow_txt = (TextView)findViewById(R.id.article_follow_txt);
		article_tt_exp_ll = (LinearLayout)findViewById(R.id.article_tt_exp_ll);
		article_report_tt_ll = (LinearLayout)findViewById(R.id.article_report_tt_ll);
		article_report_user_ll = (LinearLayout)findViewById(R.id.article_report_user_ll);
		article_report_user_txt = (TextView)findViewById(R.id.article_report_user_txt);
		tt_detail_fl = (FrameLayout)findViewById(R.id.tt_detail_fl);
		tt_no_network_rl = (RelativeLayout)findViewById(R.id.tt_no_network_rl);
		tt_info_loading_rl = (RelativeLayout)findViewById(R.id.tt_info_loading_rl);
		tt_diy_btn_more = (LinearLayout)findViewById(R.id.tt_diy_btn_more);
		tt_back_btn = (RelativeLayout)findViewById(R.id.tt_back_btn);
		mListView = (PullToRefreshListView)findViewById(R.id.tt_detail_lv);
		// Only pull-down is allowed at first; onPostExecute switches to both directions after the
		// first successful load, so paging cannot start before page 0 is in place.
		mListView.setMode(Mode.PULL_FROM_START);
		mListTTDetailAdapter = new ListTTDetailAdapter(mContext,CategoryInfo.CATEGORY_TT_DETAIL);
		mListView.setAdapter(mListTTDetailAdapter);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always reloads from page 0 and replaces the list.
				mPage = 0;
				addItemToTopicContainer(mContext,mPage,PullToRefreshTypeInfo.PULL_DOWN,commentListType);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request; on failure or an empty page,
				// onPostExecute decrements it again so the next pull asks for the same page.
				addItemToTopicContainer(mContext,++mPage,PullToRefreshTypeInfo.PULL_UP,commentListType);
			}
		});
		// Without a connection nothing is loaded and no layout listener is attached, so the list
		// stays empty until the user pulls it.
		if (Helper.checkConnection(mContext)) {
			// Triggering the refresh view programmatically fires onPullDownToRefresh, which
			// performs the first load; the 500 ms delay lets the list finish its layout first.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.setRefreshing();
				}
			}, 500);
			// Example: on a 1920-pixel-tall display keyHeight is 640, so only a height jump above
			// 640 pixels counts as the keyboard.
			keyHeight= this.getWindowManager().getDefaultDisplay().getHeight()/3;
			add_comment_space_layout.addOnLayoutChangeListener(this);
		}else {
			Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 举报帖子
	 * @param articleID
	 */
	private void prosecuteArticle(final int articleID){
		// Reports the article. On success it removes the article from other lists and closes this
		// screen, because the article should no longer be shown.
		ProsecuteArticleTask prosecuteArticleTask = new ProsecuteArticleTask(mContext, articleID);
		prosecuteArticleTask.setOnResponseListener(new ProsecuteArticleTask.OnResponseListener() {
			
			@Override
			public void OnResponse(boolean result, String tips) {
				if(result){
					prosecuteRefreshOther(articleID);
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
			}
		});
		prosecuteArticleTask.taskExecute();
	}
	
	/**
	 * 移除黑名单
	 * @param userID
	 */
	private void removeBlackUser(final int userID){
		// Takes the author off the blacklist, then updates the blacklist screen, the user center
		// and this list's rows for that user.
		RemoveBlackUserTask removeBlackUserTask = new RemoveBlackUserTask(mContext, userID);
		removeBlackUserTask.setOnResponseListener(new RemoveBlackUserTask.OnResponseListener() {
			
			@Override
			public void OnResponse(boolean result) {
				if(result){
					// Resets the flag and label so the next tap adds to the blacklist again.
					blackUserStatus(0);
					if(FansPieBlackUserListActivity.instance != null)
						FansPieBlackUserListActivity.instance.removeBlackUser(userID);
					if(FansPieUserCenterActivity.instance != null){
						FansPieUserCenterActivity.instance.initBtnFollowStyle(0, 0);
						FansPieUserCenterActivity.instance.getNewFragment().refreshBUStatus(userID, 0);
					}
					if (mListTTDetailAdapter != null){
						mListTTDetailAdapter.blackUserStatus(userID, 0); 
					}
					Toast.makeText(mContext, "移除成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, "移除失败", Toast.LENGTH_SHORT).show();  
				}
			}
			
			@Override
			public void OnError(String errorMsg) {
				
			}
		});
		removeBlackUserTask.taskExecute();
	}
	
	/**
	 * 添加黑名单
	 * @param userID
	 * @param friendShip
	 */
	private void addBlackUser(final int userID,final int friendShip){
		// Puts the user on the blacklist. On success it clears the follow state here and removes
		// that user's articles and highlighted comments from the feed screens that are open.
		AddBlackUserTask addBlackUserTask = new AddBlackUserTask(mContext, userID, friendShip);
		addBlackUserTask.setOnResponseListener(new AddBlackUserTask.OnResponseListener() {
			
			@Override
			public void OnResponse(boolean result, String tips) {
				if(result){
					// Blacklisting also ends following: changeFollowStatus with is_in_blacklist 1
					// forces friendShip to 0 and the follow label back to its unfollowed text.
					blackUserStatus(1);
					changeFollowStatus(userID, friendShip, 1);
					if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null){
						FansPieHomeActivity.instance.getAmazingFragment().delBlackUserAllTT(userID);
						FansPieHomeActivity.instance.getAmazingFragment().removeAllGodComment(userID);
					}
					if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null){
						FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(userID);
						FansPieHomeActivity.instance.getFriendsFragment().removeAllGodComment(userID);
					}
					if(FansPieNewTopicActivity.instance != null){
						if(FansPieNewTopicActivity.instance.getNewFragment(0) != null){
							FansPieNewTopicActivity.instance.getNewFragment(0).delBlackUserAllTT(userID);
							FansPieNewTopicActivity.instance.getNewFragment(0).removeAllGodComment(userID);
						}
						if(FansPieNewTopicActivity.instance.getNewFragment(1) != null){
							FansPieNewTopicActivity.instance.getNewFragment(1).delBlackUserAllTT(userID);
							FansPieNewTopicActivity.instance.getNewFragment(1).removeAllGodComment(userID);
						}
					}
					
					if(FansPiePersonActivity.instance != null){
						// The person screen lowers its follow count, on the basis that the
						// blacklisted user was being followed.
						FansPiePersonActivity.instance.followsCountDel();
					}
					if (mListTTDetailAdapter != null){
						mListTTDetailAdapter.blackUserStatus(userID, 1); 
					}
					if(FansPieUserCenterActivity.instance != null){
						FansPieUserCenterActivity.instance.initBtnFollowStyle(0, 1);
						if(FansPieUserCenterActivity.instance.getNewFragment() != null)
							FansPieUserCenterActivity.instance.getNewFragment().refreshBUStatus(userID, 1);
					}
					if(FansPieBlackUserListActivity.instance != null)
						FansPieBlackUserListActivity.instance.refreshBlackUserList();
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
			}
		});
		addBlackUserTask.taskExecute();
	}
	
	/**
	 * Attaches the click handlers for the back button, publish, share, action-panel entries and
	 * comment sort toggle.
	 */
	private void initBtnClick(){
		tt_back_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears any reply target and hides the keyboard before closing so the window is
				// not left with the keyboard up.
				clearCommentEdit();
				finish();
			}});
		
		add_comment_publish_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!Helper.checkConnection(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				}else {
					publishComment();
				}
				
			}
			
		});
		article_share_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each panel entry closes the panel first, so the panel never stays open on top of
				// a dialog or a new screen.
				setMoreDialogVisible(false);
				if(firstImgUrl != null)
					deal_with_umeng_share(mContext,article_id,topic_title,description,firstImgUrl,article_type);
				else 
					deal_with_umeng_share(mContext,article_id,topic_title,description,null,article_type);
			}});
		
		article_tt_exp_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, FansPieShowTTExpActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", article_id);
				it.putExtras(bundle);
				mContext.startActivity(it);
				
			}});
		
		article_report_tt_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				setMoreDialogVisible(false);
				if(!Helper.checkConnection(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				}else {
					// An author whose privilege is 2 cannot be reported; the dialog only informs
					// and its button does nothing else.
					if(manager == 2) 
						new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.report_manager_article_tip)).setPositiveButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}}).show();
					else {
						// The viewer's own privilege is read from the "user_info" preferences,
						// with 0 when it is absent.
						SharedPreferences userInfo = mContext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
						int privilege = userInfo.getInt("privilege",0);
						// Viewers with privilege 2, 3 or 6 act through the manager call with type
						// -1 instead of a plain report. That call also removes the article from
						// other lists and closes the screen on success.
						if(privilege == 2 || privilege == 3 || privilege == 6){
							managerRecommendTT(mContext, article_id, -1);
						}else {
							prosecuteArticle(article_id);
						}
					}
				}
			}
		});
		
		article_report_user_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				setMoreDialogVisible(false);
				if(!Helper.checkConnection(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				}else {
					// Blacklist actions need a logged-in account that is not a visitor; otherwise
					// the viewer is sent to the login screen.
					if(myApplication.isLogin() && !myApplication.isVisitor()){
						if(isBlackList == 1){
							removeBlackUser(article_authorId);
						}else {
							if(manager == 2) 
								new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.add_manager_black_tip)).setPositiveButton("确定", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}}).show();
							else  
							addBlackUser(article_authorId,friendShip);
						}
					}else {
						Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext, com.evlevel.fanspiedemo.app.FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			}
		});
		
		article_follow_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				setMoreDialogVisible(false);
				if(!Helper.checkConnection(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				}else {
					if(myApplication.isLogin() && !myApplication.isVisitor()){
						// friendShip 1 means already following, so the tap unfollows directly; any
						// other value opens the follow-reason dialog, whose listener updates the
						// state on success.
						if(friendShip == 1){
							GetAddFriendTask mAddFriendTask = new GetAddFriendTask(mContext,article_authorId, 0, 0);
							mAddFriendTask.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {
										public void OnResponse(Boolean success) {
											if(success){
												changeFollowStatus(article_authorId,0,0);
												mListTTDetailAdapter.updateFriendShipItem(article_authorId, 0);
												Toast.makeText(mContext,mContext.getString(R.string.cancel_friend_tip), Toast.LENGTH_SHORT).show();
											}
										}
										public void OnError(String error) {
											Toast.makeText(mContext,R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
										}
									});
									mAddFriendTask.taskExecute();
						}else {
							mFollowReasonDialog.showDialog(article_authorId);
							mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
								@Override
								public void OnResponse(Boolean success) {
									if(success){
										changeFollowStatus(article_authorId,1,0);
										mListTTDetailAdapter.updateFriendShipItem(article_authorId, 1);
										// Following the author resets the blacklist flag and label
										// to the not-blacklisted state here.
										blackUserStatus(0);
										Toast.makeText(mContext,mContext.getString(R.string.add_friend_tip), Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void OnError(String errorMsg) {
									Toast.makeText(mContext,R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
								}
							});
								
						}
					}else {
						Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
						Intent intent = new Intent(mContext, com.evlevel.fanspiedemo.app.FansPieLoginActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			}});
		
		tt_diy_btn_more.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// Toggles the panel; setMoreDialogVisible ignores the call until the article's
				// author is known.
				setMoreDialogVisible(!more_dialog_show);
			}});
		
		article_more_dialog_bg_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				setMoreDialogVisible(false);
			}});
		
		article_comment_ll.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				setMoreDialogVisible(false);
				if(!Helper.checkConnection(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
				}else {
					// Flips between 0 and 1 and reloads page 0 in the new order. The task is
					// started directly, so it does not wait for a running load; a PULL_DOWN result
					// resets mPage to 0 in onPostExecute.
					if(commentListType == 0){
						commentListType = 1;
						article_comment_type_txt.setText("评论倒序");
					}else {
						commentListType = 0;
						article_comment_type_txt.setText("评论正序");
					}
					listTTDetailTask = new ListTTDetailTask(mContext,PullToRefreshTypeInfo.PULL_DOWN,0,commentListType);
					listTTDetailTask.execute();
				}
			}});
	}
	
	/**
	 * 管理员推荐
	 * @param context
	 * @param articleID
	 * @param recommendType
	 */
	private void managerRecommendTT(Context context,final int articleID,final int recommendType){
		ManagerArticleTask managerArticleTask = new ManagerArticleTask(context, articleID,recommendType);
		managerArticleTask.setOnResponseListener(new ManagerArticleTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean result) {
				if(result){
					Toast.makeText(mContext, R.string.operation_success, Toast.LENGTH_SHORT).show();
					if(recommendType == -1){
						prosecuteRefreshOther(articleID);
						finish();
					}
				}else {
					Toast.makeText(mContext, R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			}
		});
		managerArticleTask.taskExecute();
	}
	
	/**
	 * Hands the article's id, title, description, first image and type to the share dialog; a null
	 * image url is passed through unchanged.
	 */
	public void deal_with_umeng_share(Context context,int diyId,String topicTitle,String articleDesc, String imgFirstUrl,int articleType) {//umeng分享
		RetweetDialog retweetDialog = new RetweetDialog(context);
			retweetDialog.setArticleShare(diyId,topicTitle,articleDesc,imgFirstUrl,articleType);
	}
	
	/**
	 * The panel can only open once article_authorId is nonzero, which happens after the article
	 * header has been parsed or changeFollowStatus has run.
	 */
	private void setMoreDialogVisible(boolean visible){
		if(article_authorId != 0){
			if(visible){
				article_more_dialog_bg_ll.setVisibility(View.VISIBLE);
				more_dialog_show = true;
			}else {
				article_more_dialog_bg_ll.setVisibility(View.GONE);
				more_dialog_show = false;
			}
		}
	}

	/**
	 * Reloads from outside: cancels a running load, then triggers pull-to-refresh after 500 ms,
	 * which starts a fresh page-0 load. It does nothing before the first load has created a task.
	 */
	public void refreshAllData(){
		if(mListView != null && listTTDetailTask != null){
			if(listTTDetailTask.getStatus() == Status.RUNNING){
				listTTDetailTask.cancel(true);
			}
			 new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.setRefreshing();
				}
			}, 500);
		}
	}

	/**
	 * Posts the typed comment, or a reply when comment_id and author_id are set. Posting is
	 * refused for empty text or within 3000 ms of the previous post. Example: previous post at
	 * 10000 ms, now 12500 ms, difference 2500, so it is rejected.
	 */
	private void publishComment(){
		if(myApplication.isLogin() && !myApplication.isVisitor()){
			Long nowTime = System.currentTimeMillis();
			String content = add_comment_content_edit.getText().toString().trim();
			if(content.length() == 0 ){
				Toast.makeText(mContext, R.string.tips_input_is_empty, Toast.LENGTH_SHORT).show();
			}else if(nowTime - preCommentTime < 3000){
				Toast.makeText(mContext, R.string.tips_input_is_frequently, Toast.LENGTH_SHORT).show();
			}else {
				AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(mContext, article_id, comment_id, author_id,content);
				addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
				addArticleCommentTask.taskExecute();
				// The throttle clock moves only when a request is actually sent, so refused
				// attempts do not extend the wait.
				preCommentTime = nowTime;
				TCAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
			}
		}else {
			Toast.makeText(mContext, R.string.tips_login_to_reply, Toast.LENGTH_SHORT).show();
			Bundle bundle = new Bundle();
			bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
			Intent intent = new Intent(mContext, com.evlevel.fanspiedemo.app.FansPieLoginActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	/**
	 * The value is 1, the same number onActivityResult checks as the result code.
	 */
	public static final int REQUEST_CODE = 1;

	/**
	 * Sets the reply target and opens the keyboard with a hint naming the person replied to; the
	 * next publish sends a reply until clearCommentEdit resets both ids.
	 */
	public void setReplyLayoutContent(int commentId,int authorId,String authorName){
		comment_id = commentId;
		author_id = authorId;
		setImmVisibility(true, "回复 " + authorName + ":");
	}
	
	/**
	 * Shows or hides the soft keyboard on the comment box; an empty hint falls back to the default
	 * prompt text.
	 */
	private void setImmVisibility(boolean visibility,String hint){
		if(visibility){
			if(TextUtils.isEmpty(hint)){
				add_comment_content_edit.setHint("添加评论");
			}else {
				add_comment_content_edit.setHint(hint);
			}
			add_comment_content_edit.requestFocus();
			// SHOW_FORCED keeps the keyboard up even though focus was requested from code rather
			// than by a tap.
			imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
		}else {
			add_comment_content_edit.setHint("添加评论");
			imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
		}
	}
	
	/**
	 * 清除评论框状态
	 */
	private void clearCommentEdit(){
		// Resetting both ids makes the next post a top-level comment again.
		comment_id = 0;
		author_id = 0;
		add_comment_content_edit.setText("");
		add_comment_content_edit.setHint("添加评论");
		add_comment_content_edit.clearFocus();
		imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
	}

	/**
	 * Starts a load only when no task exists or the previous one has finished, so overlapping pull
	 * gestures do not run two requests at once.
	 */
	private void addItemToTopicContainer(Context context,int pageIndex,int type,int commentListType){
		if(listTTDetailTask == null || listTTDetailTask.getStatus() != Status.RUNNING){
			listTTDetailTask = new ListTTDetailTask(context,type,pageIndex,commentListType);
			listTTDetailTask.execute();
		}
	}

	/**
	 * A successful post inserts the returned comment straight into the adapter and clears the box,
	 * without reloading the list. Errors are ignored here.
	 */
	private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {

		@Override
		public void OnResponse(CommentsInfo commentsInfo) {
			mListTTDetailAdapter.addNewComment(commentsInfo);
			clearCommentEdit();
		}

		@Override
		public void OnError(String errorMsg) {
		}
	};

	/*
	 * ListView数据TASK
	 */
	private class ListTTDetailTask extends
			AsyncTask<String, Integer, List<ArticleListInfo>> {

		/**
		 * Loads one page of the article detail and returns the rows to show. The article is read
		 * from the outer activity's article_id, and header values are written back into activity
		 * fields during parsing.
		 */
		private Context mContext;
		private int mTaskPage,type,commentListType;// type 1：下拉刷新清空更新,2：上拉加载追加更新
		public ListTTDetailTask(Context context,int type,int page,int commentListType) {
			mContext = context;
			mTaskPage = page;
			this.type = type;
			this.commentListType = commentListType;
		}

		@Override
		protected List<ArticleListInfo> doInBackground(String... arg0) {
			// An empty list is the failure signal for onPostExecute: no connection, a null
			// response, status false, or a JSONException thrown before the first row all end with
			// no rows.
			List<ArticleListInfo> topicList = new LinkedList<ArticleListInfo>();
			List<String> addHotCommentIdList = new ArrayList<String>();
			// Id of the highlighted comment, kept so the same comment is not repeated among the
			// latest comments.
			String godCommentId = null;
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					JSONObject jsonHttpBody = new JSONObject();
					// The query is a JSON object with page, article_id and the sort flag,
					// URL-encoded into the single "value" parameter of a GET request.
					jsonHttpBody.put("page", mTaskPage);
					jsonHttpBody.put("article_id", article_id);
					jsonHttpBody.put("asc", commentListType);
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie",null);
					
					// The saved login cookie is sent when present, so the server can fill per-user
					// fields such as is_liked and is_friend.
					if(cookie != null){
						HttpUtil.setHttpHead("Cookie", cookie);
					} 
					HttpUtil.setHttpHead("Content-Type","application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/show_article_detail?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					if (strResult != null) {
						
						JSONObject jsonObject = new JSONObject(strResult);
						if (jsonObject.getBoolean("status")) {
							JSONObject jsonResult = jsonObject.getJSONObject("result");
							JSONObject jsonArticle = jsonResult.getJSONObject("article");
							JSONObject jsonArticleDetail;
							// The header row is built only when the server returns a positive
							// article_id. Otherwise the page may still hold comments but no
							// article row.
							if(!jsonArticle.isNull("article_id") && jsonArticle.getInt("article_id") > 0){
								ArticleListInfo articleListInfo = new ArticleListInfo();
								articleListInfo.setCommentType(1);
								articleListInfo.setArticleSourceShow(1);
								
								articleListInfo.setTheme_id(jsonArticle.isNull("theme_id")?0:jsonArticle.getInt("theme_id"));
								articleListInfo.setId(jsonArticle.isNull("article_id") ? 0: jsonArticle.getInt("article_id"));
								articleListInfo.setType(jsonArticle.isNull("type") ? 0: jsonArticle.getInt("type"));
								articleListInfo.setTitle(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
								
								articleListInfo.setIs_liked(jsonArticle.isNull("is_liked") ? 0: jsonArticle.getInt("is_liked"));
								articleListInfo.setLike_count(jsonArticle.isNull("like_count") ? 0: jsonArticle.getInt("like_count"));
								articleListInfo.setDisLikeCount(jsonArticle.isNull("unlike_count") ? 0: jsonArticle.getInt("unlike_count"));
								articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0: jsonArticle.getInt("comment_count"));
								articleListInfo.setShareCount(jsonArticle.isNull("share_count") ? 0: jsonArticle.getInt("share_count"));
								
								articleListInfo.setAuthor_id(jsonArticle.isNull("user_id") ? 0: jsonArticle.getInt("user_id"));
								// These activity fields are written on the worker thread and read
								// later by the click handlers on the main thread.
								article_authorId = articleListInfo.getAuthor_id();
								articleListInfo.setAuthor_avatar(jsonArticle.isNull("path_square") ? "": jsonArticle.getString("path_square"));
								articleListInfo.setAuthor(jsonArticle.isNull("nickname") ? "": jsonArticle.getString("nickname"));
								articleListInfo.setFriendship(jsonArticle.isNull("is_friend") ? 0 : jsonArticle.getInt("is_friend"));
								articleListInfo.setIs_in_blacklist(jsonArticle.isNull("is_in_blacklist") ? 0 : jsonArticle.getInt("is_in_blacklist"));
								articleListInfo.setManager(jsonArticle.isNull("user_privilege") ? 0 : jsonArticle.getInt("user_privilege"));
								// The author's privilege decides whether the report and blacklist
								// actions are blocked.
								manager = articleListInfo.getManager();
								jsonArticleDetail = jsonArticle.getJSONObject("article");
								articleListInfo.setDatetime(jsonArticleDetail.isNull("createtime") ? "": jsonArticleDetail.getString("createtime"));
								articleListInfo.setDescription(jsonArticleDetail.isNull("description") ? "": jsonArticleDetail.getString("description"));
								JSONArray jsonArrayPic = jsonArticleDetail.getJSONArray("pic_list");
								List<TTImageInfo> ttImageInfoListT = new ArrayList<TTImageInfo>();
								List<TTImageInfo> ttImageInfoListS = new ArrayList<TTImageInfo>();
								for (int p = 0; p < jsonArrayPic.length(); p++) {
									JSONObject jsonPic = jsonArrayPic.getJSONObject(p);
									TTImageInfo ttImageInfoT;
									// Only type 6 keeps the server's oversize flag; every other
									// type passes 0.
									if(articleListInfo.getType() == 6){
										ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"),jsonPic.getInt("width_t"),jsonPic.getInt("height_t"),jsonPic.getInt("oversize"),articleListInfo.getType());
									}else {
										ttImageInfoT = new TTImageInfo(jsonPic.getString("path_t"),jsonPic.getInt("width_t"),jsonPic.getInt("height_t"),0,articleListInfo.getType());
									}
										ttImageInfoT.setOrder(jsonPic.isNull("order") ? 0 : jsonPic.getInt("order"));
										ttImageInfoT.setExp_count(jsonPic.isNull("exp_count") ? 0 : jsonPic.getInt("exp_count"));

									ttImageInfoListT.add(ttImageInfoT);
									// Each picture yields a thumbnail entry for the list and a
									// full-size entry that copies the thumbnail's image type; both
									// lists keep the server's order.
									TTImageInfo ttImageInfoS = new TTImageInfo(articleListInfo.getId(), jsonPic.getString("path"), articleListInfo.getTitle());
									ttImageInfoS.setImageType(ttImageInfoT.getImageType());
									ttImageInfoListS.add(ttImageInfoS);
								}
								articleListInfo.setTtImgUrlListT(ttImageInfoListT);
								articleListInfo.setTtImgInfoListS(ttImageInfoListS);
								topicList.add(articleListInfo);
								topic_title = articleListInfo.getTitle();
								description = articleListInfo.getDescription();
								article_type = articleListInfo.getType();
								// The first full-size picture becomes the share image. With no
								// pictures, firstImgUrl keeps its previous value, which is null on
								// the first load.
								if(articleListInfo.getTtImgInfoListS() != null && articleListInfo.getTtImgInfoListS().size() > 0 && articleListInfo.getTtImgInfoListS().get(0) != null)
									firstImgUrl = articleListInfo.getTtImgInfoListS().get(0).getUrl();
							}

							// The highlighted comment row is added only when the "comment" object
							// exists and carries a comment_id.
							if(!jsonResult.isNull("comment") && !jsonResult.getJSONObject("comment").isNull("comment_id")){
								ArticleListInfo articleGodComment = new ArticleListInfo();
								JSONObject jsonGodComment = jsonResult.getJSONObject("comment");
								articleGodComment.setCommentType(ArticleTypeInfo.god_comment);
								CommentsInfo godCommentsInfo = new CommentsInfo();
								godCommentsInfo.setComment_id(jsonGodComment.isNull("comment_id") ? "" : jsonGodComment.getString("comment_id"));
								godCommentsInfo.setComments_content(jsonGodComment.isNull("content") ? "" : jsonGodComment.getString("content"));
								godCommentsInfo.setAuthor_id(jsonGodComment.isNull("user_id") ? 0: jsonGodComment.getInt("user_id"));
								godCommentsInfo.setComments_author(jsonGodComment.isNull("nickname") ? "" : jsonGodComment.getString("nickname"));
								godCommentsInfo.setIs_liked(jsonGodComment.isNull("is_liked") ? 0: jsonGodComment.getInt("is_liked"));
								godCommentsInfo.setComments_avatar_path(jsonGodComment.isNull("path_square") ? "" : jsonGodComment.getString("path_square"));
								godCommentsInfo.setComments_datetime(jsonGodComment.isNull("createtime") ? "": jsonGodComment.getString("createtime"));
								godCommentsInfo.setComment_like_count(jsonGodComment.isNull("like_count") ? 0 : jsonGodComment.getInt("like_count"));
								godCommentsInfo.setManager(jsonGodComment.isNull("privilege") ? 0 : jsonGodComment.getInt("privilege"));
								articleGodComment.setCommentsInfo(godCommentsInfo);
								godCommentId = godCommentsInfo.getComment_id();
								topicList.add(articleGodComment);
							}
							
							// Hot comments are parsed on every page, and their ids are collected
							// so the same comments can be left out of the latest list below.
							JSONArray hotCommentJsonArr = jsonResult.getJSONArray("hot_comment");
							for (int i = 0 ; i < hotCommentJsonArr.length() ;i ++){
								ArticleListInfo articleHotComment = new ArticleListInfo();
								JSONObject jsonHotComment = hotCommentJsonArr.getJSONObject(i);
								articleHotComment.setCommentType(ArticleTypeInfo.hot_comment);
								CommentsInfo hotCommentsInfo = new CommentsInfo();
								hotCommentsInfo.setComment_id(jsonHotComment.isNull("comment_id") ? "" : jsonHotComment.getString("comment_id"));
								hotCommentsInfo.setComments_content(jsonHotComment.isNull("content") ? "" : jsonHotComment.getString("content"));
								hotCommentsInfo.setAuthor_id(jsonHotComment.isNull("user_id") ? 0: jsonHotComment.getInt("user_id"));
								hotCommentsInfo.setComments_author(jsonHotComment.isNull("nickname") ? "" : jsonHotComment.getString("nickname"));
								hotCommentsInfo.setIs_liked(jsonHotComment.isNull("is_liked") ? 0: jsonHotComment.getInt("is_liked"));
								hotCommentsInfo.setComments_avatar_path(jsonHotComment.isNull("path_square") ? "" : jsonHotComment.getString("path_square"));
								hotCommentsInfo.setComments_datetime(jsonHotComment.isNull("createtime") ? "": jsonHotComment.getString("createtime"));
								hotCommentsInfo.setComment_like_count(jsonHotComment.isNull("like_count") ? 0 : jsonHotComment.getInt("like_count"));
								hotCommentsInfo.setManager(jsonHotComment.isNull("privilege") ? 0 : jsonHotComment.getInt("privilege"));
								// Reply details are filled only when to_comment_id is positive;
								// otherwise the comment shows as a top-level one.
								if(!jsonHotComment.isNull("to_comment_id") && jsonHotComment.getInt("to_comment_id") > 0 ){
									hotCommentsInfo.setTo_UserId(jsonHotComment.isNull("to_comment_id") ? 0 : jsonHotComment.getInt("to_comment_id"));
									hotCommentsInfo.setTo_UserName(jsonHotComment.isNull("to_nickname") ? "": jsonHotComment.getString("to_nickname"));
									hotCommentsInfo.setReply_comment(jsonHotComment.isNull("to_content") ? "" : jsonHotComment.getString("to_content"));
								}
								articleHotComment.setCommentsInfo(hotCommentsInfo);
								addHotCommentIdList.add(hotCommentsInfo.getComment_id());
								topicList.add(articleHotComment);
							}
							
							// The title row with the total comment count and current sort order
							// appears only on page 0, where it sits above the latest comments.
							if(mTaskPage == 0){
								ArticleListInfo articleTitle = new ArticleListInfo();
								articleTitle.setCommentType(ArticleTypeInfo.comment_title);
								articleTitle.setComment_count(jsonResult.isNull("comment_count") ? 0 : jsonResult.getInt("comment_count"));
								articleTitle.setCommentListType(commentListType);
								topicList.add(articleTitle);
							}
							JSONArray normalCommentJsonArr = jsonResult.getJSONArray("last_comment");
							for (int i = 0 ; i < normalCommentJsonArr.length() ;i ++){
								ArticleListInfo articleNormalComment = new ArticleListInfo();
								JSONObject jsonNormalComment = normalCommentJsonArr.getJSONObject(i);
								articleNormalComment.setCommentType(ArticleTypeInfo.comment);
								CommentsInfo normalCommentsInfo = new CommentsInfo();
								String comment_id = jsonNormalComment.isNull("comment_id") ? "" : jsonNormalComment.getString("comment_id");
								Boolean isExistComment = false;
								// Example: hot ids are "12" and "15", so a latest comment "15" is
								// skipped. A comment equal to the highlighted one is skipped the
								// same way.
								for(String id:addHotCommentIdList){
									if(comment_id.equals(id)){
										isExistComment = true;
										break;
									}
								}
								if(godCommentId != null && godCommentId.equals(comment_id))
									isExistComment = true;
								if(isExistComment == false){
									normalCommentsInfo.setComment_id(comment_id);
									normalCommentsInfo.setComments_content(jsonNormalComment.isNull("content") ? "" : jsonNormalComment.getString("content"));
									normalCommentsInfo.setAuthor_id(jsonNormalComment.isNull("user_id") ? 0: jsonNormalComment.getInt("user_id"));
									normalCommentsInfo.setComments_author(jsonNormalComment.isNull("nickname") ? "" : jsonNormalComment.getString("nickname"));
									normalCommentsInfo.setIs_liked(jsonNormalComment.isNull("is_liked") ? 0: jsonNormalComment.getInt("is_liked"));
									normalCommentsInfo.setComments_avatar_path(jsonNormalComment.isNull("path_square") ? "" : jsonNormalComment.getString("path_square"));
									normalCommentsInfo.setComments_datetime(jsonNormalComment.isNull("createtime") ? "": jsonNormalComment.getString("createtime"));
									normalCommentsInfo.setComment_like_count(jsonNormalComment.isNull("like_count") ? 0 : jsonNormalComment.getInt("like_count"));
									normalCommentsInfo.setManager(jsonNormalComment.isNull("privilege") ? 0 : jsonNormalComment.getInt("privilege"));
									if(!jsonNormalComment.isNull("to_comment_id") && jsonNormalComment.getInt("to_comment_id") > 0 ){
										normalCommentsInfo.setTo_UserId(jsonNormalComment.isNull("to_comment_id") ? 0 : jsonNormalComment.getInt("to_comment_id"));
										normalCommentsInfo.setTo_UserName(jsonNormalComment.isNull("to_nickname") ? "": jsonNormalComment.getString("to_nickname"));
										normalCommentsInfo.setReply_comment(jsonNormalComment.isNull("to_content") ? "" : jsonNormalComment.getString("to_content"));
									}
									articleNormalComment.setCommentsInfo(normalCommentsInfo);
									topicList.add(articleNormalComment);
								}
							}
							// On a later page with no latest comments, a marker row with the
							// response status and no id fields set is added; onPostExecute treats
							// it as "no more pages".
							if (mTaskPage > 0 && (normalCommentJsonArr == null || normalCommentJsonArr.length() == 0)) {
								ArticleListInfo noMoreInfo = new ArticleListInfo();
								noMoreInfo.setStatus(jsonObject.isNull("status")? false: jsonObject.getBoolean("status"));
								topicList.add(noMoreInfo);
							}
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return topicList;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {
			// An empty result on a screen that has shown nothing yet closes the activity.
			// Otherwise it only ends the spinner and, for a pull-up, takes back the page
			// increment.
			if(result.size() == 0){
				if(mListTTDetailAdapter != null && mListTTDetailAdapter.getCount() == 0)
					finish();
				mListView.onRefreshComplete();
				if(mPage != 0){
					if (type == PullToRefreshTypeInfo.PULL_UP)
						mPage = mPage - 1;
				}
			}else{
				// A single row on a later page is checked as a possible end-of-list marker before
				// any merge.
				if(mTaskPage > 0 && result.size() == 1) {
					// The marker is a true status with id 0. The user is told there is no more,
					// mPage is stepped back for a pull-up, and the list is left unchanged.
					if (result.get(0).getStatus() && result.get(0).getId() == 0 && mPage != 0) {
						// 当是向下滑动加载数据，已经是最后一页数据，不再进行加载的时候吐出源提示
						Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more),Toast.LENGTH_SHORT);
						toast.show();
						mListView.onRefreshComplete();
						if (type == PullToRefreshTypeInfo.PULL_UP)
							mPage--;
						return;		//不更新UI数据
					} else if (!result.get(0).getStatus()) {
						try {
							String errorMsg = result.get(0).getError();
							if (errorMsg != null) {
								JSONObject jsonError = new JSONObject(errorMsg);
								Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
								if (type == PullToRefreshTypeInfo.PULL_UP)
									mPage--;
							} else {
								if (type == PullToRefreshTypeInfo.PULL_UP)
									mPage--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finally{
							mListView.onRefreshComplete();
						}
						return;
					}
				}
				if(type == PullToRefreshTypeInfo.PULL_DOWN){
					// A pull-down that returns only the end marker clears the adapter's content
					// instead of showing the marker row.
					if (result.size() == 1 && result.get(0).getStatus() && result.get(0).getId() == 0) {
						result.clear();
					}
					mPage = 0;
					mListTTDetailAdapter.addItemFirst(result);
				}else if(type == PullToRefreshTypeInfo.PULL_UP){
					mListTTDetailAdapter.addItemLast(result);
				}
				mListTTDetailAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// After the first successful merge both pull directions are enabled, so paging
				// becomes available.
				mListView.setMode(Mode.BOTH);
			}
		}
	}

	public int getArticle_id() {
		return article_id;
	}

	public void setArticle_id(int article_id) {
		this.article_id = article_id;
	}
	
	/**
	 * Result code 1 carries a new comment created on another screen; it is added to the adapter
	 * directly. The request code is not checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1){
			Log.i("tt_detail", "onActivityResult");
			CommentsInfo commentsInfo = (CommentsInfo) data.getSerializableExtra("commentsInfo");
			mListTTDetailAdapter.addNewComment(commentsInfo);
		}
	}

	/**
	 * Set in onCreate; other screens use it to call refresh methods on this activity while it
	 * exists.
	 */
	public static FansPieTTDetailActivity instance;

	/**
	 * Uses the comment area's bottom edge to detect the keyboard. Zero values, seen before the
	 * first layout, are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, 
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Bottom moved up by more than keyHeight: the keyboard opened, and the list gives up focus
		// so the comment box keeps it.
		if(oldBottom !=0 && bottom != 0 && (oldBottom - bottom > keyHeight)){
			mListView.clearFocus();
		}else if(oldBottom !=0 && bottom != 0 && (bottom - oldBottom) > keyHeight){
			if(comment_id != 0 && add_comment_content_edit.getText().toString().trim().isEmpty()){
				clearCommentEdit();
			}
		}
	}
	
	/**
	 * The refresh... methods below let other screens push like, share and follow changes into this
	 * screen's rows.
	 */
	public void refreshShareCount(int article_id){
		if(mListTTDetailAdapter != null)
			mListTTDetailAdapter.updateShareCount(article_id);
	}
	
	public void refreshLikeOrDisLike(int article_id,int likeType){
		if(mListTTDetailAdapter != null){
			mListTTDetailAdapter.updateLikeItem(article_id,likeType);
		}
	}
	
	/**
	 * Updates both the action panel follow state (not blacklisted) and every row by that author in
	 * the adapter.
	 */
	public void refreshFriendShip(int author_id,int friendShip){
		changeFollowStatus(author_id,friendShip,0);
		if(mListTTDetailAdapter != null){
			mListTTDetailAdapter.refreshFriendShip(author_id,friendShip);
		}
	}
	
	/**
	 * Stores the author and follow state and sets the follow label. A blacklisted author is always
	 * shown as not followed, with friendShip forced to 0.
	 */
	public void changeFollowStatus(int article_authorId,int friendShip,int is_in_blacklist){
		this.article_authorId = article_authorId;
		this.friendShip = friendShip;
		if(is_in_blacklist == 1){
			article_follow_txt.setText("关注");
			this.friendShip = 0;
		}else {
			if(friendShip == 0)
				article_follow_txt.setText("关注");
			else 
				article_follow_txt.setText("已关注");
		}
		
		SharedPreferences local_login = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// The viewer's id is stored as a string under "uid", with "0" when absent. When it equals
		// the author's id, follow, report and blacklist entries are hidden because they make no
		// sense on one's own article.
		int userId = Integer.parseInt(local_login.getString("uid", "0"));
		if(userId == article_authorId){
			article_follow_ll.setVisibility(View.GONE);
			article_report_tt_ll.setVisibility(View.GONE);
			article_report_user_ll.setVisibility(View.GONE);
		}else {
			article_follow_ll.setVisibility(View.VISIBLE);
			article_report_tt_ll.setVisibility(View.VISIBLE);
			article_report_user_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 举报用户或帖子
	 * @param userID
	 * @param articleID
	 */
	private void prosecuteUserOrArticle(int userID,int articleID){
		// Reports a user and article pair and only shows a success or failure toast.
		ProsecuteTask prosecuteTask = new ProsecuteTask(mContext, articleID, userID);
		prosecuteTask.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
			
			@Override
			public void OnResponse(boolean result) {
				if(result){
					Toast.makeText(mContext, R.string.tips_prosecute_success, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
			}
		});
		prosecuteTask.taskExecute();
	}
	
	/**
	 * Only the value 1 marks the author as blacklisted; any other value resets the flag and label
	 * to the add state.
	 */
	public void blackUserStatus(int status){
		if(status == 1){
			isBlackList = 1;
			article_report_user_txt.setText("移除黑名单");
		}else {
			isBlackList = 0;
			article_report_user_txt.setText("加入黑名单");
		}
	}

	/**
	 * Reacts to an article update only when this activity is at the front, checked by comparing
	 * the top activity's class name. The same article is reloaded through pull-to-refresh after
	 * 500 ms; a different article id opens a new detail screen with the given extras.
	 */
	public void refreshListView(Bundle bundle){
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(cn != null && cn.getClassName().contains(this.getLocalClassName())/*是处于最前面的Activity*/) {
			if(Helper.checkConnection(mContext)){
				// The compared id defaults to 0 when the bundle lacks "article_id".
				if(article_id == bundle.getInt("article_id", 0)){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mListView != null){
								mListView.setRefreshing();
							}
						}
					}, 500);
				}else {
					Intent intent = new Intent();
					intent.setClass(this, FansPieTTDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Closes the screen when the article it shows has been deleted elsewhere.
	 */
	public void delArticle(int articleId){
		if(article_id == articleId)
			finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the current activity in the application object; onDestroy
		// clears it again.
		myApplication.setCurActivity(this);
	}

	@Override
	public void onDestroy(){
		myApplication.setCurActivity(null);
		super.onDestroy();
	}
	/**
	 * 举报后的其他刷新工作
	 * @param articleID
	 */
	private void prosecuteRefreshOther(int articleID) {
		//举报回显列表，登录后举报在后台处理，未登录举报在本地处理
		if (!myApplication.isLogin() || myApplication.isVisitor()) {
			myApplication.addProsecuteListId(articleID);
		}
		if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null)
			FansPieHomeActivity.instance.getAmazingFragment().delArticleItem(articleID);
		if(FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null)
			FansPieHomeActivity.instance.getFriendsFragment().delArticleItem(articleID);
		if (FansPieNewTopicActivity.instance != null) {
			if (FansPieNewTopicActivity.instance.getNewFragment(0) != null)
				FansPieNewTopicActivity.instance.getNewFragment(0).delArticleItem(articleID);
			if (FansPieNewTopicActivity.instance.getNewFragment(1) != null)
				FansPieNewTopicActivity.instance.getNewFragment(1).delArticleItem(articleID);
		}
	}
}
