/*
 * Shows the images of a gallery article in a swipeable pager. afterViewCreated reads the
 * serialized article from the arguments, picks the id to query, and asks the article service for
 * its media items with this fragment as the callback. onResult then installs a GalleryAdapter that
 * creates one ImageFrag per item. The article is also exposed through getArticle and setArticle,
 * with sharing and comments switched on.
 */
package com.miritix.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsType;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.ui.articles.ArticleFragment;

import java.util.ArrayList;

@Layout(name="gallery_viewpager")
public class GalleryView extends ArticleFragment implements Callback<EntityList<GalleryItem>> {
	private Builder args;
	private Article article;

	@InjectView
	ViewPager pager;

	public static class Builder extends Fragment.Builder<GalleryView> {
		private static final String KEY_ARTICLE_ID = "articleId";

		public Builder() {
		}

		public Builder(Bundle b) {
			super(b);
		}

		public Article getArticle() {
			// The article is kept as a serialized string and deserialized again on every call.
			return App.deserialize(bundle.getString(KEY_ARTICLE_ID), Article.class);
		}

		public Builder setArticle(Article article) {
			bundle.putString(KEY_ARTICLE_ID, App.serialize(article));
			return this;
		}
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		args = new Builder(getArguments());
		article = args.getArticle();
		CmsType type = Cms.getArticleType(article);
		String id = article.getArticleId();
		// A META article with an associated id fetches that id's media instead of its own.
		if (type == CmsType.META && article.getMetaArticleAssociatedId() != null) {
			id = article.getMetaArticleAssociatedId().toString();
		}
		Cms.instance().articleService().getMultiMediaItem(id, 20, this);
	}

	/**
	 * Because this is a state pager adapter, pages away from the current one can be destroyed and
	 * later rebuilt from items; each page gets the item's url and its blurb as the title.
	 */
	public class GalleryAdapter extends FragmentStatePagerAdapter {
		private ArrayList<GalleryItem> items;

		public GalleryAdapter(FragmentManager fm, ArrayList<GalleryItem> entities) {
			super(fm);
			this.items = entities;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int n) {
			GalleryItem i = items.get(n);
			return new ImageFrag.Builder().setImageUrl(i.getUrl()).setTitle(i.getBlurb()).build();
		}

		@Override
		public int getCount() {
			return items.size();
		}
	}

	@Override
	public void onResult(EntityList<GalleryItem> result) {
		pager.setAdapter(new GalleryAdapter(getChildFragmentManager(), result.getEntities()));
	}

	/**
	 * An error leaves the pager without an adapter, so nothing is shown.
	 */
	@Override
	public void onError(Throwable error) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only while visible: landscape hides the action bar and portrait shows it again.
		if (isVisible()) {
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				((Activity)getActivity()).getSupportActionBar().hide();
			} else {
				((Activity)getActivity()).getSupportActionBar().show();	
			}
		}
	}

	@Override
	public Article getArticle() {
		return article;
	}
	@Override
	public boolean shareEnabled() {
		return true;
	}

	@Override
	public boolean commentsEnabled() {
		return true;
	}

	@Override
	public void setArticle(Article article) {
		this.article = article;
		// Rebuilds the options menu so that its items reflect the new article.
		getActivity().supportInvalidateOptionsMenu();
	}
}
