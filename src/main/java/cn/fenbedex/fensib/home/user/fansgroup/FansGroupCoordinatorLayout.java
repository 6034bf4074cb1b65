package cn.fenbedex.fensib.home.user.fansgroup;

import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;

import cn.fenbedex.fensib.AppUiManager;
import unnamed.StatusBarUtils;

public class FansGroupCoordinatorLayout extends CoordinatorLayout {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtils.setColor(AppUiManager.currentActivity, Color.BLACK);

    }

    @Override
    public void onDetachedFromWindow() {
        StatusBarUtils.setColor(AppUiManager.currentActivity, Color.WHITE);

        super.onDetachedFromWindow();
    }

    protected FansGroupCoordinatorLayout() {
        super(null);
    }
}
