package cn.dradaria.fitapp.update.selfresearch;

import cn.dradaria.fitapp.update.process.IUpdateProcess;

/**
 * The running state that a self-research command reads and sets on its process info.
 */
public interface ISelfResearchProcessInfo {
    IUpdateProcess.ProcessRunningStatus getProcessRunningStatus();

    boolean isCommandEndOfExecute();

    boolean isRunOnLastCommand();

    void setCommandEndOfExecute(boolean commandEndOfExecute);

    void setProcessRunningPhase(IUpdateProcess.ProcessRunningPhase processRunningPhase);

    void setProcessRunningStatus(IUpdateProcess.ProcessRunningStatus status);

    void setRunOnLastCommand(boolean runOnLastCommand);
}
