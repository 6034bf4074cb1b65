/*
 * Shows a published activity or game in the group stream. The card has a white rounded background,
 * a type tag, the title with its time range, the cover, a participant line and an action button
 * whose label follows the event's phase. updateView reads mActivityModel, which onModelChanged
 * sets before handing on to the parent. Tapping the background or the button opens the activity
 * detail view.
 */
package cn.fenbedex.fensib.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.utils.DateFormatUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.activity.WaActivityModel;
import cn.fenbedex.fensib.activity.detail.ActivityDetailView;
import cn.fenbedex.fensib.chat.list.ChatListItem;

import unnamed.ClickGuard;
import unnamed.ViewUtils;

public class WaGroupStreamCombinationActivityCard extends WaPublishedCard {

    protected WaActivityModel mActivityModel;


    public WaGroupStreamCombinationActivityCard(@NonNull Context context) {
        super(context);

        this.setBackgroundColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPx(4));
        background.setColor(Color.WHITE);
        background.setStroke(ViewUtils.dpToPx(1), 0xFFE5E5E5);
        mBgView.setBackground(background);
        mBgView.setOnClickListener(this);

        mActionBtn.setBackgroundResource(R.drawable.r_bg_combination_activity_btn_enable);
        mActionBtn.setDecorationRes(R.drawable.r_ic_entrance);
        mActionBtn.setOnClickListener(this);

        mIconView.setImageResource(R.drawable.r_ic_tab_activity_s);

        setBgResId(R.drawable.r_bg_combination_activity);
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        // Non-activity data clears the field and stops here, so the parent handling is never
        // reached without a model.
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

    @Override
    protected void updateView() {

        String typeStr = "活动";

        // Games get the competition label and the game tag background; all other entries use the
        // activity label.
        if (mActivityModel.isGame()) {
            typeStr = "比赛";
            mTag.setBackgroundResource(R.drawable.r_bg_activity_tag_game);
        } else {
            mTag.setBackgroundResource(R.drawable.r_bg_activity_tag);
        }

        mActivityTitleView.setTexts(
                mActivityModel.mContent,
                typeStr + "时间： " + DateFormatUtils.formatDateTime(mActivityModel.mStartTime) + " - " + DateFormatUtils.formatDateTime(mActivityModel.mEndTime));

        mActivityTitleView.setGradientEnabled(false);

        loadImage(mActivityModel.mCoverImg);

        if (mActivityModel.mUsers.size() == 0) {
            mDescView.setText("还没有人参加，快去参加吧～");
        } else {
            mDescView.setText(mActivityModel.mUsers.size() + "位用户已参与");
        }

        long currentTime = System.currentTimeMillis();

        // A game's button has four phases: view before the start, join until the deadline, vote
        // until the end, then view. With start 10:00, deadline 12:00, end 14:00 and now 13:00, the
        // vote label is shown.
        if (mActivityModel.isGame()) {
            if (currentTime < mActivityModel.mStartTime) {
                mActionBtn.setText("立即查看");
            } else if (currentTime < mActivityModel.mDeadLine) {
                mActionBtn.setText("立即参加");
            } else if (currentTime < mActivityModel.mEndTime) {
                mActionBtn.setText("立即投票");
            } else {
                mActionBtn.setText("查看" + typeStr);
            }
            mActionBtn.setExcitationNum(mActivityModel.mAward);
        } else {
            // Plain activities have three phases. Because the comparisons are strict, a time
            // exactly equal to the start falls into the last branch.
            if (mActivityModel.mStartTime > currentTime) {
                mActionBtn.setText("立即查看");
            } else if (mActivityModel.mStartTime < currentTime && mActivityModel.mEndTime > currentTime) {
                mActionBtn.setText("立即参加");
            } else {
                mActionBtn.setText("查看" + typeStr);
            }
            mActionBtn.setHasExcitation(false);
        }

        int stateRes = mActivityModel.getStateRes();
        mActivityTitleView.setTagRes(stateRes);
    }

    @Override
    public void onClick(View v) {
        // Both guards return before super.onClick, so a fast repeat tap or a finishing activity
        // also skips the parent's click handling.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (ClickGuard.isActivityFinishing(getContext())) {
            return;
        }

        if (v == mBgView || v == mActionBtn) {
            ActivityDetailView activityDetailView = new ActivityDetailView(getContext(), mActivityModel);
            AppUiManager.getInstance().showView(activityDetailView);
        }

        super.onClick(v);
    }
}
