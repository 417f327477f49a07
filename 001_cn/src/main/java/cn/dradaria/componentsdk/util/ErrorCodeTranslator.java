package cn.dradaria.componentsdk.util;

public class ErrorCodeTranslator {
	
	/**
	 * Maps an internal error code to the public error code; unknown codes map to -1.
	 */
	public static int translateErrorCode(int oldErrorCode) {
		int newErrorCode = -1;
		AppLog.debug("TranslationErrorCode", "origin errorCode:" + oldErrorCode);
		switch (oldErrorCode) {
		case 0:
			newErrorCode = 0;
			break;
		case 104:
			newErrorCode = 10001;
			break;
		case 110:
		case 120:
		case 122:
			newErrorCode = 10002;
			break;
		case 106:
			newErrorCode = 10003;
			break;
		case 41:
		case 51:
			newErrorCode = 10004;
			break;
		case -104:
		case -108:
		case -106:
		case -110:
			newErrorCode = 10005;
			break;
		case -102:
		case 112:
			newErrorCode = 10006;
			break;
		case 126:
			newErrorCode = 10007;
			break;
		case 127:
			newErrorCode = 10008;
			break;
		default:
			break;
		}

		return newErrorCode;
	}
}
