/*
 * Base for the commands of the self-research update process. The constructor copies the process's
 * sync manager, and that manager's config, formatter and parser, into protected fields together
 * with the application context and persisted data, so subclasses can use them directly without
 * further lookups.
 */
package cn.dradaria.fitapp.update.selfresearch;

import android.content.Context;

import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.process.command.Command;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncConfig;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncMLFormatter;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncMLParser;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncManager;
import cn.dradaria.fitapp.update.util.VdmcUtil;

public abstract class SelfResearchCommand extends Command {
    protected SyncManager syncManager = null;
    protected SyncConfig syncConfig = null;
    protected SyncMLFormatter syncMLFormatter = null;
    protected SyncMLParser syncMLParser = null;
    protected Context context = null;
    protected PersistData persistData = null;

    public SelfResearchCommand(UpdateProcess process) {
        // The process must already hold a sync manager when a command is built, since its getters
        // are called on it right away.
        syncManager = process.getSyncManager();
        syncConfig = syncManager.getConfig();
        syncMLFormatter = syncManager.getFormatter();
        syncMLParser = syncManager.getParser();
        context = VdmcUtil.getContext();
        persistData = PersistData.getInstance(context);
    }

}
