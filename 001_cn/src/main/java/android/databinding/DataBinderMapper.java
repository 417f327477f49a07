package android.databinding;

import android.view.View;

import cn.dradaria.fitapp.R;

/**
 * The layout-to-binding table that the data-binding compiler would generate: DataBindingUtil asks it
 * for the binding of each processed layout (root tag "layout/<name>_0") and of each include. The
 * binding classes are named here and made through their (DataBindingComponent, View) constructor.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;
    private static final String BINDING_PACKAGE = "cn.dradaria.fitapp.databinding.";

    public DataBinderMapper() {
    }

    private static String bindingName(int layoutId) {
        switch (layoutId) {
            case R.layout.account_setting_empty_item:
                return "AccountSettingEmptyItemBinding";
            case R.layout.account_setting_item:
                return "AccountSettingItemBinding";
            case R.layout.account_social_bind_item:
                return "ThirdPartyBindItemBinding";
            case R.layout.activity_account_bind:
                return "AccountBindFragmentBinding";
            case R.layout.activity_bind_third_party:
                return "BindThirdPartyActivityBinding";
            case R.layout.activity_change_password:
                return "ChangePasswordBinding";
            case R.layout.activity_login:
                return "LoginActivityBinding";
            case R.layout.activity_login_bind_phone:
                return "LoginBindPhoneActivityBinding";
            case R.layout.activity_login_home:
                return "LoginHomeBinding";
            case R.layout.activity_register:
                return "RegisterBinding";
            case R.layout.activity_retrieve_password:
                return "SmsCodeReviewBinding";
            case R.layout.activity_set_new_pass_word:
                return "SetNewPassWordBinding";
            case R.layout.activity_web_view:
                return "WebViewBinding";
            case R.layout.fragment_marquee_list:
                return "FragmentMarqueeListBinding";
            case R.layout.home_settings_account_management:
                return "AccountSettingsBinding";
            case R.layout.home_settings_marquee_fragment:
                return "MarqueeSettingsFragmentBinding";
            case R.layout.home_settings_music_management:
                return "MusicManagementBinding";
            case R.layout.home_settings_music_management_add_music_list:
                return "MusicManagementAddMusicListBinding";
            case R.layout.home_settings_music_management_add_music_list_item:
                return "MusicManagementAddMusicItemBinding";
            case R.layout.home_settings_music_management_add_music_scan:
                return "HomeSettingsMusicManagementAddMusicScanBinding";
            case R.layout.home_settings_music_management_watch_music_list:
                return "MusicManagementWatchMusicListBinding";
            case R.layout.home_settings_music_management_watch_music_list_item:
                return "MusicItemBinding";
            case R.layout.home_settings_picture_management:
                return "PictureManagementBinding";
            case R.layout.home_settings_picture_management_export_and_delete:
                return "PictureExportDeleteBinding";
            case R.layout.home_settings_picture_management_local_picture_share:
                return "PictureShareBinding";
            case R.layout.home_settings_picture_management_scan:
                return "PictureScanBinding";
            case R.layout.home_settings_picture_management_share:
                return "PictureContentBinding";
            case R.layout.home_settings_show_picture_detail:
                return "PictureDetailBinding";
            case R.layout.home_status_card_export_picture:
                return "HomeExportPictureCardBinding";
            case R.layout.home_status_card_heart:
                return "HomeHeartCardBinding";
            case R.layout.home_status_card_import_music:
                return "HomeImportMusicCardBinding";
            case R.layout.home_status_card_page:
                return "HomeStatusCardPageBinding";
            case R.layout.home_status_card_picture:
                return "HomePictureCardBinding";
            case R.layout.home_status_card_sleep:
                return "SleepCardBinding";
            case R.layout.home_status_card_sport:
                return "SportCardBinding";
            case R.layout.home_status_card_title:
                return "StatusCardTitleBinding";
            case R.layout.music_management_local_music_add:
                return "MusicAddLocalMusicBinding";
            case R.layout.status_detail_fragment_custom_training_sport:
                return "CustomTrainingSportBinding";
            case R.layout.status_detail_fragment_health_content:
                return "HealthContentBinding";
            case R.layout.status_detail_fragment_health_month_content:
                return "HealthMonthContentBinding";
            case R.layout.status_detail_fragment_health_week_content:
                return "HealthWeekContentBinding";
            case R.layout.status_detail_fragment_health_year_content:
                return "HealthYearContentBinding";
            case R.layout.status_detail_fragment_heart_rate_content:
                return "HeartRateContentBinding";
            case R.layout.status_detail_fragment_heart_rate_month_content:
                return "HeartRateMonthContentBinding";
            case R.layout.status_detail_fragment_heart_rate_week_content:
                return "HeartRateWeekContentBinding";
            case R.layout.status_detail_fragment_heart_rate_year_content:
                return "HeartRateYearContentBinding";
            case R.layout.status_detail_fragment_indoor_running_sport:
                return "IndoorRunningSportFragmentBinding";
            case R.layout.status_detail_fragment_outdoor_running_sport:
                return "OutdoorRunningSportBinding";
            case R.layout.status_detail_fragment_riding_sport:
                return "RidingSportBinding";
            case R.layout.status_detail_fragment_sleep_content:
                return "SleepContentBinding";
            case R.layout.status_detail_fragment_sleep_month_content:
                return "SleepMonthContentBinding";
            case R.layout.status_detail_fragment_sleep_week_content:
                return "SleepWeekContentBinding";
            case R.layout.status_detail_fragment_sport_trace:
                return "SportTraceBinding";
            case R.layout.status_detail_fragment_walking_sport:
                return "WalkingSportFragmentBinding";
            case R.layout.status_detail_layout_card:
                return "DetailCardBinding";
            case R.layout.status_detail_layout_health_sport_item:
                return "HealthSportItemBinding";
            case R.layout.status_detail_layout_health_sport_month_item:
                return "HealthSportMonthItemBinding";
            case R.layout.status_detail_layout_sport_detail_item:
                return "LabelPairBinding";
            case R.layout.status_detail_sleep_layout_card:
                return "DurationCardBinding";
            case R.layout.wechat_login:
                return "WeChatLoginBinding";
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        String name = bindingName(layoutId);
        if (name == null) {
            return null;
        }
        try {
            return (ViewDataBinding) Class.forName(BINDING_PACKAGE + name)
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(bindingComponent, view);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding " + name, e);
        }
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/account_setting_empty_item_0":
                return R.layout.account_setting_empty_item;
            case "layout/account_setting_item_0":
                return R.layout.account_setting_item;
            case "layout/account_social_bind_item_0":
                return R.layout.account_social_bind_item;
            case "layout/activity_account_bind_0":
                return R.layout.activity_account_bind;
            case "layout/activity_bind_third_party_0":
                return R.layout.activity_bind_third_party;
            case "layout/activity_change_password_0":
                return R.layout.activity_change_password;
            case "layout/activity_login_0":
                return R.layout.activity_login;
            case "layout/activity_login_bind_phone_0":
                return R.layout.activity_login_bind_phone;
            case "layout/activity_login_home_0":
                return R.layout.activity_login_home;
            case "layout/activity_register_0":
                return R.layout.activity_register;
            case "layout/activity_retrieve_password_0":
                return R.layout.activity_retrieve_password;
            case "layout/activity_set_new_pass_word_0":
                return R.layout.activity_set_new_pass_word;
            case "layout/activity_web_view_0":
                return R.layout.activity_web_view;
            case "layout/fragment_marquee_list_0":
                return R.layout.fragment_marquee_list;
            case "layout/home_settings_account_management_0":
                return R.layout.home_settings_account_management;
            case "layout/home_settings_marquee_fragment_0":
                return R.layout.home_settings_marquee_fragment;
            case "layout/home_settings_music_management_0":
                return R.layout.home_settings_music_management;
            case "layout/home_settings_music_management_add_music_list_0":
                return R.layout.home_settings_music_management_add_music_list;
            case "layout/home_settings_music_management_add_music_list_item_0":
                return R.layout.home_settings_music_management_add_music_list_item;
            case "layout/home_settings_music_management_add_music_scan_0":
                return R.layout.home_settings_music_management_add_music_scan;
            case "layout/home_settings_music_management_watch_music_list_0":
                return R.layout.home_settings_music_management_watch_music_list;
            case "layout/home_settings_music_management_watch_music_list_item_0":
                return R.layout.home_settings_music_management_watch_music_list_item;
            case "layout/home_settings_picture_management_0":
                return R.layout.home_settings_picture_management;
            case "layout/home_settings_picture_management_export_and_delete_0":
                return R.layout.home_settings_picture_management_export_and_delete;
            case "layout/home_settings_picture_management_local_picture_share_0":
                return R.layout.home_settings_picture_management_local_picture_share;
            case "layout/home_settings_picture_management_scan_0":
                return R.layout.home_settings_picture_management_scan;
            case "layout/home_settings_picture_management_share_0":
                return R.layout.home_settings_picture_management_share;
            case "layout/home_settings_show_picture_detail_0":
                return R.layout.home_settings_show_picture_detail;
            case "layout/home_status_card_export_picture_0":
                return R.layout.home_status_card_export_picture;
            case "layout/home_status_card_heart_0":
                return R.layout.home_status_card_heart;
            case "layout/home_status_card_import_music_0":
                return R.layout.home_status_card_import_music;
            case "layout/home_status_card_page_0":
                return R.layout.home_status_card_page;
            case "layout/home_status_card_picture_0":
                return R.layout.home_status_card_picture;
            case "layout/home_status_card_sleep_0":
                return R.layout.home_status_card_sleep;
            case "layout/home_status_card_sport_0":
                return R.layout.home_status_card_sport;
            case "layout/home_status_card_title_0":
                return R.layout.home_status_card_title;
            case "layout/music_management_local_music_add_0":
                return R.layout.music_management_local_music_add;
            case "layout/status_detail_fragment_custom_training_sport_0":
                return R.layout.status_detail_fragment_custom_training_sport;
            case "layout/status_detail_fragment_health_content_0":
                return R.layout.status_detail_fragment_health_content;
            case "layout/status_detail_fragment_health_month_content_0":
                return R.layout.status_detail_fragment_health_month_content;
            case "layout/status_detail_fragment_health_week_content_0":
                return R.layout.status_detail_fragment_health_week_content;
            case "layout/status_detail_fragment_health_year_content_0":
                return R.layout.status_detail_fragment_health_year_content;
            case "layout/status_detail_fragment_heart_rate_content_0":
                return R.layout.status_detail_fragment_heart_rate_content;
            case "layout/status_detail_fragment_heart_rate_month_content_0":
                return R.layout.status_detail_fragment_heart_rate_month_content;
            case "layout/status_detail_fragment_heart_rate_week_content_0":
                return R.layout.status_detail_fragment_heart_rate_week_content;
            case "layout/status_detail_fragment_heart_rate_year_content_0":
                return R.layout.status_detail_fragment_heart_rate_year_content;
            case "layout/status_detail_fragment_indoor_running_sport_0":
                return R.layout.status_detail_fragment_indoor_running_sport;
            case "layout/status_detail_fragment_outdoor_running_sport_0":
                return R.layout.status_detail_fragment_outdoor_running_sport;
            case "layout/status_detail_fragment_riding_sport_0":
                return R.layout.status_detail_fragment_riding_sport;
            case "layout/status_detail_fragment_sleep_content_0":
                return R.layout.status_detail_fragment_sleep_content;
            case "layout/status_detail_fragment_sleep_month_content_0":
                return R.layout.status_detail_fragment_sleep_month_content;
            case "layout/status_detail_fragment_sleep_week_content_0":
                return R.layout.status_detail_fragment_sleep_week_content;
            case "layout/status_detail_fragment_sport_trace_0":
                return R.layout.status_detail_fragment_sport_trace;
            case "layout/status_detail_fragment_walking_sport_0":
                return R.layout.status_detail_fragment_walking_sport;
            case "layout/status_detail_layout_card_0":
                return R.layout.status_detail_layout_card;
            case "layout/status_detail_layout_health_sport_item_0":
                return R.layout.status_detail_layout_health_sport_item;
            case "layout/status_detail_layout_health_sport_month_item_0":
                return R.layout.status_detail_layout_health_sport_month_item;
            case "layout/status_detail_layout_sport_detail_item_0":
                return R.layout.status_detail_layout_sport_detail_item;
            case "layout/status_detail_sleep_layout_card_0":
                return R.layout.status_detail_sleep_layout_card;
            case "layout/wechat_login_0":
                return R.layout.wechat_login;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "item";
            case 2:
                return "title";
            case 3:
                return "percent";
            case 4:
                return "itemClickListener";
            case 5:
                return "secondText";
            case 6:
                return "data";
            case 7:
                return "accountInfo";
            case 8:
                return "locked";
            case 9:
                return "deleteProgress";
            case 10:
                return "selected";
            case 11:
                return "listener";
            case 12:
                return "exportedCount";
            case 13:
                return "activity";
            case 14:
                return "showFooter";
            case 15:
                return "reachedValue";
            case 16:
                return "targetValue";
            case 17:
                return "hours";
            case 18:
                return "importedCount";
            case 19:
                return "isDeleting";
            case 20:
                return "done";
            case 21:
                return "editing";
            case 23:
                return "isChecked";
            case 24:
                return "importing";
            case 25:
                return "selectAll";
            case 26:
                return "durationLabel";
            case 27:
                return "topValue";
            case 28:
                return "durationValue";
            case 29:
                return "lightValue";
            case 30:
                return "progress";
            case 31:
                return "minutes";
            case 32:
                return "pageState";
            case 33:
                return "musicInfo";
            case 35:
                return "bottomLabel";
            case 36:
                return "bottomValue";
            case 37:
                return "deepValue";
            case 38:
                return "wakingValue";
            case 40:
                return "isEditing";
            case 42:
                return "state";
            case 43:
                return "target";
            case 44:
                return "firstText";
            case 45:
                return "model";
            case 46:
                return "steps";
            case 47:
                return "count";
            case 48:
                return "totalCount";
            case 49:
                return "viewModel";
        }
        return null;
    }
}
