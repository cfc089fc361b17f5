package com.evlevel.fanspiedemo.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.UserPagerAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.model.PersonMyTieTie_InteractionFragment;
import com.evlevel.fanspiedemo.model.SlidingMenuNewFragment;
import com.evlevel.fanspiedemo.model.TopicNewFragment;
import com.evlevel.fanspiedemo.task.CheckNewMsgTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.stickylayout.UserCenterStickyNacLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FansPie个人中心
 *
 */
public class FansPiePersonActivity extends FragmentActivity {
	private final static int ARTICLE = 0;
	private final static int COLLECTION = 1;
	private int pageType = ARTICLE;
	
	public  static  FansPiePersonActivity instance = null;
	
    private Context mContext;
    private DrawerLayout person_drawer_layout;
	private SharedPreferences localLoginSP,localUserSP;	

	private RelativeLayout person_message_btn;
	private FrameLayout person_msg_new_layout;	//新消息提示
    private TextView person_msg_new_count;
	private RelativeLayout person_setting_btn;
	
	private RelativeLayout uc_info_loading_rl;
	private TextView uc_name_txt;
	private LinearLayout uc_content_ll;
	private RelativeLayout uc_back_btn;
	private ImageView uc_info_author_portrait;
	private TextView uc_info_author;
	private ImageView uc_info_author_gender;
	private ImageView uc_info_manager_icon;
	private TextView uc_info_diy_count;
	private TextView uc_info_diy_font;
	private RelativeLayout uc_info_diy;
	private TextView uc_info_fans_count;
	private TextView uc_info_fans_font;
	private RelativeLayout uc_info_fans;
	private TextView uc_info_follow_count;
	private TextView uc_info_follow_font;
	private RelativeLayout uc_info_follow;
	
	private UserCenterStickyNacLayout mStickyLay;
	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private UserPagerAdapter userPagerAdapter;
	private LinearLayout user_tt_ll;
	private TextView user_tt_txt;
	private LinearLayout user_active_collection_ll;
	private TextView user_active_collection_txt;
	private LinearLayout uc_title_line_ll;
	private LinearLayout user_title_ll;
	private int screenWidth;

	private int mUserId;
	private MyApplication myApplication;
	private  SlidingMenuNewFragment slidingMenuFragment;
	private FragmentManager fragmentManager;
	private UserInfo mUserInfo;
    private Drawable mDefaultDrawable;
    private GetUserInfoTask mGetUserInfoTask;    
    
    private boolean isAvatarChanged = false;
    
