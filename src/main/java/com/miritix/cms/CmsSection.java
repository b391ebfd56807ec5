/*
 * A plain bean for one config section: its id, display name, colour and logo strings, and its
 * ordered list of categories.
 */
package com.miritix.cms;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the config: a named, coloured group of categories, shown as tabs.
 */
public class CmsSection {

	private String id;
	private String name;
	private String color;
	private String logo;
	/**
	 * Starts empty rather than null, but setCategories can replace it with any list, null
	 * included. getCategories hands out the live list itself.
	 */
	private List<CmsCategory> categories = new ArrayList<CmsCategory>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public List<CmsCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<CmsCategory> categories) {
		this.categories = categories;
	}
}
