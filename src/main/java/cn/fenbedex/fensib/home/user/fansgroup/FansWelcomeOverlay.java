/*
 * Shows a full-screen dim overlay with a rounded welcome panel centered on it and a skip label
 * just above the panel's top-left corner. The panel hosts a WaFansWelcomeAndLikeView built from
 * the group model. Three things dismiss the overlay: that view's finish callback, a tap on the dim
 * area, and a second tap on skip. Dismissing hides the children and detaches the overlay through
 * AppUiManager. setCompleteCallback only forwards its callback to the inner view.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.utils.PathUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import unnamed.ViewUtils;

public class FansWelcomeOverlay extends ViewGroup {
    private View overlayView;
    private final int welcomeHeight;
    private WelcomeContainer welcomeContainer;
    private TextView skipView;
    private GroupInfoModel model;
    /**
     * Counts taps on skip: the first makes the inner view scroll ahead, and the next one dismisses
     * the overlay.
     */
    private int clickCount = 0;

    public FansWelcomeOverlay(Context context, GroupInfoModel group) {
        super(context);
        welcomeHeight = ViewUtils.dpToPxRounded(357);
        model = group;
        initViews();
    }

    private void initViews() {
        overlayView = new View(getContext());
        overlayView.setBackgroundColor(0x55000000);
        // Being clickable, the dim area handles taps itself and closes the overlay, so the taps
        // don't reach views below it.
        overlayView.setClickable(true);
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(overlayView);

        welcomeContainer = new WelcomeContainer(getContext());
        addView(welcomeContainer);

        skipView = new TextView(getContext());
        skipView.setText("跳过");
        skipView.setTextSize(17);
        skipView.setTextColor(Color.WHITE);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCount == 1) {
                    dismiss();
                } else {
                    // The scroll is requested for 500 ms later. clickCount then becomes 1, so the
                    // next tap closes the overlay.
                    welcomeContainer.welcomeLikeView.scrollNextDelayed(500);
                    ++clickCount;
                }
            }
        });
        addView(skipView);
    }

    /**
     * Hiding the panel also stops onMeasure and onLayout from sizing or placing any child, since
     * both check the panel's visibility.
     */
    private void dismiss() {
        skipView.setVisibility(GONE);
        welcomeContainer.setVisibility(GONE);
        overlayView.setVisibility(GONE);
        AppUiManager.getInstance().detachView(this);
    }

    public void setCompleteCallback(ExceptionCallback likeCallback) {
        welcomeContainer.welcomeLikeView.likeCallback = likeCallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (welcomeContainer.getVisibility() == VISIBLE) {
            // The panel is 32 dp narrower than the overlay on each side and a fixed 357 dp tall.
            // The skip label is measured with UNSPECIFIED specs, so it takes its natural size.
            ViewUtils.measureExactly(welcomeContainer, width - ViewUtils.dpToPxRounded(64), welcomeHeight);
            ViewUtils.measureExactly(overlayView, width, height);
            skipView.measure(0, 0);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (welcomeContainer.getVisibility() == VISIBLE) {
            ViewUtils.centerInParent(welcomeContainer);
            ViewUtils.layoutAt(overlayView, 0, 0);
            // The skip label lines up with the panel's left edge, and its top sits 24 dp above the
            // panel's top.
            ViewUtils.layoutAt(skipView, welcomeContainer.getLeft(), welcomeContainer.getTop() - ViewUtils.dpToPxRounded(24));
        }
    }

    /**
     * Rounds its content's corners by erasing the corner areas after the children have drawn.
     */
    public class WelcomeContainer extends ViewGroup {
        public WaFansWelcomeAndLikeView welcomeLikeView;

        private Paint paint;

        public WelcomeContainer(Context context) {
            super(context);
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setAntiAlias(true);

            welcomeLikeView = new WaFansWelcomeAndLikeView(getContext(), model);
            welcomeLikeView.finishCallback = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
            addView(welcomeLikeView);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The children draw into an offscreen layer, so the CLEAR paint below makes pixels
            // transparent only within this layer, which is then composited with its corners cut
            // away.
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            super.dispatchDraw(canvas);
            Logger.log("dev: canvas:" + canvas.getWidth() + " | " + canvas.getHeight());
            int cornerRadius = ViewUtils.dpToPxRounded(12);
            // Corner paths from PathUtils are drawn with the CLEAR paint, which makes the pixels
            // they cover transparent. This first path needs no shift because its corner is at the
            // origin.
            Path topLeftPath = PathUtils.createTopLeftCorner(cornerRadius);
            topLeftPath.offset(0, 0);
            canvas.drawPath(topLeftPath, paint);

            Path topRightPath = PathUtils.createTopRightCorner(cornerRadius);
            // Each corner path is shifted by the panel size minus the radius so it lands in its
            // own corner.
            topRightPath.offset(getWidth() - cornerRadius, 0);
            canvas.drawPath(topRightPath, paint);

            Path bottomRightPath = PathUtils.createBottomRightCorner(cornerRadius);
            bottomRightPath.offset(getWidth() - cornerRadius, getHeight() - cornerRadius);
            canvas.drawPath(bottomRightPath, paint);

            Path bottomLeftPath = PathUtils.createBottomLeftCorner(cornerRadius);
            bottomLeftPath.offset(0, getHeight() - cornerRadius);
            canvas.drawPath(bottomLeftPath, paint);

            // Restoring composites the layer, with its corners cleared, back onto the canvas.
            canvas.restoreToCount(count);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            ViewUtils.measureExactly(welcomeLikeView, width, height);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The inner view is measured to the panel's full size, so centering places it at the
            // panel's origin.
            ViewUtils.centerInParent(welcomeLikeView);
        }
    }
}
