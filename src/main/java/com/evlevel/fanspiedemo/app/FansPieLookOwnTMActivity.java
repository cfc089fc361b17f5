/*
 * Shows a swipeable pager of article images with a five-slot strip of author avatars that slides
 * along with the selected page, and offers comment, share, download, delete and report actions on
 * the article being shown. init looks up every view, binds the pager adapter, loads the article
 * list into mInfo and the adapter, draws the initial avatars, and only then registers the
 * listeners. Page selection keeps mArticleInfo and mOldPosition in step with the visible page, and
 * the action buttons read from them. The comment panel shares pre_article_id, re_comment_id and
 * re_author_id between the open methods and publishComment, so a panel must be opened before
 * anything is published.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.InteractionAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask.OnResponseListener;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.DownloadImageInBackgroundTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog.ClickListener;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.LinkedList;

public class FansPieLookOwnTMActivity extends Activity {

	// 友盟分享 api
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	
	
	private RelativeLayout interaction_show_back_btn;//返回按钮
	private TextView interaction_show_title;//图帖名称
	private ScrollView interaction_show_scrollview;//图片合帖容器
	private ImageView interaction_show_img_1;//图帖图片1
	private ImageView interaction_show_img_2;//图帖图片2
	private ImageView interaction_show_img_3;//图帖图片3
	private ImageView interaction_show_user_1;//图帖提交者头像1
	private ImageView interaction_show_user_2;//图帖提交者头像2
	private ImageView interaction_show_user_3;//图帖提交者头像3
	private ImageView interaction_show_user_4;//图帖提交者头像4
	private ImageView interaction_show_user_5;//图帖提交者头像5
	private TextView interaction_show_user_name;//用户名
	private LinearLayout interaction_show_avatar_list;//用户头像列表
	private ImageView interaction_show_user_gender;//性别
	private LinearLayout interaction_show_comment_btn;//评论按钮
	private LinearLayout interaction_show_share_btn;//分享按钮
	private LinearLayout interaction_show_more_btn;//更多按钮
	private ImageView interaction_show_unlike_btn;//不喜欢按钮
	private ImageView interaction_show_camera_btn;//拍照按钮
	private ImageView interaction_show_liked_btn;//喜欢按钮
    /**
     * Pages come from mInteractionAdapter, whose data is mInfo, so a pager position is also an
     * index into mInfo.
     */
    private ViewPager mViewpager;//轮播图片
    private InteractionAdapter mInteractionAdapter;//适配器

    
    // 评论
  	private RelativeLayout add_comment_parent_layout;
  	private RelativeLayout add_comment_layout;
  	private EditText add_comment_content_edit;
  	private RelativeLayout add_comment_space_layout;
  	private RelativeLayout add_comment_publish_layout;
  	private TextView add_comment_publish_btn;
  	private InputMethodManager imm;
  	private ListView commentListView;
	
    /**
     * The article list behind the pager. The same index is used for AvatarInfo.avatar_list in
     * initUserInfo and changeAvatarInfo.
     */
    private ArrayList<ArticleListInfo> mInfo;
    /**
     * The entry for the selected page. The share, more and comment buttons read its ids, author
     * and paths.
     */
    private ArticleListInfo mArticleInfo;
    
    //near comment info
  	private Long preCommentTime;// 最近发布时间
  	
  	/**
  	 * Holds this activity. Tasks, dialogs and toasts get it as their Context.
  	 */
  	private Context mContext;
    private MyApplication myApplication;
    private SharedPreferences localLoginSP = null;
    /**
     * Compared with the shown article's author id to pick which "more" menu to offer.
     */
    private int mUserId;
    /**
     * Taken from the "comic_id" extra. It stays 0 when there are no extras or the key is absent,
     * because Bundle.getInt defaults to 0.
     */
    private int mComicId;
    /**
     * The position last drawn by changeAvatarInfo. moveUserInfo compares the new position with it
     * to detect a forward swipe, and the liked button advances from it.
     */
    private int mOldPosition=0;

    // 当前插入评论
 	private int re_comment_id,re_author_id,pre_article_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. Android throws if a window feature is requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans_pie_look_own_tm);
		init();
	}
	
	/**
	 * Views are looked up before testData runs, because testData ends in initUserInfo, which
	 * writes into the avatar and name views. The adapter is attached to the pager before it gets
	 * data.
	 */
	private void init(){
		myApplication= (MyApplication) getApplication();
		mContext=this;
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			mComicId=extras.getInt("comic_id");
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starting the throttle clock at creation means a publish within 3000 ms of opening is
		// refused. For example, opening at t and publishing at t+2000 shows the "too frequent"
		// toast.
		preCommentTime = System.currentTimeMillis();
		localLoginSP=mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// Defaults to "0" when no uid is stored. A stored value that is not a decimal integer
		// makes Integer.parseInt throw NumberFormatException here.
		mUserId=Integer.parseInt(localLoginSP.getString("uid", "0"));
		mInfo=new ArrayList<ArticleListInfo>();
		mArticleInfo=new ArticleListInfo();
		interaction_show_back_btn=(RelativeLayout) findViewById(R.id.interaction_show_back_btn);
		interaction_show_title=(TextView) findViewById(R.id.interaction_show_title);
		interaction_show_scrollview=(ScrollView) findViewById(R.id.interaction_show_scrollview);
		interaction_show_img_1=(ImageView) findViewById(R.id.interaction_show_img_1);
		interaction_show_img_2=(ImageView) findViewById(R.id.interaction_show_img_2);
		interaction_show_img_3=(ImageView) findViewById(R.id.interaction_show_img_3);
		interaction_show_user_1=(ImageView) findViewById(R.id.interaction_show_user_1);
		interaction_show_user_2=(ImageView) findViewById(R.id.interaction_show_user_2);
		interaction_show_user_3=(ImageView) findViewById(R.id.interaction_show_user_3);
		interaction_show_user_4=(ImageView) findViewById(R.id.interaction_show_user_4);
		interaction_show_user_5=(ImageView) findViewById(R.id.interaction_show_user_5);
		mViewpager=(ViewPager) findViewById(R.id.interaction_viewpager);
		interaction_show_user_name=(TextView) findViewById(R.id.interaction_show_user_name);
		interaction_show_user_gender=(ImageView) findViewById(R.id.interaction_show_user_gender);
		interaction_show_comment_btn=(LinearLayout) findViewById(R.id.interaction_show_comment_btn);
		interaction_show_share_btn=(LinearLayout) findViewById(R.id.interaction_show_share_btn);
		interaction_show_more_btn=(LinearLayout) findViewById(R.id.interaction_show_more_btn);
		interaction_show_unlike_btn=(ImageView) findViewById(R.id.interaction_show_unlike_btn);
		interaction_show_camera_btn=(ImageView) findViewById(R.id.interaction_show_camera_btn);
		interaction_show_liked_btn=(ImageView) findViewById(R.id.interaction_show_liked_btn);
		interaction_show_avatar_list=(LinearLayout) findViewById(R.id.interaction_show_avatar_list);
		commentListView=(ListView) findViewById(R.id.interaction_show_user_comment_lv);
		add_comment_parent_layout = (RelativeLayout) findViewById(R.id.add_comment_parent_layout);
		add_comment_layout = (RelativeLayout) findViewById(R.id.add_comment_layout);
		add_comment_publish_layout = (RelativeLayout) findViewById(R.id.add_comment_publish_layout);
		add_comment_content_edit = (EditText) findViewById(R.id.add_comment_content_edit);
		add_comment_space_layout = (RelativeLayout) findViewById(R.id.add_comment_space_layout);
		add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);
		mInteractionAdapter=new InteractionAdapter(mContext);
		
		mViewpager.setAdapter(mInteractionAdapter);
		
		// Data is loaded before the listeners are registered.
		testData();
		initButtonClickListener();
	}
	
	/**
	 * Builds six entries with article ids 0 to 5 and featured image URLs, hands them to the
	 * adapter, makes the first one current and draws the avatar strip for it. Author id, gender,
	 * id and thumb path are left at whatever ArticleListInfo gives by default.
	 */
	private void testData(){
		String url1="http://cdn.example/app/banner/2015/3/31/oaxKowFBAAFalYhReZtQPDkLYiJWUQepNjtZcscukcBcATdO.jpg";
		String url2="http://cdn.example/app/banner/2015/3/31/bAYaQwqqUNKBrdCvrJqTphPIqUWIPxEPCViAzABqiZFjejdF.jpg";
		String url3="http://cdn.example/app/banner/2015/3/31/ZqeqORvOIehPlIESSvrxirBhOeAluuJDfgqsFhOqNQxgzSpl.jpg";
		String url4="http://cdn.example/app/banner/2015/3/31/MzPQyORJdXuUeQCCtDogwYYwkjsgvWKbOpuKVjpwozJHDvql.jpg";
		String url5="http://cdn.example/app/banner/2015/3/31/AHiFqeCUaluAVbVSdqMmcmdOCULLBeKdyRkhMWwlcmzBEjRH.jpg";
		String url6="http://cdn.example/app/banner/2015/3/31/AHiFqeCUaluAVbVSdqMmcmdOCULLBeKdyRkhMWwlcmzBEjRH.jpg";
		ArticleListInfo info1=new ArticleListInfo();
		info1.setArticle_id(0);
		info1.setAuthor("张三");
		info1.setFeatured_image(url1);
		ArticleListInfo info2=new ArticleListInfo();
		info2.setArticle_id(1);
		info2.setAuthor("李四");
		info2.setFeatured_image(url2);
		ArticleListInfo info3=new ArticleListInfo();
		info3.setArticle_id(2);
		info3.setAuthor("王五");
		info3.setFeatured_image(url3);
		ArticleListInfo info4=new ArticleListInfo();
		info4.setArticle_id(3);
		info4.setAuthor("赵六");
		info4.setFeatured_image(url4);
		ArticleListInfo info5=new ArticleListInfo();
		info5.setArticle_id(4);
		info5.setAuthor("钱七");
		info5.setFeatured_image(url5);
		ArticleListInfo info6=new ArticleListInfo();
		info6.setArticle_id(5);
		info6.setAuthor("辛巴");
		info6.setFeatured_image(url6);
		mInfo.add(info1);
		mInfo.add(info2);
		mInfo.add(info3);
		mInfo.add(info4);
		mInfo.add(info5);
		mInfo.add(info6);
		// The adapter gets the same list object as mInfo, so index i in the pager and in mInfo
		// refer to the same entry.
		mInteractionAdapter.setData(mInfo);
		mInteractionAdapter.notifyDataSetChanged();
		// Matches the page the pager shows first (index 0), since onPageSelected is not relied on
		// for the initial page.
		mArticleInfo=mInfo.get(0);
		initUserInfo();
	}
	
	//设置监听
	private void initButtonClickListener(){
		mViewpager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// mArticleInfo starts as the first entry and is replaced here whenever a page is
				// selected, so the share, more and author checks follow the shown page.
				mArticleInfo=mInfo.get(position);
				// Must run after mArticleInfo is updated, because moveUserInfo reads the author
				// name from it and compares position against the old mOldPosition before
				// changeAvatarInfo overwrites it.
				moveUserInfo(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		interaction_show_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//评论按钮
		interaction_show_comment_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comment panel for the currently shown article.
				setShowAddCommentLayout(mArticleInfo.getArticle_id());
			}
		});

		//分享按钮
		interaction_show_share_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the current article id with the title "分享" and whatever drawable
				// interaction_show_img_3 holds. deal_with_umeng_share turns that drawable into a
				// bitmap.
				deal_with_umeng_share(mArticleInfo.getArticle_id(), "分享",
						interaction_show_img_3.getDrawable());
			}
		});
		
		//更多按钮
		interaction_show_more_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A menu opens only when Helper.checkConnectionAndTips returns true. Otherwise the
				// click does nothing further here.
				if (Helper.checkConnectionAndTips(mContext)) {
					// The author of the shown article gets download and delete. Anyone else gets
					// download and two report options.
					if (mUserId==mArticleInfo.getAuthor_id()) {
						final ShowMoreDialog moreDialog = new ShowMoreDialog(
								mContext, new String[] { "下载", "删除" });
						moreDialog.setClickListener(new ClickListener() {
							@Override
							public void buttonEvent(int number) {
								// buttonEvent receives the index into the option array passed to
								// ShowMoreDialog: 0 is "下载", 1 is "删除".
								if (number == 1) {
									// 删除我的图帖
									DeleteMyTieTieTask deleteTieTieTask = new DeleteMyTieTieTask(
											mContext, mArticleInfo.getId(),
											mUserId, new LinkedList<Integer>());
									deleteTieTieTask
											.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
												@Override
												public void OnResponse(
														boolean result) {
													if (result) {
														Toast.makeText(
																mContext,
																"删除完成",
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void OnError(
														String errorMsg) {

												}
											});
									deleteTieTieTask.taskExecute();
								} else if (number == 0) {
									// 下载图片
									DownloadImageInBackgroundTask downloadTask = new DownloadImageInBackgroundTask(
											mContext,
											mArticleInfo.getThumb_path());
									downloadTask
											.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
												@Override
												public void OnResponse(
														Boolean result) {
													if (result)
														Toast.makeText(
																mContext,
																"下载完成",
																Toast.LENGTH_SHORT)
																.show();
												}

												@Override
												public void OnError(
														String errorMsg) {

												}
											});
									downloadTask.taskExecute();
								}
							}
						});
						moreDialog.showDialog();
					}else{
						final ShowMoreDialog moreDialog = new ShowMoreDialog(
								mContext, new String[] { "下载", "举报该作品", "举报该用户" });
						moreDialog.setClickListener(new ClickListener() {
							@Override
							public void buttonEvent(int number) {
								// Indexes follow the three-item array: 0 download, 1 report the
								// work, 2 report the user.
								if (number == 1) {
									// 举报文章
									prosecuteUserOrArticle(
											mArticleInfo.getAuthor_id(),
											mArticleInfo.getId());
								} else if (number == 2) {
									// 举报用户
									prosecuteUserOrArticle(
											mArticleInfo.getAuthor_id(),
											0);
								} else if (number == 0) {
									// 下载图片
									DownloadImageInBackgroundTask downloadTask = new DownloadImageInBackgroundTask(
											mContext,
											mArticleInfo.getThumb_path());
									downloadTask
											.setOnResponseListener(new DownloadImageInBackgroundTask.OnResponseListener() {
												@Override
												public void OnResponse(
														Boolean result) {
													if (result)
														Toast.makeText(
																mContext,
																"下载完成",
																Toast.LENGTH_SHORT)
																.show();
												}

												@Override
												public void OnError(
														String errorMsg) {

												}
											});
									downloadTask.taskExecute();
								}
							}
						});
						moreDialog.showDialog();
					}
				}
			}
		});
		
		//不喜欢按钮
		interaction_show_unlike_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//拍照按钮
		interaction_show_camera_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Advances one page when a next entry exists. With six entries and mOldPosition 2, the
		// check 6 > 3 holds and item 3 is selected, which fires onPageSelected. At mOldPosition 5,
		// the check 6 > 6 fails and nothing happens.
		interaction_show_liked_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfo.size()>mOldPosition+1) {
					mViewpager.setCurrentItem(mOldPosition+1);
				}
			}
		});
		setCommentBtnClick();
	}
	
	//设置评论按钮相关监听
	private void setCommentBtnClick(){
		// Tapping the area outside the panel closes it and hides the keyboard. Typed text and the
		// reply target are kept for the next open.
		add_comment_space_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_comment_parent_layout.setVisibility(View.GONE);
				add_comment_content_edit.clearFocus();
				imm.hideSoftInputFromWindow(
						add_comment_content_edit.getWindowToken(), 0);
			}
		});
		// Registering an empty listener makes the panel clickable, so taps on it are consumed here
		// and do not reach views beneath it.
		add_comment_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The layout and the button inside it both publish, so either hit area works.
		add_comment_publish_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment();
			}
		});
		add_comment_publish_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment();
			}
		});
	}
	
	//初始化用户头像信息
	private void initUserInfo(){
		// Only the first three entries are drawn. Index 0 fills the centre slot user_3 with
		// avatar, name and gender, and indexes 1 and 2 make user_4 and user_5 visible. The left
		// slots user_1 and user_2 keep their layout visibility until a forward swipe reveals them.
		for (int i=0;i<mInfo.size();i++) {
			if (i==0) {
				interaction_show_user_3.setImageResource(AvatarInfo.avatar_list[i]);	
				interaction_show_user_name.setText(mInfo.get(i).getAuthor());
				// Gender 1 shows the male icon, 2 the female icon, and any other value the unknown
				// icon.
				switch (mInfo.get(i).getAuthor_gender()) {
				case 1:
					interaction_show_user_gender.setImageResource(R.drawable.gender_male_ico);	
					break;
				case 2:
					interaction_show_user_gender.setImageResource(R.drawable.gender_female_ico);
					break;
				default:
					interaction_show_user_gender.setImageResource(R.drawable.gender_unknow_ico);
					break;
				}
			}else if (i==1) {
				interaction_show_user_4.setVisibility(View.VISIBLE);
				interaction_show_user_4.setImageResource(AvatarInfo.avatar_list[i]);
			}else if (i==2) {
				interaction_show_user_5.setVisibility(View.VISIBLE);
				interaction_show_user_5.setImageResource(AvatarInfo.avatar_list[i]);
			}
		}
	}
	
	//移动用户头像信息
	private void moveUserInfo(int position){
		// With fewer than two entries the strip is left untouched and only the name is refreshed.
		if (mInfo.size()>=2) {
			// Forward swipes reveal the left slots one per swipe: the first reveals user_2, the
			// next user_1. The checks match only INVISIBLE, so a slot set to GONE would never be
			// revealed. Backward swipes just redraw.
			if (position>mOldPosition) {
				if(interaction_show_user_2.getVisibility()==View.INVISIBLE){
					interaction_show_user_2.setVisibility(View.VISIBLE);
					changeAvatarInfo(position);
				}else if (interaction_show_user_1.getVisibility()==View.INVISIBLE) {
					interaction_show_user_1.setVisibility(View.VISIBLE);
					changeAvatarInfo(position);
				}else {
					changeAvatarInfo(position);
				}
			}else {
				changeAvatarInfo(position);
			}
		}
		// Reads mArticleInfo, which onPageSelected has already set to the new page.
		interaction_show_user_name.setText(mArticleInfo.getAuthor());
	}
	
	//改变对应的用户头像
	private void changeAvatarInfo(int position){
		// The five slots show positions position-2 through position+2, with user_3 as the current
		// page. With six entries, position 0 clears slots 1 and 2 and draws avatar_list[0], [1],
		// [2]. Position 5 draws [3], [4], [5] and clears slots 4 and 5, since 6 > 6 fails.
		if (mInfo.size()>position-2 && position-2>=0) {
			interaction_show_user_1.setImageResource(AvatarInfo.avatar_list[position-2]);	
		}else {
			// Passing null clears the slot rather than leaving the avatar of a previous position.
			interaction_show_user_1.setImageBitmap(null);
		}
		if (mInfo.size()>position-1 && position-1>=0) {
			interaction_show_user_2.setImageResource(AvatarInfo.avatar_list[position-1]);	
		}else {
			interaction_show_user_2.setImageBitmap(null);
		}
		if (mInfo.size()>position) {
			interaction_show_user_3.setImageResource(AvatarInfo.avatar_list[position]);	
		}else {
			interaction_show_user_3.setImageBitmap(null);
		}
		if (mInfo.size()>position+1) {
			interaction_show_user_4.setImageResource(AvatarInfo.avatar_list[position+1]);	
		}else {
			interaction_show_user_4.setImageBitmap(null);
		}
		if (mInfo.size()>position+2) {
			interaction_show_user_5.setImageResource(AvatarInfo.avatar_list[position+2]);	
		}else {
			interaction_show_user_5.setImageBitmap(null);
		}
		// Recorded last, after all slots are drawn, so moveUserInfo and the liked button see the
		// position now shown.
		mOldPosition=position;
	}
	
	/**
	 * 添加评论
	 */
	public void setShowAddCommentLayout(int article_id) {
		// 首先判断用户是否已经登录，或者用户是否访问模式
		if (myApplication.isLogin() || myApplication.isVisitor()) {
			// 重新初始化当前评论信息
			if (article_id != pre_article_id) {
				add_comment_content_edit.setText("");
			}
			add_comment_content_edit.setHint("添加评论");
			pre_article_id = article_id;
			// Zeroing the reply target makes the next publish a top-level comment, even if the
			// panel was last opened as a reply.
			re_author_id = 0;
			re_comment_id = 0;

			add_comment_parent_layout.setVisibility(View.VISIBLE);
			add_comment_parent_layout.requestFocus();
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the outside
			// tap and a successful publish both do.
			imm.showSoftInput(add_comment_content_edit,
					InputMethodManager.SHOW_FORCED);
		}
	}
	
	/**
	 * 回复当前评论的评论
	 * 
	 * @param article_id
	 * @param comment_id
	 * @param author_id
	 * @param author_name
	 */
	public void setShowReplyLayout(int article_id, int comment_id, int author_id,
			String author_name) {
		// Shares the login rule, draft handling and panel opening with setShowAddCommentLayout,
		// but records the comment and author being replied to.
		if (myApplication.isLogin() || myApplication.isVisitor()) {
			if (article_id != pre_article_id) {
				add_comment_content_edit.setText("");
			}
			// The hint changes only for a positive author id and a non-empty name; otherwise it
			// keeps its previous text. author_name must not be null when author_id is positive,
			// since length() is called on it.
			if (author_id > 0 && author_name.length() > 0) {
				add_comment_content_edit.setHint("回复" + author_name);
			}
			pre_article_id = article_id;
			re_author_id = author_id;
			re_comment_id = comment_id;

			add_comment_parent_layout.setVisibility(View.VISIBLE);
			add_comment_parent_layout.requestFocus();
			imm.showSoftInput(add_comment_content_edit,
					InputMethodManager.SHOW_FORCED);
		}
	}
	
	/**
	 * 发布评论
	 */
	private void publishComment() {
		// trim runs first, then every line break is removed, so "a\nb" becomes "ab", and input
		// made only of spaces and line breaks counts as empty.
		String content = add_comment_content_edit.getText().toString().trim()
				.replace("\n", "").replace("\r", "");
		Long nowTime = System.currentTimeMillis();
		if (content.length() == 0) {
			Toast.makeText(mContext, R.string.tips_input_is_empty,
					Toast.LENGTH_SHORT).show();
		} else if (nowTime - preCommentTime < 3000) {
			Toast.makeText(mContext, R.string.tips_input_is_frequently,
					Toast.LENGTH_SHORT).show();
		} else {
			// Sends to whichever article and reply target the last panel-opening call set.
			AddArticleCommentTask task = new AddArticleCommentTask(mContext,
					pre_article_id, re_comment_id, re_author_id, content);
			// 监听评论内容
			task.setOnResponseListener(mAddArticleCommentListener);
			task.taskExecute();
			// The clock moves at dispatch, so a send that later fails still blocks another attempt
			// for 3000 ms.
			preCommentTime = nowTime;
			
			// TalkingData 与友盟统计
			TCAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
			MobclickAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
		}
	}
	
	/**
	 * Resets the panel only on success. OnError is empty, so on failure the panel stays open with
	 * the typed text in place.
	 */
	private OnResponseListener mAddArticleCommentListener = new OnResponseListener() {
		@Override
		public void OnError(String errorMsg) {
		}

		@Override
		public void OnResponse(CommentsInfo commentInfo) {
			// Restores the default hint so a panel previously opened as a reply does not keep the
			// reply prompt.
			add_comment_content_edit.setHint("添加评论");
			add_comment_content_edit.setText("");

			add_comment_parent_layout.setVisibility(View.GONE);
			add_comment_content_edit.clearFocus();
			imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
		}
	};
	
	/**
	 * 自定义分享内容
	 * 
	 * @param drawable
	 */
	public void deal_with_umeng_share(int articleId, String title,
			Drawable drawable) {

		// The share link is the root URL from Base, followed by a fixed page path and the article
		// id as the id query parameter.
		String web_url = Base.getRootUrl() + "/webApp/forward.html?id="
				+ articleId;

		Bitmap bitmap = null;
		// For a crossfade drawable, layer 1, the layer faded to, supplies the bitmap. That layer
		// is cast to BitmapDrawable.
		if (drawable instanceof TransitionDrawable) {
			Drawable mDrawable = ((TransitionDrawable) drawable)
					.getDrawable(1);

			if (mDrawable != null)
				bitmap = ((BitmapDrawable) mDrawable).getBitmap();
		} else if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			// Any other drawable type, including null, since instanceof is false for null, falls
			// back to the share_icon resource.
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.share_icon);
		}

		// 弹出分享窗口
		String mTitle = title;
		// A null or blank title is replaced with a fixed default title.
		if (mTitle == null || mTitle.trim().length() == 0) {
			mTitle = "元气弹";
		}
		RetweetDialog sharedialog = new RetweetDialog(this);
		sharedialog.setShareContent(articleId, mTitle, web_url, bitmap);
		sharedialog.showDialog();
	}

	/**
	 * 多图合一，生成一张新分享图片：四图纵向合一
	 */
	private Bitmap unite4BitmapVertical(Bitmap first, Bitmap second,
			Bitmap third, Bitmap four) {
		// The width comes from the first bitmap only, and every bitmap is drawn at x 0, so wider
		// ones are cut off on the right. With heights 100, 200, 150 and 50, the canvas is 500 tall
		// and the tops are at 0, 100, 300 and 450.
		int width = first.getWidth();
		int height = first.getHeight() + second.getHeight()
				+ third.getHeight() + four.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(first, 0, 0, null);
		canvas.drawBitmap(second, 0, first.getHeight(), null);
		canvas.drawBitmap(third, 0, first.getHeight() + second.getHeight(),
				null);
		canvas.drawBitmap(four, 0, first.getHeight() + second.getHeight()
				+ third.getHeight(), null);
		return result;
	}

	/**
	 * 举报用户或者帖子
	 * 
	 * @param userID
	 * @param articleID 为 0 时举报用户
	 */
	private void prosecuteUserOrArticle(int userID, int articleID) {
		// The task constructor takes the article id before the user id, the reverse of this
		// method's parameters.
		ProsecuteTask task = new ProsecuteTask(mContext, articleID, userID);
		task.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
			@Override
			public void OnResponse(boolean result) {
				// A false result and OnError both show the same failure toast.
				if (result) {
					Toast.makeText(mContext, R.string.tips_prosecute_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.tips_prosecute_failed,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String errorMsg) {
				Toast.makeText(mContext, R.string.tips_prosecute_failed,
						Toast.LENGTH_SHORT).show();
			}
		});
		task.taskExecute();
	}
}
