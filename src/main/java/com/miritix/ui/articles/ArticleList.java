/*
 * Shows the same paged article data as ArticleGrid as a single-column list, with a list-item
 * layout and its own adapter. The adapter binds the image, title and relative date with no type
 * overlay. When an article has no image URL, it loads the gallery-type drawable instead.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.StringUtils;
import app.data.DataSource;

import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.R;

public class ArticleList extends ArticleGrid {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.log().debug(this, "CREATE %s",savedInstanceState);

	}

	@Override
	protected int calcNumColumns() {
		// One column turns the grid into a list.
		return 1;
	}

	@Override
	public BaseAdapter createAdapter(DataSource<Article> dataSource) {
		// Always builds this class's Adapter, so any adapterClass in the arguments has no effect
		// here.
		return new Adapter(getActivity(), dataSource);
	}
	
	public static class Builder extends ArticleGrid.Builder {
		
		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}

	}
	
		
	public static class Adapter extends ArticleGridAdapter {
		
		
		public Adapter(Context context, DataSource<Article> ds) {
			super(context, ds, R.layout.article_list_item);
		}

		@Override
		public void bindView(int position,
				View view, Article item) {
			
			// Image choice matches ArticleGridAdapter: thumbnail, or the first image when large
			// images are configured.
			String url = item.getThumbnailURL();
			if (CmsApp.config().loadLargeImagesInCategory()
					&& item.getImages() != null && item.getImages().size() > 0)
				url = item.getImages().get(0).getUrl();
			
			if (StringUtils.isNotEmpty(url)) {
				CmsApp.imageLoader(getContext()).load(url).noFade()
						.into((ImageView) view.findViewById(R.id.articleimage));

			} else
			CmsApp.imageLoader(getContext())
					.load(R.drawable.article_type_gallery_icon).noFade()
					.into((ImageView) view.findViewById(R.id.articleimage));

			((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.pubdate)).setText(DateFormatting.timeAgo(item.getDisplayDate()));
		
		}

	}

}
