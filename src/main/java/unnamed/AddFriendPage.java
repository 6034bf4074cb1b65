/*
 * Builds the add-friend page: a title bar followed by a column of rows. Each row has its own click
 * action: opening a search view, showing a share card, sharing an invite link to WeChat or QQ, or
 * matching phone contacts. onMeasure sizes every row to the full width, and onLayout stacks the
 * rows top to bottom, with each row's top taken from the row above it. The contacts action chains
 * a refresh, a permission request and a contact match before it parses the returned list and
 * attaches a contacts view.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.ContactsManager;
import cn.fenbedex.fensib.PermissionManager;
import cn.fenbedex.fensib.card_feature.talk.constacts.RecommendSettings;
import cn.fenbedex.fensib.card_feature.talk.constacts.WaContactsView;
import cn.fenbedex.fensib.framework.share.ShareHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.R;
public class AddFriendPage extends FrameLayout {

    private int padding;
    /**
     * gap separates the phone row from the group row. sectionGap separates the group row from the
     * first invite row.
     */
    private int gap;
    private int sectionGap;
    //顶部栏
    private TitleBarView headerView;
    //手机号码view
    private AccountIdRow phoneRow;
    //我的群集号view
    private MyGroupInfoRow groupRow;
    //微信Item
    private InviteRow wechatRow;
    //QQItem
    private InviteRow qqRow;
    //手机通讯录
    private InviteRow contactsRow;


    /**
     * buildViews runs inside the constructor, so all child fields are set before the first
     * onMeasure or onLayout reads them.
     */
    public AddFriendPage(@NonNull Context context) {
        super(context);
        this.setBackgroundColor(0xFFEDEDED);//背景
        padding = ViewUtils.dpToPx(20);
        gap = ViewUtils.dpToPx(15);
        sectionGap = ViewUtils.dpToPx(42);

        buildViews();
    }

    //1添加view
    public void buildViews() {
        headerView = new TitleBarView(getContext());
        headerView.setTitle("添加朋友");//头部标签
        this.addView(headerView);

        //手机号码行
        phoneRow = new AccountIdRow(getContext());
        // Each tap creates and shows a new SearchView.
        phoneRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                SearchView view = new SearchView(getContext());
                AppUiManager.getInstance().showView(view);
            }
        });

        this.addView(phoneRow);

        //我的群集号Item
        groupRow = new MyGroupInfoRow(getContext());
        // Each tap creates and shows a new ShareCardView.
        groupRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                ShareCardView cardView = new ShareCardView(getContext());
                AppUiManager.getInstance().showView(cardView);
            }
        });
        this.addView(groupRow);

        //微信好友Item
        wechatRow = new InviteRow(getContext());
        // Only this first invite row shows a top line. Its bottom line is inset (true, true), so
        // the divider starts under the text rather than at the row's left edge.
        wechatRow.setContent("邀请微信好友", "呼唤你的微信朋友", R.drawable.icon_invite_wechat);
        wechatRow.setTopLines(true);
        wechatRow.setBottomLine(true, true);
        wechatRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The link carries the current uid. The share title is the user's nickname and the
                // image is the avatar path. The WeChat and QQ handlers differ only in the final
                // channel string.
                String url = "http://app.example/page/addfriend.html?uid=" + AppConfig.getUid();
                String name = UserManager.getInstance().getNickname();
                String desc = getContext().getString(R.string.app_name) + "名片";
                ShareHelper.getInstance().shareWithImageUrl(name, desc, url,
                        UserManager.getInstance().getAvatarPath(), "wechat");
            }
        });
        this.addView(wechatRow);

        //QQItem
        qqRow = new InviteRow(getContext());
        qqRow.setContent("邀请QQ好友", "呼唤你的QQ朋友", R.drawable.icon_invite_qq);
        // The QQ row has no top line, so it adds no second line under the WeChat row's inset
        // divider.
        qqRow.setTopLines(false);
        qqRow.setBottomLine(true,true);
        qqRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                String url = "http://app.example/page/addfriend.html?uid=" + AppConfig.getUid();
                String name = UserManager.getInstance().getNickname();
                String desc = getContext().getString(R.string.app_name) + "名片";
                ShareHelper.getInstance().shareWithImageUrl(name, desc, url,
                        UserManager.getInstance().getAvatarPath(), "qq");
            }
        });
        this.addView(qqRow);

        contactsRow = new InviteRow(getContext());
        contactsRow.setContent("手机通讯录匹配", "添加或邀请通讯录中的朋友", R.drawable.icon_contacts);
        contactsRow.setTopLines(false);
        contactsRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                AppUiManager.getInstance().startRefresh();
                // Permission code 2 is passed to PermissionManager. Only onGranted is handled
                // here, so contact matching starts only from that callback.
                PermissionManager.getInstance().requestPermission(2, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ContactsManager.getInstance().matchContacts(new ValueResultCallback<JSONArray>() {
                            @Override
                            public void onResult(JSONArray jsonArray) {
                                AppUiManager.getInstance().showLoading();
                                // An entry with a missing or mistyped field is skipped; the other
                                // entries are still shown.
                                try {
                                    // registeredCount counts the kept entries whose status is 1.
                                    // For example, entries with status 1, 0 and 1 give a count of
                                    // 2.
                                    ArrayList<RecommendSettings> contacts = new ArrayList<>();
                                    int registeredCount = 0;
                                    // A null array gives an empty list and a count of 0, and the
                                    // contacts view is still attached.
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            try {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            RecommendSettings contactItem = new RecommendSettings();
                                            // Fields map onto RecommendSettings members as they
                                            // stand: uid to pageSize, contact_uid to pageOffset,
                                            // phone to sortKey, name to filterKey, avatar to
                                            // regionCode, and status to maxAge.
                                            contactItem.pageSize = jsonObject.getInt("uid");
                                            contactItem.pageOffset = jsonObject.getInt("contact_uid");
                                            contactItem.sortKey = jsonObject.getString("phone");
                                            contactItem.filterKey = jsonObject.getString("name");
                                            contactItem.regionCode = jsonObject.getString("avatar");
                                            contactItem.maxAge = jsonObject.getInt("status");
                                            if (contactItem.maxAge == 1)
                                                registeredCount++;
                                            // An entry is added only after all six fields were
                                            // read, so an entry missing any one of them never
                                            // reaches the list or the count.
                                            contacts.add(contactItem);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // The view receives the parsed list together with the count of
                                    // registered contacts.
                                    WaContactsView view = new WaContactsView(getContext(),
                                            contacts, registeredCount);
                                    AppUiManager.getInstance().attachView(view,
                                            new BackPressHandler.CollectionSourceOption());
                                } catch (Exception e) {
                                    // Failures outside the per-entry parsing, such as building or
                                    // attaching the view, are only printed, and no view is shown.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        // (true, false) keeps the last row's bottom line full width, unlike the inset lines above
        // it.
        contactsRow.setBottomLine(true,false);
        this.addView(contactsRow);
    }

    //2测量高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The header is measured with height spec 0 (UNSPECIFIED). The rows get height 0 through
        // measureExactly, but each row's own onMeasure ignores that height and computes one from
        // its children.
        headerView.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(phoneRow, width, 0);
        ViewUtils.measureExactly(groupRow, width, 0);
        ViewUtils.measureExactly(wechatRow, width, 0);
        ViewUtils.measureExactly(qqRow,width,0);
        ViewUtils.measureExactly(contactsRow, width, 0);

        // The page fills the whole size offered by the specs.
        setMeasuredDimension(width, height);
    }

    //3布局
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        /// 1 HeaderBar
        int headerL = 0;
        int headerT = 0;
        ViewUtils.layoutAt(headerView, headerL, headerT);

        /// 2 phoneRow
        int phoneL = headerL;
        // headerView.getBottom() is read after the header was laid out at top 0, so it equals the
        // header height.
        int phoneT = headerT + headerView.getBottom();
        ViewUtils.layoutAt(phoneRow, phoneL, phoneT);

        /// 3 myGroupInfo
        int groupL = 0;
        // For example, with a 50-tall header and a 56-tall phone row, the group row starts at 50 +
        // 56 + 15 = 121.
        int groupT = phoneT + phoneRow.getMeasuredHeight() + gap;
        ViewUtils.layoutAt(groupRow, groupL, groupT);

        /// 4 wechatItem
        int wechatL = groupL;
        // The WeChat row starts sectionGap below the group row. The QQ and contacts rows then sit
        // directly against the bottom of the row above.
        int wechatT = groupT + groupRow.getMeasuredHeight() + sectionGap;
        ViewUtils.layoutAt(wechatRow, wechatL, wechatT);

        //5 QQItem
        ViewUtils.layoutAt(qqRow, wechatL, wechatRow.getBottom());

        /// 6 phoneContacts
        int contactsL = 0;
        // These getBottom values are valid only because the rows above were laid out earlier in
        // this method. Reordering the steps would read stale positions.
        int contactsT = qqRow.getBottom();
        ViewUtils.layoutAt(contactsRow, contactsL, contactsT);

    }

}
