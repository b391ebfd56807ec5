/*
 * A fluent helper that wraps one Android View and sets properties on it or on its descendants.
 * Most setters find their target through resolveId, where id -1 means the wrapped view itself.
 * They apply the change only when that view exists and has the needed type, then return the binder
 * so calls can be chained. child, view(int), text(int) and adapterView create nested binders that
 * keep this one as parent, and end() returns to it. TextViewBinder and AdapterViewBinder add
 * operations for their own view type.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.ResourceManager;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.squareup.picasso.Callback;

public class ViewBinder {
	/**
	 * The view that all id lookups are relative to. It may be null, for example when child() found
	 * nothing, and most operations then do nothing.
	 */
	private View view;
	/**
	 * The binder that created this one through child, view(int), text(int) or adapterView. It is
	 * null for binders made by bind or the one-argument constructor.
	 */
	private ViewBinder parent;
	/**
	 * Enabled by default. While true, resolveId stores each found child as a tag on the bound
	 * view.
	 */
	private boolean viewCachingEnabled = true;

	public ViewBinder(View view, ViewBinder parent) {
		this.parent = parent;
		this.view = view;
	}

	public ViewBinder(View view) {
		this.view = view;
	}

	/**
	 * Returns to the enclosing binder so a chain can continue at the parent level, e.g.
	 * bind(row).child(a).text("x").end().visibility(false). Returns null on a top-level binder.
	 */
	public ViewBinder end() {
		return parent;
	}

	public static ViewBinder bind(View v) {
		return new ViewBinder(v);
	}

	/**
	 * Returns null when the view is missing or not of the requested class, because isInstance is
	 * checked before the cast. An id of -1 tests the bound view itself.
	 */
	public <T> T view(int id, Class<T> clazz) {
		View v = resolveId(id);
		if (v != null && clazz.isInstance(v)) {
			return (T) v;
		} else
			return null;
	}

	public View view() {
		return view;
	}
	
	/*
	 * Progress
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	public ViewBinder progress(int progress) {
		return progress(-1, progress);
	}
	
	/**
	 * A target that is not a ProgressBar is ignored without error.
	 */
	public ViewBinder progress(int id, int progress) {
		View v = resolveId(id);
		if (v != null) {
			if (v instanceof ProgressBar) {
				ProgressBar progressBar = (ProgressBar) v;
				progressBar.setProgress(progress);
			}
		}
		return this;
	}
	
	/*
	 * Sizes
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder height(int heightInPx) {
		return height(-1, heightInPx);
	}
	
	/*
	 * Alpha
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	public ViewBinder alpha(float alpha) {
		return alpha(-1, alpha);
	}

	/**
	 * Alpha: 0-1
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewBinder alpha(int id, float alpha) {
		View v = resolveId(id);
		if (v != null) {
			// View.setAlpha exists only from Honeycomb on, so on older devices the call does
			// nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				v.setAlpha(alpha);
			}
		}
		return this;
	}
	
	/*
	 * Sizes
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public ViewBinder height(int id, int heightInPx) {
		// Declared final because the anonymous layout listener below captures it.
		final View v = resolveId(id);
		if (v != null) {
			// When layout params already exist, the height is written into them right away.
			if (v.getLayoutParams() != null) {
				v.getLayoutParams().height = heightInPx;
				App.log().debug(this, "setHeight %s - inline", heightInPx);
			} else {
				// No layout params yet: apply the height once the view has been laid out
				v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first callback, so the height is
						// applied only once. The removal method was renamed in Jelly Bean, which
						// is why there are two branches.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

						App.log().debug(this, "setHeight %s - onGlobalLayout", heightInPx);
						// This runs after a layout pass, by which point the view is expected to
						// have layout params.
						v.getLayoutParams().height = heightInPx;
					}
				});
			}
		}
		return this;
	}

	/*
	 * Padding
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	public ViewBinder padd(int id, int l, int t, int r, int b) {
		View v = resolveId(id);
		if (v != null) {
			v.setPadding(l, t, r, b);
		}
		return this;
	}
	
	public ViewBinder padd(int l, int t, int r, int b) {
		return padd(-1, l, t, r, b);
	}
	
	/*
	 * Child Navigation
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	public ViewBinder child(int id) {
		// With no bound view, the result has neither a view nor a parent, so end() on it returns
		// null. Otherwise the lookup uses findViewById directly, not resolveId's cache, and the
		// child may itself be null.
		return (view == null) ? new ViewBinder(null) : new ViewBinder(view.findViewById(id), this);
	}

	/*
	 * Rotation
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewBinder rotate(int id, float rotation) {
		View v = resolveId(id);
		if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setRotation(rotation);
		}
		return this;
	}
	
	/*
	 * View Resolution
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	/**
	 * Resolves the view for the given id; -1 means the bound view itself. When caching is enabled, found children are
	 * stored as a tag on the bound view under their own id.
	 */
	public View resolveId(int id) {
		View result = null;
		if (id == -1) {
			result = this.view;
		} else if (this.view != null) {
			if (isViewCachingEnabled()) {
				// The child's own id serves as the tag key, so each bound view holds at most one
				// cached entry per id.
				Object v = this.view.getTag(id);
				if (v != null && v instanceof View) {
					result = (View) v;
				} else if (v == null) {
					result = this.view.findViewById(id);
					if (result != null) {
						this.view.setTag(id, result);
					}
				} else {
					result = this.view.findViewById(id);
				}
			} else {
				result = this.view.findViewById(id);
			}
		}
		return result;
	}
	
	/*
	 * Visibility
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */
	
	public ViewBinder visiblity(int id, boolean visible) {
		View v = resolveId(id);
		if (v != null) {
			// GONE removes the view from layout instead of just hiding it. Compare visibility(int,
			// int), which accepts any visibility constant.
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	/*
	 * Text
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder text(String text) {
		// Same as text(-1, text): only the bound view is changed, and only if it is a TextView.
		View v = resolveId(-1);
		if (v != null && v instanceof TextView) {
			TextView textView = (TextView) v;
			textView.setText(text);
		}
		return this;
	}

	public ViewBinder text(int id, String text) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			TextView textView = (TextView) v;
			textView.setText(text);
		}
		return this;
	}

	public ViewBinder html(int id, String text) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			TextView textView = (TextView) v;
			// Html.fromHtml turns the markup into a styled Spanned, so tags such as bold or links
			// show as formatting rather than as raw text.
			textView.setText(Html.fromHtml(text));
		}
		return this;
	}

	public ViewBinder html(String text) {
		return html(-1, text);
	}

	/*
	 * Background
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder bg(int res) {
		return bg(-1, res);
	}

	public ViewBinder bg(int id, int res) {
		View v = resolveId(id);
		if (v != null) {
			v.setBackgroundResource(res);
		}
		return this;
	}

	public ViewBinder bg(int id, Drawable drawable) {
		View v = resolveId(id);
		if (v != null) {
			// setBackground is available from Jelly Bean on. Older versions use
			// setBackgroundDrawable, which does the same thing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackground(drawable);
			} else {
				v.setBackgroundDrawable(drawable);
			}
		}
		return this;
	}

	public ViewBinder bgColor(int color) {
		return bgColor(-1, color);
	}

	public ViewBinder bgColor(int id, int color) {
		View v = resolveId(id);
		if (v != null) {
			v.setBackgroundColor(color);
		}
		return this;
	}

	public ViewBinder bgColorRes(int colorRes) {
		return bgColorRes(-1, colorRes);
	}

	public ViewBinder bgColorRes(int id, int colorRes) {
		View v = resolveId(id);
		if (v != null) {
			// The color resource id goes through App.color to get a color int, because
			// setBackgroundColor expects a color value, not a resource id.
			v.setBackgroundColor(App.color(colorRes));
		}
		return this;
	}

	/*
	 * Text Style
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder maxLines(int lines) {
		return maxLines(-1, lines);
	}

	public ViewBinder maxLines(int id, int lines) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setMaxLines(lines);
		}
		return this;
	}

	public ViewBinder textSize(int size) {
		return textSize(-1, size);
	}

	public ViewBinder textSize(int id, int size) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextSize(size);
		}
		return this;
	}

	public ViewBinder textColor(int color) {
		return textColor(-1, color);
	}

	public ViewBinder textColor(int id, int color) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
		return this;
	}

	public ViewBinder textColorRes(int id, int res) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextColor(App.res().getColor(res));
		}
		return this;
	}

	/*
	 * Tag
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder tag(int id, int tag, Object val) {
		View v = resolveId(id);
		if (v != null) {
			// Android requires tag keys to be application resource ids. Storing a value under a
			// key that is also a child id used with resolveId makes that lookup skip caching for
			// this view.
			v.setTag(tag, val);
		}
		return this;
	}

	/*
	 * Image
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder image(int id, String url, final Callback cb) {
		View v = resolveId(id);

		// When the view is missing, is not an ImageView, or the url is empty, the callback still
		// gets onError, so a caller waiting on it is notified.
		if (v != null && v instanceof ImageView && StringUtils.isNotEmpty(url)) {
			// ResourceManager decides whether the string names a bundled image. A result of zero
			// or less means no matching resource was found.
			if (ResourceManager.isImageResource(url)) {
				int res = ResourceManager.getImageResource(url);
				if (res <= 0) {
					App.log().warn(this, "invalid image url: %s - res not found", url);
					if (cb != null) {
						cb.onError();
					}
				} else {
					// The loader gets the resource id, and cb is passed to into() unchanged and
					// may be null.
					CmsApp.imageLoader(v.getContext()).load(res).into((ImageView) v, cb);
				}
			} else {
				// Any other non-empty string is handed to the loader as a location to load from.
				CmsApp.imageLoader(v.getContext()).load(url).into((ImageView) v, cb);
			}
		} else if (cb != null) {
			cb.onError();
		}
		return this;
	}

	public ViewBinder image(String url) {
		return image(-1, url, null);
	}

	public ViewBinder image(int id, String url) {
		return image(id, url, null);
	}

	/**
	 * The int here is a drawable resource applied to the bound view, not a view id. Use image(int,
	 * String) to target a child by id.
	 */
	public ViewBinder image(int res) {
		return image(-1, res);
	}

	public ViewBinder image(int id, int res) {
		View v = resolveId(id);
		if (v != null && v instanceof ImageView) {
			((ImageView) v).setImageResource(res);
		}
		return this;
	}

	public ViewBinder image(Drawable drawable) {
		return image(-1, drawable);
	}

	public ViewBinder image(int id, Drawable drawable) {
		View v = resolveId(id);
		if (v != null && v instanceof ImageView) {
			((ImageView) v).setImageDrawable(drawable);
		}
		return this;
	}

	public ViewBinder image(Bitmap bmp) {
		return image(-1, bmp);
	}

	public ViewBinder image(int id, Bitmap bmp) {
		View v = resolveId(id);
		if (v != null && v instanceof ImageView) {
			((ImageView) v).setImageBitmap(bmp);
		}
		return this;
	}

	/*
	 * Visibility
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder visibility(int id, int visible) {
		View v = resolveId(id);
		if (v != null) {
			// Expects View.VISIBLE, View.INVISIBLE or View.GONE.
			v.setVisibility(visible);
		}
		return this;
	}

	/*
	 * Icon
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	@SuppressLint("NewApi")
	public ViewBinder iconRight(int id, int resId) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			TextView tv = (TextView) v;
			// From Jelly Bean MR1 on, the relative variant takes (start, top, end, bottom), so in
			// right-to-left layouts the icon goes to the end side. Zeros clear the other three
			// compound drawables.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			}
		}
		return this;
	}

	@SuppressLint("NewApi")
	public ViewBinder iconLeft(int id, int resId) {
		View v = resolveId(id);
		if (v != null && v instanceof TextView) {
			TextView tv = (TextView) v;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Same split as iconRight, with the icon in the start slot, which is the right
				// side in right-to-left layouts on newer versions.
				tv.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			}
		}
		return this;
	}

	/*
	 * OnClick
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder onClick(int id, View.OnClickListener listener) {
		View v = resolveId(id);
		if (v != null) {
			v.setOnClickListener(listener);
		}
		return this;
	}

	public ViewBinder onClick(View.OnClickListener listener) {
		// Acts on the bound view directly, without resolveId.
		if (this.view != null) {
			this.view.setOnClickListener(listener);
		}
		return this;
	}

	/*
	 * Visibility
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder visibility(int id, boolean visible) {
		// true maps to VISIBLE and false to GONE, the same as visiblity(int, boolean).
		return visibility(id, (visible) ? View.VISIBLE : View.GONE);
	}

	/*
	 * Checked
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder checked(int id, boolean checked) {
		View v = resolveId(id);
		// Only views that implement Checkable, such as a CheckBox or RadioButton, are changed.
		if (v != null && v instanceof Checkable) {
			((Checkable) v).setChecked(checked);
		}
		return this;
	}

	/*
	 * Selected
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder selected(int id, boolean selected) {
		View v = resolveId(id);
		if (v != null) {
			v.setSelected(selected);
		}
		return this;
	}

	public ViewBinder selected(boolean selected) {
		if (this.view != null) {
			this.view.setSelected(selected);
		}
		return this;
	}

	/*
	 * Visibility
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public ViewBinder visibility(boolean visible) {
		return visibility((visible) ? View.VISIBLE : View.GONE);
	}

	public ViewBinder visibility(int visible) {
		if (this.view != null) {
			this.view.setVisibility(visible);
		}
		return this;
	}

	/*
	 * Inner Binder
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public TextViewBinder text(int id) {
		// Looks up the child directly on the bound view, not through resolveId's cache. If the
		// child is not a TextView, the returned binder has no typed view and its text methods do
		// nothing.
		return new TextViewBinder(this.view.findViewById(id), this);
	}

	public ViewBinder view(int id) {
		return new ViewBinder(this.view.findViewById(id), this);
	}

	/*
	 * AdapterView
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public AdapterViewBinder adapterView(int id) {
		// The cast makes the call use the View constructor, which checks whether the found view
		// really is an AdapterView.
		return new AdapterViewBinder((View) this.view.findViewById(id), this);
	}

	/*
	 * Inner Binder
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public static class TextViewBinder extends ViewBinder {

		/**
		 * The same object as the inherited view when that view is a TextView, otherwise null.
		 * Every method below checks it first.
		 */
		private TextView textView;

		public TextViewBinder(View view, ViewBinder parent) {
			super(view, parent);
			if (view instanceof TextView) {
				this.textView = (TextView) view;
			}
		}

		public TextViewBinder text(String txt) {
			if (this.textView != null) {
				this.textView.setText(txt);
			}
			return this;
		}

		public TextViewBinder iconLeft(int res) {
			if (this.textView != null) {
				// Uses absolute left/top/right/bottom slots, not the relative start/end slots of
				// the outer iconLeft. It replaces all four compound drawables at once.
				this.textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
			}
			return this;
		}

		public TextViewBinder iconRight(int res) {
			if (this.textView != null) {
				this.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
			}
			return this;
		}

		public TextViewBinder iconTop(int res) {
			if (this.textView != null) {
				this.textView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
			}
			return this;
		}

		public TextViewBinder iconBottom(int res) {
			if (this.textView != null) {
				this.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, res);
			}
			return this;
		}

		public TextViewBinder color(int color) {
			if (this.textView != null) {
				this.textView.setTextColor(color);
			}
			return this;
		}

		public TextViewBinder bold(boolean bold) {
			if (this.textView != null && textView.getTypeface() != null) {
				if (bold != textView.getTypeface().isBold()) {
					// Example: an ITALIC (2) typeface becomes 2|1 = BOLD_ITALIC (3) when bold is
					// set, and BOLD_ITALIC loses only the bold bit when bold is cleared. Because
					// null is passed as the family, the TextView chooses a default typeface with
					// that style.
					this.textView.setTypeface(null, (bold) ? this.textView.getTypeface().getStyle() | Typeface.BOLD : this.textView.getTypeface().getStyle() & ~Typeface.BOLD);
				}
			} else if (this.textView != null) {
				// With no typeface set, plain BOLD or NORMAL is applied.
				if (bold) {
					textView.setTypeface(null, Typeface.BOLD);
				} else {
					textView.setTypeface(null, Typeface.NORMAL); // Non-bold
				}
			} else {
				// Reached only when textView is null, so both logged values are null.
				App.log().debug(this, "bold failed: %s %s", textView, (textView != null) ? textView.getTypeface() : null);
			}
			return this;
		}

	}

	public static class AdapterViewBinder extends ViewBinder {

		/**
		 * Hides the inherited field. It holds the same object when the view is an AdapterView,
		 * otherwise null. resolveId keeps using the inherited field.
		 */
		private AdapterView view;

		public AdapterViewBinder(AdapterView view) {
			super(view);
			this.view = view;
		}

		public AdapterViewBinder(AdapterView view, ViewBinder parent) {
			super(view, parent);
			this.view = view;
		}

		public AdapterViewBinder(View view, ViewBinder parent) {
			super(view, parent);
			if (view instanceof AdapterView) {
				this.view = (AdapterView) view;
			}
		}

		public AdapterViewBinder adapter(Adapter adapter) {
			if (this.view != null) {
				// setAdapter is called on a raw AdapterView, so the adapter's type is not checked
				// at compile time.
				this.view.setAdapter(adapter);
			}
			return this;
		}

		public AdapterViewBinder selection(int selected) {
			if (this.view != null) {
				this.view.setSelection(selected);
			}
			return this;
		}

		public Object selectedItem() {
			return (this.view != null) ? this.view.getSelectedItem() : null;
		}

		public <T> T selectedItem(Class<T> clazz) {
			// clazz is not used for checking. Because of erasure, a type mismatch shows up as a
			// ClassCastException where the caller assigns the result.
			return (this.view != null) ? (T) this.view.getSelectedItem() : null;
		}

		public long selectedId() {
			// Long.MIN_VALUE is the same value as AdapterView.INVALID_ROW_ID, so "no view" and
			// "nothing selected" both return it.
			return (this.view != null) ? this.view.getSelectedItemId() : Long.MIN_VALUE;
		}

		public int selectedPos() {
			// -1 is the same value as AdapterView.INVALID_POSITION, so "no view" and "no
			// selection" look the same.
			return (this.view != null) ? this.view.getSelectedItemPosition() : -1;
		}

		public View selectedView() {
			return (this.view != null) ? this.view.getSelectedView() : null;
		}

		public AdapterViewBinder onItemClick(AdapterView.OnItemClickListener listener) {
			if (this.view != null) {
				this.view.setOnItemClickListener(listener);
			}
			return this;
		}

		public AdapterViewBinder onItemLongClick(AdapterView.OnItemLongClickListener listener) {
			if (this.view != null) {
				this.view.setOnItemLongClickListener(listener);
			}
			return this;
		}

		public AdapterViewBinder onItemSelected(AdapterView.OnItemSelectedListener listener) {
			if (this.view != null) {
				this.view.setOnItemSelectedListener(listener);
			}
			return this;
		}

		public AdapterViewBinder emptyView(View v) {
			if (this.view != null) {
				// The AdapterView shows this view in its place when its adapter is empty.
				this.view.setEmptyView(v);
			}
			return this;
		}

	}

	/*
	 * Other
	 * -------------------------------------------------------------------------------------------------------------------------------
	 */

	public boolean isViewCachingEnabled() {
		return viewCachingEnabled;
	}

	public void setViewCachingEnabled(boolean viewCachingEnabled) {
		// Affects only later resolveId calls. Views already cached as tags stay on the bound view
		// and are used again if caching is turned back on.
		this.viewCachingEnabled = viewCachingEnabled;
	}

	public ViewBinder activated(int id, boolean activate) {
		View v = resolveId(id);
		if (v != null) {
			// The activated state drives activated state-list drawables, for example a highlighted
			// list row.
			v.setActivated(activate);
		}
		return this;
	}
}
