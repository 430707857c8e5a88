/*
 * Collects status bar options and applies them to the activity's window in one step. with()
 * creates the object and the setters only store values. Nothing reaches the window until init()
 * runs, so options set after init() take effect only if init() is called again.
 */
package app.ui.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏设置: 先设置各项，再 init() 应用到窗口
 */
public class StatusBarConfig {
    private final Activity activity;
    private String color;
    private boolean darkFont, transparent, fullScreen, fitsSystemWindows;

    private StatusBarConfig(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarConfig with(Activity activity) {
        return new StatusBarConfig(activity);
    }

    public void setStatusBarColor(String color) {
        this.color = color;
    }

    public void setDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
    }

    public void init() {
        Window window = activity.getWindow();
        // Transparent wins over a colour: when both are set, the colour is ignored and the status
        // bar stays translucent.
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (color != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as "D53C3E" without its #.
            window.setStatusBarColor(Color.parseColor(color));
        }
        View decor = window.getDecorView();
        // The flags are rebuilt from scratch here, so this call replaces any system UI visibility
        // flags set on the decor view elsewhere.
        int flags = fullScreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        decor.setSystemUiVisibility(flags | (darkFont ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content != null) content.setFitsSystemWindows(fitsSystemWindows);
    }

    public void destroy() {
        // 设置只作用于窗口，没有需要释放的监听
    }
}
