/*
 * Shows a full-screen picker where the user searches groups and ticks up to five of them as
 * content sources for one observing group. Typing in the search bar is debounced and then calls
 * search, which loads the first page. The footer calls loadMore, which fetches further pages at an
 * offset of page times 20 and appends them. Ticking a row, or tapping its icon in the search bar,
 * keeps the model's isTop flag, selectedSources and the search bar's icons in step. The title bar
 * action posts the observer id and the picked ids; only when err_code is zero are the picks
 * appended to the caller's list before going back.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreController;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.fansgroup.BorderedImageView;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.CircleCropTransformation;
import unnamed.HttpClient;
import unnamed.ViewUtils;

/**
 * Stacks title bar, search bar and result list from top to bottom. The inner row and search bar
 * classes are non-static, so they read and change the outer selection state and call search
 * directly.
 */
public class WaAddFansGroupSouceView extends FrameLayout {
    private SearchBarView searchBar;
    private TitleBar titleBar;
    private WaRecycleView<GroupInfoModel> recycleView;
    private WaRecycleAdapter adapter;
    private LoadMoreController footerView;
    /**
     * First page of the last non-empty search, after filtering; search("") puts it back in the
     * list. It stays null until a search returns data.
     */
    private ArrayList<GroupInfoModel> searchResults;
    private String keyword;
    /**
     * Pages fetched for the current keyword. search resets it to 0, and it only grows when a fetch
     * returns data, so loadMore asks from offset page*20; after one page the next request starts
     * at 20.
     */
    private int page = 0;
    /**
     * Group that will observe the chosen sources. Its id is sent on submit, and any fetched result
     * with the same id is dropped from the lists.
     */
    private GroupInfoModel observerGroup;
    /**
     * Picks made on this screen, capped at five by setSelect and sent in this order on submit;
     * isSelected matches against it by groupId.
     */
    private ArrayList<GroupInfoModel> selectedSources = new ArrayList<>();
    /**
     * When true, the search bar's addSelectedTag and removeSelectedTag return at once.
     */
    private boolean disabled = false;
    private TextView titleView;

