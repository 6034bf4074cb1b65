/*
 * Base page view that displays one model. setModel ignores the instance it already holds and
 * passes only a new non-null model to onModelChanged. The view is its own click and long-click
 * handler. Clicks not filtered by ClickGuard are forwarded, with the model, to the item click
 * listener. Window attach and detach are reported with the current model to the AttachListener.
 */
package cn.fenbedex.fensib.framework.yang.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.WaINoProGuard;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import unnamed.ClickGuard;
import unnamed.Releasable;

public abstract class WaBaseViewPagerItem<T> extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, WaINoProGuard, Releasable {
    public T mModel;
    private WaRecycleView.OnItemClickListener mItemClickListener;
    private AttachListener mAttachedListener;

    public WaBaseViewPagerItem(@NonNull final Context context) {
        super(context);
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    public void setModel(final T model) {
        // This is an identity check: setting the same instance again causes no rebind.
        if (this.mModel == model) {
            return;
        }

        this.mModel = model;
        // A null model is stored, so a later non-null model counts as new, but null is never
        // passed to onModelChanged.
        if (this.mModel == null) {
            return;
        }

        this.onModelChanged(this.mModel);
    }

    protected abstract void onModelChanged(T model);

    public void setOnItemClickListener(final WaRecycleView.OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setAttachedListener(final AttachListener attachedListener) {
        this.mAttachedListener = attachedListener;
    }

    @Override
    public void release() {
    }

    @Override
    public void onClick(final View v) {
        if (ClickGuard.shouldIgnoreClick()) {
            return;
        }

        if (this.mItemClickListener != null) {
            this.mItemClickListener.onItemClick(this.mModel, v);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mAttachedListener != null) {
            // Reports whichever model is held at that moment; this is null if no model was set
            // yet.
            this.mAttachedListener.onAttached(this.mModel);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mAttachedListener != null) {
            this.mAttachedListener.onDetached(this.mModel);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so it is not treated as handled here.
        return false;
    }
}
