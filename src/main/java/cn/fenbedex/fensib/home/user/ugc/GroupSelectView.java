/*
 * A single-row header, fixed at 44 dp tall, that shows the groups chosen for a post. setGroups and
 * addGroup keep two parallel lists in step: the group models, and one bordered avatar child for
 * each model. After each change, updateTitle switches the title between a prompt, the single
 * group's name, or hidden. onLayout reads the avatar count to choose one of three arrangements:
 * prompt plus arrow, avatar plus name plus arrow, or a row of avatars followed by the arrow. Every
 * group that is actually added fires the change callback with null, and callers read the result
 * through getGroupIds or getGroups.
 */
package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import unnamed.ImageUrlUtil;
import unnamed.ViewUtils;

public class GroupSelectView extends ViewGroup {

    /**
     * groups and groupViews are parallel, so index i of groupViews is the avatar built for
     * groups.get(i). Only addGroup and setGroups change them, and both change the two lists
     * together.
     */
    private ArrayList<GroupInfoModel> groups = new ArrayList<>();
    private ArrayList<BorderedImageView> groupViews = new ArrayList<>();

    private TextView titleView;
    private ImageView arrowView;
    private ImageView clearView;
    private View dividerView;

    /**
     * Called with null after each group that addGroup really adds. It may be null, in which case
     * nothing is notified.
     */
    private ExceptionCallback changeListener;

    public GroupSelectView(Context context, ExceptionCallback listener) {
        super(context);

        changeListener = listener;

        titleView = new TextView(getContext());
        titleView.setTextSize(14);
        titleView.setTextColor(0xff808080);
        addView(titleView);

        arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.icon_calendar_arrow_changyong);
        addView(arrowView);

        int padding = ViewUtils.dpToPx(6);
        clearView = new ImageView(getContext());
        clearView.setImageResource(R.drawable.icon_chat_room_search_like);
        clearView.setPadding(padding, padding, padding, padding        );
        // Starts GONE. onLayout places it only when it is visible, and no method in this class
        // makes it visible.
        clearView.setVisibility(GONE);
        addView(clearView);

        dividerView = new View(getContext());
        dividerView.setBackgroundColor(0xffe5e5e5);
        addView(dividerView);

