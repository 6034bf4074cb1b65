package unnamed;

import android.content.Context;

/**
 * A confirm dialog for an action: a message, a cancel button and the action button. In the
 * warning style (deleting, leaving, clearing) the action button is red.
 */
public class ActionDialog extends BaseDialog {

    private static final int NORMAL_COLOR = 0xff2b8cff;
    private static final int WARNING_COLOR = 0xfff04848;

    public ActionDialog(Context context) {
        super(context);
        setCancelable(true);
    }

    public ActionDialog setWarningStyle(boolean warning) {
        getActionButton().setTextColor(warning ? WARNING_COLOR : NORMAL_COLOR);
        return this;
    }

    @Override
    public ActionDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public ActionDialog withMessage(String message) {
        return setMessage(message);
    }
}
