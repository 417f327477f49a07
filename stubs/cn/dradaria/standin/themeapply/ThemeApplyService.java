/*
 * Stand-in for the phone's theme apply service, a system program outside this app (action
 * cn.dradaria.intent.action.THEME_APPLY_SERVICE, package cn.dradaria.theme.apply). Plain: it copies
 * applied theme and font files into the current theme folder it is given, keeps the trial that was
 * started or cancelled, and answers 1 for done. The host hands its binder to the app's bind call.
 */
package cn.dradaria.standin.themeapply;

import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.theme.apply.IThemeApplyListener;
import cn.dradaria.theme.apply.IThemeApplyService;
import cn.dradaria.theme.apply.ThemeTrialInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ThemeApplyService extends IThemeApplyService.Stub {
    private final File currentDir;
    private IThemeApplyListener listener;
    /** The trial in force, null once cancelled; calls counts the trial calls. */
    public ThemeTrialInfo trial;
    public int trialCalls;

    public ThemeApplyService(File currentDir) {
        this.currentDir = currentDir;
    }

    private int copy(String[] sources, String[] targets) {
        try {
            for (int i = 0; i < sources.length; i++) {
                File source = new File(sources[i]);
                File dir = new File(currentDir, targets == null ? "" : targets[i]);
                dir.mkdirs();
                Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (listener != null) {
                listener.onApplied(100);
            }
            return 1;
        } catch (IOException | RemoteException e) {
            return 2;
        }
    }

    private int copyFolder(String path, String target) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return 2;
        }
        String[] sources = new String[files.length];
        String[] targets = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            sources[i] = files[i].getPath();
            targets[i] = target;
        }
        return copy(sources, targets);
    }

    public IBinder asBinder() {
        return this;
    }

    public int applyTheme(int themeType, String themeId, int notifyXSpace) {
        return copyFolder(themeId, "");
    }

    public int applyThemeFiles(String themeId, int subThemeType, String[] filePaths) {
        return copy(filePaths, null);
    }

    public int cancelTrial(ThemeTrialInfo themeInfo) {
        trial = null;
        trialCalls++;
        return 1;
    }

    public int checkThemeState(String themeId, int flag) {
        return copyFolder(themeId, "");
    }

    public int copyThemeFiles(String[] sourcePaths, String[] destPaths) {
        return copy(sourcePaths, destPaths);
    }

    public int getThemeState(String themeId) {
        return new File(themeId).exists() ? 1 : 0;
    }

    public int getVersionCode() {
        return 1;
    }

    public List<String> getThemeList(int themeType) {
        List<String> names = new ArrayList<String>();
        String[] files = currentDir.list();
        for (String name : files == null ? new String[0] : files) {
            names.add(name);
        }
        return names;
    }

    public int queryThemeStatus(String themeId) {
        return getThemeState(themeId);
    }

    public void registerListener(IThemeApplyListener listener) {
        this.listener = listener;
    }

    public int removeThemes(List<String> themeIdList) {
        return 1;
    }

    public int startTrial(ThemeTrialInfo themeInfo) {
        trial = themeInfo;
        trialCalls++;
        return 1;
    }

    public int verifyTheme(String themeId) {
        return copyFolder(themeId, "fonts");
    }
}
