/*
 * Shows the user's saved addresses in a pull-to-refresh list, with separate panels for loading, no
 * network and no content. On creation it checks connectivity: offline shows only the no-network
 * panel, while online shows the loading panel and, after 500 ms, fills the list with five
 * placeholder entries. A background task can fetch address records as JSON over HTTP, parse them
 * into UserAddressInfo objects, and then, on the UI thread, replace both the activity's list and
 * the adapter's contents. The activity and its inner task and adapter share the list views, panels
 * and mAddressList.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.data.UserAddressInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieAddressActivity extends Activity {

    private Context mContext;

    private RelativeLayout my_address_back_btn;
    private RelativeLayout my_address_add_btn;

    private RelativeLayout mLoading_layout;

    private RelativeLayout mNoNetwork_layout;
    private RelativeLayout mNoContent_layout;

    private PullToRefreshListView mListView;
    private MyAddressAdapter mAdapter;

    /**
     * The activity's own copy of the entries; the adapter keeps a separate LinkedList, so changes
     * here reach the screen only after addItemFirst and notifyDataSetChanged.
     */
    private List<UserAddressInfo> mAddressList = new LinkedList<UserAddressInfo>();
    private GetAddressTask mGetAddressTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_address);
        mContext = this;
        init();
    }

    private void init() {

        my_address_back_btn = (RelativeLayout) findViewById(R.id.my_address_back_btn);
        my_address_add_btn = (RelativeLayout) findViewById(R.id.my_address_add_btn);
        mListView = (PullToRefreshListView) findViewById(R.id.address_pull_to_refresh_list);
        mLoading_layout = (RelativeLayout) findViewById(R.id.my_address_loading_layout);

        mNoNetwork_layout = (RelativeLayout) findViewById(R.id.my_address_no_network);
        mNoContent_layout = (RelativeLayout) findViewById(R.id.my_address_no_content_layout);

        mAdapter = new MyAddressAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Only pull-down is enabled at first; onPostExecute switches to BOTH when a fetch comes
        // back empty while entries are already held.
        mListView.setMode(Mode.PULL_FROM_START);

        // Both callbacks do nothing; the only onRefreshComplete call is in
        // GetAddressTask.onPostExecute.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });

        // The no-content panel is hidden only on this offline branch; the online branch leaves its
        // layout visibility as it is.
        if (!Helper.checkConnection(this)) {
            mLoading_layout.setVisibility(View.GONE);
            mNoContent_layout.setVisibility(View.GONE);
            mNoNetwork_layout.setVisibility(View.VISIBLE);
        } else {
            mLoading_layout.setVisibility(View.VISIBLE);
            mNoNetwork_layout.setVisibility(View.GONE);

            // Show placeholder entries after a short loading delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initTestData();
                    mLoading_layout.setVisibility(View.GONE);
                }
            }, 500);
        }

        initBtnClickListener();
    }

    /**
     * The same instance is added five times, so every row shares one object and the same id. The
     * list is not cleared first, so each call adds five more: a second call would give 10, which
     * addItemFirst then copies whole into the adapter.
     */
    private void initTestData() {
        UserAddressInfo addressInfo = new UserAddressInfo();

        this.mAddressList.add(addressInfo);
        this.mAddressList.add(addressInfo);
        this.mAddressList.add(addressInfo);
        this.mAddressList.add(addressInfo);
        this.mAddressList.add(addressInfo);

        mAdapter.addItemFirst(mAddressList);
        mAdapter.notifyDataSetChanged();
    }

    private void initBtnClickListener() {

        my_address_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansPieAddressActivity.this.finish();
            }
        });

        my_address_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * doInBackground runs off the UI thread and always returns a non-null list; onPostExecute then
     * updates views on the UI thread.
     */
    private class GetAddressTask extends AsyncTask<String, Integer, List<UserAddressInfo>> {

        private Context mContext;

        public GetAddressTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected List<UserAddressInfo> doInBackground(String... strings) {

            List<UserAddressInfo> addressList = new LinkedList<UserAddressInfo> ();
            // When offline, no request is made and the empty list is returned, so onPostExecute
            // shows the no-content panel.
            boolean checkConnection = Helper.checkConnection(mContext);

            try {
                if (checkConnection) {
                    JSONObject jsonHttpBody = new JSONObject();
                    // The request body {"page":0} is sent as the URL-encoded value query parameter
                    // of a GET request.
                    jsonHttpBody.put("page", 0);

                    // The cookie saved in the private login_info preferences is sent as a Cookie
                    // header only when one exists.
                    SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    String cookie = settings.getString("cookie", null);
                    if ( cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_recommend_article?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");

                    // A null response or a false status leaves the list empty.
                    if (strResult != null) {
                        JSONObject jsonObject = new JSONObject(strResult);
                        if (jsonObject.getBoolean("status")) {
                            JSONArray jsonArrayList = jsonObject.getJSONArray("result");

                            // An empty array returns the same empty list that falling through
                            // would.
                            if (jsonArrayList == null || (jsonArrayList.length() == 0)) {
                                return addressList;
                            } else {
                                for (int i = 0; i < jsonArrayList.length(); i ++) {
                                    UserAddressInfo addressInfo = new UserAddressInfo();
                                    JSONObject jsonArticle = jsonArrayList.getJSONObject(i);

                                    // isNull is true for both JSON null and a missing key, so such
                                    // fields become 0 or "". For example, {"id":7,"name":null}
                                    // gives id 7, with the name and every other field set to "".
                                    addressInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
                                    addressInfo.setName(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
                                    addressInfo.setPhone_no(jsonArticle.isNull("phone_no") ? "" : jsonArticle.getString("phone_no"));
                                    addressInfo.setAddress(jsonArticle.isNull("address") ? "" : jsonArticle.getString("address"));
                                    addressInfo.setZip_code(jsonArticle.isNull("zip_code") ? "" : jsonArticle.getString("zip_code"));

                                    addressList.add(addressInfo);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing status or result, is only logged; any entries
                // parsed before the exception are still returned.
                e.printStackTrace();
            }
            return addressList;
        }

        @Override
        protected void onPostExecute(List<UserAddressInfo> result) {
            // Called first so the refresh indicator stops whichever branch follows.
            mListView.onRefreshComplete();

            // On an empty result, entries already shown stay in place, and the no-content panel is
            // still made visible over them.
            if (result.size() == 0) {
                if (mAddressList.size() > 0) {
                    mListView.setMode(Mode.BOTH);
                } else {
                    mListView.setMode(Mode.PULL_FROM_START);
                }

                mNoContent_layout.setVisibility(View.VISIBLE);
            } else {
                mListView.setMode(Mode.PULL_FROM_START);
                // A non-empty result replaces the stored entries rather than appending, then hides
                // every status panel.
                mAddressList.clear();
                mAddressList.addAll(result);
                mAdapter.addItemFirst(result);
                mAdapter.notifyDataSetChanged();

                mNoContent_layout.setVisibility(View.GONE);
                mNoNetwork_layout.setVisibility(View.GONE);
                mLoading_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter owns its own LinkedList, so get(position) walks the list from one end for each
     * row.
     */
    private class MyAddressAdapter extends BaseAdapter {

        private Context mContext;
        private LinkedList<UserAddressInfo> mInfo;

        public MyAddressAdapter(Context context) {

            mContext = context;
            mInfo = new LinkedList<UserAddressInfo>();
        }

        @Override
        public int getCount() {
            return mInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id comes from the record; records parsed without an id all report 0.
            return mInfo.get(position).getId();
        }

        /**
         * Appends to the current entries, while addItemFirst clears them first and so replaces
         * everything despite its name.
         */
        public void addItemLast(List <UserAddressInfo> data) {
            for (UserAddressInfo info : data) {
                mInfo.addLast(info);
            }
        }

        public void addItemFirst(List <UserAddressInfo> data) {
            mInfo.clear();
            mInfo.addAll(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserAddressInfo info = mInfo.get(position);

            // A new row view stores an AddressHolder in its tag, so a recycled convertView already
            // carries its holder when it is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_my_address_item, null);
                AddressHolder addressHolder = new AddressHolder();
                convertView.setTag(addressHolder);
            }

            AddressHolder tag = (AddressHolder) convertView.getTag();

            return convertView;
        }

        private class AddressHolder {
        }
    }
}
