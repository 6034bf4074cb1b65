/*
 * Renders a link preview card: a cover image, up to two lines of title, an optional price range
 * parsed from json, and a source row with an icon button in the bottom-right corner. Tapping the
 * card opens the link's url through AppUiManager, while the icon button passes the original text
 * to ClickGuard.copyText. onMeasure and onLayout walk the same rows with the same SpacingLayout
 * margins, so a row added to one must be added to the other.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaLinkModel;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.R;
/**
 * 拓展：文字消息的 website 信息卡片 View
 */

public class LinkCardView extends FrameLayout {

    /**
     * Content width; the card is 8dp wider on each side.
     */
    private int cardWidth = ViewUtils.dpToPx(246);  //卡片宽
    private int imageHeight = ViewUtils.dpToPx(158);    // 图片高
    private int padding = ViewUtils.dpToPx(8);  // 卡片padding为8dp
    private int iconSize = ViewUtils.dpToPx(32);    // 外链图标大小

    private ImageView coverImage;
    private TextView titleView;
    private PriceRangeView priceView;       //现价
    private SourceInfoView sourceView;
    private IconButton openButton;

    /**
     * Holds extra top and bottom margins per child; the same margins feed the height in onMeasure
     * and the positions in onLayout.
     */
    private SpacingLayout layoutHelper;

    public LinkCardView(@NonNull Context context) {
        super(context);

        coverImage = new ImageView(context);
        addView(coverImage);

        titleView = new TextView(context);
        titleView.setTextSize(13);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        priceView = new PriceRangeView(context);
        addView(priceView);

        sourceView = new SourceInfoView(context);
        addView(sourceView);

        openButton = new IconButton(context);
        openButton.setImageResource(R.drawable.article_link_icon);
        openButton.setIconSize(16);
        addView(openButton);

        layoutHelper = new SpacingLayout();
        int p = ViewUtils.dpToPx(8);
        layoutHelper.setTopMargin(titleView, p);
        layoutHelper.setBottomMargin(titleView, p);
        layoutHelper.setBottomMargin(priceView, p);
        layoutHelper.setTopMargin(sourceView, p);
    }

    public void setLinkItemModel(final WaLinkModel link) {
        // A null model leaves the previous content and click listeners in place.
        if (link == null)
            return;

        setPrice(link.mData);

        ImageLoadUtil.loadImageDefault(coverImage, link.mCoverImg);

        titleView.setText(link.mTitle);
        sourceView.setSource(link.mSourceIcon, link.mSourceName);

        this.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                AppUiManager.getInstance().showWebPage(getContext(), link.mUrl);
            }
        });

        openButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                ClickGuard.copyText(getContext(), "link", link.mOriginalText);
            }
        });
    }

    private void setPrice(String priceJson) {   //商品现价

        // The price row is hidden when the json is empty or invalid, and shown again when a
        // valid price is set.
        if (ClickGuard.isEmpty(priceJson))
            priceView.setVisibility(GONE);
        else {
            try {
                JSONObject priceObject = new JSONObject(priceJson);
                // Both keys are read as longs and widened to float; a missing or non-numeric key
                // throws JSONException and hides the row. E.g. {"priceL":1999,"priceH":2999}
                // passes 1999f and 2999f to setPriceRange.
                float priceL = Long.valueOf(priceObject.getLong("priceL"));
                float priceH = Long.valueOf(priceObject.getLong("priceH"));
                priceView.setPriceRange(priceL, priceH);  // 现价区间
                priceView.setVisibility(VISIBLE);
            } catch (JSONException e) {
                priceView.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = cardWidth;
        // The height starts with the top padding only and no bottom padding is added; e.g. with
        // the price and source rows gone it is 8dp + 158dp + the title's outer height.
        int currentHeight = padding;

        ViewUtils.measureExactly(coverImage, cardWidth, imageHeight);
        currentHeight += coverImage.getMeasuredHeight();    // 图片高度

        ViewUtils.measureExactWidth(titleView, width);
        currentHeight += layoutHelper.getOuterHeight(titleView);

        if (priceView.getVisibility() == VISIBLE) {
            ViewUtils.measureExactWidth(priceView, width);
            currentHeight += layoutHelper.getOuterHeight(priceView);
        }

        if (sourceView.getVisibility() == VISIBLE) {
            // The source row is measured at the full card width including both paddings, to match
            // its layout at x = 0.
            ViewUtils.measureExactWidth(sourceView, width + padding * 2);
            // The open button is measured only together with the source row.
            ViewUtils.measureExactly(openButton, iconSize, iconSize);
            currentHeight += layoutHelper.getOuterHeight(sourceView);
        }

        setMeasuredDimension(width + padding * 2, currentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = padding;
        int x = padding;

        ViewUtils.layoutAt(coverImage, x, y);         // 封面图
        y += coverImage.getMeasuredHeight();

        // The title's top margin is applied inside its slot, and y then advances by its full outer
        // height, as in onMeasure.
        ViewUtils.layoutAt(titleView, x, y + layoutHelper.getTopMargin(titleView));
        y += layoutHelper.getOuterHeight(titleView);     // 标题

        if (priceView.getVisibility() == VISIBLE) {
            // Only a bottom margin is set for the price row, so it is placed at y directly.
            ViewUtils.layoutAt(priceView, x, y);
            y += layoutHelper.getOuterHeight(priceView);     // 现价（区间）
        }

        if (sourceView.getVisibility() == VISIBLE) {
            y += layoutHelper.getTopMargin(sourceView);
            ViewUtils.layoutAt(sourceView, 0, y);
            // The button is pinned to the card's bottom-right corner, not to the source row's
            // position.
            ViewUtils.layoutAt(openButton, this.getMeasuredWidth() - openButton.getMeasuredWidth(), this.getMeasuredHeight() - openButton.getMeasuredHeight());
        }
    }
    
}
