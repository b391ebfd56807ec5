/*
 * Builds Android layout params by chaining calls. A static factory makes a params object with
 * preset sizes and wraps it in a builder. Each builder method writes a field of that one object
 * and returns the builder, and build() hands the object back. Builder holds the size and margin
 * setters, while LinBuilder, FlowBuilder and RelBuilder add linear, flow and relative fields.
 * Methods declared on Builder return Builder<T>, so subclass methods such as weight or Below must
 * come earlier in a chain.
 */
package com.miritix;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.miritix.widgets.FlowLayout;

public class LParams {

	/**
	 * Mirrors WRAP_CONTENT, which is -2; MatchParent below mirrors MATCH_PARENT, which is -1.
	 */
	public static int WrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

	public static int MatchParent = ViewGroup.LayoutParams.MATCH_PARENT;

	/**
	 * Starts at MatchParent both ways, so a relative child fills its parent unless a size method
	 * changes it.
	 */
	public static RelBuilder<RelativeLayout.LayoutParams> relative() {

		return new RelBuilder<RelativeLayout.LayoutParams>(new RelativeLayout.LayoutParams(MatchParent, MatchParent));
	}

	public static FlowBuilder<FlowLayout.LayoutParams> flow() {

		return new FlowBuilder<FlowLayout.LayoutParams>(new FlowLayout.LayoutParams(MatchParent, MatchParent));
	}

