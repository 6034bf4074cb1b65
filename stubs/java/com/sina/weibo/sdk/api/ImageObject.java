// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which is not served: one shared picture,
// as bytes or as a file path.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
    public String imagePath;
}
