/*
 * Reads a whole InputStream into bytes or decoded text, or copies it into a file, each time
 * through an 8 KiB buffer. Every one of these methods closes the stream it was given, through
 * closeQuietly in a finally block, so the caller must not use that stream afterwards. Failures are
 * printed and returned as null or false instead of being thrown.
 */
package com.teldatro.framework.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class IoUtils {

	public static final int BUFFER_SIZE = 8 * 1024;

	private IoUtils() {
	}

	/**
	 * A null stream and a read error both return null, so callers cannot tell them apart. An empty
	 * stream gives an empty array.
	 */
	public static byte[] readBytes(InputStream inputStream) {

		if (inputStream == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while (-1 != (len = inputStream.read(buffer))) {
				baos.write(buffer, 0, len);
			}

			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(inputStream);
		}
	}

	public static String readUtf8(InputStream inputStream) {
		return readText(inputStream, "UTF-8");
	}

	public static String readText(InputStream inputStream,
			String charsetName) {
		if (inputStream == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, charsetName), BUFFER_SIZE);
			String line;
			// Every line gets '\n' appended, so all line endings become '\n' and a final newline
			// is always added: "a\r\nb" becomes "a\nb\n".
			while (null != (line = reader.readLine())) {
				sb.append(line).append('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(inputStream);
		}

		return sb.toString();
	}

	public static boolean copyToFile(InputStream in, File file) {
		if (in == null || file == null) {
			return false;
		}
		File parentDir = file.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}
		// An existing file is deleted before writing starts. If the copy then fails, the method
		// returns false and any bytes already written stay in the file.
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream out = null;
		boolean isSuccess = true;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while (-1 != (len = in.read(buffer))) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		return isSuccess;
	}

	/**
	 * A null argument is ignored. An exception from close is printed, not thrown, so callers can
	 * use this inside finally blocks.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
