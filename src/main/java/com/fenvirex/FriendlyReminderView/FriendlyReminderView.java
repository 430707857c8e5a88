/*
 * Shows a reminder bar with an icon and a message: hidden, spinning while loading, or showing a
 * failure or timeout image. Callers move it through states with setState or its wrappers and with
 * showLoading. A click while not loading restarts the spinner and passes the current state to the
 * OnStateListener. The state and loading fields are shared between those calls and the click
 * handler.
 */
package com.fenvirex.FriendlyReminderView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.R;

public class FriendlyReminderView extends RelativeLayout {
    public Context context;
    public ImageView icon;
    public TextView nameText;
    /**
     * 1 hides the view, 2 shows the failure image and 3 the timeout image; the view starts in
     * state 1.
     */
    public int state = 1;
    /**
     * True from showLoading until the next setState; while it is true, clicks are ignored.
     */
    public boolean loading = false;


    /*
     * 状态监听器
     * */
    public OnStateListener listener;

    public interface OnStateListener {
        void onStateChanged(int state);
    }

    //状态改变
    public final void setState(int state, String nameString) {
        this.state = state;
        this.loading = false;

        setVisibility(VISIBLE);

        //停止动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, 0);
        rotateAnimation.setDuration(0);
        // Starting a zero-degree, zero-length rotation replaces the infinite loading animation on
        // the icon, which stops the spin.
        icon.startAnimation(rotateAnimation);


        nameText.setText(nameString);
        // Any other state number keeps the view visible with whatever icon it already had.
        switch (state) {
            case 1: {
                setVisibility(GONE);
                break;
            }
            case 2: {
                icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.friendly_reminder_failure));
                break;
            }
            case 3: {
                icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.friendly_reminder_overtime));
                break;
            }
        }
    }

    //隐藏
    public void hide() {
        setState(1, "隐藏");
    }

    //加载中
    public final void showLoading() {
        this.loading = true;
        //开始动画
        RotateAnimation rotateAnimation = new RotateAnimation(0, 1800, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 1800 degrees over 5000 ms is five turns, one per second, pivoting on the icon's centre;
        // state and visibility are left as they were.
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(rotateAnimation);

        icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.friendly_reminder_load));
        nameText.setText("正在加载");
    }

    //加载失败
    public void setFriendlyReminderStateFailure(String nameString) {
        setState(2, nameString);
    }

    //网络超时
    public void setFriendlyReminderStateOvertime(String nameString) {
        setState(3, nameString);
    }


    //设置监听器,会触发onStateChanged(2)
    public void setOnListener(OnStateListener listener) {
        this.listener = listener;

        showLoading();
        // Fires with 2 whatever the current state is, so passing a null listener throws here.
        this.listener.onStateChanged(2);
    }

    public FriendlyReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        //获取根布局
        View root = LayoutInflater.from(context).inflate(R.layout.friendly_reminder, null);
        addView(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //获取控件
        icon = (ImageView) root.findViewById(R.id.icoImageview);
        nameText = (TextView) root.findViewById(R.id.nameTextView);

        //关闭焦点和可点击,让view自己决定
        root.setFocusable(false);
        // With the inflated root not clickable, taps fall through to this view's own click
        // listener below.
        root.setClickable(false);
        setClickable(true);

        //监听点击
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Otherwise the spinner starts and the listener gets the state from the last
                    // setState, normally 2 or 3, since state 1 hides the view.
                    if (!loading) {
                        showLoading();
                        listener.onStateChanged(state);
                    }
                } else {
                    Log.e("FriendlyReminderView", "未设置OnListener事件");
                }

            }
        });

    }
}
