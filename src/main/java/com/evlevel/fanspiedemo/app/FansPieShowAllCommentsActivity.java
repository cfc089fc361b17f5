/*
 * Shows every comment of one article in a scrolling column and lets the user add a new comment.
 * The comment list and article id come from the launching intent, and one row is built per comment
 * with createCommentView. The comment menu action first checks the login state, which may mean a
 * visitor login that finishes later, and then opens the comment editor for a result.
 * onActivityResult stores the returned intent in returnIntent and puts a new row at the top. A
 * right swipe, the Up button and the back key all finish with RESULT_OK and that intent if a
 * comment was added, or RESULT_CANCELED otherwise.
 */
package com.evlevel.fanspiedemo.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.GetLoginAsVisitorTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;

import java.util.ArrayList;
import java.util.List;

public class FansPieShowAllCommentsActivity extends Activity{

	/**
	 * Swipe thresholds in view pixels: FLING_LOR_TO_SCROLL is the most vertical drift allowed, and
	 * FLING_LOR_TO_QUIT_DISTANCE is the least rightward travel needed. For example, down at
	 * (100,300) and up at (280,330) gives dy 30 < 50 and dx 180 > 150, so the page closes.
	 */
	private static final float FLING_LOR_TO_SCROLL = 50;
	private static final float FLING_LOR_TO_QUIT_DISTANCE = 150;
	private ActionBar actionbar;
	private LinearLayout ll_show_all_comments;
	/**
	 * The list made in init is replaced by the serialized list from the intent extras, and
	 * loadAllComments iterates it, so the intent must carry "list".
	 */
	private List<CommentsInfo> listCommentsInfos;
	private ScrollView sv_comments;
	private int articleID;
	private MyApplication myApplication;
	
