/*
 * A white panel showing, from top to bottom, a divider, a prompt, up to five centred rank topics
 * of a group, a bottom divider and a cancel button. setGroupModel fills the topic list from
 * FansGroupManager.extractTopicRanks and forwards chip taps to clickCallback. The cancel button
 * sends "cancel" to cancelCallback. Both callbacks are read when a tap happens, so they can be set
 * before or after setGroupModel.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.topic.rank.RankTopic;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class RankSelectView extends FrameLayout {
    private View topDivider;
    private TextView hintText;
    private TopicTagLayout rankList;
    private View bottomDivider;
    private TextView cancelButton;

    private GroupInfoModel groupModel;
    private ValueResultCallback<RankTopic> clickCallback;
    private ValueResultCallback<String> cancelCallback;

    public RankSelectView(@NonNull Context context) {
        super(context);

        // A clickable view consumes touches that land on its empty areas, so they do not reach the
        // views behind the panel.
        setClickable(true);
        setBackgroundColor(0xffffffff);

        topDivider = new View(context);
        topDivider.setBackgroundColor(0xfff1f3f5);
        addView(topDivider);

        hintText = new TextView(context);
        hintText.setText("请选择为哪个榜单打榜");
        hintText.setGravity(Gravity.CENTER);
        addView(hintText);

        // false selects the layout's display mode, in which chips are tappable and no text input
        // is built.
        rankList = new TopicTagLayout(context, false);
        rankList.setBackgroundColor(0xffffffff);
        rankList.setMaxChildCount(5);
        rankList.setLayoutCenter(true);
        addView(rankList);

        bottomDivider = new View(context);
        bottomDivider.setBackgroundColor(0xfff1f3f5);
        addView(bottomDivider);

        cancelButton = new TextView(context);
        cancelButton.setTextSize(15);
        cancelButton.setTextColor(0xff424242);
        cancelButton.setText("取消");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) {
                    cancelCallback.onResult("cancel");
                }
            }
        });
        addView(cancelButton);
    }

    /**
     * Calling it again rebuilds the chips from the new group. updateTopics is passed false, so no
     * add button is shown.
     */
    public void setGroupModel(GroupInfoModel group) {
        groupModel = group;

        ArrayList<RankTopic> topics = FansGroupManager.extractTopicRanks(group);
        rankList.setGroupModel(group);
        rankList.updateTopics(topics, false);
        // Because this callback is non-null, tapping a chip here never takes TopicTagLayout's
        // fallback of opening a GroupRankView.
        rankList.setClickCallback(new ValueResultCallback<RankTopic>() {
            @Override
            public void onResult(RankTopic topic) {
                if (clickCallback != null) {
                    clickCallback.onResult(topic);
                }
            }
        });
    }

    public void setClickCallback(ValueResultCallback<RankTopic> callback) {
        clickCallback = callback;
    }

    public void setCancelBack(ValueResultCallback<String> callback) {
        cancelCallback = callback;
    }

    /**
     * Sums the padding, the 1 dp divider, the 20 dp prompt, the padding again, the list height,
     * half the padding and the 40 dp button. The bottom divider adds nothing because it overlaps
     * the button's top edge. Example with padding 16, 1 px, 20 px, list 100 and button 40:
     * 16+1+20+16+100+8+40 = 201.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int padding = ViewUtils.getDefaultPadding();
        int height = 0;

        // 分隔线
        ViewUtils.measureExactly(topDivider, width, ViewUtils.dpToPx(1));
        height += padding;
        height += topDivider.getMeasuredHeight();

        // hintText
        ViewUtils.measureExactly(hintText, width, ViewUtils.dpToPx(20));
        height += hintText.getMeasuredHeight();
        height += ViewUtils.getDefaultPadding();

        // TopicTagLayout ignores the height spec and computes its own height from the width.
        ViewUtils.measureExactly(rankList, width, 0);
        height += rankList.getMeasuredHeight();
        height += ViewUtils.getDefaultPadding() / 2;

        ViewUtils.measureExactly(bottomDivider, width, ViewUtils.dpToPx(1));
        ViewUtils.measureExactly(cancelButton, width, ViewUtils.dpToPx(40));
        height += cancelButton.getMeasuredHeight();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pos = 0;
        ViewUtils.layoutAt(topDivider, 0, 0);

        pos += ViewUtils.getDefaultPadding();
        ViewUtils.layoutAt(hintText, 0, pos);

        pos += hintText.getMeasuredHeight() + ViewUtils.getDefaultPadding() / 2;
        ViewUtils.layoutAt(rankList, 0, pos);

        // The cancel button and the bottom divider are anchored to the bottom and share the same
        // top edge.
        pos = getMeasuredHeight() - cancelButton.getMeasuredHeight();
        ViewUtils.layoutAt(cancelButton, 0, pos);
        ViewUtils.layoutAt(bottomDivider, 0, pos);
    }
}
