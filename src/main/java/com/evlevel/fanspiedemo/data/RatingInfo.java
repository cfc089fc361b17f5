/*
 * Builds one rating option as a vertical stack: a bar whose filled height shows count relative to
 * maxCount, an icon with an overlaid border, and a text label. When the option is local, the
 * constructor decodes the icon resource and prepares two bitmaps of equal size. getView then
 * assembles the views, and updateView refreshes them from the checked flag and the bar's count.
 * The count mutators change only numbers, so updateView must follow them before the bar is
 * resized. A checked local option plays a two-phase pulse, during which the SetClickableHelper is
 * told to block clicks for this position.
 */
package com.evlevel.fanspiedemo.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.gif.show.imageviewex.ImageViewNext;

public class RatingInfo {
    private final Context context;

    private int position;
    /**
     * Receives the click blocking and unblocking for this option's position while the pulse runs.
     */
    private SetClickableHelper mSetClickableHelper;
    /**
     * When local is true this must be an Integer drawable resource id, because the constructor
     * casts and decodes it.
     */
    private final Object icon;
    private final String label;
    private boolean checked;
    private Bar bar;
    private ImageViewNext borderView, iconView;
    private TextView textView;
    private ImageView plusOneView;

    /**
     * True when icon is a resource id; only then are the bitmaps built, and only then does
     * updateView touch the icon, the border and the text colour.
     */
    private final boolean local;

    private LinearLayout linearLayout;

    /**
     * Growth factor used both to size the padded bitmaps and as the peak of the pulse; 1.1 turns a
     * 100 px icon into 110 px.
     */
    private final float SCALE = 1.1F;
    /**
     * Both bitmaps are SCALE times the decoded icon, so the centred icon and border line up.
     */
    private Bitmap originBitmap, borderBitmap;

    public final static int ANIMATION_DUR = 1000;

    /**
     * p is the position reported to the helper, b is the local flag and c is the initial checked
     * state; o must implement SetClickableHelper or the cast throws ClassCastException.
     */
    public RatingInfo(int p, int maxCount, Object i, String s, boolean b,
                      boolean c, Context con, Object o) {
        // context is assigned before the Bar is created because the Bar constructor reads it to
        // convert dp to pixels.
        context = con;
        position = p;
        mSetClickableHelper = (SetClickableHelper) o;
        // The bar is 20 by 25 dp; on a screen with density 2 that becomes 40 by 50 px.
        bar = new Bar(20, 25);
        // The maxCount argument is stored as the bar's count. The bar's maxCount stays 0 until
        // setMaxCount runs, and percent is 0 in the meantime.
        setCount(maxCount);
        icon = i;
        label = s;
        local = b;
        checked = c;
        if (b) {
            Bitmap b1 = BitmapFactory.decodeResource(con.getResources(),
                    (Integer) i);
            buildOriginBitmapLocally(b1);
            buildBorderBitmap(b1);
        }
    }

    /**
     * Centres the icon on a transparent canvas SCALE times larger, so a 100 by 80 icon is drawn at
     * offset (5, 4) inside 110 by 88. The icon keeps its size but gains a margin matching the
     * border bitmap.
     */
    private void buildOriginBitmapLocally(Bitmap b) {
        int originWidth = b.getWidth(), originHeight = b.getHeight();
        int targetWidth = (int) (originWidth * SCALE), targetHeight = (int) (originHeight * SCALE);
        Bitmap dstBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawBitmap(b, (targetWidth - originWidth) / 2, (targetHeight - originHeight) / 2, null);
        this.originBitmap = dstBitmap;
    }

    /**
     * Each call creates a new icon, border and label, replacing the fields that updateView later
     * uses, but reuses the bar's single cached view.
     */
    public View getView() {
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        View v = bar.getView();
        // The bar view is cached, so a layout from an earlier call may still hold it; Android
        // throws IllegalStateException when adding a view that already has a parent.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        v.setLayoutParams(layoutParams);

        linearLayout.addView(v);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams1.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        iconView = new ImageViewNext(context);
        borderView = new ImageViewNext(context);

        RelativeLayout relativeLayout = new RelativeLayout(context);

        // One params object is shared by the icon and the border, so both centre in the same cell.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        iconView.setLayoutParams(relativeParams);
        iconView.setImageBitmap(originBitmap);

        borderView.setLayoutParams(relativeParams);
        borderView.setImageBitmap(borderBitmap);
        // The border starts hidden; updateView shows it only when the option is checked.
        borderView.setVisibility(View.INVISIBLE);

        relativeLayout.addView(iconView);
        // Added after the icon so the border draws on top of it.
        relativeLayout.addView(borderView);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        relativeLayout.setPadding(padding, 0, padding, 0);
        relativeLayout.setLayoutParams(layoutParams1);

        linearLayout.addView(relativeLayout);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(label);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#878787"));

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams2);

