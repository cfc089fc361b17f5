/*
 * Shows the signed-in user's message list in a pull-to-refresh list, and a badge counting new fan
 * messages. init() binds the views and listeners, then showNetworkLayout() either shows the
 * no-network view or, after a short delay, starts the first GetMessagesTask. Each GetMessagesTask
 * fetches one page from the server in the background and hands it back on the UI thread. The
 * result is added to ListMsgAdapter at the top (pull-down) or the bottom (pull-up). The fields
 * msg_id and mGetMessagesTask are shared between the refresh callbacks and the task: msg_id is the
 * paging cursor, and mGetMessagesTask lets later requests wait until the running one ends.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ListMsgAdapter;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonMsgFansActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FansPieRequestErr;
import com.evlevel.fanspiedemo.data.MessageInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.CheckNewMsgTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home Message Fragment
 */
public class HomeMessageFragment extends HomeSuperFragment {

    ///////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////
	
    private static final String ARG_CATEGORY_NUMBER = "category_number";

    // get Message failed
    private static final int GET_BANNER_INFO_FAILED = -1;

    // get Message success
    private static final int GET_BANNER_INFO_SUCC = -2;

    // update Message
    private static final int GET_BANNER_INFO_UPD = -3;

	
    /**
     * Paging cursor sent as message_id; 0 asks for the first page, and each non-empty result sets
     * it to the last received message's id.
     */
    private int msg_id = 0;		// the msg id
    private boolean isNetworkOK = false;
    private boolean byBtnRefresh = false;

    private ListMsgAdapter mMsgAdapter;

    private PullToRefreshListView mListView;

    private TextView noNetworkLayout;	// the no network view
    private RelativeLayout loading_layout;	// the loading view
    private RelativeLayout msg_fans_layout;
    private RelativeLayout msg_fans_count_layout;
    private ImageView msg_fans_count_arrow;
    private TextView msg_fans_count;

    private RelativeLayout tips_no_msg_layout;
    private ImageView tips_no_msg_img;

    private FansPieHomeActivity mActivity;
    private Context mContext;
    private View rootView;
    private ArrayList<MessageInfo> msgList;
    /**
     * The most recent request; its status decides whether a new pull or refresh may start another
     * one.
     */
    private GetMessagesTask mGetMessagesTask;

    private MyApplication myApplication;
    
    ///////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////

    public HomeMessageFragment() {
    }

