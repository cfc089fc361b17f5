/*
 * Runs a "mine" page: a ViewPager of category pages chosen from a bottom tab strip, a vertical
 * list of sub-category labels on the left, and an overlay list for deleting items. init() runs
 * from onActivityCreated; it binds the views, registers a broadcast receiver and starts
 * ExpMallGetMyExpKindTask. The task's response rebuilds bottomTitles with a history entry (key -2)
 * in front, rebuilds the bottom bar, installs a new adapter and then, 500 ms later, restores the
 * saved page, kind and category through setLastPageSelected. Each page change rebuilds the left
 * labels in onPageInitTitles and re-highlights the tabs in refreshBottomNavigatorBarIco. The
 * fields currentIndex and currentTitle hold the selected bottom tab and left label, and the public
 * methods such as onCatSelected, removeTitle, setChangeDel and setExpPositionData read and update
 * them.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallDelListAdapter;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallMineDetailAdapter;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMainActivity;
import com.evlevel.fanspiedemo.expmall.data.ExpPositionData;
import com.evlevel.fanspiedemo.expmall.task.ExpMallGetMyExpKindTask;
import com.evlevel.fanspiedemo.expmall.widget.FixedSpeedScroller;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.EvleVelEditBitmapActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.Helper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Touches on the left scroll view, the left labels and the delete list are passed to one
 * GestureDetector whose listener is this fragment, and its onFling opens or closes the delete
 * overlay.
 */
public class ExpMallMinePageFragment extends Fragment implements View.OnTouchListener, GestureDetector.OnGestureListener{
	
    /**
     * Bundle key under which newInstance stores the category and from which initPageName reads it
     * back.
     */
    private static final String ARG_CATEGORY_NUMBER = "category_number";
 // 关于滑动的常量
 	private static final int FLING_MIN_DISTANCE = 20;
 	/**
 	 * A fling counts as a left or right swipe only when the start and end x differ by more than 20
 	 * pixels; because the velocity limit is 0, any nonzero horizontal speed passes.
 	 */
 	private static final int FLING_MIN_VELOCITY = 0;//速度,即每秒滑动的像素点
 	
    /**
     * Set in onAttach and used for inflation, preferences and resources, and for registering the
     * receiver and unregistering it in onDestroy.
     */
    private Context mContext;
    
    /**
     * Kept across onCreateView calls, so each fragment instance inflates its layout only once and
     * returns the same view afterwards.
     */
    private View rootView;
   
    private RelativeLayout em_mine_back_btn;
    private LinearLayout em_mine_name_left_layout;
    private ScrollView em_mine_name_scrollview;
    private LinearLayout em_mine_left_lay;
    private ImageView em_mine_left_img;
    private RelativeLayout em_mine_type_exp_mall_btn;
    private HorizontalScrollView em_mine_type_horizontalScrollView;
    private ViewPager em_mine_viewpager;
    private LinearLayout em_mine_bottom_lay;
    private ImageView em_mine_bottom_img;
    private RelativeLayout em_mine_loading_layout;
    private TextView em_mine_title_name;
    private RelativeLayout exp_del_loading_rl;
    
    private ExpMallMineDetailAdapter emMineDetailAdapter;
    private SharedPreferences localLoginSP = null;
    /**
     * Parsed from the login preferences' "uid" string, with "0" as the default; a non-numeric
     * value makes Integer.parseInt throw NumberFormatException.
     */
    private int mUserId;
    /**
     * A copy of the current page's sub-category list. Its indices match the child order of
     * em_mine_left_lay and the label view ids, and removeTitle keeps these in step.
     */
    private List<DataDict> leftTitles = new LinkedList<DataDict>();
    /**
     * Replaced by each task result with the history entry placed at index 0, so index i is bottom
     * bar child i (view id i) and pager page i.
     */
    private List<DataDict> bottomTitles = new LinkedList<DataDict>();
    /**
     * Opened over the history table defined in init and queried by user_id in checkUseExpHistory.
     */
    private DBHelper dbHistoryHelper;
    /**
     * Screen width in pixels, used as the divisor that turns pager scroll offsets into indicator
     * offsets.
     */
    private int screenWidth; //屏幕宽度
    /**
     * Ensures the first-run tips view is added at most once per fragment instance, even if init
     * runs again.
     */
    private boolean isAddMasked = false;
    private int mCategory = 0;
    /**
     * Becomes true once a refresh broadcast arrives; after that getExpKind stops taking the
     * restore targets from the editing activity and keeps the values the broadcast set.
     */
    private boolean from_ExpMall = false;
    /**
     * Restore targets applied after kinds load: mineKindPage 1 means pager page 1, and the two ids
     * are keys looked up in bottomTitles and leftTitles. A bottom tab tap resets both ids to 0.
     */
    private int mineKindPage = 0;
    private int mineKindId = 0;
    private int mineCatId = 0;
    /**
     * Last kind id that was not found in bottomTitles and caused a reload; a second miss with the
     * same id does not reload again.
     */
    private int refreshId;
    /**
     * Kept so that a running fetch can be cancelled in onDestroy and by the back button.
     */
    private ExpMallGetMyExpKindTask emGetMyExpKindTask;
    
    private FragmentManager fragmentManager;
    private Drawable mDefaultDrawable;
    
    /**
     * Parent of the tips view and the delete overlay; when the layout has no view with this id,
     * rootView itself is used.
     */
    private FrameLayout em_exp_all_frame;
    
