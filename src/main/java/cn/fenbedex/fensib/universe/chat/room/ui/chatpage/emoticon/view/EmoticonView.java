/*
 * Shows the emoji picker as swipeable pages of emoji grids with a row of dots beneath them.
 * populatePages reads the keys of EmojiResources.getEmojiMap(1), splits them into pages of 20,
 * builds a 7-column GridView for each page and sets the dot count to the page count. Swiping fires
 * onPageSelected, which moves the lit dot from the last page to the new one. Tapping a dot comes
 * back through setPosition, which scrolls the pager, and that scroll in turn fires onPageSelected.
 * Taps on an emoji go to the click listener from EmojiInputHelper.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.EmojiInputHelper;
import unnamed.EmojiResources;
import unnamed.EmoticonGridAdapter;
import unnamed.GridPagerAdapter;
import unnamed.ViewUtils;

public class EmoticonView extends FrameLayout implements EmoticonDotIndicator.PositionListener {
    public EmoticonDotIndicator indicator;
    private ViewPager pager;

    public EmoticonView(@NonNull Context context) {
        super(context);
        pager = new ViewPager(context);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the dot that setCount lights first; it becomes the from
            // argument of the next moveSelection.
            int lastPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.moveSelection(lastPosition, position);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        addView(pager);
        indicator = new EmoticonDotIndicator(context);
        addView(indicator);
        indicator.setPositionListener(this);
        // Runs after the indicator is created, since populatePages calls indicator.setCount.
        populatePages();
    }

    private void populatePages() {
        int w = ViewUtils.getScreenWidth();
        int spacing = ViewUtils.dpToPx(12);
        // Seven columns need six gaps plus left and right padding, eight spacings in all; with a
        // 1080px screen and a spacing of 36px, itemWidth is (1080 - 288) / 7 = 113 after integer
        // division.
        int itemWidth = (w - 8 * spacing) / 7;
        // Three rows of square cells, plus one spacing each of top and bottom padding and two row
        // gaps of two spacings each, six spacings in all; with the numbers above, 3*113 + 6*36 =
        // 555px.
        int itemHeight = itemWidth * 3 + spacing * 6;
        List<GridView> pages = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        // 20 emoticons per page
        for (String num : EmojiResources.getEmojiMap(1).keySet()) {
            numbers.add(num);
            // Seven columns by three rows give 21 cells, and 20 of them are filled on each full
            // page.
            if (numbers.size() == 20) {
                pages.add(createPage(numbers, w, spacing, itemWidth, itemHeight));
                numbers = new ArrayList<>();
            }
        }
        // Leftover keys go on a final partial page; 45 keys give pages of 20, 20 and 5, while 40
        // keys give exactly two pages and no empty one.
        if (numbers.size() > 0) {
            pages.add(createPage(numbers, w, spacing, itemWidth, itemHeight));
        }
        // The dot count and the adapter come from the same pages list, so dot i always matches
        // page i.
        indicator.setCount(pages.size());
        GridPagerAdapter pagerAdapter = new GridPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                w,
                itemHeight
        );
        pager.setLayoutParams(params);
    }

    private GridView createPage(List<String> numbers, int w, int spacing, int itemWidth, int itemHeight) {
        GridView gridView = new GridView(getContext());
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(7);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        gridView.setHorizontalSpacing(spacing);
        // The row gap is two spacings, which is why itemHeight counts six spacings rather than
        // four.
        gridView.setVerticalSpacing(spacing * 2);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(
                w,
                itemHeight
        ));
        gridView.setAdapter(new EmoticonGridAdapter(getContext(), numbers, itemWidth, 1));
        gridView.setOnItemClickListener(EmojiInputHelper.getInstance().getItemClickListener(1));
        return gridView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The pager height here is a fixed 190dp, independent of the itemHeight computed in
        // populatePages.
        ViewUtils.measureExactly(pager, width, ViewUtils.dpToPx(190));
        // AT_MOST lets the indicator be narrower than this view so onLayout can center it; its
        // height is exactly 30dp.
        indicator.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(30), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The indicator is laid out first because the pager's position on the next line reads
        // indicator.getTop().
        ViewUtils.layoutAt(indicator, (getMeasuredWidth() - indicator.getMeasuredWidth()) / 2, getMeasuredHeight() - indicator.getMeasuredHeight());
        // Centers the pager vertically in the space above the indicator; if the pager is taller
        // than that space, the offset goes negative and the pager starts above this view's top.
        ViewUtils.layoutAt(pager, 0, (indicator.getTop() - pager.getMeasuredHeight()) / 2);
    }

    @Override
    public void setPosition(int position) {
        // Called when a dot is tapped; the indicator is updated afterwards by onPageSelected, not
        // here.
        pager.setCurrentItem(position, true);
    }
}
