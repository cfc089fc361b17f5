/*
 * Shows one collection: a header with cover, title, excerpt, read count, like and favourite state,
 * and below it a catalogue of its articles. onCreate wires the buttons and starts
 * ShowCollectionTask, whose result fills the header fields and mArticles, the list the catalogue
 * adapter reads. Like and favourite taps send the current state to a task and flip the local state
 * only when the server agrees. A static instance lets another screen push follow changes in
 * through updateCollectionData.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CollectionDataInfo;
import com.evlevel.fanspiedemo.data.FansPieApiInfo;
import com.evlevel.fanspiedemo.task.CollectionLikeTask;
import com.evlevel.fanspiedemo.task.FavCollectionTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 合集页面：合集的封面、标题、简介，赞和收藏，以及合集里的文章目录。
 * Extras: collection_id, data_from.
 */
public class FansPieCollectionShowActivity extends Activity {

	/**
	 * Points at the live screen while it exists. onDestroy clears it only if it still refers to
	 * this object, so an older copy cannot unset a newer one.
	 */
	public static FansPieCollectionShowActivity instance = null;

	private Context mContext;
	private int collection_id;
	/**
	 * Local copies of the server's like and favourite state; refreshButtons renders them together
	 * with likeCount.
	 */
	private boolean isLiked, isFaved;
	private int likeCount;
	private String title;

