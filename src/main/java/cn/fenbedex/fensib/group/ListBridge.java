/*
 * Holds shared settings and a callback for group cards: the public flags select features and
 * layout, onEvent receives card events, and bindings attaches extras to card models.
 */
package cn.fenbedex.fensib.group;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;

import java.util.HashMap;
import java.util.Map;

public abstract class ListBridge {
    /**
     * Keyed by GroupCardModel, so lookup depends on that class's equals and hashCode; putBinding
     * with an equal key replaces the earlier extra.
     */
    public Map<GroupCardModel, CardExtra> bindings = new HashMap<>();

    public boolean enableClick = false;

    public boolean enableLike;
    public boolean enableComment;
    public boolean enableDelete;
    public boolean enableShare;
    public boolean enableForward;
    public boolean enableEdit;
    public boolean enableReport;

    public boolean showFooter = false;
    /**
     * GroupStreamView reads this flag to build image and multi-image cards in their compact form.
     */
    public boolean useCompactImage;
    public boolean showAvatar;
    public boolean showTime;
    public boolean autoPlay = false;

    public boolean showHeader = false;
    public boolean showDivider = false;

    public boolean allowScroll = false;

    public boolean isPostList;
    public boolean isUnauditedList;
    public boolean noPadding;
    /** The group a tapped post opens in, before the post's own group. */
    public GroupInfoModel targetGroup;

    public abstract void onEvent(int event, Object data);

    public void putBinding(GroupCardModel model, CardExtra extra) {
        bindings.put(model, extra);
    }

    public GroupInfoModel currentModel;
}
