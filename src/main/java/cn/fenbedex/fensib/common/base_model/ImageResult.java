/*
 * Parses an image JSON string into a list of per-image maps holding src, thumb, size, format,
 * text, native_src and a small flag, and answers index-based queries on them. The JSON may list
 * images under result or carry a single src at its root; entries without any source are dropped.
 * The raw string is kept, so withSize edits the original JSON while toString rebuilds JSON from
 * the current maps. In low quality mode, sources containing media.example gain a _small suffix as
 * they are read, and split turns one result into one instance per image.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.ChatItem;
import unnamed.VideoManager;

public class ImageResult {
    private static final String SRC = "src";
    private static final String THUMB = "thumb";
    private static final String TEXT = "text";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String FMT = "fmt";
    private static final String NATIVE_SRC = "native_src";
    private static final String SMALL = "small";

    /**
     * Each map comes from toImage, or from setSrc and setNativeSrc, which may add a map with a
     * single key.
     */
    public ArrayList<Map> images;
    public String json;
    public long updateTime;
    public ChatItem loader;

    private String text;
    private int count = 0;
    private int totalCount = 0;
    /**
     * Overwritten by the JSON id when present; 999 is also parseJson's default.
     */
    public int id = 999; // 默认id
    private boolean small = false;

    private ValueResultCallback listener;

    public ImageResult(String json) {

        // small must be known before parseJson runs, because toImage copies it into every map.
        if (VideoManager.getInstance().isLowQualityMode()) {
            small = true;
        }

        this.json = json;
        images = parseJson(json);
        if (images != null) {
            count = images.size();
        } else {
            count = 0;
        }

        // Replaces any total read during parseJson, so right after construction getTotalCount
        // equals the number of kept images.
        totalCount = count;
    }

    public void append(ImageResult r) {
        if (images == null) {
            images = new ArrayList<Map>();
        }

        images.addAll(r.images);
    }

    public void setNativeSrc(String src) {
        if (images == null)
            images = new ArrayList<Map>();

        Map<String, Object> item = new HashMap<String, Object>();
        // Only the first image is edited: an existing map is removed and reinserted at index 0
        // with native_src added, otherwise a fresh one-key map is inserted.
        if (images.size() > 0)
            item = (Map<String, Object>) images.remove(0);

        item.put("native_src", src);
        images.add(0, item);
    }

    public void setSrc(String src) {
        if (images == null)
            images = new ArrayList<Map>();

        Map<String, Object> item = new HashMap<String, Object>();
        // Same as setNativeSrc but for src, so the first entry keeps its other keys.
        if (images.size() > 0)
            item = (Map<String, Object>) images.remove(0);

        item.put(SRC, src);
        images.add(0, item);
    }

    public String getSrc(int index) {
        String result = "";
        try {
            result = getSrcAt(index, false);
        } catch (Exception e) {
            // Any exception, such as a negative index reaching images.get, turns into null here.
            return null;
        }
        return result;
    }

    public String getSrcAt(int index, boolean emptyDismiss) {
        return adjustUrl((String) getValue(index, SRC), emptyDismiss);
    }

    public String getThumb(int index) {
        return getThumbAt(index, false);
    }

    public String getThumbAt(int index, boolean emptyDismiss) {
        return adjustUrl((String) getValue(index, THUMB), emptyDismiss);
    }

    private String adjustUrl(String orig, boolean emptyDismiss) {
        String result = orig;
        if (!emptyDismiss && !ClickGuard.isEmpty(orig)) {
            // With small set and emptyDismiss false, a source containing that text gets _small
            // appended; emptyDismiss true returns it unchanged.
            if (small && result.contains("media.example")) {
                result += "_small";
            }
        }

        return result;
    }

    public void setSmall(boolean mSmall) {
        this.small = mSmall;
    }

    public int getHeightAt(int index) {
        Object value = getValue(index, HEIGHT);
        // toImage stores sizes as Integer via optInt, so the cast holds; missing entries give 0.
        return value == null ? 0 : (Integer) getValue(index, HEIGHT);
    }

    public int getWidthAt(int index) {
        Object value = getValue(index, WIDTH);
        return value == null ? 0 : (Integer) getValue(index, WIDTH);
    }

    public String getText(int index) {
        String ret = (String) getValue(index, TEXT);
        if (StrUtil.isEmpty(ret)) {
            // An empty per-image text falls back to the root text from the JSON.
            ret = text;
        }
        return ret;
    }

    public String getNativeSrc() {
        return (String) getValue(0, NATIVE_SRC);
    }

    public String getSrc() {
        return (String) getValue(0, SRC);
    }

    public String getDefaultText() {
        return text;
    }

    public Map getItem(int index) {
        if (index < 0 || images == null) {
            return null;
        }
        if (index >= images.size()) {
            return null;
        }

        if (images.isEmpty()) {
            return null;
        }

        return images.get(index);
    }

    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setText(String text) {
        this.text = text;
    }

    private Object getValue(int index, String key) {
        if (images == null || images.isEmpty()) {
            return null;
        }
        // A negative index passes this check and images.get throws; of the callers shown, only
        // getSrc(int) catches that.
        if (index < images.size()) {
            return images.get(index).get(key);
        } else {
            return null;
        }
    }

    private ArrayList parseJson(String json) {
        // Null or blank input yields null, which the constructor counts as zero images.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        ArrayList list = new ArrayList();

        try {
            JSONObject jObject = new JSONObject(json);
            /* total */
            if (jObject.has("total")) {
                // getInt throws for a non-numeric total, which fails the whole parse.
                totalCount = jObject.getInt("total");
            }

            /* id default 999*/
            id = jObject.optInt("id", 999);
            /* text */
            text = jObject.optString(TEXT);

			/* result */
            JSONArray jArray;
            // A result key holding something other than an array also takes the else branch.
            if (jObject.optJSONArray("result") != null) {
                jArray = jObject.getJSONArray("result");
            } else {
                // 没有 result 时, 根节点带 src 则作为唯一一项
                jArray = new JSONArray();
                jObject.optJSONObject("cover_img");
                if (!ClickGuard.isEmpty(jObject.optString(SRC, null))) {
                    jArray.put(jObject);
                }
            }

            for (int i = 0; i < jArray.length(); i++) {
                // getJSONObject throws for a non-object entry, and the catch below then discards
                // the whole list.
                Map item = toImage(jArray.getJSONObject(i));
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }


    private Map toImage(JSONObject json) {
        try {
            Map item = new HashMap();
            // A missing or blank src keeps the entry only if it has a non-blank native_src, stored
            // alone as a one-key map.
            if (!json.has(SRC) || json.getString(SRC).trim().length() <= 0) {
                // src为空的情况
                if (json.has(NATIVE_SRC) && json.getString(NATIVE_SRC).trim().length() > 0) {
                    item.put(NATIVE_SRC, json.optString(NATIVE_SRC));
                    return item;
                }
                // native_src和src都为空
                return null;
            }

            item.put(HEIGHT, json.optInt(HEIGHT, 0));
            item.put(WIDTH, json.optInt(WIDTH, 0));
            item.put(SRC, json.getString(SRC));
            item.put(THUMB, json.optString(THUMB));
            item.put(FMT, json.optString(FMT));
            item.put(TEXT, json.optString(TEXT));
            item.put(NATIVE_SRC, json.optString(NATIVE_SRC));
            // Records the small flag current at parse time; isSmall reads it later.
            item.put(SMALL, small);
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getJson() {
        return json;
    }

    /**
     * 返回写入宽高之后的json:
     * 1) result节点不为空， 则添加至第一个节点中。
     * 2) 根节点有src， 则添加至根节点中。
     * 3) 否则，添加至cover_img中
     */
    public String withSize(int width, int height) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }

        try {
            // Edits a fresh parse of the stored string, so changes made through setSrc or append
            // are not in the result.
            JSONObject jObject = new JSONObject(json);
            if (jObject.optJSONArray("result") != null) {
                JSONArray jResult = jObject.getJSONArray("result");
                if (jResult.length() > 0) {
                    /*
                     * 找到第一个元素。添加进宽高
					 */
                    jResult.getJSONObject(0).put(WIDTH, width);
                    jResult.getJSONObject(0).put(HEIGHT, height);
                    return jObject.toString();
                } else {
                    // An empty result array gives null instead of JSON.
                    return null;
                }

            } else if (jObject.optString(SRC, null) != null) {
                // Reached whenever src exists at all: optString with a null default returns an
                // empty src as an empty string, so it still lands here.
                jObject.put(WIDTH, width);
                jObject.put(HEIGHT, height);
                return jObject.toString();
            } else {
                /* 当json没有result就只有cover_img字段 */
                JSONObject jCover = jObject.getJSONObject("cover_img");
                jCover.put(WIDTH, width);
                jCover.put(HEIGHT, height);
                return jObject.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("id", id);
            jObject.put("text", text);
            JSONArray jArray = new JSONArray();
            if (images != null) {
                // total is written as the current map count, and fmt and small are not written
                // back.
                jObject.put("total", images.size());
                for (Map item : images) {
                    JSONObject temp = new JSONObject();
                    temp.put(SRC, item.get(SRC));
                    temp.put(WIDTH, item.get(WIDTH));
                    temp.put(HEIGHT, item.get(HEIGHT));
                    temp.put(THUMB, item.get(THUMB));
                    // Empty per-image text is replaced by the root text, matching getText.
                    temp.put(TEXT, ClickGuard.isEmpty((String) item.get(TEXT)) ? text : item.get(TEXT));
                    temp.put(NATIVE_SRC, item.get(NATIVE_SRC));

                    jArray.put(temp);
                }
            }

            jObject.put("result", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject.toString();
    }

    public boolean isSmall(int index) {
        Map item = getItem(index);
        if (item == null) {
            return false;
        }

        Object value = item.get(SMALL);
        // Maps made by setSrc or setNativeSrc on an empty list lack the flag and report false.
        return value != null && (Boolean) value;
    }

    public void setListener(ValueResultCallback l) {
        listener = l;
    }

    public void notifyListener(int index) {
        if (listener == null) {
            return;
        }

        listener.onResult(index);
    }

    /**
     * 拆分 {@link #images}, 并返回拆分之后的 {@link ImageResult}.
     *
     * @return 拆分之后的 {@link ImageResult}
     */
    public List<ImageResult> split() {
        try {
            List<ImageResult> imageResults = new ArrayList<>();
            // Works from toString, so it reflects the current maps rather than the original
            // string.
            String json = toString();
            JSONObject originJson = new JSONObject(json);
            JSONArray originResult = originJson.optJSONArray("result");
            if (originResult == null || originResult.length() <= 0) {
                // With no images the list holds this same instance, not a copy.
                imageResults.add(this);
                return imageResults;
            }

            for (int i = 0; i < originResult.length(); i++) {
                JSONObject newJson = new JSONObject();
                newJson.put("total", 1);
                newJson.put("id", originJson.optInt("id", 999));
                newJson.put("text", originJson.optString("text"));
                JSONArray newResult = new JSONArray();
                newResult.put(originResult.opt(i));
                newJson.put("result", newResult);
                // Each piece is reparsed, so it has total and count 1 and takes small from the
                // current low quality mode, not from this instance.
                ImageResult imageResult = new ImageResult(newJson.toString());
                imageResults.add(imageResult);
            }

            return imageResults;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when JSON handling throws.
        return null;
    }
}
