/*
 * A confirmation screen for joining a group chat. From top to bottom it shows a GroupHeaderView
 * with the room's avatar, name and member count, a thin divider, a title and a rounded join
 * button. setRoomModel must be called before the button can be tapped, because the click handler
 * reads roomModel's id. A tap first calls AppUiManager.handleBack and then asks ChatManager to
 * join that room. The view fills the size the parent specifies and stacks its children using fixed
 * dp gaps.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.group.GroupRoomInfo;
import cn.fenbedex.fensib.common.room.chat.ChatManager;

/**
 * 点击加入分组后， 确认，
 */
public class JoinGroupView extends FrameLayout {
    private GroupHeaderView headerView;
    private View divider;
    private TextView titleView;
    private TextView joinButton;

    /**
     * Set only through setRoomModel. A null value here makes the join click fail when it reads the
     * room id.
     */
    private GroupRoomInfo roomModel;

    public JoinGroupView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#f0eff4"));
        headerView = new GroupHeaderView(context);
        headerView.setBackgroundColor(Color.WHITE);
        addView(headerView);
        divider = new View(context);
        divider.setBackgroundColor(UiUtils.getNavigationColor());
        addView(divider);
        titleView = new TextView(context);
        titleView.setText("确认加入群聊");
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.parseColor("#333333"));
        addView(titleView);
        joinButton = new TextView(context);
        joinButton.setText("加入该群聊");
        joinButton.setTextSize(18);
        joinButton.setPadding(ViewUtils.dpToPx(54), ViewUtils.dpToPx(9), ViewUtils.dpToPx(54), ViewUtils.dpToPx(9));
        joinButton.setGravity(Gravity.CENTER);
        joinButton.setBackgroundResource(R.drawable.conner_btn_bg);
        joinButton.setTextColor(Color.parseColor("#ffffff"));
        joinButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                AppUiManager.getInstance().handleBack();
                ChatManager.getInstance().joinExpertRoom(getContext(), roomModel.getRoomId());

            }
        });
        addView(joinButton);
    }

    public void setRoomModel(GroupRoomInfo model) {
        roomModel = model;
        // The avatar string goes to the header as its image source, and the member count becomes
        // the header's count label.
        headerView.bind(model.getAvatar(), model.getName(), model.getMemberCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The parent's width spec is passed through unchanged. An UNSPECIFIED height spec lets the
        // header report its own summed height.
        headerView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(0.5f));
        // Measured without limits, so a long title is never wrapped or shortened.
        titleView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // A fixed 200×45dp button. Its 54dp side padding leaves 92dp of width for the text.
        ViewUtils.measureExactly(joinButton, ViewUtils.dpToPx(200), ViewUtils.dpToPx(45));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int ct = 0;
        int cl = 0;
        ViewUtils.layoutAt(headerView, cl, ct);
        ct += headerView.getMeasuredHeight();
        ViewUtils.layoutAt(divider, cl, ct);
        // The gaps are 38dp below the divider and, on the next step, 28dp below the title.
        ct += divider.getMeasuredHeight() + ViewUtils.dpToPx(38);
        ViewUtils.alignHorizontally(titleView, this, ct);
        ct += titleView.getMeasuredHeight() + ViewUtils.dpToPx(28);
        ViewUtils.alignHorizontally(joinButton, this, ct);
    }
}
