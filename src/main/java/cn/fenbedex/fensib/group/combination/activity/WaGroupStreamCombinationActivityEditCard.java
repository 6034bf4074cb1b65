/*
 * Edit-mode card for an activity. It fills the base card's title with the activity content and a
 * date-only time range and loads the cover. Its blue button opens the activity editor, whose
 * result replaces the chat item's payload and mActivityModel before the card redraws.
 */
package cn.fenbedex.fensib.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.DateFormatUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.activity.ActivityEditView;
import cn.fenbedex.fensib.activity.WaActivityModel;
import cn.fenbedex.fensib.chat.list.ChatListItem;

import unnamed.ViewClickListener;

public class WaGroupStreamCombinationActivityEditCard extends WaEditCard {

    protected WaActivityModel mActivityModel;

    public WaGroupStreamCombinationActivityEditCard(@NonNull Context context) {
        super(context);

        mBgView.setImageResource(R.drawable.r_bg_combination_activity_edit);

        // 设置按钮属性
        mActionBtn.setTextColor(Color.WHITE);
        mActionBtn.setBackgroundResource(R.drawable.r_btn_blue_selector);
        mActionBtn.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The editor's callback replaces the model in both the list item and this card,
                // then redraws from the new one.
                AppUiManager.getInstance().showView(new ActivityEditView(getContext(), mActivityModel, true, new ValueResultCallback<WaActivityModel>() {
                    @Override
                    public void onResult(WaActivityModel arg) {
                        ((ChatListItem) mModel).payload = arg;
                        mActivityModel = arg;
                        updateView();
                    }
                }));
            }
        });
    }

    @Override
    protected void updateView() {
        mActivityTitleView.setTexts(
                mActivityModel.mContent,
                "活动时间： " + DateFormatUtils.formatDate(mActivityModel.mStartTime) + " - " + DateFormatUtils.formatDate(mActivityModel.mEndTime));

        loadCoverImg(mActivityModel.mCoverImg);
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        // Non-activity data leaves mActivityModel null and skips the parent, so updateView, which
        // dereferences it, is not reached from here.
        if (model.getDataModel() instanceof WaActivityModel) {
            mActivityModel = (WaActivityModel) model.getDataModel();
        } else {
            mActivityModel = null;
        }
        if (mActivityModel == null) {
            return;
        }
        super.onModelChanged(model);
    }
}
