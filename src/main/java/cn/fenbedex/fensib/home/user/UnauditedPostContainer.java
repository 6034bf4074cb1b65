/*
 * Lists posts from loadUnauditedSessions, or from loadMomentSessions when the group model has a
 * host, through UnauditedPostProvider. The container keeps the last GroupInfoModel in groupModel3
 * so that a provider created later still receives it, and it pushes each new model into the
 * current provider.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import unnamed.ChatItem;
import unnamed.LayoutConfig;
import unnamed.ViewUtils;

public class UnauditedPostContainer extends BaseStreamView {

    private UnauditedPostProvider provider;
    private GroupInfoModel groupModel3;


    public UnauditedPostContainer(Context context, String key) {
        super(context, key);
    }

    @Override
    protected PagedItemProvider createDataProvider(Object... args) {
        Logger.debug("dev: WaLegoInGroupUnauditedContainer getProvider");
        // The provider is kept in a field so setGroupModel can reach it after creation.
        provider = new UnauditedPostProvider( (String) args[0], itemActionListener);
        if( groupModel3!=null) provider.setGroupModel(groupModel3);
        return provider;
    }

    @Override
    protected void applyEmptyConfig(LayoutConfig layoutConfig) {
        layoutConfig.emptyText = "还没有人投稿";
        layoutConfig.iconRes = R.drawable.wa_pic_item_empty;
        layoutConfig.topMargin = ViewUtils.dpToPx(80);
        layoutConfig.contentVisible = false;
    }

    @Override
    public void setGroupModel(GroupInfoModel model) {
        super.setGroupModel( model);
        this.groupModel3 = model;
        Logger.debug("dev: WaLegoInGroupUnauditedContainer setModel");

        // With a host, the empty-state text is replaced through statusView; without one, no
        // replacement config is set here.
        if( model.hasHost()){
            LayoutConfig config = new LayoutConfig();
            config.emptyText = "好友的动态会出现在这里";
            config.iconRes = R.drawable.wa_pic_item_empty;
            config.topMargin = ViewUtils.dpToPx(80);
            config.contentVisible = false;
            statusView.setConfig(config);
        }

        // Also updates a provider that already exists, so setGroupModel works whether it is called
        // before or after createDataProvider.
        if( provider!=null) provider.setGroupModel(groupModel3);
    }

    @Override
    protected void initListBridge() {
        super.initListBridge();
        // Flags listBridge as the unaudited list after the base initialisation.
        listBridge.isUnauditedList = true;
    }

    @Override
    protected void refreshItem(ChatItem item) {

    }

    @Override
    protected boolean usePullRefresh() {
        return true;
    }

    public static class UnauditedPostProvider extends PagedItemProvider {
        private GroupInfoModel groupModel;
        private String key;

        public void setGroupModel(GroupInfoModel groupModel) {
            this.groupModel = groupModel;
        }


        public UnauditedPostProvider(String key, TotalCountListener listener) {
            super(listener);
            this.key = key;
        }

        @Override
        protected void loadPage(long snap, TopicRepository.TopicLoadCallback callback) {
            // groupModel must be set before the first page loads; hasHost is checked on every
            // load, so the feed follows the latest model.
            if( groupModel.hasHost()) TopicRepository.getInstance().loadMomentSessions(key, snap, callback);
            else TopicRepository.getInstance().loadUnauditedSessions(key, snap, callback);
        }

        @Override
        protected long getItemId(ChatItem item) {
            return item.id;
        }
    }


}
