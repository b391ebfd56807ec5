/*
 * Comment status codes, compared with integer values by their ordinal.
 */
package com.miritix.ui.articles;

public enum ArticleCommentStatus {
     None,
     Moderated,
     Unmoderated,
     Disabled,
     Closed;

    /**
     * Returns true for 1, 2 or 3 (Moderated, Unmoderated, Disabled). Returns false for null, 0
     * (None), 4 (Closed) or any other number.
     */
    public static boolean canView(Integer commentStatus) {
        return commentStatus != null && (commentStatus != Closed.ordinal() && (commentStatus == Moderated.ordinal() || commentStatus == Unmoderated.ordinal() || commentStatus == Disabled.ordinal()));
    }
 }
