/*
 * Registers the card types that the lab chat list can show, pairing each type string with a
 * numeric view type and the card class built for it.
 */
package cn.fenbedex.fensib.chat.list;

import android.content.Context;

import cn.fenbedex.fensib.card_feature.talk.private_talk.ChatRoomProvider;

import java.util.ArrayList;

/**
 * 实验室聊天列表
 */
public class WaLabChatListView extends WaChatListView {

    public ChatRoomProvider chatRoomProvider;

    public WaLabChatListView(Context context, ChatListItemBase dataAdapter) {
        super(context, dataAdapter);
    }

    @Override
    protected void initTypeArray() {
        // Replaces any inherited table with a new list. The type strings match what cards pass to
        // their super constructor: "image" for WaImagesCard and "image_text" for WaImageTextCard.
        mTotalTypes = new ArrayList<>();
        mTotalTypes.add(new WaChatListView.TypeEntry("news", 0, WaNewsCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("image", 1, WaImagesCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("text", 2, WaTextCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("video", 3, WaVideoCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("audio", 4, WaAudioCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("webview", 5, WaWebViewCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("full_webview", 6, WaFullWebViewCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("time", 7, WaTimeCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("request", 8, WaRequestCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("new_line", 9, WaNewLineCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("response", 10, WaRespondCard.class));
        // The numbers are not contiguous: after 10 the list jumps to 13, and 11, 12 and 15 have no
        // entry here.
        mTotalTypes.add(new WaChatListView.TypeEntry("request_image", 13, WaRequestImageCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("multi_image", 14, WaMultiImageCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("padding", 16, WaPaddingCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("notification", 17, WaNotificationCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("request_upload_image", 18, WaUploadImagesCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("free_style", 19, WaFreeStyleCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("system", 20, WaSystemCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("image_text", 21, WaImageTextCard.class));
        mTotalTypes.add(new WaChatListView.TypeEntry("withdrew", 22, WaWithdrewCard.class));
    }
}
