package com.belrivio.commonpos;

/**
 * Walks a flat run of tag-length-value objects inside a window of a byte array. The tag is one
 * byte, and the length is either a single short-form byte or one of the 0x81, 0x82 or 0x83 long
 * forms.
 */
public class Tlv {
	private static final String TAG = "Tlv";

	private byte[] mRecord;

	private int mTlvOffset;
	private int mTlvLength;
	private int mCurOffset;
	private int mCurDataOffset;
	private int mCurDataLength;
	private boolean mHasValidTlvObject;

	public Tlv(byte[] record) {
		mRecord = record;
		mTlvOffset = 0;
		mTlvLength = record.length;
		mCurOffset = 0;
		// The first object is parsed at once, so isValidObject reflects it right after
		// construction.
		mHasValidTlvObject = parseCurrentTlvObject();
	}

	public Tlv(byte[] record, int offset, int length) {
		mRecord = record;
		mTlvOffset = offset;
		mTlvLength = length;
		mCurOffset = offset;
		mHasValidTlvObject = parseCurrentTlvObject();
	}

	public boolean nextObject() {
		if (!mHasValidTlvObject) {
			return false;
		}
		// The next tag starts right after the current value. Once parsing fails, the state stays
		// invalid and later calls keep returning false.
		mCurOffset = mCurDataOffset + mCurDataLength;
		mHasValidTlvObject = parseCurrentTlvObject();
		return mHasValidTlvObject;
	}

	public boolean isValidObject() {
		return mHasValidTlvObject;
	}

	public int getTag() {
		if (!mHasValidTlvObject) {
			// 0 can't be mistaken for a real tag, because a 0x00 tag byte stops parsing.
			return 0;
		}

		return mRecord[mCurOffset] & 0xFF;
	}

	public byte[] getData() {
		if (!mHasValidTlvObject) {
			return null;
		}

		// Returns a copy, so callers can't alter the record through it.
		byte[] ret = new byte[mCurDataLength];
		System.arraycopy(mRecord, mCurDataOffset, ret, 0, mCurDataLength);
		return ret;
	}
	private boolean parseCurrentTlvObject() {
		try {
			// tag
			if ((mRecord[mCurOffset] == 0) || ((mRecord[mCurOffset] & 0xFF) == 0xFF)) {
				// A 0x00 or 0xFF tag byte marks the end of the objects rather than an object.
				return false;
			}

			// length
			// common case, no need to concern the following cases in most
			// processes
			if ((mRecord[mCurOffset + 1] & 0xFF) < 128) {
				// A length byte below 128 is the length itself, so the value starts two bytes
				// after the tag.
				mCurDataLength = mRecord[mCurOffset + 1] & 0xFF;
				mCurDataOffset = mCurOffset + 2;
			} else {
				// length more than 1 byte
				if ((mRecord[mCurOffset + 1] & 0xFF) == 0x81) {
					// length is represented by 0x81 + the next byte
					mCurDataLength = mRecord[mCurOffset + 2] & 0xFF;
					mCurDataOffset = mCurOffset + 3;
				} else if ((mRecord[mCurOffset + 1] & 0xFF) == 0x82) {
					// length is represented by 0x82 + the next 2 bytes
					mCurDataLength = ((mRecord[mCurOffset + 2] & 0xFF) << 8) | (mRecord[mCurOffset + 3] & 0xFF);
					// Example: 82 01 00 gives a 256-byte value starting four bytes after the tag.
					mCurDataOffset = mCurOffset + 4;
				} else if ((mRecord[mCurOffset + 1] & 0xFF) == 0x83) {
					// length is represented by 0x83 + the next 3 bytes
					mCurDataLength = ((mRecord[mCurOffset + 2] & 0xFF) << 16)
							| ((mRecord[mCurOffset + 3] & 0xFF) << 8)
							| (mRecord[mCurOffset + 4] & 0xFF);
					mCurDataOffset = mCurOffset + 5;
				} else {
					return false;
				}
			}
		} catch (java.lang.ArrayIndexOutOfBoundsException ex) {
			// reading past the end of the record means there is no further
			// object, which ends the iteration
			return false;
		}

		// length is invalid
		if (mCurDataLength + mCurDataOffset > mTlvOffset + mTlvLength) {
			// The value must end inside the constructor's window. With offset 0 and length 260, a
			// 256-byte value at offset 4 just fits.
			return false;
		}

		return true;
	}
	/**
	 * Only the low byte of tag is written. Returns null for a null value or for a length outside
	 * 0..0xFFFFFF.
	 */
	public static byte[] constructTlvObject(int tag, byte[] value, int start, int length) {
		byte[] tlvObject = null;
		byte[] lengthObject = null;
		int lengthSize = 0;
		int offset = 0;

		/*
		 * invalid parameters
		 */
		if (value == null || length < 0 || length > value.length || start > value.length) {
			Log.e(TAG, "invalid parameters!");
			return null;
		}

		/*
		 * compute length size
		 */
		lengthObject = new byte[4];
		if (lengthObject != null) {
			if (length < 128) { // 1 byte tag + 1 byte length + length of value
				lengthSize = 1;
				lengthObject[0] = (byte) (length & 0xFF);
			} else if (length >= 128 && length <= 0xFF) {// 1 byte tag + 2 byte
															// length + length
															// of value
				lengthSize = 2;
				// Example: length 200 is written as 81 C8, so the object is 1 + 2 + 200 = 203
				// bytes.
				lengthObject[0] = (byte) 0x81;
				lengthObject[1] = (byte) (length & 0xFF);
			} else if (length > 0xFF && length <= 0xFFFF) {// 1 byte tag + 3 byte
															// length + length
															// of value
				lengthSize = 3;
				lengthObject[0] = (byte) 0x82;
				lengthObject[1] = (byte) ((length >> 8) & 0xFF);
				lengthObject[2] = (byte) (length & 0xFF);
			} else if (length > 0xFFFF && length <= 0xFFFFFF) {// 1 byte tag + 4
																// byte length +
																// length of
																// value
				lengthSize = 4;
				lengthObject[0] = (byte) 0x83;
				lengthObject[1] = (byte) ((length >> 16) & 0xFF);
				lengthObject[2] = (byte) ((length >> 8) & 0xFF);
				lengthObject[3] = (byte) (length & 0xFF);
			} else {
				Log.d(TAG, "Length is out of range!");
				return null;
			}
			tlvObject = new byte[1 + lengthSize + length];
		}

		/*
		 * constuct TLV object
		 */
		if (tlvObject != null) {
			tlvObject[offset++] = (byte) (tag & 0xFF); //tag
			System.arraycopy(lengthObject, 0, tlvObject, offset, lengthSize); //length
			offset += lengthSize;
			System.arraycopy(value, start, tlvObject, offset, length); //value
		}

		return tlvObject;
	}
	public static byte[] constructTlvObject(int tag, byte[] value) {
		return constructTlvObject(tag, value, 0, value.length);
	}
	public static byte[] constructTlvObject(int tag, byte b) {
		return constructTlvObject(tag, new byte[] { b }, 0, 1);
	}
	public static byte[] constructTlvObject(int tag, short s) {
		return constructTlvObject(tag, Utils.shortToBytesBe(s));
	}
	public static byte[] constructTlvObject(int tag, int i) {
		return constructTlvObject(tag, Utils.intToBytesBe(i));
	}

}
