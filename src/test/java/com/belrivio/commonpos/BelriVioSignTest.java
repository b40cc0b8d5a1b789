package com.belrivio.commonpos;

import static com.belrivio.commonpos.SignedFile.KEY;
import static com.belrivio.commonpos.SignedFile.VENDOR_CRT;
import static com.belrivio.commonpos.SignedFile.VENDOR_KEY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BelriVioSignTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void signsWithBuiltInVendorPair() throws Exception {
		String src = SignedFile.write(tmp.newFile("a.img"), "firmware");
		File tar = new File(tmp.getRoot(), "out/a.img");

		assertArrayEquals(new String[] { "0", "签名成功" }, BelriVioSign.sign(KEY, src, tar.getPath(), "ACQ", null));
		SignedFile signed = SignedFile.read(tar);
		assertArrayEquals("firmware".getBytes(), signed.source);
		assertEquals("ACQ", signed.acquirer);
		assertEquals(SignCert.GetVentorCert(), signed.vendorPem);
	}

	@Test
	public void checksPathsAndDeletesFailedTarget() throws Exception {
		String src = SignedFile.write(tmp.newFile("a.img"), "firmware");
		String tar = new File(tmp.getRoot(), "b.img").getPath();
		String missing = new File(tmp.getRoot(), "missing").getPath();

		assertEquals("0", BelriVioSign.sign(KEY, src, tar, null, null)[0]);
		assertEquals("BELRIVIO", SignedFile.read(new File(tar)).acquirer);
		assertEquals("101", BelriVioSign.sign(missing, src, tar, null, null)[0]);
		assertEquals("118", BelriVioSign.sign(KEY, src, src, null, null)[0]);
		assertEquals("115", BelriVioSign.sign(KEY, missing, tar, null, null)[0]);

		String notKey = SignedFile.write(tmp.newFile("not.key"), "not a key");
		String failed = new File(tmp.getRoot(), "c.img").getPath();
		assertEquals("117", BelriVioSign.sign(notKey, src, failed, null, null)[0]);
		assertFalse(new File(failed).exists());
	}

	@Test
	public void signsWithVendorPairFromFiles() throws Exception {
		String src = SignedFile.write(tmp.newFile("a.img"), "firmware");
		File tar = new File(tmp.getRoot(), "signed.img");

		BelriVioSign.sign(KEY, VENDOR_KEY, VENDOR_CRT, "ACQ", src, tar.getPath(), null);
		SignedFile signed = SignedFile.read(tar);
		assertEquals(SignedFile.text(VENDOR_CRT), signed.vendorPem);
		assertArrayEquals("firmware".getBytes(), signed.source);

		File failed = new File(tmp.getRoot(), "failed.img");
		BelriVioSign.sign(KEY, "missing.key", VENDOR_CRT, "ACQ", src, failed.getPath(), null);
		assertFalse(failed.exists());
		BelriVioSign.sign(KEY, VENDOR_KEY, "missing.crt", "ACQ", src, failed.getPath(), null);
		assertFalse(failed.exists());
	}
}
