/*
 * Routes to a CategoryTabs screen that lists the categories of the CMS section named by the
 * section property, with title text and icon taken from that section.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.cms.CmsSection;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.articles.CategoryTabs;
import com.miritix.ui.nav.NavigationController;

public class SectionRoute extends BaseRoute {

	public SectionRoute() {
		// These placeholders can resolve through the public cmsSection() method when this route is
		// the bound context.
		setText("#{cmsSection.name}");
		setIcon("#{cmsSection.logo}");
		setFragmentClass(CategoryTabs.class);
		setRoute(TYPE);
		setUpdateTitle(true);
	}

	public static final String TYPE = "section";

	private String section;

	@Override
	public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
		// Keeps the incoming args and adds the section's categories plus default article web view
		// arguments.
		return super.route(controller, route, new CategoryTabs.Builder(args)
				.setCategories(CmsApp.config().section(this.section).getCategories()).articleWebViewArgs(
						new ArticleWebView.Builder().bundle()).bundle());

	}

	public CmsSection cmsSection() {
		return CmsApp.config().section(this.section);
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	
}
