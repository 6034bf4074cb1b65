/*
 * Shows a white, vertically stacked menu for the signed-in user: six MenuItemView rows plus two 8
 * dp divider strips, placed top to bottom in onLayout. Click handlers open the user's own fan
 * group, the collection page (signed-in only), a QR scanner after a permission grant, a store link
 * bound through ViewClickHelper, and two invite shares that differ only in their target argument.
 * The constructor ends with getLastUpdate, which chains a group lookup into an HTTP request. The
 * request's reply sets the avatar image and unread dot of the AvatarView hung on the first row.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.ViewClickHelper;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.share.ShareHelper;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.MyCollectPage;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.universe.chat.room.data.ChatEntry;

import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;

public class MineMenuView extends ViewGroup{
    private MenuItemView scanItem;
    private MenuItemView friendsItem;
    private MenuItemView collectItem;
    private MenuItemView mallItem;
    private View divider;
    private MenuItemView inviteQqItem;
    private MenuItemView inviteWechatItem;
    private final View secondDivider;
    /**
     * avatarView is kept as a field because getLastUpdate's asynchronous callback writes into it
     * well after the constructor has returned.
     */
    private AvatarView avatarView;

    public MineMenuView(Context context){
        super(context);

        setBackgroundColor(Color.WHITE);

        friendsItem = new MenuItemView(getContext(),R.drawable.icon_mine_friends,"朋友圈");
        friendsItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // On the first three rows both guards run in this order, fast-click check first;
                // if either returns true, the tap is dropped.
                if (ClickGuard.isFastClick())
                    return;

                if (ClickGuard.isBlocked(getContext()))
                    return;

                // The group is looked up by the current user's own uid, so this row always opens
                // the user's own group.
                FansGroupManager.getInstance().enterGroupById(getContext(), AppConfig.getUid());
            }
        });
        addView(friendsItem);

        // The avatar is the extra view of the friends row. That row measures it 48 dp wide and
        // full row height and places it just left of the chevron.
        avatarView = new AvatarView(getContext());
        friendsItem.setExtraView(avatarView);
        collectItem = new MenuItemView(context,R.drawable.icon_mine_favor,"收藏");
        collectItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (ClickGuard.isFastClick())
                    return;

                if (ClickGuard.isBlocked(getContext()))
                    return;

                // Without a session, only the login prompt is shown: no page is built and no
                // analytics event is tracked.
                if (!UserManager.getInstance().hasSession()) {
                    UserManager.getInstance().promptLogin();
                } else {
                    MyCollectPage p = new MyCollectPage(getContext(), false);
                    p.setItemClickListener(new WaRecycleView.OnItemClickListener<ChatEntry>() {
                        @Override
                        public void onItemClick(ChatEntry data, View view) {
                            // Tapping a collected entry opens its article (kept in icon; url holds the
                            // source label) in a web page.
                            AppUiManager.getInstance().showWebPage(getContext(), data.icon);
                        }
                    });

                    // The page is attached first and the two analytics events are tracked after
                    // it. Both happen only on the signed-in path.
                    AppUiManager.getInstance().attachView(p, new BackPressHandler.CollectionSourceOption());
                    Analytics.getInstance().track(getContext(), "user_mycollect_goto");
                    Analytics.getInstance().track(getContext(), "mine_My_collected_click");
                }
            }
        });
        addView(collectItem);

        scanItem = new MenuItemView(context, R.drawable.icon_mine_scan, "扫一扫");
        scanItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (ClickGuard.isFastClick())
                    return;

                if (ClickGuard.isBlocked(getContext()))
                    return;

                // The scanner is started only inside onGranted. This handler overrides no other
                // callback, so nothing here reacts to any other outcome of the request.
                PermissionManager.getInstance().requestPermission(8, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // startActivityForResult needs an Activity, so this view must be created
                        // with an Activity context. The scan result goes to that activity's
                        // onActivityResult with request code 101, not to this view.
                        Intent intent = new Intent(context, CaptureActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, 101);
                    }
                });
            }
        });
        addView(scanItem);

        mallItem = new MenuItemView(getContext(),R.drawable.icon_mine_store,"商城");
        // The mall row gets no listener here; its click is bound in the constructor's last steps
        // through ViewClickHelper with the store address.
        addView(mallItem);

        divider = new View(context);
        divider.setBackgroundColor(0xFFF1F3F5);
        addView(divider);

        inviteQqItem = new MenuItemView(getContext(),R.drawable.icon_mine_invite_qq,"邀请QQ好友") ;
        addView(inviteQqItem);
        // The two invite rows use ViewClickListener.onViewClick instead of the ClickGuard checks
        // used by the rows above.
        inviteQqItem.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The share link carries the current uid as a query parameter. The title is the
                // nickname, the text is the app name plus a fixed suffix, and the image is the
                // avatar path. The last argument selects the share target, which is the only thing
                // that differs from the next row.
                String url = "http://sample-app.example/page/addfriend.html?uid="+ AppConfig.getUid();
                ShareHelper.getInstance().shareWithImageUrl(UserManager.getInstance().getNickname(),
                        getContext().getString(R.string.app_name) + "名片", url,
                        UserManager.getInstance().getAvatarPath(),"qq");
            }
        });

        inviteWechatItem = new MenuItemView(getContext(),R.drawable.icon_mine_invite_we,"邀请微信好友");
        addView(inviteWechatItem);
        inviteWechatItem.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                String url = "http://sample-app.example/page/addfriend.html?uid="+ AppConfig.getUid();
                ShareHelper.getInstance().shareWithImageUrl(UserManager.getInstance().getNickname(),
                        getContext().getString(R.string.app_name) + "名片", url,
                        UserManager.getInstance().getAvatarPath(),"wechat");
            }
        });

        secondDivider = new View(context);
        secondDivider.setBackgroundColor(0xFFF1F3F5);
        addView(secondDivider);

        // Binding happens after all rows are added, so mallItem already exists when
        // ViewClickHelper receives it.
        ViewClickHelper.getInstance().bindClick(mallItem,"https://www.sample-store.example/store/?sid=YOUR_STORE_ID");

        // Called from the constructor, so each new instance issues its own group lookup and
        // follow-up request.
        getLastUpdate();
    }

    /**
     * A two-step fetch. First the user's hosted group is looked up; then its groupId and the uid
     * are sent to the last-update endpoint, and the reply's user avatar and unread count are
     * applied to avatarView. A null group stops before any request. Any parse failure is
     * swallowed, so the avatar row keeps whatever it showed before.
     */
    private void getLastUpdate(){
        FansGroupManager.getInstance().fetchGroupByHost(AppConfig.getUid(), true, new ValueResultCallback<GroupInfoModel>() {
            @Override
            public void onResult(final GroupInfoModel data) {
                // Without a group there is no groupId to put in the query, so no request is made.
                if (data == null) {
                    return;
                }

                HttpClient.get("https://chatbot.api.sample-app.example/group/friend/last/lego/user_info/get?uid=" + AppConfig.getUid()
                        +"&group=" + data.groupId, new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception exception, String content) {
                        Logger.log("dev: data:" + content);
                        try {
                            // getJSONObject throws when result or user is missing. The empty catch
                            // then leaves both the avatar and the dot untouched.
                            JSONObject resultJson = new JSONObject(content).getJSONObject("result");
                            JSONObject userJson  = resultJson.getJSONObject("user");

                            Logger.log("dev: data:" + resultJson);

                            // For example, unread_count 3 shows the dot, while 0 or a missing key
                            // (optInt gives 0) hides it.
                            int unread = resultJson.optInt("unread_count");
                            String avatar = userJson.optString("avatar");
                            avatarView.loadAvatar(avatar);
                            avatarView.setUnreadVisible(unread != 0);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes of the specs are used; their modes are ignored. The rows get the full
        // width and fixed heights: 75 dp for friends, 50 dp for collect and scan, and 48 dp for
        // mall and the two invite rows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Raw pixel counts are passed as measure specs. Their mode bits are zero, and
        // MenuItemView.onMeasure reads them only through MeasureSpec.getSize, which returns the
        // count unchanged.
        friendsItem.measure(width, ViewUtils.dpToPxRounded(75));
        collectItem.measure(width, ViewUtils.dpToPxRounded(50));
        scanItem.measure(width, ViewUtils.dpToPxRounded(50));
        mallItem.measure(width,ViewUtils.dpToPxRounded(48));
        inviteQqItem.measure(width,ViewUtils.dpToPxRounded(48));
        inviteWechatItem.measure(width,ViewUtils.dpToPxRounded(48));

        ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(8));
        ViewUtils.measureExactly(secondDivider,width, ViewUtils.dpToPx(8));

        // The menu claims the whole height of the spec, even though the stacked rows use only
        // their own total height.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows and dividers are stacked by chaining each top to the previous bottom. In dp:
        // friends 0–75, divider 75–83, collect 83–133, scan 133–183, mall 183–231, second divider
        // 231–239, then the invite rows 48 dp each.
        ViewUtils.layoutAt(friendsItem, 0, 0);

        ViewUtils.layoutAt(divider,0, friendsItem.getBottom());
        ViewUtils.layoutAt(collectItem, 0, divider.getBottom());
        ViewUtils.layoutAt(scanItem, 0, collectItem.getBottom());
        ViewUtils.layoutAt(mallItem,0, scanItem.getBottom());

        ViewUtils.layoutAt(secondDivider,0,mallItem.getBottom());
        // The WeChat row is laid out above the QQ row, even though QQ was added first. addView
        // order decides only drawing order, and here the onLayout order decides the screen order.
        ViewUtils.layoutAt(inviteWechatItem,0, secondDivider.getBottom());
        ViewUtils.layoutAt(inviteQqItem,0,inviteWechatItem.getBottom());
    }


    /**
     * A single menu row: a 24 dp icon 16 dp from the left, the label 16 dp after it, and a 16 dp
     * chevron 16 dp from the right. The icon, label and chevron are vertically centred. An
     * optional extra view sits flush against the chevron's left edge.
     */
    class MenuItemView extends ViewGroup {
        private ImageView icon;
        private TextView label;
        private ImageView arrow;
        private View extraView;

        public MenuItemView(Context context, int iconResId, String label) {
            super(context);
            setBackgroundColor(Color.WHITE);

            this.icon = new ImageView(getContext());
            this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.icon.setImageResource(iconResId);
            addView(this.icon);

            this.label = new TextView(getContext());
            this.label.setTextColor(0xFF333333);
            this.label.setText(label);
            this.label.setTextSize(15);
            addView(this.label);

            arrow = new ImageView(getContext());
            arrow.setImageResource(R.drawable.chevron);
            addView(arrow);
        }

        /**
         * The passed view is added as a child here. It is measured 48 dp wide at full row height
         * and laid out from the row's top edge.
         */
        public void setExtraView(View v){
            extraView = v;
            addView(extraView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.setSquareSize(this.icon, ViewUtils.dpToPxRounded(24));
            // A spec of 0 is UNSPECIFIED with size 0, so the label measures to its natural text
            // size.
            this.label.measure(0, 0);
            ViewUtils.setSquareSize(arrow, ViewUtils.dpToPxRounded(16));
            if(extraView != null){
                ViewUtils.measureExactly(extraView, ViewUtils.dpToPxRounded(48), height);
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Vertical centring uses integer division: in the 75 dp friends row, the 24 dp icon
            // gets a top of about (75 − 24) / 2 ≈ 25 dp.
            ViewUtils.layoutAt(icon, ViewUtils.dpToPxRounded(16), (getMeasuredHeight() - icon.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(label, icon.getRight() + ViewUtils.dpToPxRounded(16), (getMeasuredHeight() -label.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(arrow, getMeasuredWidth() - arrow.getMeasuredWidth() - ViewUtils.dpToPxRounded(16),
                    (getMeasuredHeight() - arrow.getMeasuredHeight()) / 2);
            if (extraView != null){
                // x is the chevron's left minus the extra view's width, so this must run after the
                // chevron is laid out. Its top is 0 because it is measured at full row height.
                ViewUtils.layoutAt(extraView, arrow.getLeft() - extraView.getMeasuredWidth(), 0);
            }
        }
    }

    /**
     * Shows a 40 dp avatar centred in its bounds. An 8 dp dot, whose background
     * ViewUtils.setRoundCorners sets to red, is shifted 4 dp up and 4 dp right past the avatar's
     * top-right corner.
     */
    class AvatarView extends ViewGroup{

        private ImageView avatarImage;
        private View unreadDot;
        public AvatarView(Context context){
            super(context);
            avatarImage = new ImageView(getContext());
            addView(avatarImage);

            unreadDot = new View(getContext());
            ViewUtils.setRoundCorners(unreadDot,0xFFFA5151, ViewUtils.dpToPxRounded(4));
            addView(unreadDot);

        }

        /**
         * GONE rather than INVISIBLE is used when hiding the dot.
         */
        public void setUnreadVisible(boolean visible){
            if(visible)
                unreadDot.setVisibility(VISIBLE);
            else
                unreadDot.setVisibility(GONE);
        }

        public void loadAvatar(String url){
            // The image is requested at the same 40 dp square the avatar is measured to in
            // onMeasure.
            ViewUtils.loadImage(avatarImage,url,ViewUtils.dpToPxRounded(40) ,ViewUtils.dpToPxRounded(40), ViewUtils.dpToPxRounded(4));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            ViewUtils.setSquareSize(avatarImage, ViewUtils.dpToPxRounded(40));
            ViewUtils.setSquareSize(unreadDot, ViewUtils.dpToPxRounded(8));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.centerOn(avatarImage, this);
            // The dot's left is the avatar's right minus 4 dp and its top is the avatar's top
            // minus 4 dp. Being 8 dp wide, the dot is centred on the avatar's top-right corner.
            ViewUtils.layoutAt(unreadDot, avatarImage.getRight() - ViewUtils.dpToPxRounded(4),
                    avatarImage.getTop() - ViewUtils.dpToPxRounded(4));
        }
    }
}
