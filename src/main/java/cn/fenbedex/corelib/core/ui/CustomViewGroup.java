package cn.fenbedex.corelib.core.ui;

import android.content.Context;

/** A {@link BaseViewGroup} for composite form views built in code. */
public class CustomViewGroup extends BaseViewGroup {
    public CustomViewGroup(Context context) {
        super(context);
    }
}
