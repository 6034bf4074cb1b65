/*
 * Paged source of FriendEntry items for one user's friend list. The provider only pages forward:
 * fetchNewer turns the last known created_at into the next request's start, and loadPage fetches
 * up to 20 entries from there. A null result tells listeners the page failed or the list is not
 * public.
 */
package cn.fenbedex.fensib.home.user.profile.friend;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.common.provider.PagedSource;
import cn.fenbedex.fensib.common.provider.TimeDataProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.HttpClient;

public class FriendListProvider extends TimeDataProvider<FriendEntry> {

	/**
	 * Whose friends are listed; the current user is always sent as uid.
	 */
	private int mOtherUid;
	public FriendListProvider(int otherUid) {
		mOtherUid = otherUid;
		setFetcher(new PagedSource<FriendEntry>() {
			@Override
			public boolean fetchOlder(long time, ValueResultCallback<ArrayList<FriendEntry>> callback) {
				// Returning false means this source never loads older pages; all paging goes
				// through fetchNewer.
				return false;
			}

			@Override
			public void fetchNewer(long heightTime, ValueResultCallback<ArrayList<FriendEntry>> callback) {
				// Starts one below the given created_at, so an entry at exactly that time is not
				// asked for again when the server treats the start as inclusive.
				long nextTime = heightTime - 1;
				loadPage(nextTime, callback);
			}

			@Override
			public boolean isDescending() {
				return false;
			}
		});
	}

	/**
	 * Reports null when the reply doesn't parse, lacks "visibility" or "list", or isn't PUBLIC;
	 * otherwise the readable entries of the page.
	 */
	private void loadPage(long startTime, final ValueResultCallback<ArrayList<FriendEntry>> callback) {
		HttpClient.get("https://chatbot.api.app.example/arena/user/friend/list?uid=" + AppConfig.getUid()
				+ "&other_uid=" + mOtherUid + "&start_created_at=" + startTime + "&&limit=20",
				new HttpClient.HttpCallback() {
					@Override
					public void done(Exception ex, String text) {
						JSONObject object = ClickGuard.parseJson(text);
						if (object == null) {
							callback.onResult(null);
						} else {
							try {
								String visibility = object.getString("visibility");
								JSONArray array = object.getJSONArray("list");

								if (!"PUBLIC".equals(visibility)) {
									callback.onResult(null);
									return;
								}

								ArrayList<FriendEntry> friendEntries = new ArrayList<>();
								// A bad item is skipped on its own instead of failing the page, as
								// is any item whose user model could not be read.
								for (int i = 0; i < array.length(); i++) {
									try {
										FriendEntry friendEntry = new FriendEntry(array.getJSONObject(i));
										if (friendEntry.mUserModel != null) {
                                            friendEntries.add(friendEntry);
                                        }
									} catch (JSONException e) {
									}
								}

								callback.onResult(friendEntries);

							} catch (JSONException e) {
								callback.onResult(null);
							}
						}
					}
				});
	}

}
