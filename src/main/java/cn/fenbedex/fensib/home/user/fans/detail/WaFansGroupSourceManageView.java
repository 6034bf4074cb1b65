package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.widget.TitleBar;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionDialog;
import unnamed.BackPressHandler;
import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.HttpClient;
import unnamed.ImageCacheStrategy;
import unnamed.ImageLoader;
import unnamed.ImageRequestOptions;
import unnamed.StateLayout;
import unnamed.ViewUtils;

/**
 * This screen manages the sources a fan group observes. It shows in-app groups, Weibo and 公众号
 * sources under section headers, with the title bar on top and a StateLayout below.
 */
public class WaFansGroupSourceManageView extends FrameLayout {

    protected WaFansGroupSourceManageView() {
        super(null);
    }

    /**
     * Section header. "添加" opens the flow that matches the section name, and any other name makes
     * the click do nothing.
     */
    class SourceHeaderItemView extends WaBaseRecycleItem<GroupInfoModel> {

        private TextView mTitleView;
        private TextView mActionView;

        public SourceHeaderItemView(@NonNull Context context) {
            super(context);

            mTitleView = new TextView(context);
            mTitleView.setTextSize(16.f);
            mTitleView.setTextColor(0xff424242);
            mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mTitleView.getPaint().setFakeBoldText(true);
            addView(mTitleView);

            mActionView = new TextView(context);
            mActionView.setText("添加");
            mActionView.setTextSize(16.f);
            mActionView.setTextColor(0xff117bfd);
            mActionView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if("聊点圈子".equals(mModel.name)) {
                        showAddSourceDialog();
                    }
                    if("微博".equals(mModel.name)) {
                        openWeiboPicker();
                    }
                    if("公众号".equals(mModel.name)) {
                        openWechatPicker();
                    }
                }
            });
            addView(mActionView);

            this.setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = ViewUtils.dpToPx(46);


            ViewUtils.measureExactly(mTitleView, ViewUtils.dpToPx(100), height);
            ViewUtils.measureExactly(mActionView, ViewUtils.dpToPx(50), height);

            this.setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int titleViewX = ViewUtils.getDefaultPadding();
            ViewUtils.layoutAt(mTitleView, titleViewX, 0);

            int actionViewX = this.getMeasuredWidth() - ViewUtils.getDefaultPadding() - mActionView.getMeasuredWidth();
            ViewUtils.layoutAt(mActionView, actionViewX, 0);
        }

        @Override
        protected void onModelChanged(GroupInfoModel item) {
            mTitleView.setText(item.name);
        }
    }

    interface SourceRemoveListener {
        void onSourceRemove(GroupInfoModel item);
    }



    /**
     * Third-party source row (type 1). mGroupModel is set on each bind and read by the row click.
     */
    class OuterSouceItemView extends WaBaseRecycleItem<GroupInfoModel>{
        private TextView mRemoveButton;
        private TextView mNameView;
        private View mLine;
        private GroupInfoModel mGroupModel;

        public OuterSouceItemView(@NonNull final Context context, final SourceRemoveListener removeListener) {
            super(context);

            mNameView = new TextView(context);
            mNameView.setTextSize(16.f);
            mNameView.setTextColor(0xff424242);
            mNameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mNameView.setSingleLine();
            mNameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(mNameView);
            mRemoveButton = new TextView(context);
            mRemoveButton.setText("移除");
            mRemoveButton.setTextSize(12.f);
            mRemoveButton.setTextColor(Color.WHITE);
            mRemoveButton.setGravity(Gravity.CENTER);
            mRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if(ClickGuard.isBlocked(context)){
                        return;
                    }
                    if ( removeListener != null ) {
                        removeListener.onSourceRemove(mModel);
                    }
                }
            });
            mRemoveButton.setBackground(getButtonBgViewDrawable());
            addView(mRemoveButton);

            mLine = new View(context);
            mLine.setBackgroundColor(0xffeff1f4);
            addView(mLine);
            this.setBackgroundColor(Color.WHITE);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if(ClickGuard.isBlocked(getContext())){
                        return;
                    }
                    // Weibo rows open the profile by groupId when one is known. Otherwise they
                    // fall back to a search by circle name. The single-argument URLEncoder.encode
                    // uses the platform default charset.
                    if("微博".equals(mGroupModel.notice)){
                        if(mGroupModel.groupId != null){
                            String weiboUrl = "http://m.weibo.com/u/" + mGroupModel.groupId;
                            openSourceUrl(weiboUrl);
                        }
                        else{
                            String weiboUrlForSearch = "https://m.weibo.cn/search?containerid=100103type=1&q="
                                    + URLEncoder.encode(FansUtils.circleNameOf(mGroupModel));
                            openSourceUrl(weiboUrlForSearch);
                        }
                    }
                    else if("公众号".equals(mGroupModel.notice)){
                        // The refresh indicator started here is ended in the callback whatever the
                        // result. If no link is found (null), the picker opens instead.
                        AppUiManager.getInstance().startRefresh();
                        FansUtils.searchWeixinLink(mGroupModel.name, new ResultCallback<String>() {
                            @Override
                            public void onResult(Exception e, String s) {
                                AppUiManager.getInstance().refreshData();
                                if (s!=null) {
                                    openWechatPage(s);
                                }
                                else{
                                    openWechatPicker();
                                }
                            }
                        });

                    }
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = ViewUtils.dpToPx(46);

            ViewUtils.measureExactly(mNameView, ViewUtils.dpToPx(200), height);
            // buttonWidth and buttonHeight are shared by both removable row types and by the
            // button gradient.
            ViewUtils.measureExactly(mRemoveButton,buttonWidth,buttonHeight);
            // The divider is one padding narrower than the row. Placed at x 0, it stops one
            // padding short of the right edge.
            ViewUtils.measureExactly(mLine, width - ViewUtils.getDefaultPadding(), ViewUtils.dpToPx(1));
            this.setMeasuredDimension(width, height);

        }
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int buttonsX = ViewUtils.getDefaultPadding();
            ViewUtils.layoutAt(mNameView, buttonsX, 0);

            int removeViewX = this.getMeasuredWidth() - ViewUtils.getDefaultPadding() - mRemoveButton.getMeasuredWidth();
            int y = (this.getMeasuredHeight() - buttonHeight) / 2;
            ViewUtils.layoutAt(mRemoveButton, removeViewX, y);

            ViewUtils.layoutAt(mLine, 0, getMeasuredHeight() - ViewUtils.dpToPx(1));
        }

        @Override
        protected void onModelChanged(GroupInfoModel item) {
            mGroupModel = item;
            mNameView.setText(mGroupModel.name);
        }
    }

    /**
     * In-app group row (type 0), with a bordered avatar, name, content count and remove button.
     * Tapping enters the group by groupId.
     */
    class WaSourceItemView extends WaBaseRecycleItem<GroupInfoModel> {

        private final static int ITEM_HEIGHT = 76;
        private final static int AVATAR_SIZE = 50;
        private final static int NAME_VIEW_HEIGHT = 22;
        private final static int CONTENT_COUNT_VIEW_HEIGHT = 20;

        private int mItemHeight = ViewUtils.dpToPx(ITEM_HEIGHT);
        private int mAvatarSize = ViewUtils.dpToPx(AVATAR_SIZE);
        private int mNameViewHeight = ViewUtils.dpToPx(NAME_VIEW_HEIGHT);
        private int mContentCountViewHeight = ViewUtils.dpToPx(CONTENT_COUNT_VIEW_HEIGHT);

        private BorderedImageView mAvatarView;
        private TextView mNameView;
        private TextView mContentCountView;
        private TextView mRemoveButton;
        private View mLine;

        public WaSourceItemView(@NonNull final Context context, final SourceRemoveListener removeListener) {
            super(context);

            mAvatarView = new BorderedImageView(context);
            addView(mAvatarView);

            mNameView = new TextView(context);
            mNameView.setTextColor(0xff424242);
            mNameView.setTextSize(15.f);
            mNameView.setSingleLine();
            mNameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(mNameView);

            mContentCountView = new TextView(context);
            mContentCountView.setTextColor(0xff808080);
            mContentCountView.setTextSize(14.f);
            addView(mContentCountView);

            mRemoveButton = new TextView(context);
            mRemoveButton.setText("移除");
            mRemoveButton.setTextSize(12.f);
            mRemoveButton.setTextColor(Color.WHITE);
            mRemoveButton.setGravity(Gravity.CENTER);
            mRemoveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if(ClickGuard.isBlocked(getContext())){
                        return;
                    }
                    if ( removeListener != null ) {
                        removeListener.onSourceRemove(mModel);
                    }
                }
            });
            mRemoveButton.setBackground(getButtonBgViewDrawable());
            addView(mRemoveButton);

            mLine = new View(context);
            mLine.setBackgroundColor(0xffeff1f4);
            addView(mLine);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if(ClickGuard.isBlocked(getContext())){
                        return;
                    }
                    FansGroupManager.getInstance().enterGroupByKey(context, mModel.groupId);
                }
            });
            this.setBackgroundColor(Color.WHITE);

        }

        @Override
        protected void onModelChanged(GroupInfoModel item) {

            // Returns before any view is touched once the activity is gone, so the image request
            // never starts.
            if(ClickGuard.isContextDestroyed(getContext())){
                return;
            }
            ImageLoader.with(getContext()).load(item.avatar)
                    .apply(new ImageRequestOptions().placeholder(R.drawable.fans_group_source_avatar_placeholder)
                            .diskCacheStrategy(ImageCacheStrategy.ALL)
                            .transform( new CircleCropTransformation(WaApplication.appContext, mAvatarSize)))
                    .into(mAvatarView);

            mNameView.setText(item.name);
            mContentCountView.setText("内容:" + item.total);
            // The border takes the group's theme colour.
            mAvatarView.setBorderColor(0, item.theme.getHighlightColor());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = mItemHeight;

            ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
            ViewUtils.measureExactly(mNameView, ViewUtils.dpToPx(150), mNameViewHeight);
            ViewUtils.measureExactly(mContentCountView, ViewUtils.dpToPx(150), mContentCountViewHeight);
            ViewUtils.measureExactly(mRemoveButton,buttonWidth,buttonHeight);
            ViewUtils.measureExactly(mLine, width - ViewUtils.getDefaultPadding(), ViewUtils.dpToPx(1));

            this.setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int avatarX = ViewUtils.getDefaultPadding();
            int avatarY = (getMeasuredHeight() - mAvatarView.getMeasuredHeight()) / 2;

            // The divider sits at the top of this row, starting one padding in, with its width set
            // in onMeasure so it reaches the right edge.
            ViewUtils.layoutAt(mLine, avatarX, 0);
            ViewUtils.layoutAt(mAvatarView, avatarX, avatarY);

            int rightOfAvatarX = avatarX + ViewUtils.getDefaultPadding() / 2 + mAvatarSize;
            // The name and count are stacked with a 6dp gap and the block is centred in the row:
            // (76 - 22 - 20 - 6) / 2 = 14dp for the name top, and 14 + 6 + 22 = 42dp for the count
            // top, ending at 62dp with 14dp to spare below.
            int nameViewY = (mItemHeight - mNameViewHeight - mContentCountViewHeight - ViewUtils.dpToPx(6)) / 2;
            ViewUtils.layoutAt(mNameView, rightOfAvatarX, nameViewY);

            int contentCountViewY = nameViewY + ViewUtils.dpToPx(6) + mNameViewHeight;
            ViewUtils.layoutAt(mContentCountView, rightOfAvatarX, contentCountViewY);

            // Uses buttonWidth directly, which equals the measured width because the button is
            // measured exactly.
            int removeViewX = this.getMeasuredWidth() - ViewUtils.getDefaultPadding() - buttonWidth;
            int y = (mItemHeight - buttonHeight) / 2;
            ViewUtils.layoutAt(mRemoveButton, removeViewX, y);
        }
    }

    class SourceRecycleView extends WaRecycleView<GroupInfoModel> {
        final Context itemContext;
        /**
         * ctx is used for the list itself and itemContext for every row it creates.
         */
        SourceRecycleView(Context ctx, Context itemContext) {
            super(ctx);
            this.itemContext = itemContext;
        }

        @Override
        protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
            // View types 0 and 1 get their own removal path, and 2 to 4 are header rows. Any other
            // type returns null.
            if (viewType == 0) {
                return new WaSourceItemView(itemContext, new SourceRemoveListener() {
                    @Override
                    public void onSourceRemove(final GroupInfoModel item) {
                        showRemoveConfirm(new ExceptionCallback() {
                            @Override
                            public void onComplete(Exception e) {
                                // In-app groups are unbound by groupId through
                                // unobserveGroupSource, and the row is removed only when the
                                // server answers.
                                unobserveGroupSource(item);
                            }
                        });
                    }
                });
            } else if (viewType == 1) {
                return new OuterSouceItemView(itemContext, new SourceRemoveListener() {
                    @Override
                    public void onSourceRemove(final GroupInfoModel item) {
                        showRemoveConfirm(new ExceptionCallback() {
                            @Override
                            public void onComplete(Exception e) {
                                Logger.debug("dev: remove:" + String.valueOf(item));
                                // Third-party sources are removed by their server-side source key,
                                // kept in description. Without it no request is sent and the row
                                // stays.
                                if (TextUtils.isEmpty(item.description)) {
                                    AppUiManager.getInstance().showWarningToast("没有source字段");
                                    return;
                                }
                                unobserveThirdSource(item.description, new ExceptionCallback() {
                                    @Override
                                    public void onComplete(Exception error) {
                                        adapter.remove(item);
                                        adapter.notifyDataSetChanged();
                                        groupModel.setObservedGroupTotal(groupModel.getObservedGroupTotal()-1);
                                    }
                                });
                            }
                        });
                    }
                });
            }
            else if (viewType == 2 || viewType == 3 || viewType == 4) {
                return new SourceHeaderItemView(itemContext);
            }

            return null;
        }

        @Override
        protected int getViewType(int position) {
            // Favorite models named after one of the three sections become header rows (types 2,
            // 3, 4). Every other model, including a favorite with another name, is sorted by
            // notice: "聊点圈子" gives an in-app group row (0), anything else a third-party row (1).
            GroupInfoModel groupInfoModel = mAdapter.get(position);
            if(groupInfoModel.isFavorite){
                if("聊点圈子".equals(groupInfoModel.name)){
                    return 2;
                }

                if("微博".equals(groupInfoModel.name)){
                    return 3;
                }

                if("公众号".equals(groupInfoModel.name)){
                    return 4;
                }
            }

            if("聊点圈子".equals(groupInfoModel.notice)){
                return 0;
            }
            else{
                return 1;
            }
        }
    }

    /**
     * adapter holds the headers and source rows in display order. weiboSources and xinbangSources
     * list the bound third-party sources that are handed to the picker pages. pendingNewItems is
     * filled by the add dialog.
     */
    WaRecycleAdapter adapter;
    private TitleBar headerView;
    private WaRecycleView<GroupInfoModel> recycleView;
    private StateLayout contentView;

    private int buttonWidth;
    private int buttonHeight;

    GroupInfoModel groupModel;
    private GroupInfoModel anchorItem;
    private ArrayList<GroupInfoModel> pendingNewItems;
    private ArrayList<GroupInfoModel> weiboSources;
    private ArrayList<GroupInfoModel> xinbangSources;

    /**
     * removeCallback runs only when the user confirms. The dialog is cancelable, so dismissing it
     * skips removal.
     */
    private void showRemoveConfirm(ExceptionCallback removeCallback) {
        ActionDialog dialog = AppUiManager.getInstance()
                .createDialog().withMessage("确定要移除吗？");
        dialog.setCancelable(true);
        dialog.setOnConfirmListener(removeCallback);
        dialog.show();
    }

    private void unobserveGroupSource(final GroupInfoModel item) {
        try{
            JSONObject params = new JSONObject();
            params.put("uid",AppConfig.getUid());
            params.put("observer_group",groupModel.groupId);
            params.put("observed_group",item.groupId);

            HttpClient.post("https://api.backend.example/group/unobserve", params.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String data) {

                    JSONObject jsonObject = ClickGuard.parseJson(data);
                    // A failed, unparsable or rejected response leaves the row and the total
                    // untouched. The row is removed only after the server accepts.
                    if(ClickGuard.getErrorCode(jsonObject) != 0){
                        return;
                    }
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                    groupModel.setObservedGroupTotal(groupModel.getObservedGroupTotal()-1);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(headerView, width, height);
        // 多补一像素，与标题栏重叠一像素
        ViewUtils.measureExactly(contentView, width, height - headerView.getMeasuredHeight() + ViewUtils.toPixel(1));

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(headerView, 0,0);

        // This must match the extra pixel added in onMeasure. If only one side changes, the
        // content either leaves a gap under the title bar or runs one pixel past the bottom.
        int contentTopPos = headerView.getMeasuredHeight()-ViewUtils.toPixel(1);
        ViewUtils.layoutAt(contentView, 0, contentTopPos);

    }

    /////////////////////////////////////////////////////
    /////////////以下是微博和公众号来源的逻辑 ///////////////////
    ////////////////////////////////////////////////////
    private void observeWeiboSource(String openSourceInfo) {
        // openSourceInfo is JSON carrying name and uid. Malformed input is dropped silently.
        // notice "微博" makes getViewType return 1 and makes a row click open the profile.
        try {
            JSONObject weiboInfo = new JSONObject(openSourceInfo);

            final GroupInfoModel model = new GroupInfoModel();
            model.name = weiboInfo.optString("name");
            model.groupId = weiboInfo.optString("uid");
            model.notice = "微博";

            observeThirdSource(model.name, model.groupId, "weibo", new ValueResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject data) {
                    try {
                        // A response without "third_source" throws here and shows the failure
                        // toast, and the model is not added.
                        JSONObject sourceRet = data.getJSONObject("third_source");
                        String source = sourceRet.optString("source");
                        // The returned source key is stored in description because
                        // unobserveThirdSource later needs it to unbind this row.
                        model.description = source;

                        AppUiManager.getInstance().showSuccessToast("绑定成功");
                        insertWeiboSource(model);
                    }
                    catch (Exception e){
                        AppUiManager.getInstance().showWarningToast("绑定失败");
                    }

                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * openInfo is JSON with a uid. If no listed row matches, nothing is sent.
     */
    private void unbindWeiboSource(String openInfo) {

        final GroupInfoModel model = findWeiboSourceByUid(openInfo);
        if(model == null){
            return;
        }
        unobserveThirdSource(model.description, new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {
                AppUiManager.getInstance().showSuccessToast("解绑成功");
                weiboSources.remove(model);
                adapter.remove(model);
                adapter.notifyDataSetChanged();
                groupModel.setObservedGroupTotal(groupModel.getObservedGroupTotal()-1);
            }
        });

    }

    private void insertWeiboSource(GroupInfoModel model){

        this.weiboSources.add(model);//加到数组最后面
        // New Weibo rows go directly above anchorItem, so each later one lands between the earlier
        // ones and the anchor. This relies on anchorItem being in the adapter.
        int index = adapter.indexOf(anchorItem);
        adapter.add(index, model);//插入到anchorItem所在的位置
        adapter.notifyDataSetChanged();
        groupModel.setObservedGroupTotal(groupModel.getObservedGroupTotal()+1);
    }

    private GroupInfoModel findWeiboSourceByUid(String uid){

        try {
            JSONObject jsonObject = new JSONObject(uid);
            // The argument is the JSON from the page, not a bare uid. optString gives an empty
            // string when "uid" is missing, which then matches only a row whose groupId is empty.
            String unwrappedId = jsonObject.optString("uid");
            if(unwrappedId == null){
                return null;
            }

            // Every adapter row is scanned, headers and in-app groups included, and the first
            // groupId match wins.
            for(GroupInfoModel item : ((WaRecycleAdapter<GroupInfoModel,?>)adapter)){
                if(unwrappedId.equals(item.groupId)){
                    return item;
                }
            }
        }
        catch (Exception ignored){
        }

        return  null;
    }
    
    /**
     * Same flow as observeWeiboSource, but the id comes from "wxid" and the type sent is
     * "xinbang".
     */
    private void observeWechatSource(String openInfo){
        try {
            JSONObject weiboInfo = new JSONObject(openInfo);

            final GroupInfoModel model = new GroupInfoModel();
            model.name = weiboInfo.optString("name");
            model.groupId = weiboInfo.optString("wxid");
            model.notice = "公众号";
            observeThirdSource(model.name, model.groupId, "xinbang", new ValueResultCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject data) {
                    try {
                        JSONObject sourceRet = data.getJSONObject("third_source");
                        String source = sourceRet.optString("source");
                        model.description = source;

                        AppUiManager.getInstance().showSuccessToast("绑定成功");
                        addXinbangSource(model);
                    }
                    catch (Exception e){
                        AppUiManager.getInstance().showWarningToast("绑定失败");
                    }
                }
            });
        }catch (Exception ignored){

        }

    }

    private void unbindWechatSource(String openInfo) {
        final GroupInfoModel model = findWechatSourceByWxid(openInfo);
        if(model == null){
            return;
        }

        unobserveThirdSource(model.description, new ExceptionCallback() {
            @Override
            public void onComplete(Exception e) {

                AppUiManager.getInstance().showSuccessToast("解绑成功");
                xinbangSources.remove(model);
                adapter.remove(model);
                adapter.notifyDataSetChanged();
                groupModel.setObservedGroupTotal(groupModel.getObservedGroupTotal()-1);
            }
        });


    }

    private GroupInfoModel findWechatSourceByWxid(String openInfo){
        try {
            JSONObject jsonObject = new JSONObject(openInfo);
            String unwrappedId = jsonObject.optString("wxid");
            // The comparison calls equals on item.groupId, so a row with a null groupId ahead of
            // the match ends the search, and the catch returns null.
            for(GroupInfoModel item : ((WaRecycleAdapter<GroupInfoModel,?>)adapter)){
                if(item.groupId.equals(unwrappedId)){
                    return item;
                }
            }
        }
        catch (Exception ignored){

        }
        return null;
    }

    private void addXinbangSource(GroupInfoModel model){
        this.xinbangSources.add(model);
        // 公众号 sources are appended at the end of the list, unlike Weibo sources, which are placed
        // at anchorItem.
        adapter.add(model);
        adapter.notifyDataSetChanged();
        groupModel.setObservedGroupTotal(groupModel.getObservedGroupTotal()+1);
    }

    private Drawable getButtonBgViewDrawable(){

        int radius = ViewUtils.dpToPx(14);
        // RoundRectShape takes an x/y radius pair per corner, so eight equal values give a pill
        // with 14dp corners.
        float[] outerR = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape r = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(r);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);


        // The gradient spans 0 to buttonWidth horizontally and is clamped beyond it. A new
        // drawable is built per call so buttons share no drawable state.
        Shader bgShader = new LinearGradient(0, 0, buttonWidth, 0, new int[]{(int) 0xff18a5ff, (int) 0xff117bfd}, null, Shader.TileMode.CLAMP);
        drawable.getPaint().setShader(bgShader);

        return drawable;
    }


    private void showAddSourceDialog() {
        WaAddFansGroupSouceView sourceView = new WaAddFansGroupSouceView(getContext(),groupModel,pendingNewItems);
        AppUiManager.getInstance().attachView(sourceView, new BackPressHandler.CollectionSourceOption() {
            // The dialog adds its picks to the shared pendingNewItems. They are shown only once
            // the dialog closes, and the total grows by their count.
            @Override
            public void onViewClosed() {
                if(pendingNewItems.size()>0) {//在这里刷新adapter
                    // Switches from an empty or loading state, since the list may have had no rows
                    // before.
                    contentView.showContent(false);
                    // Tagging the picked groups with notice "聊点圈子" is what makes getViewType map
                    // them to type 0 rows. They are inserted at position 1, just under the first
                    // header row.
                    for (GroupInfoModel item : pendingNewItems) {
                        item.notice = "聊点圈子";
                    }
                    adapter.addAll(1, pendingNewItems);
                    adapter.notifyDataSetChanged();
                    groupModel.setObservedGroupTotal(groupModel.getObservedGroupTotal()+pendingNewItems.size());
                    recycleView.scrollToPosition(0);
                }
                // The list is replaced after every close, even an empty one, so the next dialog
                // fills a fresh list. The closed dialog still holds the old one.
                pendingNewItems = new ArrayList<>();
            }
        });
    }

    /**
     * The first callback binds and the second unbinds. The error argument is ignored in both.
     */
    private void openWeiboPicker(){

        WeiboDataBridge weiboBridge = new WeiboDataBridge(getContext(), groupModel, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String s) {
                observeWeiboSource(s);
            }
        }, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String s) {
                unbindWeiboSource(s);
            }
        });

        AppUiManager.getInstance().showView(weiboBridge);
    }

    private void openSourceUrl(String weiboUrl){
        WeiboDataBridge weiboBridge = new WeiboDataBridge(getContext(), weiboUrl, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String openInfo) {
                observeWeiboSource(openInfo);
            }
        }, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String openInfo) {
                unbindWeiboSource(openInfo);
            }
        });

        AppUiManager.getInstance().showView(weiboBridge);
    }

    private void openWechatPicker(){

        XinbangDataBridge wechatBridge = new XinbangDataBridge(getContext(), groupModel, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String s) {
                observeWechatSource(s);
            }
        }, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String s) {
                unbindWechatSource(s);
            }
        });

        AppUiManager.getInstance().showView(wechatBridge);
    }


    private void openWechatPage(String wechatPageUrl){

        XinbangDataBridge wechatBridge = new XinbangDataBridge(getContext(), wechatPageUrl, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String s) {
                observeWechatSource(s);
            }
        }, new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String s) {
                unbindWechatSource(s);
            }
        });

        AppUiManager.getInstance().showView(wechatBridge);
    }


    /**
     * Weibo picker page. Already-bound sources are injected as a script and recognised by name.
     */
    class WeiboDataBridge extends OfficialAccountBindView {
        public WeiboDataBridge(@NonNull Context context, GroupInfoModel groupModel, ResultCallback<String> onOpen, ResultCallback<String> onUnbind) {
            super(context, groupModel, new JSONObject(), onOpen, onUnbind);
        }
        public WeiboDataBridge(@NonNull Context context, String targetUrl, ResultCallback<String> onOpen, ResultCallback<String> onUnbind) {
            super(context, targetUrl, new JSONObject(), onOpen, onUnbind);
        }

        @Override
        protected int getBindIndex(String s){
            // Matching is by the name extracted from the page data, not by uid, so two sources
            // with the same name resolve to the first one.
            String name = FansUtils.extractName(s);
            for(int i = 0; i<weiboSources.size(); i++){
                GroupInfoModel model = weiboSources.get(i);
                if(model.name.equals(name)){
                    return i;
                }
            }

            return -1;
        }

        @Override
        protected String getInjectScript(){
            try {
                JSONObject content = new JSONObject();

                JSONArray weiboRecords = new JSONArray();
                for(GroupInfoModel model : weiboSources){
                    JSONObject data = new JSONObject();
                    data.put("name", model.name);
                    data.put("uid", model.groupId);
                    // Each record is added as a JSON string, not a nested object, so the page gets
                    // an array of strings: one source named a with uid 1 gives var waData =
                    // {"weiboU":["{\"name\":\"a\",\"uid\":\"1\"}"]}; and the page must parse each
                    // entry itself.
                    weiboRecords.put(data.toString());
                }
                //弄一个key集合，需要传递给网页
                content.put("weiboU",weiboRecords);

                String contentBinder = "var waData = "  + content.toString() +";";
                Logger.debug("dev: make data js:" + contentBinder);
                return contentBinder;
            } catch (Exception e) {
            }

            // Any JSON failure yields an empty script, so the page gets no waData at all.
            return "";
        }

    }

    /**
     * 公众号 picker page. It mirrors WeiboDataBridge but injects under "xinbang", with the wxid sent
     * under "uid".
     */
    class XinbangDataBridge extends OfficialAccountBindView {
        public XinbangDataBridge(@NonNull Context context, GroupInfoModel groupModel, ResultCallback<String> onOpen, ResultCallback<String> onUnbind) {
            super(context, groupModel, new JSONObject(), onOpen, onUnbind);
        }

        public XinbangDataBridge(@NonNull Context context, String targetUrl, ResultCallback<String> onOpen, ResultCallback<String> onUnbind) {
            super(context, targetUrl, new JSONObject(), onOpen, onUnbind);
        }

        @Override
        protected int getBindIndex(String name){
            String unwrappedName = FansUtils.extractName(name);

            for(int i = 0; i<xinbangSources.size(); i++){
                GroupInfoModel model = xinbangSources.get(i);
                if(model.name.equals(unwrappedName)){
                    return i;
                }
            }

            return  -1;
        }

        @Override
        protected String getInjectScript(){
            try {
                JSONObject content = new JSONObject();

                JSONArray xinbangShards = new JSONArray();
                for(GroupInfoModel model : xinbangSources){
                    JSONObject data = new JSONObject();
                    data.put("name", model.name);
                    data.put("uid", model.groupId);
                    xinbangShards.put(data.toString());
                }
                //弄一个key集合，需要传递给网页
                content.put("xinbang",xinbangShards);

                String contentBinder = "var waData = "  + content.toString() +";";
                Logger.debug("dev: make data js:" + contentBinder);
                return contentBinder;
            } catch (Exception e) {
            }

            return "";
        }

    }

    final void unobserveThirdSource(String source, final ExceptionCallback callback){

        try {
            JSONObject params = new JSONObject();
            params.put("uid",AppConfig.getUid());
            params.put("observer_group",groupModel.groupId);
            params.put("source", source);

            HttpClient.post("https://api.backend.example/group/third/source/unobserve", params.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String data) {
                    // A transport error, an unparsable response or a rejection skips the
                    // callback, so callers keep the row and the total. If building the JSON
                    // throws, no request is sent and the callback never runs.
                    if(e != null || ClickGuard.getErrorCode(ClickGuard.parseJson(data)) != 0){
                        return;
                    }
                    callback.onComplete(null);
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * type is "weibo" or "xinbang", as passed by the callers. callback is raw and receives the
     * parsed response object.
     */
    private void observeThirdSource(String sourceName, String uid, String type, final ValueResultCallback callback){

        try {
            JSONObject params = new JSONObject();
            params.put("uid",AppConfig.getUid());
            params.put("observer_group",groupModel.groupId);
            params.put("name", sourceName);
            params.put("third_uid", uid);
            params.put("type", type);

            HttpClient.post("https://api.backend.example/group/third/source/observe", params.toString(), new HttpClient.HttpCallback() {
                @Override
                public void done(Exception e, String data) {
                    // A transport error, an empty body or an unparsable response each show "绑定失败",
                    // and the callback is skipped. Callers only hear about success.
                    if(e != null || TextUtils.isEmpty(data)){
                        AppUiManager.getInstance().showWarningToast("绑定失败");
                        return;
                    }

                    JSONObject jsonObject = ClickGuard.parseJson(data);
                    if(jsonObject == null){
                        AppUiManager.getInstance().showWarningToast("绑定失败");
                        return;
                    }
                    if(callback != null){
                        callback.onResult(jsonObject);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
