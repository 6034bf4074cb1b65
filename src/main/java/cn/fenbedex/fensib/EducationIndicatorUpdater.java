package cn.fenbedex.fensib;

import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;

/**
 * Listener for pager position changes that keeps the indicator in step with the current page.
 */
class EducationIndicatorUpdater implements ValueResultCallback<Integer> {
    WaEducationView view;

    EducationIndicatorUpdater(WaEducationView view) {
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
