/*
 * Marks the update step as asynchronous and carries the package path its caller sets; next maps
 * the final command result to the update success or failure state.
 */
package cn.dradaria.fitapp.update.process.states;

import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.command.ICommand;

public class UpdatingState extends State {
    private String path;// deta包路径

    public String getPackagePath() {
        return this.path;
    }

    public void setPackagePath(String path) {
        this.path = path;
    }

    @Override
    public boolean isAsynchronous() {
        return true;
    }

    @Override
    public IUpdateProcess.StateIndicator getStateIndicator() {
        return IUpdateProcess.StateIndicator.UPDATING;
    }

    @Override
    public State next(ICommand.Result result) {
        IUpdateProcess.StateIndicator indicator = null;

        // Only FAILED and SUCCEEDED lead anywhere. Any other value, including PENDING or null,
        // returns null, which ends the chain in runNextState.
        if (result == ICommand.Result.FAILED) {
            indicator = IUpdateProcess.StateIndicator.UPDATE_FAILED;
        } else if (result == ICommand.Result.SUCCEEDED) {
            indicator = IUpdateProcess.StateIndicator.UPDATE_SUCCEEDED;
        } else {
            //invalid result!
            return null;
        }

        return getStateByIndicator(indicator);
    }

}
