/*
 * Wraps an AlertDialog.Builder that cannot be cancelled by the back key or an outside touch, so
 * pressing a button is the only way to close it. Callers set the message and buttons, then call
 * show(). Each button first dismisses the dialog and then passes the pressed button view to its
 * listener, if there is one.
 */
package app.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 消息对话框: 每个按钮先关闭对话框，再执行它的监听(可为 null)
 */
public class MessageDialog {
    private final AlertDialog.Builder builder;

    private MessageDialog(Context context) {
        builder = new AlertDialog.Builder(context).setCancelable(false);
    }

    public static MessageDialog create(Context context) {
        return new MessageDialog(context);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, onClick(listener));
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, onClick(listener));
    }

    public void show() {
        builder.show();
    }

    private static DialogInterface.OnClickListener onClick(final View.OnClickListener listener) {
        return (dialog, which) -> {
            dialog.dismiss();
            // The button is looked up by the which value the dialog reports, so the listener gets
            // the actual positive or negative button view; with a null listener the press only
            // dismisses.
            if (listener != null) listener.onClick(((AlertDialog) dialog).getButton(which));
        };
    }
}
