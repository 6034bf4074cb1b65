/*
 * Wraps an AudioPlayView in a frame that serves as the card's content. For each new item it uses
 * the item's own AudioMediaInfo when it has one, or else builds one from the card JSON's url or
 * src. The duration and waveform always come from the JSON. release stops playback.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.widget.AudioPlayView;

import org.json.JSONObject;

/**
 * A voice or audio message, played in place with its waveform.
 */
public class WaAudioCard extends WaChatBasicCard {

    private final FrameLayout box;
    private final AudioPlayView playView;

    public WaAudioCard(Context context) {
        super(context, "audio");
        box = new FrameLayout(context);
        playView = new AudioPlayView(context, 0);
        box.addView(playView);
    }

    @Override
    public ViewGroup getContent() {
        return box;
    }

    @Override
    protected void onModelChanged(ChatListItem model) {
        super.onModelChanged(model);
        Object data = model.getDataModel();
        final JSONObject json = CardText.json(model);
        // Data that is missing or is not a JSON object gives a duration of 0.
        final long duration = json == null ? 0 : json.optLong("duration");
        if (data instanceof AudioMedia.AudioMediaInfo) {
            playView.setModel((AudioMedia.AudioMediaInfo) data);
        } else {
            // When the data is plain text rather than JSON, CardText.field returns the whole text,
            // so that text becomes the URL.
            final String url = CardText.field(model, "url", "src");
            playView.setModel(new AudioMedia.AudioMediaInfo() {
                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public long getDuration() {
                    return duration;
                }
            });
        }
        // The duration comes from the JSON even when the item carries its own AudioMediaInfo, so
        // such an item without JSON data gets a total length of 0.
        playView.setTotalLength(duration);
        playView.setWaveform(json == null ? null : json.optJSONArray("waveform"));
    }

    @Override
    public void release() {
        playView.stop();
    }
}
