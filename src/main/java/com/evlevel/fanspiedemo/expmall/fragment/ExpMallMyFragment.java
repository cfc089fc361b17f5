/*
 * Shows a ViewPager of pages, one per title, with a row of tappable title labels and an underline
 * image above it. For a logged-in user who is not a visitor, init fetches titles through
 * ExpMallGetTitleTask. The response then builds the labels, passes the same list to
 * ExpMallDetailAdapter and only then attaches the page listener. That listener slides the
 * underline and recolours the labels as pages move. The broadcast receiver and setListRefresh both
 * reach child pages through the adapter's getFragment lookup by pager id and index, and titleList
 * is the shared state behind the label row and the page loops.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallDetailAdapter;
import com.evlevel.fanspiedemo.expmall.task.ExpMallGetTitleTask;
import com.evlevel.fanspiedemo.model.HomeSuperFragment;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.LinkedList;
import java.util.List;

public class ExpMallMyFragment extends HomeSuperFragment {
	/**
	 * Bundle key that newInstance writes and initPageName reads back.
	 */
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	/**
	 * Category after initPageName's mapping; init passes it to the adapter.
	 */
	private int mCategory;
	/**
	 * Kept across onCreateView calls, so the layout is inflated only once and later calls return
	 * the same view tree.
	 */
	private View rootView;
	private Context mContext;
	/**
	 * Starts empty, so the loops in setListRefresh and onPageSelected run zero times until the
	 * first title response replaces this list in initTitle.
	 */
	private List<DataDict> titleList = new LinkedList<DataDict>();
	private FragmentManager fragmentManager;
	private ExpMallDetailAdapter expMallDetailAdapter;
	private RelativeLayout em_loading_layout;
	private LinearLayout em_fragment_title_layout;
	private LinearLayout em_title_parent_layout;
	private LinearLayout em_title_layout;
	private ImageView em_title_img;
	private float mCurrentSelectedLeft;
	private HorizontalScrollView em_horizontalScrollView;
	/**
	 * Screen width in pixels, used in refreshNavigatorBar to turn page scroll pixels into a share
	 * of one label's width.
	 */
	private int screenWidth;
	private ExpMallGetTitleTask emGetTitleTask;
	private AnimationSet showTitleAnimSet;
	private ViewPager em_viewpager;
	private RadioGroup myRadioGroup;
	private MyApplication myApp;
	
	/**
	 * Created and registered once in init, where a null check stops a second registration if init
	 * runs again; onDestroy unregisters it.
	 */
	private RefreshFirstTitleBroadcastReceiver refreshFirstTitleBR;

	/**
	 * Applies initPageName right away, so mCategory is set even before onCreate, which repeats the
	 * mapping from the same arguments.
	 */
	public static ExpMallMyFragment newInstance(int category) {
		ExpMallMyFragment fragment = new ExpMallMyFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, category);
        fragment.setArguments(args);
        fragment.initPageName(args);
        return fragment;
	}
	
	
	private void initPageName(Bundle args) {
		 mCategory = args.getInt(ARG_CATEGORY_NUMBER);
		 // category 106 is served as category 50
		 if(mCategory == CategoryInfo.CATEGORY_EM_MINE){
			 mCategory=CategoryInfo.CATEGORY_EM_MAIN;
		 }
	}

	/**
	 * Needed so the framework can recreate the fragment; onCreate then restores the category from
	 * the saved arguments.
	 */
	public ExpMallMyFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			initPageName(getArguments());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later step uses this context, including receiver registration and unregistration,
		// so init must run after attach.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.exp_mall_my_fragment, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs both rootView from onCreateView and mContext from onAttach, and both are set
		// by this point.
		init();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void init() {

		myApp = (MyApplication)mContext.getApplicationContext();
		fragmentManager = getChildFragmentManager();
		em_viewpager = (ViewPager) rootView.findViewById(R.id.exp_mall_viewpager);
		em_horizontalScrollView = (HorizontalScrollView) rootView
				.findViewById(R.id.exp_mall_horizontalScrollView);
		em_loading_layout = (RelativeLayout) rootView
				.findViewById(R.id.exp_mall_loading_layout);
		em_title_parent_layout = (LinearLayout) rootView
				.findViewById(R.id.exp_mall_title_parent_layout);
		em_fragment_title_layout = (LinearLayout) rootView
				.findViewById(R.id.exp_mall_fragment_title_layout);
		em_title_layout = (LinearLayout) rootView
				.findViewById(R.id.exp_mall_title_lay);
		em_title_img = (ImageView) rootView.findViewById(R.id.exp_mall_title_img);
		if (refreshFirstTitleBR == null) {
			refreshFirstTitleBR = new RefreshFirstTitleBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyExp");
			mContext.registerReceiver(refreshFirstTitleBR, filter);
		}
		

		screenWidth = Base.getScreenWidthPx(mContext);
		// The adapter starts without pages; setFragmentItem fills it only when a title response
		// arrives.
		expMallDetailAdapter = new ExpMallDetailAdapter(fragmentManager,
				0,mCategory);
		em_viewpager.setAdapter(expMallDetailAdapter);

		// Must run before getTitle, because initTitle starts showTitleAnimSet when the response
		// arrives.
		initTitleAnimation();
		
		// Any other user gets no title request, so the label row is emptied and hidden and the
		// pager keeps no pages.
		if(myApp.isLogin() && !myApp.isVisitor()){
			getTitle();
		}else{
			em_title_layout.removeAllViews();
			em_title_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void scrollToTop() {
	}
	
	@Override
	public void setListRefresh() {
		// A non-null pager means init has already run.
		if(em_viewpager != null){
			// The request is asynchronous, so the loop below refreshes pages for the titleList of
			// the previous response, not the one just requested.
			getTitle();
			
			if(titleList != null && titleList.size() > 0){
				for(int i=0;i<titleList.size();i++){
					// Each page is cast to ExpMallMyCommonFragment; an index with no fragment, or
					// one not yet added, is skipped.
					ExpMallMyCommonFragment fragmentOne = (ExpMallMyCommonFragment) expMallDetailAdapter
	    					.getFragment(em_viewpager.getId(), i);
					if(fragmentOne != null && fragmentOne.isAdded()){
						fragmentOne.setListRefresh();
					}
				}
		    	
			}
		}
	}
	
	@Override
	public void reloadData() {
		setListRefresh();
	}

	@Override
	public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if(refreshFirstTitleBR != null){
			mContext.unregisterReceiver(refreshFirstTitleBR);
		}
	}

	private void initTitleAnimation() {
		AnimationSet showAnimationSet = new AnimationSet(true);
		// Slides the title block down from 10 dp above its place to rest while it fades in from 0
		// to 1, both over 300 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, -Helper.dip2px(mContext, 10),
				Animation.ABSOLUTE, 0.0f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		showAnimationSet.setDuration(300);
		showAnimationSet.addAnimation(translateAnimation);
		showAnimationSet.addAnimation(alphaAnimation);
		showAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Drops the finished animation so the title block stays at its final position and
				// opacity.
				em_title_parent_layout.clearAnimation();
			}
		});
		showTitleAnimSet = showAnimationSet;
	}

	private void getTitle() {
		emGetTitleTask = new ExpMallGetTitleTask(mContext, 0);
		emGetTitleTask
				.setOnResponseListener(new ExpMallGetTitleTask.OnResponseListener() {

					@Override
					public void OnResponse(List<DataDict> result) {
						// The labels and titleList must exist before the adapter gets pages and
						// the listener is attached, because refreshNavigatorBar and onPageSelected
						// read em_title_layout children by page index.
						initTitle(result);
						em_viewpager.setCurrentItem(0);
						expMallDetailAdapter.setFragmentItem(result);
						expMallDetailAdapter.notifyDataSetChanged();
						initListener();
					}

					@Override
					public void OnError(String errorMsg) {
					}
				});
		
		emGetTitleTask.taskExecute();
	}

	private void initTitle(List<DataDict> titles) {
		
		// Clears earlier labels first, so a repeated response does not append a duplicate row.
		em_title_layout.setVisibility(View.VISIBLE);
		em_title_layout.removeAllViews();
		titleList = titles;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < titles.size(); i++) {
			DataDict dict = titles.get(i);
			final View  titleView = LayoutInflater.from(mContext).inflate(R.layout.exp_mall_mall_title_item, null);
			final RelativeLayout layout = (RelativeLayout)titleView.findViewById(R.id.exp_mall_new_btn);
			final FrameLayout title_new=(FrameLayout)titleView.findViewById(R.id.exp_mall_new_layout);
			final TextView title_font = (TextView)titleView.findViewById(R.id.exp_mall_title_text);
			// the title's index doubles as its view id and page number
			title_font.setId(i);
			title_font.setText(dict.getValue());
			title_font.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					em_viewpager.setCurrentItem(v.getId());
					// Tapping a label jumps to its page and hides that label's new marker.
					setTitleNewPointVisibility(title_new, false);
				}
			});
			// Only the first label starts highlighted, and the underline is sized to it: text 80
			// px wide with 10 px padding on each side gives a 100 px by 6 px underline.
			if(i==0){
				title_font.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
				int itemWidth = (int) title_font.getPaint().measureText(dict.getValue());
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				title_font.getPaddingLeft() + itemWidth + title_font.getPaddingRight(), 6);
				em_title_img.setLayoutParams(titleParams);
			}
				
			
			
			em_title_layout.addView(titleView);
		}
		em_loading_layout.setVisibility(View.GONE);
		// The animation starts before the block is made visible, so it appears already moving.
		em_title_parent_layout.startAnimation(showTitleAnimSet);
		em_title_parent_layout.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		em_viewpager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}
	
	private void setTitleNewPointVisibility(FrameLayout title_new,boolean hasNew){
		if(hasNew)
			title_new.setVisibility(View.VISIBLE);
		else
			title_new.setVisibility(View.GONE);	
	}

	/* 刷新首页标签导航栏 */
	public void refreshNavigatorBar(int itemPosition, int fraction) {
		
        int positions = Helper.dip2px(mContext, 1);
        // The left margin is this label's width times the position, which treats all labels as
        // equal in width. For example, width 120, position 2, fraction 540 and screenWidth 1080
        // give 240 + 60 = 300 px. For position 0 the first branch gives the same result as the
        // second.
        int titleTextViewWidth = em_title_layout.getChildAt(itemPosition).getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(titleTextViewWidth,6);
		if (itemPosition == 0) {
			layoutParams.leftMargin = (int) (((float) fraction / (float) screenWidth) * titleTextViewWidth);
		} else {
			layoutParams.leftMargin = titleTextViewWidth * itemPosition
					+ (int) (((float) fraction / (float) screenWidth) * titleTextViewWidth);
		}
		// Keeps the underline in view by scrolling the label row to the margin, less a dimension
		// resource, so some room remains to its left.
		em_horizontalScrollView.smoothScrollTo(layoutParams.leftMargin - (int)this.getResources().getDimension(R.dimen.exp_mall_main_activity_dimen), 0);
        em_title_img.setLayoutParams(layoutParams);
	}

	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// positionOffsetPixels is the value refreshNavigatorBar divides by screenWidth.
			refreshNavigatorBar(position,positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			// Resets every label to grey. findViewById(i) finds the text view whose id initTitle
			// set to i, so the labels' order must match the pages.
			for (int i = 0; i < titleList.size(); i++) {
				View itemView = em_title_layout.getChildAt(i);
				TextView title_font = (TextView) itemView.findViewById(i);
				title_font.setTextColor(mContext.getResources().getColor(
						R.color.y7dDarkGrey));
			}
			// Then highlights only the selected label and hides its new marker, as a tap does.
			View itemView = em_title_layout.getChildAt(position);
			TextView title_font = (TextView) itemView.findViewById(position);
			FrameLayout title_new = (FrameLayout) itemView.findViewById(R.id.exp_mall_new_layout);
			title_font.setTextColor(mContext.getResources().getColor(
					R.color.y7dColor));
			setTitleNewPointVisibility(title_new, false);

		}
	}
	
	private class RefreshFirstTitleBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bl = intent.getExtras();
			// An intent without extras is ignored even when its action matches.
			if(bl == null){
				return;
			}
			String action = intent.getAction();
			if("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyExp".equals(action)){
				// The page index comes from the "fragment" extra and defaults to page 0; that page
				// is refreshed only if the adapter already holds a fragment for it.
				int fragment = bl.getInt("fragment", 0);
				if(em_viewpager != null && expMallDetailAdapter != null){
					ExpMallMyCommonFragment fragmentOne = (ExpMallMyCommonFragment) expMallDetailAdapter
	            					.getFragment(em_viewpager.getId(), fragment);
					
	    			if(fragmentOne != null){
	    				fragmentOne.setListRefresh();
	    			}
				}
			}
		}
		
	}

}
