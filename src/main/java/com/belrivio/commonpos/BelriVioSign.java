/*
 * Builds a signed copy of a source file. The output holds a TLV-encoded identifier and header,
 * then the source length and bytes, then an RSA private-key transform of a SHA-256 digest over
 * everything before it, then two certificate strings, each with a length prefix. Both public sign
 * overloads check the key, source and target paths in a fixed order, make sure the target exists,
 * then hand off to signFile. signFile loads the account key into the static privatekey field
 * through loadPrivateKey before it uses that key, and on any failure it deletes the target.
 * Outcomes are ErrCodeMsg codes, which are logged and, in one overload, also returned.
 */
package com.belrivio.commonpos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import org.apache.commons.ssl.PKCS8Key;

public class BelriVioSign {

	private static final String TAG = "BelriVioSign";

	/**
	 * Written first as a tag-19 TLV and also fed into the digest, so changing it changes the file
	 * layout and every signature.
	 */
	private static final String 	FILE_IDENTIFIER = "BELRIVIO-SGN-FILE";
	private static final String 	DEFAULT_ACQUIRER = "BELRIVIO";				
	private static final int 		PROTOCAL_VERSION = 1;

	private static final String VERSION = "P180620_3";
	/**
	 * Keeps its value between calls, so a failed load leaves any earlier key in place; signFile
	 * uses it only after loadPrivateKey reports OPER_SUCCESS.
	 */
	private static PrivateKey privatekey = null; 	

	/**
	 * Runs the same checks as the five-argument sign but reads the vendor key and certificate text
	 * from the two given files; the code and message it builds are only logged.
	 */
	public static void sign(String priKeyFile,String vendorpriKeyFile,String vendorCrtFile,String acquirer, String srcFile,
			String tarFile, String password) {
		String[] result = new String[2];
		// Stays FAIL_UNKNOW when an exception escapes the checks below, for example from
		// createNewFile.
		int ret = ErrCodeMsg.FAIL_UNKNOW;
		try {
			Log.init();
			Log.s(TAG,"VERSION:" + VERSION); //1.版本编号
			Log.s(TAG, "sign:: priKeyFile= " + "\n" + priKeyFile);//2.privateKeyFile路径
			Log.s(TAG, "sign:: VendorpriKeyFile= " + "\n" + vendorpriKeyFile);//3.VendorpriKeyFile路径
			Log.s(TAG, "sign:: VendorCrtFile= " + "\n" + vendorCrtFile);//4.VendorCrtFile路径
			Log.s(TAG, "sign:: Acquirer= " + "\n" + acquirer);//5.签名服务商
			Log.s(TAG, "sign:: srcFile= " + "\n" + srcFile);//6.源文件
			Log.s(TAG, "sign:: tarFile= " + "\n" + tarFile);//7.目标文件

			// Checks run in this order and stop at the first failure, so a missing key file is
			// reported even when the source is missing too.
			File priKeyFileObj = new File(priKeyFile);
			if (!priKeyFileObj.isFile()) {
				Log.d(TAG, "sign:: priKeyFile = " + priKeyFile + " not exists!");
				ret = ErrCodeMsg.FAIL_UKEY_NONE;//账户密钥文件不存在
			} else {
				File vendorpriKeyFileObj = new File(vendorpriKeyFile);
				if (!vendorpriKeyFileObj.isFile()) {
					Log.d(TAG, "sign:: vendorpriKeyFile = " + vendorpriKeyFile
							+ " not exists!");
					ret = ErrCodeMsg.FAIL_UKEY_NONE;//厂商密钥文件不存在！
				} else {
					File vendorCrtFileObj= new File(vendorCrtFile);
					if (!vendorCrtFileObj.isFile()) {
						Log.d(TAG, "sign:: vendorCrtFile = " + vendorCrtFile
								+ " not exists!");
						ret = ErrCodeMsg.FAIL_UKEY_NONE;//原厂数字证书文件不存在！
					} else {
						// Compares the path strings exactly as given, so only identical spellings
						// are rejected.
						if (srcFile.equals(tarFile)) {
							Log.d(TAG, "tarFile equals tarFile  err\n  srcFile:"
									+ srcFile + "\n  tarFile:" + tarFile);
							ret = ErrCodeMsg.FAIL_FILE_ERR;  //原文件和签名文件不能为同一个
						} else {
							File srcFileObj = new File(srcFile);
							if (!srcFileObj.isFile()) {
								Log.d(TAG, "sign:: srcFile = " + srcFile
										+ " not exists!");
								ret = ErrCodeMsg.FAIL_FILE_SRC; //原文件不存在
							} else {
								File tarFileObj = new File(tarFile);
								// Creates missing parent directories and an empty target so that
								// signFile can open it; if signing then fails, the file is removed
								// again below.
								if (!tarFileObj.exists())	{
									File parent = tarFileObj.getParentFile();
									if (parent != null && !parent.exists()) {
										parent.mkdirs();
									}
									tarFileObj.createNewFile();
								}
								// A null acquirer becomes BELRIVIO, and that value then goes into
								// the header and the digest.
								if (acquirer == null) {
									acquirer = DEFAULT_ACQUIRER; 
								}
								//从文件读出厂商密钥和证书
								ret = signFile(priKeyFile,
										getFileStr(vendorpriKeyFile),
												getFileStr(vendorCrtFile),
												acquirer, srcFile,
												tarFile, password);
								if (ret != ErrCodeMsg.OPER_SUCCESS) {
									if (tarFileObj.exists()) {
										Log.d(TAG,
												tarFile + "exists  need delete");
										tarFileObj.delete();
									}
								}
								Log.d(TAG, "signFile ret=" + ret);
							}
						}
					}
				}

			}
		} catch (Exception e) {
			Log.d(TAG, "signFile excep=" + e.toString());
			e.printStackTrace();
		}
		result[0] = Integer.toString(ret);
		result[1] = ErrCodeMsg.getErrStr(ret);

		Log.s(TAG, "retCode:" + result[0]);
		Log.s(TAG, "retMsg:" + result[1]);
	}

