/*
 * Draws one share-target cell on a white rounded background: an icon centred horizontally near the
 * top and a title centred below it. Both are painted in onDraw with one Paint rather than with
 * child views. The height is fixed at 60dp and the width is whatever the parent offers. isSmall
 * picks the text size, and whether the text colour follows StatusBarUtils on each applyTheme call
 * or stays a fixed secondary text colour.
 */
package cn.fenbedex.fensib.framework.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import cn.fenbedex.corelib.core.ui.ThemeAwareView;
import cn.fenbedex.corelib.core.ui.UiUtils;
import cn.fenbedex.corelib.core.utils.PaintUtils;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import unnamed.FontSizeManager;
import unnamed.StatusBarUtils;
import unnamed.ViewUtils;

public class ShareItemView extends ThemeAwareView {
    public GroupInfoModel mContent;

    private Drawable mIconDrawable;
    private Paint mPaint;
    private int mIconSize;
    private String mTitle = "";
    private boolean mThemed;

    public ShareItemView(Context context, boolean isSmall) {
        super(context);

        ViewUtils.setRoundCorners(this, Color.WHITE, ViewUtils.dpToPx(12));
        initPaint(isSmall);
        // Order matters: initPaint calls applyTheme while mThemed is still false, so that call
        // does nothing, and the applyTheme call after this assignment is the one that sets the
        // themed colour.
        mThemed = isSmall;
        applyTheme();
    }

    private void initPaint(boolean isSmall) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Default icon size of 28dp, replaced by setIconSize.
        mIconSize = UiUtils.dip2px(getContext(), 28);

        if (isSmall) {
            mPaint.setTextSize(FontSizeManager.getTextSize());
            applyTheme();
        } else {
            mPaint.setTextSize(getResources().getDimension(R.dimen.common_text_size_12));
            mPaint.setColor(getResources().getColor(R.color.common_secondary_text_color));
        }
    }

    /**
     * Takes a dp value and stores pixels. None of the setters call invalidate, so a change made
     * after the first draw shows only on the next redraw.
     */
    public void setIconSize(int iconSize) {
        mIconSize = UiUtils.dip2px(getContext(), iconSize);
    }

    @Override
    public void applyTheme() {
        if (mThemed) {
            mPaint.setColor(StatusBarUtils.getTextColor());
        }
    }

    public void setTitle(int resId) {
        mTitle = getResources().getString(resId);
    }

    /**
     * The parameter holds the title text itself, not a resource id.
     */
    public void setTitle(String resId) {
        mTitle = resId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(int resId) {
        mIconDrawable = getContext().getResources().getDrawable(resId);
    }

    public void setIcon(Drawable resId) {
        mIconDrawable = resId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, and the cell is always 60dp tall.
        int height = UiUtils.dip2px(getContext(), 60);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int offsetX;
        int offsetY = UiUtils.dip2px(getContext(), 8);

        if (mIconDrawable != null) {
            // Centres the icon horizontally, 8dp from the top.
            offsetX = (getMeasuredWidth() - mIconSize) / 2;

            mIconDrawable.setBounds(offsetX, offsetY, mIconSize + offsetX, mIconSize + offsetY);
            mIconDrawable.draw(canvas);
        }

        // The title is drawn even without an icon. Its baseline sits at 8dp + icon size + 14dp,
        // e.g. 8 + 28 + 14 = 50dp with the default size, which stays inside the 60dp height.
        offsetX = PaintUtils.getCenteredTextX(getMeasuredWidth(), mPaint, mTitle);
        offsetY = offsetY + mIconSize + UiUtils.dip2px(getContext(), 14);
        canvas.drawText(mTitle, offsetX, offsetY, mPaint);
    }
}
