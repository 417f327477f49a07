/*
 * Builds the app's view models from one shared Application and one StateRepository, both held by a
 * lazily created singleton factory. getInstance creates that factory once, with the repository
 * from DetailRepositoryFactory, and later calls reuse it until reset clears the reference.
 * getViewModel goes through ViewModelProviders, so the activity's ViewModelStore keeps and returns
 * the same instance across calls, while createViewModel calls create directly and gets a new
 * object each time. create walks a fixed chain of class checks and passes the repository only to
 * the view models whose constructors take it.
 */
package cn.dradaria.fitapp.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.detail.health.HealthContentViewModel;
import cn.dradaria.fitapp.home.detail.health.HealthMonthContentViewModel;
import cn.dradaria.fitapp.home.detail.health.HealthWeekContentViewModel;
import cn.dradaria.fitapp.home.detail.health.HealthYearContentViewModel;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateContentViewModel;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateMonthContentViewModel;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateWeekContentViewModel;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateYearContentViewModel;
import cn.dradaria.fitapp.home.detail.sleep.SleepContentViewModel;
import cn.dradaria.fitapp.home.detail.sleep.SleepMonthContentViewModel;
import cn.dradaria.fitapp.home.detail.sleep.SleepWeekContentViewModel;
import cn.dradaria.fitapp.home.detail.sport.SportViewModel;
import cn.dradaria.fitapp.home.settings.WatchSettingsViewModel;
import cn.dradaria.fitapp.home.settings.music.MusicManagementAddLocalMusicViewModel;
import cn.dradaria.fitapp.home.settings.music.MusicManagementViewModel;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.AccountManagementViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.BindThirdPartyViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.ChangePasswordViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginBindPhoneViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginHomeViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginRegisterViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.LoginViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.SMSCodeReViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.SetNewPassWordViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.ThirdBindListViewModel;
import cn.dradaria.fitapp.home.settings.viewmodel.WeChatLoginViewModel;
import cn.dradaria.fitapp.home.status.model.HomeExportPictureCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeHeartCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeImportMusicCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomePictureCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeSleepCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeSportCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeStatusViewModel;
import cn.dradaria.fitapp.home.store.model.HomeResourceStoreViewModel;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    /**
     * The factory keeps an Application in a static field, which lint flags; volatile lets the
     * double-checked lock in getInstance publish a fully built factory to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ViewModelFactory instance;

    private final StateRepository repository;
    private final Application application;

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private ViewModelFactory(Application application, StateRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    /**
     * The activity's ViewModelStore caches by class, so the factory's create runs only the first
     * time a class is requested for that activity.
     */
    public static <T extends ViewModel> T getViewModel(FragmentActivity activity, Class<T> clazz) {
        return ViewModelProviders.of(activity, getInstance(activity.getApplication())).get(clazz);
    }

    /**
     * An Application passed after the first creation is ignored, because the existing instance is
     * returned; the repository is built from the application context only when the factory is
     * created.
     */
    public static ViewModelFactory getInstance(Application context) {
        if (instance == null) {
            synchronized (ViewModelFactory.class) {
                if (instance == null) {
                    instance = new ViewModelFactory(context,
                            DetailRepositoryFactory.createRepository(context.getApplicationContext
                                    ()));
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the reference: view models already created keep the old repository, and the next
     * getInstance builds a new factory and a new repository.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Skips the ViewModelProvider store, so each call returns a fresh instance that is neither
     * retained across configuration changes nor cleared by the framework with the activity.
     */
    public static <T extends ViewModel> T createViewModel(FragmentActivity activity, Class<T>
            clazz) {
        ViewModelFactory factory = getInstance(activity.getApplication());
        return factory.create(clazz);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> clazz) {
        // isAssignableFrom is true when clazz is the listed class or one of its supertypes, and
        // the first match wins; asking for ViewModel.class therefore returns a
        // HomeStatusViewModel, and if one listed class extends another, the order of these checks
        // decides which is built.
        if (clazz.isAssignableFrom(HomeStatusViewModel.class)) {
            return (T) new HomeStatusViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(WatchSettingsViewModel.class)) {
            return (T) new WatchSettingsViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HomePictureCardViewModel.class)) {
            return (T) new HomePictureCardViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HomeSportCardViewModel.class)) {
            return (T) new HomeSportCardViewModel(application, repository);
        }

        if (clazz.isAssignableFrom(HomeImportMusicCardViewModel.class)) {
            return (T) new HomeImportMusicCardViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HomeExportPictureCardViewModel.class)) {
            return (T) new HomeExportPictureCardViewModel(application, repository);
        }

        if (clazz.isAssignableFrom(HomeHeartCardViewModel.class)) {
            return (T) new HomeHeartCardViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HomeSleepCardViewModel.class)) {
            return (T) new HomeSleepCardViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(PictureManagementViewModel.class)) {
            return (T) new PictureManagementViewModel(application, repository);
        }

        if (clazz.isAssignableFrom(MusicManagementViewModel.class)) {
            return (T) new MusicManagementViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(MusicManagementAddLocalMusicViewModel.class)) {
            return (T) new MusicManagementAddLocalMusicViewModel(application, repository);
        }

        // The login and account view models from here down to AccountManagementViewModel take only
        // the application, not the repository.
        if (clazz.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(application);
        }
        if (clazz.isAssignableFrom(LoginHomeViewModel.class)) {
            return (T) new LoginHomeViewModel(application);
        }
        if (clazz.isAssignableFrom(SetNewPassWordViewModel.class)) {
            return (T) new SetNewPassWordViewModel(application);
        }
        if (clazz.isAssignableFrom(ChangePasswordViewModel.class)) {
            return (T) new ChangePasswordViewModel(application);
        }
        if (clazz.isAssignableFrom(LoginRegisterViewModel.class)) {
            return (T) new LoginRegisterViewModel(application);
        }
        if (clazz.isAssignableFrom(SMSCodeReViewModel.class)) {
            return (T) new SMSCodeReViewModel(application);
        }
        if (clazz.isAssignableFrom(BindThirdPartyViewModel.class)) {
            return (T) new BindThirdPartyViewModel(application);
        }
        if (clazz.isAssignableFrom(ThirdBindListViewModel.class)) {
            return (T) new ThirdBindListViewModel(application);
        }

        if (clazz.isAssignableFrom(LoginBindPhoneViewModel.class)) {
            return (T) new LoginBindPhoneViewModel(application);
        }

        if (clazz.isAssignableFrom(AccountManagementViewModel.class)) {
            return (T) new AccountManagementViewModel(application);
        }
        if (clazz.isAssignableFrom(SportViewModel.class)) {
            return (T) new SportViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HealthContentViewModel.class)) {
            return (T) new HealthContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HealthWeekContentViewModel.class)) {
            return (T) new HealthWeekContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HealthMonthContentViewModel.class)) {
            return (T) new HealthMonthContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HealthYearContentViewModel.class)) {
            return (T) new HealthYearContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HeartRateContentViewModel.class)) {
            return (T) new HeartRateContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HeartRateWeekContentViewModel.class)) {
            return (T) new HeartRateWeekContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HeartRateMonthContentViewModel.class)) {
            return (T) new HeartRateMonthContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HeartRateYearContentViewModel.class)) {
            return (T) new HeartRateYearContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(SleepContentViewModel.class)) {
            return (T) new SleepContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(SleepWeekContentViewModel.class)) {
            return (T) new SleepWeekContentViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(SleepMonthContentViewModel.class)) {
            return (T) new SleepMonthContentViewModel(application, repository);
        }
        // Unlike the other login view models, WeChatLoginViewModel receives the repository.
        if (clazz.isAssignableFrom(WeChatLoginViewModel.class)) {
            return (T) new WeChatLoginViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(ConnectionViewModel.class)) {
            return (T) new ConnectionViewModel(application, repository);
        }
        if (clazz.isAssignableFrom(HomeResourceStoreViewModel.class)) {
            return (T) new HomeResourceStoreViewModel(application, repository);
        }
        // Any class not matched above fails here; through ViewModelProviders the exception reaches
        // the caller of get.
        throw new IllegalArgumentException("Unknown ViewModel class: " + clazz.getName());
    }
}