    /**
     * Created and registered once in init (guarded by the null check) and unregistered in
     * onDestroy.
     */
    private RefreshKindBroadcastReceiver refreshKindBR;
    private GestureDetector mGestureDetector;
    // 删除素材
    private View contentView;
    private LinearLayout exp_del_right_arrow_ll;
    private LinearLayout exp_del_right_arrow;
    /**
     * The list last passed to initLeftNavigatorBar; the arrow button and a right swipe hand it to
     * the delete list adapter.
     */
    private List<DataDict> mTitles;
    /**
     * True while the delete overlay is attached to em_exp_all_frame; onFling reads it to choose
     * between opening and closing.
     */
    private boolean isAddDelExpList = false;
    private int currentTitle = 0;//选中的左侧分类标签
    private int currentIndex ;//选中的底部分类标签
    
    // 使对应mine资源位；
    private List<ExpPositionData> saveExpPositionData = new ArrayList<ExpPositionData>();
    
	/**
     * Returns a new instance of this fragment for the given section
     * number.
     **/
    public static ExpMallMinePageFragment newInstance(int category) {
        ExpMallMinePageFragment fragment = new ExpMallMinePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, category);
        fragment.setArguments(args);
        // mCategory is set here at once, and onCreate sets it again from getArguments, so the
        // value is also restored when the framework recreates the fragment from its arguments.
        fragment.initPageName(args);
        return fragment;
    }
    
    private void initPageName(Bundle args) {
    	mCategory = args.getInt(ARG_CATEGORY_NUMBER);
	}
    
    /**
     * A public no-argument constructor lets the framework recreate the fragment; the state it
     * needs comes from the arguments Bundle.
     */
    public ExpMallMinePageFragment() {}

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
    	mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// attachToRoot is false because the framework adds the returned view to the container
			// itself.
			rootView = inflater.inflate(R.layout.activity_exp_mall_mine, container, false);
        }
        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs mContext and rootView, and both are set by now because onAttach and
		// onCreateView run before onActivityCreated.
		init();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshKindBR != null) {
			mContext.unregisterReceiver(refreshKindBR);
		}
		// Only a fetch that is still running is cancelled; a finished or idle task is left alone.
		if (emGetMyExpKindTask != null && emGetMyExpKindTask.getTaskStatus() == AsyncTask.Status.RUNNING) {
			emGetMyExpKindTask.cancelTask();
		}
	}

	private void init () {
		// The fragment is the listener, so onFling and the other gesture callbacks below receive
		// the detected gestures.
		mGestureDetector = new GestureDetector(this);
		screenWidth = Base.getScreenWidthPx(mContext);
		fragmentManager = getChildFragmentManager();
		mDefaultDrawable = Base.getDefaultImageDrawable();
		localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		
		if (refreshKindBR == null) {
		refreshKindBR = new RefreshKindBroadcastReceiver();
		IntentFilter addIntentFilter = new IntentFilter();
        addIntentFilter.addAction("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyPageKind");
        mContext.registerReceiver(refreshKindBR, addIntentFilter);
		}
        
		// If the layout has no view with this id, rootView must itself be a FrameLayout, or the
		// cast throws ClassCastException.
		em_exp_all_frame = (FrameLayout) rootView.findViewById(R.id.em_exp_all_frame);
        if (em_exp_all_frame == null) {
        	em_exp_all_frame = (FrameLayout) rootView;
        }
        em_mine_back_btn = (RelativeLayout) rootView.findViewById(R.id.em_mine_back_btn);
        em_mine_name_left_layout = (LinearLayout) rootView.findViewById(R.id.em_mine_name_left_layout);
        em_mine_name_scrollview = (ScrollView) rootView.findViewById(R.id.em_mine_name_scrollview);
        em_mine_left_lay = (LinearLayout) rootView.findViewById(R.id.em_mine_left_lay);
        em_mine_left_img = (ImageView) rootView.findViewById(R.id.em_mine_left_img);
        em_mine_type_exp_mall_btn = (RelativeLayout) rootView.findViewById(R.id.em_mine_type_exp_mall_btn);
        em_mine_type_horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.em_mine_type_horizontalScrollView);
        em_mine_viewpager = (ViewPager) rootView.findViewById(R.id.em_mine_viewpager);
        exp_del_loading_rl = (RelativeLayout) rootView.findViewById(R.id.exp_del_loading_layout);
        exp_del_right_arrow_ll = (LinearLayout) rootView.findViewById(R.id.exp_del_right_arrow_ll);
        exp_del_right_arrow = (LinearLayout) rootView.findViewById(R.id.exp_del_right_arrow);
        
        em_mine_bottom_lay = (LinearLayout) rootView.findViewById(R.id.em_mine_bottom_lay);
        em_mine_bottom_img = (ImageView) rootView.findViewById(R.id.em_mine_bottom_img);
        em_mine_loading_layout = (RelativeLayout) rootView.findViewById(R.id.em_mine_loading_layout);
        // Starts with an adapter that has no pages; OnResponse replaces it once the kinds arrive.
        emMineDetailAdapter = new ExpMallMineDetailAdapter(fragmentManager, 0);
        em_mine_viewpager.setAdapter(emMineDetailAdapter);
        
        // The SQL text defines the history table's columns; checkUseExpHistory later counts the
        // rows for the current user.
        dbHistoryHelper = new DBHelper(mContext, "DB_ExpHistory.db", " create table TBL_ExpHistory" 
        		+ "(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer" 
        		+ ", name text, path text" 
        		+ ", thumb_path text, big_path text" 
        		+ ", folder_path text)",
        		"TBL_ExpHistory", DataBaseInfo.DB_ExpHistory_Ver);
        
        // Listeners are attached before the fetch starts, and the tips overlay is queued to appear
        // 200 ms later.
        initBtnClickListener(); 
        getExpKind();
        showMaskTipsView();
        
    }
    
    private void getExpKind() {
    	// Unless a broadcast already set the targets, the editing activity's static instance, when
    	// present, supplies the page, kind and category to restore, so the page returns to where
    	// it was last used there.
    	if (!from_ExpMall && EvleVelEditBitmapActivity.instance != null) {
    		mineKindPage = EvleVelEditBitmapActivity.instance.getKindPage();
    		mineKindId = EvleVelEditBitmapActivity.instance.getKindId();
    		mineCatId = EvleVelEditBitmapActivity.instance.getCatId();
		}
    	emGetMyExpKindTask = new ExpMallGetMyExpKindTask(mContext);
    	emGetMyExpKindTask.setOnResponseListener(new ExpMallGetMyExpKindTask.OnResponseListener() {
    		
			@Override
			public void OnResponse(List<DataDict> result) {
				bottomTitles.clear();
				// The previous list is cleared and then replaced by the result list; inserting the
				// history entry at index 0 moves every fetched kind up by one position.
				bottomTitles = result;
				DataDict dataDict = new DataDict();
				dataDict.setKey(-2);
				dataDict.setValue("历史");
				bottomTitles.add(0, dataDict);
				initBottomNavigatorBar(bottomTitles);
				// A new adapter is built for each response so that every page is recreated from
				// the new list, and the page listener is attached again afterwards.
				emMineDetailAdapter = new ExpMallMineDetailAdapter(fragmentManager, 0);
				em_mine_viewpager.setAdapter(emMineDetailAdapter);
				emMineDetailAdapter.setFragmentItem(bottomTitles);
				emMineDetailAdapter.notifyDataSetChanged();
				
				initViewPagerListener();
				// The restore runs 500 ms after this handler, once the new adapter and bottom bar
				// are in place; it uses the values of the mine fields at that moment.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						setLastPageSelected(mineKindPage, mineKindId, mineCatId);
					}
				}, 500);
			}
			
			@Override
			public void OnError(String errorMsg) {
			}
		});
    	emGetMyExpKindTask.taskExecute();
    }
    
    /**
     * Repeats the whole fetch and rebuild, including the delayed restore that follows it.
     */
    public void refreshMinePage() {
    	 getExpKind();
    }
    
	private void initBtnClickListener() {
		em_mine_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back cancels a running fetch and, when the editing activity exists, asks it to
				// hide the mine view.
				if (emGetMyExpKindTask != null && emGetMyExpKindTask.getTaskStatus() == AsyncTask.Status.RUNNING) {
					emGetMyExpKindTask.cancelTask();
				}
				if (EvleVelEditBitmapActivity.instance != null) {
					EvleVelEditBitmapActivity.instance.setExpMallMineVisibility(false);
				}
			}
		});
		
		em_mine_type_exp_mall_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the main mall activity on the creation category.
				Intent it = new Intent(mContext, ExpMallMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
		
		// Touches on the left list go to the gesture detector so that horizontal swipes there can
		// open or close the delete overlay.
		em_mine_name_scrollview.setOnTouchListener(this);
		
		exp_del_right_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The delete overlay opens only after some left titles have been loaded.
				if (mTitles != null && !mTitles.isEmpty()) {
					showDelExp(mTitles);
				}
			}
		});
	}
	
	private void initViewPagerListener() {
		em_mine_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The current position and its pixel offset move the tab indicator while the page
				// is being dragged.
				refreshBottomNavigatorBar(position, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// The left labels are rebuilt for the new page first, and then the tab highlight
				// is moved.
				onPageInitTitles(position);
				refreshBottomNavigatorBarIco(position);
			}
        });
	}
	
	private void setViewPagerScrollSpeed() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(em_mine_viewpager.getContext());
			mScroller.set(em_mine_viewpager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}
	
	/**
	 * With kindPge 1, pager page 1 is selected if the adapter has at least 2 pages, and nothing
	 * else happens. Otherwise kindId is searched among the bottomTitles keys. For example, keys
	 * [-2, 7, 12] and kindId 12 give index 2, so page 2 is selected. When kindId is not found, the
	 * kinds are fetched again once, and the retry uses the ids stored here.
	 */
	public void setLastPageSelected(final int kindPge, int kindId, final int catId) {
		if (kindPge == 1) {
			// Only the page is stored on this path; mineKindId and mineCatId keep their values.
			mineKindPage = kindPge;
			if (em_mine_viewpager != null && emMineDetailAdapter != null && emMineDetailAdapter.getCount()>1) {	
				em_mine_viewpager.setCurrentItem(1, true);
			}
		} else {
			mineKindPage = 0;
			mineKindId = kindId;
			mineCatId = catId;
			// A kindId of 0 or less skips the kind search, but the category step below still runs.
			if (kindId > 0 && bottomTitles != null) {
				int kindIndex = -1;
				for (int i = 0; i < bottomTitles.size(); i++) {
					if (kindId == bottomTitles.get(i).getKey()) {
						kindIndex = i;
						break;
					}
				}
				if (kindIndex >= 0) {
					em_mine_viewpager.setCurrentItem(kindIndex, true);
					refreshBottomNavigatorBarIco(kindIndex);
				} else {
					// The retry happens only once per unknown kind id, which stops an endless
					// fetch loop when the server never returns that kind.
					if(refreshId != kindId){
						refreshMinePage();
						refreshId = kindId;
					}
				}
				
			} 
			// 1000 ms later catId is searched in leftTitles as it is at that moment; if the list
			// is empty or does not contain catId, no label is selected.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (catId > 0 && leftTitles.size() > 0) {
						int catIndex = -1;
						for (int i = 0; i < leftTitles.size(); i++) {
							if (catId == leftTitles.get(i).getKey()) {
								catIndex = i;
								break;
							}
						}
						if (catIndex >= 0) {
							// Looks up the current page's fragment through the adapter, using the
							// pager's id and current item.
							ExpMallMineFragment fragment = (ExpMallMineFragment)emMineDetailAdapter.getFragment(em_mine_viewpager.getId(), em_mine_viewpager.getCurrentItem());
							if (fragment != null) {
								fragment.setCatSelected(catIndex);
							}
						}
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * An empty list returns early and leaves the old labels and leftTitles unchanged. Otherwise
	 * the labels are rebuilt with one TextView per title. Position 0 highlights the first label
	 * and sizes the 5-pixel indicator; any other position highlights that label and selects it
	 * through selectCatPage. That position must be smaller than titles.size(), or getChildAt
	 * returns null and the cast label throws.
	 */
	private void initLeftNavigatorBar(List<DataDict> titles, int position) {
		if (titles.size() == 0) {
			return;
		}
		leftTitles.clear();
		leftTitles.addAll(titles);
		em_mine_left_lay.setVisibility(View.VISIBLE);
		em_mine_left_lay.removeAllViews();
		
		// One LayoutParams object, 40 dp tall, is shared by every label.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Helper.dip2px(mContext, 40));
		textParams.gravity = Gravity.LEFT;
		for (int i = 0; i < titles.size(); i++) {
			DataDict dict = titles.get(i);
			TextView name_select = new TextView(mContext);
			// The view id equals the label's index; the click handler passes it to selectCatPage,
			// and removeTitle renumbers ids after a removal.
			name_select.setId(i);
			name_select.setLayoutParams(textParams);
			name_select.setText(dict.getValue());
			name_select.setGravity(Gravity.CENTER_VERTICAL);
			name_select.setEllipsize(TextUtils.TruncateAt.END);
			name_select.setSingleLine(true);
			name_select.setMaxLines(4);
    		name_select.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    		name_select.setTextColor(mContext.getResources().getColor(R.color.f1Color));
    		// Labels also pass touches to the gesture detector so that swipes over them are seen
    		// as well as clicks.
    		name_select.setOnTouchListener(this);
    		name_select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCatPage(v.getId());
				}
			});
    		// The indicator is sized 5 pixels by 40 dp only when the first label is the one
    		// selected.
    		if (i == 0 && position == 0) {
    			name_select.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
        		int textWidth = (int) name_select.getPaint().measureText(dict.getValue());
                em_mine_left_img.setLayoutParams(new LinearLayout.LayoutParams(5, Helper.dip2px(mContext, 40)));
			}
			em_mine_left_lay.addView(name_select);
		}
		// A nonzero position comes from the entry saved for this page in saveExpPositionData.
		if (position != 0) {
			TextView name_select = (TextView) em_mine_left_lay.getChildAt(position);
			name_select.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
			selectCatPage(position);
		}
		mTitles = titles;
	}
	
	/**
	 * One inflated item per title, with view id i and the title's key as tag. The history entry
	 * uses bundled icons, and the other titles load white and red icons by URL through
	 * ImageCacheManager. Every item starts with the white icon shown and white text;
	 * refreshBottomNavigatorBarIco switches them. An empty list leaves the bar unchanged.
	 */
	private void initBottomNavigatorBar(List<DataDict> titles) {
		if (titles.size() == 0) {
			return;
		}
		em_mine_bottom_lay.setVisibility(View.VISIBLE);
		em_mine_bottom_lay.removeAllViews();
		for (int i = 0; i < titles.size(); i++)  {
			DataDict dict = titles.get(i);
			View titleView = LayoutInflater.from(mContext).inflate(R.layout.exp_mall_mine_title_item, null);
			RelativeLayout layout = (RelativeLayout) titleView.findViewById(R.id.exp_mall_type_title_btn);
			FrameLayout title_img_lay = (FrameLayout) titleView.findViewById(R.id.exp_mall_type_lay);
			ImageView title_img_w = (ImageView) titleView.findViewById(R.id.exp_mall_type_img_white);
			ImageView title_img_r = (ImageView) titleView.findViewById(R.id.exp_mall_type_img_red);
			TextView  title_font = (TextView) titleView.findViewById(R.id.exp_mall_type_text);
			FrameLayout layout1 = (FrameLayout) titleView.findViewById(R.id.exp_mall_new_layout);
			// Key -2 marks the history entry that OnResponse inserted at index 0.
			if (dict.getKey() == -2) {
				title_img_lay.setTag(dict.getKey());
				title_img_w.setVisibility(View.VISIBLE);
				title_img_w.setImageDrawable(mContext.getResources().getDrawable(R.drawable.exp_mall_mine_history_white));
				title_img_r.setVisibility(View.GONE);
				title_img_r.setImageDrawable(mContext.getResources().getDrawable(R.drawable.exp_mall_mine_history_red));
			} else {
				title_img_w.setTag(dict.getPath_w());
				ImageCacheManager.loadImage(dict.getPath_w(), ImageCacheManager.getImageListener(title_img_w, mDefaultDrawable, mDefaultDrawable, dict.getPath_w()));
				ImageCacheManager.getImageListener(title_img_w, mDefaultDrawable, mDefaultDrawable, dict.getPath_w());
				title_img_w.setVisibility(View.VISIBLE);
				title_img_r.setVisibility(View.GONE);
				title_img_r.setTag(dict.getPath_r());
				ImageCacheManager.loadImage(dict.getPath_r(), ImageCacheManager.getImageListener(title_img_r, mDefaultDrawable, mDefaultDrawable, dict.getPath_r()));
				ImageCacheManager.getImageListener(title_img_r, mDefaultDrawable, mDefaultDrawable, dict.getPath_r());
			}
			// The key is stored as a boxed Integer, so tag.equals(-2) elsewhere matches only the
			// history item.
			titleView.setTag(dict.getKey());
			title_font.setText(dict.getValue());
			title_font.setTextColor(mContext.getResources().getColor(R.color.white));
			title_font.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			titleView.setId(i);
			titleView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap moves the pager to the tapped index and records it as currentIndex,
					// and it also drops any pending kind and category restore targets.
					em_mine_viewpager.setCurrentItem(v.getId());
					currentIndex = v.getId();
					// 选中分类重置其;
					mineKindId = 0;
					mineCatId = 0;
				}
			});
			em_mine_bottom_lay.addView(titleView);
		}
		
	}
	
	@Deprecated
	public void showHistory() {
		// Makes the item at currentIndex visible, but only when it is the history item (tag -2).
		View view = em_mine_bottom_lay.getChildAt(currentIndex);
		if (view != null && view.getTag() != null && view.getTag().equals(-2)) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	private void setBottomNavigatorBarNewVisibility(FrameLayout titlePoint, boolean visible) {
		if (visible) {
			titlePoint.setVisibility(View.VISIBLE);
		} else {
			titlePoint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Has an empty body, so the isHistory flag that onPageInitFinished passes has no effect.
	 */
	@Deprecated
	private void setLeftNavigatorBarVisibility(boolean visible){
	}
	
	/**
	 * Moves the 5-pixel indicator beside the left labels. On position 0 it follows the drag:
	 * toLeft 540, screenWidth 1080 and a label height of 120 give a top margin of 60. Other
	 * positions use position × height and ignore toLeft, which assumes every label has the same
	 * height. Positions past the last label are ignored.
	 */
	private void refreshLeftNavigatorBar(int position, int toLeft) {
		Helper.dip2px(mContext, 1);
		if (position < em_mine_left_lay.getChildCount()) {
			int viewHeight = em_mine_left_lay.getChildAt(position).getHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5, viewHeight);
			if (position == 0) {
				params.topMargin = (int)(((float)toLeft) / (screenWidth)* viewHeight);
			} else {
				params.topMargin = position * viewHeight;
			}
			// Scrolls the list so that the indicator stays one dimension resource below the top
			// edge.
			em_mine_name_scrollview.smoothScrollTo(0, params.topMargin - (int) getResources().getDimension(R.dimen.exp_mall_main_activity_dimen));
			
			em_mine_left_img.setLayoutParams(params);
		}
	}
	
	/**
	 * Sizes the 5-pixel indicator to one tab's width and moves it with the drag. For position 0
	 * the divisor is screenWidth minus 65 dp. Otherwise, with screenWidth 1080, tab width 180,
	 * position 2 and toLeft 270, the margin is 360 + 45 = 405. Every page position needs a bottom
	 * bar child, because the width is read from getChildAt(position).
	 */
	private void refreshBottomNavigatorBar(int position, int toLeft) {
		Helper.dip2px(mContext, 1);
		View titleView = em_mine_bottom_lay.getChildAt(position);
		int viewWidth = titleView.getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, 5);
		if (position == 0) {
			params.leftMargin = (int)(((float)toLeft) / (screenWidth - Helper.dip2px(mContext, 65)) * viewWidth );
		} else {
			params.leftMargin = position * viewWidth + (int) (((float)toLeft) / screenWidth * viewWidth);
		}
		// Keeps the active tab in view by scrolling the strip to the indicator, minus one
		// dimension resource.
		em_mine_type_horizontalScrollView.smoothScrollTo(params.leftMargin - (int) getResources().getDimension(R.dimen.exp_mall_main_activity_dimen), 0);
		em_mine_bottom_img.setLayoutParams(params);
		
	}
	
	/**
	 * Resets the previously selected tab at currentIndex to the white icon and white text, then
	 * gives the tab at position the red icon and highlight color, hides its "new" badge and stores
	 * position as currentIndex. The history tab and the other tabs are switched the same way. The
	 * delete arrow is hidden on pages 0 and 1 and shown on every other page.
	 */
	private void refreshBottomNavigatorBarIco(int position) {
		if (currentIndex != position) {
			View view = em_mine_bottom_lay.getChildAt(currentIndex);
			if(view != null){
				// The item root's id is its index, and findViewById returns the view itself when
				// its own id matches, so the root layout must be a RelativeLayout for this cast to
				// work.
				RelativeLayout title0 = (RelativeLayout) view.findViewById(currentIndex);
				 FrameLayout layout = (FrameLayout) title0.findViewById(R.id.exp_mall_type_lay);
				 ImageView title_img_w = (ImageView) title0.findViewById(R.id.exp_mall_type_img_white);
				 ImageView title_img_r = (ImageView) title0.findViewById(R.id.exp_mall_type_img_red);
				 TextView  title_font = (TextView) title0.findViewById(R.id.exp_mall_type_text);
				if (view.getTag().equals(-2)) {
					 title_img_w.setVisibility(View.VISIBLE);
					 title_img_r.setVisibility(View.GONE);
				 } else {
					 title_img_w.setVisibility(View.VISIBLE);
					 title_img_r.setVisibility(View.GONE);
				 }
				title_font.setTextColor(mContext.getResources().getColor(R.color.white));
			}	
		}
		//设置当前的position的选中状态
		View view = em_mine_bottom_lay.getChildAt(position);
		if (view != null) {
			RelativeLayout title0 = (RelativeLayout) view.findViewById(position);
			 FrameLayout layout = (FrameLayout) title0.findViewById(R.id.exp_mall_type_lay);
			 ImageView title_img_w = (ImageView) title0.findViewById(R.id.exp_mall_type_img_white);
			 ImageView title_img_r = (ImageView) title0.findViewById(R.id.exp_mall_type_img_red);
			 TextView  title_font = (TextView) title0.findViewById(R.id.exp_mall_type_text);
			 FrameLayout  title_new = (FrameLayout) view.findViewById(R.id.exp_mall_new_layout);
			 title_font.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
			 if (view.getTag().equals(-2)) {
				 title_img_w.setVisibility(View.GONE);
				 title_img_r.setVisibility(View.VISIBLE);
			 } else {
				 title_img_w.setVisibility(View.GONE);
				 title_img_r.setVisibility(View.VISIBLE);
			 }
			 setBottomNavigatorBarNewVisibility(title_new, false);
			 currentIndex = position;
			 // Pages 0 and 1 get no delete arrow.
			 if (currentIndex == 0|| currentIndex == 1) {
				 exp_del_right_arrow_ll.setVisibility(View.GONE);
			 }else {
				 exp_del_right_arrow_ll.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Does nothing unless the current page's fragment exists. Otherwise it tells the fragment to
	 * select the category, resets every label to the normal color, highlights position and stores
	 * it as currentTitle; position must name an existing label.
	 */
	private void selectCatPage(int position) {
		ExpMallMineFragment fragment = (ExpMallMineFragment)emMineDetailAdapter.getFragment(em_mine_viewpager.getId(), em_mine_viewpager.getCurrentItem());
		if (fragment != null) {
			fragment.setCatSelected(position);
			for (int i = 0; i < leftTitles.size(); i++) {
				TextView  name0 = (TextView) em_mine_left_lay.getChildAt(i);
				name0.setTextColor(mContext.getResources().getColor(R.color.f1Color));
			}
			TextView  name1 = (TextView) em_mine_left_lay.getChildAt(position);
			name1.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
			currentTitle = position;
		}
	}

	/**
	 * Moves the left indicator by the scroll position and pixel offset passed in by the caller.
	 */
	public void onPageScrolled(int position, int toLeft) {
		refreshLeftNavigatorBar(position, toLeft);
	}
	
	/**
	 * Highlights one label and scrolls to it without calling back into the page fragment, unlike
	 * selectCatPage. An out-of-range position leaves every label in the normal color and
	 * currentTitle unchanged.
	 */
	public void onCatSelected(int position) {
		for (int i = 0; i < leftTitles.size(); i++) {
			TextView  name0 = (TextView) em_mine_left_lay.getChildAt(i);
			name0.setTextColor(mContext.getResources().getColor(R.color.f1Color));
		}
		TextView name1 = (TextView) em_mine_left_lay.getChildAt(position);
		if (name1 != null) {
			name1.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
			currentTitle = position;
			// Scrolls so that the label's bottom edge sits one dimension resource below the top of
			// the list.
			em_mine_name_scrollview.smoothScrollTo(0, name1.getBottom() - (int) getResources().getDimension(R.dimen.exp_mall_main_activity_dimen));
		}
	}
	
	/**
	 * Uses the pager's current item rather than the position argument. It rebuilds the left labels
	 * from the fragment's title list, starting on the label saved for that page or on label 0. For
	 * example, with the saved entry (page 3, label 2) and current item 3, label 2 is selected.
	 */
	public void onPageInitTitles(int position) {
		ExpMallMineFragment fragment = (ExpMallMineFragment)emMineDetailAdapter.getFragment(em_mine_viewpager.getId(), em_mine_viewpager.getCurrentItem());
		if (fragment != null) {
			fragment.getTitleList();
			if(saveExpPositionData.size()>0){
				boolean isExist = false;
				for (int i = 0; i < saveExpPositionData.size(); i++) {
						if(saveExpPositionData.get(i).getFragment_position() == em_mine_viewpager.getCurrentItem()){
							initLeftNavigatorBar(fragment.getTitleList(), saveExpPositionData.get(i).getExp_position());
							isExist = true;
							break;
						}
				}
				if(!isExist){
					initLeftNavigatorBar(fragment.getTitleList(), 0);
				}
			} else {
				initLeftNavigatorBar(fragment.getTitleList(), 0);
			}
			
		}
	}
	
	/**
	 * Shows the loading layout until isFinished is true.
	 */
	public void onPageInitFinished(Boolean isFinished, Boolean isHistory) {
		if (isFinished) {
			em_mine_loading_layout.setVisibility(View.GONE);
		} else {
			em_mine_loading_layout.setVisibility(View.VISIBLE);
		}
		setLeftNavigatorBarVisibility(isHistory);
	}
	
	@SuppressWarnings("unused")
	private boolean checkUseExpHistory() {
		Cursor cursor = dbHistoryHelper.query("TBL_ExpHistory",
				null,
				"user_id = ?",
				new String[] {String.valueOf(mUserId)},
				null, null, null, "1");
		
		boolean hasHistory = cursor.getCount() > 0;
		
		cursor.close();
		dbHistoryHelper.close();
		
		return hasHistory;
	}
	
	/**
	 * Shows a first-run tips overlay while the preference flag is still true (it defaults to
	 * true). Tapping the round view opens the mall and dismisses the overlay; tapping anywhere
	 * else only dismisses it. Both paths store false with commit, which writes synchronously, so
	 * the overlay is not shown on later runs.
	 */
	private void showMaskTipsView() {
		Boolean use_goods_first = mContext.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE).getBoolean("is_first_goods_mask_start", true);
		if (use_goods_first) {
			final View tipView = LayoutInflater.from(mContext).inflate(R.layout.my_exp_mask_goods, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			tipView.setLayoutParams(params);
			final View icon_view = tipView.findViewById(R.id.roundView);
			icon_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent it = new Intent(mContext, ExpMallMainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("category", CategoryInfo.CATEGORY_EM_CREATION);
					it.putExtras(bundle);
					startActivity(it);
					
					SharedPreferences setting = mContext.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
					setting.edit().putBoolean("is_first_goods_mask_start", false).commit();
					em_exp_all_frame.removeView(tipView);
				}
			});
			tipView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedPreferences setting = mContext.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
					setting.edit().putBoolean("is_first_goods_mask_start", false).commit();
					em_exp_all_frame.removeView(tipView);
				}
			});
			// The overlay is added 200 ms later, and the isAddMasked check keeps a second instance
			// from being added.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isAddMasked) {
						em_exp_all_frame.addView(tipView);
						isAddMasked = true;
					}
				}
			}, 200);
		} 
	}
	
	/**
	 * Returns 0 before the views exist; the value matches the kindPge argument that
	 * setLastPageSelected treats as page 1.
	 */
	public int getKindPage() {
		return em_mine_viewpager != null ? em_mine_viewpager.getCurrentItem() : 0;
	}
	
	// 显示历史删除
	private void showDelExp(List<DataDict> titles) {
		contentView =LayoutInflater.from(mContext).inflate(R.layout.exp_mall_mine_del, null);
		LinearLayout left_ll = (LinearLayout) contentView.findViewById(R.id.exp_mine_del_left_ll);
		ListView delListView= (ListView) contentView.findViewById(R.id.exp_mall_del_lv);
		ExpMallDelListAdapter expMallDelListAdapter = new ExpMallDelListAdapter(mContext, titles );
		delListView.setAdapter(expMallDelListAdapter);
		delListViewVisible(true);
		delListView.setOnTouchListener(this);
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				delListViewVisible(false);
			}
		});
		left_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				delListViewVisible(false);
			}
		});
	}
	
	/**
	 * While a finger moves, logs the scroll offset when the view is at the top, or when its scroll
	 * offset plus its height equals the measured height of the scroll view's first child. It
	 * returns false so that the view still handles the event.
	 */
	private class TouchListenerImpl implements View.OnTouchListener{

	    @Override
	    public boolean onTouch(View view, MotionEvent motionEvent) {
	        switch (motionEvent.getAction()) {
	        case MotionEvent.ACTION_MOVE:
	            int scrollY = view.getScrollY();
	            int height  = view.getHeight();
	            int scrollViewMeasuredHeight = em_mine_name_scrollview.getChildAt(0).getMeasuredHeight();
	            if(scrollY == 0){
	              Log.i("scrollY", ""+scrollY);            
	            }
	            if((scrollY + height) == scrollViewMeasuredHeight){
	              Log.i("scrollY", ""+scrollY);
	              Log.i("scroll height", ""+height);
	              Log.i("scroll MeasuredHeight", ""+scrollViewMeasuredHeight);
	            }
	            break;
	        }
	        return false;
	        }
	    }
	

	/**
	 * Returns the detector's result. onDown and most other callbacks return false, which leaves
	 * scrolling and clicks to the views; only a right swipe returns true.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * A left swipe (for example x from 300 to 250) closes the overlay if it is open and returns
	 * false. A right swipe (250 to 300) opens it when it is closed, titles exist and the current
	 * page is neither 0 nor 1, and returns true in every case.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			//当开启了删除列表时；
			if (isAddDelExpList && contentView != null) {
				delListViewVisible(false);
			}
			
			// Fling left
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			int currentItem = em_mine_viewpager.getCurrentItem();
			if (!isAddDelExpList && mTitles != null && !mTitles.isEmpty()) {
				if (currentItem != 0&& currentItem != 1) {
					showDelExp(mTitles);
				}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Showing adds contentView to the frame, so contentView must be non-null and have no parent,
	 * because addView throws IllegalStateException for a child that already has one. Showing also
	 * hides the left list and the arrow. Hiding removes the overlay and shows both again, and does
	 * nothing if no overlay was ever created.
	 */
	public void delListViewVisible(boolean isVisible) {
		if (isVisible) {
			em_exp_all_frame.addView(contentView);
			isAddDelExpList = true;
			em_mine_name_scrollview.setVisibility(View.INVISIBLE);
			exp_del_right_arrow_ll.setVisibility(View.INVISIBLE);
			
		} else {
			if (contentView != null) {
				em_exp_all_frame.removeView(contentView);
				isAddDelExpList = false;
				em_mine_name_scrollview.setVisibility(View.VISIBLE);
				exp_del_right_arrow_ll.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public boolean isShowDelExp() {
		// True only while an overlay exists and is attached.
		return (isAddDelExpList && contentView != null);
	}

	/**
	 * Removes the label at index and renumbers the remaining labels so their ids match their
	 * indices again. For example, with ids 0 to 3, removing 1 makes the old 2 and 3 into 1 and 2,
	 * and clicks keep selecting the right category.
	 */
	public void removeTitle(int index) {
		leftTitles.remove(index);
		em_mine_left_lay.removeViewAt(index);
		for (int i = 0; i < leftTitles.size(); i++) {
			em_mine_left_lay.getChildAt(i).setId(i);
		}
	}
	
	// 如果左上侧分类前面；改变选中状态；
	public void setChangeDel(int index) {
		if (leftTitles.size() == 0) {
			bottomTitles.remove(currentIndex);
			em_mine_bottom_lay.removeViewAt(currentIndex);
			for (int i = 0; i < bottomTitles.size(); i++) {
				em_mine_bottom_lay.getChildAt(i).setId(i);
			}
			em_mine_viewpager.setCurrentItem(currentIndex - 1);
			emMineDetailAdapter.setFragmentItem(bottomTitles);
			// The adapter is refreshed from the shortened bottomTitles so that the pager drops the
			// removed page.
			emMineDetailAdapter.notifyDataSetChanged();
			delListViewVisible(false);
		}
		if (leftTitles.size() > 0) {// 分类；
			if (currentTitle == index) {
				if (em_mine_left_lay.getChildAt(currentTitle - 1) != null) { // 前面有分类
					selectCatPage(currentTitle - 1);
				} else if (em_mine_left_lay.getChildAt(currentTitle) != null) {// 前面不存在需要查询当前位置
					selectCatPage(currentTitle);
				} else {//当前位置没有数据需要查后面移动的位置
					if (em_mine_left_lay.getChildAt(currentTitle + 1) != null) {
						selectCatPage(currentTitle + 1);
					} 
				}
			}
			
		}
		
	}
	
	// 删除历史功能时Loading显示与隐藏
	public void delExpLoadingVisible(boolean visible) {
		// Shows or hides the loading layout used while items are being deleted.
		if (visible) {
			exp_del_loading_rl.setVisibility(View.VISIBLE);
		} else {
			exp_del_loading_rl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the current page's fragment, or null when the adapter has none for that position.
	 */
	public ExpMallMineFragment getExpMallMineFragment() {
		ExpMallMineFragment fragment = (ExpMallMineFragment)emMineDetailAdapter.getFragment(em_mine_viewpager.getId(), em_mine_viewpager.getCurrentItem());
		if (fragment == null) {
			return null;
		} else {
			return fragment;
		}
	}
	
	/**
	 * Handles the refresh action only when the intent has extras. Missing ids default to 0 through
	 * Bundle.getInt. The receiver marks from_ExpMall so that later fetches keep these targets,
	 * then restores the selection on the non-page branch of setLastPageSelected.
	 */
	private class RefreshKindBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String action = intent.getAction();
				if ("com.evlevel.fanspiedemo.app.ExpMall_RefreshMyPageKind".equals(action)) {
					int kind_id = bundle.getInt("exp_kind_id");
					int cat_id = bundle.getInt("exp_cat_id");
					from_ExpMall = true;
					setLastPageSelected(0, kind_id, cat_id);
				}
			}
		}
	}
	
	// 刷新历史分类页面;
	public void refreshMyHistoryFragment () {
		
		
		// Page 0 is always the history entry, because OnResponse puts it at index 0 of
		// bottomTitles.
		ExpMallMineFragment fragment = (ExpMallMineFragment)emMineDetailAdapter.getFragment(em_mine_viewpager.getId(), 0);
		if (fragment != null) {
			fragment.refreshHistory();
		}
	}
	// 保存页对应mine资源位；
	public void setExpPositionData (int fragmentPosition, int expPosition) {
		if (saveExpPositionData.size() > 0) {
			for (int i = 0; i < saveExpPositionData.size(); i++) {
					if (saveExpPositionData.get(i).getFragment_position() == fragmentPosition) {
						saveExpPositionData.remove(i);
						break;
					}
			}
		}
		ExpPositionData expPositionData = new ExpPositionData();
		expPositionData.setFragment_position(fragmentPosition);
		expPositionData.setExp_position(expPosition);
		saveExpPositionData.add(expPositionData);
	}
	
}
