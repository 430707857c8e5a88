/*
 * Counts down on a button. Once started, the button is disabled and shows the remaining seconds
 * plus a suffix. When the count ends, it is enabled again and shows its original text. A Timer
 * posts a tick each second to a Handler, which does all text and state updates. saveState and
 * restoreCountdown carry the remaining time across a pause through the shared
 * LMApplication.timestamps map.
 */
package com.fenvirex.TimeButton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.fenvirex.LMApplication.LMApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可以计时的按钮
 */
public class TimeButton extends Button {

	/**
	 * Full countdown length that initTimer copies into leftMillis; 60000 gives a 60-second count.
	 */
	public long durationMillis = 60000;    // 倒计时的时间总数
    public long leftMillis;    // 剩余时间
    public String suffix = "秒后重新获取";    // 默认的后缀
    public Timer timer;
    public TimerTask timerTask;    // 底层计时器
    /**
     * Text the button had when constructed, put back when the countdown ends.
     */
    public String originalText;   //记录原始的文本内容资源

    public TimeButton(Context context) {
        super(context);
        originalText = getText().toString();
	}

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalText = getText().toString();
    }

    /**
     * 恢复倒计时
     */
    public void restoreCountdown(Bundle savedInstanceState){
    	if (LMApplication.timestamps == null){
    		return;
    	}
    	if (LMApplication.timestamps.size() <= 0){
    		return;
    	}
    	 	// Time elapsed since saving minus the time that was left. For example, 30000 ms left
    	 	// saved 10000 ms ago gives -20000, so 20 seconds remain; a positive value means the
    	 	// count already ran out.
    	 	long overrun = System.currentTimeMillis() - LMApplication.timestamps.get("ctime") - LMApplication.timestamps.get("time");
            // Cleared before the check, so a saved state is used at most once.
            LMApplication.timestamps.clear();
            if (overrun > 0)
                return;
            // initTimer resets leftMillis to the full duration, so the remaining time must be
            // assigned after it.
            initTimer();
            leftMillis = Math.abs(overrun);
            timer.schedule(timerTask, 0, 1000);
            setText(leftMillis / 1000 + suffix);
            //置按钮为不可用
            setEnabled(false);
    }

    @SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows the value before decrementing: from 60000 the texts run 60 down to 0, and the
            // tick that shows 0 drops leftMillis to -1000, which ends the count.
            setText(leftMillis / 1000 + suffix);
            leftMillis -= 1000;
            Log.e("TimeButton", getText().toString());
            // 倒计时结束
            if (leftMillis < 0) {
                setEnabled(true);
                setText(originalText);
                // 停止计时器
                stopTimer();
            }
        }
    };

    /**
     * 初始化定时器
     */
    public final void initTimer() {
        leftMillis = durationMillis;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * 停止定时器
     */
    public final void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * 保存计时状态及数据
     */
    public void saveState(){
        if (LMApplication.timestamps == null){
            LMApplication.timestamps = new HashMap<>();
        }

        LMApplication.timestamps.put("time", leftMillis);
        LMApplication.timestamps.put("ctime", System.currentTimeMillis());

        stopTimer();
    }
    /**
     * 开始计时
     */
    public void startCountdown(){
    	initTimer();
        setText(leftMillis / 1000 + suffix);
        setEnabled(false); //置按钮为不可用
        timer.schedule(timerTask, 0, 1000);
    }

	
}