    /**
     * Stores categoryNumber in the fragment's arguments Bundle, so the value is kept if the system
     * recreates the fragment with its default constructor.
     */
    public static HomeMessageFragment newInstance(int categoryNumber) {
        HomeMessageFragment fragment = new HomeMessageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_NUMBER, categoryNumber);
        fragment.setArguments(args);
        return fragment;
    }


    ///////////////////////////////////////////////////
    // Lifecycle and methods
    ///////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than FansPieHomeActivity.
        mActivity = (FansPieHomeActivity) activity;
        mContext = activity;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a second onCreateView call reuses the same view tree
        // instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_message_fragment, null);
        }
        return rootView;
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only once the host activity exists, because init() needs
        // getActivity().getApplication() and the cached rootView from onCreateView.
        init();
    }

    /**
     * init all method
     */
    public  void init() {
    	myApplication = (MyApplication) getActivity().getApplication();
    	
    	CheckApplication checkApplication = new CheckApplication(mContext);
    	// Passes the application's isNormal() state to CheckApplication before any view is set up.
    	checkApplication.restartApp(myApplication.isNormal());
    	
    	msgList = new ArrayList<MessageInfo>();
        msg_fans_layout = (RelativeLayout) rootView.findViewById(R.id.msg_fans_layout);
        msg_fans_count_layout = (RelativeLayout) rootView.findViewById(R.id.msg_fans_count_layout);
        msg_fans_count_arrow = (ImageView) rootView.findViewById(R.id.msg_fans_count_arrow);
        msg_fans_count = (TextView) rootView.findViewById(R.id.msg_fans_count);
        loading_layout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_list);
        noNetworkLayout = (TextView) rootView.findViewById(R.id.no_net_work_layout);
        tips_no_msg_layout = (RelativeLayout) rootView.findViewById(R.id.tips_no_msg_layout);
        tips_no_msg_img = (ImageView) rootView.findViewById(R.id.tips_no_msg_img);
        // A new adapter starts empty, so the list stays blank until the first GetMessagesTask
        // returns.
        mMsgAdapter = new ListMsgAdapter(mContext);
        mListView.setAdapter(mMsgAdapter);
        // Only pull-down is allowed at first; onPostExecute widens this to BOTH once a response
        // has arrived.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor to 0 makes a pull-down fetch from the start rather than
				// continue from the last page.
				msg_id = 0;
                addItemToMsgContainer(msg_id, PullToRefreshTypeInfo.PULL_DOWN);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps the current cursor, so it asks for the messages after the last one
				// already loaded.
				addItemToMsgContainer(msg_id, PullToRefreshTypeInfo.PULL_UP);
			}
		});
    	
        // network layout
        showNetworkLayout();

        msg_fans_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests and users who are not logged in are sent to the login screen with a flag
				// that names the person activity as the target; logged-in users open the
				// fan-message screen.
				if(!myApplication.isLogin() || myApplication.isVisitor()) {
					Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
	               	Intent intent=new Intent(mContext,FansPieLoginActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("to_activity", ToActivityInfo.PERSON_ACTIVITY_FLAG);
					intent.putExtras(bundle);
	               	startActivity(intent);
				} else {
					Intent it = new Intent(mContext, FansPiePersonMsgFansActivity.class);
					startActivity(it);
					
					// The badge is hidden as soon as the fan-message screen opens, without waiting
					// for the server to confirm the messages were read.
					setMsgFansCountTips(false, 0);					
				}
			}
		});

    }

    // 这个函数就是显示网络layout，根据网络显示不同的界面。
    public void showNetworkLayout() {
        if (Helper.checkConnection(mContext)) {
            noNetworkLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // The new-message badge is refreshed in parallel with the list request below.
            checkNewMsgCount();

            byBtnRefresh = true;
            msg_id = 0;
            loading_layout.setVisibility(View.VISIBLE);
            tips_no_msg_layout.setVisibility(View.GONE);
            // wait a time before request data
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Always asks for the first page (cursor 0, pull-down). It starts directly,
                    // without the RUNNING check that addItemToMsgContainer applies, and replaces
                    // the stored task reference.
                    mGetMessagesTask = new GetMessagesTask(0, PullToRefreshTypeInfo.PULL_DOWN);
                    mGetMessagesTask.execute();
                }
            }, 800);
        } else {
            // Without a connection nothing is requested; the list is hidden and the no-network
            // text takes its place.
            mListView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    // add a item to container
    private void addItemToMsgContainer(int msgid, int type) {
        // 即使网络不稳定也不会多次发送请求，它保证前一个请求完成方能发送下一个请求。
        if (mGetMessagesTask == null
                || mGetMessagesTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A task that is PENDING or FINISHED does not block a new one; only a RUNNING task
            // makes this call do nothing.
            mGetMessagesTask = new GetMessagesTask(msgid, type);
            mGetMessagesTask.execute();
        }
    }
   
    /**
     * check new messages
     */
    private void checkNewMsgCount() {
    	// Guests and users who are not logged in get no badge check, so the badge keeps whatever
    	// state it had.
    	if(myApplication.isLogin() && !myApplication.isVisitor()) {
    		CheckNewMsgTask checkNewMsgTask = new CheckNewMsgTask(mContext);
    		checkNewMsgTask.setOnResponseListener(new CheckNewMsgTask.OnResponseListener() {
				
				@Override
				public void OnResponse(int count) {
					// A count of zero or less, and any error, hide the badge and show the arrow
					// instead.
					if(count > 0) {
						setMsgFansCountTips(true, count);
					} else {
						setMsgFansCountTips(false, 0);
					}
				}

				@Override
				public void OnError(String errorMsg) {
					setMsgFansCountTips(false, 0);
				}
			});
    		
    		// The result comes back through the listener above.
    		checkNewMsgTask.taskExecute();
    	}
    }
    
    @Override
    public void scrollToTop() {
        // Moves the inner ListView to its first row without animation.
        mListView.getRefreshableView().setSelection(0);
    }

    @Override
    public void setListRefresh() {
        // Ignored while a request is running, so a repeated refresh cannot stack requests.
        if (mGetMessagesTask == null
                || mGetMessagesTask.getStatus() != AsyncTask.Status.RUNNING) {
            byBtnRefresh = true;
            msg_id = 0;
            if (mListView != null) {
                if(mListView.isRefreshing()) {
                	// Clears any pull indicator still showing, so it does not stay on screen while
                	// the new load runs.
                	mListView.onRefreshComplete();
                }
                // Resets the mode in case showNoContentBg had disabled pulling for a user who was
                // not logged in.
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.scrollTo(0, 0);
                showNetworkLayout();
            }
        }
    }
    
    @Override
    public void reloadData() {
        // Reloads only when nothing has been loaded yet; a list that already has items is kept as
        // it is.
        if(mMsgAdapter == null || mMsgAdapter.getCount() <= 0) {
            setListRefresh();
        }
    }

    @Override
    @Deprecated
    public void updateAdapterForComment(int article_id, CommentsInfo commentsInfo) {
    }
    
    /*
     * set NoContent Bg
     */
    private void showNoContentBg() {
        // The no-network view being GONE is used as the sign that the last connection check
        // succeeded.
        if (noNetworkLayout.getVisibility() == View.GONE) { // network is conn
            if (mMsgAdapter.getCount() == 0) { // no msg
            	tips_no_msg_layout.setVisibility(View.VISIBLE);
                // An empty list for a logged-in user still allows pull-down to retry; for a user
                // who is not logged in, pulling is switched off and the not-logged-in image is
                // shown.
                if(myApplication.isLogin()) {
                	tips_no_msg_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_no_msg));
                	mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {       
                	tips_no_msg_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.my_diy_no_content_unlogin));
                	mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            } else {
            	// INVISIBLE, unlike GONE, hides the tip but keeps the space it takes in the
            	// layout.
            	tips_no_msg_layout.setVisibility(View.INVISIBLE);
            }
        } else {
        	tips_no_msg_layout.setVisibility(View.GONE);
        }
    }
    
    private void setMsgFansCountTips(boolean visible, int count) {
    	if(visible) {
    		msg_fans_count_layout.setVisibility(View.VISIBLE);
    		msg_fans_count_arrow.setVisibility(View.GONE);
    		// Counts up to 99 are shown as digits; 100 or more show three dots, so 99 shows "99"
    		// and 100 shows "•••".
    		if(count < 100) {
    			msg_fans_count.setText(String.valueOf(count));
    		} else {
    			msg_fans_count.setText("•••");
    		}
    	} else {
    		msg_fans_count_layout.setVisibility(View.GONE);
    		msg_fans_count_arrow.setVisibility(View.VISIBLE);
    	}
    }
    

    ///////////////////////////////////////////////////
    // Inner Classes
    ///////////////////////////////////////////////////

    private class GetMessagesTask extends
            AsyncTask<String, Integer, ArrayList<MessageInfo>> {

        /**
         * The cursor and the pull direction are fixed when the task is made, so later changes to
         * msg_id do not affect a request that has already started.
         */
        private int msgId;
        private int pType;
        /**
         * Stays 0 unless the server answers with status false and an error object.
         */
        private int errorCode;  // 错误码

        private GetMessagesTask(int msgid, int ptype) {
            this.msgId = msgid;
            this.pType = ptype;
        }

        @Override
        protected ArrayList<MessageInfo> doInBackground(String... params) {
            // This local list shadows the fragment's msgList; only the returned list reaches
            // onPostExecute.
            ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();
            String strResult = null;
            boolean checkConnection = Helper.checkConnection(mContext);

            try {
                // With no connection, the task returns an empty list and onPostExecute handles it
                // as "no data".
                if (checkConnection) {
                    JSONObject jsonHttpBody = new JSONObject();
                    jsonHttpBody.put("message_id", msgId);
                    SharedPreferences sp = mContext.getSharedPreferences("login_info",
                            Context.MODE_PRIVATE);
                    String cookie = sp.getString("cookie", null);
                    // The cookie saved at login is sent so the server can tell who the user is;
                    // without it the request goes out with no session.
                    if (cookie != null) {
                        HttpUtil.setHttpHead("Cookie", cookie);
                    }
                    HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
                    // The JSON body is URL-encoded into one value query parameter, so cursor 48 is
                    // sent as ?value= followed by the encoded form of {"message_id":48}.
                    String param = "?value=" + Uri.encode(jsonHttpBody.toString());
                    strResult = HttpUtil.getStringFromUrl(Base.getRootUrl()
                            + "/app/get_message" + param,
                            null, "GET");
                    if (strResult != null) {
                        // 解析返回网络请求后的json字符串，得到数据
                        JSONObject jsonObject = new JSONObject(strResult);
                        // A false status means no items are parsed; only the error number is kept,
                        // for onPostExecute to check.
                        if (!jsonObject.getBoolean("status")) {
                            JSONObject errobj = jsonObject.getJSONObject("error");
                            this.errorCode = errobj.getInt("errno");
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray != null && jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MessageInfo msgInfo = new MessageInfo();
                                    JSONObject jsonUser = jsonArray.getJSONObject(i);
                                    // Each missing or JSON-null field falls back to 0 or an empty
                                    // string, so one incomplete message does not stop the rest
                                    // from being parsed.
                                    msgInfo.setMsgID(jsonUser.isNull("id") ? 0 : jsonUser.getInt("id"));
                                    msgInfo.setArticleID(jsonUser.isNull("article_id") ? 0 : jsonUser.getInt("article_id"));  
                                    // The thumbnail path is made absolute only when it is
                                    // non-blank after trimming; a blank path stays an empty
                                    // string.
                                    msgInfo.setThumb_path(!jsonUser.isNull("path_t") && !jsonUser.getString("path_t").trim().equals("") ? 
                                    			Base.getRootUrl() + "/app/" + jsonUser.getString("path_t") : "");                 
                                    msgInfo.setType(jsonUser.isNull("type") ? 0 : jsonUser.getInt("type"));
                                    msgInfo.setUserID(jsonUser.isNull("user_id") ? 0 : jsonUser.getInt("user_id"));
                                    msgInfo.setNick_Name(jsonUser.isNull("nickname") ? "" : jsonUser.getString("nickname"));
                                    msgInfo.setUserSex(jsonUser.isNull("gender") ? 0 : jsonUser.getInt("gender"));	
                                    msgInfo.setAvatarPath(jsonUser.isNull("avatar_path") ? "" : Base.getRootUrl() + "/app/" + jsonUser.getString("avatar_path"));
                                    msgInfo.setContent(jsonUser.isNull("text") ? "" : jsonUser.getString("text"));
                                    msgInfo.setComment(jsonUser.isNull("content") ? "" : jsonUser.getString("content"));
                                    msgInfo.setDatetime(jsonUser.isNull("datetime") ? "" : jsonUser.getString("datetime"));
                                    msgInfo.setStatus(jsonUser.isNull("status") ? 0 : jsonUser.getInt("status"));
                                    msgInfo.setManager(jsonUser.isNull("privilege") ? 0 : jsonUser.getInt("privilege"));
                                    // For type 1 messages, content is replaced by the server's
                                    // content field, and the data_content and html_url fields are
                                    // stored as well.
                                    if(msgInfo.getType() == 1) {
                                    	msgInfo.setContent(jsonUser.isNull("content") ? "" : jsonUser.getString("content"));
                                    	msgInfo.setGameCDK(jsonUser.isNull("data_content") ? "" : jsonUser.getString("data_content"));
                                    	msgInfo.setGameUrl(jsonUser.isNull("html_url") ? "" : jsonUser.getString("html_url"));
                                    }
                                    msgList.add(msgInfo);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop, but the messages already added are still returned
                // as a partial page.
                e.printStackTrace();
            }
            return msgList;
        }

        @Override
        protected void onPostExecute(ArrayList<MessageInfo> result) {
            mListView.onRefreshComplete();
            // Both pull directions are allowed after any response; showNoContentBg may narrow this
            // again when the list is empty.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            if (loading_layout != null && loading_layout.getVisibility() == View.VISIBLE) {
                loading_layout.setVisibility(View.GONE);
            }
            // An empty result covers no network, a server error, a parse error and the end of the
            // list alike.
            if (result.size() == 0) {
                if (pType == PullToRefreshTypeInfo.PULL_UP) { // pull up to refresh
                    Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
                }
                // A not-logged-in error clears the items already shown, so messages from an
                // earlier session are removed.
                if(errorCode == FansPieRequestErr.NOT_LOGIN) {
                    mMsgAdapter.clearItems();
                    mMsgAdapter.notifyDataSetChanged();
                }
                showNoContentBg();
            } else {
                // The last item's id becomes the cursor; if it is 48, the next pull-up sends
                // message_id 48.
                msg_id = result.get(result.size() - 1)
                        .getMsgID();
                if (pType == PullToRefreshTypeInfo.PULL_DOWN) { // 下拉刷新
                    mMsgAdapter.addItemFirst(result);
                } else if (pType == PullToRefreshTypeInfo.PULL_UP) { // 向下加载更多
                    mMsgAdapter.addItemLast(result);
                }
                // Runs before notifyDataSetChanged, after the adapter's items have been added, so
                // its count check sees the new items.
                showNoContentBg();
                mMsgAdapter.notifyDataSetChanged();
            }
        }
    }

    Handler msgHandler = new Handler();
    /**
     * Each run schedules itself again, so once posted to msgHandler the badge check repeats every
     * 300000 ms (five minutes) until the callback is removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	checkNewMsgCount();
            msgHandler.postDelayed(this, 300000);
        }
    };
}
