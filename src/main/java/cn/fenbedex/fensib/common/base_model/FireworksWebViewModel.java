/*
 * Web view video card whose fields are bound to JSON keys through JsonKey annotations on a
 * WaJSONModel. Width and height start at 240 and 135 and portrait at false; the getters add
 * fallbacks for the address and title.
 */
package cn.fenbedex.fensib.common.base_model;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;
import cn.fenbedex.fensib.framework.yang.json.WaJSONModel;

import org.json.JSONObject;

import unnamed.ClickGuard;

public class FireworksWebViewModel extends WaJSONModel {
	private static final String TITLE = "title";
	private static final String TYPE = "type";
	private static final String SOURCE = "source";
	private static final String VIDEOTITLE = "videoTitle";
	private static final String URL = "webviewUrl";
	private static final String HEIGHT = "webviewHeight";
	private static final String WIDTH = "webviewWidth";
	private static final String COVER_IMG = "cover_img";
	private static final String PORTRAIT = "portrait";
	private static final String RESULT = "result";
	private static final String TOTAL = "total";
	
	@JsonKey(key = TITLE)
	public String mTitle;
	
	@JsonKey(key = TYPE)
	public String mType;

	@JsonKey(key = SOURCE)
	public String mSource;
	
	@JsonKey(key = VIDEOTITLE)
	public String mVideoTitle;
	
	@JsonKey(key = URL)
	public String mWebViewUrl;
	
	@JsonKey(key = HEIGHT)
	public int mWebViewHeight = 135;
	
	@JsonKey(key = WIDTH)
	public int mWebViewWidth = 240;
	
	/**
	 * cover_img is kept as a raw JSONObject with no getter here.
	 */
	@JsonKey(key = COVER_IMG)
	public JSONObject mCoverImg;
	
	@JsonKey(key = PORTRAIT)
	public boolean mIsPortrait = false;
	
	public String getUrl() {
		// An empty webviewUrl falls back to the source field.
		if (ClickGuard.isEmpty(mWebViewUrl)) {
			return mSource;
		}
		return mWebViewUrl;
	}
	
	public int getHeight() {
		return mWebViewHeight;
	}
	
	public int getWidth() {
		return mWebViewWidth;
	}
	
	public String getVideoTitle() {
		// Only a null videoTitle falls back to title; an empty string is returned as is.
		return mVideoTitle == null ? mTitle : mVideoTitle;
	}
	
	public String getType() {
		return mType;
	}
	
	public boolean isPortrait() {
		return mIsPortrait;
	}
}
