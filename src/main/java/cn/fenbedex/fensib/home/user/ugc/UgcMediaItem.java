package cn.fenbedex.fensib.home.user.ugc;

import com.lzy.imagepicker.bean.ImageItem;

/**
 * One picked media entry: the picker's ImageItem and a file path, both null until set.
 */
public class UgcMediaItem {

    public ImageItem imageItem;
    public String filePath;

    public UgcMediaItem() {

    }

}
