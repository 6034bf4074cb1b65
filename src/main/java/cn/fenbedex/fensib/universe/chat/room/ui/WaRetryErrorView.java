/*
 * Centers a short message within whatever size the parent gives, optionally with an error icon
 * placed before it. showMessage decides which of the text and icon are visible and records the
 * error flag that onLayout reads. Placement therefore follows the most recent showMessage call.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class WaRetryErrorView extends FrameLayout {
    private ImageView mIcon;
    private TextView mText;
    /**
     * Read by each showMessage and each layout pass. When false, an error shows only the icon,
     * centered on the view.
     */
    private boolean mNeedErrText = true;
    private boolean mIsError;

    private int mIconMargin = ViewUtils.dpToPx(16);

    public WaRetryErrorView(@NonNull Context context) {
        super(context);

        this.mText = new TextView(context);
        this.mText.setText("点击重新上传");
        this.mText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.mText.setTextColor(ViewUtils.getColorCompat(R.color.white));
        this.addView(mText);

        this.mIcon = new ImageView(context);
        this.mIcon.setImageResource(R.drawable.wa_loading_error_icon);
        this.mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(mIcon);

    }

    public void setNeedErrText(boolean needErrText) {
        this.mNeedErrText = needErrText;
    }

    /**
     * The text is always set, even when it ends up hidden. In error mode the icon is shown and the
     * text follows mNeedErrText; otherwise only the text is shown.
     */
    public void showMessage(String message, boolean isError) {
        this.mText.setText(message);
        if (isError) {
            if (!this.mNeedErrText) {
                this.mText.setVisibility(GONE);
            } else {
                this.mText.setVisibility(VISIBLE);
            }

            this.mIcon.setVisibility(VISIBLE);
        } else {
            this.mText.setVisibility(VISIBLE);
            this.mIcon.setVisibility(GONE);
        }

        mIsError = isError;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A 0 spec is UNSPECIFIED, so the text measures to its natural size, while the view itself
        // takes the full size offered.
        mText.measure(0, 0);
        ViewUtils.setSquareSize(mIcon, mIconMargin);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (mIsError) {
            // In error mode the icon and the text are centered together as one row, with the text
            // to the right of the icon. For example, a width of 300, text of 100 and an icon of 32
            // put the icon at 84 and the text at 116.
            ViewUtils.layoutAt(mText, (width - mText.getMeasuredWidth() - mIcon.getMeasuredWidth()) / 2 + mIcon.getMeasuredWidth(), (height - mText.getMeasuredHeight()) /2);
        } else {
            ViewUtils.layoutAt(mText, (width - mText.getMeasuredWidth()) / 2, (height - mText.getMeasuredHeight()) /2);
        }

        if (mIsError && !mNeedErrText) {
            ViewUtils.centerOn(mIcon, this);

        } else {
            // Places the icon at the left end of the centered icon-and-text row. Outside error
            // mode the icon is GONE, so this position never shows.
            ViewUtils.layoutAt(mIcon, (width - mText.getMeasuredWidth() - mIcon.getMeasuredWidth()) / 2, (height - mIcon.getMeasuredHeight()) /2);
        }

    }
}
