/*
 * Shows another user's profile page. It reads the user id from the launching intent, fetches the
 * profile on a background task, fills the header views, and hosts a two-page ViewPager whose tab
 * labels and underline follow the swipe. A single follow button moves between three states kept in
 * mType (followed, not followed, blacklisted). Each click runs the matching server task or dialog,
 * then pushes the new relationship to whichever other screens currently have a static instance
 * set. Other screens reach this one through its own static instance to refresh counts and article
 * state in the first page's fragment.
 */
package com.evlevel.fanspiedemo.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.adapter.UserPagerAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.UserInfo;
import com.evlevel.fanspiedemo.model.PersonMyTieTie_InteractionFragment;
import com.evlevel.fanspiedemo.model.TopicNewFragment;
import com.evlevel.fanspiedemo.task.GetAddFriendTask;
import com.evlevel.fanspiedemo.task.RemoveBlackUserTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.stickylayout.UserCenterStickyNacLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the target user from the "user_id" extra; if that extra is missing, mUserId stays 0 and
 * that id is used for the fetch and the pager.
 */
public class FansPieUserCenterActivity extends FragmentActivity {

    /**
     * The loading overlay is visible while GetUserInfoTask runs; the other layout replaces the
     * content when no connection exists at start.
     */
    private RelativeLayout uc_info_loading_rl, uc_tt_no_network_rl;
    private TextView uc_name_txt;
    private LinearLayout uc_content_ll;
    private ImageView uc_info_author_portrait, uc_info_author_gender, uc_info_manager_icon;
    private TextView uc_info_author;
    private TextView uc_info_diy_count, uc_info_diy_font;
    private TextView uc_info_fans_count, uc_info_fans_font;
    private TextView uc_info_follow_count, uc_info_follow_font;
    private TextView uc_info_btn_follow_font;
    private LinearLayout uc_info_btn_follow;
    private ImageView uc_info_btn_follow_img;
    private Drawable mDefaultDrawable;
    /**
     * Clickable header cells for the article, fans and follows counts, plus the back button.
     */
    private RelativeLayout uc_info_diy,uc_info_fans,uc_info_follow,uc_back_btn;
    /**
     * The follow button branches on this value. initBtnFollowStyle sets it from server data,
     * changedBtnFollowStyle flips it, and a successful blacklist removal sets it to 1.
     */
    private int mUserId, mType = 0; // 0:已关注 1:加关注 2: 已经拉黑
    /**
     * Stays null until a load succeeds. The fans and follows cells check it for null, while the
     * follow-count updaters use it directly.
     */
    private UserInfo mUserInfo;
    private Context mContext;
    private MyApplication myApplication;
    private FollowReasonDialog mFollowReasonDialog;
    private int screenWidth;
    private LinearLayout user_title_ll;
    private LinearLayout uc_title_line_ll,user_tt_ll,user_active_collection_ll;
    private TextView user_tt_txt,user_active_collection_txt;
    private FragmentManager fragmentManager;
    private UserPagerAdapter userPagerAdapter;
    /**
     * Running net change in follows handed to FansPiePersonActivity: each successful unfollow
     * subtracts one and each follow adds one, so an unfollow then a follow sends -1 and then 0.
     */
    private int followsCount = 0;
    /**
     * Launch source flag from the "from_activity" extra, defaulting to FromActivityInfo.NONE_FLAG.
     */
    private int from_activity;
    /**
     * Assigned when the activity is created, so other screens can call the public refresh methods
     * on the open profile; it holds the most recently created instance.
     */
    public static FansPieUserCenterActivity instance;
    private UserCenterStickyNacLayout mStickyLay;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    /**
     * Page indices shared by the tab click handlers, the ViewPager and the fragment lookups.
     */
    private final int ARTICLE = 0, COLLECTION = 1;
    /**
     * likeDetailFriendShip is filled from the "like_friendShip" extra only while a like-detail
     * screen is open.
     */
    private int pageType = ARTICLE, likeDetailFriendShip;
    /**
     * Captured only when from_activity is 7 and that screen's static instance is set; otherwise it
     * stays null.
     */
    private FansPieShowTieTieActivity showActivity;
    /**
     * Reference to the single fetch started from init.
     */
    private GetUserInfoTask mGetUserInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans_pie_new_user_center);
        // Published before init, so the fetch callback and other screens can already find this
        // activity.
        instance = this;
        mContext=FansPieUserCenterActivity.this;
        init();
    }

    private void init() { // 初始化

        // When there are no extras, mUserId stays 0 and from_activity keeps its default of 0
        // instead of NONE_FLAG.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getInt("user_id");
            from_activity = bundle.getInt("from_activity", FromActivityInfo.NONE_FLAG);
            if (from_activity == 7) {  //ShowTieTie
                if (FansPieShowTieTieActivity.instance != null) {
                    showActivity = FansPieShowTieTieActivity.instance;
                }
            }
            // The extra is parsed only when the like-detail activity is open and the string is
            // present; a non-numeric value makes parseInt throw.
            if (FansPieLikeDetailActivity.instance != null && bundle.getString("like_friendShip") != null) {
                likeDetailFriendShip = Integer.parseInt(bundle.getString("like_friendShip").toString().trim());
            }
        }

        myApplication = ((MyApplication) getApplication());
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        screenWidth = Base.getScreenWidthPx(mContext);
        // Must be set before initContentViews, which builds the pager adapter from this manager
        // and mUserId.
        fragmentManager = getSupportFragmentManager();
        mFollowReasonDialog = new FollowReasonDialog(mContext);
        uc_info_loading_rl = (RelativeLayout) findViewById(R.id.uc_info_loading_rl);
        uc_tt_no_network_rl = (RelativeLayout) findViewById(R.id.uc_tt_no_network_rl);
        uc_name_txt = (TextView) findViewById(R.id.uc_name_txt);
        uc_content_ll = (LinearLayout) findViewById(R.id.uc_content_ll);
        uc_back_btn=(RelativeLayout)findViewById(R.id.uc_back_btn);
        uc_info_author_portrait = (ImageView) findViewById(R.id.uc_info_author_portrait);
        uc_info_author = (TextView) findViewById(R.id.uc_info_author);
        uc_info_author_gender = (ImageView) findViewById(R.id.uc_info_author_gender);
        uc_info_manager_icon = (ImageView) findViewById(R.id.uc_info_manager_icon);
        uc_info_btn_follow = (LinearLayout) findViewById(R.id.uc_info_btn_follow);
        uc_info_btn_follow_img = (ImageView) findViewById(R.id.uc_info_btn_follow_img);
        uc_info_btn_follow_font = (TextView) findViewById(R.id.uc_info_btn_follow_font);
        uc_info_diy = (RelativeLayout) findViewById(R.id.uc_info_diy);
        uc_info_diy_count = (TextView) findViewById(R.id.uc_info_diy_count);
        uc_info_diy_font = (TextView) findViewById(R.id.uc_info_diy_font);
        uc_info_fans = (RelativeLayout) findViewById(R.id.uc_info_fans);
        uc_info_fans_count = (TextView) findViewById(R.id.uc_info_fans_count);
        uc_info_fans_font = (TextView) findViewById(R.id.uc_info_fans_font);
        uc_info_follow = (RelativeLayout) findViewById(R.id.uc_info_follow);
        uc_info_follow_count = (TextView) findViewById(R.id.uc_info_follow_count);
        uc_info_follow_font = (TextView) findViewById(R.id.uc_info_follow_font);
        user_tt_ll = (LinearLayout) findViewById(R.id.user_tt_ll);
        user_tt_txt = (TextView) findViewById(R.id.user_tt_txt);
        user_active_collection_ll = (LinearLayout) findViewById(R.id.user_active_collection_ll);
        user_active_collection_txt = (TextView) findViewById(R.id.user_active_collection_txt);
        user_title_ll = (LinearLayout) findViewById(R.id.lay);
        uc_title_line_ll = (LinearLayout) findViewById(R.id.uc_title_line_ll);
        // The views are looked up first, because both of the following setup methods dereference
        // them.
        initContentViews();
        initBtnListener();

        // With no connection the fetch is never started, so the page stays on the no-network
        // layout and mUserInfo stays null. Otherwise the loading overlay stays up until
        // onPostExecute hides it.
        if (!Helper.checkConnection(mContext)) {
            uc_tt_no_network_rl.setVisibility(View.VISIBLE);
            uc_content_ll.setVisibility(View.GONE);
        } else {
            uc_info_loading_rl.setVisibility(View.VISIBLE);
            mGetUserInfoTask = new GetUserInfoTask(mUserId);
            mGetUserInfoTask.execute();
        }
    }
    /**
     * Binds the pager to a UserPagerAdapter for mUserId, starts on page 0, and keeps the tab
     * labels and underline in step with swipes.
     */
    private void initContentViews(){
        mStickyLay = (UserCenterStickyNacLayout) findViewById(R.id.uc_content_sticky_lay);
        mIndicator = (LinearLayout) findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        userPagerAdapter=new UserPagerAdapter(fragmentManager,mUserId);
        mViewPager.setAdapter(userPagerAdapter);
        mViewPager.setCurrentItem(0);
        // Colors the labels for page 0 up front, before any page event arrives.
        setChangeTitle(0);
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
		    public void onPageSelected(int position){
		    	setChangeTitle(position);
		    }
		
			@Override
		    public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		    	// Moves the underline on every scroll frame, using the pixel offset within the
		    	// current page.
		    	refreshNavigatorBar(position, positionOffsetPixels);
		    }
		
			@Override
		    public void onPageScrollStateChanged(int state) {
		    }
        });
    }

    /**
     * Wires every header and tab click; it must run after init has found the views.
     */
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
                // A tab click sets pageType, recolors the labels and moves the pager; the pager's
                // own listener then recolors again when the page is selected.
                pageType = ARTICLE;
                setChangeTitle(ARTICLE);
                mViewPager.setCurrentItem(ARTICLE);
            }
        });
        user_active_collection_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageType = COLLECTION;
                setChangeTitle(COLLECTION);
                mViewPager.setCurrentItem(COLLECTION);
            }
        });
        uc_info_btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users who are not visitors can change relationships; anyone else
                // gets a toast and the login screen.
                if (myApplication.isLogin() && !myApplication.isVisitor()) {
                    // Blacklisted branch: asks the server to remove the user from the blacklist.
                    // On success the button shows the unfollowed look and mType becomes 1, so the
                    // next click follows.
                    if (mType == 2) { // 点击该按钮 恢复用户
                        RemoveBlackUserTask removeBlackUserTask = new RemoveBlackUserTask(mContext, mUserId);
                        removeBlackUserTask.setOnResponseListener(
                                new RemoveBlackUserTask.OnResponseListener() {
                                    @Override
                                    public void OnResponse(boolean result) {
                                        if (result) {
                                            uc_info_btn_follow_img.setImageDrawable(getResources().getDrawable(R.drawable.person_my_fans));
                                            uc_info_btn_follow_font.setText("关注");
                                            uc_info_btn_follow_font.setTextColor(getResources().getColor(R.color.black));
                                            mType = 1;
                                            // Keeps the blacklist screen and the article fragment
                                            // in step with the removal; the fragment is given
                                            // status 0.
                                            if (FansPieBlackUserListActivity.instance != null)
                                                FansPieBlackUserListActivity.instance.removeBlackUser(mUserId);
                                            if (getNewFragment() != null) {
                                                getNewFragment().refreshBUStatus(mUserId, 0);
                                            }
                                            Toast.makeText(mContext, "移除成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "移除失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void OnError(String errorMsg) {

                                    }
                                }
                        );
                        removeBlackUserTask.taskExecute();
                    } else if (mType == 0) { // 取消关注user
                        GetAddFriendTask mAddFriendTask = new GetAddFriendTask(mContext, mUserId, mType, 0);
                        mAddFriendTask.setOnResponseListener(
                                new GetAddFriendTask.OnResponseListener() {
                                    @Override
                                    public void OnResponse(Boolean success) {
                                        changeFriendship(success, 0);
                                        refreshOtherActivityFriend(mUserId, 0);
                                    }

                                    @Override
                                    public void OnError(String errorMsg) {
                                        Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                        mAddFriendTask.taskExecute();
                    } else { // 关注user
                        mFollowReasonDialog.showDialog(mUserId);
                        mFollowReasonDialog.setOnResponseListener(
                                new FollowReasonDialog.OnResponseListener() {
                                    @Override
                                    public void OnResponse(Boolean success) {
                                        changeFriendship(success, 1);
                                        refreshOtherActivityFriend(mUserId, 1);
                                    }

                                    @Override
                                    public void OnError(String errorMsg) {
                                        Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                } else {
                    Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        uc_info_diy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        // Both count cells open a list for the loaded user and do nothing before the profile has
        // loaded.
        uc_info_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo != null) {
                    Intent it = new Intent(mContext, FansPiePersonFansActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", mUserInfo.getUserId());
                    it.putExtras(bundle);
                    startActivity(it);
                }
            }
        });
        uc_info_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo != null) {
                    Intent it = new Intent(mContext, FansPiePersonFollowsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", mUserInfo.getUserId());
                    // The from_activity flag tells the follows list that it was opened from the
                    // user center.
                    bundle.putInt("from_activity", FromActivityInfo.USER_CENTER_TO_FOLLOWS_ACTIVITY);
                    it.putExtras(bundle);
                    startActivity(it);
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this activity directly and returns true, so the default handling
        // is skipped.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Asks the adapter for the fragment it holds for page 0, keyed by the pager's id; the refresh
     * methods below check the result for null before use.
     */
    public TopicNewFragment getNewFragment(){
      return (TopicNewFragment) userPagerAdapter.getFragment(mViewPager.getId(), 0);
    }
    
    /**
     * Same lookup for page 1.
     */
    public PersonMyTieTie_InteractionFragment getInteractionFragment(){
      return (PersonMyTieTie_InteractionFragment) userPagerAdapter.getFragment(mViewPager.getId(), 1);
    }
    
    /**
     * Recolors the two tab labels for the selected page index; values other than 0 and 1 leave
     * them unchanged.
     */
    private void setChangeTitle(int position) {
        switch (position) {
            case 0:
                user_tt_txt.setTextColor(getResources().getColor(R.color.y7dColor));
                user_active_collection_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                break;
            case 1:
                user_tt_txt.setTextColor(getResources().getColor(R.color.black));
                user_active_collection_txt.setTextColor(getResources().getColor(R.color.tt_author_color));
                break;
        }
    }

    /**
     * Sizes the underline to the width of the tab child at position and shifts it by the swiped
     * fraction of the screen. Example: screenWidth 1080, tab width 540, position 0 and offset 540
     * px give leftMargin 540/1080*540 = 270; position 1 with offset 0 gives 540.
     */
    private void refreshNavigatorBar(int position, int positionOffsetPixels) {
        // The underline is always 2 dp tall.
        int height = Helper.dip2px(mContext, 2.0F);
        int width = user_title_ll.getChildAt(position).getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        if (position == 0) {
            layoutParams.leftMargin = (int) (positionOffsetPixels / (float) screenWidth * width);
        } else {
            layoutParams.leftMargin = position * width + (int) (positionOffsetPixels / (float) screenWidth * width);
        }
        uc_title_line_ll.setLayoutParams(layoutParams);

    }

    /**
     * Adds followsCount to the fan count, then calls changedBtnFollowStyle(true), which flips
     * mType and moves the count by one more. Example: fans 10, mType 0 and argument -1 give 9 and
     * then 8, with mType ending at 1. It needs mUserInfo to be loaded.
     */
    public void refreshUserInfo(int followsCount) { // 关注/取消关注
        mUserInfo.setMyFans(mUserInfo.getMyFans() + followsCount);
        uc_info_fans_count.setText(String.valueOf(mUserInfo.getMyFans()));
        changedBtnFollowStyle(true);
    }

    // 切换关注状态
    private void changeFriendship(boolean success, int friendship) {
        // Acts only on success: each open screen that tracks relationships is told about mUserId,
        // and a failure shows a toast and changes nothing.
        if (success) {
            if (FansPiePersonFansActivity.instance != null) {
                FansPiePersonFansActivity.instance.updateUserRelationship(mUserId, friendship);
            }
            if (FansPiePersonFollowsActivity.instance != null) {
                FansPiePersonFollowsActivity.instance.updateUserRelationship(mUserId, friendship);
            }
            if (FansPiePersonMsgFansActivity.instance != null) {
                FansPiePersonMsgFansActivity.instance.updateUserRelationship(mUserId, friendship);
            }
            // mType is read here before changedBtnFollowStyle flips it below, so 0 (was followed)
            // counts as an unfollow and 1 as a follow.
            if (FansPiePersonActivity.instance != null) {
                if (mType == 0) {
                    followsCount--;
                } else if (mType == 1) {
                    followsCount++;
                }
                FansPiePersonActivity.instance.refreshUserInfo(followsCount);
            }
            if (FansPieCollectionShowActivity.instance != null) {
                FansPieCollectionShowActivity.instance.updateCollectionData(mUserId,friendship);
            }
            if (FansPieKeywordActivity.instance != null) {
                FansPieKeywordActivity.instance.updateListKeyWordData(mUserId,friendship);
            }

            // Flips the button, mType and the fan count last; this must stay after the
            // followsCount update above.
            changedBtnFollowStyle(success);
        } else {
            Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the header views from a fetched UserInfo and sets the follow button state from its
     * friendship and blacklist fields.
     */
    private void initUserInfo(UserInfo ui) {  // 初始化详情信息.
        // An empty path leaves the portrait as it was. Otherwise the default avatar shows until
        // the cached image loader delivers the picture for key, which is also stored as the view's
        // tag.
        if (ui.getAvatarPath().length() > 0) {
            String key = ui.getAvatarPath();
            uc_info_author_portrait.setTag(key);
            uc_info_author_portrait.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar_default));
            ImageCacheManager.loadImage(key, ImageCacheManager.getImageListener(uc_info_author_portrait, mContext.getResources().getDrawable(R.drawable.avatar_default), mContext.getResources().getDrawable(R.drawable.avatar_default), key));
            ImageCacheManager.getImageListener(uc_info_author_portrait, mContext.getResources().getDrawable(R.drawable.avatar_default), mContext.getResources().getDrawable(R.drawable.avatar_default), key);
        }
        uc_info_author.setText(ui.getUserNick());
        changePersonGenderIcon(ui.getSex());
        uc_info_diy_count.setText(String.valueOf(ui.getDiyCount()));
        uc_info_fans_count.setText(String.valueOf(ui.getMyFans()));
        uc_info_follow_count.setText(String.valueOf(ui.getMyFollows()));
        // Privilege 2 and 3 pick the two badge icons; any other value leaves the badge view
        // untouched.
        if (ui.getManager() == 2) {
            uc_info_manager_icon.setImageResource(R.drawable.manager_icon);
        } else if (ui.getManager() == 3) {
            uc_info_manager_icon.setImageResource(R.drawable.assistant_icon);
        }
        // This sets mType, so the follow button only branches on the loaded relationship after
        // this call.
        initBtnFollowStyle(ui.getFriendship(), ui.getIs_in_blacklist());
    }

    private void changePersonGenderIcon(int gender) {
        // A missing gender_id is parsed as 0 and falls through to the default icon.
        switch (gender) {
            case 1: // 男
                uc_info_author_gender.setImageResource(R.drawable.gender_male_ico);
                break;
            case 2: // 女
                uc_info_author_gender.setImageResource(R.drawable.gender_female_ico);
                break;
            default: // 不明生物
                uc_info_author_gender.setImageResource(R.drawable.gender_unknow_ico);
        }
    }

    /**
     * Blacklist status wins over friendship. A friendship other than 0 or 1 leaves mType and the
     * button as they were. The method is public so other screens can reset the button.
     */
    public void initBtnFollowStyle(int friendship, int is_in_blacklist) {
        if (is_in_blacklist == 1) { // 说明该用户处于拉黑状态
            mType = 2;
            uc_info_btn_follow_img.setImageDrawable(getResources().getDrawable(R.drawable.black_user_red_icon));
            uc_info_btn_follow_font.setText("");
            uc_info_btn_follow_font.setTextColor(getResources().getColor(R.color.black));
        } else if (friendship == 0) {  // 未关注
            mType = 1;
            uc_info_btn_follow_img.setImageDrawable(getResources().getDrawable(R.drawable.person_my_fans));
            uc_info_btn_follow_font.setText("关注");
            uc_info_btn_follow_font.setTextColor(getResources().getColor(R.color.black));
        } else if (friendship == 1) { // 已关注
            mType = 0;
            uc_info_btn_follow_img.setImageDrawable(getResources().getDrawable(R.drawable.person_my_follows));
            uc_info_btn_follow_font.setText("已关注");
            uc_info_btn_follow_font.setTextColor(getResources().getColor(R.color.nineFont));
        }
    }

    /**
     * Flips the button between followed and not followed only when success is true and mType is 0
     * or 1. A blacklisted state (2) or a false success changes nothing. Each flip also moves the
     * fan count by one and updates mUserInfo.
     */
    public void changedBtnFollowStyle(Boolean success) {
        if (mType == 0 && success) { // 已关注 -> 未关注
            uc_info_btn_follow_img.setVisibility(View.VISIBLE);
            uc_info_btn_follow_img.setImageDrawable(getResources().getDrawable(R.drawable.person_my_fans));
            uc_info_btn_follow_font.setText("关注");
            uc_info_btn_follow_font.setTextColor(getResources().getColor(R.color.black));
            mType = 1;
            // mUserInfo must already be loaded at this point.
            mUserInfo.setFriendship(0);
            mUserInfo.setMyFans(mUserInfo.getMyFans() - 1);
            uc_info_fans_count.setText(String.valueOf(mUserInfo.getMyFans()));
        } else if (mType == 1 && success) { // 未关注 -> 已关注
            uc_info_btn_follow_img.setImageDrawable(getResources().getDrawable(R.drawable.person_my_follows));
            uc_info_btn_follow_font.setText("已关注");
            uc_info_btn_follow_font.setTextColor(getResources().getColor(R.color.nineFont));
            mUserInfo.setFriendship(1);
            mType = 0;
            mUserInfo.setMyFans(mUserInfo.getMyFans() + 1);
            uc_info_fans_count.setText(String.valueOf(mUserInfo.getMyFans()));
        }

    }

    /**
     * Moves the fan count by one for -1 or 1 and ignores any other value. The decrement stops at
     * zero, so 0 fans stay 0, and both branches do nothing until the view and the profile exist.
     */
    public void changeFansCount(int friendStatus) { // 粉丝数的改变
        if (friendStatus == -1) {
            if (uc_info_fans_count != null) {
                if (mUserInfo != null && mUserInfo.getMyFans() > 0) {
                    mUserInfo.setMyFans(mUserInfo.getMyFans() - 1);
                    uc_info_fans_count.setText(mUserInfo.getMyFans() + "");
                }
            }
        } else if (friendStatus == 1) {
            if (uc_info_fans_count != null && mUserInfo != null) {
                mUserInfo.setMyFans(mUserInfo.getMyFans() + 1);
                uc_info_fans_count.setText(mUserInfo.getMyFans() + "");
            }
        }
    }

    /**
     * Hands the article data to a new RetweetDialog built on the given context; nothing else on
     * this screen changes.
     */
    public void deal_with_umeng_share(Context context, int diyId, String topicTitle, String articleDesc, String imgFirstUrl, int articleType) {
        RetweetDialog retweet = new RetweetDialog(context);
        retweet.setArticleShare(diyId, topicTitle, articleDesc, imgFirstUrl, articleType);
    }

    /**
     * These refresh methods forward article updates to the page-0 fragment and do nothing when it
     * is not available.
     */
    public void refreshShareCount(int article_id) {
        if(getNewFragment()!=null){
            getNewFragment().refreshShareCount(article_id);
        }
    }

    public void refreshCommentCount(int article_id, int commentCount) {
        if(getNewFragment()!=null){
            getNewFragment().refreshCommentCount(article_id, commentCount);
        }
    }

    public void refreshLikeOrDisLike(int articleId, int like) {
        if(getNewFragment()!=null){
            getNewFragment().refreshLikeOrDisLike(articleId, like);
        }
    }

    public void refreshGodComment(int articleId, int isLike) {
        if(getNewFragment()!=null){
            getNewFragment().refreshGodCommentLike(articleId, isLike); // 神评论状态刷新
        }
    }
    /**
     * Forwards a relationship change to the page-0 fragment; refreshOtherActivityFriend reaches it
     * through the static instance.
     */
    public void refreshFriendShip(int userId, int isFriend) { // 关注/取消关注
        if(getNewFragment()!=null){
            getNewFragment().refreshFriendShip(userId, isFriend);
        }

    }
    
    /**
     * Pushes a relationship change to the topic screen, to the profile held in the static
     * instance, and to the home screen's fragments. With isFriend 0 the friends fragment drops
     * that user's items; any other value makes it reload.
     */
    public void refreshOtherActivityFriend(int userId,int isFriend){
        if (FansPieNewTopicActivity.instance != null) {
            FansPieNewTopicActivity.instance.refreshFriendShip(userId, isFriend);
        }
        if (FansPieUserCenterActivity.instance != null) { // 用户信息关注状态刷新
            FansPieUserCenterActivity.instance.refreshFriendShip(userId, isFriend);
        }
        if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null) {
            FansPieHomeActivity.instance.getAmazingFragment().refreshFriendShip(userId, isFriend);
        }
        if (isFriend == 0) {
            if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
                FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(userId);
            }
        } else {
            if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
                FansPieHomeActivity.instance.getFriendsFragment().refreshFriendsFragment();
            }
        }
        
    }
    /**
     * Returns the profile's user id as read from the extras, or 0 when none was given.
     */
    public int getOtherUserId(){
        return mUserId;
    }

    /**
     * Background fetch of the profile for one user id; the result is applied on the UI thread in
     * onPostExecute.
     */
    private class GetUserInfoTask extends AsyncTask<Void, String, UserInfo> {
        private int userId;

        private GetUserInfoTask(int userId) {
            this.userId = userId;
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            // A user id of -1 marks failure. It stays -1 when there is no connection, when the
            // response is null or when JSON parsing throws, and onPostExecute treats any id not
            // above zero as failed.
            UserInfo ui = new UserInfo();
            ui.setUserId(-1);
            if (Helper.checkConnection(mContext)) {
                try {
                    JSONObject entity = new JSONObject();
                    // The request sends {"user_id": id} as a URL-encoded JSON string in the value
                    // query parameter of a GET.
                    entity.put("user_id", userId);

                    // The cookie saved under "login_info" is attached as a header when present;
                    // without it the request goes out with no cookie.
                    SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = sp.getString("cookie", null);
                    if (cookie != null) HttpUtil.setHttpHead("Cookie", cookie);
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

                    String strResut = HttpUtil.getStringFromUrl((Base.getRootUrl() + "/app/show_user_center_info?value=" + Uri.encode(entity.toString())), null, "GET");
                    if (strResut != null) {
                        JSONObject jsonObject = new JSONObject(strResut);
                        JSONObject jresult = jsonObject.getJSONObject("result");
                        if (jresult != null) {
                            ui.setUserId(userId);
                            // Each missing or null field falls back to an empty string or 0, so a
                            // sparse result still produces a profile.
                            ui.setAvatarPath(jresult.isNull("path_square") ? "" : jresult.getString("path_square"));
                            ui.setUserNick(jresult.isNull("nickname") ? "" : jresult.getString("nickname"));
                            ui.setSex(jresult.isNull("gender_id") ? 0 : jresult.getInt("gender_id"));
                            ui.setDiyCount(jresult.isNull("article_count") ? 0 : jresult.getInt("article_count"));
                            ui.setMyFollows(jresult.isNull("my_friend_count") ? 0 : jresult.getInt("my_friend_count"));
                            ui.setMyFans(jresult.isNull("friend_me_count") ? 0 : jresult.getInt("friend_me_count"));
                            ui.setIs_in_blacklist(jresult.isNull("is_in_blacklist") ? 0 : jresult.getInt("is_in_blacklist"));
                            ui.setManager(jresult.isNull("privilege") ? 0 : jresult.getInt("privilege"));
                            // Only 0 and 1 are copied into friendship; any other value leaves it
                            // as UserInfo was created.
                            int isfriend = jresult.isNull("is_friend") ? 0 : jresult.getInt("is_friend");
                            if (isfriend == 0) {
                                ui.setFriendship(0);
                            } else if (isfriend == 1) {
                                ui.setFriendship(1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ui;
        }

        @Override
        protected void onPostExecute(final UserInfo result) {
            // The overlay is hidden in both outcomes. On success the views are filled before
            // mUserInfo is stored and the content is shown; on failure a toast appears and the
            // activity finishes.
            uc_info_loading_rl.setVisibility(View.GONE);
            if (result.getUserId() > 0) {
                initUserInfo(result);
                mUserInfo = result;
                uc_content_ll.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mContext, "用户信息加载失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
