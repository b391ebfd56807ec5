/*
 * onMeasure measures every child, then runs flow without placing anything to get the height.
 * onLayout runs the same flow to place the children, so both passes break rows in the same places.
 * Each child must carry FlowLayout.LayoutParams, because flow casts to that type;
 * checkLayoutParams and generateLayoutParams convert other params when a child is added.
 */
package com.miritix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when a child does not fit or
 * asks for one (LayoutParams.newLine). Each child's spacing comes from its LayoutParams.
 */
public class FlowLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		/**
		 * The gap after this child in its row; it is added to the child's width before the next
		 * child is placed.
		 */
		public int horizontalSpacing;
		/**
		 * Added to this child's height when the row height is taken, so it sets the gap below the
		 * row.
		 */
		public int verticalSpacing;
		public boolean newLine;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Places the children, or only measures them when layout is false; gives the height used. */
	private int flow(int width, boolean layout) {
		// right is the furthest x a child may reach, and x is where the next child starts in the
		// current row.
		int left = getPaddingLeft(), right = width - getPaddingRight();
		int x = left, y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > left test keeps the first child of a row in that row even if it is too wide
			// or marked newLine, so a row is never empty. For example, with width 300, no padding
			// and children 120 wide with spacing 10, the first child goes at 0 and the second at
			// 130. The third would end at 380, past 300, so it wraps to x 0.
			if (x > left && (lp.newLine || x + w > right)) {
				x = left;
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				int cl = x + lp.leftMargin, ct = y + lp.topMargin;
				child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			}
			x += w + lp.horizontalSpacing;
			// The row is as tall as its tallest child plus that child's vertical spacing.
			rowHeight = Math.max(rowHeight, h + lp.verticalSpacing);
		}
		// The last row's vertical spacing is counted in the height too.
		return y + rowHeight + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width always takes the spec's size, even for wrap_content. The height is the flowed
		// height, fitted to the spec by resolveSize.
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed relative to this view, so only the width r - l is needed.
		flow(r - l, true);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
}
