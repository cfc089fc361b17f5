/*
 * Lets an author pick more of their own articles to append to an album. onCreate reads the album
 * id and its current article ids from the extras. GetMyArticleTask then fetches the user's
 * articles, drops those already in the album and fills a multiple-choice list. The done action
 * appends the checked ids after the existing ones and posts the whole list through
 * ModifySerialSubPostTask. On success this screen closes and the open author album screen is
 * recreated to show the change.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.task.ModifySerialSubPostTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从我的作品中选择文章加入专辑
 */
public class FansPieChooseFromMySerialsActivity extends Activity {

	private static final String LIST_MY_ARTICLE_URL = "/app/list_my_article";

	private int serial_id;
	private ArrayList<Integer> article_list;
	/**
	 * mListId and mListTitle are parallel and kept in list order, so checked list position i maps
	 * to mListId.get(i).
	 */
	private ArrayList<Integer> mListId = new ArrayList<Integer>();
	private ArrayList<String> mListTitle = new ArrayList<String>();
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_choose_from_my_serials);

		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			actionbar.setTitle("从我的作品中选择");
		}

		Bundle bundle = getIntent().getExtras();
		serial_id = bundle.getInt("serial_id");
		article_list = bundle.getIntegerArrayList("article_list");

		mListView = (ListView) findViewById(R.id.choose_serial_sub_list_view);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		new GetMyArticleTask(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fans_pie_choose_from_my_serials, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_done:
			// 选中的文章接在专辑原有文章之后
			ArrayList<Integer> newList = new ArrayList<Integer>(article_list);
			SparseBooleanArray checked = mListView.getCheckedItemPositions();
			for (int i = 0; i < mListId.size(); i++) {
				if (checked.get(i)) {
					newList.add(mListId.get(i));
				}
			}
			// When nothing is checked the list keeps its size. Example: album [5, 9] with offered
			// ids [11, 12, 13] and positions 0 and 2 checked gives [5, 9, 11, 13]; its size
			// differs from 2, so it is posted.
			if (newList.size() == article_list.size()) {
				Toast.makeText(this, "还没有选择文章哦", Toast.LENGTH_SHORT).show();
				return true;
			}
			ModifySerialSubPostTask task = new ModifySerialSubPostTask(this, serial_id, newList);
			task.setOnResponseListener(new ModifySerialSubPostTask.OnResponseListener() {
				@Override
				public void OnResponse(Boolean result) {
					if (result) {
						finish();
						// The static instance is null or finishing when the author screen is gone,
						// and then there is nothing to refresh.
						if (FansPieSerialForAuthorActivity.instance != null && !FansPieSerialForAuthorActivity.instance.isFinishing()) {
							FansPieSerialForAuthorActivity.instance.recreate();
						}
					}
				}

				@Override
				public void OnError(String errorMsg) {
				}
			});
			task.taskExecute();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class GetMyArticleTask extends AsyncTask<String, Integer, Boolean> {
		private Context mContext;

		private GetMyArticleTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (!Helper.checkConnection(mContext)) {
				return false;
			}
			try {
				JSONObject jsonHttpBody = new JSONObject();
				// The query asks for page 0 of a fixed category, sent as JSON in the URL-encoded
				// value parameter of a GET.
				jsonHttpBody.put("page", 0);
				jsonHttpBody.put("category", new JSONArray().put(76));
				SharedPreferences settings = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
				String cookie = settings.getString("cookie", null);
				if (cookie != null) {
					HttpUtil.setHttpHead("Cookie", cookie);
				}
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + LIST_MY_ARTICLE_URL
						+ "?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
				if (strResult == null) {
					return false;
				}
				JSONObject jsonObject = new JSONObject(strResult);
				// A reply whose status is false counts as failure, as do no reply at all and JSON
				// that does not parse.
				if (!jsonObject.getBoolean("status")) {
					return false;
				}
				JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonArticle = jsonArray.getJSONObject(i);
					int id = jsonArticle.getInt("id");
					// 已在专辑中的文章不再列出
					if (!article_list.contains(id)) {
						mListId.add(id);
						// A null title becomes an empty row label, so the rows stay aligned with
						// mListId.
						mListTitle.add(jsonArticle.isNull("title") ? "" : jsonArticle.getString("title"));
					}
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(mContext, "无法取得内容...", Toast.LENGTH_SHORT).show();
			}
			// The adapter is set even after a failure, so the list shows whatever rows were
			// collected, possibly none.
			mListView.setAdapter(new ArrayAdapter<String>(mContext,
					R.layout.activity_choose_from_my_serials_list_item, mListTitle));
		}
	}
}
