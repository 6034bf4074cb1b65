package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.WaTodoListModel;
import cn.fenbedex.fensib.home.user.ugc.WaTodoListView;

import unnamed.ViewUtils;

public class WaGroupStreamCombinationTodoCard extends WaGroupStreamCombinationBasicCard {

    private WaTodoListView mContentView;
    public boolean mDidStartClick;

    public WaGroupStreamCombinationTodoCard(Context context) {
        super(context);

        setPadding(ViewUtils.dpToPxRounded(8), 0, ViewUtils.dpToPxRounded(8), 0);

        mContentView = new WaTodoListView(context);
        addView(mContentView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height = 0;
        // The list width is the card width minus both paddings; e.g. 1080 px at density 3 leaves
        // 1080 − 48 = 1032 px.
        mContentView.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
        height += mContentView.getMeasuredHeight();

        setMeasuredDimension(width, height + mGap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int h = 0;
        ViewUtils.layoutAt(mContentView, getPaddingLeft(), h);
    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);
        // Binding a new item clears the click flag, so a reused card starts without it.
        mDidStartClick = false;

        mModel = model;
        // The data model must be a WaTodoListModel, or this cast throws.
        mContentView.setModel((WaTodoListModel) mModel.getDataModel());
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }
}
