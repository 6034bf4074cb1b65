/*
 * Lays out a bar with a title on the left and three count tabs after it, for comments, likes and
 * shares, each tab an icon above a count label. setModel copies the comment and like counts and
 * their selection from a chat item's header into the tabs; it never updates the share tab.
 * Measuring fixes each tab to an iconSize square and gives the title whatever width the tabs and
 * three paddings leave.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

public class CommentActionBar extends android.widget.FrameLayout
{
    public interface ActionClickListener
    {

    }

    class CountTab extends android.widget.FrameLayout
    {
        private IconButton icon;

        private android.widget.TextView countText;

        private int iconSize;
        private int leftMargin;
        private int topMargin;

        private int padding;
        private int iconGap;

        private String label;
        private boolean selected;

        /**
         * Shows the label alone for zero and the label plus "99+" above 99, so 150 shows "label
         * 99+". Any other value shows the label plus the number, negative values included.
         */
        public void setCount(long count)
        {
            if (count == 0)
            {
                countText.setText(label);
            }
            else if (count > 99)
            {
                countText.setText(label + " 99+");
            }
            else
            {
                countText.setText(label + " " + count);
            }
        }

        @Override
        public void setSelected(boolean selected)
        {
            // Stores the flag and notifies selectionListener if one is set. The superclass setter
            // is not called, so the View's built-in selected state does not change.
            this.selected = selected;

            if (selectionListener != null)
            {
                selectionListener.onSelectedChanged(this.selected);
            }
        }
        private SelectionListener selectionListener;

        @Override
        public boolean dispatchTouchEvent(android.view.MotionEvent event)
        {
            // Every touch that reaches the tab is passed to the icon first, in the tab's
            // coordinates, before the normal dispatch to the children.
            icon.dispatchTouchEvent(event);

            return super.dispatchTouchEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The tab is an iconSize square whatever the parent asks. The icon gets padding as
            // both width and height, and the text gets iconSize width with unbounded height.
            setMeasuredDimension(iconSize, iconSize);
            ViewUtils.measureExactly(icon, padding, padding);

            countText.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            ViewUtils.layoutAt(icon, leftMargin, topMargin);
            ViewUtils.layoutAt(countText, 0, icon.getBottom() + iconGap);
        }

        protected CountTab(Context context)
        {
            super(context);
            icon = new IconButton(context);
            addView(icon);

            countText = new TextView(context);
            addView(countText);
        }
    }

    interface SelectionListener
    {
        void onSelectedChanged(boolean selected);
    }

    private ActionClickListener actionListener;

    private CountTab commentTab;
    private CountTab likeTab;
    private CountTab shareTab;

    private TextView title;

    private int barPadding;

    private int barHeight;


    public void setModel(ChatItem item)
    {
        // Without a header nothing is updated, so the tabs keep their earlier counts and
        // selection.
        if (item.header == null)
        {
            return;
        }
        commentTab.setCount(item.header.getCommentCount());
        commentTab.setSelected(item.header.isCommentSelected());
        likeTab.setCount(item.header.getLikeCount());
        likeTab.setSelected(item.header.isLikeSelected());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, barHeight);

        commentTab.measure(0, 0);
        likeTab.measure(0, 0);
        shareTab.measure(0, 0);


        // The tabs ignore their spec and report iconSize. With width 1080, tabs of 120 and
        // barPadding 20, the title gets 1080 - 360 - 60 = 660; the three paddings are the left
        // margin, the gap before the tabs and the right margin.
        int titleWidth = width - commentTab.getMeasuredWidth()
                - likeTab.getMeasuredWidth()
                - shareTab.getMeasuredWidth()
                - 3 * barPadding;


        title.measure(android.view.View.MeasureSpec.makeMeasureSpec(titleWidth, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(barHeight  - barPadding * 2, android.view.View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // count is a running x position. The title starts at barPadding, and the tabs start at
        // barPadding + title width + barPadding and touch each other. In the example above they
        // start at 700, 820 and 940 and end at 1060, which leaves barPadding on the right.
        int count = barPadding;

        ViewUtils.layoutAt(title, count, barPadding);

        count += title.getMeasuredWidth() + barPadding;
        ViewUtils.layoutAt(commentTab, count, 0);

        count += commentTab.getMeasuredWidth();
        ViewUtils.layoutAt(likeTab, count, 0);

        count += likeTab.getMeasuredWidth();
        ViewUtils.layoutAt(shareTab, count, 0);
    }

    public void setActionClickListener(ActionClickListener listener)
    {
        actionListener = listener;
    }

    protected CommentActionBar(Context context)
    {
        super(context);
        title = new TextView(context);
        addView(title);

        commentTab = new CountTab(context);
        addView(commentTab);

        likeTab = new CountTab(context);
        addView(likeTab);

        shareTab = new CountTab(context);
        addView(shareTab);
    }
}
