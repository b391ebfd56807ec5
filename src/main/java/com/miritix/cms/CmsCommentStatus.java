/*
 * Integer comment-status codes; the value 2 is not defined here.
 */
package com.miritix.cms;

public class CmsCommentStatus {
	public static final int ENABLED_MODERATION = 1;
	public static final int ENABLED = 3;
	public static final int CLOSED = 4;
}
