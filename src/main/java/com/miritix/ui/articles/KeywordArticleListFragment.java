/*
 * Lists articles from an in-memory data source and acts as its own row factory: DataSourceAdapter
 * calls createView to inflate an article row and bindView to fill in its title, relative publish
 * time and first image.
 */
package com.miritix.ui.articles;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import app.data.DataSource;
import app.data.ListDataSource;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.services.Article;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.DateFormatting;
import com.miritix.ui.R;
import com.miritix.widgets.AdapterViewProxy;
import com.miritix.widgets.DataSourceAdapter;

@Layout(name = "keyword_article_list_frag")
public class KeywordArticleListFragment extends AsyncFeedbackFragment
        implements AdapterViewProxy<Article> {

    DataSource<Article> dataSource = new ListDataSource<>();

    @InjectView(name = "list")
    ListView list;

    private LayoutInflater inflater;

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        DataSourceAdapter<Article> adapter = new DataSourceAdapter<>(dataSource, this);
        inflater = LayoutInflater.from(getActivity());

        list.setAdapter(adapter);

    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // True once the data source holds any article, and false while it is empty.
        return dataSource.size() > 0;
    }

    @Override
    public View createView(int index, Article item) {
        // Inflated without a parent; bindView fills it afterwards.
        return inflater.inflate(R.layout.article_list_item, null);
    }

    @Override
    public void bindView(int index, View view, Article item) {
        // Articles without images bind an empty image URL; otherwise the first image's URL is
        // used.
        String image = "";
        if (item.getImages() != null && item.getImages().size() > 0) {
            image = item.getImages().get(0).getUrl();
        }

        new ViewBinder(view)
                .text(R.id.text, item.getTitle())
                .text(R.id.date, DateFormatting.timeAgo(item.getPublishedDate()))
                .image(R.id.icon, image);
    }
}