	/**
	 * Returns a two-element array: the numeric code as a string and its message from ErrCodeMsg.
	 * The vendor key and certificate come from SignCert instead of files.
	 */
	public static String[] sign(String priKeyFile,String srcFile,String tarFile,String acquirer, String password) {
		String[] result = new String[2];
		int ret = ErrCodeMsg.FAIL_UNKNOW;
		try {
			Log.init();
			Log.s(TAG,"VERSION:" + VERSION); //1.版本编号
			Log.d(TAG, "sign:: priKeyFile= " + "\n" + priKeyFile);//2.privateKeyFile路径
			Log.s(TAG, "sign:: srcFile= " + "\n" + srcFile);//5.源文件
			Log.s(TAG, "sign:: tarFile= " + "\n" + tarFile);//6.目标文件
			Log.d(TAG, "sign:: Acquirer= " + "\n" + acquirer);//4.签名服务商
			Log.d(TAG, "sign:: password= " + "\n" + (password == null ? "null" : "******"));//密码不输出明文

			File priKeyFileObj = new File(priKeyFile);
			if (!priKeyFileObj.isFile()) {
				Log.d(TAG, "sign:: priKeyFile = " + priKeyFile + " not exists!");
				ret = ErrCodeMsg.FAIL_UKEY_NONE;//账户密钥文件不存在！
			} else {
				if (srcFile.equals(tarFile)) {
					Log.d(TAG, "tarFile equals tarFile  err\n  srcFile:"
							+ srcFile + "\n  tarFile:" + tarFile);
					ret = ErrCodeMsg.FAIL_FILE_ERR;//原文件和签名文件不能为同一个
				} else {
					File srcFileObj = new File(srcFile);
					if (!srcFileObj.isFile()) {
						Log.d(TAG, "sign:: srcFile = " + srcFile
								+ " not exists!");
						ret = ErrCodeMsg.FAIL_FILE_SRC;//原文件不存在
					} else {
						File tarFileObj = new File(tarFile);
						if (!tarFileObj.exists())	{
							File parent = tarFileObj.getParentFile();
							if (parent != null && !parent.exists()) {
								parent.mkdirs();
							}
							tarFileObj.createNewFile();
						}
						if (acquirer == null) {
							acquirer = DEFAULT_ACQUIRER; 
						}
						ret = signFile(priKeyFile,
								SignCert.GetVentorKey(),
								SignCert.GetVentorCert(),
								acquirer, srcFile,
								tarFile, password);
						// signFile already deletes the target on failure, so this only acts if the
						// file still exists afterwards.
						if (ret != ErrCodeMsg.OPER_SUCCESS) {
							if (tarFileObj.exists()) {
								Log.d(TAG,tarFile + "exists  need delete");
								tarFileObj.delete();
							}
						}
						Log.d(TAG, "signFile ret=" + ret);
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "signFile excep=" + e.toString());
			e.printStackTrace();
		}
		result[0] = Integer.toString(ret);
		result[1] = ErrCodeMsg.getErrStr(ret);

		Log.s(TAG, "retCode:" + result[0]);
		Log.s(TAG, "retMsg:" + result[1]);

		return result;
	}


	/**
	 * Writes the whole signed file and returns an ErrCodeMsg code. ret is also reused as the byte
	 * count of each read, so after the loops it holds -1 until a result is assigned.
	 */
	private static int  signFile(String priKeyFile, String vendorpriKeyStr,String vendorCrtStr, String acquirer, String srcFile,
			String tarFile, String password){
		int ret  = -1;
		int offset =0;
		byte[] readContent = new byte[1024];
		FileOutputStream fout = null;
		FileInputStream fin4srcFile = null;
		FileInputStream fin4key = null;
		String privateKey = "";

		String umsCrt = null;

		Log.d(TAG, "signFile:: priKeyFile= " + "\n" + priKeyFile);//2.privateKeyFile路径
		Log.d(TAG, "signFile:: vendorpriKeyStr length= " + (vendorpriKeyStr == null ? 0 : vendorpriKeyStr.length()));//3.VendorpriKeyStr
		Log.d(TAG, "signFile:: vendorCrtStr= " + "\n" + vendorCrtStr);//4.VendorCrtStr
		Log.d(TAG, "signFile:: Acquirer= " + "\n" + acquirer);//5.签名服务商
		Log.d(TAG, "signFile:: srcFile= " + "\n" + srcFile);//6.源文件
		Log.d(TAG, "signFile:: tarFile= " + "\n" + tarFile);//7.目标文件

		try { 
			// Fetch Identifier
			byte[] fileIdentifierBytes = Tlv.constructTlvObject(19, FILE_IDENTIFIER.getBytes()); 
			Log.d(TAG, "signFile:: fileIdentifierBytes= " + Utils.bytesToHexString(fileIdentifierBytes));

			// Fetch ProtocalVersion
			byte[] protocalBytes = Tlv.constructTlvObject(2, (byte)PROTOCAL_VERSION);
			Log.d(TAG, "signFile:: protocalBytes= " + Utils.bytesToHexString(protocalBytes));

			// Fetch CertificateID (最后一个字节保持为0)
			byte[] certficateBytes = new byte[12];
			certficateBytes[0]='0';
			certficateBytes[1]='1';
			certficateBytes[2]='2';
			certficateBytes[3]='3';
			certficateBytes[4]='4';
			certficateBytes[5]='5';
			certficateBytes[6]='6';
			certficateBytes[7]='7';
			certficateBytes[8]='8';
			certficateBytes[9]='9';
			certficateBytes[10]=':';
			byte[] certificateIDBytes = Tlv.constructTlvObject(19, certficateBytes);
			Log.d(TAG, "signFile:: certIdBytes= " + Utils.bytesToHexString(certificateIDBytes));//8.证书id

			// Fetch digitSignAlgObjectBytes
			// sha256WithRSAEncryption OID
			byte[] digitSignAlgObjectBytes = {0x2a,-122,72,-122,-9,13,1,1,11};
			byte[] digitSignAlgBytes = Tlv.constructTlvObject(6, digitSignAlgObjectBytes);//9.签名算法
			Log.d(TAG, "signFile:: digitSignAlgBytes= " + Utils.bytesToHexString(digitSignAlgBytes));

			// Fetch AcquirerBytes
			byte[] acquirerBytes = Tlv.constructTlvObject(19, acquirer.getBytes());
			Log.d(TAG, "signFile:: acquirerBytes= " + Utils.bytesToHexString(acquirerBytes));

			// Fetch signTimeBytes
			Date date =new Date(System.currentTimeMillis());
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			byte[] signTimeBytes = Tlv.constructTlvObject(19, f.format(date).getBytes());
			Log.d(TAG, "signFile:: date= " + f.format(date) + ", signTimeBytes= " + Utils.bytesToHexString(signTimeBytes));
			///////////////////////////////////////////////////////////////
			byte[] headerInfoBytes = new byte[protocalBytes.length + certificateIDBytes.length
			                                  + digitSignAlgBytes.length + acquirerBytes.length
			                                  + signTimeBytes.length ];

			// Build HeaderInfo
			System.arraycopy(protocalBytes, 0, headerInfoBytes, offset, protocalBytes.length);
			offset += protocalBytes.length;
			System.arraycopy(certificateIDBytes, 0, headerInfoBytes, offset,
					certificateIDBytes.length);
			offset += certificateIDBytes.length;
			System.arraycopy(digitSignAlgBytes, 0, headerInfoBytes, offset,
					digitSignAlgBytes.length);
			offset += digitSignAlgBytes.length;
			System.arraycopy(acquirerBytes, 0, headerInfoBytes, offset,
					acquirerBytes.length);
			offset += acquirerBytes.length;
			System.arraycopy(signTimeBytes, 0, headerInfoBytes, offset,
					signTimeBytes.length);
			offset += signTimeBytes.length;
			///////////////////////////////////////////////////////////////			     
			// Fetch HeaderBytes
			byte[] headerBytes = Tlv.constructTlvObject(48, headerInfoBytes);
			// Open File
			fout = new FileOutputStream(tarFile);
			// Output Identifier  BELRIVIO-SGN-FILE
			fout.write(fileIdentifierBytes, 0, fileIdentifierBytes.length);

			// Output HeaderBytes  Header
			fout.write(headerBytes, 0, headerBytes.length);

			// SignPrepare 计算SHA-256摘要
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			// The digest is fed the exact bytes written to the file, in the same order, so it can
			// be recomputed from the file up to the signature.
			sha.update(fileIdentifierBytes);
			sha.update(headerBytes);
			// Output OriginContentLen  源文件长度与长度的字节组
			long inFileLen = new File(srcFile).length();
			// The source length is encoded through intToTLVBytes with tag 2; it is written and
			// hashed before the content.
			byte[] inFileLenBytes = Utils.intToTLVBytes(2,(int)inFileLen);
			Log.d(TAG, "signFile:: inFileLen= " + inFileLen + ", inFileLenBytes= " + Utils.bytesToHexString(inFileLenBytes) + ", inFileLenBytes.length= " + inFileLenBytes.length);
			fout.write(inFileLenBytes);

			sha.update(inFileLenBytes);

			// Output OriginContent
			fin4srcFile = new FileInputStream(srcFile);
			// Copies the source in 1024-byte chunks, writing and hashing only the ret bytes each
			// read returns, so a short last chunk is handled.
			while ((ret = fin4srcFile.read(readContent, 0,
					readContent.length)) > 0) { //按1024字节读源文件，直到没有数据
				fout.write(readContent, 0, ret);
				sha.update(readContent, 0, ret);
			}

			// Digest(文件标识+头+原文长度+原文)
			byte[] hashBytes = sha.digest();
			Log.d(TAG,"signFile: hashBytes: " + Utils.bytesToHexString(hashBytes));
			// 读出账户密钥文件内容
			fin4key = new FileInputStream(priKeyFile);
			while ((ret = fin4key.read(readContent, 0,
					readContent.length)) > 0) {
				privateKey += new String(readContent, 0, ret);
			}
			Log.d(TAG, "sign:: privateKey length= " + privateKey.length());
			// 通过数字签名库获取umsCrt
			if (privateKey == null || privateKey.length() <= 0 ) {

				ret = ErrCodeMsg.FAIL_SIGNALG_KEYLEN;
			} else {
				Log.d(TAG, "CertificateUtils getUmsCert");
				umsCrt = CertificateUtils.getUmsCert(privateKey, password, vendorpriKeyStr, vendorCrtStr);//调用签名方法返回umsCrt
				if (umsCrt == null || umsCrt.length() <= 0) {
					ret = ErrCodeMsg.FAIL_GET_UMSFILE;	   //UMS证书(非法)
				}else {
					// 下面获取账户密钥证书中的私钥
					byte[] encryptBytes = null;
					// The key is parsed only after a certificate has been obtained; any failing
					// code from loadPrivateKey is passed back unchanged.
					ret = loadPrivateKey(priKeyFile, password);
					Log.d(TAG,"loadPrivateKey: ret" + Integer.toString(ret));
					if (ret == ErrCodeMsg.OPER_SUCCESS) {
						if(privatekey == null) {
							Log.e(TAG, "signFile: get PrivateKey failed!");
							ret = ErrCodeMsg.FAIL_UKEY_NOTVALID;
						} else {
		 					Log.d(TAG, "ENCRYPT_MODE");
							// Cipher "RSA" applies the private-key RSA operation with the
							// provider's default padding to the 32-byte digest; the output is as
							// long as the key modulus, for example 256 bytes for a 2048-bit key.
							Cipher cp = Cipher.getInstance("RSA");
							cp.init(Cipher.ENCRYPT_MODE, privatekey);	//加密
							encryptBytes = cp.doFinal(hashBytes);       //加密HashBytes签名
							Log.d(TAG, "signFile: encryptBytes.length = " + encryptBytes.length + ", encryptBytes: " + Utils.bytesToHexString(encryptBytes));

							// 输出签名长度 (签名)数值长度+签名值 
							byte[] encryptBytesLenBytes = Utils.intToTLVBytes(2,encryptBytes.length);
							fout.write(encryptBytesLenBytes);
							fout.write(encryptBytes);

							// 输出UMS证书长度+证书
							byte[] umsCertBytes = umsCrt.getBytes();
							byte[] umsCertLenBytes = Utils.intToTLVBytes(2,umsCertBytes.length);
							fout.write(umsCertLenBytes);
							fout.write(umsCertBytes);
							//原厂证书

							byte[] VentorCrtBytes = vendorCrtStr.getBytes();
							byte[] VentorCrtLenBytes = Utils.intToTLVBytes(2,VentorCrtBytes.length);
							fout.write(VentorCrtLenBytes);
							fout.write(VentorCrtBytes);


							// Flush to File
							fout.flush();

							// Success is set only here, after every block has been written and
							// flushed.
							ret = ErrCodeMsg.OPER_SUCCESS;
							Log.d(TAG, "signFile successfully! ********");	
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception while building, hashing, reading or writing maps to FAIL_UNKNOW.
			Log.d(TAG, e.toString());
			ret = ErrCodeMsg.FAIL_UNKNOW;
		} finally {
			// Each stream is closed in its own try, so one failure does not skip the others. A
			// close failure overrides even a success and so causes the target to be deleted.
			try {
				if (fin4srcFile != null)
					fin4srcFile.close();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				ret = ErrCodeMsg.FAIL_UNKNOW;
			}

			try {
				if (fin4key != null)
					fin4key.close();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				ret = ErrCodeMsg.FAIL_UNKNOW;
			}

			try {
				if (fout != null)
					fout.close();
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				ret = ErrCodeMsg.FAIL_UNKNOW;
			}
		}

		// Deletes the target on every failure code, including close errors.
		if (ret != ErrCodeMsg.OPER_SUCCESS) {
			new File(tarFile).delete();
		}

		return ret;
	}

	/**
	 * Parses the PKCS#8 file with PKCS8Key, using password when one is given, and stores the key
	 * in privatekey. It returns OPER_SUCCESS or a code chosen by exception type: missing
	 * algorithm, bad key spec, I/O error, null pointer, and any other exception each map to their
	 * own ErrCodeMsg value.
	 */
	private static int loadPrivateKey(String priKeyFile, String password) {
		int ret = ErrCodeMsg.OPER_SUCCESS;
		try {
			InputStream fis = new FileInputStream(priKeyFile);
			PKCS8Key pkcs8;
			try {
				pkcs8 = new PKCS8Key(fis, password == null ? null
						: password.toCharArray());
			} finally {
				// Closes the stream once the constructor has read it, whether or not the
				// constructor threw.
				fis.close();
			}
			byte[] decryptedBytes = pkcs8.getDecryptedBytes();
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decryptedBytes);
			PrivateKey pkeydetail = null;
			if (pkcs8.isDSA()) {
				KeyFactory keyFact = KeyFactory.getInstance("DSA");
				pkeydetail = keyFact.generatePrivate(keySpec);
			} else if (pkcs8.isRSA()) {
				KeyFactory keyFact = KeyFactory.getInstance("RSA");
				pkeydetail = keyFact.generatePrivate(keySpec);
			}

			// The KeyFactory step above can still throw InvalidKeySpecException and so decide the
			// error code, but the key stored here is the one PKCS8Key returns.
			privatekey = pkcs8.getPrivateKey();

		} catch (NoSuchAlgorithmException e) {
			ret = ErrCodeMsg.FAIL_SIGNALG_NOTSUPPORT;
		} catch (InvalidKeySpecException e) {
			ret = ErrCodeMsg.FAIL_SIGNALG_ILLEGAL;
		} catch (IOException e) {
			ret = ErrCodeMsg.FAIL_SIGNALG_KEYLEN;
		} catch (NullPointerException e) {
			ret = ErrCodeMsg.FAIL_SIGNALG_SHANEW;
		} catch (Exception e) {
			Log.d(TAG, "e.toString()" + e.toString());
			e.printStackTrace();
			ret = ErrCodeMsg.FAIL_UKEY_CHANGE;
		}
		return ret;
	}	
	/**
	 * Returns the whole file decoded with the default charset, one chunk at a time. On an I/O
	 * error, including a missing file, it returns what was read so far, possibly nothing, instead
	 * of throwing.
	 */
	private static String getFileStr(String fileName) { 
		int ret  = -1;
		byte[] readContent = new byte[1024];
		String fileStr = "";
		FileInputStream fin4file = null;
		// 读出文件全部内容
		try {
			fin4file = new FileInputStream(fileName);
			while ((ret = fin4file.read(readContent, 0,
					readContent.length)) > 0) {
				fileStr += new String(readContent, 0, ret);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin4file != null)
					fin4file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return fileStr;
	}
}
