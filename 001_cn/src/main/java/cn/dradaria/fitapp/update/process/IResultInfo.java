/*
 * Extends the self-research result contract with two sets of bit flags, UI options and value
 * types, plus accessors for a command result. The setters that take a long read only their own bit
 * from the mask.
 */
package cn.dradaria.fitapp.update.process;

import cn.dradaria.fitapp.update.ISelfResearchResultInfo;
import cn.dradaria.fitapp.update.process.command.ICommand;

public interface IResultInfo extends ISelfResearchResultInfo {
	/**
	 * Value 0x00: follow sub, 0x08: notify, 0x10: needUserNextAction,
	 * 0x20: showUserNewVersionInfo, 0x40: showUserErrorInfo
	 */
	enum UiOption {
		/**
		 * DEFAULT and NOTIFY_USER share bit 0x08. NOT_NOTIFY_USER is that bit's complement, an int
		 * literal sign-extended to a long. FOLLOW_SUBCOMMAND sets no bit at all.
		 */
		FOLLOW_SUBCOMMAND(0x00), DEFAULT(0x08), NOTIFY_USER(0x08), NOT_NOTIFY_USER(
				0xfffffff7), NEED_USER_NEXT_ACTION(0x10), NOT_PROVIDE_USER_NEXT_ACTION(
				0xffffffef), SHOW_USER_NEW_VERSION_INFO(0x20), SHOW_USER_ERROR_INFO(
				0x40);
		;

		private final long value;

		UiOption(long value) {
			this.value = value;
		}

		public long Value() {
			return value;
		}
	}

	/**
	 * Value 0x00, none 0x01, value 0x02, str 0x04, version
	 */
	enum ResultValueType {
		/**
		 * Bits 0x01 to 0x04 stay clear of the UiOption bits 0x08 to 0x40, so both sets fit in one
		 * mask.
		 */
		EMPTY(0x00), NUMERIC(0x01), STRING(0x02), VERSION(0x04);

		private final int value;

		ResultValueType(int value) {
			this.value = value;
		}

		public int Value() {
			return value;
		}
	}

	ICommand.Result getResult();

	boolean isNeedUserNextAction();

	boolean isNotifyUser();

	void setNeedUserNextAction(boolean info);

	void setNeedUserNextAction(long info);

	void setNotifyUser(long info);

	void setResult(ICommand.Result result);

	void setUiOptions(long info);
}
