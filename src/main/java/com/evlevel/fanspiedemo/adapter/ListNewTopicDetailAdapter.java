/*
 * Shows a feed of topic articles in a list, one row per ArticleListInfo, and keeps those rows in
 * step with other open screens. Rows live in a LinkedList with a parallel list of ids for
 * de-duplication. getView binds each row and wires its buttons to network tasks; their listeners
 * edit the cached items, call notifyDataSetChanged, then push the same change to other screens
 * through their static instance fields. Many branches choose behaviour by testing whether the host
 * Context's class matches one of those instances, and the host must be an Activity because image
 * browsing casts it to one.
 */
package com.evlevel.fanspiedemo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlevel.fanspiedemo.app.FansPieBlackUserListActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieImagePagerActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonFollowsActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTTExpActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieUserCenterActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.TTImageInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.data.TopicManagerListInfo;
import com.evlevel.fanspiedemo.task.AddBlackUserTask;
import com.evlevel.fanspiedemo.task.AddOrRemoveTopicManagerTask;
import com.evlevel.fanspiedemo.task.ChangeTieTiePrivilegeTask;
import com.evlevel.fanspiedemo.task.DeleteMyTieTieTask;
import com.evlevel.fanspiedemo.task.GetAddFriendTask;
import com.evlevel.fanspiedemo.task.GetCommentAddLikeTask;
import com.evlevel.fanspiedemo.task.GetNewAddLikeTask;
import com.evlevel.fanspiedemo.task.GetNewDisLikeTask;
import com.evlevel.fanspiedemo.task.ManagerArticleTask;
import com.evlevel.fanspiedemo.task.ProsecuteArticleTask;
import com.evlevel.fanspiedemo.task.ProsecuteTask;
import com.evlevel.fanspiedemo.task.RemoveBlackUserTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.ScreenTools;
import com.evlevel.fanspiedemo.widget.FollowReasonDialog;
import com.evlevel.fanspiedemo.widget.NineGridLayout;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds articles in display order and keeps rows consistent with server actions. Public update
 * methods find rows by getId and redraw; private helpers run a task and only change rows in its
 * success callback.
 */
public class ListNewTopicDetailAdapter extends BaseAdapter {

    /**
     * Application object whose isLogin and isVisitor flags gate every like, follow and blacklist
     * action below.
     */
    private MyApplication myApplication;
    private Context mContext;
    /**
     * Row data in display order. getView and the response listeners index it by position, and the
     * update methods scan it for matching ids.
     */
    private LinkedList<ArticleListInfo> mInfo;
    private Drawable mDefaultDrawable;
    private SharedPreferences localLoginSP = null;
    private SharedPreferences localUserSP = null;
    /**
     * One dialog shared by every row; each follow action replaces its response listener, so only
     * the latest listener receives a result.
     */
    private FollowReasonDialog mFollowReasonDialog;
    /**
     * Parsed once in the constructor. The more menu and startIntent read uid again from
     * preferences on each click, so they see a login change made after the adapter was built.
     */
    private int userId;
    private int imageWidth;
    /**
     * Ids of the rows already added; addItemLast checks it to skip duplicates and addItemFirst
     * rebuilds it.
     */
    private ArrayList<Integer> idList;

    public ListNewTopicDetailAdapter(Context context, int category) {
        this.mContext = context;
        this.mInfo = new LinkedList<ArticleListInfo>();
        this.idList = new ArrayList<Integer>();
        myApplication = (MyApplication) mContext.getApplicationContext();
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        localLoginSP = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        localUserSP = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // A missing uid gives 0; a stored value that is not a decimal integer makes parseInt throw
        // NumberFormatException and the adapter is never built.
        userId = Integer.parseInt(localLoginSP.getString("uid", "0"));
        mFollowReasonDialog = new FollowReasonDialog(mContext);
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return mInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns getArticle_id, a different field from the getId that the lookup and update
        // methods below compare against.
        return mInfo.get(i).getArticle_id();
    }

    /**
     * Linear scan that returns the first row whose getId equals the argument, or null when no row
     * matches.
     */
    public ArticleListInfo getItemByArticleId(int article_id) {
        for (ArticleListInfo info : mInfo) {
            if (info.getId() == article_id)
                return info;
        }

        return null;
    }

    /**
     * Appends only rows whose id is not yet in idList, and records each id as it goes, so
     * duplicates inside one batch are dropped too. Example: existing ids [5, 6] and a batch with
     * ids [6, 7, 7] appends a single row for 7. It does not call notifyDataSetChanged; the caller
     * must.
     */
    public void addItemLast(List<ArticleListInfo> datas) {
        for (ArticleListInfo info : datas) {
            if (!idList.contains(info.getId())) {
                mInfo.addLast(info);
                idList.add(info.getId());
            }
        }
    }

    /**
     * Replaces the whole content rather than prepending, then rebuilds idList from the new batch.
     * Duplicates inside datas are kept here because no contains check runs. No redraw is
     * triggered.
     */
    public void addItemFirst(List<ArticleListInfo> datas) {
        mInfo.clear();
        mInfo.addAll(datas);
        idList.clear();
        for (int i = 0; i < datas.size(); i++) {
            idList.add(datas.get(i).getId());
        }
    }

