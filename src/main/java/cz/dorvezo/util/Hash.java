/*
 * Mixes bytes into an int array key in place and renders it as hex: init gives the starting key,
 * hashAppend may be called repeatedly, and toHex reads the low byte of each entry.
 */
package cz.dorvezo.util;

import java.io.UnsupportedEncodingException;

public class Hash {
	public static int[] init(int count) {
		final int[] result = new int[count];
		for (int i=0; i<count; ++i) result[i] = 7+i;
		return result;
	}

	public static void hashAppend(byte[] string, int[] key) {
		final byte[] copyBytes = new byte[string.length];
		final int max = Math.min(copyBytes.length, string.length);
		System.arraycopy(string, 0, copyBytes, 0, max);

		final int[] l = new int[copyBytes.length];
		for (int i=0; i<l.length; ++i) {
			l[i] = copyBytes[i] & 0xFF;
		}

		int i = 0;
		// Makes key.length+1 passes over all bytes, so key must be non-empty or key[0] throws;
		// each byte is rotated right by a step cycling 1..7,0 and mixed into slot (y+x) mod
		// key.length.
		for (int x=0; x<(key.length+1); ++x) {
			int p = key[0];

			for (int y=0; y<max; ++y) {
				i++;
				i = i % 8;

				int z = (y+x) % key.length;
				key[z] ^= l[y];

				l[y] = (l[y] << (8 - i)) & 0xFF | ((l[y] >>> i));
				l[y] ^= (((p + key[z]) & 0xFF));
				p = l[y];
			}
		}
	}

	public static void hashAppend(String string, int[] key) {
		try {
			hashAppend(string.getBytes("UTF-8"), key);
		} catch (UnsupportedEncodingException e) {
			hashAppend(string.getBytes(), key);
		}
	}

	public static String toHex(int[] h) {
		char[] table = "0123456789ABCDEF".toCharArray();
		char buffer[] = new char[h.length * 2];
		for (int i=0,n=h.length; i<n; ++i) {
			int x = h[i] & 0xFF;
			buffer[i*2] = table[x >>> 4];
			buffer[i*2+1] = table[(x & 0xF)];
		}
		return new String(buffer);
	}
}
