/*
 * Adds up to three action items to an options menu for one article: a favourite toggle, share and
 * comments. The builder-style switches decide which items are added, and must be set before build
 * is called. Each item gets its own click listener holding the activity and article. The favourite
 * listener also keeps the fragment so it can find and animate two overlay views in that fragment's
 * layout. The favourite label and icon reflect the stored state only at build time, so the
 * listener calls invalidateOptionsMenu to have the menu rebuilt after a toggle.
 */
package com.miritix.ui.articles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.miritix.BitmapUtils;
import com.miritix.SocialUtils;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.favourites.FavouritesApi;
import com.miritix.services.Article;
import com.miritix.ui.Analytics;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;

public class ArticleMenuBuilder {
	private final Article article;
	private final Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public Article getArticle() {
		return article;
	}

	/**
	 * Passed only to the favourite listener, whose animation looks up its views inside this
	 * fragment's view.
	 */
	private Fragment fragment;

	/**
	 * All three switches default to true, so a bare build adds every item the article allows; the
	 * setters below return this for chaining.
	 */
	boolean shareEnabled = true;
	boolean commentsEnabled = true;
	boolean favouritesEnabled = true;

	public ArticleMenuBuilder(Article article, Activity activity, Fragment f) {
		this.article = article;
		this.activity = activity;
		this.fragment = f;
	}

	public ArticleMenuBuilder comments(boolean b) {
		commentsEnabled = b;
		return this;
	}

	public ArticleMenuBuilder share(boolean b) {
		shareEnabled = b;
		return this;
	}

	public ArticleMenuBuilder favourites(boolean b) {
		favouritesEnabled = b;
		return this;
	}

	/**
	 * Items are added in favourite, share, comments order; the favourite state is read once here,
	 * so the label and icon stay as they are until the menu is rebuilt.
	 */
	public void build(Menu menu) {

		if (favouritesEnabled) {
			MenuItem favMenuItem;

			// The titles differ by a leading minus or plus sign, showing whether a click will
			// remove or add the favourite.
			if (FavouritesApi.isFavourite(getArticle().getArticleId())) {
				favMenuItem = menu.add("-Favourite");
				favMenuItem.setIcon(R.drawable.ic_action_favourites_added);
			} else {
				favMenuItem = menu.add("+Favourite");
				favMenuItem.setIcon(R.drawable.ic_action_favourites);
			}
			MenuItemCompat.setShowAsAction(favMenuItem,
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			favMenuItem.setOnMenuItemClickListener(new FavouriteClick(
					getActivity(), getArticle(), fragment));
		}

		if (shareEnabled) {
			MenuItem shareMenuItem = menu.add("Share");
			shareMenuItem.setIcon(R.drawable.ic_action_social_share);
			MenuItemCompat.setShowAsAction(shareMenuItem,
					MenuItem.SHOW_AS_ACTION_IF_ROOM);

			shareMenuItem.setOnMenuItemClickListener(new ShareClick(
					getActivity(), getArticle()));
		}

		// Comments needs both the builder switch and an article comment status that allows
		// viewing; otherwise no comments item is added at all.
		if (commentsEnabled && ArticleCommentStatus.canView(getArticle().getCommentStatus())) {
			MenuItem commentsMenuItem = menu.add("Comments");

			int count = article.getCommentCount();
			// Capped so the label never exceeds three digits: for example, 1500 comments shows as
			// 999, while 42 shows as 42.
			if (count > 999) {
				count = 999;
			}
			// The icon is a 40dp square bitmap of the comments drawable with the count drawn over
			// it in white, rebuilt on every build.
			commentsMenuItem.setIcon(new BitmapDrawable(App.res(), createTextIcon(""+count, App.drawable(R.drawable.ic_comments), Color.WHITE, Units.dp(40), Units.dp(40))));
			
			// Always shown, unlike the other two items, which move into the overflow when the bar
			// lacks room.
			MenuItemCompat.setShowAsAction(commentsMenuItem,
					MenuItem.SHOW_AS_ACTION_ALWAYS);

			commentsMenuItem.setOnMenuItemClickListener(new CommentsClick(
					getActivity(), getArticle()));
		}

	}
	
	
	/**
	 * Returns a new w by h ARGB_8888 bitmap with bg stretched to fill it and text centred on it;
	 * as a side effect, bg's bounds are changed to 0,0,w,h.
	 */
	public static Bitmap createTextIcon(String text, Drawable bg, int textColor, int w, int h){
		App.log().debug(BitmapUtils.class,
				"creating text iconfor: %s (%sx%s)", text, w, h);

		Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
		Bitmap bmp = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
		Canvas canvas = new Canvas(bmp);

		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		// The text size is 12 times the display density, truncated to a whole number, so at
		// density 2.0 it is 24 pixels.
		textPaint.setTextSize((int) (12f * App.instance()
				.getResources().getDisplayMetrics().density));

		Rect boundsText = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), boundsText);
		// x is half the spare width and y is a baseline at half of height plus text height, which
		// centres the text box; for example, an 80px bitmap with text 30 wide and 16 high gives x
		// 25 and baseline 48.
		int x = (bmp.getWidth() - boundsText.width()) / 2;
		int y = (bmp.getHeight() + boundsText.height()) / 2;		

