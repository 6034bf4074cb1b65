/*
 * Shows topics as a scrollable, centered, wrapping grid of colored chips the user can pick.
 * setModel copies a TopicItem list into TopicContainer and splices in the children of expanded or
 * selected items; rebuild then creates one TopicChip per entry. onMeasure packs chips greedily
 * into Line rows that record height and centering offset, and onLayout places the chips from those
 * rows. A chip click toggles its item, enforces the maximum, expands children, notifies the
 * listener and sends the whole selection to UserManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.AppUiManager;

import cn.fenbedex.fensib.R;
public class TopicSelectView extends FrameLayout {
    private TopicContainer container;
    /**
     * Integer.MAX_VALUE means no limit until setMaxNum lowers it; the limit is checked on each
     * click, not against the selection at the time it is set.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * When true, chips show a check mark and switch to the selected background; when false, they
     * show plain colors and grayTheme applies.
     */
    private boolean checkMode = true;
    private boolean grayTheme = false;
    private OnSelectChangedListener listener;

    private final int itemGap = ViewUtils.dpToPx(10);
    private final int rowGap = ViewUtils.dpToPx(12);
    private final int sidePadding = ViewUtils.dpToPx(16);

    /**
     * Height of the whole chip grid, not of the visible scroll area; it stays 0 until the
     * container has been measured.
     */
    public int getContentHeight() {
        return container.getMeasuredHeight();
    }

    public void setGrayTheme(boolean gray) {
        this.grayTheme = gray;
    }

    public TopicSelectView(@NonNull Context context) {
        super(context);
        ScrollView scrollView = new ScrollView(context);

        container = new TopicContainer(context);
        scrollView.addView(container);

        addView(scrollView);
    }

    public void setModel(List<TopicItem> topicItems) {
        container.setItems(topicItems);
    }

    public void setMaxNum(int maxCount) {
        this.maxCount = maxCount;
    }

    public ArrayList<TopicItem> getSelect() {
        return container.getSelected();
    }

    /**
     * Joins selected names with "|" in display order, so selecting A and B gives "A|B"; an empty
     * selection gives an empty string.
     */
    public String getTopicString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < container.getSelected().size(); i++) {
            TopicItem item = container.getSelected().get(i);
            if (sb.length() != 0) {
                sb.append("|");
            }
            sb.append(item.name);
        }

        return new String(sb);
    }

    class TopicContainer extends FrameLayout {
        private ArrayList<TopicItem> items = new ArrayList<>();
        /**
         * Rows computed by the last onMeasure and read by onLayout; rebuild and detach clear them
         * so old rows are not reused.
         */
        private ArrayList<Line> lines = new ArrayList<>();

        public TopicContainer(@NonNull Context context) {
            super(context);
        }

        /**
         * Flattens one level. Each item that is already expanded, or selected and not disabled, is
         * marked expanded and its children are inserted right after it. [A(selected, children x,
         * y), B] becomes [A, x, y, B]; the index jumps past x and y so they are not expanded
         * themselves, and length is refreshed because the list grew.
         */
        private void setItems(List<TopicItem> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }

            for (int i = 0, length = items.size(); i < length; i++) {
                TopicItem item = items.get(i);
                // 选中的项目默认展开
                if ((!item.selected || item.disabled) && !item.expanded) {
                    continue;
                }

                item.expanded = true;
                if (item.children != null && item.children.size() > 0) {
                    items.addAll(i + 1, item.children);
                    i += item.children.size();
                    length = items.size();
                }
            }

            rebuild();
        }

        /**
         * Inserts the children after the first equal entry and rebuilds, without checking whether
         * they are already listed; the click handler guards this with the expanded flag.
         */
        public void expandItem(TopicItem item) {
            int index = items.indexOf(item);

            if (item.children != null && item.children.size() > 0) {
                items.addAll(index + 1, item.children);
            }

            rebuild();
        }

        /**
         * Discards every chip and recreates the chips from items, so chip views keep no state of
         * their own; requestLayout makes onMeasure recompute the rows.
         */
        private void rebuild() {
            removeAllViews();
            lines.clear();

            for (TopicItem item : items) {
                TopicChip chip = new TopicChip(getContext());

                chip.bind(item);

                this.addView(chip);
            }

            requestLayout();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            lines.clear();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

            lines.clear();
            int lineIndex = 0;
            // Usable row width leaves out sidePadding on both sides; each chip uses its own width
            // plus itemGap.
            Line line = new Line(0, parentWidth - sidePadding * 2);
            for (int i = 0; i < getChildCount(); i++) {
                TopicChip chip = (TopicChip) getChildAt(i);
                // Passing the container's width spec caps a chip's label at the full width; the 0
                // height spec makes the chip exactly as tall as its label.
                chip.measure(widthMeasureSpec, 0);
                if (line.tryAdd(chip)) {
                    continue;
                }

                // 加入新行先
                lines.add(line);
                // The current row was full, so it was stored and the chip now tries a fresh, empty
                // row.
                line = new Line(++lineIndex, parentWidth - sidePadding * 2);

                // 加入后如果没有剩余空间
                if (line.tryAdd(chip)) {
                    continue;
                }

                // 强制放置这一个Item
                line.forceAdd(chip);
                // A chip wider than an empty row was force-added alone; that row is stored at once
                // and a new row is started for the next chip.
                lines.add(line);

                // 新建下个
                line = new Line(++lineIndex, parentWidth - sidePadding * 2);
            }

            // The last row never had a rejected chip, so finish computes its centering offset
            // here.
            line.finish();
            lines.add(line);

            // Each row adds its tallest chip plus rowGap, including after the last row; with no
            // chips the single empty row still gives a height of rowGap.
            int totalHeight = 0;
            for (Line item : lines) {
                totalHeight += item.height + rowGap;
            }

            setMeasuredDimension(parentWidth, totalHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int y = 0;
            for (Line line : lines) {
                // Offset centers the row. For a 300px row with itemGap 10 and chips of 100 and
                // 120, remaining is 300 - 110 - 130 = 60 and offset is (60 + 10) / 2 = 35, so the
                // 230px of content ends 35px from the right.
                int x = sidePadding + line.offset;
                for (TopicChip chip : line.chips) {
                    ViewUtils.layoutAt(chip, x, y);
                    x += chip.getMeasuredWidth() + itemGap;
                }

                y += line.height + rowGap;
            }
        }

        class Line {
            public int index;
            public ArrayList<TopicChip> chips;
            public int height;
            /**
             * Each added chip uses one extra itemGap here, so the real free space is remaining +
             * itemGap, which the offset formula halves.
             */
            public int remaining;
            public int offset;

            public Line(int index, int width) {
                this.index = index;
                chips = new ArrayList<>();
                remaining = width;
            }

            public boolean tryAdd(TopicChip chip) {
                int requiredWidth = chip.getMeasuredWidth() + itemGap;
                if (requiredWidth > remaining) {
                    // A rejected chip closes this row, so its centering offset is fixed at this
                    // point.
                    offset = (remaining + itemGap) / 2;
                    return false;
                }
                remaining -= requiredWidth;
                chips.add(chip);
                height = Math.max(chip.getMeasuredHeight(), height);

                return true;
            }

            /**
             * Only used for a chip that does not fit an empty row: the row is marked full and
             * indented by itemGap instead of centered.
             */
            public void forceAdd(TopicChip chip) {
                chips.add(chip);
                height = Math.max(chip.getMeasuredHeight(), height);
                remaining = 0;
                offset = itemGap;
            }

            public void finish() {
                offset = (remaining + itemGap) / 2;
            }
        }

        class TopicChip extends FrameLayout {
            private TopicItem topic;

            private int paddingH = ViewUtils.dpToPx(12);
            private int paddingV = ViewUtils.dpToPx(6);

            private TextView label;
            private View background;
            private StateListDrawable selectedBackground;
            private StateListDrawable normalBackground;
            private int textColor;

            private int minHeight = ViewUtils.dpToPx(32);
            private int inset = ViewUtils.dpToPx(14);

            public TopicChip(@NonNull Context context) {
                super(context);

                background = new View(context);
                this.addView(background);

                label = new TextView(context);
                // No left padding, because onLayout places the label paddingH in from the chip
                // edge; its own right padding gives the matching right margin inside its measured
                // width.
                label.setPadding(0, paddingV, paddingH, paddingV);
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                this.addView(label);

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a new item is refused once getSelected already holds maxCount
                        // items, while deselecting always goes through. With maxCount 3 and three
                        // selected, a fourth tap only shows the toast.
                        if (!TopicChip.this.topic.selected &&
                                (checkMode || TopicChip.this.topic.fixed) &&
                                TopicContainer.this.getSelected().size() >= maxCount) {
                            AppUiManager.getInstance().showStatusToast("不能再选更多了，记不住啊");
                            return;
                        }

                        // A fixed item is removed from items and the chips are rebuilt, so it
                        // leaves the grid and no longer appears in getSelected, even though its
                        // flag still toggles below.
                        if (topic.fixed) {
                            items.remove(topic);
                            rebuild();
                        }

                        TopicChip.this.topic.selected = !TopicChip.this.topic.selected;

                        if (listener != null) {
                            listener.onItemSelected(TopicChip.this.topic, TopicChip.this.topic.selected);
                        }
                        refresh();

                        // Expansion only goes one way: the first selection inserts the children
                        // and sets expanded, and a later deselection leaves them in place.
                        if (TopicChip.this.topic.selected && !TopicChip.this.topic.expanded) {
                            TopicChip.this.topic.expanded = true;
                            expandItem(TopicChip.this.topic);
                        }

                        ArrayList<TopicItem> selectTopic = getSelected();
                        // Sends the whole current selection, not just the change; the toast
                        // appears only when the callback receives a non-null exception.
                        UserManager.getInstance().updateFollowedTopics(selectTopic, new ExceptionCallback() {
                            @Override
                            public void onException(Exception e) {
                                if (e != null) {
                                    AppUiManager.getInstance().showStatusToast("保存失败，请稍后重试");
                                }
                            }
                        });
                    }
                });
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);

                label.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), 0);
                int layoutWidth = label.getMeasuredWidth() + paddingH;
                // Height is the larger of the label height and the spec size; TopicContainer
                // passes 0, so a chip is as tall as its label.
                int layoutHeight = Math.max(label.getMeasuredHeight(), heightSize);
                ViewUtils.measureExactly(background, layoutWidth, layoutHeight);

                setMeasuredDimension(layoutWidth, layoutHeight);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int x = paddingH;
                int y = (getMeasuredHeight() - label.getMeasuredHeight()) / 2;

                ViewUtils.layoutAt(label, x, y);
                ViewUtils.layoutAt(background, 0, 0);
            }

            protected void bind(TopicItem topic) {
                this.topic = topic;

                // Each item gets two drawables: normal is filled and outlined in the item color,
                // selected is white with an outline in that color. Both turn solid item color
                // while pressed.
                normalBackground = createBackground(16, topic.color, topic.color);
                selectedBackground = createBackground(16, Color.WHITE, topic.color);

                // Only this exact item color gets dark text; every other color gets white text.
                if (topic.color == 0xfff8f8f8) {
                    textColor = 0xff424242;
                } else {
                    textColor = 0xffffffff;
                }

                refresh();
                label.requestLayout();
            }

            private void refresh() {
                // Without check mode the text never gets a check mark; grayTheme then overrides
                // the text color and background set just above with a gray outlined pill.
                if (!checkMode) {
                    label.setText(topic.name);
                    label.setTextColor(textColor);
                    background.setBackgroundDrawable(normalBackground);

                    if (grayTheme) {
                        label.setTextColor(ViewUtils.getColorCompat(R.color.textGrayColor2));
                        GradientDrawable oval = new GradientDrawable();
                        oval.setStroke(1, 0xffcbcbcb);
                        oval.setCornerRadius(ViewUtils.dpToPx(16));
                        background.setBackground(oval);
                    }
                } else {
                    if (topic.selected) {
                        // The check mark changes the text width, so the label requests layout
                        // below and the chip is resized.
                        label.setText("✓" + topic.name);
                    } else {
                        label.setText(topic.name);
                    }

                    if (topic.selected) {
                        label.setTextColor(topic.color);
                        background.setBackgroundDrawable(selectedBackground);
                    } else {
                        label.setTextColor(textColor);
                        background.setBackgroundDrawable(normalBackground);
                    }

                    label.requestLayout();
                }
            }
        }

        /**
         * The pressed entry is added first because a StateListDrawable uses the first matching
         * entry and the empty state set matches every state. Corner radii take eight values, an x
         * and y radius per corner, each pix dp.
         */
        public StateListDrawable createBackground(int pix, int backColor, int strokeColor) {
            float[] r = new float[8];
            for (int i = 0; i < r.length; i++)
                r[i] = ViewUtils.dpToPx(pix);

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(r);
            shape.setColor(backColor);
            shape.setStroke(1, strokeColor);

            GradientDrawable shapeSelected = new GradientDrawable();
            shapeSelected.setShape(GradientDrawable.RECTANGLE);
            shapeSelected.setCornerRadii(r);
            shapeSelected.setColor(strokeColor);

            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, shapeSelected);
            background.addState(new int[0], shape);

            return background;
        }

        /**
         * Builds a new list on each call, in display order, including shown children that are
         * selected.
         */
        public ArrayList<TopicItem> getSelected() {
            ArrayList<TopicItem> result = new ArrayList<>();
            for (TopicItem item : items) {
                if (item.selected)
                    result.add(item);
            }

            return result;
        }
    }

    public void setSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectChangedListener {
        boolean onItemSelected(TopicItem item, boolean selected);
    }
}
