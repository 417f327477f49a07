package cn.dradaria.fitapp.update.process;

import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.update.process.states.State;

import java.util.List;

public interface IUpdateProcess {
	/**
	 * UNDEFINED is the phase a new ProcessInfo starts with.
	 */
	enum ProcessRunningPhase {
		/** 未定义. */
		UNDEFINED,

		/** 初始化下载信息。 */
		INIT_DOWNLOAD_INFO,

		/** 下载升级包。 */
		DOWNLOAD_DD,

		/** 开始搜索升级包。 */
		START_SEARCH,

		/** 搜索升级包。 */
		SEARCHING_PACKAGE,

		/** 发现升级包。 */
		FOUND_PACKAGE,

		/** 保存升级包版本信息。 */
		SAVE_VERSION_INFO,

		/** 准备下载升级包。 */
		PREPARE_DOWNLOAD,

		/** 开始下载升级包。 */
		START_DOWNLOAD,

		/** 正在下载升级包。 */
		DOWNLOADING,

		/** 升级包下载暂停。 */
		PAUSED_DOWNLOAD,

		/** 升级包下载恢复。 */
		RESUME_DOWNLOAD,

		/** 升级包下载终止。 */
		CANCEL_DOWNLOAD,
		
		/** 升级包下载中止。 */
		DOWNLOAD_ABORTED,

		/** 升级包下载完成。 */
		FINISH_DOWNLOAD,

		/** 校验升级包完整性。 */
		INTEGRITY_CHECK,

		/** 执行升级包升级前清理工作。 */
		DO_CLEANUP_WORK,

		/** 升级包升级clean状态恢复。 */
		ENTER_RECOVERY,

		/** 报告升级结果。 */
		REPORT_UPDATE_RESULT,
		
		/** 切换升级操作。 */
		SWITCH_ACTION,
		
		/** 多条命令组合。 */
		MULTI_COMMAND;
	}

	enum ProcessRunningStatus {
		/** 命令已开始。 */
		STARTED,

		/** 命令正在执行。 */
		RUNNING,

		/** 命令执行完成。 */
		COMPLETE,

		/** 命令放弃执行。 */
		ABORTED,
		
		/** 未定义	 */
		UNDEFINED
	}

	enum ProcessRunMode {
		/** 前台执行。 */
		FOREGROUND,

		/** 后台执行。 */
		BACKGROUND,

		/** 前后台均执行。 */
		BOTH,
		
		/**
		 * The run mode ProcessInfo holds until it is set.
		 */
		UNDEFINED
	}

	enum ProcessType {
		/** 自研方式。 */
		SELF_RESEARCH,

		/** Redbend提供方式。 */
		REDBEND_PROVIDE,

		/** 未定义。 */
		UNDEFINED
	}

	// Each state is a single bit, in process order.
	static enum StateIndicator {

		// Default state.
		UNDEFINED(0x00000000),
		// 系统初始化
		INITIALIZE(0x00000001),
		// 升级初始化失败。
		INITIALIZE_FAILED(0x00000002),
		// 客户端自重启。
		SELF_RENEWING(0x00000004),
		// 判断是否有新版本。
		SEARCHING_PACKAGE(0x00000008),
		// 判断是否有新版本失败。
		SEARCHING_PACKAGE_FAILED(0x00000010),
		// 已是最新版本。
		ALREADY_NEW(0x00000020),
		// 发现新版本。
		FOUND_NEW_PACKAGE(0x00000040),
		// 恢复下载。。
		DOWNLOADING_RESUMED(0x00000080),
		// 下载新版本。
		DOWNLOADING_PACKAGE(0x00000100),
		// 放弃下载新版本。
		PACKAGE_CANCEL_RELEASED(0x00000200),
		// 暂停下载新版本。
		DOWNLOADING_PAUSED(0x00000400),
		// 中断下载新版本。
		DOWNLOADING_CANCELED(0x00000800),
		// 磁盘空间不足。
		DATA_FREE_SPACE_CHECK_FAILED(0x00001000),
		// 新版本下载失败
		DOWNLOADING_FAILED(0x00002000),
		// 新版本下载完成。
		FINISH_DOWNLOAD(0x00004000),
		// 校验新版本。
		INTEGRITY_CHECKING(0x00008000),
		// 新版本校验失败。
		INTEGRITY_CHECK_FAILED(0x00010000),
		// 新版本校验成功。
		INTEGRITY_CHECK_SUCCEEDED(0x00020000),
		// 恢复升级。
		UPDATE_RESUMED(0x00040000),
		// 升级系统。
		UPDATING(0x00080000),
		// 挂起升级。
		UPDATE_SUSPENDED(0x00100000),
		// 终止升级。
		UPDATE_CANCELED(0x00200000),
		// 升级失败。
		UPDATE_FAILED(0x00400000),
		// 升级成功。
		UPDATE_SUCCEEDED(0x00800000),
		// 准备向服务器报告升级结果。
		REPORT(0x01000000),
		// 向服务器报告升级结果。
		NUBIA_SERVER_REPORT(0x02000000),
		// 向另一服务器报告升级结果。
		ZTE_SERVER_REPORT(0x04000000),
		// 延迟执行向服务器报告升级结果。
		PENDING_REPORT(0x08000000),
		// 退出升级。
		TERMINATION(0x10000000),
		// 处于空闲状态。
		IDLE(0x20000000);
		/**
		 * Values double from INITIALIZE 0x1 to IDLE 0x20000000, so comparing order() gives process
		 * order and states can be OR-ed into a mask. UNDEFINED is 0 and so matches no mask. A
		 * state after IDLE can take 0x40000000; 0x80000000 is negative as an int and would sort
		 * before every other state.
		 */
		private final int stateOrder;

		private StateIndicator(int stateOrder) {
			this.stateOrder = stateOrder;
		}

		public int order() {
			return stateOrder;
		}
	}

	public enum Reply {
		OK, ERROR, UNKNOWN
	};

	ICommand getCommandByName(String string);

	List<Class<? extends ICommand>> getCommandsClassList();

	boolean run(UpdateProcess process);

	boolean setStartAndEndState(State start, State end);
}
