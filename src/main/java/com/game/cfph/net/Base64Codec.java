/*
 * Converts bytes to and from standard Base64 text, and rearranges that text with encodeSwapped and
 * decodeSwapped. encode packs each 3-byte group into four 6-bit characters and pads a 1- or 2-byte
 * tail with "=". decodeInto reads 4-character groups, skipping characters at or below space before
 * each group, and decode collects the written bytes into an array. decodeSwapped undoes
 * encodeSwapped, so text passes through decodeSwapped before decode.
 */
package com.game.cfph.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64Codec
{
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Returns the 6-bit value of one character. '=' counts as 0 so that padded groups can still be
	 * summed, and any character outside the alphabet throws.
	 */
	private static int charToValue(char ch)
	{
		if (ch >= 'A' && ch <= 'Z')
		{
			ch -= 'A';
		}
		else if (ch >= 'a' && ch <= 'z')
		{
			ch = (char) (ch - 'a' + 26);
		}
		else if (ch >= '0' && ch <= '9')
		{
			ch = (char) (ch - '0' + 26 + 26);
		}
		else
		{
			switch (ch)
			{
			default:
				throw new RuntimeException("unexpected code: " + ch);
			case '+':
				ch = 62;
				break;
			case '/':
				ch = 63;
				break;
			case '=':
				ch = 0;
			}

		}
		return ch;
	}

	public static String encode(byte buf[])
	{
		int len = buf.length;
		StringBuffer outBuf = new StringBuffer(buf.length * 3 / 2);
		int k = 0;
		int j;
		// The loop runs while three full bytes remain. For a length of 5, k takes the value 0 and
		// stops at 3, leaving two bytes.
		for (j = len - 3; k <= j; k += 3)
		{
			int triple = (buf[k] & 0xff) << 16 | (buf[k + 1] & 0xff) << 8 | buf[k + 2] & 0xff;
			outBuf.append(alphabet[triple >> 18 & 0x3f]);
			outBuf.append(alphabet[triple >> 12 & 0x3f]);
			outBuf.append(alphabet[triple >> 6 & 0x3f]);
			outBuf.append(alphabet[triple & 0x3f]);
		}

		int n = len + 0 - 2;
		int odd;
		// Two leftover bytes give 16 bits, which make three characters and one "=". With length 5,
		// n is 3 and equals k.
		if (k == n)
		{
			odd = (buf[k] & 0xff) << 16 | (buf[k + 1] & 0xff) << 8;
			outBuf.append(alphabet[odd >> 18 & 0x3f]);
			outBuf.append(alphabet[odd >> 12 & 0x3f]);
			outBuf.append(alphabet[odd >> 6 & 0x3f]);
			outBuf.append("=");
		}
		else
		{
			int m = len + 0 - 1;
			// One leftover byte gives two characters and "==".
			if (k == m)
			{
				odd = (buf[k] & 0xff) << 16;
				outBuf.append(alphabet[odd >> 18 & 0x3f]);
				outBuf.append(alphabet[odd >> 12 & 0x3f]);
				outBuf.append("==");
			}
		}
		return outBuf.toString();
	}

	private static void decodeInto(String base64, OutputStream out) throws IOException
	{
		int packStartPos = 0;
		int base64Len = base64.length();
		while (true)
		{
			// Whitespace is skipped only between groups; a space inside a group reaches
			// charToValue and throws.
			if (packStartPos < base64Len && base64.charAt(packStartPos) <= ' ')
			{
				packStartPos++;
				continue;
			}
			if (packStartPos == base64Len)
			{
				return;
			}
			// Four characters must follow the group start, or charAt throws
			// StringIndexOutOfBoundsException.
			int pack = (charToValue(base64.charAt(packStartPos)) << 18) + (charToValue(base64.charAt(packStartPos + 1)) << 12) + (charToValue(base64
					.charAt(packStartPos + 2)) << 6) + charToValue(base64.charAt(packStartPos + 3));
			int b1 = pack >> 16 & 0xff;
			out.write(b1);
			// '=' in the third place means the group held one byte; '=' in the fourth place means
			// it held two.
			if (base64.charAt(packStartPos + 2) == '=')
			{
				return;
			}
			int b2 = pack >> 8 & 0xff;
			out.write(b2);
			if (base64.charAt(packStartPos + 3) == '=')
			{
				break;
			}
			int b3 = pack & 0xff;
			out.write(b3);
			packStartPos += 4;
		}
	}

	public static byte[] decode(String base64)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			decodeInto(base64, out);
		}
		catch (IOException e)
		{
			throw new RuntimeException();
		}
		byte[] ret = out.toByteArray();
		try
		{
			out.close();
		}
		catch (IOException e)
		{
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
		return ret;
	}

	// Makes Base64 text URL-safe: "+" and "/" become "-P" and "-B", padding is dropped
	// and the first character is moved to the end.
	public static String encodeSwapped(String str)
	{
		String base64 = str.replace("+", "-P").replace("/", "-B").replace("=", "");
		// Moves the first character to the end, so "QUJD" becomes "UJDQ".
		base64 = new StringBuilder(String.valueOf(base64.substring(1))).append(base64.substring(0, 1)).toString();
		return base64;
	}

	// Reverses encodeSwapped and restores the "=" padding.
	public static String decodeSwapped(String base64)
	{
		base64 = new StringBuilder(String.valueOf(base64.substring(base64.length() - 1)))
				.append(base64.substring(0, base64.length() - 1)).toString().replace("-P", "+").replace("-B", "/");
		// Adds "=" until the length is a multiple of 4; for example, a length of 7 gets one "=".
		int mod = base64.length() % 4;
		if (mod > 0)
		{
			int count = 4 - mod;
			for (int i = 0; i < count; i++)
			{
				base64 = new StringBuilder(String.valueOf(base64)).append("=").toString();
			}
		}
		return base64;
	}
}
