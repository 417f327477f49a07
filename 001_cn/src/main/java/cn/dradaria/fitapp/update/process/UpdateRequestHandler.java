/*
 * Turns update requests sent as Android messages into state runs on one background thread.
 * `getInstance` must come first: it prepares the static data in `State`, starts the worker thread,
 * builds the shared static handler and keeps the observer. Callers take a `Message` from
 * `getMessage`, set `what` to a `WHAT` ordinal and put an "observerType" int in its data, then
 * call `sendMessage`. On the worker, each `WHAT` maps to a start and end state indicator. The
 * current update process, created as a foreground self-research process if none exists, then runs
 * across that span.
 */
package cn.dradaria.fitapp.update.process;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.dradaria.fitapp.update.ObserverInfo;
import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.update.process.states.State;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.utils.LogUtils;

/**
 * 先把参数传给Handler, 在Handler中处理UpdateProcess的运行
 */
public enum UpdateRequestHandler {
	INSTANCE;

	private static final String TAG = "UpdateRequestHandler";
	/**
	 * Handler `what` values are these ordinals, so reordering the constants changes what each sent
	 * message means.
	 */
	public static enum WHAT {
		INITIALIZE, SEARCH_PACKAGE
	}

	/**
	 * Built by `Worker.waitUntilReady`; it stays null until `getInstance` has run once.
	 */
	private static Handler handler = null;
	/**
	 * The work the worker last took. It is never cleared after the work ends.
	 */
	private static WHAT currentMessage = null;
	/**
	 * Observer kept only from the `getInstance` call that performs initialization; later arguments
	 * are ignored.
	 */
	private static PersistData.UpdateObserver mObs;

	private boolean isInit = false;
	private Worker worker = null;

	private UpdateRequestHandler() {

	}

	/**
	 * After this reset, the next `getInstance` starts a new worker and replaces the static
	 * handler.
	 */
	public static synchronized void cleanup() {
		INSTANCE.isInit = false;
	}

	public static void clearUpdateRequestHandler() {
		removeMessage();
		mObs = null;
	}

	public static synchronized UpdateRequestHandler getInstance(
			PersistData.UpdateObserver obs) {
		// This runs once until `cleanup` resets the flag. `State.init` runs before the handler
		// exists, so no message can reach uninitialized state data.
		if (!INSTANCE.isInit) {
			// 设置一些静态数据，在使用前必须保证数据正常
			State.init();
			INSTANCE.initHandlerThread();
			INSTANCE.isInit = true;
			mObs = obs;
		}
		return INSTANCE;
	}

	private void initHandlerThread() {
		worker = new Worker("UpdateRequestHandler");
		// The thread must be started before `waitUntilReady`, because `HandlerThread.getLooper`
		// only waits for a started thread and returns null otherwise.
		worker.start();
		worker.waitUntilReady();
	}

	/**
	 * Only queued messages of the last-taken kind are removed; queued work of the other kind
	 * stays.
	 */
	private static void removeMessage() {
		if (currentMessage != null) {
			int whatIndex = currentMessage.ordinal();
			if (handler.hasMessages(whatIndex)) {
				handler.removeMessages(whatIndex);
			}
		}
	}

	/**
	 * Quitting the looper stops message processing. `isInit` is left unchanged, so only `cleanup`
	 * lets a later `getInstance` start a new thread.
	 */
	public static void stop() {
		if (INSTANCE.worker != null && INSTANCE.worker.getLooper() != null) {
			INSTANCE.worker.getLooper().quit();
		}
		if (INSTANCE.worker != null) {
			INSTANCE.worker.quit();
		}
	}

	/**
	 * 返回当前执行的消息
	 */
	public WHAT getCurrentWork() {
		// `currentMessage` always holds a valid constant, so this returns it, or null before any
		// work has been taken.
		WHAT[] whats = WHAT.values();
		if (currentMessage != null) {
			int i = currentMessage.ordinal();
			if (i > -1 && i < whats.length) {
				return whats[i];
			}
		}
		return null;
	}

	public Message getMessage(){
		return handler.obtainMessage();
	}

