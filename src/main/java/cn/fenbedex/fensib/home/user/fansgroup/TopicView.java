/*
 * Draws one topic as a rounded, colored chip with its name in white 11dp text, and opens that
 * topic's group ranking page when tapped. The model bound in onModelChanged drives the background
 * color, the measured width and the drawn text, so a model must be bound before the view is
 * measured or drawn.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.utils.TextMeasureUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import unnamed.Analytics;
import unnamed.TopicItem;
import unnamed.ViewUtils;

class TopicView extends WaBaseRecycleItem<TopicItem> {
    private TopicItem mTopicModel;

    private Paint mTextPaint = new Paint();

    public TopicView(Context context) {
        super(context);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(ViewUtils.dpToPx(11));
        mTextPaint.setColor(Color.WHITE);
        setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemModel, View clickedView) {
                // The click does nothing when no model is bound yet, but the analytics event below
                // is still tracked.
                if (mTopicModel != null) {
                    final WaFansGroupPage.GroupListResult result = new WaFansGroupPage.GroupListResult();
                    result.title = mTopicModel.name;
                    result.pageNum = 0;
                    // The topic id travels in pageSize, and the int cast keeps only its low 32
                    // bits.
                    result.pageSize = (int) mTopicModel.id;
                    // The page is created and shown inside a task posted to AppUiManager, not
                    // directly in the click handler.
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void execute() {
                            FansGroupRankHeaderView page = new FansGroupRankHeaderView(TopicView.this.getContext(), result);
                            AppUiManager.getInstance().showView(page);
                        }
                    });
                }
                Analytics.getInstance().track(TopicView.this.getContext(), "group_label_click");
            }
        });
    }

    @Override
    protected void onModelChanged(TopicItem data) {
        mTopicModel = data;
        // Clears the will-not-draw flag so that onDraw runs and paints the name.
        setWillNotDraw(false);
        updateBgColor();
    }

    public void updateBgColor() {
        setBgColor(mTopicModel.color);
    }

    public void setBgColor(int bgColor) {
        // Eight equal radii, an x and y pair for each of the four corners, with no inner cutout.
        int radius = ViewUtils.dpToPx(20);
        RoundRectShape roundShape = new RoundRectShape(
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                null,
                null
        );
        ShapeDrawable drawable = new ShapeDrawable(roundShape);
        drawable.getPaint().setColor(bgColor);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        setBackground(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is 10dp of padding on each side plus the text width, and height is a fixed 28dp;
        // for example, at 3px per dp a 60px name gives 30 * 2 + 60 = 120 by 84 pixels.
        setMeasuredDimension(ViewUtils.dpToPx(10) * 2 + TextMeasureUtils.measureTextWidth(mTextPaint, mTopicModel.name), ViewUtils.dpToPx(28));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts the text after the 10dp left padding, with its baseline centered in the 28dp
        // height.
        canvas.drawText(mTopicModel.name, ViewUtils.dpToPx(10), TextMeasureUtils.getCenteredBaseline(ViewUtils.dpToPx(28), mTextPaint), mTextPaint);
    }
}
