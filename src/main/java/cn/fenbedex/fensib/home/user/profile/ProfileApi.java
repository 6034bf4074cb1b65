/*
 * Static helpers that call the profile and friend HTTP endpoints for the signed-in user, turn each
 * JSON reply into a model, list or message, and hand it to the caller's callback; showUserCard and
 * openFriendList also put views on screen. Every reply is first parsed by ClickGuard.parseJson,
 * and a null result is reported as a network failure. Friend list requests are paged by
 * created_at, and Long.MAX_VALUE as the start asks for the list from the top. openFriendList
 * passes its first page to FriendListView, which then pages on through FriendListProvider.
 */
package cn.fenbedex.fensib.home.user.profile;

import android.content.Context;
import android.net.Uri;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.friend.FriendListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.UserProfileView;

public class ProfileApi {

	/**
	 * Fetches another user's profile as seen by the current user and reports either a model with a
	 * null message, or a null model with the server's error text or the network-error message.
	 */
	public static void getProfile(int otherUid, final PairResultCallback<WaProfileRequestModel, String> callback) {
		HttpClient.getAsync("https://chatbot.api.app.example/profile/user/introduction/get?uid=" + AppConfig.getUid()
				+ "&other_uid=" + otherUid, new HttpClient.HttpCallback() {
			@Override
			public void done(Exception ex, final String text) {
				JSONObject object = ClickGuard.parseJson(text);
				if (object == null) {
					callback.onResult(null, "网络错误，请稍后重试");
				} else {
					// A non-null "error" object only aborts the call when ClickGuard can read a
					// message out of it; otherwise parsing goes on.
					if (!object.isNull("error")) {
						String errorMsg = ClickGuard.getErrorMessage(object.optJSONObject("error"));
						if (errorMsg != null) {
							callback.onResult(null, errorMsg);
							return;
						}
					}

					// Fields marked with JsonKey are filled by reflection; mFlowers and
					// mGroupModel carry no key, so they are set by hand below.
					WaProfileRequestModel model = JsonReflector.fromJsonObject(WaProfileRequestModel.class, object);

					if (model != null) {
						model.mFlowers = object.optJSONArray("flowers");
						try {
							// getJSONObject throws when "group" is absent, so a reply without a
							// group is reported as a network error even if the rest parsed.
							model.mGroupModel = FansGroupManager.parseGroup(object.getJSONObject("group"));
							callback.onResult(model, null);
						} catch (JSONException e) {
							callback.onResult(null, "网络错误，请稍后重试");
						}
					}
				}
			}
		});
	}


	/**
	 * Posts a JSON body with the current user as source and targetUid as target; the callback gets
	 * null on success, otherwise an error text.
	 */
	public static void sendFriendRequest(long targetUid, final ValueResultCallback<String> callback) {
		JSONObject params = new JSONObject();
		try {
			params.put("source_uid", AppConfig.getUid());
			params.put("target_uid", targetUid);
			HttpClient.post("https://chatbot.api.app.example/arena/user/friend/application/send", params.toString(),
					new HttpClient.HttpCallback() {
						@Override
						public void done(Exception ex, String text) {
							JSONObject object = ClickGuard.parseJson(text);
							if (object == null) {
								callback.onResult("网络错误，请稍后重试");
							} else {
								try {
									// Only err_code 0 counts as success; any other code passes
									// err_msg, or an empty string when the reply has none.
									int errCode = object.getInt("err_code");
									if (errCode == 0) {
										callback.onResult(null);
									} else {
										callback.onResult(object.optString("err_msg", ""));
									}
								} catch (JSONException e) {
								}
							}
						}
					});
		} catch (JSONException e) {

		}
	}


	/**
	 * The callback gets -1 plus the network-error message when the reply can't be parsed,
	 * otherwise the code and message ClickGuard reads; callers treat code 0 as a successful
	 * delete.
	 */
	public static void deleteFriend(int otherUid, final PairResultCallback<Integer, String> callback) {
		HttpClient.get("https://chatbot.api.app.example/arena/user/friend/del?uid=" + AppConfig.getUid()
				+ "&other_uid=" + otherUid,
				new HttpClient.HttpCallback() {
					@Override
					public void done(Exception ex, String text) {
						JSONObject object = ClickGuard.parseJson(text);
						if (object == null) {
							callback.onResult(-1, "网络错误，请稍后重试");
						} else {

							int errorCode = ClickGuard.getErrorCode(object); // 每个api的errorCode需要看一下返回字段
							String errorMsg = ClickGuard.getErrorMessage(object);

							callback.onResult(errorCode, errorMsg);
						}
					}
				});
	}

	public static void openFansGroup(Context context, int uid) {
		FansGroupManager.getInstance().enterGroupById(context, uid);
	}

	/**
	 * Builds a fresh profile card for userId and shows it through AppUiManager.
	 */
	public static void showUserCard(Context context, int userId) {
		UserProfileView profileView = new UserProfileView(context);
		profileView.setUid(userId);
		AppUiManager.getInstance().showView(profileView);
	}

