/*
 * Logs the user out in three steps. First, on the main thread, it clears local state: it wipes the
 * login and user preferences, turns off series update push, resets the application's login flags,
 * and finishes the current activity and any open person activity. Next, in the background, it
 * clears cached articles, drafts and the saved portrait, and posts to the logout API when online.
 * Finally, it asks home fragments and open pages to reload. Local state is cleared whether or not
 * the server call happens.
 */
package com.evlevel.fanspiedemo.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evlevel.fanspiedemo.app.FansPieLikeDetailActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPieTopicManagerListActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.io.File;

import org.json.JSONObject;

public class LogoutTask
{
	private static final String LOGOUT_URL = "/app/logout"; // The API of logout status
	/**
	 * Prefix joined to a category id to form the category value matched when deleting cached
	 * articles.
	 */
	private static final String NC_FLAG = "nc_";
	private MainTask mTask;
	private OnResponseListener mResponseListener;

	/**
	 * The context must be an Activity, since MainTask casts it; the cookie is sent with the logout
	 * request and may be null.
	 */
	public LogoutTask(Context context, String cookie)
	{
		mTask = new MainTask(context, cookie);
	}

	public void taskExecute()
	{
		if(mTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			mTask.execute();
		}
	}

	public void cancel(boolean b)
	{
		mTask.cancel(b);
	}

