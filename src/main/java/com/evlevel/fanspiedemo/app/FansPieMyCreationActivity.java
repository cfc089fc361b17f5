/*
 * Shows the signed-in user's own creations as swipeable pages, and hosts a comment and reply input
 * panel and a share dialog for the items listed on those pages. Init reads the user's saved
 * privilege, wires the buttons, builds the category list and hands it to MyCreationAdapter, which
 * makes one fragment per category and tags it "android:switcher:<pagerId>:<categoryId>". The
 * activity rebuilds the same tag to find those fragments again, both to start a page's first load
 * when it is selected and to push a newly posted comment into the DIY page. The comment panel's
 * target article and reply ids are shared fields, set by setShowAddCommentLayout or
 * setShowReplyLayout and read when Publish is pressed. The static instance is assigned at the end
 * of onCreate, after Init.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.model.PersonMyArticleFragment;
import com.evlevel.fanspiedemo.model.PersonMyDiyFragment;
import com.evlevel.fanspiedemo.model.PersonMySerialFragment;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.task.SignalArticleRetweetTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class FansPieMyCreationActivity extends Activity {
	/**
	 * Null until an onCreate finishes; each new instance of this activity overwrites it.
	 */
	public static FansPieMyCreationActivity instance;
	
	private FragmentManager fragmentManager;
	private ViewPager mViewPager;
	private MyCreationAdapter myCreationAdapter;
	/**
	 * One entry per pager page, in page order. The adapter keeps this same list object, so
	 * getItemId here and the adapter's page count always read the same data.
	 */
	private ArrayList<CategoryDataInfo> mCategoryDataInfos;
	
	private RelativeLayout my_creation_back_btn;
	private RelativeLayout my_creation_create_btn;
	
	private TextView my_creation_title_diy;
	private TextView my_creation_title_serial;
	private TextView my_creation_title_single;
	private FrameLayout my_creation_diy_pink_line;
	private FrameLayout my_creation_serial_pink_line;
	private FrameLayout my_creation_single_pink_line;
	
	private PersonMyDiyFragment diyFragment;
	private PersonMySerialFragment serialFragment;
	private PersonMyArticleFragment singleFragment;
	
	/**
	 * Read from the "user_info" preferences, defaulting to 0. A value of 0 limits a logged-in user
	 * to the single DIY page.
	 */
	private int privilege;
	private LinearLayout my_creation_title_bar;
	
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Set by deal_with_umeng_share and read later by snsPostListener.onStart.
	 */
	private int article_id;
	
	private Context mContext;
	private MyApplication myApplication;
	private SharedPreferences localUserSP = null;
	/**
	 * Taken from the selected fragment's "category_number" argument. It falls back to 0 when the
	 * fragment is not found yet or has no arguments.
	 */
	private int currentCategory = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fans_pie_my_creation);
		
		Init();
		
		instance = this;
	}

	
	private RelativeLayout add_comment_parent_layout, add_comment_space_layout;
	private TextView add_comment_publish_btn;
	private EditText add_comment_content_edit;
	/**
	 * Comment panel state: the target article, plus the author and comment being replied to. Both
	 * reply ids are 0 for a plain comment.
	 */
	private int pre_article_id, re_author_id, re_comment_id, mDiycategory;
	/**
	 * Set to the time the screen opens, so a publish within 3 seconds of opening is also refused.
	 */
	private Long preCommentTime;
	private InputMethodManager imm;
	private void Init() {
		mContext = getBaseContext();
		myApplication = (MyApplication) getApplication();
		localUserSP = getSharedPreferences("user_info", MODE_PRIVATE);
		privilege = localUserSP.getInt("privilege", 0);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		my_creation_back_btn = (RelativeLayout) findViewById(R.id.my_creation_back_btn);
		my_creation_create_btn = (RelativeLayout) findViewById(R.id.my_creation_create_btn);
		my_creation_title_bar = (LinearLayout) findViewById(R.id.my_creation_title_bar);
		my_creation_title_diy = (TextView) findViewById(R.id.my_creation_title_diy);
		my_creation_diy_pink_line = (FrameLayout) findViewById(R.id.my_creation_diy_pink_line);
		my_creation_title_serial = (TextView) findViewById(R.id.my_creation_title_serial);
		my_creation_serial_pink_line = (FrameLayout) findViewById(R.id.my_creation_serial_pink_line);
		my_creation_title_single = (TextView) findViewById(R.id.my_creation_title_single);
		my_creation_single_pink_line = (FrameLayout) findViewById(R.id.my_creation_single_pink_line);
		
		add_comment_parent_layout = (RelativeLayout) findViewById(R.id.add_comment_parent_layout);
		add_comment_space_layout = (RelativeLayout) findViewById(R.id.add_comment_space_layout);
		add_comment_content_edit = (EditText) findViewById(R.id.add_comment_content_edit);
		add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);
		
		//动态设置actionbar背景图
		findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));
		
		my_creation_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FansPieMyCreationActivity.this.finish();
			}
		});
		
		// Users who are not logged in, and visitors, are sent to login with a to_activity flag
		// that names the camera screen. Everyone else opens JoshinMainActivity, which slides in
		// from the bottom.
		my_creation_create_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!myApplication.isLogin() || myApplication.isVisitor()){
					Toast.makeText(FansPieMyCreationActivity.this, "还没有登录哦...", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(FansPieMyCreationActivity.this, FansPieLoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("to_activity", ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FansPieMyCreationActivity.this, JoshinMainActivity.class); 
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, 0);
				}
			}
		});
		
		fragmentManager = getFragmentManager();
		mViewPager = (ViewPager) findViewById(R.id.my_creation_view_pager);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {	}

			@Override
			public void onPageScrolled(int position, float positionOffset, int offsetPixel) {
				// positionOffsetPixels runs from 0 up to the page width as the next page slides
				// in, and drives the underline.
				refreshNavigatorLine(position, offsetPixel);
			}

			@Override
			public void onPageSelected(final int position) {
				// Must match the adapter's tag format, and the pager id is its container id. The
				// lookup only succeeds once instantiateItem has added the fragment.
				String tagName = makeFragmentName(mViewPager.getId(), getItemId(position));
				final Fragment fragment = fragmentManager.findFragmentByTag(tagName);
				Bundle bundle = fragment == null ? null : fragment.getArguments();
				currentCategory = bundle == null ? 0 : bundle.getInt("category_number");
				// Lazy first load: if the selected page's list is still empty, chooseTopTag runs
				// on the main looper 300 ms later with that page's tag. Pages that already hold
				// items are left alone.
				if(position == 0) {
					if(fragment instanceof PersonMyDiyFragment && ((PersonMyDiyFragment)fragment).mAdapter.getCount() == 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								((PersonMyDiyFragment)fragment).chooseTopTag(CategoryInfo.CATEGORY_75);
							}
						}, 300);
					}
				}
				else if(position == 1) {
					if(fragment instanceof PersonMySerialFragment && ((PersonMySerialFragment)fragment).mAdapter.getCount() == 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								((PersonMySerialFragment)fragment).chooseTopTag(-8);
							}
						}, 300);
					}
				}
				else if(position == 2) {
					if(fragment instanceof PersonMyArticleFragment && ((PersonMyArticleFragment)fragment).mAdapter.getCount() == 0)	{
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								((PersonMyArticleFragment)fragment).chooseTopTag(-8);
							}
						}, 300);
					}
				}
			}
		});
		
		// initListCategory must run before initViewPagerAdapter, which passes the freshly built
		// list to the adapter.
		initListCategory();
		
		initViewPagerAdapter();
		
		initTitleBtnClick();
		
		// preCommentTime is set before the publish listener is attached, so the 3-second check
		// never compares against null.
		preCommentTime = System.currentTimeMillis();
		setCommentBtnClick();
		
		// The title bar is hidden whenever at most one DIY page can exist. initContentFragment
		// runs on both branches.
		if(privilege == 0 || myApplication.isVisitor()){
			my_creation_title_bar.setVisibility(View.GONE);
			initContentFragment();
		} else {
			initContentFragment();
		}
	}
	
	/**
	 * Unlike the adapter's getItemId, this throws IndexOutOfBoundsException for a position outside
	 * the list.
	 */
	public long getItemId(int position){
		return mCategoryDataInfos.get(position).getId();
	}
	
	private void initContentFragment(){
		diyFragment = PersonMyDiyFragment.newInstance(CategoryInfo.CATEGORY_MINE_DIY);
		serialFragment = PersonMySerialFragment.newInstance(-6);
		singleFragment = PersonMyArticleFragment.newInstance(CategoryInfo.CATEGORY_MINE);
	}
	
	/**
	 * ViewPager clamps setCurrentItem to its page count, so tapping a title past the last page
	 * selects the last page.
	 */
	private void initTitleBtnClick(){
		my_creation_title_diy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		
		my_creation_title_serial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		
		my_creation_title_single.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});
	}
	
	/**
	 * Replaces the list with a new one, so initViewPagerAdapter must be called again to hand it to
	 * the adapter.
	 */
	public void initListCategory(){
		mCategoryDataInfos = new ArrayList<CategoryDataInfo>();
		
		for(int i = 0; i < mCategoryDataInfos.size(); i++){
			CategoryDataInfo categoryDataInfo = mCategoryDataInfos.get(i);
			if(categoryDataInfo.getUi() == -1){
				mCategoryDataInfos.remove(i);
				// Stepping i back re-checks the element that shifted into slot i after the
				// removal.
				i--;
			}
		}
		
		// A user who is not logged in gets an empty list and no pages. Privilege 0 or a visitor
		// gets only DIY. Everyone else gets DIY, serial and article, and each order value matches
		// its index.
		if(myApplication.isLogin()){
			if(privilege == 0 || myApplication.isVisitor()){
				CategoryDataInfo categoryData = new CategoryDataInfo();
				categoryData.setId(CategoryInfo.CATEGORY_MINE_DIY);
				categoryData.setName("我的贴贴");
				categoryData.setUi(0);
				categoryData.setOrder(0);
				mCategoryDataInfos.add(categoryData);
			}
			else {
				CategoryDataInfo categoryData = new CategoryDataInfo();
				categoryData.setId(CategoryInfo.CATEGORY_MINE_DIY);
				categoryData.setName("我的贴贴");
				categoryData.setUi(0);
				categoryData.setOrder(0);
				mCategoryDataInfos.add(categoryData);
				
				CategoryDataInfo categoryData1 = new CategoryDataInfo();
				categoryData1.setId(CategoryInfo.CATEGORY_MINE_SERIAL);
				categoryData1.setName("我的连载");
				categoryData1.setUi(0);
				categoryData1.setOrder(1);
				mCategoryDataInfos.add(categoryData1);
				
				CategoryDataInfo categoryData2 = new CategoryDataInfo();
				categoryData2.setId(CategoryInfo.CATEGORY_MINE);
				categoryData2.setName("我的漫画");
				categoryData2.setUi(0);
				categoryData2.setOrder(2);
				mCategoryDataInfos.add(categoryData2);
			}
		}
		
		// On the first call from Init the adapter does not exist yet, so nothing is notified.
		if(myCreationAdapter != null){
			myCreationAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Creates and attaches the adapter once, then passes the current list on every call. Because
	 * getItemPosition returns POSITION_NONE, the notify makes the pager rebuild every page.
	 * instantiateItem then re-shows fragments that already carry a tag instead of creating new
	 * ones.
	 */
	public void initViewPagerAdapter() {
		if(myCreationAdapter == null){
			myCreationAdapter = new MyCreationAdapter(fragmentManager, this);
			mViewPager.setAdapter(myCreationAdapter);
		}
		
		myCreationAdapter.addCategoryData(mCategoryDataInfos);
		myCreationAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Moves the one DIY underline under all the titles by setting its left margin. Example with
	 * line width W on a screen of width S: position 0 at offset S/2 gives W/2, position 1 at
	 * offset 0 gives W, and position 2 at offset S/2 gives 2W + W = 3W. The new LinearLayout
	 * params assume the line sits in a LinearLayout, and they fix its height at 3dp.
	 */
	private void refreshNavigatorLine(int position, int offsetPixel){
		int screenWidth = Base.getScreenWidthPx(this);
		int movePixel = 0;
		
		int lineWidth = my_creation_diy_pink_line.getWidth();
		int lineHeight = Helper.dip2px(this, 3);
		LinearLayout.LayoutParams linearParams = 
				new LinearLayout.LayoutParams(lineWidth, lineHeight);
		
		if(position == 0) {
			movePixel = (int)(lineWidth * ((float)offsetPixel / (float)screenWidth) );  //线移动的距离
			movePixel += position * lineWidth;
			linearParams.leftMargin = movePixel;
			my_creation_diy_pink_line.setLayoutParams(linearParams);
		}
		else if(position == 1) {
			movePixel = (int)(lineWidth * ((float)offsetPixel / (float)screenWidth) );  //线移动的距离
			movePixel += position * lineWidth;
			linearParams.leftMargin = movePixel;
			my_creation_diy_pink_line.setLayoutParams(linearParams);
		}
		else if(position == 2) {
			movePixel = (int)(lineWidth * 2 * ((float)offsetPixel / (float)screenWidth) );  //线移动的距离
			movePixel += position * lineWidth;
			linearParams.leftMargin = movePixel;
			my_creation_diy_pink_line.setLayoutParams(linearParams);
		}
	}
	
	/**
	 * Must stay identical to MyCreationAdapter.makeFragmentName, or the tag lookups here find
	 * nothing.
	 */
	private String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_my_creation, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stores the id for snsPostListener, builds a forward URL for that id, and picks a bitmap. For
	 * a TransitionDrawable it takes layer 1, the cross-fade's target, and that layer must be a
	 * BitmapDrawable. A plain BitmapDrawable is used directly, and anything else, null included,
	 * falls back to R.drawable.share_icon. A null or blank title keeps the default title.
	 */
	public void deal_with_umeng_share(int id, String title, Drawable picDraw){
		article_id = id;
		
		String web_url = Base.getRootUrl() + "/webApp/forward.html?id=" + article_id;
		String title_string = "元气弹";
		
		Bitmap bitmap = null;
		if(picDraw instanceof TransitionDrawable){
			Drawable mDrawable = ((TransitionDrawable)picDraw).getDrawable(1);
			if(mDrawable != null){
				bitmap = ((BitmapDrawable)mDrawable).getBitmap();
			}
		} else if(picDraw instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)picDraw).getBitmap();
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), 
				R.drawable.share_icon);   //默认图片
		}
		
		if(title != null && title.trim().length() != 0 ){
			title_string = title;
		}
		
		RetweetDialog dialog = new RetweetDialog(this);
		dialog.setShareContent(id, title_string, web_url, bitmap);
		dialog.showDialog();
	}
	
	/**
	 * onStart starts a retweet task for the article id stored by the most recent
	 * deal_with_umeng_share. onComplete takes no action.
	 */
	private SnsPostListener snsPostListener = new SnsPostListener() {
		@Override
		public void onStart() {
			SignalArticleRetweetTask signalArticleRetweetTask = new SignalArticleRetweetTask(FansPieMyCreationActivity.this, article_id);
			signalArticleRetweetTask.taskExecute();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			
		}
	};
	
	private void setCommentBtnClick() {
		// Tapping outside the panel closes it and hides the keyboard but keeps the typed text for
		// the next open.
		add_comment_space_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_comment_parent_layout.setVisibility(View.GONE);
				add_comment_content_edit.clearFocus();
				imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
			}
		});
		
		// Input is trimmed, and empty input only shows a toast. Example: if the last send was at
		// time T, a tap at T+2500 is refused, while one at T+3000 is sent, since 3000 < 3000 is
		// false. preCommentTime is updated when the task starts, so a post that fails still starts
		// the 3-second wait.
		add_comment_publish_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = add_comment_content_edit.getText().toString().trim();
				Long nowTime =  System.currentTimeMillis();
				if(content.length() == 0){
					Toast.makeText(FansPieMyCreationActivity.this, R.string.tips_input_is_empty, Toast.LENGTH_SHORT).show();
				} else if(nowTime - preCommentTime < 3000L) {
					Toast.makeText(FansPieMyCreationActivity.this, R.string.tips_input_is_frequently, Toast.LENGTH_SHORT).show();
				} else {
					AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(FansPieMyCreationActivity.this, 
							pre_article_id, re_comment_id, re_author_id, content);
					addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
					addArticleCommentTask.taskExecute();
					
					preCommentTime = nowTime;
					TCAgent.onEvent(FansPieMyCreationActivity.this, "EVENT_USER_COMMENT_TIETIE");
					MobclickAgent.onEvent(FansPieMyCreationActivity.this, "EVENT_USER_COMMENT_TIETIE");
				}
			}
		});
	}

	/**
	 * Acts only for logged-in users or visitors. Text typed earlier is kept when the same article
	 * is reopened. Resetting both reply ids to 0 makes the next publish a top-level comment.
	 */
	public void setShowAddCommentLayout(int article_id, int mCategory){
		if(myApplication.isLogin() || myApplication.isVisitor()){
			mDiycategory = mCategory;
			
			if(article_id != pre_article_id){
				add_comment_content_edit.setText("");
			}
			
			add_comment_content_edit.setHint("添加评论");
			pre_article_id = article_id;
			re_author_id = 0;
			re_comment_id = 0;
			add_comment_parent_layout.setVisibility(View.VISIBLE);
			add_comment_parent_layout.requestFocus();
			imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
		}
	}
	
	/**
	 * author_name is only dereferenced when author_id > 0, so it may be null otherwise. If the
	 * hint condition fails, the previous hint stays, which can be an older reply hint.
	 */
	public void setShowReplyLayout(int article_id, int comment_id, int author_id, String author_name, int mCategory){
		if(myApplication.isLogin() || myApplication.isVisitor()){
			mDiycategory = mCategory;
			
			if(article_id != pre_article_id){
				add_comment_content_edit.setText("");
			}
			
			if(author_id > 0 && author_name.length() > 0){
				add_comment_content_edit.setHint("回复" + author_name);
			}
			
			pre_article_id = article_id;
			re_author_id = author_id;
			re_comment_id = comment_id;
			
			add_comment_parent_layout.setVisibility(View.VISIBLE);
			add_comment_parent_layout.requestFocus();
			imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
		}
	}
	
	/**
	 * On success only the DIY page is updated, found by its tag with pre_article_id; then the
	 * panel is cleared and closed. OnError does nothing, so the panel stays open with its text.
	 */
	private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = 
			new AddArticleCommentTask.OnResponseListener() {
		@Override
		public void OnResponse(CommentsInfo commentsInfo) {
			Fragment shownDiy = fragmentManager.findFragmentByTag(makeFragmentName(mViewPager.getId(), CategoryInfo.CATEGORY_MINE_DIY));
			if(shownDiy instanceof PersonMyDiyFragment) {
				((PersonMyDiyFragment)shownDiy).updateAdapterForComment(pre_article_id, commentsInfo);
			}
			add_comment_content_edit.setHint("添加评论");
			add_comment_content_edit.setText("");
			add_comment_parent_layout.setVisibility(View.GONE);
			add_comment_content_edit.clearFocus();
			imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
		}

		@Override
		public void OnError(String errorMsg) {
			
		}
	};
	
	/**
	 * A pager adapter that hides fragments rather than detaching them, so the fragments and their
	 * views stay alive between visits. Calls from instantiateItem and destroyItem share one lazily
	 * opened transaction, which finishUpdate commits.
	 */
	private class MyCreationAdapter extends PagerAdapter {
		private static final String TAG = "FragmentPagerAdapter";
		private static final boolean DEBUG = false;
		
		private final FragmentManager mFragmentManager;
	    /**
	     * Opened by the first instantiateItem or destroyItem call of an update cycle, and reset to
	     * null by finishUpdate.
	     */
	    private FragmentTransaction mCurTransaction = null;
	    private Fragment mCurrentPrimaryItem = null;

		private ArrayList<CategoryDataInfo> mCategoryData;
	    /**
	     * Maps a page position to a fragment built by getItem. Fragments found again by tag are
	     * not added here.
	     */
	    private HashMap<Integer, Fragment> mFragmentMap;
		private Context mContext;

		public MyCreationAdapter(FragmentManager fm, Context context) {
			mFragmentManager = fm;
			mContext = context;
			mCategoryData = new ArrayList<CategoryDataInfo>();
			mFragmentMap = new HashMap<Integer, Fragment>();
		}

		/**
		 * Builds a fragment for the page's category id and returns null for any id other than the
		 * three handled cases.
		 */
		public Fragment getItem(int position) {
			CategoryDataInfo ctgObj = mCategoryData.get(position);
			Fragment fragment = null;
			switch(ctgObj.getId()){
			case CategoryInfo.CATEGORY_MINE_DIY:
				fragment = PersonMyDiyFragment.newInstance(CategoryInfo.CATEGORY_MINE_DIY);
				mFragmentMap.put(position, fragment);
				break;
			case CategoryInfo.CATEGORY_MINE_SERIAL:
				fragment = PersonMySerialFragment.newInstance(CategoryInfo.CATEGORY_MINE_SERIAL);
				mFragmentMap.put(position, fragment);
				break;
			case CategoryInfo.CATEGORY_MINE:
				fragment = PersonMyArticleFragment.newInstance(CategoryInfo.CATEGORY_MINE);
				mFragmentMap.put(position, fragment);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCategoryData.size();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			
		}

		/**
		 * Keeps the caller's list object without copying it, so later changes to that list change
		 * getCount.
		 */
		public void addCategoryData(ArrayList<CategoryDataInfo> data) {
			mCategoryData = data;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			
			final long itemId = getItemId(position);

			String name = makeFragmentName(container.getId(), itemId);
			// A fragment that is found was hidden by destroyItem and is shown again. Otherwise a
			// new one is created and added under the same tag.
			Fragment fragment = mFragmentManager.findFragmentByTag(name);
			
			if (fragment != null) {
				mCurTransaction.show(fragment);
			} else {
				fragment = getItem(position);
				mCurTransaction.add(container.getId(), fragment,
						makeFragmentName(container.getId(), itemId));
			}

			// A page that is not current gets its menu and user-visible hint turned off until
			// setPrimaryItem selects it.
			if (fragment != mCurrentPrimaryItem) {
				FragmentCompat.setMenuVisibility(fragment, false);
				FragmentCompat.setUserVisibleHint(fragment, false);
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			
			// A position past the end of the list no longer has a category, so its fragment is
			// removed. Pages still in the list are only hidden, and they keep their state.
			if (position >= mCategoryData.size()) {
				mCurTransaction.remove((Fragment) object);
			}
			else {
				mCurTransaction.hide((Fragment) object);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CategoryDataInfo ctgObj = mCategoryData.get(position);
			return ctgObj.getName();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			// The visibility flags change only when the primary page changes: the old page is
			// switched off and the new one switched on.
			if (fragment != mCurrentPrimaryItem) {
				if (mCurrentPrimaryItem != null) {
					FragmentCompat.setMenuVisibility(mCurrentPrimaryItem, false);
		            FragmentCompat.setUserVisibleHint(mCurrentPrimaryItem, false);
				}

				if (fragment != null) {
					FragmentCompat.setMenuVisibility(fragment, true);
					FragmentCompat.setUserVisibleHint(fragment, true);
				}
				
				mCurrentPrimaryItem = fragment;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if(mCurTransaction != null){
				// commitAllowingStateLoss does not throw after the activity has saved its state.
				// executePendingTransactions then runs the commit at once, so fragment views exist
				// before the pager calls isViewFromObject.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves and restores no page state of its own.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as changed, so each notifyDataSetChanged rebuilds all the
			// pages.
			return POSITION_NONE;
		}

		public long getItemId(int position) {
			// Returns -1 for any position outside the current list instead of throwing.
			if(position < mCategoryData.size() && position >= 0){
				return mCategoryData.get(position).getId();
			}
			else {
				return -1;
			}
		}
		
		private String makeFragmentName(int viewId, long id) {
	        return "android:switcher:" + viewId + ":" + id;
	    }

		/**
		 * Returns null for a position whose fragment was found by tag rather than built by getItem
		 * in this adapter.
		 */
		public Fragment getFragment(int pos) {
			return mFragmentMap.get(pos);
		}
	}
}
