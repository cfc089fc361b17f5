/*
 * Shows sticker images in rows of four, either for one category (taken from a disk cache of the
 * category's JSON or fetched by a network task) or, when the category id is 0, the user's recently
 * used stickers read from a local history table. All three sources fill expList and then call
 * showExpInfo, which rebuilds the rows from scratch; with no connection and a nonzero category
 * only a tip is shown. A tap on a tile goes through useSubExpData: if the paster table records the
 * sticker and its folder is on disk it is broadcast at once, otherwise it is downloaded, recorded,
 * then broadcast. Each broadcast also moves the sticker to the top of the history table. init, run
 * from onActivityCreated, must come before loadData, setListRefresh or taskExecute, because they
 * use the views, user id and database helpers it sets up.
 */
package com.evlevel.fanspiedemo.expmall.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.expmall.app.ExpMallMineActivity;
import com.evlevel.fanspiedemo.expmall.task.DownloadExpPicTask;
import com.evlevel.fanspiedemo.expmall.task.ExpMallShowExpInfoTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.ACache;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the category id and a category number as arguments; only the category id drives loading,
 * the category number is stored but not read again here.
 */
@Deprecated
public class ExpMallMineCommonFragment extends Fragment {

	private final static String ARG_MY_EXP_CAT_ID = "myExpType";
	private final static String ARG_CATEGORY_NUMBER = "category_number";

	/**
	 * View type passed to ExpMallShowExpInfoTask and built into the cache key, so cached and
	 * fetched data for this screen share one key space.
	 */
	private static int MINE = 0;
	
	/**
	 * Kept across view re-creation so onCreateView hands back the same inflated tree; init then
	 * runs again and rebinds it.
	 */
	private View rootView;
	private ScrollView em_mine_common_exp_scrollview;
	private LinearLayout em_mine_common_exp_content;
	private RelativeLayout em_mine_common_no_content_bg;
	private TextView em_mine_name,em_mine_common_no_network_tips;
	private RelativeLayout em_mine_exp_title_layout;

	private Context mContext;
	private List<ExpSubData> expList;
	private ExpMallShowExpInfoTask emShowExpInfoTask;
	/**
	 * mCatId 0 selects the local history view instead of a category; mUserId comes from the stored
	 * login uid, 0 when none is stored.
	 */
	private int mCatId, mUserId,mCategory;
	private SharedPreferences localLoginSP = null;
	private LinearLayout.LayoutParams frameParams;
	private FrameLayout.LayoutParams imgParams;
	/**
	 * Id of the last sticker written to history; starts at 0, so the first broadcast of any
	 * nonzero id is recorded.
	 */
	private int mRadius, imgWidth, imgMargin,lastExpId,screenWidth;
	private double mDiameter;
	private Drawable mDefaultDrawable;
	private DBHelper dbHelper,dbHistoryHelper;
	private int svWidth, svHeight;
	/**
	 * Guard that makes taps ignored while one selection is in progress; see sendBroadcast and the
	 * download callbacks for where it is cleared.
	 */
	private boolean isClicked;
	
	public ExpMallMineCommonFragment() {
	}

