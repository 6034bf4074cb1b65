/*
 * Row showing one tag from a WaTagListModel as "# name", with a SearchResultView placed right
 * after the text. Binding goes through onModelChanged into setTagListModel, which stores the model
 * that later clicks read. A tap builds a TagObject with the "#" prefix and the tag text, hands it
 * to the static listener shared by all instances, then asks AppUiManager to go back. The row
 * height is fixed at 40dp.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaTagListModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ClickGuard;
import unnamed.TagObject;
import unnamed.ViewUtils;

public class WaTagItemView extends WaBaseRecycleItem<WaTagListModel> {

    private WaTagListModel mTagListModel;

    /**
     * Static, so the last listener set by any instance serves every row; it must be set before any
     * row is tapped.
     */
    private static TagClickListener mTagListener;

    public void setOnTagListener(TagClickListener listener) {
        this.mTagListener = listener;
    }

    private TextView mTagTitleView;
    private SearchResultView mTagView;

    public WaTagItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xFFFFFFFF);

        mPaddingTop =  ViewUtils.dpToPx(20);
        mPaddingX =  ViewUtils.dpToPx(12);
        mPaddingRight = ViewUtils.dpToPx(12);

        mTagTitleView = new TextView(context);
        mTagTitleView.setTextSize(16.0f);
        mTagTitleView.setTextColor(0xFF424242);
        mTagTitleView.setSingleLine();
        mTagTitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTagTitleView);


        mTagView = new SearchResultView(context);
        addView(mTagView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click needs a bound model; the text carries no "#", because only the prefix
                // field holds it.
                TagObject object = new TagObject();
                object.setPrefix("#");
                object.setText(mTagListModel.getDisplay());
                mTagListener.onTagClick(object);

                AppUiManager.getInstance().handleBack();
            }
        });
    }

    @Override
    protected void onModelChanged(WaTagListModel model) {
        setTagListModel(model);
    }

    /**
     * Needs a bound model; it rewrites the title as "# name" only when the name contains the given
     * text, and otherwise leaves the title unchanged.
     */
    public  void updateTagKeyWordsFontColor(String text) {

        if (mTagListModel.getDisplay().contains(text)) {
            mTagTitleView.setText("# " + mTagListModel.getDisplay());
            mTagTitleView.requestLayout();
        }
    }


    public void setTagListModel(WaTagListModel userInfoModel) {
        mTagListModel = userInfoModel;

        mTagTitleView.setText("# "+ userInfoModel.getDisplay());
        mTagTitleView.requestLayout();

        if (ClickGuard.isGuarded(getContext())) {
            return;
        }
    }

    protected int mPaddingTop;

    protected int mPaddingX;
    protected int mPaddingRight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        mTagTitleView.measure(0, 0);
        mTagView.measure(0, 0);

        // The title may take at most the width left after the icon, both side paddings and the
        // default padding.
        int nameWidth = width - mTagView.getMeasuredWidth() - mPaddingX * 2 - ViewUtils.getDefaultPadding();

        mTagTitleView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.AT_MOST), 0);

        setMeasuredDimension(width, mPaddingTop * 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = ViewUtils.getDefaultPadding();

        x += mPaddingX;

        // The title starts at the default padding plus mPaddingX and is centred vertically.
        ViewUtils.alignVertically(mTagTitleView, this, x);

        // The icon begins at the title's right edge, so it follows the text directly whatever the
        // text's length.
        x = mTagTitleView.getRight();

        ViewUtils.alignVertically(mTagView, this, x);
    }
}
