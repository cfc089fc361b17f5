/*
 * Hosts a tabbed shop screen: a horizontal strip of category titles above a ViewPager whose pages
 * come from ExpMallDetailAdapter. Once the view exists, init wires the views and adapter, then
 * getTitle fetches the category list through ExpMallGetTitleTask, retrying after 500 ms on each
 * error while the fragment is still added. A successful response builds the title strip, hands the
 * same list to the adapter, jumps to page 0 and only then attaches the page listener. After that,
 * tab clicks move the pager, while pager scrolling and selection move the underline indicator,
 * scroll the strip and recolour the titles. The title text view ids equal page positions, and both
 * the click handler and the page listener depend on that.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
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

/**
 * 精品商城FRAGMENT
 * 
 */
public class ExpMallMallFragment extends HomeSuperFragment {
	private ViewPager em_viewpager;
	private Context mContext;
	private HorizontalScrollView em_horizontalScrollView;
	private ImageView em_title_img;
	private View rootView;
	private int screenWidth;
	private LinearLayout em_fragment_title_layout;
	private LinearLayout em_title_layout;
	private float mCurrentSelectedLeft;
	private LinearLayout em_title_parent_layout;
	private RadioGroup myRadioGroup;
	private RelativeLayout em_loading_layout;
	
	private static final String ARG_CATEGORY_NUMBER = "category_number";
	private AnimationSet showTitleAnimSet;
	/**
	 * Starts empty so the refresh loop does nothing before the first response arrives; initTitle
	 * replaces it with the fetched list.
	 */
	private List<DataDict> titleList = new LinkedList<DataDict>();
	private ExpMallDetailAdapter expMallDetailAdapter;
	private int mCategory;// 列表分类值
	private ExpMallGetTitleTask emGetTitleTask;
	private FragmentManager fragmentManager;

