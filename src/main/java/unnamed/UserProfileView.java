/*
 * Shows another user's profile page: a title bar with a more-actions button, an avatar header, a
 * row of fan-group preview images, a signature row and a send-message button, stacked top to
 * bottom. setUid starts the work, storing the target uid and firing separate asynchronous loads
 * for the block list, user info, fan-group images and friend relation. Each callback writes shared
 * fields such as userInfo, relation and talkModel, which the click handlers read later. The more
 * button re-fetches relation and the private room before building its action sheet. The view
 * registers as a block-state listener only between attach and detach.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.StringUtil;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.widget.ActionSheetView;
import cn.fenbedex.fensib.widget.SheetDialog;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.R;
/**
 * Implements BooleanCallback so UserManager can push the blocked state into isBlocked through
 * onResult.
 */
public class UserProfileView extends ViewGroup implements Callbacks.BooleanCallback {

    private TitleBar actionBar;
    private ProfileHeaderView headerView;
    private ActionRowView friendCircleRow;
    private View divider;
    private ActionRowView signatureRow;
    private WaUserInfoModel userInfo;
    private WaTalkModel talkModel;
    private SheetDialog moreMenu;
    private int uid;
    /**
     * Set only by onResult from the block listener; showMoreMenu reads it for the block label and
     * for the value it passes to setUserBlocked.
     */
    private boolean isBlocked = false;
    /**
     * Relation code from fetchFriendStatus. -1 is the start value and is restored after deleting a
     * friend, 1 is treated as friend by the button and menu, and 0 is set after a successful
     * request.
     */
    private int relation = -1;

    private TextView signatureText;

    private LinearLayout fansGroupLayout;

    private TextView sendMessageButton;

