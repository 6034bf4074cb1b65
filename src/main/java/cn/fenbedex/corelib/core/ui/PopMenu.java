/*
 * Lays its child items out as a grid of equal cells inside a small padding and paints a rounded
 * translucent background behind them. columns() derives the column count from colNum, maxColumn
 * and the child count; onMeasure and onLayout both use it, so setColNum and setMaxColumn request a
 * new layout. Each item added through addItem reports its current position and id through
 * performItemClick.
 */
package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A popup menu of items (any views, usually {@link PopMenuItem}s) in a grid: {@code colNum}
 * columns (all items in one row when unset), at most {@code maxColumn}. Clicking an item reports
 * its position and id and closes the menu. It draws a dark rounded background.
 */
public class PopMenu extends BasePopupView {
    public interface OnItemClickListener extends BasePopupView.OnPopMenuClickListener {
    }

    private int colNum;
    /**
     * A value of 0 or less removes the cap, leaving colNum or the child count in charge.
     */
    private int maxColumn = 4;
    private final int padding;
    private final int radius;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();

    public PopMenu(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this the background would never be painted.
        setWillNotDraw(false);
        padding = UiUtils.dpToPx(context, 4);
        radius = UiUtils.dpToPx(context, 4);
        backgroundPaint.setColor(0xE6222222);
        setPadding(padding, padding, padding, padding);
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
        requestLayout();
    }

    public void setMaxColumn(int maxColumn) {
        this.maxColumn = maxColumn;
        requestLayout();
    }

    public void addItem(final View item) {
        addView(item);
        item.setClickable(true);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(indexOfChild(v), v.getId());
            }
        });
    }

    /**
     * With 6 items, colNum 0 and maxColumn 4 this gives min(6, 4) = 4 columns; with no items it
     * gives 1, so the divisions by cols never see zero.
     */
    private int columns() {
        int count = Math.max(1, getChildCount());
        int cols = colNum > 0 ? colNum : count;
        if (maxColumn > 0) {
            cols = Math.min(cols, maxColumn);
        }
        return Math.max(1, cols);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellW = 0;
        int cellH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cellW = Math.max(cellW, child.getMeasuredWidth());
            cellH = Math.max(cellH, child.getMeasuredHeight());
        }
        int cols = columns();
        // Rounds up: 6 items in 4 columns make (6 + 3) / 4 = 2 rows; no items make 0 rows, leaving
        // only the padding as height.
        int rows = (getChildCount() + cols - 1) / cols;
        int width = cellW * cols + getPaddingLeft() + getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            // Under a bounded spec the cells shrink to fit: widest item 100, 4 columns and 4 px
            // padding on each side want 408 px; offered 300, each cell becomes (300 - 8) / 4 = 73.
            cellW = (width - getPaddingLeft() - getPaddingRight()) / cols;
        }
        for (int i = 0; i < getChildCount(); i++) {
            UiUtils.measureExactly(getChildAt(i), cellW, cellH);
        }
        setMeasuredDimension(width, cellH * rows + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = getPaddingLeft() + (i % cols) * child.getMeasuredWidth();
            int y = getPaddingTop() + (i / cols) * child.getMeasuredHeight();
            UiUtils.layoutAt(child, x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
    }
}
