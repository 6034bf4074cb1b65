/*
 * Header row that shows a single bold 16sp title with 16dp padding on three sides. It ignores its
 * model, takes the full width it is given and sizes its height to the title.
 */
package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.corelib.core.ui.UiUtils;

public class WaRecycleHeaderItem extends WaBaseRecycleItem implements WaINoProGuard {

    public WaRecycleHeaderItem(Context context) {
        this(context,"");
    }

    public WaRecycleHeaderItem(@NonNull Context context, String headerTitle) {
        super(context);
        mTextView = new TextView(context);
        mTextView.setTextSize(16);
        mTextView.setText(headerTitle);
        mTextView.setTextColor(0xFF212121);
        // There is no bottom padding, so the next row sits directly under the text.
        int paddings = UiUtils.dpToPx(context,16);
        mTextView.setPadding(paddings,paddings,paddings,0);
        mTextView.getPaint().setFakeBoldText(true);
        addView(mTextView);
    }

    /**
     * The title changes only through the constructor or setTitle.
     */
    @Override
    protected void onModelChanged(Object model) {

    }
    TextView mTextView;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // A height spec of 0 is UNSPECIFIED, so the text takes its natural height. That height
        // becomes this view's height whatever the parent's height spec is.
        mTextView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                0);
        setMeasuredDimension(w, mTextView.getMeasuredHeight());
    }

    public void setTitle(String headerTitle){
        mTextView.setText(headerTitle);
    }
}
