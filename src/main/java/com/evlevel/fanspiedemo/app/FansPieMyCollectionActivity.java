/*
 * Shows two swipeable pages in a ViewPager, a topic list and the user's favourites list, with a
 * sliding underline under the two tab labels and an edit toggle that acts on the favourites
 * fragment. onCreate creates the two fragments first, then fills mCategoryDataInfos, then hands
 * that list to the custom pager adapter, whose list order is the page order. The adapter adds each
 * page fragment once, tagged from the pager id and category id, and later only hides and shows it.
 * The page-change listener finds the selected fragment by the same tag to update currentCategory,
 * and scroll callbacks move the underline.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.model.HomeMineCollectionFragment;
import com.evlevel.fanspiedemo.model.HomeMineFragment;
import com.evlevel.fanspiedemo.model.HomeMineTopicFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class FansPieMyCollectionActivity extends Activity {
    private TextView my_collection_topic; // 类别一
    private TextView my_collection_signal; // 类别二
    private TextView my_collection_edit_btn;
    private View my_collection_back_btn;
    private FrameLayout my_collection_navigator_line;
    public LinearLayout my_collection_second_bar;
    private ViewPager mViewPager;// 主要显示区域
    private MyFavViewPagerAdapter myFavViewAapter;

    private ArrayList<CategoryDataInfo> mCategoryDataInfos;
    /**
     * Set in onPageSelected from the selected fragment's "category_number" argument; falls back to
     * 0 when the fragment or its arguments can't be found.
     */
    private int currentCategory = 0;
    private FragmentManager fragmentManager;

    private boolean isAnimationStart = true;
    private AnimationSet showJoinAnimationSet, hideJoinAnimationSet;

    private MyApplication myApplication;

    private HomeMineCollectionFragment homeCollectionFragment;
    private HomeMineTopicFragment homeTopicFragment;

    /**
     * Assigned to the newest activity in onCreate; nothing in this class resets it.
     */
    public static FansPieMyCollectionActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans_pie_my_collection);
        instance = this;

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(Base.getActionBarDrawable(this));
            actionBar.setTitle("我的收藏");
        }
        myApplication = (MyApplication) getApplication();

        CheckApplication checkApplication = new CheckApplication(this);
        checkApplication.restartApp(myApplication.isNormal());

        my_collection_second_bar = (LinearLayout) findViewById(R.id.my_collection_second_bar);

        my_collection_signal = (TextView) findViewById(R.id.my_collection_signal);
        my_collection_topic = (TextView) findViewById(R.id.my_collection_topic);
        my_collection_navigator_line = (FrameLayout) findViewById(R.id.my_collection_navigator_line);

        findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));

        fragmentManager = getFragmentManager();
        mViewPager = (ViewPager) findViewById(R.id.my_collection_view_pager);

        // Order matters: the fragments must exist before the adapter's getItem can hand out
        // homeCollectionFragment, and the category list must be built before initViewPagerAdapter
        // passes its reference to the adapter.
        initContentFragment();
        // 初始化
        initListCategory();

        initViewPagerAdapter();

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Bundle bundle = null;
                // 获取Fragment
                String name = makeFragmentName(mViewPager.getId(), getItemId(position));
                Fragment fragment = fragmentManager.findFragmentByTag(name);
                if (fragment != null) {
                    bundle = fragment.getArguments();
                }
                int currentCategory2 = 0;
                if (null != bundle) {
                    currentCategory2 = bundle.getInt("category_number");
                }
                currentCategory = currentCategory2;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffsetPixels grows from 0 toward the screen width while page position
                // slides off, so the underline tracks the finger.
                refreshNavigatorLine(position, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        my_collection_topic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 0 is the topic page and index 1 the favourites page, matching the order
                // initListCategory adds them.
                mViewPager.setCurrentItem(0);

            }
        });
        my_collection_signal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        my_collection_back_btn = findViewById(R.id.my_collection_back_btn);
        my_collection_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        my_collection_edit_btn = (TextView) findViewById(R.id.my_collection_edit_btn);
        my_collection_edit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only while the favourites list isn't refreshing. The button text holds the
                // state: "编辑" means not editing, so a press switches to "取消", turns off pull and
                // push, and enables edit mode; a second press undoes all three.
                if (!homeCollectionFragment.getListViewIsRefreshing()) {
                    if (my_collection_edit_btn.getText().equals("编辑")) {
                        my_collection_edit_btn.setText("取消");
                        homeCollectionFragment.setListViewPullAndPushEnable(false);
                        homeCollectionFragment.setEditedMode(true);
                    } else {
                        my_collection_edit_btn.setText("编辑");
                        homeCollectionFragment.setListViewPullAndPushEnable(true);
                        homeCollectionFragment.setEditedMode(false);
                    }
                }
            }
        });
    }

    /**
     * 获得当前板块的列表
     */
    public void initListCategory() {
        // Builds a fresh list each call; when the user isn't logged in it stays empty and the
        // pager shows no pages.
        mCategoryDataInfos = new ArrayList<CategoryDataInfo>();
        // Drops entries whose ui is -1, stepping i back after each removal so the element that
        // shifted into slot i isn't skipped.
        for (int i = 0; i < mCategoryDataInfos.size(); i++) {
            if (mCategoryDataInfos.get(i).getUi() == -1) {
                mCategoryDataInfos.remove(i);
                i--;
            }
        }
        // Topic goes first (order 0) and favourites second (order 1); the click handlers and
        // refreshNavigatorLine assume this two-page layout.
        if (myApplication.isLogin()) {

            CategoryDataInfo catinfo = new CategoryDataInfo();
            catinfo.setId(CategoryInfo.CATEGORY_73);
            catinfo.setName("话题");
            catinfo.setUi(0);
            catinfo.setOrder(0);
            mCategoryDataInfos.add(catinfo);
            CategoryDataInfo catinfo1 = new CategoryDataInfo();
            catinfo1.setId(CategoryInfo.CATEGORY_MY_FAV);
            catinfo1.setName("我的收藏");
            catinfo1.setUi(0);
            catinfo1.setOrder(1);
            mCategoryDataInfos.add(catinfo1);
        }
        // On the first call from onCreate the adapter doesn't exist yet. On later calls the
        // adapter still holds the previous list until initViewPagerAdapter hands it this new one.
        if (myFavViewAapter != null) {
            myFavViewAapter.notifyDataSetChanged();
        }

    }

    public void initViewPagerAdapter() {
        // The adapter is created and attached only once; later calls reuse it.
        if (myFavViewAapter == null) {
            myFavViewAapter = new MyFavViewPagerAdapter(fragmentManager, FansPieMyCollectionActivity.this);
            mViewPager.setAdapter(myFavViewAapter);
        }
        // Passes the list reference, not a copy, so changes made to mCategoryDataInfos are seen by
        // the adapter.
        myFavViewAapter.addCategoryData(mCategoryDataInfos);
        myFavViewAapter.notifyDataSetChanged();

    }

    // 处理ViewPager
    private class MyFavViewPagerAdapter extends PagerAdapter {
        /**
         * Pager adapter modelled on a fragment pager: pages are fragments keyed by category id,
         * collected in one transaction per update pass, and hidden rather than removed while their
         * position is still in range.
         */
        private static final String TAG = "FragmentPagerAdapter";
        private final boolean DEBUG = false;

        private final FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;
        private Fragment mCurrentPrimaryItem = null;
        private ArrayList<CategoryDataInfo> mCategoryData;

        /**
         * Position-to-fragment record filled in getItem and read by getFragment.
         */
        private HashMap<Integer, Fragment> mFragmentMap;
        private Context mContext;

        public MyFavViewPagerAdapter(FragmentManager fm, Context context) {
            super();
            this.mFragmentManager = fm;
            mContext = context;
            mCategoryData = new ArrayList<CategoryDataInfo>();
            mFragmentMap = new HashMap<Integer, Fragment>();
        }

        /**
         * Called from instantiateItem only when no tagged fragment exists. The topic id creates a
         * new HomeMineTopicFragment each time, the favourites id returns the shared
         * homeCollectionFragment, and any other id yields null.
         */
        public Fragment getItem(int position) {
            CategoryDataInfo categoryDataInfo = mCategoryData.get(position);
            Fragment fragment = null;
            int categoryId = categoryDataInfo.getId();

            Log.d("tttt", "info.getid()==> " + categoryId);
            switch (categoryId) {
                case CategoryInfo.CATEGORY_73: // 话题
                {
                    fragment = HomeMineTopicFragment.newInstance(CategoryInfo.CATEGORY_73);
                    mFragmentMap.put(position, fragment);
                }

                    break;
                case CategoryInfo.CATEGORY_MY_FAV: {
                    // 我的收藏
                    fragment = homeCollectionFragment;
                    mFragmentMap.put(position, fragment);

                }

                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mCategoryData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the fragment itself, so a view belongs to the page whose
            // fragment owns it.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // One transaction is opened lazily and shared by every instantiateItem and destroyItem
            // call of an update pass until finishUpdate commits it.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            final long itemId = getItemId(position);

            // Do we already have this fragment?
            String name = makeFragmentName(container.getId(), itemId);
            // An existing tagged fragment was only hidden by destroyItem, so it is shown again
            // with its state instead of being added twice.
            Fragment fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                mCurTransaction.show(fragment);
            } else {
                fragment = getItem(position);
                mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
            }

            // Pages other than the current primary start with menu and user-visible hint off;
            // setPrimaryItem turns them on for the page in view.
            if (fragment != mCurrentPrimaryItem) {
                FragmentCompat.setMenuVisibility(fragment, false);
                FragmentCompat.setUserVisibleHint(fragment, false);
            }

            return fragment;
        }

        public void addCategoryData(ArrayList<CategoryDataInfo> data) {
            mCategoryData = data;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CategoryDataInfo categoryDataInfo = mCategoryData.get(position);
            return categoryDataInfo.getName();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            final Fragment fragment = (Fragment) object;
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // A position at or past the current list size means the list shrank, so the fragment
            // is removed; for example, after the list drops from 2 entries to 0, position 1 gives
            // 1 >= 0 and is removed. In-range pages are only hidden.
            if (position >= mCategoryData.size()) {
                mCurTransaction.remove((Fragment) object);
            } else {
                mCurTransaction.hide((Fragment) object);
            }

        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                // commitAllowingStateLoss lets the commit go through after the activity state is
                // saved; executePendingTransactions attaches the fragments at once so their views
                // exist when the pager matches them through isViewFromObject.
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved; restoreState ignores its input accordingly.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages;
            // with the hide and show scheme, in-range pages come back as the same fragments.
            return POSITION_NONE;
        }

        public long getItemId(int position) {
            // Returns the category id, so a page's tag follows its category rather than its
            // position; out-of-range positions give -1.
            if (position < mCategoryData.size() && position >= 0) {
                CategoryDataInfo info = mCategoryData.get(position);
                return info.getId();
            }
            return -1;
        }

        private String makeFragmentName(int viewId, long id) {
            // Must match the outer makeFragmentName: pager id 5 and category id 7 give
            // "android:switcher:5:7".
            return "android:switcher:" + viewId + ":" + id;
        }

        public Fragment getFragment(int pos) {
            // Null for positions getItem has not filled; fragments re-found by tag in
            // instantiateItem aren't recorded here again.
            return mFragmentMap.get(pos);
        }

    }

    private String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    private void refreshNavigatorLine(int i, int offset) {
        // The underline's left margin is i * lineWidth plus the scrolled fraction of the screen
        // times lineWidth. With a 360 px line on a 720 px screen, page 0 scrolled 360 px gives
        // 180, and page 1 at rest gives 360.
        int screenWidthPx = Base.getScreenWidthPx(this);
        int navigatorLineWidth = my_collection_navigator_line.getWidth();
        // New layout params each call, keeping the line's current width at a height of 3 dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(navigatorLineWidth, Helper.dip2px(this, 3));
        // Only positions 0 and 1 move the line, matching the two tabs.
        if (0 == i) {
            lp.leftMargin = i * navigatorLineWidth + (int) ((offset / (float) screenWidthPx) * navigatorLineWidth);
            my_collection_navigator_line.setLayoutParams(lp);
        } else if (i == 1) {
            lp.leftMargin = i * navigatorLineWidth + (int) ((offset / (float) screenWidthPx) * navigatorLineWidth);
            my_collection_navigator_line.setLayoutParams(lp);
        }
    }

    private void initContentFragment() {
        // Created once per onCreate; getItem reuses homeCollectionFragment, which the edit button
        // and finish also rely on.
        homeCollectionFragment = HomeMineCollectionFragment.newInstance(CategoryInfo.CATEGORY_MY_FAV);
        homeTopicFragment = HomeMineTopicFragment.newInstance(CategoryInfo.CATEGORY_73);

    }

    public long getItemId(int position) {
        // Used by onPageSelected to rebuild the adapter's tag; reads mCategoryDataInfos, the list
        // handed to the adapter.
        CategoryDataInfo info = mCategoryDataInfos.get(position);
        return info.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fans_pie_my_collection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        switch (id) {
            // The home arrow closes the screen, the same as the back button.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session timing, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        // Lets the favourites fragment run its own finish before the activity closes; the back
        // button and home arrow both come through here.
        if (homeCollectionFragment != null)
            homeCollectionFragment.finish();
        super.finish();
    }
}
