/*
 * Shows all articles by one author: reads the author name from the intent extras, uses it as the
 * action bar title, and on first creation adds a ShowAuthorAllArticlesFragment to the container
 * view. The fragment gets the same extras bundle as its arguments. The Up button finishes the
 * page, and onResume and onPause report the page to MobclickAgent analytics.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.model.ShowAuthorAllArticlesFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>点击作者ＩＤ后用的页面，用于显示该作者的所有文章</p>
 */
public class FansPieShowAuthorAllArticlesActivity extends Activity {
	private OptionsMenuFontShadow optionsMenuFontShadow;
	private ActionBar actionbar;
	private String author;
	
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionbar = getActionBar();//获得actionbar
		optionsMenuFontShadow = new OptionsMenuFontShadow(this);
		if (actionbar!=null) {
			actionbar.setDisplayHomeAsUpEnabled(true);//设置本地化图标 可点按
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this)); //设置actionbar的背景样式
			optionsMenuFontShadow.setActionBarTitleShadow();   	//设置标题阴影
		}
		 // The application state check runs before the content view is set.
		 myApplication = (MyApplication)getApplication();
	        new CheckApplication(this).restartApp(myApplication.isNormal());
	        
		setContentView(R.layout.activity_fans_pie_show_author_all_articles);//设置视图
		
		Bundle bundle = getIntent().getExtras();
		// getExtras is null without extras, so the page must be started with an "author" string.
		author = bundle.getString("author");
		if (actionbar!=null) {
			actionbar.setTitle(author);//设置actionbar的标题
		}
		
		// After recreation the FragmentManager restores the existing fragment itself, and adding
		// it again would put a second copy in the container.
		if (savedInstanceState == null) {
			ShowAuthorAllArticlesFragment showAuthorAllArticlesFragment = new ShowAuthorAllArticlesFragment();
			showAuthorAllArticlesFragment.setArguments(bundle);//将intent中获得的bundle作为参数传给ＦＲＡＧＭＥＮＴ
			getFragmentManager().beginTransaction()
			.add(R.id.container, showAuthorAllArticlesFragment)
			.commit();//将视图中ＩＤ为ＣＯＮＴＡＩＮＥＲ的区域设置为自定义ＦＲＡＧＭＥＮＴ的视图，同时递交事务
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_show_author_all_articles, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    	case android.R.id.home:
	    		finish();
	    		break;
	    	default:
	    		// Only Up is handled here and returns true; every other item goes to the default
	    		// handling.
	    		return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired so the analytics session matches
		// the page's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
