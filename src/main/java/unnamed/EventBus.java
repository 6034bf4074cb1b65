package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.fenbedex.corelib.core.ContextHolder;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.common.base_model.ImageResult;

/** Opens the full-screen image viewer (ThemeImagePanel) for images tapped in cards and editors. */
public class EventBus {

    private static EventBus instance;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** Shows the images of the model, from the first one. */
    public void post(ImageResult model) {
        show(model, 0);
    }

    /** Shows the images at these URLs or local paths, from index. */
    public void showImages(List<String> urls, int index) {
        JSONArray result = new JSONArray();
        try {
            for (String url : urls) {
                result.put(new JSONObject().put("src", url));
            }
            show(new ImageResult(new JSONObject().put("result", result).toString()), index);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    private void show(ImageResult model, int index) {
        if (model == null || ContextHolder.get() == null) {
            return;
        }
        new ThemeImagePanel(ContextHolder.get()).bind(model, index);
    }
}
