/*
 * Lets the user pick one avatar from a grid of images and hands the pick back to the calling
 * activity. init reads an optional starting id from the intent, wires the back and confirm
 * buttons, and fills ListPortraitAdapter, which packs the image resource ids into rows of four and
 * keeps one Boolean flag per image in listCheck. Tapping an image clears every flag, sets its own
 * and redraws the list, so only one flag is set at a time. Confirm turns the first set flag into
 * index plus its position and finishes with RESULT_OK.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FansPieChoosePortraitActivity extends Activity {

	private MyApplication myApplication;
	
	private ListView portrait_list;
	private ListPortraitAdapter listPortraitAdapter;
	/**
	 * Offset added to an image's position when the chosen id is returned, and also part of the
	 * upper bound checked on the incoming id.
	 */
	private int index = 30;
	
	private RelativeLayout portrait_back_btn;
	private FrameLayout portrait_confirm_btn;
	
	/**
	 * Only read in init, for its static avatar_list; nothing in this class assigns it.
	 */
	private AvatarInfo avatarInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_choose_portrait);
		init();
	}

	private void init() {

		myApplication = (MyApplication) getApplication();
		CheckApplication checkApplication = new CheckApplication(this);
		// Runs before any view is looked up, passing the application's isNormal() flag to
		// CheckApplication.restartApp.
		checkApplication.restartApp(myApplication.isNormal());
		
		// Stays 0 when the intent has no extras.
		int avatarId = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			avatarId = bundle.getInt("avatar");
			// Accepts ids from 0 through index plus the list length inclusive, and resets anything
			// else to 0; addData then preselects only ids 0 to 9.
			if(avatarId > index+AvatarInfo.avatar_list.length||avatarId<0){
				avatarId = 0;
			}
		}	
		
		portrait_back_btn = (RelativeLayout) findViewById(R.id.portrait_back_btn);
		portrait_confirm_btn = (FrameLayout) findViewById(R.id.portrait_confirm_btn);
		
		this.portrait_list = (ListView) findViewById(R.id.portrait_list);
		// Zero divider height leaves the gaps between rows to the top margins set on each image
		// frame in getView.
		this.portrait_list.setDividerHeight(0);

		findViewById(R.id.action_bar).setBackgroundDrawable(
				Base.getActionBarDrawable(FansPieChoosePortraitActivity.this));

		portrait_confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {				
				// getSelectedAvatarId returns -1 when no flag is set, so the toast shows and the
				// activity stays open.
				if (listPortraitAdapter.getSelectedAvatarId()<0) {
					Toast.makeText(FansPieChoosePortraitActivity.this, "未选择头像", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(
							FansPieChoosePortraitActivity.this,
							FansPiePersonActivity.class);
					intent.putExtra("avatar_index", listPortraitAdapter.getSelectedAvatarId());
					// The caller reads the chosen id from "avatar_index".
					setResult(RESULT_OK, intent);
					finish();
				}							
			}
		});
		
		portrait_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listPortraitAdapter = new ListPortraitAdapter(this);
		portrait_list.setAdapter(listPortraitAdapter);
		// Must come after setAdapter and before the redraw below, because rows and flags exist
		// only once addData has run; a second call would append a duplicate set of rows and flags.
		listPortraitAdapter.addData(this.avatarInfo.avatar_list, avatarId);
		
		listPortraitAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The action bar's home item closes the screen without setting a result, the same as the
		// back button.
		if (itemId == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each visible period of the page is reported to both analytics agents, with matching
		// calls in onPause.
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}	
	
	/*
	 * Adapter manage the listview
	 */
	private class ListPortraitAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Integer[]> mInfo;
		private ArrayList<Boolean> listCheck;
		private int screenWidth;

		private ListPortraitAdapter(Context context) {
			this.mContext = context;
			this.mInfo = new ArrayList<Integer[]>();
			this.listCheck = new ArrayList<Boolean>();
			this.screenWidth = Base.getScreenWidthPx(mContext);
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
			// Always 0, since items are looked up by position only.
			return 0;
		}

		/**
		 * Splits the ids into groups of four, filling the last row's spare slots with null. For
		 * example, 10 ids give three rows, the last being [8, 9, null, null], plus 10 false flags.
		 * Both lists are appended to, not replaced.
		 */
		public void addData(int[] image_ids, int selectedId) {
			int length = image_ids.length;
			int i = 0;
			for (i = 0; i < length; i = i + 4) {
				Integer[] item = new Integer[4];
				item[0] = new Integer(image_ids[i]);
				if (i + 1 < length) {
					item[1] = new Integer(image_ids[i + 1]);
				}
				if (i + 2 < length) {
					item[2] = new Integer(image_ids[i + 2]);
				}
				if (i + 3 < length) {
					item[3] = new Integer(image_ids[i + 3]);
				}
				mInfo.add(item);
			}
			for(i = 0;i<length;i++){
				listCheck.add(new Boolean(false));
			}
			if(selectedId>=0&&selectedId<10){
				// selectedId is used directly as a flag position here, not reduced by index.
				listCheck.set(selectedId, true);
			}
		}
		
		/**
		 * Clears every flag so that the next set call leaves a single selection.
		 */
		private void restoreChecked(){
			for(int i = 0;i<listCheck.size();i++){
				listCheck.set(i, false);
			}
		}
		
		/**
		 * Scans the flags in order and returns index plus the first set position. For example, the
		 * second image in the second row is position 1*4+1 = 5, which returns 30+5 = 35.
		 */
		private int getSelectedAvatarId(){
			for(int i = 0 ;i<listCheck.size();i++){
				if(listCheck.get(i)){
					return index+i;
				}
			}
			return -1;
		}		

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup paramViewGroup) {

			final Integer[] itemInfo = mInfo.get(position);
			final ViewHolder holder;

			// Rows are recycled, so a new view is inflated and its children cached in a ViewHolder
			// tag only the first time; later calls reuse the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.portrait_list_item_layout, null);
				holder = new ViewHolder();
				holder.portrait_list_item_linear = (LinearLayout) convertView
						.findViewById(R.id.portrait_list_item_linear);
				holder.portrait_list_item_frame_1 = (FrameLayout) convertView
						.findViewById(R.id.portrait_list_item_frame_1);
				holder.portrait_list_item_1 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_1);
				holder.portrait_list_item_selected_1 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_selected_1);
				holder.portrait_list_item_frame_2 = (FrameLayout) convertView
						.findViewById(R.id.portrait_list_item_frame_2);
				holder.portrait_list_item_2 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_2);
				holder.portrait_list_item_selected_2 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_selected_2);
				holder.portrait_list_item_frame_3 = (FrameLayout) convertView
						.findViewById(R.id.portrait_list_item_frame_3);
				holder.portrait_list_item_3 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_3);
				holder.portrait_list_item_selected_3 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_selected_3);
				holder.portrait_list_item_frame_4 = (FrameLayout) convertView
						.findViewById(R.id.portrait_list_item_frame_4);
				holder.portrait_list_item_4 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_4);
				holder.portrait_list_item_selected_4 = (ImageView) convertView
						.findViewById(R.id.portrait_list_item_selected_4);
				
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			// Sizes each image frame as five margins square, with one margin to its left and top.
			// On a 1080 px wide screen, 1080/25 = 43.2 rounds to 43, giving 215 px frames, and
			// four of them with margins use 1032 px.
			int margin = Math.round(screenWidth/25.0F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin*5, margin*5);
			params.leftMargin = margin;
			params.topMargin = margin;
			holder.portrait_list_item_frame_1.setLayoutParams(params);
			holder.portrait_list_item_frame_2.setLayoutParams(params);
			holder.portrait_list_item_frame_3.setLayoutParams(params);
			holder.portrait_list_item_frame_4.setLayoutParams(params);
			
			holder.portrait_list_item_frame_1.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
			holder.portrait_list_item_frame_2.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
			holder.portrait_list_item_frame_3.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
			holder.portrait_list_item_frame_4.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
			
			// A null slot only appears in the last row. Its frame is made INVISIBLE rather than
			// GONE so the remaining images keep their columns. Every slot is set on each call
			// because a recycled view may still show the previous row's state.
			if (itemInfo[3] == null) {
				holder.portrait_list_item_frame_4.setVisibility(View.INVISIBLE);
			} else {
				holder.portrait_list_item_4.setImageResource(itemInfo[3]);
				holder.portrait_list_item_frame_4.setVisibility(View.VISIBLE);
			}
			if (itemInfo[2] == null) {
				holder.portrait_list_item_frame_3.setVisibility(View.INVISIBLE);
			} else {
				holder.portrait_list_item_3.setImageResource(itemInfo[2]);
				holder.portrait_list_item_frame_3.setVisibility(View.VISIBLE);
			}
			if (itemInfo[1] == null) {
				holder.portrait_list_item_frame_2.setVisibility(View.INVISIBLE);
			} else {
				holder.portrait_list_item_2.setImageResource(itemInfo[1]);
				holder.portrait_list_item_frame_2.setVisibility(View.VISIBLE);
			}
			if (itemInfo[0] == null) {
				holder.portrait_list_item_frame_1.setVisibility(View.INVISIBLE);
			} else {
				holder.portrait_list_item_1.setImageResource(itemInfo[0]);
				holder.portrait_list_item_frame_1.setVisibility(View.VISIBLE);
			}
			
			// The bound check keeps the lookup inside listCheck for the padded slots of the last
			// row; those slots always get a hidden overlay.
			if(position*4<listCheck.size()){
				if(listCheck.get(position*4)){
					holder.portrait_list_item_selected_1.setVisibility(View.VISIBLE);
				}else{
					holder.portrait_list_item_selected_1.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.portrait_list_item_selected_1.setVisibility(View.INVISIBLE);
			}
			
			if(position*4+1<listCheck.size()){
				if(listCheck.get(position*4+1)){
					holder.portrait_list_item_selected_2.setVisibility(View.VISIBLE);
				}else{
					holder.portrait_list_item_selected_2.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.portrait_list_item_selected_2.setVisibility(View.INVISIBLE);
			}
			
			if(position*4+2<listCheck.size()){
				if(listCheck.get(position*4+2)){
					holder.portrait_list_item_selected_3.setVisibility(View.VISIBLE);
				}else{
					holder.portrait_list_item_selected_3.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.portrait_list_item_selected_3.setVisibility(View.INVISIBLE);
			}
			
			if(position*4+3<listCheck.size()){
				if(listCheck.get(position*4+3)){
					holder.portrait_list_item_selected_4.setVisibility(View.VISIBLE);
				}else{
					holder.portrait_list_item_selected_4.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.portrait_list_item_selected_4.setVisibility(View.INVISIBLE);
			}
			
			// Listeners are attached again on every call because each one captures this call's
			// position; a recycled view would otherwise select an image from the row it showed
			// before. notifyDataSetChanged redraws the rows so the old overlay disappears.
			holder.portrait_list_item_frame_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					restoreChecked();
					listCheck.set(position*4, true);
					notifyDataSetChanged();
				}
			});

			holder.portrait_list_item_frame_2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					restoreChecked();
					listCheck.set(position*4+1, true);
					notifyDataSetChanged();
				}
			});

			holder.portrait_list_item_frame_3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					restoreChecked();
					listCheck.set(position*4+2, true);
					notifyDataSetChanged();
				}
			});
			
			holder.portrait_list_item_frame_4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					restoreChecked();
					listCheck.set(position*4+3, true);
					notifyDataSetChanged();
				}
			});
			
			// Swallows clicks on the row itself
			holder.portrait_list_item_linear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {					
				}
			});
			return convertView;

		}

		/**
		 * Caches the row's views so a recycled row skips the findViewById lookups.
		 */
		private class ViewHolder {
			LinearLayout portrait_list_item_linear;
			FrameLayout portrait_list_item_frame_1;
			ImageView portrait_list_item_1;
			ImageView portrait_list_item_selected_1;
			FrameLayout portrait_list_item_frame_2;
			ImageView portrait_list_item_2;
			ImageView portrait_list_item_selected_2;
			FrameLayout portrait_list_item_frame_3;
			ImageView portrait_list_item_3;
			ImageView portrait_list_item_selected_3;
			FrameLayout portrait_list_item_frame_4;
			ImageView portrait_list_item_4;
			ImageView portrait_list_item_selected_4;
		}
	}

}
