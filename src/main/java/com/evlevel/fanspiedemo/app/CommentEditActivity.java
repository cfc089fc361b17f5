/*
 * A screen for writing an article comment or a reply, with the BQMM edit view, emoji keyboard and
 * send button. onCreate reads the article, comment and author extras, chooses the title from
 * authorId, and shows the soft keyboard after 500 ms. A checkbox switches between the emoji panel
 * and the soft keyboard. Keyboard visibility is inferred from the gap between the checkbox area
 * and the bottom of the root view, and the measured height is saved to size the emoji panel. On
 * send, publishComment turns the mixed content into text, runs its checks, starts
 * AddArticleCommentTask, and on response returns the CommentsInfo with result code 1.
 */
package com.evlevel.fanspiedemo.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentEditActivity extends FragmentActivity{

	private Context mContext;
	// 评论主题ID
	private int article_id;
	private int comment_id;
	private int author_id;
	private String author_name;
	private TextView mTitleLayoutBack;
	private MyApplication myApplication;
	
	private TextView mTitleText;
	private BQMMEditView mEditView;
	private BQMMKeyboard mKeyboard;
	/**
	 * Set in onCreate as well, so a send within 3000 ms of opening the screen is rejected as too
	 * frequent.
	 */
	private Long preCommentTime;
	private BQMM bqmmsdk;
	private RelativeLayout mOpenArea;
	private BQMMSendButton mSendButton;
	private CheckBox mOpenBox;
	private View mRootView;
	/**
	 * The bottom of the root view's visible rect, filled in on the first window focus. It stays 0
	 * until then, which makes getDistanceFromInputToBottom negative and both keyboards read as
	 * hidden.
	 */
	private int mScreenHeight;

	/**
	 * A gap in pixels below the checkbox area larger than this is taken as a keyboard being on
	 * screen.
	 */
	private final int DISTANCE_SLOP = 180;
	private final String LAST_KEYBOARD_HEIGHT = "last_keyboard_height";
	/**
	 * Set when the checkbox asks for the emoji panel while the soft keyboard is up. The pre-draw
	 * listener shows the panel only once the soft keyboard has gone.
	 */
	private boolean mPendingShowPlaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bqmm_comment_edit);

		myApplication = (MyApplication) getApplication();

		mContext = this;
		
		initView();
		
		// 接收上一个页面传来的参数
		Bundle bundle = getIntent().getExtras();  
	    if(bundle!=null){  
	    	article_id = bundle.getInt("articleId");  
	    	comment_id = bundle.getInt("commentId",0);  
	    	author_id = bundle.getInt("authorId",0);  
	    	author_name = bundle.getString("authorName","");  
	    }

		// An authorId of 0, the default, means a new comment rather than a reply.
		if (author_id != 0){
			mTitleText.setText("回复评论");
			mEditView.setHint("回复 " + author_name + ":");
		}
		else
			mTitleText.setText("发表评论");
		Log.i("commentdev", "articleId:"+article_id);
		preCommentTime = System.currentTimeMillis();

		hideBqmmKeyboard();
		
		// The soft keyboard is requested 500 ms after creation, on the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showSoftInput(mEditView);
					}
				});
			}
		}, 500);
	}

	private void initView() {

		mTitleText = (TextView) findViewById(R.id.titleLayout_name);
		mTitleLayoutBack = (TextView) findViewById(R.id.titleLayout_back);
		mTitleLayoutBack.setVisibility(View.VISIBLE);
		
		mEditView = (BQMMEditView) findViewById(R.id.comment_editview);
		mKeyboard = (BQMMKeyboard) findViewById(R.id.comment_keyboard);
		mSendButton = (BQMMSendButton) findViewById(R.id.comment_sendbutton);
		mSendButton.setVisibility(View.VISIBLE);
		
		mOpenBox = (CheckBox) findViewById(R.id.comment_checkbox);
		mOpenArea = (RelativeLayout) findViewById(R.id.comment_checkbox_area);
		mRootView = findViewById(R.id.comment_rootview);
		
		// Starts disabled; the watcher from getTextWatcher enables it once the field has any text.
		mSendButton.setEnabled(false);
		mEditView.addTextChangedListener(getTextWatcher());

		mEditView.setBQMMEditViewFaceSize(1, 60);
		mEditView.setBQMMEditViewEmojiSize(1, 30);

		initBQMMSDK();
		
		mTitleLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Length limit: each bracket token adds 2 to the text length. For example, "ab[smile]"
		// counts 9 + 2 = 11. Over 512, the text that the edit put in is cut out again.
		mEditView.addTextChangedListener(new TextWatcher() {
			
			// beforeTextChanged stores the range the pending edit inserts (start to start +
			// after), so afterTextChanged can delete exactly that inserted text.
			int start = 0, end = 0, num=0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				this.start = start;
				end = start + after;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				num = getEmojiNum(s.toString());
			
				if ( s.length() + num * 2 > 512){
					Toast.makeText(mContext, "评论长度过长", Toast.LENGTH_SHORT).show();
					// The delete fires the watchers again; that change inserts nothing (after is
					// 0), so start equals end for the nested pass.
					s.delete(start, end);
				}
			}
		});
	}
	
	/** 初始化BQMM 键盘，表情包管理控件*/
	private void initBQMMSDK() {
		// The SDK singleton must be bound to the edit view, keyboard and send button before
		// load().
		bqmmsdk = BQMM.getInstance();
		bqmmsdk.setEditView(mEditView);
		bqmmsdk.setKeyboard(mKeyboard);
		bqmmsdk.setSendButton(mSendButton);
		bqmmsdk.setBQMMSDKMode(false);
		bqmmsdk.load();

		mEditView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field unchecks the toggle. Returning false lets the edit view
				// still handle the touch itself.
				mOpenBox.setChecked(false);
				return false;
			}
		});

		// 实现IBqmmSendMessageListener接口并监听返回值
		bqmmsdk.setBqmmSendMsgListener(new IBqmmSendMessageListener() {

			@Override
			public void onSendMixedMessage(List<Object> messageContent, boolean isMixedMessage) {
				publishComment(messageContent);
				
			}

			@Override
			public void onSendFace(Emoji face) {

			}
		});

		// 初始化键盘高度
		int defaultHeight = DensityUtils.dip2px(CommentEditActivity.this, 250);
		// Uses the last height saved by the pre-draw listener, or 250 dp on first use.
		int height = getPreferences(Context.MODE_PRIVATE).getInt(LAST_KEYBOARD_HEIGHT, defaultHeight);
		ViewGroup.LayoutParams params = mKeyboard.getLayoutParams();
		if(params!=null){
			params.height = height;
			mKeyboard.setLayoutParams(params);
		}

		// Any handled case returns false, which cancels the current frame so the layout is redrawn
		// with the new state. With the flag set and the soft keyboard up, the measured gap is
		// saved as the panel height when it is above the slop and has changed. Once the soft
		// keyboard is gone, the panel is shown and the flag is cleared. If both keyboards are
		// visible, the emoji panel is hidden.
		mEditView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onPreDraw() {
				if (mPendingShowPlaceHolder) {

					// 显示键盘时，保存键盘高度
					if (isKeyboardVisible()) {
						ViewGroup.LayoutParams params = mKeyboard.getLayoutParams();
						int distance = getDistanceFromInputToBottom();

						if (distance > DISTANCE_SLOP && distance != params.height) {
							params.height = distance;
							mKeyboard.setLayoutParams(params);
							getPreferences(Context.MODE_PRIVATE).edit().putInt(LAST_KEYBOARD_HEIGHT, distance).apply();
						}
					} else {
						showBqmmKeyboard();
						mPendingShowPlaceHolder = false;
					}
				} else if (isBqmmKeyboardVisible() && isKeyboardVisible()) {
					hideBqmmKeyboard();
				} else {
					return true;
				}
				return false;
			}
		});

		// 切换键盘状态
		mOpenBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If the panel is showing, the toggle switches to the soft keyboard. If the soft
				// keyboard is up, it is hidden and the panel follows on a later pre-draw. If
				// neither is showing, the panel opens directly.
				if (isBqmmKeyboardVisible()) {
					showSoftInput(mEditView);
				} else if (isKeyboardVisible()) {
					mPendingShowPlaceHolder = true;
					hideSoftInput(mEditView);
				} else {
					showBqmmKeyboard();
				}
			}
		});
	}
	
	/**
	 * Closes whichever input is showing, checking the emoji panel first.
	 */
	private void closebroad(){
		if (isBqmmKeyboardVisible()) {
			hideBqmmKeyboard();
		} else if (isKeyboardVisible()) {
			hideSoftInput(mEditView);
		}
	}
	
	private boolean isKeyboardVisible() {
		// With the panel hidden, any gap over 180 counts as the soft keyboard; for example, a
		// screen height of 1920 and an input bottom of 1000 give 920, so it counts. With a 700 px
		// panel showing, the gap must exceed 880.
		return (getDistanceFromInputToBottom() > DISTANCE_SLOP && !isBqmmKeyboardVisible()) || (getDistanceFromInputToBottom() > mKeyboard.getHeight() + DISTANCE_SLOP && isBqmmKeyboardVisible());
	}
	
	private void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		systemService.showSoftInput(view, 0);
	}
	
	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// 获得屏幕高度
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && mScreenHeight <= 0) {
			// Uses the shared tmp Rect, which getInputBottom also overwrites; it is created with
			// the instance, before any of these callbacks run.
			mRootView.getGlobalVisibleRect(tmp);
			mScreenHeight = tmp.bottom;
		}
	}

	private void showBqmmKeyboard() {
		mKeyboard.showKeyboard();
	}

	private void hideBqmmKeyboard() {
		mKeyboard.hideKeyboard();
	}

	private boolean isBqmmKeyboardVisible() {
		return mKeyboard.isKeyboardVisible();
	}

	private int getDistanceFromInputToBottom() {
		return mScreenHeight - getInputBottom();
	}

	private Rect tmp = new Rect();

	private int getInputBottom() {
		mOpenArea.getGlobalVisibleRect(tmp);
		return tmp.bottom;
	}

	private TextWatcher getTextWatcher() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The send button is enabled only while the field is non-empty.
				if (!arg0.toString().equals("")) {
					mSendButton.setEnabled(true);
				} else {
					mSendButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};

	}
	
	@Override
	protected void onDestroy() {
		// Releases the SDK before the activity is torn down.
		bqmmsdk.destory();
		super.onDestroy();
	}

	/**
	 * 发布一个贴子评论.
	 */
	private void publishComment(List<Object> messageContent) {
		// Guests and users who are not logged in get a toast and are sent to the login screen with
		// a return flag; nothing is sent.
		if (myApplication.isLogin() == false || myApplication.isVisitor() == true) {
			Toast.makeText(mContext, R.string.tips_login_to_reply, Toast.LENGTH_SHORT).show();

			Bundle bundle = new Bundle();
			bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
			Intent intent = new Intent(mContext, FansPieLoginActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			return;
		}

		Long nowTime = System.currentTimeMillis();
		String content = getStringMixedMessageData(messageContent).toString();

		Log.i("commentdev", "contentLength:"+content.length());

		if (content.length() == 0) {
			Toast.makeText(mContext, R.string.tips_input_is_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		
		// This checks the serialized text, where each emoji is a "[n,code]" token, so its length
		// differs from the estimate used while typing.
		if (content.length() > 512) {
			Toast.makeText(mContext, "评论长度过长", Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, a send 2500 ms after the previous one is refused. Because preCommentTime is
		// updated only after a task starts, refused attempts do not restart the 3000 ms window.
		if (nowTime - preCommentTime < 3000) {
			Toast.makeText(mContext, R.string.tips_input_is_frequently, Toast.LENGTH_SHORT).show();
			return;
		}

		AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(mContext, article_id, comment_id, author_id, content);
		addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
		addArticleCommentTask.taskExecute();

		preCommentTime = nowTime;

		{
			// 评论帖子统计
			TCAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
			MobclickAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
			return;
		}
	}

	private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {

		@Override
		public void OnResponse(CommentsInfo commentsInfo) {
			Intent intent = new Intent();   
	        intent.putExtra("commentsInfo", commentsInfo);
	        // The caller receives result code 1 with the new comment under "commentsInfo".
	        setResult(1, intent);   
			finish();
		}

		@Override
		public void OnError(String errorMsg) {

		}
	};
	
	/**
	 * Emoji objects become "[1,code]" when isEmoji() is true and "[2,code]" otherwise; any other
	 * item uses its toString. For example, ["hi", an emoji with code "ab"] gives "hi[1,ab]". An
	 * empty list gives "".
	 */
	public static String getStringMixedMessageData(List<Object> content) {
		StringBuffer sendMsg = new StringBuffer();
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof Emoji) {
				if (((Emoji) content.get(i)).isEmoji()) {
					sendMsg.append("[1," + ((Emoji) content.get(i)).getEmoCode() + "]");
				} else {
					sendMsg.append("[2," + ((Emoji) content.get(i)).getEmoCode() + "]");
				}
			} else {
				sendMsg.append(content.get(i).toString());
			}
		}
		return sendMsg.toString();
	}
	
	/**
	 * Counts non-overlapping bracketed word tokens. For example, "a[x][y_1]b" gives 2, while
	 * "[1,ab]" gives 0 because the comma is not a word character.
	 */
	public static int getEmojiNum(String str){
		int i = 0;
	    //定义正则表达式，其中"\w"匹配[A-Za-z0-9_]，"+"匹配1个或多个
		String  engRex = "\\[(\\w+)\\]";
		Pattern p = Pattern.compile(engRex);
		Matcher m = p.matcher(str);
		
		while(m.find()){
			i++;
		}
        
		return i;
	}
}
