/*
 * Switches a screen between search history and search content, delegating data and actions to a
 * SearchCallback. updateQuery shows and reloads the history view for an empty query. Otherwise it
 * hides the history, shows the content view and asks the callback to search. recordQuery passes a
 * query to the callback and refreshes the history 200 ms later. Every callback call is skipped
 * while no callback is set.
 */
package cn.fenbedex.fensib.chat.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.fensib.AppUiManager;

import java.util.ArrayList;

import unnamed.ClickGuard;

public class SearchLayout extends FrameLayout {

    private View contentView;

    private SearchHistoryView historyView;
    private SearchCallback callback;

    public SearchLayout(@NonNull Context context) {
        super(context);

        setBackgroundColor(0xFFF1F3F5);

        // Maps the history view's result: null from its clear action becomes onClear, and any
        // label becomes onHistoryClick.
        historyView = new SearchHistoryView(context, new ValueResultCallback<String>() {
            @Override
            public void onResult(String str) {
                if (callback != null) {
                    if (str == null) {
                        callback.onClear();
                    } else {
                        callback.onHistoryClick(str);
                    }
                }
            }
        });

        addView(historyView);
    }

    /**
     * Added after the history view, so it stacks above it; it must be set before updateQuery,
     * which toggles its visibility.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;

        addView(contentView);
    }

    public void setLayoutInterface(SearchCallback callback) {
        this.callback = callback;
    }

    public void updateQuery(String query) {
        if (ClickGuard.isEmpty(query)) {

            historyView.setVisibility(VISIBLE);
            contentView.setVisibility(GONE);

            if (callback != null) {
                historyView.setData(callback.getHistory());
            }
        } else {
            historyView.setVisibility(GONE);

            contentView.setVisibility(VISIBLE);

            if (callback != null) {
                callback.onSearch(query);
            }
        }
    }

    public void recordQuery(String query) {
        if (ClickGuard.isEmpty(query)) {

            return;
        } else {
            if (callback != null) {

                callback.onQueryRecorded(query);

                // History is re-read 200 ms after onQueryRecorded, not immediately.
                AppUiManager.getInstance().postTaskDelayed(
                        new ActionCallback() {
                            @Override
                            public void execute() {
                                historyView.setData(callback.getHistory());
                            }
                        }, 200);
            }
        }
    }

    interface SearchCallback {

        /**
         * The history view shows this list reversed, so its last entry appears first.
         */
        ArrayList<String> getHistory();

        void onQueryRecorded(String query);

        void onSearch(String query);

        void onHistoryClick(String str);

        void onClear();
    }
}
