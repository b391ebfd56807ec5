/*
 * Builds the options menu for a shown article and, for live-update articles, polls the article
 * body in the background. setArticle stores the article, decides from its CMS type whether it is a
 * live update, rebuilds the menu and fires the show event. onShow then switches to PLAY, which
 * schedules a Timer that calls refreshLiveUpdate every 30 seconds. Each result is posted to the UI
 * thread and passed to onLiveUpdate, a hook for subclasses. onPause and onHiddenChanged switch to
 * PAUSE, which cancels the timer, and isShowing keeps a timer from starting while the fragment is
 * not shown.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.Callback;

import com.miritix.DateUtils;
import com.miritix.SocialUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsType;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ArticleFragment extends Fragment {

	/**
	 * The two values of playMode, which decide which play/pause menu item shows and whether the
	 * refresh timer runs.
	 */
	public static final int PAUSE = 0;
	public static final int PLAY = 1;
	
	
	/**
	 * Refresh period in milliseconds, used as both the first delay and the repeat period: 30000 ms
	 * is 30 seconds.
	 */
	private static final int LIVEUPDATE_INTERVAL = 30000;

	int playMode = PAUSE;
	
	private MenuItem pauseMenuItem;
	private MenuItem playMenuItem;
	/**
	 * Non-null only while a live refresh is scheduled; setPlayMode cancels it and sets it to null
	 * before it may create a new one.
	 */
	private Timer timer;
	
	private Article article;

	/**
	 * Set only in setArticle from the article's CMS type, so it stays false until an article is
	 * set.
	 */
	private boolean isLiveUpdate;
	
	public boolean isLiveUpdate() {
		return isLiveUpdate;
	}	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
	}
	
	public Article getArticle() {
		return article;
	}
	
	public abstract boolean commentsEnabled();
	public abstract boolean shareEnabled();

	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// With no article no items are added; setArticle invalidates the menu, so it is rebuilt
		// once an article arrives.
		if (getArticle() != null) {

			if (isLiveUpdate()) {
				App.log().debug(this, "Init Liveupdate menu items");

				playMenuItem = menu.add("play");
				playMenuItem.setIcon(R.drawable.ic_action_av_play);
				MenuItemCompat.setShowAsAction(playMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				// Only one of the two items is visible: play while paused, pause while playing.
				playMenuItem.setVisible(playMode == PAUSE);

				pauseMenuItem = menu.add("pause");
				pauseMenuItem.setIcon(R.drawable.ic_action_av_pause);
				MenuItemCompat.setShowAsAction(pauseMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				pauseMenuItem.setVisible(playMode == PLAY);

				MenuItem.OnMenuItemClickListener playPauseClick = new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Both items share this listener, which tells them apart by title: "play"
						// switches to PLAY and any other title to PAUSE.
						setPlayMode(item.getTitle().equals("play") ? PLAY : PAUSE);
						return true;
					}
				};

				playMenuItem.setOnMenuItemClickListener(playPauseClick);
				pauseMenuItem.setOnMenuItemClickListener(playPauseClick);

			}

			if (shareEnabled()) {
				MenuItem shareMenuItem = menu.add("share");
				shareMenuItem.setIcon(R.drawable.ic_action_social_share);
				MenuItemCompat.setShowAsAction(shareMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

				shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SocialUtils.shareItem(getActivity(), getArticle().getTitle(), getArticle().getArticleURL(), null);
						return true;
					}
				});
			}

			// Comments need both the subclass to enable them and the article's comment status to
			// allow viewing.
			if (commentsEnabled() && ArticleCommentStatus.canView(getArticle().getCommentStatus())) {
				MenuItem commentsMenuItem = menu.add("comments");
				commentsMenuItem.setIcon(R.drawable.ic_comments);
				MenuItemCompat.setShowAsAction(commentsMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

				commentsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Opens the comments in a new activity with the limited-width layout,
						// titled with the article title and given the article.
						new FragmentViewActivity.Builder().setLayout(R.layout.activity_limited_width)
								.setFragmentClass(ArticleComments.class).setTitle(getArticle().getTitle())
								.setArgs(new ArticleComments.Builder()
										.setArticle(getArticle()).bundle())
								.start(getActivity());
						return true;
					}
				});
			}

		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * The menu is invalidated first so the visible play/pause item follows the new mode. Any
	 * running timer is then cancelled, so at most one runs, and a new one starts only in PLAY
	 * while isShowing is true. Needs an attached activity, since getActivity() is called
	 * unchecked.
	 */
	protected void setPlayMode(int playMode) {
		this.playMode = playMode;
		getActivity().supportInvalidateOptionsMenu();
		App.log().debug(this, "setPlayMode %s", playMode == PLAY ? "play" : "pause");
		if (getArticle() != null && isLiveUpdate()) {
			if(timer != null) {
				App.log().debug(this, "cancelling timer");
				timer.cancel();
				timer = null;
			}
			if (this.playMode == PLAY) {
				if (isShowing) {

					timer = new Timer();

					App.log().debug(this, "starting timer");
					// The first run is at a Date 30 seconds from now, then it repeats every 30
					// seconds on the Timer's own thread.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							App.log().debug(ArticleFragment.this, "refreshing live article");
							refreshLiveUpdate();
						}
					}, DateUtils.fromNow(Calendar.MILLISECOND, LIVEUPDATE_INTERVAL), LIVEUPDATE_INTERVAL);
				}
				else {
					App.log().debug(this, "not showing");
				}
			}
		}
		
		

	}

	@Override
	public void onPause() {
		super.onPause();
		// Refreshing stops whenever the fragment pauses.
		setPlayMode(PAUSE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Pausing first stops the timer in either direction of the change; a shown fragment may
		// then play again.
		setPlayMode(PAUSE);
		isShowing = !hidden;
	}

	protected void refreshLiveUpdate() {
		if (getArticle() != null && isLiveUpdate()) {
			// Errors are only logged, and a running timer keeps asking again on its next tick.
			Cms.instance().articleService().getArticleBody(CmsApp.config().getSiteName(), getArticle().getArticleId(), false,
					new Callback<ArticleBody>() {
						@Override
						public void onResult(final ArticleBody result) {
							// The body is posted to the UI thread before onLiveUpdate gets it.
							Ui.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onLiveUpdate(result);
								}
							});
						}

						@Override
						public void onError(Throwable error) {
							App.log().error(ArticleFragment.class, error);
						}
					});
		}
	}

	/**
	 * Empty here, so a fetched live body is dropped unless a subclass overrides this.
	 */
	protected void onLiveUpdate(ArticleBody result) {

	}
	
	/**
	 * Set in onShow and from onHiddenChanged; setPlayMode starts a timer only while it is true.
	 */
	private boolean isShowing;

	
	@Override
	public void onShow() {
		super.onShow();
		this.isShowing = true;
		if (getArticle() != null && isLiveUpdate()) {
			// Live refresh resumes each time the fragment is shown.
			setPlayMode(PLAY);
		}
	}

	@Override
	public boolean isOnShowEventReady() {
		// The show event waits until an article is set; setArticle calls fireOnShowEvent to try it
		// again.
		return getArticle() != null && super.isOnShowEventReady();
	}
	
	public void setArticle(Article article) {
		this.article = article;
		isLiveUpdate = Cms.getArticleType(article) == CmsType.LIVEUPDATE;
		getActivity().supportInvalidateOptionsMenu();
		fireOnShowEvent();
	}
	
}
