/*
 * Reads the address book on the calling thread, turns each number into at most 11 digits, and
 * posts the list with the current uid to the match endpoint through HttpClient. The reply is
 * parsed in the HttpClient callback, and each path through that handler ends in exactly one call
 * to the caller's callback. The singleton keeps no state between calls.
 */
package cn.fenbedex.fensib;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import cn.fenbedex.corelib.core.ValueResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;

/**
 * Matches the phone's address book with the app's users: the numbers and names on the phone go to
 * the backend, which answers who of them uses the app (uid, contact_uid, phone, name, avatar,
 * status). Needs the contacts permission.
 */
public class ContactsManager {

    private static final String MATCH_URL = "https://chat.api.example/arena/user/contact/match";
    private static ContactsManager instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ContactsManager getInstance() {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }

    /** The callback gets the matched contacts, or null when the book cannot be read or sent. */
    public void matchContacts(final ValueResultCallback<JSONArray> callback) {
        JSONArray phones;
        // Querying contacts without the permission throws SecurityException, a RuntimeException,
        // which ends here as a null result before any request is sent.
        try {
            phones = readContacts(WaApplication.appContext.getContentResolver());
        } catch (RuntimeException e) {
            callback.onResult(null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("uid", AppConfig.getUid());
            body.put("contacts", phones);
        } catch (JSONException ignored) {
        }
        HttpClient.post(MATCH_URL, body, new ValueResultCallback<String>() {
            @Override
            public void onResult(String response) {
                if (response == null) {
                    callback.onResult(null);
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response);
                    // optInt gives 0 when err_no is absent, so a reply without it counts as
                    // success.
                    if (root.optInt("err_no") != 0) {
                        callback.onResult(null);
                        return;
                    }
                    JSONObject result = root.optJSONObject("result");
                    // The list is taken from result.contacts when result is an object, otherwise
                    // from result itself as an array; if neither holds an array, optJSONArray
                    // yields null and the caller sees the same null as a failure.
                    callback.onResult(result == null ? root.optJSONArray("result") : result.optJSONArray("contacts"));
                } catch (JSONException e) {
                    callback.onResult(null);
                }
            }
        });
    }

    /** Every number in the address book with its contact's name, digits only. */
    static JSONArray readContacts(ContentResolver resolver) {
        JSONArray contacts = new JSONArray();
        // The projection fixes the column order, name at index 0 and number at index 1. Each row
        // is one number, so a contact with several numbers gives several entries, and duplicates
        // are kept.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                // Only the last 11 digits are kept, so "+86 123-4567-8901" becomes "8612345678901"
                // (13 digits) and then "12345678901".
                String digits = number.replaceAll("[^0-9]", "");
                if (digits.length() > 11) {
                    digits = digits.substring(digits.length() - 11);
                }
                // A number made only of symbols or letters leaves no digits and is skipped.
                if (digits.isEmpty()) {
                    continue;
                }
                JSONObject contact = new JSONObject();
                try {
                    contact.put("phone", digits);
                    contact.put("name", name == null ? "" : name);
                } catch (JSONException ignored) {
                }
                contacts.put(contact);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return contacts;
    }
}
