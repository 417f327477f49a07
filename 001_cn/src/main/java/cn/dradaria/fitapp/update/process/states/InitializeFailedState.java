/*
 * Synchronous state for a failed initialization. next ignores the result and always returns the
 * IDLE state, so a failure is reported once and the process then rests.
 */
package cn.dradaria.fitapp.update.process.states;

import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.command.ICommand;

public class InitializeFailedState extends State {
    @Override
    public boolean isAsynchronous() {
        return false;
    }

    @Override
    public State next(ICommand.Result result) {
        return getStateByIndicator(IUpdateProcess.StateIndicator.IDLE);
    }

    @Override
    public IUpdateProcess.StateIndicator getStateIndicator() {
        return IUpdateProcess.StateIndicator.INITIALIZE_FAILED;
    }

}
