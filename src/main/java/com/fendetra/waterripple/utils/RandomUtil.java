/*
 * One shared Random serves every call for picking list indexes.
 */
package com.fendetra.waterripple.utils;

import java.util.Random;

public class RandomUtil {
	private static final Random random = new Random();

	/**
	 * [0, n) 中的随机下标
	 */
	public static int randomIndex(int n) {
		// nextInt throws IllegalArgumentException when n is 0 or negative.
		return random.nextInt(n);
	}
}
