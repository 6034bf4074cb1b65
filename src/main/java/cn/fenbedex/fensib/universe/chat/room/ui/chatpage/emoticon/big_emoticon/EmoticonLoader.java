/*
 * Turns the cached emoticon list into WaSingleImageModel objects for the panel through one shared
 * instance. load() asks CachedRequest for content, parses each group's "list" entries into models
 * tagged with the group's "subName", and passes them to the caller. After a successful delivery it
 * starts a refresh whose callback only checks that the content parses. It does not call the caller
 * again.
 */
package cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CachedRequest;
import unnamed.ClickGuard;
import unnamed.StorageUtils;

public class EmoticonLoader {

  private CachedRequest loader;

  private EmoticonLoader() {
    String url = "http://chatbot.api.example/chatbot/image/battle/candidate/all/list";
    // Responses are stored under an "emoticon" folder inside StorageUtils' root path.
    String dir = StorageUtils.getRootPath() + File.separator + "emoticon";
    loader = new CachedRequest(url, dir, "emoticon");
  }

  public void load(final ValueResultCallback<ArrayList<WaSingleImageModel>> callback) {
    loader.request(new CachedRequest.Callback() {
      @Override
      public boolean onResponse(String content, boolean fromCache) {
        JSONArray array = ClickGuard.parseJsonArray(content);
        // Content that does not parse as a JSON array is answered with false, and the caller's
        // callback is not invoked.
        if (array == null) return false;
        ArrayList<WaSingleImageModel> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          try {
            // If a group is malformed, a JSONException skips the rest of that group; its entries
            // already added stay in the result.
            JSONObject object = array.getJSONObject(i);
            JSONArray innerArray = object.getJSONArray("list");
            String name = object.getString("subName");
            for (int index = 0; index < innerArray.length(); index++) {
              JSONObject urlObject = innerArray.getJSONObject(index);

              WaSingleImageModel image = new WaSingleImageModel();
              image.mUrl = urlObject.getString("url");
              image.mThumnailUrl = urlObject.getString("thumb");
              // The group's subName becomes the message text, wrapped in square brackets.
              image.mText = "[" + name + "]";
              result.add(image);
            }
          } catch (JSONException ignore) {
          }
        }
        // An empty result is answered with false and is never delivered, so the panel keeps
        // whatever it showed before.
        if (result.isEmpty()) return false;
        if (callback != null) {
          callback.onResult(result);
        }
        loader.refresh(new CachedRequest.Callback() {

          @Override
          public boolean onResponse(String content, boolean fromCache) {
            // Cached content is accepted as it is; network content is accepted only when it parses
            // as a JSON array. Neither case calls the caller's callback.
            if (fromCache) return true;
            JSONArray array = ClickGuard.parseJsonArray(content);
            return array != null;
          }
        }, true);
        return true;
      }
    });
  }

  public static EmoticonLoader getInstance() {
    // The holder class is initialised on the first call, so the instance is created lazily and
    // only once.
    return InstanceHolder.instance;
  }

  private static final class InstanceHolder {

    private static final EmoticonLoader instance = new EmoticonLoader();
  }
}
