/*
 * Keeps one float, scrollY, as the wheel's position. onTouchEvent moves it by the drag distance,
 * onDraw places each item relative to it, and setCurrentItem snaps it to selectedIndex times the
 * item height. Item height comes from the text size and spacing, so changing either alters both
 * the measured height and where items are drawn.
 */
package com.fenvirex.Pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items. Dragging turns it, and on release it settles on the item nearest the
 * centre; a tap on an item above or below the centre turns it there. The centre item is the
 * selected one, drawn between two divider lines.
 */
public class WheelView extends View {

    //分割线类型: FILL 横跨整个滚轮
    public enum DividerType {
        FILL
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public static final int VISIBLE_ITEMS = 7;

    public List<String> items = new ArrayList<>();
    public int selectedIndex = 0;
    public float scrollY = 0;           // selectedIndex * itemHeight when at rest
    public float downY, lastY;
    public boolean cyclic = false;
    public DividerType dividerType = DividerType.FILL;
    public int textColorOut = Color.GRAY;
    public int textColorCenter = Color.BLACK;
    public int lineSpacing = 12;        // dp above and below each item's text
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnItemSelectedListener listener;

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        // Clamps into 0..size-1, so an index out of range picks the first or last item, and an
        // empty list gives 0. For example, index 9 with 5 items selects 4.
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        scrollY = selectedIndex * getItemHeight();
        invalidate();
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
    }

    public void setTextSize(int sp) {
        paint.setTextSize(sp * getResources().getDisplayMetrics().scaledDensity);
        requestLayout();
    }

    public void setLineSpacing(int dp) {
        lineSpacing = dp;
        requestLayout();
    }

    public float getItemHeight() {
        // Text size in pixels plus lineSpacing dp above and below. With 18sp at scaled density 2
        // that is 36px, plus 2 * 12 * 2 = 48px, giving 84px.
        return paint.getTextSize() + 2 * lineSpacing * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (getItemHeight() * VISIBLE_ITEMS));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // Starts one row above the top visible row, and the loop covers ten rows, so partly
        // visible rows at both edges are drawn. For example, with scrollY 250 and itemHeight 84,
        // floor(2.97) = 2 and first = 2 - 3 - 1 = -2, so rows -2 to 7 are drawn.
        int first = (int) Math.floor(scrollY / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int k = first; k <= first + VISIBLE_ITEMS + 2 && !items.isEmpty(); k++) {
            if (!cyclic && (k < 0 || k >= items.size())) {
                continue;
            }
            float y = centerY + k * itemHeight - scrollY;
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            // floorMod wraps negative or large k into range for a cyclic wheel, so k = -1 with 5
            // items draws item 4. The ascent/descent shift centres the text vertically on y.
            canvas.drawText(items.get(Math.floorMod(k, items.size())), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollY -= event.getY() - lastY;
                lastY = event.getY();
                if (!cyclic) {
                    // Without cycling, a drag stops at the first and last items. With cycling,
                    // scrollY may go negative or grow without bound.
                    scrollY = Math.max(0, Math.min(scrollY, (items.size() - 1) * itemHeight));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (items.isEmpty()) {
                    break;
                }
                // Movement of under a quarter item between down and up counts as a tap. The tap's
                // distance from the centre, rounded to whole items, is then added to scrollY.
                if (Math.abs(event.getY() - downY) < itemHeight / 4) {
                    // A tap: turn to the item that was tapped.
                    scrollY += Math.round((event.getY() - getHeight() / 2f) / itemHeight) * itemHeight;
                }
                int index = Math.round(scrollY / itemHeight);
                int old = selectedIndex;
                // A cyclic wheel wraps the rounded index, so -2 with 5 items selects 3.
                // setCurrentItem also snaps scrollY back onto the chosen item.
                setCurrentItem(cyclic ? Math.floorMod(index, items.size()) : index);
                // The listener fires only when the selection changed, not on every release.
                if (selectedIndex != old && listener != null) {
                    listener.onItemSelected(selectedIndex);
                }
                break;
        }
        return true;
    }
}
