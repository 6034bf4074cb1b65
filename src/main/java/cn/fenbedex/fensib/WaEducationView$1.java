package cn.fenbedex.fensib;

import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;

/**
 * Listener for pager position changes that keeps the indicator in step with the current page.
 */
class WaEducationView$1 implements ValueResultCallback<Integer> {
    WaEducationView view;

    WaEducationView$1(WaEducationView view) {
        this.view = view;
    }

    @Override
    public void onResult(Integer position) {
        // Position 2 is the last page. There the indicator is GONE, so the parent also skips
        // measuring and laying it out.
        if (position.intValue() == 2) {
            this.view.indicationPoints.setVisibility(View.GONE);
        } else {
            this.view.indicationPoints.setVisibility(View.VISIBLE);
            this.view.indicationPoints.setSelected(position.intValue());
        }
    }
}
