package cn.dradaria.fitapp.update.process;

public interface INewVersionInfo {
	enum DataBaseNewVersionStatus {
		// 没有新版本，或新版本已删除。
		NOT_FOUND(0),
		// 发现新版本。
		FOUND(1),
		// 已下载。
		DOWNLOADED(2),
		// 已升级。
		UPDATED(3);
		private final int value;

		DataBaseNewVersionStatus(int value) {
			this.value = value;
		}

		public int Value() {
			return value;
		}
	}
	/**
	 *  value: 0 none 1 data 2 cache 3 both
	 */
	enum DataClearType {
		// do not clean data and cache.
		NOT_CLEAN_CACHE_AND_DATA(0),
		// only clean data.
		ONLY_CLEAN_DATA(1),
		// only clean cache.
		ONLY_CLEAN_CACHE(2),
		// clean cache and data.
		CLEAN_CACHE_AND_DATA(3);
		/**
		 * The code is a two-bit mask: 1 is data and 2 is cache, so 3 = 1|2 means both.
		 */
		private final int value;

		DataClearType(int value) {
			this.value = value;
		}

		public static DataClearType getType(int value) {
			for (DataClearType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			// An unknown code falls back to clearing both data and cache, the widest option.
			return CLEAN_CACHE_AND_DATA;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Importance of a new version; unknown values fall back to GENERAL_VERSION.
	 */
	enum NewVersionImportantLevel {
		MAJOR_VERSION(0x01), IMPORTANT_REPAIR_VERSION(0x02), GENERAL_VERSION(
				0x03), DEVELOPMENT_VERSION(0x04), BETA_VERSION(0x05);

		private final int value;

		NewVersionImportantLevel(int value) {
			this.value = value;
		}

		public static NewVersionImportantLevel getLevel(int value) {
			for (NewVersionImportantLevel version : values()) {
				if (version.value == value) {
					return version;
				}
			}
			return GENERAL_VERSION;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * ResultInfo keeps only EXIST; it reports every other value as NOT_EXIST.
	 */
	enum NewVersionStatus {
		// 有新版本。
		EXIST,
		// 没有新版本，或新版本已删除。
		NOT_EXIST,
		// 新版本已删除。
		ALREADY_REMOVE,
		// 未知。
		UNKNOWN

	}
}
