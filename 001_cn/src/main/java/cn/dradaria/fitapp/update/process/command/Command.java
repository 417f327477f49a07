/*
 * Base class for the commands that update states run, plus two static helpers. One checks by
 * reflection whether a command class belongs to a state. The other runs another state's command
 * set through the notifier's current state and marks `State` initialized when an `INITIALIZE` run
 * succeeds.
 */
package cn.dradaria.fitapp.update.process.command;

import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.states.State;
import cn.dradaria.fitapp.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * 升级流程中各状态所执行命令的基类。
 */
public abstract class Command implements ICommand {

	public static final String TAG = "Command";

	public Command() {
		super();
	}

	public static State getBelongState(INotifier notifier) {
		return notifier.getState();
	}

	/**
	 * 描述Command类是否属于startCondition状态下的命令
	 */
	public static boolean isBelongToState(
			Class<? extends ICommand> commandClass,
			IUpdateProcess.StateIndicator startCondition) {
		boolean isBelongTo = false;
		Field actionField = null;
		try {
			// `getField` finds only public fields, and `getInt(null)` needs the field to be
			// static. A missing field leaves the result false after printing the exception.
			actionField = commandClass.getField("belongToState");
			if (actionField != null) {
				try {
					int belongToState = actionField.getInt(null);
					int itemOrder = startCondition.order();
					// `belongToState` is treated as a bit mask against the state's order. For
					// example, a mask of 12 (8|4) with order 4 gives 12 & 4 = 4 > 0, so it
					// belongs; with order 2 it gives 0, so it does not.
					if ((belongToState & itemOrder) > 0) {
						isBelongTo = true;
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				LogUtils
						.error(TAG,
								"field = null when get static field 'belongToState' value at class "
										+ commandClass.getSimpleName());
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return isBelongTo;
	}

	protected static Result runOtherStateCommands(
			IUpdateProcess.StateIndicator targetCondition, INotifier notifier) {
		LogUtils.debug(TAG, "runOtherStateCommands ");
		Result result;
		// Commands come from the notifier's current state, not from a state looked up by
		// `targetCondition`; the condition only selects which command set to take.
		State otherState = notifier.getState();
		Vector<ICommand> commands = otherState
				.getStateCommands(targetCondition);
		result = otherState.executeCommands(commands, notifier);
		// Only a plain `SUCCEEDED` from an `INITIALIZE` run sets the initialized flag; other
		// success-like results do not.
		if (result == Result.SUCCEEDED
				&& targetCondition == IUpdateProcess.StateIndicator.INITIALIZE) {
			State.setInitialized(true);
		}
		return result;
	}

}
