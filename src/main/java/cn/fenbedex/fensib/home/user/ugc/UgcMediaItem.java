package cn.fenbedex.fensib.home.user.ugc;

import com.lzy.imagepicker.bean.ImageItem;

/**
 * One media entry of a post: the picker's local image (null for a remote one) and its remote
 * url once uploaded, both null until set.
 */
public class UgcMediaItem {

    public ImageItem localImage;
    public String url;

    public UgcMediaItem() {

    }

}
