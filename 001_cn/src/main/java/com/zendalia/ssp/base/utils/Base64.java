/*
 * Encodes and decodes standard Base64 using the A–Z, a–z, 0–9, + and / alphabet, with '=' padding.
 * encode() inserts a '\n' after every 76 output characters. decode() skips spaces, tabs, CR and LF
 * anywhere in the input and returns null on any other character outside the alphabet. Both work on
 * byte arrays, so callers convert strings themselves.
 */
package com.zendalia.ssp.base.utils;

import java.io.UnsupportedEncodingException;

public final class Base64 {
	private Base64() {
	}

	private static final byte[] MAP = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
	'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
	'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
	'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
	's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
	'4', '5', '6', '7', '8', '9', '+', '/' };

	public static byte[] decode(byte[] in) {
		return decode(in, in.length);
	}

	public static byte[] decode(byte[] in, int iLen) {
		// Upper bound on the decoded size: every 4 input characters yield at most 3 bytes. The
		// result is trimmed to the real length at the end.
		int oLen = iLen / 4 * 3;
		if (oLen == 0) {
			return new byte[0];
		}
		byte[] out = new byte[oLen];
		iLen = iLen - 1;

		int ip = 0;
		int op = 0;
		int index = 0;
		int count = 0;
		int padCount = 0;
		// Walks backwards from the end over whitespace and '=' to count padding. Afterwards iLen
		// is the index of the last real data character.
		while (true) {
			if (in[iLen] == '\n' || in[iLen] == '\r' || in[iLen] == ' '
					|| in[iLen] == 9) {
				iLen--;
				continue;
			} else if (in[iLen] == '=') {
				padCount++;
				iLen--;
				continue;
			} else {
				break;
			}
		}

		int b0 = 0;
		while (ip <= iLen) {
			if (in[ip] == '\n' || in[ip] == '\r' || in[ip] == ' '
					|| in[ip] == 9) {
				ip++;
				continue;
			}
			if (in[ip] >= 'A' && in[ip] <= 'Z') {
				// Maps each character to its 6-bit value. 'A' (65) gives 0, 'a' (97) minus 71
				// gives 26, and '0' (48) plus 4 gives 52.
				b0 = in[ip] - 65;
			} else if (in[ip] >= 'a' && in[ip] <= 'z') {
				b0 = in[ip] - 71;
			} else if (in[ip] >= '0' && in[ip] <= '9') {
				b0 = in[ip] + 4;
			} else if (in[ip] == '+') {
				b0 = 62;
			} else if (in[ip] == '/') {
				b0 = 63;
			} else {
				return null;
			}

			// index accumulates 6 bits per character. After every fourth character its low 24 bits
			// hold three whole bytes.
			index = index << 6 | (byte) b0;

			if (count % 4 == 3) {
				out[op++] = (byte) ((index & 0x00FF0000) >> 16);
				out[op++] = (byte) ((index & 0x0000FF00) >> 8);
				out[op++] = (byte) ((index & 0x000000FF));
			}
			count++;
			ip++;
		}// while

		// Flushes the final partial group. With one '=', three characters remain (18 bits);
		// shifting by 6 makes 24 bits and yields two bytes. With two '=', shifting 12 bits yields
		// one byte.
		if (padCount > 0) {
			int tmp = index << 6 * padCount;
			out[op++] = (byte) ((tmp & 0x00FF0000) >> 16);
			if (padCount == 1) {
				out[op++] = (byte) ((tmp & 0x0000FF00) >> 8);
			}
		}

		byte[] result = new byte[op];
		System.arraycopy(out, 0, result, 0, op);

		return result;
	}

	public static String encode(byte[] bData) throws UnsupportedEncodingException {
		return encode(bData, null);
	}

	public static String encode(byte[] bData, String charset) throws UnsupportedEncodingException {
		// Room for about 4/3 of the input, plus one '\n' per 76 characters, plus a few extra bytes
		// for the padded tail.
		byte[] bResult = new byte[(bData.length * 4 / 3)
				+ (bData.length * 4 / 3 / 76 + 3)];
		// Only whole 3-byte groups are handled in the loop. For example, a length of 7 gives iLen
		// 6 and leaves one byte for the switch below.
		int iLen = bData.length - bData.length % 3;
		int iNum = 0;
		int i = 0;
		int ip = 0;
		int op = 0;
		for (i = 0, iNum = 0; i < iLen; i += 3, iNum += 3) {
			bResult[op++] = MAP[(bData[i] & 0xFF) >> 2];
			bResult[op++] = MAP[((bData[i] & 0x03) << 4)
					| ((bData[i + 1] & 0xFF) >> 4)];
			bResult[op++] = MAP[((bData[i + 1] & 0x0F) << 2)
					| ((bData[i + 2] & 0xFF) >> 6)];
			bResult[op++] = MAP[bData[i + 2] & 0x3F];

			// ip counts the newlines inserted so far, so op - ip is the number of Base64
			// characters. A break is added after every 76 of them.
			if (((op - ip) % 76 == 0) && (op != 0)) {
				bResult[op++] = '\n';
				ip++;
			}
		}

		// iNum equals iLen here, so it points at the first leftover byte. One leftover byte gives
		// two characters plus "==", and two leftover bytes give three characters plus "=".
		switch (bData.length % 3) {
		case 1:
			bResult[op++] = MAP[(bData[iNum] & 0xFF) >> 2];
			bResult[op++] = MAP[(bData[iNum] & 0x03) << 4];
			bResult[op++] = '=';
			bResult[op++] = '=';
			break;
		case 2:
			bResult[op++] = MAP[(bData[iNum] & 0xFF) >> 2];
			// 取byte后两位
			bResult[op++] = MAP[((bData[iNum] & 0x03) << 4)
					| ((bData[iNum + 1] & 0xFF) >> 4)];
			bResult[op++] = MAP[(bData[iNum + 1] & 0x0F) << 2];
			bResult[op++] = '=';
			break;
		case 0:
		default:
			break;
		}
		if (null != charset) {
			return new String(bResult, 0, op, charset);
		}
		return new String(bResult, 0, op, "UTF-8");
	}

}
