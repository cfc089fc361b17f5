/*
 * Shows a user's DIY items as a grid in which each list row holds up to three square thumbnails
 * (left, center, right), and each item is either a camera cell or a saved piece. getView walks the
 * items for a row in order, using the shared squareIndex field as its offset within that row, and
 * showDiyInfo fills one cell and moves that offset on. In browse mode, tapping a piece opens
 * FansPieShowTieTieActivity with the parallel article-id and category lists; tapping the camera
 * cell opens JoshinMainActivity. In edit mode, taps toggle a checkbox and record article ids in
 * idList, which updatePrivilege and the removal methods then act on before
 * checkoutEditStatus(false) ends the mode.
 */
package com.evlevel.fanspiedemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.UserDiyInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter positions are rows, not items: row p draws mInfo entries 3p, 3p+1 and 3p+2. The lists,
 * the edit flag and squareIndex are shared by every row and by the click listeners created for
 * them.
 */
public class SquareAdapter extends BaseAdapter {
    private SharedPreferences localLoginSP = null;
    // 删除状态，默认为正常浏览状态
    private boolean editStatus = false;
    private Context mContext;
    private ArrayList<UserDiyInfo> mInfo;
    /**
     * The category given at construction. In browse mode, 15 hides every overlay on a cell, and 12
     * makes a tapped cell's privilege badge visible. Each entry added to mListCategories is this
     * value.
     */
    private int mCategory;
    private MyApplication myApplication;
    // 图片的超链接
    private ArrayList<Integer> mListArticleId;

    // Bitmap默认图片。
    private Drawable mDefaultDrawable;

    /**
     * Offset of the next cell within the row that getView is building: 0 for left, 1 for center, 2
     * for right. Each path out of getView sets it back to 0, so every row starts at 0.
     */
    private int squareIndex = 0;

    /**
     * Screen width in pixels, read once; the cell size is fixed for the life of the adapter.
     */
    private final int screenWidth;
    /**
     * Side of each square cell in pixels, derived in the constructor.
     */
    private int imgWidth;
    /**
     * The 5dp gap between cells, converted to pixels for this device.
     */
    private int margin;
    /**
     * Runs parallel to mListArticleId: entry i holds the category of the article at index i there.
     * Both lists are passed whole to the viewer activity.
     */
    private ArrayList<Integer> mListCategories;
    // 用于删除数据的ID集合
    private List<Integer> idList;
    /**
     * A single square LayoutParams, imgWidth by imgWidth with a left margin, applied to the
     * container of every cell in every row.
     */
    private LinearLayout.LayoutParams rParams;

