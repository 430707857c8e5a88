/*
 * Launches the activity that the package manager's launch intent names, not a fixed class, saves a
 * PNG of its window to target/start.png, then checks that the guide leads to login. The guide
 * pager must have three pages, and the enter button is reached on the last of them. NATIVE
 * graphics mode makes Robolectric draw real pixels, so the screenshot has content.
 */
package com.tianyou.jindu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.ixbeto.DTabSpec.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the launcher the manifest names, its screenshot in target/, and the guide leading to login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest extends AppTest {
    @Test
    public void guidePagesLeadToLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tianyou.jindu");
        // The launcher class is loaded by name; asSubclass throws ClassCastException if it is not
        // an Activity.
        Activity guide = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> true);
        View root = guide.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the window's root view.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The stream is closed by try-with-resources, and target/ is resolved from the working
        // directory, so it must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ViewPager pager = guide.findViewById(R.id.myViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // false jumps to the last page without a smooth scroll.
        pager.setCurrentItem(2, false);
        // The enter button lives on the last page, so its view may only exist once the pager has
        // built that page.
        waitFor(() -> guide.findViewById(R.id.btn_guidance_enter) != null);
        guide.findViewById(R.id.btn_guidance_enter).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
