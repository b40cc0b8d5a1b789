/*
 * Turns a password-protected private key, given as a string, into an X.509 end-entity certificate
 * signed by a vendor key, and returns the certificate as PEM text. getUmsCert drives the chain. It
 * decodes the key, and generateSignedCertificate builds a PKCS#10 request from it, deriving the
 * RSA public key from the private key. generateSignedCertificate then loads the vendor key and
 * certificate and issues a one-year certificate whose issuer is the vendor certificate's subject.
 * GetCertificateString encodes the result. Each helper logs its own exceptions and returns null
 * (saveCertificate returns -1), so callers detect failure only by checking the return value.
 */
package com.belrivio.commonpos;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.ssl.PKCS8Key;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;

public class CertificateUtils {
	private static final String TAG = "CertificateUtils";
	
	/**
	 * Returns the PEM certificate text, or null if keyStr can't be decoded with password, the
	 * certificate can't be issued, or encoding fails; vendorKey is decoded with an empty password
	 * and vendorCrt must hold an X.509 certificate.
	 */
	public static String getUmsCert(String keyStr, String password, String vendorKey, String vendorCrt)
	{
		Log.d(TAG, "getUmsCert");
		
		//获取密钥文件
		PrivateKey privateKey = getPrivateKeyFromEncodedFile(keyStr.getBytes(), password);			

		if(privateKey == null){
			Log.d(TAG, "getPrivateKeyFromEncodedFile failed!");
			return null;
		}
		Log.d(TAG, "getPrivateKeyFromEncodedFile OK!");
		
			
		// This DN becomes the subject of the issued certificate. The issuer DN is copied from
		// vendorCrt.
		String subjectDn = "CN=CN, ST=Shanghai, L=Pudong, O=Ums, OU=Ums, CN=ums";

		X509Certificate x509cert = generateSignedCertificate(privateKey, subjectDn, vendorCrt, vendorKey);
		if(x509cert != null){
			Log.d(TAG, "generateSignedCertificate OK!");
			
			String certString = CertificateUtils.GetCertificateString(x509cert);
			if(certString == null){
				Log.d(TAG, "saveCertificate failed!");
				return null;
			}
			
			Log.d(TAG, "umscrt:\n" + certString);
			
			Log.d(TAG, "saveCertificate OK!");
			return certString;
		} else {
			Log.d(TAG, "generateSignedCertificate failed!");
			return null;
		}
		
	}

