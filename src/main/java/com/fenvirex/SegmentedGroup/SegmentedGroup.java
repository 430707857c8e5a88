/*
 * A RadioGroup that restyles its child buttons as segments of one joined control. updateChildren
 * runs after inflation and on setTintColor. For each child it calls styleButton, which builds a
 * text-colour state list and a checked/unchecked background from two GradientDrawable resources.
 * It also pulls every child but the last back by the stroke width so neighbouring borders overlap
 * into one line. SegmentCorners picks each segment's corner radii from the child's position and
 * the group's orientation, caching the last count/index pair it computed. Children must be Buttons
 * and both drawables GradientDrawables, or the casts throw ClassCastException.
 */
package com.fenvirex.SegmentedGroup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.tianyou.jindu.R;

public class SegmentedGroup extends RadioGroup {

	public Resources resources;
	public int strokeWidth;
	public int tintColor;
	public int checkedTextColor = Color.WHITE;

	public Float cornerRadius;

	/**
	 * Built in the constructor after cornerRadius is read, because its radius arrays are filled
	 * from that value once.
	 */
	public SegmentCorners corners;

	public SegmentedGroup(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
		resources = getResources();
		tintColor = resources.getColor(R.color.radio_button_selected_color);
		strokeWidth = (int) (getResources()
				.getDimension(R.dimen.radio_button_stroke_border));
		cornerRadius = getResources().getDimension(
				R.dimen.radio_button_conner_radius);
		readAttributes(pAttrs);
		// Must come after cornerRadius is set; the SegmentCorners arrays copy the radius at
		// construction and are not rebuilt later.
		corners = new SegmentCorners(cornerRadius);
	}

	// no custom attributes are read
	public final void readAttributes(final AttributeSet pAttrs) {
	}

	public void setTintColor(final int pTintColor) {
		tintColor = pTintColor;
		updateChildren();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		updateChildren();
	}

