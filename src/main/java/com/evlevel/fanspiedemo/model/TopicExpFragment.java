/*
 * Shows the expression categories of one topic in a pull-to-refresh list, loaded from the server
 * by a background task. newInstance stores the topic id in the arguments, onAttach keeps the
 * context, and onActivityCreated calls init, which wires the views and starts the first load when
 * the network is up. Later loads come from addItemToContainer, setListRefresh and checkNetwork,
 * which all share the mGetExpTask field and skip starting a load while the previous task is still
 * running. The task turns the JSON reply into ExpressionsDataInfo items; back on the UI thread it
 * prepends them after a pull-down or appends them after a pull-up, and shows the no-content layout
 * or a toast when nothing came back.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.TopicExpAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicExpFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout is inflated only once and the same view is
     * returned afterwards.
     */
    private View rootView;

    private RelativeLayout mNoNetwork_layout, mNoContent_layout;
    private PullToRefreshListView mListView;
    private Context mContext;
    private TopicExpAdapter mTopicExpAdapter;
    /**
     * Latest load task; its status decides whether a new load may start, since an AsyncTask
     * instance can be executed only once.
     */
    private GetTopicExpTask mGetExpTask;
    private Drawable mDefaultDrawable;
    /**
     * Sent to the server as theme_id; it is 0 when the arguments hold no topic_id, because
     * Bundle.getInt defaults to 0.
     */
    private int mTopicId;

    public TopicExpFragment() {
        // Required empty public constructor
    }
    public static TopicExpFragment newInstance(int theme_id) {
        TopicExpFragment fragment = new TopicExpFragment();
        Bundle args = new Bundle();
        args.putInt("topic_id", theme_id);
        fragment.setArguments(args);
        // Sets mTopicId at once; onCreate reads it again from the arguments, which also covers a
        // fragment rebuilt through the empty constructor.
        fragment.initPageName(args);
        return fragment;
    }

    private void initPageName (Bundle args) {
        mTopicId = args.getInt("topic_id");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initPageName(getArguments());
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.topic_exp_fragment, container, false);
        }
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init needs rootView from onCreateView and mContext from onAttach, so it can only run
        // after both have happened.
        init();
    }

    public void onDetach() {
        super.onDetach();

    }
    private void init() {
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mNoContent_layout = (RelativeLayout) rootView.findViewById(R.id.topic_exp_no_content_bg);
        mNoNetwork_layout = (RelativeLayout) rootView.findViewById(R.id.topic_exp_no_network_bg);
        mTopicExpAdapter = new TopicExpAdapter(mContext);
        mListView.setAdapter(mTopicExpAdapter);
        mListView.getRefreshableView().setDividerHeight(0);
        // Pull gestures start disabled; onPostExecute switches to PULL_FROM_END after a pull-up
        // load returns items.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                addItemToContainer(mContext, PullToRefreshTypeInfo.PULL_DOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addItemToContainer(mContext, PullToRefreshTypeInfo.PULL_UP);
            }
        });
        //check network status
        if (!Helper.checkConnection(mContext)) {
            // Offline: the placeholder is shown and no task is started.
            mNoNetwork_layout.setVisibility(View.VISIBLE);
        } else {
            mGetExpTask = new GetTopicExpTask(mContext, mTopicId, PullToRefreshTypeInfo.PULL_DOWN);
            mGetExpTask.execute();
        }
    }
    public void setListRefresh() {
        // While a load is running nothing changes, so the list is not scrolled or reloaded
        // mid-fetch.
        if (mGetExpTask != null && mGetExpTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        if (mListView != null) {
            if (mListView.isRefreshing()) {
                mListView.onRefreshComplete();
            }
            mListView.scrollTo(0, 0);

            // Reloads as a pull-down, so fresh items are prepended through addItemFirst.
            checkNetwork();
        }
    }

    public void checkNetwork() {
        // Before onAttach mContext is null and the call does nothing.
        if (mContext != null) {
            if (Helper.checkConnection(mContext)) {
                mNoNetwork_layout.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                addItemToContainer(mContext, PullToRefreshTypeInfo.PULL_DOWN);
            } else {
                mListView.setVisibility(View.GONE);
                mNoNetwork_layout.setVisibility(View.VISIBLE);
            }
        }
    }
    public void addItemToContainer(Context context, int pullType) {
        // A new task starts only when none exists or the last one is PENDING or FINISHED;
        // otherwise the request is dropped, not queued.
        if (mGetExpTask == null || mGetExpTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetExpTask = new GetTopicExpTask(context, mTopicId, pullType);
            mGetExpTask.execute();
        }
    }

    private class GetTopicExpTask extends AsyncTask<String, Integer, List<ExpressionsDataInfo>> {
        private Context mContext;
        private int mPullType;
        private int mTopicId;

        private GetTopicExpTask(Context context, int topic_id, int pullType) {
            mContext = context;
            mPullType = pullType;
            mTopicId = topic_id;
        }

        @Override
        protected List<ExpressionsDataInfo> doInBackground(String... params) {
            // Stays empty when offline, on a null reply or a false status; a JSONException partway
            // through keeps the items parsed before it, e.g. items 0 and 1 survive a bad element
            // at index 2.
            List<ExpressionsDataInfo> expList = new LinkedList<ExpressionsDataInfo>();
            boolean checkConnection = Helper.checkConnection(mContext);
            JSONObject jsonHttpBody;
            JSONObject jsonObject;
            JSONArray  jsonArray;
            try {
                if (checkConnection) {
                    jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("theme_id", mTopicId);
                    SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Activity.MODE_PRIVATE);
                    // The Cookie header is set only when a login cookie has been saved.
                    String cookie = localSharedPreferences.getString("cookie", null);
                    if(cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The body travels in the query string: {"theme_id":5} is URL-encoded into the
                    // value parameter of a GET request.
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_theme_exp_cat?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
                    if (strResult == null) {
                        return expList;
                    }

                    //request successfully
                    jsonObject = new JSONObject(strResult);
                    // If "status" is missing, getBoolean throws; the exception is caught below and
                    // an empty list is returned.
                    if (jsonObject.getBoolean("status")) {

                        jsonArray = jsonObject.getJSONArray("result");
                        int len = jsonArray.length();
                        for(int i = 0; i < len; i++) {
                            //set mall data for adapter
                            ExpressionsDataInfo mallData = new ExpressionsDataInfo();
                            // Every parsed item gets type 1.
                            mallData.setExpType(1);
                            // jsonObject is reused for each element; the outer reply is no longer
                            // needed once the result array has been read.
                            jsonObject = jsonArray.getJSONObject(i);
                            // A null or missing-as-null field becomes 0 for ids and "" for text,
                            // so the adapter never receives null values.
                            mallData.setExpCatId(jsonObject.isNull("exp_cat_id") ? 0 : jsonObject.getInt("exp_cat_id"));
                            mallData.setExpName(jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
                            // A null sample yields an empty image list, not a null one.
                            JSONArray fourArray = jsonObject.isNull("sample") ? null : jsonObject.getJSONArray("sample");
                            //sample exp images
                            List<DataDict> fourList = new LinkedList<DataDict>();
                            if (fourArray != null) {
                                for(int j = 0; j < fourArray.length(); j++) {
                                    jsonObject = fourArray.getJSONObject(j);
                                    DataDict dict = new DataDict();
                                    dict.setKey(jsonObject.isNull("exp_id") ? 0 : jsonObject.getInt("exp_id"));
                                    dict.setValue(jsonObject.isNull("path") ? "" : jsonObject.getString("path"));
                                    fourList.add(dict);
                                }
                            }
                            mallData.setExpImg(fourList);
                            expList.add(mallData);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return expList;
        }

        @Override
        protected void onPostExecute(List<ExpressionsDataInfo> result) {
            // Ends the refresh indicator whatever the outcome, so the list does not stay in a
            // refreshing state.
            mListView.onRefreshComplete();
            if (mPullType == PullToRefreshTypeInfo.PULL_DOWN) {
                // Pull-down with items: hide the empty view and prepend; with none, show the
                // no-content layout and keep any existing items.
                if (result.size() > 0) {
                    mNoContent_layout.setVisibility(View.GONE);
                    mTopicExpAdapter.addItemFirst(result);
                    mTopicExpAdapter.notifyDataSetChanged();
                } else {
                    mNoContent_layout.setVisibility(View.VISIBLE);
                }
            } else if (mPullType == PullToRefreshTypeInfo.PULL_UP) {
                // Pull-up with no items only shows a toast; otherwise pull-from-end is enabled and
                // the items are appended.
                if (result.size() == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more), Toast.LENGTH_SHORT).show();
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    mTopicExpAdapter.addItemLast(result);
                    mTopicExpAdapter.notifyDataSetChanged();
                }
            }


        }
    }

}