    /**
     * Changes only the first row with this id, then redraws.
     */
    public void updatePrivilegeItem(int article_id, int privilege) {
        for (ArticleListInfo info : mInfo) {
            if (info.getId() == article_id) {
                info.setPrivilege(privilege);
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Updates every row by this author, since one author can own several rows. Setting a
     * friendship value also clears a blacklist flag of 1 on those rows.
     */
    public void updateFriendShipItem(int author_id, int friendShip) {
        for (ArticleListInfo info : mInfo) {
            if (info.getAuthor_id() == author_id) {
                info.setFriendship(friendShip);
                if (info.getIs_in_blacklist() == 1) {
                    info.setIs_in_blacklist(0);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Writes the same avatar path onto every row, with no check on the author.
     */
    public void updateAvatar(String avatarPath) {
        for (ArticleListInfo info : mInfo) {
            info.setAuthor_avatar(avatarPath);
        }

        this.notifyDataSetChanged();
    }

    /**
     * is_liked holds 1, 0 or -1. Counts are adjusted from the old state before the new one is
     * stored, which is why setIs_liked comes last. Example: old -1, new 1, like 4, dislike 2 gives
     * like 5 and dislike 1.
     */
    public void updateLikeItem(int article_id, int like) {
        for (ArticleListInfo info : mInfo) {
            if (info.getId() == article_id) {
                if (info.getIs_liked() == 1) {
                    if (like == 0) {
                        info.setLike_count(info.getLike_count() - 1);
                    } else if (like == -1) {
                        info.setLike_count(info.getLike_count() - 1);
                        info.setDisLikeCount(info.getDisLikeCount() + 1);
                    } else if (like == 1) {
                        info.setLike_count(info.getLike_count() + 1);
                    }

                } else if (info.getIs_liked() == 0) {
                    if (like == 1) {
                        info.setLike_count(info.getLike_count() + 1);
                    } else if (like == -1) {
                        info.setDisLikeCount(info.getDisLikeCount() + 1);
                    }
                } else if (info.getIs_liked() == -1) {
                    if (like == 0) {
                        info.setDisLikeCount(info.getDisLikeCount() - 1);
                    } else if (like == 1) {
                        info.setLike_count(info.getLike_count() + 1);
                        info.setDisLikeCount(info.getDisLikeCount() - 1);
                    } else if (like == -1) {
                        info.setDisLikeCount(info.getDisLikeCount() + 1);
                    }
                }
                info.setIs_liked(like);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Adds one share to the first matching row.
     */
    public void updateShareItem(int article_id) {
        for (ArticleListInfo info : mInfo) {
            if (info.getId() == article_id) {
                info.setShareCount(info.getShareCount() + 1);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Stores an absolute comment count instead of adding to the old one.
     */
    public void updateCommentItem(int article_id, int commentCount) {
        for (ArticleListInfo info : mInfo) {
            if (info.getId() == article_id) {
                info.setComment_count(commentCount);
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Expects the matching row to carry a CommentsInfo, because it is used without a null check.
     */
    public void updateGodCommentItem(int article_id, int like) {
        for (ArticleListInfo info : mInfo) {
            if (info.getId() == article_id) {
                CommentsInfo mCommentsInfo = info.getCommentsInfo();
                mCommentsInfo.setIs_liked(like);
                info.setCommentsInfo(mCommentsInfo);
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Empties the rows only; idList keeps its ids, so addItemLast still skips ids seen before the
     * clear. No redraw is triggered.
     */
    public void clearItems() {
        this.mInfo.clear();
    }

    /**
     * Removing inside the for-each loop works only because the loop breaks at once; a further
     * iteration step would throw ConcurrentModificationException. idList is not touched.
     */
    public void removeSpecialData(int id) {
        for (ArticleListInfo info : mInfo) {
            if (info.getId() == id) {
                mInfo.remove(info);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Only rows written by this user in this topic change. type 1 sets theme_admin to 1, -1 sets
     * it to 0, and any other value leaves it as it was.
     */
    public void addOrRemoveManagerRefresh(int userId, int topic_id, int type) {
        for (ArticleListInfo info : mInfo) {
            if (info.getAuthor_id() == userId && info.getTheme_id() == topic_id) {
                if (type == 1) {
                    info.setTheme_admin(1);
                } else if (type == -1) {
                    info.setTheme_admin(0);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Replaces the comment with an empty CommentsInfo whose author is null, not with null. getView
     * then hides the comment frame through its author check, and its like click never sees a null
     * CommentsInfo.
     */
    public void removeGodComment(int userId) {
        for (ArticleListInfo info : mInfo) {
            if (info.getCommentsInfo() != null) {
                if (info.getCommentsInfo().getAuthor_id() == userId) {
                    CommentsInfo commentsInfo = new CommentsInfo();
                    commentsInfo.setComments_author(null);
                    info.setCommentsInfo(commentsInfo);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Walks backwards so a removal never shifts rows the loop has not visited yet. Going forward,
     * each removal would skip the row after it.
     */
    public void removeUserArticle(int userId) {
        for (int i = mInfo.size() - 1; i >= 0; i--) {
            if (mInfo.get(i).getAuthor_id() == userId) {
                mInfo.remove(mInfo.get(i));
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Status 1 marks the author as blacklisted and also drops the friendship to 0; status 0 leaves
     * the friendship as it is.
     */
    public void blackUserStatus(int userId, int status) {
        for (ArticleListInfo info : mInfo) {
            if (info.getAuthor_id() == userId) {
                info.setIs_in_blacklist(status);
                if (status == 1) {
                    info.setFriendship(0);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Sends the unblock request. On success the rows are unmarked, the blacklist screen drops the
     * user, and the follow button on the user centre is reset when that screen hosts this adapter.
     */
    private void removeBlackUser(final int userId) {
        RemoveBlackUserTask removeBlackUserTask = new RemoveBlackUserTask(mContext, userId);
        removeBlackUserTask.setOnResponseListener(new RemoveBlackUserTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result) {
                if (result) {
                    blackUserStatus(userId, 0);

                    if (FansPieBlackUserListActivity.instance != null) {
                        FansPieBlackUserListActivity.instance.removeBlackUser(userId);
                    }

                    if (FansPieUserCenterActivity.instance != null && mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
                        FansPieUserCenterActivity.instance.initBtnFollowStyle(0, 0);
                    }
                    Toast.makeText(mContext, "移除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "移除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
            }
        });

        removeBlackUserTask.taskExecute();
    }

    /**
     * Sends the block request with the current friendship. On success it changes this list, then
     * every other open screen that shows the author's articles or counts.
     */
    private void addBlackUser(final int userID, final int friendShip) {
        AddBlackUserTask addBlackUserTask = new AddBlackUserTask(mContext, userID, friendShip);
        addBlackUserTask.setOnResponseListener(new AddBlackUserTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result, String tips) {
                if (result) {
                    // Outside the user centre, the blocked author's rows and featured comments are
                    // removed from this list. On the user centre the rows stay and are only marked
                    // by blackUserStatus below.
                    if (FansPieUserCenterActivity.instance == null || !mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
                        removeUserArticle(userID);
                        removeGodComment(userID);
                    }

                    if (FansPieUserCenterActivity.instance != null && mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
                        FansPieUserCenterActivity.instance.initBtnFollowStyle(0, 1);
                        // Blocking someone that was followed takes one off the fans count on the
                        // user centre.
                        if (friendShip == 1) {
                            FansPieUserCenterActivity.instance.changeFansCount(-1);
                        }
                    }

                    // On the user-centre path this marks the kept rows; on the other path the rows
                    // are already gone, so it only triggers a redraw.
                    blackUserStatus(userID, 1);

                    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null) {
                        FansPieHomeActivity.instance.getAmazingFragment().delBlackUserAllTT(userID);
                        FansPieHomeActivity.instance.getAmazingFragment().removeAllGodComment(userID);
                    }

                    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
                        FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(userID);
                        FansPieHomeActivity.instance.getFriendsFragment().removeAllGodComment(userID);
                    }

                    // From the user centre both topic fragments are cleaned. Otherwise only the
                    // fragment on the other page is cleaned: fragment 1 when getPageType is 0,
                    // else fragment 0.
                    if (FansPieNewTopicActivity.instance != null) {
                        if (FansPieUserCenterActivity.instance != null && mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
                            FansPieNewTopicActivity.instance.getNewFragment(0).delBlackUserAllTT(userID);
                            FansPieNewTopicActivity.instance.getNewFragment(0).removeAllGodComment(userID);
                            FansPieNewTopicActivity.instance.getNewFragment(1).delBlackUserAllTT(userID);
                            FansPieNewTopicActivity.instance.getNewFragment(1).removeAllGodComment(userID);
                        } else {
                            if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                                FansPieNewTopicActivity.instance.getNewFragment(1).delBlackUserAllTT(userID);
                                FansPieNewTopicActivity.instance.getNewFragment(1).removeAllGodComment(userID);
                            } else {
                                FansPieNewTopicActivity.instance.getNewFragment(0).delBlackUserAllTT(userID);
                                FansPieNewTopicActivity.instance.getNewFragment(0).removeAllGodComment(userID);
                            }
                        }
                    }
                    if (FansPiePersonActivity.instance != null) {
                        FansPiePersonActivity.instance.followsCountDel();
                    }
                    if (FansPiePersonFollowsActivity.instance != null) {
                        FansPiePersonFollowsActivity.instance.removeBlackUser(userID);
                    }
                    if (FansPieBlackUserListActivity.instance != null) {
                        FansPieBlackUserListActivity.instance.refreshBlackUserList();
                    }
                    Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
                Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
            }
        });

        addBlackUserTask.taskExecute();
    }

    /**
     * Sends a report for the article. Success removes it from this list and from the other feeds
     * through prosecuteRefreshOther; both outcomes show the server's tip text.
     */
    private void prosecuteArticle(final int articleID) {
        ProsecuteArticleTask prosecuteArticleTask = new ProsecuteArticleTask(mContext, articleID);
        prosecuteArticleTask.setOnResponseListener(new ProsecuteArticleTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result, String tips) {
                if (result) {
                    removeSpecialData(articleID);
                    prosecuteRefreshOther(articleID);

                    Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
                Toast.makeText(mContext, R.string.tips_prosecute_failed, Toast.LENGTH_SHORT).show();
            }
        });

        prosecuteArticleTask.taskExecute();
    }

    /**
     * Binds one article to a row. Recycled views reuse the holder stored in their tag, and every
     * click listener is set again so it captures this position and this article.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArticleListInfo articleListInfo = mInfo.get(position);
        if (convertView == null) {
            // Inflates with a null parent, so the root layout parameters from the XML are not
            // applied against the list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_new_diy_item, null);
            DiyHolder diyHolder = new DiyHolder();
            diyHolder.ivMore = (NineGridLayout) convertView.findViewById(R.id.iv_ngrid_layout);
            diyHolder.tt_one_image = (SimpleDraweeView) convertView.findViewById(R.id.tt_one_image);
            diyHolder.tt_image_type_icon = (ImageView) convertView.findViewById(R.id.tt_image_type_icon);
            diyHolder.iv_one_image_fl = (FrameLayout) convertView.findViewById(R.id.iv_one_image_fl);
            diyHolder.home_diy_list_title_content = (TextView) convertView.findViewById(R.id.home_diy_list_title_content);
            diyHolder.home_diy_list_linear = (FrameLayout) convertView.findViewById(R.id.home_diy_list_linear);
            diyHolder.portrait_layout = (FrameLayout) convertView.findViewById(R.id.portrait_layout);
            diyHolder.home_diy_list_portrait = (SimpleDraweeView) convertView.findViewById(R.id.home_diy_list_portrait);
            diyHolder.home_diy_btn_like = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_like);
            diyHolder.home_diy_img_like = (ImageView) convertView.findViewById(R.id.home_diy_img_like);
            diyHolder.anim_image_like = (ImageView) convertView.findViewById(R.id.anim_image_like);
            diyHolder.home_diy_like_count = (TextView) convertView.findViewById(R.id.home_diy_like_count);
            diyHolder.home_diy_dislike_ll = (LinearLayout) convertView.findViewById(R.id.home_diy_dislike_ll);
            diyHolder.home_diy_img_dislike = (ImageView) convertView.findViewById(R.id.home_diy_img_dislike);
            diyHolder.anim_image_dislike = (ImageView) convertView.findViewById(R.id.anim_image_dislike);
            diyHolder.home_diy_dislike_count = (TextView) convertView.findViewById(R.id.home_diy_dislike_count);
            diyHolder.home_diy_btn_comment = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_comment);
            diyHolder.home_diy_comment_count = (TextView) convertView.findViewById(R.id.home_diy_comment_count);
            diyHolder.home_diy_btn_share = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_share);
            diyHolder.home_diy_share_count = (TextView) convertView.findViewById(R.id.home_diy_share_count);
            diyHolder.home_diy_btn_more = (LinearLayout) convertView.findViewById(R.id.home_diy_btn_more);
            diyHolder.topic_god_comment_fl = (FrameLayout) convertView.findViewById(R.id.topic_god_comment_fl);
            diyHolder.topic_god_comment_txt = (TextView) convertView.findViewById(R.id.topic_god_comment_txt);
            diyHolder.topic_god_comment_like_img = (ImageView) convertView.findViewById(R.id.topic_god_comment_like_icon);
            diyHolder.anim_image_comment_like = (ImageView) convertView.findViewById(R.id.anim_image_comment_like);
            diyHolder.home_diy_list_author_linear = (LinearLayout) convertView.findViewById(R.id.home_diy_list_author_linear);
            diyHolder.home_diy_list_author = (TextView) convertView.findViewById(R.id.home_diy_list_author);
            diyHolder.home_diy_list_date = (TextView) convertView.findViewById(R.id.home_diy_list_date);
            diyHolder.home_diy_manager_icon = (ImageView) convertView.findViewById(R.id.home_diy_manager_icon);
            diyHolder.article_source_ll = (LinearLayout) convertView.findViewById(R.id.article_source_ll);
            diyHolder.article_source = (LinearLayout) convertView.findViewById(R.id.article_source);
            diyHolder.article_source_txt = (TextView) convertView.findViewById(R.id.article_source_txt);
            diyHolder.article_privilege_img = (ImageView) convertView.findViewById(R.id.tt_privilege_img);
            // The holder is kept in the view's tag so a recycled row skips all the findViewById
            // lookups.
            convertView.setTag(diyHolder);
        }

        // Visibility is set in both branches of the checks below because a recycled row still
        // carries the state of the article it showed before.
        final DiyHolder mDiyHolder = (DiyHolder) convertView.getTag();

        //article_privilege_img
        if (articleListInfo.getPrivilege() > 0 && mContext.getClass().isInstance(FansPiePersonActivity.instance)) {
            mDiyHolder.article_privilege_img.setVisibility(View.VISIBLE);
        } else {
            mDiyHolder.article_privilege_img.setVisibility(View.GONE);
        }

        if (articleListInfo.getDescription() != null && !articleListInfo.getDescription().isEmpty()) {
            mDiyHolder.home_diy_list_title_content.setText(articleListInfo.getDescription());
            mDiyHolder.home_diy_list_title_content.setVisibility(View.VISIBLE);
        } else {
            mDiyHolder.home_diy_list_title_content.setVisibility(View.GONE);
        }

        // Outside the topic screen, manager 2 shows manager_icon and 3 shows assistant_icon. On
        // the topic screen a theme_admin of 1 takes precedence and shows topic_manager_icon, and
        // manager 2 or 3 apply only when it is not 1.
        if (!mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
            if (articleListInfo.getManager() == 2) {
                mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.manager_icon);
                mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
            } else if (articleListInfo.getManager() == 3) {
                mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.assistant_icon);
                mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
            } else {
                mDiyHolder.home_diy_manager_icon.setVisibility(View.GONE);
            }
        } else {
            if (FansPieNewTopicActivity.instance != null && mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
                if (articleListInfo.getTheme_admin() == 1) {
                    mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.topic_manager_icon);
                    mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
                } else {
                    if (articleListInfo.getManager() == 2) {
                        mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.manager_icon);
                        mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
                    } else if (articleListInfo.getManager() == 3) {
                        mDiyHolder.home_diy_manager_icon.setImageResource(R.drawable.assistant_icon);
                        mDiyHolder.home_diy_manager_icon.setVisibility(View.VISIBLE);
                    } else {
                        mDiyHolder.home_diy_manager_icon.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The author id is stored on the portrait view; clicking opens a profile only when the
        // host is the topic screen, and only after the connectivity check passes.
        mDiyHolder.portrait_layout.setTag(articleListInfo.getAuthor_id());
        mDiyHolder.portrait_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkConnectionAndTips(mContext))
                    return;

                if (mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
                    startIntent(articleListInfo.getAuthor_id());
                }
            }
        });

        if (articleListInfo.getAuthor_avatar() == null || !articleListInfo.getAuthor_avatar().startsWith("http://")) {
            // The request is square at a third of the screen width; a 1080 px wide screen gives
            // 360 by 360.
            int reqWidth  = Math.round(Base.getScreenWidthPx(mContext) / 3.0F);
            int reqHeight = reqWidth;
            new ImageResizer(mContext, reqWidth);
            // When the value is null or matches no index, the portrait is left with whatever image
            // it already had.
            for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
                if (articleListInfo.getAuthor_avatar() != null && articleListInfo.getAuthor_avatar().equals(String.valueOf(i))) {
                    mDiyHolder.home_diy_list_portrait.setImageBitmap( ImageResizer.decodeSampledBitmapFromResource(mContext.getResources(), AvatarInfo.avatar_list[i], reqWidth, reqHeight));
                    break;
                }
            }
        } else {
            // Remote avatars go through SimpleDraweeView.setImageURI, which fetches and caches the
            // image itself.
            Uri uri = Uri.parse(articleListInfo.getAuthor_avatar());
            mDiyHolder.home_diy_list_portrait.setImageURI(uri);
        }

        mDiyHolder.home_diy_list_author.setText(articleListInfo.getAuthor());

        // The date text is written only when a datetime exists.
        if (articleListInfo.getDatetime() != null) {
            mDiyHolder.home_diy_list_date.setText(Helper.handleDateTime(articleListInfo.getDatetime()));
        }

        mDiyHolder.home_diy_list_author_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Helper.checkConnectionAndTips(mContext))
                    return;

                if (mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
                    startIntent(articleListInfo.getAuthor_id());
                }
            }
        });

        // The source strip appears only when the source flag and theme_id are both above 0, and it
        // shows the article title.
        if (articleListInfo.getArticleSourceShow() > 0 && articleListInfo.getTheme_id() > 0){
            mDiyHolder.article_source_txt.setText(articleListInfo.getTitle());
            mDiyHolder.article_source_ll.setVisibility(View.VISIBLE);
        }else {
            mDiyHolder.article_source_ll.setVisibility(View.GONE);
        }

        // Opens the topic screen for the article's theme_id through the "topic_id" extra.
        mDiyHolder.article_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("topic_id",articleListInfo.getTheme_id());
                Intent intent = new Intent(mContext, FansPieNewTopicActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Shows the featured comment only when its author name is not empty; removeGodComment
        // relies on this to hide it.
        if (articleListInfo.getCommentsInfo() != null) {
            CommentsInfo commentsInfo = articleListInfo.getCommentsInfo();
            if (commentsInfo.getComments_author() != null && !commentsInfo.getComments_author().isEmpty()) {
                String godCommentName = commentsInfo.getComments_author();
                String godCommentContent = commentsInfo.getComments_content();
                String godComment = godCommentName + ":" + godCommentContent;
                SpannableString ss = new SpannableString(godComment);
                // The name and the colon get author_color and the rest gets tt_time_color.
                // Example: author "abc" with content "hi" builds "abc:hi"; the first span covers 0
                // to 4 ("abc:") and the second 4 to 6.
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.author_color)), 0, godCommentName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tt_time_color)), godCommentName.length() + 1, godComment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDiyHolder.topic_god_comment_txt.setText(ss);

                if (commentsInfo.getIs_liked() == 1) {
                    mDiyHolder.topic_god_comment_like_img.setImageResource(R.drawable.tt_comment_like);
                    // The like state is stored as a tag so the click handler can read it from the
                    // view without going back to the row data.
                    mDiyHolder.topic_god_comment_like_img.setTag(1);
                } else {
                    mDiyHolder.topic_god_comment_like_img.setImageResource(R.drawable.tt_comment_dislike);
                    mDiyHolder.topic_god_comment_like_img.setTag(0);
                }

                mDiyHolder.topic_god_comment_fl.setVisibility(View.VISIBLE);
            } else {
                mDiyHolder.topic_god_comment_fl.setVisibility(View.GONE);
            }

            // Tapping the featured comment opens the article detail, the same as tapping the row.
            mDiyHolder.topic_god_comment_fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTTDetail(articleListInfo.getId());
                }
            });
        } else {
            mDiyHolder.topic_god_comment_fl.setVisibility(View.GONE);
        }

        // An is_liked value other than 1, 0 or -1 changes neither icon, so the recycled icons
        // stay.
        if (articleListInfo.getIs_liked() == 0) {
            mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_like_icon);
            mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_dislike_icon);
        } else if (articleListInfo.getIs_liked() == 1) {
            mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_liked_icon);
            mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_dislike_icon);
        } else if (articleListInfo.getIs_liked() == -1) {
            mDiyHolder.home_diy_img_like.setImageResource(R.drawable.tt_like_icon);
            mDiyHolder.home_diy_img_dislike.setImageResource(R.drawable.tt_disliked_icon);
        }

        // Counts of 0 or less are INVISIBLE instead of GONE, so the row keeps its layout width.
        // Counts from 1 to 999 show as digits and anything larger shows "999+"; for example 1500
        // gives "999+". The same rule repeats for dislikes, comments and shares.
        if (articleListInfo.getLike_count() <= 0) {
            mDiyHolder.home_diy_like_count.setVisibility(View.INVISIBLE);
        } else if (articleListInfo.getLike_count() <= 999) {
            mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_like_count.setText("" + articleListInfo.getLike_count());
        } else if (articleListInfo.getLike_count() > 999) {
            mDiyHolder.home_diy_like_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_like_count.setText("999+");
        }

        if (articleListInfo.getDisLikeCount() <= 0) {
            mDiyHolder.home_diy_dislike_count.setVisibility(View.INVISIBLE);
        } else if (articleListInfo.getDisLikeCount() <= 999) {
            mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_dislike_count.setText("" + articleListInfo.getDisLikeCount());
        } else if (articleListInfo.getDisLikeCount() > 999) {
            mDiyHolder.home_diy_dislike_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_dislike_count.setText("999+");
        }

        if (articleListInfo.getComment_count() <= 0) {
            mDiyHolder.home_diy_comment_count.setVisibility(View.INVISIBLE);
        } else if (articleListInfo.getComment_count() <= 999) {
            mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_comment_count.setText("" + articleListInfo.getComment_count());
        } else if (articleListInfo.getComment_count() > 999) {
            mDiyHolder.home_diy_comment_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_comment_count.setText("999+");
        }

        if (articleListInfo.getShareCount() <= 0) {
            mDiyHolder.home_diy_share_count.setVisibility(View.INVISIBLE);
        } else if (articleListInfo.getShareCount() <= 999) {
            mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_share_count.setText("" + articleListInfo.getShareCount());
        } else if (articleListInfo.getShareCount() > 999) {
            mDiyHolder.home_diy_share_count.setVisibility(View.VISIBLE);
            mDiyHolder.home_diy_share_count.setText("999+");
        }

        // One image uses the single-image frame, sized by handlerOneImage. Two or more go to the
        // nine-grid layout. None hides both. The T list supplies what is drawn, and the S list
        // plus the share count are passed on for the image browser.
        if (articleListInfo.getTtImgUrlListT() != null && articleListInfo.getTtImgUrlListT().size() > 0) {
            if (articleListInfo.getTtImgUrlListT().size() == 1) {
                mDiyHolder.ivMore.setVisibility(View.GONE);
                mDiyHolder.iv_one_image_fl.setVisibility(View.VISIBLE);
                handlerOneImage(mDiyHolder, articleListInfo.getTtImgUrlListT().get(0), articleListInfo.getTtImgInfoListS(), articleListInfo.getShareCount());
            } else {
                mDiyHolder.ivMore.setVisibility(View.VISIBLE);
                mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
                mDiyHolder.ivMore.setImagesData(articleListInfo.getTtImgUrlListT(), articleListInfo.getTtImgInfoListS(), articleListInfo.getShareCount());
            }
        } else {
            mDiyHolder.ivMore.setVisibility(View.GONE);
            mDiyHolder.iv_one_image_fl.setVisibility(View.GONE);
        }

        mDiyHolder.topic_god_comment_like_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag of 1 means already liked: a toast appears and no request is sent, so this
                // button never removes a comment like.
                int like_tag = (Integer) view.getTag();
                if (like_tag == 1) {
                    Toast.makeText(mContext, "已经赞过", Toast.LENGTH_SHORT).show();
                } else {
                    if (!Helper.checkConnectionAndTips(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                    } else {
                        if (myApplication.isLogin() && !myApplication.isVisitor()) {
                            // Passes the featured comment's comment_id, parsed to int, into the
                            // parameter named articleID, plus this row's position for the
                            // callback.
                            commentAddLikeTask(mDiyHolder.anim_image_comment_like, Integer.parseInt(articleListInfo.getCommentsInfo().getComment_id()), position);
                        } else {
                            // Guests and visitors get a toast and are sent to the login screen
                            // with the to_activity flag set to LOG_STATE_ACTIVITY_FLAG.
                            Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
                            Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });

        // Both branches send the same request; only the animation image differs, +1 for a new like
        // and -1 for removing one. The callback works out the new state from the row's cached
        // is_liked.
        mDiyHolder.home_diy_btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkConnectionAndTips(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                } else {
                    if (myApplication.isLogin() && !myApplication.isVisitor()) {
                        if (articleListInfo.getIs_liked() == 0 || articleListInfo.getIs_liked() == -1) {
                            mDiyHolder.anim_image_like.setImageResource(R.drawable.anim_add_one);
                            startAddLikeTask(mDiyHolder.anim_image_like, articleListInfo.getId(), position);
                        } else if (articleListInfo.getIs_liked() == 1) {
                            mDiyHolder.anim_image_like.setImageResource(R.drawable.anim_del_one);
                            startAddLikeTask(mDiyHolder.anim_image_like, articleListInfo.getId(), position);
                        }
                    } else {
                        Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
                        Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        // Mirrors the like button with the dislike task: +1 when not yet disliked, -1 when
        // removing a dislike. When the connectivity check fails nothing further happens here.
        mDiyHolder.home_diy_dislike_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper.checkConnectionAndTips(mContext)) {
                    if (myApplication.isLogin() && !myApplication.isVisitor()) {
                        if (articleListInfo.getIs_liked() == 0 || articleListInfo.getIs_liked() == 1) {
                            mDiyHolder.anim_image_dislike.setImageResource(R.drawable.anim_add_one);
                            startRemoveLikeTask(mDiyHolder.anim_image_dislike, articleListInfo.getId(), position);
                        } else if (articleListInfo.getIs_liked() == -1) {
                            mDiyHolder.anim_image_dislike.setImageResource(R.drawable.anim_del_one);
                            startRemoveLikeTask(mDiyHolder.anim_image_dislike, articleListInfo.getId(), position);
                        }
                    } else {
                        Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
                        Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        mDiyHolder.home_diy_btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTTDetail(articleListInfo.getId());
            }
        });

        // Shares through the first host screen whose class matches the context: topic, user
        // centre, then person. The image is the first S-list entry's URL, or null when the list is
        // null or empty or that entry is null. Any other host does nothing.
        mDiyHolder.home_diy_btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helper.checkConnectionAndTips(mContext))
                    return;

                if (FansPieNewTopicActivity.instance != null && mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
                    if (articleListInfo.getTtImgInfoListS() != null && articleListInfo.getTtImgInfoListS().size() > 0) {
                        if (articleListInfo.getTtImgInfoListS().get(0) != null) {
                            FansPieNewTopicActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), articleListInfo.getTtImgInfoListS().get(0).getUrl(), articleListInfo.getType());
                        } else {
                            FansPieNewTopicActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
                        }
                    } else {
                        FansPieNewTopicActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
                    }
                } else if (FansPieUserCenterActivity.instance != null && mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
                    if (articleListInfo.getTtImgInfoListS() != null && articleListInfo.getTtImgInfoListS().size() > 0) {
                        if (articleListInfo.getTtImgInfoListS().get(0) != null) {
                            FansPieUserCenterActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), articleListInfo.getTtImgInfoListS().get(0).getUrl(), articleListInfo.getType());
                        } else {
                            FansPieUserCenterActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
                        }
                    } else {
                        FansPieUserCenterActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
                    }
                } else if (FansPiePersonActivity.instance != null && mContext.getClass().isInstance(FansPiePersonActivity.instance)) {
                    if (articleListInfo.getTtImgInfoListS() != null && articleListInfo.getTtImgInfoListS().size() > 0) {
                        if (articleListInfo.getTtImgInfoListS().get(0) != null) {
                            FansPiePersonActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), articleListInfo.getTtImgInfoListS().get(0).getUrl(), articleListInfo.getType());
                        } else {
                            FansPiePersonActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
                        }
                    } else {
                        FansPiePersonActivity.instance.deal_with_umeng_share(mContext, articleListInfo.getId(), articleListInfo.getTitle(), articleListInfo.getDescription(), null, articleListInfo.getType());
                    }
                }
            }
        });

        mDiyHolder.home_diy_btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Privilege and uid are read from preferences on every click rather than from the
                // fields, so the menu reflects the current login.
                int userPrivilege = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("privilege", 0);
                final int userId = Integer.parseInt(mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("uid", "0"));
                // The row's author is the signed-in user.
                if (userId == articleListInfo.getAuthor_id()) {
                    // On the person screen with a fragment whose centre user id is above 0, the
                    // menu also lets the owner toggle visibility.
                    if (FansPiePersonActivity.instance != null && FansPiePersonActivity.instance.getNewFragment() != null
                            && mContext.getClass().isInstance(FansPiePersonActivity.instance)) {
                        if (FansPiePersonActivity.instance.getNewFragment().getCenterUserId() > 0) {
                            // Privilege 2, 3 or 6 adds the recommend entry. Positions map to
                            // events 0→1, 1→7, 2→0, 3→6. A privilege that is neither public nor
                            // private builds no menu.
                            if (userPrivilege == 2 || userPrivilege == 3 || userPrivilege == 6) {
                                ShowMoreDialog showMoreManagerDialog = null;
                                if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_public) {
                                    showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"查看使用贴纸", "仅自己可见", "推荐该作品", "删除"});
                                } else if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                                    showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"查看使用贴纸", "所有人可见", "推荐该作品", "删除"});
                                }
                                if (showMoreManagerDialog != null) {
                                    showMoreManagerDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                        @Override
                                        public void buttonEvent(int position) {
                                            if (position == 0) {
                                                eventType(1, articleListInfo, userId);
                                            } else if (position == 1) {
                                                eventType(7, articleListInfo, userId);
                                            } else if (position == 2) {
                                                eventType(0, articleListInfo, userId);
                                            } else if (position == 3) {
                                                eventType(6, articleListInfo, userId);
                                            }
                                        }
                                    });
                                    showMoreManagerDialog.showDialog();
                                }
                            } else {
                                // Without recommend, positions map to events 0→1, 1→7, 2→6, and
                                // each click first checks connectivity.
                                ShowMoreDialog showMoreManagerDialog = null;
                                if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_public) {
                                    showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"查看使用贴纸", "仅自己可见", "删除"});
                                } else if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                                    showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"查看使用贴纸", "所有人可见", "删除"});
                                }
                                if (showMoreManagerDialog != null) {
                                    showMoreManagerDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                        @Override
                                        public void buttonEvent(int position) {
                                            if (!Helper.checkConnectionAndTips(mContext)) {
                                                Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (position == 0) {
                                                    eventType(1, articleListInfo, userId);
                                                } else if (position == 1) {
                                                    eventType(7, articleListInfo, userId);
                                                } else if (position == 2) {
                                                    eventType(6, articleListInfo, userId);
                                                }
                                            }
                                        }
                                    });
                                    showMoreManagerDialog.showDialog();
                                }
                            }
                        }
                    } else {
                        // Away from the person screen there is no visibility toggle: with
                        // privilege 2, 3 or 6 the positions map 0→1, 1→0, 2→6; otherwise 0→1, 1→6.
                        if (userPrivilege == 2 || userPrivilege == 3 || userPrivilege == 6) {
                            ShowMoreDialog showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"查看使用贴纸", "推荐该作品", "删除"});
                            if (showMoreManagerDialog != null) {
                                showMoreManagerDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                    @Override
                                    public void buttonEvent(int position) {
                                        if (!Helper.checkConnectionAndTips(mContext)) {
                                            Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (position == 0) {
                                                eventType(1, articleListInfo, userId);
                                            } else if (position == 1) {
                                                eventType(0, articleListInfo, userId);
                                            } else if (position == 2) {
                                                eventType(6, articleListInfo, userId);
                                            }
                                        }
                                    }
                                });
                                showMoreManagerDialog.showDialog();
                            }
                        } else {
                            ShowMoreDialog showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"查看使用贴纸", "删除"});
                            showMoreManagerDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                @Override
                                public void buttonEvent(int position) {
                                    if (!Helper.checkConnectionAndTips(mContext)) {
                                        Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (position == 0) {
                                            eventType(1, articleListInfo, userId);
                                        } else if (position == 1) {
                                            eventType(6, articleListInfo, userId);
                                        }
                                    }
                                }
                            });
                            showMoreManagerDialog.showDialog();
                        }
                    }
                } else {
                    // Another user's article. Privilege 2, 3 or 6, or a row theme_admin of 1,
                    // opens the extended menu; everyone else gets the plain one.
                    if (userPrivilege == 2 || userPrivilege == 3 || userPrivilege == 6 || articleListInfo.getTheme_admin() == 1) {
                        ShowMoreDialog showMoreManagerDialog = null;
                        // On the topic screen, privilege 2 or 6 adds a sixth entry that appoints
                        // or removes the author as topic manager, labelled by theme_admin. In
                        // every variant the first label shows follow or followed, and the fifth
                        // shows block or unblock according to is_in_blacklist.
                        if (mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
                            if (userPrivilege == 2 || userPrivilege == 6) {
                                if (articleListInfo.getTheme_admin() == 1) {
                                    if (articleListInfo.getIs_in_blacklist() == 1) {
                                        showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "取消黑名单", "取消话题管理员"});
                                    } else {
                                        if (articleListInfo.getFriendship() == 1) {
                                            showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"已关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单", "取消话题管理员"});
                                        } else {
                                            showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单", "取消话题管理员"});
                                        }
                                    }
                                } else {
                                    if (articleListInfo.getIs_in_blacklist() == 1) {
                                        showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "取消黑名单", "任命为话题管理员"});
                                    } else {
                                        if (articleListInfo.getFriendship() == 1) {
                                            showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"已关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单", "任命为话题管理员"});
                                        } else {
                                            showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单", "任命为话题管理员"});
                                        }
                                    }
                                }
                            } else {
                                if (articleListInfo.getIs_in_blacklist() == 1) {
                                    showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "取消黑名单"});
                                } else {
                                    if (articleListInfo.getFriendship() == 1) {
                                        showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"已关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单"});
                                    } else {
                                        showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单"});
                                    }
                                }
                            }
                        } else {
                            if (articleListInfo.getIs_in_blacklist() == 1) {
                                showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "取消黑名单"});
                            } else {
                                if (articleListInfo.getFriendship() == 1) {
                                    showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"已关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单"});
                                } else {
                                    showMoreManagerDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "推荐该作品", "举报该作品", "加入黑名单"});
                                }
                            }
                        }

                        if (showMoreManagerDialog != null) {
                            // One mapping serves all extended menus: 0→2 follow, 1→1 stickers, 2→0
                            // recommend, 3→3 report with removal, 4→5 blacklist, 5→8 topic
                            // manager. The five-entry variants never produce position 5.
                            showMoreManagerDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                @Override
                                public void buttonEvent(int pos) {
                                    if (!Helper.checkConnectionAndTips(mContext)) {
                                        Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (pos == 0) {
                                            eventType(2, articleListInfo, userId);
                                        } else if (pos == 1) {
                                            eventType(1, articleListInfo, userId);
                                        } else if (pos == 2) {
                                            eventType(0, articleListInfo, userId);
                                        } else if (pos == 3) {
                                            eventType(3, articleListInfo, userId);
                                        } else if (pos == 4) {
                                            eventType(5, articleListInfo, userId);
                                        } else if (pos == 5) {
                                            eventType(8, articleListInfo, userId);
                                        }
                                    }
                                }
                            });
                            showMoreManagerDialog.showDialog();
                        }

                    } else {
                        // Plain menu for other users: follow, stickers, report, and block or
                        // unblock by is_in_blacklist.
                        ShowMoreDialog showMoreDialog;
                        if (articleListInfo.getIs_in_blacklist() == 1) {
                            showMoreDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "举报该作品", "取消黑名单"});
                        } else {
                            if (articleListInfo.getFriendship() == 1) {
                                showMoreDialog = new ShowMoreDialog(mContext, new String[]{"已关注", "查看使用贴纸", "举报该作品", "加入黑名单"});
                            } else {
                                showMoreDialog = new ShowMoreDialog(mContext, new String[]{"关注", "查看使用贴纸", "举报该作品", "加入黑名单"});
                            }
                        }

                        if (showMoreDialog != null) {
                            showMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                                // Positions map 0→2, 1→1, 2→4 and 3→5; this menu has no
                                // report-with-removal event.
                                @Override
                                public void buttonEvent(int pos) {
                                    if (!Helper.checkConnectionAndTips(mContext)) {
                                        Toast.makeText(mContext, mContext.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (pos == 0) {
                                            eventType(2, articleListInfo, userId);
                                        } else if (pos == 1) {
                                            eventType(1, articleListInfo, userId);
                                        } else if (pos == 2) {
                                            eventType(4, articleListInfo, userId);
                                        } else if (pos == 3) {
                                            eventType(5, articleListInfo, userId);
                                        }
                                    }
                                }
                            });
                            showMoreDialog.showDialog();
                        }
                    }
                }
            }
        });

        // Tapping anywhere else on the row opens the article detail.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTTDetail(articleListInfo.getId());
            }
        });

        return convertView;
    }

    /**
     * Runs the action chosen in the more menu. The codes are 0 recommend, 1 sticker view, 2 follow
     * toggle, 3 report with removal, 4 report, 5 blacklist toggle, 6 delete, 7 visibility toggle
     * and 8 topic manager toggle. userId is the uid read when the menu was clicked.
     */
    private void eventType(int type, final ArticleListInfo articleListInfo, int userId) {
        switch (type) {
            case 0: // 推荐该作品
                managerRecommendTT(mContext, articleListInfo.getId(), 1);
                break;
            case 1: // 查看使用贴纸
                startIntentToTieTieExpActivity(articleListInfo.getId());
                break;
            case 2: // 关注 / 取消关注
                if (myApplication.isLogin() && !myApplication.isVisitor()) {
                    // With a friendship of 1 the author is unfollowed through GetAddFriendTask
                    // with 0 flags; otherwise the follow dialog handles the follow.
                    if (articleListInfo.getFriendship() == 1) {
                        GetAddFriendTask mAddFriendTask = new GetAddFriendTask(mContext, articleListInfo.getAuthor_id(), 0, 0);
                        mAddFriendTask.setOnResponseListener(new GetAddFriendTask.OnResponseListener() {
                            @Override
                            public void OnResponse(Boolean success) {
                                if (success) {
                                    updateFriendShipItem(articleListInfo.getAuthor_id(), 0);
                                    Toast.makeText(mContext, mContext.getString(R.string.cancel_friend_tip), Toast.LENGTH_SHORT).show();

                                    // After unfollowing, the other topic page refreshes its
                                    // friendship, the friends feed drops the author's posts, and
                                    // the featured feed, user centre and detail screen update
                                    // their friendship flags.
                                    if (FansPieNewTopicActivity.instance != null) {
                                        if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                                            FansPieNewTopicActivity.instance.getNewFragment(1).refreshFriendShip(articleListInfo.getAuthor_id(), 0);
                                        } else {
                                            FansPieNewTopicActivity.instance.getNewFragment(0).refreshFriendShip(articleListInfo.getAuthor_id(), 0);
                                        }
                                    }

                                    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
                                        FansPieHomeActivity.instance.getFriendsFragment().delFriendAllTT(articleListInfo.getAuthor_id());
                                    }

                                    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null) {
                                        FansPieHomeActivity.instance.getAmazingFragment().refreshFriendShip(articleListInfo.getAuthor_id(), 0);
                                    }

                                    if (FansPieUserCenterActivity.instance != null) {
                                        FansPieUserCenterActivity.instance.initBtnFollowStyle(0, 0);
                                        FansPieUserCenterActivity.instance.refreshFriendShip(articleListInfo.getAuthor_id(), 0);
                                    }

                                    if (FansPieTTDetailActivity.instance != null) {
                                        FansPieTTDetailActivity.instance.refreshFriendShip(articleListInfo.getAuthor_id(), 0);
                                    }
                                }
                            }

                            @Override
                            public void OnError(String errorMsg) {
                                Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                        mAddFriendTask.taskExecute();
                    } else {
                        // The listener is attached after showDialog; this works because a response
                        // comes only after the user acts in the dialog. A new follow reloads the
                        // whole friends feed instead of patching it.
                        mFollowReasonDialog.showDialog(articleListInfo.getAuthor_id());
                        mFollowReasonDialog.setOnResponseListener(new FollowReasonDialog.OnResponseListener() {
                            @Override
                            public void OnResponse(Boolean success) {
                                if (success) {
                                    updateFriendShipItem(articleListInfo.getAuthor_id(), 1);
                                    Toast.makeText(mContext, mContext.getString(R.string.add_friend_tip), Toast.LENGTH_SHORT).show();

                                    if (FansPieNewTopicActivity.instance != null) {
                                        if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                                            FansPieNewTopicActivity.instance.getNewFragment(1).refreshFriendShip(articleListInfo.getAuthor_id(), 1);
                                        } else {
                                            FansPieNewTopicActivity.instance.getNewFragment(0).refreshFriendShip(articleListInfo.getAuthor_id(), 1);
                                        }
                                    }

                                    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
                                        FansPieHomeActivity.instance.getFriendsFragment().refreshFriendsFragment();
                                    }

                                    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null) {
                                        FansPieHomeActivity.instance.getAmazingFragment().refreshFriendShip(articleListInfo.getAuthor_id(), 1);
                                    }

                                    if (FansPieTTDetailActivity.instance != null) {
                                        FansPieTTDetailActivity.instance.refreshFriendShip(articleListInfo.getAuthor_id(), 1);
                                    }

                                    if (FansPieUserCenterActivity.instance != null) {
                                        FansPieUserCenterActivity.instance.initBtnFollowStyle(1, 0);
                                        FansPieUserCenterActivity.instance.refreshFriendShip(articleListInfo.getAuthor_id(), 1);
                                    }
                                }
                            }

                            @Override
                            public void OnError(String errorMsg) {
                                Toast.makeText(mContext, R.string.tips_operation_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                break;
            case 3: // 管理员举报：取消推荐并移除
                // An article whose manager value is 2 only gets an explanatory dialog with an
                // empty OK handler; other articles are unrecommended with type -1, which removes
                // them on success.
                if (articleListInfo.getManager() == 2) {
                    new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.report_manager_article_tip))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    managerRecommendTT(mContext, articleListInfo.getId(), -1);
                }
                break;
            case 4: // 举报该作品
                // The same manager-2 guard comes before a plain report through prosecuteArticle.
                if (articleListInfo.getManager() == 2) {
                    new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.report_manager_article_tip))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                } else {
                    prosecuteArticle(articleListInfo.getId());
                }

                break;
            case 5: // 加入 / 取消黑名单
                if (myApplication.isLogin() && !myApplication.isVisitor()) {
                    // A blacklisted author is unblocked. Otherwise an author with manager 2 cannot
                    // be blocked and only sees the tip, and anyone else is blocked along with the
                    // current friendship so a followed author also lowers the fans count.
                    if (articleListInfo.getIs_in_blacklist() == 1) {
                        removeBlackUser(articleListInfo.getAuthor_id());
                    } else {
                        if (articleListInfo.getManager() == 2) {
                            new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.add_manager_black_tip))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        } else {
                            addBlackUser(articleListInfo.getAuthor_id(), articleListInfo.getFriendship());
                        }
                    }
                } else {
                    Toast.makeText(mContext, "登录后，再操作吧！", Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putInt("to_activity", ToActivityInfo.LOG_STATE_ACTIVITY_FLAG);
                    Intent intent = new Intent(mContext, FansPieLoginActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                break;
            case 6: // 删除
                delArticle(mContext, articleListInfo.getId(), userId);
                break;
            case 7: // 切换可见范围
                // Public becomes private and private becomes public; any other privilege value
                // starts no task.
                ChangeTieTiePrivilegeTask changeTieTiePrivilegeTask = null;
                if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_public) {
                    changeTieTiePrivilegeTask = new ChangeTieTiePrivilegeTask(mContext, articleListInfo.getId(), ArticleTypeInfo.DiyPrivilege.diy_private);
                } else if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                    changeTieTiePrivilegeTask = new ChangeTieTiePrivilegeTask(mContext, articleListInfo.getId(), ArticleTypeInfo.DiyPrivilege.diy_public);
                }
                if (changeTieTiePrivilegeTask != null) {
                    changeTieTiePrivilegeTask.setOnResponseListener(new ChangeTieTiePrivilegeTask.OnResponseListener() {
                        @Override
                        public void OnResponse(Boolean status) {
                            if (status) {
                                // The row still holds the old privilege here, because it changes
                                // only in updatePrivilegeItem, so reading it again chooses the
                                // same opposite value the request sent.
                                if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_public) {
                                    updatePrivilegeItem(articleListInfo.getId(), ArticleTypeInfo.DiyPrivilege.diy_private);
                                } else if (articleListInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                                    updatePrivilegeItem(articleListInfo.getId(), ArticleTypeInfo.DiyPrivilege.diy_public);
                                }

                                Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void OnError(String errorMsg) {

                        }
                    });

                    changeTieTiePrivilegeTask.taskExecute();
                }
                break;
            case 8: // 任命 / 取消话题管理员
                // A theme_admin of 1 sends -1 to remove the author as topic manager, anything else
                // sends 1 to appoint; the avatar is passed for the admin list entry.
                if (articleListInfo.getTheme_admin() == 1) {
                    addOrRemoveManager(articleListInfo.getAuthor_id(), articleListInfo.getTheme_id(), articleListInfo.getAuthor_avatar(), -1);
                } else {
                    addOrRemoveManager(articleListInfo.getAuthor_id(), articleListInfo.getTheme_id(), articleListInfo.getAuthor_avatar(), 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Another user's id opens the user centre with a "user_id" extra; the signed-in user's own id
     * opens the person screen with no extras.
     */
    private void startIntent(int uId) {
        int userId = Integer.parseInt(mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("uid", "0"));
        Intent it;
        if (uId != userId) {
            it = new Intent(mContext, FansPieUserCenterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", uId);
            it.putExtras(bundle);
            mContext.startActivity(it);
        } else {
            it = new Intent(mContext, FansPiePersonActivity.class);
            mContext.startActivity(it);
        }
    }

    /**
     * Opens the sticker view screen for one article through the "id" extra.
     */
    private void startIntentToTieTieExpActivity(int id) {
        Intent it = new Intent(mContext, FansPieShowTTExpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        it.putExtras(bundle);
        mContext.startActivity(it);
    }

    /**
     * Callers pass the featured comment's id in articleID. The task carries the row position and
     * animation view back into the shared listener.
     */
    public void commentAddLikeTask(ImageView imageLike, int articleID, int position) {
        GetCommentAddLikeTask getCommentAddLikeTask = new GetCommentAddLikeTask(mContext, articleID, position, imageLike);
        getCommentAddLikeTask.setOnResponseListener(mCommentAddLikeResponseListener);
        getCommentAddLikeTask.taskExecute();
    }

    /**
     * One listener serves every comment like task. The position is the one captured when the row
     * was bound, so it only points at the right row if the list keeps its order until the response
     * comes back.
     */
    private GetCommentAddLikeTask.OnResponseListener mCommentAddLikeResponseListener = new GetCommentAddLikeTask.OnResponseListener() {
        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> articles) {

        }

        @Override
        public void OnError(String errorMessage) {

        }

        @Override
        public void OnChangeToIsLike(boolean result, int position, ImageView imageAnim) {
            // Success marks the comment liked, redraws so the filled icon and tag 1 appear, then
            // plays the float-up animation. Failure stores 0 with no redraw.
            if (result) {
                mInfo.get(position).getCommentsInfo().setIs_liked(1);
                notifyDataSetChanged();
                buttonAnimation(imageAnim);
            } else {
                mInfo.get(position).getCommentsInfo().setIs_liked(0);
            }
        }
    };

    /**
     * The server reply decides the new state; the callback below reads the row's cached is_liked
     * to work out the counts.
     */
    public void startAddLikeTask(ImageView imageLike, int articleID, int position) {
        GetNewAddLikeTask getAddLikeTask = new GetNewAddLikeTask(mContext, articleID, position, imageLike);
        getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
        getAddLikeTask.taskExecute();
    }

    /**
     * Shared by every like task; position indexes mInfo with the same order rule as the comment
     * listener.
     */
    private GetNewAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetNewAddLikeTask.OnResponseListener() {
        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> articles) {

        }

        @Override
        public void OnError(String errorMessage) {

        }

        @Override
        public void OnChangeToIsLike(boolean result, int position, ImageView imageAnim) {
            // Liked goes to neutral with one like less. Neutral or disliked goes to liked with one
            // like more, and a dislike is also removed when leaving -1. Example: is_liked -1, like
            // 4, dislike 2 becomes 1, 5, 1.
            if (result) {
                if (mInfo.get(position).getIs_liked() == 1) {
                    mInfo.get(position).setIs_liked(0);
                    mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() - 1);
                } else {
                    if (mInfo.get(position).getIs_liked() == -1) {
                        mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() - 1);
                    }
                    mInfo.get(position).setIs_liked(1);
                    mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() + 1);
                }

                notifyDataSetChanged();
                // Two analytics events are logged with each of two analytics SDKs after every
                // successful toggle, including removals.
                TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
                MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
                TCAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");
                MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE_TIETIE");

                // The other topic page is sent 1 whatever the new state is, while
                // refreshOtherLikeOrDisLike below passes the state actually stored.
                if (FansPieNewTopicActivity.instance != null) {
                    if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                        FansPieNewTopicActivity.instance.getNewFragment(1).refreshLikeOrDisLike(mInfo.get(position).getId(), 1);
                    } else {
                        FansPieNewTopicActivity.instance.getNewFragment(0).refreshLikeOrDisLike(mInfo.get(position).getId(), 1);
                    }
                }

                buttonAnimation(imageAnim);
                refreshOtherLikeOrDisLike(mInfo.get(position).getId(), mInfo.get(position).getIs_liked());
            }
        }
    };

    /**
     * Reports an article together with a user id; note the task takes the article id first.
     */
    private void prosecuteUserOrArticle(int userID, int articleID) {
        ProsecuteTask prosecuteTask = new ProsecuteTask(mContext, articleID, userID);
        prosecuteTask.setOnResponseListener(new ProsecuteTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result) {
                if (result) {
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
     * recommendType 1 recommends and keeps the row. -1 unrecommends, and on success removes the
     * row here and from other feeds.
     */
    private void managerRecommendTT(Context context, final int articleID, final int recommendType) {
        ManagerArticleTask managerArticleTask = new ManagerArticleTask(context, articleID, recommendType);
        managerArticleTask.setOnResponseListener(new ManagerArticleTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result) {
                if (result) {
                    if (recommendType == -1) {
                        removeSpecialData(articleID);
                        prosecuteRefreshOther(articleID);
                    }

                    Toast.makeText(mContext, R.string.operation_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.operation_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
                Toast.makeText(mContext, R.string.operation_fail, Toast.LENGTH_SHORT).show();
            }
        });

        managerArticleTask.taskExecute();
    }

    /**
     * On success updates this list's rows, the other topic page and the topic's admin list: -1
     * removes the user, 1 adds an entry holding the user id and avatar path.
     */
    private void addOrRemoveManager(final int userId, final int topic_id, final String userPath, final int taskType) {
        AddOrRemoveTopicManagerTask addOrRemoveTopicManagerTask = new AddOrRemoveTopicManagerTask(mContext, userId, topic_id, taskType);
        addOrRemoveTopicManagerTask.setOnResponseListener(new AddOrRemoveTopicManagerTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result) {
                if (result) {
                    addOrRemoveManagerRefresh(userId, topic_id, taskType);

                    if (FansPieNewTopicActivity.instance != null) {
                        if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                            FansPieNewTopicActivity.instance.getNewFragment(1).refreshTopicManager(userId, topic_id, taskType);
                        } else {
                            FansPieNewTopicActivity.instance.getNewFragment(0).refreshTopicManager(userId, topic_id, taskType);
                        }

                        if (taskType == -1) {
                            FansPieNewTopicActivity.instance.removeTopicAdmin(userId, topic_id);
                        } else if (taskType == 1) {
                            TopicManagerListInfo topicManagerListInfo = new TopicManagerListInfo();
                            topicManagerListInfo.setUserId(userId);
                            topicManagerListInfo.setAvatarPath(userPath);
                            FansPieNewTopicActivity.instance.addTopicAdmin(topicManagerListInfo, topic_id);
                        }
                    }

                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {

            }
        });

        addOrRemoveTopicManagerTask.taskExecute();
    }

    /**
     * Deletes the signed-in user's article with an empty id list, then removes it here and from
     * every other screen that may show it. Errors add the server message to the toast.
     */
    private void delArticle(Context context, final int article_id, final int userId) {
        DeleteMyTieTieTask deleteMyTieTieTask = new DeleteMyTieTieTask(mContext, article_id, userId, new LinkedList<Integer>());
        deleteMyTieTieTask.setOnResponseListener(new DeleteMyTieTieTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean result) {
                if (result) {
                    int articleId = article_id;
                    removeSpecialData(articleId);

                    if (FansPieNewTopicActivity.instance != null) {
                        // When hosted by the person screen both topic pages are cleaned; otherwise
                        // only the page not returned by getPageType.
                        if (FansPiePersonActivity.instance != null && mContext.getClass().isInstance(FansPiePersonActivity.instance)) {
                            FansPieNewTopicActivity.instance.getNewFragment(0).delArticleItem(articleId);
                            FansPieNewTopicActivity.instance.getNewFragment(1).delArticleItem(articleId);
                        } else {
                            if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                                FansPieNewTopicActivity.instance.getNewFragment(1).delArticleItem(articleId);
                            } else {
                                FansPieNewTopicActivity.instance.getNewFragment(0).delArticleItem(articleId);
                            }
                        }
                    }

                    if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null) {
                        FansPieHomeActivity.instance.getAmazingFragment().delArticleItem(articleId);
                    }

                    if (FansPieTTDetailActivity.instance != null) {
                        FansPieTTDetailActivity.instance.delArticle(articleId);
                    }

                    if (FansPiePersonActivity.instance != null) {
                        // The person screen's article count drops by one whenever that screen
                        // exists, whichever screen hosted the delete.
                        FansPiePersonActivity.instance.ttCountDel();
                    }

                    // The person screen's fragment is cleaned only when it is not the host, since
                    // the host list already dropped the row through removeSpecialData.
                    if (FansPiePersonActivity.instance != null && !mContext.getClass().isInstance(FansPiePersonActivity.instance) && FansPiePersonActivity.instance.getNewFragment() != null) {
                        FansPiePersonActivity.instance.getNewFragment().delArticleItem(articleId);
                    }

                    Toast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnError(String errorMsg) {
                Toast.makeText(mContext, "删除失败" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        deleteMyTieTieTask.taskExecute();
    }

    /**
     * Mirror of startAddLikeTask for dislikes; the response listener below works out the new state
     * from the cached one.
     */
    public void startRemoveLikeTask(ImageView imageAnim, int articleID, int position) {
        GetNewDisLikeTask getRemoveLikeTask = new GetNewDisLikeTask(mContext, articleID, position, imageAnim);
        getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
        getRemoveLikeTask.taskExecute();
    }

    private GetNewDisLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetNewDisLikeTask.OnResponseListener() {
        @Override
        public void OnResponse(ArrayList<CategoryDataInfo> articles) {

        }

        @Override
        public void OnError(String errorMessage) {

        }

        @Override
        public void OnChangeToIsLike(boolean result, int position, ImageView imageAnim) {
            // Disliked goes to neutral with one dislike less. Neutral or liked goes to disliked
            // with one dislike more, and a like is also removed when leaving 1. Example: is_liked
            // 1, like 5, dislike 0 becomes -1, 4, 1.
            if (result) {
                if (mInfo.get(position).getIs_liked() == -1) {
                    mInfo.get(position).setIs_liked(0);
                    mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() - 1);
                } else {
                    if (mInfo.get(position).getIs_liked() == 1) {
                        mInfo.get(position).setLike_count(mInfo.get(position).getLike_count() - 1);
                    }
                    mInfo.get(position).setIs_liked(-1);
                    mInfo.get(position).setDisLikeCount(mInfo.get(position).getDisLikeCount() + 1);
                }

                notifyDataSetChanged();
                if (FansPieNewTopicActivity.instance != null) {
                    if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                        FansPieNewTopicActivity.instance.getNewFragment(1).refreshLikeOrDisLike(mInfo.get(position).getId(), -1);
                    } else {
                        FansPieNewTopicActivity.instance.getNewFragment(0).refreshLikeOrDisLike(mInfo.get(position).getId(), -1);
                    }
                }

                buttonAnimation(imageAnim);
                refreshOtherLikeOrDisLike(mInfo.get(position).getId(), mInfo.get(position).getIs_liked());
            }
        }
    };

    /**
     * Caches the row's child views so rebinding a recycled row needs no view lookups.
     */
    private class DiyHolder {
        TextView home_diy_list_title_content;
        FrameLayout home_diy_list_linear;
        FrameLayout portrait_layout;
        SimpleDraweeView home_diy_list_portrait;
        LinearLayout home_diy_btn_like;
        ImageView home_diy_img_like;
        ImageView anim_image_like;
        TextView home_diy_like_count;
        LinearLayout home_diy_dislike_ll;
        ImageView home_diy_img_dislike;
        ImageView anim_image_dislike;
        TextView home_diy_dislike_count;
        LinearLayout home_diy_btn_comment;
        TextView home_diy_comment_count;
        LinearLayout home_diy_btn_share;
        TextView home_diy_share_count;
        LinearLayout home_diy_btn_more;
        FrameLayout topic_god_comment_fl;
        TextView topic_god_comment_txt;
        ImageView topic_god_comment_like_img;
        ImageView anim_image_comment_like;
        NineGridLayout ivMore;
        LinearLayout home_diy_list_author_linear;
        TextView home_diy_list_author;
        TextView home_diy_list_date;
        ImageView home_diy_manager_icon;

        SimpleDraweeView tt_one_image;// 只有一张图片时显示
        ImageView tt_image_type_icon;
        FrameLayout iv_one_image_fl;// tt_one_image的父容器
        ImageView article_privilege_img;

        LinearLayout article_source_ll;
        LinearLayout article_source;
        TextView article_source_txt;
    }

    /**
     * Shows the overlay image, then moves it 150 px upward while fading it from opaque to clear
     * over 1.5 s. The set shares one interpolator, and the view is hidden when the animation ends
     * so it never stays visible.
     */
    private void buttonAnimation(final ImageView plus_img) {
        plus_img.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                -150.0F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1500L);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                plus_img.setVisibility(View.GONE);
            }
        });
        plus_img.startAnimation(animationSet);
    }

    /**
     * Sizes the single image from the usable width. Example: a 1080 px screen at density 3 loses
     * 180 px, leaving 900; square gives 900 by 900, type -1 (tall) gives 423 wide by 675 high, and
     * type 1 (wide) gives 675 by 423.
     */
    private void handlerOneImage(DiyHolder viewHolder, TTImageInfo imageT, final List<TTImageInfo> imageListS, final int shareCount) {
        ScreenTools screentools = ScreenTools.instance(mContext);
        int totalWidth = screentools.getScreenWidth() - screentools.dip2px(60);// 屏幕宽度减去两侧边距
        int totalWidth75 = (int) (totalWidth * 0.75);
        int totalWidth47 = (int) (totalWidth * 0.47);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutparams.setMargins(0, 0, Helper.dip2px(mContext, 2.5f), 0);
        int imageType = imageT.getImageType();
        if (imageType == 0) {// 正方
            layoutparams.height = totalWidth;
            layoutparams.width = totalWidth;
        } else if (imageType == -1) {// 长图
            layoutparams.width = totalWidth47;
            layoutparams.height = totalWidth75;
        } else if (imageType == 1) {// 宽图
            layoutparams.width = totalWidth75;
            layoutparams.height = totalWidth47;
        }
        // Takes 2.5dp off the width to match the right margin set above, which is 7.5 px at
        // density 3 before rounding.
        layoutparams.width = layoutparams.width - Helper.dip2px(mContext, 2.5f);

        viewHolder.tt_one_image.setLayoutParams(layoutparams);
        viewHolder.tt_one_image.setClickable(true);
        viewHolder.tt_one_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.tt_one_image.setImageURI(Uri.parse(imageT.getUrl()));
        viewHolder.tt_one_image.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Always opens the browser at index 0 with the S list, because this view shows
                // only the first image.
                imageBrower(0, imageListS, shareCount);
            }
        });
        // The marker icon shows whenever the image's exp_count is not 0.
        if (imageT.getExp_count() == 0) {
            viewHolder.tt_image_type_icon.setVisibility(View.GONE);
        } else {
            viewHolder.tt_image_type_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开图片浏览页面
     *
     * @param position
     * @param urls
     * @param shareCount
     */
    private void imageBrower(int position, List<TTImageInfo> urls, int shareCount) {
        // Casting the list to Serializable needs a list type that implements it, such as
        // ArrayList; any other list throws ClassCastException here.
        Intent intent = new Intent(mContext, FansPieImagePagerActivity.class);
        intent.putExtra("image_urls", (Serializable) urls);
        // 点击图片的位置
        intent.putExtra("image_index", position);
        intent.putExtra("share_count", shareCount);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.zoom_in_new, 0);
    }

    /**
     * Opens the article detail screen through the "article_id" extra.
     */
    private void startTTDetail(int articleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("article_id", articleId);
        Intent intent = new Intent(mContext, FansPieTTDetailActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Pushes a like state to other open screens. The host's own class is skipped among person,
     * topic and user centre, because the host already updated itself; home and detail are always
     * told when they exist. A null context skips the first group.
     */
    public void refreshOtherLikeOrDisLike(int article_id, int like) {
        if (mContext != null && mContext.getClass().isInstance(FansPiePersonActivity.instance)) {
            if (FansPieUserCenterActivity.instance != null) {
                FansPieUserCenterActivity.instance.refreshLikeOrDisLike(article_id, like);
            }
            if (FansPieNewTopicActivity.instance != null) {
                FansPieNewTopicActivity.instance.refreshLikeOrDisLike(article_id, like);
            }
        } else if (mContext != null && mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
            if (FansPieUserCenterActivity.instance != null) {
                FansPieUserCenterActivity.instance.refreshLikeOrDisLike(article_id, like);
            }
            if (FansPiePersonActivity.instance != null) {
                FansPiePersonActivity.instance.refreshLikeOrDisLike(article_id, like);
            }
        } else if (mContext != null && mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
            if (FansPiePersonActivity.instance != null) {
                FansPiePersonActivity.instance.refreshLikeOrDisLike(article_id, like);
            }
            if (FansPieNewTopicActivity.instance != null) {
                FansPieNewTopicActivity.instance.refreshLikeOrDisLike(article_id, like);
            }
        }

        if (FansPieHomeActivity.instance != null) {
            FansPieHomeActivity.instance.refreshLikeOrDisLike(article_id, like);
        }

        if (FansPieTTDetailActivity.instance != null) {
            FansPieTTDetailActivity.instance.refreshLikeOrDisLike(article_id, like);
        }
    }

    /**
     * Removes an article from the home feeds and topic pages after a report or unrecommend, using
     * the same page rule as delete.
     */
    private void prosecuteRefreshOther(int articleID) {
        if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getAmazingFragment() != null) {
            FansPieHomeActivity.instance.getAmazingFragment().delArticleItem(articleID);
        }

        if (FansPieHomeActivity.instance != null && FansPieHomeActivity.instance.getFriendsFragment() != null) {
            FansPieHomeActivity.instance.getFriendsFragment().delArticleItem(articleID);
        }

        if (FansPieNewTopicActivity.instance != null) {
            if (FansPieUserCenterActivity.instance != null && mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
                FansPieNewTopicActivity.instance.getNewFragment(0).delArticleItem(articleID);
                FansPieNewTopicActivity.instance.getNewFragment(1).delArticleItem(articleID);
            } else {
                if (FansPieNewTopicActivity.instance.getPageType() == 0) {
                    FansPieNewTopicActivity.instance.getNewFragment(1).delArticleItem(articleID);
                } else {
                    FansPieNewTopicActivity.instance.getNewFragment(0).delArticleItem(articleID);
                }
            }
        }

        // For guests and visitors the article id is also recorded on the application object.
        if (!myApplication.isLogin() || myApplication.isVisitor()) {
            myApplication.addProsecuteListId(articleID);
        }

        // When this list is now empty, its screen reloads. On the topic screen with page 0 and
        // fragment 0 present, fragment 0 refreshes with 1; otherwise fragment 1, if present,
        // refreshes with 0. The user centre fragment refreshes with 0.
        if (this.getCount() == 0) {
            if (FansPieNewTopicActivity.instance != null && mContext.getClass().isInstance(FansPieNewTopicActivity.instance)) {
                if (FansPieNewTopicActivity.instance.getPageType() == 0 && FansPieNewTopicActivity.instance.getNewFragment(0) != null) {
                    FansPieNewTopicActivity.instance.getNewFragment(0).refreshData(1);
                } else if (FansPieNewTopicActivity.instance.getNewFragment(1) != null) {
                    FansPieNewTopicActivity.instance.getNewFragment(1).refreshData(0);
                }
            }

            if (FansPieUserCenterActivity.instance != null && mContext.getClass().isInstance(FansPieUserCenterActivity.instance)) {
                FansPieUserCenterActivity.instance.getNewFragment().refreshData(0);
            }
        }
    }
}
