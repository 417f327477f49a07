/*
 * Resting state of the update process. It is synchronous and reports the IDLE indicator, and next
 * returns null for every result, so the process stops advancing here until something else starts
 * it.
 */
package cn.dradaria.fitapp.update.process.states;

import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.command.ICommand;

public class IdleState extends State {

    @Override
    public boolean isAsynchronous() {
        return false;
    }

    @Override
    public State next(ICommand.Result result) {
        return null;
    }

    @Override
    public IUpdateProcess.StateIndicator getStateIndicator() {
        return IUpdateProcess.StateIndicator.IDLE;
    }

}
