/*
 * Builds the title bar entirely in code. The constructor adds a square tap area with a centred
 * icon at the left, a single-line white title centred over the whole bar, and a grey line along
 * the bottom. The setters then change the text, icon, click handling and colours of these public
 * child views.
 */
package com.fenvirex.LMTitleView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a coloured bar with a back icon area on the left, a centred title and a line along
 * the bottom.
 */
public class LMTitleView extends RelativeLayout {
    public RelativeLayout leftRelativeLayout;
    public ImageView leftImageView;
    public TextView titleTextView;
    public View titleLineView;

    public LMTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp converted to pixels: at density 2.0 this is 96px, which is both the bar's minimum
        // height and the side of the left tap area.
        int barHeight = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(barHeight);

        //左侧返回区域
        leftRelativeLayout = new RelativeLayout(context);
        leftImageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        leftRelativeLayout.addView(leftImageView, params);
        params = new LayoutParams(barHeight, barHeight);
        params.addRule(CENTER_VERTICAL);
        addView(leftRelativeLayout, params);

        //标题
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(18);
        titleTextView.setSingleLine(true);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(titleTextView, params);

        //底部分割线
        titleLineView = new View(context);
        titleLineView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        // Thickness is barHeight / 48, about one pixel per density unit: 2px at density 2.0. At
        // density 0.75 it is 36 / 48 = 0, so Math.max keeps it at 1px.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, barHeight / 48));
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(titleLineView, params);
    }

    public void setTitleName(String name) {
        titleTextView.setText(name);
    }

    //标题栏背景色, 如 "#D53C3E"
    public void setTitleRelativeLayoutColor(String color) {
        // Throws IllegalArgumentException if Color.parseColor does not understand the string.
        setBackgroundColor(Color.parseColor(color));
    }

    public void setLeftImageViewImage(int resId) {
        leftImageView.setImageResource(resId);
    }

    public void setLeftRelativeLayoutClick(View.OnClickListener listener) {
        leftRelativeLayout.setOnClickListener(listener);
    }

    public void setTitleLineViewColor(String color) {
        titleLineView.setBackgroundColor(Color.parseColor(color));
    }
}
