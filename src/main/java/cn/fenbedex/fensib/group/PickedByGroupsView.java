/*
 * Shows which groups picked a post: a hint line with the total count, up to ten group avatars that
 * open their group when tapped, a "more" button and a divider line. bindData rebuilds every child
 * view from the item's extra JSON on each call. onMeasure and onLayout then size and place the
 * children by hand in dp.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.WaRandomPickGroupView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.ChatItem;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class PickedByGroupsView extends FrameLayout {
    private TextView pickHint;
    private View divider;
    private List<BorderedImageView> avatars = new ArrayList<>();
    private ImageView moreButton;

    public PickedByGroupsView(@NonNull Context context) {
        super(context);
    }

    /**
     * Every call starts from an empty view; when the item has no extra data, no children are
     * added.
     */
    public void bindData(ChatItem item) {
        removeAllViews();
        avatars.clear();

        if (item.extra == null) {
            return;
        }

        List<GroupInfoModel> list = new ArrayList<>();
        JSONArray ids = item.extra.optJSONArray("list");
        // Each entry of the "list" array is parsed into a group model, in array order.
        for (int i = 0; i < ids.length(); i++) {
            list.add(FansGroupManager.parseGroup(ids.optJSONObject(i)));
        }

        // optInt yields 0 when "total" is absent, and that selects the no-picks hint below.
        int total = item.extra.optInt("total");

        // At most ten avatars are shown; subList is a view over the first ten entries.
        if (list.size() > 10) {
            list = list.subList(0, 10);
        }

        pickHint = new TextView(getContext());
        pickHint.setText("个圈子PICK了你的帖子");
        pickHint.setTextSize(12);
        pickHint.setSingleLine();
        pickHint.setEllipsize(TextUtils.TruncateAt.END);
        pickHint.setTextColor(0xff808080);
        addView(pickHint);

        // Example: a total of 3 shows the hint with "3" in front, while a total of 0 or none shows
        // the other message, even when the list has groups.
        if (total > 0) {
            pickHint.setText("" + total + "个圈子PICK了你的帖子");
        } else {
            pickHint.setText("还没有圈子通过这个帖子");
        }

        for (GroupInfoModel group : list) {
            BorderedImageView image = new BorderedImageView(getContext());
            // Each listener captures its own loop group, so tapping an avatar opens that group's
            // id.
            image.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    FansGroupManager.getInstance().openGroupById(getContext(), group.groupId);
                }
            });
            image.loadImage(group.avatar, ViewUtils.dpToPxRounded(28));
            addView(image);
            avatars.add(image);
        }

        moreButton = new ImageView(getContext());
        moreButton.setImageResource(R.drawable.ic_picked_groups_more);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opened view receives the post id and the hint's current text.
                WaRandomPickGroupView view = new WaRandomPickGroupView(getContext(), item.id, pickHint.getText().toString());
                AppUiManager.getInstance().showView(view);
            }
        });
        addView(moreButton);

        // The button stays visible only when exactly ten groups remain after truncation, that is
        // when the array had ten or more entries; twelve groups keep it, nine hide it.
        if (list.size() < 10) {
            moreButton.setVisibility(View.GONE);
        }

        divider = new View(getContext());
        divider.setBackgroundColor(0xfff3f3f3);
        addView(divider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at 75dp and drops to 43dp when there are no avatars.
        int h = ViewUtils.dpToPxRounded(75);

        if (divider != null) {
            ViewUtils.measureExactly(divider, w - ViewUtils.dpToPxRounded(32), ViewUtils.dpToPxRounded(1));
        }

        for (BorderedImageView item : avatars) {
            ViewUtils.setSquareSize(item, ViewUtils.dpToPxRounded(28));
        }

        if (pickHint != null) {
            // A height spec of 0 is UNSPECIFIED, so the single-line hint takes its natural height
            // within a width 32dp narrower than the view.
            pickHint.measure(MeasureSpec.makeMeasureSpec(w - ViewUtils.dpToPxRounded(32), MeasureSpec.EXACTLY), 0);
        }

        if (moreButton != null && moreButton.getVisibility() == View.VISIBLE) {
            ViewUtils.setSquareSize(moreButton, ViewUtils.dpToPxRounded(28));
        }

        if (avatars.size() == 0) {
            h -= ViewUtils.dpToPxRounded(32);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (divider != null) {
            ViewUtils.alignHorizontally(divider, this, 0);
        }

        if (pickHint != null) {
            ViewUtils.alignHorizontally(pickHint, this, ViewUtils.dpToPxRounded(9));
        }

        // Avatars start 17dp from the left and 4dp below the hint, each 5dp after the previous
        // one; with 28dp avatars the step is 33dp, so the tenth starts at 17 + 9 × 33 = 314dp.
        int l = ViewUtils.dpToPxRounded(17);

        for (BorderedImageView view : avatars) {
            ViewUtils.layoutAt(view, l, pickHint.getBottom() + ViewUtils.dpToPxRounded(4));
            l += view.getMeasuredWidth() + ViewUtils.dpToPxRounded(5);
        }

        // the "more" button is placed over the last avatar
        if (moreButton != null && moreButton.getVisibility() == View.VISIBLE) {
            // The button is visible only with ten avatars, so the list is not empty here and the
            // last index is 9.
            ViewUtils.layoutAt(moreButton, avatars.get(avatars.size() - 1).getLeft(), avatars.get(avatars.size() - 1).getTop());
        }
    }
}
