/*
 * Gives the self-research update process its seven command classes and builds the matching command
 * instances on demand. State.getStateCommands walks getCommandsClassList in order and asks
 * getCommandByName for each class's simple name, so a class added to the list also needs a
 * matching case here. Both lookups lock on the UpdateProcess class, create their content once and
 * then reuse it.
 */
package cn.dradaria.fitapp.update.selfresearch;

import android.content.Context;

import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.process.command.Command;
import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.update.process.command.Package11Command;
import cn.dradaria.fitapp.update.process.command.Package1Command;
import cn.dradaria.fitapp.update.process.command.Package3Command;
import cn.dradaria.fitapp.update.process.command.Package5Command;
import cn.dradaria.fitapp.update.process.command.Package7Command;
import cn.dradaria.fitapp.update.process.command.Package9Command;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelfResearchUpdateProcess extends UpdateProcess {
    private static final String TAG = "SelfResearchUpdateProcess";
    private Context context = null;

    public SelfResearchUpdateProcess(Context context) {
        super(context);
        LogUtils.debug(TAG, "SelfResearchUpdateProcess ");
        this.context = context;

    }

    @Override
    public Command getCommandByName(String name) {
        // Each command is built once, given this process, and then reused on every later call; a
        // name with no case leaves the cache unchanged.
        synchronized (UpdateProcess.class) {
            if (!cachedCommands.containsKey(name)) {
                switch (name) {
                    case "InitializeCommand":
                        cachedCommands.put(name, new InitializeCommand(this));
                        break;
                    case "Package1Command":
                        cachedCommands.put(name, new Package1Command(this));
                        break;
                    case "Package3Command":
                        cachedCommands.put(name, new Package3Command(this));
                        break;
                    case "Package5Command":
                        cachedCommands.put(name, new Package5Command(this));
                        break;
                    case "Package7Command":
                        cachedCommands.put(name, new Package7Command(this));
                        break;
                    case "Package9Command":
                        cachedCommands.put(name, new Package9Command(this));
                        break;
                    case "Package11Command":
                        cachedCommands.put(name, new Package11Command(this));
                        break;
                }
            }
            return this.cachedCommands.get(name);
        }
    }

    @Override
    public List<Class<? extends ICommand>> getCommandsClassList() {
        synchronized (UpdateProcess.class) {
            // The list is built on the first request and the same list is returned on every later
            // call.
            if (commandClassList == null) {
                initCommandClassArray();
            }
            return commandClassList;
        }
    }

    public void initCommandClassArray() {
        // This order fixes the execution order among commands that belong to the same state.
        commandClassList = new ArrayList<>(Arrays.asList(
                InitializeCommand.class,
                Package1Command.class,
                Package3Command.class,
                Package5Command.class,
                Package7Command.class,
                Package9Command.class,
                Package11Command.class
        ));
    }

    //先停止自刷机引擎即可
    public void stopCurrentProcess() {
        // Resets only the sync manager's state and leaves the shared State fields alone; nothing
        // happens when no sync manager is set.
        if (syncManager != null) {
            syncManager.resetState();
        }
    }
}
