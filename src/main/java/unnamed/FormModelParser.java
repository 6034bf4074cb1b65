/*
 * Turns a JSON string into a FeedEntryHolder tagged with a fixed form name, and subclasses supply
 * the model and its summary. matchesForm compares the string's "form" field with that name, and
 * returns false on malformed JSON or a missing field.
 */
package unnamed;

import cn.fenbedex.fensib.common.base_model.FeedEntryHolder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FormModelParser<M> {
    public String form;
    public M cachedModel;
    public FormModelParser(String form) {
        this.form = form;
    }

    public boolean matchesForm(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getString("form").equals(form);
        } catch (JSONException e) {
            return false;
        }
    }

    public FeedEntryHolder parse(String data) {
        FeedEntryHolder holder = new FeedEntryHolder();
        holder.id = form;
        // The model is built only once. Later calls reuse the first model even when given
        // different data, while text still comes from each call's data.
        if (cachedModel == null) {
            cachedModel = createModel(data);
        }
        holder.text = extractContent(data);
        holder.model = cachedModel;
        holder.url = summarize(cachedModel);
        holder.time = System.currentTimeMillis();
        return holder;
    }

    protected String extractContent(String data) {
        return data;
    }

    /**
     * Returns the summary text of the parsed model.
     */
    protected abstract String summarize(M model);
    protected abstract M createModel(String data);

}
