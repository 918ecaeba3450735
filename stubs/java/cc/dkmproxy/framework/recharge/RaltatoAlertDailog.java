// Stand-in for the aggregator framework (host of the channel plug-in): the host's confirm dialog.
package cc.dkmproxy.framework.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class RaltatoAlertDailog extends AlertDialog {

    public interface GameDialogListener {
        void onclick();
    }

    private String okText = "OK";
    private String cancelText = "Cancel";
    private GameDialogListener listener;
    private boolean cancelButtonShow;

    public RaltatoAlertDailog(Context context) {
        super(context);
    }

    public void replaceResource(String title, String message, String ok, String cancel) {
        setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }
        okText = ok;
        cancelText = cancel;
    }

    public void setDialogListener(GameDialogListener listener) {
        this.listener = listener;
    }

    public void setCancelButtonShow(boolean show) {
        this.cancelButtonShow = show;
    }

    @Override
    public void show() {
        setButton(BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onclick();
                }
            }
        });
        if (cancelButtonShow) {
            setButton(BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            });
        }
        super.show();
    }
}
