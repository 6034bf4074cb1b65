package cn.fenbedex.fensib.home.user.ugc;

import java.util.ArrayList;

/**
 * A post's run of file attachments, shown together as one file card.
 */
public class FileListModel {
    public ArrayList<FileAttachment> files = new ArrayList<>();
}
