/*
 * Turns a Throwable's stack trace into a String, returning null for null input.
 */
package com.tencent.moka.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/*
 * Helper class to convert a Throwable to a String
 */
public class StackTraceUtils {

	public static String getStackTraceString(Throwable throwable) {

		if (throwable == null) {
			return null;
		}

		String stackTraceString = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			// The trace is also printed to standard error before being captured; toString decodes
			// the buffer with the platform default charset.
			throwable.printStackTrace();
			throwable.printStackTrace(new PrintStream(byteArrayOutputStream));
		} finally {
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				// ignore
			}
		}

		stackTraceString = byteArrayOutputStream.toString();
		return stackTraceString;
	}
}
