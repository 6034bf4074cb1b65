/*
 * Shows a feed card made of a VideoPlayer and a FansMemberCard for a ChatItem. setModel passes the
 * item to the member card, then takes the first FeedEntry's FireworksWebViewModel to get the URL,
 * orientation and type. When any of these is missing it resets the player; otherwise it hands the
 * URL to the player either directly as a video or through MediaLoader, adding a cover image parsed
 * from the entry's JSON. The orientation flag set there decides the player height in onMeasure.
 * play, stop and release forward to the player, and detaching from the window calls restartIfIdle
 * just as stop does.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.view.View;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FireworksWebViewModel;
import cn.fenbedex.fensib.framework.media.MediaCallback;
import cn.fenbedex.fensib.framework.media.MediaEventListener;
import cn.fenbedex.fensib.framework.media.MediaLoader;
import cn.fenbedex.fensib.framework.media.MediaUrlBuilder;
import cn.fenbedex.fensib.framework.media.VideoPlayer;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ChatItem;
import unnamed.ClickGuard;
import unnamed.VideoManager;
import unnamed.ViewUtils;

public class WaVideoFlowCard extends WaBaseRecycleItem<ChatItem> implements View.OnLongClickListener, MediaCallback {

    /**
     * Cleared on every bind that reaches a data model; while it is true, event code 1 from the
     * player sends an Analytics play report for this card.
     */
    public boolean mDidStartClick;
    private FansMemberCard mFooter;
    private VideoPlayer mMediaView;
    /**
     * True selects a tall player of 1.77 × width in onMeasure, false a 16:9 one; it is reset to
     * false whenever the model has no usable entry.
     */
    private boolean mIsPortrait;

    public WaVideoFlowCard(Context context) {
        super(context);

        mMediaView = new VideoPlayer(context);
        mMediaView.setEventListener(new MediaEventListener() {
            @Override
            public void onEvent(int event, Object extra) {
                // Only event code 1 is handled; all other codes are ignored.
                switch (event) {
                    case 1:
                        if (mDidStartClick) {
                            Analytics.getInstance().reportPlay(WaVideoFlowCard.this);
                        }
                        break;
                }
            }
        });

        addView(mMediaView);
        mFooter = new FansMemberCard(getContext());
        addView(mFooter);
    }

    @Override
    protected void onModelChanged(ChatItem model) {
        // Binding goes through setModel, so the footer, orientation and data source are all
        // refreshed together.
        setModel(model);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window is handled like a stop: it makes the same call that stop() makes.
        mMediaView.restartIfIdle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setModel(final ChatItem model) {
        super.setModel(model);

        mFooter.setData(model);

        // The fully qualified name is needed because model.content is the common ChatItem type,
        // not the ChatItem this card is parameterised with.
        final cn.fenbedex.fensib.common.ChatItem itemData = model.content;
        // These early returns clear the player and its orientation, as an empty URL clears the player.
        if (itemData == null) {
            mIsPortrait = false;
            mMediaView.reset();
            return;
        }

        if (itemData.items == null || itemData.items.size() == 0) {
            mIsPortrait = false;
            mMediaView.reset();
            return;
        }

        // Only the first entry is used; the casts expect a FeedEntry whose dataModel is a
        // FireworksWebViewModel and throw ClassCastException otherwise.
        FeedEntry entry = (FeedEntry) itemData.items.get(0);
        if (entry == null) {
            mIsPortrait = false;
            mMediaView.reset();
            return;
        }


        FireworksWebViewModel dataModel = (FireworksWebViewModel) entry.dataModel;
        this.mDidStartClick = false;

        this.mModel = model;
        int width = dataModel.getWidth();
        int height = dataModel.getHeight();
        String type = dataModel.getType();
        // Of the values read here, type decides the playback path below and the orientation flag
        // sizes the player.
        mIsPortrait = dataModel.mIsPortrait;

        String url = dataModel.getUrl();
        // Unlike the earlier returns, this one keeps the orientation just read from the data
        // model.
        if (ClickGuard.isEmpty(url)) {
            mMediaView.reset();
            return;
        }

        Logger.log("yyy_video", "setModel " + url);

        mMediaView.setDataSource(url);
        // The cover URL comes from the entry's raw JSON string and is null when it cannot be
        // parsed or none is present.
        String coverImg = genCoverImg(entry.data);
        if (coverImg != null) {
            mMediaView.prepare(url, new MediaUrlBuilder(url).withCover(coverImg));
        }

        // Video URLs outside the two listed hosts are prepared directly; everything else,
        // including non-video types, goes through MediaLoader, whose returned builder then
        // receives the cover.
        if ("video".equals(type) && !url.contains("bilibili.com") && !url.contains("http://www.miaopai.com")) {  // bilibili的特殊处理
            mMediaView.prepare(url, new MediaUrlBuilder(url).buildVideo(url));
        } else {
            MediaUrlBuilder builder = MediaLoader.getInstance().load(url, mMediaView, false, mModel.content.sourceId);
            if (coverImg != null) {
                builder.coverUrl = coverImg;
            }
        }

    }

    @Override
    public void play() {
        mMediaView.requestPlay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Example for a 1080px wide card: portrait gives round(1.77 × 1080) = 1912px, landscape
        // gives round(9 × 1080 / 16) = 608px, with 607.5 rounded up.
        if (mIsPortrait)
            ViewUtils.measureExactly(mMediaView, selfWidth, Math.round(1.77f * selfWidth));
        else
            ViewUtils.measureExactly(mMediaView, selfWidth, Math.round(9f * selfWidth / 16f));

        // The footer gets the parent's width spec and an unspecified height, so its content sets
        // its height, which is then added to the player's.
        mFooter.measure(widthMeasureSpec, 0);

        int selfHeight = mMediaView.getMeasuredHeight() + mFooter.getMeasuredHeight();

        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The footer is placed at the top and the player directly under it.
        ViewUtils.layoutAt(mFooter, 0, 0);
        ViewUtils.layoutAt(mMediaView, 0, mFooter.getBottom());
    }

    @Override
    public void release() {
        super.release();

        mMediaView.release();
    }

    @Override
    public void stop() {
        mMediaView.restartIfIdle();
    }

    /**
     * Reads cover_img either as an object or as a plain string. For an object, src is used,
     * falling back to source; unless auto-play is on away from Wi-Fi, a non-empty thumb then
     * replaces it. Example: {"cover_img":{"src":"a","thumb":"b"}} on Wi-Fi gives "b". A string
     * value is returned as is, a missing key gives null, and malformed JSON prints the stack trace
     * and returns null.
     */
    private String genCoverImg(String data) {
        String url;

        try {
            JSONObject json = new JSONObject(data);
            JSONObject cover_img = json.optJSONObject("cover_img");
            if (cover_img != null) {
                url = cover_img.optString("src");
                if (ClickGuard.isEmpty(url)) {
                    url = cover_img.optString("source");
                }

                // Keep the full-size cover when auto-play is on and not on Wi-Fi; otherwise prefer the thumbnail
                if (VideoManager.getInstance().isAutoPlay() && !VideoManager.getInstance().isWifi()) {
                    return url;
                }

                String thumb = cover_img.optString("thumb");
                if (!thumb.equals("")) {
                    url = thumb;
                }
            } else {
                url = json.optString("cover_img", null);
            }

            return url;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
