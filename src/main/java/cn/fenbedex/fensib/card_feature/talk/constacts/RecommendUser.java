/*
 * Pairs a user's profile model with a city string; fetchNewer builds one instance for each entry
 * of a recommendation page.
 */
package cn.fenbedex.fensib.card_feature.talk.constacts;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

public class RecommendUser {

    public WaUserInfoModel userInfo;
    public String city;

    public void setUserInfo(WaUserInfoModel userInfo) {
        this.userInfo = userInfo;
    }
}
