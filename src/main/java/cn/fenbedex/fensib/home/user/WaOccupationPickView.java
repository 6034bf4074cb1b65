/*
 * Shows a career picker: a title bar above a state layout that wraps a recycler list of
 * GroupMember rows. The constructor builds the views and then calls loadCareers, which fetches the
 * list over HTTP, parses it on the UI task queue and marks the entry equal to the profile's
 * current career as selected. Tapping a row makes it the selected entry, asks UserManager to
 * change the career (going back once that reports a result) and hands the chosen career string to
 * the caller's callback.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DividerDecoration;
import unnamed.HttpClient;
import unnamed.LayoutConfig;
import unnamed.StateLayout;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class WaOccupationPickView extends FrameLayout {

    TitleBar titleBar;
    StateLayout stateView;
    WaRecycleView<GroupMember> recycleView;
    /**
     * Taken from the recycler after the click listener is installed; the listener reads it only at
     * click time, so that order works.
     */
    WaRecycleAdapter<GroupMember, ?> adapter;
    /**
     * Receives member.getCareer() on each row tap; it is called without a null check, so it must
     * be non-null.
     */
    private ValueResultCallback<String> resultCallback;

    public WaOccupationPickView(@NonNull Context context, ValueResultCallback<String> resultCallback) {
        super(context);
        setBackgroundColor(0xffeff1f4);
        this.resultCallback = resultCallback;

        titleBar = new TitleBar(context);
        titleBar.setTitle("职业");
        addView(titleBar);

        recycleView = new WaRecycleView<GroupMember>(context) {
            @Override
            protected WaBaseRecycleItem<GroupMember> getItemView(ViewGroup parent, int viewType) {
                return new WaOccupationItem(getContext());
            }
        };

        DividerDecoration dividerDecoration = new DividerDecoration(getContext());
        dividerDecoration.setLeftInset(false);
        dividerDecoration.setDividerColor(0xfff1f3f5);
        recycleView.addItemDecoration(dividerDecoration);

        recycleView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object model, View v) {
                // Selection is decided by reference, so only the exact tapped instance stays
                // selected even if another entry is equal to it.
                for (int i = 0; i < adapter.size(); i++) {
                    GroupMember member = adapter.get(i);
                    if (member == model) {
                        member.setSelected(true);
                    } else {
                        member.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();

                UserManager userManager = UserManager.getInstance();
                GroupMember member = (GroupMember) model;
                // The screen is popped from the change callback, whatever Integer it reports.
                userManager.changeCareer(member, new ValueResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        AppUiManager.getInstance().handleBack();
                    }
                });
                // Called straight after changeCareer is started, without waiting for its result.
                WaOccupationPickView.this.resultCallback.onResult(member.getCareer());
            }
        });

        this.adapter = recycleView.getAdapter();
        stateView = new StateLayout(getContext());
        stateView.setContent(recycleView);
        LayoutConfig layoutConfig = new LayoutConfig();
        layoutConfig.setEmptyText("空空如也~");
        stateView.setConfig(layoutConfig);
        stateView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addView(stateView);

        // Runs after stateView and adapter are assigned, since the load's handler writes to both.
        loadCareers();
    }

    /**
     * One row: a colored type tag, then the career name, then a tick image shown only when the
     * bound member is selected. The checked state lives in the model, not in the view.
     */
    static class WaOccupationItem extends WaBaseRecycleItem<GroupMember> implements Checkable {

        private final int mHeight = ViewUtils.dpToPxRounded(40);
        private final int mPaddingHorizonal = ViewUtils.dpToPxRounded(16);
        private ImageView mCheckFlag;
        private TextView mName;
        private TextView mTypeTag;

        public WaOccupationItem(@NonNull Context context) {
            super(context);

            setBackgroundColor(0xffffffff);

            mTypeTag = new TextView(context);
            mTypeTag.setTextSize(10);
            mTypeTag.setTextColor(0xffffffff);
            mTypeTag.setGravity(Gravity.CENTER);
            addView(mTypeTag);

            mName = new TextView(context);
            mName.setTextColor(0xff424242);
            mName.setTextSize(14);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mCheckFlag = new ImageView(context);
            mCheckFlag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mCheckFlag.setImageResource(R.drawable.wt_common_item_tick);
            mCheckFlag.setVisibility(GONE);
            addView(mCheckFlag);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            ViewUtils.measureExactly(mTypeTag, ViewUtils.dpToPxRounded(28), ViewUtils.dpToPxRounded(14));
            ViewUtils.setSquareSize(mCheckFlag, ViewUtils.dpToPxRounded(20));

            // Width left for the name after a 16dp margin, both side paddings, the tag and the
            // tick; e.g. at 3 px per dp on a 1080 px row: 1080 - 48 - 96 - 84 - 60 = 792 px.
            int left = width - ViewUtils.dpToPxRounded(16) - mPaddingHorizonal * 2 - mTypeTag.getMeasuredWidth() - mCheckFlag.getMeasuredWidth();
            float nameWidth = Layout.getDesiredWidth(mName.getText(), mName.getPaint());
            // The name is only as wide as its text, capped by the space above; the zero height
            // spec lets it pick its own height.
            mName.measure(MeasureSpec.makeMeasureSpec((int) Math.min(left, nameWidth), MeasureSpec.EXACTLY), 0);

            // Row height is fixed at 40dp whatever the height spec asks.
            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Each child is centred vertically in the row; the name starts 8dp after the tag and
            // the tick sits 8dp from the right edge.
            ViewUtils.layoutAt(mTypeTag, mPaddingHorizonal, (getMeasuredHeight() - mTypeTag.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(mName, mTypeTag.getRight() + ViewUtils.dpToPxRounded(8), (getMeasuredHeight() - mName.getMeasuredHeight()) / 2);
            ViewUtils.layoutAt(mCheckFlag, getMeasuredWidth() - mCheckFlag.getMeasuredWidth() - ViewUtils.dpToPxRounded(8), (getMeasuredHeight() - mCheckFlag.getMeasuredHeight()) / 2);
        }

        @Override
        protected void onModelChanged(GroupMember member) {
            this.mModel = member;
            mCheckFlag.setVisibility(member.isSelected() ? VISIBLE : GONE);
            mName.setText(member.getCareer());
            mTypeTag.setText(member.getMemberName());

            // A new rounded background is built on every bind so each tag takes its own member's
            // color.
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setColor(member.getColorInt());
            bgDrawable.setCornerRadius(ViewUtils.dpToPxRounded(4));
            mTypeTag.setBackground(bgDrawable);
        }

        /**
         * Needs a bound model, since mModel is written and rebound directly.
         */
        @Override
        public void setChecked(boolean checked) {
            mModel.setSelected(checked);
            onModelChanged(mModel);
        }

        @Override
        public boolean isChecked() {
            return mModel.isSelected();
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }

    }

    private void loadCareers() {
        // The response handler defers all its work to AppUiManager.postTask, so the state view and
        // adapter are updated there rather than in the HTTP callback.
        HttpClient.get(
                "https://api.backend.example/profile/user/career/list",
                new HttpClient.HttpCallback() {
                    @Override
                    public void done(Exception exception, String result) {
                        AppUiManager.getInstance().postTask(new ActionCallback() {
                            @Override
                            public void onAction() {
                                // A transport failure or a null body shows the error state.
                                if (exception != null || result == null) {
                                    stateView.showError();
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // optInt yields 0 when err_no is absent, so a body without it
                                    // is treated as success.
                                    int errNo = jsonObject.optInt("err_no");
                                    if (errNo != 0) {
                                        stateView.showError();
                                        return;
                                    }
                                    JSONObject innerResult = jsonObject.optJSONObject("result");
                                    JSONArray list = innerResult.optJSONArray("list");
                                    List<GroupMember> members = new ArrayList<>();
                                    GroupMember profile = UserManager.getInstance().getProfile().getCareer();
                                    for (int i = 0; i < list.length(); i++) {
                                        GroupMember member = JsonReflector.fromJsonObject(GroupMember.class, list.optJSONObject(i));
                                        // The entry that equals the profile's career starts
                                        // selected; every other entry is cleared.
                                        if (member.equals(profile)) {
                                            member.setSelected(true);
                                        } else {
                                            member.setSelected(false);
                                        }
                                        members.add(member);
                                    }
                                    adapter.replaceWith(members);
                                    // showContent is told whether the list came back empty.
                                    stateView.showContent(members.isEmpty());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed body is shown the same way as an empty list
                                    // rather than as an error.
                                    stateView.showContent(true);
                                }
                            }
                        });
                    }
                }
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The title bar takes its own height from a zero spec, and the state layout gets exactly
        // the rest, e.g. 1920 - 144 = 1776 px.
        titleBar.measure(widthMeasureSpec, 0);
        stateView.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height - titleBar.getMeasuredHeight(), MeasureSpec.EXACTLY)
        );
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(stateView, 0, titleBar.getBottom());
    }

}
