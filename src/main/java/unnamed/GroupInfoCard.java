/*
 * A share card for a chat room: a grouped avatar, the room name beside it, a square QR code and an
 * action line at the bottom. mode selects the styling. Mode 0 gives a white rounded card with a
 * grey note and no icon. Mode 1 gives a drawable background and a save action that hands the whole
 * card to AppUiManager.savePoster. The constructor loads avatars immediately and requests the QR
 * image asynchronously for the same URL that getLinkUrl builds. hide and show switch only the
 * action line, so a caller can capture the card without it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.topic.rank.IconLabelView;
import cn.fenbedex.fensib.widget.AvatarGroupView;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群聊名片信息, 包括群头像，群名， 生成的二维码
 */
public class GroupInfoCard extends FrameLayout {
    private AvatarGroupView avatarGroup;
    private TextView nameView;
    private FluentImageView qrCodeView;
    /**
     * A transparent square 4dp larger than the avatar, placed at the same corner. The avatar is
     * laid out 2dp inside it.
     */
    private FluentView linkPanel;
    private int padding;
    private int itemSpacing;
    private int cardWidth;
    private int avatarSize;

    private IconLabelView actionButton;
    private WaTalkModel roomModel;

    public GroupInfoCard(@NonNull Context context, WaTalkModel model, int mode) {
        super(context);
        roomModel = model;
        if (mode == 0) {
            ViewUtils.setRoundCorners(this, Color.WHITE, ViewUtils.dpToPxRounded(8));
        } else if (mode == 1) {
            setBackgroundResource(R.drawable.share_card_bg);
        }

        padding = ViewUtils.dpToPx(18);
        itemSpacing = ViewUtils.dpToPx(35);
        avatarSize = ViewUtils.dpToPx(48);
        cardWidth = ViewUtils.dpToPx(250);
        linkPanel = new FluentView(getContext()).backgroundColor(Color.TRANSPARENT).attachTo(this);

        avatarGroup = new AvatarGroupView(context, ViewUtils.dpToPxRounded(48));
        addView(avatarGroup);

        nameView = new TextView(context);
        nameView.setText(model.mName);
        nameView.setTextSize(16);
        nameView.setTextColor(0xff333333);
        nameView.setMaxLines(2);
        nameView.setGravity(Gravity.CENTER);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        qrCodeView = new FluentImageView(context);
        addView(qrCodeView);

        if (mode == 0) {
            actionButton = new IconLabelView(context, 0, "该二维码7天内有效，重新进入将更新");
            actionButton.setTextSize(12);
            actionButton.setTextColor(0xff999999);
            // In mode 0 the icon is hidden, leaving only the text note.
            actionButton.icon.setVisibility(GONE);
        } else if (mode == 1) {
            actionButton = new IconLabelView(context, R.drawable.share_card_save, "保存图片");
            actionButton.setTextSize(16);
            actionButton.setTextColor(0xff333333);
            actionButton.icon.setVisibility(VISIBLE);
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUiManager.getInstance().savePoster(GroupInfoCard.this);
                }
            });
        }
        addView(actionButton);
        loadAvatars();
        loadQrCode();
    }

    /**
     * Affects visibility only. The line's space stays reserved, because onMeasure measures
     * actionButton directly and adds its measured height either way.
     */
    public void hide() {
        actionButton.setVisibility(GONE);
    }

    public void show() {
        actionButton.setVisibility(VISIBLE);
    }

    private void loadAvatars() {
        // A value starting with "http" is treated as one avatar URL. Anything else is parsed as a
        // JSON array of image paths, and each entry is resolved through ImageUrlUtil.
        if (roomModel.mAvatar.startsWith("http")) {
            String url = ImageUrlUtil.resolveImageUrl(roomModel.mAvatar);
            List<String> list = new ArrayList<>();
            list.add(url);
            avatarGroup.loadAvatars(list, R.drawable.default_user_avatar);
        } else {
            List<String> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(roomModel.mAvatar);
                for (int i = 0; i < array.length(); i++) {
                    String url = ImageUrlUtil.resolveImageUrl(array.optString(i));
                    list.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            avatarGroup.setUrls(list);
        }
    }

    private void loadQrCode() {
        ClickGuard.recordRoomId(roomModel.mRoomId);
        String url = "http://groupchat.example/page/addgroupchat.html?room_id=" + roomModel.mRoomId + "&from_uid=" + AppConfig.getUid();
        AppUiManager.getInstance().requestQrCode(url, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String qrcodeUrl) {
                Logger.log("dev; request qrcode:" + qrcodeUrl);
                qrCodeView.loadImage(qrcodeUrl);
            }
        });
    }

    /**
     * Rebuilt on every call from the current room id and uid, in the same form as the URL used for
     * the QR request.
     */
    public String getLinkUrl() {
        return "http://groupchat.example/page/addgroupchat.html?room_id=" + roomModel.mRoomId + "&from_uid=" + AppConfig.getUid();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // 48dp + 4dp gives a 52dp square.
        linkPanel.measureSquare(avatarSize + ViewUtils.dpToPxRounded(4));
        //头像
        ViewUtils.measureExactly(avatarGroup, avatarSize, avatarSize);
        height += (padding + avatarGroup.getMeasuredHeight());

        //群名
        nameView.measure(MeasureSpec.makeMeasureSpec(width - avatarGroup.getMeasuredWidth() - padding * 3, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);

        //二维码
        ViewUtils.measureExactly(qrCodeView, width - itemSpacing * 2, width - itemSpacing * 2);
        height += (itemSpacing * 2 + qrCodeView.getMeasuredHeight());
        // 按钮
        actionButton.measure(MeasureSpec.makeMeasureSpec(width - padding * 2, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        // Total height = 18 + avatar + 70 + QR + 36dp + action line. Since onLayout uses only one
        // padding above the avatar, 18dp remains below the action line.
        height += (padding * 2 + actionButton.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cl = padding;
        int ct = padding;

        ViewUtils.layoutAt(linkPanel, cl, ct);

        ViewUtils.layoutAt(avatarGroup, cl + ViewUtils.dpToPxRounded(2), ct + ViewUtils.dpToPxRounded(2));

        cl += avatarGroup.getMeasuredWidth() + padding;
        ViewUtils.alignVertically(nameView, avatarGroup, cl);

        ct += avatarGroup.getMeasuredHeight() + itemSpacing;
        ViewUtils.layoutAt(qrCodeView, itemSpacing, ct);

        // Centres the action line horizontally using its measured width (card width minus 36dp).
        cl = (getMeasuredWidth() - actionButton.getMeasuredWidth()) / 2;
        ct += qrCodeView.getMeasuredHeight() + itemSpacing;
        ViewUtils.layoutAt(actionButton, cl, ct);
    }
}
