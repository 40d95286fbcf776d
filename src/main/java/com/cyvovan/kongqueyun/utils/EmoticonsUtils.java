/*
 * Emoji are inserted as plain text, so reordering this array changes which emoji each grid
 * position inserts.
 */
package com.cyvovan.kongqueyun.utils;

/**
 * 表情：回复框里插入的文字，下标即 EmoticonsGridAdapter 的序号
 */
public class EmoticonsUtils {

	public static String[] emoticonsText = { "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎",
			"😍", "😘", "😐", "😒", "😓", "😔", "😖", "😜", "😞", "😠", "😢", "😭", "😱", "😳", "👍", "👏", "💪",
			"🌹", "💔", "❤", "🎉" };

}
