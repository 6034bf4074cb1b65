/*
 * A user search provider whose search() resets the paging state, stores the keyword and starts a
 * load.
 */
package cn.fenbedex.fensib.chat.search;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.provider.OffsetDataProvider;

public class UserSearchProvider extends OffsetDataProvider<WaUserInfoModel> {

    private String keyword;

    public void search(String keyword) {
        reset();
        this.keyword = keyword;
        load();
    }
}
