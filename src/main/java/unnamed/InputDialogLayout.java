/*
 * Provides a confirm dialog whose content is a ShareTargetView. Pressing ok passes that view's
 * input text to the registered ShareTargetListener through onSubmit, after the base class has
 * closed the overlay. setDialogInterface hands the same listener to the content view, and show
 * wraps this layout in a new FloatingDialogContainer.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

/*
带输入内容的弹出框
 */
public class InputDialogLayout extends ConfirmDialogLayout {

    private ShareTargetView inputContent;
    private ShareTargetListener dialogInterface;

    public InputDialogLayout(@NonNull Context context) {
        super(context);

        inputContent = new ShareTargetView(context);
        setContentView(inputContent);

        addConfirmListener(new ViewClickListener() {
            @Override
            public void handleClick(View v) {
                // The listener is read at click time, so setDialogInterface may be called after
                // construction and still take effect.
                if (dialogInterface != null) {
                    dialogInterface.onSubmit(inputContent.getInputText()); //点击确定时执行
                }
            }
        });
    }

    public void setDialogInterface(ShareTargetListener dialogInterface) {
        this.dialogInterface = dialogInterface;
        inputContent.setDialogInterface(dialogInterface);
    }

    public ShareTargetView getDialogContent() {
        return inputContent;
    }

    public void show() {
        FloatingDialogContainer container = new FloatingDialogContainer(getContext());
        container.show(this); //整个页面的弹出
    }
}
