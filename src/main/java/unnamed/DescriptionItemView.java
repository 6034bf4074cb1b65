/*
 * Right-hand content of a settings row: an accent drawable at the right edge, plus either a
 * single-line text or an icon to its left. setDescText creates the TextView on first use and only
 * updates it afterwards, while setDescImage adds an ImageView. When both are set, only the text is
 * measured and laid out.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
public class DescriptionItemView extends FrameLayout {
    /**
     * These two values also give the accent's size: 15dp wide by 15dp tall.
     */
    private int paddingStart = ViewUtils.dpToPx(15);
    private int paddingTop = ViewUtils.dpToPx(15);
    private int paddingEnd = ViewUtils.dpToPx(8);
    private int iconSize = ViewUtils.dpToPx(24);

    private TextView descText;
    private View accentView;
    private ImageView descImage;

    public DescriptionItemView(@NonNull Context context) {
        super(context);
        accentView = new View(context);
        accentView.setBackgroundResource(R.drawable.accent_icon);
        addView(accentView);
    }



    /**
     * Later calls keep the same TextView and request a new layout so the changed text is measured
     * again.
     */
    public void setDescText(String descText) {
        if (this.descText == null) {
            this.descText = new TextView(getContext());
            this.descText.setText(descText);
            this.descText.setTextSize(16);
            // The text spans from x 0 to 8dp before the accent, so right gravity lines it up
            // against the accent, and long text is cut with an ellipsis at the end.
            this.descText.setGravity(Gravity.RIGHT);
            this.descText.setSingleLine();
            this.descText.setEllipsize(TextUtils.TruncateAt.END);
            addView(this.descText);
        } else {
            this.descText.setText(descText);
            this.descText.requestLayout();
        }
    }

    /**
     * Each call creates and adds a new ImageView; the field always points at the newest one.
     */
    public void setDescImage(int imageId) {
        descImage = new ImageView(getContext());
        descImage.setImageResource(imageId);
        addView(descImage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(accentView, paddingStart, paddingTop);
        if (descText != null) {
            // For example, a 200dp wide item gives 177dp for the text, ending 8dp before the
            // accent at 185dp.
            int descWidth = width - paddingStart - paddingEnd;
            descText.measure(MeasureSpec.makeMeasureSpec(descWidth, MeasureSpec.EXACTLY), 0);
        } else  if (descImage != null) {
            ViewUtils.measureExactly(descImage, iconSize, iconSize);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The accent starts 15dp from the right edge, so its 15dp width reaches exactly to the
        // edge.
        int xPos = getMeasuredWidth() - paddingStart;
        ViewUtils.alignVertically(accentView, this, xPos);

        if (descText != null) {
            ViewUtils.alignVertically(descText, this, 0);
        } else if (descImage != null) {
            // In a 200dp wide item, the 24dp icon starts at 153dp and ends at 177dp, 8dp before
            // the accent.
            int descXPos = getMeasuredWidth() - paddingEnd - paddingStart - descImage.getMeasuredWidth();
            ViewUtils.alignVertically(descImage, this, descXPos);
        }
    }
}
