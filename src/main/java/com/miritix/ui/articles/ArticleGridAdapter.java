/*
 * Binds one Article to a grid cell: image, title, relative publish date and an overlay icon for
 * the article type; the three-argument constructor lets subclasses use another layout.
 */
package com.miritix.ui.articles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.StringUtils;
import app.data.DataSource;

import com.miritix.cms.CmsArticleType;
import com.miritix.services.Article;
import com.miritix.ui.CmsApp;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.R;
import com.miritix.widgets.DataSourceAdapter;

public class ArticleGridAdapter extends DataSourceAdapter<Article> {

	public ArticleGridAdapter(Context context, DataSource<Article> ds) {
		this(context, ds, R.layout.article_grid_cell);
	}

	public ArticleGridAdapter(Context context, DataSource<Article> ds, int layout) {
		super(context, layout);
		setDataSource(ds);
	}

	@Override
	public void bindView(int position, View view, Article item) {
		// The thumbnail is used by default; when the config asks for large images and the article
		// has any, the first image's URL is used instead. With no URL, no image is loaded into the
		// view.
		String url = item.getThumbnailURL();

		if (CmsApp.config().loadLargeImagesInCategory()
				&& item.getImages() != null && item.getImages().size() > 0)
			url = item.getImages().get(0).getUrl();

		if (StringUtils.isNotEmpty(url))
			CmsApp.imageLoader(getContext()).load(url).noFade().into((ImageView) view.findViewById(R.id.articleimage));

		((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.pubdate)).setText(DateFormatting.timeAgo(item.getDisplayDate()));

		ImageView overlay = ((ImageView) view.findViewById(R.id.overlay));

		// Videos get the video icon, galleries the gallery icon and other types no icon.
		if (item.getType().intValue() == CmsArticleType.VIDEO)
			overlay.setImageResource(R.drawable.article_type_video_icon);
		else if (item.getType().intValue() == CmsArticleType.GALLERY)
			overlay.setImageResource(R.drawable.article_type_gallery_icon);
		else overlay.setImageDrawable(null);

		// Only news articles hide the overlay.
		overlay.setVisibility(item.getType().intValue() == CmsArticleType.NEWS ? View.GONE : View.VISIBLE);

	}

}
