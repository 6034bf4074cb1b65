/*
 * Maps a file extension to a short type label and a drawable icon, and turns a byte count into a
 * short size label. Both public lookups go through one switch, so the label and the icon for an
 * extension always come from the same case.
 */
package cn.fenbedex.fensib.universe.chat.room.ui;

import android.util.Pair;

import cn.fenbedex.fensib.R;

public class WaFileTypes {
    public static String getTypeName(String type) {
        return getTypeInfo(type).first;
    }

    public static int getIconRes(String type) {
        return getTypeInfo(type).second;
    }

    /**
     * Matching is exact and case-sensitive, so "PDF" falls to unknown. Long and short forms such
     * as docx and doc share one label, and png keeps its own label but reuses the jpg icon. A null
     * type throws NullPointerException from the string switch.
     */
    private static Pair<String, Integer> getTypeInfo(String type) {
        String fileTypeName;
        int fileIconRes;
        switch (type) {
            case "txt":
                fileTypeName = "txt";
                fileIconRes = R.drawable.wa_file_txt;
                break;
            case "doc":
            case "docx":
                fileTypeName = "doc";
                fileIconRes = R.drawable.wa_file_doc;
                break;
            case "xls":
            case "xlsx":
                fileTypeName = "xls";
                fileIconRes = R.drawable.wa_file_xls;
                break;
            case "ppt":
            case "pptx":
                fileTypeName = "ppt";
                fileIconRes = R.drawable.wa_file_ppt;
                break;
            case "pdf":
                fileTypeName = "pdf";
                fileIconRes = R.drawable.wa_file_pdf;
                break;
            case "jpg":
            case "jpeg":
                fileTypeName = "jpg";
                fileIconRes = R.drawable.wa_file_jpg;
                break;
            case "png":
                fileTypeName = "png";
                fileIconRes = R.drawable.wa_file_jpg;
                break;
            case "wma":
            case "mp3":
                fileTypeName = "audio";
                fileIconRes = R.drawable.wa_file_auto;
                break;
            case "mp4":
                fileTypeName = "video";
                fileIconRes = R.drawable.wa_file_vedio;
                break;
            case "rar":
            case "zip":
                fileTypeName = "zip";
                fileIconRes = R.drawable.wa_file_zip;
                break;
            case "apk":
                fileTypeName = "apk";
                fileIconRes = R.drawable.wa_file_apk;
                break;
            default:
                fileTypeName = "unknown";
                fileIconRes = R.drawable.wa_file_unknow;
        }


        return new Pair<>(fileTypeName, fileIconRes);
    }

    /**
     * Integer division truncates rather than rounds: 1023 gives 1023byte, 1536 gives 1k, and
     * 5,767,168 gives 5MB. Anything of at least 1024 × 1024 bytes is shown in MB, however large it
     * is.
     */
    public static String formatSize(long size) {
        if (size < 1024)
            return size + "byte";
        else if (size < 1024 * 1024)
            return size / 1024 + "k";
        else
            return size / 1024 / 1024 + "MB";

    }
}
