/*
 * Defines the numeric result codes returned by signing and maps each one to a Chinese message for
 * display. Success is 0, failures 101 to 118 are grouped by key, signature algorithm, hash and
 * file problems, and the catch-all FAIL_UNKNOW is 300.
 */
package com.belrivio.commonpos;

public class ErrCodeMsg {
	/**
	 * FAIL_BASE is read only to derive FAIL_UNKNOW as 100 * 3 = 300.
	 */
	public static final int FAIL_BASE = 100;
	public static final int OPER_SUCCESS = 0;			// 0 签名成功
	
														// 密钥相关
	public static final int FAIL_UKEY_NONE = 101;		// 密钥文件不存在
	public static final int FAIL_UKEY_NOTVALID = 102;	// 获取UKey信息失败
	public static final int FAIL_UKEY_CHANGE = 103;		// UKey转换失败
	public static final int FAIL_UKEY_TYPE = 104;		// UKey类型错误--SWKey、SKF接口
	
														// 签名算法相关
	public static final int FAIL_SIGNALG_NOTSUPPORT = 105;	// 该签名算法，SWkey不支持
	public static final int FAIL_SIGNALG_NOTMATCH = 106;	// 签名算法不匹配
	public static final int FAIL_SIGNALG_KEYLEN = 107;		// 密钥长度错误
	public static final int FAIL_SIGNALG_SHANEW = 108;		// 获取SHA对象失败
	public static final int FAIL_SIGNALG_ILLEGAL = 109;		// 私钥非法
	
														// Hash算法相关
	public static final int FAIL_HASAALG_NOTSUPPORT = 110;	// SKF不支持该算法
	public static final int FAIL_HASAALG_INIT = 111;		// Hash初始化失败
	public static final int FAIL_HASAALG_UPDATE = 112;		// Hash更新失败
	public static final int FAIL_HASAALG_FINAL = 113;		// Hash完成失败
	
														// 文件相关
	public static final int FAIL_FILE_SIGN = 114;		// 待签名文件不存在
	public static final int FAIL_FILE_SRC = 115;		// 待加密文件夹不存在
	public static final int FAIL_FILE_TARGET = 116;		// 目标文件夹不存在
	public static final int FAIL_GET_UMSFILE = 117;		// 获取公钥证书失败
	public static final int FAIL_FILE_ERR = 118;		// 2个文件的名字一样
	
														// 其他
	public static final int FAIL_UNKNOW = (FAIL_BASE * 3);// 未知错误
	
	
	
	
	/**
	 * Codes without a case here, namely 104, 110 to 113, 300 and any unlisted value, fall to the
	 * default unknown-error text, and 108 returns the same text as 102.
	 */
	public static String getErrStr(int errcode) {
		String result = "";
		switch (errcode) {
		case OPER_SUCCESS:
			result = "签名成功";
			break;
		case FAIL_UKEY_NONE:
			result = "私钥文件不存在";
			break;
		case FAIL_UKEY_NOTVALID:
			result = "获取私钥信息失败";
			break;
		case FAIL_UKEY_CHANGE:
			result = "私钥转换失败";
			break;
		case FAIL_SIGNALG_NOTMATCH:
			result = "签名算法不匹配";
			break;
		case FAIL_SIGNALG_NOTSUPPORT:
			result = "不支持该签名算法";
			break;
		case FAIL_SIGNALG_KEYLEN:
			result = "密钥长度错误";
			break;
		case FAIL_SIGNALG_ILLEGAL:
			result = "私钥非法";
			break;
		case FAIL_SIGNALG_SHANEW:
			result = "获取私钥信息失败";
			break;
			
		case FAIL_FILE_SIGN:
			result = "待签名文件不存在";
			break;
		case FAIL_FILE_SRC:
			result = "待加密文件夹不存在";
			break;
		case FAIL_FILE_TARGET:
			result = "目标文件夹不存在";
			break;
		case FAIL_GET_UMSFILE:
			result = "获取公钥证书失败";
			break;
		case FAIL_FILE_ERR:
			result = "签名后和待签名文件名称一样";
			break;
			
		default:
			result = "未知错误";
			break;
		}
		return result;
	}
}
