/*
 * hash returns the 20-byte SHA-1 digest and turns a missing algorithm into an unchecked error;
 * bytesEqual compares contents and treats two nulls as equal.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Small helpers for byte arrays.
 */
public class Util {
	public static byte[] hash(byte[] bytes) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean bytesEqual(byte[] a, byte[] b) { return Arrays.equals(a, b); }
}
