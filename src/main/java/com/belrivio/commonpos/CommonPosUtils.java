/*
 * Signs every .img file in a source directory into a target directory under the same file names,
 * and reports one result as a two-element array of numeric code and message. Checks run in a fixed
 * order: key file, target directory, then source directory. The first check that fails sets its
 * ErrCodeMsg code and skips signing. Each file goes to BelriVioSign.sign with the key path, the
 * fixed acquirer and password, and the first element of its result is parsed as that file's code.
 */
package com.belrivio.commonpos;

import java.io.File;
import java.io.FilenameFilter;

public class CommonPosUtils {
	private static final String TAG = "CommonPosUtils";
	private static final String SIGN_ACQUIRER = "UMS";
	private static final String PASSWORD = "<PASSWORD>";

	/**
	 * Returns {code, message}, with the message taken from ErrCodeMsg.getErrStr, except that an
	 * exception anywhere gives FAIL_UNKNOW (300) with the exception text as the message.
	 */
	public String[] sign(String pkFilePath,	String srcDir, String targetDir) {
		String[] retArray = new String[2];	//返回值
		int ret = ErrCodeMsg.OPER_SUCCESS;
		try {
			//打印日志初始化
			Log.init();
		
			Log.d(TAG, "sign:: privateKeyNo= " + "\n" + pkFilePath);
			Log.d(TAG, "sign:: srcDir= " + srcDir + ", targetDir= " + targetDir);
			
			// 私钥文件是否存在
			File keyFile = new File(pkFilePath);
			// isFile is false both for a missing path and for a directory, so either case reports
			// FAIL_UKEY_NONE (101).
			if (!keyFile.isFile()) {
				Log.d(TAG, "sign:: srcDir = " + pkFilePath + " not exists!");
				ret = ErrCodeMsg.FAIL_UKEY_NONE;
				
			} else {
				// 目标目录是否存在
				File targetDirFile = new File(targetDir);
				if (!targetDirFile.exists() || !targetDirFile.isDirectory()) {
					Log.d(TAG, "sign:: targetDir = " + targetDir + " not exists!");
					ret = ErrCodeMsg.FAIL_FILE_TARGET;
					
				} else {
					// srcDir目录是否存在
					File srcDirFile = new File(srcDir);
					if (!srcDirFile.exists() || !srcDirFile.isDirectory()) {
						Log.d(TAG, "sign:: srcDir = " + srcDir + " not exists!");
						ret = ErrCodeMsg.FAIL_FILE_SRC;

					} else {
						// 对源目录下的所有.img文件逐个做签名
						// The suffix match is case-sensitive and subdirectories are not searched.
						// list returns null on an I/O error, which is handled as no files below.
						String[] fileNameList = srcDirFile.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.endsWith(".img");
							};
						});

						// An empty source directory, or one whose listing fails, reports
						// FAIL_FILE_SIGN (114).
						if (fileNameList == null || fileNameList.length == 0) {
							Log.d(TAG, "sign:: no invalid file!");
							ret = ErrCodeMsg.FAIL_FILE_SIGN;
						} else {
							// Files are signed in the order list returns, which File.list doesn't
							// guarantee to be sorted; input and output paths are joined with a
							// forward slash.
							for (String fileName : fileNameList) {
								Log.d(TAG, "signFile fileName=" + fileName);

								String[] signRet = BelriVioSign.sign(
										pkFilePath,
										srcDir + "/" + fileName,
										targetDir + "/" + fileName, SIGN_ACQUIRER, PASSWORD);
								
								// Integer.valueOf throws on a non-numeric code, and the outer
								// catch turns that into FAIL_UNKNOW. Example: files returning 0,
								// 107 and 0 leave ret at 107.
								int fileRet = Integer.valueOf(signRet[0]);
								// The first failing file's code is kept, so a later success can't hide it.
								if (ret == ErrCodeMsg.OPER_SUCCESS) {
									ret = fileRet;
								}
								
								Log.d(TAG, "signFile ret=" + fileRet);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, "signFile excep=" + ex.toString());
			ex.printStackTrace();
			
			ret = ErrCodeMsg.FAIL_UNKNOW;
			retArray[0] = Integer.toString(ret);
			retArray[1] = ex.toString();
			return retArray;
		}

		retArray[0] = Integer.toString(ret);
		retArray[1] = ErrCodeMsg.getErrStr(ret);
		Log.d(TAG, "retCode:" + retArray[0]);
		Log.d(TAG, "retMsg:" + retArray[1]);
		
		return retArray;
	}
}
