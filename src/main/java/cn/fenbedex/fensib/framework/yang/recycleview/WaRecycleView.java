package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.fenbedex.corelib.core.WaINoProGuard;

import java.util.List;

import unnamed.Releasable;

/**
 * A vertical list of models of type M. Subclasses build one WaBaseRecycleItem per view type in
 * getItemView; the list binds the models to them and hands item clicks to the listeners set here.
 * A header view and a footer view (for instance a LoadMoreController) may frame the models.
 */
public abstract class WaRecycleView<M> extends RecyclerView implements WaINoProGuard {

    public interface OnItemClickListener<T> {
        void onItemClick(T model, View view);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(T model, View view);
    }

    protected final WaRecycleAdapter<M, MHolder> mAdapter;
    private OnItemClickListener<M> mItemClickListener;
    private OnItemLongClickListener<M> mItemLongClickListener;
    private boolean mAutoRelease;

    public WaRecycleView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setVerticalScrollBarEnabled(false);
        mAdapter = new WaRecycleAdapter<M, MHolder>() {
            @Override
            protected List<M> getList() {
                List<M> list = getModelList();
                return list != null ? list : super.getList();
            }

            @Override
            protected int getModelViewType(int index) {
                return getViewType(index);
            }

            @Override
            public MHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == TYPE_HEADER) {
                    return new MHolder(detach(mHeaderView));
                }
                if (viewType == TYPE_FOOTER) {
                    return new MHolder(detach(mFooterView));
                }
                return new MHolder(getItemView(parent, viewType));
            }

            @Override
            public void onBindViewHolder(MHolder holder, int position) {
                int type = getItemViewType(position);
                if (type == TYPE_HEADER || type == TYPE_FOOTER) {
                    return;
                }
                M model = get(position - getHeaderSize());
                onBeforeBindModel(model, holder);
                WaBaseRecycleItem<M> item = holder.getItem();
                item.setOnItemClickListener(mItemClickListener);
                item.setItemLongClickListener(mItemLongClickListener);
                item.setModel(model);
            }
        };
        setAdapter(mAdapter);
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    /** The item view for this view type. */
    protected abstract WaBaseRecycleItem<M> getItemView(ViewGroup parent, int viewType);

    /** The view type of the model at this index; one type unless overridden. */
    protected int getViewType(int position) {
        return 0;
    }

    /** A list the subclass keeps the models in itself, or null to let the adapter keep them. */
    protected List<M> getModelList() {
        return null;
    }

    /** Called before the model is bound to the item view of this holder. */
    protected void onBeforeBindModel(M model, MHolder holder) {
    }

    @Override
    public WaRecycleAdapter<M, MHolder> getAdapter() {
        return mAdapter;
    }

    public int size() {
        return mAdapter.size();
    }

    public void setOnItemClickListener(OnItemClickListener<M> listener) {
        mItemClickListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<M> listener) {
        mItemLongClickListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        mAdapter.setHeaderView(headerView);
    }

    public void setFooterView(View footerView) {
        mAdapter.setFooterView(footerView);
    }

    public void removeHeaderView() {
        mAdapter.setHeaderView(null);
    }

    public void removeFooterView() {
        mAdapter.setFooterView(null);
    }

    public boolean hasHeaderView() {
        return mAdapter.getHeaderSize() > 0;
    }

    public boolean hasFooterView() {
        return mAdapter.getFooterSize() > 0;
    }

    public void showScrollBar() {
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }

    /** With autoRelease the item views are released when the list leaves the window. */
    public void setAutoRelease(boolean autoRelease) {
        mAutoRelease = autoRelease;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAutoRelease) {
            release();
        }
    }

    /** Releases the item views on screen. */
    public void release() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Releasable) {
                ((Releasable) child).release();
            }
        }
    }

    public class MHolder extends RecyclerView.ViewHolder {

        public MHolder(View itemView) {
            super(itemView);
        }

        public WaBaseRecycleItem<M> getItem() {
            return itemView instanceof WaBaseRecycleItem ? (WaBaseRecycleItem<M>) itemView : null;
        }
    }
}
