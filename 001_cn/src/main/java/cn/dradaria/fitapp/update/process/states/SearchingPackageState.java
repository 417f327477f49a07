/*
 * Synchronous state for the package search; its transition depends only on the search command's
 * result. NEW_PACKAGE_AVAILABLE leads to FOUND_NEW_PACKAGE, NEW_PACKAGE_UNAVAILABLE to
 * ALREADY_NEW, and FAILED to SEARCHING_PACKAGE_FAILED.
 */
package cn.dradaria.fitapp.update.process.states;

import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.command.ICommand;

public class SearchingPackageState extends State {


    @Override
    public boolean isAsynchronous() {
        return false;
    }

    @Override
    public State next(ICommand.Result result) {
        IUpdateProcess.StateIndicator stateIndicator = null;
        if (result == ICommand.Result.NEW_PACKAGE_AVAILABLE) {
            stateIndicator = IUpdateProcess.StateIndicator.FOUND_NEW_PACKAGE;
        } else if (result == ICommand.Result.NEW_PACKAGE_UNAVAILABLE) {
            stateIndicator = IUpdateProcess.StateIndicator.ALREADY_NEW;
        } else if (result == ICommand.Result.FAILED) {
            stateIndicator = IUpdateProcess.StateIndicator.SEARCHING_PACKAGE_FAILED;
        } else {
            // Any other result, including SUCCEEDED and null, yields no next state.
            return null;
        }

        return getStateByIndicator(stateIndicator);
    }

    @Override
    public IUpdateProcess.StateIndicator getStateIndicator() {
        return IUpdateProcess.StateIndicator.SEARCHING_PACKAGE;
    }

}
