/*
 * Models a file attachment parsed from a JSON string and maps its file type to an icon drawable
 * and a colour. The JSON constructor takes url from the src key and fills a FileInfo from the
 * other keys. getIconResId and getIconColor compare info.fileType case-insensitively against the
 * same list of extensions, in the same order. A type added to one chain needs the matching case in
 * the other. Types not in the list fall back to a generic icon and colour.
 */
package cn.fenbedex.fensib.home.user.ugc;

import cn.fenbedex.fensib.R;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;

public class FileAttachment {

    public String   url;
    public FileInfo info;

    /**
     * Leaves url and info null, so info has to be set before either icon getter is called.
     */
    public FileAttachment() {

    }

    public FileAttachment(String json) {
        // Blank input leaves url and info null. Missing keys become "" or 0 through the opt
        // getters. Malformed JSON is caught, which can leave info null.
        if (ClickGuard.isNotEmpty(json)) {
            try {
                JSONObject attach = new JSONObject(json);
                // The link is read from the key src, not url.
                url = attach.optString("src");
                info = new FileInfo();
                info.fileType = attach.optString("fileType");
                info.uploadTime = attach.optLong("uploadTime");
                info.publisherUid = attach.optInt("publisherUid");
                info.fileName = attach.optString("fileName");
                info.size = attach.optLong("size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matching ignores case, so PDF and pdf give the same icon. A fileType that matches no branch,
     * including the empty string from a missing key, falls through to the unknown icon.
     */
    public int getIconResId() {
        if ("txt".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_txt;
        }

        if ("doc".equalsIgnoreCase(info.fileType) || "docx".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_doc;
        }

        if ("xls".equalsIgnoreCase(info.fileType) || "xlsx".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_xls;
        }

        if ("ppt".equalsIgnoreCase(info.fileType) || "pptx".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_ppt;
        }

        if ("pdf".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_pdf;
        }

        if ("jpg".equalsIgnoreCase(info.fileType) || "jpeg".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_jpg;
        }

        // png reuses the jpg drawable, so both image types share one icon.
        if ("png".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_jpg;
        }

        // wma and mp3 share a single audio drawable.
        if ("wma".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_auto;
        }

        if ("mp3".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_auto;
        }

        if ("mp4".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_vedio;
        }

        if ("rar".equalsIgnoreCase(info.fileType) || "zip".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_zip;
        }

        if ("apk".equalsIgnoreCase(info.fileType)) {
            return R.drawable.wa_file_apk;
        }

        return R.drawable.wa_file_unknow;
    }


    /**
     * Returns a packed colour int. Each branch mirrors the matching branch of getIconResId, so
     * both methods classify a given type the same way.
     */
    public int getIconColor() {
        if ("txt".equalsIgnoreCase(info.fileType)) {
            return -1901313;
        }
        if ("doc".equalsIgnoreCase(info.fileType) || "docx".equalsIgnoreCase(info.fileType)) {
            return -2101249;
        }
        if ("xls".equalsIgnoreCase(info.fileType) || "xlsx".equalsIgnoreCase(info.fileType)) {
            return -1573132;
        }
        if ("ppt".equalsIgnoreCase(info.fileType) || "pptx".equalsIgnoreCase(info.fileType)) {
            return -4887;
        }
        if ("pdf".equalsIgnoreCase(info.fileType)) {
            return -6938;
        }
        if ("jpg".equalsIgnoreCase(info.fileType) || "jpeg".equalsIgnoreCase(info.fileType)) {
            return -5149;
        }
        if ("png".equalsIgnoreCase(info.fileType)) {
            return -5149;
        }
        if ("wma".equalsIgnoreCase(info.fileType)) {
            return -1904642;
        }
        if ("mp3".equalsIgnoreCase(info.fileType)) {
            return -1904642;
        }
        if ("mp4".equalsIgnoreCase(info.fileType)) {
            return -1447428;
        }
        if ("rar".equalsIgnoreCase(info.fileType) || "zip".equalsIgnoreCase(info.fileType)) {
            return -2843;
        }
        if ("apk".equalsIgnoreCase(info.fileType)) {
            return -851991;
        }
        // Fallback colour for any type not listed above.
        return -1249037;
    }

    /**
     * The fields are package-private, so only code in this package reads them directly. The JSON
     * constructor never sets path.
     */
    public static class FileInfo {

        String fileType;
        String path;
        long   size;
        long   uploadTime;
        int    publisherUid;
        String fileName;
    }
}
