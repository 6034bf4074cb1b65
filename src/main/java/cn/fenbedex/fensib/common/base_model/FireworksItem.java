/*
 * Reads one feed item from a JSON object into public fields and an ImageResult built from its imgs
 * string, falling back to cover_img or img when that gives no images. toString writes the fields
 * back to JSON, with imgs taken from the current ImageResult. Items order by their first image:
 * wider first, then larger area, and items with images before those without. getUrl serves it as
 * an AudioMediaInfo.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.framework.media.AudioMedia;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

public class FireworksItem implements AudioMedia.AudioMediaInfo, Comparable {
	private boolean valid = true;

	public int id;
	public int createdAt;
	public String url;
	public String type;
	public String source;
	public String text;
	public String desc;
	public String imgs;
	public String title;
	public String tag;
	public String category;
	public String origUrl;
	public ImageResult images;
	public String brief;
	public int webviewHiddenHeight;
	public String script;
	public String server;
	public long timestamp;

	public FireworksItem() {
	}

	public FireworksItem(JSONObject json) {
		// valid holds parseJson's return: true for an empty object, false once fields were read.
		valid = parseJson(json);
	}

	protected boolean parseJson(JSONObject json) {
		if (JsonReflector.isEmptyJson(json)) {
			Logger.log("yang +++ is empty fireworks model");
			return true;
		}
		// Missing keys read as 0 for the numbers and an empty string for the text fields.
		this.id = json.optInt("id");
		this.createdAt = json.optInt("created_at");

		this.url = json.optString("url");
		this.type = json.optString("type");
		this.source = json.optString("source");
		this.text = json.optString("text");
		this.desc = json.optString("desc");
		this.imgs = json.optString("imgs");
		this.title = json.optString("title");
		this.tag = json.optString("tag");
		this.category = json.optString("category");
		this.origUrl = json.optString("orig_url");
		this.brief = json.optString("brief");

		// imgs is itself a JSON string; a blank one gives an ImageResult with no images and count
		// 0.
		images = new ImageResult(imgs);
		this.webviewHiddenHeight = json.optInt("webviewHiddenHeight");
		this.script = json.optString("script");
		this.server = json.optString("server");

		if (images.getCount() == 0) {
			parseCover(json);
		}
		return false;
	}

	protected void parseCover(JSONObject json) {
		// cover_img is read as a string and reparsed; a missing key gives an empty string and
		// skips this block.
		String imgResult = json.optString("cover_img", "");
		if (!imgResult.equals("")) {
			try {
				JSONObject jObject = new JSONObject(imgResult);
				/* 当src不为空 才添加进 */
				if (!ClickGuard.isEmpty(jObject.getString("src"))) {
					JSONObject itemJson = new JSONObject();
					try {
						// When the item has a source string it also becomes the tag.
						this.tag = json.getString("source");
					} catch (Exception e2) {
					}
					itemJson.put("total", json.optInt("total", 1));
					JSONArray imgsArray = new JSONArray();
					imgsArray.put(0, jObject);
					itemJson.put("result", imgsArray);

					this.imgs = itemJson.toString();
					images = new ImageResult(itemJson.toString());

				}

			} catch (JSONException e) {
			}
		}
		// This block runs even after cover_img succeeded: when the JSON has an img string it
		// replaces that result with a single fixed-size image, and when img is missing getString
		// throws and the cover result stays.
		try {
			JSONObject itemJson = new JSONObject();
			itemJson.put("total", json.optInt("total", 1));
			JSONArray imgsArray = new JSONArray();
			JSONObject newPic = new JSONObject();
			newPic.put("src", json.getString("img"));
			newPic.put("width", 150);
			newPic.put("height", 150);
			imgsArray.put(0, newPic);
			itemJson.put("result", imgsArray);
			this.imgs = itemJson.toString();
			images = new ImageResult(itemJson.toString());
		} catch (JSONException e1) {
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("created_at", createdAt);
			json.put("url", url);
			json.put("type", type);
			json.put("source", source);
			json.put("text", text);
			json.put("desc", desc);

			// title 中的双引号替换为空格
			json.put("title",
					title == null ? null : title.replaceAll("\"", " "));
			json.put("tag", tag);
			json.put("category", category);
			json.put("orig_url", origUrl);

			json.put("webviewHiddenHeight", webviewHiddenHeight);
			json.put("script", script);
			json.put("server", server);
			json.put("imgs", images == null ? "{}" : images.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	public int compareItems(FireworksItem tb) {
		if (images != null && tb.images != null) {

			// ret only decides whether the widths tie; the other branch recomputes the difference
			// in reverse so wider sorts first.
			int ret = images.getWidthAt(0) - tb.images.getWidthAt(0);
			if (ret == 0) {
				/** 宽度一样，按面积最大排序 */
				int at = tb.images.getWidthAt(0) * tb.images.getHeightAt(0);
				int bt = images.getWidthAt(0) * images.getHeightAt(0);

				// Equal widths order by area, larger first: width 100 on both, height 50 here and
				// 80 there give 8000 minus 5000, a positive result, so this item sorts after.
				return at - bt;
			} else {
				/**
				 * 宽度大的排前面
				 */
				return tb.images.getWidthAt(0) - images.getWidthAt(0);
			}
		} else if (images == null && tb.images == null) {
			return 0;
		} else if (images != null && images.getSrc(0) != null) {
			// Reached when exactly one side has an ImageResult; this side sorts first if its first
			// source is non-null, and the next branch mirrors that.
			return -1;
		} else if (tb.images != null && tb.images.getSrc(0) != null) {
			return 1;
		} else {
			return 0;
		}
	}

	public long getCreatedTime() {
		return createdAt;
	}

	@Override
	public int compareTo(Object another) {
		// The cast throws ClassCastException when compared with anything other than a
		// FireworksItem.
		return compareItems((FireworksItem) another);
	}

	/** The clip's address, for playing an audio item. */
	@Override
	public String getUrl() {
		return url;
	}

	public String getSource() {
		return source;
	}
}
