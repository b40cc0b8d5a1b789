package com.belrivio.commonpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Reads a signed file back in the layout of BelriVioSign's class comment and checks it: the
 * signature recovers the SHA-256 of everything before it with the UMS certificate's public key,
 * and the UMS certificate verifies against the vendor certificate in the file.
 */
class SignedFile {
	static final String KEY = "src/test/resources/ums.key";
	static final String VENDOR_KEY = "src/test/resources/vendor.key";
	static final String VENDOR_CRT = "src/test/resources/vendor.crt";

	String acquirer;
	byte[] source;
	String vendorPem;

	static String text(String fileName) throws Exception {
		return new String(Files.readAllBytes(Paths.get(fileName)));
	}

	static String write(File file, String content) throws Exception {
		Files.write(file.toPath(), content.getBytes());
		return file.getPath();
	}

	static SignedFile read(File file) throws Exception {
		SignedFile f = new SignedFile();
		byte[] d = Files.readAllBytes(file.toPath());
		Tlv tlv = new Tlv(d);
		assertEquals(19, tlv.getTag());
		assertEquals("BELRIVIO-SGN-FILE", new String(tlv.getData()));
		int pos = tlv.getData().length + 2;
		tlv.nextObject();
		assertEquals(48, tlv.getTag());
		// version, certificate id, algorithm, then the acquirer
		Tlv header = new Tlv(tlv.getData());
		header.nextObject();
		header.nextObject();
		header.nextObject();
		f.acquirer = new String(header.getData());
		pos += Tlv.constructTlvObject(48, tlv.getData()).length;

		byte[][] fields = new byte[4][];
		int signedEnd = 0;
		for (int i = 0; i < fields.length; i++) {
			Tlv length = new Tlv(d, pos, 6);
			assertEquals(2, length.getTag());
			int n = ByteBuffer.wrap(length.getData()).getInt();
			pos += 6;
			fields[i] = Arrays.copyOfRange(d, pos, pos + n);
			pos += n;
			if (i == 0) {
				signedEnd = pos;
			}
		}
		assertEquals(d.length, pos);
		f.source = fields[0];
		f.vendorPem = new String(fields[3]);

		X509Certificate ums = (X509Certificate) CertificateUtils.getCertificateFromFile(new String(fields[2]));
		X509Certificate vendor = (X509Certificate) CertificateUtils.getCertificateFromFile(f.vendorPem);
		ums.verify(vendor.getPublicKey());
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, ums.getPublicKey());
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(Arrays.copyOf(d, signedEnd));
		assertArrayEquals(digest, cipher.doFinal(fields[1]));
		return f;
	}
}
