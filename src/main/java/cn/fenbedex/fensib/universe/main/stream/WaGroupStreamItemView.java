/*
 * Recycled list row for a GroupStreamItem: a title across the top with a 72 dp icon to its right,
 * the footer detail view beneath, and a divider along the bottom. onModelChanged copies the model
 * into these views, and onMeasure and onLayout stack them. A click opens the item's url. Without
 * one, it opens a link taken from its recommendItem, and failing that a notification detail page
 * for it.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.NotificationDetailView;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ImageLoader;
import unnamed.OnSingleClickListener;
import unnamed.ChatItem;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.TimeFormatter;
import unnamed.ViewUtils;

public class WaGroupStreamItemView extends WaBaseRecycleItem<GroupStreamItem>{
    private TextView mTitleView;
    private ImageView mIconView;
    private WaGroupStreamDetailView mDetailView;
    private View mLineView;
    private int mPadding;

    public WaGroupStreamItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        // A 16 dp inset shared by the title padding, the icon's top offset, the footer's left edge
        // and the divider's left edge.
        mPadding = ViewUtils.dp(16);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xFF090909);
        mTitleView.setTextSize(18);
        mTitleView.setMaxLines(3);
        mTitleView.setLineSpacing(ViewUtils.sp(6), 1);
        mTitleView.setPadding(mPadding, ViewUtils.dp(12), mPadding, mPadding);
        addView(mTitleView);

        mIconView = new ImageView(context);
        addView(mIconView);

        mDetailView = new WaGroupStreamDetailView(context);
        addView(mDetailView);

        mLineView = new View(context);
        mLineView.setBackgroundColor(ThemeColors.getDividerColor());
        addView(mLineView);

        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A non-empty url takes priority and opens as a card with the model attached.
                if (!StringUtils.isEmpty(((GroupStreamItem) mModel).url)) {
                    AppUiManager.getInstance().showCardWithObject(((GroupStreamItem) mModel).url, mModel);
                } else {
                    ChatItem recommendItem = ((GroupStreamItem) mModel).recommendItem;
                    // Any failure along this chain lands in the catch and falls through to the
                    // detail page: a null recommendItem or content, no first item, or a data model
                    // that is not a FireworksItem.
                    try {
                        FireworksItem dataModel = (FireworksItem) recommendItem.content.items.get(0).getDataModel();
                        String content = dataModel.url;
                        // Only a non-empty link returns early; an empty link also falls through to
                        // the detail page.
                        if (!StringUtils.isEmpty(content)) {
                            AppUiManager.getInstance().showCardWithObject(content, mModel);
                            return;
                        }
                    } catch (Exception e) {
                        // no usable link, fall back to the detail page
                    }
                    NotificationDetailView detailView = new NotificationDetailView(getContext(), recommendItem);
                    AppUiManager.getInstance().showViewWithListener(detailView, null);
                }
            }
        });
    }

    @Override
    protected void onModelChanged(GroupStreamItem s) {
        mTitleView.setText(s.title);
        mTitleView.requestLayout();
        ImageLoader.load(mIconView, s.iconUrl);
        // The subtitle goes into the footer's title slot; the footer hides the tag when it is
        // empty.
        mDetailView.setTexts(s.subtitle, s.tag);
        // A zero time shows the fixed label instead of being formatted; any other value goes
        // through TimeFormatter.
        if (s.time == 0) {
            mDetailView.timeView.setText("刚刚");
        } else {
            mDetailView.timeView.setText(TimeFormatter.format(s.time, true));
        }
        // Each footer child is asked to re-layout, because the time text was set directly instead
        // of through setTexts.
        mDetailView.tagView.requestLayout();
        mDetailView.titleView.requestLayout();
        mDetailView.timeView.requestLayout();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The icon is measured first because both the title width and the footer width subtract
        // it.
        ViewUtils.measureSquare(mIconView, ViewUtils.dp(72));
        // At 3x density with width 1080, the icon is 216 px and the padding 48 px, so the title is
        // exactly 1080 - 216 - 48 = 816 px and the footer at most 1080 - 96 - 216 = 768 px.
        mTitleView.measure(MeasureSpec.makeMeasureSpec(width - mIconView.getMeasuredWidth() - mPadding, MeasureSpec.EXACTLY), 0);
        mDetailView.measure(MeasureSpec.makeMeasureSpec(width - mPadding * 2 - mIconView.getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
        ViewUtils.measureExactly(mLineView, width - mPadding, ViewUtils.dp(0.5f));
        // Height sums title, footer and one padding; the icon's height is not part of it.
        setMeasuredDimension(width, mTitleView.getMeasuredHeight() + mDetailView.getMeasuredHeight() + mPadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mTitleView, 0, 0);
        // The icon sits at the title's right edge, one inset down from the top.
        ViewUtils.layoutAt(mIconView, mTitleView.getRight(), mPadding);
        ViewUtils.layoutAt(mDetailView, mPadding, mTitleView.getBottom());
        // The divider is bottom-aligned and runs from the left inset to the right edge, since its
        // width is width minus one inset.
        ViewUtils.layoutAt(mLineView, mPadding, getMeasuredHeight() - mLineView.getMeasuredHeight());
    }
}
