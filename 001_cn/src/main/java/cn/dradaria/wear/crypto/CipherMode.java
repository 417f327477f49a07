/*
 * Cipher modes; name() fills the middle part of the transformation.
 */
package cn.dradaria.wear.crypto;

/**
 * 加解密模式枚举。
 */
public enum CipherMode {

	CBC,

	CFB,

	CTR,

	ECB,

	NCFB,

	NOFB,

	OFB,

	STREAM
}
