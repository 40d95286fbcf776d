/*
 * Builds a string of the requested length from the 52 ASCII letters, each picked uniformly by one
 * shared Random; a length of 0 or less yields an empty string.
 */
package com.cyvovan.kongqueyun.utils;

import java.util.Random;

public class RandomUtils {
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Random random = new Random();

	public static String getRandomLetters(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return sb.toString();
	}
}