	/**
	 * Despite the name, decodes key bytes already in memory; a null password becomes a null char
	 * array rather than a call to toCharArray on null, and any parse or decryption error is logged
	 * and yields null.
	 */
	public static PrivateKey getPrivateKeyFromEncodedFile(byte[] bytes, String password) {
		PKCS8Key pkcs8;
		try {
			
			pkcs8 = new PKCS8Key(bytes, password == null ? null : password.toCharArray());
			return pkcs8.getPrivateKey();
		} catch (Exception e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The stream is closed in the finally block even when parsing throws; the result is the public
	 * key PKCS8Key reports for the file, or null on any error such as a missing file or a wrong
	 * password.
	 */
	public static PublicKey getPublicKeyFromEncodedFile(String fileName, String password) {
		PublicKey pubkey = null;
		
		PKCS8Key pkcs8;
		try {
			
			FileInputStream fis = new FileInputStream(fileName);
			try {
				pkcs8 = new PKCS8Key(fis, password == null ? null : password.toCharArray());
			} finally {
				fis.close();
			}
			
			byte[] decrypted = pkcs8.getDecryptedBytes();
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decrypted);
			
			PrivateKey key = null;
			if (pkcs8.isDSA())
			{
				KeyFactory kf = KeyFactory.getInstance("DSA");
				key = kf.generatePrivate(spec);
			}
			else if (pkcs8.isRSA())
			{
				KeyFactory kf = KeyFactory.getInstance("RSA");
				key = kf.generatePrivate(spec);
			}
			
			pubkey = pkcs8.getPublicKey();
		}
		catch (Exception e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		}
		
		return pubkey;
	}
	
	/**
	 * Scans every PEM block and decodes each one typed PRIVATE KEY as an unencrypted PKCS#8 RSA
	 * key; when the file holds several such blocks the last one wins, and when it holds none the
	 * result is null.
	 */
	public static PrivateKey getPrivateKeyFromFile(String fileName, String password) {
		PrivateKey privateKey = null;
		PemReader pemReader = null;
		try {
			pemReader = new PemReader(new InputStreamReader(new FileInputStream(fileName)));
			PemObject pemObject;
			while ((pemObject = pemReader.readPemObject()) != null)
			{
				if (pemObject.getType().equals("PRIVATE KEY"))
				{
					KeyFactory keyFact = KeyFactory.getInstance("RSA");
					privateKey = keyFact.generatePrivate(new PKCS8EncodedKeySpec(pemObject.getContent()));
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		}finally {
			try {
				if(pemReader!=null)
				{
					pemReader.close();
				}
			} catch (Exception e) {
				Log.d(TAG, "e.toString()" + e.toString());
				e.printStackTrace();
			}
		}
		return privateKey;
	}
	
	/**
	 * Parses the string's bytes in the platform default charset; the X.509 factory reads the first
	 * certificate in the stream, and any parse error returns null.
	 */
	public static Certificate getCertificateFromFile(String str) {
		Certificate certificate = null;
		ByteArrayInputStream inputStream = new ByteArrayInputStream(str.getBytes());
		try {
			
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			certificate = cf.generateCertificate(inputStream);
			
		} catch (Exception e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		}
		return certificate;
	}
	
	/**
	 * Rebuilds the public key from the modulus and public exponent that an RSA CRT private key
	 * carries, so no separate public key input is needed; keys that aren't RSA return null.
	 */
	public static PublicKey getPublicKeyFromPrivateKey(PrivateKey privKey)
	{
		if (!(privKey instanceof RSAPrivateKey))
		{
			Log.e(TAG, "getPublicKeyFromPrivateKey:: not support privateKey! \n");
			return null;
		}
		
		try {
			RSAPrivateCrtKey rsa = (RSAPrivateCrtKey)privKey;
			RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent());

			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePublic(rsaKeySpec);
		} catch (InvalidKeySpecException e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		}
		
		return null;
	}

	 /**
	  * Builds a SHA1withRSA-signed request over subjectDn and the derived public key, with no
	  * attributes; returns null when the public key can't be derived or the DN or signing fails.
	  */
	 public static PKCS10CertificationRequest getCertificateSigningRequest(PrivateKey privKey, String subjectDn)
	 {
		 try {     
			 // Registers Bouncy Castle as provider BC; generateSignedCertificate later reads the
			 // request's public key through BC, so this call must run first. addProvider adds
			 // nothing and returns -1 when the provider is already installed, so repeat calls
			 // don't stack.
			 Security.addProvider(new BouncyCastleProvider());
			 
			 PublicKey pubKey =  getPublicKeyFromPrivateKey(privKey);
			 if(pubKey == null)
			 {
				 Log.d(TAG, "getSignedCertificateByPrivateKey:: public key is null!");
				 return null;
			 }
			 X500Principal subjectPrincipal = new X500Principal(subjectDn);

			 return new PKCS10CertificationRequest("SHA1withRSA", subjectPrincipal, 
					 pubKey, null, privKey);
		 }catch(Exception e) {
			 Log.d(TAG, "e.toString()" + e.toString());
			 e.printStackTrace();
		 }
		 return null;
	 }
	 

	 
	 /**
	  * Issues a certificate for subjectDn that carries the public key from the request built on
	  * privateKey and is signed by the root key from rootKeyStr; the first step that fails makes
	  * it return null.
	  */
	 public static X509Certificate generateSignedCertificate(PrivateKey privateKey, 
			 String subjectDn, String rootCertStr, String rootKeyStr)
	 {
		try {
			PKCS10CertificationRequest csr = getCertificateSigningRequest(privateKey, subjectDn);
			if(csr == null)
			{
				Log.e(TAG, "generateSignedCertificate:: get csr failed!");
				return null;
			}
			Log.d(TAG, "PKCS10CertificationRequest");
			
			PrivateKey rootPrivKey = getPrivateKeyFromEncodedFile(rootKeyStr.getBytes(), "");
			
			if(rootPrivKey == null)
			{
				Log.e(TAG, "generateSignedCertificate:: get root privateKey failed!");
				return null;
			}
			 
			Log.d(TAG, "rootCertFileName:\n" + rootCertStr);
			// A null result from the parser passes the cast and is caught by the check below.
			X509Certificate rootCert = (X509Certificate)getCertificateFromFile(rootCertStr);
			if(rootCert == null)
			{
				Log.e(TAG, "generateSignedCertificate:: get root certificate failed!");
				return null;
			}
			Log.d(TAG, "rootCert");
			

			X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
			
			// The serial is the clock in milliseconds, so two certificates issued within the same
			// millisecond receive the same serial.
			certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));    

			
			certGen.setIssuerDN(rootCert.getSubjectX500Principal());      
						

			Calendar calendar = Calendar.getInstance();
	
			certGen.setNotBefore(calendar.getTime()); 

			// notAfter is one calendar year after notBefore, taken from the same Calendar so both
			// bounds share the same time of day.
			calendar.add(Calendar.YEAR,1); 
			
			
			certGen.setNotAfter(calendar.getTime()); 
			
			
			certGen.setSubjectDN(new X500Principal(subjectDn)); 


			certGen.setPublicKey(csr.getPublicKey("BC"));
			certGen.setSignatureAlgorithm("SHA256WithRSAEncryption"); 


			// The authority key identifier is computed from the root certificate's public key,
			// which lets verifiers match this certificate to its issuer.
			certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(rootCert.getPublicKey()));

			// The subject key identifier reuses the identifier an AuthorityKeyIdentifierStructure
			// computes for the subject key, so it is derived the same way as the authority
			// identifier above.
			certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(new AuthorityKeyIdentifierStructure(csr.getPublicKey("BC")).getKeyIdentifier()));

