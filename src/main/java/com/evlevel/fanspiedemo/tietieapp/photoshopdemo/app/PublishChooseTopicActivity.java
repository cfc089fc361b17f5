/*
 * Shows a list of topics fetched from the server; tapping one returns its id and name as the
 * "topic_id" and "topic_name" result extras and closes the activity. A positive "topic_id" passed
 * in by the caller marks that topic with a highlight colour and a check image. As on the friends
 * screen, init starts the first load through the pull-down refresh path after 500 ms.
 * GetTopicsTask parses the response into DataDict key/value pairs, with the theme id as key and
 * the name as value, and hands them to TopicsAdapter.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataDict;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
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

public class PublishChooseTopicActivity extends Activity {
	
	private Context mContext;
	
	private RelativeLayout choose_topic_back_btn;
	private RelativeLayout choose_topic_no_network_bg;
	private PullToRefreshListView mListView;
	private TopicsAdapter mTopicsAdapter;
	private int mTaskPage;
	private GetTopicsTask mGetTopicsTask;
	
	/**
	 * Stays 0 when no extras or no "topic_id" are given, and then no row is highlighted.
	 */
	private int topic_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_choose_topic);
		
		mContext = this;
		
		init();
	}
	
	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			topic_id = bundle.getInt("topic_id", 0);
		}
		
		choose_topic_back_btn = (RelativeLayout) findViewById(R.id.choose_topic_back_btn);
		choose_topic_no_network_bg = (RelativeLayout) findViewById(R.id.choose_topic_no_network_bg);
		mListView = (PullToRefreshListView) findViewById(R.id.choose_topic_ptr);
		
		mTopicsAdapter = new TopicsAdapter();
		mListView.setAdapter(mTopicsAdapter);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
            		PullToRefreshBase<ListView> refreshView) {
				mTaskPage = 0;
				addItemToContainer(mContext, mTaskPage, PullToRefreshTypeInfo.PULL_DOWN);

            }

            // Pull-up is a no-op here, and only the pull-down mode is enabled.
            @Override
            public void onPullUpToRefresh(
            		PullToRefreshBase<ListView> refreshView) {
            }
            
        });
		
		// Each refresh builds its own task in addItemToContainer, since an AsyncTask can only be
		// executed once.
		mGetTopicsTask = new GetTopicsTask(mContext, PullToRefreshTypeInfo.PULL_DOWN, 0);
		
		initButtonClickListener();
		
		if (!Helper.checkConnection(mContext)) {
			choose_topic_no_network_bg.setVisibility(View.VISIBLE);
    	} else {
    		choose_topic_no_network_bg.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	mListView.setRefreshing();
		        }
		    }, 500);
    	}
	}
	
	private void initButtonClickListener() {
		choose_topic_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void addItemToContainer(Context context,
			int taskPage, int type) {
		mGetTopicsTask = new GetTopicsTask(context, type, taskPage);
		mGetTopicsTask.execute();
	}

	private class GetTopicsTask extends AsyncTask<String, Integer, List<DataDict>> {
		private Context mContext;
		private int mTaskPage;
		private int type;
		public GetTopicsTask(Context context, int type, int page) {
			
			mContext = context;
			mTaskPage = page;
			this.type = type;

		}
		
		@Override
		protected List<DataDict> doInBackground(String... arg0) {
			// Stays empty when offline or when the server returns null, and keeps any entries
			// parsed before a JSONException.
			List<DataDict> topicList = new LinkedList<DataDict>();
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					
					// The stored login cookie is sent as a header when one is present.
					SharedPreferences sp = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = sp.getString("cookie", null);
					if (cookie != null) {
			    		HttpUtil.setHttpHead("Cookie", cookie);
					}
		    		HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_singlepic2_theme_name?", null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (!jsonObject.getBoolean("status")) {
							// a single entry with key -1 marks a failed request
							DataDict dataDict = new DataDict();
							dataDict.setKey(-1);
							topicList.add(dataDict);
						} else {
							JSONArray jsonArrayList = jsonObject.getJSONArray("result");
							if (jsonArrayList != null && jsonArrayList.length() > 0) {
								for (int i = 0; i < jsonArrayList.length(); i++) {
									JSONObject jsonArticle = jsonArrayList.getJSONObject(i);
									DataDict topicInfo = new DataDict();
									// A missing theme_id becomes key 0, and a missing name becomes
									// "".
									topicInfo.setKey(jsonArticle.isNull("theme_id") ? 0 : jsonArticle.getInt("theme_id"));
									topicInfo.setValue(jsonArticle.isNull("name") ? "" : jsonArticle.getString("name"));
									topicList.add(topicInfo);
								}
							}
						}
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return topicList;
		}
		
		@Override
        protected void onPostExecute(List<DataDict> result) {
			// The indicator is stopped before the failure check, so it also stops when that branch
			// returns early.
			mListView.onRefreshComplete();
			if (type == PullToRefreshTypeInfo.PULL_DOWN) {
				// Matches the single key -1 marker built in doInBackground. It shows a toast and
				// leaves the adapter and the no-network background unchanged.
				if (result.size() == 1 && result.get(0).getKey() == -1) {
					Toast.makeText(mContext, "信息加载失败！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// An offline run reaches this branch too, because it yields an empty list on
					// page 0.
					if (mTaskPage == 0 && result.size() == 0) {
						Toast.makeText(mContext, "话题数据加载失败！", Toast.LENGTH_SHORT).show();
					} else {
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						// Replaces the adapter contents with the new result.
						mTopicsAdapter.addItemFirst(result);
					}
					
				}
			} else if (type == PullToRefreshTypeInfo.PULL_UP) {
			}
			
			mTopicsAdapter.notifyDataSetChanged();
			choose_topic_no_network_bg.setVisibility(View.GONE);
			
		}
	}
	
	private class TopicsAdapter extends BaseAdapter {
		
		private List<DataDict> mInfo;

		public TopicsAdapter() {
			mInfo = new LinkedList<DataDict>();
		}
		
		public void addItemFirst(List<DataDict> data) {
			mInfo.clear();
			mInfo.addAll(data);
		}
		
		public void addItemLast(List<DataDict> data) {
			mInfo.addAll(data);
		}

		/**
		 * Besides the child views, it records the text colours and check-image visibility read
		 * from the freshly inflated layout. These let a recycled row be restored when it no longer
		 * shows the current topic.
		 */
		private class TopicHolder {
			RelativeLayout choose_topic_info_item;
			TextView choose_topic_text;
			ImageView choose_topic_checked_img;
			ColorStateList default_text_colors;
			int default_checked_visibility;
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
			return mInfo.get(position).getKey();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DataDict topic = mInfo.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_choose_topic_item, null);
				TopicHolder topicHolder = new TopicHolder();
				topicHolder.choose_topic_info_item = (RelativeLayout)convertView.findViewById(R.id.choose_topic_info_item);
				topicHolder.choose_topic_text = (TextView)convertView.findViewById(R.id.choose_topic_text);
				topicHolder.choose_topic_checked_img = (ImageView)convertView.findViewById(R.id.choose_topic_checked_img);
				topicHolder.default_text_colors = topicHolder.choose_topic_text.getTextColors();
				topicHolder.default_checked_visibility = topicHolder.choose_topic_checked_img.getVisibility();
				convertView.setTag(topicHolder);
			} 
			
			TopicHolder mTopicHolder = (TopicHolder)convertView.getTag();
			mTopicHolder.choose_topic_text.setText(topic.getValue());
			// topic_id does not change while the activity is open. When it is 0 or less, no row
			// ever enters this branch, so rows keep their inflated style; when it is positive,
			// every row is either highlighted or reset to its defaults.
			if (topic_id > 0) {
				if (topic.getKey() == topic_id) {
					// The matching topic gets a fixed highlight colour and a visible check image.
					mTopicHolder.choose_topic_text.setTextColor(Color.parseColor("#ffce33"));
					mTopicHolder.choose_topic_checked_img.setVisibility(View.VISIBLE);
				} else {
					mTopicHolder.choose_topic_text.setTextColor(mTopicHolder.default_text_colors);
					mTopicHolder.choose_topic_checked_img.setVisibility(mTopicHolder.default_checked_visibility);
				}
			}
			
			// The listener is set on every bind, so a recycled row returns the topic it currently
			// shows.
			mTopicHolder.choose_topic_info_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returns the topic's key and value as the result and closes the activity at
					// once, so only one topic can be chosen per visit.
					Intent it = new Intent();
					it.putExtra("topic_id", topic.getKey());
					it.putExtra("topic_name", topic.getValue());
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			});
			
			
			
			return convertView;
		}
		
	}
	
}
