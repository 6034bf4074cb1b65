/*
 * TextView with chainable setters for text, color, size, weight, gravity, background, padding and
 * taps. It uses the same child scheme as FluentImageView: queued child views are measured with
 * this view's specs, placed at its top-left corner by layoutAt, and then dropped from the queue.
 * backgroundColorOf and cornerRadiusOf share one lazily created GradientDrawable. withLine
 * configures linePaint and sets a flag that onDraw reads to draw a horizontal line after the text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fluent Java-based builder for creating views programmatically.
 * Reduces boilerplate by allowing you to chain method calls:
 *
 * new FluentTextView(this)
 *     .setLabel("Hello World")
 *     .textColor(Color.GREEN)
 *     .fontSize(48)
 *     .boldWeight(700)
 *     .backgroundColorOf(Color.BLACK)
 *     .centerVertical()
 *     .attachTo(myGroup);
 */
public class FluentTextView extends TextView {
    private GradientDrawable background;
    /**
     * onDraw reads hasTopLine and hasBottomLine. Within this class only withLine changes any of
     * the four flags, and it sets hasBottomLine.
     */
    private boolean hasStartFlag = false;
    private boolean hasTopLine = false;
    private boolean hasEndFlag = false;
    private boolean hasBottomLine = false;

    private ArrayList<FluentImageView> childImages = new ArrayList<FluentImageView>();
    private ArrayList<FluentTextView> childTexts = new ArrayList<FluentTextView>();
    /**
     * A single paint is used for both the top and bottom lines, so they always share the stroke
     * width and color that withLine sets.
     */
    private Paint linePaint = new Paint();

    public FluentTextView(Context context) {
        super(context);
    }

    public FluentTextView setLabel(String text) {
        setText(text);
        return this;
    }

    public FluentTextView setLabelSequence(CharSequence charSequence) {
        setText(charSequence);
        return this;
    }

    public FluentTextView textColor(int color) {
        setTextColor(color);
        return this;
    }

    /**
     * setTextSize(float) interprets the number in scaled pixels (sp).
     */
    public FluentTextView fontSize(int dp) {
        setTextSize(dp);
        return this;
    }

    public FluentTextView boldWeight(int weight) {
        // Only weights above 500 turn on fake bold. Lower values leave the paint as it is, so
        // boldWeight(700) followed by boldWeight(400) stays bold.
        if (weight > 500) {
            getPaint().setFakeBoldText(true);
        }
        return this;
    }

    public FluentTextView gravityOf(int gravity) {
        setGravity(gravity);
        return this;
    }

    public FluentTextView centerGravity() {
        setGravity(Gravity.CENTER);
        return this;
    }

    public FluentTextView centerVertical() {
        setGravity(Gravity.CENTER_VERTICAL);
        return this;
    }

    /**
     * The action runs only if the click is not a quick repeat and ViewGuards does not reject it
     * for this context.
     */
    public FluentTextView setOnTap(final java.lang.Runnable action) {
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ViewGuards.isRepeatClick()) {
                    return;
                }

                if (ViewGuards.shouldIgnoreClick(getContext())) {
                    return;
                }
                action.run();
            }
        });
        return this;
    }

    public FluentTextView backgroundColorOf(int color) {
        if (background == null) {
            background = new GradientDrawable();
        }

        background.setColor(color);
        setBackground(background);
        return this;
    }

    public FluentTextView cornerRadiusOf(int radius) {
        if (background == null) {
            background = new GradientDrawable();
        }

        background.setCornerRadius(ViewUtils.dpToPxRounded(radius));
        setBackground(background);
        return this;
    }


    /**
     * Unlike FluentEditText.paddingEach, each side here is converted from dp to pixels before
     * setPadding.
     */
    public FluentTextView paddingDp(int left, int top, int right, int bottom) {
        setPadding(
            ViewUtils.dpToPxRounded(left),
            ViewUtils.dpToPxRounded(top),
            ViewUtils.dpToPxRounded(right),
            ViewUtils.dpToPxRounded(bottom));
        return this;
    }

    public FluentTextView attachTo(ViewGroup group) {
        group.addView(this);
        return this;
    }

    /**
     * 实现child的布局
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children get this view's specs; layoutAt clears the lists once it has placed them.
        for (FluentImageView child : childImages) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        for (FluentTextView child : childTexts) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void measureSquare(int dimPx) {
        measureExactly(dimPx, dimPx);
    }

    public void measureExactly(int widthPx, int heightPx) {
        measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightPx, MeasureSpec.EXACTLY));
    }

    /**
     * Needs a prior measure. Queued children are placed at the same left and top, and the lists
     * are then cleared, so a later call moves only this view.
     */
    public void layoutAt(int left, int top) {
        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());

        for (FluentImageView child : childImages) {
            child.layoutAt(left, top);
        }
        childImages.clear();

        for (FluentTextView child : childTexts) {
            child.layoutAt(left, top);
        }
        childTexts.clear();
    }

    public FluentTextView withLine(int width, int color) {
        // Clearing the will-not-draw flag makes sure onDraw is called, so the line gets painted.
        setWillNotDraw(false);
        // The width argument is in dp and is converted to a pixel stroke width.
        linePaint.setStrokeWidth(ViewUtils.dpToPxRounded(width));
        linePaint.setColor(color);
        hasBottomLine = true;
        // postInvalidate schedules a redraw and may also be called from a thread other than the UI
        // thread.
        postInvalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasTopLine) {
            float topLineY = 0;
            canvas.drawLine(0, topLineY, getMeasuredWidth(), topLineY, linePaint);
        }

        if (hasBottomLine) {
            // The line sits one dp (rounded to pixels) above the bottom edge. For example, if
            // dpToPxRounded(1) returned 2 and the height were 100, it would be drawn at y = 98.
            float bottomLineY = getMeasuredHeight() - ViewUtils.dpToPxRounded(1);
            canvas.drawLine(0, bottomLineY, getMeasuredWidth(), bottomLineY, linePaint);
        }
    }
}
