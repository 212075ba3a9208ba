package com.velrono.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 encoding and decoding class with a rotation of the encoded text and a replacement of the
 * non-alphanumeric characters in comparison with the normal Base64 Codec format.
 */
public final class Base64Codec {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private static int decodeChar(char aChar) {
		int ret;
		if (aChar >= 'A' && aChar <= 'Z') ret = aChar - 'A';
		else if (aChar >= 'a' && aChar <= 'z') ret = (aChar - 'a') + 26;
		else if (aChar >= '0' && aChar <= '9') ret = (aChar - '0') + 26 + 26;
		else {
			switch (aChar) {
			case '+':
				ret = 62;
				break;
			case '/':
				ret = 63;
				break;
			case '=':
				ret = 0;
				break;
			default:
				throw new RuntimeException("unexpected code: " + aChar);
			}
		}
		return ret;
	}
	
	public static String encodeUrlSafe(String s) {
		byte[] in = s.getBytes();
		int iLen = in.length;
		StringBuffer out = new StringBuffer((iLen * 3) / 2);
		int ip = 0, iEnd = iLen - 3;

		while (ip <= iEnd) {
			int i0 = in[ip++] & 0xff;
			int i1 = in[ip++] & 0xff;
			int i2 = in[ip++] & 0xff;

			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;

			out.append(ALPHABET[o0]);
			out.append(ALPHABET[o1]);
			out.append(ALPHABET[o2]);
			out.append(ALPHABET[o3]);
		}
		if (ip == iLen + 0 - 2) {
			int i0 = in[ip++] & 0xff;
			int i1 = in[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2);

			out.append(ALPHABET[o0]);
			out.append(ALPHABET[o1]);
			out.append(ALPHABET[o2]);
			out.append("=");
		}
		else if (ip == iLen + 0 - 1) {
			int i0 = in[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4);

			out.append(ALPHABET[o0]);
			out.append(ALPHABET[o1]);
			out.append("==");
		}
		
		String str = out.toString().replace("+", "-F").replace("/", "-O").replace("=", "");
		return str.substring(2) + str.substring(0, 2);
	}

	private static void decodeInto(String s, OutputStream out) throws IOException {
		int len = s.length();
		int p = 0;

		while (true) {
			while (p < len && s.charAt(p) <= ' ') p++;
			if (p == len) break;

			int codes = 0;
			codes += decodeChar(s.charAt(p++)) << 18;
			codes += decodeChar(s.charAt(p++)) << 12;
			codes += decodeChar(s.charAt(p++)) << 6;
			codes += decodeChar(s.charAt(p++));

			out.write((codes >> 16) & 255);
			if (s.charAt(p - 2) == '=') break;
			out.write((codes >> 8) & 255);
			if (s.charAt(p - 1) == '=') break;
			out.write(codes & 255);
		}
	}
	
	/**
	 * Decode a string in which the last four characters were moved to the front and "+" and "/"
	 * were replaced by "-G" and "-A", and whose padding was removed.
	 * @param s The string to be decoded
	 * @return The decoded string
	 */
	public static String decodeAltA(String s) {		
		// First, change the sequence of the string
		s = s.substring(s.length() - 4) + s.substring(0, s.length() - 4);
		// Second, replace the corresponding marks by "+" and "/"
		s = s.replace("-G", "+").replace("-A", "/");
		
		// Third, pad the string with "=" to a multiple of 4
		int padLength = s.length() % 4;
		if (padLength > 0) {
			padLength = 4 - padLength;
			for (int i = 0; i < padLength; i++) s += "=";
		}

		// Decode using normal decoding method
		byte[] out = decodeToBytes(s);

		return new String(out);
	}
	
	/**
	 * Decode a string in which the last six characters were moved to the front and "+" and "/"
	 * were replaced by "-C" and "-O", and whose padding was removed.
	 * @param strBase The string to be decoded
	 * @return The decoded string
	 */
	public static String decodeAltB(String strBase) {	
		// First, change the sequence of the string
		strBase = strBase.substring(strBase.length() - 6) + strBase.substring(0, strBase.length() - 6);
		// Second, replace the corresponding marks by "+" and "/"
		strBase = strBase.replace("-C", "+").replace("-O", "/");
		
		// Third, pad the string with "=" to a multiple of 4
		int padLength = strBase.length() % 4;
		if (padLength > 0) {
			padLength = 4 - padLength;
			for (int i = 0; i < padLength; i++) strBase += "=";
		}
		
		byte[] out = decodeToBytes(strBase);

		return new String(out);
	}

	private static byte[] decodeToBytes(String in) {
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		try {
			decodeInto(in, bais);
		}
		catch (IOException e) {
			throw new RuntimeException(); // never
		}

		byte[] out = bais.toByteArray();
		try {
			bais.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return out;
	}
}
