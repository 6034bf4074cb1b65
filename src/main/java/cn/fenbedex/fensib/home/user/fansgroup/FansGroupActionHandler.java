/*
 * Reacts to taps on a fans group's header. Each on...Click method gets the tapping Context, checks
 * who may act, then opens a view, dialog or picker. Only the host or the first auditor may edit,
 * and for the cover and the description so may FansGroupManager's pending user. Edits are written
 * straight into the shared GroupInfoModel and the header view is then rebound, while server calls
 * go through FansGroupManager or HttpClient. The upload key made in the constructor is reused for
 * every cover image picked through this handler.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.common.base_model.ImageResult;
import cn.fenbedex.fensib.home.user.fans.detail.member.MemberListProvider;
import cn.fenbedex.fensib.home.user.fans.detail.member.MemberListView;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationInfo;
import cn.fenbedex.fensib.home.user.fansgroup.location.LocationPicker;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.widget.SelectPopup;

import unnamed.Analytics;
import unnamed.BackPressHandler;
import unnamed.BaseDialog;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImagePreviewManager;
import unnamed.InputDialog;
import unnamed.MediaUploader;
import unnamed.MessageListener;
import unnamed.SlidePanelLayout;
import unnamed.UserManager;

public class FansGroupActionHandler {
    /**
     * Header whose views are rebound after each local edit of groupModel.
     */
    private WaFansGroupHeaderView headerView;
    private GroupInfoModel groupModel;
    /**
     * Made once per handler and passed to every pickImage call, so all cover uploads from one
     * handler share it.
     */
    private String uploadKey;


    public FansGroupActionHandler(WaFansGroupHeaderView headerView, GroupInfoModel model) {
        this.headerView = headerView;
        this.groupModel = model;
        uploadKey = MediaUploader.getInstance().generateKey();
    }

    /**
     * Editors get a one-item popup to replace the background, and everyone else gets a full-screen
     * preview of the current background.
     */
    protected void onCoverClick(final Context context) {
        if (groupModel.isCurrentUserFirstAuditor() ||
                groupModel.isCurrentUserHost() ||
                FansGroupManager.getInstance().isBeanPendingUser()) {

            SelectPopup selectPopup = new SelectPopup(context);

            selectPopup.setList(new String[]{"更换背景"});

            selectPopup.setSelectListener(new SelectPopup.OnSelectListener() {
                @Override
                public void onItemSelected(int index, String name) {

                    if (index == 0) {

                        // Only the camera permission is checked, but both camera and storage are
                        // requested; the picker is not opened on this tap after the request.
                        if (!hasPermission(context, Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                        } else {
                            MediaUploader.getInstance().pickImage(context, new MessageListener() {
                                @Override
                                public boolean isConnected() {
                                    return false;
                                }

                                @Override
                                public void onReceive(String channel) {
                                }

                                // The string delivered to onFail is used as the new background: it
                                // is stored locally, sent to the server, and the header is rebound
                                // without waiting for that call.
                                @Override
                                public void onFail(String result) {
                                    groupModel.background = result;

                                    FansGroupManager.getInstance().updateBackground(result, groupModel.groupId, new ValueResultCallback<String>() {
                                        @Override
                                        public void onResult(String s) {

                                            // A non-null server result is shown to the user as a
                                            // status toast.
                                            if (s != null) {
                                                AppUiManager.getInstance().showStatusToast(s);
                                            }

                                        }
                                    });

                                    groupModel.notifyChange();
                                    headerView.bindGroupData();
                                }
                            }, uploadKey);
                        }
                    }
                }
            });
            selectPopup.show();



        } else {

            // Wraps the background value in a one-entry JSON object so ImagePreviewManager can
            // show it at index 0.
            ImageResult result = new ImageResult("{\"src\": \"" + groupModel.background + "\"}");
            ImagePreviewManager.getInstance().showImage(result, 0);
        }
    }

    /**
     * Same editor check as onCoverClick; taps from anyone else are ignored.
     */
    protected void onDescriptionClick(Context context) {

        if (!groupModel.isCurrentUserFirstAuditor() &&
                !groupModel.isCurrentUserHost() &&
                !FansGroupManager.getInstance().isBeanPendingUser()) {

            return;
        }

        // The dialog is prefilled with the current description.
        final InputDialog dialog = AppUiManager.getInstance()
                .showConfirmDialog(context, groupModel.description, (SlidePanelLayout.PanelListener) null);

        dialog.setHint("修改圈子简介");

        dialog.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The model and header change before updateDesc is sent, and its callback result
                // is not used, so the header shows the typed text whatever the server answers.
                String txt = dialog.getText();
                groupModel.description = txt;

                groupModel.notifyChange();
                headerView.bindGroupData();

                FansGroupManager.getInstance().updateDesc(txt, groupModel.groupId, new ValueResultCallback<String>() {

                    @Override
                    public void onResult(String s) {
                    }

                });

                AppUiManager.getInstance().hideKeyboard();
                dialog.dismiss();
            }
        });
    }

    protected void onMemberCountClick(Context context) {
        // When ensureReady returns true the tap is dropped, and no analytics event is logged.
        if (AppUiManager.getInstance().ensureReady())
            return;

        // Members are listed only when visibility is exactly "PUBLIC" or the current user is the
        // host; otherwise a warning toast is shown. The analytics event below is logged in both
        // cases.
        if (!"PUBLIC".equals(groupModel.membersVisibility) && !groupModel.isCurrentUserHost()) {
            AppUiManager.getInstance().showWarningToast("该圈子成员不公开~");
        } else {
            MemberListView memberListView = new MemberListView(context, "成员排行", groupModel);
            memberListView.setProvider(new MemberListProvider(groupModel.groupId));

            AppUiManager.getInstance().attachView(memberListView, new BackPressHandler.CollectionSourceOption());
        }

        Analytics.getInstance().onEvent(context, "main_member_click");
    }

    protected void onParentGroupClick(Context context) {

        // Taps that come too soon after the last one, or while ClickGuard blocks this context, are
        // ignored.
        if (ClickGuard.isFastClick() || ClickGuard.isBlocked(context)) {
            return;
        }

        FansGroupListView fansGroupListView = new FansGroupListView(context, "我的父圈", groupModel.page.recommendGroups);

        AppUiManager.getInstance().showView(fansGroupListView);
        Analytics.getInstance().onEvent(context, "mine_Father_group_click");
    }

    /**
     * Does no work of its own: once the click guard passes it reports success to the caller by
     * completing the callback with a null exception.
     */
    protected void onContentClick(Context context, final ExceptionCallback callback) {

        if (ClickGuard.isFastClick() || ClickGuard.isBlocked(context)) {
            return;
        }

        if (callback != null) {
            callback.onComplete(null);
        }

        Analytics.getInstance().onEvent(context, "main_content_click");
    }

    protected void onManagerClick(Context context) {
        if (AppUiManager.getInstance().ensureReady())
            return;

        // Both branches open the host's friend list; only the title differs, depending on whether
        // the host is the signed-in user.
        int uid = groupModel.host.optInt("uid");

        if (uid == AppConfig.getUid()) {
            ProfileApi.openFriendList(context, groupModel.host.optInt("uid"), "我的好友");
        } else {
            ProfileApi.openFriendList(context, groupModel.host.optInt("uid"), "TA的好友");
        }
        Analytics.getInstance().onEvent(context, "main_Friends_click");
    }

    /**
     * A closed group is opened first through openGroupNotify. Ownership is applied for only after
     * that succeeds, and an error ends the flow without applying.
     */
    protected void onApplyOwnerClick(final Context context) {

        if (!groupModel.isOpen) {

            FansGroupManager.getInstance().openGroupNotify(context, groupModel, new ExceptionCallback() {
                @Override
                public void onComplete(Exception e) {

                    if (e != null) {
                        return;
                    }

                    groupModel.isOpen = true;
                    headerView.refreshAttendance();

                    applyForOwnership();
                }
            });
        } else {
            applyForOwnership();
        }
    }

    private void applyForOwnership() {
        // Groups with more than one member need level 7 first. Size 5 at level 6 gets the hint
        // dialog, while size 1 at any level, or size 5 at level 7, goes on to takeHolder.
        if (groupModel.size > 1 && groupModel.level < 7) {
            AppUiManager.getInstance().showSimpleDialog("连续签到7天就可以申请成为圈主了，加油吧");
            return;
        }

        FansGroupManager.takeHolder(groupModel.groupId, new ValueResultCallback() {
            @Override
            public void onResult(Object o) {
                // The local update happens only while a group page is current; the result object o
                // is not read.
                FansGroupPageView fansGroupView = FansGroupManager.getInstance().getCurrentPage();

                if (fansGroupView != null) {
                    fansGroupView.showGuideSetting(false);

                    // The current user is appended to the auditors array, which is created if
                    // absent, so the header's owner info shows them without a reload. If building
                    // the entry throws, auditors and the header stay as they were.
                    JSONArray autors = groupModel.auditors;

                    if (autors == null) {
                        autors = new JSONArray();
                    }

                    JSONObject object = new JSONObject();
                    try {
                        object.put("uid", AppConfig.getUid());
                        object.put("name", UserManager.getInstance().getNickname());
                        autors.put(object);

                        groupModel.auditors = autors;
                        headerView.bindOwnerInfo(groupModel);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    protected void onOwnerClick(Context context, int groupId) {

        if (ClickGuard.isFastClick() || ClickGuard.isBlocked(context)) {
            return;
        }

        FansGroupManager.getInstance().enterGroupById(context, groupId);
    }

    /**
     * Only the host or the first auditor may change the address. With GPS off the user is offered
     * the system location settings. Without fine or coarse location permission, both are
     * requested. Otherwise a LocationPicker opens on the current address.
     */
    protected void onAddressClick(final Context context) {

        if (ClickGuard.isFastClick() || ClickGuard.isBlocked(context)) {
            return;
        }

        if (!groupModel.isCurrentUserFirstAuditor() &&
                !groupModel.isCurrentUserHost()
        ) {
            return;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            BaseDialog dialog = AppUiManager.getInstance().createDialog();

            if (dialog == null) {
                return;
            }

            dialog.setMessage("开启定位服务，获取精准定位").setOnConfirm(new ExceptionCallback() {
                @Override
                public void onComplete(Exception e) {
                    // Falls back to the general settings screen when no activity handles the
                    // location settings action; a failure there too is ignored.
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        i.setAction(Settings.ACTION_SETTINGS);
                        try {
                            context.startActivity(i);
                        } catch (Exception e2) {
                        } // ignore...
                    }
                }
            }).show();
        } else {

            // Either fine or coarse permission is enough to go on.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 6);
            } else {

                // A missing location object gives the picker a null starting address.
                String addressName = groupModel.location != null ? groupModel.location.optString("address")
                        : null;

                LocationPicker picker = new LocationPicker(context, addressName);
                picker.setListener(new ValueResultCallback<LocationInfo>() {
                    @Override
                    public void onResult(final LocationInfo info) {
                        try {

                            // Request body carries the user id, the group id and the chosen
                            // address.
                            JSONObject result = new JSONObject();
                            result.put("uid", UserManager.getInstance().getUserId());
                            result.put("group", groupModel.groupId);
                            result.put("address", info.getAddress());

                            // groupModel.location is updated before the request is sent, so it
                            // holds the new address even if the request fails or is rejected.
                            JSONObject location = groupModel.location;
                            if (location == null) {
                                location = new JSONObject();
                            }
                            location.put("address", info.getAddress());
                            groupModel.location = location;

                            HttpClient.postJson("https://api.service.example/group/location/put", result.toString(),
                                    new HttpClient.Callback() {
                                        @Override
                                        public void done(Exception e, String response) {

                                            // Network errors, empty responses and a non-zero
                                            // err_no all return silently, leaving the header as it
                                            // was.
                                            if (e != null || response == null) {
                                                return;
                                            }

                                            try {
                                                JSONObject object = new JSONObject(response);

                                                if (object.getInt("err_no") != 0) {
                                                    return;
                                                }

                                                // On success the header shows the new location,
                                                // handleBack is called, the manager's current group
                                                // is cleared and the header is rebound to the model.
                                                headerView.updateLocation(info);

                                                AppUiManager.getInstance().handleBack();

                                                FansGroupManager.getInstance().clearCurrentGroup();


                                                headerView.updateModel(groupModel);

                                            } catch (JSONException e2) {
                                                e2.printStackTrace();
                                            }

                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                AppUiManager.getInstance().showView(picker);
            }


        }
    }

    /**
     * Unlike onParentGroupClick it has no click guard; it lists the page's groups rather than its
     * recommendGroups.
     */
    public void onSubGroupClick(Context context) {

        FansGroupListView fansGroupListView = new FansGroupListView(context, "我的子圈", groupModel.page.groups);
        AppUiManager.getInstance().showView(fansGroupListView);
        Analytics.getInstance().onEvent(context, "mine_subloop_click");

    }

    private boolean hasPermission(Context context, @NonNull String permission) {

        return ActivityCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