		canvas.drawText(text, x, y, textPaint); // Draw the text
		return bmp;
	}

	/**
	 * On click, toggles the article's favourite state; when the article ends up a favourite, it
	 * plays a pop animation on two views from the fragment's layout.
	 */
	private static class FavouriteClick implements MenuItem.OnMenuItemClickListener {
		private static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(
				4);
		private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
		private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

		/**
		 * Looked up lazily on the first animation and then reused for later clicks of this
		 * listener.
		 */
		private View animIcon;
		private View animBg;

		private final Activity activity;
		private final Article article;
		private final Fragment container;

		private FavouriteClick(Activity activity, Article article,
				Fragment frag) {
			this.activity = activity;
			this.article = article;
			this.container = frag;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The analytics label is read before toggling, so it names the action taken: remove if
			// the article was a favourite, add otherwise.
			Analytics.trackEvent(
					"articles",
					"favourite",
					FavouritesApi.isFavourite(article.getArticleId()) ? "remove"
							: "add");
			FavouritesApi.toggleFavourite(article);
			// Requests a menu rebuild so build runs again and swaps the label and icon to the new
			// state.
			activity.invalidateOptionsMenu();

			// The state is read again after toggling, so only an add plays the animation.
			if (FavouritesApi.isFavourite(article.getArticleId())) {
				runAnim();
				Ui.toast("Added to Favourites");
			} else {
				Ui.toast("Removed from Favourites");
			}

			return true;
		}

		/**
		 * Both views are shown and shrunk to a tenth before starting, so every run begins from the
		 * same state whatever a previous run left.
		 */
		private void runAnim() {
			if (animBg == null) {
				animBg = container.getView().findViewById(R.id.animBg);
			}
			if (animIcon == null) {
				animIcon = container.getView().findViewById(R.id.animFavourite);
			}

			animBg.setVisibility(View.VISIBLE);
			animIcon.setVisibility(View.VISIBLE);

			// Reset the current state.
			animBg.setScaleY(0.1f);
			animBg.setScaleX(0.1f);
			animBg.setAlpha(1f);

			animIcon.setScaleY(0.1f);
			animIcon.setScaleX(0.1f);

			// Timeline: the background grows to full size over 200ms while fading out from 150ms
			// to 350ms; the icon grows over 300ms, then shrinks to zero over the next 300ms,
			// ending near 600ms.
			AnimatorSet animatorSet = new AnimatorSet();

			// btnAnim
			ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(animBg,
					"scaleY", 0.1f, 1f);
			bgScaleYAnim.setDuration(200);
			bgScaleYAnim.setInterpolator(decelerateInterpolator);
			ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(animBg,
					"scaleX", 0.1f, 1f);
			bgScaleXAnim.setDuration(200);
			bgScaleXAnim.setInterpolator(decelerateInterpolator);
			ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(animBg,
					"alpha", 1f, 0f);
			bgAlphaAnim.setDuration(200);
			bgAlphaAnim.setStartDelay(150);
			bgAlphaAnim.setInterpolator(decelerateInterpolator);

			// imgAnim
			ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(animIcon,
					"scaleY", 0.1f, 1f);
			imgScaleUpYAnim.setDuration(300);
			imgScaleUpYAnim.setInterpolator(decelerateInterpolator);
			ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(animIcon,
					"scaleX", 0.1f, 1f);
			imgScaleUpXAnim.setDuration(300);
			imgScaleUpXAnim.setInterpolator(decelerateInterpolator);

			ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(animIcon,
					"scaleY", 1f, 0f);
			imgScaleDownYAnim.setDuration(300);
			imgScaleDownYAnim.setInterpolator(accelerateInterpolator);
			ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(animIcon,
					"scaleX", 1f, 0f);
			imgScaleDownXAnim.setDuration(300);
			imgScaleDownXAnim.setInterpolator(accelerateInterpolator);

			animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim,
					imgScaleUpYAnim, imgScaleUpXAnim);

			// Chaining this after the icon's scale-up makes the scale-down start at 300ms instead
			// of together with the rest.
			animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim)
					.after(imgScaleUpYAnim);
			// When the whole set ends, both views are set to GONE so they stop drawing and take no
			// layout space.
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					resetLikeAnimationState();
				}
			});

			animatorSet.start();
		}

		private void resetLikeAnimationState() {
			animBg.setVisibility(View.GONE);
			animIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Logs the title, then hands the title and article URL to the share helper; returning true
	 * marks the click as consumed.
	 */
	private static class ShareClick implements MenuItem.OnMenuItemClickListener {
		private final Activity activity;
		private final Article article;

		private ShareClick(Activity activity, Article article) {
			this.activity = activity;
			this.article = article;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Analytics.trackEvent("articles", "share", article.getTitle());
			SocialUtils.shareItem(activity, article.getTitle(),
					article.getArticleURL(), null);
			return true;
		}
	}

	/**
	 * Opens the comments screen as a fragment inside a generic host activity, passing the article
	 * in the fragment arguments and using the title as the screen title.
	 */
	private static class CommentsClick implements MenuItem.OnMenuItemClickListener {
		private final Activity activity;
		private final Article article;

		private CommentsClick(Activity activity, Article article) {
			this.activity = activity;
			this.article = article;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Analytics.trackEvent("articles", "viewComments", article.getTitle());
			new FragmentViewActivity.Builder()
					.setFragmentClass(ArticleComments.class)
					.setLayout(R.layout.activity_limited_width)
					.setTitle(article.getTitle())
					.setArgs(new ArticleComments.Builder().setArticle(article)
							.bundle()).start(activity);
			return true;
		}
	}

}
