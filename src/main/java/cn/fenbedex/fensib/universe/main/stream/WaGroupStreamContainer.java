/*
 * Frame that holds a GroupStreamItem list together with an empty-state view. The constructor
 * creates the list and the empty view and adds only the empty view as a child. setProvider hands
 * both the list and a data source to the empty view. addItems and setItemClickListener act on that
 * same list, so every call reaches the instance built here.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.provider.DataProviders;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.EmptyConfig;
import unnamed.ThemeColors;
import unnamed.ViewUtils;
import unnamed.WaEmptyView;

/**
 * 收藏夹主体
 */

public class WaGroupStreamContainer extends FrameLayout {


    private WaGroupStreamListView listView;
    private WaEmptyView emptyView;
    private int margin;

    public WaGroupStreamContainer(@NonNull Context context) {
        super(context);
        setBackgroundColor(ThemeColors.getBackgroundColor());
        margin = ViewUtils.dp(20);

        listView = new WaGroupStreamListView(getContext());
        // 设置空视图
        emptyView = new WaEmptyView(context);
        // The empty view shows this text and image; both are set on the config before
        // setLayoutConfig applies it.
        EmptyConfig config = new EmptyConfig();
        config.text = "没有收藏任何内容";
        config.imageRes = R.drawable.ww_img_empty;
        emptyView.setLayoutConfig(config);
        addView(emptyView);
    }

    // 设置数据提供者
    public void setProvider(DataProviders.DataSource dataProvider) {
        // The empty view gets the list and the source together, so it can work from both.
        emptyView.bind(listView, dataProvider);
    }

    public void addItems(ArrayList<GroupStreamItem> items) {
        WaRecycleAdapter adapter = listView.getAdapter();
        // Rows go to this container's own list adapter; the page subclass calls this from its time
        // provider's onData callback.
        adapter.addAll(items);
    }

    public void setItemClickListener(WaRecycleView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
