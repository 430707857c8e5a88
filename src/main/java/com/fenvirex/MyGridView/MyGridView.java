/*
 * A GridView that measures to the full height of all its rows and never scrolls by itself.
 * Measuring uses the same huge AT_MOST height spec as the expandable list, so every item is laid
 * out at once. Touch dispatch drops drag moves so the grid cannot scroll. The setters at the end
 * only delegate to GridView.
 */
package com.fenvirex.MyGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry. With AT_MOST, the
		// grid reports the height of every row rather than clipping to the parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are reported as handled without being passed on, so neither the grid nor its
		// items see drags. Down and up still go through, so taps still reach items.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);

	}

	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);

	}

	public void setSelection(int position) {
		super.setSelection(position);

	}

	public void setSelector(int resId) {
		super.setSelector(resId);

	}

	public void setStretchMode(int stretchMode) {
		super.setStretchMode(stretchMode);

	}

	public void setVerticalSpacing(int verticalSpacing) {
		super.setVerticalSpacing(verticalSpacing);

	}

	public void setGravity(int gravity) {
		super.setGravity(gravity);

	}
}
