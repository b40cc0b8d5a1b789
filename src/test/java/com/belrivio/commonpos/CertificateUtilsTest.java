package com.belrivio.commonpos;

import static com.belrivio.commonpos.SignedFile.KEY;
import static com.belrivio.commonpos.SignedFile.VENDOR_CRT;
import static com.belrivio.commonpos.SignedFile.VENDOR_KEY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertificateUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsKeys() throws Exception {
		PublicKey pub = CertificateUtils.getPublicKeyFromEncodedFile(KEY, null);
		assertNotNull(pub);
		PrivateKey fromPem = CertificateUtils.getPrivateKeyFromFile(KEY, null);
		assertEquals(pub, CertificateUtils.getPublicKeyFromPrivateKey(fromPem));
		PrivateKey decoded = CertificateUtils.getPrivateKeyFromEncodedFile(Files.readAllBytes(Paths.get(KEY)), null);
		assertEquals(fromPem, decoded);
		assertEquals(pub, CertificateUtils.getPublicKeyFromPrivateKey(decoded));
		assertNull(CertificateUtils.getPublicKeyFromEncodedFile("missing.key", null));
	}

	@Test
	public void issuesUmsCertificateForAccountKey() throws Exception {
		String vendorKey = SignedFile.text(VENDOR_KEY);
		String vendorCrt = SignedFile.text(VENDOR_CRT);
		X509Certificate vendor = (X509Certificate) CertificateUtils.getCertificateFromFile(vendorCrt);

		String pem = CertificateUtils.getUmsCert(SignedFile.text(KEY), null, vendorKey, vendorCrt);
		X509Certificate ums = (X509Certificate) CertificateUtils.getCertificateFromFile(pem);
		assertEquals(CertificateUtils.getPublicKeyFromEncodedFile(KEY, null), ums.getPublicKey());
		assertEquals(vendor.getSubjectX500Principal(), ums.getIssuerX500Principal());
		ums.verify(vendor.getPublicKey());
		byte[] keyBits = SubjectPublicKeyInfo.getInstance(ums.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
		byte[] ski = ASN1OctetString.getInstance(ums.getExtensionValue("2.5.29.14")).getOctets();
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(keyBits), ASN1OctetString.getInstance(ski).getOctets());
		assertNull(CertificateUtils.getUmsCert("not a key", null, vendorKey, vendorCrt));
	}

	@Test
	public void writesCertificatesAsPem() throws Exception {
		Certificate cert = CertificateUtils.getCertificateFromFile(SignedFile.text(VENDOR_CRT));
		String pem = CertificateUtils.GetCertificateString(cert);
		assertEquals(cert, CertificateUtils.getCertificateFromFile(pem));
		for (String line : pem.split("\n")) {
			assertTrue(line.length() <= 64);
		}

		File saved = tmp.newFile("cert.pem");
		assertEquals(0, CertificateUtils.saveCertificate(cert, saved.getPath()));
		assertEquals(pem, SignedFile.text(saved.getPath()));
		assertEquals(-1, CertificateUtils.saveCertificate(cert, tmp.getRoot().getPath()));
	}
}
