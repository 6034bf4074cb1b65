// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share), which is not served: how a share ended.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
