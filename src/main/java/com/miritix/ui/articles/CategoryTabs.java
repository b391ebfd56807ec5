/*
 * Shows one tab per CMS category, each page an ArticleGrid for that category, and adds a search
 * action to the menu. The Builder stores only category ids, and afterViewCreated turns them back
 * into category objects through the app config before building the adapter. Search opens a text
 * dialog and, for a non-empty query, starts a FragmentViewActivity hosting ArticleSearchView with
 * that query. The page change callbacks are registered but have empty bodies.
 */
package com.miritix.ui.articles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.StringUtils;

import com.miritix.cms.CmsCategory;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.TabbedViewPager;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabs extends TabbedViewPager implements ViewPager.OnPageChangeListener {

    private Builder args;

    /**
     * Arguments for the tabs; categories are kept as a list of id strings and resolved on read, so
     * each read returns category objects from the current config.
     */
    public static class Builder extends com.miritix.app.Fragment.Builder<CategoryTabs> {
        private static final String KEY_CAT_IDS = "categoryIds";
        private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";

        public Builder() {
        }

        public Builder(Bundle b) {
            super(b);
        }

        /**
         * Ids are stored in list order, which becomes the tab order.
         */
        public Builder setCategories(List<CmsCategory> categories) {
            ArrayList<String> ids = new ArrayList<String>();

            for (CmsCategory c : categories) {
                ids.add(c.getId());
            }

            bundle.putStringArrayList(KEY_CAT_IDS, ids);
            return this;
        }

        public ArrayList<CmsCategory> getCategories() {
            return CmsApp.config().categories(bundle.getStringArrayList(KEY_CAT_IDS));
        }

        public Bundle articleWebViewArgs() {
            return bundle.getBundle(KEY_WEBVIEWARGS);
        }

        public Builder articleWebViewArgs(Bundle b) {
            bundle.putBundle(KEY_WEBVIEWARGS, b);
            return this;
        }

    }

    /**
     * Resolved categories backing the adapter; getCount, getItem and the page titles read it
     * directly.
     */
    private ArrayList<CmsCategory> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its fields, across activity recreation such as
        // rotation.
        setRetainInstance(true);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        args = new Builder(getArguments());
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // Keeps up to seven pages on each side of the current tab alive, so moving between nearby
        // tabs does not rebuild their grids.
        getPager().setOffscreenPageLimit(7);
        getPager().setOnPageChangeListener(this);

        this.categories = new Builder(getArguments()).getCategories();
        setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Fragment getItem(int pos) {
                // Each tab's grid gets its category id and the same web view arguments that were
                // passed to these tabs.
                return new ArticleGrid.Builder()
                        .setCategory(categories.get(pos).getId())
                        .articleWebViewArgs(args.articleWebViewArgs())
                        .build();
            }

            @Override
            public CharSequence getPageTitle(int pos) {
                return categories.get(pos).getName();
            }

        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item has no menu id; its own click listener handles it.
        MenuItem item = menu.add("Search");
        item.setIcon(R.drawable.icon_search);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final EditText input = new EditText(getActivity());
                new AlertDialog.Builder(getActivity())
                        .setTitle("Search for")
                        .setView(input)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String query = input.getText().toString();
                                // Empty input closes the dialog without starting a search.
                                if (StringUtils.isNotEmpty(query)) {
                                    new FragmentViewActivity.Builder()
                                            .setTitle("Results for " + query)
                                            .setFragmentClass(ArticleSearchView.class)
                                            .setArgs(new ArticleSearchView.Builder()
                                                            .query(query).bundle()
                                            )
                                            .start(getActivity());
                                }

                            }
                        }).show();

                // Returning true marks the click as handled.
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int page) {

    }


}
