/*
 * Installs, loads and serves code modules that arrive as APK or zip archives at runtime. Every
 * ModuleManager instance forwards to one process-wide implementation. That implementation keeps,
 * for each module name, a map from version to class loader plus a current version. Most public
 * calls check mValid, which holds only once the implementation has a real base directory under the
 * app's "modules" directory. Providing a package runs an optional processor and a signature check,
 * then extracts dex and native-library entries into base/name/version, copies the archive there as
 * base.apk, builds a child-first class loader, writes the version to an index file and notifies
 * listeners. At startup, existing module directories are scanned, each indexed version is loaded
 * and other version directories are deleted.
 */
package com.zendalia.ssp.base.hotfix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;

import com.zendalia.ssp.base.utils.LogUtils;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ModuleManager {
    /**
     * The returned file is what gets verified and installed; returning null or a file that does
     * not exist rejects the package. moduleName and moduleVersion are passed exactly as the caller
     * gave them, so they may be null, because they are filled from the archive's manifest only
     * after processing.
     */
    public interface PackageProcessor {
        File process(String moduleName, String moduleVersion, Context context, File zipFile);
    }

    /**
     * newVersion is null when a module is removed, and oldVersion is null on first install and on
     * initial-load reports. The listener given at init also gets one final call with all three
     * arguments null once initial loading ends. The return value is never read.
     */
    public interface ModuleUpdateListener {
        boolean onModuleUpdated(String moduleName, String newVersion, String oldVersion);
    }
    /**
     * A snapshot built fresh on each query. context is set only when the query supplied a Context
     * and the current version has a loader. classLoader is filled only when the query asks for it,
     * and being private it is read only inside ModuleManager.
     */
    public static final class ModuleInfo {
        public String moduleName;
        public String version;
        public Context context;
        private ClassLoader classLoader;
    }

    /**
     * getAllModules passes this as fromPackage and getModule passes it as collectLoader, so with
     * false the ModuleInfo returned by getModule never carries a class loader.
     */
    private static final boolean LOAD_CLASS_FROM_PACKAGE = false;
    /**
     * Shared by all instances, so installed modules, listeners and settings outlive any single
     * ModuleManager and are seen by all of them.
     */
    private static final ModuleManagerImpl sImpl = new ModuleManagerImpl();
    private Context mContext;
    /**
     * Captured once at construction and never refreshed; an instance built with a null Context
     * stays invalid for good.
     */
    private boolean mValid;

    private static final String TAG = "ModuleManager";

    /**
     * Locking on sImpl lets only one constructor run init. Because asyncInit is false here,
     * existing modules are loaded and reported on this thread before the constructor returns. If
     * another instance already initialized the shared implementation, nothing is reloaded.
     */
    public ModuleManager(Context context) {
        mContext = context;
        if (mContext != null) {
            synchronized (sImpl) {
                mValid = sImpl.ready();
                if (!mValid) {
                    sImpl.init(context, false, null, null);
                    mValid = sImpl.ready();
                }
            }
        }
    }

    /**
     * The asynchronous variant starts a background loader thread, so mValid can be true before any
     * existing module is registered. initialListener is called only when this constructor is the
     * one that initializes; if the shared implementation was already ready it receives nothing.
     */
    public ModuleManager(Context context, ModuleUpdateListener initialListener, Handler initialListenerHandler) {
        mContext = context;
        if (mContext != null) {
            synchronized (sImpl) {
                mValid = sImpl.ready();
                if (!mValid) {
                    sImpl.init(context, true, initialListener, initialListenerHandler);
                    mValid = sImpl.ready();
                }
            }
        }
    }

    /**
     * Not gated by mValid. With compat true, a module that is already registered is reported to
     * this listener at once, with its current version and a null old version.
     */
    public void addModuleUpdatedListener(
            String moduleName, ModuleUpdateListener listener, Handler listenerHandler, boolean compat) {
        sImpl.addModuleUpdatedListener(moduleName, listener, listenerHandler, compat);
    }

    public void setPackageProcessor(PackageProcessor verifier) {
        sImpl.setPackageVerifier(verifier);
    }

    /**
     * Returns null when this instance is invalid. A limit of zero or less means no limit. With a
     * non-null fromContext, each entry gets a fresh ModuleContext wrapping it.
     */
    public List<ModuleInfo> getAllModules(Context fromContext, int limit) {
        List<ModuleInfo> result = null;
        if (mValid) {
            result = sImpl.getAllModules(LOAD_CLASS_FROM_PACKAGE, fromContext, limit);
        }
        return result;
    }

    /**
     * Returns null when the instance is invalid or the name was never registered. After
     * removeModule it returns a ModuleInfo whose version is null.
     */
    public ModuleInfo getModule(String moduleName, Context fromContext) {
        ModuleInfo result = null;
        if (mValid) {
            result = sImpl.getModuleInfo(moduleName, LOAD_CLASS_FROM_PACKAGE, false, fromContext);
        }
        return result;
    }

    public static void dump() {
        sImpl.dump();
    }

    /**
     * Instantiates the implementation class named after the given interface with an "Impl" suffix.
     */
    public <T> T getModuleInterface(String moduleName, Class<T> interfaceClass, String factoryMethod, Class<?>[] parameterTypes, Object[] args) {
        // Example: interfaceClass com.a.Foo makes the module's loader look up the class
        // com.a.FooImpl, which is then built through factoryMethod or a constructor.
        if (mValid && moduleName != null && interfaceClass != null) {
            return getModuleInterface(moduleName, interfaceClass.getName() + "Impl", factoryMethod, parameterTypes, args);
        }
        return null;
    }

    /**
     * interfaceName is the concrete class to load. When the module is unknown or has no loader for
     * its current version, the host's own class loader is used instead.
     */
    public <T> T getModuleInterface(String moduleName, String interfaceName, String factoryMethod, Class<?>[] parameterTypes, Object[] args) {
        T result = null;
        if (mValid) {
            result = sImpl.getModuleInterface(moduleName, interfaceName, factoryMethod, parameterTypes, args);
        }
        return result;
    }

    public boolean isValid() {
        return mValid;
    }

    /**
     * moduleName and moduleVersion may be null; they are then taken from the archive's package
     * name and versionCode. Returns true only when a new loader was built from freshly extracted
     * files. Switching back to a version already loaded in this process also makes it current and
     * notifies listeners, yet returns false.
     */
    public boolean provideModulePackage(String moduleName, String moduleVersion, String moduleZipFilePath, String preloadInterface, boolean deleteZipFileAfterFinish) {
        boolean result = false;
        if (mValid) {
            result = sImpl.provideModulePackage(mContext, moduleName, moduleVersion, moduleZipFilePath, preloadInterface, deleteZipFileAfterFinish);
        }
        return result;
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean removeModule(String moduleName) {
        boolean result = false;
        if (mValid) {
            result = sImpl.removeModule(moduleName);
        }
        return result;
    }

    /**
     * The list is stored per module, so it also applies to loaders created later for that module,
     * not only to the current one.
     */
    public void setExcludedClasses(String moduleName, String[] excludedClasses) {
        if (mValid) {
            sImpl.setExcludedClasses(moduleName, excludedClasses);
        }
    }

    /**
     * Not gated by mValid. Once set and non-empty, every later package must carry only signatures
     * from this set.
     */
    public void setExpectedSignatures(Signature[] expectedSignatures) {
        sImpl.setExpectedSignatures(expectedSignatures);
    }

    /**
     * Affects only loaders created afterwards. True passes a null optimized directory so the
     * runtime chooses where optimized dex goes.
     */
    public static void setUseDefaultDexOptDir(boolean useDefault) {
        ModuleManagerImpl.setUseDefaultDexOptDir(useDefault);
    }

    /**
     * Interrupts the background loader thread. Any exception, including the one raised when no
     * such thread was ever started, is swallowed.
     */
    public static void terminate() {
        sImpl.terminate();
    }

    /**
     * Null arguments act as wildcards. Listeners are matched by identity, not equals.
     */
    public void removeModuleUpdatedListener(String moduleName, ModuleUpdateListener listener) {
        sImpl.removeModuleUpdatedListener(moduleName, listener);
    }

    /**
     * Reflective field access helper. It walks the class hierarchy to find a declared field of any
     * visibility, makes it accessible, and can cache the resulting Field objects.
     */
    public static class ClassAccessor {
        private final HashMap<String, Field> mCachedFields = new HashMap<>();
        /**
         * When false, each lookup walks the hierarchy again.
         */
        private boolean mUseCache;
        /**
         * When true, the cache key is the bare field name, so same-named fields from different
         * classes share one cache entry.
         */
        private boolean mNameAsKey;

        public ClassAccessor() {
            this(true, false);
        }

        public ClassAccessor(boolean useCache, boolean nameAsKey) {
            mUseCache = useCache;
            mNameAsKey = nameAsKey;
        }

        /**
         * Example: class android.view.LayoutInflater, name "sConstructorMap" and no parameter
         * types give "android.view.LayoutInflater/sConstructorMap/". A null class or name gives
         * the empty string. getField never passes parameter types.
         */
        private String getKey(Class clazz, String name, Class<?>... parameterTypes) {
            if (mNameAsKey) {
                return name;
            }
            StringBuilder builder = new StringBuilder();
            if (clazz != null && name != null) {
                builder.append(clazz.getName());
                builder.append('/');
                builder.append(name);
                builder.append('/');
                if (parameterTypes != null) {
                    for (Class<?> parameterType : parameterTypes) {
                        if (parameterType != null) {
                            builder.append(parameterType.getName());
                            builder.append('/');
                        }
                    }
                }
            }
            return builder.toString();
        }

        /**
         * Copies every non-final declared field, static ones included, at each level from the
         * start class up to, but not including, Object. A non-null exclude list is used on its own
         * and the include list is then ignored; with no exclude list, a null include list copies
         * everything. Any get or set that fails is skipped silently.
         */
        public void copyFields(Class<?> baseClass, Object fromObject, Object toObject, List<String> includeFieldNames, List<String> excludeFieldNames, boolean inSpecifiedOnly) {
            if (fromObject != null && toObject != null) {
                Class clazz = fromObject.getClass();
                // With a base class, copying starts at that class, and only if both objects
                // descend from it. If either lacks it, clazz ends up null and nothing is copied.
                if (baseClass != null) {
                    while (clazz != null && !baseClass.equals(clazz)) {
                        clazz = clazz.getSuperclass();
                    }
                    if (clazz != null) {
                        clazz = toObject.getClass();
                        while (clazz != null && !baseClass.equals(clazz)) {
                            clazz = clazz.getSuperclass();
                        }
                    }
                }
                // Without a base class, the walk follows fromObject's class. Fields that toObject
                // does not have make set throw, and that field is skipped.
                while (clazz != null && !clazz.equals(Object.class)) {
                    try {
                        Field[] fields = clazz.getDeclaredFields();
                        if (fields != null) {
                            for (Field field : fields) {
                                if (field != null && !(excludeFieldNames != null ? excludeFieldNames.contains(field.getName()) : !(includeFieldNames == null || includeFieldNames.contains(field.getName()))) && !Modifier.isFinal(field.getModifiers())) {
                                    try {
                                        field.setAccessible(true);
                                        field.set(toObject, field.get(fromObject));
                                        field.setAccessible(false);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Stops after the first class, so only the base class's own fields, or the
                    // source class's own fields, are copied.
                    if (inSpecifiedOnly) {
                        return;
                    }
                    clazz = clazz.getSuperclass();
                }
            }
        }

        /**
         * instance may itself be a Class, which lets static fields be reached. The lookup starts
         * at baseClass when it is given and found, else at the runtime class. Returns null when no
         * class in the chain declares the name. Misses are not cached, so they repeat the full
         * walk.
         */
        public Field getField(Class<?> baseClass, Object instance, String fieldName) {
            Field field = null;
            if (instance != null && fieldName != null) {
                Class clazz;
                if (instance instanceof Class) {
                    clazz = (Class) instance;
                } else {
                    clazz = instance.getClass();
                }
                if (baseClass != null) {
                    while (clazz != null && !baseClass.equals(clazz)) {
                        clazz = clazz.getSuperclass();
                    }
                }
                if (clazz != null) {
                    String key = null;
                    if (mUseCache) {
                        key = getKey(clazz, fieldName);
                        field = mCachedFields.get(key);
                        if (field != null) {
                            return field;
                        }
                    }
                    // getDeclaredField throws on each class that does not declare the name, so the
                    // loop climbs superclasses until it finds the field or runs past Object.
                    while (clazz != null) {
                        try {
                            field = clazz.getDeclaredField(fieldName);
                        } catch (Exception e) {
                        }
                        if (field != null) {
                            break;
                        }
                        clazz = clazz.getSuperclass();
                    }
                    if (field != null) {
                        // Made accessible once here, so cached Fields can be read and written
                        // directly afterwards.
                        field.setAccessible(true);
                        if (mUseCache) {
                            mCachedFields.put(key, field);
                        }
                    }
                }
            }
            return field;
        }

        /**
         * The cast to T is unchecked; a wrong T only fails at the caller's assignment. For a
         * static field reached through a Class instance, get ignores the object argument.
         */
        public <T> T getFieldValue(Class<?> baseClass, Object instance, String fieldName) {
            T result = null;
            if (instance != null && fieldName != null) {
                Field field = getField(baseClass, instance, fieldName);
                if (field != null) {
                    try {
                        result = (T) field.get(instance);
                    } catch (Exception e) {
                    }
                }
            }
            return result;
        }

        public <T> T getFieldValue(Object instance, String fieldName) {
            return getFieldValue(null, instance, fieldName);
        }

        /**
         * Any failure, including writing a final field or passing a value of the wrong type, is
         * dropped without notice.
         */
        public void setFieldValue(Class<?> baseClass, Object instance, String fieldName, Object value) {
            if (instance != null && fieldName != null) {
                Field field = getField(baseClass, instance, fieldName);
                if (field != null) {
                    try {
                        field.set(instance, value);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Holds all module state. The mModuleLoaders monitor guards the loader map, base directory,
     * lib dirs, excluded classes, processor and signatures. mIndexFileLock guards index file reads
     * and writes, mListeners guards itself, and mProvidersLock serializes package installs. dump
     * takes mIndexFileLock while holding mModuleLoaders, so that nesting order is the one in use.
     */
    private static final class ModuleManagerImpl {

        /**
         * A Context wrapper that gives module code its own package name, code path, resources,
         * assets, theme and class loader, while every other call goes to the host context it
         * wraps.
         */
        private static final class ModuleContext extends ContextWrapper {
            /**
             * One Application per module name, created lazily and shared by every ModuleContext
             * with that name, whatever its version. The map is a plain static HashMap with no
             * locking.
             */
            private static HashMap<String, Application> sModuleApplications = new HashMap<>();

            /**
             * Cloned from the host inflater on first request and then reused, so inflation
             * resolves against this context.
             */
            private LayoutInflater mLayoutInflater;
            private String mModuleName;
            private PackageInfo mPackageInfo;
            private String mApkPath;
            private Resources mResources;
            private AssetManager mAssetManager;
            private Resources.Theme mTheme;
            private ClassLoader mClassLoader;
            /**
             * Uses the default cache, keyed by class, field name and separators.
             */
            private ClassAccessor mClassAccessor = new ClassAccessor();

            /**
             * Builds a fresh AssetManager and adds the APK through the hidden addAssetPath method
             * via reflection. The manager is returned even when the cookie is 0, which means the
             * path was not added; callers inspect outResourceCookie to tell the cases apart.
             */
            private static AssetManager createAssetManager(String apkPath, int[] outResourceCookie) {
                if (TextUtils.isEmpty(apkPath)) {
                    return null;
                }
                AssetManager assetManager = null;
                try {
                    assetManager = AssetManager.class.newInstance();
                    Method method = AssetManager.class.getMethod("addAssetPath", String.class);
                    method.setAccessible(true);
                    Integer cookie = (Integer) method.invoke(assetManager, apkPath);
                    int resourceCookie = (cookie != null ? cookie.intValue() : 0);
                    if (resourceCookie != 0 && outResourceCookie != null && outResourceCookie.length > 0) {
                        outResourceCookie[0] = resourceCookie;
                    }
                } catch (Exception e) {
                    LogUtils.e("Failed to create AssetManager for " + apkPath + ",e:"+e.getMessage());
                }
                return assetManager;
            }

            /**
             * Combines the module's assets with the host's display metrics and configuration.
             * super.getResources is used so the host Resources are read rather than mResources.
             */
            private void recreateResources() {
                Resources baseResources = super.getResources();
                if (baseResources != null) {
                    mResources = new Resources(mAssetManager, baseResources.getDisplayMetrics(), baseResources.getConfiguration());
                }
            }

            private void createResources() {
                try {
                    int[] cookie = {0};
                    mAssetManager = createAssetManager(mApkPath, cookie);
                    // A zero cookie means the APK contributed no resources. The manager is then
                    // closed and set to null, so getAssets and getResources fall back to the host.
                    if (cookie[0] == 0) {
                        // No valid resource
                        LogUtils.e("Failed to create resource for "+ mApkPath );
                        if (mAssetManager != null) {
                            mAssetManager.close();
                            mAssetManager = null;
                        }
                    } else {
                        recreateResources();
                    }
                } catch (Exception e) {
                    LogUtils.e("Failed to create resource for "+ mApkPath+",e:"+e.getMessage());
                }
            }

            /**
             * LayoutInflater keeps a static constructor cache keyed by class name, so a view class
             * resolved by one loader would be reused for another module. Fully qualified names
             * outside the framework prefixes are dropped so they resolve again through this
             * context. Example: "com.example.MyView" is removed, "android.widget.TextView" is
             * kept, and a dotless name is kept.
             */
            private void cleanupLayoutInflaterCache(LayoutInflater inflater) {
                if (inflater != null) {
                    final String sPrefixes[] = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

                    // sConstructorMap is read reflectively. If the field is absent or is not a
                    // HashMap, nothing is cleaned.
                    Object obj = mClassAccessor.getFieldValue(inflater, "sConstructorMap");
                    if (obj instanceof HashMap) {
                        ArrayList<String> deleteKeys = new ArrayList<>();
                        HashMap mapObj = (HashMap<?, ?>) obj;
                        for (Object key : mapObj.keySet()) {
                            if (key instanceof String) {
                                String name = (String)key;
                                if (name.indexOf('.') >= 0) {
                                    boolean skip = false;
                                    for (String prefix : sPrefixes) {
                                        if (name.startsWith(prefix)) {
                                            skip = true;
                                            break;
                                        }
                                    }
                                    if (!skip) {
                                        deleteKeys.add(name);
                                    }
                                }
                            }
                        }
                        // Keys are gathered first and removed afterwards, because removing during
                        // iteration of keySet would throw ConcurrentModificationException.
                        for (String name : deleteKeys) {
                            mapObj.remove(name);
                        }
                    }

                }
            }

            /**
             * Derived contexts are wrapped again so the module's resources and class loader
             * survive configuration changes.
             */
            @Override
            public Context createConfigurationContext(Configuration overrideConfiguration) {
                Context result = super.createConfigurationContext(overrideConfiguration);
                if (result != null) {
                    result = new ModuleContext(mModuleName, result, mClassLoader, mApkPath);
                }
                return result;
            }

            /**
             * Wrapped again so module identity survives the switch to device-protected storage.
             */
            @Override
            public Context createDeviceProtectedStorageContext() {
                Context result = super.createDeviceProtectedStorageContext();
                if (result != null) {
                    result = new ModuleContext(mModuleName, result, mClassLoader, mApkPath);
                }
                return result;
            }

            @Override
            public Context createDisplayContext(Display display) {
                // Wrapped again for the same reason when a context for another display is created.
                Context result = super.createDisplayContext(display);
                if (result != null) {
                    result = new ModuleContext(mModuleName, result, mClassLoader, mApkPath);
                }

                return result;
            }

            /**
             * If the name belongs to a registered module with a current version, returns a new
             * ModuleContext for it built on the base context, and flags are ignored. Otherwise the
             * platform lookup runs and may throw NameNotFoundException.
             */
            @Override
            public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                ModuleInfo moduleInfo = sImpl.getModuleInfo(packageName, true, false, getBaseContext());
                Context moduleContext = null;
                if (moduleInfo != null && moduleInfo.context != null) {
                    moduleContext = moduleInfo.context;
                }
                if (moduleContext != null) {
                    return moduleContext;
                } else {
                    return super.createPackageContext(packageName, flags);
                }
            }

            @Override
            public Context getApplicationContext() {
                // The first call for a module builds a bare Application and copies the host
                // Application's fields into it. That copy includes ContextWrapper's mBase, which
                // is then pointed at this ModuleContext, so the Application answers with module
                // resources. When the module name is null the host application context is returned
                // unchanged.
                Application app = sModuleApplications.get(mModuleName);
                if (app != null) {
                    return app;
                }

                Context baseAppCtx = super.getApplicationContext();
                if (baseAppCtx instanceof Application && mModuleName != null) {
                    app = new Application();
                    sModuleApplications.put(mModuleName, app);
                    mClassAccessor.copyFields(Application.class, baseAppCtx, app, null, null, false);
                    mClassAccessor.setFieldValue(ContextWrapper.class, app, "mBase", this);
                    return app;
                }

                return baseAppCtx;
            }

            /**
             * Falls back to the host's info when the APK could not be parsed or the constructor
             * rejected its arguments.
             */
            @Override
            public ApplicationInfo getApplicationInfo() {
                if (mPackageInfo != null) {
                    return mPackageInfo.applicationInfo;
                }
                return super.getApplicationInfo();
            }

            /**
             * Non-null only when the APK's resources were added, as checked in createResources.
             */
            @Override
            public AssetManager getAssets() {
                if (mAssetManager != null) {
                    return mAssetManager;
                }
                return super.getAssets();
            }

            @Override
            public ClassLoader getClassLoader() {
                // For a valid module this is its ModuleClassLoader, or the host loader when that
                // loader could not be created.
                if (mClassLoader != null) {
                    return mClassLoader;
                }
                return super.getClassLoader();
            }

            @Override
            public File getFilesDir() {
                // Not redirected: modules share the host's files directory.
                return super.getFilesDir();
            }

            @Override
            public String getPackageCodePath() {
                // Points at base.apk in the module's version directory, so code-path and
                // resource-path queries name the module archive.
                if (mApkPath != null) {
                    return mApkPath;
                }
                return super.getPackageCodePath();
            }

            @Override
            public String getPackageName() {
                // Module code sees its module name as the package name.
                if (mModuleName != null) {
                    return mModuleName;
                }
                return super.getPackageName();
            }

            @Override
            public String getPackageResourcePath() {
                if (mApkPath != null) {
                    return mApkPath;
                }
                return super.getPackageResourcePath();
            }

            @Override
            public Resources getResources() {
                // Null when resource creation failed, and the host Resources are used then.
                if (mResources != null) {
                    return mResources;
                }
                return super.getResources();
            }

            @Override
            public Object getSystemService(String name) {
                // Only the layout inflater is intercepted. The cache is cleaned on every request,
                // not just the first, because other contexts may refill the static map in between.
                if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                    if (mLayoutInflater != null) {
                        cleanupLayoutInflaterCache(mLayoutInflater);
                        return mLayoutInflater;
                    }
                    Object obj = super.getSystemService(name);
                    if (obj != null) {
                        // cloneInContext ties inflation to this wrapper, so inflated views get
                        // module resources, theme and class loading.
                        mLayoutInflater = ((LayoutInflater) obj).cloneInContext(this);
                        obj = mLayoutInflater;
                    }
                    cleanupLayoutInflaterCache(mLayoutInflater);
                    return obj;
                }
                return super.getSystemService(name);
            }

            @Override
            public Resources.Theme getTheme() {
                // Built in the constructor from the module's own Resources.
                if (mTheme != null) {
                    return mTheme;
                }
                return super.getTheme();
            }

            /*package*/ ModuleContext(String moduleName, Context baseContext, ClassLoader loader, String apkPath) {
                super(baseContext);

                // On any missing argument or a nonexistent APK, the context keeps only its base.
                // Every override then defers to that base.
                if (moduleName == null || baseContext == null || loader == null || apkPath == null|| !(new File(apkPath).exists())) {
                    LogUtils.e("Invalid module context due to invalid parameters");
                    return;
                }
                mModuleName = moduleName;
                mClassLoader = loader;
                mApkPath = apkPath;

                PackageManager pm = baseContext.getPackageManager();
                if (pm != null) {
                    // Parses the archive's manifest. A null result leaves the application info,
                    // theme and the like to come from the host.
                    mPackageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
                }

                // Resources must exist before a theme can be made from them. The manifest's
                // application theme is preferred, then the platform's default Theme.
                createResources();
                if (mResources != null) {
                    mTheme = mResources.newTheme();
                    if (mPackageInfo != null && mPackageInfo.applicationInfo != null && mPackageInfo.applicationInfo.theme != 0) {
                        mTheme.applyStyle(mPackageInfo.applicationInfo.theme, true);
                    } else {
                        mTheme.applyStyle(android.R.style.Theme, true);
                    }
                }
            }
        }

        /**
         * Loaders for every version of one module created during this process, kept so that
         * switching back to a version reuses its loader. version is the current one and is set to
         * null by removeModule.
         */
        private static final class ModuleLoaders {
            /*package*/ final HashMap<String, ClassLoader> loaders;
            /*package*/ String version;

            /*package*/ ModuleLoaders() {
                loaders = new HashMap<>();
            }
        }

        /**
         * One registration: the callback and the optional Handler whose thread it is posted to.
         */
        private static final class ModuleListener {
            /*package*/ ModuleUpdateListener listener;
            /*package*/ Handler handler;
        }

        /**
         * The two lines of a module's index file, with empty lines read back as null.
         */
        private static final class ModuleIndex {
            /*package*/ String currentVersion;
            /*package*/ String preloadInterface;
        }

        /**
         * Child-first loader: a class not yet loaded is searched in the module's own dex before
         * the parent, unless its name is excluded. Excluded names, and names the module lacks, go
         * to the parent, which is ModuleManager's loader. Excluding shared types keeps a single
         * host copy, so host and module agree on their identity and casts between them work.
         */
        private static final class ModuleClassLoader extends BaseDexClassLoader {
            /**
             * ConcurrentHashMap because setExcludedClasses can run while other threads are loading
             * classes.
             */
            private Map<String, String> mExcludes;

            @SuppressWarnings("NullableProblems")
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                Class<?> clazz = findLoadedClass(name);
                if (clazz == null) {
                    if (!mExcludes.containsKey(name)) {
                        try {
                            clazz = findClass(name);
                        } catch (Exception e) {
                        }
                    }
                    if (clazz == null) {
                        clazz = getParent().loadClass(name);
                    }
                }
                return clazz;
            }

            /*package*/ ModuleClassLoader(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
                super(dexPath, optimizedDirectory, librarySearchPath, parent);
                mExcludes = new ConcurrentHashMap<>();
            }

            /*package*/ void setExcludedClasses(String[] excludedClasses) {
                // A null or empty array clears all exclusions, so every class is then searched in
                // the module first.
                mExcludes.clear();

                if (excludedClasses != null && excludedClasses.length > 0) {
                    for (String className : excludedClasses) {
                        if (className != null) {
                            mExcludes.put(className, className);
                        }
                    }
                }
            }

        }

        /**
         * Return true to stop the traversal early.
         */
        private interface ModuleLoadersHandler {
            boolean handle(String moduleName, ModuleLoaders moduleLoaders);
        }

        /**
         * Marks an uninitialized manager. ready and init compare against this exact constant by
         * reference, and getModulePath substitutes it when the base directory is empty.
         */
        private static final String FAKE_MODULE_BASE_DIR = "/tmp";
        private static final String MODULE_BASE_APK_NAME = "base.apk";
        private static final String MODULE_BASE_DEX_NAME = "classes.dex";
        /**
         * Used with String.matches, which must match the whole name. "classes.*\\.dex" matches
         * classes.dex and classes2.dex; "lib/.*" matches any entry under lib/.
         */
        private static final String MODULE_DEX_NAME_PATTERN = "classes.*\\.dex";
        private static final String MODULE_LIB_DIRS_PATTERN = "lib/.*";
        /**
         * Static, so it is shared by all implementations and read each time a loader is created.
         */
        private static final AtomicBoolean sUseDefaultDexOptDir = new AtomicBoolean(false);

        private final HashMap<String, ModuleLoaders> mModuleLoaders = new HashMap<>();
        /**
         * Holds the sentinel until init sets it to the app's modules directory.
         */
        private String mModuleBaseDir = FAKE_MODULE_BASE_DIR;
        /**
         * Library directories relative to a version directory, in search order. They are filled
         * once from the host's ABI during init.
         */
        private final ArrayList<String> mModuleLibDirs = new ArrayList<>();
        /**
         * Keyed by module name and kept even when the module is not yet loaded, so loaders created
         * later receive the list.
         */
        private final HashMap<String, String[]> mExcludedClasses = new HashMap<>();
        private final Object mIndexFileLock = new Object();
        private final Object mProvidersLock = new Object();
        private final HashMap<String, List<ModuleListener>> mListeners = new HashMap<>();
        /**
         * Optional hook applied to every package before its signature check.
         */
        private PackageProcessor mPackageProcessor;
        private Signature[] mExpectedSignatures;
        /**
         * Set only by asynchronous init; terminate interrupts it.
         */
        private Thread mLoaderThread;

        /**
         * Makes version current as well as registering it. An existing loader for the same version
         * is replaced. Null arguments are ignored.
         */
        private void addModuleLoader(String moduleName, String version, ClassLoader loader) {
            if (moduleName == null || version == null || loader == null) {
                return;
            }
            synchronized (mModuleLoaders) {
                ModuleLoaders moduleLoaders = mModuleLoaders.get(moduleName);
                if (moduleLoaders == null) {
                    moduleLoaders = new ModuleLoaders();
                    mModuleLoaders.put(moduleName, moduleLoaders);
                }
                moduleLoaders.loaders.put(version, loader);
                moduleLoaders.version = version;
            }
        }

        /*package*/ void addModuleUpdatedListener(String moduleName, ModuleUpdateListener listener, Handler listenerHandler, boolean compat) {
            if (moduleName == null || listener == null) {
                return;
            }

            ModuleListener moduleListener = new ModuleListener();
            moduleListener.listener = listener;
            moduleListener.handler = listenerHandler;
            synchronized (mListeners) {
                List<ModuleListener> listenerList = mListeners.get(moduleName);
                if (listenerList == null) {
                    listenerList = new ArrayList<>();
                    mListeners.put(moduleName, listenerList);
                }

                listenerList.add(moduleListener);
            }

            if (compat) {
                ModuleInfo moduleInfo = getModuleInfo(moduleName, false, false, null);
                if (moduleInfo != null) {
                    notifyListener(moduleName, moduleInfo.version, null, listener, listenerHandler);
                }
            }
        }

        /**
         * Every non-null signature on the package must appear in the expected set. Nulls are
         * skipped but still count in the length, so any null entry fails. Example: real [A,B]
         * against expected [A,C] matches A, breaks at B, and 1 != 2 gives false. Real [A] against
         * [A,C] gives true. An empty real array gives false.
         */
        private boolean checkSignatures(Signature[] realSignatures, Signature[] expectedSignatures) {
            if (realSignatures == null || expectedSignatures == null) {
                return false;
            }

            int matches = 0;
            for (Signature realSignature : realSignatures) {
                if (realSignature == null) {
                    continue;
                }
                boolean match = false;
                for (Signature expectedSignature : expectedSignatures) {
                    if (realSignature.equals(expectedSignature)) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    LogUtils.e("Module signature is not in expected !");
                    break;
                }
                ++matches;
            }
            return (realSignatures.length > 0) && (matches == realSignatures.length);
        }

        /**
         * With a version, deletes every subdirectory except that version's and keeps plain files
         * such as the index. With a null or empty version, deletes the whole module directory,
         * index included.
         */
        private void cleanupModuleDirectory(String moduleBaseDir, String moduleName, String currentVersion) {
            if (moduleName == null) {
                return;
            }
            File moduleBaseDirFile = new File(getModulePath(moduleBaseDir, moduleName, null));
            if (!TextUtils.isEmpty(currentVersion)) {
                File[] children = moduleBaseDirFile.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child != null && child.isDirectory() && !currentVersion.equals(child.getName())) {
                            LogUtils.d("Delete outdated module " + moduleName + " version/directory " + child.getName());
                            long startTime = System.nanoTime();
                            deleteRecursively(child);
                            long endTime = System.nanoTime();
                            Log.i(TAG, new StringBuffer("Cost ").append((endTime - startTime) / 1000).append(" microseconds(us) to delete directory ").append(child.getPath()).toString());
                        }
                    }
                }
            } else {
                LogUtils.d("No valid version, delete outdated module " + moduleName);
                long startTime = System.nanoTime();
                deleteRecursively(moduleBaseDirFile);
                long endTime = System.nanoTime();
                LogUtils.d(new StringBuffer("Cost ").append((endTime - startTime) / 1000).append(" microseconds(us) to delete directory ").append(moduleBaseDirFile.getPath()).toString());
            }
        }

        /**
         * Close errors are swallowed so cleanup in finally blocks cannot throw.
         */
        private static void closeSafely(Closeable object) {
            if (object != null) {
                try {
                    object.close();
                } catch (Exception e) {
                }
            }
        }

        /**
         * The stream copy below closes fis itself, so the second close in finally is a harmless
         * no-op.
         */
        private boolean copy(File source, File dest) {
            boolean success = false;
            if (source != null && source.exists() && dest != null) {
                long startTime = System.nanoTime();
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(source);
                    copy(fis, dest);
                    success = true;
                } catch (Exception e) {
                    LogUtils.e("Failed to do copy " + e.getMessage());
                } finally {
                    closeSafely(fis);
                }
                long endTime = System.nanoTime();
                LogUtils.d(new StringBuffer("Cost ").append((endTime - startTime) / 1000).append(" microseconds(us) to copy file ").append(source.getName()).append(" to ").append(dest.getName()).toString());
            }

            return success;
        }

        /**
         * Truncates and overwrites dest in 4 KB chunks, and closes both streams in every case.
         */
        private boolean copy(InputStream in, File dest) {
            boolean success = false;
            if (in != null && dest != null) {
                FileOutputStream fos = null;
                try {
                    int count;
                    byte[] buffer = new byte[4096];
                    fos = new FileOutputStream(dest);
                    while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.flush();
                    success = true;
                } catch (Exception e) {
                    LogUtils.e("Failed to do copy " + e.getMessage());
                } finally {
                    closeSafely(fos);
                    closeSafely(in);
                }
            }

            return success;
        }

        /**
         * Fills ModuleInfo from the current version. A fresh ModuleContext is built on each call,
         * which parses the APK and creates resources again. With a null current version, as after
         * removeModule, there is no loader and no context.
         */
        private void copyModuleInfo(String moduleName, ModuleLoaders moduleLoaders, ModuleInfo moduleInfo, boolean collectLoader, boolean fromPackage, Context context, String moduleBaseDir) {
            if (moduleName == null || moduleLoaders == null || moduleInfo == null) {
                return;
            }
            moduleInfo.moduleName = moduleName;
            moduleInfo.version = moduleLoaders.version;

            ClassLoader loader = moduleLoaders.loaders.get(moduleLoaders.version);
            if (context != null && moduleBaseDir != null && moduleLoaders.version != null && loader != null) {
                // Example: base dir B, module "foo" and version "3" give the APK path
                // B/foo/3/base.apk.
                moduleInfo.context = new ModuleContext(moduleName, context, loader, getModuleBaseApkPath(moduleBaseDir, moduleName, moduleLoaders.version));
            }
            if (collectLoader){
                moduleInfo.classLoader = loader;
            }
        }

        /**
         * Never returns null. When the path is null, when neither classes.dex nor base.apk exists,
         * or when an exception occurs, it returns ModuleManager's own loader, which callers then
         * register as the module's loader. classes.dex is preferred over base.apk when both exist.
         */
        private ClassLoader createModuleLoader(String modulePath) {
            ClassLoader loader = ModuleManager.class.getClassLoader();
            if (modulePath != null) {
                try {
                    ensureDir(new File(modulePath), false);
                    File dex = new File(modulePath, MODULE_BASE_DEX_NAME);
                    if (!dex.exists()) {
                        dex = new File(modulePath, MODULE_BASE_APK_NAME);
                        if (!dex.exists()) {
                            LogUtils.e("Corrupted ! Can't find classes.dex or base.apk !");
                            return loader;
                        }
                    }
                    File optDir = null;
                    boolean useDefaultDexOptDir = sUseDefaultDexOptDir.get();
                    // The optimized dex goes into "mopt" inside the version directory unless the
                    // default was requested. The default passes null so the runtime chooses.
                    if (!useDefaultDexOptDir) {
                        optDir = new File(modulePath, "mopt");
                        ensureDir(optDir, false);
                    }
                    String librarySearchPath = null;
                    // Example: modulePath /m/foo/3 with lib dirs [lib/armeabi-v7a, lib/armeabi]
                    // gives "/m/foo/3/lib/armeabi-v7a:/m/foo/3/lib/armeabi". With no lib dirs the
                    // version directory itself is searched.
                    synchronized (mModuleLoaders) {
                        for (String modulePathDirName : mModuleLibDirs) {
                            if (!TextUtils.isEmpty(modulePathDirName)) {
                                if (librarySearchPath == null) {
                                    librarySearchPath = modulePath + File.separator + modulePathDirName;
                                } else {
                                    librarySearchPath += File.pathSeparator + modulePath + File.separator + modulePathDirName;
                                }
                            }
                        }
                        if (librarySearchPath == null) {
                            librarySearchPath = modulePath;
                        }
                    }

                    long startTime = System.nanoTime();
                    loader = new ModuleClassLoader(dex.getPath(), optDir, librarySearchPath, loader);
                    long endTime = System.nanoTime();
                    LogUtils.i(new StringBuffer("Cost ").append((endTime - startTime) / 1000).append(" microseconds(us) to create module classloader").toString());
                } catch (Exception e) {
                    LogUtils.e("Failed to create module loader ! " + e);
                }
            }
            return loader;
        }

        /**
         * Depth-first so directories are empty before they are deleted. Failed deletes are
         * ignored.
         */
        private void deleteRecursively(File baseDir) {
            if (baseDir != null) {
                File[] children = baseDir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child != null) {
                            if (child.isDirectory()) {
                                deleteRecursively(child);
                            }
                            child.delete();
                        }
                    }
                }
                baseDir.delete();
            }
        }

        /**
         * Logs each module's current version and index, then the registered listeners. Index files
         * are read while mModuleLoaders is held.
         */
        private void dump() {
            Log.i(TAG, "Dump Module Manager:");
            synchronized (mModuleLoaders) {
                for (String moduleName : mModuleLoaders.keySet()) {
                    if (moduleName == null) {
                        continue;
                    }
                    ModuleLoaders moduleLoaders = mModuleLoaders.get(moduleName);
                    if (moduleLoaders != null) {
                        LogUtils.d("        " + moduleName + ", " + moduleLoaders.version);
                        ModuleIndex moduleIndex = getModuleIndex(mModuleBaseDir, moduleName);
                        if (moduleIndex != null) {
                            LogUtils.d("        index: " + moduleIndex.currentVersion + ", " + moduleIndex.preloadInterface);
                        }
                        moduleLoaders.loaders.keySet();
                    }
                }

                LogUtils.d("    Excluded classes:");
                mExcludedClasses.keySet();
            }

            LogUtils.d("    Module update listener:");
            synchronized (mListeners) {
                for (String moduleName : mListeners.keySet()) {
                    if (moduleName == null) {
                        continue;
                    }
                    List<ModuleListener> moduleListeners = mListeners.get(moduleName);
                    if (moduleListeners != null) {
                        for (ModuleListener childListener : moduleListeners) {
                            if (childListener != null) {
                                Log.i(TAG, "        " + moduleName + ", " + childListener.listener + ", " + childListener.handler);
                            }
                        }
                    }
                }
            }
        }

        /**
         * With ensureParentDir true, dir is treated as a file path and its parent is created. A
         * failure is only logged.
         */
        private void ensureDir(File dir, boolean ensureParentDir) {
            if (ensureParentDir && dir != null) {
                dir = dir.getParentFile();
            }
            if (dir != null && !dir.exists()) {
                if (!dir.mkdirs()) {
                    LogUtils.e("Failed to create directory");
                }
            }
        }

        /**
         * Returning true from the handler stops the walk once limit entries have been collected.
         * HashMap order is unspecified, so which modules fall within a limit is arbitrary. Modules
         * removed by removeModule are still listed, with a null version.
         */
        private List<ModuleInfo> getAllModules(boolean fromPackage, Context context, int limit) {
            final List<ModuleInfo> moduleInfoList = new ArrayList<>();
            traversalModuleLoaders(new ModuleLoadersHandler() {
                @Override
                public boolean handle(String moduleName, ModuleLoaders moduleLoaders) {
                    if (moduleName != null && moduleLoaders != null) {
                        if (limit > 0 && moduleInfoList.size() >= limit) {
                            return true;
                        }
                        ModuleInfo moduleInfo = new ModuleInfo();
                        copyModuleInfo(moduleName, moduleLoaders, moduleInfo, false, fromPackage, context, mModuleBaseDir);
                        moduleInfoList.add(moduleInfo);
                    }
                    return false;
                }
            });
            return moduleInfoList;
        }

        /**
         * Null when none were set for the module.
         */
        private String[] getExcludedClasses(String moduleName) {
            String[] excludedClasses;
            synchronized (mModuleLoaders) {
                excludedClasses = mExcludedClasses.get(moduleName);
            }
            return excludedClasses;
        }

        /**
         * With a factory method, calls a public static method found by getMethod. A non-static
         * match yields null. Without one, tries the public constructor matching parameterTypes,
         * where null means the no-arg constructor, then falls back to newInstance. If that last
         * call fails, the outer catch logs it and null is returned.
         */
        private static <T> T getInterfaceInstance(ClassLoader loader, String interfaceName, String factoryMethod, Class<?>[] parameterTypes, Object[] args) {
            T instance = null;
            if (loader != null && interfaceName != null) {
                try {
                    Class<?> clazz = loader.loadClass(interfaceName);
                    if (clazz != null) {
                        if (!TextUtils.isEmpty(factoryMethod)) {
                            try {
                                Method method = clazz.getMethod(factoryMethod, parameterTypes);
                                if ((method != null) && Modifier.isStatic(method.getModifiers())) {
                                    instance = (T) method.invoke(clazz, args);
                                }
                            } catch (Exception e) {
                                LogUtils.e("Failed to invoke static method "+ e.getMessage());
                            }
                        } else {
                            try {
                                Constructor<?> constructor = clazz.getConstructor(parameterTypes);
                                if (constructor != null) {
                                    instance = (T) constructor.newInstance(args);
                                }
                            } catch (Exception e) {
                                LogUtils.d("Failed to create instance, try default "+ e.getMessage());
                            }
                            if (instance == null) {
                                instance = (T) clazz.newInstance();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("Failed to get interface instance "+ e.getMessage());
                }
            }
            return instance;
        }

        private String getModuleApkSuffix() {
            // Together with getModulePath, this yields paths such as B/foo/3/base.apk.
            return File.separator + MODULE_BASE_APK_NAME;
        }

        private String getModuleBaseApkPath(String moduleBaseDir, String moduleName, String version) {
            return getModulePath(moduleBaseDir, moduleName, version) + getModuleApkSuffix();
        }

        /**
         * Never returns null. Both fields are null when the name is null or the file is missing,
         * unreadable or empty.
         */
        private ModuleIndex getModuleIndex(String moduleBaseDir, String moduleName) {
            ModuleIndex moduleIndex = new ModuleIndex();
            if (moduleName != null) {
                synchronized (mIndexFileLock) {
                    File indexFile = new File(getModuleIndexPath(moduleBaseDir, moduleName));
                    if (indexFile.exists()) {
                        BufferedReader br = null;
                        try {
                            br = new BufferedReader(new FileReader(indexFile));
                            // The first line is the current version; the second is the preload
                            // interface and may be absent.
                            moduleIndex.currentVersion = br.readLine();
                            moduleIndex.preloadInterface = br.readLine();
                            if (TextUtils.isEmpty(moduleIndex.currentVersion)) {
                                moduleIndex.currentVersion = null;
                            }
                            if (TextUtils.isEmpty(moduleIndex.preloadInterface)) {
                                moduleIndex.preloadInterface = null;
                            }
                        } catch (Exception e) {
                            LogUtils.e("Failed to read index file " + e.getMessage());
                        } finally {
                            closeSafely(br);
                        }
                    }
                }
            }
            return moduleIndex;
        }

        private String getModuleIndexPath(String moduleBaseDir, String moduleName) {
            // Example: B/foo/index. It sits beside the version directories, so per-version cleanup
            // keeps it.
            return getModulePath(moduleBaseDir, moduleName, null) + File.separator + "index";
        }

        /**
         * Null only for a null or never-registered name. Everything is read under mModuleLoaders,
         * so the version and loader form a consistent pair.
         */
        private ModuleInfo getModuleInfo(String moduleName, boolean collectLoader, boolean fromPackage, Context context) {
            ModuleInfo moduleInfo = null;
            if (moduleName != null) {
                synchronized (mModuleLoaders) {
                    ModuleLoaders moduleLoaders = mModuleLoaders.get(moduleName);
                    if (moduleLoaders != null) {
                        moduleInfo = new ModuleInfo();
                        copyModuleInfo(moduleName, moduleLoaders, moduleInfo, collectLoader, fromPackage, context, mModuleBaseDir);
                    }
                }
            }
            return moduleInfo;
        }

        /**
         * Falls back to the host's own loader when the module is unknown or its current version
         * has no loader. The class named by interfaceName must then be present in the host.
         */
        private <T> T getModuleInterface(String moduleName, String interfaceName, String factoryMethod, Class<?>[] parameterTypes, Object[] args) {
            T instance = null;
            if (moduleName != null && interfaceName != null) {
                ClassLoader loader;
                ModuleInfo moduleInfo = getModuleInfo(moduleName, true, false, null);
                if (moduleInfo != null) {
                    if (moduleInfo.classLoader != null) {
                        loader = moduleInfo.classLoader;
                    } else {
                        LogUtils.e("No loader for " + moduleName + ":" + moduleInfo.version + ", try preloaded");
                        loader = ModuleManager.class.getClassLoader();
                    }
                } else {
                    LogUtils.e("No such module " + moduleName + ", try preloaded");
                    loader = ModuleManager.class.getClassLoader();
                }
                instance = getInterfaceInstance(loader, interfaceName, factoryMethod, parameterTypes, args);
            }
            return instance;
        }

        /**
         * Examples: (B, "foo", "3") gives B/foo/3; (B, "foo", null) gives B/foo; a null name gives
         * B; an empty B becomes /tmp.
         */
        private String getModulePath(String moduleBaseDir, String moduleName, String version) {
            if (TextUtils.isEmpty(moduleBaseDir)) {
                moduleBaseDir = FAKE_MODULE_BASE_DIR;
            }
            if (moduleName != null) {
                String modulePath;
                if (!TextUtils.isEmpty(version)) {
                    modulePath = moduleBaseDir+ (File.separator + moduleName + File.separator + version);
                } else {
                    modulePath = moduleBaseDir+ (File.separator + moduleName);
                }
                return modulePath;
            }
            return moduleBaseDir;
        }

        /**
         * Looks up any version ever registered for the module, not only the current one.
         */
        private ClassLoader getVersionLoader(String moduleName, String version) {
            ClassLoader loader = null;
            if (moduleName != null && version != null) {
                synchronized (mModuleLoaders) {
                    ModuleLoaders moduleLoaders = mModuleLoaders.get(moduleName);
                    if (moduleLoaders != null) {
                        loader = moduleLoaders.loaders.get(version);
                    }
                }
            }
            return loader;
        }

        /**
         * Full-string regex match. Null patterns or input give false.
         */
        private boolean inPatterns(String input, String[] patterns) {
            if (patterns != null && input != null) {
                for (String pattern : patterns) {
                    if (pattern != null && input.matches(pattern)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Wipes outDir first, then writes each file entry that passes the filters. A null or empty
         * include list admits all names, and excludes are then removed. Directory entries are
         * skipped because each file's parent is created on demand.
         */
        private boolean inflatePackage(File fZip, File outDir, String[] includes, String[] excludes) {
            boolean success = false;
            if (fZip != null && outDir != null) {
                LogUtils.e("outDir path "+outDir.getPath()+",fZip path:"+fZip.getPath());
                if (outDir.exists()) {
                    long startTime = System.nanoTime();
                    deleteRecursively(outDir);
                    long endTime = System.nanoTime();
                    LogUtils.d(new StringBuffer("Cost ").append((endTime - startTime) / 1000).append(" microseconds(us) to delete directory ").append(outDir.getPath()).toString());
                }

                long startTime = System.nanoTime();
                boolean hasException = false;
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(fZip);
                    Enumeration entries = zipFile.entries();
                    if (entries != null) {
                        while (entries.hasMoreElements()) {
                            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                            if (zipEntry != null && !zipEntry.isDirectory()) {
                                String name = zipEntry.getName();
                                LogUtils.e(" zip name :"+name);
                                if (name == null) {
                                    continue;
                                }
                                if (includes != null && includes.length > 0 && !inPatterns(name, includes)) {
                                    LogUtils.e(" not include");
                                    continue;
                                }
                                if (inPatterns(name, excludes)) {
                                    LogUtils.e( "excludes true");
                                    continue;
                                }
                                LogUtils.e( "outDir path 1 "+outDir.getPath()+",name:"+name);
                                // Example: "lib/x86/a.so" with outDir B/foo/3 becomes
                                // B/foo/3/lib/x86/a.so. The trailing separator in the check below
                                // also rejects "../3x/a.so", which resolves to sibling directory
                                // B/foo/3x and shares the prefix.
                                File target = new File(outDir, name);
                                // Entries must not escape the output directory
                                if (!target.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator)) {
                                    LogUtils.e("Skip entry outside of output directory: " + name);
                                    continue;
                                }
                                ensureDir(target, true);
                                copy(zipFile.getInputStream(zipEntry), target);
                            }else {
                                LogUtils.e( " zip entry null");
                            }
                        }
                    }
                    success = true;
                } catch (Exception e) {
                    hasException = true;
                    LogUtils.e("Failed to inflate package file "+ e.getMessage());
                } finally {
                    try {
                        if (zipFile != null) {
                            zipFile.close();
                        }
                    } catch (IOException e) {
                        // We ignore close exceptions, but don't overwrite current result
                        success = !hasException;
                    }
                }
                long endTime = System.nanoTime();
                LogUtils.d(new StringBuffer("Cost ").append((endTime - startTime) / 1000).append(" microseconds(us) to unzip module package ").append(fZip.getName()).toString());
            }

            return success;
        }

        /**
         * Runs only while the base directory is still the sentinel. getDir("modules", 0) creates
         * the app's private modules directory, and the lib dirs are filled once. In synchronous
         * mode loading starts after the lock is released, because the load methods take
         * mModuleLoaders themselves.
         */
        private void init(Context context, boolean asyncInit, final ModuleUpdateListener initialListener, final Handler initialListenerHandler) {
            String moduleBaseDir = null;
            synchronized (mModuleLoaders) {
                // Reference comparison with the sentinel, matching ready.
                if (mModuleBaseDir == FAKE_MODULE_BASE_DIR && context != null) {
                    File moduleDir = context.getDir("modules", 0);
                    if (moduleDir != null) {
                        String path = moduleDir.getPath();
                        if (path != null) {
                            LogUtils.d( "moduleDir :"+moduleDir.getPath());
                            mModuleBaseDir = path;
                            setModuleLibDirsLocked(context);
                            if (!asyncInit) {
                                moduleBaseDir = mModuleBaseDir;
                            } else {
                                mLoaderThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                        try {
                                            // Any exception ends the thread silently, and the
                                            // initial listener then never gets its completion
                                            // call.
                                            loadExistingModules(mModuleBaseDir);
                                            notifyInitialLoadingComplete(initialListener, initialListenerHandler);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                // Java priority applies before start. The Process call inside run
                                // then lowers the Linux thread priority to the background level.
                                mLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
                                mLoaderThread.start();
                            }
                        }
                    }
                }
            }
            if (moduleBaseDir != null) {
                loadExistingModules(moduleBaseDir);
                notifyInitialLoadingComplete(initialListener, initialListenerHandler);
            }
        }

        /**
         * Each entry in the base directory is taken as a module name, plain files included. For
         * each, the indexed version is loaded and other version directories are deleted.
         */
        private void loadExistingModules(String moduleBaseDir) {
            if (moduleBaseDir != null) {
                LogUtils.d( "moduleBaseDir :"+moduleBaseDir);
                File baseDir = new File(moduleBaseDir);
                File[] children = null;
                if (baseDir.exists() && baseDir.isDirectory()) {
                    children = baseDir.listFiles();
                }
                if (children != null) {
                    for (File child : children) {
                        if (child != null) {
                            String moduleName = child.getName();
                            if (moduleName != null) {
                                LogUtils.d("Try to load found module: " + moduleName);
                                ModuleIndex moduleIndex = getModuleIndex(moduleBaseDir, moduleName);
                                String currentVersion = moduleIndex.currentVersion;
                                String preloadInterface = moduleIndex.preloadInterface;
                                LogUtils.d("Try to load found module version: " + currentVersion
                                        + ",preloadInterface:"+preloadInterface
                                        + ",SDKInfo.VER_CODE :1");
                                // Only versions that parse to an integer above 1 are loaded.
                                // Example: "5" loads B/name/5, while "1" or "1.2" parse to 1 and
                                // 0, are not loaded, and cleanup still keeps only the directory
                                // named by that string.
                                if ((currentVersion != null) && 1 < parseVersionCode(currentVersion)) {
                                    ClassLoader loader = getVersionLoader(moduleName, currentVersion);
                                    if (loader == null) {
                                        String modulePath = getModulePath(moduleBaseDir, moduleName, currentVersion);
                                        LogUtils.d("modulePath: " + modulePath);
                                        loader = createModuleLoader(modulePath);
                                        if (loader != null) {
                                            // Exclusions set before loading are applied to the new
                                            // loader before anyone can load classes through it.
                                            updateExcludedClasses(loader, getExcludedClasses(moduleName));
                                            addModuleLoader(moduleName, currentVersion, loader);
                                            if (!TextUtils.isEmpty(preloadInterface)) {
                                                // Instantiating the preload class loads and
                                                // constructs it now. The instance is discarded.
                                                getModuleInterface(moduleName, preloadInterface, null, null, null);
                                            }
                                        } else {
                                            LogUtils.e("Failed to create module loader");
                                        }
                                    } else {
                                        LogUtils.e("Unexpected duplicate module " + moduleName + ", version " + currentVersion);
                                    }
                                } else {
                                    LogUtils.d("No valid version found for module "+moduleName+",curVercod:1,Exit ver:"+currentVersion);
                                }
                                // Runs for every module, loaded or not. With no index at all, it
                                // removes the module directory.
                                cleanupModuleDirectory(moduleBaseDir, moduleName, currentVersion);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Integer.parseInt throws NumberFormatException for null too, so null and non-numeric
         * strings give 0.
         */
        private static int parseVersionCode(String version) {
            try {
                return Integer.parseInt(version);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Reports each module first to the init listener, then to registered listeners, all with a
         * null old version. A final all-null call to the init listener marks the end of loading.
         */
        private void notifyInitialLoadingComplete(final ModuleUpdateListener initialListener, final Handler initialListenerHandler) {
            List<ModuleInfo> moduleInfoList = getAllModules(LOAD_CLASS_FROM_PACKAGE, null, -1);
            if (moduleInfoList != null) {
                for (ModuleInfo info : moduleInfoList) {
                    if (info != null) {
                        notifyListener(info.moduleName, info.version, null, initialListener, initialListenerHandler);
                    }
                }
                for (ModuleInfo info : moduleInfoList) {
                    if (info != null) {
                        notifyListeners(info.moduleName, info.version, null);
                    }
                }
            }
            notifyListener(null, null, null, initialListener, initialListenerHandler);
        }

        /**
         * With a Handler, the callback is posted and runs later on that handler's thread. Without
         * one it runs synchronously on the calling thread, which may hold mProvidersLock during
         * installs.
         */
        private void notifyListener(final String moduleName, final String newVersion, final String oldVersion, final ModuleUpdateListener listener, Handler moduleHandler) {
            if (listener != null) {
                if (moduleHandler != null) {
                    moduleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onModuleUpdated(moduleName, newVersion, oldVersion);
                        }
                    });
                } else {
                    listener.onModuleUpdated(moduleName, newVersion, oldVersion);
                }
            }
        }

        /**
         * Copies the list under the lock and calls listeners outside it. Listeners can therefore
         * add or remove registrations without ConcurrentModificationException or blocking on
         * mListeners.
         */
        private void notifyListeners(String moduleName, String newVersion, String oldVersion) {
            if (moduleName != null) {
                List<ModuleListener> listenerList = new ArrayList<>();
                synchronized (mListeners) {
                    List<ModuleListener> sourceListenerList = mListeners.get(moduleName);
                    if (sourceListenerList != null) {
                        for (ModuleListener listener : sourceListenerList) {
                            if (listener != null && listener.listener != null) {
                                ModuleListener newListener = new ModuleListener();
                                newListener.listener = listener.listener;
                                newListener.handler = listener.handler;
                                listenerList.add(newListener);
                            }
                        }
                    }
                }
                for (ModuleListener listener : listenerList) {
                    if (listener != null) {
                        notifyListener(moduleName, newVersion, oldVersion, listener.listener, listener.handler);
                    }
                }
            }
        }

        /**
         * Order matters: processing, then signature check, then manifest defaults, then install
         * under mProvidersLock. Each early rejection returns false and leaves the source file in
         * place.
         */
        private boolean provideModulePackage(Context context, String moduleName, String moduleVersion, String moduleZipFilePath, String preloadInterface, boolean deleteZipFileAfterFinish) {
            boolean result = false;
            if (!TextUtils.isEmpty(moduleZipFilePath)) {
                File moduleZipFile = new File(moduleZipFilePath);
                if (moduleZipFile.exists()) {
                    String moduleBaseDir;
                    PackageProcessor packageProcessor;
                    Signature[] expectedSignatures;
                    // Settings are read once under the lock so a concurrent setter cannot change
                    // them midway through this install.
                    synchronized (mModuleLoaders) {
                        moduleBaseDir = mModuleBaseDir;
                        packageProcessor = mPackageProcessor;
                        expectedSignatures = mExpectedSignatures;
                    }
                    if (packageProcessor != null) {
                        // The processor may hand back a different file. Every later step,
                        // including the delete at the end, uses that returned file.
                        moduleZipFile = packageProcessor.process(moduleName, moduleVersion, context, moduleZipFile);
                        if (moduleZipFile == null || !moduleZipFile.exists()) {
                            LogUtils.e("The processor rejected the module package !");
                            return result;
                        }
                    }
                    PackageInfo packageInfo = null;
                    if (context != null) {
                        try {
                            // Null when the archive cannot be parsed as a package; exceptions are
                            // swallowed.
                            packageInfo = context.getPackageManager().getPackageArchiveInfo(moduleZipFile.getPath(), PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
                        } catch (Exception e) {
                        }
                    }
                    // Only enforced when expected signatures are set. An unparsable package is
                    // then rejected too.
                    if (expectedSignatures != null && expectedSignatures.length > 0
                            && (packageInfo == null || !checkSignatures(packageInfo.signatures, expectedSignatures))) {
                        LogUtils.e("Module signature doesn't match expected !");
                        return result;
                    }
                    // Caller-supplied values win. Example: a null version with versionCode 7
                    // becomes "7", and a null preload interface is read from the meta-data key
                    // "dynamic.modules.preload_interface".
                    if (packageInfo != null) {
                        if (moduleName == null) {
                            moduleName = packageInfo.packageName;
                        }
                        if (moduleVersion == null) {
                            moduleVersion = String.valueOf(packageInfo.versionCode);
                        }
                        if ((packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) && preloadInterface == null) {
                            preloadInterface = packageInfo.applicationInfo.metaData.getString("dynamic.modules.preload_interface");
                        }
                    }

                    if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(moduleVersion)) {
                        // Serializes installs so two callers cannot extract into the same version
                        // directory at once.
                        synchronized (mProvidersLock) {
                            boolean needInstall = false;
                            ModuleInfo moduleInfo = getModuleInfo(moduleName, false, false, null);
                            // Install when the module is new or was removed, or when the version
                            // differs from the current one. The same version is skipped and false
                            // is returned.
                            if (moduleInfo == null || TextUtils.isEmpty(moduleInfo.version)) {
                                needInstall = true;
                                LogUtils.i("Provide a new module");
                            } else if (!moduleVersion.equals(moduleInfo.version)) {
                                needInstall = true;
                                LogUtils.i("Provide a different version, previous " + moduleInfo.version);
                            } else {
                                LogUtils.e("Unnecessary duplicate module " + moduleName + ", version " + moduleVersion);
                            }
                            if (needInstall) {
                                // A version already loaded in this process becomes current again
                                // without re-extraction. The index is rewritten and listeners
                                // told, but the preload class is not instantiated and the result
                                // stays false.
                                ClassLoader existingClassLoader = getVersionLoader(moduleName, moduleVersion);
                                if (existingClassLoader != null) {
                                    LogUtils.i("Reuse existing version loader");
                                    updateExcludedClasses(existingClassLoader, getExcludedClasses(moduleName));
                                    addModuleLoader(moduleName, moduleVersion, existingClassLoader);
                                    ModuleIndex moduleIndex = new ModuleIndex();
                                    moduleIndex.currentVersion = moduleVersion;
                                    moduleIndex.preloadInterface = preloadInterface;
                                    updateModuleIndex(moduleBaseDir, moduleName, moduleIndex);
                                    notifyListeners(moduleName, moduleVersion, moduleInfo != null ? moduleInfo.version : null);
                                    needInstall = false;
                                }
                            }
                            if (needInstall) {
                                boolean extracted = false;
                                ClassLoader moduleLoader = null;
                                String modulePath = getModulePath(moduleBaseDir, moduleName, moduleVersion);
                                // inflatePackage wipes the version directory, then extracts only
                                // lib/ entries and classes*.dex files. The full archive is then
                                // copied in as base.apk for resources and as a dex fallback.
                                boolean inflated = inflatePackage(moduleZipFile, new File(modulePath), new String[]{MODULE_LIB_DIRS_PATTERN, MODULE_DEX_NAME_PATTERN}, null);
                                if (inflated && copy(moduleZipFile, new File(modulePath, MODULE_BASE_APK_NAME))) {
                                    extracted = true;
                                }
                                if (extracted) {
                                    moduleLoader = createModuleLoader(modulePath);
                                }
                                if (moduleLoader != null) {
                                    // Exclusions go on before registration so no class is loaded
                                    // without them.
                                    updateExcludedClasses(moduleLoader, getExcludedClasses(moduleName));
                                    // Registering makes this version current before the index is
                                    // written, so a crash in between leaves the older index for
                                    // the next startup.
                                    addModuleLoader(moduleName, moduleVersion, moduleLoader);
                                    ModuleIndex moduleIndex = new ModuleIndex();
                                    moduleIndex.currentVersion = moduleVersion;
                                    moduleIndex.preloadInterface = preloadInterface;
                                    updateModuleIndex(moduleBaseDir, moduleName, moduleIndex);
                                    if (!TextUtils.isEmpty(preloadInterface)) {
                                        getModuleInterface(moduleName, preloadInterface, null, null, null);
                                    }
                                    notifyListeners(moduleName, moduleVersion, moduleInfo != null ? moduleInfo.version : null);
                                    result = true;
                                } else {
                                    LogUtils.e("Failed to create module loader");
                                }
                            }
                        }

                        // Runs whenever name and version were non-empty, including skipped
                        // duplicates and failed installs.
                        if (deleteZipFileAfterFinish && !moduleZipFile.delete()) {
                            LogUtils.e("Failed to delete source module package file");
                        }

                        return result;
                    } else {
                        LogUtils.e("moduleName or version can't be empty !");
                        return result;
                    }
                }
            }

            LogUtils.e("Valid module package expected !");
            return result;
        }

        /**
         * True as soon as init stores the real directory, even while asynchronous loading is still
         * running.
         */
        private boolean ready() {
            synchronized (mModuleLoaders) {
                return mModuleBaseDir != FAKE_MODULE_BASE_DIR;
            }
        }

        /**
         * Succeeds only when a current version exists and its index file was deleted. The loader
         * and files stay; listeners get a null new version and the old version.
         */
        private boolean removeModule(String moduleName) {
            boolean result = false;
            if (moduleName != null) {
                String moduleBaseDir;
                String version;
                synchronized (mModuleLoaders) {
                    moduleBaseDir = mModuleBaseDir;
                    ModuleLoaders moduleLoaders = mModuleLoaders.get(moduleName);
                    version = (moduleLoaders != null ? moduleLoaders.version : null);
                }
                if (!TextUtils.isEmpty(version)) {
                    synchronized (mIndexFileLock) {
                        File indexFile = new File(getModuleIndexPath(moduleBaseDir, moduleName));
                        if (indexFile.exists()) {
                            if (indexFile.delete()) {
                                result = true;
                            } else {
                                LogUtils.e("Failed to delete index for module " + moduleName);
                            }
                        }
                    }
                    if (result) {
                        synchronized (mModuleLoaders) {
                            ModuleLoaders moduleLoaders = mModuleLoaders.get(moduleName);
                            if (moduleLoaders != null) {
                                moduleLoaders.version = null;
                            }
                        }
                        notifyListeners(moduleName, null, version);
                    }
                }
            }

            return result;
        }

        /**
         * Name and listener: remove that listener from that module. Name only: remove all of the
         * module's listeners. Listener only: remove it from every module. Neither: remove all
         * listeners.
         */
        private void removeModuleUpdatedListener(String moduleName, ModuleUpdateListener listener) {
            synchronized (mListeners) {
                if (moduleName != null) {
                    if (listener == null) {
                        mListeners.remove(moduleName);
                    } else {
                        removeNonnullListenerLocked(moduleName, listener);
                    }
                } else {
                    if (listener == null) {
                        mListeners.clear();
                    } else {
                        // Keys are copied because removeNonnullListenerLocked can drop map entries
                        // during the loop.
                        Set<String> keySet = mListeners.keySet();
                        List<String> keys = new ArrayList<>();
                        keys.addAll(keySet);
                        for (String key : keys) {
                            removeNonnullListenerLocked(key, listener);
                        }
                    }
                }
            }
        }

        /**
         * Caller must hold mListeners. Walks backwards so removing by index does not skip entries,
         * and drops the module's entry once its list is empty.
         */
        private void removeNonnullListenerLocked(String moduleName, ModuleUpdateListener listener) {
            if (moduleName != null && listener != null) {
                List<ModuleListener> moduleListeners = mListeners.get(moduleName);
                if (moduleListeners != null) {
                    for (int i = moduleListeners.size() - 1; i >= 0; --i) {
                        ModuleListener moduleListener = moduleListeners.get(i);
                        if (moduleListener != null && moduleListener.listener == listener) {
                            moduleListeners.remove(i);
                        }
                    }
                    if (moduleListeners.isEmpty()) {
                        mListeners.remove(moduleName);
                    }
                }
            }
        }

        /**
         * The array is copied so later changes by the caller have no effect. Null or empty clears
         * the exclusions. The list is applied at once to the current version's loader, if any.
         */
        private void setExcludedClasses(String moduleName, String[] excludedClasses) {
            String[] rawExcludedClasses = null;
            if (excludedClasses != null && excludedClasses.length > 0) {
                rawExcludedClasses = new String[excludedClasses.length];
                System.arraycopy(excludedClasses, 0, rawExcludedClasses, 0, excludedClasses.length);
            }
            synchronized (mModuleLoaders) {
                mExcludedClasses.put(moduleName, rawExcludedClasses);
            }
            ModuleInfo moduleInfo = getModuleInfo(moduleName, true, false, null);
            if (moduleInfo != null) {
                updateExcludedClasses(moduleInfo.classLoader, rawExcludedClasses);
            }
        }

        private void setExpectedSignatures(Signature[] expectedSignatures) {
            synchronized (mModuleLoaders) {
                mExpectedSignatures = expectedSignatures;
            }
        }

        /**
         * Caller must hold mModuleLoaders. Reads the ABI from the text after "/lib/" in the host's
         * native library dir. Example: ".../lib/arm64" gives [lib/arm64-v8a], and ".../lib/arm"
         * gives [lib/armeabi-v7a, lib/armeabi], so v7a is searched first. arm64, mips64 and x86_64
         * are tested before their shorter names because contains would also match them.
         */
        private void setModuleLibDirsLocked(Context context) {
            if (context != null) {
                ApplicationInfo appInfo = context.getApplicationInfo();
                if (appInfo != null) {
                    String nativeLibraryDir = appInfo.nativeLibraryDir;
                    if (nativeLibraryDir != null) {
                        String platformLibDir = null;
                        final String LidDirPattern = "/lib/";
                        int index = nativeLibraryDir.indexOf(LidDirPattern);
                        if (index >= 0) {
                            String bits = nativeLibraryDir.substring(index + LidDirPattern.length());
                            if (bits != null) {
                                if (bits.contains("arm64")) {
                                    platformLibDir = "lib/arm64-v8a";
                                } else if (bits.contains("arm")) {
                                    platformLibDir = "lib/armeabi";
                                    mModuleLibDirs.add("lib/armeabi-v7a");
                                } else if (bits.contains("mips64")) {
                                    platformLibDir = "lib/mips64";
                                } else if (bits.contains("mips")) {
                                    platformLibDir = "lib/mips";
                                } else if (bits.contains("x86_64") || bits.contains("x64")) {
                                    platformLibDir = "lib/x86_64";
                                } else if (bits.contains("x86")) {
                                    platformLibDir = "lib/x86";
                                }
                                if (platformLibDir != null) {
                                    mModuleLibDirs.add(platformLibDir);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Stored under the same lock that provideModulePackage reads it under.
         */
        private void setPackageVerifier(PackageProcessor processor) {
            synchronized (mModuleLoaders) {
                mPackageProcessor = processor;
            }
        }

        /**
         * Only loaders created after this call see the change.
         */
        private static void setUseDefaultDexOptDir(boolean useDefault) {
            sUseDefaultDexOptDir.set(useDefault);
        }

        private void terminate() {
            synchronized (mModuleLoaders) {
                try {
                    mLoaderThread.interrupt();
                } catch (Exception e) {
                }
            }
        }

        /**
         * The handler runs with mModuleLoaders held, so it may call methods that take that lock
         * again, since Java monitors are reentrant.
         */
        private void traversalModuleLoaders(ModuleLoadersHandler moduleLoadersHandler) {
            if (moduleLoadersHandler != null) {
                synchronized (mModuleLoaders) {
                    for (Map.Entry<String, ModuleLoaders> moduleEntry : mModuleLoaders.entrySet()) {
                        if (moduleEntry != null) {
                            if (moduleLoadersHandler.handle( moduleEntry.getKey(), moduleEntry.getValue())) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only ModuleClassLoader honours exclusions; the host loader used as a fallback is left
         * untouched.
         */
        private void updateExcludedClasses(ClassLoader loader, String[] excludedClasses) {
            if (loader instanceof ModuleClassLoader) {
                ((ModuleClassLoader)loader).setExcludedClasses(excludedClasses);
            }
        }

        /**
         * Overwrites the file with the version on the first line and the preload interface, or an
         * empty line, on the second. An empty version writes nothing, so the previous index stays.
         */
        private void updateModuleIndex(String moduleBaseDir, String moduleName, ModuleIndex moduleIndex) {
            if (moduleName != null) {
                if (moduleIndex == null || TextUtils.isEmpty(moduleIndex.currentVersion)) {
                    return;
                }
                synchronized (mIndexFileLock) {
                    File indexFile = new File(getModuleIndexPath(moduleBaseDir, moduleName));
                    ensureDir(indexFile, true);
                    PrintWriter pw = null;
                    try {
                        pw = new PrintWriter(indexFile);
                        pw.println(moduleIndex.currentVersion);
                        pw.println(moduleIndex.preloadInterface != null ? moduleIndex.preloadInterface : "");
                    } catch (Exception e) {
                        LogUtils.e("Failed to write to index file " +e .getMessage());
                    } finally {
                        closeSafely(pw);
                    }
                }
            }
        }
    }
}
