package cn.dradaria.wear.model.scan;

/**
 * NBScanResult parcels these ordinals, so keep the declaration order stable.
 */
public enum ScanStatus {
	/** 包被判定安全 */
	SAFE,
	/** 包被判定存在风险 */
	UNSAFE,
	/** 结果未知 */
	UNKNOWN,
	/** 扫描出错，引擎异常 */
	ERROR;
}
