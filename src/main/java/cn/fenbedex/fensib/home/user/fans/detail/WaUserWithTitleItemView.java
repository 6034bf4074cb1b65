/*
 * A list row for one user: a circular avatar with a level badge on its bottom-right corner, a
 * nickname line preceded by optional title and gender icons with the activity score right-aligned,
 * and a signature line below. A SpacingLayout record holds each child's margins. onMeasure writes
 * the nickname's left offset into it, and onLayout reads that offset back, so a layout pass
 * depends on the measure pass before it. onModelChanged binds the fields and requests relayout,
 * and a click opens the user's fan group.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import unnamed.DiskCacheStrategy;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.WaApplication;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.home.user.fans.detail.member.MemberTitleView;
import cn.fenbedex.fensib.home.user.profile.ProfileApi;

import unnamed.CircleCropTransformation;
import unnamed.ClickGuard;
import unnamed.ImageLoadUtil;
import unnamed.SpacingLayout;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class WaUserWithTitleItemView extends WaBaseRecycleItem<WaUserInfoModel>
{

  private ImageView mAvatarView;
  private MemberTitleView mMemberTitleView;
  private TextView mNickNameView;

  private ImageView mGenderView;
  private ImageView mLevelView;

  // 活跃度
  private TextView mActiveScore;

  // 个性签名
  private TextView mDescView;

  // 头像大小
  private int mAvatarSize = ViewUtils.dpToPx(44);
  private int mOffSetX = ViewUtils.dpToPx(8);

  /**
   * Per-child margins, read by both onMeasure and onLayout; the nickname's left margin is
   * rewritten on each measure.
   */
  private SpacingLayout mPaddingRecord;



  public WaUserWithTitleItemView(@NonNull Context context, String titleText)
  {
    super(context);
    setBackgroundColor(0xFFFFFFFF);
    mPaddingRecord = new SpacingLayout();

    mAvatarView = new ImageView(context);
    addView(mAvatarView);
    mPaddingRecord.setTopMargin(mAvatarView, ViewUtils.dpToPx(16));
    mPaddingRecord.setBottomMargin(mAvatarView, ViewUtils.dpToPx(16));
    mPaddingRecord.setLeftMargin(mAvatarView, ViewUtils.dpToPx(16));
    mPaddingRecord.setRightMargin(mAvatarView, ViewUtils.dpToPx(8));

    mMemberTitleView = new MemberTitleView(context, titleText);
    addView(mMemberTitleView);
    mPaddingRecord.setRightMargin(mMemberTitleView, ViewUtils.dpToPx(2));

    mNickNameView = new TextView(context);
    mNickNameView.setTextSize(16.f);
    mNickNameView.setTextColor(0xFF424242);
    mNickNameView.setSingleLine();
    mNickNameView.setEllipsize(TextUtils.TruncateAt.END);
    addView(mNickNameView);

    mGenderView = new ImageView(context);
    addView(mGenderView);

    mLevelView = new ImageView(context);
    addView(mLevelView);
    mPaddingRecord.setRightMargin(mGenderView, ViewUtils.dpToPx(2));

    mActiveScore = new TextView(context);
    mActiveScore.setTextSize(12.0f);
    mActiveScore.setTextColor(0xFFA6A6A6);
    addView(mActiveScore);
    mPaddingRecord.setRightMargin(mActiveScore, ViewUtils.dpToPx(16));
    mPaddingRecord.setLeftMargin(mActiveScore, ViewUtils.dpToPx(8));

    mDescView = new TextView(context);
    mDescView.setTextSize(11f);
    mDescView.setSingleLine();
    mDescView.setEllipsize(TextUtils.TruncateAt.END);
    mDescView.setTextColor(0xFFA6A6A6);
    // The hint text shows whenever the signature is empty.
    mDescView.setHint("懒的写签名也是一种个性");
    addView(mDescView);

    setOnClickListener(new ViewClickListener()
    {
      @Override
      public void onViewClick(View view)
      {
        // A rapid repeat tap is dropped before the fan group is opened.
        if(ClickGuard.isFastClick())return;

        ProfileApi.openFansGroup(context, mModel.getUserId());
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int wantWidth = MeasureSpec.getSize(widthMeasureSpec);

    ViewUtils.measureExactly(mAvatarView, mAvatarSize, mAvatarSize);
    // Every row has the same height: the 44 dp avatar plus its 16 dp top and 16 dp bottom margins
    // gives 76 dp.
    int wantHeight = mAvatarSize + mPaddingRecord.getVerticalMargin(mAvatarView);

    // The nickname's width budget starts as the row width less the avatar and its 16 dp and 8 dp
    // margins, and the title, gender and score widths come off it. On a 360 dp row with no title
    // or gender and an 80 dp score, 360 - 68 - 104 leaves 188 dp.
    int remainderWidth = wantWidth - mAvatarSize - mPaddingRecord.getHorizontalMargin(mAvatarView);
    int xDirection = mPaddingRecord.getOuterWidth(mAvatarView);
    if(mMemberTitleView.getVisibility() == View.VISIBLE) {
      mMemberTitleView.measure(0, 0);
      int widthSpace = mPaddingRecord.getOuterWidth(mMemberTitleView);
      remainderWidth -= widthSpace;
      xDirection+=widthSpace;
    }

    if(mGenderView.getVisibility() == View.VISIBLE) {
      mGenderView.measure(0, 0);
      int widthSpace = mGenderView.getMeasuredWidth() + mPaddingRecord.getHorizontalMargin(mGenderView);
      remainderWidth -= widthSpace;
      xDirection+=widthSpace;
    }

    // The level badge is a fixed 18 dp square, whatever the bitmap's size.
    ViewUtils.measureExactly(mLevelView, ViewUtils.dpToPxRounded(18), ViewUtils.dpToPxRounded(18));

    //活跃度
    mActiveScore.measure(0, 0);
    int widthSpace = mActiveScore.getMeasuredWidth() + mPaddingRecord.getHorizontalMargin(mActiveScore);
    remainderWidth -= widthSpace;

    // AT_MOST lets a short name take only its own width, while a long one is cut with an ellipsis
    // at the budget.
    mNickNameView.measure(MeasureSpec.makeMeasureSpec(remainderWidth, MeasureSpec.AT_MOST), 0);
    // The nickname starts after the avatar, title and gender; onLayout places it at this stored
    // offset.
    mPaddingRecord.setLeftMargin(mNickNameView, xDirection);


    // The signature runs from after the avatar to 16 dp short of the right edge, and it is not
    // reduced by the icons or the score.
    int descMaxWidth = wantWidth - mAvatarSize - mPaddingRecord.getHorizontalMargin(mAvatarView) - ViewUtils.dpToPx(16);
    mDescView.measure(MeasureSpec.makeMeasureSpec(descMaxWidth, MeasureSpec.EXACTLY), 0);

    setMeasuredDimension(wantWidth, wantHeight);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    int avatarMargin = mPaddingRecord.getLeftMargin(mAvatarView);
    ViewUtils.alignVertically(mAvatarView, this, avatarMargin);

    int xDirection = mPaddingRecord.getOuterWidth(mAvatarView);
    // Centres the nickname, a 2 dp gap and the signature as one block: a 76 dp row with a 20 dp
    // name and a 14 dp signature gives 20, so the name sits at 20 and the signature at 76 - 20 -
    // 14 = 42.
    int paddingTop = (getMeasuredHeight() - mNickNameView.getMeasuredHeight() - ViewUtils.dpToPx(2) - mDescView.getMeasuredHeight()) / 2;
    ViewUtils.layoutAt(mDescView, xDirection, getMeasuredHeight() - paddingTop - mDescView.getMeasuredHeight());
    ViewUtils.layoutAt(mNickNameView, mPaddingRecord.getLeftMargin(mNickNameView), paddingTop);

    if(mMemberTitleView.getVisibility() == View.VISIBLE) {
      // The title and gender icons follow the avatar from left to right, each centred on the
      // nickname line, and advance x just as onMeasure did.
      ViewUtils.alignVertically(mMemberTitleView, mNickNameView, xDirection);
      xDirection+=mMemberTitleView.getMeasuredWidth() + mPaddingRecord.getHorizontalMargin(mMemberTitleView);
    }

    if(mGenderView.getVisibility() == View.VISIBLE)
      ViewUtils.alignVertically(mGenderView, mNickNameView, xDirection);


    // The badge's bottom-right corner lines up with the avatar's bottom-right corner.
    ViewUtils.layoutAt(mLevelView, mAvatarView.getRight() - mLevelView.getMeasuredWidth(), mAvatarView.getBottom() - mLevelView.getMeasuredHeight());
    if(mActiveScore.getVisibility() == View.VISIBLE) {
      ViewUtils.alignVertically(mActiveScore, mNickNameView, getMeasuredWidth() - mPaddingRecord.getRightMargin(mActiveScore) - mActiveScore.getMeasuredWidth());
    }

  }

  @Override
  protected void onModelChanged(WaUserInfoModel mModel)
  {
    this.mModel = mModel;
    mMemberTitleView.bindTitle(mModel.getTitle(), mModel.getUserId());

    // Visibility is reset first because rows are reused; gender 0 hides the icon, 1 shows the male
    // icon and 2 the female icon.
    mGenderView.setVisibility(View.VISIBLE);
    switch(mModel.getGender()) {
      case 0:
        mGenderView.setVisibility(View.GONE);
        break;
      case 1:
        mGenderView.setImageResource(R.drawable.profile_icon_male);
        break;
      case 2:
        mGenderView.setImageResource(R.drawable.profile_icon_female);
        break;
    }

    int level = mModel.getLevel();
    ApplicationInfo appInfo = getContext().getApplicationInfo();
    // The badge is found by drawable name in the app package: level 3 looks up "level3".
    int resId = getResources().getIdentifier("level" + level, "drawable", appInfo.packageName);
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
    mLevelView.setImageBitmap(bmp);

    mNickNameView.setText(mModel.getNickName());
    // Each text change requests layout, because the new widths change how the nickname's width
    // budget is split.
    mNickNameView.requestLayout();
    mActiveScore.setText("活跃度：" + mModel.getActiveScore());
    mActiveScore.requestLayout();
    mDescView.setText(mModel.getDesc());
    mDescView.requestLayout();
    updateAvatar(mModel.getAvatar());
  }

  @Override
  public void release()
  {
    super.release();
    // Clearing the avatar on release stops a reused row from keeping the previous user's image or
    // load.
    ImageLoadUtil.clearImage(mAvatarView);
  }

  private void updateAvatar(String avatarUrl) {
    // An empty URL clears any earlier image and shows the default avatar.
    if(TextUtils.isEmpty(avatarUrl)) {
      ImageLoadUtil.clearImage(mAvatarView);
      mAvatarView.setImageResource(R.drawable.wa_default_empty_avatar);
      return;
    }

    // When ClickGuard reports the context destroyed, no load is started and the current image
    // stays.
    if(ClickGuard.isContextDestroyed(getContext()))
      return;

    // While loading, the default avatar is shown; the result is cropped to a circle sized to
    // mAvatarSize.
    ImageLoader.with(getContext())
            .load(avatarUrl)
            .apply(
                    new RequestOptions()
                            .placeholder(R.drawable.wa_default_empty_avatar)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .transform(
                                    new CircleCropTransformation(WaApplication.appContext, mAvatarSize)
                            )
            )
            .into(mAvatarView);
  }
}
