package com.miritix.widgets;

/**
 * Implemented by sources and adapters that filter their own contents.
 */
public interface Searchable {
    /**
     * Make your list filter itself on request
     *
     * @param searchText
     */
    void search(String searchText);
}
