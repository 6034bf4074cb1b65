/*
 * Shared state for the contact picker, passed to its child views as their Context so they can
 * reach it. It loads the friend list once, caches it, and answers callbacks queued by
 * requestContacts when the load ends. Contacts whose ids are excluded come back selected and
 * locked. It also searches the cache by display name and passes member add and remove events to
 * registered listeners.
 */
package cn.fenbedex.fensib.universe.contact.select;

import android.content.Context;
import android.content.ContextWrapper;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.contact.ContactItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ClickGuard;

public class ContactSelectContext extends ContextWrapper {

    /**
     * True when no friend-list request is in flight; loadContacts clears it while waiting for a
     * reply.
     */
    private boolean contactsLoaded = true;
    private ArrayList<ContactItem> contacts;

    private ArrayList<MemberChangeListener> memberListeners = new ArrayList<>();
    private ArrayList<ValueResultCallback> contactsCallbacks = new ArrayList<>();
    private ArrayList<Integer> excludedIds = new ArrayList<>();

    public ContactSelectContext(Context base) {
        super(base);
    }

    /**
     * A call made while a request is pending returns at once, so overlapping callers share a
     * single request.
     */
    public void loadContacts() {
        if(!contactsLoaded) {
            return;
        }
        contactsLoaded = false;
        ProfileApi.getFriendList(AppConfig.getUid(), new ResultCallback<JSONArray>() {
            @Override
            public void onResult(Exception e, JSONArray jsonArray) {
                // Reset before the error check, so a failed load can be started again.
                contactsLoaded = true;
                // An error leaves contacts null and calls no waiting callback.
                if(e != null) {
                    return;
                }
                if(jsonArray.length() == 0) {
                    contacts = new ArrayList<>();
                    // Callbacks are iterated over a copy and are never removed, so a later
                    // successful load calls them again.
                    for(ValueResultCallback callback : new ArrayList<>(contactsCallbacks)) {
                        callback.onResult(contacts);
                    }
                    return;
                }
                ArrayList<ContactItem> contactItems = new ArrayList<>();
                for(int i = 0; i < jsonArray.length(); i++) {
                    // A row that fails to parse is skipped, and the rest of the list still loads.
                    try {
                        ContactItem item = new ContactItem(JsonReflector.fromJsonObject(WaUserInfoModel.class, jsonArray.getJSONObject(i)));
                        // Contacts that are already members stay selected and cannot be changed
                        if(excludedIds != null && excludedIds.contains(item.userInfo.getUserId())) {
                            item.selectable = false;
                            item.selected = true;
                        }
                        contactItems.add(item);
                    }catch (JSONException e1) {
                    }
                }
                contacts = contactItems;
                for(ValueResultCallback callback : new ArrayList<>(contactsCallbacks)) {
                    callback.onResult(contacts);
                }
            }
        });
    }

    public void setContacts(ArrayList<ContactItem> contacts) {
        this.contacts = contacts;
    }

    /**
     * With a cached list the callback runs at once; otherwise it is queued. If the load fails it
     * stays unanswered until a later load succeeds.
     */
    public void requestContacts(ValueResultCallback<ArrayList<ContactItem>> callback) {
        if(contacts != null) {
            callback.onResult(contacts);
        }else {
            contactsCallbacks.add(callback);
            loadContacts();
        }
    }

    /**
     * An empty condition gives null rather than a list. Otherwise the match is a case-insensitive
     * substring of the display name, so "an" matches "Brian".
     */
    public ArrayList<ContactItem> filterContacts(String condition) {
        if(ClickGuard.isEmpty(condition)) {
            return null;
        }
        if(contacts == null || contacts.isEmpty()) {
            return new ArrayList<>();
        }
        // The search iterates a copy of the cache.
        ArrayList<ContactItem> contactList = new ArrayList<>(contacts);
        ArrayList<ContactItem> searchContent = new ArrayList<>();
        for(ContactItem contact : contactList) {
            if(contact.getDisplayName().toLowerCase().contains(condition.toLowerCase())) {
                searchContent.add(contact);
            }
        }
        return searchContent;
    }

    public void notifyMemberAdded(ContactItem member) {
        // Listeners are called from a copy, so a listener may register others during the event.
        for(MemberChangeListener listener : new ArrayList<>(memberListeners)) {
            listener.onMemberAdd(member);
        }
    }

    public void notifyMemberRemoved(ContactItem member) {
        for(MemberChangeListener listener : new ArrayList<>(memberListeners)) {
            listener.onMemberRemove(member);
        }
    }

    /**
     * Adding the same listener twice has no effect.
     */
    public void addMemberListener(MemberChangeListener listener) {
        if(memberListeners.contains(listener)) {
            return;
        }
        memberListeners.add(listener);
    }

    /**
     * Null is allowed; loadContacts checks for null before using the list.
     */
    public void setExcludedIds(ArrayList<Integer> excludedId) {
        excludedIds = excludedId;
    }
}
