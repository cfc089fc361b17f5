/*
 * Hosts a ViewPager of post detail fragments built from article ids and categories passed in the
 * intent. Offline, it shows a no-network tip and the back button just closes the page. Online, it
 * fills the adapter, jumps to the requested index, and closes at once if no ids were given. The
 * public static instance lets other code reach the activity to set reply content, refresh a post
 * or restyle the follow button, and refreshFragment decides between refreshing in place and
 * starting a new copy of this page.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.adapter.ShowTieTieFragmentAdapter;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.model.ShowTieTieDetailFragment;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class FansPieShowTieTieActivity extends Activity {
	/**
	 * Set to each newly created activity and never cleared here, so it refers to the last one
	 * created.
	 */
	public static FansPieShowTieTieActivity instance = null;
	
	private ViewPager mViewPager;
	private ShowTieTieFragmentAdapter mAdapter;
	private int mCategory;
	private RelativeLayout back_btn;
	
	private TextView tietie_no_network_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fans_pie_show_tie_tie);
		instance = this;
		init();
	}
	
	private void init() {
		Bundle bundle = getIntent().getExtras();
		ArrayList<Integer> article_ids = bundle.getIntegerArrayList("article_ids");
		ArrayList<Integer> categories = bundle.getIntegerArrayList("categories");
		int index = bundle.getInt("index");
		// Bundle.getInt gives 0 when "commentId" is absent.
		int commentId = bundle.getInt("commentId");
		
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		
		tietie_no_network_tips = (TextView) findViewById(R.id.tietie_no_network_tips);
		
		mViewPager = (ViewPager) findViewById(R.id.tietie_fragment_view_pager);
		mAdapter = new ShowTieTieFragmentAdapter(this.getFragmentManager(), this);
		mAdapter.setCommentID(commentId);
		mViewPager.setAdapter(mAdapter);
		
		// The adapter is attached before the network check, so when offline the pager exists but
		// stays empty.
		if(!Helper.checkConnection(this)){
			//①网络没连接的时候弹出提示语 返回按钮为关闭界面
			tietie_no_network_tips.setVisibility(View.VISIBLE);
			back_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			//②网络连接正常时 显示第几帖
			if(article_ids == null || article_ids.size() == 0){
				finish();
			} else {
				mCategory = categories.get(0);
				mAdapter.addData(categories, article_ids);
				mAdapter.notifyDataSetChanged();
				// An index at or beyond the number of posts leaves the pager on its first page.
				// Passing false jumps there without a scroll animation.
				if(index < article_ids.size())
					mViewPager.setCurrentItem(index, false);
				
				back_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowTieTieDetailFragment currentFragment = (ShowTieTieDetailFragment) mAdapter.getFragment(mViewPager.getId(), mViewPager.getCurrentItem());
						currentFragment.onDestroy();
						finish();
					}
				});
			}
		}
	}
	
	/**
	 * Always targets the fragment on page 0, not the page currently shown.
	 */
	public void setReplyLayoutContent(int commentId, int authorId, String authorName) {
		ShowTieTieDetailFragment fragment = (ShowTieTieDetailFragment) mAdapter.getFragment(mViewPager.getId(), 0);
		fragment.setReplyLayoutContent(commentId, authorId, authorName);
	}
	
	@SuppressWarnings("deprecation")
	public void refreshFragment(Bundle bundle) {
		// 当前activity是否正在front
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Takes the top activity of the most recent task and matches this page by a substring test
		// of its local class name against that full class name.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
		ComponentName cn = runningTaskInfo.get(0).topActivity;
		if (cn != null && cn.getClassName().contains(this.getLocalClassName())) {
			// 是  判断 use_type
			if (mCategory == CategoryInfo.CATEGORY_MINE_DIY) {	// 刷新fragment
				ShowTieTieDetailFragment fragment = (ShowTieTieDetailFragment) mAdapter.getFragment(mViewPager.getId(), 0);
				fragment.refreshFragment(this, bundle);
			} else if(mCategory == CategoryInfo.CATEGORY_HOME_SHOW_DIY || 
					  mCategory == CategoryInfo.CATEGORY_SHOW_DIY){ // 弹出新的activity
				Intent intent = new Intent();
				intent.setClass(this, FansPieShowTieTieActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			// 否
			Intent intent = new Intent();
			intent.setClass(this, FansPieShowTieTieActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fans_pie_show_tie_tie, menu);
		// Returns false, so the inflated menu is not displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Acts only on success, and then only if the page-0 fragment exists; false changes nothing.
	 */
	public void changedBtnFollowStyle(Boolean success) {
		if(success){
			ShowTieTieDetailFragment tnf = (ShowTieTieDetailFragment) mAdapter.getFragment(mViewPager.getId(), 0);
			if(tnf != null)
				tnf.changedBtnFollowStyle(success);
				
		}
	}
}