    public UserProfileView(Context context) {
        super(context);
        setBackgroundColor(0xfff1f3f5);

        actionBar = new TitleBar(getContext());
        actionBar.setActionDrawable(R.drawable.ic_title_more);
        actionBar.setAction(new ActionCallback() {
            @Override
            public void onAction() {
                // The private-room fetch is chained inside the relation callback, so showMoreMenu
                // runs only after both relation and talkModel have been refreshed.
                UserManager.getInstance().fetchFriendStatus(uid, new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Exception exception, Integer result) {
                        relation = result;
                        ChatManager.getInstance().fetchPrivateRoom(uid, new ResultCallback<WaTalkModel>() {
                            @Override
                            public void onResult(Exception exception, WaTalkModel result) {
                                talkModel = result;
                                showMoreMenu();
                            }
                        });
                    }
                });
            }
        });

        addView(actionBar);

        headerView = new ProfileHeaderView(getContext());
        headerView.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap handler first drops rapid repeat taps, then returns when checkLogin
                // returns true, before doing anything.
                if (ClickGuard.isFastClick()) {
                    return;
                }

                if (ClickGuard.checkLogin(getContext())) {
                    return;
                }

                // Reads userInfo filled by setModel, so it depends on the user info having loaded.
                ImagePreviewManager.getInstance().openAvatarPreview(userInfo.mAvatar);
            }
        });
        headerView.setBackgroundColor(0xffffffff);
        addView(headerView);

        friendCircleRow = new ActionRowView(getContext(), "朋友圈");

        friendCircleRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                if (ClickGuard.checkLogin(getContext())) {
                    return;
                }
                // Passes the profile's uid to enterGroupById.
                FansGroupManager.getInstance().enterGroupById(getContext(), uid);
            }
        });
        addView(friendCircleRow);

        fansGroupLayout = new LinearLayout(getContext());
        // loadFansGroupAvatars later appends its image views to this layout, which is the row's
        // content.
        friendCircleRow.setContent(fansGroupLayout);

        signatureRow = new ActionRowView(getContext(), "个性签名");
        // No click listener is set on this row, so its arrow is hidden.
        signatureRow.setArrowVisible(false);
        addView(signatureRow);

        divider = new View(getContext());
        divider.setBackgroundColor(0xfff1f3f5);
        addView(divider);

        signatureText = new TextView(getContext());
        signatureText.setTextSize(14);
        signatureText.setTextColor(0xffa0a0a0);
        signatureText.setGravity(Gravity.CENTER_VERTICAL);
        signatureText.setMaxLines(2);
        signatureText.setEllipsize(TextUtils.TruncateAt.END);
        signatureRow.setContent(signatureText);

        sendMessageButton = new TextView(getContext());
        sendMessageButton.setText("发消息");
        sendMessageButton.setTextColor(0xff117bfd);

        sendMessageButton.setTextSize(16);
        sendMessageButton.setGravity(Gravity.CENTER);
        sendMessageButton.setBackgroundColor(0xffffffff);
        sendMessageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                if (ClickGuard.checkLogin(getContext())) {
                    return;
                }

                // Relation 1 opens the private chat with the loaded nickname and avatar; any other
                // value, including -1 before the status loads, sends a friend request.
                if (relation == 1) {
                    ChatManager.getInstance().openPrivateChatWith(getContext(),
                            uid, userInfo.getNickName(), userInfo.getAvatar());
                } else {
                    sendFriendRequest();
                    // This toast is shown right away, independent of the request's callback.
                    AppUiManager.getInstance().showDarkToast("请求发送成功");
                }
            }
        });
        addView(sendMessageButton);
    }

    private void showMoreMenu() {
        List<String> dataList = new ArrayList<>();

        if (isBlocked) {
            dataList.add("取消拉黑");
        } else {
            dataList.add("拉黑");
        }

        // Relations -1, 3 and 4 add an "add to contacts" entry and 1 adds "delete friend"; any
        // other value, such as 0 after a sent request, adds no second entry.
        if (relation == -1 || relation == 3 || relation == 4 ) {
            dataList.add("添加到通讯录");
        } else if (relation == 1) {
            dataList.add("删除好友");
        }

        // Copies uid into a final local, so the block call uses the uid from when the sheet was
        // built.
        final int targetUid = uid;

        moreMenu = new SheetDialog.SheetBuilder().setItems(dataList).
                setTouchDismiss(true).
                setItemClickListener(new SheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String item, int itemPos, int groupPos) {
                        if ("设置备注名".equals(item)) {
                            // Starts from the nickname and prefers the stored remark name when one
                            // exists.
                            String hint = userInfo.getNickName();

                            if (!ClickGuard.isEmpty(talkModel.mRemarkName)) {
                                hint = talkModel.mRemarkName;
                            }

                            InputDialog remarkDialog = AppUiManager.getInstance()
                                    .showConfirmDialogWithTitle(getContext(), hint,
                                            "设置备注", null);
                            remarkDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                            remarkDialog.getActionButton().setOnClickListener(new ViewClickListener() {
                                @Override
                                public void onViewClick(View v) {
                                    String text = remarkDialog.getText();

                                    // An empty entry dismisses the dialog with a notice and saves
                                    // nothing.
                                    if (ClickGuard.isEmpty(text)) {
                                        AppUiManager.getInstance().showStatusToast("放弃设置备注");
                                        remarkDialog.dismiss();
                                        return;
                                    }

                                    saveRemark(text);
                                    remarkDialog.dismiss();
                                }
                            });
                        } else if ("TA的主页".equals(item)) {
                            try {
                                // mMembers is parsed as a JSON array of uids; the first one that
                                // differs from the current user is opened and the loop stops, and
                                // a parse error is only printed.
                                JSONArray array = new JSONArray(talkModel.mMembers);

                                for (int i = 0; i < array.length(); i++) {
                                    int uid = array.getInt(i);

                                    if (uid != UserManager.getInstance().getUserId()) {
                                        ProfileApi.openFansGroup(getContext(), uid);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if ("取消拉黑".equals(item) || "拉黑".equals(item)) {//拉黑或取消拉黑

                            // Tracking fires only when the current state is unblocked;
                            // setUserBlocked then receives the current isBlocked value and
                            // targetUid.
                            if (!isBlocked) {
                                Analytics.getInstance().track(getContext(), "msg_more_maskbtn");
                            }

                            UserManager.getInstance().setUserBlocked(isBlocked,
                                    targetUid);
                        } else if ("删除聊天记录".equals(item)) {
                            ChatManager.getInstance().destroyPrivateRoom(talkModel,
                                    new ValueResultCallback<String>() {
                                        @Override
                                        public void onResult(String s) {
                                            AppUiManager.getInstance().handleBack();
                                        }
                                    });
                        } else if ("删除好友".equals(item)) {
                            ChatManager.getInstance().deleteFriend(talkModel, uid, userInfo.getNickName(), new ValueResultCallback<String>() {
                                @Override
                                public void onResult(String s) {
                                    // After the delete succeeds, relation returns to -1,
                                    // refreshSendButton switches the label to adding, and the page
                                    // goes back.
                                    relation = -1;
                                    refreshSendButton();
                                    AppUiManager.getInstance().handleBack();
                                }
                            });
                        } else if ("添加到通讯录".equals(item)) {
                            sendFriendRequest();
                        }

                        // Whatever item was picked, a cancel event is tracked and the sheet is
                        // dismissed.
                        if (moreMenu != null) {
                            Analytics.getInstance().track(getContext(), "msg_more_cancel");
                            moreMenu.dismiss();
                        }
                    }
                }).build(getContext());

        moreMenu.show();
        // The cancel listener is attached after show and dismisses the same sheet.
        moreMenu.getContentView().addCancelListener(new ActionSheetView.CancelListener() {
            @Override
            public void onCancel() {
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
            }
        });
    }

    private void refreshSendButton() {
        // Viewing one's own profile keeps the send-message label whatever the relation.
        if (relation  == 1 || uid == AppConfig.getUid()) {
            sendMessageButton.setText("发消息");
        } else {
            sendMessageButton.setText("添加到通讯录");
        }

    }

    private void saveRemark(final String remark) {
        // talkModel.mRemarkName changes only when the callback reports no exception, so a failed
        // call leaves the local remark as it was.
        UserManager.getInstance().setRoomRemark(talkModel, remark, new ExceptionCallback() {
            @Override
            public void onException(Exception exception) {
                if (exception != null) {
                    AppUiManager.getInstance().showWarningToast("设置备注名失败");
                    return;
                }
                talkModel.mRemarkName = remark;
                AppUiManager.getInstance().showSuccessToast("设置备注名成功");
            }
        });
    }

    private void sendFriendRequest() {
        ProfileApi.sendFriendRequest(uid, new ValueResultCallback<String>() {
            @Override
            public void onResult(String url) {
                // An empty result means success and sets relation to 0; a non-empty string is
                // shown as a status toast instead.
                if (TextUtils.isEmpty(url)) {
                    relation = 0;
                    AppUiManager.getInstance().showSuccessToast("请求发送成功");
                } else {
                    AppUiManager.getInstance().showStatusToast(url);

                }
            }
        });
    }

    public void setUid(int targetUid) {
        uid = targetUid;
        // The block list load, user info, fan group and relation requests are all started without
        // waiting on one another, so their callbacks may arrive in any order.
        UserManager.getInstance().loadBlockedUsers(uid);

        UserManager.getInstance().fetchUserInfo(targetUid, new ResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(Exception exception, WaUserInfoModel result) {

                setModel(result);
            }
        });

        FansGroupManager.getInstance().loadGroupOfHost(uid, new ValueResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(GroupInfoModel groupInfoModel) {
                // The avatar row loads only after the host's group id arrives.
                loadFansGroupAvatars(groupInfoModel.groupId);
            }
        });


        UserManager.getInstance().fetchFriendStatus(uid, new ResultCallback<Integer>() {
            @Override
            public void onResult(Exception exception, Integer result) {
                relation = result;
                // The button label is refreshed as soon as the relation is known.
                refreshSendButton();
            }
        });

    }

    public void setModel(WaUserInfoModel userInfo) {
        this.userInfo = userInfo;

        headerView.nameView.setText(userInfo.mNickName);
        headerView.setAvatar(userInfo.mAvatar);

        int gender = userInfo.getGender();

        // Gender 1 and 2 choose an icon; any other value leaves the icon as it was.
        if (gender == 1) {
            headerView.genderView.setImageResource(R.drawable.ic_gender_male);
        } else if (gender == 2) {
            headerView.genderView.setImageResource(R.drawable.ic_gender_female);
        }

        String signature = userInfo.getDesc();

        // An empty description is replaced with a default line.
        if (StringUtil.isEmpty(signature)) {
            signature = "没有签名也是一种个性";
        }

        signatureText.setText(signature);

    }

    private void loadFansGroupAvatars(String groupId) {

        Logger.debug("dbg: group:" + groupId);

        // The request carries the current user's uid and the group id; the reply is read as
        // result.overviews, an array whose entries are parsed again as JSON objects.
        HttpClient.get("https://chat.api.example/group/friend/lego/overview/list?uid=" + AppConfig.getUid() + "&group=" + groupId, new HttpClient.Callback() {
            @Override
            public void done(Exception e, String result) {
                Logger.debug("dbg: overviews:" + result);
                JSONArray images = null;

                try {
                    JSONObject jsonObject = (new JSONObject(result)).optJSONObject("result");

                    images = jsonObject.getJSONArray("overviews");

                    // One LayoutParams instance, 42 dp square with 4 dp top and left margins, is
                    // shared by every image in the row.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(42), ViewUtils.dpToPxRounded(42));
                    layoutParams.topMargin = ViewUtils.dpToPxRounded(4);
                    layoutParams.leftMargin = ViewUtils.dpToPxRounded(4);

                    String src;

                    for (int i = 0; i < images.length(); i++) {
                        JSONObject object = new JSONObject(images.getString(i));
                        src = object.optString("src");

                        // 没有 src 时取封面图
                        if (src == "") {
                            src = (object.optJSONObject("cover_img")).optString("src");
                        }

                        if (src == null)
                            continue;

                        Logger.debug("dbg: src:" + src);

                        ImageView imageView = new ImageView(getContext());
                        ViewUtils.loadImage(imageView, src,
                                ViewUtils.dpToPxRounded(42), ViewUtils.dpToPxRounded(42), 0);
                        // Images are appended as they parse, so an exception midway leaves the
                        // ones already added in place.
                        fansGroupLayout.addView(imageView, layoutParams);
                    }

                } catch (Exception ee) {

                }
            }
        });
    }

    @Override
    public void onResult(boolean blocked) {
        // Only caches the flag; showMoreMenu reads it the next time the sheet opens.
        isBlocked = blocked;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow.
        UserManager.getInstance().addBlockListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserManager.getInstance().removeBlockListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Rows get the parent's width spec and a 0 height spec, which is unspecified, so each row
        // picks its own height; the view itself takes the full offered size.
        actionBar.measure(widthMeasureSpec, 0);
        headerView.measure(widthMeasureSpec, 0);
        friendCircleRow.measure(widthMeasureSpec, 0);

        // The divider is 16 dp narrower than the view and 1 dp tall, matching its 16 dp left inset
        // in onLayout.
        ViewUtils.measureExactly(divider, width - ViewUtils.dpToPxRounded(16), ViewUtils.dpToPxRounded(1));
        signatureRow.measure(widthMeasureSpec, 0);

        ViewUtils.measureExactly(sendMessageButton, width, ViewUtils.dpToPxRounded(50));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Rows stack top down, each starting at the bottom of the one above, with 8 dp gaps before
        // the fan-group row and before the send button.
        ViewUtils.layoutAt(actionBar, 0, 0);
        ViewUtils.layoutAt(headerView, 0, actionBar.getBottom());
        ViewUtils.layoutAt(friendCircleRow, 0, headerView.getBottom() + ViewUtils.dpToPxRounded(8));
        ViewUtils.layoutAt(signatureRow, 0, friendCircleRow.getBottom());
        // The divider shares signatureRow's top and is added after it, so it is drawn over the
        // seam between the two rows.
        ViewUtils.layoutAt(divider, ViewUtils.dpToPxRounded(16), friendCircleRow.getBottom());
        ViewUtils.layoutAt(sendMessageButton, 0, signatureRow.getBottom() + ViewUtils.dpToPxRounded(8));
    }

    /**
     * Header with the avatar on the left and the name, gender icon and description to its right;
     * the spacing values are public fields filled by initDimens.
     */
    public class ProfileHeaderView extends FrameLayout {

        public ImageView avatarView;
        public TextView nameView;
        public ImageView genderView;
        public TextView descView;

        private boolean hasDesc = true;
        private boolean isCompact = false;

        public int avatarSize;
        public int paddingStart;
        public int paddingTop;
        public int nameGap;
        public int avatarGap;
        public int paddingEnd;
        public int descGap;

        public ProfileHeaderView(@NonNull Context context) {
            this(context, false);
        }

        public ProfileHeaderView(@NonNull Context context, boolean isCompact) {
            super(context);

            initDimens();

            this.isCompact = isCompact;

            avatarView = new ImageView(context);
            addView(avatarView);

            nameView = new TextView(context);
            nameView.setTextSize(16);
            nameView.setTextColor(0xff424224);
            nameView.setSingleLine();
            nameView.setEllipsize(TextUtils.TruncateAt.END);

            addView(nameView);

            genderView = new ImageView(getContext());
            genderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(genderView);

            descView = new TextView(context);
            descView.setTextSize(12);
            descView.setTextColor(0xff808080);
            addView(descView);
        }

        protected void initDimens() {
            avatarSize = ViewUtils.dpToPx(64);
            paddingStart = ViewUtils.dpToPx(16);
            paddingTop = ViewUtils.dpToPx(16);
            nameGap = ViewUtils.dpToPx(16);
            avatarGap = ViewUtils.dpToPx(12);
            paddingEnd = ViewUtils.dpToPx(16);
            descGap = ViewUtils.dpToPx(6);
        }

        public void setHasDesc(boolean hasDesc) {
            this.hasDesc = hasDesc;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height;

            ViewUtils.measureExactly(avatarView, avatarSize, avatarSize);

            // Height ignores the text: avatar plus top padding plus nameGap below, 64 + 16 + 16 =
            // 96 dp with the defaults.
            height = avatarSize + paddingTop + nameGap;
            // Name and description share the width right of the avatar; a 360 dp header leaves 360
            // - 64 - 16 - 12 - 16 = 252 dp.
            int nameWidth = width - avatarSize - paddingStart - avatarGap - paddingEnd;
            // The name is measured EXACTLY at that width, so the gender icon placed after its
            // right edge follows the full width, not the end of the text.
            nameView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY), 0);

            ViewUtils.setSquareSize(genderView,
                    ViewUtils.dpToPxRounded(16));

            descView.measure(MeasureSpec.makeMeasureSpec(nameWidth, MeasureSpec.EXACTLY), 0);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = paddingStart;
            int top = paddingTop;
            ViewUtils.layoutAt(avatarView, left, top);

            int textLeft = left + avatarSize + avatarGap;

            int textHeight = nameView.getMeasuredHeight();

            // The text block is centred on the avatar and the description counts only when hasDesc
            // is true; a 22 px name, 6 px gap and 16 px description make 44 px, so with a 64 px
            // avatar the name starts (64 - 44) / 2 = 10 px lower.
            if (hasDesc) {
                textHeight += descGap + descView.getMeasuredHeight();
            }

            top += (avatarSize - textHeight) / 2;

            ViewUtils.layoutAt(nameView, textLeft, top);
            ViewUtils.layoutAt(genderView, nameView.getRight() + ViewUtils.dpToPxRounded(4),
                    nameView.getTop() + (nameView.getMeasuredHeight() - genderView.getMeasuredHeight()) / 2);

            top = nameView.getBottom() + descGap;
            // The description is always placed descGap below the name's bottom; hasDesc only
            // changes the centring above.
            ViewUtils.layoutAt(descView, textLeft, top);
        }

        public void setAvatar(String url) {
            // The avatar is requested at its avatarSize display size on both axes.
            ViewUtils.loadImage(avatarView, url, avatarSize, avatarSize, ViewUtils.dpToPxRounded(4));
        }
    }
}
