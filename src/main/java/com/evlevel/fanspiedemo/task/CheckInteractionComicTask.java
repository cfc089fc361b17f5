/*
 * Fetches the interaction state of a comic by id and passes an InteractionInfo with its image
 * elements to a listener. The wrapper owns one MainTask, which it can start, cancel and report the
 * status of. doInBackground sends a GET with the comic id and attaches the login_info cookie. It
 * turns the reply into an InteractionInfo, or into null when the server reports status 0.
 * onPostExecute calls OnResponse only for a non-null result, so a null result produces no callback
 * at all.
 */
package com.evlevel.fanspiedemo.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevel.fanspiedemo.data.InteractionImage;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInteractionComicTask
{
	private OnResponseListener mResponseListener;
	private MainTask mTask;
	
	public CheckInteractionComicTask(Context context, int comicId){
		mTask = new MainTask(context, comicId);
	}
	
	public void taskExecute(){
		if (mTask.getStatus()!=AsyncTask.Status.RUNNING)
			mTask.execute();
	}
	
	/**
	 * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener is not
	 * notified.
	 */
	public void cancel(boolean mayInterruptIfRunning){
		mTask.cancel(mayInterruptIfRunning);
	}
	
	/**
	 * @param listener Set listener to this task.
	 * @see InteractionInfo
	 */
	public void setOnResponseListener(OnResponseListener listener)
	{
		mResponseListener = listener;
	}

	/**
	 * @return the status of this task
	 * @see AsyncTask
	 */	
	public AsyncTask.Status getTaskStatus() 
	{
		// FINISHED is reported when no task exists.
		return mTask != null ? mTask.getStatus() : AsyncTask.Status.FINISHED;
	}
	
	public interface OnResponseListener
	{
		void OnResponse(InteractionInfo interactionInfo);
		void OnError(String errorMessage);
	}
	
	private class MainTask extends AsyncTask<String, Integer, InteractionInfo>
	{
		private Context mContext;
		private String errorMsg;
		private int mComicId;
		
		private MainTask(Context context, int comicId){
			this.mContext = context;
			this.mComicId = comicId;
		}

		@Override
		protected InteractionInfo doInBackground(String... arg) {
			// This starts as an empty object, so an offline run still delivers a blank
			// InteractionInfo to the listener.
			InteractionInfo interactionInfo = new InteractionInfo();
			if (Helper.checkConnection(mContext)){
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("comic_id", mComicId);
					SharedPreferences localSharedPreferences=mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie=localSharedPreferences.getString("cookie", null);
					if (cookie != null){
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					 
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/check_interact_comic?value=" + Uri.encode((jsonHttpBody.toString())), null, "GET");
					// A null response returns null, which suppresses the callback.
					if (strResult == null)
						return null;
					JSONObject jsonObject = new JSONObject(strResult);
					if (jsonObject.getBoolean("status")){
						JSONObject jsonResult = jsonObject.getJSONObject("result");
						// A status of 0, or a missing status, marks the comic as not interactive
						// and nulls the result.
						int status = jsonResult.isNull("status")? 0:jsonResult.getInt("status");
						if (status == 0)
							interactionInfo = null;
						else{
							interactionInfo.setStatus(jsonResult.isNull("status")? 0:jsonResult.getInt("status"));
							interactionInfo.setComicId(jsonResult.isNull("comic_id")? 0:jsonResult.getInt("comic_id"));
							// The server's has field fills count and join fills isJoin, each
							// defaulting to 0.
							interactionInfo.setCount(jsonResult.isNull("has")? 0:jsonResult.getInt("has"));
							interactionInfo.setIsJoin(jsonResult.isNull("join")? 0:jsonResult.getInt("join"));
							interactionInfo.setFrame(jsonResult.isNull("frame")? "":jsonResult.getString("frame"));
							interactionInfo.setWidth(jsonResult.isNull("width")? 0:jsonResult.getInt("width"));
							interactionInfo.setHeight(jsonResult.isNull("height")? 0:jsonResult.getInt("height"));
							interactionInfo.setBanner_url(jsonResult.isNull("banner")? "":jsonResult.getString("banner"));
							interactionInfo.setTitle(jsonResult.isNull("name")? "":jsonResult.getString("name"));
							// getJSONArray throws JSONException when the key is absent. The catch
							// then returns the object with its scalar fields set and no image
							// list.
							JSONArray images = jsonResult.getJSONArray("elememnt_list");
							if (images!=null){
								// The LinkedList keeps the server's element order.
								List<InteractionImage> imageList = new LinkedList<InteractionImage>();
								for (int i = 0; i < images.length(); i++){
									JSONObject jsonImage = images.getJSONObject(i);
									InteractionImage image = new InteractionImage();
									// is_model is an int, and any non-zero value means true.
									image.setIsModel(jsonImage.isNull("is_model")? false:jsonImage.getInt("is_model")!=0);
									image.setPath(jsonImage.isNull("path")? "":jsonImage.getString("path"));
									image.setWidth(jsonImage.isNull("width")? 0:jsonImage.getInt("width"));
									image.setHeight(jsonImage.isNull("height")? 0:jsonImage.getInt("height"));
									imageList.add(image);
								}
								interactionInfo.setImages(imageList);
							}
						}
					}else{
						// On a server error, the empty InteractionInfo created above is still
						// returned and delivered.
						JSONObject jsonError = jsonObject.getJSONObject("error");
						errorMsg = jsonError.getString("params");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return interactionInfo;
		}

		@Override
		protected void onPostExecute(InteractionInfo interactionInfo) {
			// A null result skips the listener, and OnError is never called from here.
			if (interactionInfo != null)
				mResponseListener.OnResponse(interactionInfo);
		}
	}
}
