/*
 * Shows a row of page dots for the emoticon pager, one of them lit, and reports taps on a dot back
 * to a listener. setCount must run first. It rebuilds the dots and the views list, lights the
 * first dot, then attaches tap handlers through bindClickListeners and bindClick, each of which
 * passes its dot's index to the PositionListener. As the pager moves, moveSelection swaps the lit
 * drawable from one dot to another, reading the same views list. Dot size and spacing are
 * converted from dp once in the constructor and reused for every dot.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import cn.fenbedex.fensib.R;
import unnamed.ViewUtils;

public class EmoticonDotIndicator extends LinearLayout {
    /**
     * spacing and iconSize hold the pixel values of spacingDp and iconSizeDp, computed once in the
     * constructor, so changing the dp fields later does not resize any dots.
     */
    private int spacing;
    private int iconSize;

    /**
     * Dots in display order, each index matching a pager position; null until setCount runs, and
     * replaced with a new list on every call.
     */
    public ArrayList<View> views;
    private int iconSizeDp = 20;
    private int spacingDp = 5;


    private Context context;
    /**
     * The tap handlers made by bindClick call this directly, so it must be set before a dot is
     * tapped.
     */
    private PositionListener positionListener;

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public EmoticonDotIndicator(Context context) {
        this(context, null);
    }

    public EmoticonDotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonDotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        iconSize = ViewUtils.dpToPx(iconSizeDp);
        spacing = ViewUtils.dpToPx(spacingDp);
    }

    public void setCount(int count) {
        // A fresh list plus removeAllViews keeps views and the child views in step, so calling
        // setCount again replaces the dots instead of adding to them.
        views = new ArrayList<>();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(context);
            // Padding of 5dp on each side of a 20dp box leaves a content area of about 10dp for
            // the drawable.
            view.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
            LayoutParams params = new LayoutParams(iconSize, iconSize);
            // Only the gaps between dots get a margin, so the row takes count*iconSize +
            // (count-1)*spacing; for 3 dots that is 3*20 + 2*5 = 70dp.
            if (i != 0)
                params.leftMargin = spacing;
            view.setLayoutParams(params);
            // Dot 0 starts lit, matching a pager shown on its first page.
            if (i == 0) {
                view.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_cursor_light));
            } else {
                view.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_cursor_gray));
            }
            views.add(view);
            this.addView(view);
        }
        bindClickListeners(count);
    }

    private void bindClickListeners(int count) {
        // Handlers are attached only for counts 2 through 13, with dot i getting position i; with
        // 0, 1 or more than 13 dots, no dot responds to taps.
        if (count == 2) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
        } else if (count == 3) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
        } else if (count == 4) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
        } else if (count == 5) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
        } else if (count == 6) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
        } else if (count == 7) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
            bindClick(views.get(6), 6);
        } else if (count == 8) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
            bindClick(views.get(6), 6);
            bindClick(views.get(7), 7);
        } else if (count == 9) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
            bindClick(views.get(6), 6);
            bindClick(views.get(7), 7);
            bindClick(views.get(8), 8);
        } else if (count == 10) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
            bindClick(views.get(6), 6);
            bindClick(views.get(7), 7);
            bindClick(views.get(8), 8);
            bindClick(views.get(9), 9);
        } else if (count == 11) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
            bindClick(views.get(6), 6);
            bindClick(views.get(7), 7);
            bindClick(views.get(8), 8);
            bindClick(views.get(9), 9);
            bindClick(views.get(10), 10);
        } else if (count == 12) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
            bindClick(views.get(6), 6);
            bindClick(views.get(7), 7);
            bindClick(views.get(8), 8);
            bindClick(views.get(9), 9);
            bindClick(views.get(10), 10);
            bindClick(views.get(11), 11);
        } else if (count == 13) {
            bindClick(views.get(0), 0);
            bindClick(views.get(1), 1);
            bindClick(views.get(2), 2);
            bindClick(views.get(3), 3);
            bindClick(views.get(4), 4);
            bindClick(views.get(5), 5);
            bindClick(views.get(6), 6);
            bindClick(views.get(7), 7);
            bindClick(views.get(8), 8);
            bindClick(views.get(9), 9);
            bindClick(views.get(10), 10);
            bindClick(views.get(11), 11);
            bindClick(views.get(12), 12);
        }
    }

    /**
     * position is final so that each anonymous handler reports its own dot's index.
     */
    private void bindClick(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                positionListener.setPosition(position);
            }
        });
    }

    /**
     * 滑动之后改变指示器值
     */
    public void moveSelection(int from, int to) {
        // A negative index, or from equal to to, turns both into 0, so dot 0 ends up lit; for
        // example, moveSelection(2, 2) grays and then lights dot 0 and leaves dot 2 as it was.
        if (from < 0 || to < 0 || to == from) {
            from = 0;
            to = 0;
        }
        // views must already be filled by setCount, and both indices must be below its size, or
        // get throws.
        ImageView fromView = (ImageView) views.get(from);
        ImageView toView = (ImageView) views.get(to);
        // Graying from before lighting to matters when both are the same dot: the lit drawable is
        // applied last and wins.
        fromView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_cursor_gray));
        toView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.indicator_cursor_light));
    }

    /**
     * EmoticonView implements this to scroll its pager; setPosition receives the zero-based index
     * of the tapped dot.
     */
    public interface PositionListener {
        void setPosition(int position);
    }
}
