/*
 * Lists the local image directories found by ImgUtil and lets the user collect images across them.
 * Each row shows a directory's file count, first file and name. Tapping a row opens ImgsActivity
 * with that directory, the shared selection list, the image count and the row's earlier chosen
 * count. ImgsActivity sends back either IMGS_NOT_TRULY_DONE, which replaces the selection and
 * updates that row's count, or IMGS_CANCEL, which closes this screen too. The Done item returns
 * the collected paths to the caller under IMGS_CHOSEN.
 */
package com.evlevel.fanspiedemo.imgFind;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevel.fanspiedemo.adapter.ImgDirListAdapter;
import com.evlevel.fanspiedemo.app.FansPieCreationActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.parcel.FileTraversal;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *	获取本地图片目录列表
 */
public class ImgDirListActivity extends Activity implements AdapterView.OnItemClickListener
{

	TextView numberMark;
	ImgUtil imgUtil;
	List<FileTraversal> localList;
	ImgDirListAdapter listAdapter;
	ListView dirListView;
	/**
	 * Selection shared by all directories: it is passed into each ImgsActivity launch and replaced
	 * by the list that comes back.
	 */
	ArrayList<String> chosenImagesList = new ArrayList<String>();
    /**
     * Images the caller already has; it is forwarded so ImgsActivity can cap the combined total at
     * 10.
     */
    int image_view_count;
    private static final int IMGS_DETAIL = 0;
    /**
     * Public because ImgsActivity sets these result codes when it finishes.
     */
    public static final int IMGS_CANCEL = 2;
    public static final int IMGS_NOT_TRULY_DONE = 3;
    private OptionsMenuFontShadow optionsMenuFontShadow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_dir_list);
		optionsMenuFontShadow = new OptionsMenuFontShadow(this);
		ActionBar actionbar = getActionBar();
        if(actionbar != null)
        {
        	actionbar.setDisplayHomeAsUpEnabled(true);
    		actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
    		actionbar.setTitle("选择相册");
    		optionsMenuFontShadow.setActionBarTitleShadow();
        }
		// The launching Intent must carry extras; a missing "imageViewCount" reads as 0.
		image_view_count = this.getIntent().getExtras().getInt("imageViewCount");
		dirListView = (ListView)findViewById(R.id.dir_list_view);
		imgUtil = new ImgUtil(this);
		localList = imgUtil.localImgFileList();
		List<HashMap<String, String>> listData = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map;
		// A null directory list leaves the adapter with no rows.
		int localListSize = localList == null ? 0 : localList.size();
		if(localList != null)
		{
			for (int i = 0; i < localListSize; i++)
			{
				map = new HashMap<String, String>();
				map.put("fileCount", String.valueOf(localList.get(i).fileContent.size()));
				// The first file of each directory serves as the row's preview path, so every
				// directory's fileContent must hold at least one entry.
				map.put("imgPath", localList.get(i).fileContent.get(0));
				map.put("fileName", localList.get(i).fileName);
				listData.add(map);
			}
		}
		listAdapter = new ImgDirListAdapter(this, listData);
		dirListView.setAdapter(listAdapter);
		dirListView.setOnItemClickListener(this);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		//是否设置选项菜单图标继承字体阴影
		getMenuInflater().inflate(R.menu.img_dir_list, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch(id)
		{
			case R.id.action_done:
						Intent returnIntent = new Intent();
						Bundle bundle = new Bundle();
						// The caller reads the accumulated paths under "files".
						bundle.putStringArrayList("files", chosenImagesList);
						returnIntent.putExtras(bundle);
						setResult(FansPieCreationActivity.IMGS_CHOSEN, returnIntent);
						this.finish();
				break;
			case android.R.id.home:
				// Leaving through up with a selection asks for confirmation first, because this
				// path sets no result and the choices are lost.
				if(chosenImagesList.size() > 0)
				{
					new AlertDialog.Builder(this)
						   .setMessage("亲，您之前的选择会丢失哦！")
						   .setPositiveButton("返回创作界面", new  DialogInterface.OnClickListener()
						   {
					    		public void onClick(DialogInterface dialog, int which)
					    			{
					    			 	ImgDirListActivity.this.finish();
					    			}
					       })
					       .setNegativeButton("继续选择", new  DialogInterface.OnClickListener()
					       {
					    		public void onClick(DialogInterface dialog, int which)
					    		{
					    		}
					       })
					       .show();
				}
				else
					finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent  = new Intent(ImgDirListActivity.this , ImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", localList.get(position));
		bundle.putStringArrayList("chosen", chosenImagesList);
		bundle.putInt("imageViewCount", image_view_count);
		bundle.putInt("position", position);
		// The adapter's map holds per-row counts from earlier returns; a row never visited has no
		// entry and sends 0.
		bundle.putInt("myChosenCount", listAdapter.map.get(position) == null ? 0 : listAdapter.map.get(position));
		intent.putExtras(bundle);
		// IMGS_DETAIL is the request code that onActivityResult checks before reading the result.
		startActivityForResult(intent, IMGS_DETAIL);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result without an Intent carries no extras to read, so it is ignored.
		if(data == null)
			return;
		
		switch (requestCode)
		{
			case IMGS_DETAIL:
				switch (resultCode)
				{
					case IMGS_CANCEL:
							// A cancel in the detail screen also closes this list, with no result
							// set, so the user lands back on the creation screen.
							this.finish();
						break;
					case IMGS_NOT_TRULY_DONE:
						Bundle bundle = data.getExtras();
						// Adopts the detail screen's list, which already includes this visit's
						// additions and removals.
						chosenImagesList = bundle.getStringArrayList("files");
						int pos = bundle.getInt("position");
						int count = bundle.getInt("count");
						// Stores the directory's chosen count by row position so the adapter can
						// show it, and so the next visit to that row can start from it.
						listAdapter.map.put(pos, count);
						listAdapter.notifyDataSetChanged();
						dirListView.invalidate();
						break;
				}
				break;
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Every finish path, including the dialog buttons, gets the same exit animation.
		overridePendingTransition(R.anim.fade_in_750, R.anim.slide_out_to_bottom);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
			// With a selection, the dialog takes the place of the default back handling, which
			// would finish the activity.
			if(chosenImagesList.size() > 0)
			{
				new AlertDialog.Builder(this)
				   .setMessage("亲，您之前的选择会丢失哦！")
				   .setPositiveButton("返回创作界面", new  DialogInterface.OnClickListener()
				   {
			    		public void onClick(DialogInterface dialog, int which)
			    			{
			    			 	ImgDirListActivity.this.finish();
			    			}
			       })
			       .setNegativeButton("继续选择", new  DialogInterface.OnClickListener()
			       {
			    		public void onClick(DialogInterface dialog, int which)
			    		{
			    		}
			       })
			       .show();
			}
			else
			{
				handled =	super.onKeyDown(keyCode, event);
			}
        }
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onPause so the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}


	
}
