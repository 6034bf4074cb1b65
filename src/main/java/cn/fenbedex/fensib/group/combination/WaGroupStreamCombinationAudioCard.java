/*
 * Group-stream card that plays a voice clip through an AudioPlayView. setListBridge creates the
 * view, choosing variant 1 or 0 from the bridge's enableDelete flag. Because setModel uses the
 * view and onMeasure reads the bridge, setListBridge has to run before either. setModel parses the
 * item's JSON into a FireworksItem and passes it, plus an optional waveform, to the view. stop
 * forwards to the view and play does nothing.
 */
package cn.fenbedex.fensib.group.combination;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.common.base_model.FireworksItem;
import cn.fenbedex.fensib.framework.media.MediaControl;
import cn.fenbedex.fensib.group.ListBridge;
import cn.fenbedex.fensib.widget.AudioPlayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickGuard;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class WaGroupStreamCombinationAudioCard extends WaGroupStreamCombinationBasicCard implements MediaControl {

    private AudioPlayView mContentView;
    private FireworksItem mFireworksModel;

    /**
     * Reset to false each time a model is bound.
     */
    public boolean mDidStartClick;


    public WaGroupStreamCombinationAudioCard(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The size follows the variant chosen in setListBridge: 108x34dp when delete is enabled,
        // otherwise 220x42dp.
        if (mListBridge.enableDelete) {
            ViewUtils.measureExactly(mContentView, ViewUtils.dpToPxRounded(108), ViewUtils.dpToPxRounded(34));
        } else {
            ViewUtils.measureExactly(mContentView, ViewUtils.dpToPxRounded(220), ViewUtils.dpToPxRounded(42));
        }
        int parentHeight = 0 + mContentView.getMeasuredHeight() + mGap;
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutAt(mContentView, ViewUtils.dpToPxRounded(14), 0);
    }

    @Override
    public void setListBridge(ListBridge listBridge) {
        super.setListBridge(listBridge);

        // Only the first call creates the view, so a later bridge with a different enableDelete
        // keeps the first variant.
        if (mContentView == null) {
            if (mListBridge.enableDelete) {
                mContentView = new AudioPlayView(getContext(), 1);
            } else {
                mContentView = new AudioPlayView(getContext(), 0);
            }
            addView(mContentView);
        }

    }

    @Override
    public void setModel(ChatListItem model) {
        super.setModel(model);
        mDidStartClick = false;
        this.mModel = model;
        try {
            JSONObject jsonObject = new JSONObject(model.getData());
            mFireworksModel = new FireworksItem(jsonObject);
            if (mFireworksModel == null)
                return;

            String type = mFireworksModel.type;
            String src = mFireworksModel.source;

            // With a blank source the method returns before the view is given the new model or
            // enabled.
            if (ClickGuard.isBlank(src))
                return;

            mContentView.setModel(mFireworksModel);
            mContentView.setEnabled(true);

            // The script field is parsed as a JSON array waveform. If parsing fails, the error is
            // printed and setWaveform is not called.
            if (!StringUtils.isEmpty(mFireworksModel.script)) {
                try {
                    mContentView.setWaveform(new JSONArray(mFireworksModel.script));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                mContentView.setWaveform(null);
            }
            Logger.log("yyy_video", "setModel " + src);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewGroup getContent() {
        return mContentView;
    }

    @Override
    public void stop() {
        // Returns without action if setListBridge has not created the view yet.
        if (mContentView == null) {
            return;
        }
        mContentView.stop();
    }

    @Override
    public void play() {

    }

}
