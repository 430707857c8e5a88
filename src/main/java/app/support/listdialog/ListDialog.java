package app.support.listdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list to pick one item from, with a cancel button. Picking an item closes the dialog and
 * hands its position to the listener.
 */
public class ListDialog {

    public interface OnItemSelectListener {
        void onItemClick(int position);
    }

    public AlertDialog.Builder builder;
    public String[] items = new String[0];
    public OnItemSelectListener listener;

    public ListDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setCancelText(String text) {
        builder.setNegativeButton(text, null);
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onItemClick(which);
                }
            }
        });
        builder.show();
    }
}
