/*
 * Checks the guest home, LoginYKNewActivity, with its five tabs, and the older LoginYKActivity
 * guest page. Each list test seeds backend tables with more, builds the home, then runs checkList
 * per tab. checkList loads the first page, pages on, comes back to the first page, and returns the
 * intent that tapping row 0 starts. assertOpens compares that intent's target class and its "date"
 * extra with the URL the row should open. The logout test reaches the home from PersonActivity
 * after the exit dialog is confirmed.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewNewActivity;
import com.ixbeto.DTabSpec.LoginActivity;
import com.ixbeto.DTabSpec.LoginYKActivity;
import com.ixbeto.DTabSpec.LoginYKNewActivity;
import com.ixbeto.DTabSpec.PersonActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The guest home and its five lists, and the older guest page. */
public class GuestHomeTest extends AppTest {
    /** Adds n copies of a row, each with its own value of the id field. */
    void more(String table, String idField, int n, JSONObject row) throws Exception {
        // Each copy is parsed again from row's JSON text, so putting the id never changes row or
        // an earlier copy; n = 30 gives ids x0 up to x29.
        for (int i = 0; i < n; i++) backend.add(table, new JSONObject(row.toString()).put(idField, "x" + i));
    }

    /**
     * Shows a tab of the guest home and checks its list: the first page, the next page from a pull at the end,
     * the first page again from a pull at the top, and the page a tap on the first row opens.
     */
    static Intent checkList(LoginYKNewActivity home, int tab, int firstPage, int paged) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The tab is selected before its fragment's view is looked up, and the wait after it lets
        // pending work run.
        pager.setCurrentItem(tab);
        waitFor(() -> true);
        View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // Some tabs hold a list and others a grid, so whichever of the two ids is present is used.
        PullToRefreshBase<?> list = root.findViewById(R.id.pullToRefreshListView) != null
                ? root.findViewById(R.id.pullToRefreshListView) : root.findViewById(R.id.pullToRefreshGridView);
        AbsListView rows = list.getRefreshableView();
        // Nothing is pulled until the first page has loaded and the refresh has ended, so counts
        // below are not read mid-load.
        waitFor(() -> rows.getAdapter().getCount() == firstPage && !list.isRefreshing());
        // With the mode set to pull from the end, the refresh started next asks for the following
        // page, so the count grows to paged.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list.setRefreshing(false);
        waitFor(() -> rows.getAdapter().getCount() == paged && !list.isRefreshing());
        // A second refresh is expected to bring the rows back to firstPage, as a pull at the top
        // would.
        list.setRefreshing(false);
        waitFor(() -> rows.getAdapter().getCount() == firstPage && !list.isRefreshing());
        // Row 0 is tapped with a view the adapter builds, and the started intent is what the
        // caller checks.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    static void assertOpens(Intent page, Class<?> screen, String url) {
        // The target screen is checked by class name and the page it shows by its "date" extra.
        assertEquals(screen.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("date"));
    }

    @Test
    public void loggingOutLeadsToTheGuestHomeWhoseLoginLinkOpensLogin() {
        login("sg001", "Sg@12345");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        TextView name = person.findViewById(R.id.tv_person_nickName);
        // The profile name must have loaded before the exit is tapped.
        waitFor(() -> "王社工".contentEquals(name.getText()));
        person.findViewById(R.id.exitLoginRelativeLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The home is built from the intent the profile screen started on logout.
        LoginYKNewActivity home = Robolectric.buildActivity(LoginYKNewActivity.class,
                shadowOf(person).getNextStartedActivity()).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals("戒毒学员教育", pager.getAdapter().getPageTitle(0));
        // The back icon opens LoginActivity and finishes the home.
        home.findViewById(R.id.iv_back_person).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void educationAndNewsListsLoadPageRefreshAndOpenTheirPages() throws Exception {
        // Seeds 30 plan resources, then 30 Chinese and 30 English jdxs rows.
        more("resources", "resourceId", 30, new JSONObject().put("resourceName", "教案").put("resType", "plan")
                .put("scope", "jdsg").put("imgUrl", "").put("uploadTime", 1716000000000L));
        more("jdxs", "id", 30, new JSONObject().put("lang", "cn").put("title", "资讯").put("timeStr", "2024-05-01").put("time", 1716000000000L));
        more("jdxs", "id", 30, new JSONObject().put("lang", "en").put("title", "News").put("timeStr", "2024-05-01").put("time", 1716000000000L));
        LoginYKNewActivity home = Robolectric.buildActivity(LoginYKNewActivity.class).setup().get();
        // Paging adds one row past the 30 seeded, and row 0 opens r3, an id the backend already
        // holds rather than a seeded x id; with no uid the userId parameter is empty.
        Intent page = checkList(home, 0, 30, 31);
        assertOpens(page, AWebViewActivity.class, backend.url() + "infoAPP/ziyuan.html?userId=&resourceId=r3");
        assertOpens(checkList(home, 1, 30, 32), AWebViewActivity.class, backend.url() + "infoAPP/viewJdxs.html?jdxsId=j1");
        page = checkList(home, 2, 30, 32);
        assertOpens(page, AWebViewActivity.class, backend.url() + "infoAPP/viewJdxs.html?jdxsId=j3");
        // Opening that intent loads the same URL into the web view.
        AWebViewActivity news = Robolectric.buildActivity(AWebViewActivity.class, page).setup().get();
        assertEquals(backend.url() + "infoAPP/viewJdxs.html?jdxsId=j3", shadowOf(news.webView).getLastLoadedUrl());
    }

    @Test
    public void publicCourseAndExpertListsLoadPageRefreshAndOpenTheirPages() throws Exception {
        more("resources", "resourceId", 30, new JSONObject().put("resourceName", "公共课").put("resType", "publicCourse")
                .put("scope", "public").put("imgUrl", "").put("uploadTime", 1800000000000L));
        more("users", "id", 30, new JSONObject().put("userType", "4").put("userName", "专家").put("picImg", ""));
        LoginYKNewActivity home = Robolectric.buildActivity(LoginYKNewActivity.class).setup().get();
        // uploadTime is removed from x29 after the home is built, and the public course list still
        // loads and pages.
        backend.find("resources", "resourceId", "x29").remove("uploadTime");
        assertOpens(checkList(home, 3, 30, 31), CWebViewActivity.class,
                backend.url() + "infoAPP/ziyuan.html?userId=2019649100&resourceId=x0");
        LMApplication.setUid("1001");
        // After setUid, the same row carries that uid instead.
        assertOpens(checkList(home, 3, 30, 31), CWebViewActivity.class,
                backend.url() + "infoAPP/ziyuan.html?userId=1001&resourceId=x0");
        // The uid is cleared again so the expert URL below has an empty userId.
        LMApplication.setUid("");
        Intent expert = checkList(home, 4, 30, 32);
        // The expert row opens id 1004, a user the backend already holds, not one of the seeded x
        // users.
        assertOpens(expert, CWebViewNewActivity.class, backend.url() + "infoAPP/zj_info.html?id=1004&userId=");
    }

    @Test
    public void olderGuestPageShowsThePortalAndLeadsToLogin() {
        // The "date" extra names another page, yet main.html from the backend is what loads.
        LoginYKActivity page = Robolectric.buildActivity(LoginYKActivity.class,
                new Intent().putExtra("date", "http://127.0.0.1/other.html")).setup().get();
        WebView web = page.findViewById(R.id.atab_webview);
        assertEquals(backend.url() + "infoAPP/main.html", shadowOf(web).getLastLoadedUrl());
        // The web view refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        page.findViewById(R.id.iv_back_person).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
