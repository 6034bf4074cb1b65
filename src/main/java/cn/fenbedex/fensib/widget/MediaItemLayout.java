package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.widget.LinearLayout;

import org.json.JSONArray;

import cn.fenbedex.fensib.framework.media.AudioMedia.AudioMediaInfo;
import cn.fenbedex.fensib.framework.media.MediaControl;

/**
 * Base row for audio media. Subclasses take the model, a JSON waveform array and the total length, and
 * also implement MediaControl.
 */
public abstract class MediaItemLayout extends LinearLayout implements MediaControl {
    public MediaItemLayout(Context context) {
        super(context);
    }

    abstract public void setModel(AudioMediaInfo model);
    abstract public void setWaveform(JSONArray arr);
    abstract public void setTotalLength(long len) ;
}
