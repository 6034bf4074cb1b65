package cn.fenbedex.corelib.core.ui;

import android.content.Context;

/** The root layout of the secondary activities (share, short video); see {@link BaseRootLayout}. */
public class RootLayout extends BaseRootLayout {
    public RootLayout(Context context, boolean immersive) {
        super(context, immersive);
    }
}
