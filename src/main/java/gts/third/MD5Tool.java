package gts.third;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's bytes as lower-case hex.
 */
public class MD5Tool {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Rethrown as IOException so callers deal with one checked exception.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] md5 = digest.digest();
		char[] out = new char[md5.length * 2];
		for (int i = 0; i < md5.length; i++) {
			// Two hex digits per byte, high nibble first. The & 0x0f drops the sign bits that >>
			// copies from a negative byte, so (byte)0xA5 gives "a5".
			out[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[md5[i] & 0x0f];
		}
		return new String(out);
	}
}
