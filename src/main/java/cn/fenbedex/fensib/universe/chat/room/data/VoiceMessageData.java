/*
 * Loads a voice message's data from its json into WaVoiceModel and exposes it to AudioMedia as a
 * playable source with a URL and a duration.
 */
package cn.fenbedex.fensib.universe.chat.room.data;

import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaVoiceModel;

import unnamed.ClickGuard;

public class VoiceMessageData extends DataHolder<WaVoiceModel> implements AudioMedia.AudioMediaInfo {

    @Override
    protected WaVoiceModel loadData() {
        return getVoiceModel();
    }

    protected WaVoiceModel getVoiceModel() {
        return JsonReflector.fromJsonString(WaVoiceModel.class, json);
    }

    /**
     * Falls back to the local mNativePath when the remote mUrl is empty; both methods read data,
     * which must already be loaded.
     */
    @Override
    public String getUrl() {
        if (ClickGuard.isEmpty(((WaVoiceModel) data).mUrl)) {
            return ((WaVoiceModel) data).mNativePath;
        }
        return ((WaVoiceModel) data).mUrl;
    }

    @Override
    public long getDuration() {
        // Integer division truncates, e.g. 4500 gives 4.
        return ((WaVoiceModel) data).mDuration / 1000;
    }
}
