package com.belrivio.commonpos;

/**
 * Byte helpers for the signed file's TLV fields and for the logs.
 */
public class Utils {

	public static byte[] intToBytesBe(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	public static byte[] shortToBytesBe(short s) {
		return new byte[] { (byte) (s >> 8), (byte) s };
	}

	/**
	 * The TLV object of tag holding value as four bytes big-endian, e.g. 02 04 00 00 01 00.
	 */
	public static byte[] intToTLVBytes(int tag, int value) {
		return Tlv.constructTlvObject(tag, value);
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
