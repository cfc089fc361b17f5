/*
 * Fetches the interact-comic comments for an article and comment id, and hands them to a listener
 * as a list of CommentsInfo. The wrapper owns one private AsyncTask. doInBackground GETs the
 * endpoint with URL-encoded JSON, and when "status" is true it maps each element of the "result"
 * array into a CommentsInfo. Failures do not raise errors. No connection, a null response or a
 * false status give an empty list. A JSONException part way through the array returns the comments
 * parsed before it.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInteractComicCommentTask {

	private MainTask mTask;
	private Context mContext;
	private OnResponseListener mResponseListener;

	public GetInteractComicCommentTask(Context context, int article_id, int comment_id) {
		mContext = context;
		mTask = new MainTask(context, article_id, comment_id);
	}

	public void taskExecute() {
		// Guards only against re-entry while running; a finished AsyncTask instance cannot be
		// executed again.
		if (mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask.execute();
		}
	}

	public void cancel(boolean b) {
		// The flag is AsyncTask's mayInterruptIfRunning. A cancelled AsyncTask runs onCancelled
		// instead of onPostExecute, so the listener is not called.
		mTask.cancel(b);
	}

	public AsyncTask.Status getStatus() {
		// Lets callers check whether the load is pending, running or finished before starting or
		// cancelling.
		return mTask.getStatus();
	}

	public void setOnResponseListener(OnResponseListener listener) {
		this.mResponseListener = listener;
	}

	private class MainTask extends AsyncTask<String, Integer, List<CommentsInfo>> {
		private int mArticleId = 0;
		private int mCommentId = 0;
		private Context mContext;

		private MainTask(Context context, int article_id, int comment_id) {
			this.mContext = context;
			this.mArticleId = article_id;
			this.mCommentId = comment_id;
		}

		@Override
		protected List<CommentsInfo> doInBackground(String... params) {
			// Created outside the try block so that items added before a JSONException are still
			// returned.
			List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
			boolean isNetworkAvailable = Helper.checkConnection(mContext);
			try {
				boolean status = false;
				if (isNetworkAvailable) {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", mArticleId);
					jsonHttpBody.put("comment_id", mCommentId);
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()
							+ "/app/list_interact_comic_comment?value=" + Uri.encode(jsonHttpBody.toString()), null,
							"GET");
					JSONObject jsonObject = null;
					// A null response is replaced by {"status":false}, so it falls through the
					// same branch as a server-side failure.
					if (strResult == null) {
						jsonObject = new JSONObject();
						jsonObject.put("status", false);
						status = false;
					} else {
						jsonObject = new JSONObject(strResult);
						status = jsonObject.getBoolean("status");
					}
					if (status) {
						// Throws if "result" is missing or is not an array; the exception is
						// caught and the list is returned empty.
						JSONArray reasonArray = jsonObject.getJSONArray("result");
						for (int j = 0; j < reasonArray.length(); ++j) {
							CommentsInfo commentsInfo = new CommentsInfo();
							JSONObject jsonComment = reasonArray.getJSONObject(j);
							// isNull is true for both an absent key and JSON null, so each field
							// falls back to "" or 0. A non-numeric "user_id" or "to_user_id" makes
							// getInt throw and ends the loop.
							commentsInfo.setComment_id(jsonComment.isNull("comment_id") ? "" : jsonComment
									.getString("comment_id"));
							commentsInfo.setAuthor_id(jsonComment.isNull("user_id") ? 0 : jsonComment.getInt("user_id"));
							commentsInfo.setComments_avatar_path(jsonComment.isNull("path_square") ? "" : jsonComment
									.getString("path_square"));
							commentsInfo.setComments_author(jsonComment.isNull("nickname") ? "" : jsonComment
									.getString("nickname"));
							commentsInfo.setComments_content(jsonComment.isNull("content") ? "" : jsonComment
									.getString("content"));
							commentsInfo.setComments_datetime(jsonComment.isNull("createtime") ? "" : jsonComment
									.getString("createtime"));
							commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment
									.getInt("to_user_id"));
							commentsInfo.setTo_UserName(jsonComment.isNull("to_nickname") ? "" : jsonComment
									.getString("to_nickname"));
							listComments.add(commentsInfo);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return listComments;
		}

		@Override
		protected void onPostExecute(List<CommentsInfo> result) {
			if (result != null) {
				// The list may be empty; OnError is not used, so an empty list stands for both "no
				// comments" and failure.
				mResponseListener.OnResponse(result);
			} else {
				Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public interface OnResponseListener {
		public void OnResponse(List<CommentsInfo> comments);

		public void OnError(String errorMsg);

	}

}
