/*
 * A time-based data provider for group info models, adding nothing of its own.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;

public class FansGroupProvider extends TimeDataProvider<GroupInfoModel> {
}
