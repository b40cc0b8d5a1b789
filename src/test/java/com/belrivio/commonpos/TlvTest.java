package com.belrivio.commonpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TlvTest {

	@Test
	public void buildsAndWalksEveryLengthForm() throws Exception {
		int[] lengths = { 5, 200, 300, 70000 };
		int[] lengthMarks = { 5, 0x81, 0x82, 0x83 };
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		for (int i = 0; i < lengths.length; i++) {
			byte[] value = new byte[lengths[i]];
			value[lengths[i] - 1] = (byte) i;
			byte[] object = Tlv.constructTlvObject(0x10 + i, value);
			assertEquals(lengthMarks[i], object[1] & 0xFF);
			record.write(object);
		}
		byte[] intObject = Tlv.constructTlvObject(2, 0x01020304);
		assertArrayEquals(new byte[] { 2, 4, 1, 2, 3, 4 }, intObject);
		record.write(intObject);
		record.write(Tlv.constructTlvObject(3, (short) 0x0506));
		record.write(0);

		Tlv tlv = new Tlv(record.toByteArray());
		for (int i = 0; i < lengths.length; i++) {
			assertEquals(0x10 + i, tlv.getTag());
			byte[] data = tlv.getData();
			assertEquals(lengths[i], data.length);
			assertEquals(i, data[lengths[i] - 1]);
			assertTrue(tlv.nextObject());
		}
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, tlv.getData());
		assertTrue(tlv.nextObject());
		assertEquals(3, tlv.getTag());
		assertArrayEquals(new byte[] { 5, 6 }, tlv.getData());
		assertFalse(tlv.nextObject());
		assertEquals(0, tlv.getTag());
		assertNull(tlv.getData());
	}

	@Test
	public void walkStopsAtEndTagOrWindow() {
		assertFalse(new Tlv(new byte[] { (byte) 0xFF, 1, 0 }).isValidObject());
		byte[] record = { 1, 1, 9, 2, 3, 7, 7, 7 };
		assertTrue(new Tlv(record).nextObject());
		Tlv window = new Tlv(record, 0, 5);
		assertTrue(window.isValidObject());
		assertFalse(window.nextObject());
		assertFalse(window.nextObject());
		assertNull(Tlv.constructTlvObject(1, null, 0, 0));
	}
}
