package cn.dradaria.wear.crypto;

/**
 * 填充方式枚举。
 * 注意：目前根据情况，枚举中没有列出所有可能的填充方式。
 */
public enum CipherPadding {

	/**
	 * 无填充。
	 */
	NoPadding,
	
	/**
	 * 空格填充。
	 */
	SpacePadding,

	/**
	 * PKCS#5 填充。
	 */
	PKCS5Padding,

	/**
	 * ISO10126 填充。
	 */
	ISO10126Padding
}
