package cn.fenbedex.fensib.framework.yang.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A list adapter over models of type M with an optional header view before them and an optional
 * footer view after them. Positions given to get/indexOf/remove count models only; the adapter
 * positions RecyclerView sees include the header. Every change notifies the RecyclerView.
 */
public abstract class WaRecycleAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements Iterable<M> {

    public static final int TYPE_HEADER = -1000;
    public static final int TYPE_FOOTER = -1001;

    private final ArrayList<M> mOwnList = new ArrayList<>();
    protected View mHeaderView;
    protected View mFooterView;

    /** The list the models live in; a subclass may hand out one it keeps itself. */
    protected List<M> getList() {
        return mOwnList;
    }

    public int getHeaderSize() {
        return mHeaderView == null ? 0 : 1;
    }

    public int getFooterSize() {
        return mFooterView == null ? 0 : 1;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    @Override
    public int getItemCount() {
        return getHeaderSize() + size() + getFooterSize();
    }

    public int getCount() {
        return size();
    }

    /** The type of the item at this adapter position: header, footer, or the model's type. */
    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderSize()) {
            return TYPE_HEADER;
        }
        if (position >= getHeaderSize() + size()) {
            return TYPE_FOOTER;
        }
        return getModelViewType(position - getHeaderSize());
    }

    /** The view type of the model at this model index. */
    protected abstract int getModelViewType(int index);

    public int size() {
        return getList().size();
    }

    public boolean isEmpty() {
        return getList().isEmpty();
    }

    public M get(int index) {
        return getList().get(index);
    }

    public int indexOf(M model) {
        return getList().indexOf(model);
    }

    public boolean contains(M model) {
        return getList().contains(model);
    }

    public void add(M model) {
        getList().add(model);
        notifyItemInserted(getHeaderSize() + size() - 1);
    }

    public void add(int index, M model) {
        getList().add(index, model);
        notifyItemInserted(getHeaderSize() + index);
    }

    public void addAll(Collection<? extends M> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        int start = getHeaderSize() + size();
        getList().addAll(models);
        notifyItemRangeInserted(start, models.size());
        pageLoaded();
    }

    public void addAll(int index, Collection<? extends M> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        getList().addAll(index, models);
        notifyItemRangeInserted(getHeaderSize() + index, models.size());
        pageLoaded();
    }

    /** Models that arrive end the footer's page load: a loading LoadMoreController is ready again. */
    private void pageLoaded() {
        if (mFooterView instanceof LoadMoreController
                && ((LoadMoreController) mFooterView).getState() == LoadMoreController.STATE_LOADING) {
            ((LoadMoreController) mFooterView).reset();
        }
    }

    public boolean remove(M model) {
        int index = indexOf(model);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    public M remove(int index) {
        M model = getList().remove(index);
        notifyItemRemoved(getHeaderSize() + index);
        return model;
    }

    public void clear() {
        getList().clear();
        notifyDataSetChanged();
    }

    /** Drops every model and takes these instead. */
    public void replaceWith(Collection<? extends M> models) {
        getList().clear();
        if (models != null) {
            getList().addAll(models);
        }
        notifyDataSetChanged();
    }

    /** Redraws the item showing this model. */
    public void notifyItemChanged(M model) {
        int index = indexOf(model);
        if (index >= 0) {
            notifyItemChanged(getHeaderSize() + index);
        }
    }

    @Override
    public Iterator<M> iterator() {
        return new ArrayList<>(getList()).iterator();
    }
}