	private ImageView collection_show_cover;
	private TextView collection_show_content_title, collection_show_content_excerpt, collection_show_content_read;
	private TextView collection_show_content_like_text, collection_show_fav_btn_text;
	private ListView collection_catalog_list;
	/**
	 * Filled only by ShowCollectionTask and read by the catalogue adapter and the item click, so
	 * list positions match its indices.
	 */
	private final ArrayList<CollectionDataInfo> mArticles = new ArrayList<CollectionDataInfo>();
	private CatalogAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans_pie_collection_show);
		instance = this;
		mContext = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, collection_id stays 0 and is still sent in the request.
			collection_id = bundle.getInt("collection_id");
		}

		collection_show_cover = (ImageView) findViewById(R.id.collection_show_cover);
		collection_show_content_title = (TextView) findViewById(R.id.collection_show_content_title);
		collection_show_content_excerpt = (TextView) findViewById(R.id.collection_show_content_excerpt);
		collection_show_content_read = (TextView) findViewById(R.id.collection_show_content_read);
		collection_show_content_like_text = (TextView) findViewById(R.id.collection_show_content_like_text);
		collection_show_fav_btn_text = (TextView) findViewById(R.id.collection_show_fav_btn_text);
		collection_catalog_list = (ListView) findViewById(R.id.collection_catalog_list);
		mAdapter = new CatalogAdapter();
		collection_catalog_list.setAdapter(mAdapter);

		findViewById(R.id.collection_show_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.collection_show_like_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task receives the state from before the tap, so it knows whether to like or
				// unlike. Example: liked with 12 likes, a successful tap sets isLiked to false and
				// likeCount to 11.
				CollectionLikeTask likeTask = new CollectionLikeTask(mContext, collection_id, isLiked);
				likeTask.setOnResponseListener(new CollectionLikeTask.OnResponseListener() {
					@Override
					public void OnResponse(Boolean result) {
						if (result) {
							isLiked = !isLiked;
							likeCount += isLiked ? 1 : -1;
							refreshButtons();
						}
					}

					@Override
					public void OnError(String error) {
						Toast.makeText(mContext, getString(R.string.tips_operation_failed), Toast.LENGTH_SHORT).show();
					}
				});
				likeTask.taskExecute();
			}
		});
		findViewById(R.id.collection_show_fav_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 asks to favourite and 0 to unfavourite, chosen from the current state.
				FavCollectionTask favTask = new FavCollectionTask(mContext, collection_id, isFaved ? 0 : 1);
				favTask.setOnResponseListener(new FavCollectionTask.OnResponseListener() {
					@Override
					public void OnResponse(Boolean result) {
						// Favourite failures are silent: OnError shows nothing, unlike the like
						// button.
						if (result) {
							isFaved = !isFaved;
							refreshButtons();
						}
					}

					@Override
					public void OnError(String errorMsg) {
					}
				});
				favTask.taskExecute();
			}
		});
		// 点击目录里的文章：从这一篇开始，可以翻看整个合集
		collection_catalog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<Integer> idList = new ArrayList<Integer>();
				ArrayList<Integer> typeList = new ArrayList<Integer>();
				ArrayList<String> titleList = new ArrayList<String>();
				for (CollectionDataInfo info : mArticles) {
					// Every article is passed as textAndPhoto, whatever its real type. Parallel id
					// and title lists go with it, so the next screen can page through the whole
					// collection starting at the tapped position.
					idList.add(info.getArticle_id());
					typeList.add(ArticleTypeInfo.textAndPhoto);
					titleList.add(info.getTitle());
				}
				Bundle b = new Bundle();
				b.putInt("article_id", mArticles.get(position).getArticle_id());
				b.putInt("position", position);
				b.putIntegerArrayList("id_list", idList);
				b.putIntegerArrayList("type_list", typeList);
				b.putStringArrayList("title_list", titleList);
				Intent intent = new Intent(mContext, FansPieTabbedShowActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		// The load starts after all listeners are set. Until it finishes, the buttons act on the
		// default state: not liked, not faved, zero likes.
		new ShowCollectionTask().execute();
	}

	/** 在用户页关注或取消关注后，更新目录里这个作者的关注状态 */
	public void updateCollectionData(int userId, int friendship) {
		// Every catalogue row by the same author is updated, since one author may have several
		// articles here.
		for (CollectionDataInfo info : mArticles) {
			if (info.getAuthor_id() == userId) {
				info.setFriendship(friendship);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void refreshButtons() {
		// Example: liked with 7 likes shows 已赞 7, and not liked shows 赞 7.
		collection_show_content_like_text.setText((isLiked ? "已赞 " : "赞 ") + likeCount);
		collection_show_fav_btn_text.setText(getString(isFaved ? R.string.str_serial_faved : R.string.fav));
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private class ShowCollectionTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			// Returning null covers no connection, no reply, a false status and a parse error
			// alike; onPostExecute shows one message for all of them.
			if (!Helper.checkConnection(mContext)) {
				return null;
			}
			try {
				JSONObject jsonHttpBody = new JSONObject();
				// The collection id goes as JSON in the URL-encoded value parameter of a GET to
				// the group endpoint.
				jsonHttpBody.put("group_id", collection_id);
				SharedPreferences login_info = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				String cookie = login_info.getString("cookie", null);
				if (cookie != null) {
					HttpUtil.setHttpHead("Cookie", cookie);
				}
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + FansPieApiInfo.SHOW_GROUP_URL
						+ "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
				if (strResult != null) {
					JSONObject jsonObject = new JSONObject(strResult);
					// Only the result object is handed on; the status wrapper is dropped here.
					if (jsonObject.getBoolean("status")) {
						return jsonObject.getJSONObject("result");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				Toast.makeText(mContext, getString(R.string.cannot_get_article_list), Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				title = result.getString("title");
				collection_show_content_title.setText(title);
				// excerpt is optional and shows empty when absent, while title and the counts are
				// required. A missing required field sends control to the catch and skips the rest
				// of this method.
				collection_show_content_excerpt.setText(result.optString("excerpt"));
				collection_show_content_read.setText(getString(R.string.collection_read_count, result.getInt("read_count")));
				likeCount = result.getInt("like_count");
				isLiked = result.getBoolean("liked");
				isFaved = result.getBoolean("faved");
				refreshButtons();
				// The cover keeps its layout default when cover_image is null.
				if (!result.isNull("cover_image")) {
					ImageLoader.getInstance().displayImage(result.getString("cover_image"), collection_show_cover);
				}
				JSONArray articles = result.getJSONArray("article_list");
				// Clearing first means a repeated load replaces the catalogue instead of appending
				// to it.
				mArticles.clear();
				for (int i = 0; i < articles.length(); i++) {
					JSONObject json = articles.getJSONObject(i);
					CollectionDataInfo info = new CollectionDataInfo();
					info.setArticle_id(json.getInt("article_id"));
					info.setTitle(json.getString("title"));
					info.setAuthor_id(json.getInt("author_id"));
					info.setAuthor(json.getString("author"));
					info.setSex(json.getInt("gender"));
					info.setDate_time(json.getString("datetime"));
					info.setRead_count(json.getInt("read_count"));
					// friendship is stored per row so that updateCollectionData can change it
					// later without a reload.
					info.setFriendship(json.getInt("friendship"));
					mArticles.add(info);
				}
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class CatalogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mArticles.size();
		}

		@Override
		public Object getItem(int position) {
			return mArticles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field and the author click listener are set again on
			// each call; no value from an earlier row survives.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_sub_detail_item, parent, false);
			}
			final CollectionDataInfo info = mArticles.get(position);
			((TextView) convertView.findViewById(R.id.collection_sub_detail_title)).setText(info.getTitle());
			TextView author = (TextView) convertView.findViewById(R.id.collection_sub_detail_author);
			author.setText(info.getAuthor());
			// Gender 2 gets the female name colour, and any other value gets the male one.
			author.setTextColor(getResources().getColor(info.getSex() == 2 ? R.color.gender_female_name_color
					: R.color.gender_male_name_color));
			// 点作者进入他的用户页（可以在那里关注）
			author.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
					it.putExtra("user_id", info.getAuthor_id());
					startActivity(it);
				}
			});
			((TextView) convertView.findViewById(R.id.collection_sub_detail_date)).setText(info.getDate_time());
			((TextView) convertView.findViewById(R.id.collection_sub_detail_read_count)).setText(
					getString(R.string.collection_read_count, info.getRead_count()));
			// friendship: 0 互不关注, 1 对方关注我, 2 我关注对方, 3 互相关注
			((TextView) convertView.findViewById(R.id.collection_sub_detail_btn_follow_font)).setText(
					info.getFriendship() >= 2 ? R.string.collection_followed : R.string.collection_not_followed);
			return convertView;
		}
	}
}
