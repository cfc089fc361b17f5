/*
 * Lets the user follow another user by tapping one of up to six reason buttons, or follows at once
 * when no reasons are stored. The constructor reads a JSON array of reasons from the app_settings
 * preferences a single time. showDialog either shows the dialog, fills the buttons from that array
 * and wires their clicks, or skips straight to the request. Every path ends in AddFollow, which
 * runs a GetAddFriendTask and passes its result to the registered OnResponseListener before
 * dismissing the dialog.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.task.GetAddFriendTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowReasonDialog {
	/**
	 * User to follow; showDialog sets it before any request is built, and both AddFollow methods
	 * read it.
	 */
	private int mUserID;
	private Context mContext;
	private AlertDialog mDialog;
	private Window mWindow;
	private TextView follow_reason_title;
	private TextView follow_reason_btn_one;
	private TextView follow_reason_btn_two;
	private TextView follow_reason_btn_three;
	private TextView follow_reason_btn_four;
	private TextView follow_reason_btn_five;
	private TextView follow_reason_btn_six;
	private SharedPreferences mSettingSP;
	/**
	 * Raw JSON array text, read only in the constructor, so later changes to the stored preference
	 * do not reach this instance.
	 */
	private String mReasons;

	/**
	 * Receives every follow result; it must be set before a result arrives, because the task
	 * callbacks call it directly.
	 */
	private OnResponseListener mResponseListener;

	/**
	 * Outcome of a follow request, passed on unchanged from GetAddFriendTask.
	 */
	public interface OnResponseListener {
		public void OnResponse(Boolean status);

		public void OnError(String error);
	}

	public FollowReasonDialog(Context context) {

		this.mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The back key cannot cancel the dialog, yet a touch outside it still closes it because of
		// the setCanceledOnTouchOutside call below.
		builder.setCancelable(false);
		mDialog = builder.create();
		mWindow = mDialog.getWindow();// 得到对话框
		mDialog.setCanceledOnTouchOutside(true);
		
		mSettingSP = mContext.getSharedPreferences("app_settings",
				mContext.MODE_PRIVATE);
		mReasons = mSettingSP.getString("Reasons","");
	}

	public void showDialog(int userID) {
		// The dialog only appears when reasons were stored; with an empty string the follow is
		// sent at once with reason 0 and no UI is shown.
		if(!(mDialog==null)&&!TextUtils.isEmpty(mReasons))
		{
			mDialog.show();
			// The layout is set on the window after show(), replacing the default AlertDialog
			// content; the views looked up in initDialog come from this layout.
			mWindow.setContentView(R.layout.follow_reason_dialog);
			mWindow.setWindowAnimations(R.style.followDialogAnimation);// 设置窗口弹出动画
			
			// Stored before initDialog so the click handlers build the request for this user.
			mUserID=userID;
			initDialog();

		}else{
			mUserID=userID;
			AddFollow();
		}
	}

	private void initDialog() {
		follow_reason_title = (TextView) mWindow
				.findViewById(R.id.follow_reason_title);
		follow_reason_btn_one = (TextView) mWindow
				.findViewById(R.id.follow_reason_btn_one);
		follow_reason_btn_two = (TextView) mWindow
				.findViewById(R.id.follow_reason_btn_two);
		follow_reason_btn_three = (TextView) mWindow
				.findViewById(R.id.follow_reason_btn_three);
		follow_reason_btn_four = (TextView) mWindow
				.findViewById(R.id.follow_reason_btn_four);
		follow_reason_btn_five = (TextView) mWindow
				.findViewById(R.id.follow_reason_btn_five);
		follow_reason_btn_six = (TextView) mWindow
				.findViewById(R.id.follow_reason_btn_six);
		// Order matters: the views must be found first, the content fills those views, and the
		// listeners read the tags that the content step sets.
		setButtonFontType();
		setDialogContent();
		setButtonClickListener();
	}

	private void setButtonFontType() {
		// The font file is loaded from assets again each time the dialog is shown.
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/FZKATJW.TTF");
		follow_reason_title.setTypeface(typeFace);
		follow_reason_btn_one.setTypeface(typeFace);
		follow_reason_btn_two.setTypeface(typeFace);
		follow_reason_btn_three.setTypeface(typeFace);
		follow_reason_btn_four.setTypeface(typeFace);
		follow_reason_btn_five.setTypeface(typeFace);
		follow_reason_btn_six.setTypeface(typeFace);
	}

	private void setDialogContent() {
		if (!TextUtils.isEmpty(mReasons)) {
			try {
				JSONArray reasonArray = new JSONArray(mReasons);
				// Entries map to buttons by index, so only the first six are shown; with three
				// entries, buttons one to three are filled and the rest keep their layout text and
				// no tag.
				for (int i = 0; i < reasonArray.length(); i++) {
					JSONObject reasonObj = reasonArray.getJSONObject(i);
					// A missing or null id becomes 0, the same reason that is sent when no reason
					// is chosen.
					int reasonID = reasonObj.isNull("id") ? 0 : reasonObj.getInt("id");
					String reasonContent = reasonObj.isNull("content") ? "" 
							: reasonObj.getString("content");
					switch (i) {
					case 0:
						follow_reason_btn_one.setTag(reasonID);
						follow_reason_btn_one.setText(reasonContent);
						break;
					case 1:
						follow_reason_btn_two.setTag(reasonID);
						follow_reason_btn_two.setText(reasonContent);
						break;
					case 2:
						follow_reason_btn_three.setTag(reasonID);
						follow_reason_btn_three.setText(reasonContent);
						break;
					case 3:
						follow_reason_btn_four.setTag(reasonID);
						follow_reason_btn_four.setText(reasonContent);
						break;
					case 4:
						follow_reason_btn_five.setTag(reasonID);
						follow_reason_btn_five.setText(reasonContent);
						break;
					case 5:
						follow_reason_btn_six.setTag(reasonID);
						follow_reason_btn_six.setText(reasonContent);
						break;
					}
				}
			} catch (JSONException e) {
				// A parse failure is only logged; buttons filled before the bad entry keep their
				// values.
				e.printStackTrace();
			}
		}
	}

	private void setButtonClickListener() {
		follow_reason_btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the Integer set in setDialogContent; an untagged button sends
				// reason 0.
				AddFollow(follow_reason_btn_one.getTag() == null ? 0 : Integer
						.parseInt(follow_reason_btn_one.getTag().toString()));
			}
		});
		follow_reason_btn_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFollow(follow_reason_btn_two.getTag() == null ? 0 : Integer
						.parseInt(follow_reason_btn_two.getTag().toString()));
			}
		});
		follow_reason_btn_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFollow(follow_reason_btn_three.getTag() == null ? 0 : Integer
						.parseInt(follow_reason_btn_three.getTag().toString()));
			}
		});
		follow_reason_btn_four.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFollow(follow_reason_btn_four.getTag() == null ? 0 : Integer
						.parseInt(follow_reason_btn_four.getTag().toString()));
			}
		});
		follow_reason_btn_five.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFollow(follow_reason_btn_five.getTag() == null ? 0 : Integer
						.parseInt(follow_reason_btn_five.getTag().toString()));
			}
		});
		follow_reason_btn_six.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFollow(follow_reason_btn_six.getTag() == null ? 0 : Integer
						.parseInt(follow_reason_btn_six.getTag().toString()));
			}
		});
	}

	/**
	 * Both callbacks forward to mResponseListener first and then dismiss the dialog, so the dialog
	 * stays open until the request answers.
	 */
	private void AddFollow(int reasonID) {
		GetAddFriendTask mAddFollowTask = new GetAddFriendTask(
				mContext, this.mUserID, 1, reasonID);

		mAddFollowTask
				.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {

					@Override
					public void OnResponse(Boolean status) {
						mResponseListener.OnResponse(status);
						mDialog.dismiss();
					}

					@Override
					public void OnError(String error) {
						mResponseListener.OnError(error);
						mDialog.dismiss();
					}
				});
		mAddFollowTask.taskExecute();
	}
	/**
	 * Same request with reason 0, used when showDialog skipped the dialog because no reasons were
	 * stored.
	 */
	private void AddFollow() {
		GetAddFriendTask mAddFollowTask = new GetAddFriendTask(
				mContext, this.mUserID, 1, 0);

		mAddFollowTask
				.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {

					@Override
					public void OnResponse(Boolean status) {
						mResponseListener.OnResponse(status);
						mDialog.dismiss();
					}

					@Override
					public void OnError(String error) {
						mResponseListener.OnError(error);
						mDialog.dismiss();
					}
				});
		mAddFollowTask.taskExecute();
	}

	public void setOnResponseListener(
			OnResponseListener mResponseListener) {
		this.mResponseListener = mResponseListener;
	}

	/**
	 * Closes the dialog from outside; a task that is already running still reports to the
	 * listener.
	 */
	public void dialogDismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
