/*
 * Algorithm names; name() becomes the key algorithm and transformation prefix.
 */
package cn.dradaria.wear.crypto;

/**
 * 加密算法。
 */
public enum CipherAlgorithm {
	
	AES,
	
	DES,
	
	DESede,
	
	RC2,
	
	ARCFOUR,
	
	Blowfish,

	RSA
}