    public SquareAdapter(Context context, int category) {
        mContext = context;
        mCategory = category;

        myApplication = (MyApplication) mContext.getApplicationContext();

        // Worked example: a 1080px-wide screen with 5dp = 15px gives (1080 - 60) / 3 = 340px
        // cells. The four margins make room for a left margin before each of the three cells plus
        // one more gap of the same width.
        this.screenWidth = Base.getScreenWidthPx(mContext);
        this.margin = Helper.dip2px(context, 5);
        // The division is already integer, so Math.round has no fraction left to round; any
        // remainder pixels are dropped.
        this.imgWidth = Math.round((screenWidth - margin * 4) / 3);
        rParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
        rParams.setMargins(margin, 0, 0, 0);

        // Every collection starts empty, so getCount is 0 until addItemFirst or addItemLast
        // supplies data.
        mInfo = new ArrayList<UserDiyInfo>();
        idList = new LinkedList<Integer>();
        mListCategories = new ArrayList<Integer>();
        mListArticleId = new ArrayList<Integer>();
        // 图片默认占位图片
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter what getView
     * draws.
     */
    public ArrayList<UserDiyInfo> getData() {
        return mInfo;
    }

    /**
     * The live list of article ids chosen in edit mode, in the order they were tapped.
     */
    public List<Integer> getIdList() {
        return idList;
    }

    /**
     * Returns the row count, which is the item count divided by three and rounded up. For example,
     * 7 items give 7/3 = 2 plus 1 for the 0.33 remainder, so 3 rows; 6 items give 2 rows; 0 items
     * give 0.
     */
    @Override
    public int getCount() {
        // 每行三块，不足一行按一行计
        return mInfo.size() / 3 + ((double) mInfo.size() / 3 - mInfo.size() / 3 > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return mInfo.get(position);
    }

    /**
     * Falls back to 0 when the list is empty, so no get call is made on an empty list.
     */
    @Override
    public long getItemId(int position) {
        return mInfo.size() > 0 ? mInfo.get(position).getArticle_id() : 0;
    }

    /**
     * Builds row `position` from left to right. For 7 items and row 2, the left cell uses mInfo[6]
     * and squareIndex becomes 1. The center check 7 > 7 then fails, so the center and right cells
     * are cleared and squareIndex is reset. A full row ends with squareIndex reset by showDiyInfo
     * case 2.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates the three-cell layout only when there is no view to recycle, and caches its
        // child views in a holder so later rows skip the findViewById calls.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // 加载整个灰色之间的item布局
            convertView = layoutInflater.inflate(R.layout.person_diy_square_item, null);
            SquareHolder sHolder = new SquareHolder();

            sHolder.person_diy_square_content = (LinearLayout) convertView.findViewById(R.id.person_diy_square_content);

            sHolder.person_diy_left_layout = (RelativeLayout) convertView.findViewById(R.id.person_diy_left_layout);
            sHolder.person_diy_img_left = (ImageView) convertView.findViewById(R.id.person_diy_img_left);
            sHolder.person_diy_img_left_trans = (FrameLayout) convertView.findViewById(R.id.person_diy_img_left_trans);
            sHolder.person_diy_img_left_checkbox = (ImageView) convertView.findViewById(R.id.person_diy_img_left_checkbox);
            sHolder.person_diy_img_left_mask = (ImageView) convertView.findViewById(R.id.person_diy_img_left_mask);

            sHolder.person_diy_center_layout = (RelativeLayout) convertView.findViewById(R.id.person_diy_center_layout);
            sHolder.person_diy_img_center = (ImageView) convertView.findViewById(R.id.person_diy_img_center);
            sHolder.person_diy_img_center_trans = (FrameLayout) convertView.findViewById(R.id.person_diy_img_center_trans);
            sHolder.person_diy_img_center_checkbox = (ImageView) convertView.findViewById(R.id.person_diy_img_center_checkbox);
            sHolder.person_diy_img_center_mask = (ImageView) convertView.findViewById(R.id.person_diy_img_center_mask);


            sHolder.person_diy_right_layout = (RelativeLayout) convertView.findViewById(R.id.person_diy_right_layout);
            sHolder.person_diy_img_right = (ImageView) convertView.findViewById(R.id.person_diy_img_right);
            sHolder.person_diy_img_right_trans = (FrameLayout) convertView.findViewById(R.id.person_diy_img_right_trans);
            sHolder.person_diy_img_right_checkbox = (ImageView) convertView.findViewById(R.id.person_diy_img_right_checkbox);
            sHolder.person_diy_img_right_mask = (ImageView) convertView.findViewById(R.id.person_diy_img_right_mask);

            convertView.setTag(sHolder);
        }

        // Recycled rows keep the listeners and visibilities of the row they showed before, so
        // every branch below sets them again or clears them.
        final SquareHolder squareHolder = (SquareHolder) convertView.getTag();
        // The listener does nothing, so clicks on the row background have no effect here.
        squareHolder.person_diy_square_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 复用前清空旧图片
        squareHolder.person_diy_img_left.setImageBitmap(null);
        squareHolder.person_diy_img_left.setDrawingCacheEnabled(false);
        squareHolder.person_diy_img_center.setImageBitmap(null);
        squareHolder.person_diy_img_center.setDrawingCacheEnabled(false);
        squareHolder.person_diy_img_right.setImageBitmap(null);
        squareHolder.person_diy_img_right.setDrawingCacheEnabled(false);

        /*根据获取的 mInfo 绘出 左中右 三块布局*/
        // 判断mInfo是否还有对应数据，一行可能不足3个块
        if (mInfo.size() <= position * 3 + squareIndex) {
            // A row with no item at its first slot is returned blank, after the offset is reset so
            // the next row still starts at 0.
            squareIndex = 0;
            return convertView;
        }

        // 是否第一个分块为　ＤＩＹ
        if (mInfo.get(position * 3 + squareIndex).getType() == 1) {
            // The camera cell takes the same square size as a content cell.
            squareHolder.person_diy_left_layout.setLayoutParams(rParams);

            // The camera cell never shows the selection overlay, checkbox or privilege badge, so
            // any left over from a recycled row are hidden.
            squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
            squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
            squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);

            squareHolder.person_diy_img_left.setImageResource(R.drawable.person_my_diy_camera);
            squareHolder.person_diy_img_left.setScaleType(ScaleType.CENTER_CROP);
            // The camera cell opens the editor only in browse mode; in edit mode taps on it are
            // ignored, so it can never be selected.
            squareHolder.person_diy_img_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editStatus) {
                        Intent intent = new Intent(mContext, JoshinMainActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
            // Advances the offset just as showDiyInfo(0) does, so the center cell reads index
            // position*3+1 on either path.
            squareIndex++;
        } else {
            // Case 0 fills the left cell and moves squareIndex to 1.
            showDiyInfo(0, squareHolder, mInfo.get(position * 3 + squareIndex));
        }

        // Draws the center cell only if one more item remains for this row.
        if (mInfo.size() > position * 3 + squareIndex) {
            showDiyInfo(1, squareHolder, mInfo.get(position * 3 + squareIndex));
        } else {
            // With no center item, both later cells are cleared so they don't keep images, tags or
            // click targets from a recycled row.
            clearCell(squareHolder.person_diy_img_center, squareHolder.person_diy_img_center_trans,
                    squareHolder.person_diy_img_center_checkbox, squareHolder.person_diy_img_center_mask);
            clearCell(squareHolder.person_diy_img_right, squareHolder.person_diy_img_right_trans,
                    squareHolder.person_diy_img_right_checkbox, squareHolder.person_diy_img_right_mask);
            // Resets the offset before the early return so the next row starts at its left cell.
            squareIndex = 0;
            return convertView;
        }

        // Draws the right cell only if a third item exists; case 2 resets squareIndex to 0.
        if (mInfo.size() > position * 3 + squareIndex) {
            showDiyInfo(2, squareHolder, mInfo.get(position * 3 + squareIndex));
        } else {
            // Only the right cell is empty here, so only it is cleared.
            clearCell(squareHolder.person_diy_img_right, squareHolder.person_diy_img_right_trans,
                    squareHolder.person_diy_img_right_checkbox, squareHolder.person_diy_img_right_mask);
            squareIndex = 0;
            return convertView;
        }

        // The row is full, and squareIndex was already reset to 0 by showDiyInfo case 2.
        return convertView;
    }

    /**
     * Appends a page of items. This method does not call notifyDataSetChanged, so the list is not
     * redrawn by it.
     */
    public void addItemLast(List<UserDiyInfo> data) {
        for (UserDiyInfo info : data) {
            mInfo.add(info);
        }

        // 新装载数据，重新赋值
        squareIndex = 0;

        // 更新超链接的ArticleId、Category属性数组
        for (int i = 0; i < data.size(); i++) {
            // Items whose article id is 0 are left out of the id lists, so an item's index in
            // mListArticleId can differ from its index in mInfo. For example, ids [0, 41, 42] add
            // only [41, 42], and item 41 sits at index 1 in mInfo but index 0 here.
            UserDiyInfo info = data.get(i);
            if (info.getArticle_id() != 0) {
                mListArticleId.add(info.getArticle_id());
                mListCategories.add(mCategory);
            }
        }
    }

    /**
     * Replaces all data with a fresh first page and rebuilds both id lists from it. Like
     * addItemLast, it does not notify the view.
     */
    public void addItemFirst(List<UserDiyInfo> data) {
        mInfo.clear();
        mInfo.addAll(data);
        squareIndex = 0;

        // 清空ArticleId数组，更新数据
        mListArticleId.clear();
        mListCategories.clear();
        for (int i = 0; i < data.size(); i++) {
            UserDiyInfo info = data.get(i);
            if (info.getArticle_id() != 0) {
                mListArticleId.add(info.getArticle_id());
                mListCategories.add(mCategory);
            }
        }
    }

    /**
     * For each chosen id, searches mInfo from the end and removes only the last matching item.
     * Before that, it removes the matching entry from mListArticleId and the same index from
     * mListCategories, so the two lists stay aligned.
     */
    public void removeSpecialItem(List<Integer> chosenIds) {
        for (Integer id : chosenIds) {
            for (int i = mInfo.size() - 1; i >= 0; i--) {
                // getArticle_id returns an int, so the Integer id is unboxed and compared by
                // value.
                if (mInfo.get(i).getArticle_id() == id) {
                    // 删除对应的ArticleId
                    int remove_id = mInfo.get(i).getArticle_id();
                    // Searches from the end and stops at the first hit, so if an id appears twice
                    // only one of its entries is removed.
                    for (int j = mListArticleId.size() - 1; j >= 0; j--) {
                        if (mListArticleId.get(j) == remove_id) {
                            mListArticleId.remove(j);
                            mListCategories.remove(j);
                            break;
                        }
                    }
                    // Removes by object rather than index, so the first element equal to this item
                    // is the one taken out.
                    mInfo.remove(mInfo.get(i));
                    // Stops after one match, so each chosen id removes at most one item.
                    break;
                }
            }
        }

        // Redraws once after all removals; the rows reflow because each row reads its items by
        // index.
        notifyDataSetChanged();
    }

    /**
     * Same as removeSpecialItem, except mInfo is searched from the start, so the first matching
     * item is removed rather than the last.
     */
    public void removeSpecialTopItem(List<Integer> chosenIds) {
        for (Integer id : chosenIds) {
            for (int i = 0; i < mInfo.size(); i++) {
                if (mInfo.get(i).getArticle_id() == id) {
                    for (int j = mListArticleId.size() - 1; j >= 0; j--) {
                        // Compares with intValue because == on two Integer objects compares
                        // references, not values.
                        if (mListArticleId.get(j).intValue() == id.intValue()) {
                            mListArticleId.remove(j);
                            mListCategories.remove(j);
                            break;
                        }
                    }
                    mInfo.remove(mInfo.get(i));
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Switches between browse and edit mode. Leaving edit mode drops the whole selection, both the
     * id list and each item's chosen flag, so cells drawn afterwards show no checkbox.
     */
    public void checkoutEditStatus(boolean result) {
        editStatus = result;
        if (result == false) {
            idList.clear();
            if (mInfo.size() > 0) {
                for (UserDiyInfo info : mInfo) {
                    info.setChosen(false);
                }
            }
        }
        // Redraws every row so the overlays match the new mode.
        notifyDataSetChanged();
    }

    /**
     * Applies the new privilege to every item whose article id is selected, then leaves edit mode.
     * For example, idList [41, 42] updates both items, and the redraw shows their new badges.
     */
    public void updatePrivilege(int privilege) {
        for (int i = 0; i < idList.size(); i++) {
            int artId = idList.get(i);
            for (int j = 0; j < mInfo.size(); j++) {
                // Matches every item with this id, not just the first.
                if (artId == mInfo.get(j).getArticle_id()) {
                    mInfo.get(j).setPrivilege(privilege);
                }
            }
        }
        // Ends edit mode, which clears the selection and redraws, so the new badges appear at
        // once.
        checkoutEditStatus(false);
    }

    /**
     * Builds a row of `row` cells in code instead of from a layout, taking items from userDiyInfos
     * starting at squareIndex and advancing it once per cell. The first cell has no left margin;
     * later cells have a 10px left margin.
     */
    @Deprecated
    private LinearLayout createSquareImageList(int imgWidth, int row, final List<UserDiyInfo> userDiyInfos) {
        LinearLayout linearlayout = new LinearLayout(mContext);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.weight = 1;
        layoutParams.setMargins(0, 0, 0, 10);
        linearlayout.setLayoutParams(layoutParams);

        // params是用于每个RelativeLayout的布局，设定一个imageView的宽高
        LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
        rParams.setMargins(10, 0, 0, 0);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        // Each pass builds one cell: a camera button for type 1, otherwise a thumbnail with an
        // overlay, a checkbox and a badge.
        for (int j = 0; j < row; j++) {

            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            if (j == 0) {
                LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
                firstParams.setMargins(0, 0, 0, 0);
                relativeLayout.setLayoutParams(firstParams);
            } else {
                relativeLayout.setLayoutParams(rParams);
            }

            ImageView imageview = new ImageView(mContext);
            imageview.setLayoutParams(imgParams);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // squareIndex indexes the whole list, not the row, so successive calls continue where
            // the last one stopped.
            final UserDiyInfo userDiyInfo = userDiyInfos.get(squareIndex);
            if (userDiyInfo.getType() == 1) {
                imageview.setImageResource(R.drawable.person_my_diy_camera);
                imageview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editStatus) {
                            // 跳转到ＤＩＹ界面
                            Intent intent = new Intent(mContext, JoshinMainActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
                relativeLayout.addView(imageview);
            } else {
                // userDiyInfos.get(squareIndex).getThumb_path()可以获取url
                final String path = userDiyInfo.getThumb_path();
                imageview.setTag(path);
                imageview.setScaleType(ScaleType.CENTER_CROP);
                ImageCacheManager.loadImage(path,
                        ImageCacheManager.getImageListener(imageview, mDefaultDrawable, mDefaultDrawable, path));

                ImageCacheManager.getImageListener(imageview, mDefaultDrawable, mDefaultDrawable, path);

                final FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setTag(userDiyInfo.getArticle_id());
                frameLayout.setLayoutParams(fParams);
                frameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.diy_trans_color));
                frameLayout.setVisibility(View.GONE);

                // These 40x40 px params are shared by the badge and the checkbox; they are later
                // given bottom-right alignment.
                RelativeLayout.LayoutParams mImgParams = new RelativeLayout.LayoutParams(40, 40);
                final ImageView imgMask = new ImageView(mContext);
                imgMask.setLayoutParams(mImgParams);
                imgMask.setScaleType(ImageView.ScaleType.CENTER_CROP);

                final ImageView imgCheck = new ImageView(mContext);
                imgCheck.setImageResource(R.drawable.person_square_checkbox);
                imgCheck.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgCheck.setLayoutParams(mImgParams);
                imgCheck.setVisibility(View.GONE);
                // The badge is hidden in edit mode and in category 15, and shown otherwise.
                if (editStatus) {
                    imgMask.setVisibility(View.GONE);
                } else {

                    if (mCategory != 15) {
                        imgMask.setVisibility(View.VISIBLE);
                    } else {
                        imgMask.setVisibility(View.GONE);
                    }
                }
                // Only the friends and private privileges set a badge image; any other value
                // leaves the badge visible with no image.
                if (userDiyInfos.get(squareIndex).getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends) {
                    imgMask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
                } else if (userDiyInfos.get(squareIndex).getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                    imgMask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
                }

                // In edit mode, the checkbox's visibility serves as the cell's selection state. In
                // browse mode, a tap opens the viewer for the article id stored in the overlay's
                // tag.
                imageview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editStatus) {
                            imgMask.setVisibility(View.GONE);
                            if (imgCheck.getVisibility() == View.VISIBLE) {
                                frameLayout.setVisibility(View.GONE);
                                imgCheck.setVisibility(View.GONE);
                                if (idList.size() > 0) {
                                    Integer obj = userDiyInfo.getArticle_id();
                                    // Passes an Integer so List.remove(Object) removes the id by
                                    // value rather than treating it as an index.
                                    idList.remove(obj);
                                }
                                if (idList.size() == 0) {
                                }
                            } else {
                                frameLayout.setVisibility(View.VISIBLE);
                                imgCheck.setVisibility(View.VISIBLE);
                                idList.add(userDiyInfo.getArticle_id());
                                if (idList.size() > 0) {
                                }
                            }
                        } else {
                            if (mCategory == 15) {
                                imgMask.setVisibility(View.GONE);
                            } else if (mCategory == 12) {
                                imgMask.setVisibility(View.VISIBLE);
                            }
                            // Only ids greater than 0 open the viewer; a cell tagged 0 does
                            // nothing.
                            if (frameLayout.getTag() != null && (Integer.parseInt(frameLayout.getTag().toString()) > 0)) {
                                Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
                                Bundle bundle = new Bundle();
                                int article_id = Integer.parseInt(frameLayout.getTag().toString());
                                // 传递index
                                for (int i = 0; i < mListArticleId.size(); i++) {
                                    if (article_id == mListArticleId.get(i)) {
                                        bundle.putInt("index", i);
                                        break;
                                    }
                                }
                                bundle.putIntegerArrayList("article_ids", mListArticleId);
                                bundle.putIntegerArrayList("categories", mListCategories);
                                it.putExtras(bundle);
                                mContext.startActivity(it);
                            }
                        }
                    }
                });

                relativeLayout.addView(imageview);
                relativeLayout.addView(frameLayout);
                relativeLayout.addView(imgCheck);
                relativeLayout.addView(imgMask);

                // This is the shared mImgParams object, so the alignment rules apply to both the
                // badge and the checkbox.
                RelativeLayout.LayoutParams makeParams = (RelativeLayout.LayoutParams) imgMask.getLayoutParams(); // 取控件layout当前的布局参数
                makeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                makeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imgMask.setLayoutParams(makeParams); // 使设置好的布局参数应用到控件
                imgCheck.setLayoutParams(makeParams); // 使设置好的布局参数应用到控件

            }

            // linearlayout ＝ 每一个灰色带
            linearlayout.addView(relativeLayout);
            // Moves to the next item for the next cell.
            squareIndex++;
        }

        return linearlayout;
    }

