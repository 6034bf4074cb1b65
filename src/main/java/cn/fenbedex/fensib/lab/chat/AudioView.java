package cn.fenbedex.fensib.lab.chat;

import android.content.Context;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.widget.AudioPlayView;

/**
 * The strip under a lab talk's title that plays one voice clip; it shows while a clip plays and
 * hides when it ends.
 */
public class AudioView extends FrameLayout {

    private final AudioPlayView playView;

    public AudioView(Context context) {
        super(context);
        playView = new AudioPlayView(context, 1);
        addView(playView);
    }

    public void play(AudioMedia.AudioMediaInfo clip) {
        if (clip == null) {
            return;
        }
        setVisibility(VISIBLE);
        playView.setModel(clip);
        playView.setTotalLength(clip.getDuration());
        playView.play();
    }

    public void stop() {
        playView.stop();
        setVisibility(GONE);
    }
}
