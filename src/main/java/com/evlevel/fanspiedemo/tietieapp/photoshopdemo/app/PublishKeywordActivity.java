/*
 * Lets the user pick up to five keywords: it takes preselected "id#name" strings from the
 * launching intent and shows them as removable chips in a horizontal strip. It then loads the
 * keyword catalogue on a background task and lays out each entry as a toggleable chip under a
 * recent or an all heading. mKeywordId, mKeyword and mResult are shared by every click handler,
 * and each chip TextView carries its integer id as a tag, which is how a chip in one area finds
 * its twin in another. The confirm button hands mResult back to the caller.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.AutoWrapLayout;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量添加关键字页面
 *
 * **/
public class PublishKeywordActivity extends Activity {

    private Context mContext;
    private PullToRefreshListView mListView;

    private KeywordsAdapter mKeywordAdapter;
    private GetKeywordsTask mGetKeywordTask;
    /**
     * Keyword entries from the server, in response order, with recent ones (type 1) before the
     * rest (type 2); filled only by the task's onPostExecute.
     */
    private List<DataDict> mInfo;
    /**
     * Ids of the chips added to the selected strip; showKeyword reads it to decide which catalogue
     * chips start red.
     */
    private ArrayList<Integer> mKeywordId;
    /**
     * id#name strings: the caller's preselection plus each one added by a catalogue click; checked
     * before adding a strip chip so that one string gets one chip.
     */
    private ArrayList<String> mKeyword;
    /**
     * id#name strings handed back on confirm; the catalogue click handler refuses new entries once
     * this holds five.
     */
    private ArrayList<String> mResult;

    private RelativeLayout keyword_page_back_btn;
    private RelativeLayout keyword_page_confirm;

    /**
     * Shown during the first load; hidden by showKeyword or by either error branch of
     * onPostExecute.
     */
    private RelativeLayout keyword_page_loading_layout;
    private RelativeLayout keyword_page_no_network_bg;

    private TextView keyword_page_recent_title;
    private AutoWrapLayout keyword_page_recent_keyword;
    private TextView keyword_page_all_title;
    private AutoWrapLayout keyword_page_all_keyword;

    /**
     * The strip of selected chips and its divider line are shown together and hidden together,
     * whenever the strip gains its first chip or loses its last one.
     */
    private HorizontalScrollView keyword_page_show_scrollview;
    private FrameLayout keyword_page_show_scrollview_line;
    private LinearLayout keyword_page_show_layout;

    private AutoWrapLayout keyword_page_selected_layout;

    /**
     * One instance is shared by every chip built here: wrap-content size, with a right margin so
     * chips in a row are spaced apart.
     */
    private LinearLayout.LayoutParams layoutParams;
    private int lrPadding;
    private int tbPadding;

