/*
 * Shows a scrolling feed of GroupCardModel entries, creating one card per entry by view type and
 * giving each card the list's ListBridge before binding. getViewType reads the model's position
 * field, initTypeArray maps that value to a card class, and convertToView builds the card through
 * its public Context constructor. onBeforeBindModel writes the entry's adapter index into
 * sortOrder. Touch tracking, keyboard hiding and media start and stop act only on cards currently
 * attached as children.
 */
package cn.fenbedex.fensib.group;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.PairResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.framework.media.MediaCallback;
import cn.fenbedex.fensib.framework.media.MediaControl;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.VideoManager;

public class WaGroupStreamListView extends WaRecycleView<GroupCardModel> {

    /**
     * The backing list that getModelList hands to the recycler base class.
     */
    private ArrayList<GroupCardModel> mList = new ArrayList<>();
    private HashMap<Integer, Class> mTypeMap = new HashMap<>();
    private PairResultCallback<GroupCardModel, Boolean> mOnItemCheckedChangeListener;
    private ValueResultCallback<String> mOnAvatarClickListener;

    /**
     * Never null after construction; cards read flags from it directly.
     */
    public ListBridge mListBridge;
    /**
     * True from a DOWN or MOVE until the next UP or CANCEL; other actions leave it unchanged.
     */
    public boolean mIsTouched;

    public WaGroupStreamListView(Context context) {
     this(context,null);
    }

    public WaGroupStreamListView(Context context,ListBridge listBridge) {
        super(context);

        initTypeArray();
        // Without a bridge, a no-op bridge is used, so cards can dereference mListBridge without
        // null checks.
        if(listBridge == null){
            mListBridge = new ListBridge() {
                @Override
                public void onEvent(int type, Object parameters) {

                }
            };
        }else{
            mListBridge = listBridge;
        }

        setClipChildren(false);
    }

    protected void initTypeArray() {
        // The keys are the view types read from GroupCardModel.position.
        this.mTypeMap.put(0, WaGroupStreamCombinationCard.class);
        this.mTypeMap.put(1, WaGroupStreamRecommendGroupView.class);
        this.mTypeMap.put(2, WaGroupStreamBannerCard.class);
    }

    @Override
    protected WaBaseRecycleItem<GroupCardModel> getItemView(ViewGroup viewGroup, int viewType) {
        Class cls = this.mTypeMap.get(viewType);
        // An unmapped view type yields null instead of an item view.
        if(cls == null){
            return null;
        }
        return (WaBaseRecycleItem) convertToView(cls, viewGroup.getContext());
    }

    @Override
    protected List<GroupCardModel> getModelList() {
        return mList;
    }

    @Override
    protected int getViewType(int position) {
        // The view type comes from the model's position field, not from its index in the adapter.
        return this.mAdapter.get(position).position;
    }

    @Override
    protected void onBeforeBindModel(GroupCardModel model, WaRecycleView<GroupCardModel>.MHolder holder) {
        // sortOrder receives the entry's current adapter index. The cast requires every class in
        // the type map to extend WaGroupStreamBasicCard.
        model.sortOrder = this.mAdapter.indexOf(model);
        ((WaGroupStreamBasicCard) holder.getItem()).setStreamListBridge(mListBridge);
    }

    /**
     * How far the feed has been scrolled from its top, in pixels.
     */
    public int getRecycleViewScrollY() {
        return computeVerticalScrollOffset();
    }

    public ListBridge getListBridge() {
        return mListBridge;
    }

    public void setOnAvatarClickListener(ValueResultCallback<String> listener) {
        this.mOnAvatarClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                this.mIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                 this.mIsTouched = false;
                break;
        }
        // Every DOWN in the feed hides the soft keyboard before the touch is dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUiManager.getInstance().hideKeyboard();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The card class needs a public constructor taking only a Context. Each checked reflective
     * failure is logged, and the method returns null.
     */
    private <T> T convertToView(Class<T> cls, Context context) {
        try {
            return cls.getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
        } catch (InvocationTargetException ex) {
            Logger.log("alex +++ exception " + ex);
            ex.printStackTrace();
            return null;
        } catch (NoSuchMethodException ex2) {
            Logger.log("alex +++ exception " + ex2);
            ex2.printStackTrace();
            return null;
        } catch (InstantiationException ex3) {
            Logger.log("alex +++ exception " + ex3);
            ex3.printStackTrace();
            return null;
        } catch (IllegalAccessException ex4) {
            Logger.log("alex +++ exception " + ex4);
            ex4.printStackTrace();
            return null;
        }
    }

    public void stopPlay() {
        // Only cards currently attached as children are stopped.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof MediaControl) {
                ((MediaControl) view).stop();
            }
        }
    }

    public void startVideo() {
        // Autoplay is gated by VideoManager. When it is allowed, each attached child that
        // implements MediaCallback is told to play.
        if (!VideoManager.getInstance().canAutoPlay()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof MediaCallback) {
                ((MediaCallback) view).play();
            }
        }
    }
}
