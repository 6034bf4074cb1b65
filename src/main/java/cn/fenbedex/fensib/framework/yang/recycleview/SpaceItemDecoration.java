package cn.fenbedex.fensib.framework.yang.recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Empty space around list items. Mode 0 (the default) puts the space above every item, mode 1
 * only above the first, mode 2 only below the last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    public static final int MODE_EVERY = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_LAST = 2;

    private final int mSpace;
    private final int mMode;

    public SpaceItemDecoration(int space) {
        this(space, MODE_EVERY);
    }

    public SpaceItemDecoration(int space, int mode) {
        mSpace = space;
        mMode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (mMode == MODE_EVERY) {
            outRect.top = mSpace;
        } else if (mMode == MODE_FIRST && position == 0) {
            outRect.top = mSpace;
        } else if (mMode == MODE_LAST && position == state.getItemCount() - 1) {
            outRect.bottom = mSpace;
        }
    }
}
