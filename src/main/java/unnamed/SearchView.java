/*
 * Lets the user look up another user by account. A search input sits at the top, with either a
 * result row or an empty-result view below it. Typing is debounced by 500 ms through
 * searchRunnable, which copies the text into the row and shows the row when the text is not empty.
 * Tapping the row sends the keyword to ProfileApi: a found user opens their profile, and a user id
 * of 0 shows the empty view. Pending runnables are cancelled on detach, and the keyboard is
 * requested 500 ms after construction.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;
import cn.fenbedex.fensib.universe.main.searchlistings.EmptyResultView;

public class SearchView extends FrameLayout {
    private SearchInputBar searchInput;
    private ItemRow resultRow;
    private EmptyResultView emptyView;
    private String keyword;
    private Runnable searchRunnable;

    public SearchView(@NonNull Context context) {
        super(context);

        setBackgroundColor(UiUtils.getPageBackgroundColor());

        searchInput = new SearchInputBar(getContext());

        // 尝试获取输入焦点
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setHintText("群集号/手机号");
        // The watcher reads searchRunnable only when the text changes, so it sees the runnable
        // assigned further down in this constructor.
        searchInput.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // Removing before posting restarts the 500 ms wait on each keystroke. The runnable
                // runs once, only after a pause in typing.
                removeCallbacks(searchRunnable);
                postDelayed(searchRunnable, 500);
            }
        });
        addView(searchInput);

        resultRow = new ItemRow(context);
        resultRow.setVisibility(GONE);
        resultRow.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                searchUser(keyword);
            }
        });
        addView(resultRow);

        emptyView = new EmptyResultView(context);
        emptyView.setVisibility(GONE);
        emptyView.setBackgroundColor(0xffffffff);
        addView(emptyView);

        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the text again rather than relying on keyword, then overwrites keyword
                // with what it read.
                removeCallbacks(searchRunnable);
                String key =  searchInput.getEditTextView().getText().toString();
                keyword = key;
                resultRow.setText(key);
                if (ClickGuard.isEmpty(key)) {
                    emptyView.setVisibility(GONE);
                    resultRow.setVisibility(GONE);
                } else {
                    resultRow.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                }
            }
        };
        searchInput.getEditTextView().requestFocus();
        AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
            @Override
            public void execute() {
                cn.fenbedex.corelib.core.utils.KeyboardUtils.showSoftInput(searchInput.getEditTextView());
            }
        }, 500);
    }

    /**
     * An empty key hides both result views without calling ProfileApi. A null result leaves the
     * views as they were.
     */
    public void searchUser(String key) {
        if (ClickGuard.isEmpty(key)) {
            emptyView.setVisibility(GONE);
            resultRow.setVisibility(GONE);
            return;
        }
        ProfileApi.getUserByAccount(key, new ValueResultCallback<WaUserInfoModel>() {
            @Override
            public void onResult(WaUserInfoModel waUserInfoModel) {
                if (waUserInfoModel == null) {
                    return;
                }
                // An mUserId of 0 is treated as no match, so the empty view replaces the row.
                if (waUserInfoModel.mUserId == 0) {
                    emptyView.setVisibility(VISIBLE);
                    resultRow.setVisibility(GONE);
                } else {
                    emptyView.setVisibility(GONE);
                    resultRow.setVisibility(VISIBLE);
                    UserProfileView view = new UserProfileView(getContext());
                    view.setUid(waUserInfoModel.getUserId());
                    // A new profile view opens every time the row is tapped and the lookup finds a
                    // user.
                    AppUiManager.getInstance().showView(view);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending debounce from touching the views after this view has left the window.
        removeCallbacks(searchRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(searchInput, width, 0);
        // The row is offered the remaining height, but ItemRow ignores the height spec and reports
        // its own fixed height.
        ViewUtils.measureExactly(resultRow, width, height - searchInput.getMeasuredHeight());
        emptyView.measure(widthMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(searchInput, 0, 0);
        ViewUtils.layoutAt(resultRow, 0, searchInput.getBottom());
        // Both views share the slot under the input, and visibility decides which one shows.
        ViewUtils.layoutAt(emptyView, 0, searchInput.getBottom());
    }
}
