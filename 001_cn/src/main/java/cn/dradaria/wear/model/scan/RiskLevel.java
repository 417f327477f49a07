package cn.dradaria.wear.model.scan;

/**
 * NBVirusInfo parcels these ordinals, so keep the declaration order stable.
 */
public enum RiskLevel {
	/** 高风险 */
	High,
	/** 低风险 */
	Low,
	/** 弱风险 */
	Weak,
	CTU;
}