	/**
	 * -1 in either argument is swapped for WrapContent, so linear(-1, 40) gives a WrapContent
	 * width and a height of 40.
	 */
	public static LinBuilder<LinearLayout.LayoutParams> linear(int width, int height) {

        if (width == -1) {
            width = WrapContent;
        }

        if (height == -1) {
            height = WrapContent;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        return new LinBuilder<LinearLayout.LayoutParams>(params);
    }

	public static LinBuilder<LinearLayout.LayoutParams> linear() {

		return new LinBuilder<LinearLayout.LayoutParams>(new LinearLayout.LayoutParams(MatchParent, WrapContent));
	}

	/**
	 * Frame, table-row and plain margin params all start at WrapContent in both directions.
	 */
	public static Builder<FrameLayout.LayoutParams> frame() {

		return new Builder<FrameLayout.LayoutParams>(new FrameLayout.LayoutParams(WrapContent, WrapContent));
	}

	/**
	 * TableRow.LayoutParams extends LinearLayout's params, yet this returns a plain Builder, so
	 * the weight and gravity setters are not offered.
	 */
	public static Builder<TableRow.LayoutParams> tableRow() {

		return new Builder<TableRow.LayoutParams>(new TableRow.LayoutParams(WrapContent, WrapContent));
	}

	public static Builder<ViewGroup.MarginLayoutParams> view() {

		return new Builder<ViewGroup.MarginLayoutParams>(new ViewGroup.MarginLayoutParams(WrapContent, WrapContent));
	}

	public static class FlowBuilder<T extends FlowLayout.LayoutParams> extends Builder<T> {

		public FlowBuilder(T lp) {

			super(lp);
		}

		/**
		 * One value sets both spacings; spacing(h, v) sets them separately.
		 */
		public FlowBuilder<T> spacing(int s) {

			lp.horizontalSpacing = s;
			lp.verticalSpacing = s;
			return this;
		}

		public FlowBuilder<T> hspacing(int s) {

			lp.horizontalSpacing = s;
			return this;
		}

		public FlowBuilder<T> vspacing(int s) {

			lp.verticalSpacing = s;
			return this;
		}

		public FlowBuilder<T> spacing(int h, int v) {

			lp.horizontalSpacing = h;
			lp.verticalSpacing = v;
			return this;
		}

		/**
		 * Only stores the flag; acting on it is up to FlowLayout.
		 */
		public FlowBuilder<T> newLine(boolean newLine) {

			lp.newLine = newLine;
			return this;
		}
	}

	public static class LinBuilder<T extends LinearLayout.LayoutParams> extends Builder<T> {

		public LinBuilder(T lp) {

			super(lp);
		}

		public LinBuilder<T> weight(float w) {

			lp.weight = w;
			return this;
		}

		/**
		 * This is the child's layout gravity within the LinearLayout, not the gravity of its own
		 * content.
		 */
		public LinBuilder<T> gravity(int gravity) {

			lp.gravity = gravity;
			return this;
		}

		/**
		 * Zero width plus weight 1 makes a horizontal LinearLayout size the child from leftover
		 * space, so two such children get half each. Any earlier weight is overwritten.
		 */
		public LinBuilder<T> fillHSpace() {

			lp.width = 0;
			lp.weight = 1;
			return this;
		}

		/**
		 * Vertical counterpart for a vertical LinearLayout; it also resets weight to 1.
		 */
		public LinBuilder<T> fillVSpace() {

			lp.height = 0;
			lp.weight = 1;
			return this;
		}
	}

	/**
	 * Owns one params object for its whole life, and every setter mutates it in place.
	 */
	public static class Builder<T extends ViewGroup.MarginLayoutParams> {

		protected T lp;

		public Builder(T lp) {

			this.lp = lp;
		}

		/**
		 * Stores values as given with no -1 substitution, so exactly(-1, 100) keeps -1, which the
		 * framework reads as MATCH_PARENT.
		 */
		public Builder<T> exactly(int width, int height) {

			lp.width = width;
			lp.height = height;
			return this;
		}

        public Builder<T> w(int width){
            lp.width = width;
            return this;
        }

        public Builder<T> h(int height){
            lp.height = height;
            return this;
        }

		public Builder<T> wrap() {

			return wrap(-1, -1);
		}

		/**
		 * -1 means WrapContent and other values, such as pixel sizes, are stored unchanged; for
		 * example, wrap(-1, 48) gives a WrapContent width and a height of 48.
		 */
		public Builder<T> wrap(int width, int height) {

			if (width == -1) {
				width = WrapContent;
			}

			if (height == -1) {
				height = WrapContent;
			}

			lp.width = width;
			lp.height = height;
			return this;
		}

		public Builder<T> match() {

			return match(-1, -1);
		}

		/**
		 * -1 maps to MatchParent, which is itself -1, so -1 comes out as -1 and other values pass
		 * through.
		 */
		public Builder<T> match(int width, int height) {

			if (width == -1) {
				width = MatchParent;
			}

			if (height == -1) {
				height = MatchParent;
			}

			lp.width = width;
			lp.height = height;
			return this;
		}

		/**
		 * Passes -1 and -2; the -1 width maps to MatchParent and the -2 height stays WrapContent.
		 */
		public Builder<T> matchWrap() {

			return matchWrap(MatchParent, WrapContent);
		}

		/**
		 * Here -1 means MatchParent for width but WrapContent for height, so matchWrap(-1, -1)
		 * equals matchWrap().
		 */
		public Builder<T> matchWrap(int width, int height) {

			if (width == -1) {
				width = MatchParent;
			}

			if (height == -1) {
				height = WrapContent;
			}

			lp.width = width;
			lp.height = height;
			return this;
		}

		public Builder<T> wrapMatch() {

			return wrapMatch(-1, -1);
		}

		public Builder<T> wrapMatch(int width, int height) {

			if (width == -1) {
				width = WrapContent;
			}

			if (height == -1) {
				height = MatchParent;
			}

			lp.width = width;
			lp.height = height;
			return this;
		}

		/**
		 * Values go straight into the margin fields, so they are pixels with no density
		 * conversion.
		 */
		public Builder<T> margins(int px) {

			lp.bottomMargin = px;
			lp.topMargin = px;
			lp.leftMargin = px;
			lp.rightMargin = px;
			return this;

		}

        public Builder<T> hmargins(int px) {

            lp.leftMargin = px;
            lp.rightMargin = px;

            return this;
        }

        public Builder<T> vmargins(int px) {

            lp.bottomMargin = px;
            lp.topMargin = px;

            return this;
        }

		/**
		 * margins(8, 4) puts 8 on left and right and 4 on top and bottom.
		 */
		public Builder<T> margins(int horizontal, int vertical) {

			lp.bottomMargin = vertical;
			lp.topMargin = vertical;
			lp.leftMargin = horizontal;
			lp.rightMargin = horizontal;
			return this;
		}

		public Builder<T> margins(int l, int t, int r, int b) {

			lp.leftMargin = l;
			lp.topMargin = t;
			lp.rightMargin = r;
			lp.bottomMargin = b;
			return this;
		}

		/**
		 * Returns the held object itself, not a copy, so setters called after build still change
		 * it.
		 */
		public T build() {

			return lp;
		}
	}

	/**
	 * Each method calls addRule with a RelativeLayout verb and the given value, which is an anchor
	 * sibling's id for the relative rules. A second call with the same verb replaces the first.
	 */
	public static class RelBuilder<T extends RelativeLayout.LayoutParams> extends Builder<T> {

        /**
         * RelativeLayout.TRUE is -1, and the no-argument parent and center forms pass it as the
         * rule value.
         */
        final static int TRUE = RelativeLayout.TRUE;

        public RelBuilder(T lp){

            super(lp);

        }

        public RelBuilder<T> LeftOf(int v){

            lp.addRule(RelativeLayout.LEFT_OF, v);
            return this;
        }

        public RelBuilder<T> RightOf(int v){

            lp.addRule(RelativeLayout.RIGHT_OF, v);
            return this;
        }

        public RelBuilder<T> Above(int v){

            lp.addRule(RelativeLayout.ABOVE, v);
            return this;
        }

        public RelBuilder<T> Below(int v){

            lp.addRule(RelativeLayout.BELOW, v);
            return this;
        }

        public RelBuilder<T> AlignBaseline(int v){

            lp.addRule(RelativeLayout.ALIGN_BASELINE, v);
            return this;
        }

        public RelBuilder<T> AlignLeft(int v){

            lp.addRule(RelativeLayout.ALIGN_LEFT, v);
            return this;
        }

        public RelBuilder<T> AlignTop(int v){

            lp.addRule(RelativeLayout.ALIGN_TOP, v);
            return this;
        }

        public RelBuilder<T> AlignRight(int v){

            lp.addRule(RelativeLayout.ALIGN_RIGHT, v);
            return this;
        }

        public RelBuilder<T> AlignBottom(int v){

            lp.addRule(RelativeLayout.ALIGN_BOTTOM, v);
            return this;
        }

        public RelBuilder<T> AlignParentLeft(){
            return AlignParentLeft(TRUE);
        }

        /**
         * Passing 0 instead of TRUE stores 0, which RelativeLayout treats as the rule being off.
         */
        public RelBuilder<T> AlignParentLeft(int v){

            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, v);
            return this;
        }

        public RelBuilder<T> AlignParentTop(){
            return AlignParentTop(TRUE);
        }

        public RelBuilder<T> AlignParentTop(int v){

            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, v);
            return this;
        }

        public RelBuilder<T> AlignParentRight(){
            return AlignParentRight(TRUE);
        }

        public RelBuilder<T> AlignParentRight(int v){

            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, v);
            return this;
        }

        public RelBuilder<T> AlignParentBottom(){
            return AlignParentBottom(TRUE);
        }

        public RelBuilder<T> AlignParentBottom(int v){

            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, v);
            return this;
        }

        public RelBuilder<T> CenterInParent(){
            return CenterInParent(TRUE);
        }

        public RelBuilder<T> CenterInParent(int v){

            lp.addRule(RelativeLayout.CENTER_IN_PARENT, v);
            return this;
        }

        public RelBuilder<T> CenterHorizontal(){
            return CenterHorizontal(TRUE);
        }

        public RelBuilder<T> CenterHorizontal(int v){

            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, v);
            return this;
        }

        public RelBuilder<T> CenterVertical(){
            return CenterVertical(TRUE);
        }

        public RelBuilder<T> CenterVertical(int v){

            lp.addRule(RelativeLayout.CENTER_VERTICAL, v);
            return this;
        }
    }
}
