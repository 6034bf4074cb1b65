package cn.fenbedex.fensib.home.user.fansgroup;

import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

/**
 * Options handed to FansGroupPageView.setConfig. Defaults are 0, false and null.
 */
public class FansGroupState {
    public int count=0;
    public boolean enabled=false;
    public WaTalkModel talkModel=null;
}
