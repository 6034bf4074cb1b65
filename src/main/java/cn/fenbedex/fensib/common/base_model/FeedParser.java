/*
 * Base for parsers that turn a raw message string of one type into a FeedEntryHolder. parse fills
 * the holder in a fixed order, preprocessed text, then model, then summary, so summarize can read
 * both.
 */
package cn.fenbedex.fensib.common.base_model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息解析基类
 */
public abstract class FeedParser {
    public String type;
    public Object cachedModel;

    public FeedParser(String type) {
        this.type = type;
    }

    public abstract boolean accepts(String data);

    protected String preprocess(String data) {
        return data;
    }

    protected Object parseModel(String data) {
        // A preset cachedModel is returned for every input, skipping JSON parsing.
        if (cachedModel != null) {
            return cachedModel;
        }

        JSONObject json = null;
        try {
            // Parses the raw data, not the preprocessed text; invalid JSON yields a null model.
            json = new JSONObject(data);
            FireworksItem model = new FireworksItem(json);

            return model;
        } catch (JSONException exception) {
        }
        return null;
    }

    protected String summarize(FeedEntryHolder holder) {
        return null;
    }

    public FeedEntryHolder parse(String data) {
        FeedEntryHolder holder = new FeedEntryHolder();
        holder.id = type;
        holder.text = preprocess(data);
        holder.model = parseModel(data);
        holder.url = summarize(holder);
        holder.time = System.currentTimeMillis();
        return holder;
    }
}
