/*
 * Loads the expression packs used in an article, together with server recommendations, and shows
 * them as one merged list. init reads the article and optional topic from the extras and checks
 * the connection. It then shows the loading layout and starts ListUseExpressionsTask 300 ms later
 * on the main-thread handler. The task sends the article id to the server, turns the "list" and
 * "recommend" arrays into ExpressionsDataInfo items and leaves out recommendations already listed.
 * onPostExecute then shows either the no-content layout or the filled adapter. Back via the key or
 * the button cancels a running task before finishing, and opening more expressions requires login
 * for visitors.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListRecommendExpressionsAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ListExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FansPieTieTieUseExpressionsActivity extends Activity {
    /**
     * Holds the most recently created instance, assigned in onCreate and never cleared here, so
     * code elsewhere can reach this activity, for example to call refreshRecommendAdapter.
     */
    public static FansPieTieTieUseExpressionsActivity instance = null;
    private MyApplication myApplication;
    private LinearLayout more_expressions_layout;
    private RelativeLayout use_expressions_back_btn;
    private ListView mRecommendListView;
    private LinearLayout recommend_expressions_layout;
    private RelativeLayout no_content_layout;
    private RelativeLayout use_expressions_loading_layout;
    private RelativeLayout show_no_network;

    private int mArticleID;
    private int mTopicID;
    private String mTopicTitle;
    private Context mContext;

    private ListRecommendExpressionsAdapter mRecommendAdapter;

    /**
     * Type tags written into every item: USE_EXP for packs used in the article (including the
     * empty placeholder), RECOMMEND_EXP for recommendations, so the two groups stay
     * distinguishable in the single merged list.
     */
    private static int USE_EXP = 1;
    private static int RECOMMEND_EXP = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans_pie_tie_tie_use_exp);
        instance = this;
        init();
    }

    private void init(){
        mContext = this;
        myApplication = (MyApplication)getApplication();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mArticleID = bundle.getInt("Article_id");
            // The topic id is read only when a non-empty topic title is present; otherwise
            // mTopicID stays 0, and onPostExecute skips setTopicData for values that are not
            // positive.
            if(bundle.getString("topic_title")!= null && bundle.getString("topic_title").length() > 0){
                mTopicID = bundle.getInt("topic_id");
                mTopicTitle = bundle.getString("topic_title");
            }

        }
        more_expressions_layout = (LinearLayout) findViewById(R.id.use_expressions_more);
        no_content_layout = (RelativeLayout)findViewById(R.id.show_use_expressions_noContent_layout);
        recommend_expressions_layout = (LinearLayout)findViewById(R.id.tieTie_useExpressions_recommend_layout);
        mRecommendListView = (ListView)findViewById(R.id.recommend_expressions_list_view);
        use_expressions_loading_layout = (RelativeLayout)findViewById(R.id.tieTie_useExpressions_loading_layout);
        use_expressions_back_btn = (RelativeLayout)findViewById(R.id.tieTie_useExpressions_back_btn);
        show_no_network = (RelativeLayout)findViewById(R.id.show_use_expressions_no_network);
        mRecommendAdapter = new ListRecommendExpressionsAdapter(mContext);
        mRecommendListView.setAdapter(mRecommendAdapter);
        // Offline, the task is never started and only the no-network layout is shown.
        if (!Helper.checkConnection(mContext)) {
            use_expressions_loading_layout.setVisibility(View.GONE);
            no_content_layout.setVisibility(View.GONE);
            show_no_network.setVisibility(View.VISIBLE);
        }else{
            show_no_network.setVisibility(View.GONE);
            no_content_layout.setVisibility(View.GONE);
            use_expressions_loading_layout.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            // The task is created and started 300 ms after init. Until then listUseExpressionsTask
            // is null, and quit_activity has nothing to cancel.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listUseExpressionsTask = new ListUseExpressionsTask(mContext,mArticleID);
                    listUseExpressionsTask.execute();
                }
            },300);
        }
        use_expressions_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FansPieTieTieUseExpressionsActivity.this.quit_activity();
                FansPieTieTieUseExpressionsActivity.this.finish();
            }
        });
        more_expressions_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it;
                // Only a visitor who is not logged in is sent to the login screen with a toast.
                // Everyone else goes straight to the full expression list.
                if(!myApplication.isLogin() && myApplication.isVisitor()){
                    Toast.makeText(mContext, getString(R.string.tips_not_login),Toast.LENGTH_SHORT).show();
                    it = new Intent(mContext,FansPieLoginActivity.class);
                    mContext.startActivity(it);
                }else{
                    it = new Intent(mContext,ListExpressionsActivity.class);
                    mContext.startActivity(it);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back cancels any running fetch, finishes the activity and returns true, so the event is
        // consumed. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit_activity();
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private ListUseExpressionsTask listUseExpressionsTask;
    private void quit_activity(){
        // cancel(true) is applied only while the task reports RUNNING; cancelling with true also
        // interrupts its background thread.
        if(listUseExpressionsTask != null && listUseExpressionsTask.getStatus() == AsyncTask.Status.RUNNING){
            listUseExpressionsTask.cancel(true);
        }
    }


    /**
     * Public so that an outside holder of this activity, such as one using the static instance,
     * can redraw the list after changing data the adapter shows.
     */
    public void refreshRecommendAdapter(){
        mRecommendAdapter.notifyDataSetChanged();
    }

    //定义一个任务专门取得所有表情
    private class ListUseExpressionsTask extends AsyncTask<String, Integer, ArrayList<ExpressionsDataInfo>>{
        private Context mUseContext;
        private int mArticle_ID;
        private int use_size;
        private Boolean firstAdd = true;

        private ListUseExpressionsTask(Context context,int article_id){
            this.mUseContext = context;
            this.mArticle_ID = article_id;
        }
        @Override
        protected ArrayList<ExpressionsDataInfo> doInBackground(String... params) {
            // Returned as built. It is empty when offline, when status is false or when parsing
            // fails before anything is added, and partly filled when parsing fails midway. It is
            // replaced by null only when the HTTP call itself returns null.
            ArrayList<ExpressionsDataInfo> listRecommendExpressionsData = new ArrayList<ExpressionsDataInfo>();
            boolean canConnection = Helper.checkConnection(mUseContext);
            try {
                if(canConnection){
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("article_id", mArticle_ID);
                    // The stored login cookie, if any, is set on HttpUtil as a request header
                    // before the call.
                    SharedPreferences localSharedPreferences = mUseContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie!=null){
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The request body is a JSON object sent URL-encoded in the "value" query
                    // parameter. For example, article id 42 is sent as the encoded form of
                    // {"article_id":42}.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_exp_cat_in_singlepic2"+"?value="+Uri.encode(jsonHttpBody.toString()),null,"GET");
                    if(strResult == null){
                        listRecommendExpressionsData = null;
                    }else{
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonUseArray = jsonObject.getJSONObject("result").getJSONArray("list");
                            for (int i = 0; i < jsonUseArray.length(); i++) {
                                ExpressionsDataInfo useExpressionsData = new ExpressionsDataInfo();
                                JSONObject jsonItem = jsonUseArray.getJSONObject(i);
                                // Missing or null fields fall back to id 0, empty strings, version
                                // 0 and status 1. Each path is made absolute by prefixing the root
                                // URL plus "/app/"; an absent path stays empty.
                                int exp_id = jsonItem.isNull("id") ? 0 : jsonItem.getInt("id");
                                useExpressionsData.setType(USE_EXP);
                                useExpressionsData.setName(jsonItem.isNull("name") ? "" : jsonItem.getString("name"));
                                useExpressionsData.setInternal_name(jsonItem.isNull("internal_name") ? "" : jsonItem.getString("internal_name"));
                                useExpressionsData.setId(exp_id);
                                useExpressionsData.setVersion(jsonItem.isNull("version") ? 0 : jsonItem.getInt("version"));
                                useExpressionsData.setIcon_path(jsonItem.isNull("icon_path") ? "" : Base.getRootUrl() + "/app/" + jsonItem.getString("icon_path"));
                                useExpressionsData.setThumb_path(jsonItem.isNull("thumb_path") ? "" : Base.getRootUrl() + "/app/" + jsonItem.getString("thumb_path"));
                                useExpressionsData.setPackage_path(jsonItem.isNull("package_path") ? "" : Base.getRootUrl() + "/app/" + jsonItem.getString("package_path"));
                                useExpressionsData.setDescription(jsonItem.isNull("description") ? "" : jsonItem.getString("description"));
                                useExpressionsData.setStatus(jsonItem.isNull("status") ? 1 : jsonItem.getInt("status"));
                                listRecommendExpressionsData.add(useExpressionsData);
                            }
                            // With no used packs, a single placeholder item (type USE_EXP, id 0)
                            // is added so the list still opens with one used-section row.
                            if(jsonUseArray.length() == 0){
                                ExpressionsDataInfo useExpressionsData = new ExpressionsDataInfo();
                                useExpressionsData.setType(USE_EXP);
                                useExpressionsData.setId(0);
                                listRecommendExpressionsData.add(useExpressionsData);
                            }
                            // Records the real count of used packs, not counting the placeholder;
                            // onPostExecute uses it to tell a placeholder-only list from a list
                            // holding one real pack.
                            use_size = jsonUseArray.length();
                            JSONArray jsonRecommendArray = jsonObject.getJSONObject("result").getJSONArray("recommend");
                            for (int j = 0; j < jsonRecommendArray.length(); j++) {
                                ExpressionsDataInfo recommendExpressionsData = new ExpressionsDataInfo();
                                JSONObject jsonItem = jsonRecommendArray.getJSONObject(j);
                                int exp_id = jsonItem.isNull("id") ? 0 : jsonItem.getInt("id");
                                recommendExpressionsData.setId(exp_id);
                                recommendExpressionsData.setType(RECOMMEND_EXP);
                                recommendExpressionsData.setName(jsonItem.isNull("name") ? "" : jsonItem.getString("name"));
                                recommendExpressionsData.setInternal_name(jsonItem.isNull("internal_name") ? "" : jsonItem.getString("internal_name"));
                                recommendExpressionsData.setId(exp_id);
                                recommendExpressionsData.setVersion(jsonItem.isNull("version") ? 0 : jsonItem.getInt("version"));
                                recommendExpressionsData.setIcon_path(jsonItem.isNull("icon_path") ? "" : Base.getRootUrl() + "/app/" + jsonItem.getString("icon_path"));
                                recommendExpressionsData.setThumb_path(jsonItem.isNull("thumb_path") ? "" : Base.getRootUrl() + "/app/" + jsonItem.getString("thumb_path"));
                                recommendExpressionsData.setPackage_path(jsonItem.isNull("package_path") ? "" : Base.getRootUrl() + "/app/" + jsonItem.getString("package_path"));
                                recommendExpressionsData.setDescription(jsonItem.isNull("description") ? "" : jsonItem.getString("description"));
                                recommendExpressionsData.setStatus(jsonItem.isNull("status") ? 1 : jsonItem.getInt("status"));
                                // When used packs exist, each recommendation is checked against
                                // every item added so far, scanning backwards, and dropped if an
                                // id matches. This removes packs already used and repeated
                                // recommendations. Example: used ids 3 and 5 with recommended ids
                                // 5, 7 and 9 keeps 7 (flagged first) and 9.
                                if(use_size != 0){
                                    boolean isChecked = false;
                                    for(int k = listRecommendExpressionsData.size()-1;k >=0;k--){
                                        if(recommendExpressionsData.getId() == listRecommendExpressionsData.get(k).getId()){
                                            isChecked = true;
                                            break;
                                        }
                                    }
                                    if(!isChecked){
                                        if(firstAdd){
                                            recommendExpressionsData.setRecommend_firstItem(true);
                                            firstAdd = false;
                                        }else{
                                            recommendExpressionsData.setRecommend_firstItem(false);
                                        }
                                        listRecommendExpressionsData.add(recommendExpressionsData);
                                    }
                                }else{
                                    // With no used packs there is no id check, and the
                                    // recommendation at index 0 is flagged as the first item.
                                    if(j == 0){
                                        recommendExpressionsData.setRecommend_firstItem(true);
                                    }else{
                                        recommendExpressionsData.setRecommend_firstItem(false);
                                    }
                                    listRecommendExpressionsData.add(recommendExpressionsData);
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error is only printed; the list built up to that point is still returned
                // and shown.
                e.printStackTrace();
            }
            return listRecommendExpressionsData;
        }

        @Override
        protected void onPostExecute(ArrayList<ExpressionsDataInfo> result) {
            // The loading layout is hidden on every outcome before the result is examined.
            use_expressions_loading_layout.setVisibility(View.GONE);
            if(result != null){
                // A single item with use_size 0 can only be the placeholder, meaning there are no
                // used packs and no recommendations, so the no-content layout is shown. An empty
                // list does not match this and shows the recommend layout with no rows.
                if(result.size() == 1 && use_size == 0){
                    recommend_expressions_layout.setVisibility(View.GONE);
                    no_content_layout.setVisibility(View.VISIBLE);
                }else{
                    no_content_layout.setVisibility(View.GONE);
                    recommend_expressions_layout.setVisibility(View.VISIBLE);
                    // Data and optional topic are handed to the adapter before
                    // notifyDataSetChanged, so the redraw reflects both.
                    mRecommendAdapter.setData(result);
                    if(mTopicID > 0){
                        mRecommendAdapter.setTopicData(mTopicID,mTopicTitle);
                    }
                    mRecommendAdapter.notifyDataSetChanged();
                }
            }else{
                // A null result, from a null HTTP reply, shows a load-failure toast and closes the
                // activity.
                Toast.makeText(mUseContext,"无法取得数据",Toast.LENGTH_SHORT).show();
                FansPieTieTieUseExpressionsActivity.this.finish();
            }
        }
    }

}
