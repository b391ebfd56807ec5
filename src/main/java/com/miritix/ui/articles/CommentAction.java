/*
 * String names for the four comment actions: like, dislike, report and delete.
 */
package com.miritix.ui.articles;

public class CommentAction {
    public static final String LIKE = "like";
    public static final String DISLIKE = "dislike";
    public static final String REPORT = "report";
    public static final String DELETE = "delete";
}
