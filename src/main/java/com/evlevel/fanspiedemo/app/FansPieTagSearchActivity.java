/*
 * Shows the application's cached tag data as list rows of three tags each, sorted by their order
 * value. Init styles the action bar, runs the application check and then builds and fills the
 * adapter. The home arrow closes the screen, and resume and pause report to the analytics agent.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.evlevel.fanspiedemo.adapter.ActivityTagSearchListAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FansPieTagSearchActivity extends Activity {
	private MyApplication myApplication;
	private OptionsMenuFontShadow optionsMenuFontShadow;
	private static final String LIST_TAG_URL = "/app/get_keyword_list";
	private ListView mListView;
	private ActivityTagSearchListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan_pie_tag_search);
		init();

	}

	private void init() {
		optionsMenuFontShadow = new OptionsMenuFontShadow(
				FansPieTagSearchActivity.this);

		// 手动初始化
		ActionBar actionbar = this.getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true); // 显示返回箭头图标
			actionbar.setBackgroundDrawable(Base
					.getActionBarDrawable(FansPieTagSearchActivity.this));
			actionbar
					.setIcon(R.drawable.actionbar_logo);
			actionbar.setTitle("心情阅读");
			optionsMenuFontShadow.setActionBarTitleShadow();
			
		}

		myApplication = (MyApplication) getApplication();

		CheckApplication cApp = new CheckApplication(FansPieTagSearchActivity.this);
		cApp.restartApp(myApplication.isNormal());

		mListView = (ListView) findViewById(R.id.tag_list_view);
		// The divider is removed both by clearing the drawable and by setting its height to zero.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		initAdapter();
	}

	private void initAdapter() {

		// The adapter is created and attached only once; each call appends a fresh set of rows
		// through addData.
		if (mAdapter == null) {
			mAdapter = new ActivityTagSearchListAdapter(
					FansPieTagSearchActivity.this);
			mListView.setAdapter(mAdapter);
		}
		ArrayList<TagDataInfo> listData = new ArrayList<TagDataInfo>();
		// Entries come out of the application's tag map in its iteration order, which the sort
		// below replaces.
		for (String key : myApplication.getListTagData().keySet()) {
			TagDataInfo info = myApplication.getListTagData().get(key);
			listData.add(info);
		}
		// Swap sort by ascending order value in which equal orders are never swapped; e.g. orders
		// 3, 1, 2 become 1, 2, 3.
		for (int i = 0; i < listData.size() - 1; i++) {
			for (int j = i + 1; j < listData.size(); j++) {
				if (listData.get(i).getOrder() > listData.get(j).getOrder()) {
					TagDataInfo tempInfo = listData.get(i);
					listData.set(i, listData.get(j));
					listData.set(j, tempInfo);
				}
			}
		}
		ArrayList<TagDataInfo[]> listDatas = new ArrayList<TagDataInfo[]>();
		// Groups the tags three per row, with null slots in the last row when the count is not a
		// multiple of three; e.g. 7 tags give rows of 3, 3 and 1, the last with two nulls.
		for (int i = 0; i < listData.size(); i += 3) {
			TagDataInfo[] info = new TagDataInfo[3];
			if (i < listData.size()) {
				info[0] = listData.get(i);
			}

			if (i + 1 < listData.size()) {
				info[1] = listData.get(i + 1);
			}

			if (i + 2 < listData.size()) {
				info[2] = listData.get(i + 2);
			}
			listDatas.add(info);
		}
		mAdapter.addData(listDatas);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fan_pie_tag_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen; other items go to the default handler.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
