package cn.dradaria.componentsdk;

/**
 * Resumes the pending plug-in installation once CheckActivity holds the storage permission.
 */
public class ComponentInstaller {

    public static void install() {
        PayInstaller installer = PayInstaller.current;
        if (installer != null) {
            installer.installNow();
        } else {
            ComponentRouter.dispatch(-104, "no installation pending");
        }
    }
}
