/*
 * Runs the update process as a chain of states whose fields are static and so shared by every
 * instance. run marks a state current, sends the STARTED phase to the process notifier, runs the
 * commands the process assigns to that state, and on a result that is not PENDING sends COMPLETED
 * and moves on through runNextState. A PENDING result halts the chain until
 * asynchronousStateCallBack resumes it. init must come before any state lookup and setProcess
 * before run can execute anything; cleanup stops the chain and drops the cache, so init and
 * stop(false) are needed again after it.
 */
package cn.dradaria.fitapp.update.process.states;

import cn.dradaria.fitapp.update.ObserverInfo;
import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.Report;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.process.command.Command;
import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class State {
    private static final String TAG = "State";
    /**
     * Becomes true when an INITIALIZE state finishes in run with a result other than PENDING;
     * otherwise only setInitialized changes it.
     */
    private static Boolean isInitialized = false;
    private static State currentState = null;
    private static Map<IUpdateProcess.StateIndicator, State> cachedStates = null;
    /**
     * A single phase is shared by all states rather than kept per state, so getPhase on any
     * instance reports the phase of whichever state ran last.
     */
    private static RunningPhase phase = null;
    //当前的process，因为初始化的顺序关系，可能State创建的时候，还没有process
    private static UpdateProcess process = null;
    /**
     * Once true, run, runNextState and asynchronousStateCallBack all return at once; cleanup sets
     * it and only stop(false) clears it.
     */
    private static boolean isStop = false;
    private static Report report = null;
    private static Trigger trigger;

    public static ObserverInfo.ObserverType getObserverType() {
        return observerType;
    }

    private static ObserverInfo.ObserverType observerType;

    public static void setObserverType(ObserverInfo.ObserverType observer) {
        observerType = observer;
    }

    public static void setReport(Report report) {
        State.report = report;
    }

    public static void setTrigger(Trigger trigger) {
        State.trigger = trigger;
    }

    public static Trigger getTrigger() {
        return trigger;
    }

    public static void setInitialized(Boolean initialized) {
        isInitialized = initialized;
    }

    public static Boolean isInitialized() {
        return isInitialized;
    }


    public static State getCurrentState() {
        return currentState;
    }

    private static void setCurrentState(State state) {
        currentState = state;
    }

    public static void stop(boolean stop) {
        isStop = stop;
    }

    private static boolean isStop() {
        return isStop;
    }

    //注意此方法的调用时机
    public static void init() {
        // Must run before getStateByIndicator and again after cleanup, which sets the cache to
        // null; calling it again also discards every cached state instance.
        cachedStates = new HashMap<>();
    }

    public void run(State state) {
        LogUtils.debug(TAG, "enter run ");
        // A stopped chain leaves currentState as it was.
        if (isStop()) {
            return;
        } else {
            setCurrentState(state);
        }
        // With no process there is no notifier or command list, so the state becomes current but
        // nothing executes.
        if (process == null) {
            return;
        }
        INotifier mNotifier = process.getNotifier();

        //发送开始执行的通知
        setPhase(RunningPhase.STARTED);
        mNotifier.inform(state);

        //取得此刻state的命令集合
        Vector<ICommand> commands = getStateCommands(state.getStateIndicator());
        LogUtils.debug(TAG, "enter state " + state.getStateIndicator());
        //执行此状态的命令集合
        ICommand.Result result = executeCommands(commands, mNotifier);
        //如果是异步操作，则不执行下一个状态
        if (result != ICommand.Result.PENDING) {
            mNotifier.getResultInfo().setResult(result);
            setPhase(RunningPhase.COMPLETED);
            mNotifier.inform(state);
            if (IUpdateProcess.StateIndicator.INITIALIZE == state.getStateIndicator()) {
                setInitialized(true);
            }
            LogUtils.debug(TAG, "exit state " + state.getStateIndicator());
            // runNextState calls run for the successor, so a chain of synchronous states runs
            // nested on this caller's stack until a state is pending, terminal, past the end state
            // or has no successor.
            runNextState(state, result);
        }
    }

    public void asynchronousStateCallBack(State state, ICommand.Result result) {
        if (isStop()) {
            return;
        }
        // The chain resumes only if the shared phase was set to COMPLETED before this callback;
        // otherwise the result is dropped.
        if (state.getPhase() == RunningPhase.COMPLETED) {
            if (process == null) {
                return;
            }
            INotifier mNotifier = process.getNotifier();
            //通知一下
            mNotifier.inform(state);
            // Called on the given state rather than on this one, so the successor comes from that
            // state's next.
            state.runNextState(state, result);
        }

    }

    private void runNextState(State state, ICommand.Result result) {
        LogUtils.debug(TAG, "runNextState ");
        if (isStop()) {
            return;
        } else {
            if (result != null) {
                LogUtils.debug(TAG, state.toString().substring(37) + " runNextState with result " + result.toString());
            }
        }

        // TERMINATION always ends the chain here, so its next is never asked on this path.
        if (state.getStateIndicator() == IUpdateProcess.StateIndicator.TERMINATION) {
            return;
        }
        // A null successor ends the chain; this also happens when getStateByIndicator has no case
        // for the indicator that next asks for.
        State tnextState = state.next(result);
        if (tnextState == null) {
            LogUtils.debug(TAG, "runNextState nextState is null ");
            return;
        } else {
            LogUtils.debug(TAG, "nextState = " + tnextState.getStateIndicator());
        }

        int currentStateIndex = tnextState.getStateIndicator().order();

        if (process == null) {
            return;
        }

        //end用来决定执行到哪个状态
        if (currentStateIndex <= process.getEndState().getStateIndicator().order() && currentStateIndex != IUpdateProcess.StateIndicator.IDLE.order()) {
            setCurrentState(tnextState);
            run(tnextState);
        }

    }

    public abstract IUpdateProcess.StateIndicator getStateIndicator();

    public abstract boolean isAsynchronous();

    protected abstract State next(ICommand.Result result);

    public Report getReport() {
        return State.report;

    }

    /**
     * Creates one instance per indicator on first request and returns that same instance
     * afterwards, so states act as shared singletons until cleanup. An indicator with no case is
     * not cached and yields null. init is required first, because the cache is null before it and
     * after cleanup.
     */
    public static State getStateByIndicator(IUpdateProcess.StateIndicator indicator) {
        LogUtils.debug(TAG, "getStateByIndicator");

        if (!cachedStates.containsKey(indicator)) {
            switch (indicator) {
                case INITIALIZE:
                    cachedStates.put(indicator, new InitializeState());
                    break;

                case IDLE:
                    cachedStates.put(indicator, new IdleState());
                    break;

                case SEARCHING_PACKAGE:
                    cachedStates.put(indicator, new SearchingPackageState());
                    break;

                case TERMINATION:
                    cachedStates.put(indicator, new TerminationState());
                    break;

                case ALREADY_NEW:
                    cachedStates.put(indicator, new NewPackageUnavailableState());
                    break;

                case FOUND_NEW_PACKAGE:
                    cachedStates.put(indicator, new FoundNewPackageState());
                    break;

                case SEARCHING_PACKAGE_FAILED:
                    cachedStates.put(indicator, new SearchingPackageFailedState());
                    break;

                case INITIALIZE_FAILED:
                    cachedStates.put(indicator, new InitializeFailedState());
                    break;

                default:
                    break;
            }
        }
        return cachedStates.get(indicator);
    }

    public void setProcess(UpdateProcess process) {
        State.process = process;
    }

    public UpdateProcess getProcess() {
        return process;
    }

    public RunningPhase getPhase() {
        return phase;
    }

    //仅供内部调用，修改状态
    public void setPhase(RunningPhase phase) {
        State.phase = phase;
    }

    /**
     * Clears every shared field and sets the stop flag, so a later run does nothing until
     * stop(false) and init are called.
     */
    public static void cleanup() {
        LogUtils.debug(TAG, "do cleanup.");
        process = null;
        isStop = true;
        phase = null;
        currentState = null;
        report = null;
        clearCache();
    }

    private static void clearCache() {
        if (cachedStates != null) {
            LogUtils.debug(TAG, "do clear");
            cachedStates.clear();
        }
        cachedStates = null;
    }


    /**
     * Walks the process's command class list in order and keeps the classes that
     * Command.isBelongToState assigns to the indicator, fetching each instance by its simple class
     * name, so commands within a state run in list order. With no process or no list the vector is
     * empty. If getCommandByName returns null, a null entry is added, which executeCommands turns
     * into FAILED.
     */
    public Vector<ICommand> getStateCommands(IUpdateProcess.StateIndicator indicator) {
        synchronized (State.class) {
            Vector<ICommand> mstateCommends = new Vector<ICommand>();
            if (process != null && process.getCommandsClassList() != null) {
                // 遍历所有command，根据状态插入
                for (int i = 0; i < process.getCommandsClassList().size(); i++) {
                    Class<? extends ICommand> clazz = process.getCommandsClassList().get(i);
                    if (Command.isBelongToState(clazz, indicator)) {
                        LogUtils.debug(TAG, "add commend " + clazz.getSimpleName());
                        mstateCommends.add(process.getCommandByName(clazz.getSimpleName()));
                    }
                }


            }
            return mstateCommends;
        }
    }


    /**
     * Runs the commands in order while holding the State class lock, so any other call to this
     * method or to getStateCommands waits until every command returns. An empty vector yields
     * SUCCEEDED. A null command gives FAILED and stops the loop, and so does any result whose code
     * is below that of SUCCEEDED. Otherwise the last command's result is returned.
     */
    public ICommand.Result executeCommands(Vector<ICommand> commands, INotifier mNotifier) {
        ICommand.Result lastResult = ICommand.Result.SUCCEEDED;

        synchronized (State.class) {
            for (ICommand command : commands) {
                if (command == null) {
                    lastResult = ICommand.Result.FAILED;
                    LogUtils.error(TAG, "command is null");
                    break;
                }

                lastResult = command.execute(mNotifier);
                if (lastResult.code() < ICommand.Result.SUCCEEDED.code()) {
                    break;
                }
            }
            return lastResult;
        }
    }

    /**
     * The shared phase that run writes: STARTED before commands execute and COMPLETED after a
     * result other than PENDING. UNDEFINED is never set in this class.
     */
    public enum RunningPhase {
        UNDEFINED, STARTED, COMPLETED
    }

    //引发升级的原因
    public enum Trigger {
        USER,
        GAME_MODE_CHANGE_BROADCAST,
        GLOBAL_UPDATE_OPERATE_BROADCAST

    }
}