    private int mTaskPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_keyword);
        mContext = this;
        init();
    }

    /**
     * Sets up state and views, then either shows the no-network panel or starts the first load as
     * a pull-down for page 0. showSelectedKeyword runs last but still before the load's
     * onPostExecute, because that callback is posted to this same UI thread. As a result,
     * mKeywordId is already filled when showKeyword colours the catalogue.
     */
    private void init() {
        mInfo = new LinkedList<>();
        mKeywordId = new ArrayList<>();
        mResult = new ArrayList<>();
        mKeyword = new ArrayList<>();

        lrPadding = Helper.dip2px(mContext, 10);
        tbPadding = Helper.dip2px(mContext, 5);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, Helper.dip2px(this, 10), 0);

        // Without extras, the empty list created above stays in place; when extras exist, their
        // "keyword" list replaces it as given.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mKeyword = bundle.getStringArrayList("keyword");
        }

        keyword_page_back_btn = (RelativeLayout) findViewById(R.id.keyword_page_back_btn);
        keyword_page_confirm = (RelativeLayout) findViewById(R.id.keyword_page_confirm);
        keyword_page_show_scrollview = (HorizontalScrollView) findViewById(R.id.keyword_page_show_scrollview);
        keyword_page_show_scrollview_line = (FrameLayout) findViewById(R.id.keyword_page_show_scrollview_line);
        keyword_page_show_layout = (LinearLayout) findViewById(R.id.keyword_page_show_layout);

        keyword_page_loading_layout = (RelativeLayout) findViewById(R.id.keyword_page_loading_layout);
        keyword_page_no_network_bg = (RelativeLayout) findViewById(R.id.keyword_page_no_network_bg);
        keyword_page_recent_title = (TextView) findViewById(R.id.keyword_page_recent_title);
        keyword_page_recent_keyword = (AutoWrapLayout) findViewById(R.id.keyword_page_recent_keyword);
        keyword_page_all_title = (TextView) findViewById(R.id.keyword_page_all_title);
        keyword_page_all_keyword = (AutoWrapLayout) findViewById(R.id.keyword_page_all_keyword);

        keyword_page_recent_keyword.setLayoutMargin(Helper.dip2px(mContext, 5));
        keyword_page_all_keyword.setLayoutMargin(Helper.dip2px(mContext, 5));

        initButtonClickListener();

        // When the check fails, no request is sent and the no-network panel is shown.
        if (!Helper.checkConnection(mContext)) {
            keyword_page_no_network_bg.setVisibility(View.VISIBLE);
        } else {
            keyword_page_no_network_bg.setVisibility(View.GONE);
            //按拉取属性加载数据
            mGetKeywordTask = new GetKeywordsTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
            mGetKeywordTask.execute();
        }

        showSelectedKeyword();
    }

    /**
     * 点击事件监听
     */
    private void initButtonClickListener() {
        keyword_page_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets RESULT_OK with mResult only when the catalogue loaded at least one entry; otherwise
        // the activity finishes with the platform's default RESULT_CANCELED and no data.
        keyword_page_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfo.size() > 0) {
                    Intent it = new Intent();
                    it.putExtra("keyword_info", mResult);
                    setResult(Activity.RESULT_OK, it);
                }

                finish();
            }
        });

    }

    /**
     * Builds one red chip in the strip for each preselected string and records its id and string,
     * so that catalogue chips can match against it later. Example: "12#cat" yields id 12 and text
     * "cat"; "12#a#b" splits into three parts and is skipped; a non-numeric first part makes
     * Integer.parseInt throw.
     */
    private void showSelectedKeyword() {
        if (mKeyword.size() > 0) {
            keyword_page_show_scrollview.setVisibility(View.VISIBLE);
            keyword_page_show_scrollview_line.setVisibility(View.VISIBLE);

            for (int i = 0; i < mKeyword.size(); i++) {
                final String obj = mKeyword.get(i);
                String[] kwInfo = obj.split("#");
                if (kwInfo.length == 2) {

                    final int keywordId = Integer.parseInt(kwInfo[0]);
                    final String keywordName = kwInfo[1];

                    mKeywordId.add(keywordId);
                    mResult.add(obj);

                    final TextView keyword = new TextView(mContext);
                    keyword.setLayoutParams(layoutParams);
                    keyword.setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
                    // Tagging the chip with its integer id lets code elsewhere find it by id;
                    // Integer.parseInt(getTag().toString()) reads the id back.
                    keyword.setTag(keywordId);
                    keyword.setText(keywordName);
                    keyword.setTextSize(15);
                    keyword.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
                    keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_red);
                    keyword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing a strip chip drops its string from both mResult and
                            // mKeyword and hides the strip when it becomes empty. It then greys
                            // the catalogue chip with the same id in each area, so the two views
                            // agree.
                            keyword_page_show_layout.removeView(keyword);
                            mResult.remove(obj);
                            mKeyword.remove(obj);

                            if (keyword_page_show_layout.getChildCount() == 0) {
                                keyword_page_show_scrollview.setVisibility(View.GONE);
                                keyword_page_show_scrollview_line.setVisibility(View.GONE);
                            }

                            // Children that are not TextViews or have no tag are skipped, so only
                            // keyword chips are compared.
                            for (int i = 0; i < keyword_page_recent_keyword.getChildCount(); i++) {
                                if ((keyword_page_recent_keyword.getChildAt(i) instanceof TextView)
                                        && (keyword_page_recent_keyword.getChildAt(i).getTag() != null)) {

                                    final TextView textView = (TextView) keyword_page_recent_keyword.getChildAt(i);
                                    final int keyId = Integer.parseInt(textView.getTag().toString());

                                    if (keyId == keywordId) {
                                        textView.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
                                        textView.setBackgroundResource(R.drawable.shape_publish_diy_label_grey);
                                    }
                                }
                            }

                            for (int i = 0; i < keyword_page_all_keyword.getChildCount(); i++) {
                                if ((keyword_page_all_keyword.getChildAt(i) instanceof TextView)
                                        && (keyword_page_all_keyword.getChildAt(i).getTag() != null)) {

                                    final TextView textView = (TextView) keyword_page_all_keyword.getChildAt(i);
                                    final int keyId = Integer.parseInt(textView.getTag().toString());

                                    if (keyId == keywordId) {
                                        textView.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
                                        textView.setBackgroundResource(R.drawable.shape_publish_diy_label_grey);
                                    }
                                }
                            }
                        }
                    });

                    keyword_page_show_layout.addView(keyword);
                }
            }
        } else {
            keyword_page_show_scrollview.setVisibility(View.GONE);
            keyword_page_show_scrollview_line.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one red chip to the strip for a string picked in the catalogue; the caller has already
     * put the string in mResult and mKeyword, so only mKeywordId is updated here. A string that
     * does not split into exactly two parts still makes the strip visible but adds no chip.
     */
    private void addSelectedKeyword(final String keywordInfo) {
        keyword_page_show_scrollview.setVisibility(View.VISIBLE);
        keyword_page_show_scrollview_line.setVisibility(View.VISIBLE);

        final String[] kwInfo = keywordInfo.split("#");
        if (kwInfo.length == 2) {

            // Same parse as in showSelectedKeyword: a non-numeric id part makes Integer.parseInt
            // throw.
            final int keywordId = Integer.parseInt(kwInfo[0]);
            final String keywordName = kwInfo[1];

            mKeywordId.add(keywordId);

            final TextView keyword = new TextView(mContext);
            keyword.setLayoutParams(layoutParams);
            keyword.setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
            keyword.setTag(keywordId);
            keyword.setText(keywordName);
            keyword.setTextSize(15);
            keyword.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
            keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_red);
            keyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This handler removes the string from mResult only, hides the strip when it
                    // becomes empty, and greys any catalogue chip whose tag equals this id.
                    keyword_page_show_layout.removeView(keyword);
                    mResult.remove(keywordInfo);

                    if (keyword_page_show_layout.getChildCount() == 0) {
                        keyword_page_show_scrollview.setVisibility(View.GONE);
                        keyword_page_show_scrollview_line.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < keyword_page_recent_keyword.getChildCount(); i++) {
                        if (keyword_page_recent_keyword.getChildAt(i) instanceof TextView
                                && keyword_page_recent_keyword.getChildAt(i).getTag() != null) {

                            final TextView textView = (TextView) keyword_page_recent_keyword.getChildAt(i);
                            final int keyId = Integer.parseInt(textView.getTag().toString());

                            if (keyId == keywordId) {
                                textView.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
                                textView.setBackgroundResource(R.drawable.shape_publish_diy_label_grey);
                            }
                        }
                    }

                    for (int i = 0; i < keyword_page_all_keyword.getChildCount(); i++) {
                        if ((keyword_page_all_keyword.getChildAt(i) instanceof TextView)
                                && (keyword_page_all_keyword.getChildAt(i).getTag() != null)) {

                            final TextView textView = (TextView) keyword_page_all_keyword.getChildAt(i);
                            final int keyId = Integer.parseInt(textView.getTag().toString());

                            if (keyId == keywordId) {
                                textView.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
                                textView.setBackgroundResource(R.drawable.shape_publish_diy_label_grey);
                            }
                        }
                    }
                }
            });

            keyword_page_show_layout.addView(keyword);
        }
    }

    //根据keywordId删除关键字
    private void removeSelectedKeyword(int keywordId) {
        // Walks the strip from the end down to index 0, so removing a chip does not shift the
        // children not yet visited. The first index tried is one past the last child, where
        // ViewGroup.getChildAt yields null and the instanceof test skips it. Each chip tagged with
        // keywordId is removed, along with one occurrence of that id from mKeywordId, and the
        // strip is hidden once empty. Removing the strings is left to the caller.
        for (int i = keyword_page_show_layout.getChildCount(); i >= 0; i--) {
            if ((keyword_page_show_layout.getChildAt(i) instanceof TextView)
                    && (keyword_page_show_layout.getChildAt(i).getTag() != null)) {

                final TextView textView = (TextView) keyword_page_show_layout.getChildAt(i);
                final int keyId = Integer.parseInt(textView.getTag().toString());

                if (keyId == keywordId) {
                    keyword_page_show_layout.removeView(textView);
                    // Integer.valueOf makes this call remove(Object), which deletes the id value;
                    // remove(int) would treat the id as a list index.
                    mKeywordId.remove(Integer.valueOf(keyId));

                    if (keyword_page_show_layout.getChildCount() == 0) {
                        keyword_page_show_scrollview.setVisibility(View.GONE);
                        keyword_page_show_scrollview_line.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Starts another fetch. The task constructor takes type before page, the reverse of this
     * method's parameter order. Only a PULL_DOWN type changes the screen in onPostExecute.
     */
    public void addItemToContainer(final Context context, final int page, final int type) {
        //按拉取属性加载数据
        mGetKeywordTask = new GetKeywordsTask(context, type, page);
        mGetKeywordTask.execute();
    }

    /**
     * Turns every fetched entry into a chip: type 1 goes under the recent heading and type 2 under
     * the all heading, while an entry of any other type gets a chip attached to neither. Each
     * heading is shown only once an entry of its type arrives. The method ends by hiding the
     * loading layout.
     */
    private void showKeyword() {
        for (int i = 0; i < mInfo.size(); i++) {
            final DataDict kwInfo = mInfo.get(i);

            // Rebuilds the same id#name form used by the intent and the strip, so list removals
            // and contains checks match by string equality.
            final String obj = kwInfo.getKey() + "#" + kwInfo.getValue();
            final TextView keyword = new TextView(mContext);
            keyword.setLayoutParams(layoutParams);
            keyword.setPadding(lrPadding, tbPadding, lrPadding, tbPadding);
            keyword.setTag(kwInfo.getKey());
            keyword.setText(kwInfo.getValue());
            keyword.setTextSize(15);
            if (kwInfo.getType() == 1) {
                keyword_page_recent_title.setVisibility(View.VISIBLE);
                keyword_page_recent_keyword.addView(keyword);
            } else if (kwInfo.getType() == 2) {
                keyword_page_all_title.setVisibility(View.VISIBLE);
                keyword_page_all_keyword.addView(keyword);
            }


            // Sets the starting colour and isLoad state: red if the id is in mKeywordId, grey
            // otherwise. The loop greys on each mismatch and breaks on the first match, so a match
            // anywhere wins. Example: with mKeywordId [3, 7], key 7 goes grey at j=0, then red at
            // j=1, and the loop stops; key 5 ends grey. With an empty strip, the else branch greys
            // the chip without touching isLoad.
            if (keyword_page_show_layout.getChildCount() != 0) {//已有选中的关键字
                for (int j = 0; j < mKeywordId.size(); j++) {
                    int keyId = mKeywordId.get(j);
                    if (keyId == kwInfo.getKey()) {
                        kwInfo.setIsLoad(true);
                        keyword.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
                        keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_red);
                        break;
                    } else {
                        kwInfo.setIsLoad(false);
                        keyword.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
                        keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_grey);
                    }
                }
            } else {
                keyword.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
                keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_grey);
            }

            keyword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselect: drop the string from both lists, grey this chip, then remove the
                    // matching strip chip and its id.
                    if (kwInfo.isLoad()) {
                        mResult.remove(obj);
                        mKeyword.remove(obj);
                        kwInfo.setIsLoad(false);
                        keyword.setTextColor(mContext.getResources().getColor(R.color.y7dDarkGrey));
                        keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_grey);

                        removeSelectedKeyword(kwInfo.getKey());
                    } else if (mResult.size() >= 5) {
                        Toast.makeText(mContext, "只支持添加5个关键字哦！", Toast.LENGTH_SHORT).show();
                    } else {
                        mResult.add(obj);
                        kwInfo.setIsLoad(true);
                        keyword.setTextColor(mContext.getResources().getColor(R.color.y7dColor));
                        keyword.setBackgroundResource(R.drawable.shape_publish_diy_label_red);
                        // The contains check keeps a string still present in mKeyword from getting
                        // a second strip chip.
                        if (!mKeyword.contains(obj)) {
                            mKeyword.add(obj);
                            addSelectedKeyword(obj);
                        }
                    }
                }
            });
        }

        keyword_page_loading_layout.setVisibility(View.GONE);
    }

    /**
     * List adapter with its own entry list, separate from the activity's mInfo; addItemFirst
     * replaces the contents and addItemLast appends to them.
     */
    private class KeywordsAdapter extends BaseAdapter {
        private List<DataDict> mInfo = new LinkedList<>();

        public KeywordsAdapter() {

        }

        public void addItemFirst(List<DataDict> data) {
            mInfo.clear();
            mInfo.addAll(data);
        }

        public void addItemLast(List<DataDict> data) {
            mInfo.addAll(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the row layout only when no recycled view is supplied, caches the looked-up
            // children in a holder stored as the view's tag, reads the holder back and returns the
            // row.
            final DataDict dict = mInfo.get(position);
            keywordHolder friendHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.publish_at_friend_item, null);

                friendHolder = new keywordHolder();

                friendHolder.at_friends_title_layout = (LinearLayout) convertView.findViewById(R.id.at_friends_title_layout);
                friendHolder.at_friends_title = (TextView) convertView.findViewById(R.id.at_friends_title);
                friendHolder.at_friends_split_line = (FrameLayout) convertView.findViewById(R.id.at_friends_split_line);
                friendHolder.at_friends_content_item = (LinearLayout) convertView.findViewById(R.id.at_friends_content_item);
                friendHolder.at_friends_checkbox = (ImageView) convertView.findViewById(R.id.at_friends_checkbox);
                friendHolder.at_friends_portrait = (ImageView) convertView.findViewById(R.id.at_friends_portrait);
                friendHolder.at_friends_nickname = (TextView) convertView.findViewById(R.id.at_friends_nickname);
                convertView.setTag(friendHolder);
            }

            friendHolder = (keywordHolder) convertView.getTag();

            return convertView;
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
            // The entry's key doubles as the row id.
            return mInfo.get(position).getKey();
        }

        private class keywordHolder {
            LinearLayout at_friends_title_layout;
            TextView at_friends_title;
            FrameLayout at_friends_split_line;
            LinearLayout at_friends_content_item;
            ImageView at_friends_checkbox;
            ImageView at_friends_portrait;
            TextView at_friends_nickname;
        }
    }

    /**
     * 功能：拉取数据
     */
    private class GetKeywordsTask extends AsyncTask<String, Integer, List<DataDict>> {
        /**
         * These fields shadow the activity's mContext and mTaskPage with this task's own values;
         * type holds a PullToRefreshTypeInfo constant.
         */
        private Context mContext;
        private int mTaskPage;
        private int type;

        public GetKeywordsTask(Context context, int type, int page) {
            mContext = context;
            mTaskPage = page;
            this.type = type;
        }

        @Override
        protected List<DataDict> doInBackground(String... strings) {
            // Returns an empty list when offline. When the server's status is false, it returns a
            // single entry with key -1, which onPostExecute treats as failure. Otherwise it
            // returns the recent entries (type 1) followed by the list entries (type 2).
            final List<DataDict> dataDicts = new LinkedList<>();
            final ArrayList<Integer> recentIds = new ArrayList<>();

            final boolean checkConnection = Helper.checkConnection(mContext);
            try {
                //先确定网络是否可用
                if (checkConnection) {

                    // The cookie saved under login_info, if any, is set as a request header before
                    // the GET.
                    final SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                    final String cookie = sp.getString("cookie", null);
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }

                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    final String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/get_keyword_list?", null, "GET");

                    // A null response skips parsing and leaves the list empty.
                    if (strResult != null) {
                        final JSONObject jsonObject = new JSONObject(strResult);
                        final boolean result = jsonObject.getBoolean("status");
                        if (!result) {
                            final DataDict dataDict = new DataDict();
                            dataDict.setKey(-1);
                            dataDicts.add(dataDict);
                        } else {
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            JSONArray recentArray = jsonResult.getJSONArray("recent");
                            if (recentArray.length() > 0) {
                                for (int i = 0; i < recentArray.length(); i++) {
                                    JSONObject expItem = recentArray.getJSONObject(i);

                                    DataDict dataDict = new DataDict();
                                    dataDict.setType(1);
                                    // A null id becomes 0 and a null keyword becomes an empty
                                    // string.
                                    dataDict.setKey(expItem.isNull("id") ? 0 : expItem.getInt("id"));
                                    dataDict.setValue(expItem.isNull("keyword") ? "" : expItem.getString("keyword"));

                                    recentIds.add(dataDict.getKey());
                                    dataDicts.add(dataDict);
                                }
                            }

                            JSONArray userArray = jsonResult.getJSONArray("list");
                            for (int i = 0; i < userArray.length(); i++) {
                                JSONObject expItem = userArray.getJSONObject(i);

                                DataDict dataDict = new DataDict();
                                dataDict.setType(2);
                                dataDict.setKey(expItem.isNull("id") ? 0 : expItem.getInt("id"));
                                dataDict.setValue(expItem.isNull("keyword") ? "" : expItem.getString("keyword"));

                                // A list entry whose id already appeared under recent is dropped,
                                // so each id gets one chip. Example: with recent ids [4, 9] and
                                // list ids [9, 2], only 2 is kept from the list.
                                if (!recentIds.contains(dataDict.getKey())) {
                                    dataDicts.add(dataDict);
                                }
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON, the entries parsed so far are still returned.
                e.printStackTrace();
            }
            return dataDicts;
        }

        @Override
        protected void onPostExecute(List<DataDict> result) {
            // Only pull-down results update the screen; for PULL_UP, nothing is done with the
            // result.
            if (type == PullToRefreshTypeInfo.PULL_DOWN) {
                // Failure sentinel: show a toast, hide the loading layout, and return before the
                // no-network panel is touched.
                if (result.size() == 1 && result.get(0).getKey() == -1) {
                    Toast.makeText(mContext, "信息加载失败！", Toast.LENGTH_SHORT).show();
                    keyword_page_loading_layout.setVisibility(View.GONE);
                    return;
                } else if (mTaskPage == 0 && result.size() == 0) {
                    //首次加载页面，不能返回空数据(直接报错)
                    Toast.makeText(mContext, "暂未获得关键字信息！请稍后下拉重新加载", Toast.LENGTH_SHORT).show();
                    // In this case mInfo is left as it is and no chips are built.
                    keyword_page_loading_layout.setVisibility(View.GONE);
                } else {
                    // Appends rather than replaces, and showKeyword walks all of mInfo, so each
                    // successful pull-down builds chips for every entry in the list.
                    mInfo.addAll(result);
                    //初始化标签
                    showKeyword();
                }
            } else if (type == PullToRefreshTypeInfo.PULL_UP) {
            }

            //关闭请求失败的重连按钮
            keyword_page_no_network_bg.setVisibility(View.GONE);
        }
    }
}
