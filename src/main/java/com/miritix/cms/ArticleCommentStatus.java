package com.miritix.cms;

public enum ArticleCommentStatus
{
    None,
    Moderated,
    Unmoderated,
    Disabled,
    Closed;

    /**
     * Moderated, Unmoderated and Disabled return true; None, Closed and null return false.
     */
    public static boolean canView(Integer commentStatus)
    {
        return commentStatus != null
               && commentStatus != Closed.ordinal()
               && (commentStatus == Moderated.ordinal() || commentStatus == Unmoderated.ordinal() || commentStatus == Disabled.ordinal());

    }
}
