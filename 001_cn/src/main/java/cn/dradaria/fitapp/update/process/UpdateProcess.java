/*
 * Runs an update flow across a span of states, from a start state to an end state, with
 * `setStartAndEndState` required before `run` because `run` reads the stored start state. Each
 * instance also holds a command cache, a notifier, and a sync manager built on demand by
 * `initSyncManager`. The notifier's UI options are fixed at construction from the process run
 * mode. `cleanup` clears persisted data, both caches and the static data in `State` together.
 * `enterRecovery` and `reboot` write a recovery command file and restart the device into recovery
 * mode.
 */
package cn.dradaria.fitapp.update.process;

import android.content.Context;
import android.os.PowerManager;

import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.update.process.command.Command;
import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.update.process.states.Notifier;
import cn.dradaria.fitapp.update.process.states.State;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncConfig;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class UpdateProcess implements IUpdateProcess {

	private static final String TAG = "UpdateProcess";
	/**
	 * Start state stored by `setStartAndEndState` and run by `run`; it is separate from the value
	 * `getCurrentState` returns.
	 */
	private State currentState;
	private State endState;

	protected SyncManager syncManager;
	private Context mContext;

	private INotifier notifier;

	/**
	 * List of command classes; `clearCachedCommandClass` empties it and sets it back to null.
	 */
	protected List<Class<? extends ICommand>> commandClassList = null;
	/**
	 * Created by `initCachedCommands` during construction, so it is non-null for any constructed
	 * instance.
	 */
	protected Map<String, Command> cachedCommands = null;

	public UpdateProcess(Context context) {
		initCachedCommands();
		setContext(context);
		setNotifier(new Notifier(context));
		long uiOptions = IResultInfo.UiOption.NOTIFY_USER.Value()
				| IResultInfo.UiOption.NEED_USER_NEXT_ACTION.Value();
		// In foreground mode the three "notify" options are combined. In any other mode the value
		// is replaced outright, not added to, so the user is neither notified nor offered a next
		// action.
		if (ProcessInfo.getProcessRunMode() == ProcessRunMode.FOREGROUND) {
			uiOptions |= IResultInfo.UiOption.SHOW_USER_ERROR_INFO.Value();
		} else {
			uiOptions = IResultInfo.UiOption.NOT_NOTIFY_USER.Value()
					| IResultInfo.UiOption.NOT_PROVIDE_USER_NEXT_ACTION.Value();
		}
		notifier.getResultInfo().setUiOptions(uiOptions);
	}

	private void initCachedCommands() {
		// This locks on the class, not the instance, so cache setup and clearing are serialized
		// across every process object.
		synchronized (UpdateProcess.class) {
			if (cachedCommands == null) {
				cachedCommands = new HashMap<String, Command>();
			}
		}
	}

	public void cleanup() {
		PersistData.cleanup();
		clearCachedCommands();
		clearCachedCommandClass();
		State.cleanup();
	}

	/**
	 * The list is emptied and then the field is set to null, so a later user must build a new
	 * list.
	 */
	public void clearCachedCommandClass() {
		synchronized (UpdateProcess.class) {
			if (commandClassList != null) {
				commandClassList.clear();
			}
			commandClassList = null;
		}
	}

	/**
	 * Only the entries are removed; the map itself stays, so it can be reused after `cleanup`
	 * without calling `initCachedCommands` again.
	 */
	public void clearCachedCommands() {
		synchronized (UpdateProcess.class) {
			if (cachedCommands != null) {
				cachedCommands.clear();
			}
		}
	}

	/**
	 * 写入recovery命令并重启进入recovery升级。
	 */
	public void enterRecovery() {
		// The argument is two lines: the update flag, then the default locale, such as
		// "--locale=en_US". If writing the command file fails, the exception is only printed and
		// no reboot happens.
		try {
			String arg = "--fota_update\n" + "--locale="
					+ Locale.getDefault().toString();
			reboot(arg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * This reads the static current state kept by `State`, not the `currentState` field set in
	 * `setStartAndEndState`.
	 */
	public State getCurrentState() {
		return State.getCurrentState();
	}

	public State getEndState() {
		return endState;
	}

	public INotifier getNotifier() {
		return notifier;
	}

	public SyncManager getSyncManager() {
		return syncManager;
	}

	/**
	 * Each call replaces the sync manager with a new one built from a default `SyncConfig` and
	 * initialized right away.
	 */
	public void initSyncManager() {
		SyncConfig syncConfig = new SyncConfig();
		syncManager = new SyncManager(syncConfig);
		syncManager.init();
	}

	public void reboot(String options) throws IOException {
		String zipPath = "/cache/recovery";
		File zipFile = new File(zipPath);
		String cmd = "command";
		String log = "log";
		File bootCmd = new File(zipFile, cmd);
		File bootLog = new File(zipFile, log);

		// The results of `mkdirs` and `delete` are ignored. A failure surfaces only when
		// `FileWriter` throws, which stops the method before any reboot.
		zipFile.mkdirs();
		bootCmd.delete();
		bootLog.delete();

		// The file holds the options followed by a newline. `close` runs in `finally`, so the file
		// is flushed even if a write fails.
		FileWriter command = new FileWriter(bootCmd);
		try {
			command.write(options);
			command.write("\n");
		} finally {
			command.close();
		}

		// The power service comes from `UpdateManager`'s context, not from `mContext`.
		PowerManager pm = (PowerManager) UpdateManager.getContext()
				.getSystemService(Context.POWER_SERVICE);
		pm.reboot("recovery");
	}

	@Override
	public boolean run(UpdateProcess process) {
		// The run only starts when the start order is not greater than the end order, and false
		// means nothing ran. Static state stopping is turned off before the state gets its process
		// and runs.
		if (currentState.getStateIndicator().order() <= endState
				.getStateIndicator().order()) {
			LogUtils.debug(TAG, "set currentState = "
					+ currentState.getStateIndicator().name() + " start run.");
			State.stop(false);
			currentState.setProcess(process);
			currentState.run(currentState);
			return true;
		} else {
			return false;
		}
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setEndState(State endState) {
		this.endState = endState;
	}

	public void setNotifier(INotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public boolean setStartAndEndState(State startState, State endState) {
		// Equal orders are accepted, so a span can be a single state. On rejection the previous
		// start and end states stay unchanged.
		if (endState.getStateIndicator().order() >= startState
				.getStateIndicator().order()) {
			this.currentState = startState;
			this.endState = endState;
			LogUtils.debug(TAG, "set startState = "
					+ startState.getStateIndicator().name() + " endState = "
					+ endState.getStateIndicator().name());

			return true;
		} else {
			return false;
		}
	}

}
