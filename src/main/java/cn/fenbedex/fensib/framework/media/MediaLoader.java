package cn.fenbedex.fensib.framework.media;

import cn.fenbedex.corelib.core.ValueResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;

/**
 * Finds the playable address and the cover of a video page. A source resolved before comes from
 * memory or the media_data table; others are asked of the link extractor
 * (/thirdapi/url/info/extract). The callback (may be null for a preload) hears onMediaFound once
 * the addresses are known.
 */
public class MediaLoader {

    private static final String EXTRACT_URL = "https://chatbot.api.example/thirdapi/url/info/extract";
    private static MediaLoader instance;

    private final HashMap<String, MediaUrlBuilder> resolved = new HashMap<>();

    public static synchronized MediaLoader getInstance() {
        if (instance == null) {
            instance = new MediaLoader();
        }
        return instance;
    }

    /**
     * Returns the builder for this source at once (its addresses may still be empty) and reports
     * it to the callback once they are known. force asks the extractor even for a known source.
     */
    public MediaUrlBuilder load(final String sourceUrl, final VideoCallback callback, boolean force, final long legoId) {
        MediaUrlBuilder known = force ? null : cached(sourceUrl);
        if (known != null) {
            if (callback != null) {
                callback.onMediaFound(sourceUrl, known);
            }
            return known;
        }
        final MediaUrlBuilder builder = new MediaUrlBuilder(sourceUrl);
        JSONObject body = new JSONObject();
        try {
            body.put("code", sourceUrl);
        } catch (JSONException ignored) {
        }
        HttpClient.post(EXTRACT_URL, body.toString(), new ValueResultCallback<String>() {
            @Override
            public void onResult(String response) {
                JSONObject info = parse(response);
                if (info == null) {
                    MediaLogger.log("no media info for " + sourceUrl);
                    return;
                }
                builder.playUrl = firstOf(info, "video", "video_url", "play_url", "url");
                String cover = firstOf(info, "cover", "image", "img");
                if (builder.coverUrl == null || builder.coverUrl.isEmpty()) {
                    builder.coverUrl = cover;
                }
                synchronized (resolved) {
                    resolved.put(sourceUrl, builder);
                }
                WaMediaDataEntity entity = new WaMediaDataEntity();
                entity.mSourceUrl = sourceUrl;
                entity.mPlayUrl = builder.playUrl;
                entity.mCoverUrl = builder.coverUrl;
                entity.mLegoId = legoId;
                try {
                    WaMediaDataEntity.save(entity);
                } catch (RuntimeException e) {
                    MediaLogger.log("media cache not stored: " + e);
                }
                if (callback != null) {
                    callback.onMediaFound(sourceUrl, builder);
                }
            }
        });
        return builder;
    }

    /** Resolves the source ahead of time so a later load finds it. */
    public void preload(String sourceUrl, VideoCallback callback, boolean force, long legoId) {
        if (sourceUrl == null || sourceUrl.isEmpty()) {
            return;
        }
        load(sourceUrl, callback, force, legoId);
    }

    private MediaUrlBuilder cached(String sourceUrl) {
        synchronized (resolved) {
            MediaUrlBuilder builder = resolved.get(sourceUrl);
            if (builder != null) {
                return builder;
            }
        }
        WaMediaDataEntity entity;
        try {
            entity = WaMediaDataEntity.find(sourceUrl);
        } catch (RuntimeException e) {
            return null;
        }
        if (entity == null || entity.mPlayUrl == null || entity.mPlayUrl.isEmpty()) {
            return null;
        }
        MediaUrlBuilder builder = new MediaUrlBuilder(sourceUrl).setSource(entity.mPlayUrl).setCover(entity.mCoverUrl);
        synchronized (resolved) {
            resolved.put(sourceUrl, builder);
        }
        return builder;
    }

    private static JSONObject parse(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(response);
            JSONObject result = root.optJSONObject("result");
            return result != null ? result : root;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String firstOf(JSONObject info, String... keys) {
        for (String key : keys) {
            String value = info.optString(key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /** Forgets the sources resolved in this run (the table keeps them). */
    public void release() {
        synchronized (resolved) {
            resolved.clear();
        }
    }
}
