/*
 * Keeps per-command progress for the update process in instance fields: running phase, status,
 * whether the command has ended and whether it runs last. The current UpdateProcess, the process
 * type and the run mode live in static fields shared by all instances. A static ConditionVariable
 * lets a command suspend its thread with lockProcess until another thread calls unlockProcess.
 * cleanup clears all static state, and clone copies only the instance fields.
 */
package cn.dradaria.fitapp.update.process;

import android.os.ConditionVariable;

import cn.dradaria.fitapp.update.selfresearch.ISelfResearchProcessInfo;
import cn.dradaria.fitapp.utils.LogUtils;

public class ProcessInfo implements ISelfResearchProcessInfo, Cloneable {

	public static final String TAG = "ProcessInfo";
	/**
	 * 用于挂起升级进程不再执行下一条升级命令，如果一条升级命令分为多个阶段执行，中途需要挂起，应该调用该方法。 通常与
	 * {@link #unlockProcess()} 配对使用。
	 */
	public static void lockProcess() {
		LogUtils.debug(TAG, "lockProcess");
		// Created lazily, so the first lock, or the first after cleanup, makes a new variable.
		if (mConditionVariable == null) {
			mConditionVariable = new ConditionVariable();
		}
		// Closing before blocking makes each wait start fresh: an unlockProcess that came earlier
		// is discarded, and the caller blocks until the next one.
		mConditionVariable.close();
		mConditionVariable.block();
	}

	/**
	 * 用于解除挂起升级进程继续执行下一条升级命令，如果一条升级命令分为多个阶段执行，中途需要挂起并继续后续执行，应该在结束的地方调用该方法。
	 * 通常与 {@link #lockProcess()} 配对使用。
	 */
	public static void unlockProcess() {
		LogUtils.debug(TAG, "unlockProcess");
		// With no variable yet, as before the first lock or after cleanup, the call does nothing
		// and nothing is remembered for a later lock.
		if (mConditionVariable != null) {
			mConditionVariable.open();
		}
	}

	private static ConditionVariable mConditionVariable;

	protected static UpdateProcess getProcess() {
		return process;
	}

	public static void cleanup() {
		LogUtils.debug(TAG,"do cleanup");
		// processType and runMode become null rather than UNDEFINED, so their getters return null
		// after cleanup until they are set again.
		mConditionVariable = null;
		process = null;
		processType = null;
		runMode = null;
	}
	
	protected static IUpdateProcess.ProcessType getProcessType() {
		return processType;
	}

	static void setProcess(UpdateProcess mProcess) {
		process = mProcess;
	}

	private static UpdateProcess process;

	public static IUpdateProcess.ProcessRunMode getProcessRunMode() {
		if (runMode == null) {
			LogUtils.debug(TAG,"runMode = null.");
		}
		return runMode;
	}

	protected static void setProcessRunMode(IUpdateProcess.ProcessRunMode runMode) {
		if (runMode != null) {
			LogUtils.debug(TAG,"runMode = " + runMode);
		}else {
			LogUtils.debug(TAG,"runMode = null.");
		}
		ProcessInfo.runMode = runMode;
	}

	protected static void setProcessType(IUpdateProcess.ProcessType processType) {
		ProcessInfo.processType = processType;
	}

	private static IUpdateProcess.ProcessType processType = IUpdateProcess.ProcessType.UNDEFINED;

	private static IUpdateProcess.ProcessRunMode runMode = IUpdateProcess.ProcessRunMode.UNDEFINED;

	@Override
	public ProcessInfo clone() {
		try {
			// Shallow copy of the instance fields; the static fields are shared, not copied.
			// Because the class implements Cloneable, the catch is not reached and null is not
			// returned in practice.
			return (ProcessInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected IUpdateProcess.ProcessRunningPhase getProcessRunningPhase() {
		return processRunningPhase;
	}

	@Override
	public IUpdateProcess.ProcessRunningStatus getProcessRunningStatus() {
		return processRunningStatus;
	}

	@Override
	public boolean isCommandEndOfExecute() {
		return commandEndOfExecute;
	}

	@Override
	public boolean isRunOnLastCommand() {
		return runOnLastCommand;
	}

	public void setCommandEndOfExecute(boolean commandEndOfExecute) {
		this.commandEndOfExecute = commandEndOfExecute;
	}

	@Override
	public void setProcessRunningPhase(IUpdateProcess.ProcessRunningPhase processRunningPhase) {
		this.processRunningPhase = processRunningPhase;
	}

	@Override
	public void setProcessRunningStatus(IUpdateProcess.ProcessRunningStatus status) {
		processRunningStatus = status;
	}

	@Override
	public void setRunOnLastCommand(boolean runOnLastCommand) {
		this.runOnLastCommand = runOnLastCommand;
	}

	/**
	 * set to true if the current command is run on last of the command list.
	 */
	private boolean runOnLastCommand = false;

	/**
	 * set to true if the current command is end of execute.
	 */
	private boolean commandEndOfExecute = false;

	/**
	 * Update process running status. which can be used to indicate or record
	 * running state.
	 */
	private IUpdateProcess.ProcessRunningStatus processRunningStatus = IUpdateProcess.ProcessRunningStatus.UNDEFINED;

	/**
	 * Process running phase, which can be defined several steps to indicate an
	 * ICommand has been actually processed.
	 */
	private IUpdateProcess.ProcessRunningPhase processRunningPhase = IUpdateProcess.ProcessRunningPhase.UNDEFINED;
}
