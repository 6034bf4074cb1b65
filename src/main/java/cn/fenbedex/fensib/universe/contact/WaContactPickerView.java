/*
 * Full-screen contact picker: a title bar with a fixed title above a ContactView built with select
 * mode off, which fills the remaining height. setUserClickListener reaches through the ContactView
 * to its contact recycler view, so a tapped contact is passed to the caller's listener.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import unnamed.SimpleTitleBar;
import unnamed.ViewUtils;

public class WaContactPickerView extends FrameLayout {

    private ContactView mContactView;

    private SimpleTitleBar mTitleBar;

    public WaContactPickerView(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xffffffff);

        mTitleBar = new SimpleTitleBar(context);
        mTitleBar.setTitle("选择联系人");
        addView(mTitleBar);

        mContactView = new ContactView(context, false);
        addView(mContactView);
    }

    public void setUserClickListener(OnContactClickListener listener) {
        mContactView.getBaseContactView().getContactRecycleView().setItemClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 lets the title bar choose its own height, and the contact view gets
        // exactly the rest.
        mTitleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(mContactView, width, height - mTitleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mTitleBar, 0, 0);
        ViewUtils.layoutAt(mContactView, 0, mTitleBar.getBottom());
    }
}
