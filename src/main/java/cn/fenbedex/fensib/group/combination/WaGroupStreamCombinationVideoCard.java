/*
 * Plays a video inside a group-stream card. setModel maps the item's data into a video model and
 * picks portrait or landscape framing. It then sets the title and cover, and either sends the URL
 * through MediaLoader or prepares the player directly with the URL as the source. Player events
 * feed analytics, using an id taken from the bound item. The list's play, stop and release calls,
 * and detaching from the window, are passed on to the player.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FeedEntry;
import cn.fenbedex.fensib.common.base_model.FireworksWebViewModel;
import cn.fenbedex.fensib.framework.media.MediaCallback;
import cn.fenbedex.fensib.framework.media.MediaEventListener;
import cn.fenbedex.fensib.framework.media.MediaLoader;
import cn.fenbedex.fensib.framework.media.MediaUrlBuilder;
import cn.fenbedex.fensib.framework.media.VideoPlayer;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ClickGuard;
import unnamed.UserManager;
import unnamed.VideoManager;
import unnamed.ViewUtils;

public class WaGroupStreamCombinationVideoCard extends WaGroupStreamCombinationBasicCard implements MediaCallback {

    class VideoContentView extends FrameLayout {

        public VideoContentView(Context context) {
            super(context);

            mMediaView = new VideoPlayer(context);
            mMediaView.setEventListener(new MediaEventListener() {
                @Override
                public void onEvent(int what, Object o) {
                    // The id comes from the FeedEntry time first; when that is -1 or 0, it falls
                    // back to the state model's lego id, and an exception keeps whatever id was
                    // reached so far.
                    long id = -1;
                    try {
                        if (mModel.getModel() instanceof FeedEntry) {
                            id = ((FeedEntry) mModel.getModel()).time;
                        }
                        if ((id == -1 || id == 0) && mModel.getStateModel() != null) {
                            id = mModel.getStateModel().getLegoId();
                        }
                    } catch (Exception e) {
                    }

                    switch (what) {
                        // Event 0 reports a play start only when an id was found; event 1 reports
                        // a play only when mDidStartClick is set.
                        case 0:
                            if (id != -1) {
                                Analytics.getInstance().reportPlayStart(WaGroupStreamCombinationVideoCard.this, UserManager.getInstance().getUserId(), id);
                            }
                            break;
                        case 1:
                            if (mDidStartClick) {
                                Analytics.getInstance().reportPlay(WaGroupStreamCombinationVideoCard.this);
                            }
                            break;
                    }
                }
            });
            addView(mMediaView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Portrait example: width 900 gives a 1593 px player in a 1197 px box. The player is
            // laid out 198 px above the top so that it is centered, and its ends fall outside the
            // box, which clips children by default.
            if (mIsPortrait) {
                ViewUtils.measureExactly(mMediaView, width, Math.round(width * 1.77F));
                setMeasuredDimension(width, Math.round(width * 1.33F));//4:3
            } else {
                ViewUtils.measureExactly(mMediaView, width, Math.round(width * 9F / 16));
                setMeasuredDimension(width, mMediaView.getMeasuredHeight());
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(mMediaView, 0, (getMeasuredHeight() - mMediaView.getMeasuredHeight()) / 2);
        }
    }

    public boolean mDidStartClick;
    private VideoContentView mContentView;
    private VideoPlayer mMediaView;
    private ChatListItem mModel;
    private FireworksWebViewModel mFireworksWebViewModel;
    private int mPadding = ViewUtils.dpToPxRounded(16);
    private boolean mIsPortrait;

    public WaGroupStreamCombinationVideoCard(Context context) {
        super(context);

        mContentView = new VideoContentView(context);
        addView(mContentView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window makes the same player call as stop().
        mMediaView.restartIfIdle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        // The content is 16dp narrower on each side, and its height comes from its own framing,
        // not from the value passed here.
        ViewUtils.measureExactly(mContentView, width - mPadding * 2, height);
        height += mContentView.getMeasuredHeight();

        setMeasuredDimension(width, height + mGap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(mContentView, mPadding, 0);
    }

    @Override
    public void setModel(ChatListItem item) {
        super.setModel(item);
        mDidStartClick = false;
        mModel = item;
        mFireworksWebViewModel = JsonReflector.fromJsonString(FireworksWebViewModel.class, mModel.getData());
        // When mapping yields null, the method returns without resetting the player, so the player
        // keeps its earlier state.
        if (mFireworksWebViewModel == null) return;


        mFireworksWebViewModel.getWidth();
        mFireworksWebViewModel.getHeight();
        String type = mFireworksWebViewModel.getType();


        mIsPortrait = mFireworksWebViewModel.isPortrait();


        String url = mFireworksWebViewModel.getUrl();
        // An empty URL resets the player and skips the title, source and cover.
        if (ClickGuard.isEmpty(url)) {
            mMediaView.reset();
            return;
        }

        Logger.log("yyy_video", "setModel " + url);
        mMediaView.setTitle(getTitle(mModel.getData()));
        mMediaView.setDataSource(url);

        String img = genCoverImg(item.getData());
        // When a cover exists, the player is first prepared with that cover image.
        if (img != null) {
            mMediaView.prepare(url, new MediaUrlBuilder(url).setCover(img));
        }

        // Non-video types and URLs from the named hosts go through MediaLoader, only when a state
        // model exists, keyed by its lego id, and the returned builder then gets the cover. All
        // other URLs are prepared with the URL as the source.
        if (!"video".equals(type) || url.contains("bilibili.com") || url.contains("http://www.miaopai.com")) {
            if (item.getStateModel() != null) {
                MediaUrlBuilder builder = MediaLoader.getInstance().load(url, mMediaView, false, item.getStateModel().getLegoId());
                if (img != null) {
                    builder.coverUrl = img;
                }
            }
        } else {
            mMediaView.prepare(url, new MediaUrlBuilder(url).setSource(url));
        }
    }

    @Override
    public void play() {
        mMediaView.requestPlay();
    }

    private void loadImageUrl() {
    }

    /**
     * Reads the cover from the data. A cover_img object gives src, or source when src is empty,
     * and a non-empty thumb replaces it when full images are not allowed or thumbnails are
     * preferred. A plain cover_img value is returned as it is, and a missing key or invalid JSON
     * gives null.
     */
    private String genCoverImg(String data) {
        JSONObject o;
        try {
            o = new JSONObject(data);
            JSONObject cover_img = o.optJSONObject("cover_img");
            if (cover_img != null) {
                String cover = cover_img.optString("src");
                if (ClickGuard.isEmpty(cover)) {
                    cover = cover_img.optString("source");
                }

                if (!VideoManager.getInstance().isFullImageAllowed() || VideoManager.getInstance().prefersThumbnail()) {
                    String thumb = cover_img.optString("thumb");
                    if (!thumb.equals("")) {
                        cover = thumb;
                    }
                }
                return cover;
            } else {
                return o.optString("cover_img", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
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

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    /**
     * Returns the data's title, or an empty string when there is no title or the data isn't a JSON
     * object.
     */
    private String getTitle(String data) {
        JSONObject o = null;
        try {
            o = new JSONObject(data);
            if (o.has("title")) {
                return o.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
