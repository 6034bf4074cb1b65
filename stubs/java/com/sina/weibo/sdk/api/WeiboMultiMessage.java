// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which is not served: one share's parts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public MultiImageObject multiImageObject;
}