        // The divider is hidden here, but onMeasure and onLayout still size it and pin it to the
        // bottom edge.
        ViewUtils.hide(dividerView);
    }

    /**
     * Hides the arrow and disables this view. The group lists are left as they are, so setGroups
     * and addGroup still change them afterwards.
     */
    public void lockSelection() {
        ViewUtils.hide(arrowView);
        setEnabled(false);
    }

    public ArrayList<String> getGroupIds() {
        ArrayList<String> groupIds = new ArrayList<>();

        for (int i = 0; i < groups.size(); i++) {
            groupIds.add(groups.get(i).groupId);
        }

        return groupIds;
    }

    /**
     * Returns the same list object this view holds. Adding or removing through it does not update
     * the avatars or the title.
     */
    public ArrayList<GroupInfoModel> getGroups() {
        return groups;
    }

    /**
     * Old avatars are detached before rebuilding. updateTitle runs here so that an empty groupList
     * still shows the prompt, because addGroup, which also updates the title, is never reached.
     * The callback fires once per group added: three distinct ids fire it three times, and an
     * empty list does not fire it at all.
     */
    public void setGroups(ArrayList<GroupInfoModel> groupList) {
        groups.clear();

        for (int i = 0; i < groupViews.size(); i++) {
            ViewUtils.removeFromParent(groupViews.get(i));
        }
        groupViews.clear();

        updateTitle();

        for (int i = 0; i < groupList.size(); i++) {
            addGroup(groupList.get(i));
        }
    }

    public void addGroup(GroupInfoModel groupInfo) {
        // A group whose id is already present is skipped quietly, without a new avatar or a
        // callback.
        if (containsGroup(groupInfo)) {
            return;
        }

        groups.add(groupInfo);

        BorderedImageView groupView = new BorderedImageView(getContext());
        // The id "random" uses a bundled icon instead of loading an avatar from a url.
        if (groupInfo.groupId.equals("random")) {
            groupView.setImageResource(R.drawable.icon_ugc_upload_random);
        } else {
            ViewUtils.loadImage(groupView,
                    ImageUrlUtil.getThumbnailUrl(groupInfo.avatar),
                    ViewUtils.dpToPx(24), ViewUtils.dpToPx(24),
                    ViewUtils.dpToPx(12));
        }
        // Every group, "random" included, gets the border in its theme colour.
        groupView.setBorderColor(0, groupInfo.theme.getHighlightColor());
        addView(groupView);

        groupViews.add(groupView);

        updateTitle();

        if (changeListener != null) {
            changeListener.onCallback(null);
        }
    }

    private void updateTitle() {
        // With 0 groups the title shows the prompt, with 1 it shows that group's name, and with 2
        // or more it is GONE, matching the multi-avatar branch of onLayout, which leaves it out.
        if (groups.size() == 0) {
            titleView.setVisibility(VISIBLE);
            titleView.setText("选择投稿的圈子");
            titleView.requestLayout();
        } else if (groups.size() == 1) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(groups.get(0).name);
            titleView.requestLayout();
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private boolean containsGroup(GroupInfoModel info) {
        for (int i = 0; i < groups.size(); i++) {
            GroupInfoModel data = groups.get(i);
            // Stored entries with a null groupId never match, so a group with a null id is never
            // treated as already present.
            if (data.groupId == null) {
                continue;
            } else if (data.groupId.equals(info.groupId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at 44 dp whatever heightMeasureSpec asks for, while width takes the size
        // of the spec.
        int height = ViewUtils.dpToPx(44);

        for (int i = 0; i < groupViews.size(); i++) {
            ViewUtils.measureSquareDp(groupViews.get(i), 24);
        }

        // Specs of 0 are UNSPECIFIED, so the title takes its natural text width, which onLayout
        // uses to place the arrow after it.
        titleView.measure(0, 0);

        ViewUtils.measureSquareDp(arrowView, 10);

        ViewUtils.setSquareSize(clearView, ViewUtils.dpToPx(32));

        ViewUtils.measureExactly(dividerView, width, ViewUtils.dpToPx(1));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = ViewUtils.dpToPx(16);


        if (clearView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(clearView, getMeasuredWidth() - clearView.getMeasuredWidth() - ViewUtils.dpToPx(8),
                    (getMeasuredHeight() - clearView.getMeasuredHeight())/2);
        }

        // The avatar count always equals groups.size(), so the branch chosen here agrees with what
        // updateTitle set for the title.
        if (groupViews.size() == 0) {
            //NONE
            ViewUtils.layoutAt(titleView, left, (getMeasuredHeight() - titleView.getMeasuredHeight())/2);
            ViewUtils.layoutAt(arrowView, titleView.getRight() + ViewUtils.dpToPx(8),
                    (getMeasuredHeight() - arrowView.getMeasuredHeight())/2);
        } else if (groupViews.size() == 1) {
            //ONLY HAS ONE
            View imgView = groupViews.get(0);
            ViewUtils.layoutAt(imgView, left, (getMeasuredHeight() - imgView.getMeasuredHeight())/2);
            left = imgView.getRight();
            ViewUtils.layoutAt(titleView, left + ViewUtils.dpToPx(8), (getMeasuredHeight() - titleView.getMeasuredHeight())/2);

            ViewUtils.layoutAt(arrowView, titleView.getRight() + ViewUtils.dpToPx(8),
                    (getMeasuredHeight() - arrowView.getMeasuredHeight())/2);
        } else {
            //HAS MORE THAN ONE
            for (int i = 0; i < groupViews.size(); i++) {
                View imgView = groupViews.get(i);
                ViewUtils.layoutAt(imgView, left, (getMeasuredHeight() - imgView.getMeasuredHeight())/2);
                // Example: if each avatar measures 24 dp, three avatars start at 16, 44 and 72 dp.
                // left then ends at 100 dp, and the extra 4 dp below puts the arrow at 104 dp.
                left += imgView.getMeasuredWidth() + ViewUtils.dpToPx(4);
            }

            left += ViewUtils.dpToPx(4);

            ViewUtils.layoutAt(arrowView, left, (getMeasuredHeight() - arrowView.getMeasuredHeight())/2);
        }

        // The divider sits on the bottom edge, using the 1 dp height set in onMeasure.
        ViewUtils.layoutAt(dividerView, 0, getMeasuredHeight() - dividerView.getMeasuredHeight());
    }

}
