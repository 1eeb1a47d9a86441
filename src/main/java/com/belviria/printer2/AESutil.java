/*
 * encrypt and decrypt share one key derivation, so data decrypts only with the same key string;
 * PKCS5 padding rounds output up to whole 16-byte blocks, e.g. 20 bytes in gives 32 out.
 */
package com.belviria.printer2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key made from the SHA-256 of the key text.
 */
public class AESutil {

	public static byte[] encrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// copyOf keeps the first 16 of the 32 digest bytes, which gives AES-128.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
		return cipher;
	}
}
