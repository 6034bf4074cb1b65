/*
 * Draws a planet-style scene for one group. Three rotating sparkle layers, a glowing ring and a
 * blurred circular group image sit around a center point near the bottom-left corner, with a name
 * bar at the top. Up to six neighbor-group bubbles sit on two arcs, and up to ten recent-visitor
 * avatars appear and vanish in cycles. bindGroup drives every switch of group: it fades out the
 * current content and, after a delay scaled to the bubble count, stores the new group, clears old
 * children, loads the image and fetches neighbors and visitors, whose callbacks rebuild bubbles
 * and avatars. onLayout stores the center that bubble animation and avatar placement read. The
 * compact flag shrinks every size, and a tap on a compact view opens a full-size copy.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.TextWidthUtil;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaSortableUserInfoModel;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ClickGuard;
import unnamed.CircleCropTransformation;
import unnamed.CountStore;
import unnamed.DiskCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.ImageUrlUtil;
import unnamed.ViewUtils;

public class FansGroupPlanetView extends FrameLayout {

    /**
     * Counter stored under "show_message_count" with default 0. The constructor shows the tip only
     * while the count is below 5 and bumps the count each time it does.
     */
    private CountStore tipPrefs = new CountStore(getContext(), "show_message_count", 0);

    /**
     * Mutable pixel coordinate pair that SparkleView uses for its points.
     */
    class Point2 {
        int x;
        int y;

    }
    /**
     * Square star field. Its points are scattered once in the constructor, but color and size are
     * picked again on every onDraw, so each redraw reshuffles them. Points inside a circle around
     * the view's center are skipped, which leaves the planet area free of sparkles. Each color has
     * alpha 0x2f, about 18% opacity.
     */
    class SparkleView extends View {
        private int[] colors = new int[]{0x2fffffff, 0x2ff8e71c, 0x2ff5a623, 0x2f50e3c2};

        private Point2[] points;
        private Paint paint;
        private int[] sizes;

        public SparkleView(Context context, int max, int[] sizes) {
            super(context);
            setWillNotDraw(false);
            this.sizes = sizes;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffff00);
            points = new Point2[max];
            // Both coordinates fall between 1 and twice the screen height and are converted
            // through dpToPxRounded below. Coordinates are fixed for the life of the view;
            // rotation comes from the parent's spin animator.
            int[] rxs = ClickGuard.randomInts(1, ViewUtils.getScreenHeight() * 2, max);
            int[] rys = ClickGuard.randomInts(1, ViewUtils.getScreenHeight() * 2, max);
            for (int i = 0; i < max; i++) {
                Point2 t = new Point2();
                t.x = ViewUtils.dpToPxRounded(rxs[i]);
                t.y = ViewUtils.dpToPxRounded(rys[i]);
                points[i] = t;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < points.length; i++) {
                // Distance from the view's center. Measured height stands in for both axes because
                // the parent measures these layers square. For example, in a 2000px view a point
                // at (1300,1000) gives dis = 300.
                int dis = (int) Math.sqrt(Math.pow((getMeasuredHeight() / 2 - points[i].x), 2) + Math.pow((getMeasuredHeight() / 2 - points[i].y), 2));
                // Exclusion radius is half of 500dp, or half of 300dp in compact mode. Only points
                // farther out than that are drawn.
                int dd = ViewUtils.dpToPxRounded(500) / 2;
                if (compact) {
                    dd = ViewUtils.dpToPxRounded(300) / 2;
                }
                if (dis > dd) {
                    int ran = ClickGuard.randomInt(0, 3);
                    // Uniform index in [0, sizes.length), so a one-entry sizes array always yields
                    // that single size.
                    int size = (int) (Math.random() * sizes.length);
                    paint.setColor(colors[ran]);
                    int r = ViewUtils.dpToPxRounded(sizes[size]);
                    // The circle's diameter is r and its center is offset by r/2, so the stored
                    // point is the top-left corner of the sparkle's bounding square.
                    canvas.drawCircle(points[i].x + r / 2, points[i].y + r / 2, r / 2, paint);
                }

            }
        }
    }

    /**
     * Glowing disc with a white outline. Both gradient and circles use the enclosing bigSize, so
     * bigSize must be set before this view is constructed, as the outer constructor does.
     */
    class RingView extends View {

        private Paint glowPaint;
        private Paint ringPaint;

        public RingView(Context context) {
            super(context);
            setWillNotDraw(false);
            glowPaint = new Paint();
            int centerXY = bigSize / 2;
            int[] colors = new int[3];
            colors[0] = 0xffffffff;
            colors[1] = 0xffffffff;
            colors[2] = 0x00000000;

            // Positions are null, so the three colors spread evenly along the radius: solid white
            // up to half the radius, then fading to transparent at the edge. CLAMP keeps
            // everything beyond the edge transparent.
            glowPaint.setShader(new RadialGradient(centerXY, centerXY, centerXY, colors, null, Shader.TileMode.CLAMP));
            ringPaint = new Paint();
            ringPaint.setAntiAlias(true);
            ringPaint.setColor(0xffffffff);
            ringPaint.setStrokeWidth(ViewUtils.dpToPxRounded(4));
            ringPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int centerXY = bigSize / 2;
            // The radius is inset by 4dp, which matches the stroke width. Half the stroke lies
            // outside the path, so the outline stays inside the view's bounds.
            canvas.drawCircle(centerXY, bigSize / 2, getMeasuredWidth() / 2 - ViewUtils.dpToPxRounded(4), glowPaint);
            canvas.drawCircle(centerXY, bigSize / 2, getMeasuredWidth() / 2 - ViewUtils.dpToPxRounded(4), ringPaint);
        }
    }

    /**
     * Fixed-size strip holding an indicator icon with white text beside it. It is shown by showTip
     * and slides across the screen.
     */
    class TipView extends ViewGroup {
        private ImageView iconView;
        private TextView textView;

        public TipView(Context context) {
            super(context);
            iconView = new ImageView(getContext());
            iconView.setImageResource(R.mipmap.tip_indicator);
            addView(iconView);

            textView = new TextView(getContext());
            textView.setTextSize(13);
            textView.setTextColor(0xffffffff);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addView(textView);
        }

        public void setTipText(String text) {
            textView.setText(text);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Size is fixed at 260dp by 60dp whatever the specs say. The parent calls
            // measure(0,0), which relies on this.
            int width = ViewUtils.dpToPxRounded(20 * 13);
            int height = ViewUtils.dpToPxRounded(60);
            int iconSize = ViewUtils.dpToPxRounded(60);
            ViewUtils.measureExactly(iconView, iconSize, iconSize);

            int textWidth = ViewUtils.dpToPxRounded(180);
            ViewUtils.measureExactly(textView, textWidth, height);


            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(iconView, 0, 0);
            // Text starts 72dp from the left, leaving 12dp after the 60dp icon.
            ViewUtils.layoutAt(textView, ViewUtils.dpToPxRounded(72), 0);
        }
    }

    /**
     * Top bar with a back icon and the group name in a rounded translucent pill. Its height is
     * rowHeight plus the status bar height, so its content sits below the status bar. In compact
     * mode the icon is hidden and the pill moves to the top-left corner. Tapping the pill enters
     * the group held in the group field.
     */
    class GroupNameView extends FrameLayout {
        private View icon;
        private int iconSize;
        private TextView nameText;
        private int textWidth;
        private int topInset;
        private GroupInfoModel group;
        private int rowHeight;

        public GroupNameView(@NonNull Context context, String name) {
            super(context);
            // A null or empty name is replaced by a fixed fallback label.
            if (TextUtils.isEmpty(name)) {
                name = "圈子";
            }
            rowHeight = ViewUtils.dpToPxRounded(30);
            topInset = ViewUtils.getStatusBarHeight();
            // Copies the outer group at construction; bind later replaces it. The click listener
            // reads this field at click time, so it follows the latest bind.
            group = FansGroupPlanetView.this.group;
            iconSize = ViewUtils.dpToPxRounded(24);
            icon = new View(context);
            icon.setBackgroundResource(R.mipmap.ic_return_normal);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUiManager.getInstance().handleBack();
                }
            });
            addView(icon);

            nameText = new TextView(context);
            nameText.setTextSize(16);
            nameText.setTextColor(0xffffffff);
            nameText.setText(name);
            nameText.setGravity(Gravity.CENTER);

            GradientDrawable background = new GradientDrawable();
            // The 17dp radius is at least half the 30dp or 18dp row height, so the pill ends are
            // fully round.
            background.setCornerRadius(ViewUtils.dpToPx(17));
            background.setColor(0x40000000);

            nameText.setBackground(background);
            addView(nameText);
            measureText(name);
            if (compact) {
                icon.setVisibility(GONE);
                nameText.setTextSize(12);
                rowHeight = ViewUtils.dpToPxRounded(18);
            }

            nameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FansGroupManager.getInstance().enterGroupByKey(getContext(),group.groupId);
                }
            });
        }

        /**
         * Caps the pill text width at 250dp. For example, a name measuring 300dp gets 250dp and
         * one measuring 120dp keeps 120dp. onMeasure reads the result, so this must run before the
         * next measure pass.
         */
        public void measureText(String name) {
            int w = TextWidthUtil.measureWidth(nameText.getPaint(), name);
            if(ViewUtils.dpToPxRounded(250) <= w){
                textWidth  = ViewUtils.dpToPxRounded(250);
            }else{
                textWidth = w;
            }
        }

        /**
         * g must be non-null because g.name is read. Width is measured before requestLayout so
         * that the next onMeasure sizes the pill for the new name.
         */
        public void bind(GroupInfoModel g) {
            group = g;
            String name = g.name;
            measureText(name);
            nameText.setText(name);
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = rowHeight + topInset;
            ViewUtils.measureExactly(icon, iconSize, iconSize);
            // Pill width is the text width plus default padding on both sides, or 8dp per side in
            // compact mode. For example, 120dp of text in compact mode gives a 136dp pill.
            int textW = textWidth + ViewUtils.getDefaultPadding() * 2;
            if (compact) {
                textW = textWidth + ViewUtils.dpToPxRounded(8) * 2;
            }
            ViewUtils.measureExactly(nameText, textW, rowHeight);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int padding = ViewUtils.getDefaultPadding();
            // Centers the icon within the row below the status bar. A 30dp row and a 24dp icon put
            // the icon 3dp below topInset.
            int iconTop = topInset + (rowHeight - iconSize) / 2;
            ViewUtils.layoutAt(icon, padding, iconTop);

            // Full-size mode centers the pill horizontally under the status bar. Compact mode pins
            // it 4dp from the top-left corner and ignores topInset.
            int textLeft = (getMeasuredWidth() - nameText.getMeasuredWidth()) / 2;
            int textTop = topInset;
            if (compact) {
                textLeft = ViewUtils.dpToPxRounded(4);
                textTop = ViewUtils.dpToPxRounded(4);
            }
            ViewUtils.layoutAt(nameText, textLeft, textTop);
        }
    }

    /**
     * Neighbor-group bubble: a circular avatar with a white ring drawn over it and a name label
     * beneath, always 128dp wide. It starts fully transparent and stays that way until fadeIn. A
     * tap rebinds the whole planet to this group; a long press enters the group.
     */
    class MemberBubble extends FrameLayout {
        private GroupInfoModel member;
        /**
         * 58dp is only the default; setBubbles calls setBubbleSize right after construction.
         */
        private int bubbleSize = ViewUtils.dpToPxRounded(58);
        private ImageView avatarView;
        private Paint ringPaint;
        private TextView nameLabel;

        public MemberBubble(@NonNull Context context, GroupInfoModel m) {
            super(context);
            setWillNotDraw(false);
            member = m;
            avatarView = new ImageView(context);
            addView(avatarView);

            nameLabel = new TextView(context);
            nameLabel.setText(m.name);
            nameLabel.setTextSize(10);
            nameLabel.setTextColor(0xffffffff);
            nameLabel.setGravity(Gravity.CENTER);
            addView(nameLabel);

            ringPaint = new Paint();
            ringPaint.setColor(0xffffffff);
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ViewUtils.dpToPxRounded(3));

            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bindGroup fades out every bubble, this one included, and its delayed task
                    // later removes them all from the parent.
                    bindGroup(member);
                    nameLabel.setVisibility(GONE);
                    animateToCenter();
                }
            });

            avatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FansGroupManager.getInstance().enterGroupByKey(getContext(),m.groupId);
                    return true;
                }
            });
            setAlpha(0);
        }

        /**
         * Grows the avatar about its own center toward a 350dp diameter over 300ms, while the
         * alpha part fades the bubble out within the first 100ms. fillAfter holds the end state
         * until bindGroup's delayed task removes the bubble.
         */
        public void animateToCenter() {
            AnimationSet set = new AnimationSet(true);
            set.setDuration(300);
            set.setFillAfter(true);
            set.setInterpolator(new LinearInterpolator());

            int innerCenterSize = ViewUtils.dpToPxRounded(350);

            // the translation is built but never added to the set
            TranslateAnimation transAnim = new TranslateAnimation(
                    0, centerX - innerCenterSize / 2 - (getLeft() + avatarView.getLeft()) + ViewUtils.dpToPxRounded(200),
                    0, centerY - innerCenterSize / 2 - getTop());
            transAnim.setDuration(300);



            Logger.debug("dev:(centerY - innerCenterSize / 2):"+(centerY - innerCenterSize / 2)+" | getLeft():"+(getLeft() + avatarView.getLeft() ));

            // Example: a 58dp avatar gives 350 / 58, a scale of about 6.03.
            float scale = (float) innerCenterSize / (float) avatarView.getMeasuredWidth();

            ScaleAnimation scaleAnim = new ScaleAnimation(
                    1, scale,
                    1, scale,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(300);
            scaleAnim.setFillAfter(true);
            set.addAnimation(scaleAnim);

            AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
            fadeAnim.setDuration(100);
            fadeAnim.setFillAfter(true);
            set.addAnimation(fadeAnim);

            startAnimation(set);

        }

        /**
         * The view's own alpha is 0 from the constructor, and the animation's alpha is combined
         * with it. The task posted for the same delay raises the view alpha to 1 just as the 500ms
         * fade begins. fillAfter keeps the final state afterwards.
         */
        public void fadeIn(long delay) {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(500);
            anim.setStartOffset(delay);
            anim.setFillAfter(true);
            startAnimation(anim);

            AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                @Override
                public void execute() {
                    setAlpha(1);
                }
            }, delay);
        }

        /**
         * Only the animation changes; the view's alpha property stays as it was. fillAfter holds
         * the faded look until the bubble is removed.
         */
        public void fadeOut(long delay) {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(500);
            anim.setStartOffset(delay);
            anim.setFillAfter(true);
            startAnimation(anim);
        }

        public void setBubbleSize(int size) {
            size = Math.max(size, ViewUtils.dpToPxRounded(32));
            if (compact) {
                bubbleSize = Math.min(size, ViewUtils.dpToPxRounded(56));
            } else {
                bubbleSize = Math.min(size, ViewUtils.dpToPxRounded(96));
            }
            String avatarString = member.avatar == null ? "" : member.avatar;
            if (!avatarString.startsWith("http")) {
                avatarString = "http://" + avatarString;
            }
            String avatarUrl = ImageUrlUtil.normalizeUrl(avatarString);
            int defaultRes = R.mipmap.bj_head_circle;
            ImageRequestOptions options = new ImageRequestOptions()
                    .placeholder(defaultRes)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CircleCropTransformation(WaApplication.appContext, bubbleSize));
            ImageLoader.with(getContext())
                    .load(avatarUrl)
                    .apply(options)
                    .into(avatarView);
            // Redraws so the foreground ring matches the new size.
            invalidate();
        }

        public int getBubbleSize() {
            return bubbleSize;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The fixed 128dp width matches layoutBubbles, which subtracts half of 128dp to center
            // the bubble on its arc point. Height is the avatar plus a 14dp label plus a 5dp gap;
            // a 58dp avatar gives 77dp.
            int w = ViewUtils.dpToPxRounded(128);
            ViewUtils.measureExactly(avatarView, bubbleSize, bubbleSize);
            int textHeight = ViewUtils.dpToPxRounded(14);
            ViewUtils.measureExactly(nameLabel, w, textHeight);
            int h = bubbleSize + nameLabel.getMeasuredHeight() + ViewUtils.dpToPxRounded(5);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The avatar is centered horizontally. The label spans the full width 5dp below the
            // avatar.
            ViewUtils.layoutAt(avatarView, (getMeasuredWidth() - avatarView.getMeasuredWidth()) / 2, 0);
            int textTop = 0 + avatarView.getMeasuredHeight() + ViewUtils.dpToPxRounded(5);
            ViewUtils.layoutAt(nameLabel, 0, textTop);
        }

        @Override
        public void onDrawForeground(Canvas canvas) {
            super.onDrawForeground(canvas);
            // The ring is centered on the avatar. Its radius is inset by half the 3dp stroke so
            // the outer edge lines up with the bubble circle.
            canvas.drawCircle(getMeasuredWidth() / 2, bubbleSize / 2, bubbleSize / 2 - ViewUtils.dpToPxRounded(3) / 2, ringPaint);
        }
    }

    /**
     * Top gradient colors. bindGroup indexes them with size % 5 and pairs each with an entry of
     * endColors chosen by total % 5, so both arrays need five entries.
     */
    private int[] startColors = new int[]{
            0xFF311F53
            , 0xFF1F314B
            , 0xFF59272F
            , 0xFF194248
            , 0xFF213F1B
    };

    private int[] endColors = new int[]{
            0xffc3aa80
            , 0xff73a2a0
            , 0xffe3d48c
            , 0xff9ea76b
            , 0xff81bfbe
    };

    /**
     * Group currently shown. It changes only inside bindGroup's delayed task, so clicks during a
     * transition still use the old group.
     */
    private GroupInfoModel group;
    /**
     * Read by every inner view to pick the smaller sizes, positions and behaviors.
     */
    private boolean compact;
    /**
     * Starts empty so the first bindGroup has nothing to fade. setBubbles replaces the whole list.
     */
    private ArrayList<MemberBubble> bubbles = new ArrayList<MemberBubble>();
    /**
     * Null until the first visitor result arrives; measure, layout, clear and fade paths all check
     * for null.
     */
    private ArrayList<FloatingAvatar> floatingAvatars;
    private int avatarSize;
    /**
     * Diameter of the ring view. RingView's gradient reads it at construction.
     */
    private int bigSize;
    private int imageSize;

    private SparkleView outerSparkle;
    private SparkleView middleSparkle;
    private SparkleView innerSparkle;
    private View centerRing;
    private ImageView backgroundImage;
    private GroupNameView nameView;
    private TipView tipView;
    /**
     * Every spin animator started by startSpin, kept so attach and detach can restart or cancel
     * them.
     */
    private ArrayList<ValueAnimator> spinAnimators = new ArrayList<ValueAnimator>();

    /**
     * Sizes are set before RingView is created because its gradient reads bigSize. Children are
     * added in drawing order, back to front: sparkles, ring, image, then name bar. Bubbles,
     * avatars and the tip are added later and draw above these. group must be non-null since its
     * name is read here.
     */
    public FansGroupPlanetView(@NonNull Context context, GroupInfoModel group, boolean compact) {
        super(context);
        this.compact = compact;
        this.group = group;
        avatarSize = ViewUtils.dpToPxRounded(56);
        bigSize = ViewUtils.dpToPxRounded(512);
        imageSize = ViewUtils.dpToPxRounded(350);
        if (this.compact) {
            bigSize = ViewUtils.dpToPxRounded(240);
            imageSize = ViewUtils.dpToPxRounded(175);
        }

        // Outer layer has 2 large 200dp sparkles at half alpha, turning once per 60s. The middle
        // layer has 800 sparkles of 5 or 7dp turning once per 120s. The inner layer has 600
        // sparkles of 13 or 17dp turning once per 80s.
        outerSparkle = new SparkleView(context, 2, new int[]{200});
        outerSparkle.setAlpha(0.5f);
        addView(outerSparkle);
        startSpin(outerSparkle, 60000);


        middleSparkle = new SparkleView(context, 800, new int[]{5, 7});
        addView(middleSparkle);
        startSpin(middleSparkle, 120000);

        innerSparkle = new SparkleView(context, 600, new int[]{13, 17});
        addView(innerSparkle);
        startSpin(innerSparkle, 80000);

        centerRing = new RingView(context);
        centerRing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.isClickBlocked(getContext())) {
                    return;
                }
                FansGroupManager.getInstance().enterGroupByKey(getContext(),FansGroupPlanetView.this.group.groupId);
            }
        });
        addView(centerRing);

        backgroundImage = new ImageView(context);
        addView(backgroundImage);

        // Hidden until bindGroup's delayed task makes them visible and fades them in.
        centerRing.setVisibility(GONE);
        backgroundImage.setVisibility(GONE);

        nameView = new GroupNameView(context, group.name);
        addView(nameView);
        // Starts the first load. With no bubbles yet, the delay is 0*50 + 500 = 500ms.
        bindGroup(group);

        // Only compact views react, by opening a full-size view of the current group. Full-size
        // views ignore the tap after the guard checks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (ClickGuard.isClickBlocked(getContext())) {
                    return;
                }
                if (compact) {
                    FansGroupPlanetView view = new FansGroupPlanetView(getContext(), FansGroupPlanetView.this.group, false);
                    AppUiManager.getInstance().showView(view);
                }
            }
        });
        if(!compact){
            int tipCount = tipPrefs.getCount();
            if (tipCount < 5) {
                showTip("长按星球进圈子");
                tipPrefs.setCount(tipCount + 1);
            }
        }
    }

    /**
     * Added last so it draws above everything present at that point. It slides from the right
     * screen edge to past the left edge over 15s, and fillAfter leaves it there.
     */
    private void showTip(String text) {
        tipView = new TipView(getContext());
        tipView.setTipText(text);
        addView(tipView);
        TranslateAnimation animation = new TranslateAnimation(ViewUtils.getScreenWidth(), -ViewUtils.getScreenWidth(), 0f, 0f);
        animation.setDuration(15 * 1000);
        animation.setFillAfter(true);
        tipView.startAnimation(animation);
    }

    private void loadBackground() {
        String avatarUrl = group.avatar;
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = "https://image.media.example/default_group_avatar_" + ClickGuard.randomInt(1, 5) + ".png";
        }
        if (!avatarUrl.startsWith("http")) {
            avatarUrl = "http://" + avatarUrl;
        }
        if (compact) {
            avatarUrl = avatarUrl + "?imageMogr2/blur/60x30";
        } else {
            avatarUrl = avatarUrl + "?imageMogr2/blur/80x40";
        }
        ImageRequestOptions options = new ImageRequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleCropTransformation(WaApplication.appContext, imageSize));
        ImageLoader.with(getContext())
                .load(avatarUrl)
                .apply(options)
                .into(backgroundImage);
    }

    /**
     * Switches the planet to group a in two phases. Immediately, it sets the background and fades
     * out the bubbles, ring, image and avatars. After a delay, it swaps in the new data and starts
     * the fetches.
     */
    private void bindGroup(final GroupInfoModel a) {
        // Background colors are picked from the new group right away. For example, size 12 and
        // total 7 give startColors[2] and endColors[2].
        int sc = a.size % 5;
        int ec = a.total % 5;
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColors[sc], endColors[ec]});
        setBackground(background);

        // Bubbles fade out in a shuffled order, 50ms apart. With 6 bubbles the last fade starts at
        // 250ms and ends at 750ms.
        ArrayList<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < bubbles.size(); i++) {
            keys.add(i);
        }
        Collections.shuffle(keys);
        for (int i = 0; i < keys.size(); i++) {
            int id = keys.get(i);
            MemberBubble bubble = bubbles.get(id);
            bubble.fadeOut(i * 50);
        }


        // One animation object is shared so the ring and image fade in step.
        AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
        fadeAnim.setDuration(200);
        fadeAnim.setFillAfter(true);
        centerRing.startAnimation(fadeAnim);
        backgroundImage.startAnimation(fadeAnim);

        if (floatingAvatars != null) {
            for (int i = 0; i < floatingAvatars.size(); i++) {
                FloatingAvatar avatar = floatingAvatars.get(i);
                avatar.fadeOutAvatar();
            }
        }

        // The wait ends 50ms after the last bubble fade finishes. For example, 6 bubbles give 6*50
        // + 500 = 800ms and no bubbles give 500ms.
        int delay = keys.size() * 50 + 500;

        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                group = a;
                nameView.bind(a);
                // Removes the old bubbles and avatars from the hierarchy; the lists themselves are
                // replaced only when new results arrive.
                clearBubbles();
                loadBackground();
                centerRing.setVisibility(VISIBLE);
                backgroundImage.setVisibility(VISIBLE);

                AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
                fadeAnim.setDuration(200);
                fadeAnim.setFillAfter(true);
                centerRing.startAnimation(fadeAnim);
                backgroundImage.startAnimation(fadeAnim);

                // Neighbors and visitors are requested together, and each callback adds its own
                // children independently. A null result leaves that part empty.
                FansGroupManager.loadNeighbors(a.groupId, new ValueResultCallback<ArrayList<GroupInfoModel>>() {
                    @Override
                    public void onResult(ArrayList<GroupInfoModel> groupInfoModels) {
                        if (groupInfoModels != null) {
                            setBubbles(groupInfoModels);
                        }
                    }
                });

                FansGroupManager.loadRecentVisitors(a.groupId, 10, new ValueResultCallback<ArrayList<WaSortableUserInfoModel>>() {
                    @Override
                    public void onResult(ArrayList<WaSortableUserInfoModel> sortableUserInfoModels) {
                        if (sortableUserInfoModels != null) {
                            setMembers(sortableUserInfoModels);
                        }
                    }
                });
            }
        }, delay);
    }

    /**
     * Detaches views only; the bubbles and floatingAvatars lists keep their entries.
     */
    private void clearBubbles() {
        if (bubbles != null && bubbles.size() > 0) {
            for (int i = 0; i < bubbles.size(); i++) {
                MemberBubble bubble = bubbles.get(i);
                ViewUtils.removeFromParent(bubble);
            }
        }

        if (floatingAvatars != null && floatingAvatars.size() > 0) {
            for (int i = 0; i < floatingAvatars.size(); i++) {
                FloatingAvatar avatar = floatingAvatars.get(i);
                ViewUtils.removeFromParent(avatar);
            }
        }
    }

    /**
     * Builds bubbles for at most the first six neighbors. Size grows with the square root of the
     * neighbor's size: size 25 gives 100px, or 75px in compact mode, where the second
     * setBubbleSize call wins. Each bubble is added at alpha 0, then faded in.
     */
    private void setBubbles(ArrayList<GroupInfoModel> list) {
        bubbles = new ArrayList<MemberBubble>();
        for (int i = 0; i < Math.min(list.size(), 6); i++) {
            GroupInfoModel item = list.get(i);
            MemberBubble bubble = new MemberBubble(getContext(), list.get(i));
            bubble.setBubbleSize((int) (20 * Math.sqrt(item.size )));
            if (compact) {
                bubble.setBubbleSize((int) (15 * Math.sqrt(item.size)));
            }
            bubbles.add(bubble);
            addView(bubble);
        }

        ArrayList<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < bubbles.size(); i++) {
            keys.add(i);
        }
        // Fade-ins start in shuffled order, 50ms apart.
        Collections.shuffle(keys);
        for (int i = 0; i < bubbles.size(); i++) {
            int id = keys.get(i);
            MemberBubble bubble = bubbles.get(id);
            bubble.fadeIn(i * 50);
        }
    }

    /**
     * Rotates v linearly from 0 to -359 degrees, counter-clockwise, repeating forever, with one
     * turn per duration milliseconds. It starts immediately and is stored so attach and detach can
     * manage it.
     */
    private void startSpin(final View v, int duration) {
        final ValueAnimator animation = ValueAnimator.ofFloat(0, -359);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setRotation(((float) animation.getAnimatedValue()));
            }
        });
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setDuration(duration);
        animation.start();
        spinAnimators.add(animation);
    }

    /**
     * Cancelled animators report not started, so this restarts those stopped by a previous detach
     * without restarting ones already running.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ValueAnimator animator : spinAnimators) {
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    /**
     * Stops the endlessly repeating animators while the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        for (ValueAnimator animator : spinAnimators) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The new list is assigned before any FloatingAvatar is built, because each constructor checks
     * for collisions against it. Visitors without an avatar are skipped. Their start delay uses
     * the source index, so gaps remain: if only entries 0 and 2 have avatars, they start at 0ms
     * and 500ms.
     */
    private void setMembers(ArrayList<WaSortableUserInfoModel> list) {
        floatingAvatars = new ArrayList<FloatingAvatar>();
        // at most 10 visitors are shown
        int count = 10;
        // count becomes the smaller of the list size and 10.
        if (list.size() <= 10) {
            count = list.size();
        }
        for (int i = 0; i < count; i++) {
            WaUserInfoModel user = list.get(i);
            if (!TextUtils.isEmpty(user.getAvatar())) {
                FloatingAvatar avatar = new FloatingAvatar(getContext(), user);
                avatar.startCycle(i * 250);
                floatingAvatars.add(avatar);
                addView(avatar);
            }
        }
    }

    /**
     * Visitor avatar on a gender-based background. posX and posY are fractions in [0,1) that
     * layoutMembers turns into a distance and an angle from the ring center. The avatar cycles
     * forever: show, wait period, hide, then show again after period/4, taking a new position
     * 600ms after each hide. A position of (0,0) marks "no free spot", and show and hide skip
     * their animations for it.
     */
    class FloatingAvatar extends ViewGroup {

        private WaUserInfoModel user;
        private ImageView avatarView;
        private float posX;
        private float posY;
        private int period;
        private int delay;

        public FloatingAvatar(Context context, WaUserInfoModel user) {
            super(context);
            this.user = user;
            avatarView = new ImageView(getContext());
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(avatarView);

            String avatarUrl = ImageUrlUtil.thumbnailUrl(user.getAvatar());

            loadAvatar(avatarUrl);
            // Gender 0 and 1 get their own backgrounds; any other value gets the neutral one.
            if (this.user.getGender() == 0) {
                setBackgroundResource(R.mipmap.female_bg);
            } else if (this.user.getGender() == 1) {
                setBackgroundResource(R.mipmap.male_bg);
            } else {
                setBackgroundResource(R.mipmap.gender_bg);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    // Opens through enterGroupById with the visitor's user id.
                    FansGroupManager.getInstance().enterGroupById(getContext(),FloatingAvatar.this.user.getUserId());
                }
            });
            // Runs before this avatar joins the list, so it is checked only against avatars placed
            // earlier.
            randomizePosition();
            // Each avatar gets its own cycle length between 4000 and 8000ms.
            period = (int) (Math.random() * 4000 + 4000);
            // Invisible until the first showStep sets alpha to 1.
            setAlpha(0);
        }

        /**
         * Tries random spots until one clears every other avatar. The first try plus 10 retries
         * makes 11 attempts; after the 11th collision, miss reaches 11 and the position falls back
         * to (0,0), which marks the avatar as not shown.
         */
        public void randomizePosition() {
            int miss = 0;
            while (true) {
                posX = (float) (Math.random());
                posY = (float) (Math.random());
                if (!collidesWithOthers()) {
                    return;
                }
                miss += 1;
                if (miss > 10) {
                    Logger.debug("dev: miss random");
                    posX = 0;
                    posY = 0;
                    return;
                }
            }
        }

        /**
         * Compares this avatar's position with every other avatar in the shared list, skipping
         * itself once it has been added.
         */
        public boolean collidesWithOthers() {
            for (int i = 0; i < floatingAvatars.size(); i++) {
                FloatingAvatar avatar = floatingAvatars.get(i);
                if (!avatar.equals(this)) {
                    if (collidesAt(avatar.posX, avatar.posY)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Box test: positions collide only when both axes lie within distance. For example, with
         * 0.3, (0.4,0.6) against (0.2,0.5) differ by 0.2 and 0.1, so they collide.
         */
        public boolean collidesAt(float x, float y) {
            float distance = 0.3f;
            if (compact) {
                distance = 0.5f;
            }
            if (Math.abs(x - posX) > distance) {
                return false;
            }
            if (Math.abs(y - posY) > distance) {
                return false;
            }
            return true;
        }

        /**
         * Loads the avatar circle-cropped with a default placeholder until the image arrives.
         */
        public void loadAvatar(String url) {
            String avatarUrl = ImageUrlUtil.thumbnailUrl(url);
            ImageRequestOptions options = new ImageRequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CircleCropTransformation(WaApplication.appContext, ViewUtils.dpToPxRounded(20)))
                    .placeholder(R.mipmap.default_avatar);
            ImageLoader.with(getContext())
                    .load(avatarUrl)
                    .apply(options)
                    .into(avatarView);

        }

        /**
         * The first show runs after delay; every later step is chained from showStep and hideStep.
         */
        public void startCycle(int delay) {
            this.delay = delay;
            postDelayed(showStep, delay);
        }

        /**
         * When the position is valid, it makes the avatar visible and plays a 600ms fade-in plus
         * growth from half size, anchored at the bottom-center. It schedules hideStep after period
         * either way, so the cycle keeps going.
         */
        private Runnable showStep = new Runnable() {
            @Override
            public void run() {
                if (posY != 0 && posX != 0) {
                    setAlpha(1);
                    AnimationSet set = new AnimationSet(true);
                    AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
                    alphaAnim.setDuration(600);
                    set.addAnimation(alphaAnim);

                    ScaleAnimation scaleAnim = new ScaleAnimation(
                            0.5f, 1,
                            0.5f, 1,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 1);
                    scaleAnim.setDuration(600);
                    set.addAnimation(scaleAnim);
                    set.setDuration(600);
                    set.setFillAfter(true);
                    startAnimation(set);
                }
                postDelayed(hideStep, period);
            }
        };

        /**
         * Reverse of the show animation, shrinking toward the bottom-center. Used by hideStep and
         * by bindGroup, and fillAfter holds the hidden state.
         */
        public void fadeOutAvatar() {
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(600);
            set.addAnimation(alphaAnim);

            ScaleAnimation scaleAnim = new ScaleAnimation(
                    1, 0.5f,
                    1, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 1);
            scaleAnim.setDuration(600);
            set.addAnimation(scaleAnim);
            set.setDuration(600);
            set.setFillAfter(true);
            startAnimation(set);
        }

        /**
         * Hides the avatar and schedules the next show after a quarter period. 600ms later, once
         * the fade is done, it resets the position and picks a new one, and requestLayout moves it
         * there. Resetting to (0,0) first excludes the old spot from other avatars' checks. For
         * example, with a period of 6000ms the avatar reappears after 1500ms and moves at 600ms.
         */
        private Runnable hideStep = new Runnable() {
            @Override
            public void run() {
                if (posY != 0 && posX != 0) {
                    fadeOutAvatar();
                }
                postDelayed(showStep, period / 4);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        posX = 0;
                        posY = 0;
                        randomizePosition();
                        requestLayout();
                    }
                }, 600);
            }
        };

        /**
         * Outer size is the 56dp avatarSize, with the avatar image held at 24dp and centered in
         * onLayout.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = FansGroupPlanetView.this.avatarSize;
            int h = FansGroupPlanetView.this.avatarSize;
            int size = ViewUtils.dpToPxRounded(24);
            ViewUtils.setSquareSize(avatarView, size);
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.centerInParent(avatarView);
        }
    }

    /**
     * Ring center in this view's coordinates. It is 0 until the first layout, and layout
     * recomputes it on every pass.
     */
    int centerX = 0;
    int centerY = 0;

    /**
     * Width always comes from the spec. Height comes from the spec in full-size mode and is fixed
     * at 212dp in compact mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (compact) {
            h = ViewUtils.dpToPxRounded(212);
        }

        // Sparkle layers are squares twice the screen height on a side. They are centered on the
        // planet center, so spinning about their own center turns them around the planet.
        int starSize = ViewUtils.getScreenHeight() * 2;
        ViewUtils.measureExactly(outerSparkle, starSize, starSize);
        ViewUtils.measureExactly(middleSparkle, starSize, starSize);
        ViewUtils.setSquareSize(innerSparkle, starSize);

        // The name bar receives the full size but measures its own height as rowHeight plus the
        // status bar.
        ViewUtils.measureExactly(nameView, w, h);
        ViewUtils.measureExactly(centerRing, bigSize, bigSize);
        ViewUtils.measureExactly(backgroundImage, imageSize, imageSize);

        if(tipView!=null){
            // TipView.onMeasure ignores its specs, so zero specs are enough.
            tipView.measure(0,0);
        }

        measureBubbles();
        measureMembers();

        setMeasuredDimension(w, h);
    }

    private void measureBubbles() {
        if (bubbles != null && bubbles.size() > 0) {
            for (int i = 0; i < bubbles.size(); i++) {
                MemberBubble bubble = bubbles.get(i);
                // MemberBubble.onMeasure does not read its specs; it sizes itself from bubbleSize.
                ViewUtils.measureExactly(bubble, 0, 0);
            }
        }
    }

    private void measureMembers() {
        if (floatingAvatars != null && floatingAvatars.size() > 0) {
            for (int i = 0; i < floatingAvatars.size(); i++) {
                FloatingAvatar avatar = floatingAvatars.get(i);
                ViewUtils.measureExactly(avatar, avatarSize, avatarSize);
            }
        }
    }

    /**
     * Places the ring, image and sparkle layers around a center at (dx, height + dy). For example,
     * full size with height 800px and 1dp = 3px gives dx 300, dy 234 and bigSize 1536. Then rx =
     * -468 and ry = 266, so the center is (300, 1034), below the bottom edge.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(nameView, 0, 0);
        int dx = 0;
        int dy = ViewUtils.dpToPxRounded(-20);
        if (!compact) {
            dx = ViewUtils.dpToPxRounded(100);
            dy = ViewUtils.dpToPxRounded(78);
        }
        int rx = dx - bigSize / 2;
        int ry = getMeasuredHeight() + dy - bigSize / 2;
        ViewUtils.layoutAt(centerRing, rx, ry);
        // Stored for animateToCenter and layoutMembers.
        centerX = rx + centerRing.getMeasuredWidth() / 2;
        centerY = ry + centerRing.getMeasuredHeight() / 2;

        int ix = dx - imageSize / 2;
        int iy = getMeasuredHeight() + dy - imageSize / 2;
        ViewUtils.layoutAt(backgroundImage, ix, iy);
        // All three sparkle layers share the same top-left corner, so they stay centered on the
        // planet center.
        int sx = dx - ViewUtils.getScreenHeight();
        int sy = getMeasuredHeight() + dy - ViewUtils.getScreenHeight();
        ViewUtils.layoutAt(outerSparkle, sx, sy);
        ViewUtils.layoutAt(middleSparkle, sx, sy);
        ViewUtils.layoutAt(innerSparkle, sx, sy);
        if(tipView!=null){
            ViewUtils.layoutAt(tipView,ViewUtils.dpToPxRounded(64),ViewUtils.dpToPxRounded(64));
        }
        // Bubbles use their own copies of dx and dy; avatars use the ring center just stored.
        layoutBubbles();
        layoutMembers(centerX, centerY);
    }

    /**
     * Places the first three bubbles on a large arc and the rest on a small one. Angles count
     * clockwise from straight up. x comes from sine and y from cosine, measured from the same
     * center as onLayout. In full-size mode, the outer angles run -5, 9, 23 and the inner ones -7,
     * 13, 33. In compact mode they run 65, 83, 101 and 42, 64, 86.
     */
    private void layoutBubbles() {


        int radiusBig = ViewUtils.dpToPxRounded(512);
        int radiusSmall = ViewUtils.dpToPxRounded(370);
        int centerX = ViewUtils.dpToPxRounded(100);
        int centerY = ViewUtils.dpToPxRounded(78);
        if (compact) {
            centerY = ViewUtils.dpToPxRounded(-20);
            radiusBig = ViewUtils.dpToPxRounded(300);
            radiusSmall = ViewUtils.dpToPxRounded(200);
            centerX = 0;
        }


        // start angles in degrees of the outer (first three) and inner arcs
        int a0 = -5;
        int a1 = -7;

        if (compact) {
            a0 = 65;
            a1 = 42;
        }

        if (bubbles != null && bubbles.size() > 0) {
            for (int i = 0; i < bubbles.size(); i++) {
                MemberBubble bubble = bubbles.get(i);
                int bubbleSize = bubble.getBubbleSize();
                if (i < 3) {
                    int bx = 0;
                    // Negative angles place the bubble left of center and positive ones to the
                    // right, matching the sine of the signed angle. Half the fixed 128dp bubble
                    // width is subtracted so the bubble is centered horizontally.
                    if (a0 < 0) {
                        bx = centerX - (int) (radiusBig * Math.sin(Math.PI * Math.abs(a0) / 180)) - ViewUtils.dpToPxRounded(128) / 2;
                    } else {
                        bx = (int) (centerX + radiusBig * Math.sin(Math.PI * Math.abs(a0) / 180)) - ViewUtils.dpToPxRounded(128) / 2;
                    }
                    // Example for the first full-size bubble at -5 degrees on the 512dp arc: sin
                    // gives about 44.6dp to the left and cos about 510dp up from the center. Half
                    // the bubble size is then subtracted.
                    int by = getMeasuredHeight() + centerY - (int) (radiusBig * Math.cos(Math.PI * Math.abs(a0) / 180)) - bubbleSize / 2;
                    ViewUtils.layoutAt(bubble, bx, by);

                    if (compact) {
                        a0 = a0 + 18;
                    } else {
                        a0 = a0 + 14;
                    }
                } else {
                    int bx = 0;
                    if (a1 < 0) {
                        bx = centerX - (int) (radiusSmall * Math.sin(Math.PI * Math.abs(a1) / 180)) - ViewUtils.dpToPxRounded(128) / 2;
                    } else {
                        bx = (int) (centerX + radiusSmall * Math.sin(Math.PI * Math.abs(a1) / 180)) - ViewUtils.dpToPxRounded(128) / 2;
                    }
                    int by = getMeasuredHeight() + centerY - (int) (radiusSmall * Math.cos(Math.PI * Math.abs(a1) / 180)) - bubbleSize / 2;
                    ViewUtils.layoutAt(bubble, bx, by);

                    if (compact) {
                        a1 = a1 + 22;
                    } else {
                        a1 = a1 + 20;
                    }
                }
            }
        }
    }

    /**
     * Distance from the ring center is freeSize plus posX times floatSize: 220 to 250dp in
     * full-size mode, 90 to 110dp in compact mode. The angle runs from -30 to 60 degrees clockwise
     * from up. For example, posX 0.5 and posY 0.5 give 235dp at 15 degrees, about 60.8dp right and
     * 227dp up. The avatar's top-left corner sits at that point.
     */
    private void layoutMembers(int centerX, int centerY) {
        int freeSize = ViewUtils.dpToPxRounded(220);
        int floatSize = ViewUtils.dpToPxRounded(30);
        if(compact){
            freeSize = ViewUtils.dpToPxRounded(90);
            floatSize = ViewUtils.dpToPxRounded(20);
        }
        if (floatingAvatars != null && floatingAvatars.size() > 0) {
            for (int i = 0; i < floatingAvatars.size(); i++) {
                FloatingAvatar avatar = floatingAvatars.get(i);
                Logger.debug("dev: seed: " + avatar.posX + " | " + avatar.posY);
                int size = (int) (freeSize + avatar.posX * floatSize);
                int angle = (int) (0 + avatar.posY * 90) - 30;
                int ax = (int) (centerX + size * Math.sin(Math.PI * angle / 180));
                int ay = (int) (centerY - size * Math.cos(Math.PI * angle / 180));
                ViewUtils.layoutAt(avatar, ax, ay);
            }
        }
    }

}
