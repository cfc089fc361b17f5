/*
 * Shows one comic chain on a detail screen: up to four fixed panels stacked in a scroll view, then
 * a pager of contributed panels, each with its author, like state and comment thread. init reads
 * the comic id, category and start page from the intent and starts CheckInteractionComicTask; its
 * response lays out the fixed panels and copies the contributed articles from
 * FansPieInteractionTTActivity.instance into both mInfo and the pager adapter. The pager's
 * selected page sets mArticleInfo, and the like, comment, reply, share, save, report and delete
 * actions all read that shared field. Scroll offset against comicHeight decides when the comment
 * bar shows and which set of share and like buttons is visible.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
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
import com.evlevel.fanspiedemo.util.ImgUtil;
import com.evlevel.fanspiedemo.widget.BorderScrollView;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.FrameImageView;
import com.evlevel.fanspiedemo.widget.InteractShareDialog;
import com.evlevel.fanspiedemo.widget.WrapListView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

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

public class FansPieInteractionDetailActivity extends Activity {

    /**
     * Assigned in onCreate so other screens can reach the public methods setShowAddCommentLayout
     * and setShowReplyLayout on the running instance.
     */
    public static FansPieInteractionDetailActivity instance = null;
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private Context mContext = null;
    private Drawable mDefaultDrawable;
    private MyApplication myApplication;
    /**
     * Screen width in pixels, set once in init; every image, frame and merged bitmap is scaled so
     * its width matches this value.
     */
    private int screenWidth;//屏幕宽

    private RelativeLayout interaction_show_back_btn;
    private TextView interaction_show_title;
    private RelativeLayout interaction_show_loading_layout;
    private BorderScrollView interaction_show_scrollview;
    private ViewPager mViewpager;
    /**
     * The first three are bound in init, but interaction_show_img_4 is not looked up in the
     * layout: setCurrentArticle points it at the pager's image view for the current page, and
     * doShare returns early while it is still null.
     */
    private ImageView interaction_show_img_1, interaction_show_img_2, interaction_show_img_3,interaction_show_img_4;
    private FrameImageView interaction_show_img_frame;
    private ImageView interaction_show_img_bg;
    private RelativeLayout interaction_show_slide_tip;
    private ImageView interaction_show_slide_left;
    private ImageView interaction_show_slide_right;
    private LinearLayout interaction_show_user_info_layout;
    private SimpleDraweeView interaction_show_user_avatar;
    private TextView interaction_show_user_name;
    private ImageView interaction_show_user_gender;
    private TextView interaction_show_user_guide_word;
    private LinearLayout interaction_show_share_like_v;
    private RelativeLayout interaction_show_share_like_h;
    private Button interaction_show_join_btn;
    private ImageView interaction_show_share_btn_v;
    private ImageView interaction_show_liked_btn_v;
    private ImageView interaction_show_share_btn;
    private ImageView interaction_show_liked_btn;
    private RelativeLayout interaction_show_more_comment_btn;
    private ProgressBar interaction_show_comment_pb;
    private TextView interaction_show_comment_text;
    private RelativeLayout interaction_show_user_comment_lv_bottom;
    /**
     * Parent, input, publish and spacer rows of the comment bar; the parent row is what the
     * scroll, back and empty-chain code show and hide.
     */
    private RelativeLayout add_comment_parent_layout, add_comment_layout, add_comment_publish_layout, add_comment_space_layout;
    private EditText add_comment_content_edit;
    private TextView add_comment_publish_btn;
    /**
     * Adapter for the current article's comments only; it is filled again whenever the page
     * changes and appended to when more comments or a new comment arrive.
     */
    private ListInteractComicCommentAdapter mCommentAdapter;
    private WrapListView commentListView;
    /**
     * Time of the last accepted post in epoch milliseconds. init sets it to the moment the screen
     * opens, so a post within 3000 ms of opening is rejected as too frequent, just like a post
     * within 3000 ms of the previous one.
     */
    private Long preCommentTime;
    /**
     * Article id the current draft belongs to; setShowAddCommentLayout clears the draft text when
     * a different id arrives.
     */
    private int pre_article_id;
    /**
     * Reply target sent with a new comment; both are 0 for a top-level comment and are filled by
     * setShowReplyLayout.
     */
    private int re_comment_id, re_author_id;
    private InputMethodManager imm;
    /**
     * mCategory and mPosition default to 0 when absent from the extras; mUserId comes from the
     * "uid" preference, and a stored value that is not a number makes Integer.parseInt throw
     * during init.
     */
    private int mCategory, mComicId, mPosition, mUserId;
    private CheckInteractionComicTask mCheckInteractionComicTask;
    /**
     * Replaced wholesale by the CheckInteractionComicTask response; until then it is an empty
     * object, which intentToCamera and the chain-list button may still hand on.
     */
    private InteractionInfo mInteractInfo;
    /**
     * Backing list for the pager, kept index-for-index with the adapter: both are filled together
     * in getInteractComicInfo and both drop an item in deleteInteractComic.
     */
    private ArrayList<ArticleListInfo> mInfo;
    /**
     * Article of the page currently shown; every like, comment, reply, share, report and delete
     * action reads it, so it must be reassigned whenever the page changes.
     */
    private ArticleListInfo mArticleInfo;
    private SharedPreferences localLoginSP = null;
    private InteractionAdapter mInteractionAdapter;
    private int mOldPosition = 0;
    /**
     * The first scroll callback that lands in the 55–90 % band only sets this flag; the comment
     * bar and button swap happen from the second such callback on.
     */
    private boolean isFirst = false;
    /**
     * Sum of the scaled heights of every fixed panel, accumulated in initInteractionComicInfo.
     * Panels scaled to 400, 300 and 500 px give 1200, so onScroll treats offsets from 660 to 1080
     * px as the comment zone.
     */
    private int comicHeight;
    /**
     * Set to true when the chain has no contributions and a third or fourth panel is laid out.
     */
    private boolean isZero = false;//是否是空接龙
    private LinearLayout interaction_show_tt_btn;

    /**
     * Runs after AddInteractionCommentTask succeeds, against whatever article mArticleInfo holds
     * at that moment.
     */
    private AddInteractionCommentTask.OnResponseListener mAddInteractionCommentListener = new AddInteractionCommentTask.OnResponseListener() {
        @Override
        public void OnResponse(CommentsInfo comment) {
            // The local count and list are changed only while at most ten comments are loaded;
            // with eleven or more the new comment is not appended here, but the input is still
            // reset below.
            if (mArticleInfo.getListComments().size() <= 10) {
                mArticleInfo.setComment_count(mArticleInfo.getComment_count() + 1);
                mArticleInfo.getListComments().add(comment);
                // addItemLast takes a list, so the single new comment is wrapped in a one-element
                // list.
                List<CommentsInfo> cm = new LinkedList<CommentsInfo>();
                cm.add(comment);
                mCommentAdapter.addItemLast(cm);
                mCommentAdapter.notifyDataSetChanged();
            }
            // Restores the default hint, which setShowReplyLayout may have changed to a reply
            // prompt, then empties and unfocuses the field and closes the keyboard.
            add_comment_content_edit.setHint("添加评论");
            add_comment_content_edit.setText("");
            add_comment_content_edit.clearFocus();
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
        }

        // On failure nothing is reset, so the typed text and reply target stay in place for
        // another attempt.
        @Override
        public void OnError(String error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext and instance are assigned before init because init and every listener it
        // registers use mContext.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_interaction_detail);
        mContext = this;
        instance = this;
        init();
    }

    /**
     * Reads the intent extras and the login preference, binds views, attaches both adapters while
     * they are still empty, and only then starts the network load. Listeners are registered
     * whether or not the load starts.
     */
    private void init() {
        myApplication = (MyApplication) getApplication();
        screenWidth = Base.getScreenWidthPx(mContext);
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read without a default, so a missing comic_id becomes 0 and is still sent to the
            // task.
            mComicId = bundle.getInt("comic_id");
            mCategory = bundle.getInt("category", 0);
            mPosition = bundle.getInt("position", 0);
        }
        // Kept in a field because almost every handler opens or closes the keyboard for the
        // comment field.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        preCommentTime = System.currentTimeMillis();
        localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        mUserId = Integer.parseInt(localLoginSP.getString("uid", "0"));
        mInteractInfo = new InteractionInfo();
        mInfo = new ArrayList<ArticleListInfo>();
        mArticleInfo = new ArticleListInfo();

        interaction_show_tt_btn = (LinearLayout) findViewById(R.id.interaction_show_tt_btn);
        interaction_show_back_btn = (RelativeLayout) findViewById(R.id.interaction_show_back_btn);
        interaction_show_title = (TextView) findViewById(R.id.interaction_show_title);
        interaction_show_loading_layout = (RelativeLayout) findViewById(R.id.interaction_show_loading_layout);
        interaction_show_scrollview = (BorderScrollView) findViewById(R.id.interaction_show_scrollview);
        interaction_show_img_1 = (ImageView) findViewById(R.id.interaction_show_img_1);
        interaction_show_img_2 = (ImageView) findViewById(R.id.interaction_show_img_2);
        interaction_show_img_3 = (ImageView) findViewById(R.id.interaction_show_img_3);
        interaction_show_img_frame = (FrameImageView) findViewById(R.id.interaction_show_img_frame);
        interaction_show_img_bg = (ImageView) findViewById(R.id.interaction_show_img_bg);
        interaction_show_slide_tip = (RelativeLayout) findViewById(R.id.interaction_show_slide_tip);
        interaction_show_slide_left = (ImageView) findViewById(R.id.interaction_show_slide_left);
        interaction_show_slide_right = (ImageView) findViewById(R.id.interaction_show_slide_right);

        interaction_show_user_info_layout = (LinearLayout) findViewById(R.id.interaction_show_user_info_layout);
        mViewpager = (ViewPager) findViewById(R.id.interaction_viewpager);
        interaction_show_user_avatar = (SimpleDraweeView) findViewById(R.id.interaction_show_user_avatar);
        interaction_show_user_name = (TextView) findViewById(R.id.interaction_show_user_name);
        interaction_show_user_gender = (ImageView) findViewById(R.id.interaction_show_user_gender);
        interaction_show_user_guide_word = (TextView) findViewById(R.id.interaction_show_user_guide_word);

        interaction_show_share_like_v = (LinearLayout) findViewById(R.id.interaction_show_share_like_v);
        interaction_show_share_like_h = (RelativeLayout) findViewById(R.id.interaction_show_share_like_h);

        interaction_show_share_btn_v = (ImageView) findViewById(R.id.interaction_show_share_btn_v);
        interaction_show_liked_btn_v = (ImageView) findViewById(R.id.interaction_show_liked_btn_v);

        interaction_show_share_btn = (ImageView) findViewById(R.id.interaction_show_share_btn);
        interaction_show_join_btn = (Button) findViewById(R.id.interaction_show_join_btn);
        interaction_show_liked_btn = (ImageView) findViewById(R.id.interaction_show_liked_btn);
        interaction_show_more_comment_btn = (RelativeLayout) findViewById(R.id.interaction_show_more_comment_btn);
        interaction_show_comment_pb = (ProgressBar) findViewById(R.id.interaction_show_comment_pb);
        interaction_show_comment_text = (TextView) findViewById(R.id.interaction_show_comment_text);
        interaction_show_user_comment_lv_bottom = (RelativeLayout) findViewById(R.id.interaction_show_user_comment_lv_bottom);
        // The comment adapter is attached before any data exists; initCommentInfo fills it once an
        // article becomes current.
        mCommentAdapter = new ListInteractComicCommentAdapter(mContext);
        commentListView = (WrapListView) findViewById(R.id.interaction_show_user_comment_lv);
        commentListView.setDividerHeight(0);
        commentListView.setAdapter(mCommentAdapter);

        add_comment_parent_layout = (RelativeLayout) findViewById(R.id.add_comment_parent_layout);
        add_comment_layout = (RelativeLayout) findViewById(R.id.add_comment_layout);
        add_comment_publish_layout = (RelativeLayout) findViewById(R.id.add_comment_publish_layout);
        add_comment_content_edit = (EditText) findViewById(R.id.add_comment_content_edit);
        add_comment_space_layout = (RelativeLayout) findViewById(R.id.add_comment_space_layout);
        add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);
        // Attached empty; getInteractComicInfo hands it the article list only after the comic info
        // response arrives.
        mInteractionAdapter = new InteractionAdapter(mContext);
        mViewpager.setAdapter(mInteractionAdapter);
        // getInteractComicInfo replaces this object with one it actually executes; when there is
        // no connection this unexecuted instance is the one the back button checks.
        mCheckInteractionComicTask = new CheckInteractionComicTask(mContext, mComicId);

        // With no connection nothing is loaded, and the loading layout, which only
        // initInteractionComicInfo hides, stays visible.
        if (Helper.checkConnectionAndTips(mContext)) {
            getInteractComicInfo();
        }
        setButtonClickListener();
    }

    private void setButtonClickListener() {
        // Page changes are the only place, besides deletion and the initial load, where
        // mArticleInfo moves to another article.
        mViewpager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The swipe hint is hidden for good after the first page change. mArticleInfo is
                // assigned before moveUserInfo because that method reads it for the name and guide
                // text.
                interaction_show_slide_tip.setVisibility(View.GONE);
                mArticleInfo = mInfo.get(position);
                moveUserInfo(position);
                changedLikeIco(mArticleInfo.getIsLiked());
                // Passing false shows the comment bar but closes the keyboard and restores the
                // default hint, so a reply started on one page does not carry over to the next.
                setImmVisibility(false,"");
            }
        });

        interaction_show_tt_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chain list screen with the comic id and the loaded info; the category
                // is forwarded only for the "mine" category, so other categories reach that screen
                // without it.
                imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
                Intent intent = new Intent(mContext, FansPieInteractionTTActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("comic_id", mComicId);
                bd.putSerializable("interactionInfo", mInteractInfo);
                if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_MINE) {
                    bd.putInt("category", mCategory);
                }
                intent.putExtras(bd);
                startActivity(intent);
            }
        });

        interaction_show_scrollview.setOnBorderListener(new BorderScrollView.OnBorderListener() {
            //滑到顶部回调
            @Override
            public void onTop() {
                add_comment_parent_layout.setVisibility(View.GONE);

            }

            //滑到底部回调
            @Override
            public void onBottom() {
            }

            /**
             * 滚动 回调
             */
            @Override
            public void onScroll(int current) {
                // With comicHeight 2000 the band is 1100 to 1800 px: an offset of 1500 shows the
                // comment controls, while 1000 or 1900 takes the else branch.
                if (current >= comicHeight * 0.55F && current <= comicHeight * 0.9F) {
                    if (!isFirst) {
                        isFirst = true;
                    } else {
                        add_comment_parent_layout.setVisibility(View.VISIBLE);
                        interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);

                        // The horizontal share button is the guard: it only becomes VISIBLE when
                        // its fade ends, so the swap starts only while the horizontal set is still
                        // hidden.
                        if (interaction_show_share_btn.getVisibility() == View.INVISIBLE) {
                            // Marked invisible before sliding because a view animation does not
                            // move the view itself; without this the vertical button would
                            // reappear in place when the slide ends.
                            interaction_show_share_btn_v.setVisibility(View.INVISIBLE);

                            // Slides from its own position to one full screen width to the right
                            // over 600 ms.
                            TranslateAnimation trans = new TranslateAnimation(0, screenWidth, 0, 0);
                            trans.setDuration(600);
                            trans.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Started from the slide's onAnimationStart, so the 600 ms
                                    // fade-in runs alongside the slide rather than after it.
                                    AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                                    alphaAnim.setDuration(600);
                                    alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // VISIBLE is set only when the fade ends; this is the
                                            // state the guard above checks.
                                            interaction_show_share_btn.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    interaction_show_share_btn.startAnimation(alphaAnim);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            interaction_show_share_btn_v.startAnimation(trans);
                        }

                        // Same swap for the like buttons, checked on the horizontal like button's
                        // own visibility.
                        if (interaction_show_liked_btn.getVisibility() == View.INVISIBLE) {
                            interaction_show_liked_btn_v.setVisibility(View.INVISIBLE);

                            TranslateAnimation trans = new TranslateAnimation(0, screenWidth, 0, 0);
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
                                        public void onAnimationEnd(Animation animation) {
                                            interaction_show_liked_btn.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    interaction_show_liked_btn.startAnimation(alphaAnim);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            interaction_show_liked_btn_v.startAnimation(trans);
                        }
                    }
                } else {
                    // Only the horizontal share button's visibility is tested; both horizontal
                    // buttons are hidden together, and both vertical buttons are brought back.
                    if (interaction_show_share_btn.getVisibility() == View.VISIBLE) {
                        interaction_show_liked_btn.setVisibility(View.INVISIBLE);
                        interaction_show_share_btn.setVisibility(View.INVISIBLE);

                        // Fade-out of the horizontal like button; the vertical like button's
                        // slide-back starts when this fade starts.
                        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
                        alphaAnim.setDuration(600);
                        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Slides in from one screen width to the right to 20 px left of
                                // its layout position over 600 ms, and the view is made visible
                                // only when the slide ends.
                                TranslateAnimation trans = new TranslateAnimation(screenWidth, -20, 0, 0);
                                trans.setDuration(600);
                                trans.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        interaction_show_liked_btn_v.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                interaction_show_liked_btn_v.startAnimation(trans);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        interaction_show_liked_btn.startAnimation(alphaAnim);

                        // Same fade-and-slide for the share pair, using a separate animation
                        // object so each button has its own listener.
                        AlphaAnimation alphaAnim1 = new AlphaAnimation(1, 0);
                        alphaAnim1.setDuration(600);
                        alphaAnim1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                TranslateAnimation trans = new TranslateAnimation(screenWidth, -20, 0, 0);
                                trans.setDuration(600);
                                trans.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        interaction_show_share_btn_v.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                interaction_show_share_btn_v.startAnimation(trans);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        interaction_show_share_btn.startAnimation(alphaAnim1);
                    }

                    // Runs on every scroll callback outside the band, so scrolling away always
                    // drops focus and closes the keyboard.
                    add_comment_content_edit.clearFocus();
                    imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
                }
            }
        });


        interaction_show_back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chain load still running is cancelled before the screen closes; a finished or
                // never-started task is left alone.
                if (mCheckInteractionComicTask != null && mCheckInteractionComicTask.getTaskStatus() == AsyncTask.Status.RUNNING) {
                    mCheckInteractionComicTask.cancel(true);
                }
                add_comment_parent_layout.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
                finish();
            }
        });

        interaction_show_share_btn_v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare();
            }
        });

        interaction_show_share_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare();
            }
        });
        // Closes the keyboard first, then goes through the same login and connection checks as
        // tapping a template panel.
        interaction_show_join_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImmLayout();
                intentToCamera();
            }
        });
        // Both like buttons and both share buttons call the same method, so the two sets act the
        // same whichever is visible.
        interaction_show_liked_btn_v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addLike();
            }
        });
        interaction_show_liked_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addLike();
            }
        });
        setCommentBtnClick();
        interaction_show_more_comment_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is swapped for the spinner while the next page loads.
                interaction_show_comment_text.setVisibility(View.GONE);
                interaction_show_comment_pb.setVisibility(View.VISIBLE);
                // The article id is captured now so the response can still reach the right article
                // if the page changed during the request.
                final int articleID = mArticleInfo.getArticle_id();
                List<CommentsInfo> list = mArticleInfo.getListComments();
                // Pages by the id of the last loaded comment. The list must not be empty here; the
                // button is only made visible by initCommentInfo when at least ten comments are
                // loaded, or by setImmVisibility when there is no article or comment list.
                int commentId = Integer.parseInt(list.get(list.size()-1).getComment_id());
                GetInteractComicCommentTask getInteractComicCommentTask = new GetInteractComicCommentTask(mContext, mArticleInfo.getArticle_id(), commentId);
                getInteractComicCommentTask
                        .setOnResponseListener(new GetInteractComicCommentTask.OnResponseListener() {

                            @Override
                            public void OnResponse(List<CommentsInfo> commentList) {
                                interaction_show_comment_pb.setVisibility(View.GONE);
                                // A full page of ten restores the label, since more may follow; a
                                // shorter page hides the button. With seven results the button
                                // disappears; with none a "cannot get more" toast shows and the
                                // button disappears.
                                if (commentList.size() > 0) {
                                    if (commentList.size() == 10) {
                                        interaction_show_comment_text.setVisibility(View.VISIBLE);
                                    } else {
                                        interaction_show_more_comment_btn.setVisibility(View.GONE);
                                    }

                                    // getCurrentItem is 0 even with an empty pager, so this check
                                    // fails only while mInfo is empty.
                                    if (mViewpager.getCurrentItem() < mInfo.size()) {
                                        // If the same article is still current, the comments go
                                        // into both the model and the adapter; otherwise they are
                                        // stored only on the matching article in mInfo and appear
                                        // when that page is shown again.
                                        if (mArticleInfo.getArticle_id() == articleID) {
                                            mArticleInfo.getListComments().addAll(commentList);
                                            mCommentAdapter.addItemLast(commentList);
                                            mCommentAdapter.notifyDataSetChanged();
                                        } else {
                                            for (ArticleListInfo tmpInfo : mInfo) {
                                                if (tmpInfo.getArticle_id() == articleID) {
                                                    tmpInfo.getListComments().addAll(commentList);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, R.string.cannot_get_more, Toast.LENGTH_SHORT).show();
                                    interaction_show_more_comment_btn.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void OnError(String error) {
                            }
                        });
                getInteractComicCommentTask.taskExecute();
            }
        });
    }

    /**
     * The spacer and bar background get click listeners that do nothing so taps on them are
     * consumed instead of reaching views underneath.
     */
    private void setCommentBtnClick() {
        add_comment_space_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        add_comment_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //不做任何点击事件处理
            }
        });
        // Both the publish area and the publish label send the comment, giving a larger tap
        // target.
        add_comment_publish_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                publishComment();
            }
        });
        add_comment_publish_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                publishComment();
            }
        });

    }

    /**
     * Runs CheckInteractionComicTask for mComicId; on response it stores the info, lays out the
     * fixed panels, then fills the pager from the chain list screen's article list.
     */
    private void getInteractComicInfo() {
        mCheckInteractionComicTask = new CheckInteractionComicTask(this, mComicId);
        mCheckInteractionComicTask.setOnResponseListener(new CheckInteractionComicTask.OnResponseListener() {
            @Override
            public void OnResponse(InteractionInfo interactInfo) {
                mInteractInfo = interactInfo;
                initInteractionComicInfo(interactInfo);
                // The articles come only from FansPieInteractionTTActivity.instance; when that is
                // null or its list is empty the pager, mInfo and the user info stay empty while
                // the fixed panels still show.
                if (FansPieInteractionTTActivity.instance != null) {
                    ArrayList<ArticleListInfo> articleListInfos = FansPieInteractionTTActivity.instance.getInteractComics();
                    if (articleListInfos != null && articleListInfos.size() > 0) {
                        showInteractionComicFrame();
                        // mInfo receives a copy of the entries through clear and addAll; the
                        // adapter gets the source list, so deletion must update both.
                        mInfo.clear();
                        mInfo.addAll(articleListInfos);
                        mInteractionAdapter.setData(articleListInfos);
                        mInteractionAdapter.notifyDataSetChanged();
                        // initUserInfo iterates mInfo, so it must run after mInfo is filled;
                        // setCurrentItem comes last so onPageSelected finds mInfo populated.
                        initUserInfo();
                        // A ViewPager does not report a page change when asked for the page it is
                        // already on, so for mPosition 0 the first page is set up only by
                        // initUserInfo.
                        mViewpager.setCurrentItem(mPosition);
                    }
                }
            }

            // On error the loading layout is never hidden.
            @Override
            public void OnError(String error) {
            }
        });
        mCheckInteractionComicTask.taskExecute();
    }

    /**
     * Lays out the chain's fixed panels and decides whether the screen shows the empty-chain or
     * the contribution layout; it does nothing when the info is null.
     */
    private void initInteractionComicInfo(InteractionInfo interactInfo) {
        if (interactInfo != null) {
            // count plus isJoin of zero means no contributions: the chain-list button is hidden
            // whatever the category. Otherwise "someone" hides it, "all" and "mine" show it, and
            // any other category leaves the layout's default.
            if ((interactInfo.getCount() + interactInfo.getIsJoin()) == 0) {
                interaction_show_tt_btn.setVisibility(View.GONE);
            } else {
                if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_SOMEONE) {
                    interaction_show_tt_btn.setVisibility(View.GONE);
                } else if (mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_ALL || mCategory == CategoryInfo.CATEGORY_INTERACT_COMIC_MINE) {
                    interaction_show_tt_btn.setVisibility(View.VISIBLE);
                }
            }

            if (interactInfo.getImages() != null) {
                // Index 0–3 fill panels 1–3 and the frame view; images past the fourth only add to
                // comicHeight through the default branch.
                for (int i = 0; i < interactInfo.getImages().size(); i++) {
                    final InteractionImage image = interactInfo.getImages().get(i);
                    // Scales each panel to screen width: with a 1080 px screen, a 720×480 image
                    // gives scale 1.5, so 1080×720 px, and 720 is added to comicHeight.
                    float scale = screenWidth * 1.0F / image.getWidth();
                    int width = Math.round(image.getWidth() * scale);
                    int height = Math.round(image.getHeight() * scale);
                    // Added before any image loads, so comicHeight and the layout sizes are
                    // correct even while bitmaps are still arriving.
                    comicHeight += height;
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
                    switch (i) {
                        case 0:
                            interaction_show_img_1.setLayoutParams(param);
                            if (image != null) {
                                // The view is tagged with the same path that is handed to the
                                // cache listener, with the default drawable used while loading and
                                // on error.
                                interaction_show_img_1.setTag(image.getPath());
                                ImageCacheManager.loadImage(image.getPath(),
                                        ImageCacheManager.getImageListener(
                                                interaction_show_img_1,
                                                mDefaultDrawable,
                                                mDefaultDrawable,
                                                image.getPath()
                                        )
                                );
                                // Template panels become tappable and open the camera flow, with
                                // the same login check as the join button.
                                if (image.isModel()) {
                                    interaction_show_img_1.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            intentToCamera();
                                        }
                                    });
                                }
                            }
                            break;
                        case 1:
                            interaction_show_img_2.setLayoutParams(param);
                            if (image != null) {
                                // Panels after the first start loading 1000 ms later; the layout
                                // size is set right away, so space is reserved and the scroll view
                                // does not jump when the bitmap arrives.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        interaction_show_img_2.setTag(image.getPath());
                                        ImageCacheManager.loadImage(image.getPath(),
                                                ImageCacheManager.getImageListener(
                                                        interaction_show_img_2,
                                                        mDefaultDrawable,
                                                        mDefaultDrawable,
                                                        image.getPath()
                                                )
                                        );
                                        if (image.isModel()) {
                                            interaction_show_img_2.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    intentToCamera();
                                                }
                                            });
                                        }
                                    }
                                }, 1000);
                            }
                            break;
                        case 2:
                            // The empty-chain case hides the frame background, comment bar,
                            // vertical share/like column and author block; otherwise the comment
                            // bar and vertical column are shown. Both branches load the third
                            // panel the same way.
                            if ((interactInfo.getCount() + interactInfo.getIsJoin()) == 0) {
                                isZero = true;
                                interaction_show_img_bg.setVisibility(View.GONE);
                                add_comment_parent_layout.setVisibility(View.GONE);
                                interaction_show_share_like_v.setVisibility(View.GONE);
                                interaction_show_user_info_layout.setVisibility(View.GONE);
                                interaction_show_img_3.setLayoutParams(param);
                                if (image != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            interaction_show_img_3.setTag(image.getPath());
                                            ImageCacheManager.loadImage(image.getPath(),
                                                    ImageCacheManager.getImageListener(
                                                            interaction_show_img_3,
                                                            mDefaultDrawable,
                                                            mDefaultDrawable,
                                                            image.getPath()
                                                    )
                                            );
                                            if (image.isModel()) {
                                                interaction_show_img_3.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        intentToCamera();
                                                    }
                                                });

                                            }
                                        }
                                    }, 1000);
                                }

                            } else {
                                add_comment_parent_layout.setVisibility(View.VISIBLE);
                                interaction_show_share_like_v.setVisibility(View.VISIBLE);
                                interaction_show_img_3.setLayoutParams(param);
                                if (image != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            interaction_show_img_3.setTag(image.getPath());
                                            ImageCacheManager.loadImage(image.getPath(),
                                                    ImageCacheManager.getImageListener(
                                                            interaction_show_img_3,
                                                            mDefaultDrawable,
                                                            mDefaultDrawable,
                                                            image.getPath()
                                                    )
                                            );
                                            if (image.isModel()) {
                                                interaction_show_img_3.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        intentToCamera();
                                                    }
                                                });
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                            break;
                        case 3:
                            // Same empty-chain split for the fourth image, which goes into the
                            // frame view instead of a list panel.
                            if ((interactInfo.getCount() + interactInfo.getIsJoin()) == 0) {
                                isZero = true;
                                interaction_show_img_bg.setVisibility(View.GONE);
                                add_comment_parent_layout.setVisibility(View.GONE);
                                interaction_show_share_like_v.setVisibility(View.GONE);
                                interaction_show_user_info_layout.setVisibility(View.GONE);
                                // The frame view sits in a FrameLayout, so it takes FrameLayout
                                // parameters rather than the LinearLayout ones built above.
                                FrameLayout.LayoutParams param4 = new FrameLayout.LayoutParams(width, height);
                                interaction_show_img_frame.setLayoutParams(param4);
                                if (image != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            interaction_show_img_frame.setTag(image.getPath());
                                            ImageCacheManager.loadImage(image.getPath(),
                                                    ImageCacheManager.getImageListener(
                                                            interaction_show_img_frame,
                                                            mDefaultDrawable,
                                                            mDefaultDrawable,
                                                            image.getPath()
                                                    )
                                            );
                                            if (image.isModel()) {
                                                interaction_show_img_frame.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        intentToCamera();
                                                    }
                                                });
                                            }
                                        }
                                    }, 1000);
                                }

                            } else {
                                add_comment_parent_layout.setVisibility(View.VISIBLE);
                                interaction_show_share_like_v.setVisibility(View.VISIBLE);
                                FrameLayout.LayoutParams param4 = new FrameLayout.LayoutParams(width, height);
                                interaction_show_img_frame.setLayoutParams(param4);
                                if (image != null) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            interaction_show_img_frame.setTag(image.getPath());
                                            ImageCacheManager.loadImage(image.getPath(),
                                                    ImageCacheManager.getImageListener(
                                                            interaction_show_img_frame,
                                                            mDefaultDrawable,
                                                            mDefaultDrawable,
                                                            image.getPath()
                                                    )
                                            );
                                            if (image.isModel()) {
                                                interaction_show_img_frame.setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        intentToCamera();
                                                    }
                                                });
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
            // Only a chain with contributions gets the frame and the swipe hint; the loading
            // layout is hidden in both cases.
            if ((interactInfo.getCount() + interactInfo.getIsJoin()) > 0) {
                showInteractionComicFrame();
                initLeftAndRightAnim();
            }
            interaction_show_loading_layout.setVisibility(View.GONE);
        }
    }

    //显示接龙边框
    private void showInteractionComicFrame() {
        if (mInteractInfo.getFrame() != null && mInteractInfo.getFrame().length() > 0) {
            float scale = screenWidth * 1.0F / mInteractInfo.getWidth();
            int width = Math.round(mInteractInfo.getWidth() * scale);
            int height = Math.round(mInteractInfo.getHeight() * scale);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);

            interaction_show_img_bg.setVisibility(View.VISIBLE);
            interaction_show_img_bg.setLayoutParams(param);
            interaction_show_slide_tip.setLayoutParams(param);
            mViewpager.setLayoutParams(param);

            interaction_show_user_info_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the right arrow is animated: it moves 50 px right over 800 ms and is restarted from
     * onAnimationEnd, so it loops; the hint is hidden by the first page change.
     */
    private void initLeftAndRightAnim() {
        interaction_show_slide_tip.setVisibility(View.VISIBLE);

        final TranslateAnimation rightTAnim = new TranslateAnimation(0, 50, 0, 0);
        rightTAnim.setDuration(800);
        rightTAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                interaction_show_slide_right.startAnimation(rightTAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        interaction_show_slide_right.startAnimation(rightTAnim);
    }

    /**
     * Only the first article is used, and only when its avatar is non-null; it becomes
     * mArticleInfo and supplies the avatar, name, guide text, gender, like icon and comments.
     */
    private void initUserInfo() {
        for (int i = 0; i < mInfo.size(); i++) {
            final ArticleListInfo article = mInfo.get(i);
            if (i == 0 && article.getAuthor_avatar() != null) {
                setCurrentArticle(article, 0);
                Uri uri = Uri.parse(article.getAuthor_avatar());
                interaction_show_user_avatar.setTag(article.getAuthor_id());
                interaction_show_user_avatar.setImageURI(uri);
                // Opens the author's user center, or the viewer's own page when the author id
                // equals the logged-in uid.
                interaction_show_user_avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((mUserId) != article.getAuthor_id()) {
                            Intent it = new Intent(mContext, FansPieUserCenterActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("user_id", article.getAuthor_id());
                            it.putExtras(bundle);
                            mContext.startActivity(it);
                        } else {
                            Intent it = new Intent(mContext, FansPiePersonActivity.class);
                            mContext.startActivity(it);
                        }
                    }
                });
                interaction_show_user_name.setText(article.getAuthor());
                interaction_show_user_guide_word.setText(article.getGuide_word());
                initUserGender(article.getAuthor_gender());
                changedLikeIco(article.getIsLiked());
                // A negative position makes initCommentInfo fill the list at once instead of after
                // the 500 ms delay used on page changes.
                initCommentInfo(-1);
                // Scrolls back to the top so the comment band logic starts from the panels.
                interaction_show_scrollview.smoothScrollTo(0,0);
            }
        }
    }

    /**
     * Gender code 1 shows the male icon, 2 the female icon, and any other value the unknown icon.
     */
    private void initUserGender(int gender) {
        switch (gender) {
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

    /**
     * Fewer than ten loaded comments hide "more"; ten or more show it with its label. A negative
     * position fills the adapter at once; any other value waits 500 ms, and the runnable reads
     * mArticleInfo when it runs, not when it was posted.
     */
    private void initCommentInfo(int position) {
        if (mArticleInfo != null) {
            if (mArticleInfo.getListComments() != null) {
                if (mArticleInfo.getListComments().size() < 10) {
                    interaction_show_more_comment_btn.setVisibility(View.GONE);
                } else {
                    interaction_show_more_comment_btn.setVisibility(View.VISIBLE);
                    interaction_show_comment_text.setVisibility(View.VISIBLE);
                    interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
                }
                if (position < 0) {
                    mCommentAdapter.addItemFirst(mArticleInfo.getListComments());
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mCommentAdapter.addItemFirst(mArticleInfo.getListComments());
                            mCommentAdapter.notifyDataSetChanged();
                        }
                    }, 500);
                }
            } else {
                // With no comment list the adapter is left untouched and only the button is
                // hidden.
                interaction_show_more_comment_btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the article current and points interaction_show_img_4 at that page's image view; with
     * an empty adapter the previous view is kept.
     */
    private void setCurrentArticle(ArticleListInfo article, int position) {
        mArticleInfo = article;
        if (mInteractionAdapter != null && mInteractionAdapter.getCount() > 0) {
            interaction_show_img_4 = mInteractionAdapter.getImageViewItem(position);
        }
    }

    /**
     * Avatar, gender and comments are refreshed only when at least two articles exist; with one
     * article only the name and guide text are set, from mArticleInfo.
     */
    private void moveUserInfo(int position) {
        if (mInfo.size() >= 2) {
            changeAvatarInfo(position);
        }
        interaction_show_user_name.setText(mArticleInfo.getAuthor());
        interaction_show_user_guide_word.setText(mArticleInfo.getGuide_word());
    }

    /**
     * An index past the end clears the avatar; otherwise the article at that index becomes current
     * and its author details and comments are loaded.
     */
    private void changeAvatarInfo(int position) {
        if (mInfo.size() > position) {
            final ArticleListInfo article = mInfo.get(position);
            setCurrentArticle(article, position);
            // A missing avatar URL passes null, which clears the image instead of keeping the
            // previous author's picture.
            Uri uri = article.getAuthor_avatar() != null ? Uri.parse(article.getAuthor_avatar()) : null;
            interaction_show_user_avatar.setImageURI(uri);
            interaction_show_user_name.setText(article.getAuthor());
            interaction_show_user_guide_word.setText(article.getGuide_word());
            initUserGender(article.getAuthor_gender());
            initCommentInfo(position);
        } else {
            interaction_show_user_avatar.setImageBitmap(null);
        }
        mOldPosition = position;
    }

    /**
     * Needs a current page image; its drawable becomes the share bitmap, and the empty title makes
     * deal_with_umeng_share use the default title.
     */
    private void doShare() {
        hideImmLayout();
        if (interaction_show_img_4 == null) {
            return;
        }
        if (Helper.checkConnectionAndTips(mContext)) {
            Bitmap bmp = ImgUtil.drawableToBitmap(interaction_show_img_4.getDrawable());
            deal_with_umeng_share(mArticleInfo.getArticle_id(), mArticleInfo.getAuthor_id(), "", bmp);
        }
    }

    private void addLike() {
        hideImmLayout();
        if (Helper.checkConnectionAndTips(mContext)) {
            // Liking requires a logged-in account that is not a visitor; otherwise a toast shows
            // and the login screen opens with a flag telling it where to return.
            if (myApplication.isLogin() && !myApplication.isVisitor()) {
                addInteractionComicLike();
            } else {
                Toast.makeText(mContext, R.string.tips_login_to_laud, Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
                Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }

    private void intentToCamera() {
        // The info is stored on the application before the connection check, so the camera screen
        // can read it there.
        mInteractInfo.setFrom_activity(1);
        myApplication.setInteractionInfo(mInteractInfo);
        if (Helper.checkConnectionAndTips(mContext)) {
            if (myApplication.isLogin() && !myApplication.isVisitor()) {
                Intent intent = new Intent(mContext, JoshinMainActivity.class);
                startActivity(intent);
                // Logged-in non-visitors go to the camera with a slide-up transition; others get
                // the login screen flagged to continue to the camera.
                overridePendingTransition(R.anim.lsq_push_bottom_in, 0);
            } else {
                Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("to_activity", ToActivityInfo.TIETIE_CAMERA_ACTIVITY_FLAG);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void addInteractionComicLike() {
        // A request is sent only while the current article is not liked, so tapping an already
        // liked button does nothing.
        if (!mArticleInfo.getIsLiked()) {
            AddInteractionLikeTask addInteractionLikeTask = new AddInteractionLikeTask(mContext, mComicId, mArticleInfo.getArticle_id(), mArticleInfo.getAuthor_id());
            addInteractionLikeTask.setOnResponseListener(new AddInteractionLikeTask.OnResponseListener() {
                @Override
                public void OnResponse(Boolean flag) {
                    if (flag) {
                        // On success the state flips from its value at response time, normally
                        // setting liked to true with a toast; a false flag changes nothing.
                        if (mArticleInfo.getIsLiked()) {
                            mArticleInfo.setIsLiked(false);
                            changedLikeIco(false);
                        } else {
                            Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
                            mArticleInfo.setIsLiked(true);
                            changedLikeIco(true);
                        }
                    }
                }

                @Override
                public void OnError(String error) {
                    Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                }
            });
            addInteractionLikeTask.taskExecute();
        }
    }

    /**
     * Both button sets get the same image so the horizontal and vertical buttons always agree.
     */
    private void changedLikeIco(boolean bool) {
        if (bool) {
            interaction_show_liked_btn_v.setImageResource(R.drawable.interact_comic_like_press);
            interaction_show_liked_btn.setImageResource(R.drawable.interact_comic_like_press);
        } else {
            interaction_show_liked_btn_v.setImageResource(R.drawable.shape_interact_comic_like_btn_selector);
            interaction_show_liked_btn.setImageResource(R.drawable.shape_interact_comic_like_btn_selector);
        }

    }

    public void setShowAddCommentLayout(int article_id) {
        // Shown for logged-in users or visitors, although publishComment itself requires a
        // logged-in account that is not a visitor.
        if (myApplication.isLogin() || myApplication.isVisitor()) {
            // The draft is kept when reopening for the same article and cleared only when the
            // article changes.
            if (article_id != pre_article_id) {
                add_comment_content_edit.setText("");
            }
            add_comment_content_edit.setHint("添加评论");
            pre_article_id = article_id;
            // Zeroing the reply target makes the next post a top-level comment even after a reply
            // was started.
            re_author_id = 0;
            re_comment_id = 0;
            interaction_show_more_comment_btn.setVisibility(View.GONE);
            add_comment_parent_layout.setVisibility(View.VISIBLE);
            interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
        }
    }

    public void setShowReplyLayout(int comment_id, int author_id, String author_name) {
        // Records the comment and author being replied to plus the current article, then opens the
        // keyboard with a reply hint; the draft text is not cleared.
        if (myApplication.isLogin() || myApplication.isVisitor()) {
            pre_article_id = mArticleInfo.getArticle_id();
            re_author_id = author_id;
            re_comment_id = comment_id;
            setImmVisibility(true, "回复" + author_name);
        }
    }

    /**
     * Always shows the comment bar. true focuses the field and forces the keyboard open with the
     * given hint, or the default hint when it is empty; false restores the default hint and closes
     * the keyboard.
     */
    private void setImmVisibility(boolean visibility, String hint) {
        add_comment_parent_layout.setVisibility(View.VISIBLE);
        interaction_show_user_comment_lv_bottom.setVisibility(View.VISIBLE);
        if (visibility) {
            if (TextUtils.isEmpty(hint)) {
                add_comment_content_edit.setHint("添加评论");
            } else {
                add_comment_content_edit.setHint(hint);
            }
            if (mArticleInfo != null && mArticleInfo.getListComments() != null) {
                // Fewer than ten comments hide "more"; with ten or more its visibility is left
                // unchanged.
                if (mArticleInfo.getListComments().size() < 10) {
                    interaction_show_more_comment_btn.setVisibility(View.GONE);
                }
            } else {
                // With no article or no comment list, the opening path shows "more" while the
                // closing path hides it.
                interaction_show_more_comment_btn.setVisibility(View.VISIBLE);
                interaction_show_comment_text.setVisibility(View.VISIBLE);
            }
            add_comment_content_edit.requestFocus();
            imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
        } else {
            if (mArticleInfo != null && mArticleInfo.getListComments() != null) {
                if (mArticleInfo.getListComments().size() < 10) {
                    interaction_show_more_comment_btn.setVisibility(View.GONE);
                }
            } else {
                interaction_show_more_comment_btn.setVisibility(View.GONE);
            }
            add_comment_content_edit.setHint("添加评论");
            add_comment_content_edit.clearFocus();
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
        }
    }

    /**
     * Closes the keyboard only when the input method reports itself active; the comment bar is
     * left as it is.
     */
    private void hideImmLayout() {

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
        }
    }

    // 发表评论
    private void publishComment() {
        // Posting requires a logged-in account that is not a visitor; everyone else gets a toast
        // and the login screen.
        if (myApplication.isLogin() && !myApplication.isVisitor()) {
            String content = add_comment_content_edit.getText().toString().trim();
            // Line breaks are removed after trimming, so "a\nb" becomes "ab" and a lone "\n" trims
            // to empty and is rejected.
            content = content.replace("\n", "");
            content = content.replace("\r", "");
            Long nowTime = System.currentTimeMillis();
            if (content.length() == 0) {
                Toast.makeText(mContext, R.string.tips_input_is_empty, Toast.LENGTH_SHORT).show();
            } else if ((nowTime - preCommentTime) < 3000) {
                Toast.makeText(mContext, R.string.tips_input_is_frequently, Toast.LENGTH_SHORT).show();
            } else {
                if (Helper.checkConnectionAndTips(mContext)) {
                    AddInteractionCommentTask addInteractionCommentTask = new AddInteractionCommentTask(
                            mContext, mComicId, mArticleInfo.getArticle_id(), re_comment_id,
                            re_author_id, content);
                    addInteractionCommentTask.setOnResponseListener(mAddInteractionCommentListener);
                    addInteractionCommentTask.taskExecute();
                    // The timestamp moves when the request starts, not when it succeeds, so a
                    // failed post still starts a new 3000 ms wait.
                    preCommentTime = nowTime;
                    // Both analytics events are logged when the request starts, before any server
                    // answer.
                    TCAgent.onEvent(mContext,"EVENT_USER_COMMENT_TIETIE");
                    MobclickAgent.onEvent(mContext,"EVENT_USER_COMMENT_TIETIE");
                }
            }
        } else {
            Toast.makeText(mContext, R.string.tips_login_to_reply, Toast.LENGTH_SHORT).show();
            Bundle bundle = new Bundle();
            bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
            Intent intent = new Intent(mContext, FansPieLoginActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    public void deal_with_umeng_share(int articleId, final int authorId, String titile, final Bitmap bitmap) {
        // The share link points at the web forward page for this article id.
        String web_url = Base.getRootUrl() + "/webApp/forward.html?id="
                + articleId;
        if (titile == null || titile.trim().length() == 0) {
            titile = mContext.getString(R.string.share_interact_comic_title);
        }
        InteractShareDialog retweetDialog = new InteractShareDialog(this);
        // The viewer's own uid goes to the dialog only when viewing someone else's contribution;
        // for their own it passes 0.
        if (mUserId != authorId) {
            retweetDialog.setShareContent(mComicId, articleId, mUserId, titile, web_url, bitmap);
        } else {
            retweetDialog.setShareContent(mComicId, articleId, 0, titile, web_url, bitmap);
        }
        retweetDialog.setClickListener(new InteractShareDialog.ClickListener() {
            @Override
            public void buttonEvent(String string) {
                // Dialog codes: "0" saves a merged image of the chain, "1" deletes the current
                // contribution, "2" reports its author and article.
                if (string == "0") {//下载接龙截图
                    // Type 1 turns on the progress and failure toasts; the save runs only when the
                    // merge returns a bitmap.
                    Bitmap comic = unite4BitmapVertical(1,
                            interaction_show_img_1.getDrawable(), interaction_show_img_2.getDrawable(),
                            interaction_show_img_3.getDrawable(), interaction_show_img_4.getDrawable());
                    if (comic != null) {
                        saveInteractComic(comic);
                    }
                } else if (string == "1") {//删除
                    deleteInteractComic();
                } else if (string == "2") {//举报
                    prosecuteUserOrArticle(mArticleInfo.getAuthor_id(), mArticleInfo.getArticle_id());
                }
            }
        });
        retweetDialog.showDialog();

    }

    /**
     * Stacks the three fixed panels and the current page into one image. The fourth part is the
     * page image with the frame overlaid when the frame view has a drawable; every part must
     * convert to a bitmap, or null is returned with a failure toast for type 1.
     */
    private Bitmap unite4BitmapVertical(int type, Drawable dFirst, Drawable dSecond, Drawable dThird, Drawable dFour) {
        Bitmap bmpMerge = null;
        if (type == 1)
            Toast.makeText(mContext, "下载开始...", Toast.LENGTH_SHORT).show();
        Bitmap bmpFirst = ImgUtil.drawableToBitmap(dFirst);
        Bitmap bmpSecond = ImgUtil.drawableToBitmap(dSecond);
        Bitmap bmpThird = ImgUtil.drawableToBitmap(dThird);
        Bitmap comic = ImgUtil.drawableToBitmap(dFour);
        Bitmap bmpFour;
        if (interaction_show_img_frame.getDrawable() != null) {
            Bitmap frame = ImgUtil.drawableToBitmap(interaction_show_img_frame.getDrawable());
            bmpFour = ImgUtil.unite2BitmapOverlay(comic, frame);
        } else {
            bmpFour = ImgUtil.drawableToBitmap(dFour);
        }
        if (bmpFirst != null && bmpSecond != null && bmpThird != null && bmpFour != null) {
            try {
                // Each part is scaled to screen width first so they line up in one column; the
                // output width is taken from the first part.
                bmpFirst = scaleBitmap(bmpFirst);
                bmpSecond = scaleBitmap(bmpSecond);
                bmpThird = scaleBitmap(bmpThird);
                bmpFour = scaleBitmap(bmpFour);
                int width, height;
                width = bmpFirst.getWidth();
                // For scaled heights 720, 540, 900 and 1200 the result is 1080×3360, with the
                // parts drawn at y offsets 0, 720, 1260 and 2160.
                height = bmpFirst.getHeight() + bmpSecond.getHeight() + bmpThird.getHeight() + bmpFour.getHeight();
                bmpMerge = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpMerge);
                canvas.drawBitmap(bmpFirst, 0F, 0F, null);
                canvas.drawBitmap(bmpSecond, 0F, bmpFirst.getHeight(), null);
                canvas.drawBitmap(bmpThird, 0F, bmpFirst.getHeight() + bmpSecond.getHeight(), null);
                canvas.drawBitmap(bmpFour, 0F, bmpFirst.getHeight() + bmpSecond.getHeight() + bmpThird.getHeight(), null);
                // The scaled inputs are released right after drawing; only the merged bitmap is
                // returned.
                bmpFirst.recycle();
                bmpSecond.recycle();
                bmpThird.recycle();
                bmpFour.recycle();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (type == 1)
                    Toast.makeText(mContext, "下载失败...", Toast.LENGTH_SHORT).show();
                bmpMerge = null;
            }
        } else {
            if (type == 1)
                Toast.makeText(mContext, "下载失败...", Toast.LENGTH_SHORT).show();
        }
        return bmpMerge;
    }

    /**
     * Scales evenly so the width equals screenWidth: a 720×480 bitmap on a 1080 px screen becomes
     * 1080×720. The input is recycled, so callers must use only the returned bitmap.
     */
    private Bitmap scaleBitmap(Bitmap bitmapOrig) {
        Matrix matrix = new Matrix();
        float scale = screenWidth * 1.0f / bitmapOrig.getWidth();
        matrix.postScale(scale, scale);
        Bitmap bitmapNew = Bitmap.createBitmap(bitmapOrig, 0, 0, bitmapOrig.getWidth(), bitmapOrig.getHeight(), matrix, true);
        bitmapOrig.recycle();
        return bitmapNew;
    }

    public File saveInteractComic(Bitmap bmp) {
        // Ensures the download folder under external storage exists, creating it here as well if
        // it is still missing.
        Helper.checkAndCreateDirectory(Environment.getExternalStorageDirectory() + Base.downloadDir(7));
        File fileDir = new File(Environment.getExternalStorageDirectory() + Base.downloadDir(7));
        if (!fileDir.exists())
            fileDir.mkdir();
        // Names the file by the current time to the second with a .jpg extension.
        String filePath = fileDir.getPath() + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File file = new File(filePath);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // Written as JPEG at quality 70 through a buffered stream that is flushed and closed
            // in the try block.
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
        // Registers the file with the system album and returns the File object.
        Helper.updateFileForSysAlbum(mContext, filePath);
        Toast.makeText(mContext, "下载完成...", Toast.LENGTH_SHORT).show();
        return file;
    }

    private void prosecuteUserOrArticle(int userID, int articleID) {
        // Reports the article and its author together; a false flag and a task error both show the
        // failure toast.
        ProsecuteInteractComicTask prosecuteTask = new ProsecuteInteractComicTask(mContext,
                articleID, userID);
        prosecuteTask.setOnResponseListener(new ProsecuteInteractComicTask.OnResponseListener() {

            @Override
            public void OnResponse(boolean flag) {
                if (flag) {
                    Toast.makeText(mContext, R.string.tips_prosecute_success, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void OnError(String error) {
                Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();

            }
        });
        prosecuteTask.taskExecute();

    }

    private void deleteInteractComic() {
        // The page index is captured when the request starts, and the response removes the item at
        // that index.
        final int vPosition = mViewpager.getCurrentItem();
        DeleteMyInteractComicTask deleteMyTieTieTask = new DeleteMyInteractComicTask(
                mContext, mArticleInfo.getArticle_id());
        deleteMyTieTieTask
                .setOnResponseListener(new DeleteMyInteractComicTask.OnResponseListener() {
                    @Override
                    public void OnResponse(boolean flag) {
                        if (flag) {
                            if (mInteractionAdapter != null) {
                                // The adapter entry is removed first; mInfo is a separate list
                                // filled by addAll, so it must be trimmed too to keep both
                                // aligned.
                                mInteractionAdapter.deleteItem(vPosition);
                                mInteractionAdapter.notifyDataSetChanged();
                                // Deleting the last page: with none left the screen closes, with
                                // one left page 0 becomes current, otherwise the new last page
                                // does. With three pages, deleting index 2 makes index 1 current.
                                if (vPosition == (mInfo.size() - 1)) {
                                    mInfo.remove(vPosition);
                                    if (mInfo.size() == 0) {
                                        finish();
                                    } else if (mInfo.size() == 1) {
                                        mViewpager.setCurrentItem(0);
                                        mArticleInfo = mInfo.get(0);
                                        moveUserInfo(0);
                                    } else if (mInfo.size() > 1) {
                                        mViewpager.setCurrentItem(mInfo.size() - 1);
                                        mArticleInfo = mInfo.get(mInfo.size() - 1);
                                        moveUserInfo(mInfo.size() - 1);
                                    }
                                } else if (mInfo.size() > vPosition) {
                                    mInfo.remove(vPosition);
                                    if (mInfo.size() == 1) {
                                        mViewpager.setCurrentItem(0);
                                        mArticleInfo = mInfo.get(0);
                                        moveUserInfo(0);
                                    }
                                }
                                // Tells the person screen's chain fragment, when it exists, to
                                // drop this comic id from its list.
                                if (FansPiePersonActivity.instance != null && FansPiePersonActivity.instance.getInteractionFragment() != null) {
                                    FansPiePersonActivity.instance.getInteractionFragment().delInteractionTT(mComicId);
                                }
                            }
                            Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "删除失败:", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        Toast.makeText(mContext, "删除失败:" + error, Toast.LENGTH_SHORT).show();
                    }
                });
        deleteMyTieTieTask.taskExecute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
