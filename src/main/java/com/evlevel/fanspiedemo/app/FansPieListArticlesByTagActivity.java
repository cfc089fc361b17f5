/*
 * Lists articles for one or more tags, using tag keys passed in the launching intent. onCreate
 * first hands the application's state to CheckApplication, then styles the action bar and
 * delegates to handleIntent. handleIntent builds the title from the application's tag map and
 * installs a ListArticlesByTagFragment that receives the same extras as its arguments. onNewIntent
 * reruns handleIntent, so a new tag set replaces the shown fragment.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.model.ListArticlesByTagFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FansPieListArticlesByTagActivity extends Activity {
    private ActionBar actionBar;
    private MyApplication myApplication;
    private OptionsMenuFontShadow optionsMenuFontShadow;
    private ArrayList<String> tagList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication) getApplication();
        CheckApplication checkApplication = new CheckApplication(this);
        // The isNormal flag from MyApplication is passed to restartApp before any UI is built.
        checkApplication.restartApp(myApplication.isNormal());

        optionsMenuFontShadow = new OptionsMenuFontShadow(this);
        actionBar = this.getActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(Base.getActionBarDrawable(FansPieListArticlesByTagActivity.this));
            // Styling is applied only when an action bar exists. handleIntent checks again before
            // setting the title.
            optionsMenuFontShadow.setActionBarTitleShadow();
        }
        setContentView(R.layout.activity_fans_pie_show_author_all_articles);
        handleIntent(getIntent(), savedInstanceState);
    }

    private void handleIntent(Intent intent, Bundle savedInstanceState){
        Bundle bundle = intent.getExtras();
        // The extras must contain tagList; the title loop and the fragment arguments both depend
        // on it.
        tagList = bundle.getStringArrayList("tagList");
        StringBuilder stringBuilder = new StringBuilder();
        HashMap<String,TagDataInfo> listTagData = myApplication.getListTagData();
        // Each key is looked up in the application's tag map, and unknown keys are skipped. Keys a
        // and b, with only a known as keyword X, give the title "X ".
        for (String tagKey : tagList){
            TagDataInfo tagData = listTagData.get(tagKey);
            if(tagData != null) {
                stringBuilder.append(tagData.getKeyword()).append(" ");
            }
        }
        if(actionBar != null) {
            actionBar.setTitle(stringBuilder.toString());
        }
        ListArticlesByTagFragment listArticlesByTagFragment = new ListArticlesByTagFragment();
        listArticlesByTagFragment.setArguments(bundle);
        // A first creation adds the fragment. Any non-null state replaces what is in the container
        // instead of stacking a second fragment.
        if(savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, listArticlesByTagFragment)
                    .commit();
        }else{
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, listArticlesByTagFragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fans_pie_show_author_all_articles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        switch (id){
            // The action bar's up arrow simply closes this activity.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = new Bundle();
        // An empty but non-null Bundle is passed, so handleIntent always takes the replace branch
        // for a new intent.
        handleIntent(intent, bundle);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // MobclickAgent.onResume and onPause are paired with the lifecycle callbacks of the same
        // name.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
