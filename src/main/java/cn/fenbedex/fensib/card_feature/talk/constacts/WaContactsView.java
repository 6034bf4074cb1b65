/*
 * Builds a full-screen page for inviting phone contacts: a title bar, a search bar, a count label
 * and a list of RecommendSettings rows, stacked by hand in onMeasure and onLayout. Each search
 * callback rebuilds the list's contents from the contacts list, and every row reads the search
 * bar's current text when bound, so it can highlight the matched part of the name and number. Each
 * row's button takes one of four states from the model's maxAge value (1 to 4). In state 1 the
 * button sends an invite; in state 3 it sends a friend request. A successful invite sets the
 * shared model to state 2, so the row keeps that state when it is bound again.
 */
package cn.fenbedex.fensib.card_feature.talk.constacts;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.InviteManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.home.user.ugc.SearchBarView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.CircleCropTransformation;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class WaContactsView extends FrameLayout {

    private TitleBar titleView;
    private SearchBarView searchView;
    private TextView countView;

    /**
     * Shown only in the count label. It is passed in by the caller and is not recalculated when
     * the list is filtered.
     */
    private int contactCount = 0;

    /**
     * Full list given to the constructor. It fills the adapter at start and is the source for
     * every search.
     */
    private ArrayList<RecommendSettings> contacts;
    private ArrayList<RecommendSettings> filteredContacts;

    private WaRecycleView<RecommendSettings> recyclerView;

    /**
     * Row and child sizes in pixels, converted once in the constructor and read by every
     * ContactItemView's measure and layout passes.
     */
    private int itemHeight;
    private int avatarSize;
    private int nameHeight;
    private int nameWidth;
    private int phoneHeight;
    private int phoneWidth;
    private int actionHeight;
    private int actionWidth;

    public WaContactsView(@NonNull Context context, ArrayList<RecommendSettings> settings, int count) {
        super(context);

        contacts = settings;
        contactCount = count;
        itemHeight = ViewUtils.dpToPx(60);
        avatarSize = ViewUtils.dpToPx(40);
        nameHeight = ViewUtils.dpToPx(22);
        nameWidth = ViewUtils.dpToPx(150);
        phoneHeight = ViewUtils.dpToPx(18);
        phoneWidth = ViewUtils.dpToPx(150);
        actionHeight = ViewUtils.dpToPx(28);
        actionWidth = ViewUtils.dpToPx(66);

        titleView = new TitleBar(context);
        titleView.setTitle("邀请通讯录好友");
        addView(titleView);

        // Runs the filter on each query. An empty query puts back the full list. Otherwise a
        // contact matches if its lowercased filterKey contains the lowercased, trimmed query, or
        // if its sortKey contains the raw query as typed. For example, " Li " matches a filterKey
        // of "Lily". Because the second test is an else-if, a contact is added at most once.
        searchView = new SearchBarView(context, new ValueResultCallback<String>() {
            @Override
            public void onResult(String o) {
                filteredContacts = new ArrayList<>();
                if(!TextUtils.isEmpty(o)) {
                    for(RecommendSettings recommendSettings : contacts) {
                        if(recommendSettings.filterKey.toLowerCase().contains(o.toLowerCase().trim())) {
                            filteredContacts.add(recommendSettings);
                        } else if(recommendSettings.sortKey.contains(o)) {
                            filteredContacts.add(recommendSettings);
                        }
                    }
                    // Replacing the adapter's contents rebinds the rows, so onModelChanged runs
                    // again and reads the new query for highlighting.
                    recyclerView.getAdapter().replaceWith(filteredContacts);
                } else {
                    recyclerView.getAdapter().replaceWith(contacts);
                }
            }
        });
        searchView.setHint("搜索通讯录好友");
        addView(searchView);

        countView = new TextView(context);
        countView.setText(contactCount + "位好友可邀请");
        countView.setTextColor(0xFF424242);
        countView.setTextSize(14);
        countView.setPadding(ViewUtils.dpToPx(18), 0, 0, 0);
        countView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(countView);

        // Every view type gets a ContactItemView. The inner class reads this view's size fields
        // and searchView.
        recyclerView = new WaRecycleView<RecommendSettings>(context) {
            @Override
            protected WaBaseRecycleItem<RecommendSettings> getItemView(ViewGroup parent, int type) {
                return new ContactItemView(context);
            }
        };
        // Must run after searchView is assigned, because binding a row reads searchView.getText().
        recyclerView.getAdapter().addAll(contacts);
        addView(recyclerView);

        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(titleView, width, 0);
        ViewUtils.measureExactly(searchView, width, 0);
        ViewUtils.measureExactly(countView, width, ViewUtils.dpToPx(20));
        int padding = ViewUtils.getDefaultPadding();
        // The list takes whatever height the title, search bar, count label and default padding
        // leave over, so it scrolls within the page.
        ViewUtils.measureExactly(recyclerView, width, height - padding - titleView.getMeasuredHeight() - searchView.getMeasuredHeight() - countView.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleView, 0, 0);
        int y = titleView.getMeasuredHeight();
        ViewUtils.layoutAt(searchView, 0, y);
        // Each of the two gaps below the search bar and below the count label is 8dp.
        y += searchView.getMeasuredHeight() + ViewUtils.dpToPx(8);
        ViewUtils.layoutAt(countView, 0, y);
        y += countView.getMeasuredHeight() + ViewUtils.dpToPx(8);
        ViewUtils.layoutAt(recyclerView, 0, y);
    }

    /**
     * One list row: a round avatar, a name line above a number line, an action button on the right
     * and a 1dp divider along the bottom.
     */
    class ContactItemView extends WaBaseRecycleItem<RecommendSettings> {

        private ImageView mAvatarView;
        private TextView mNameView;
        private TextView mPhoneView;
        private TextView mActionBtn;
        private View mLineView;

        public ContactItemView(@NonNull Context context) {
            super(context);

            mAvatarView = new ImageView(context);
            addView(mAvatarView);

            mNameView = new TextView(context);
            mNameView.setTextSize(15);
            mNameView.setTextColor(0xFF424242);
            addView(mNameView);

            mPhoneView = new TextView(context);
            mPhoneView.setTextSize(12);
            mPhoneView.setTextColor(0xFFA6A6A6);
            addView(mPhoneView);

            mActionBtn = new TextView(context);
            mActionBtn.setTextSize(13);
            mActionBtn.setGravity(Gravity.CENTER);
            mActionBtn.setPadding(0, 0, 0, 0);
            mActionBtn.setText("邀请");
            mActionBtn.setBackground(null);
            addView(mActionBtn);

            mLineView = new View(context);
            mLineView.setBackgroundColor(0xFFEFF1F4);
            addView(mLineView);
        }

        @Override
        protected void onModelChanged(RecommendSettings recommendSettings) {
            // Rows are reused, so every part of the row is reset here from the new model.
            mModel = recommendSettings;

            String filter = searchView.getText();
            if(TextUtils.isEmpty(filter)) {
                mNameView.setText(mModel.filterKey);
                mPhoneView.setText(mModel.sortKey);
            } else {
                // The highlight uses a case-sensitive indexOf on the untrimmed query and colours
                // only the first occurrence. If the query is missing from a field, that field
                // shows as plain text.
                int start = mModel.filterKey.indexOf(filter);
                if(start < 0) {
                    mNameView.setText(mModel.filterKey);
                } else {
                    SpannableString spannableString = new SpannableString(mModel.filterKey);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF117BFD), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mNameView.setText(spannableString);
                }

                start = mModel.sortKey.indexOf(filter);
                if(start < 0) {
                    mPhoneView.setText(mModel.sortKey);
                } else {
                    SpannableString spannableString = new SpannableString(mModel.sortKey);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF117BFD), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mPhoneView.setText(spannableString);
                }
            }

            // The model's regionCode is the image source. The circle crop is sized to avatarSize,
            // and the placeholder shows while the image loads or if it can't be loaded.
            CircleCropTransformation transformation = new CircleCropTransformation(WaApplication.appContext, avatarSize);
            ImageLoader.with(getContext())
                    .load(mModel.regionCode)
                    .apply(
                            new RequestOptions()
                                    .placeholder(R.drawable.default_user_icon)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .transform(transformation)
                    )
                    .into(mAvatarView);

            // The branches for maxAge 2 and 4 clear the click listener. Without that, a reused row
            // would keep the listener from the contact it showed before.
            if(mModel.maxAge == 1) {
                mActionBtn.setText("邀请");
                mActionBtn.setTextColor(0xFF117BFD);
                mActionBtn.setBackgroundResource(R.drawable.view_frame_shape);

                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model is captured when the button is tapped. The response may arrive
                        // after this row has been bound to another contact, so the row is only
                        // updated if it still shows the same model.
                        final RecommendSettings model = mModel;
                        InviteManager.getInstance().inviteContact(model.pageOffset, model.sortKey, new ValueResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject o) {
                                if(o != null) {
                                    try {
                                        int errCode = o.getInt("err_code");
                                        // err_code 0 or 10 marks the model as invited (maxAge 2).
                                        // A later binding then shows the invited state even if
                                        // this row has moved on. err_code 2 shows a fixed toast,
                                        // and any other code shows the server's err_msg. A null
                                        // response does nothing, and a missing key is caught and
                                        // only printed.
                                        if (errCode == 0 || errCode == 10) {
                                            model.maxAge = 2;
                                            if (model == mModel) {
                                                mActionBtn.setText("已邀请");
                                                mActionBtn.setTextColor(0xFF808080);
                                                mActionBtn.setBackground(null);
                                            }
                                        } else if (errCode == 2) {
                                            AppUiManager.getInstance().showWarningToast("我们也联系不到哎,要不你打电话试试");
                                        } else {
                                            String errMsg = o.getString("err_msg");
                                            AppUiManager.getInstance().showWarningToast(errMsg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
            } else if(mModel.maxAge == 2) {
                mActionBtn.setOnClickListener(null);
                mActionBtn.setText("已邀请");
                mActionBtn.setTextColor(0xFF808080);
                mActionBtn.setBackground(null);
            } else if(mModel.maxAge == 3) {
                mActionBtn.setText("加好友");
                mActionBtn.setTextColor(0xFFFFFFFF);
                // Rounded at 14dp, with the gradient spread across actionWidth so it covers the
                // whole button.
                mActionBtn.setBackground(createGradientBackground(14, 0xFF18A5FF, 0xFF117BFD, actionWidth));

                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a ready account, the tap opens the account page and sends
                        // nothing.
                        if(!UserManager.getInstance().isAccountReady()) {
                            UserManager.getInstance().openAccountPage();
                            return;
                        }
                        ProfileApi.sendFriendRequest(mModel.pageOffset, new ValueResultCallback<String>() {
                            @Override
                            public void onResult(String s) {
                                // A null result from sendFriendRequest means success; any other
                                // string is shown as the toast text.
                                if(s == null) {
                                    AppUiManager.getInstance().showSuccessToast("请求发送成功");
                                } else {
                                    AppUiManager.getInstance().showStatusToast(s);
                                }
                            }
                        });
                    }
                });
            } else if(mModel.maxAge == 4) {
                mActionBtn.setOnClickListener(null);
                mActionBtn.setText("已加为好友");
                mActionBtn.setTextColor(0xFF808080);
                mActionBtn.setBackground(null);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Every row is itemHeight (60dp) tall, whatever the parent asks for.
            int height = itemHeight;

            ViewUtils.measureExactly(mAvatarView, avatarSize, avatarSize);
            ViewUtils.measureExactly(mNameView, nameWidth, nameHeight);
            ViewUtils.measureExactly(mPhoneView, phoneWidth, phoneHeight);
            ViewUtils.measureExactly(mActionBtn, actionWidth, actionHeight);
            ViewUtils.measureExactly(mLineView, width - ViewUtils.getDefaultPadding(), ViewUtils.dpToPx(1));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = ViewUtils.getDefaultPadding();
            int y = (getMeasuredHeight() - avatarSize) / 2;
            ViewUtils.layoutAt(mAvatarView, x, y);
            x += avatarSize + ViewUtils.dpToPx(8);
            // The name and number lines, with a 2dp gap, are centred as one block. For example,
            // (60 - 22 - 18 - 2) / 2 = 9dp puts the name at 9dp and the number at 33dp.
            y = (getMeasuredHeight() - nameHeight - phoneHeight - ViewUtils.dpToPx(2)) / 2;
            ViewUtils.layoutAt(mNameView, x, y);
            y += nameHeight + ViewUtils.dpToPx(2);
            ViewUtils.layoutAt(mPhoneView, x, y);

            x = getMeasuredWidth() - actionWidth - ViewUtils.getDefaultPadding();
            // The button is centred vertically, (60 - 28) / 2 = 16dp from the top, and set in by
            // the default padding from the right edge.
            y = (getMeasuredHeight() - actionHeight) / 2;
            ViewUtils.layoutAt(mActionBtn, x, y);

            x = ViewUtils.getDefaultPadding();
            // The divider starts at the left padding and reaches the right edge, since its width
            // is the row width minus one padding.
            y = getMeasuredHeight() - mLineView.getMeasuredHeight();
            ViewUtils.layoutAt(mLineView, x, y);
        }
    }

    /**
     * Returns a filled, anti-aliased rounded rectangle. The radius is given in dp and used for all
     * eight corner radii, an x and a y value for each of the four corners. A horizontal gradient
     * runs from color0 at x=0 to color1 at x=width, and CLAMP holds the end colours beyond that
     * range.
     */
    private Drawable createGradientBackground(int round, int color0, int color1, int width) {
        int r = ViewUtils.dpToPx(round);
        RoundRectShape roundRect =
                new RoundRectShape(
                        new float[]{r, r, r, r, r, r, r, r},
                        null,
                        null
                );

        ShapeDrawable bgShape = new ShapeDrawable(roundRect);
        bgShape.getPaint().setAntiAlias(true);
        bgShape.getPaint().setStyle(Paint.Style.FILL);

        LinearGradient LinearGradient =
                new LinearGradient(
                        0,
                        0,
                        width,
                        0,
                        new int[]{
                                color0,
                                color1,
                        },
                        null,
                        Shader.TileMode.CLAMP
                );
        bgShape.getPaint().setShader(LinearGradient);

        return bgShape;
    }
}