    public WaAddFansGroupSouceView(@NonNull Context context, GroupInfoModel observer_group, ArrayList<GroupInfoModel> sources) {
        super(context);
        this.observerGroup = observer_group;

        titleBar = new TitleBar(context);
        titleBar.setTitle("添加内容源");
        titleBar.setActionText("完成");
        titleBar.setActionTextColor(0xff117BFD);
        // Request body holds the uid, the observer group id and the ids of selectedSources in pick
        // order.
        titleBar.setAction(new ActionCallback() {
            @Override
            public void onAction() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("uid", AppConfig.getUid());
                    json.put("observer_group", observerGroup.groupId);
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < selectedSources.size(); i ++) {
                        array.put(selectedSources.get(i).groupId);
                    }
                    json.put("observed_groups", array);
                    HttpClient.post("https://api.example/group/observe/more", json.toString(), new HttpClient.HttpCallback() {
                        @Override
                        public void done(Exception e, String data) {
                            // A transport error only shows a toast; the screen and the selection
                            // stay as they are, so the user can submit again.
                            if (e != null) {
                                AppUiManager.getInstance().showWarningToast("提交失败，请稍后重试");
                                return;
                            }
                            try {
                                // A null parse result is ignored without feedback. err_code 0
                                // counts as success: the picks are appended to the sources list
                                // given to the constructor, then the view is closed. Any other
                                // code shows the server's err_msg.
                                JSONObject mjson = ClickGuard.parseJson(data);
                                if (mjson != null) {
                                    int mcode = mjson.getInt("err_code");
                                    if (mcode == 0) {
                                        for (int i = 0; i < selectedSources.size(); i ++) {
                                            sources.add(selectedSources.get(i));
                                        }
                                        AppUiManager.getInstance().handleBack();
                                    }else {
                                        String msg = mjson.getString("err_msg");
                                        AppUiManager.getInstance().showWarningToast(msg);
                                    }
                                }
                            }catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e) {

                }
            }
        });
        addView(titleBar);

        searchBar = new SearchBarView(context);
        addView(searchBar);

        titleView = new TextView(context);
        titleView.setText("内容源管理");
        titleView.setTextSize(12);
        titleView.setTextColor(0xffA6A6A6);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setPadding(ViewUtils.getDefaultPadding(), 0, 0, 0);
        titleView.setBackgroundColor(0xffffffff);
        // Starts GONE; onMeasure still subtracts its measured height from the list height.
        titleView.setVisibility(GONE);
        addView(titleView);

        // Every row is a WaAddSourceItemView bound to one GroupInfoModel; viewType is not used.
        recycleView = new WaRecycleView<GroupInfoModel>(context) {
            @Override
            protected WaBaseRecycleItem<GroupInfoModel> getItemView(ViewGroup parent, int viewType) {
                return new WaAddSourceItemView(context);
            }
        };

        adapter = recycleView.getAdapter();
        recycleView.setBackgroundColor(0xfff1f3f5);

        footerView = new LoadMoreController(context);
        footerView.setStateText("");
        // When the footer asks for more, loadMore fetches the next page for the current keyword.
        footerView.setActionInterface(new LoadMoreFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        recycleView.setFooterView(footerView);
        addView(recycleView);
    }

    /**
     * Starts a new search: page goes back to 0 and the first page, offset 0, replaces the list. An
     * empty keyword skips the network and restores searchResults from the last non-empty search.
     */
    public void search(String text) {
        keyword = text;
        page = 0;

        footerView.startLoading();

        if (keyword.equals("")) {
            adapter.clear();
            adapter.addAll(searchResults);
            footerView.finishLoading();
            return;
        }

        // On success page becomes 1, so the next loadMore asks from offset 20. A null result keeps
        // the old list on screen.
        FansGroupManager.searchObservableGroups(keyword, 0, new ValueResultCallback<ArrayList<GroupInfoModel>>() {
            @Override
            public void onResult(ArrayList<GroupInfoModel> data) {
                footerView.finishLoading();
                if (data == null)  return;
                page ++;
                searchResults = new ArrayList<>();
                // Already picked sources show as selected; the observing group itself is left out
                for (GroupInfoModel model : data) {
                    if (isSelected(model)) {
                        model.isTop = true;
                    }
                    if (!observerGroup.groupId.equals(model.groupId)) {
                        searchResults.add(model);
                    }
                }
                adapter.clear();
                adapter.addAll(searchResults);
                // The whole list was replaced, so the view scrolls back to the first row.
                recycleView.scrollToPosition(0);
            }
        });
    }

    /**
     * Appends the next page for the current keyword. With no keyword it only clears the footer
     * hint. Example: after two pages page is 2, so the request asks from offset 40.
     */
    public void loadMore() {
        if (TextUtils.isEmpty(keyword)) {
            footerView.setHintText("");
            return;
        }
        footerView.startLoading();

        FansGroupManager.searchObservableGroups(keyword, page * 20, new ValueResultCallback<ArrayList<GroupInfoModel>>() {
            @Override
            public void onResult(ArrayList<GroupInfoModel> data) {
                footerView.finishLoading();
                if (data == null)  return;
                // An empty page shows the no-more state and leaves page unchanged, so a later call
                // asks the same offset again.
                if (data.size() > 0) {
                    page ++;
                    // Same marking and filtering as in search, but the rows are added after the
                    // ones already shown.
                    ArrayList<GroupInfoModel> array = new ArrayList<>();
                    for (GroupInfoModel model : data) {
                        if (isSelected(model)) {
                            model.isTop = true;
                        }
                        if (!observerGroup.groupId.equals(model.groupId)) {
                            array.add(model);
                        }
                    }
                    adapter.addAll(array);
                }else {
                    footerView.showNoMore();
                }
            }
        });
    }

    /**
     * Compares by groupId, not by instance, so a model from a later fetch is marked picked even
     * when it is a different object from the one stored.
     */
    private boolean isSelected(GroupInfoModel model) {
        for (GroupInfoModel mSource : selectedSources) {
            if (mSource.groupId.equals(model.groupId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The search bar's height argument is 0 because its own onMeasure always uses a fixed
        // 48dp. The list gets the height left after the title bar, search bar and titleView.
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleBar, mWidth, mHeight);
        ViewUtils.measureExactly(searchBar, mWidth, 0);
        ViewUtils.measureExactly(recycleView, mWidth, mHeight - titleBar.getMeasuredHeight() - searchBar.getMeasuredHeight() - titleView.getMeasuredHeight());

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Order matters: each child is placed at the bottom of the one above, which is only known
        // after that child's layout call.
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(searchBar, 0, titleBar.getBottom());
        ViewUtils.layoutAt(recycleView, 0, searchBar.getBottom());
    }

    /**
     * One selectable result row with avatar, name, content count, tick icon and a bottom divider,
     * always 76dp high.
     */
    class WaAddSourceItemView extends WaBaseRecycleItem<GroupInfoModel> {
        private static final int AVATAR_SIZE = 50;
        private static final int ITEM_HEIGHT = 76;
        private static final int NAME_VIEW_HEIGHT = 22;
        private static final int CONTENT_COUNT_VIEW_HEIGHT = 20;
        private static final int SELECT_VIEW_SIZE = 60;

        /**
         * dp sizes are converted to pixels once for each row instance.
         */
        private int mItemHeight = ViewUtils.dpToPx(ITEM_HEIGHT);
        private int mAvatarSize = ViewUtils.dpToPx(AVATAR_SIZE);
        private int mNameViewHeight = ViewUtils.dpToPx(NAME_VIEW_HEIGHT);
        private int mContentCountViewHeight = ViewUtils.dpToPx(CONTENT_COUNT_VIEW_HEIGHT);
        private int mSelectViewSize = ViewUtils.dpToPx(SELECT_VIEW_SIZE);

        private BorderedImageView mAvatarView;
        private TextView mNameView;
        private TextView mContentCountView;
        private ImageView mSelectView;
        private View mLine;

        public WaAddSourceItemView(@NonNull Context context) {
            super(context);

            mAvatarView = new BorderedImageView(context);
            addView(mAvatarView);

            mNameView = new TextView(context);
            mNameView.setTextColor(0xff424242);
            mNameView.setTextSize(15);
            mNameView.setSingleLine();
            mNameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(mNameView);

            mContentCountView = new TextView(context);
            mContentCountView.setTextColor(0xFF807F80);
            mContentCountView.setTextSize(14);
            addView(mContentCountView);

            mSelectView = new ImageView(context);
            // Padding turns the 60dp square into a large tap target: 20dp left and right and 21dp
            // top and bottom leave 20 by 18dp for the drawable.
            mSelectView.setPadding(ViewUtils.dpToPxRounded(20), ViewUtils.dpToPxRounded(21), ViewUtils.dpToPxRounded(20), ViewUtils.dpToPxRounded(21));
            mSelectView.setImageResource(R.drawable.fans_group_un_selected_icon);
            mSelectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelect();
                }
            });
            addView(mSelectView);

            mLine = new View(context);
            mLine.setBackgroundColor(0xffEFF1F4);
            addView(mLine);

            // Tapping the tick toggles the pick; tapping anywhere else on the row opens that
            // group.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fast repeated taps are dropped, so the group page opens only once.
                    if (ClickGuard.isFastClick()) {
                        return;
                    }

                    FansGroupManager.getInstance().openGroupById(context, mModel.groupId);
                }
            });

            setBackgroundColor(0xffffffff);
        }

        /**
         * Toggles the bound model between picked and not picked. It updates isTop (read again on
         * rebind), selectedSources and the search bar icons together. Adding is refused with a
         * toast once five are picked: with five picked, a sixth tap changes nothing.
         */
        private void setSelect() {
            try {
                if (mModel.isTop) {
                    mModel.isTop = false;
                    selectedSources.remove(mModel);
                    searchBar.removeSelectedTag(mModel);
                    mSelectView.setImageResource(R.drawable.fans_group_un_selected_icon);
                }else {
                    if (selectedSources != null && selectedSources.size() >= 5) {
                        AppUiManager.getInstance().showStatusToast("每次最多只能添加5个内容源");
                        return;
                    }
                    mModel.isTop = true;
                    selectedSources.add(mModel);
                    searchBar.addSelectedTag(mModel);
                    mSelectView.setImageResource(R.drawable.fans_group_selected_icon);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onModelChanged(GroupInfoModel model) {
            ImageLoader.with(getContext())
                    .load(model.avatar)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.default_img)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .transform(new CircleCropTransformation(WaApplication.appContext, mAvatarSize)))
                    .into(mAvatarView);

            mNameView.setText(model.name);
            mContentCountView.setText("内容:" + model.total);

            // The icon follows isTop, so a recycled or refreshed row shows the state set by
            // setSelect or by a tag icon click.
            if (mModel.isTop) {
                mSelectView.setImageResource(R.drawable.fans_group_selected_icon);
            }else {
                mSelectView.setImageResource(R.drawable.fans_group_un_selected_icon);
            }

            mAvatarView.setBorderColor(0, model.theme.getHighlightColor());
        }

        /**
         * Width comes from the parent; height is always 76dp, whatever the spec says.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mWidth = MeasureSpec.getSize(widthMeasureSpec);
            int mHeight = mItemHeight;

            ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
            ViewUtils.measureExactly(mNameView, ViewUtils.dpToPx(200), mNameViewHeight);
            ViewUtils.measureExactly(mContentCountView, ViewUtils.dpToPx(200), mContentCountViewHeight);
            ViewUtils.setSquareSize(mSelectView, mSelectViewSize);
            ViewUtils.measureExactly(mLine, mWidth, ViewUtils.dpToPx(1));

            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int l = ViewUtils.getDefaultPadding();
            // Centres the 50dp avatar vertically: (76 - 50) / 2 = 13dp from the top.
            int t = (getMeasuredHeight() - mAvatarView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(mAvatarView, l, t);

            l += ViewUtils.getDefaultPadding() / 2 + mAvatarSize;
            // Name and count are centred as one block with a 6dp gap: (76 - 22 - 20 - 6) / 2 =
            // 14dp for the name, and the count starts at 14 + 22 + 6 = 42dp.
            t = (mItemHeight - mNameViewHeight - mContentCountViewHeight - ViewUtils.dpToPx(6)) / 2;
            ViewUtils.layoutAt(mNameView, l, t);

            t += mNameViewHeight + ViewUtils.dpToPx(6);
            ViewUtils.layoutAt(mContentCountView, l, t);

            // Tick sits flush right and is centred: (76 - 60) / 2 = 8dp from the top.
            l = getMeasuredWidth() - mSelectViewSize;
            t = (mItemHeight - mSelectViewSize) / 2;
            ViewUtils.layoutAt(mSelectView, l, t);

            ViewUtils.layoutAt(mLine, 0, getMeasuredHeight() - mLine.getMeasuredHeight());
        }
    }

    /**
     * Search field that also shows each picked group as a 24dp icon left of the input. The
     * magnifier icon shows only while there are no picked icons.
     */
    class SearchBarView extends FrameLayout {
        private ArrayList<ImageView> selectedIcons = new ArrayList<>();
        private ImageView searchIcon;
        private EditText input;
        private View divider;

        public SearchBarView(Context context) {
            super(context);

            divider = new View(getContext());
            divider.setBackgroundColor(0xfff1f3f5);
            setBackgroundColor(0xffffffff);
            addView(divider);

            searchIcon = new ImageView(getContext());
            searchIcon.setImageResource(R.drawable.search_icon);
            addView(searchIcon);

            input = new EditText(getContext());
            input.setHint("搜索圈子");
            input.setBackgroundColor(Color.TRANSPARENT);
            input.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            input.setTextColor(0xff424242);
            input.setTextSize(15);
            input.setHintTextColor(0xffA6A6A6);
            input.setPadding(0, 0, 0, 0);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Debounce: search only once typing pauses
                    removeCallbacks(searchTask);
                    // Each change cancels the pending task. Typing three letters 100ms apart runs
                    // one search, 300ms after the last letter.
                    postDelayed(searchTask, 300);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            addView(input);
        }

        /**
         * Adds an icon for groupInfo and stores the model as a tag, so the icon's click can undo
         * the pick later. The five-pick limit is checked in setSelect, not here.
         */
        public void addSelectedTag(GroupInfoModel groupInfo) {
            if (disabled) return;
            final BorderedImageView iv = new BorderedImageView(getContext());
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undoes a pick from the icon instead of from a row. The adapter is refreshed
                    // so the row's tick is redrawn from the cleared isTop.
                    GroupInfoModel model = (GroupInfoModel) iv.getTag(R.id.fans_group_info);
                    model.isTop = false;
                    selectedSources.remove(model);
                    removeSelectedTag(model);
                    adapter.notifyDataSetChanged();
                }
            });
            // Id "random" gets a local image with no border instead of a loaded avatar.
            if (groupInfo.groupId.equals("random")) {
                iv.setImageResource(R.drawable.random_avatar);
                iv.setShowBorder(false);
            }else {
                iv.loadImage(groupInfo.avatar, ViewUtils.dpToPxRounded(24));
            }
            iv.setTag(R.id.fans_group_info, groupInfo);
            addView(iv);
            selectedIcons.add(iv);

            searchIcon.setVisibility(GONE);
        }

        /**
         * Removes the first icon whose tagged model has the same groupId and does nothing if none
         * matches. The magnifier returns once the last icon is gone.
         */
        public void removeSelectedTag(GroupInfoModel groupInfo) {
            if (disabled) return;
            for (int i = 0; i < selectedIcons.size(); i ++) {
                final ImageView iv =  selectedIcons.get(i);
                GroupInfoModel model = (GroupInfoModel) iv.getTag(R.id.fans_group_info);
                if (model.groupId.equals(groupInfo.groupId)) {
                    removeView(iv);
                    selectedIcons.remove(iv);
                    break;
                }
            }

            if (selectedIcons.size() == 0) {
                searchIcon.setVisibility(VISIBLE);
            }
        }

        /**
         * Posted on this view, so removeCallbacks in the text watcher can cancel it. It searches
         * with the text present when it runs.
         */
        private Runnable searchTask = new Runnable() {
            @Override
            public void run() {
                search(input.getText().toString());
            }
        };

        private int height = ViewUtils.dpToPx(48);

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int mWidth = MeasureSpec.getSize(widthMeasureSpec);
            int mHeight = height;

            ViewUtils.measureExactly(divider, mWidth, ViewUtils.dpToPxRounded(1));
            ViewUtils.setSquareSize(searchIcon, ViewUtils.getDefaultPadding());
            // With no icons the input is the full width minus three paddings: the left padding,
            // the magnifier (one padding wide) and the gaps around it.
            ViewUtils.measureExactly(input, mWidth - 3 * ViewUtils.getDefaultPadding(), ViewUtils.dpToPx(22));

            for (int i = 0; i < selectedIcons.size(); i ++) {
                ImageView iv = selectedIcons.get(i);
                ViewUtils.setSquareSize(iv, ViewUtils.dpToPxRounded(24));
            }

            if (selectedIcons.size() > 0) {
                // With icons the input gets what is left after two paddings, an 8dp gap, 24dp per
                // icon and 4dp between icons. For example, three icons take 3*24 + 2*4 = 80dp.
                int width = mWidth - ViewUtils.getDefaultPadding() * 2 - ViewUtils.dpToPxRounded(8) - selectedIcons.size() * ViewUtils.dpToPxRounded(24) - (selectedIcons.size() - 1) * ViewUtils.dpToPxRounded(4);
                ViewUtils.measureExactly(input, width, ViewUtils.dpToPx(22));
            }

            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(divider, 0, 0);

            if (selectedIcons.size() == 0) {
                int l = ViewUtils.getDefaultPadding();
                // Magnifier is a square one default padding wide, centred vertically in the 48dp
                // bar.
                int t = (height - ViewUtils.getDefaultPadding()) / 2;
                ViewUtils.layoutAt(searchIcon, l, t);

                // Input starts after the left padding, the magnifier width and a half-padding gap.
                l += ViewUtils.getDefaultPadding() + ViewUtils.getDefaultPadding() / 2;
                t = (height - input.getMeasuredHeight()) / 2;
                ViewUtils.layoutAt(input, l, t);
            }else {
                int l = ViewUtils.getDefaultPadding();
                for (int i = 0; i < selectedIcons.size(); i ++) {
                    ImageView iv = selectedIcons.get(i);
                    ViewUtils.layoutAt(iv, l, (height - iv.getMeasuredHeight()) / 2);
                    // The 4dp step between icons matches the gap counted in onMeasure; the extra
                    // 8dp below does the same for the gap before the input.
                    l += iv.getMeasuredWidth() + ViewUtils.dpToPxRounded(4);
                }

                l += ViewUtils.dpToPxRounded(8);
                int t = (height - input.getMeasuredHeight()) / 2;
                ViewUtils.layoutAt(input, l, t);
            }
        }
    }
}