        linearLayout.addView(textView);
        // Applies the current checked state and count to the freshly built views; on a checked
        // local option this also starts the pulse.
        updateView();
        return linearLayout;
    }

    /**
     * Only sets the number; call updateView to redraw the bar.
     */
    public void setMaxCount(int m) {
        bar.maxCount = m;
    }

    public int getCount() {
        return bar.count;
    }

    public void setCount(int c) {
        bar.count = c;
    }

    public void setChecked(boolean b) {
        checked = b;
    }

    /**
     * There is no lower bound, so the count can go below zero.
     */
    public void minusOneInCount() {
        bar.count--;
    }

    public void addOneInCount() {
        bar.count++;
    }

    /**
     * Requires getView to have run first, since it uses the views created there.
     */
    public void updateView() {
        if (local) {
            if (checked) {
                // In the pulse, the icon and border grow from 1 to SCALE over 500 ms while the
                // border fades from 0 to half opacity. They then shrink back over another 500 ms
                // while the border fades to full, making ANIMATION_DUR in total.
                borderView.setVisibility(View.VISIBLE);
                //增
                final ScaleAnimation scaleAnimation_1 = new ScaleAnimation(1F, SCALE,
                        1F, SCALE, Animation.RELATIVE_TO_SELF,
                        (float) 0.5, Animation.RELATIVE_TO_SELF,
                        (float) 0.5);

                final AlphaAnimation alphaAnimation_1 = new AlphaAnimation(0, 1F / 2);

                final ScaleAnimation scaleAnimation_2 = new ScaleAnimation(SCALE, 1F,
                        SCALE, 1F, Animation.RELATIVE_TO_SELF,
                        (float) 0.5, Animation.RELATIVE_TO_SELF,
                        (float) 0.5);

                final AlphaAnimation alphaAnimation_2 = new AlphaAnimation(1F / 2, 1F);

                //border阶段
                AnimationSet borderAnimationSet_1 = new AnimationSet(true);
                borderAnimationSet_1.addAnimation(scaleAnimation_1);
                borderAnimationSet_1.addAnimation(alphaAnimation_1);
                borderAnimationSet_1.setDuration(ANIMATION_DUR / 2);
                // Phase one's listener disables clicks at the start and chains phase two from
                // onAnimationEnd, so the two phases run back to back.
                borderAnimationSet_1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mSetClickableHelper.setClickable(position, false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationSet borderAnimationSet_2 = new AnimationSet(true);
                        borderAnimationSet_2.addAnimation(scaleAnimation_2);
                        borderAnimationSet_2.addAnimation(alphaAnimation_2);
                        borderAnimationSet_2.setDuration(ANIMATION_DUR / 2);
                        borderAnimationSet_2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clicks are re-enabled only when the second border phase ends.
                                mSetClickableHelper.setClickable(position, true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        borderView.startAnimation(borderAnimationSet_2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                //icon阶段
                AnimationSet iconAnimationSet_1 = new AnimationSet(true);
                // The icon runs the same scale steps without the fade and also toggles
                // clickability, so the helper receives each change twice, once per view.
                iconAnimationSet_1.addAnimation(scaleAnimation_1);
                iconAnimationSet_1.setDuration(ANIMATION_DUR / 2);
                iconAnimationSet_1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mSetClickableHelper.setClickable(position, false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationSet iconAnimationSet_2 = new AnimationSet(true);
                        iconAnimationSet_2.addAnimation(scaleAnimation_2);
                        iconAnimationSet_2.setDuration(ANIMATION_DUR / 2);
                        iconAnimationSet_2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mSetClickableHelper.setClickable(position, true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        iconView.startAnimation(iconAnimationSet_2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Both pulses start together, so their phase boundaries line up at 500 ms.
                iconView.startAnimation(iconAnimationSet_1);
                borderView.startAnimation(borderAnimationSet_1);

                textView.setTextColor(Color.parseColor("#2c9bea"));
            } else {
                // When unchecked, the border is hidden and the label returns to the unchecked
                // colour, with no animation.
                borderView.setVisibility(View.INVISIBLE);
                textView.setTextColor(Color.parseColor("#878787"));
            }
        }
        // The bar is resized whether or not the option is local.
        bar.updateView();
    }

    /**
     * Draws the fill bar as a gradient background covered from the top by a white view; the
     * uncovered bottom part shows count over maxCount.
     */
    private class Bar {
        int count;
        int maxCount;
        /**
         * Fraction filled; it is set to 0 when maxCount is 0, because float division by zero would
         * give NaN or infinity.
         */
        private float percent;
        RelativeLayout barView;
        final int width, height;

        private ImageView backgroundImageView, foregroundImageView;

        /**
         * w and h are in dp and are converted to pixels once, using the screen density.
         */
        public Bar(int w, int h) {
            width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, w, context.getResources()
                            .getDisplayMetrics());
            height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, h, context.getResources()
                            .getDisplayMetrics());
        }

        public View getView() {
            // Built only on the first call, and later calls return the same view. percent here
            // reflects the count at that moment, so later changes need updateView.
            if (barView == null) {
                barView = new RelativeLayout(context);
                backgroundImageView = new ImageView(context);
                foregroundImageView = new ImageView(context);

                if (maxCount == 0) {
                    percent = 0F;
                } else {
                    percent = (float) count / (float) maxCount;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    backgroundImageView.setBackground(context.getResources().getDrawable(R.drawable.shape_rating_bar_gradient));
                else
                    backgroundImageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rating_bar_gradient));

                foregroundImageView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

                RelativeLayout.LayoutParams layoutParams_1 = new RelativeLayout.LayoutParams(width, height);
                backgroundImageView.setLayoutParams(layoutParams_1);

                barView.addView(backgroundImageView);

                // The white cover takes the top (1 - percent) of the height. For count 3 of
                // maxCount 4 on a 50 px bar, the cover is 12 px (12.5 truncated), leaving 38 px of
                // gradient.
                RelativeLayout.LayoutParams layoutParams_2 = new RelativeLayout.LayoutParams(width, (int) (height * (1F - percent)));
                layoutParams_2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                foregroundImageView.setLayoutParams(layoutParams_2);

                barView.addView(foregroundImageView);
            }
            return barView;
        }

        /**
         * Recomputes percent and replaces the cover's layout params; getView must have run first,
         * because it creates foregroundImageView.
         */
        public void updateView() {
            if (maxCount == 0) {
                percent = 0F;
            } else {
                percent = (float) count / (float) maxCount;
            }

            RelativeLayout.LayoutParams layoutParams_2 = new RelativeLayout.LayoutParams(width, (int) (height * (1F - percent)));
            layoutParams_2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            foregroundImageView.setLayoutParams(layoutParams_2);
        }
    }

    /**
     * Scales the selected-border drawable to exactly SCALE times the icon, so a 100 by 80 icon
     * gets a 110 by 88 border matching the padded icon bitmap.
     */
    private void buildBorderBitmap(Bitmap originBitmap) {
        int originWidth = originBitmap.getWidth(), originHeight = originBitmap.getHeight();
        int targetWidth = (int) (originWidth * SCALE), targetHeight = (int) (originHeight * SCALE);

        Bitmap bitmapTemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.rate_selected_border);

        Bitmap dstBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        int realWidth = bitmapTemp.getWidth(), realHeight = bitmapTemp.getHeight();

        Canvas canvas = new Canvas(dstBitmap);

        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the border to the target size even when its aspect
        // ratio differs.
        matrix.postScale((float) targetWidth / (float) realWidth, (float) targetHeight / (float) realHeight);

        Bitmap matchBitmap = Bitmap.createBitmap(bitmapTemp, 0, 0, realWidth, realHeight, matrix, true);


        canvas.drawBitmap(matchBitmap, 0, 0, null);

        this.borderBitmap = dstBitmap;
    }

    /**
     * With state false, the given position's clicks are blocked while its pulse runs; with state
     * true, they are restored.
     */
    public interface SetClickableHelper {
        public void setClickable(int position, boolean state);
    }
}
