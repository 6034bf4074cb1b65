package cn.fenbedex.fensib.home.user.ugc;

import android.content.Context;
import android.widget.LinearLayout;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.widget.TitleBar;

/**
 * Page for picking a GIF sticker for a post: the sticker grid under a title bar. The pick is
 * handed on as a GifItem, the image url with the sticker's text.
 */
public class WaGifView extends LinearLayout {

    /** A picked GIF: its image url and its text. */
    public static class GifItem {
        public final String url;
        public final String text;

        public GifItem(String url, String text) {
            this.url = url;
            this.text = text;
        }
    }

    private final WaFacePanel facePanel;

    public WaGifView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("动图");
        addView(titleBar);

        facePanel = new WaFacePanel(context);
        addView(facePanel, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setGifSelectListener(final ResultCallback<GifItem> listener) {
        facePanel.setItemSelectListener(new ValueResultCallback<WaSingleImageModel>() {
            @Override
            public void onResult(WaSingleImageModel face) {
                listener.onResult(null, new GifItem(face.mUrl, face.mText));
            }
        });
    }
}
