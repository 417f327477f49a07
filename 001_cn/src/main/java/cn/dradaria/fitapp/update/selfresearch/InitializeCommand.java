/*
 * Initialization command for the self-research update: it stops when runtime storage is short, and
 * otherwise points the server retry handler back at the default server and succeeds.
 */
package cn.dradaria.fitapp.update.selfresearch;

import cn.dradaria.fitapp.update.RetryOtherServerHandler;
import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.utils.LogUtils;

public class InitializeCommand extends SelfResearchCommand {
    public static final String TAG = "InitializeCommand";
    public static final int belongToState = IUpdateProcess.StateIndicator.INITIALIZE.order();
    private RetryOtherServerHandler handler = null;

    public InitializeCommand(UpdateProcess process) {
        super(process);
    }

    @Override
    public ICommand.Result execute(INotifier notifier) {
        LogUtils.debug(TAG, "execute");
        LogUtils.debug(TAG, "execute VdmcUtil.isRunTimeSpaceEnough() : " + VdmcUtil.isRunTimeSpaceEnough());
        // The space check comes first, so when space is short the server choice is left untouched
        // and the returned code tells the state chain why.
        if (!VdmcUtil.isRunTimeSpaceEnough()) {
            return ICommand.Result.RUNTIME_FREE_SPACE_NOT_ENOUGH;
        }

        handler = RetryOtherServerHandler.getInstance(context);
        handler.switchToDefaultServer();

        return ICommand.Result.SUCCEEDED;
    }
}
