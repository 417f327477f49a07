/*
 * Unchecked exception that BlockCipher uses to wrap JCE checked exceptions and to reject invalid
 * block sizes, so its callers need no throws clauses.
 */
package cn.dradaria.wear.crypto;

/**
 * 加密相关的过程中发生异常时对外抛出的异常类型。
 */
public class CryptoException extends RuntimeException {

	private static final long serialVersionUID = -5356341184035030569L;

	public CryptoException() {
		super();
	}

	public CryptoException(String detailMessage) {
		super(detailMessage);
	}

	public CryptoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CryptoException(Throwable throwable) {
		super(throwable);
	}
}