	// comment constants
	private static final int ADD_COMMENT = 0;
	/**
	 * Shown both while a remote avatar loads and when that load fails.
	 */
	private Drawable mDefaultDrawable;
	private OptionsMenuFontShadow optionsMenuFontShadow;
	/**
	 * Stays null until the comment editor returns RESULT_OK. Every exit path tests it to choose
	 * RESULT_OK or RESULT_CANCELED, so the caller learns whether at least one comment was added.
	 * Only the most recent returned intent is kept.
	 */
	private Intent returnIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_pie_show_all_comments);
		
		init();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		optionsMenuFontShadow=new OptionsMenuFontShadow(this);

        actionbar=getActionBar();
        if (actionbar!=null) {
        	actionbar.setDisplayHomeAsUpEnabled(true);
        	actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
        	optionsMenuFontShadow.setActionBarTitleShadow();       	
		}
        myApplication = (MyApplication)getApplication();
        new CheckApplication(this).restartApp(myApplication.isNormal());
        
		mDefaultDrawable = Base.getDefaultImageDrawable(this);
        
		listCommentsInfos = new ArrayList<CommentsInfo>();
		ll_show_all_comments = (LinearLayout) findViewById(R.id.ll_show_all_comment);
		sv_comments = (ScrollView) findViewById(R.id.sv_comments);
		
		// getExtras returns null for an intent without extras, so this page must be started with
		// "article_id" and "list" supplied.
		Bundle bundle = this.getIntent().getExtras();
		articleID = bundle.getInt("article_id");
		listCommentsInfos = (List<CommentsInfo>) bundle.getSerializable("list");
		
		loadAllComments();
		
		// add touch listener to switch page
		sv_comments.setOnTouchListener(new View.OnTouchListener(){
            //水平滑动距离、垂直滑动距离
			float startX = 0f;
			// These coordinates are fields of the listener instance, so they survive from one
			// touch event to the next within a gesture.
			float lastX = 0f;
			float startY = 0f;
			float lastY = 0f;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// ACTION_DOWN resets lastX and lastY to the start point and ACTION_MOVE updates them.
            	// ACTION_UP compares them with the point recorded on ACTION_DOWN.
            	switch (event.getAction()) {
            		case MotionEvent.ACTION_DOWN:
            			startX = event.getX();
            			startY = event.getY();
            			lastX = startX;
            			lastY = startY;
            			break;
            		case MotionEvent.ACTION_MOVE:
            			lastX = event.getX();
            			lastY = event.getY();
            			break;
            		case MotionEvent.ACTION_UP:
            			// only a long, mostly horizontal swipe to the right counts
            			if (Math.abs(lastY - startY) <  FLING_LOR_TO_SCROLL && 
            				(lastX - startX) > FLING_LOR_TO_QUIT_DISTANCE){
            				// close this page and hand back the result
	            			if (returnIntent != null) 
	            				FansPieShowAllCommentsActivity.this.setResult(Activity.RESULT_OK, returnIntent);
	            			else
	            				FansPieShowAllCommentsActivity.this.setResult(Activity.RESULT_CANCELED, returnIntent);
	                    	// do activity out animation
	                    	FansPieShowAllCommentsActivity.this.finish();
	                    	// Called right after finish so that this page slides out to the right
	                    	// while the page below uses the empty animation.
	                    	FansPieShowAllCommentsActivity.this.overridePendingTransition(R.anim.empty, R.anim.slide_out_right_750);
	                } 
            			break;
            	}
            	// Returning false leaves the event unconsumed, so the ScrollView still scrolls
            	// normally while the swipe is tracked alongside it.
            	return false;
            }
        });
	}
    
    /**
     * load all comments to scrollview
     */
    private void loadAllComments(){
    	// Rows are appended in list order, and an empty list leaves the container empty.
    	for (CommentsInfo commentsInfo:listCommentsInfos){
    		View convertView = createCommentView(commentsInfo, this);
            ll_show_all_comments.addView(convertView);
    	}
    }
    
    /**
     * Covers Resources.getColor(int), which is deprecated on newer API levels.
     */
    @SuppressWarnings("deprecation")

	private View createCommentView( CommentsInfo commentsInfo,Context context){
    	LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's layout params from XML are dropped and addView
        // gives it default LinearLayout params.
        View convertView = layoutInflater.inflate(R.layout.activity_article_show_comment_item, null);
        
        TextView comment_item_name = (TextView) convertView.findViewById(R.id.comment_item_name);
        TextView comment_item_content = (TextView) convertView.findViewById(R.id.comment_item_content);
        TextView comment_item_time = (TextView) convertView.findViewById(R.id.comment_item_time);
        ImageView comment_item_portrait = (ImageView) convertView.findViewById(R.id.comment_item_portrait);
        LinearLayout author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
		LinearLayout author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
        comment_item_name.setText(commentsInfo.getComments_author());
        comment_item_content.setBackgroundColor(Color.TRANSPARENT);
        comment_item_content.setText(commentsInfo.getComments_content());
        comment_item_time.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));
        
        // 获取头像id 并设置头像
        int avatarId = commentsInfo.getComments_avatar();
        String avatarPath = commentsInfo.getComments_avatar_path();
        // Ids up to the length of the built-in avatar table are looked up as bundled resources by
        // matching the loop index. Larger ids use avatarPath instead, which then must be non-null.
        if(avatarId <= AvatarInfo.avatar_list.length){
        	// The portrait is decoded at one fifth of the screen width, for example 1080 px / 5 =
        	// 216 px, so the resource is sampled down rather than loaded at full size.
        	int avatar_size = Math.round(Base.getScreenWidthPx(context) / 5.0f);
        	ImageResizer imageResizer = new ImageResizer(context, avatar_size);
            for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
                if (avatarId == j) {
                	Bitmap bitmap = imageResizer.decodeSampledBitmapFromResource(context.getResources(), AvatarInfo.avatar_list[j],
                			avatar_size , avatar_size);
                    comment_item_portrait.setImageBitmap(bitmap);
                    break;
                }
            }
        } else {
        	if (avatarPath.startsWith("http://")) {
        		comment_item_portrait.setTag(avatarPath);
        		ImageCacheManager.loadImage(avatarPath, ImageCacheManager.getImageListener(comment_item_portrait, mDefaultDrawable, mDefaultDrawable, avatarPath));
        	} else {
        		// An empty path or a file that fails to decode (null bitmap) leaves the layout's
        		// own image. Only local files are cropped round by Helper.toRoundBitmap, not
        		// bundled avatars.
        		if(!avatarPath.equals("")) {
        			Bitmap decodedBitmap = BitmapFactory.decodeFile(avatarPath);
        			if (decodedBitmap!=null) {
        				Bitmap headBitmap = Helper.toRoundBitmap(decodedBitmap);
        				comment_item_portrait.setImageBitmap(headBitmap);
    				}
        		}
        	}
        }
        
        // set gender
    	ImageView genderView = new ImageView(context);
		genderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		genderView.setAdjustViewBounds(true);
		if (commentsInfo.getGender() == 1) {
			comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_male_ico);
			author_ico_linear.addView(genderView);
		} else if (commentsInfo.getGender() ==2){
			comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_female_ico);
			author_ico_linear.addView(genderView);
		}  else {
			comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_unknow_ico);
			author_ico_linear.addView(genderView);
		}
		
		// set author rank of writer and painter
		AuthorRankInfo authorRankInfo = new AuthorRankInfo();
		if (authorRankInfo.hasRankWriter(commentsInfo.getRank()) != 0) {
			ImageView rankView = new ImageView(context);
			rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			rankView.setAdjustViewBounds(true);
			rankView.setImageResource(R.drawable.rank_writer);
			author_rank_linear.addView(rankView);
			TextView spaceView = new TextView(context);
			spaceView.setWidth(2);
			author_rank_linear.addView(spaceView);
		}
		if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0) {
			ImageView rankView = new ImageView(context);
			rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			rankView.setAdjustViewBounds(true);
			rankView.setImageResource(R.drawable.rank_painter);
			author_rank_linear.addView(rankView);
			TextView spaceView = new TextView(context);
			spaceView.setWidth(2);
			author_rank_linear.addView(spaceView);
		}
        
        return convertView;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an ADD_COMMENT result with RESULT_OK is handled, so a cancelled editor leaves
		// returnIntent and the list unchanged.
		switch (requestCode) {
            case (ADD_COMMENT) :
                if (resultCode == Activity.RESULT_OK) {
                	returnIntent = data;
                	refreshCommentUI(data);
                }
                break;
           default:
              	break;
        }
	}
	
	/**
	 * Builds a row from the editor's extras, mapping "privilege" to the rank. The row is inserted
	 * at index 0 so the newest comment sits on top. listCommentsInfos is not updated, so the
	 * comment exists only as a view. A missing int key reads as 0 through Bundle.getInt.
	 */
	public void refreshCommentUI(Intent data) {
		CommentsInfo commentsInfo = new CommentsInfo();
		Bundle bundle = data.getExtras();
		commentsInfo.setComments_author(bundle.getString("nickname"));
		commentsInfo.setComments_content(bundle.getString("comment"));
		commentsInfo.setComments_avatar(bundle.getInt("avatar"));
		commentsInfo.setComments_avatar_path(bundle.getString("avatar_path"));
		commentsInfo.setComments_datetime(bundle.getString("datetime"));
		commentsInfo.setGender(bundle.getInt("gender"));
		commentsInfo.setRank(bundle.getInt("privilege"));
		
		View convertView = createCommentView(commentsInfo, this);
        ll_show_all_comments.addView(convertView,0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu inflater factory is installed before the menu is inflated.
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fans_pie_show_all_comments, menu);
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Up uses the same result rule as the back key and the swipe, then breaks out to the
			// super call.
			case android.R.id.home:
				if (returnIntent != null) 
					setResult(Activity.RESULT_OK, returnIntent);
				else
					setResult(Activity.RESULT_CANCELED, returnIntent);
				
				finish();
				break;
		// Not logged in: a visitor login runs and this method returns true at once, and the
		// callback later opens the login page or the editor. A logged-in visitor goes straight to
		// the editor. Any other logged-in user must have finished registration, or is sent to the
		// registration page.
		case R.id.action_comments:
			if (!myApplication.isLogin()) {
				GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(this, myApplication);
				getLoginAsVisitorTask.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {
					
					@Override
					public void OnResponse() {
						if (!myApplication.isLogin()) {
							Toast toast = Toast.makeText(FansPieShowAllCommentsActivity.this, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT);
							toast.show();
							
							Intent intent = new Intent(FansPieShowAllCommentsActivity.this, FansPieLoginActivity.class);
							startActivity(intent);
						} else
							action_comments_real_selected();
					}

					@Override
					public void OnError(String errorMsg) {
					}
				});
				getLoginAsVisitorTask.taskExecute();
				return true;
			} else if (myApplication.isVisitor()) {
				action_comments_real_selected();
				return true;
			}
			if (!myApplication.isFinishedRegister()) {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT);
				toast.show();
				
				Intent intent = new Intent(this, FansPieRegisterDetailActivity.class);
				startActivity(intent);
				return true;
			} else {
				action_comments_real_selected();
			}
			// The editor path falls through to super.onOptionsItemSelected, and its return value
			// becomes this method's result.
			break;
		}
		return super.onOptionsItemSelected(item);
	}
		
		/**
		 * Opens the comment editor for this article with parent_activity 3. The request code
		 * ADD_COMMENT routes the editor's result back to onActivityResult.
		 */
		private void action_comments_real_selected() {
			
			Intent intent = new Intent(FansPieShowAllCommentsActivity.this, FansPieArticleCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("article_id", articleID);
			bundle.putInt("parent_activity", 3);
			intent.putExtras(bundle);
			startActivityForResult(intent, ADD_COMMENT);
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, and returning true skips the default handling. Unlike the
		// swipe, no slide-out transition is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (returnIntent != null) 
				setResult(Activity.RESULT_OK, returnIntent);
			else
				setResult(Activity.RESULT_CANCELED, returnIntent);
			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
