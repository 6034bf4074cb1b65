/*
 * Fills WaPublishedCard's shared layout from a published WaVoteModel in a group stream and routes
 * taps to the vote detail view. onModelChanged keeps the model only when the item carries a
 * WaVoteModel; otherwise it returns before the base class calls updateView. A tap first passes the
 * rapid and disabled click guards, then the session and login checks. It then either opens the
 * detail view at once or first checks group membership asynchronously, offering the join flow to
 * non-members.
 */
package cn.fenbedex.fensib.group.combination.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.ExceptionCallback;
import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.TimeUtils;
import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.VoteView;
import cn.fenbedex.fensib.activity.vote.WaVoteModel;
import cn.fenbedex.fensib.chat.list.ChatListItem;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;

import unnamed.ClickGuard;
import unnamed.UserManager;
import unnamed.ViewUtils;

public class WaGroupStreamCombinationVoteCard extends WaPublishedCard {

    /**
     * Set in onModelChanged, and null when the item holds another model type.
     */
    protected WaVoteModel mVoteModel;

    public WaGroupStreamCombinationVoteCard( @NonNull Context context ) {
        super( context );

        setBackgroundColor( Color.WHITE );

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius( ViewUtils.dpToPx( 4 ) );
        drawable.setColor( Color.WHITE );
        drawable.setStroke( ViewUtils.dpToPx( 1 ), 0xffe5e5e5 );
        mBgView.setBackground( drawable );
        // The background and the action button share this handler, and onClick treats them the
        // same.
        mBgView.setOnClickListener( this );

        mActionBtn.setBackgroundResource( R.drawable.btn_red_round_8 );
        mActionBtn.setDecorationRes( R.drawable.icon_vote );
        mActionBtn.setOnClickListener( this );
        mActionBtn.setExcitationTextColor( 0xff0a285b );

        mIconView.setImageResource( R.drawable.icon_vote_grey );

        // Used by loadImage as the cover when the vote has no cover URL.
        setBgResId( R.drawable.vote_default_image );
    }

    @Override protected void onModelChanged( ChatListItem item ) {
        if ( item.getDataModel() instanceof WaVoteModel ) {
            mVoteModel = (WaVoteModel) item.getDataModel();
        } else {
            mVoteModel = null;
        }

        // Returning before super means updateView is skipped for a non-vote item, so the views
        // keep their previous contents.
        if ( mVoteModel == null )
            return;

        super.onModelChanged( item );
    }

    private void enterDetailView() {
        // Called from the direct-open branch, after a positive membership check and after a
        // successful join.
        VoteView voteView = new VoteView( getContext(), mVoteModel.mContent, mVoteModel.mId );
        AppUiManager.getInstance().showView( voteView );
    }

    @Override protected void updateView() {
        mActivityTitleView.setTexts( mVoteModel.mContent,
                "截止时间： " + TimeUtils.formatDate( mVoteModel.mEndTime ) + " " + TimeUtils.formatTime( mVoteModel.mEndTime ) );

        loadImage( mVoteModel.mCoverImg );

        // No participants gives an invitation text; otherwise the count is prefixed, for example 3
        // gives "3位用户已参与".
        if ( mVoteModel.mUsers.size() == 0 ) {
            mDescView.setText( "还没有人投票，快来参与吧～" );
        } else {
            mDescView.setText( mVoteModel.mUsers.size() + "位用户已参与" );
        }
        // The end time is compared in milliseconds with the device clock. A future end gets the
        // ongoing tag and the vote label; otherwise it gets the finished tag and the results
        // label.
        if ( mVoteModel.mEndTime > System.currentTimeMillis() ) {
            mActivityTitleView.setTagRes( R.drawable.activity_tag_ongoing );
            mActionBtn.setText( "立即投票" );
        } else {
            mActionBtn.setText( "查看投票结果" );
            mActivityTitleView.setTagRes( R.drawable.activity_tag_finished );
        }

        // Only "game" activities show the reward badge and the corner tag. An mAward of zero or
        // less shows the badge's fallback prompt without the coin.
        if ( "game".equals( mVoteModel.mActivityType ) ) {
            mActionBtn.setHasExcitation( true );
            mActionBtn.setExcitationNum( mVoteModel.mAward );
            mTag.setVisibility( VISIBLE );
            mTag.setBackgroundResource( R.drawable.activity_tag_vote );
        } else {
            mTag.setVisibility( GONE );
            mActionBtn.setHasExcitation( false );
        }
    }

    @Override public void onClick( View v ) {
        if ( ClickGuard.isRapid() )
            return;

        if ( ClickGuard.isDisabled( getContext() ) )
            return;

        if ( v == mActionBtn || v == mBgView ) {

            // The session check comes first: with no session the user gets the login prompt, and
            // with a session that is not logged in the user gets the account page.
            if ( ! UserManager.getInstance().hasSession() ) {
                UserManager.getInstance().promptLogin();
                return;
            }
            if ( ! UserManager.getInstance().isLoggedIn() ) {
                UserManager.getInstance().openAccountPage();
                return;
            }

            // Visible votes and votes with status 4 open without a membership check.
            if ( mVoteModel.mIsVisible || mVoteModel.mStatus == 4 ) {
                enterDetailView();
            } else {
                // Otherwise the vote opens only for members of its group
                FansGroupManager.checkMemberStatus( mVoteModel.mGroup, AppConfig.getUid(),
                        new ValueResultCallback<Boolean>() {
                            @Override public void onResult( Boolean result ) {
                                String prompt = null;

                                // A null result is treated as a network failure and only a toast
                                // is shown.
                                if ( result == null ) {
                                    prompt = "网络错误，请稍后重试";

                                } else {
                                    if ( result ) {
                                        enterDetailView();

                                    } else {
                                        prompt = "请先加入该圈子";
                                        // A non-member sees a toast and the join flow. Its
                                        // completion callback records the join and opens the vote
                                        // only when e is null.
                                        FansGroupManager.enterGroupForResult( getContext(), mVoteModel.mGroup, new ExceptionCallback() {
                                            @Override public void onComplete( Exception e ) {
                                                if ( e != null )
                                                    return;
                                                FansGroupManager.getInstance().dispatchToCurrentPage( mVoteModel.mGroup );
                                                enterDetailView();
                                            }
                                        }, "加入该圈子就可以投票了~" );
                                    }
                                }

                                // For a non-member this toast shows together with the join flow
                                // started above.
                                if ( prompt != null )
                                    AppUiManager.getInstance().showStatusToast( prompt );
                            }
                        } );
                // The membership result arrives later, so this return keeps super.onClick from
                // running for the tap.
                return;
            }
        }

        // Reached for other views, and also after enterDetailView in the direct-open branch, which
        // does not return.
        super.onClick( v );
    }
}
