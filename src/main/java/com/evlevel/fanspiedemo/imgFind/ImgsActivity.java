/*
 * Shows one directory's images in a grid and toggles their selection. The total of images the
 * caller already has (image_view_count) plus the selected ones is capped at 10 and shown in the
 * subtitle as "n / 10". returnList starts as the selection passed in from ImgDirListActivity, so
 * it spans all directories. myChosenCount tracks only this directory's picks. Back and up return
 * IMGS_NOT_TRULY_DONE with the list, the count and the row position; cancel returns IMGS_CANCEL.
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
import android.widget.GridView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.adapter.ImgsAdapter;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.parcel.FileTraversal;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ImgsActivity extends Activity
{
	
	private FileTraversal fileTraversal;
	GridView imgGridView;
	ArrayList<String> returnList = new ArrayList<String>();
	int image_view_count;
	private ActionBar actionbar;
	private Bundle bundle;
	int myPosition;
	/**
	 * Starts from the "myChosenCount" extra and moves by one on each toggle, so it stays tied to
	 * the row at myPosition.
	 */
	int myChosenCount = 0;
	private OptionsMenuFontShadow optionsMenuFontShadow;
	private ImgsAdapter imgsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgs);
		optionsMenuFontShadow = new OptionsMenuFontShadow(this);
		actionbar = getActionBar();
        if(actionbar != null)
        {
        	actionbar.setDisplayHomeAsUpEnabled(true);
    		actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
    		actionbar.setTitle("图文创作");
    		optionsMenuFontShadow.setActionBarTitleShadow();
        }
		imgGridView = (GridView)findViewById(R.id.choose_imgs_grid_view);
		bundle = this.getIntent().getExtras();
		fileTraversal = (FileTraversal) bundle.getParcelable("data");
		returnList = bundle.getStringArrayList("chosen");
		image_view_count = bundle.getInt("imageViewCount");
		myPosition = bundle.getInt("position");
		myChosenCount = bundle.getInt("myChosenCount");
		// A missing "chosen" extra yields null, so an empty list is used instead.
		if(returnList == null)
			returnList = new ArrayList<String>();
		
		String subtitle;
		// A single-digit total is padded with a space to keep the subtitle width. For example, 3
		// chosen plus 4 existing gives " 7 / 10", and 10 gives "10 / 10".
		if(returnList.size() + image_view_count < 10)
			subtitle = " " + (returnList.size() + image_view_count);
		else
			subtitle = "" + (returnList.size() + image_view_count);
		actionbar = getActionBar();
        if(actionbar != null)
        	actionbar.setSubtitle(subtitle+" / 10");
		// The adapter starts from a shallow copy, so it sees later changes only after oldData is
		// pointed at returnList in the click handler.
		imgsAdapter = new ImgsAdapter(this, fileTraversal.fileContent, (List<String>) returnList.clone());
		imgGridView.setAdapter(imgsAdapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String subtitle;
				
				// Each cell's order view carries a "true"/"false" tag recording whether that image
				// is selected.
				ImgsAdapter.Holder holder = (ImgsAdapter.Holder) view.getTag();
				String filePath = fileTraversal.fileContent.get(position);
				
				if (holder.getOrder().getTag().equals("true"))
				{
					myChosenCount--;
					
					holder.getOrder().setTag("false");
					holder.getOverlay().setVisibility(View.INVISIBLE);
					// Removes by path, so the first matching entry is dropped even if it was added
					// from another visit.
					returnList.remove(filePath);
					
					// Pointing the adapter at the live list makes the redraw reflect the change.
					imgsAdapter.oldData = returnList;
					imgsAdapter.notifyDataSetChanged();
					imgGridView.invalidate();
					if(returnList.size() + image_view_count < 10)
						subtitle = " " + (returnList.size() + image_view_count);
					else
						subtitle = "" + (returnList.size() + image_view_count);
					actionbar = getActionBar();
			        if(actionbar != null)
						actionbar.setSubtitle(subtitle + " / 10");
				} else
				{
					// The cap counts existing images too. For example, with image_view_count 4 and
					// 6 chosen the total is 10, so only a toast appears and nothing is added.
					if(returnList.size() + image_view_count >= 10)
						Toast.makeText(ImgsActivity.this, "不能再增加图片了哟！", Toast.LENGTH_SHORT).show();
					else
					{
						holder.getOrder().setTag("true");
						holder.getOverlay().setVisibility(View.VISIBLE);
						returnList.add(filePath);
						myChosenCount++;
						imgsAdapter.oldData = returnList;
						imgsAdapter.notifyDataSetChanged();
						imgGridView.invalidate();
						if(returnList.size() + image_view_count < 10)
							subtitle = " " + (returnList.size() + image_view_count);
						else
							subtitle = "" + (returnList.size() + image_view_count);
						actionbar = getActionBar();
				        if(actionbar != null)
							actionbar.setSubtitle(subtitle+" / 10");
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		getMenuInflater().inflate(R.menu.imgs, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		switch(id)
		{
			case R.id.action_cancel:
				// Cancelling with a selection asks first, because IMGS_CANCEL makes
				// ImgDirListActivity close too and discard every choice.
				if(returnList.size() > 0)
				{
					new AlertDialog.Builder(this)
						   .setMessage("亲，您之前的选择会丢失哦！")
						   .setPositiveButton("返回创作界面", new  DialogInterface.OnClickListener()
						   {
					    		public void onClick(DialogInterface dialog, int which)
					    			{
					    				Intent intent = new Intent();
					    				ImgsActivity.this.setResult(ImgDirListActivity.IMGS_CANCEL, intent);
							    			 	ImgsActivity.this.finish();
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
					Intent intent = new Intent();
					ImgsActivity.this.setResult(ImgDirListActivity.IMGS_CANCEL, intent);
		    			 	ImgsActivity.this.finish();
				}
				break;
			case android.R.id.home:
				// Up behaves like the back key: it reports the current selection instead of
				// discarding it.
				Intent returnIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("files", returnList);
				bundle.putInt("count", myChosenCount);
				bundle.putInt("position", myPosition);
				returnIntent.putExtras(bundle);
				setResult(ImgDirListActivity.IMGS_NOT_TRULY_DONE, returnIntent);
				this.finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back always returns the selection and finishes; handled stays false for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
			Intent returnIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", returnList);
			bundle.putInt("count", myChosenCount);
			bundle.putInt("position", myPosition);
			returnIntent.putExtras(bundle);
			setResult(ImgDirListActivity.IMGS_NOT_TRULY_DONE, returnIntent);
			this.finish();
        }
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onPause for analytics session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
