package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.DTabSpec.DTabSpecActivity;
import com.ixbeto.DTabSpec.PersonActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The D tab as the main screen's tab "3" opens it, and the screens its rows start. */
public abstract class DTabBase extends AppTest {
    public DTabSpecActivity dtab(String account, String password) {
        login(account, password).getTabHost().setCurrentTabByTag("3");
        return Robolectric.buildActivity(DTabSpecActivity.class).setup().get();
    }

    public PersonActivity person(String account, String password) {
        DTabSpecActivity dtab = dtab(account, password);
        dtab.findViewById(R.id.iv_back_person).performClick();
        return open(dtab, PersonActivity.class).get();
    }

    /** Opens, as the system would, the screen that the activity started last, which must be of the type. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Presses a button (AlertDialog.BUTTON_...) of the dialog on screen. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }
}