    /** 消息检测 */
    Handler msgHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
    public void run() {
    	checkNewMsgCount();
        // The runnable re-posts itself, so once posted to msgHandler it repeats every 5 minutes
        // (300000 ms) until it is removed from that handler.
        msgHandler.postDelayed(this, 5*60*1000);
    }
    };
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans_pie_new_person);
        instance = this;
        
        mContext = this;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        msgHandler.post(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        msgHandler.removeCallbacks(runnable);
    }
  
    private void init(){
    	localLoginSP = getSharedPreferences("login_info", Context.MODE_PRIVATE);
		localUserSP = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // A missing uid gives 0, which the fetch treats as failure. A non-numeric value throws
        // NumberFormatException.
        mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
        
        myApplication = (MyApplication)getApplication();
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        
        //得到手机的屏幕宽度
        screenWidth = Base.getScreenWidthPx(mContext);
        
        fragmentManager = getSupportFragmentManager();
        person_drawer_layout = (DrawerLayout)findViewById(R.id.person_drawer_layout);
        person_message_btn = (RelativeLayout)findViewById(R.id.person_message_btn);		
    	person_msg_new_layout = (FrameLayout)findViewById(R.id.person_msg_new_layout);
    	person_msg_new_count = (TextView)findViewById(R.id.person_msg_new_count);
        person_setting_btn = (RelativeLayout)findViewById(R.id.person_setting_btn);
        uc_info_loading_rl = (RelativeLayout)findViewById(R.id.uc_info_loading_rl);
        uc_name_txt = (TextView)findViewById(R.id.uc_name_txt);
        uc_content_ll = (LinearLayout)findViewById(R.id.uc_content_ll);
        uc_back_btn = (RelativeLayout)findViewById(R.id.uc_back_btn);
        uc_info_author_portrait = (ImageView)findViewById(R.id.uc_info_author_portrait);
        uc_info_author	= (TextView)findViewById(R.id.uc_info_author);
        uc_info_author_gender = (ImageView)findViewById(R.id.uc_info_author_gender);
        uc_info_manager_icon = (ImageView)findViewById(R.id.uc_info_manager_icon);
        uc_info_diy = (RelativeLayout)findViewById(R.id.uc_info_diy);
        uc_info_diy_count = (TextView)findViewById(R.id.uc_info_diy_count);
        uc_info_diy_font = (TextView)findViewById(R.id.uc_info_diy_font);
        uc_info_fans = (RelativeLayout)findViewById(R.id.uc_info_fans);
        uc_info_fans_count = (TextView)findViewById(R.id.uc_info_fans_count);
        uc_info_fans_font = (TextView)findViewById(R.id.uc_info_fans_font);
        uc_info_follow = (RelativeLayout)findViewById(R.id.uc_info_follow);
        uc_info_follow_count = (TextView)findViewById(R.id.uc_info_follow_count);
        uc_info_follow_font = (TextView)findViewById(R.id.uc_info_follow_font);
        user_tt_ll = (LinearLayout)findViewById(R.id.user_tt_ll);
		user_tt_txt = (TextView)findViewById(R.id.user_tt_txt);
        user_active_collection_ll = (LinearLayout)findViewById(R.id.user_active_collection_ll);
        user_active_collection_txt = (TextView)findViewById(R.id.user_active_collection_txt);
		user_title_ll = (LinearLayout)findViewById(R.id.lay);
		uc_title_line_ll = (LinearLayout)findViewById(R.id.uc_title_line_ll);

		initContentViews();
		initBtnListener();
		// The sliding menu fragment must exist before the user-info task starts, because
		// initUserInfo writes the avatar and manager icon into it.
		initSlideFragment();
        
		// Without a connection no task is created, so mGetUserInfoTask stays null and refreshData
		// will never start one later.
		if(Helper.checkConnection(mContext)){    	
			mGetUserInfoTask = new GetUserInfoTask(mUserId);
	    	mGetUserInfoTask.execute();
    	}
    }
    
    private void initSlideFragment(){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        slidingMenuFragment = new SlidingMenuNewFragment();
        transaction.replace(R.id.slide_container, slidingMenuFragment).commit();    	
    }
      
    private void initContentViews() {
    	mStickyLay = (UserCenterStickyNacLayout)findViewById(R.id.uc_content_sticky_lay);
    	mIndicator = (LinearLayout) findViewById(R.id.id_stickynavlayout_indicator);
    	mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

    	// The pager pages are built for the logged-in uid read in init.
    	userPagerAdapter = new UserPagerAdapter(fragmentManager,mUserId);
    	mViewPager.setAdapter(userPagerAdapter);

	    //设置默认加载第一页
    	mViewPager.setCurrentItem(0);
    	// The tab colours are set by hand because onPageSelected does not fire for the initial
    	// item.
    	setChangeTitle(0);
    	
    	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 当view被选择的时候调用
				setChangeTitle(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				refreshNavigatorBar(position, positionOffsetPixels);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
    }

    private void initBtnListener() {
    	uc_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	user_tt_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pageType = ARTICLE;
				// The colours are set directly as well as through onPageSelected, which does not
				// fire when the page is already current.
				setChangeTitle(0);
				mViewPager.setCurrentItem(0);
			}
		});

		user_active_collection_ll.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View view) {
				pageType = COLLECTION;
				setChangeTitle(1);
				mViewPager.setCurrentItem(1);
			}
		});

    	uc_info_diy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
    	
    	uc_info_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fans and follows open only after the profile has loaded, since they need the
				// loaded user id.
				if(mUserInfo!=null){
					Intent it = new Intent(mContext,FansPiePersonFansActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_id",mUserInfo.getUserId());
					it.putExtras(bundle);
					startActivity(it);
				}
			}
		});
    	
    	uc_info_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserInfo!=null){
					Intent it = new Intent(mContext,FansPiePersonFollowsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_id",mUserInfo.getUserId());
					bundle.putInt("from_activity",FromActivityInfo.PERSON_TO_FOLLOWS_ACTIVITY); 
					it.putExtras(bundle);
					startActivity(it);
				}
			}
		});
    	
    	person_message_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,FansPiePersonMsgActivity.class);
				startActivity(it);
				// Opening the message list clears the badge at once, without waiting for the next
				// check.
				setMessagePointTips(false,0);
			}
		});
    	
    	person_setting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				person_drawer_layout.openDrawer(Gravity.RIGHT);
			}
		});
    }
        
    private void checkNewMsgCount(){
    	CheckNewMsgTask checkNewMsgTask = new CheckNewMsgTask(mContext);
    	checkNewMsgTask.setOnResponseListener(new CheckNewMsgTask.OnResponseListener() {
			@Override
			public void OnResponse(int count) {
				if(count>0){
					setMessagePointTips(true,count);
				}else{
					setMessagePointTips(false,0);
				}
			}

			@Override
			public void OnError(String msg) {
				//网络问题、数据问题
				setMessagePointTips(false,0);
			}
		});
    	checkNewMsgTask.taskExecute();
    }
    
    public void hideSlideMenu(){
    	person_drawer_layout.closeDrawer(Gravity.RIGHT);	
    }
    
	//消息提醒
	private void setMessagePointTips(boolean visibility,int count) {
		if(visibility){
			person_msg_new_layout.setVisibility(View.VISIBLE);
			// A count of 0 or of 100 and above shows dots instead of digits: 99 shows "99", while
			// 100 shows "•••".
			if(count==0||count>=100){
				person_msg_new_count.setText("•••");
			}else{
				person_msg_new_count.setText(String.valueOf(count));
			}
		}else{
			person_msg_new_layout.setVisibility(View.GONE);
		}
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	finish();
       
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    public TopicNewFragment getNewFragment() {
    	// The fragment is looked up by pager id and position, and can be null before the page is
    	// created. Callers below check for null.
    	return (TopicNewFragment) userPagerAdapter.getFragment(mViewPager.getId(), 0);
    }

    public PersonMyTieTie_InteractionFragment getInteractionFragment() {
		return (PersonMyTieTie_InteractionFragment) userPagerAdapter.getFragment(mViewPager.getId(),1);
	}
    
    /**
     * Only pages 0 and 1 are styled. The selected tab gets y7dColor and the other gets
     * tt_author_color.
     */
    private void setChangeTitle(int page){
    	switch(page){
    		case 0:
				user_tt_txt.setTextColor(getResources().getColor(R.color.y7dColor));
				user_active_collection_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
				break;
    		case 1:
    			user_tt_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
    			user_active_collection_txt.setTextColor(getResources().getColor(R.color.y7dColor));
    			break;
    	}
    }
    
    //刷新导航栏左边线条
    private void refreshNavigatorBar(int position,int left){
    	int height = Helper.dip2px(mContext,2);
    	int width_1 = user_title_ll.getChildAt(position).getWidth();
    	int left_margin = 0;
    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width_1, height);
    	if(position == 0){
    		// The drag offset is scaled by screen width into one tab width. With screenWidth 1080,
    		// offset 540 and tab width 200, the line moves 100px.
    		left_margin = (int)(((float)left/screenWidth) * width_1);
    		params.leftMargin=left_margin;
    	}else{
    		// All tabs before the current one are taken to be as wide as it is. With position 1,
    		// tab width 200 and offset 540 of 1080, the margin is 200 + 100 = 300.
    		left_margin = position * width_1 + (int)(((float)left/screenWidth) * width_1);
    		params.leftMargin=left_margin;
    	}
    	uc_title_line_ll.setLayoutParams(params);
	}
    
    private void initUserInfo(UserInfo userInfo){
    	// The placeholder avatar stays visible while the remote image loads, and also when the
    	// path is empty.
    	if(userInfo.getAvatarPath().length() > 0){
    		String url = userInfo.getAvatarPath();
    		uc_info_author_portrait.setTag(url);
    		uc_info_author_portrait.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar_default));
    		ImageCacheManager.loadImage(url, ImageCacheManager.getImageListener(uc_info_author_portrait, mContext.getResources().getDrawable(R.drawable.avatar_default), mContext.getResources().getDrawable(R.drawable.avatar_default),url));
    		ImageCacheManager.getImageListener(uc_info_author_portrait, mContext.getResources().getDrawable(R.drawable.avatar_default), mContext.getResources().getDrawable(R.drawable.avatar_default),url);
    	}   	
		uc_info_author.setText(userInfo.getUserNick());
		
    	changePersonGenderIcon(userInfo.getSex());
    	
    	uc_info_diy_count.setText(String.valueOf(userInfo.getDiyCount()));
    	uc_info_fans_count.setText(String.valueOf(userInfo.getMyFans()));
    	uc_info_follow_count.setText(String.valueOf(userInfo.getMyFollows()));

    	// Privilege 2 shows the manager icon and 3 the assistant icon. Any other value leaves the
    	// icon as the layout set it.
    	if(userInfo.getManager() == 2){
			uc_info_manager_icon.setImageResource(R.drawable.manager_icon);
		}else if(userInfo.getManager() == 3){
			uc_info_manager_icon.setImageResource(R.drawable.assistant_icon);
		}

    	//保存用户信息
    	slidingMenuFragment.setPortrait(userInfo.getAvatarPath());
    	slidingMenuFragment.setManagerIcon(userInfo.getManager());
    	SharedPreferences.Editor userEditor = localUserSP.edit();
		// An empty avatar or nickname does not overwrite the stored value, but gender is always
		// written, so it can become 0. commit() writes synchronously.
		if(!userInfo.getAvatarPath().isEmpty()){
			userEditor.putString("avatar_path", userInfo.getAvatarPath());
			userEditor.putInt("avatar", userInfo.getAvatarId());
		}
		if(!userInfo.getUserNick().isEmpty()){
			userEditor.putString("nickname", userInfo.getUserNick());
		}
		userEditor.putInt("gender", userInfo.getSex());
		userEditor.commit();
    }
    
    /**
     * Gender 1 is male and 2 is female. Any other value, including the 0 used when gender_id is
     * null, shows the unknown icon.
     */
    private void changePersonGenderIcon(int gender_id){
		switch(gender_id){
		case 1:
			uc_info_author_gender.setImageResource(R.drawable.gender_male_ico);
			break;
		case 2:
			uc_info_author_gender.setImageResource(R.drawable.gender_female_ico);
			break;
		default:
			uc_info_author_gender.setImageResource(R.drawable.gender_unknow_ico);
			break;
		}
	}
    
    public void refreshData(){
    	isAvatarChanged = true;
    	// A new fetch starts only if a task was created before and is not still running. The flag
    	// makes the reply also push the new avatar to the first page.
    	if(mGetUserInfoTask!=null&&mGetUserInfoTask.getStatus()!=GetUserInfoTask.Status.RUNNING){
    		mGetUserInfoTask = new GetUserInfoTask(mUserId);
        	mGetUserInfoTask.execute();
    	}
    }
    
    public void refreshUserInfo(int follow){
    	// The follow delta is shown at once. When the fetch returns, initUserInfo overwrites it
    	// with the server count. mUserInfo must already be loaded, or this throws.
    	GetUserInfoTask task = new  GetUserInfoTask(mUserId);
	    task.execute();
    	mUserInfo.setMyFollows(mUserInfo.getMyFollows() + follow);
    	uc_info_follow_count.setText(String.valueOf(mUserInfo.getMyFollows()));
    }

	public void deal_with_umeng_share(Context context,int article_id,String content ,String blurb,String miniature,int diyType){
		RetweetDialog retweetDialog = new RetweetDialog(context);
		retweetDialog.setArticleShare(article_id, content, blurb,miniature, diyType);
	}
	
	public void refreshShareCount(int article_id){
		if(getNewFragment()!=null)
			getNewFragment().refreshShareCount(article_id);
	}
	
	public void refreshCommentCount(int article_id,int comment_count){
		if(getNewFragment() != null){
			getNewFragment().refreshCommentCount(article_id,comment_count);
		}
	}

	public void refreshLikeOrDisLike(int article_id,int like_btn){
		if(getNewFragment() != null){
			getNewFragment().refreshLikeOrDisLike(article_id, like_btn);
		}
	}

	public void refreshGodComment(int comment_id, int is_like){
		if(getNewFragment() != null){
			getNewFragment().refreshGodCommentLike(comment_id, is_like);
		}
	}
	
	public void ttCountDel(){
		// This lowers the shown article count by one and never goes below 0. The text must hold a
		// plain integer, or parseInt throws.
		if(uc_info_diy_count != null && !uc_info_diy_count.getText().toString().trim().isEmpty()){
			int diy_count = Integer.parseInt(uc_info_diy_count.getText().toString().trim());
			if(diy_count > 0){
				uc_info_diy_count.setText(diy_count - 1 + "");
			}		
		}
	}
	
	public void followsCountDel(){
		// This lowers the shown follow count by one and never goes below 0. The text must hold a
		// plain integer.
		if(uc_info_follow_count != null && !uc_info_follow_count.getText().toString().trim().isEmpty()){
			int follow_count = Integer.parseInt(uc_info_follow_count.getText().toString().trim());
			if(follow_count > 0){
				uc_info_follow_count.setText(follow_count - 1 + "");
			}		
		}
	}
	
	public int getUserId() {
		return Integer.parseInt(getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("uid", "0"));
	}

	public SlidingMenuNewFragment getSlidingMenuFragment() {
		return slidingMenuFragment;
	}

	public void setSlidingMenuFragment(SlidingMenuNewFragment slidingMenuFragment) {
		this.slidingMenuFragment = slidingMenuFragment;
	}
	
	private class GetUserInfoTask extends AsyncTask<Void, String, UserInfo>{   
    	private int userId;
    	
    	private GetUserInfoTask(int id){
    		userId = id;
    	}
    	
        @Override
        protected UserInfo doInBackground(Void... params) {
        	UserInfo tempUserInfo = new UserInfo();
        	// -1 marks failure and is replaced by the real id only after a "result" object is
        	// read.
        	tempUserInfo.setUserId(-1);
            
        	JSONObject jsonHttpBody,jsonResult;
    		if(Helper.checkConnection(mContext)){
    			try{
	            	jsonHttpBody = new JSONObject();
	    			jsonHttpBody.put("user_id",userId);	    			
                    SharedPreferences localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
	    			String cookieString = localLoginSP.getString("cookie", null);
	    			// The cookie header is sent only when a login cookie is stored.
	    			if(cookieString != null){
	    				HttpUtil.setHttpHead("Cookie", cookieString);
	    			}
	    			HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
	    			// The body travels in the query string as URL-encoded JSON; for user 42 the
	    			// value is {"user_id":42} encoded.
	    			String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()+"/app/show_user_center_info?value="+Uri.encode(jsonHttpBody.toString()),null,"GET");
	    			if(strResult != null){
	    				jsonResult = new JSONObject(strResult);
	    				// getJSONObject throws JSONException when "result" is missing; that is
	    				// caught below and yields the -1 failure result.
	    				jsonResult = jsonResult.getJSONObject("result");
	    				if(jsonResult != null){
	    					tempUserInfo.setUserId(userId);
	    					tempUserInfo.setAvatarPath(jsonResult.isNull("path_square") ? "" : jsonResult.getString("path_square"));
	    					tempUserInfo.setAvatarId(jsonResult.isNull("avatar_id") ? 0 : jsonResult.getInt("avatar_id"));
	    					tempUserInfo.setUserNick(jsonResult.isNull("nickname") ? "" : jsonResult.getString("nickname"));
	    					tempUserInfo.setSex(jsonResult.isNull("gender_id") ? 0 : jsonResult.getInt("gender_id"));
	    					tempUserInfo.setDiyCount(jsonResult.isNull("article_count") ? 0 :jsonResult.getInt("article_count"));
	    					tempUserInfo.setMyFollows(jsonResult.isNull("my_friend_count") ? 0 :jsonResult.getInt("my_friend_count"));
	    					tempUserInfo.setMyFans(jsonResult.isNull("friend_me_count")  ? 0 :jsonResult.getInt("friend_me_count"));
	    					tempUserInfo.setManager(jsonResult.isNull("privilege")  ? 0 :jsonResult.getInt("privilege"));
	    					// Server value 1 maps to friendship 2 and 0 maps to 0; any other value
	    					// leaves the friendship at whatever UserInfo starts with.
	    					int friend = jsonResult.isNull("is_frined")  ? 0 :jsonResult.getInt("is_frined");
	    					if(friend == 0){
	    						tempUserInfo.setFriendship(ArticleTypeInfo.Friendship.stranger);
	    					}else if(friend ==1 ){
	    						tempUserInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
	    					}
	    				}
	    			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }
            return tempUserInfo;
        }
        
        @Override
        protected void onPostExecute(UserInfo userInfo) {
           	// Any failure in the task (no connection, null body, missing or malformed JSON) leaves
           	// the id at the -1 sentinel, and a stored uid of "0" also fails here, so this screen
           	// closes whenever the profile cannot be loaded.
           	if(userInfo.getUserId() > 0){
           		initUserInfo(userInfo);
           		mUserInfo = userInfo;
           		
           		if(isAvatarChanged && getNewFragment()!=null)
           			getNewFragment().updateAvatar(mUserInfo.getAvatarPath());
           		
           		uc_content_ll.setVisibility(View.VISIBLE);
           	}else{
           		Toast.makeText(mContext, "用户信息加载失败", Toast.LENGTH_SHORT).show();
           		// Closing on failure means no other code here runs with mUserInfo left null after
           		// a failed first load.
           		finish();
            }
        }
    }
}