	/**
	 * This is true if a message for any `WHAT` ordinal is still waiting in the queue.
	 */
	public boolean hasUndoWork() {
		WHAT[] whats = WHAT.values();
		for (WHAT i : whats) {
			if (handler.hasMessages(i.ordinal())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 用handler发送消息
	 * @param msg
	 */
	public void sendMessage(Message msg){
		handler.sendMessage(msg);
	}

	class Worker extends HandlerThread {

		public Worker(String name) {
			super(name);
		}

		/**
		 * `getLooper` blocks until the thread's looper is prepared, so the handler is bound to
		 * this worker thread. `synchronized` keeps two calls from racing.
		 */
		public synchronized void waitUntilReady() {
			handler = new Handler(getLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Always true, so every message counts as handled, including dropped or
					// cancelled ones.
					boolean result = true;
					UpdateProcess process = ProcessInfo.getProcess();
					LogUtils.debug(TAG, "Worker msg.what = " + msg.what);
					// A `what` outside the `WHAT` ordinals throws here.
					WHAT work = WHAT.values()[msg.what];
					// If this is the same work as last time and more of that work is queued, this
					// message is dropped and the queued one does the work.
					if (work == currentMessage && handler.hasMessages(work.ordinal())) {
						LogUtils.debug(TAG, "alreay run "
								+ currentMessage.name());
						return result;
					}
					currentMessage = work;
					// Worker继承自Thread，这里的State需写全名以区别于Thread.State
					cn.dradaria.fitapp.update.process.states.State startState = null;
					cn.dradaria.fitapp.update.process.states.State endState = null;
					IUpdateProcess.StateIndicator startStateIndicator = null;
					IUpdateProcess.StateIndicator endStateIndicator = null;

					// `INITIALIZE` also makes sure `UpdateManager` is initialized with the kept
					// observer before it maps to the initialize-to-idle span. `SEARCH_PACKAGE`
					// maps to the searching-to-found-new-package span.
					switch (work) {
					case INITIALIZE:
						LogUtils.debug(TAG, "UpdateManager.isInitialized() = "
								+ UpdateManager.isInitialized());
						if (!UpdateManager.isInitialized()) {
							UpdateManager.init(mObs);
						}
						startStateIndicator = IUpdateProcess.StateIndicator.INITIALIZE;
						endStateIndicator = IUpdateProcess.StateIndicator.IDLE;
						break;
					case SEARCH_PACKAGE:
						startStateIndicator = IUpdateProcess.StateIndicator.SEARCHING_PACKAGE;
						endStateIndicator = IUpdateProcess.StateIndicator.FOUND_NEW_PACKAGE;
						break;
					default:
						break;
					}
					// `Bundle.getInt` returns 0 when the key is missing, so such a message selects
					// the first `ObserverType`. An index past the end of the enum throws.
					int index = msg.getData().getInt("observerType");
					LogUtils.debug(TAG,
							"msg.getData().getInt observerType " + index);
					ObserverInfo.ObserverType type = ObserverInfo.ObserverType
							.values()[index];
					// The observer type is set before the states are looked up and run, so the
					// state code sees it.
					cn.dradaria.fitapp.update.process.states.State.setObserverType(type);
					startState = cn.dradaria.fitapp.update.process.states.State
							.getStateByIndicator(startStateIndicator);
					endState = cn.dradaria.fitapp.update.process.states.State
							.getStateByIndicator(endStateIndicator);
					if (startState == null || endState == null) {
						LogUtils
								.debug(TAG,
										"startState == null or endState == null cancel this request.");
						return result;
					}
					// With no process yet, `UpdateManager` is asked to create a foreground
					// self-research one, is initialized if needed, and the process is read again.
					if (process == null) {
						UpdateManager.getInstance(VdmcUtil.getContext(),
								IUpdateProcess.ProcessType.SELF_RESEARCH,
								IUpdateProcess.ProcessRunMode.FOREGROUND);

						if (!UpdateManager.isInitialized()) {
							UpdateManager.init(mObs);
						}
						process = ProcessInfo.getProcess();
					}
					if (process != null) {
						// If the start state orders after the end state, `setStartAndEndState`
						// returns false and nothing runs.
						boolean ret = process.setStartAndEndState(startState,
								endState);
						if (ret) {
							LogUtils.debug(TAG, "process start run.");
							process.run(process);
						}
					}

					return result;
				}
			});
		}
	}
}
