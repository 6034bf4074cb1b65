/*
 * Shows chat members in a five-column grid, followed by an add cell (viewType 1) and, for the
 * host, a remove cell (viewType 2). A group chat starts with initData, which stores the member
 * list in mGroupList and builds rows through genMembers; addData and removeData then change
 * mGroupList and rebuild every row from it. A one-on-one chat starts with initFriendInfo instead,
 * which fills mFriendlist with the other member and the add cell. The add and remove cells open
 * contact pickers, call ChatManager to change the room, then update the grid and regenerate the
 * group avatar.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.ChatManager;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.select.ContactSelectListener;
import cn.fenbedex.fensib.universe.contact.select.ContactSelectView;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.ClickGuard;
import unnamed.ViewClickListener;

public class WaMemberGridView extends WaRecycleView<WaMemberModel> {
    private WaTalkModel             mTalkModel;
    /**
     * Number of member rows shown before the footer when not showing all: 19 by default, lowered
     * to 18 by genMembers for the host.
     */
    private int mMaxSize = 20 - 1;
    /**
     * Set by genMembers when mTalkModel.isHost() is true and never cleared afterwards; it puts the
     * remove cell into the footer.
     */
    private boolean mCaptain = false;
    private boolean mNeedShowAll;
    /**
     * The same list object that was passed to initData, so addData and removeData also change the
     * caller's list.
     */
    private ArrayList<WaUserInfoModel> mGroupList;
    /**
     * Only initFriendInfo sets this; holding two entries (friend plus add cell) is what makes the
     * add cell's click start a new group.
     */
    private ArrayList<WaMemberModel> mFriendlist;

    public WaMemberGridView(final Context context, WaTalkModel model) {
        super(context);
        this.mTalkModel = model;
        this.setNestedScrollingEnabled(false);
        setLayoutManager(new GridLayoutManager(context, 5));
    }

    public void initData(ArrayList<WaUserInfoModel> _list, boolean isSeeAll) {

        mNeedShowAll = isSeeAll;
        // mGroupList must be set before genMembers runs, because genMembers reads its size to
        // decide where to stop.
        mGroupList = _list;
        ArrayList<WaMemberModel> list = genMembers(_list);
        mAdapter.addAll(list);
    }

    @NonNull
    private ArrayList<WaMemberModel> genMembers(ArrayList<WaUserInfoModel> _list) {
        if (mTalkModel.isHost()){
            mCaptain = true;
            mMaxSize = 18;
        }

        ArrayList<WaMemberModel> list = new ArrayList<>();
        for (int i = 0; i < _list.size(); i++) {
            list.add(new WaMemberModel(_list.get(i)));
            if (!mNeedShowAll) {
                if (mMaxSize == 18) {
                    // Host case: with 18 or more members the loop stops after index 17, so 18
                    // members show and the two footer cells make 20.
                    if (mGroupList.size() >= mMaxSize && i == mMaxSize - 1) {
                        break;
                    }
                }else if(mMaxSize == 19){
                    // Default case: only with more than 19 members does it stop after index 18,
                    // e.g. 25 members show 19, plus the add cell makes 20.
                    if (mGroupList.size() > mMaxSize && i == mMaxSize - 1) {
                        break;
                    }
                }

            }
        }
        addFooter(list);
        return list;
    }

    private void addFooter(ArrayList<WaMemberModel> list) {
        // The add cell uses viewType 1 with an empty user; the remove cell, viewType 2, is added
        // only for the host.
        list.add(new WaMemberModel(1, new WaUserInfoModel()));
        if (mCaptain){
            list.add(new WaMemberModel(2, new WaUserInfoModel()));
        }
    }

    public void addData(ArrayList<WaUserInfoModel> _list) {

        // New members are appended to mGroupList and all rows are rebuilt, so the row cap and the
        // footer are worked out again.
        mGroupList.addAll(_list);
        ArrayList<WaMemberModel> list = genMembers(mGroupList);
        mAdapter.clear();
        mAdapter.addAll(list);
    }

    public void removeData(ArrayList<WaUserInfoModel> list) {
        // Each user to remove is matched by mUserId and only its first occurrence is dropped;
        // users not found are ignored.
        for (WaUserInfoModel model : list) {
            int uid = model.mUserId;
            for (int i = 0; i < mGroupList.size(); i++) {
                WaUserInfoModel t = mGroupList.get(i);
                if (t.mUserId == uid) {
                    mGroupList.remove(i);
                    break;
                }
            }
        }
        mAdapter.clear();
        mAdapter.addAll(genMembers(mGroupList));

    }

    public void initFriendInfo(WaTalkModel model) {
        mFriendlist = new ArrayList<>();
        ArrayList<Integer> ids = getMemberIds(model);
        int id = getFriendId(ids);
        // The friend cell appears only when a member id other than the current uid is found, and
        // it uses the room's own name and avatar.
        if (id > 0){
            WaUserInfoModel m = new WaUserInfoModel();
            m.setUserId(id);
            m.setNickName(model.mName);
            m.setAvatar(model.mAvatar);
            WaMemberModel member = new WaMemberModel(m);
            mFriendlist.add(member);
        }
        // The add cell is always appended, so mFriendlist holds two entries exactly when a friend
        // id was found.
        mFriendlist.add(
                new WaMemberModel(1,new WaUserInfoModel()));
        mAdapter.addAll(mFriendlist);
    }

    /**
     * Returns the first id that differs from the current uid, or 0 when every id matches or the
     * list is empty; the caller treats only positive ids as a friend.
     */
    private int getFriendId(ArrayList<Integer> ids) {
        for (Integer id : ids) {
            if (id != AppConfig.getUid()){
                return id;
            }
        }
        return 0;
    }

    /**
     * Reads model.mMembers as a JSON array of ints; any parse error is swallowed, so the ids read
     * before the failure, possibly none, are returned.
     */
    private ArrayList<Integer> getMemberIds(WaTalkModel model) {

        ArrayList<Integer> ids = new ArrayList<>();
        try {
            String members = model.mMembers;
            JSONArray array = new JSONArray(members);
            for (int i = 0; i < array.length(); i++) {
               int  mUserId = array.getInt(i);
                ids.add(mUserId);
            }
        } catch (Exception e) {

        }

        return ids;
    }

    /**
     * Takes up to the first four member avatars and asks ChatManager for a combined snapshot; on
     * success the returned string becomes the room avatar and changeModel is called, while an
     * error or a null result leaves the avatar unchanged.
     */
    private void updateGroupChatAvatar() {
        ArrayList<String> avatars = new ArrayList<>();
        for (int i = 0; i < Math.min(mGroupList.size(), 4); i++) {

            avatars.add(mGroupList.get(i).mAvatar);
        }

        ChatManager.getInstance().shareSnapshotTo(getContext(), mTalkModel.mRoomId, avatars, new ResultCallback<String>() {
            @Override
            public void onComplete(Exception e, String s) {
                if (e != null || s == null) {
                    return;
                }
                mTalkModel.mAvatar = s;
                mTalkModel.changeModel();
            }
        });

    }

    @Override
    protected WaBaseRecycleItem<WaMemberModel> getItemView(ViewGroup parent, int viewType) {
        switch (viewType){
            case 1:
                WaMemberItemAddView view = new WaMemberItemAddView(getContext());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                if (ClickGuard.isBlocked(getContext())) {
                    return;
                }
                // The branch is decided only by mFriendlist: exactly two entries means a
                // one-on-one chat, and anything else opens the contact picker.
                int size = mGroupList == null ? 0 : mGroupList.size();
                boolean blank = size == 0;
                if (mFriendlist != null && mFriendlist.size() == 2){
                    blank = false;
                }else {
                    blank = true;
                }

                if (!blank) {
                    // One-on-one chat: start a group with the friend
                    AppUiManager.getInstance().handleBack();
                    // The first entry of mFriendlist is the friend, because initFriendInfo adds it
                    // before the add cell.
                    ChatManager.getInstance().createGroupWithUser(getContext(), mFriendlist.get(0).user);
                } else {
                    // Current members are passed in as already selected. This branch iterates
                    // mGroupList, which starts empty when initData has not run.
                    if (mGroupList == null) {
                        mGroupList = new ArrayList<>();
                    }
                    ArrayList<Integer> oldSelected = new ArrayList<>();
                    for (WaUserInfoModel item : mGroupList) {
                        oldSelected.add(item.mUserId);
                    }

                    ContactSelectView card = new ContactSelectView(getContext(), "选择联系人", oldSelected);
                    card.setOnContactSelectListener(new ContactSelectListener() {
                        @Override
                        public void onContactsSelected(final ArrayList<ContactItem> list) {
                            final ArrayList<WaUserInfoModel> models = new ArrayList<>();

                            // An empty selection returns without sending any request.
                            if (list.isEmpty()) {
                                return;
                            }

                            for (final ContactItem item : list) {
                                models.add(item.userInfo);
                            }

                            ChatManager.getInstance().addMembers(mTalkModel.mRoomId, models, new ValueResultCallback<String>() {
                                @Override
                                public void onResult(String err) {

                                    if (err == null) {
                                        // The grid is rebuilt before the avatar is regenerated, so
                                        // the snapshot uses the new member list; the picker is
                                        // then closed.
                                        addData(models);
                                        updateGroupChatAvatar();
                                        AppUiManager.getInstance().handleBack();
                                    } else {
                                        AppUiManager.getInstance().showWarningToast(err);
                                    }
                                }
                            });
                        }
                    });

                    AppUiManager.getInstance().showView(card);
                }
            }
        });
        return view;
            case 2:
                WaMemberItemRemoveView removeItemView = new WaMemberItemRemoveView(getContext());
                removeItemView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // The title counts every member, the current user included, while the list
                        // built below leaves out the current user so they cannot pick themselves.
                        ContactSelectView card = new ContactSelectView(getContext(), "聊天成员(" + mGroupList.size() + ")",
                                true);

                        ArrayList<ContactItem> baseList = new ArrayList<>();
                        for (WaUserInfoModel info : mGroupList) {
                            if (info.mUserId == AppConfig.getUid()) {
                                continue;
                            }

                            baseList.add(new ContactItem(info));
                        }
                        card.setBaseList(baseList);

                        card.setOnContactSelectListener(new ContactSelectListener() {
                            @Override
                            public void onContactsSelected(final ArrayList<ContactItem> list) {
                                final ArrayList<WaUserInfoModel> models = new ArrayList<>();
                                for (final ContactItem item : list) {
                                    models.add(item.userInfo);
                                }
                                if (models.isEmpty())
                                	return;
                                ChatManager.getInstance().removeMembers(mTalkModel.mRoomId, models, new ValueResultCallback<String>() {
                                    @Override
                                    public void onResult(String err) {

                                        if (err == null) {
                                            // Same order as adding: rows are rebuilt from the
                                            // shortened mGroupList, then the avatar is made from
                                            // its first four members.
                                            removeData(models);
                                            updateGroupChatAvatar();
                                            AppUiManager.getInstance().handleBack();
                                        } else {
                                            AppUiManager.getInstance().showWarningToast(err);
                                        }
                                    }
                                });
                            }
                        });

                        AppUiManager.getInstance().showView(card);
                    }
                });
                return removeItemView;
            default:
                return new WaMemberItemView(getContext());
        }
    }

    @Override
    protected int getViewType(int position) {
        // Member rows carry their own viewType, so footer models built with 1 or 2 map to the add
        // and remove cells and all others to WaMemberItemView.
        return mAdapter.get(position).viewType;
    }
}