			// The critical BasicConstraints(false) marks the certificate as not a CA, and the
			// critical key usage below limits the key to digital signatures and key encipherment.
			certGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));

			certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));

			// SHA256WithRSAEncryption needs an RSA root key; any other key type makes generate
			// throw, and the catch turns that into null.
			return certGen.generate(rootPrivKey);
			
		}catch(Exception e) {
			 Log.d(TAG, "e.toString()" + e.toString());
			 e.printStackTrace();
		}
		return null;
	 }
	 
	/**
	 * Writes the same PEM text GetCertificateString builds to fileName; returns 0 on success and
	 * -1 on any error, and the stream is closed in both cases.
	 */
	public static int saveCertificate(Certificate cert, String fileName) {
		FileOutputStream os = null;
		try {
			byte[] bCert = cert.getEncoded();
			StringBuilder sb = new StringBuilder();
			
			sb.append("-----BEGIN CERTIFICATE-----\n");
			
			String strEncode = new String(Base64.encode(bCert));
			int pos = 0;
			// 每行64个字符
			while(pos < strEncode.length())
			{
				int part;
				if(strEncode.length() - pos > 64)
					part = 64;
				else
					part = strEncode.length() - pos;
				
				sb.append(strEncode.substring(pos, pos + part));
				sb.append("\n");
				
				pos += part;
			}
			
			
			sb.append("-----END CERTIFICATE-----\n");
			
			 os = new FileOutputStream(fileName);  
			 os.write(sb.toString().getBytes()); 

			return 0;
		} catch (Exception e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		}finally {
			try {
				if(os!=null)
				{
					os.close();
				}
			} catch (Exception e) {
				Log.d(TAG, "e.toString()" + e.toString());
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Returns PEM text with 64-character Base64 lines between the BEGIN and END markers, each line
	 * ending in a newline, or null if the certificate can't be encoded.
	 */
	public static String GetCertificateString(Certificate cert) {
		try {
			byte[] bCert = cert.getEncoded();
			StringBuilder sb = new StringBuilder();
			
			sb.append("-----BEGIN CERTIFICATE-----\n");
			
			String strEncode = new String(Base64.encode(bCert));
			int pos = 0;
			// 每行64个字符
			while(pos < strEncode.length())
			{
				int part;
				if(strEncode.length() - pos > 64)
					part = 64;
				else
					part = strEncode.length() - pos;
				
				sb.append(strEncode.substring(pos, pos + part));
				sb.append("\n");
				
				pos += part;
			}
			
			
			sb.append("-----END CERTIFICATE-----\n");
			
			return sb.toString();
		} catch (Exception e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
		}
		return null;
	}
}
