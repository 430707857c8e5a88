/*
 * Shows a ListDialog with two items and a cancel text. It clicks the second item through
 * Robolectric's shadow of the latest AlertDialog and checks the index that reaches the select
 * listener. This relies on the dialog being shown as an AlertDialog.
 */
package app.support.listdialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    @Test
    public void pickedItemReachesTheListener() {
        // Starts at -1, so a listener that never fires cannot pass as index 0 or 1.
        final int[] picked = {-1};
        ListDialog dialog = new ListDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setCancelText("取消");
        dialog.setItems(new String[]{"男", "女"});
        dialog.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemClick(int position) {
                picked[0] = position;
            }
        });
        dialog.show();
        // Positions are zero-based, so item 1 is the second string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, picked[0]);
    }
}
