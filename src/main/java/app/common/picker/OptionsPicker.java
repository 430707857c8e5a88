/*
 * Builds, in code, a dialog with a title bar (cancel, title, submit) above three equally wide
 * wheels, styled from an OptionsPickerBuilder. setPicker loads up to three nested lists. A change
 * on any wheel calls fillFrom for the next level, which refills the later wheels from the current
 * indexes. Submit dismisses the dialog and reports the three current indexes to the builder's
 * listener; cancel only dismisses. setPicker writes into the wheels the constructor creates, so it
 * runs after build() and before show().
 */
package app.common.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.Pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of one to three linked wheels (for example province, city, county): turning a wheel
 * refills the wheels after it. The submit button hands the chosen indexes to the listener.
 */
public class OptionsPicker extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public OptionsPickerBuilder builder;
    public WheelView[] wheels = new WheelView[3];
    public TextView submitView, cancelView, titleView;
    /**
     * Starts as an empty list so the submit check works before setPicker; setPicker stores the
     * caller's list itself here.
     */
    public List<String> options1 = new ArrayList<>();
    /**
     * Null when fewer levels are used; setPicker then hides the matching wheel.
     */
    public List<? extends List<String>> options2;
    public List<? extends List<? extends List<String>>> options3;

    public OptionsPicker(OptionsPickerBuilder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp converted to pixels for the padding of all three title texts; for example, density
        // 3.0 gives 36 px.
        int padding = (int) (12 * density);

        //标题栏: 取消, 标题, 确定
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(builder.titleBgColor);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        cancelView = createText(context, builder.cancelText, builder.submitTextSize, builder.submitColor, padding);
        titleView = createText(context, builder.titleText, builder.titleSize, Color.BLACK, padding);
        titleView.setGravity(Gravity.CENTER);
        submitView = createText(context, builder.submitText, builder.submitTextSize, builder.submitColor, padding);
        titleBar.addView(cancelView);
        // The title gets zero width and weight 1, so it fills the space between cancel and submit
        // and its centred text sits in the middle of the bar.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submitView);

        LinearLayout wheelBar = new LinearLayout(context);
        wheelBar.setBackgroundColor(builder.bgColor);
        for (int i = 0; i < 3; i++) {
            final int level = i;
            wheels[i] = new WheelView(context);
            wheels[i].setCyclic(builder.cyclic[i]);
            wheels[i].setTextSize(builder.contentTextSize);
            wheels[i].setTextColorOut(builder.textColorOut);
            wheels[i].setTextColorCenter(builder.textColorCenter);
            wheels[i].setLineSpacing(builder.lineSpacing);
            wheels[i].setDividerType(builder.dividerType);
            wheels[i].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Changing wheel i refills from level i+1: wheel 0 refills wheels 1 and 2,
                    // wheel 1 refills wheel 2, and for wheel 2 fillFrom(3) changes nothing.
                    fillFrom(level + 1);
                }
            });
            wheelBar.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar);
        root.addView(wheelBar);
        setContentView(root);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the listener runs with the dialog already closed; the
                // indexes are read from the wheels at click time.
                dismiss();
                // Nothing to choose from yet: the picker just closes.
                if (!options1.isEmpty() && OptionsPicker.this.builder.listener != null) {
                    OptionsPicker.this.builder.listener.onOptionsSelect(wheels[0].getCurrentItem(),
                            wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), v);
                }
            }
        });

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // isDialog(false) shows the picker across the bottom of the screen, true in the middle.
        window.setGravity(builder.dialog ? Gravity.CENTER : Gravity.BOTTOM);
        // In dialog mode the width is 85% of the screen, e.g. a 1080 px screen gives 918 px;
        // bottom mode spans the full width; the height wraps the content.
        window.setLayout(builder.dialog ? (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85)
                : WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (!builder.decor) {
            // Clearing this flag removes the dimming of the screen behind the picker.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public final TextView createText(Context context, String text, int size, int color, int padding) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // TextView.setTextSize(float) uses sp units, so the default 17 means 17 sp.
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    //一级选项
    public void setPicker(List<String> options1) {
        setPicker(options1, null, null);
    }

    //三级联动选项: options2.get(i) 是 options1 第 i 项的下级, options3.get(i).get(j) 同理
    public void setPicker(List<String> options1, List<? extends List<String>> options2,
                          List<? extends List<? extends List<String>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        // Visibility is decided only by whether a list is null; an empty but non-null list leaves
        // its wheel visible.
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        // Each fill reads the wheel before it, so the order is strict: wheel 0 gets its items and
        // start index, fillFrom(1) loads wheel 1 for that index, wheel 1 is positioned, then
        // fillFrom(2) loads wheel 2. With the default selected {0,0,0} every wheel starts at its
        // first item.
        wheels[0].setItems(options1);
        wheels[0].setCurrentItem(builder.selected[0]);
        fillFrom(1);
        wheels[1].setCurrentItem(builder.selected[1]);
        fillFrom(2);
        wheels[2].setCurrentItem(builder.selected[2]);
    }

    //按前面滚轮的选择重新填充 level 及之后的滚轮
    public final void fillFrom(int level) {
        int i1 = wheels[0].getCurrentItem();
        int i2 = wheels[1].getCurrentItem();
        if (level <= 1) {
            wheels[1].setItems(options2 != null && i1 < options2.size() ? options2.get(i1) : null);
            // Wheel 1 just got a new list, so wheel 2 is filled as if wheel 1 sat at index 0.
            i2 = 0;
        }
        if (level <= 2) {
            // Any missing list or out-of-range index gives null items instead of an exception;
            // e.g. i1 = 2 with only two entries in options3.
            wheels[2].setItems(options3 != null && i1 < options3.size() && i2 < options3.get(i1).size()
                    ? options3.get(i1).get(i2) : null);
        }
    }

    public void show(boolean animate) {
        // Uses the platform's input-method window animation, or none for 0; it is set before
        // show() so it applies to this showing.
        getWindow().setWindowAnimations(animate ? android.R.style.Animation_InputMethod : 0);
        show();
    }

    public static class OptionsPickerBuilder {
        public Context context;
        public OnOptionsSelectListener listener;
        public String submitText = "确定", cancelText = "取消", titleText = "";
        public int submitTextSize = 17, contentTextSize = 18, titleSize = 18;
        public int textColorOut = Color.GRAY, textColorCenter = Color.BLACK, submitColor = Color.BLUE;
        public int bgColor = Color.WHITE, titleBgColor = Color.WHITE;
        /**
         * All wheels are non-cyclic and start at index 0 unless isCyclic or setSelectedIndexes
         * replaces these arrays.
         */
        public boolean[] cyclic = new boolean[3];
        public int[] selected = new int[3];
        /**
         * Defaults: picker at the bottom of the screen, with the background dimmed.
         */
        public boolean dialog = false, decor = true;
        public int lineSpacing = 12;
        public WheelView.DividerType dividerType = WheelView.DividerType.FILL;

        public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerBuilder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public OptionsPickerBuilder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public OptionsPickerBuilder setTitleText(String text) {
            titleText = text;
            return this;
        }

        //确定和取消按钮的文字大小(sp)
        public OptionsPickerBuilder setSubmitTextSize(int size) {
            submitTextSize = size;
            return this;
        }

        public OptionsPickerBuilder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public OptionsPickerBuilder setTextColorOut(int color) {
            textColorOut = color;
            return this;
        }

        public OptionsPickerBuilder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        //确定和取消按钮的文字颜色
        public OptionsPickerBuilder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public OptionsPickerBuilder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public OptionsPickerBuilder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public OptionsPickerBuilder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public OptionsPickerBuilder isCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
            return this;
        }

        //setPicker 之后各滚轮的初始位置
        public OptionsPickerBuilder setSelectedIndexes(int index1, int index2, int index3) {
            selected = new int[]{index1, index2, index3};
            return this;
        }

        //true: 屏幕中间的对话框; false: 屏幕底部
        public OptionsPickerBuilder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        //false: 背后不变暗
        public OptionsPickerBuilder setDecor(boolean decor) {
            this.decor = decor;
            return this;
        }

        //每项文字上下的间距(dp)
        public OptionsPickerBuilder setLineSpacing(int spacing) {
            lineSpacing = spacing;
            return this;
        }

        public OptionsPickerBuilder setDividerType(WheelView.DividerType type) {
            dividerType = type;
            return this;
        }

        /**
         * Each call makes a new picker that keeps this builder: the constructor reads the styling
         * once, while setPicker reads selected and submit reads listener later, so changes to
         * those two still take effect.
         */
        public OptionsPicker build() {
            return new OptionsPicker(this);
        }
    }
}
