package cn.dradaria.wear.model.scan;

/**
 * NBVirusInfo parcels these ordinals, so keep the declaration order stable.
 */
public enum VirusType {
	/** 无效值 */
	Invalid,
	/** 盗号 */
	Steal_Account,
	/** 拦截短信 */
	SMS_Intercept,
	/** 仿冒应用 */
	Fake_App,
	/** 资费消耗 */
	Deduct_Money,
	/** 隐私窃取 */
	Privacy_Spy,
	/** 远控木马 */
	Remote_Ctrl,
	/** 系统破坏 */
	System_Destroy,
	/** 恶意欺诈 */
	Fraud_Trick,
	/** 流氓行为 */
	Rogue_Action,
	/** 其他恶意 */
	Others;
}