	/**
	 * Stores the category in the arguments bundle and also applies it at once, so mCategory is set
	 * before the fragment is ever attached.
	 */
	public static ExpMallMallFragment newInstance(int category) {
		ExpMallMallFragment fragment = new ExpMallMallFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_CATEGORY_NUMBER, category);
		fragment.setArguments(args);
		fragment.initPageName(args);
		return fragment;
	}
	
	/**
	 * Treats the mall category as the main category; any other value is kept unchanged.
	 */
	private void initPageName(Bundle args){
		mCategory = args.getInt(ARG_CATEGORY_NUMBER);
		if(mCategory == CategoryInfo.CATEGORY_EM_MALL){
			mCategory = CategoryInfo.CATEGORY_EM_MAIN;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the mapping again from the arguments because a fragment recreated by the system
		// comes back through the no-argument constructor with mCategory at its default, and only
		// the bundle survives.
		if (getArguments() != null) {
			initPageName(getArguments());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept in a field and returned on later calls, so a view recreation
		// reuses the same views, including any title strip already built.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.exp_mall_my_fragment,
					container, false);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init depends on mContext from onAttach and rootView from onCreateView, both of which run
		// before this callback.
		init();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void init() {
		// Pager pages are nested under this fragment through its child manager rather than the
		// activity's manager.
		fragmentManager = getChildFragmentManager();
		em_viewpager = (ViewPager) rootView.findViewById(R.id.exp_mall_viewpager);
		em_horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.exp_mall_horizontalScrollView);
		em_loading_layout = (RelativeLayout) rootView.findViewById(R.id.exp_mall_loading_layout);
		em_title_parent_layout = (LinearLayout) rootView.findViewById(R.id.exp_mall_title_parent_layout);
		em_fragment_title_layout = (LinearLayout) rootView.findViewById(R.id.exp_mall_fragment_title_layout);
		em_title_layout = (LinearLayout) rootView.findViewById(R.id.exp_mall_title_lay);
		em_title_img = (ImageView) rootView.findViewById(R.id.exp_mall_title_img);
		// Used in refreshNavigatorBar to turn pager scroll pixels into a fraction of a page.
		screenWidth = Base.getScreenWidthPx(mContext);

		expMallDetailAdapter = new ExpMallDetailAdapter(fragmentManager, 1, mCategory);
		em_viewpager.setAdapter(expMallDetailAdapter);
		
		// initTitle plays this animation when the titles arrive, so it is built here first.
		initTitleAnimation();
		getTitle();
	}

	@Override
	public void scrollToTop() {
	}

	@Override
	public void setListRefresh() {
		// Before init has run there is no pager, and the refresh does nothing.
		if (em_viewpager != null) {
			ExpMallMallCommonFragment fragment = null;
			// The fetch is asynchronous, so the loop below still walks the previous titleList and
			// refreshes the pages that already exist.
			getTitle();
			if(titleList != null && titleList.size() > 0) {
				for(int i = 0;i < titleList.size();i++) {
					// A page that is null or not currently added is skipped rather than refreshed.
					fragment = (ExpMallMallCommonFragment) expMallDetailAdapter.getFragment(em_viewpager.getId(),i);
					if (fragment != null && fragment.isAdded()) {
						fragment.setListRefresh();
					}
				}
			}
		}
	}

	@Override
	public void reloadData() {
		// Reloading is the same operation as a refresh: refetch the titles and refresh each
		// attached page.
		setListRefresh();
	}
	
	@Override
	public void updateAdapterForComment(int article_id,
			CommentsInfo commentsInfo) {

	}
	
	/**
	 * Builds the title bar reveal once: a 300 ms slide down from 10 dp above its place combined
	 * with a fade from transparent to opaque, with both parts sharing one interpolator.
	 */
	private void initTitleAnimation(){
		// 新建AnimationSet添加动画
		AnimationSet showAnimationSet = new AnimationSet(true);
		// 新建位移动画
		TranslateAnimation translateAnimation = new TranslateAnimation(
					0.0f, 0.0f,
					-Helper.dip2px(mContext, 10),
					0.0f);
		// 新建透明度动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		
		showAnimationSet.setDuration(300);
		// 把动画加入到动画集中
		showAnimationSet.addAnimation(translateAnimation);
		showAnimationSet.addAnimation(alphaAnimation);
		showAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaches the finished animation so the bar simply rests at its normal position.
				em_title_parent_layout.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
		showTitleAnimSet = showAnimationSet;
	}
	
    private void getTitle() {
    	// A new task is created on every call, including retries; the field holds only the latest
    	// one.
    	emGetTitleTask = new ExpMallGetTitleTask(mContext,1);
		emGetTitleTask.setOnResponseListener(new ExpMallGetTitleTask.OnResponseListener() {
			
			@Override
			public void OnResponse(List<DataDict> result) {
				initTitle(result);
				// The adapter gets the same list that initTitle stored, so tab index i and page
				// position i refer to the same category.
				expMallDetailAdapter.setFragmentItem(result);
				expMallDetailAdapter.notifyDataSetChanged();
				em_viewpager.setCurrentItem(0);
				// The page listener is attached only once titles exist, because onPageSelected
				// indexes into titleList and the strip's children.
				initListener();
			}
			
			@Override
			public void OnError(String errorMsg) {
				// 请求失败后延迟重试
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Retries after 500 ms for as long as errors continue; the isAdded check
						// ends the loop once the fragment is no longer in its activity.
						if (isAdded()) {
							getTitle();
						}
					}
				}, 500);
				
			}
    	});
		emGetTitleTask.taskExecute();
    }
    
    private void initTitle(List<DataDict> titles) {
    	// Clearing first makes a refresh rebuild the strip instead of appending, so child i of
    	// em_title_layout always matches title i.
    	em_title_layout.removeAllViews();
    	titleList = titles;
    	RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    	for(int i = 0;i < titles.size();i++) {
    		final DataDict dict = titles.get(i);
    		View titleView = LayoutInflater.from(mContext).inflate(R.layout.exp_mall_mall_title_item, null);
    		
    		RelativeLayout layout = (RelativeLayout) titleView.findViewById(R.id.exp_mall_new_btn);
    		final FrameLayout title_new = (FrameLayout)titleView.findViewById(R.id.exp_mall_new_layout);
    		final TextView title_font = (TextView) titleView.findViewById(R.id.exp_mall_title_text);
    		// 标题文字的id即为对应页面的位置
    		title_font.setId(i);
    		title_font.setText(dict.getValue());
    		// The badge is shown only when isUpdated is exactly 1; otherwise it keeps the
    		// visibility set in the item layout.
    		if(dict.getIsUpdated() == 1) {
    			title_new.setVisibility(View.VISIBLE);
    		}
    		
    		title_font.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Because the id is the tab index, clicking tab 3 selects page 3, and that
    				// tab's badge is hidden immediately.
    				em_viewpager.setCurrentItem(v.getId());
    				setTitleNewPointVisibility(title_new, false);
    			}
    		});
    		
    		
    		if (i == 0) {
    			title_font.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
    			// Sizes the 6 px tall indicator to the first title's text width plus its side
    			// padding; for example, 120 px of text with 10 px on each side gives 140 px.
    			int itemWidth = (int)title_font.getPaint().measureText(dict.getValue());
    			em_title_img.setLayoutParams(new LinearLayout.LayoutParams(title_font.getPaddingLeft()+itemWidth+title_font.getPaddingRight(), 6));
    		}
    		
    		em_title_layout.addView(titleView);
    	}
    	
    	// The loading view is hidden before the strip is revealed with the slide and fade built in
    	// initTitleAnimation.
    	em_loading_layout.setVisibility(View.GONE);
    	em_title_parent_layout.startAnimation(showTitleAnimSet);
    	em_title_parent_layout.setVisibility(View.VISIBLE);
    }
    
    private void initGroup() {
    	for(int i = 0;i < titleList.size();i++) {
    		DataDict dict = titleList.get(i);
    		RadioButton radio = new RadioButton(mContext);
    		radio.setButtonDrawable(android.R.color.transparent);
    		LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)17.0);
    		radio.setLayoutParams(radioParams);
    		radio.setGravity(Gravity.CENTER);
    		radio.setPadding(20, 15, 20, 15);
    		radio.setId(i);
    		radio.setText(dict.getValue());
    		radio.setTextColor(Color.BLACK);
    		radio.setTag(dict);
    		
    		if (i == 0) {
    			radio.setChecked(true);
    			int itemWidth = (int)radio.getPaint().measureText(dict.getValue());
    			em_title_img.setLayoutParams(new LinearLayout.LayoutParams(radio.getPaddingLeft()+itemWidth+radio.getPaddingRight(), 6));
    		}
    		
    		myRadioGroup.addView(radio);
    	}
    	
    	myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			int radioButtonId = group.getCheckedRadioButtonId();
    			RadioButton rb = (RadioButton) rootView.findViewById(radioButtonId);
    			AnimationSet animationSet = new AnimationSet(true);
    			TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentSelectedLeft,
    					rb.getLeft(), 0f, 0f);
    			animationSet.addAnimation(translateAnimation);
    			animationSet.setFillBefore(true);
    			animationSet.setFillAfter(true);
    			animationSet.setDuration(300);
    			em_title_img.startAnimation(animationSet);
    			em_viewpager.setCurrentItem(radioButtonId);
    			mCurrentSelectedLeft = rb.getLeft();
    			em_horizontalScrollView.smoothScrollTo((int)mCurrentSelectedLeft
    						- (int)getResources().getDimension(R.dimen.exp_mall_main_activity_dimen), 0);
    			em_title_img.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight()-rb.getLeft(), 6));
    		}
    	});
    }
    
    private void initListener() {
    	em_viewpager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }
    
    /**
     * Drives the title strip from pager movement: continuous scrolling moves the indicator, and a
     * settled selection recolours the titles and clears the badge.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	refreshNavigatorBar(position, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
        	// Every title is reset to dark grey before the selected one is highlighted, so only
        	// one stays highlighted; findViewById(i) on child i works because initTitle gave each
        	// text view its index as id.
        	for(int i = 0;i < titleList.size();i++) {
        		View view = em_title_layout.getChildAt(i);
        		TextView textView = (TextView) view.findViewById(i);
        		textView.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
        	}
        	
    		View view = em_title_layout.getChildAt(position);
    		TextView textView = (TextView) view.findViewById(position);
    		FrameLayout title_new = (FrameLayout)view.findViewById(R.id.exp_mall_new_layout);
    		textView.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
    		// Swiping to a page clears its badge just as clicking its tab does.
    		setTitleNewPointVisibility(title_new, false);
        }
    }
    
    private void setTitleNewPointVisibility(FrameLayout titlePoint, boolean visible) {
    	if(visible) {
    		titlePoint.setVisibility(View.VISIBLE);
    	}else {
    		titlePoint.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * Moves the underline as the pager scrolls; toLeft is the pixel offset into the page at
	 * position, scaled by viewWidth/screenWidth, and every tab is taken to be as wide as the
	 * current one. With screenWidth 1080, viewWidth 200, position 2 and toLeft 540, leftMargin is
	 * 400 + 100 = 500. The position 0 branch gives the same result as the general formula.
	 */
	public void refreshNavigatorBar(int position, int toLeft) {
		int padding = Helper.dip2px(mContext, 1);
		
		// Scroll callbacks that arrive before the tab at this position has been added are ignored.
		if (em_title_layout != null && em_title_layout.getChildCount() > position) {
			int viewWidth = em_title_layout.getChildAt(position).getWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, 6);
			if(position == 0) {
				params.leftMargin = (int)((float)toLeft / screenWidth * viewWidth);
			} else {
				params.leftMargin = position * viewWidth + (int)((float)toLeft / screenWidth * viewWidth);
			}
			// Scrolls the strip so the indicator sits one dimension's width in from the left edge
			// rather than flush against it.
			em_horizontalScrollView.smoothScrollTo(params.leftMargin
							- (int)getResources().getDimension(R.dimen.exp_mall_main_activity_dimen), 0);
			em_title_img.setLayoutParams(params);
		}
	}
    
	/**
	 * Callback contract that reports, as a Boolean, whether a page finished initializing
	 * successfully.
	 */
	public interface OnFragmentStatusChangedListener {
		void onPageInitFinished(Boolean isSuccess);
	}
	
}