	public static ExpMallMineCommonFragment newInstance(int catId,int category) {
		ExpMallMineCommonFragment f = new ExpMallMineCommonFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MY_EXP_CAT_ID, catId);
		args.putInt(ARG_CATEGORY_NUMBER, category);
		f.setArguments(args);
		// Must follow setArguments, since initPageName reads the category id through
		// getArguments() rather than from the bundle it is given.
		f.initPageName(args);
		return f;
	}
	
	private void initPageName(Bundle bundle) {
		// A missing key here would fail on unboxing; onCreate only calls this when arguments
		// exist.
		mCatId = (Integer) getArguments().get(ARG_MY_EXP_CAT_ID);
		mCategory = bundle.getInt(ARG_CATEGORY_NUMBER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Restores both fields from the saved arguments when the system re-creates the
			// fragment without going through newInstance.
			initPageName(getArguments());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.exp_mall_mine_common_fragment, container,
					false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Closed both here and in onDestroy; the paster helper is closed after each lookup in
		// checkExpCatExist instead.
		if (dbHistoryHelper != null) {
			dbHistoryHelper.close();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dbHistoryHelper != null) {
			dbHistoryHelper.close();
		}
	}

	private void init() {
		screenWidth = Base.getScreenWidthPx(mContext);
		mDefaultDrawable = Base.getDefaultImageDrawable();

		expList = new LinkedList<ExpSubData>();
		em_mine_exp_title_layout = (RelativeLayout) rootView.findViewById(R.id.em_mine_exp_title_layout);
		em_mine_name = (TextView) rootView.findViewById(R.id.em_mine_name);
		em_mine_common_exp_scrollview = (ScrollView) rootView.findViewById(R.id.em_mine_common_exp_scrollview);
		em_mine_common_exp_content = (LinearLayout) rootView.findViewById(R.id.em_mine_common_exp_content);
		em_mine_common_no_content_bg = (RelativeLayout) rootView.findViewById(R.id.em_mine_common_no_content_bg);
		em_mine_common_no_network_tips = (TextView) rootView.findViewById(R.id.em_mine_common_no_network_tips);
		localLoginSP = mContext.getSharedPreferences("login_info",Context.MODE_PRIVATE);
		// The uid is stored as a string; the default "0" yields user 0, and a non-numeric value
		// would make parseInt throw.
		mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
		
		// Both tables share the same columns: the paster table records stickers whose files have
		// been downloaded, the history table records stickers that were broadcast, and both are
		// filtered by user_id and exp_id below.
		dbHelper = new DBHelper(mContext, "DB_ExpPaster.db",
				" create table TBL_ExpPaster(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
				"TBL_ExpPaster", DataBaseInfo.DB_ExpPaster_Ver);
		dbHistoryHelper = new DBHelper(mContext, "DB_ExpHistory.db",
				" create table TBL_ExpHistory(_id integer primary key AUTOINCREMENT, user_id integer, exp_id integer, exp_cat_id integer, name text, path text, thumb_path text, big_path text, folder_path text)",
				"TBL_ExpHistory", DataBaseInfo.DB_ExpHistory_Ver);

		initExpImg();
		// This task is the one taskExecute checks; taskExecute itself does nothing while this
		// field is null, so it must be set before loadData runs.
		emShowExpInfoTask = new ExpMallShowExpInfoTask(mContext, mCatId, MINE);
		loadData();
	}

	private void initExpImg() {
		imgMargin = Helper.dip2px(mContext, 5);
		// All operands are ints, so the division truncates before the result becomes a double;
		// e.g. a 1080 px screen where 65 dp and 10 dp convert to 195 and 30 px gives (1080 - 195 -
		// 150) / 4 = 183, an image width of round(183 * 0.9) = 165 and a radius of 92.
		mDiameter = (screenWidth - Helper.dip2px(mContext, 65) - (Helper.dip2px(mContext, 10) * 5)) / 4;
		mRadius = (int) Math.round(mDiameter / 2);
		imgWidth = (int) Math.round(mDiameter * 0.9f);// 微调矩形大小系数，以便于去适配图片大小

		// Each tile is a square frame of the full diameter with the image centred inside it at 90%
		// of that size.
		frameParams = new LinearLayout.LayoutParams((int) mDiameter, (int) mDiameter);
		imgParams = new FrameLayout.LayoutParams(imgWidth, imgWidth);
		imgParams.gravity = Gravity.CENTER;
	}


	/**
	 * Starts a fetch unless one is running, then shows or hides the no-network tip; it does not
	 * consult the disk cache as loadData does.
	 */
	public void setListRefresh() {
		if (emShowExpInfoTask == null
				|| emShowExpInfoTask.getTaskStatus() != AsyncTask.Status.RUNNING) {

			taskExecute();
			
			if (Helper.checkConnection(mContext)) {
				em_mine_common_no_network_tips.setVisibility(View.GONE);
			}else {
				em_mine_common_no_network_tips.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadData() {
		// History mode: no network is needed, the title row is hidden and images are decoded from
		// local files.
		if (mCatId == 0) {
			em_mine_common_no_network_tips.setVisibility(View.GONE);
			List<ExpSubData> expData = checkUseExpHistory();

			expList.clear();
			// The old list is cleared and then replaced by the new one, so nothing earlier holds
			// the rows being shown.
			expList = expData;
			em_mine_exp_title_layout.setVisibility(View.INVISIBLE);
			showExpInfo(true);
			showNoContentBg(false);
			
		}else {
			if (Helper.checkConnection(mContext)) {
				em_mine_common_no_network_tips.setVisibility(View.GONE);
				// Cache key example: user 15 and category 7 give "User_15&View_0CatId_7".
				ACache mCache = ACache.get(mContext, Base.downloadDir(11));
				JSONObject value = mCache.getAsJSONObject("User_" + mUserId + "&View_" + MINE+ "CatId_" + mCatId);
				
				if (value != null) {
					List<ExpSubData> expData = analyticalJsonFile(value);

					expList.clear();
					expList = expData;
					if (!expData.isEmpty()) {
						// The category name is copied onto every item by analyticalJsonFile, so
						// the first item's name titles the page.
						em_mine_name.setText(expData.get(0).getName());
					}
					showExpInfo(false);
					showNoContentBg(false);
				} else {
					// Cache miss: fetch from the network; the response handler fills the rows.
					taskExecute();
				}
			}else {
				// Offline with a category selected: only the tip is shown and the rows keep
				// whatever they showed before.
				em_mine_common_no_network_tips.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the grid from expList: full rows of four first, then one partial row, then a
	 * spacer; index walks expList across all rows, and tiles left unfilled keep the visibility the
	 * inflated layout gives them.
	 */
	private void showExpInfo(boolean isLocal) {
		em_mine_common_exp_content.removeAllViews();
		
		// Example: 10 items give count 2 and remainder 2, so two full rows and a third row filling
		// only frames a and b.
		int index = 0,count = expList.size()/4,remainder = expList.size()%4;
		
		for (int j = 0; j < count; j++) {
			View expView = LayoutInflater.from(mContext).inflate(R.layout.exp_mall_exp_content, null);
			final FrameLayout em_mine_exp_frame_a = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_a);
			final ImageView em_mine_exp_a = (ImageView) expView.findViewById(R.id.em_mine_exp_a);

			final FrameLayout em_mine_exp_frame_b = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_b);
			final ImageView em_mine_exp_b = (ImageView) expView.findViewById(R.id.em_mine_exp_b);

			final FrameLayout em_mine_exp_frame_c = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_c);
			final ImageView em_mine_exp_c = (ImageView) expView.findViewById(R.id.em_mine_exp_c);

			final FrameLayout em_mine_exp_frame_d = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_d);
			final ImageView em_mine_exp_d = (ImageView) expView.findViewById(R.id.em_mine_exp_d);

			em_mine_exp_frame_a.setLayoutParams(frameParams);
			em_mine_exp_a.setLayoutParams(imgParams);

			em_mine_exp_frame_b.setLayoutParams(frameParams);
			em_mine_exp_b.setLayoutParams(imgParams);

			em_mine_exp_frame_c.setLayoutParams(frameParams);
			em_mine_exp_c.setLayoutParams(imgParams);

			em_mine_exp_frame_d.setLayoutParams(frameParams);
			em_mine_exp_d.setLayoutParams(imgParams);

			Bitmap bm = null;
			for (int i = 0; i < 4; i++) {
				final ExpSubData expSubData = expList.get(index);
				if (i==0) {
					// Local items are decoded from their saved file at a requested 500x500; the
					// frame is shown even when decoding returns null.
					if (isLocal) {
						em_mine_exp_frame_a.setVisibility(View.VISIBLE);
						bm= ImageResizer.decodeBitmapFromFileByReqSize(expSubData.getPic_path(), 500, 500);
						if (bm != null) {
							em_mine_exp_a.setImageBitmap(bm);
						}
					}else {
						// Remote items appear only when they have a thumbnail URL; the URL is set
						// as the view tag and handed to the image listener, with the default
						// drawable used both while loading and on error.
						if (expSubData.getPath_thumb_url() != null && expSubData.getPath_thumb_url().length() > 0) {
							em_mine_exp_frame_a.setVisibility(View.VISIBLE);
							em_mine_exp_a.setTag(expSubData.getPath_thumb_url());
							ImageCacheManager.loadImage(expSubData.getPath_thumb_url(),ImageCacheManager.getImageListener(em_mine_exp_a, mDefaultDrawable,mDefaultDrawable,expSubData.getPath_thumb_url()));
						}
					}
					// The click handler is attached whether or not an image was shown, so a hidden
					// frame still carries it.
					em_mine_exp_frame_a.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							useSubExpData(expSubData,true);
						}
					});
				}else if(i==1){
					if (isLocal) {
						em_mine_exp_frame_b.setVisibility(View.VISIBLE);
						bm= ImageResizer.decodeBitmapFromFileByReqSize(expSubData.getPic_path(), 500, 500);
						if (bm != null) {
							em_mine_exp_b.setImageBitmap(bm);
						}
					}else {
						if (expSubData.getPath_thumb_url() != null && expSubData.getPath_thumb_url().length() > 0) {
							em_mine_exp_frame_b.setVisibility(View.VISIBLE);
							em_mine_exp_b.setTag(expSubData.getPath_thumb_url());
							ImageCacheManager.loadImage(expSubData.getPath_thumb_url(),ImageCacheManager.getImageListener(em_mine_exp_b, mDefaultDrawable,mDefaultDrawable,expSubData.getPath_thumb_url()));
						}
					}
					
					em_mine_exp_frame_b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							useSubExpData(expSubData,true);
						}
					});
				}else if (i==2) {
					if (isLocal) {
						em_mine_exp_frame_c.setVisibility(View.VISIBLE);
						bm= ImageResizer.decodeBitmapFromFileByReqSize(expSubData.getPic_path(), 500, 500);
						if (bm != null) {
							em_mine_exp_c.setImageBitmap(bm);
						}
					}else {
						if (expSubData.getPath_thumb_url() != null && expSubData.getPath_thumb_url().length() > 0) {
							em_mine_exp_frame_c.setVisibility(View.VISIBLE);
							em_mine_exp_c.setTag(expSubData.getPath_thumb_url());
							ImageCacheManager.loadImage(expSubData.getPath_thumb_url(),ImageCacheManager.getImageListener(em_mine_exp_c, mDefaultDrawable,mDefaultDrawable,expSubData.getPath_thumb_url()));
						}
					}
					
					em_mine_exp_frame_c.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							useSubExpData(expSubData,true);
						}
					});
				}else if (i==3) {
					if (isLocal) {
						em_mine_exp_frame_d.setVisibility(View.VISIBLE);
						bm= ImageResizer.decodeBitmapFromFileByReqSize(expSubData.getPic_path(), 500, 500);
						if (bm != null) {
							em_mine_exp_d.setImageBitmap(bm);
						}
					}else {
						if (expSubData.getPath_thumb_url() != null && expSubData.getPath_thumb_url().length() > 0) {
							em_mine_exp_frame_d.setVisibility(View.VISIBLE);
							em_mine_exp_d.setTag(expSubData.getPath_thumb_url());
							ImageCacheManager.loadImage(expSubData.getPath_thumb_url(),ImageCacheManager.getImageListener(em_mine_exp_d, mDefaultDrawable,mDefaultDrawable,expSubData.getPath_thumb_url()));
						}
					}
					
					em_mine_exp_frame_d.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							useSubExpData(expSubData,true);
						}
					});
				}
				index++;
			}
			em_mine_common_exp_content.addView(expView);
		}

		// The leftover row holds at most three items, so frame d is never filled here.
		if (remainder > 0) {
			View expView = LayoutInflater.from(mContext).inflate(R.layout.exp_mall_exp_content, null);
			final FrameLayout em_mine_exp_frame_a = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_a);
			final ImageView em_mine_exp_a = (ImageView) expView.findViewById(R.id.em_mine_exp_a);
			
			final FrameLayout em_mine_exp_frame_b = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_b);
			final ImageView em_mine_exp_b = (ImageView) expView.findViewById(R.id.em_mine_exp_b);
			
			final FrameLayout em_mine_exp_frame_c = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_c);
			final ImageView em_mine_exp_c = (ImageView) expView.findViewById(R.id.em_mine_exp_c);
			
			final FrameLayout em_mine_exp_frame_d = (FrameLayout) expView.findViewById(R.id.em_mine_exp_frame_d);
			final ImageView em_mine_exp_d = (ImageView) expView.findViewById(R.id.em_mine_exp_d);

			em_mine_exp_frame_a.setLayoutParams(frameParams);
			em_mine_exp_a.setLayoutParams(imgParams);

			em_mine_exp_frame_b.setLayoutParams(frameParams);
			em_mine_exp_b.setLayoutParams(imgParams);

			em_mine_exp_frame_c.setLayoutParams(frameParams);
			em_mine_exp_c.setLayoutParams(imgParams);

			em_mine_exp_frame_d.setLayoutParams(frameParams);
			em_mine_exp_d.setLayoutParams(imgParams);

			Bitmap bm = null;
			for (int i = 0; i < remainder; i++) {
				final ExpSubData expSubData = expList.get(index);
				if (i==0) {
					if (isLocal) {
						em_mine_exp_frame_a.setVisibility(View.VISIBLE);
						bm= ImageResizer.decodeBitmapFromFileByReqSize(expSubData.getPic_path(), 500, 500);
						if (bm != null) {
							em_mine_exp_a.setImageBitmap(bm);
						}
					}else {
						if (expSubData.getPath_thumb_url() != null && expSubData.getPath_thumb_url().length() > 0) {
							em_mine_exp_frame_a.setVisibility(View.VISIBLE);
							em_mine_exp_a.setTag(expSubData.getPath_thumb_url());
							ImageCacheManager.loadImage(expSubData.getPath_thumb_url(),ImageCacheManager.getImageListener(em_mine_exp_a, mDefaultDrawable,mDefaultDrawable,expSubData.getPath_thumb_url()));
						}
					}
					
					em_mine_exp_frame_a.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							useSubExpData(expSubData,true);
						}
					});
				}
				if (i==1) {
					if (isLocal) {
						em_mine_exp_frame_b.setVisibility(View.VISIBLE);
						bm= ImageResizer.decodeBitmapFromFileByReqSize(expSubData.getPic_path(), 500, 500);
						if (bm != null) {
							em_mine_exp_b.setImageBitmap(bm);
						}
					}else {
						if (expSubData.getPath_thumb_url() != null && expSubData.getPath_thumb_url().length() > 0) {
							em_mine_exp_frame_b.setVisibility(View.VISIBLE);
							em_mine_exp_b.setTag(expSubData.getPath_thumb_url());
							ImageCacheManager.loadImage(expSubData.getPath_thumb_url(),ImageCacheManager.getImageListener(em_mine_exp_b, mDefaultDrawable,mDefaultDrawable,expSubData.getPath_thumb_url()));
						}
					}
					
					em_mine_exp_frame_b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							useSubExpData(expSubData,true);
						}
					});
				}
				if (i==2) {
					if (isLocal) {
						em_mine_exp_frame_c.setVisibility(View.VISIBLE);
						bm= ImageResizer.decodeBitmapFromFileByReqSize(expSubData.getPic_path(), 500, 500);
						if (bm != null) {
							em_mine_exp_c.setImageBitmap(bm);
						}
					}else {
						if (expSubData.getPath_thumb_url() != null && expSubData.getPath_thumb_url().length() > 0) {
							em_mine_exp_frame_c.setVisibility(View.VISIBLE);
							em_mine_exp_c.setTag(expSubData.getPath_thumb_url());
							ImageCacheManager.loadImage(expSubData.getPath_thumb_url(),ImageCacheManager.getImageListener(em_mine_exp_c, mDefaultDrawable,mDefaultDrawable,expSubData.getPath_thumb_url()));
						}
					}
					
					em_mine_exp_frame_c.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							useSubExpData(expSubData,true);
						}
					});
				}
				index++;
			}
			em_mine_common_exp_content.addView(expView);
		}

		// A 50x50 dp empty frame is appended after the rows as trailing space inside the scroll
		// view.
		FrameLayout frameLayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Helper.dip2px(mContext, 50), Helper.dip2px(mContext, 50));
		frameLayout.setLayoutParams(params);
		em_mine_common_exp_content.addView(frameLayout);
	}
	
	/**
	 * Marks expInfo as present only when a paster row with the same exp_id also has the same
	 * thumbnail URL and its folder still exists on disk; in that case pic_path is pointed at that
	 * folder. The lookup is by exp_id alone, not by user.
	 */
	private void checkExpCatExist(ExpSubData expInfo) {
		// 如果本地已存在，将缓存地址返回

		Cursor cursor = dbHelper.query("TBL_ExpPaster", null,
				"exp_id = ?",
				new String[] { String.valueOf(expInfo.getId())},
				null, null, null);
		if (cursor.moveToFirst()) {
			expInfo.setExist(true);
			
			int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
			String exp_thumb_url = cursor.getString(cursor.getColumnIndex("thumb_path"));
			String exp_path = cursor.getString(cursor.getColumnIndex("path"));
			String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
			if (expInfo.getId() == exp_id && expInfo.getPath_thumb_url().equals(exp_thumb_url)) {
				if (FileUtil.checkFileExist(folder_path)) {
					expInfo.setExist(true);
					expInfo.setPic_path(folder_path);
				}else {
					expInfo.setExist(false);
				}
			} else {
				expInfo.setExist(false);
			}
		}else {
			expInfo.setExist(false);
		}
		cursor.close();
		// The paster helper is closed after every lookup; the download callback later queries it
		// again through the same object.
		dbHelper.close();
	}

	/**
	 * All calls in this file pass isCreation true; with false, a sticker already present would
	 * leave isClicked set.
	 */
	private void useSubExpData(final ExpSubData expInfo,final boolean isCreation) {
		if (isClicked == false) {
			isClicked = true;
			// Run before the branch because it sets the exist flag and, on a hit, the pic_path
			// that the broadcast carries.
			checkExpCatExist(expInfo);
			
			if (expInfo.getExist()) {
				if (isCreation) {
					sendBroadcast(expInfo);
				}
			}else {
				// Downloads the sticker's big image for its category and id; the callbacks below
				// record it and then broadcast it.
				DownloadExpPicTask downloadExpTask = new DownloadExpPicTask(mContext, expInfo.getCat_id(),expInfo.getId(),expInfo.getPath_big());
				downloadExpTask.setOnResponseListener(new DownloadExpPicTask.OnResponseListener() {

					@Override
					public void onUpdateProgress(Integer values) {
					}

					@Override
					public void OnResponse(Boolean isDefault,String picPath, String localPath) {
						// When isDefault is false, nothing is stored, no broadcast is sent and
						// isClicked is cleared.
						if (isDefault) {
							expInfo.setPic_path(picPath);
							
							// Unlike checkExpCatExist, this lookup also matches the user, so each
							// user gets their own paster row.
							Cursor cursor = dbHelper.query("TBL_ExpPaster", null,"exp_id = ? and user_id = ?",new String[] { String.valueOf(expInfo.getId()),String.valueOf(mUserId)}, null, null, null);
							if (cursor.moveToFirst()) {
								String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
								
								int exp_id = cursor.getInt(cursor.getColumnIndex("exp_id"));
								String exp_big_path = cursor.getString(cursor.getColumnIndex("big_path"));

								// An existing row is rewritten only when the big image URL
								// changed, and its old folder is deleted first; a row with the
								// same URL is left as is.
								if (expInfo.getId() == exp_id && !expInfo.getPath_big().equals(exp_big_path)) {
									FileUtil.deleteFile(folder_path);

									ContentValues cv = new ContentValues();
									cv.put("name", expInfo.getName());
									cv.put("path", expInfo.getPath());
									cv.put("thumb_path", expInfo.getPath_thumb_url());
									cv.put("big_path", expInfo.getPath_big());
									cv.put("folder_path",expInfo.getPic_path());

									dbHelper.update("TBL_ExpPaster", cv, "exp_id = ? and user_id = ?",new String[] { String.valueOf(expInfo.getId()),String.valueOf(mUserId) });
								}
								
							}else {
								// No row for this user yet: insert a full record, including the
								// new folder path taken from the download result.
								ContentValues cv = new ContentValues();
								cv.put("user_id", mUserId);
								cv.put("exp_id", expInfo.getId());
								cv.put("exp_cat_id", expInfo.getCat_id());
								cv.put("name",expInfo.getName());
								cv.put("path", expInfo.getPath());
								cv.put("thumb_path", expInfo.getPath_thumb_url());
								cv.put("big_path", expInfo.getPath_big());
								cv.put("folder_path", expInfo.getPic_path());

								dbHelper.insert("TBL_ExpPaster", cv);
							}
							cursor.close();

							// Set so the item object reports as present even before the next
							// checkExpCatExist.
							expInfo.setExist(true);
							
							if (isCreation) {
								sendBroadcast(expInfo);
							}
						} else {
							isClicked = false;
						}
					}

					@Override
					public void OnError(String errorMsg) {
						isClicked = false;
					}
				});

				downloadExpTask.taskExecute();
			}
		}
	}
	
	private void sendBroadcast(final ExpSubData expInfo) {
		int mineKindPage = 0,mineCatPage = 0;
		// The page numbers are only filled in while the mine activity instance exists; otherwise
		// both are sent as 0.
		if (ExpMallMineActivity.instance != null) {
			mineKindPage = ExpMallMineActivity.instance.getKindPage();
			mineCatPage = expInfo.getPage();
		}
		
		// The broadcast carries where the request came from, the two page numbers, the sticker and
		// category ids, and the local folder path of the sticker.
		Intent intent = new Intent("com.evlevel.fanspiedemo.app.ExpMall_AddBitmap");
		intent.putExtra("from_activity", FromActivityInfo.EXP_MINE_TO_EDIT_ACTIVITY);
		intent.putExtra("mine_kind_page", mineKindPage);
		intent.putExtra("mine_cat_page", mineCatPage);
		intent.putExtra("exp_id", expInfo.getId());
		intent.putExtra("exp_cat_id",expInfo.getCat_id());
		intent.putExtra("exp_cat_path",expInfo.getPic_path());
		mContext.sendBroadcast(intent);

		// isClicked is cleared here and when a download fails. Taps are ignored from the moment
		// useSubExpData sets it until a broadcast has been sent or the download has failed.
		isClicked = false;

		// Repeated taps on the same sticker skip the history write; a different one is moved to
		// the newest position.
		if (lastExpId != expInfo.getId()) {
			lastExpId = expInfo.getId();
			
			Cursor cursor = dbHistoryHelper.query("TBL_ExpHistory",
					null,"exp_id = ? and user_id = ?",
					new String[] { String.valueOf(expInfo.getId()),String.valueOf(mUserId)}, null, null, null);
			if (cursor.moveToFirst()) {
				// Deleting any earlier row before inserting gives the sticker a new, highest _id,
				// so checkUseExpHistory, ordering by _id descending, lists it first.
				dbHistoryHelper.delete("TBL_ExpHistory","exp_id = ? and user_id = ?",new String[] { String.valueOf(expInfo.getId()),String.valueOf(mUserId)});
			}
			cursor.close();

			ContentValues cv = new ContentValues();
			cv.put("user_id", mUserId);
			cv.put("exp_id", expInfo.getId());
			cv.put("exp_cat_id", expInfo.getCat_id());
			cv.put("name",expInfo.getName());
			cv.put("path", expInfo.getPath());
			cv.put("thumb_path", expInfo.getPath_thumb_url());
			cv.put("big_path", expInfo.getPath_big());
			cv.put("folder_path", expInfo.getPic_path());

			dbHistoryHelper.insert("TBL_ExpHistory", cv);
		}
	}

	/**
	 * Toggles the empty-state background; every call in this file passes false.
	 */
	private void showNoContentBg(boolean isShow) {
		if (isShow) {
			em_mine_common_no_content_bg.setVisibility(View.VISIBLE);
		} else {
			em_mine_common_no_content_bg.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only when a task object already exists and is not running; each run builds a fresh task
	 * with view type 0 and replaces the field.
	 */
	public void taskExecute() {
		if (emShowExpInfoTask != null
				&& emShowExpInfoTask.getTaskStatus() != AsyncTask.Status.RUNNING) {
			emShowExpInfoTask = new ExpMallShowExpInfoTask(mContext, mCatId,0);
			emShowExpInfoTask.setOnResponseListener(new ExpMallShowExpInfoTask.OnResponseListener() {

				@Override
				public void OnResponse(List<ExpSubData> result) {
					expList.clear();
					// The fetched list replaces expList and the rows are rebuilt with remote
					// thumbnails; this handler does not write the disk cache read by loadData.
					expList = result;
					if (!result.isEmpty()) {
						em_mine_name.setText(result.get(0).getName());
					}
					showExpInfo(false);
				}

				@Override
				public void OnError(String errorMsg) {
					// A failed fetch only shows the message; the current rows are left untouched.
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			});
			emShowExpInfoTask.taskExecute();
		}
	}

	/**
	 * Returns null for null input, otherwise a list with one item per entry of result.list, each
	 * given the current category id and the category's name. The other header fields are parsed
	 * into expInfo but not used in the result.
	 */
	private List<ExpSubData> analyticalJsonFile(JSONObject value) {
		List<ExpSubData> expSubData = null;
		if (value == null) {
			expSubData = null;
		} else {
			expSubData = new LinkedList<ExpSubData>();
			ExpressionsDataInfo expInfo = new ExpressionsDataInfo();
			try {
				JSONObject jsonResult = value.getJSONObject("result");
				expInfo.setId(mCatId);
				expInfo.setName(jsonResult.isNull("name") ? "" : jsonResult.getString("name"));
				expInfo.setIcon_path(jsonResult.isNull("banner_path") ? "" : jsonResult.getString("banner_path"));
				expInfo.setDescription(jsonResult.isNull("description") ? "" : jsonResult.getString("description"));
				expInfo.setType(jsonResult.isNull("act") ? 0 : jsonResult.getInt("act"));
				expInfo.setIsFav(jsonResult.isNull("collected") ? 0 : jsonResult.getInt("collected"));
				expInfo.setKind_id(jsonResult.isNull("kind_id") ? 0 : jsonResult.getInt("kind_id"));
				expInfo.setRelated_id(jsonResult.isNull("related_id") ? 0 : jsonResult.getInt("related_id"));
				expInfo.setTips(jsonResult.isNull("tips") ? "" : jsonResult.getString("tips"));
				expInfo.setNeed_times(jsonResult.isNull("data") ? 0: jsonResult.getInt("data"));
				expInfo.setUser_times(jsonResult.isNull("user_data") ? 0: jsonResult.getInt("user_data"));
				
				expInfo.setTheme_id(jsonResult.isNull("theme_id") ? 0 : jsonResult.getInt("theme_id"));
				expInfo.setTheme_name(jsonResult.isNull("theme_name") ? "" : jsonResult.getString("theme_name"));
				expInfo.setBind_id(jsonResult.isNull("bind_id") ? 0 : jsonResult.getInt("bind_id"));

				JSONObject jsonItem;
				ExpSubData info;

				JSONArray jsonArrayPreview = jsonResult.getJSONArray("list");
				for (int i = 0; i < jsonArrayPreview.length(); i++) {
					info = new ExpSubData();
					jsonItem = jsonArrayPreview.getJSONObject(i);
					info.setCat_id(expInfo.getId());
					info.setName(expInfo.getName());
					info.setId((jsonItem.isNull("exp_id") ? 0: jsonItem.getInt("exp_id")));
					info.setPath_thumb(jsonItem.isNull("path_t") ? "": jsonItem.getString("path_t"));
					info.setPath_big(jsonItem.isNull("path") ? "": jsonItem.getString("path"));
					// The same path_t value fills both the thumbnail path and the thumbnail URL,
					// and path becomes the big image path; missing or null fields become 0 or an
					// empty string.
					info.setPath_thumb_url(jsonItem.isNull("path_t") ? "": jsonItem.getString("path_t"));
					expSubData.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return expSubData;
	}
	
	/**
	 * Reads the current user's history newest first and returns at most 32 items; the "path"
	 * column is not read back.
	 */
	private List<ExpSubData> checkUseExpHistory() {
		List<ExpSubData> expSubData = new LinkedList<ExpSubData>();
		Cursor cursor = dbHistoryHelper.query("TBL_ExpHistory", null,
				"user_id = ?",
				new String[] { String.valueOf(mUserId)}, null, null, "_id desc");
		
		if (cursor.moveToFirst()) {
			ExpSubData subData = null;
			for (int i = 1; i <= 32; i++) {
				subData = new ExpSubData();
				subData.setId(cursor.getInt(cursor.getColumnIndex("exp_id")));
				subData.setCat_id(cursor.getInt(cursor.getColumnIndex("exp_cat_id")));
				subData.setName(cursor.getString(cursor.getColumnIndex("name")));
				subData.setPath_thumb_url(cursor.getString(cursor.getColumnIndex("thumb_path")));
				subData.setPath_big(cursor.getString(cursor.getColumnIndex("big_path")));
				subData.setPic_path(cursor.getString(cursor.getColumnIndex("folder_path")));
				
				expSubData.add(subData);

				// Stops once every row has been read; e.g. 5 rows stop after i reaches 5, while 40
				// rows stop when the loop ends at 32.
				if (i >= cursor.getCount()) {
					break;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return expSubData;
	}

}
