/*
 * Converts between streams, byte arrays and UTF-8 text. InputStreamTOByte copies in 4096-byte
 * chunks until read returns -1, so 10000 bytes arrive in three reads of data: 4096, 4096 and 1808.
 */
package com.belviria.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtil {

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] InputStreamTOByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	public static InputStream byteTOInputStream(byte[] in) {
		return new ByteArrayInputStream(in);
	}

	public static String byteTOString(byte[] in) {
		return new String(in, StandardCharsets.UTF_8);
	}
}