    /**
     * Fills cell `index` (0 = left, 1 = center, 2 = right) of a holder with one item. It moves
     * squareIndex on for cells 0 and 1 and resets it to 0 after cell 2; getView depends on this to
     * pick the next item.
     */
    private void showDiyInfo(int index, final SquareHolder squareHolder, final UserDiyInfo userDiyInfo) {
        final String path = userDiyInfo.getThumb_path();
        // The three cases are the same except for which holder views they use and how squareIndex
        // is updated.
        switch (index) {
            case 0:
                // Steps the offset to 1 so getView's center check reads the next item.
                squareIndex++;
                squareHolder.person_diy_left_layout.setLayoutParams(rParams);
                squareHolder.person_diy_img_left.setTag(path);
                squareHolder.person_diy_img_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageCacheManager.loadImage(path,
                        ImageCacheManager.getImageListener(squareHolder.person_diy_img_left, mDefaultDrawable, mDefaultDrawable, path));

                ImageCacheManager.getImageListener(squareHolder.person_diy_img_left, mDefaultDrawable, mDefaultDrawable, path);

                // The overlay's tag holds the article id that the click handler reads back.
                // Setting it on every bind keeps a recycled cell from opening the previous
                // article.
                squareHolder.person_diy_img_left_trans.setTag(userDiyInfo.getArticle_id());

                // In edit mode, the checkbox and overlay follow the item's chosen flag rather than
                // the recycled view, so a selection survives scrolling.
                if (editStatus) {
                    squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);

                    if (userDiyInfo.getChosen()) {

                        squareHolder.person_diy_img_left_checkbox.setVisibility(View.VISIBLE);
                        squareHolder.person_diy_img_left_trans.setVisibility(View.VISIBLE);
                    } else {
                        squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);
                        squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
                    }
                } else {
                    // In browse mode, categories other than 15 show a privilege badge: friends or
                    // private pick the image, and any other privilege hides it.
                    if (mCategory != 15) {
                        squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
                        squareHolder.person_diy_img_left_mask.setVisibility(View.VISIBLE);
                        squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);
                        if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends) {
                            squareHolder.person_diy_img_left_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
                        } else if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                            squareHolder.person_diy_img_left_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
                        } else {
                            squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
                        }
                    } else {
                        squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
                        squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
                        squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);
                    }
                }

                // Rebinds on every getView call, so the listener always refers to the item
                // currently in this cell.
                squareHolder.person_diy_img_left.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editStatus) {
                            squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);

                            // The checkbox's visibility decides the toggle. Unchecking removes the
                            // id and clears the chosen flag; checking adds both.
                            if (squareHolder.person_diy_img_left_checkbox.getVisibility() == View.VISIBLE) {
                                squareHolder.person_diy_img_left_trans.setVisibility(View.GONE);
                                squareHolder.person_diy_img_left_checkbox.setVisibility(View.GONE);

                                if (idList.size() > 0) {
                                    Integer obj = userDiyInfo.getArticle_id();
                                    // Passes an Integer object, so the id is removed by value, not
                                    // by position.
                                    idList.remove(obj);
                                    userDiyInfo.setChosen(false);
                                }
                                if (idList.size() == 0) {
                                }
                            } else {
                                squareHolder.person_diy_img_left_trans.setVisibility(View.VISIBLE);
                                squareHolder.person_diy_img_left_checkbox.setVisibility(View.VISIBLE);
                                // No duplicate check is made; the toggle on checkbox visibility
                                // keeps an id from being added twice for the same cell.
                                idList.add(userDiyInfo.getArticle_id());
                                userDiyInfo.setChosen(true);
                                if (idList.size() > 0) {
                                }
                            }
                        } else {
                            // Category 15 hides the badge on tap; category 12 shows it; other
                            // categories leave it as it is.
                            if (mCategory == 15) {
                                squareHolder.person_diy_img_left_mask.setVisibility(View.GONE);
                            } else if (mCategory == 12) {
                                squareHolder.person_diy_img_left_mask.setVisibility(View.VISIBLE);
                            }
                            // The tag is parsed back from its string form, and only positive ids
                            // open the viewer.
                            if (squareHolder.person_diy_img_left_trans.getTag() != null && (Integer.parseInt(squareHolder.person_diy_img_left_trans.getTag().toString()) > 0)) {
                                Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
                                Bundle bundle = new Bundle();
                                int article_id = Integer.parseInt(squareHolder.person_diy_img_left_trans.getTag().toString());
                                // The "index" extra is the article's position in mListArticleId,
                                // not in mInfo, since ids of 0 were left out of that list.
                                for (int i = 0; i < mListArticleId.size(); i++) {
                                    if (article_id == mListArticleId.get(i)) {
                                        bundle.putInt("index", i);
                                        break;
                                    }
                                }
                                // The viewer receives the adapter's own lists, along with the
                                // index at which to start.
                                bundle.putIntegerArrayList("article_ids", mListArticleId);
                                bundle.putIntegerArrayList("categories", mListCategories);
                                it.putExtras(bundle);
                                mContext.startActivity(it);
                            }
                        }
                    }
                });
                break;
            // Center cell: same as case 0, moving squareIndex to 2.
            case 1:
                squareIndex++;
                squareHolder.person_diy_center_layout.setLayoutParams(rParams);
                squareHolder.person_diy_img_center.setTag(path);
                squareHolder.person_diy_img_center.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageCacheManager.loadImage(path,
                        ImageCacheManager.getImageListener(squareHolder.person_diy_img_center, mDefaultDrawable, mDefaultDrawable, path));

                ImageCacheManager.getImageListener(squareHolder.person_diy_img_center, mDefaultDrawable, mDefaultDrawable, path);

                // The article id for the center cell's click handler.
                squareHolder.person_diy_img_center_trans.setTag(userDiyInfo.getArticle_id());

                if (editStatus) {
                    squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);

                    if (userDiyInfo.getChosen()) {
                        squareHolder.person_diy_img_center_checkbox.setVisibility(View.VISIBLE);
                        squareHolder.person_diy_img_center_trans.setVisibility(View.VISIBLE);
                    } else {
                        squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
                        squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
                    }
                } else {
                    if (mCategory != 15) {
                        squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
                        squareHolder.person_diy_img_center_mask.setVisibility(View.VISIBLE);
                        squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
                        if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends) {
                            squareHolder.person_diy_img_center_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
                        } else if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                            squareHolder.person_diy_img_center_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
                        } else {
                            squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
                        }
                    } else {
                        squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
                        squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
                        squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
                    }
                }

                squareHolder.person_diy_img_center.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editStatus) {
                            squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
                            if (squareHolder.person_diy_img_center_checkbox.getVisibility() == View.VISIBLE) {
                                squareHolder.person_diy_img_center_trans.setVisibility(View.GONE);
                                squareHolder.person_diy_img_center_checkbox.setVisibility(View.GONE);
                                if (idList.size() > 0) {
                                    Integer obj = userDiyInfo.getArticle_id();
                                    idList.remove(obj);
                                    userDiyInfo.setChosen(false);
                                }
                                if (idList.size() == 0) {
                                }
                            } else {
                                squareHolder.person_diy_img_center_trans.setVisibility(View.VISIBLE);
                                squareHolder.person_diy_img_center_checkbox.setVisibility(View.VISIBLE);
                                idList.add(userDiyInfo.getArticle_id());
                                userDiyInfo.setChosen(true);
                                if (idList.size() > 0) {
                                }
                            }
                        } else {
                            if (mCategory == 15) {
                                squareHolder.person_diy_img_center_mask.setVisibility(View.GONE);
                            } else if (mCategory == 12) {
                                squareHolder.person_diy_img_center_mask.setVisibility(View.VISIBLE);
                            }
                            if (squareHolder.person_diy_img_center_trans.getTag() != null && (Integer.parseInt(squareHolder.person_diy_img_center_trans.getTag().toString()) > 0)) {
                                Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
                                Bundle bundle = new Bundle();
                                int article_id = Integer.parseInt(squareHolder.person_diy_img_center_trans.getTag().toString());
                                for (int i = 0; i < mListArticleId.size(); i++) {
                                    if (article_id == mListArticleId.get(i)) {
                                        bundle.putInt("index", i);
                                        break;
                                    }
                                }
                                bundle.putIntegerArrayList("article_ids", mListArticleId);
                                bundle.putIntegerArrayList("categories", mListCategories);
                                it.putExtras(bundle);
                                mContext.startActivity(it);
                            }
                        }
                    }
                });
                break;
            // Right cell: the last in the row.
            case 2:
                // Resets the offset here so the next getView call starts a new row at 0.
                squareIndex = 0;
                squareHolder.person_diy_right_layout.setLayoutParams(rParams);
                squareHolder.person_diy_img_right.setTag(path);
                squareHolder.person_diy_img_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageCacheManager.loadImage(path,
                        ImageCacheManager.getImageListener(squareHolder.person_diy_img_right, mDefaultDrawable, mDefaultDrawable, path));

                ImageCacheManager.getImageListener(squareHolder.person_diy_img_right, mDefaultDrawable, mDefaultDrawable, path);

                // The article id for the right cell's click handler.
                squareHolder.person_diy_img_right_trans.setTag(userDiyInfo.getArticle_id());

                if (editStatus) {
                    squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);

                    if (userDiyInfo.getChosen()) {
                        squareHolder.person_diy_img_right_checkbox.setVisibility(View.VISIBLE);
                        squareHolder.person_diy_img_right_trans.setVisibility(View.VISIBLE);
                    } else {
                        squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
                        squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
                    }
                } else {
                    if (mCategory != 15) {
                        squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
                        squareHolder.person_diy_img_right_mask.setVisibility(View.VISIBLE);
                        squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
                        if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_friends) {
                            squareHolder.person_diy_img_right_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_friend));
                        } else if (userDiyInfo.getPrivilege() == ArticleTypeInfo.DiyPrivilege.diy_private) {
                            squareHolder.person_diy_img_right_mask.setImageDrawable(mContext.getResources().getDrawable(R.drawable.person_diy_privilege_myself));
                        } else {
                            squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
                        }
                    } else {
                        squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
                        squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
                        squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
                    }
                }

                squareHolder.person_diy_img_right.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editStatus) {
                            squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
                            if (squareHolder.person_diy_img_right_checkbox.getVisibility() == View.VISIBLE) {
                                squareHolder.person_diy_img_right_trans.setVisibility(View.GONE);
                                squareHolder.person_diy_img_right_checkbox.setVisibility(View.GONE);
                                if (idList.size() > 0) {
                                    Integer obj = userDiyInfo.getArticle_id();
                                    idList.remove(obj);
                                    userDiyInfo.setChosen(false);
                                }
                                if (idList.size() == 0) {
                                }
                            } else {
                                squareHolder.person_diy_img_right_trans.setVisibility(View.VISIBLE);
                                squareHolder.person_diy_img_right_checkbox.setVisibility(View.VISIBLE);
                                idList.add(userDiyInfo.getArticle_id());
                                userDiyInfo.setChosen(true);
                                if (idList.size() > 0) {
                                }
                            }
                        } else {
                            if (mCategory == 15) {
                                squareHolder.person_diy_img_right_mask.setVisibility(View.GONE);
                            } else if (mCategory == 12) {
                                squareHolder.person_diy_img_right_mask.setVisibility(View.VISIBLE);
                            }
                            if (squareHolder.person_diy_img_right_trans.getTag() != null && (Integer.parseInt(squareHolder.person_diy_img_right_trans.getTag().toString()) > 0)) {
                                Intent it = new Intent(mContext, FansPieShowTieTieActivity.class);
                                Bundle bundle = new Bundle();
                                int article_id = Integer.parseInt(squareHolder.person_diy_img_right_trans.getTag().toString());
                                for (int i = 0; i < mListArticleId.size(); i++) {
                                    if (article_id == mListArticleId.get(i)) {
                                        bundle.putInt("index", i);
                                        break;
                                    }
                                }
                                bundle.putIntegerArrayList("article_ids", mListArticleId);
                                bundle.putIntegerArrayList("categories", mListCategories);
                                it.putExtras(bundle);
                                mContext.startActivity(it);
                            }
                        }
                    }
                });
                break;
            // Any other index draws nothing and leaves squareIndex unchanged.
            default:
                break;
        }
    }

    /**
     * Resets an unused cell of a recycled row so it shows and does nothing.
     */
    private void clearCell(ImageView img, FrameLayout trans, ImageView checkbox, ImageView mask) {
        // Removing the listener keeps a closure from a recycled row from acting on an item that is
        // no longer shown. The image was already blanked at the top of getView.
        img.setOnClickListener(null);
        trans.setTag(null);
        trans.setVisibility(View.GONE);
        checkbox.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
    }

    /*View复用，提高性能*/
    private class SquareHolder {

        /**
         * Holds the row container plus five views for each of the three cells (container,
         * thumbnail, selection overlay, checkbox and badge), 16 in all.
         */
        LinearLayout person_diy_square_content;

        RelativeLayout person_diy_left_layout;
        ImageView person_diy_img_left;
        FrameLayout person_diy_img_left_trans;
        ImageView person_diy_img_left_checkbox;
        ImageView person_diy_img_left_mask;

        RelativeLayout person_diy_center_layout;
        ImageView person_diy_img_center;
        FrameLayout person_diy_img_center_trans;
        ImageView person_diy_img_center_checkbox;
        ImageView person_diy_img_center_mask;

        RelativeLayout person_diy_right_layout;
        ImageView person_diy_img_right;
        FrameLayout person_diy_img_right_trans;
        ImageView person_diy_img_right_checkbox;
        ImageView person_diy_img_right_mask;
    }
}
