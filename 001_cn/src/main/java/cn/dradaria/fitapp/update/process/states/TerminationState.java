/*
 * Final state of the chain: it runs synchronously, and its next would return the IDLE state,
 * though State.runNextState ends the chain at TERMINATION before asking.
 */
package cn.dradaria.fitapp.update.process.states;

import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.command.ICommand;

public class TerminationState extends State {
    @Override
    public IUpdateProcess.StateIndicator getStateIndicator() {
        return IUpdateProcess.StateIndicator.TERMINATION;
    }

    @Override
    public boolean isAsynchronous() {
        return false;
    }

    @Override
    public State next(ICommand.Result result) {
        return getStateByIndicator(IUpdateProcess.StateIndicator.IDLE);
    }

}
