package com.zendalia.ssp.base.core.common;

public class ConstantPool {

	/** The ad kinds and the type number the ad server uses for each. */
	public enum AdType {
		BANNER(1, "横幅广告"), INSERT(2, "插屏广告"), SPLASH(3, "开屏广告"), NATIVE(4, "原生广告"), SEARCH(5, "搜索广告");

		private final int type;
		private final String name;

		AdType(int type, String name) {
			this.type = type;
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public static AdType getAdTypeByType(int type) {
			for (AdType t : values()) {
				if (t.type == type) {
					return t;
				}
			}
			return null;
		}
	}
}