	public AsyncTask.Status getStatus()
	{
		return mTask.getStatus();
	}

	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	private class MainTask extends AsyncTask<String, Integer, Boolean>
	{
		private Context mContext;
		private String mCookie;
		private SharedPreferences localLoginSharedPreferences;
		private SharedPreferences localUserSharedPreferences;
		private SharedPreferences localAppSettingsSharedPreferences;
		private MyApplication myApplication;

		public MainTask(Context context, String cookie)
		{
			mContext = context;
			mCookie = cookie;

			// All three preference files and the application are resolved here, so a context that
			// is not an Activity fails with ClassCastException before any state is cleared.
			localLoginSharedPreferences = mContext.getSharedPreferences("login_info", mContext.MODE_PRIVATE);
			localUserSharedPreferences = mContext.getSharedPreferences("user_info", mContext.MODE_PRIVATE);
			localAppSettingsSharedPreferences = mContext.getSharedPreferences("app_settings", mContext.MODE_PRIVATE);
			myApplication = (MyApplication) ((Activity) mContext).getApplication();
		}

		@Override
		protected void onPreExecute()
		{
			// clear cache
			SharedPreferences.Editor editorLogin = localLoginSharedPreferences.edit();
			// commit writes synchronously, so the stored login cookie is gone before the
			// background step or any other task reads login_info.
			editorLogin.clear();
			editorLogin.commit();
			SharedPreferences.Editor editorUser = localUserSharedPreferences.edit();
			editorUser.clear();
			editorUser.commit();
			localAppSettingsSharedPreferences.edit().putBoolean("series_update_push_open", false).commit(); //退出后剧集更新通知关闭
			// Application-wide flags are reset so code that checks them sees a logged-out user
			// straight away.
			myApplication.setLogin(false);
			myApplication.setFinishedRegister(false);
			myApplication.setUserLevel(4);
			//退出之前，关闭个人信息窗口，不然在个人信息更新时会去请求返回未登陆的结果
			if(FansPiePersonActivity.instance != null)
				FansPiePersonActivity.instance.finish();
			((Activity) mContext).finish();    // Finish the current activity
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// create database for essay
			DBHelper dbHelper = new DBHelper(mContext,
					"DB_ArticleCache.db",
					" create table TBL_ArticleCache" + "(_id integer primary key AUTOINCREMENT, category integer, id integer, title text, excerpt text, featured_image text, author text, author_avatar text, comment_count integer, like_count integer, read_count integer, datetime text, type integer, hot text, author_gender integer, author_rank integer, latest_date text, latest_sub integer)",
					"TBL_ArticleCache",
					DataBaseInfo.DB_ArticleCache_Ver);

			// Each DBHelper is given a file name, a create statement, a table name and a version.
			DBHelper ncDraft_dbHelper = new DBHelper(
					mContext,
					"DB_DraftNc.db",
					" create table TBL_DraftNc" + "(_id integer primary key AUTOINCREMENT, id integer, type integer, content text, color integer, size text)",
					"TBL_DraftNc",
					DataBaseInfo.DB_DraftNc_Ver);

			DBHelper text_photo_draft_dbHelper = new DBHelper(
					mContext,
					"DB_DraftTextPhoto.db",
					" create table TBL_DraftTextPhoto" + "(_id integer primary key AUTOINCREMENT, id integer, type integer, content text)",
					"TBL_DraftTextPhoto",
					DataBaseInfo.DB_DraftTextPhoto_Ver);

			DBHelper expressionStore_dbHelper = new DBHelper(mContext, "DB_ExpStore.db",
					" create table TBL_ExpStore" + "(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)",
					"TBL_ExpStore",
					DataBaseInfo.DB_ExpStore_Ver);

			DBHelper expressionSaved_dbHelper = new DBHelper(mContext, "DB_ExpSaved.db",
					" create table TBL_ExpSaved" + "(_id integer primary key AUTOINCREMENT, exp_id integer, version integer)",
					"TBL_ExpSaved",
					DataBaseInfo.DB_ExpSaved_Ver);

			// delete the draft of notification broadcast
			dbHelper.delete(
					"TBL_ArticleCache",
					"category" + " = ?",
					new String[]{NC_FLAG + String.valueOf(-1)});

			// The article cache delete above matches category "nc_-1", which is NC_FLAG plus -1;
			// the two draft tables are then passed to delete with only the table name.
			ncDraft_dbHelper.delete(
					"TBL_DraftNc"
			);

			text_photo_draft_dbHelper.delete(
					"TBL_DraftTextPhoto"
			);

			// delete profile picture from external disk
			File profilePictureFile = mContext.getExternalFilesDir(Base.downloadDir(2));
			if (profilePictureFile != null) {
				FileUtil.deleteFile(profilePictureFile.getPath() + "/portrait.jpg");
			}

			// The local cleanup above runs even offline; only the server call depends on the
			// connection.
			if(Helper.checkConnection(mContext))
			{
				JSONObject jsonHttpBody = new JSONObject();
				if(mCookie != null) HttpUtil.setHttpHead("Cookie", mCookie);
				HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");

				// The body is an empty JSON object, sent as value=%7B%7D; the reply is ignored, so
				// a failed request still leaves the user logged out locally.
				HttpUtil.getStringFromUrl(Base.getRootUrl() + LOGOUT_URL, "value=" + Uri.encode(jsonHttpBody.toString()), "POST");
			}

			// The Boolean result is never set, so onPostExecute always receives null.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean)
		{
			//退出之后，相关碎片视图全部更新
			int[] fragments = new int[]{103, 104, 109, 102};
			// Broadcasts to the home screen with the fragment ids to refresh, passed through as
			// listed.
			Intent intent = new Intent("com.evlevel.fanspiedemo.app.HomeRefresh");
			Bundle bl = new Bundle();
			bl.putIntArray("fragment", fragments);
			intent.putExtras(bl);
			mContext.sendBroadcast(intent);
			//事件页收到请求后刷新数据
			if(FansPieLikeDetailActivity.instance != null)
			{
				intent = new Intent("com.evlevel.fanspiedemo.app.likeDetail");
				mContext.sendBroadcast(intent);
			}
			if(FansPieTopicManagerListActivity.instance != null)
				FansPieTopicManagerListActivity.instance.refreshData();//即时更新文集和系列列表
		}
	}

	public interface OnResponseListener
	{
		void OnResponse(Boolean result);

		void OnError(String errorMsg);
	}
}
