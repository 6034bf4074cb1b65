package cn.fenbedex.corelib.core.ui;

import android.content.Context;

/** A list or card item built in code; it measures and places its children like {@link BaseViewGroup}. */
public class BaseItemView extends BaseViewGroup {
    public BaseItemView(Context context) {
        super(context);
    }
}
