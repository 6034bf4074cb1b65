/*
 * Wraps a WaRecycleView in a SwipeRefreshLayout to give the list pull-to-refresh. The list is
 * added as a child at construction.
 */
package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import cn.fenbedex.corelib.core.WaINoProGuard;

public class WaPullRecycleView extends SwipeRefreshLayout implements WaINoProGuard{

    public WaRecycleView mRecycleView;
    public WaPullRecycleView(@NonNull Context context,WaRecycleView recycleView) {
        super(context);
        mRecycleView = recycleView;
        // A null list leaves the layout with no child.
        if(mRecycleView != null){
            addView(mRecycleView);
        }
    }
}
