/*
 * Shows the current user's friend list inside a state layout that switches between loading, error,
 * empty and content screens. setupViews builds the list and can prepend a header with a new-friend
 * row and an add-friend row. It also hooks a notification listener that previews the newest friend
 * request in the new-friend row, then starts the first load. loadFriendList fetches the friends,
 * turns each JSON entry into a user model, fills the list and attaches a footer with the count;
 * refresh reloads without the loading screen.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserFriendApplyModel;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.contact.new_friend.ContactCountView;
import cn.fenbedex.fensib.universe.contact.new_friend.NewFriendView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddFriendPage;
import unnamed.LayoutConfig;
import unnamed.NotificationCallback;
import unnamed.NotificationItem;
import unnamed.StateLayout;
import unnamed.UserProfileView;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class ContactView extends FrameLayout {

    private WaContactListView contactListView;
    private StateLayout stateLayout;
    /**
     * Created once in the constructor and re-attached as the list footer after every successful
     * non-empty load.
     */
    private final ContactCountView countView;

    public ContactView(@NonNull Context context) {
        this(context, true);
    }

    public ContactView(@NonNull Context context, boolean showNewFriend) {
        super(context);

        setBackgroundColor(0xffffffff);

        setClipChildren(false);

        stateLayout = new StateLayout(context);
        addView(stateLayout);

        // Assigned before setupViews runs, because the load callback that setupViews starts writes
        // the friend count into it.
        countView = new ContactCountView(getContext());

        setupViews(showNewFriend);
    }

    public void setupViews(final boolean showNewFriend) {
        // Each call builds a fresh list view and header; the retry action below reruns this whole
        // method.
        contactListView = new WaContactListView(getContext());

        if (showNewFriend) {
            final LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            final ContactItemView newFriendItem = new ContactItemView(getContext(), R.drawable.icon_new_contact, "新的朋友");
            newFriendItem.setOnClickListener(new ViewClickListener() {
                // Clicking first calls refresh on the row, which drops the previewed request and
                // badge, then opens the new-friend page.
                @Override
                public void onViewClick(View v) {
                    //查看新朋友
                    newFriendItem.refresh();
                    NewFriendView newFriendView = new NewFriendView(ContactView.this.getContext());
                    AppUiManager.getInstance().showView(newFriendView);
                }
            });
            layout.addView(newFriendItem);

            ContactItemView addFriendItem = new ContactItemView(getContext(), R.drawable.icon_add_contact, "添加朋友");
            addFriendItem.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    //添加朋友
                    AddFriendPage addFriendPage = new AddFriendPage(ContactView.this.getContext());
                    AppUiManager.getInstance().showView(addFriendPage);
                }
            });
            layout.addView(addFriendItem);

            contactListView.setHeaderView(layout);

            // show the latest friend request in the header item
            ChatManager.getInstance().registerListener(10, new NotificationCallback() {
                @Override
                public void onNotificationsLoaded(ArrayList<NotificationItem> notifications) {
                    // A null or empty batch leaves the header untouched.
                    if (notifications == null || notifications.isEmpty()) {
                        return;
                    }

                    // Only the first notification is used; it is shown only when its parsed model
                    // is a friend-apply model, otherwise the header keeps its current look.
                    final NotificationItem item = notifications.get(0);
                    item.parseData();
                    if (!(item.model instanceof WaUserFriendApplyModel)) {
                        return;
                    }
                    AppUiManager.getInstance().postTask(new ActionCallback() {
                        @Override
                        public void run() {
                            try {
                                // Reads the requester from the notification's target_user object;
                                // if that key is missing or malformed, the JSONException is
                                // swallowed and the header stays as it was.
                                WaUserInfoModel friendInfo = JsonReflector.fromJsonObject(WaUserInfoModel.class,
                                        item.data.getJSONObject("target_user"));
                                newFriendItem.setAvatar(friendInfo.mAvatar);
                                newFriendItem.setTitle(friendInfo.mNickName);
                                newFriendItem.setSubTitle("请求添加你为好友");
                                // A fixed badge of 1 is shown, whatever the size of the batch.
                                newFriendItem.setNumber(1);
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
            });
        }

        // The list becomes the state layout's content, which later showContent calls reveal.
        stateLayout.setContent(contactListView);
        stateLayout.setOnRetryListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                setupViews(showNewFriend);
            }
        });

        // The first load shows the loading screen, so a failure here switches to the error screen
        // with its retry action.
        loadFriendList(true);

        // Tapping a friend opens that user's profile by user id.
        contactListView.getContactRecycleView().setItemClickListener(new OnContactClickListener() {
            @Override
            public void onClick(ContactItem item) {
                UserProfileView profileView = new UserProfileView(getContext());
                profileView.setUid(item.userInfo.getUserId());
                AppUiManager.getInstance().showView(profileView);
            }
        });
    }

    public void refresh() {
        // Silent reload: no loading screen and, on failure, no error screen, so the existing list
        // stays visible.
        loadFriendList(false);
    }

    private void loadFriendList(final boolean showLoading) {
        if (showLoading) {
            stateLayout.showLoading();
        }
        ProfileApi.getFriendList(AppConfig.getUid(), new ResultCallback<JSONArray>() {
            @Override
            public void onResult(Exception e, JSONArray array) {
                if (e != null) {
                    if (showLoading) {
                        stateLayout.showError();
                    }
                    return;
                }
                // Any successful response, even an empty one, leaves the loading or error state.
                stateLayout.showContent(false);
                // An empty result only sets the empty text and icon on the state layout; the list,
                // the count and the footer are not touched.
                if (array == null || array.length() == 0) {
                    LayoutConfig config = new LayoutConfig();
                    config.emptyText = "暂无任何好友，先去添加好友吧~";
                    config.iconRes = R.drawable.icon_share_empty_friends;
                    stateLayout.setConfig(config);
                    return;
                }

                ArrayList<WaUserInfoModel> models = new ArrayList<>();
                // Entries that fail to parse are skipped, so the list and the count hold only the
                // parsed ones; 5 entries with 1 bad one give a count of 4.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        models.add(new WaUserInfoModel(array.getJSONObject(i)));
                    } catch (JSONException e1) {
                    }
                }
                contactListView.setModels(models);

                countView.setCount(models.size());
                // The same count view is set as the footer on each load.
                contactListView.setFooterView(countView);
            }
        });
    }

    public WaContactListView getBaseContactView() {
        return contactListView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The state layout always fills the whole view, which takes whatever size its parent
        // offers.
        ViewUtils.measureExactly(stateLayout, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(stateLayout, 0, 0);
    }
}
