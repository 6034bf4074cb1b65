/*
 * A full-size page view that loads groups from FansGroupManager into a horizontal row of cards and
 * titles that row with the returned total. On an empty answer, loadGroups hides the row and
 * schedules up to ten retries, one second apart. On a non-empty answer, it clears the adapter,
 * adds the models one step at a time and then sets the title. Each card is a MyJoinedGroupItem, an
 * inner class so that its long-press dialog can reload the owning page. Touch events reaching the
 * page are also forwarded to a swipe listener.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.TripleResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.UnreadBadgeView;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.widget.WaHorizonalRecycleView;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.GroupsLayout;
import unnamed.ImageUrlUtil;
import unnamed.SwipeTouchListener;
import unnamed.ViewUtils;

public class WaFansGroupPage extends ViewGroup {

    /**
     * The row of group cards. loadGroups and setMyJoinedGroupNum dereference it, so it must be set
     * before a load result arrives.
     */
    private WaMyGroupsHorizantalRecyclerView myGroupsView;
    private GroupsLayout groupsLayout;
    private SwipeTouchListener touchListener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Extra fingers going down or up do
     * not change it.
     */
    private boolean touching = false;
    /**
     * Counts the delayed retries scheduled after empty results. loadGroups caps it at 10, and this
     * class only ever increments it.
     */
    private int retryCount;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the swipe listener first, with a null view, and is still dispatched
        // normally afterwards. The listener's return value is ignored, so it sees gestures without
        // consuming them.
        if (touchListener != null) {
            touchListener.onTouch(null, ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Picks the title by count: 0 or 1 uses 我的圈子, and 2 or more uses 我加入的圈子. The see-more text
     * always shows the number, so 5 gives 查看全部（5）. The title view must be a SeeMoreTitleLayout, or
     * the casts throw.
     */
    private void setMyJoinedGroupNum(int num) {
        if (num <= 1) {
            ((WaHorizonalRecycleView.SeeMoreTitleLayout) myGroupsView.getTitleView()).setTitle(0xFF424242, 18,"我的圈子");
        } else {
            ((WaHorizonalRecycleView.SeeMoreTitleLayout) myGroupsView.getTitleView()).setTitle(0xFF424242, 18,"我加入的圈子");
        }
        ((WaHorizonalRecycleView.SeeMoreTitleLayout) myGroupsView.getTitleView()).setSeeMoreTxt("查看全部（"+num+"）");
    }

    /**
     * Reload entry used by the retries and by the card dialog. It always requests with me set to
     * true, whatever the earlier call used.
     */
    public void getGroups() {
        loadGroups(true);
    }

    /**
     * The me flag is passed to the manager unchanged. The callback's exception argument is never
     * read, and groups is sized straight away, so the manager must deliver a non-null list.
     */
    public void loadGroups(boolean me) {
        Logger.log("dbg: get group");
        FansGroupManager.getInstance().loadRecommendedGroups(new TripleResultCallback<ArrayList<GroupInfoModel>, Integer, Object>() {
            @Override
            public void onResult(Exception data, ArrayList<GroupInfoModel> groups, Integer total, Object obj) {
                Logger.log("dbg: getgroup back:"+groups.size());
                // An empty list resets the manager's last hash and hides the row before the retry
                // check. With retryCount starting at 0, the tenth empty answer schedules the last
                // retry and the eleventh stops.
                if (groups.size() == 0) {
                    FansGroupManager.getInstance().resetLastHash();
                    myGroupsView.setVisibility(GONE);
                    if (retryCount >= 10) {
                        return;
                    }
                    retryCount++;
                    AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                        @Override
                        public void execute() {
                            getGroups();
                        }
                    },1000);
                    return;
                }
                // The adapter is emptied before re-adding, so repeated loads rebuild the row
                // instead of appending to it.
                myGroupsView.setVisibility(VISIBLE);
                myGroupsView.mRecycleView.getAdapter().clear();
                // Adds the groups one by one, 100 ms apart
                ClickGuard.runSequentially(new ClickGuard.StepTask() {
                    @Override
                    public void run(Object content, final ExceptionCallback callback, int count) {
                        // count indexes into groups, the list passed as the last argument. The
                        // step completes only from the delayed task, after its add.
                        GroupInfoModel model = groups.get(count);
                        myGroupsView.mRecycleView.getAdapter().add(model);
                        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                            @Override
                            public void execute() {
                                callback.onComplete(null);
                            }
                        },100);
                    }
                }, new ExceptionCallback() {
                    // The final completion callback is empty, so nothing runs after the last group
                    // is added.
                    @Override
                    public void onComplete(Exception e) {

                    }
                }, groups);

                // This does not wait for the sequential adds to finish. The title count comes from
                // total as reported by the manager, not from groups.size().
                AppUiManager.getInstance().postTask(new ActionCallback() {
                    @Override
                    public void execute() {
                        setMyJoinedGroupNum(total);
                    }
                });
            }
        }, me);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode and gives groupsLayout exactly that size. Only
        // groupsLayout is measured here.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(groupsLayout, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places groupsLayout at the page's origin, and it is the only child positioned by this
        // method.
        ViewUtils.layoutAt(groupsLayout, 0, 0);

    }

    public void getFansGroupListData() {

    }

    protected WaFansGroupPage() {
        super(null);
    }

    public static class TitleInfo {
        public String heading;
        public String subheading;
    }

    /**
     * A card for one GroupInfoModel showing a rounded background, a star marker, an avatar with an
     * unread badge, the name and the member count. As an inner class it belongs to a page
     * instance, which its long-press refresh calls back into.
     */
    class MyJoinedGroupItem extends WaBaseRecycleItem<GroupInfoModel> {

        /**
         * The card is 84 by 108 dp. Its measured width adds 8 dp, which stays empty to the right
         * of the background as a gap before the next card.
         */
        private final int mWidth = ViewUtils.dpToPxRounded(84);
        private final int mHeight = ViewUtils.dpToPxRounded(108);

        private BorderedImageView mAvatar;
        private TextView mName;
        private TextView mFansNumber;
        private UnreadBadgeView mTalkNumView;
        private GroupInfoModel mModel;
        private View mBgView;
        /**
         * Both backgrounds share a 1 px grey stroke and 6 dp corners. dispatchTouchEvent swaps
         * them: white at rest, faint translucent black while pressed.
         */
        private GradientDrawable mBgDrawable;
        private GradientDrawable mPressDrawable;
        private ImageView mStarView;

        public MyJoinedGroupItem(@NonNull Context context) {
            super(context);

            mBgDrawable = new GradientDrawable();
            mBgDrawable.setColor(Color.WHITE);
            mBgDrawable.setStroke(1, 0xFFE5E5E5);
            mBgDrawable.setCornerRadius(ViewUtils.dpToPxRounded(6));

            mPressDrawable = new GradientDrawable();
            mPressDrawable.setColor(0x08000000);
            mPressDrawable.setStroke(1, 0xFFE5E5E5);
            mPressDrawable.setCornerRadius(ViewUtils.dpToPxRounded(6));

            mBgView = new View(getContext());
            mBgView.setBackground(mBgDrawable);
            addView(mBgView);

            mStarView = new ImageView(getContext());
            mStarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mStarView.setImageResource(R.drawable.fans_group_detail_star_normal);
            addView(mStarView);

            mAvatar = new BorderedImageView(getContext());
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mAvatar);

            mName = new TextView(getContext());
            mName.setTextSize(14);
            mName.setTextColor(0xFF424242);
            mName.setGravity(Gravity.CENTER_HORIZONTAL);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mFansNumber = new TextView(getContext());
            mFansNumber.setTextSize(10);
            mFansNumber.setTextColor(0xFF808080);
            mFansNumber.setGravity(Gravity.CENTER);
            mFansNumber.setSingleLine();
            mFansNumber.setEllipsize(TextUtils.TruncateAt.END);
            addView(mFansNumber);

            mTalkNumView = new UnreadBadgeView(getContext(), false);
            addView(mTalkNumView);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Fast repeated taps are dropped. Otherwise the badge is cleared locally
                    // before entering the group keyed by mModel.groupId, which onModelChanged must
                    // have set.
                    if(ClickGuard.isFastClick()) {
                        return;
                    }
                    mTalkNumView.setNum(0);
                    FansGroupManager.getInstance().enterGroupByKey(getContext(), mModel.groupId);

                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press fetches the current group and offers the action dialog only for
                    // a different group, and a null current group opens nothing. Returning true
                    // consumes the long press, so no click follows it.
                    FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                        @Override
                        public void onResult(GroupInfoModel listener) {
                            if (listener == null) return;
                            if (!mModel.groupId.equals(listener.groupId)) {
                                GroupActionDialog actionDialog = new GroupActionDialog(context, mModel);
                                // When the dialog reports a change, the page reloads through
                                // getGroups, which clears and rebuilds every card.
                                actionDialog.setOnRefreashListaner(new ValueResultCallback(){
                                    @Override
                                    public void onResult(Object result) {
                                        getGroups();
                                    }
                                });
                                AppUiManager.getInstance().attachView(actionDialog, null);
                            }
                        }
                    });
                    return true;
                }
            });
        }

        @Override
        protected void onModelChanged(GroupInfoModel model) {
            mModel = model;
            // The avatar image is requested at 70 dp square with a 35 dp corner radius and shown
            // inside a 50 dp square. The border takes the theme's highlight color.
            ViewUtils.loadImage(mAvatar,  ImageUrlUtil.formatImageUrl(model.avatar), ViewUtils.dpToPxRounded(70), ViewUtils.dpToPxRounded(70), ViewUtils.dpToPxRounded(35));
            mAvatar.setBorderColor(0, model.theme.getHighlightColor());
            mName.setText(model.name);

            mFansNumber.setText("成员 " + model.size);
            mTalkNumView.setNum(model.unreadCount);

            // Star visibility first follows allowJoin. The asynchronous current-group check below
            // may then force it visible.
            if (mModel.allowJoin) {
                mStarView.setVisibility(View.VISIBLE);
            } else {
                mStarView.setVisibility(View.GONE);
            }
            // Cards are reused, so the icon is set on both branches. The current group always
            // shows the share star, even when allowJoin is false. Any other group gets the normal
            // star, with visibility left as set above. A null current group leaves the icon from
            // the previous binding.
            FansGroupManager.getInstance().getCurrentGroup(new ValueResultCallback<GroupInfoModel>() {
                @Override
                public void onResult(GroupInfoModel listener) {
                    if(listener == null) return;
                    if (mModel.groupId.equals(listener.groupId)) {
                        mStarView.setVisibility(View.VISIBLE);
                        mStarView.setImageResource(R.drawable.fans_group_detail_star_share);
                    } else {
                        mStarView.setImageResource(R.drawable.fans_group_detail_star_normal);

                    }
                }

            });

        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // getAction is not masked, so extra-finger pointer events fall to default and leave
            // the background unchanged. Both ACTION_UP and ACTION_CANCEL restore the resting
            // drawable.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBgView.setBackground(mPressDrawable);
                    break;
                case MotionEvent.ACTION_UP:
                    mBgView.setBackground(mBgDrawable);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mBgView.setBackground(mBgDrawable);
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewUtils.measureExactly(mBgView, mWidth, mHeight);
            ViewUtils.setSquareSize(mAvatar, ViewUtils.dpToPxRounded(50));
            ViewUtils.setSquareSize(mStarView, ViewUtils.dpToPxRounded(16));
            // The text views get an exact width: 76 dp for the name and 84 dp for the count. A
            // height spec of 0 is UNSPECIFIED with size 0, so each takes its natural single-line
            // height. The badge is measured with no constraint at all.
            mName.measure(MeasureSpec.makeMeasureSpec(mWidth - ViewUtils.dpToPxRounded(8), MeasureSpec.EXACTLY), 0);
            mFansNumber.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), 0);
            mTalkNumView.measure(0, 0);

            setMeasuredDimension(mWidth + ViewUtils.dpToPxRounded(8), mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutAt(mBgView, 0, 0);
            ViewUtils.layoutAt(mStarView, ViewUtils.dpToPxRounded(6), ViewUtils.dpToPxRounded(4));
            // The 50 dp avatar sits at x = (84 − 50) / 2 = 17 dp and y = 12 dp, so its bottom is
            // at 62 dp and the name starts at 66 dp. The badge shares the avatar's top edge, with
            // its right edge 4 dp past the avatar's right edge.
            ViewUtils.layoutAt(mAvatar, (mWidth - mAvatar.getMeasuredWidth()) / 2, ViewUtils.dpToPxRounded(12));
            ViewUtils.layoutAt(mTalkNumView, mAvatar.getRight() - mTalkNumView.getMeasuredWidth() + ViewUtils.dpToPxRounded(4), mAvatar.getTop());
            ViewUtils.layoutAt(mName, (mWidth - mName.getMeasuredWidth()) / 2, mAvatar.getBottom() + ViewUtils.dpToPxRounded(4));
            // The member count is centered across the full card width, 2 dp below the name.
            ViewUtils.layoutAt(mFansNumber, (mWidth - mFansNumber.getMeasuredWidth()) / 2, mName.getBottom() + ViewUtils.dpToPxRounded(2));
        }
    }

    /**
     * A page of groups with a title and paging numbers. It is the item type of
     * ClassifyGroupRecycleView.
     */
    public static class GroupListResult {
        public String title;
        public int pageNum;
        public int pageSize;
        public ArrayList<GroupInfoModel> groups;
    }
}
