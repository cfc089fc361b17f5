/*
 * Shows one interactive comic: the fixed panels come first, then a ViewPager of user-submitted
 * final panels with the author's header, like and share buttons, comments and a comment box. The
 * check task's response comes first; it stores mInteractInfo, lays out and loads the fixed panels
 * scaled to screen width, and only then starts GetInteractComicsTask for page 0. Its onPostExecute
 * fills mInfo and the pager adapter, and initUserInfo makes the first item current. From then on
 * mInfo, mArticleInfo and mComicPage are shared state: swiping switches mArticleInfo and may
 * request the next page, and like, comment, share, download, delete and report all act on whatever
 * mArticleInfo is at that moment. The static instance and a registered broadcast receiver live
 * between onCreate and finish/onDestroy.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.adapter.InteractionAdapter;
import com.evlevel.fanspiedemo.adapter.ListInteractComicCommentAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.InteractionImage;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.AddInteractionCommentTask;
import com.evlevel.fanspiedemo.task.AddInteractionLikeTask;
import com.evlevel.fanspiedemo.task.CheckInteractionComicTask;
import com.evlevel.fanspiedemo.task.DeleteMyInteractComicTask;
import com.evlevel.fanspiedemo.task.GetInteractComicCommentTask;
import com.evlevel.fanspiedemo.task.ProsecuteInteractComicTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.evlevel.fanspiedemo.widget.BorderScrollView;
import com.evlevel.fanspiedemo.widget.InteractShareDialog;
import com.evlevel.fanspiedemo.widget.WrapListView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieInteractionShowActivity extends Activity {
	/**
	 * Set in onCreate and cleared in both finish and onDestroy, so code holding it must check for
	 * null; it is cleared as soon as finish runs, before the activity is actually destroyed.
	 */
	public static FansPieInteractionShowActivity instance = null;
	private RelativeLayout interaction_show_back_btn;
	private LinearLayout interaction_show_tt_btn;
	private TextView interaction_show_title;
	private ImageView interaction_show_img_1;
	private ImageView interaction_show_img_2;
	private ImageView interaction_show_img_3;
	private ImageView interaction_show_img_4;
	private ImageView interaction_show_img_frame;
	private ImageView interaction_show_img_bg;
	private RelativeLayout interaction_show_slide_tip;
	private ImageView interaction_show_slide_left;
	private ImageView interaction_show_slide_right;
	private LinearLayout interaction_show_user_info_layout;
	private ViewPager mViewpager;
	
	private SimpleDraweeView interaction_show_user_avatar;
	private TextView interaction_show_user_name;
	private ImageView interaction_show_user_gender;
	private TextView interaction_show_user_guide_word;
	private LinearLayout interaction_show_share_like_v;
	private RelativeLayout interaction_show_share_like_h;
	private ImageView interaction_show_share_btn_v;
	private ImageView interaction_show_liked_btn_v;
	private ImageView interaction_show_share_btn;
	private Button interaction_show_join_btn;
	private ImageView interaction_show_liked_btn;
	private RelativeLayout interaction_show_more_comment_btn;
	private ProgressBar interaction_show_comment_pb;
	private TextView interaction_show_comment_text;
	private WrapListView commentListView;
	private RelativeLayout interaction_show_user_comment_lv_bottom;
	private RelativeLayout add_comment_parent_layout;
	private RelativeLayout add_comment_layout;
	private RelativeLayout add_comment_publish_layout;
	private EditText add_comment_content_edit;
	private RelativeLayout add_comment_space_layout;
	private TextView add_comment_publish_btn;
	
	private RelativeLayout interaction_show_loading_layout;
	private BorderScrollView interaction_show_scrollview;
	/**
	 * re_comment_id and re_author_id below stay 0 for a plain comment and are set by
	 * setShowReplyLayout for a reply; publishComment sends all three ids as they are at send time.
	 */
	private int pre_article_id;//表明当前留言要留在哪篇文章的id
	private int re_comment_id;
	private int re_author_id;
	private SharedPreferences localLoginSP = null;
	
	private Context mContext;
	private MyApplication myApplication;
	private int mCategory;
	private int mFromActivity;
	private int mUserId;
	private int mComicId;
	private int mAuthor_id;
	/**
	 * Zero-based page index for GetInteractComicsTask; changeAvatarInfo pre-increments it before
	 * each next-page request and onPostExecute decrements it when a page comes back empty, so the
	 * next trigger asks for the same page again.
	 */
	private int mComicPage = 0;
	private InteractionInfo mInteractInfo;
	private ArrayList<ArticleListInfo> mInfo;
	private ArticleListInfo mArticleInfo;
	private ListInteractComicCommentAdapter mCommentAdapter;
	private InteractionAdapter mInteractionAdapter;
	private CheckInteractionComicTask mCheckInteractionComicTask;
	private GetInteractComicsTask mGetInteractComicsTask;
	private int mOldPosition=0;
	private InputMethodManager imm;
	private int screenWidth;
	/**
	 * Sum of the scaled heights of the fixed panels, built up in initInteractionComicInfo;
	 * onScroll uses 50% and 90% of it as the band where the horizontal share/like buttons and the
	 * comment bar are shown.
	 */
	private int comicHeight;
	private boolean mSeeMore = true;
	/**
	 * Time of the last comment sent; set to the creation time in init, so a comment sent within 3
	 * s of opening the screen is also rejected as too frequent.
	 */
	private Long preCommentTime;
	private InteractComicRefreshBroadcastReceiver refreshBR; //广播接收器
	/**
	 * isFirst makes the first scroll into the middle band do nothing; isZero is set when the comic
	 * has no submissions and stops onScroll from showing the comment bar and vertical buttons.
	 */
	private boolean isFirst =false;
	private boolean isZero =false;
	/**
	 * Umeng social controller used only by shareToWeiBo to post text, an optional image and a web
	 * link.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Drawable mDefaultDrawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// instance is assigned before init so it already refers to this activity while init starts
		// tasks and registers the receiver.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_interaction_show);
		mContext = this;
		instance = this;
		init();
	}
	
	/**
	 * Order matters here: extras are read before the tasks are built because both tasks take
	 * mComicId, and views are bound before getInteractComicInfo because its callback writes into
	 * them.
	 */
	private void init(){
		//获取MyApplication
		myApplication = (MyApplication)getApplication();
		
		this.screenWidth = Base.getScreenWidthPx(mContext);
		
		//获取颜色过度的 drawable
		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
		
		boolean isNeedShare = false;
		String content = "";
		String url = "";
		// Missing extras leave defaults: comic id 0, category 0, no source screen, author 0, and
		// no share; content and url are read only when isShare is true.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mComicId = bundle.getInt("comic_id");
			mCategory = bundle.getInt("category",0);
			mFromActivity = bundle.getInt("from_activity",FromActivityInfo.NONE_FLAG);
			mAuthor_id = bundle.getInt("user_id",0);
			mSeeMore = bundle.getBoolean("seeMore",true);
			isNeedShare = bundle.getBoolean("isShare");
			if (isNeedShare) {
				content = bundle.getString("content");
				url = bundle.getString("url");
			}
		}
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		preCommentTime = System.currentTimeMillis();
		//注册广播接收器
		refreshBR = new InteractComicRefreshBroadcastReceiver();
		IntentFilter refreshIntentFilter = new IntentFilter();
		refreshIntentFilter.addAction("com.evlevel.fanspiedemo.app.InteractComic_RefreshShowPage");
		registerReceiver(refreshBR, refreshIntentFilter);
		
		localLoginSP = mContext.getSharedPreferences("login_info",MODE_PRIVATE);
		// The stored uid is a string; with no login the default "0" gives 0, which never equals a
		// real author id in the author/self checks below.
		mUserId = Integer.parseInt(localLoginSP.getString("uid","0"));
		
		mInteractInfo = new InteractionInfo();
		mInfo = new ArrayList<ArticleListInfo>();
		mArticleInfo = new ArticleListInfo();
		interaction_show_tt_btn = (LinearLayout)findViewById(R.id.interaction_show_tt_btn);
		interaction_show_back_btn = (RelativeLayout)findViewById(R.id.interaction_show_back_btn);
		interaction_show_title = (TextView)findViewById(R.id.interaction_show_title);
		interaction_show_loading_layout = (RelativeLayout)findViewById(R.id.interaction_show_loading_layout);
		interaction_show_scrollview = (BorderScrollView)findViewById(R.id.interaction_show_scrollview);
		interaction_show_img_1 = (ImageView)findViewById(R.id.interaction_show_img_1);
		interaction_show_img_2 = (ImageView)findViewById(R.id.interaction_show_img_2);
		interaction_show_img_3 = (ImageView)findViewById(R.id.interaction_show_img_3);
		interaction_show_img_frame = (ImageView)findViewById(R.id.interaction_show_img_frame);
		interaction_show_img_bg = (ImageView)findViewById(R.id.interaction_show_img_bg);
		interaction_show_slide_tip = (RelativeLayout)findViewById(R.id.interaction_show_slide_tip);
		interaction_show_slide_left = (ImageView)findViewById(R.id.interaction_show_slide_left);
		interaction_show_slide_right = (ImageView)findViewById(R.id.interaction_show_slide_right);
		interaction_show_user_info_layout = (LinearLayout)findViewById(R.id.interaction_show_user_info_layout);
		mViewpager = (ViewPager)findViewById(R.id.interaction_viewpager);
		interaction_show_user_avatar = (SimpleDraweeView)findViewById(R.id.interaction_show_user_avatar);
		interaction_show_user_name = (TextView)findViewById(R.id.interaction_show_user_name);
		interaction_show_user_gender = (ImageView)findViewById(R.id.interaction_show_user_gender);
		interaction_show_user_guide_word = (TextView)findViewById(R.id.interaction_show_user_guide_word);
		interaction_show_share_like_v = (LinearLayout)findViewById(R.id.interaction_show_share_like_v);
		interaction_show_share_like_h = (RelativeLayout)findViewById(R.id.interaction_show_share_like_h);
		interaction_show_share_btn_v  = (ImageView)findViewById(R.id.interaction_show_share_btn_v);
		interaction_show_liked_btn_v  = (ImageView)findViewById(R.id.interaction_show_liked_btn_v);
		interaction_show_share_btn  = (ImageView)findViewById(R.id.interaction_show_share_btn);
		interaction_show_join_btn = (Button)findViewById(R.id.interaction_show_join_btn);
		interaction_show_liked_btn  = (ImageView)findViewById(R.id.interaction_show_liked_btn);
		interaction_show_more_comment_btn = (RelativeLayout)findViewById(R.id.interaction_show_more_comment_btn);
		interaction_show_comment_pb = (ProgressBar)findViewById(R.id.interaction_show_comment_pb);
		interaction_show_comment_text = (TextView)findViewById(R.id.interaction_show_comment_text);
		interaction_show_user_comment_lv_bottom = (RelativeLayout)findViewById(R.id.interaction_show_user_comment_lv_bottom);
		// WrapListView is placed inside the scroll view; a divider height of 0 makes comments sit
		// flush.
		mCommentAdapter = new ListInteractComicCommentAdapter(mContext);
		commentListView = (WrapListView)findViewById(R.id.interaction_show_user_comment_lv);
		commentListView.setDividerHeight(0);
		commentListView.setAdapter(mCommentAdapter);
		
		add_comment_parent_layout = (RelativeLayout)findViewById(R.id.add_comment_parent_layout);
		add_comment_layout = (RelativeLayout)findViewById(R.id.add_comment_layout);
		add_comment_publish_layout = (RelativeLayout)findViewById(R.id.add_comment_publish_layout);
		add_comment_content_edit = (EditText)findViewById(R.id.add_comment_content_edit);
		add_comment_space_layout = (RelativeLayout)findViewById(R.id.add_comment_space_layout);
		add_comment_publish_btn = (TextView)findViewById(R.id.add_comment_publish_btn);
		
		mInteractionAdapter = new InteractionAdapter(mContext);
		mViewpager.setAdapter(mInteractionAdapter);
		
		// Both tasks are created up front so the back button's status checks always have an
		// object; this GetInteractComicsTask instance for page 0 is the one started by the check
		// response, and later pages build new instances because an AsyncTask can run only once.
		mCheckInteractionComicTask = new CheckInteractionComicTask(mContext,mComicId);
		mGetInteractComicsTask = new GetInteractComicsTask(mContext,mComicPage);
		//获取互动漫画信息
		if (Helper.checkConnectionAndTips(mContext)) {
			getInteractComicInfo();
		}
		setButtonClickListener();
		
		// Sharing on entry is posted 500 ms later from shareToWeiBo, after the rest of init has
		// finished.
		if (isNeedShare) {
			shareToWeiBo(content, url);
		}
	}
	
	private void setButtonClickListener(){
		// Swiping to a page makes that submission current: hides the swipe hint, swaps
		// mArticleInfo, updates the header, comments and like icon, and closes the keyboard while
		// keeping the comment bar visible.
		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				interaction_show_slide_tip.setVisibility(View.GONE);
				// Relies on the adapter's pages lining up index for index with mInfo; every place
				// that changes one changes the other.
				mArticleInfo = mInfo.get(position);
				moveUserInfo(position);
				changedLikeIco(mArticleInfo.getIsLiked());
				setImmVisibility(false,"");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		interaction_show_tt_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before leaving, otherwise it would stay up over the next
				// screen.
				imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(),0);
				Intent intent = new Intent(mContext,FansPieInteractionTTActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("comic_id", mComicId);
				bd.putSerializable("interactionInfo",mInteractInfo);
				bd.putInt("category", mCategory);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		
		// Scroll position drives which set of buttons shows: the horizontal pair under the comic
		// inside the middle band, the vertical pair at the side outside it.
		interaction_show_scrollview.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			@Override
			public void onTop(){
				add_comment_parent_layout.setVisibility(View.GONE);
			}
			
			@Override
			public void onScroll(int y) {
				// With comicHeight 2000 the band is 1000 to 1800: at y 600 or 1900 this branch
				// hides the horizontal pair and slides in the vertical pair; at y 1400 the else
				// branch reverses it.
				if (y<comicHeight*0.5f||y>comicHeight*0.9f) {
					// Guards the hide animation so it runs once per crossing; the buttons are made
					// INVISIBLE straight away, so later scroll events outside the band skip this
					// block.
					if (interaction_show_share_btn.getVisibility()==View.VISIBLE) {
						interaction_show_liked_btn.setVisibility(View.INVISIBLE);
						interaction_show_share_btn.setVisibility(View.INVISIBLE);
						AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
						alphaAnim.setDuration(600);
						alphaAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								// Each vertical button slides from one screen width to the right
								// to -20 px while the matching horizontal button fades out, and
								// becomes VISIBLE only when its slide ends.
								TranslateAnimation trans = new TranslateAnimation(screenWidth,-20f,0f,0f);
								trans.setDuration(600);
								trans.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										interaction_show_liked_btn_v.setVisibility(View.VISIBLE);
									}
								});
								interaction_show_liked_btn_v.startAnimation(trans);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								
							}
						});
						interaction_show_liked_btn.startAnimation(alphaAnim);
						AlphaAnimation alphaAnim1 = new AlphaAnimation(1, 0);
						alphaAnim1.setDuration(600);
						alphaAnim1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								TranslateAnimation trans = new TranslateAnimation(screenWidth,-20f,0f,0f);
								trans.setDuration(600);
								trans.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										interaction_show_share_btn_v.setVisibility(View.VISIBLE);
									}
								});
								interaction_show_share_btn_v.startAnimation(trans);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								
							}
						});
						interaction_show_share_btn.startAnimation(alphaAnim1);
					}
					
					// Outside the band any open comment entry loses focus and the keyboard closes,
					// even when no buttons changed.
					add_comment_content_edit.clearFocus();
                    imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(),0);
					return;
				}else{
					// The very first call inside the band is swallowed, so the comment bar and
					// buttons do not appear from the scroll that happens while the layout first
					// settles.
					if (!isFirst) {
						isFirst = true;
						return;
					}
					if (!isZero) {
						add_comment_parent_layout.setVisibility(View.VISIBLE);
						interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
						interaction_show_share_like_v.setVisibility(View.VISIBLE);
					}
					// Reverse transition: the vertical share button slides out to the right and
					// the horizontal one fades back in, turning VISIBLE at the end of its fade so
					// this block is not repeated meanwhile.
					if (interaction_show_share_btn.getVisibility()==View.INVISIBLE) {
						interaction_show_share_btn_v.setVisibility(View.INVISIBLE);
						TranslateAnimation trans = new TranslateAnimation(0,screenWidth,0f,0f);
						trans.setDuration(600);
						trans.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
								alphaAnim.setDuration(600);
								alphaAnim.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										interaction_show_share_btn.setVisibility(View.VISIBLE);
									}
								});
								interaction_show_share_btn.startAnimation(alphaAnim);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								
							}
						});
						interaction_show_share_btn_v.startAnimation(trans);
					}
					if (interaction_show_liked_btn.getVisibility()==View.INVISIBLE) {
                        interaction_show_liked_btn_v.setVisibility(View.INVISIBLE);
                        TranslateAnimation trans = new TranslateAnimation(0,screenWidth,0f,0f);
                        trans.setDuration(600);
                        trans.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                                alphaAnim.setDuration(600);
                                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        interaction_show_liked_btn.setVisibility(View.VISIBLE);
                                    }
                                });
                                interaction_show_liked_btn.startAnimation(alphaAnim);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                
                            }
                        });
                        interaction_show_liked_btn_v.startAnimation(trans);
                    }
				}
			}
			
			@Override
			public void onBottom() {
				// count plus isJoin above zero is the test used throughout for "this comic has
				// submissions"; only then does reaching the bottom reveal the comment bar.
				if (mInteractInfo.getCount()+mInteractInfo.getIsJoin()>0) {
					interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
					add_comment_parent_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		interaction_show_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Running loads are cancelled before finishing; a cancelled AsyncTask gets
				// onCancelled instead of onPostExecute, so the page task will not update views
				// after the screen closes.
				if (mCheckInteractionComicTask != null&&mCheckInteractionComicTask.getTaskStatus()==AsyncTask.Status.RUNNING) {
					mCheckInteractionComicTask.cancel(true);
				}
				if (mGetInteractComicsTask != null&&mGetInteractComicsTask.getStatus()==AsyncTask.Status.RUNNING) {
					mGetInteractComicsTask.cancel(true);
				}
				add_comment_parent_layout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
				finish();
			}
		});
		interaction_show_share_btn_v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
		});
		interaction_show_share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
		});
		// Joining goes through the same camera flow as tapping a model panel, after closing the
		// keyboard.
		interaction_show_join_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideImmLayout();
				intentToCamera();
			}
		});
		
		//点赞按钮
		interaction_show_liked_btn_v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLike();
			}
		});
		interaction_show_liked_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLike();
			}
		});
		
		//评论按钮
		setCommentBtnClick();
		
		//更多评论按钮
		interaction_show_more_comment_btn.setOnClickListener(new View.OnClickListener() {
            // Loads the next page of comments after the last one already held, using its comment
            // id as the cursor; the button is only shown once an article already holds at least 10
            // comments, so the list is not empty here.
            @Override
            public void onClick(View v) {
                interaction_show_comment_text.setVisibility(View.GONE);
                interaction_show_comment_pb.setVisibility(View.VISIBLE);
                // The article id and object are captured now because the user may swipe before the
                // response arrives.
                final int articleID = mArticleInfo.getArticle_id();
                final ArticleListInfo requestArticle = mArticleInfo;
                int commentId = Integer.parseInt(mArticleInfo.getListComments().get(mArticleInfo.getListComments().size()-1).getComment_id());
                GetInteractComicCommentTask getInteractComicCommentTask = new GetInteractComicCommentTask(mContext, mArticleInfo.getArticle_id(), commentId);
                getInteractComicCommentTask.setOnResponseListener(new GetInteractComicCommentTask.OnResponseListener() {
                    @Override
                    public void OnResponse(List<CommentsInfo> result) {
                        interaction_show_comment_pb.setVisibility(View.GONE);
                        if (result.size() > 0) {
                        	// A full batch of 10 means more may follow, so the label returns; a
                        	// shorter batch hides the button.
                        	if (result.size()==10) {
                        		interaction_show_comment_text.setVisibility(View.VISIBLE);
                            }else{
                            	interaction_show_more_comment_btn.setVisibility(View.GONE);
                            }
                            if (mViewpager.getCurrentItem()<mInfo.size()) {
                                // If the same article is still current the comments go into both
                                // its list and the adapter; otherwise they are stored only in the
                                // article that was asked about, and the displayed list is left
                                // alone.
                                if (mArticleInfo.getArticle_id()==articleID){
                                    mArticleInfo.getListComments().addAll(result);
                                    mCommentAdapter.addItemLast(result);
                                    mCommentAdapter.notifyDataSetChanged();
                                }else{
                                    requestArticle.getListComments().addAll(result);
                                }
                            }
						} else {
							// An empty batch means no more comments, so the button is removed as
							// well.
							Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
							interaction_show_more_comment_btn.setVisibility(View.GONE);
						}
                    }

                    @Override
                    public void OnError(String errorMsg) {
                    }
                });
                getInteractComicCommentTask.taskExecute();
            }
		});
	}
	
    /**
     * The space and box layouts get empty click listeners so that taps on them are consumed and do
     * not fall through to views underneath.
     */
    private void setCommentBtnClick(){
        add_comment_space_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
        add_comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
        add_comment_publish_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment();
			}
		});
        add_comment_publish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComment();
			}
		});
	}
	
	/**
	 * Replaces the task built in init; the comic's panel data must be stored before the page load
	 * starts because the page-0 result calls showInteractionComicFrame, which reads mInteractInfo.
	 */
	private  void getInteractComicInfo(){
		mCheckInteractionComicTask = new CheckInteractionComicTask(this, mComicId);
		mCheckInteractionComicTask.setOnResponseListener(new CheckInteractionComicTask.OnResponseListener() {
			@Override
			public void OnResponse(InteractionInfo info) {
				mInteractInfo = info;
				initInteractionComicInfo(info);
				mGetInteractComicsTask.execute();
			}
			
			@Override
			public void OnError(String errorMsg) {
			}
		});
		mCheckInteractionComicTask.taskExecute();
	}
	/**
	 * Lays out each fixed panel at screen width by index: 0 into img_1, 1 into img_2, 2 into img_3
	 * and 3 into the frame view; indexes beyond 3 add to comicHeight but show nothing.
	 */
	private void initInteractionComicInfo(InteractionInfo interactionInfo){
		if (interactionInfo != null) {
			// The TT button is hidden when there are no submissions, when viewing one user's
			// comics, or when coming from the user's own list; it is shown for the all and mine
			// categories.
			if ((interactionInfo.getCount()+interactionInfo.getIsJoin())==0) {
				interaction_show_tt_btn.setVisibility(View.GONE);
			}else{
				if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_SOMEONE||mFromActivity == FromActivityInfo.INTERACT_COMICS_TO_MINE_ACTIVITY) {
					interaction_show_tt_btn.setVisibility(View.GONE);
				}else if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_ALL || mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_MINE){
					interaction_show_tt_btn.setVisibility(View.VISIBLE);
				}
			}
			if (interactionInfo.getImages()!=null) {
			for (int i = 0; i < interactionInfo.getImages().size(); i++) { 
				final InteractionImage image = interactionInfo.getImages().get(i);
				// Example: a 640×480 panel on a 1080 px screen gives scale 1.6875, so 1080×810,
				// and comicHeight grows by 810.
				float scale = screenWidth*1.0f/image.getWidth();
				int width = Math.round(image.getWidth()*scale);
				int height = Math.round(image.getHeight()*scale);
				comicHeight = comicHeight + height;
				android.widget.LinearLayout.LayoutParams param;
				switch (i) {
				case 0:
					param = new android.widget.LinearLayout.LayoutParams(width, height);
					interaction_show_img_1.setLayoutParams(param);
					//如果image存在，则加载图片
					if (image != null) {
						this.interaction_show_img_1.setTag(image.getPath());
						ImageCacheManager.loadImage(
							image.getPath(), 
							ImageCacheManager.getImageListener(
									this.interaction_show_img_1,
									mDefaultDrawable, 
									mDefaultDrawable,
									image.getPath())
						);
						// Model panels open the camera flow when tapped.
						if (image.isModel()) {
							interaction_show_img_1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {intentToCamera();}
							});
						}

					}

					break;
				case 1:
					param = new android.widget.LinearLayout.LayoutParams(width, height);
					interaction_show_img_2.setLayoutParams(param);
					//如果image存在，则加载图片
					if (image != null) {
						// Panels after the first load 1 s later from a Handler on the main looper,
						// so the load runs on the UI thread after this method has returned.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								interaction_show_img_2.setTag(image.getPath());
								ImageCacheManager.loadImage(
									image.getPath(), 
									ImageCacheManager.getImageListener(
											interaction_show_img_2,
											mDefaultDrawable, 
											mDefaultDrawable,
											image.getPath())
								);
								if (image.isModel()) {
									interaction_show_img_2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {intentToCamera();}
									});
								}
							}
						}, 1000);
					}
					break;
				case 2:
					// With no submissions the third panel is shown as plain content and the
					// submission UI (background, comment bar, vertical buttons, author header) is
					// hidden, and isZero is set for onScroll.
					if ((interactionInfo.getCount()+interactionInfo.getIsJoin())==0) {
						isZero = true;
						interaction_show_img_bg.setVisibility(View.GONE);
						add_comment_parent_layout.setVisibility(View.GONE);
						interaction_show_share_like_v.setVisibility(View.GONE);
						interaction_show_user_info_layout.setVisibility(View.GONE);
						param = new android.widget.LinearLayout.LayoutParams(width, height);
						interaction_show_img_3.setLayoutParams(param);
						//如果image存在，则加载图片
						if (image != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									interaction_show_img_3.setTag(image.getPath());
									ImageCacheManager.loadImage(
										image.getPath(), 
										ImageCacheManager.getImageListener(
												interaction_show_img_3,
												mDefaultDrawable, 
												mDefaultDrawable,
												image.getPath())
									);
									if (image.isModel()) {
										interaction_show_img_3.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {intentToCamera();}
										});
									}
								}
							}, 1000);
						}
						break;
					}
					// With submissions the comment bar and vertical buttons are shown and the
					// third panel loads the same way as the second.
					add_comment_parent_layout.setVisibility(View.VISIBLE);
					interaction_show_share_like_v.setVisibility(View.VISIBLE);
					param = new android.widget.LinearLayout.LayoutParams(width, height);
					interaction_show_img_3.setLayoutParams(param);
					//如果image存在，则加载图片
					if (image != null) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								interaction_show_img_3.setTag(image.getPath());
								ImageCacheManager.loadImage(
									image.getPath(), 
									ImageCacheManager.getImageListener(
											interaction_show_img_3,
											mDefaultDrawable, 
											mDefaultDrawable,
											image.getPath())
								);
								if (image.isModel()) {
									interaction_show_img_3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {intentToCamera();}
									});
								}
							}
						}, 1000);
					}
					break;
				case 3:
					// With no submissions the fourth panel is displayed in the frame view itself,
					// which is made visible to hold it.
					if ((interactionInfo.getCount()+interactionInfo.getIsJoin())==0) {
						isZero = true;
						interaction_show_img_bg.setVisibility(View.GONE);
						add_comment_parent_layout.setVisibility(View.GONE);
						interaction_show_share_like_v.setVisibility(View.GONE);
						interaction_show_user_info_layout.setVisibility(View.GONE);
						interaction_show_img_frame.setVisibility(View.VISIBLE);
						FrameLayout.LayoutParams param4 = new FrameLayout.LayoutParams(width, height);
						interaction_show_img_frame.setLayoutParams(param4);
						//如果image存在，则加载图片
						if (image != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									interaction_show_img_frame.setTag(image.getPath());
									ImageCacheManager.loadImage(
										image.getPath(), 
										ImageCacheManager.getImageListener(
												interaction_show_img_frame,
												mDefaultDrawable, 
												mDefaultDrawable,
												image.getPath())
									);
									if (image.isModel()) {
										interaction_show_img_frame.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {intentToCamera();}
										});
									}
								}
							}, 1000);
						}
						break;
					}
					// With submissions the frame view only gets its size here;
					// showInteractionComicFrame later resizes it and replaces its image with the
					// frame overlay.
					add_comment_parent_layout.setVisibility(View.VISIBLE);
					interaction_show_share_like_v.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams param4 = new FrameLayout.LayoutParams(width, height);
					interaction_show_img_frame.setLayoutParams(param4);
					//如果image存在，则加载图片
					if (image != null) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								interaction_show_img_frame.setTag(image.getPath());
								ImageCacheManager.loadImage(
									image.getPath(), 
									ImageCacheManager.getImageListener(
											interaction_show_img_frame,
											mDefaultDrawable, 
											mDefaultDrawable,
											image.getPath())
								);
								if (image.isModel()) {
									interaction_show_img_frame.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {intentToCamera();}
									});
								}
							}
						}, 1000);
					}
					break;
				default:
					break;
				}
			}
			}
			
			// Only comics with submissions get the frame overlay and the looping swipe hint.
			if ((interactionInfo.getCount()+interactionInfo.getIsJoin())>0) {
				showInteractionComicFrame();
				initLeftAndRightAnim();
				}
			
			interaction_show_loading_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sizes the background, swipe hint, ViewPager and frame view all to the frame's scaled size so
	 * the frame lines up exactly over each submission; e.g. a 600×800 frame on 1080 px becomes
	 * 1080×1440. Runs only when the frame path is non-empty.
	 */
	private void showInteractionComicFrame() {
		if (mInteractInfo.getFrame() != null&&mInteractInfo.getFrame().length()>0) {
			float scale = screenWidth*1.0f/mInteractInfo.getWidth();
			int width = Math.round(mInteractInfo.getWidth()*scale);
			int height = Math.round(mInteractInfo.getHeight()*scale);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
			interaction_show_img_bg.setVisibility(View.VISIBLE);
			interaction_show_img_bg.setLayoutParams(param);
			interaction_show_slide_tip.setLayoutParams(param);
			mViewpager.setLayoutParams(param);
			interaction_show_img_frame.setLayoutParams(param);
			
			interaction_show_img_frame.setTag(mInteractInfo.getFrame());
			ImageCacheManager.loadImage(
					mInteractInfo.getFrame(), 
					ImageCacheManager.getImageListener(
							interaction_show_img_frame,
							mDefaultDrawable, 
							mDefaultDrawable,
							mInteractInfo.getFrame())
			);
			
			// Clears any camera click set on the frame view in case 3, so tapping the overlay no
			// longer opens the camera.
			interaction_show_img_frame.setOnClickListener(null);
			interaction_show_user_info_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * getLocationOnScreen needs laid-out views, so the four button positions are read 1 s after
	 * the call.
	 */
	private void initBtnAnimationLocation() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];  
				interaction_show_share_btn_v.getLocationOnScreen(location);
			    shareFromX = location[0];
			    shareFromY = location[1]; 
				location = new int[2];  
				interaction_show_share_btn.getLocationOnScreen(location);
			    shareToX = location[0];
			    shareToY = location[1]; 
			    location = new int[2];  
				interaction_show_liked_btn_v.getLocationOnScreen(location);
			    likeFromX = location[0];
			    likeFromY = location[1]; 
				location = new int[2];  
				interaction_show_liked_btn.getLocationOnScreen(location);
			    likeToX = location[0];
			    likeToY = location[1];
			}
		}, 1000);
	}
	
	private int shareFromX,shareFromY,shareToX,shareToY;
	private int likeFromX,likeFromY,likeToX,likeToY;
	/**
	 * The right arrow slides 50 px and restarts itself from onAnimationEnd, so it loops for as
	 * long as the view lives.
	 */
	private void initLeftAndRightAnim(){
		interaction_show_slide_tip.setVisibility(View.VISIBLE);
		final TranslateAnimation rightTAnim = new TranslateAnimation(0f,50f,0f, 0f);
		rightTAnim.setDuration(800);
		rightTAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {interaction_show_slide_right.startAnimation(rightTAnim);}
		});
		interaction_show_slide_right.startAnimation(rightTAnim);
	}
	
	/**
	 * Only the first item is used: it becomes current and fills the header, like icon and
	 * comments, and the scroll view returns to the top. If the first item's avatar is null nothing
	 * is set.
	 */
	private void initUserInfo(){
		for (int i = 0; i < mInfo.size(); i++) {
			final ArticleListInfo article = mInfo.get(i);
			if (i==0&&article.getAuthor_avatar()!=null) {
				setCurrentArticle(article,0);
				Uri uri = Uri.parse(article.getAuthor_avatar());
				interaction_show_user_avatar.setTag(article.getAuthor_id());
				interaction_show_user_avatar.setImageURI(uri);
				interaction_show_user_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping your own avatar opens your own page; anyone else's opens their
						// user centre with their id.
						if (mUserId != article.getAuthor_id()) {
							Intent it = new Intent(mContext,FansPieUserCenterActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("user_id", article.getAuthor_id());
							it.putExtras(bundle);
							mContext.startActivity(it);
						}else{
							Intent it = new Intent(mContext,FansPiePersonActivity.class);
							mContext.startActivity(it);
						}
					}
				});
				interaction_show_user_name.setText(article.getAuthor());
				interaction_show_user_guide_word.setText(article.getGuide_word());
				initUserGender(article.getAuthor_gender());
				changedLikeIco(article.getIsLiked());
				// -1 asks initCommentInfo to fill the comment list at once rather than after a
				// delay.
				initCommentInfo(-1);
				interaction_show_scrollview.smoothScrollTo(0,0);
			}
		}
	}
	
	/**
	 * 1 shows the male icon, 2 the female icon, and 0 or any other value the unknown icon.
	 */
	private void initUserGender(int gender){
		switch (gender) {
		case 0:
			interaction_show_user_gender.setImageResource(R.drawable.gender_unknow_ico);
			break;
		case 1:
			interaction_show_user_gender.setImageResource(R.drawable.gender_male_ico);
			break;
		case 2:
			interaction_show_user_gender.setImageResource(R.drawable.gender_female_ico);
			break;

		default:
			interaction_show_user_gender.setImageResource(R.drawable.gender_unknow_ico);
			break;
		}
	}
	@Deprecated
	private void initLikeUsers(){
		
	}
	
	@Deprecated
	private FrameLayout createImageView(int type, int index, final int uId ,String path ,int imgWidth, int imgHeight) {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.setLayoutParams(frameParams);

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				imgWidth, 
				imgHeight);
		imgParams.setMargins(0, 0, 10, 0);
		
		ImageView avatar_img = new ImageView(mContext);
		avatar_img.setLayoutParams(imgParams);
		avatar_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		ImageView avatar_img_frame = new ImageView(mContext);
		avatar_img_frame.setLayoutParams(imgParams);
		avatar_img_frame.setImageResource(R.drawable.portrait_shadow_new);


		if (type == 0) {
			avatar_img.setImageResource(AvatarInfo.avatar_list[index]);
		} else {
			avatar_img.setTag(path);
			ImageCacheManager.loadImage(
				path,
				ImageCacheManager.getImageListener(
						avatar_img, mDefaultDrawable, mDefaultDrawable, path)
			);
			ImageCacheManager.getImageListener(
					avatar_img, mDefaultDrawable, mDefaultDrawable, path);
		}

		frameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查网络
				if(!Helper.checkConnectionAndTips(mContext)) { return; }
				if (uId != mUserId) {
					Intent it = new Intent(mContext,FansPieUserCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", uId);
					it.putExtras(bundle);
					mContext.startActivity(it);
				}else{
					Intent it = new Intent(mContext,FansPiePersonActivity.class);
					mContext.startActivity(it);
				}
			}
		});
		frameLayout.setTag(uId);
		frameLayout.addView(avatar_img);
		frameLayout.addView(avatar_img_frame);

		return frameLayout;
	}
	
	/**
	 * Shows the more-comments button when the current article holds 10 or more comments, then
	 * fills the adapter; a negative position fills it immediately, any other position 500 ms
	 * later.
	 */
	private void initCommentInfo(int position){
		if (mArticleInfo != null) {
			if (mArticleInfo.getListComments() != null) {
				if (mArticleInfo.getListComments().size()<10) {
					interaction_show_more_comment_btn.setVisibility(View.GONE);
				}else{
					interaction_show_more_comment_btn.setVisibility(View.VISIBLE);
					interaction_show_comment_text.setVisibility(View.VISIBLE);
					interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
				}
				if (position<0) {
					mCommentAdapter.addItemFirst(mArticleInfo.getListComments());
					mCommentAdapter.notifyDataSetChanged();
				}else{
					// The delayed runnable reads mArticleInfo when it runs, so after a fast double
					// swipe it shows the comments of the article current at that moment.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mCommentAdapter.addItemFirst(mArticleInfo.getListComments());
							mCommentAdapter.notifyDataSetChanged();
						}
					}, 500);
				}
			}else{
				interaction_show_more_comment_btn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置当前item
	 */
	private void setCurrentArticle(ArticleListInfo article,int position){
		mArticleInfo = article;
		if (mInteractionAdapter != null && mInteractionAdapter.getCount() > 0) {
			interaction_show_img_4 = mInteractionAdapter.getImageViewItem(position);
		}
	}
	
	/**
	 * With a single item only the name and guide text are refreshed; avatar, comments and paging
	 * happen in changeAvatarInfo.
	 */
	private void moveUserInfo(int position){
		if (mInfo.size()>=2) {
			changeAvatarInfo(position);
		}
		interaction_show_user_name.setText(mArticleInfo.getAuthor());
		interaction_show_user_guide_word.setText(mArticleInfo.getGuide_word());
	}
	
	private void changeAvatarInfo(int position){
		// A position past the end of mInfo only clears the avatar image.
		if (mInfo.size()>position) {
			ArticleListInfo article = mInfo.get(position);
			setCurrentArticle(article,position);
			Uri uri = Uri.parse(article.getAuthor_avatar());
			interaction_show_user_avatar.setImageURI(uri);
			interaction_show_user_name.setText(article.getAuthor());
			interaction_show_user_guide_word.setText(article.getGuide_word());
			initUserGender(article.getAuthor_gender());
			initCommentInfo(position);
			// Prefetch trigger: reaching the middle position requests the next page. With 10 items
			// it fires at position 5 and asks for page mComicPage+1; after that page arrives with
			// 20 items it next fires at 10. The division is integer, so 7 items give 3.
			if (position == Math.floor( mInfo.size() / 2 )) {
				mGetInteractComicsTask = new GetInteractComicsTask(mContext,++mComicPage);
				mGetInteractComicsTask.execute();
			}
		}else{
			interaction_show_user_avatar.setImageBitmap(null);
		}
		mOldPosition = position;
	}
	
	/**
     * 点击分享
     */
    private void doShare() {
    	hideImmLayout();
        if(!Helper.checkConnectionAndTips(mContext)) { 
        	return; 
        }
        if (interaction_show_img_4 == null) {
        	return;
        }
        Bitmap bmp = ImgUtil.drawableToBitmap(interaction_show_img_4.getDrawable());
        deal_with_umeng_share(mArticleInfo.getArticle_id(), mArticleInfo.getAuthor_id(), "", bmp);
    }
    
    /**
     * Only a logged-in non-visitor can like; anyone else sees a toast and is sent to login with
     * the log-state target flag.
     */
    private void addLike(){
    	hideImmLayout();
    	if (Helper.checkConnectionAndTips(mContext)) {
			if (myApplication.isLogin()&&!myApplication.isVisitor()) {
				addInteractionComicLike();
			}else{
				Toast.makeText(mContext, R.string.tips_login_to_laud, Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
				Intent intent = new Intent(mContext, FansPieLoginActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}
    }
    
    /**
     * 新浪微博分享
     */
    private void shareToWeiBo(final String content ,final String url){
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
		        //初始化分享
		        mController.setShareContent(content);//视项目具体写自己的内容
		        if (myApplication.getIntentBitmap() != null) {
		            mController.setShareMedia(new UMImage(mContext,myApplication.getIntentBitmap()));
				}
		        mController.setAppWebSite(SHARE_MEDIA.SINA, url);
		        //开始做分享操作
		        mController.postShare(mContext, SHARE_MEDIA.SINA,snsPostListener);
		        myApplication.recycleIntentBitmap();
			}
		}, 500);
    }
    
    //回调监听
    private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        	
        }
    };
    
    /**
     * Stores the comic info on the application with from_activity 1 before the connection and
     * login checks, so it is already in place for the camera screen or for the camera screen
     * reached after login.
     */
    private void intentToCamera(){
    	mInteractInfo.setFrom_activity(1);
    	myApplication.setInteractionInfo(mInteractInfo);
    	if (Helper.checkConnectionAndTips(mContext)) {
			if (myApplication.isLogin()&&!myApplication.isVisitor()) {
				Intent intent = new Intent(mContext, JoshinMainActivity.class);
		    	startActivity(intent);
		    	overridePendingTransition(R.anim.lsq_push_bottom_in, 0);
			}else{
				Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, FansPieLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("to_activity", ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
    }
    
    /**
     * Sends a like only when the current article is not liked yet; on success the response flips
     * the local flag and icon from whatever they hold by then, with a toast when it becomes liked.
     */
    private void addInteractionComicLike() {
		if (!mArticleInfo.getIsLiked()) {
			AddInteractionLikeTask addInteractionLikeTask = new AddInteractionLikeTask(mContext, mComicId,mArticleInfo.getArticle_id(),mArticleInfo.getAuthor_id());
			addInteractionLikeTask.setOnResponseListener(new AddInteractionLikeTask.OnResponseListener() {
				@Override
				public void OnResponse(Boolean result) {
					if (result) {
						if (mArticleInfo.getIsLiked()) {
							mArticleInfo.setIsLiked(false);
							changedLikeIco(false);
						}else{
							Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
							mArticleInfo.setIsLiked(true);
							changedLikeIco(true);
						}
					}
				}
				@Override
				public void OnError(String errorMsg) {
					Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
				}
			});
			addInteractionLikeTask.taskExecute();
		}
	}
    
    /**
     * Liked shows the pressed icon on both buttons; not liked restores the selector drawable.
     */
    private void changedLikeIco(boolean bool){
    	if (bool) {
    		interaction_show_liked_btn_v.setImageResource(R.drawable.interact_comic_like_press);
    		interaction_show_liked_btn.setImageResource(R.drawable.interact_comic_like_press);
		}else{
			interaction_show_liked_btn_v.setImageResource(R.drawable.shape_interact_comic_like_btn_selector);
    		interaction_show_liked_btn.setImageResource(R.drawable.shape_interact_comic_like_btn_selector);
		}
    }
    
    /**
     *  评论点击父界面
     */
    public void setShowAddCommentLayout(int article_id){
		if (myApplication.isLogin()||myApplication.isVisitor()) {
			if (article_id != pre_article_id) {
				add_comment_content_edit.setText("");
			}
			add_comment_content_edit.setHint("添加评论");
			pre_article_id = article_id;
			re_author_id = 0;
			re_comment_id = 0;
			interaction_show_more_comment_btn.setVisibility(View.GONE);
			add_comment_parent_layout.setVisibility(View.VISIBLE);
			interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
		}
    }
    /**
     *   评论动漫评论
     */
    public void  setShowReplyLayout(int comment_id ,int author_id,String author_name)   {
    	if (myApplication.isLogin()||myApplication.isVisitor()) {
			pre_article_id = mArticleInfo.getArticle_id();
			re_author_id = author_id;
			re_comment_id = comment_id;
			setImmVisibility(true,"回复"+author_name);
		}
	}
    
    /**
     * Always shows the comment bar; true focuses the box, sets the hint (default when empty) and
     * forces the keyboard up, false resets the hint and hides it. In both cases the more button is
     * hidden below 10 comments and shown when the article or its list is null.
     */
    private void setImmVisibility(boolean visible,String hint){
		add_comment_parent_layout.setVisibility(View.VISIBLE);
		interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
    	if (visible) {
    		if (TextUtils.isEmpty(hint)) {
    			add_comment_content_edit.setHint("添加评论");
			}else{
				add_comment_content_edit.setHint(hint);
			}
    		if (mArticleInfo != null && mArticleInfo.getListComments() != null) {
				if (mArticleInfo.getListComments().size() < 10) {
					interaction_show_more_comment_btn.setVisibility(View.GONE);
				}
			}else{
				interaction_show_more_comment_btn.setVisibility(View.VISIBLE);
				interaction_show_comment_text.setVisibility(View.VISIBLE);
			}
            add_comment_content_edit.requestFocus();
            imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
		}else{
			if (mArticleInfo != null && mArticleInfo.getListComments() != null) {
				if (mArticleInfo.getListComments().size() < 10) {
					interaction_show_more_comment_btn.setVisibility(View.GONE);
				}
			}else{
				interaction_show_more_comment_btn.setVisibility(View.VISIBLE);
				interaction_show_comment_text.setVisibility(View.VISIBLE);
			}
			add_comment_content_edit.setHint("添加评论");
            add_comment_content_edit.clearFocus();
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(),0);
		}
    }
	
    /**
     * Hides the keyboard only when the input method is active for this window.
     */
    private void hideImmLayout() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
		}
	}
    
    /**
     * The new comment is added locally only while the list holds 10 or fewer, e.g. 10 becomes 11
     * but at 11 nothing is added; the box is reset either way.
     */
    private AddInteractionCommentTask.OnResponseListener mAddInteractionCommentListener =  new AddInteractionCommentTask.OnResponseListener() {
        @Override
        public void OnResponse(CommentsInfo commentsInfo) {
        	if (mArticleInfo.getListComments().size()<=10) {
                mArticleInfo.setComment_count(mArticleInfo.getComment_count()+1);
                mArticleInfo.getListComments().add(commentsInfo);
                List<CommentsInfo> comments = new LinkedList<>();
                comments.add(commentsInfo);
                mCommentAdapter.addItemLast(comments);
                mCommentAdapter.notifyDataSetChanged();
			}
            add_comment_content_edit.setHint("添加评论");
            add_comment_content_edit.setText("");
            add_comment_content_edit.clearFocus();
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(),0);
        }

        @Override
        public void OnError(String errorMsg) {
            
        }
    };
    
    
    /**
     * Only a logged-in non-visitor can post. Text is trimmed with line breaks removed; empty text,
     * or a send within 3000 ms of the last one, is refused with a toast.
     */
    private void publishComment() {
    	if (myApplication.isLogin()&&!myApplication.isVisitor()) {
			final String content = add_comment_content_edit.getText().toString().trim().replace("\n", "").replace("\r", "");
	        Long nowTime = System.currentTimeMillis();
	        if (content.length() == 0) {
	            Toast.makeText(mContext, R.string.tips_input_is_empty, Toast.LENGTH_SHORT).show();
	        } else if (nowTime - preCommentTime < 3000){
	            Toast.makeText(mContext, R.string.tips_input_is_frequently, Toast.LENGTH_SHORT).show();
	        } else {
	            if (Helper.checkConnectionAndTips(mContext)) {
	                AddInteractionCommentTask addInteractionCommentTask = new AddInteractionCommentTask(mContext, mComicId, mArticleInfo.getArticle_id(), re_comment_id, re_author_id, content);
	                addInteractionCommentTask.setOnResponseListener(mAddInteractionCommentListener);         
	                addInteractionCommentTask.taskExecute(); 
	                // The time is recorded when the request starts, not when it succeeds, so a
	                // failed send still starts the 3 s wait.
	                preCommentTime = nowTime;
	                TCAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
	                MobclickAgent.onEvent(mContext, "EVENT_USER_COMMENT_TIETIE");
	            }
	        }
		}else{
			Toast.makeText(mContext, R.string.tips_login_to_reply, Toast.LENGTH_SHORT).show();
			Bundle bundle = new Bundle();
			bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
			Intent intent = new Intent(mContext, FansPieLoginActivity.class);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
    }
    

	/**
	 * 拼接分享地址和图片
	 * @param articleId:漫画id
	 * @param authorId:作者id
	 * @param title:标题，为空时使用默认分享标题
	 * @param bitmap:分享图片
	 * @return void
	 */
	public void deal_with_umeng_share(final int articleId,final int authorId, String title , Bitmap bitmap) {
		final String web_url = Base.getRootUrl() + "/share/interact_comic.html?article_id=" + articleId;
		if (null == title || title.trim().length() == 0) {
			title = mContext.getString(R.string.share_interact_comic_title);
		}
		final InteractShareDialog  retweetDialog = new InteractShareDialog(this);
		// The viewer's id is passed only when they are not the author; for their own work the
		// dialog gets 0 instead.
		if (mUserId!=authorId) {
			retweetDialog.setShareContent(mComicId,articleId,mUserId, title, web_url,bitmap);
		}else {
			retweetDialog.setShareContent(mComicId,articleId,0, title, web_url,bitmap);
		}
		retweetDialog.setClickListener(new InteractShareDialog.ClickListener() {
			
			@Override
			public void buttonEvent(String id) {
				
				// Dialog buttons: "0" saves the comic to the album, "1" deletes the current
				// submission, "2" reports its author and article; each one closes the dialog.
				if (id == "0") {	
					//下载到系统相册
					Drawable drawable_one = interaction_show_img_1.getDrawable();
					Drawable drawable_two = interaction_show_img_2.getDrawable();
					Drawable drawable_three = interaction_show_img_3.getDrawable();
					Drawable drawable_four = interaction_show_img_4.getDrawable();
			
					// The three fixed panels plus the current submission are stacked into one
					// bitmap; nothing is saved when stacking returns null.
					Bitmap bmp = unite4BitmapVertical(1, drawable_one, drawable_two, drawable_three, drawable_four);
					if (bmp != null) {
						saveInteractComic(bmp);
					}
					retweetDialog.dialogDismiss();
				}else if (id=="1") {
					deleteInteractComic();
					retweetDialog.dialogDismiss();
				}else if (id=="2") {
					prosecuteUserOrArticle(mArticleInfo.getAuthor_id(), mArticleInfo.getArticle_id());
					retweetDialog.dialogDismiss();
				}
			}
		});
		retweetDialog.showDialog();
		
	}
	
	/**
	 * 图片合成
	 */
	private Bitmap unite4BitmapVertical(int type, Drawable dFirst , Drawable dSecond , Drawable dThird , Drawable dFour) {
		if (type == 1) {
			Toast.makeText(mContext, "下载开始...", Toast.LENGTH_SHORT).show();
		}

		// 初始化drawable对象
		Bitmap first = ImgUtil.drawableToBitmap(dFirst);
		Bitmap second = ImgUtil.drawableToBitmap(dSecond);
		Bitmap third = ImgUtil.drawableToBitmap(dThird);
		
		Bitmap four;
		
		Bitmap comic = ImgUtil.drawableToBitmap(dFour);
		Bitmap frame = null;
		// When the frame overlay is showing, the submission is merged with the frame so the saved
		// picture matches the screen.
		if (interaction_show_img_frame.getVisibility()== View.VISIBLE) {
			frame = ImgUtil.drawableToBitmap(interaction_show_img_frame.getDrawable());
			four = ImgUtil.unite2BitmapOverlay(comic, frame);
		}else{
			four = ImgUtil.drawableToBitmap(dFour);
		}
		Bitmap result = null;
		if (first != null && second != null && third != null && four != null) {
			try {
				// Each panel is rescaled to screen width, so the canvas width is that of the first
				// and the height is the sum; e.g. 810 + 1440 + 810 + 1440 gives 1080×4500.
				first = scaleBitmap(first);
				second = scaleBitmap(second);
				third = scaleBitmap(third);
				four = scaleBitmap(four);
				int width = first.getWidth();
				int height = first.getHeight() + second.getHeight()+ third.getHeight()+ four.getHeight();
				result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(first, 0, 0, null);
				canvas.drawBitmap(second, 0, first.getHeight(), null);
				canvas.drawBitmap(third, 0, first.getHeight() + second.getHeight(), null);
				canvas.drawBitmap(four, 0, first.getHeight() + second.getHeight()+ third.getHeight(), null);
				// The scaled inputs are recycled once drawn into result; only result stays alive.
				first.recycle();second.recycle();third.recycle();four.recycle();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if (type == 1) {
					Toast.makeText(mContext, "下载失败...", Toast.LENGTH_SHORT).show();
				}
				result = null;
			}
		} else {
			if (type == 1) {
				Toast.makeText(mContext, "下载失败...", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}
	
	/**
	 * Scales proportionally to screen width, e.g. 540×400 on a 1080 px screen becomes 1080×800.
	 * The input bitmap is recycled, so callers must use only the returned one.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		float scale = screenWidth*1.0f/bitmap.getWidth();
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return result;
	}
	
	 /*
     * 存储互动漫画到指定位置
     */
    public File saveInteractComic(Bitmap bmp) {
        Helper.checkAndCreateDirectory(Environment.getExternalStorageDirectory() + Base.downloadDir(7));

        File fileDir = new File(Environment.getExternalStorageDirectory() + Base.downloadDir(7));
        //存放将要保存的图片
        if(!fileDir.exists()) {
            fileDir.mkdir();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String con = df.format(new Date());
        String filePath = fileDir.getPath() + "/" + con + ".jpg";
        File file = new File(filePath);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
        	Toast.makeText(mContext, "下载失败...", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (IOException e) {
        	Toast.makeText(mContext, "下载失败...", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        Helper.updateFileForSysAlbum(mContext, filePath);

        Toast.makeText(mContext, "下载完成...", Toast.LENGTH_SHORT).show();
        return file;
    }
    
    /**
     * 举报用户或者漫画
     * @param userID:用户id
     * @param articleID:漫画的id
     * @return 无返回值
     */
    private void prosecuteUserOrArticle(final int userID, final int articleID){
        ProsecuteInteractComicTask prosecuteTask = new ProsecuteInteractComicTask(mContext, articleID, userID);
        prosecuteTask.setOnResponseListener(new ProsecuteInteractComicTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean flag) {
                if (flag) {
                    Toast.makeText(mContext, R.string.tips_prosecute_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
                Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
            }
        });
        prosecuteTask.taskExecute();
    }
    
    /**
     * 删除用户自己发布的互动漫画作品
     * @return 无返回值
     */
    private void deleteInteractComic(){
    	final int vPosition = mViewpager.getCurrentItem();
    	DeleteMyInteractComicTask deleteMyTieTieTask = new DeleteMyInteractComicTask(mContext,mArticleInfo.getArticle_id());
        deleteMyTieTieTask.setOnResponseListener(new DeleteMyInteractComicTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean flag) {
                if (flag) {
                	if (mInteractionAdapter != null) {
	                		mInteractionAdapter.deleteItem(vPosition);
	                    	mInteractionAdapter.notifyDataSetChanged();
	                    	// Removing the last item moves to the new last item, or to 0 when one
	                    	// remains, or finishes the screen when none remain. Removing an
	                    	// earlier item moves to 0 only when one remains, otherwise the pager
	                    	// stays where it is.
	                    	if (vPosition == mInfo.size()-1) {
	                    		mInfo.remove(vPosition);
	                    		if (mInfo.size()==0) {
	                    			finish();
	                    		}else if (mInfo.size()==1) {
	                    			mViewpager.setCurrentItem(0);
									mArticleInfo = mInfo.get(0);
									moveUserInfo(0);
								}else if (mInfo.size()>1) {
	                    			mViewpager.setCurrentItem(mInfo.size()-1);
	                    			mArticleInfo = mInfo.get(mInfo.size()-1);
									moveUserInfo(mInfo.size()-1);
								}
							}else if(mInfo.size()>vPosition){
								mInfo.remove(vPosition);
								if (mInfo.size()==1) {
									mViewpager.setCurrentItem(0);
									mArticleInfo = mInfo.get(0);
									moveUserInfo(0);
								}
							}
                        // If the personal page is alive, its interaction fragment is told to drop
                        // this comic too.
                        if (FansPiePersonActivity.instance!=null&&FansPiePersonActivity.instance.getInteractionFragment()!=null) {
                        	FansPiePersonActivity.instance.getInteractionFragment().delInteractionTT(mComicId);
						}
					}
                    Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "删除失败:", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
                Toast.makeText(mContext, "删除失败:"+errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        deleteMyTieTieTask.taskExecute();
    }
	
    
	/**
	 * 互动漫画获取数据task
	 */
	private class GetInteractComicsTask extends AsyncTask <String, Integer, ArrayList<ArticleListInfo>>{
		private Context mContext;
		private int mComic_Page;
		
		/**
		 * 构造函数
		 * @param context
		 * @param page
		 */
		public GetInteractComicsTask(Context context, int page) {
			mContext = context;
			mComic_Page = page;
		}
		
		@Override
		protected ArrayList<ArticleListInfo> doInBackground(String... params) {
			ArrayList<ArticleListInfo> comicList = new ArrayList<ArticleListInfo>();
			// Without a connection, or on a failed or false-status reply, the result is an empty
			// list rather than null.
			boolean checkConnection = Helper.checkConnection(mContext);
			
			try {
				if(checkConnection) {
					//组装提交参数，这里是需要先要转成 json 字符，再转成 url 提交编码的
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("comic_id", mComicId);
					jsonHttpBody.put("page", mComic_Page);
					if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_MINE) {
						
					}else if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_ALL) {
						jsonHttpBody.put("view", 0);
					}else if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_SOMEONE) {
						jsonHttpBody.put("user_id", mAuthor_id);
					}
					
					
					
					//如果是本地登录的话
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info",
				                Context.MODE_PRIVATE);
				        // The stored login cookie is sent when present, so the server can tell
				        // whether the viewer already liked each item.
				        String cookie = localSharedPreferences.getString("cookie", null);
				        if(cookie != null) {
				            HttpUtil.setHttpHead("Cookie", cookie);
				        }
				        HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
				        // The JSON is sent url-encoded in a single value query parameter, e.g.
				        // value={"comic_id":12,"page":0,"view":0} encoded.
				        String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + "/app/list_interact_comic_singlepic?value=" + Uri.encode(jsonHttpBody.toString()), null, "GET");
				        if (strResult != null) {
				            JSONObject jsonObject = new JSONObject(strResult);
				            boolean status = jsonObject.getBoolean("status");

				            if (status) {
				                JSONObject jsonResult = jsonObject.getJSONObject("result");
				                JSONArray jsonArrayList = jsonResult.getJSONArray("list");
								if (jsonArrayList != null) {
					                if (jsonArrayList.length() == 0) {
										//如果为0，表示是所有的漫画已经获取完毕，不需要组装数据
									} else {
					                	for (int i = 0 ; i < jsonArrayList.length() ; i++) {
					                		ArticleListInfo articleListInfo = new ArticleListInfo();
					                        JSONObject jsonArticle = jsonArrayList.getJSONObject(i);
					                        // Null fields fall back to 0 or an empty string, so
					                        // each entry has every field set.
					                        articleListInfo.setId(jsonArticle.isNull("id") ? 0 : jsonArticle.getInt("id"));
					                        articleListInfo.setArticle_id(jsonArticle.isNull("article_id") ? 0 : jsonArticle.getInt("article_id"));
					                        articleListInfo.setAuthor_id(jsonArticle.isNull("user_id") ? 0 : jsonArticle.getInt("user_id"));
					                        
					                        articleListInfo.setAuthor(jsonArticle.isNull("nickname") ? "" : jsonArticle.getString("nickname"));
											articleListInfo.setAuthor_gender(jsonArticle.isNull("gender_id") ? 0 : jsonArticle.getInt("gender_id"));
					                        articleListInfo.setAuthor_avatar(jsonArticle.isNull("path_square") ? "" : jsonArticle.getString("path_square"));
					                        articleListInfo.setThumb_path(jsonArticle.isNull("path_t") ? "" : jsonArticle.getString("path_t"));
					                        articleListInfo.setFeatured_image(jsonArticle.isNull("path") ? "" : jsonArticle.getString("path"));
					                        articleListInfo.setDescription(jsonArticle.isNull("description") ? "" : jsonArticle.getString("description"));
					                        articleListInfo.setComment_count(jsonArticle.isNull("comment_count") ? 0 : jsonArticle.getInt("comment_count"));
					                        articleListInfo.setGuide_word(jsonArticle.isNull("said") ? "" : jsonArticle.getString("said"));
					                        // Any non-zero is_liked means liked.
					                        int isLiked = jsonArticle.isNull("is_liked") ? 0 : jsonArticle.getInt("is_liked");
					                        articleListInfo.setIsLiked( isLiked == 0 ? false : true);

					                        // comment_list is required: if it is missing,
					                        // getString throws, the catch below ends parsing, and
					                        // only the items built before it are returned.
					                        JSONArray jsonArrayComment = new JSONArray(jsonArticle.getString("comment_list"));
					                        CommentsInfo commentsInfo;
					                        List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
					                        for (int j = 0; j < jsonArrayComment.length(); j++) {
					                            commentsInfo = new CommentsInfo();
					                            JSONObject jsonComment = jsonArrayComment.getJSONObject(j);
					                            commentsInfo.setComment_id(jsonComment.isNull("comment_id") ? "" : jsonComment.getString("comment_id"));
					                            commentsInfo.setAuthor_id(jsonComment.isNull("user_id") ? 0 :jsonComment.getInt("user_id"));
					                            commentsInfo.setComments_avatar_path(jsonComment.isNull("path_square") ? "" : jsonComment.getString("path_square"));
					                            commentsInfo.setComments_author(jsonComment.isNull("nickname") ? "" : jsonComment.getString("nickname"));
					                            commentsInfo.setComments_content(jsonComment.isNull("content") ? "" : jsonComment.getString("content"));
					                            commentsInfo.setComments_datetime(jsonComment.isNull("createtime") ? "" : jsonComment.getString("createtime"));
					                            commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 :jsonComment.getInt("to_user_id"));
					                            commentsInfo.setTo_UserName(jsonComment.isNull("to_nickname") ? "" : jsonComment.getString("to_nickname"));
					                            listComments.add(commentsInfo);
					                        }
					                        articleListInfo.setListComments(listComments);
					                        comicList.add(articleListInfo);
					                    }
									}
								}
				            }
				        }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return comicList;
	    }

		@Override
		protected void onPostExecute(ArrayList<ArticleListInfo> result) {
			//如果出现异常就进行提示
			if(result == null) {			
				Toast.makeText(mContext, "互动漫画信息获取失败！", Toast.LENGTH_SHORT).show();
				return;
			}else {
				if (mComicPage==0) {
					if (result.size()>0) {
						if (result.size() == 1) {
							interaction_show_slide_tip.setVisibility(View.GONE);
						}
						showInteractionComicFrame();
						mInfo.addAll(result);
						mInteractionAdapter.setData(mInfo);
						mInteractionAdapter.notifyDataSetChanged();
						initUserInfo();
					}else{
						// An empty first page drops mComicPage to -1 and hides the swipe hint and
						// author header.
						--mComicPage;
						interaction_show_slide_tip.setVisibility(View.GONE);
						interaction_show_user_info_layout.setVisibility(View.GONE);
					}
				}else{
					if (result.size() > 0) {
						mInfo.addAll(result);
						mInteractionAdapter.addDataLast(result);
						mInteractionAdapter.notifyDataSetChanged();
					}else{
						//无数据返回，所有图片请求完毕
						--mComicPage;
					}
				}
			}
		}
	}
	/**
	 * Takes a list and page from another screen and jumps to articleId. A larger list with a later
	 * page replaces mInfo and adopts that page; otherwise only the position is looked up in the
	 * current mInfo. Position stays 0 when the id is not found. Does nothing for the mine
	 * category.
	 */
	public void selectedChosenItem(int page,ArrayList<ArticleListInfo> data,int articleId) {
		if (mCategory!=CategoryInfo.CATEGORY_INTERACT_COMIC_MINE) {
			int position = 0;
			if (data.size()>mInfo.size()&&page>mComicPage) {
				mInfo.clear();
				mInfo.addAll(data);
				mComicPage = page;
				ArticleListInfo dArticle;
				for (int i = 0; i < mInfo.size(); i++) {
					dArticle = mInfo.get(i);
					if (articleId == dArticle.getArticle_id()) {
					    position = i;
					    break;
					} 
				}
			}else if(data.size()<mInfo.size()&&page<mComicPage||
					data.size()<mInfo.size()&&page==mComicPage||
					data.size()<mInfo.size()&&page>mComicPage){
				ArticleListInfo dArticle;
				for (int i = 0; i < mInfo.size(); i++) {
					dArticle = mInfo.get(i);
					if (articleId == dArticle.getArticle_id()) {
					    position = i;
					    break;
					} 
				}
			}else if (data.size()==mInfo.size()&&page==mComicPage) {
				ArticleListInfo dArticle;
				for (int i = 0; i < mInfo.size(); i++) {
					dArticle = mInfo.get(i);
					if (articleId == dArticle.getArticle_id()) {
					    position = i;
					    break;
					} 
				}
			}
			// The adapter is reset from mInfo in every branch before the jump, and then the TT
			// screen is closed if it is open.
			mInteractionAdapter.setData(mInfo);
			mInteractionAdapter.notifyDataSetChanged();
			if (position>=0) {
				mViewpager.setCurrentItem(position);
			}
			if (FansPieInteractionTTActivity.instance!=null) {
				FansPieInteractionTTActivity.instance.finish();
			}
		}
	}
	
	@Override
	public void finish() {
		// Clearing instance here, and again in onDestroy, keeps it null from the moment the screen
		// starts closing.
		super.finish();
		instance = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.instance = null;	
		//销毁广播接收器
		if (refreshBR != null) {
			// Matches the register call in init; the receiver is unregistered only here.
			unregisterReceiver(refreshBR);
		}
	}
	
	/**
	 * 广播接收器
	 */
	public class InteractComicRefreshBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Intents without extras are ignored. When nothing has loaded yet, a new load starts with
		 * the current article's id as the page argument.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle!=null) {
				String action = intent.getAction();
				if ("com.evlevel.fanspiedemo.app.InteractComic_RefreshShowPage".equals(action)) {
					if (mInfo.size()==0) {
						mGetInteractComicsTask = new GetInteractComicsTask(mContext, mArticleInfo.getArticle_id());
						mGetInteractComicsTask.execute();
					}
				}
			}
		}
	}
}