	public void updateChildren() {
		final int count = super.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			styleButton(child);
			// The last child keeps its params. Every other child gets a negative right margin
			// (horizontal) or bottom margin (vertical) equal to strokeWidth, so its border
			// overlaps the next one's; strokeWidth 2 gives a margin of -2.
			if (i != count - 1) {
				final RadioGroup.LayoutParams old = (RadioGroup.LayoutParams) child
						.getLayoutParams();
				// Only width, height and weight are copied from the old params; any other fields
				// of the old params are not carried over.
				final RadioGroup.LayoutParams newParams = new RadioGroup.LayoutParams(
						old.width, old.height, old.weight);
				if (getOrientation() == LinearLayout.HORIZONTAL) {
					newParams.setMargins(0, 0, -strokeWidth, 0);
				} else {
					newParams.setMargins(0, 0, 0, -strokeWidth);
				}
				child.setLayoutParams(newParams);
			}
		}
	}

	public final void styleButton(final View pButton) {
		// drawableRes holds the checked resource and drawableResChecked the unchecked one, and
		// they are used that way below.
		final int drawableRes = corners.getCheckedDrawableRes();
		final int drawableResChecked = corners.getUncheckedDrawableRes();

		// States are matched in order. Pressed gets gray whatever the checked state. Otherwise
		// unchecked gets tintColor and checked gets checkedTextColor, which is white by default.
		final int[][] states = new int[][] {
				new int[] { android.R.attr.state_pressed }, new int[] {
						-android.R.attr.state_pressed,
						-android.R.attr.state_checked },
				new int[] { -android.R.attr.state_pressed,
						android.R.attr.state_checked } };
		final int[] colors = new int[] { Color.GRAY, tintColor, checkedTextColor };
		final ColorStateList colorState = new ColorStateList(states, colors);
		((Button) pButton).setTextColor(colorState);

		// mutate() gives these drawables their own state, so the colour, stroke and radii set
		// below do not change other drawables loaded from the same resources.
		final Drawable checked = resources.getDrawable(drawableRes).mutate();
		final Drawable unChecked = resources.getDrawable(drawableResChecked)
				.mutate();

		((GradientDrawable) checked).setColor(tintColor);
		((GradientDrawable) checked).setStroke(strokeWidth, tintColor);
		((GradientDrawable) unChecked).setStroke(strokeWidth, tintColor);

		((GradientDrawable) checked).setCornerRadii(corners
				.getCornerRadii(pButton));
		((GradientDrawable) unChecked).setCornerRadii(corners
				.getCornerRadii(pButton));
		final StateListDrawable sld = new StateListDrawable();
		// The two state sets exclude each other, so exactly one drawable matches. The checked
		// drawable is filled and stroked with tintColor; the unchecked one gets only the tinted
		// stroke.
		sld.addState(new int[] { -android.R.attr.state_checked }, unChecked);
		sld.addState(new int[] { android.R.attr.state_checked }, checked);
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			pButton.setBackground(sld);
		} else {
			pButton.setBackgroundDrawable(sld);
		}
	}

	/**
	 * An inner class, so it can read the enclosing group's child count, child index, orientation
	 * and resources.
	 */
	public class SegmentCorners {
		/**
		 * 0.1dp converted to pixels, used for the corners that should look square.
		 */
		public final float tinyRadius = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources()
						.getDisplayMetrics());

		public float radius;

		// handles left top and bottom corners
		public final float[] firstRadii;

		// handles right top and bottom corners
		public final float[] lastRadii;

		// used for the views between the first and the last one
		public final float[] middleRadii;

		// used for cases when just a single view is there.
		public final float[] allRadii;

		// Vertical group use
		public final float[] topRadii;

		/**
		 * The last four values are the bottom-right and bottom-left pairs, so only those corners
		 * are rounded; used for the last child of a vertical group.
		 */
		public final float[] bottomRadii;

		// currently requested radii
		public float[] currentRadii;

		// used to optimize multiple requests for the same view
		public int childCount = -1;

		public int childIndex = -1;

		/**
		 * Each array holds eight values as x/y pairs in GradientDrawable.setCornerRadii order:
		 * top-left, top-right, bottom-right, bottom-left.
		 */
		public SegmentCorners(final float pRadius) {
			radius = pRadius;
			firstRadii = new float[] { radius, radius, tinyRadius, tinyRadius,
					tinyRadius, tinyRadius, radius, radius };

			lastRadii = new float[] { tinyRadius, tinyRadius, radius, radius,
					radius, radius, tinyRadius, tinyRadius };

			middleRadii = new float[] { tinyRadius, tinyRadius, tinyRadius,
					tinyRadius, tinyRadius, tinyRadius, tinyRadius, tinyRadius };

			allRadii = new float[] { radius, radius, radius, radius, radius,
					radius, radius, radius };

			// handle vertical cases
			topRadii = new float[] { radius, radius, radius, radius, tinyRadius,
					tinyRadius, tinyRadius, tinyRadius };
			bottomRadii = new float[] { tinyRadius, tinyRadius, tinyRadius,
					tinyRadius, radius, radius, radius, radius, };
		}

		public final int getChildCount() {
			return SegmentedGroup.this.getChildCount();
		}

		/**
		 * indexOfChild returns -1 for a view that is not a child. With more than one child, -1 is
		 * neither 0 nor count-1, so it falls through to middleRadii.
		 */
		public final int getChildIndex(final View pView) {
			return SegmentedGroup.this.indexOfChild(pView);
		}

		/**
		 * Example: three children in a horizontal group give firstRadii for index 0, middleRadii
		 * for index 1 and lastRadii for index 2. A single child gets allRadii in either
		 * orientation.
		 */
		public final void updateRadii(final int pChildCount, final int pChildIndex) {
			if (childCount == pChildCount && childIndex == pChildIndex) {
				// no need to recalculate this
				return;
			}

			childCount = pChildCount;
			childIndex = pChildIndex;
			if (childCount == 1) {
				currentRadii = allRadii;
			} else {
				if (childIndex == 0) {
					if (SegmentedGroup.this.getOrientation() == LinearLayout.HORIZONTAL) {
						currentRadii = firstRadii;
					} else {
						currentRadii = topRadii;
					}
				} else if (childIndex == childCount - 1) {
					if (SegmentedGroup.this.getOrientation() == LinearLayout.HORIZONTAL) {
						currentRadii = lastRadii;
					} else {
						currentRadii = bottomRadii;
					}
				} else {
					currentRadii = middleRadii;
				}
			}
		}

		public int getCheckedDrawableRes() {
			return R.drawable.segmented_group_radio_checked;
		}

		public int getUncheckedDrawableRes() {
			return R.drawable.segmented_group_radio_unchecked;
		}

		/**
		 * The returned array is one of the shared fields, not a copy, so every segment with the
		 * same position uses the same array instance.
		 */
		public float[] getCornerRadii(final View pView) {
			updateRadii(getChildCount(), getChildIndex(pView));
			return currentRadii;
		}

	}
}
