/*
 * A static clicked flag and one static text slot, shared process-wide through plain get and set.
 */
package com.mimelor.widget.baiduyunpush;

public class NotifiUtils {
	public static boolean isClicked = false;
	private static String text;

	public static void setText(String content) {
		text = content;
	}

	public static String getText() {
		return text;
	}
}
