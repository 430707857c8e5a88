package com.tianyou.jindu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.DTabSpec.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Runs the app under Robolectric against the stand-in backend of stubs/ on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();

    /**
     * The lists load through AsyncTasks, which run one after another and first wait a second, a
     * wait that an interrupt ends (as their code allows): here they run unwaited, in a queue of
     * the test's own that ends with it, so that no load answers in another test.
     */
    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        LMApplication.baseUrl = backend.url();
        // FileProvider keeps the folders of its first use, and each test has its own external storage
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ShadowPausedAsyncTask.overrideExecutor(task -> tasks.execute(() -> {
            Thread.currentThread().interrupt();
            task.run();
            Thread.interrupted();
        }));
    }

    @After
    public void stopBackend() throws Exception {
        tasks.shutdownNow();
        tasks.awaitTermination(5, TimeUnit.SECONDS);
        backend.stop();
    }

    /**
     * Logs in through the login screen and opens the main screen that it starts; with the flag
     * that a forced return to login carries, so that a saved session does not sign in as well.
     */
    public TabMainActivity login(String account, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(TabMainActivity.class, main).setup().get();
    }

    /** Runs the main looper until the condition holds: requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the backend has been asked, then long enough for its answer to be handled. */
    public static void settle(BooleanSupplier asked) {
        waitFor(asked);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Whether a key pressed on the screen reaches the view that has the focus. */
    public static boolean keyReachesFocus(Activity screen) {
        View focused = new View(screen);
        focused.setFocusable(true);
        boolean[] reached = {false};
        focused.setOnKeyListener((view, code, event) -> reached[0] = true);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(focused, 10, 10);
        waitFor(focused::isLaidOut);
        focused.requestFocus();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return reached[0];
    }

    /** The message of the dialog on screen, or null (a progress dialog is not one). */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) {
            return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        }
        return null;
    }
}
