/*
 * An editable vote card that shows the vote's content, deadline, cover and a summary of single or
 * multiple choice and public or anonymous voting. The action button opens VoteEditEvent, and its
 * result replaces both the list item's payload and mVoteModel before the card is redrawn. Later
 * taps and redraws therefore use the edited vote. Tapping the card itself opens VoteView with the
 * extra true flag.
 */
package cn.fenbedex.fensib.group.combination.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.TimeUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.VoteView;
import cn.fenbedex.fensib.activity.vote.WaVoteModel;
import cn.fenbedex.fensib.activity.vote.VoteEditEvent;
import cn.fenbedex.fensib.chat.list.ChatListItem;

import unnamed.ViewClickListener;

public class WaGroupStreamCombinationVoteEditCard extends WaEditCard {

    protected WaVoteModel mVoteModel;

    public WaGroupStreamCombinationVoteEditCard( @NonNull Context context ) {
        super( context );

        mBgView.setImageResource( R.drawable.activity_vote_edit_bg );

        mActionBtn.setTextColor( 0xff117bfd );
        mActionBtn.setBackgroundResource( R.drawable.btn_green );
        mActionBtn.setOnClickListener( new ViewClickListener() {
            @Override public void onClickView( View v ) {
                AppUiManager.getInstance().showView(
                        new VoteEditEvent( getContext(), mVoteModel, true, new ValueResultCallback<WaVoteModel>() {
                            @Override public void onResult( WaVoteModel result ) {
                                ( (ChatListItem) mModel ).payload = result;
                                mVoteModel = result;
                                updateView();
                            }
                        } ) );
            }
        } );

        setOnClickListener( new OnClickListener() {
            @Override public void onClick( View v ) {
                VoteView voteView =
                        new VoteView( getContext(), mVoteModel.mContent, mVoteModel.mId, true );
                AppUiManager.getInstance().showView( voteView );
            }
        } );
    }

    @Override protected void onModelChanged( ChatListItem item ) {
        if ( item.getDataModel() instanceof WaVoteModel ) {
            mVoteModel = (WaVoteModel) item.getDataModel();
        } else {
            mVoteModel = null;
        }

        // A non-vote item stops here, before the base class would call updateView with a null
        // model.
        if ( mVoteModel == null )
            return;

        super.onModelChanged( item );
    }

    @Override protected void updateView() {
        mActivityTitleView.setTexts( mVoteModel.mContent,
                "截止时间： " + TimeUtils.formatDate( mVoteModel.mEndTime ) + " " + TimeUtils.formatTime( mVoteModel.mEndTime ) );

        loadCoverImg( mVoteModel.mCoverImg );

        // For example, a single-choice vote that is not anonymous reads "单选 (公开投票)".
        String desc = "";
        if ( mVoteModel.mIsSingle ) {
            desc += "单选";
        } else {
            desc += "多选";
        }
        if ( ! mVoteModel.mIsAnonymous ) {
            desc += " (公开投票)";
        } else {
            desc += " (匿名投票)";
        }
        mDescView.setText( desc );
    }
}
