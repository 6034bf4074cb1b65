/*
 * Lays out a top bar with a back icon centred in a square container on the left and an optional
 * view on the right, both centred vertically in the space below a topOffset band. The bar's height
 * comes only from the back container plus vertical padding and topOffset; the right view is
 * measured but does not change the height.
 */
package unnamed;

public class TopBarView extends android.widget.FrameLayout
{
    class BackButtonContainer extends android.widget.FrameLayout
    {
        TopBarView owner;

        private int iconSize;
        private int iconPadding;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {

            // The container is always an iconSize square whatever the parent asks; the icon is
            // measured with iconSize minus iconPadding on each side as both dimensions.
            setMeasuredDimension(iconSize, iconSize);
            ViewUtils.measureExactly(owner.backIcon, iconSize - 2 * iconPadding, iconSize - 2 * iconPadding);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            // Centres the icon. With iconSize 48 and iconPadding 12, the icon is 24 square and
            // sits 12 in from each edge.
            ViewUtils.layoutAt(owner.backIcon, (getMeasuredWidth() - owner.backIcon.getMeasuredWidth()) / 2, (getMeasuredHeight() - owner.backIcon.getMeasuredHeight()) / 2);
        }

        protected BackButtonContainer()
        {
            super(null);
            owner = TopBarView.this;
        }
    }

    private BackButtonContainer backContainer;
    private android.widget.ImageView backIcon;

    private android.view.View rightView;

    private int verticalPadding;
    private int backMargin;

    private int topOffset;

    public void setRightView(android.view.View rightView)
    {
        // Each call adds the view as a child, and rightView keeps only the latest one for
        // measuring and placement.
        this.rightView = rightView ;
        addView(rightView);
    }


    public void setBackResId(int resId)
    {
        backIcon.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

        // The container ignores its spec and reports iconSize, so the bar's height is iconSize + 2
        // * verticalPadding + topOffset.
        backContainer.measure(0, 0);

        int height = backContainer.getMeasuredHeight() + 2 * verticalPadding + topOffset;


        if (rightView != null)
        {
            rightView.measure(widthMeasureSpec, heightMeasureSpec);

        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {

        // The top is (topOffset + H - h) / 2, which centres the container in the part below
        // topOffset. With iconSize 48, verticalPadding 8 and topOffset 24, H is 88 and the top is
        // 32, which equals topOffset plus verticalPadding.
        ViewUtils.layoutAt(backContainer, backMargin, (topOffset + getMeasuredHeight() - backContainer.getMeasuredHeight()) / 2);


        if (rightView != null)
        {
            // The right view mirrors the back button: it sits backMargin from the right edge and
            // is centred the same way.
            int rightX = getMeasuredWidth() - backMargin - rightView.getMeasuredWidth();
            ViewUtils.layoutAt(rightView, rightX, (topOffset + getMeasuredHeight() - rightView.getMeasuredHeight()) / 2);
        }

    }

    protected TopBarView()
    {
        super(null);
        backIcon = new android.widget.ImageView(getContext());
        backContainer = new BackButtonContainer();
        backContainer.addView(backIcon);
        addView(backContainer);
    }
}
