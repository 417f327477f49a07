/*
 * Synchronous initialization state. Only SUCCEEDED moves to IDLE. Every other result, including
 * null and RUNTIME_FREE_SPACE_NOT_ENOUGH, moves to INITIALIZE_FAILED.
 */
package cn.dradaria.fitapp.update.process.states;

import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.command.ICommand;

public class InitializeState extends State {
    @Override
    public boolean isAsynchronous() {
        return false;
    }

    @Override
    public State next(ICommand.Result result) {
        // Both branches assign, so the lookup always gets a non-null indicator.
        IUpdateProcess.StateIndicator stateIndicator;
        if (result == ICommand.Result.SUCCEEDED) {
            stateIndicator = IUpdateProcess.StateIndicator.IDLE;
        } else {
            stateIndicator = IUpdateProcess.StateIndicator.INITIALIZE_FAILED;
        }

        return getStateByIndicator(stateIndicator);
    }

    @Override
    public IUpdateProcess.StateIndicator getStateIndicator() {
        return IUpdateProcess.StateIndicator.INITIALIZE;
    }
}
