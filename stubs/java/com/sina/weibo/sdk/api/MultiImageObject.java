// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which is not served: several shared
// pictures by URI.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;

    public void setImageList(ArrayList<Uri> imageList) {
        this.imageList = imageList;
    }
}
