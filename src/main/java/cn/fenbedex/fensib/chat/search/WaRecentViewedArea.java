/*
 * Keeps a most-recent-first list of viewed groups as a JSON array string in a private preference,
 * and lays out a horizontal strip of groups above a 12dp footer. addRecentGroup moves a group to
 * the front, or inserts it there, and trims the list to ten entries. updateRecentGroup patches the
 * avatar and name of a stored entry in place without reordering it. fromJson and toJson convert
 * between GroupInfoModel and the stored objects. Each strip cell shows a bordered avatar with the
 * group name under it and enters the group when tapped.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.widget.WaHorizonalRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.ImageUrlUtil;
import unnamed.TypedPreference;
import unnamed.StringUtils;
import unnamed.ThemeModel;
import unnamed.ViewUtils;

public class WaRecentViewedArea extends FrameLayout {

    private View footerView;

    protected WaRecentViewedArea() {
        super(null);
    }

    private WaHorizonalRecycleView<GroupInfoModel, ?> recentList;

    /**
     * One 70x76dp cell holding a 50dp avatar near the top and a single-line name at the bottom.
     */
    class ItemView extends WaBaseRecycleItem<GroupInfoModel> {

        int mWidth = ViewUtils.dpToPxRounded(70);
        int mHeight = ViewUtils.dpToPxRounded(76);

        int mAvatarSize = ViewUtils.dpToPxRounded(50);

        private BorderedImageView mAvatar;
        private TextView mName;

        public ItemView(@NonNull Context context) {
            super(context);

            mAvatar = new BorderedImageView(context);
            addView(mAvatar);

            mName = new TextView(context);
            mName.setTextColor(0xff808080);
            mName.setTextSize(14);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            mName.setGravity(Gravity.CENTER);
            addView(mName);

            setOnItemClickListener(new WaRecycleView.OnItemClickListener<GroupInfoModel>() {
                @Override
                public void onItemClick(GroupInfoModel groupInfoModel, View via) {
                    // A tap enters the group by the id held in the bound model.
                    FansGroupManager.getInstance().enterGroupByKey(getContext(), groupInfoModel.groupId);
                }
            });
        }

        @Override
        protected void onModelChanged(GroupInfoModel model) {
            mAvatar.loadImage(ImageUrlUtil.buildUrl(model.avatar), mAvatarSize);
            // Border colors come from the model's theme, which must not be null; fromJson always
            // sets one.
            mAvatar.setBorderColor(model.theme.getBgColor(), model.theme.getHighLightColor());
            mName.setText(model.name);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            ViewUtils.setSquareSize(mAvatar, mAvatarSize);
            // The name gets exactly the full cell width; centre gravity and an end ellipsis keep
            // long names on one line.
            mName.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), 0);

            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.alignHorizontally(mAvatar, this, ViewUtils.dpToPxRounded(2));
            // The name's y is the cell height minus the name height, so the name sits flush with
            // the bottom edge; the avatar sits 2dp from the top.
            ViewUtils.alignHorizontally(mName, this, getMeasuredHeight() - mName.getMeasuredHeight());
        }
    }

    /**
     * Each call builds a new TypedPreference over the same store name, so all static helpers read
     * and write one shared string.
     */
    public static TypedPreference getRecentStore(Context context) {
        return new TypedPreference(context, "sp_recent_viewed_group", Context.MODE_PRIVATE, "");
    }


    /**
     * Missing keys fall back to the org.json defaults of empty strings and 0, so absent colors
     * become 0.
     */
    public static GroupInfoModel fromJson(JSONObject json) {
        GroupInfoModel model = new GroupInfoModel();
        model.groupId = json.optString("group");
        model.avatar = json.optString("avatar");
        model.unreadCount = json.optInt("unreadCount");
        model.name = json.optString("name");

        model.theme = new ThemeModel();
        model.theme.setBgColor(json.optInt("bgColor"));
        model.theme.setHighLightColor(json.optInt("highLightColor"));

        return model;
    }

    /**
     * Returns null when a put throws; the keys match those read by fromJson.
     */
    public static JSONObject toJson(GroupInfoModel model) {

        JSONObject json = new JSONObject();
        try {
            json.put("group", model.groupId);
            json.put("avatar", model.avatar);
            json.put("unreadCount", model.unreadCount);
            json.put("bgColor", model.theme.getBgColor());
            json.put("highLightColor", model.theme.getHighLightColor());
            json.put("name", model.name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public static void addRecentGroup(Context context, GroupInfoModel model) {
        TypedPreference preference = getRecentStore(context);

        String store = preference.getString();
        JSONArray array;
        // An empty or invalid stored string starts a fresh list instead of failing.
        if (store.isEmpty() || !ClickGuard.isValidJson(store)) {
            array = new JSONArray();
        } else {
            try {
                array = new JSONArray(store);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        List<JSONObject> temp = new ArrayList<>();

        // Copies every entry except one with the same group id, so re-adding a group moves it
        // rather than duplicating it.
        for (int i = 0; i < array.length(); i ++) {
            if (!array.optJSONObject(i).optString("group").equals(model.groupId)) {
                temp.add(array.optJSONObject(i));
            }
        }

        // Most recent first, at most 10 entries kept
        temp.add(0, toJson(model));
        JSONArray newArray = new JSONArray();

        // With 10 stored entries and a new group, temp holds 11 and the oldest, last entry is
        // dropped; re-adding a stored group keeps 10 entries, with that group moved to index 0.
        for (int i = 0; i < Math.min(temp.size(), 10); i ++) {
            newArray.put(temp.get(i));
        }

        // The whole list is rewritten as one string on each call.
        preference.putString(newArray.toString());
    }


    public static void updateRecentGroup(Context context, GroupInfoModel model) {
        TypedPreference preference = getRecentStore(context);

        String store = preference.getString();
        JSONArray array;
        // Nothing stored means nothing to update; unlike addRecentGroup, a group that is not yet
        // stored is never inserted here.
        if (store.isEmpty() || !ClickGuard.isValidJson(store)) {
            return;
        } else {
            try {
                array = new JSONArray(store);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        GroupInfoModel res = null;
        int index = -1;

        // Scans for the first entry with the same id; res still holds the last parsed entry when
        // none matches, so index alone decides whether anything is written.
        for (int i = 0; i < array.length(); i ++) {
            res = fromJson(array.optJSONObject(i));
            if (model.groupId.equals(res.groupId)) {
                index = i;
                // Only a non-empty avatar or name overwrites the stored one; every other field
                // keeps its stored value.
                if (StringUtils.isNotEmpty(model.avatar)) {
                    res.avatar = model.avatar;
                }
                if (StringUtils.isNotEmpty(model.name)) {
                    res.name = model.name;
                }
                break;
            }
        }

        if (res != null && index >= 0) {
            try {
                // Replaces the entry at its old index, so the list order stays unchanged.
                array.put(index, toJson(res));
                preference.putString(array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(recentList, width, 0);

        ViewUtils.measureExactly(footerView, width, ViewUtils.dpToPx(12));


        // Total height is the strip plus the 12dp footer plus 8dp; because the footer is laid out
        // at the bottom, the 8dp ends up as a gap between strip and footer.
        setMeasuredDimension(width, recentList.getMeasuredHeight() + footerView.getMeasuredHeight() + ViewUtils.dpToPx(8));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        ViewUtils.layoutAt(recentList, 0, 0);
        ViewUtils.layoutAt(footerView, 0, getMeasuredHeight() - footerView.getMeasuredHeight());
    }

    /**
     * Horizontal list that builds its cells as ItemView; the area reference is needed because
     * ItemView is an inner class and needs an outer instance.
     */
    static class RecentGroupsRecycleView extends WaHorizonalRecycleView<GroupInfoModel, Object> {
        final WaRecentViewedArea area;

        RecentGroupsRecycleView(WaRecentViewedArea area, Context context) {
            super(context);
            this.area = area;
        }

        @Override
        public WaBaseRecycleItem getItemView() {
            return area.new ItemView(getContext());
        }
    }
}
