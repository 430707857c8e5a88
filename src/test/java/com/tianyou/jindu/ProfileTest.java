package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvirex.PullView.PullToRefreshBase;
import com.ixbeto.DTabSpec.DTabSpecActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the "my ..." screens of the D tab. */
public abstract class ProfileTest extends AppTest {
    /** Logs in and opens the D tab as TabMainActivity's tab "3" names it. */
    public DTabSpecActivity dTab(String account, String password) {
        Intent tab = shadowOf(shadowOf(login(account, password).getTabHost()).getSpecByTag("3")).getContentAsIntent();
        return Robolectric.buildActivity(DTabSpecActivity.class, tab).setup().get();
    }

    /** Clicks a row of the D tab and builds the screen it starts, which must be of the given class. */
    public <T extends Activity> T open(DTabSpecActivity dTab, int row, Class<T> screen) {
        return Robolectric.buildActivity(screen, starts(screen, () -> dTab.findViewById(row).performClick())).setup().get();
    }

    /** Runs a user's action and returns the intent of the screen (of the given class) that it started. */
    public static Intent starts(Class<?> screen, Runnable action) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Clicks a row of a list and returns the intent of the screen (of the given class) that it started. */
    public static Intent clickRow(AbsListView list, int row, Class<?> screen) {
        return starts(screen, () -> list.performItemClick(list.getAdapter().getView(row, null, list), row, 0));
    }

    /** Clicks a row of a list and returns the page URL ("date") of the screen (of the given class) that it started. */
    public static String openRow(AbsListView list, int row, Class<?> screen) {
        return clickRow(list, row, screen).getStringExtra("date");
    }

    /** The pull-to-refresh list (or grid) under a view. */
    public static PullToRefreshBase<?> pullView(View root) {
        PullToRefreshBase<?> pull = root.findViewById(R.id.pullToRefreshListView);
        return pull != null ? pull : root.findViewById(R.id.myGridView);
    }

    /** The list (or grid) under a view, once it shows at least the given number of rows. */
    public static AbsListView list(View root, int rows) {
        AbsListView list = pullView(root).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() >= rows);
        return list;
    }

    /** The text of a view in a row of the list. */
    public static String text(AbsListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Pulls the list under a view from its start or its end, as a user's drag does. */
    public static void pull(View root, boolean fromEnd) {
        PullToRefreshBase<?> pull = pullView(root);
        pull.currentMode = fromEnd ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START;
        pull.setRefreshing(false);
        waitFor(() -> !pull.isRefreshing());
    }

    /** Selects a tab of the screen's pager and returns the view of its fragment. */
    public static View tab(Activity screen, int index, String title) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(title, pager.getAdapter().getPageTitle(index));
        pager.setCurrentItem(index, false);
        waitFor(() -> true);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    /** Clicks a button of the dialog on screen. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitFor(() -> true);
    }
}
