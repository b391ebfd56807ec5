package com.taldato.articletemplates;

/**
 * An article's keyword in its group, as the templates show it in the tags.
 */
public class Keyword {

    /**
     * Both are final and set only here. Either may be null, since the constructor stores what it
     * gets.
     */
    private final String group;
    private final String keyword;

    public Keyword(String group, String keyword) {
        this.group = group;
        this.keyword = keyword;
    }

    public String getGroup() {
        return group;
    }

    public String getKeyword() {
        return keyword;
    }
}