	//接受好友请求
	public static void acceptFriendRequest(long sourceUid, final ValueResultCallback<String> callback) {
		// The uids are reversed from sendFriendRequest: the requester is the source and the
		// current user is the target accepting it.
		HttpClient.get("https://chatbot.api.app.example/arena/user/friend/application/accept?source_uid=" + sourceUid
				+ "&target_uid=" + AppConfig.getUid(),
				new HttpClient.HttpCallback() {
					@Override
					public void done(Exception ex, String s) {
						JSONObject object = ClickGuard.parseJson(s);
						if (object == null) {
							callback.onResult("网络错误，请稍后重试");
						} else {
							try {
								int errCode = object.getInt("err_code");
								if (errCode == 0) { //成功
									callback.onResult(null);
								} else {
									callback.onResult(object.optString("err_msg", ""));
								}
							} catch (JSONException e) {
							}
						}
					}
				});
	}

	public static void getUserByAccount(String id, final ValueResultCallback<WaUserInfoModel> callback) {
		// The account is run through Uri.encode so characters such as & or spaces can't break the
		// query string. A reply that doesn't parse gives null.
		HttpClient.get("https://chatbot.api.app.example/user/app/get/user/by/account?account=" + Uri.encode(id),
				new HttpClient.HttpCallback() {
					@Override
					public void done(Exception ex, String text) {
						JSONObject object = ClickGuard.parseJson(text);
						if (object == null) {
							callback.onResult(null);
						} else {
							WaUserInfoModel userInfoModel = JsonReflector.fromJsonObject(WaUserInfoModel.class, object);
							callback.onResult(userInfoModel);
						}
					}
				});
	}


	/**
	 * Searches only the current user's own friends (uid and other_uid are both the current user),
	 * and only the first page of up to 100, filtering on the client.
	 */
	public static void searchFriends(final String search, final ValueResultCallback<ArrayList<WaUserInfoModel>> callback) {
		HttpClient.get("https://chatbot.api.app.example/arena/user/friend/list?uid=" + AppConfig.getUid()
				+ "&other_uid=" + AppConfig.getUid() + "&start_created_at=9223372036854775807&&limit=100",
				new HttpClient.HttpCallback() {
					@Override
					public void done(Exception ex, String text) {
						JSONObject object = ClickGuard.parseJson(text);
						if (object == null) {
							callback.onResult(null);
						} else {
							try {
								ArrayList<WaUserInfoModel> models = new ArrayList<>();
								JSONArray array = object.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject itemObj = array.getJSONObject(i);
									final WaUserInfoModel model = JsonReflector.fromJsonObject(WaUserInfoModel.class, itemObj);
									// Case-insensitive substring match on the nickname, e.g.
									// search "ann" matches "Joanne"; an empty search matches every
									// friend.
									if (model != null && model.mNickName.toLowerCase().contains(search.toLowerCase())) {
										models.add(model);
									}
								}
								callback.onResult(models);

							} catch (JSONException e) {
								callback.onResult(null);
							}
						}
					}
				});
	}

	public static void openFriendList(final Context context, final int userId, final String title) {
		// Asks for the first page of 20, the same page size FriendListView uses to decide whether
		// more pages exist.
		HttpClient.get("https://chatbot.api.app.example/arena/user/friend/list?uid=" + AppConfig.getUid()
				+ "&other_uid=" + userId + "&start_created_at=9223372036854775807&&limit=20",
				new HttpClient.HttpCallback() {
					@Override
					public void done(Exception ex, String text) {
						JSONObject object = ClickGuard.parseJson(text);
						if (object == null) {
							AppUiManager.getInstance().showWarningToast("网络错误，请稍后重试~");
						} else {
							try {
								String visibility = object.getString("visibility");
								JSONArray array = object.getJSONArray("list");

								// Both fields are read before this check, so a reply missing
								// either one ends in the catch and shows nothing.
								if (!"PUBLIC".equals(visibility)) {
									AppUiManager.getInstance().showStatusToast("该用户没有公开好友");
									return;
								}

								FriendListView friendList = new FriendListView(context, userId);
								friendList.setTitle(title);
								friendList.setModels(array);
								AppUiManager.getInstance().showView(friendList);
							} catch (JSONException e) {
							}
						}
					}
				});
	}

	public static void getFriendList(final int otherUid, final ResultCallback<JSONArray> callback) {
		// Returns the raw "list" array of up to 200 entries with no visibility check; the first
		// callback argument carries any failure.
		HttpClient.get("https://chatbot.api.app.example/arena/user/friend/list?uid=" + AppConfig.getUid()
				+ "&other_uid=" + otherUid + "&start_created_at=9223372036854775807&&limit=200",
				new HttpClient.HttpCallback() {
					@Override
					public void done(Exception ex, String text) {
						JSONObject object = ClickGuard.parseJson(text);
						if (object == null) {
							// Passes on the exception HttpClient reported for this request.
							callback.onResult(ex, null);
						} else {
							try {
								JSONArray array = object.getJSONArray("list");
								callback.onResult(null, array);
							} catch (Exception e) {
								callback.onResult(e, null);
							}
						}
					}
				});
	}


}
