/*
 * Holds a single Parse comment in a static field, so one part of the app can set it and another
 * read it back; it is null until set.
 */
package me.dwnld.comments;

import com.parse.ParseObject;

public final class CurrentComment {
	private static ParseObject currentComment;

	public static ParseObject getCurrentComment() {
		return currentComment;
	}

    public static void setCurrentComment(final ParseObject comment) {
        currentComment = comment;
    }
}
