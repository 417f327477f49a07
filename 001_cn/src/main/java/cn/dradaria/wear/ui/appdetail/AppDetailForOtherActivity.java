/*
 * Shows an app's detail screen. The header views (icon, two text lines, size, star rating and
 * install button) are filled by showItemAction when the AppDetailPresenter reports an
 * AppDetailSource. The body is an AppDetailIntroFragment built from the same intent extras.
 * onCreate binds the views, tags the install button with the inherited hook, then creates and
 * attaches the presenter.
 */
package cn.dradaria.wear.ui.appdetail;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppDetailSource;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.AppDetailPresenter;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;
import cn.dradaria.wear.viewinterface.ItemActionView;

public class AppDetailForOtherActivity extends BaseFragmentActivity<AppDetailPresenter> implements ItemActionView {

    private HorizontalProgressInstallButton installButton;

    private ImageView appIcon;

    private TextView nameText;

    private TextView downloadNumText;

    private TextView sizeText;

    private RatingBar ratingBar;

    @Override
    public void showItemAction(AppDetailSource appDetail) {
        // A failure while building the install presenter is only logged, so the icon, texts and
        // rating below are still filled.
        try {
            installButton.setInstallPresenter(new InstallButtonPresenter(appDetail.getAppInfo()));
        } catch (Exception e) {
            NeoStoreLog.warn(e.getMessage());
        }
        // appIcon
        ImageLoaderManager.getInstance().displayImage(appDetail.getIconUrl(), appIcon,
                CommonUtils.getDefaultImageOptions((Context) this));
        //appName
        nameText.setText(appDetail.getAppDescription());
        downloadNumText.setText(appDetail.getAppSummary());
        sizeText.setText(appDetail.getFormattedSize());
        //ratingbar
        ratingBar.setRating(appDetail.getStarRating());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail_other);

        installButton = (HorizontalProgressInstallButton) findViewById(R.id.btn_install);

        // The hook field comes from the base class; when none was supplied one is created here,
        // and in both cases the APP_DETAIL name is appended to its path before the install button
        // receives it.
        if (hook == null) {
            hook = new Hook(ExhibitionType.APP_DETAIL.name());
        }
        hook.setPath(hook.getPath() + ExhibitionType.APP_DETAIL.name());
        installButton.setHook(hook);

        appIcon = (ImageView) findViewById(R.id.iv_app_detail_icon);
        nameText = (TextView) findViewById(R.id.tv_app_detail_name);
        downloadNumText = (TextView) findViewById(R.id.tv_app_detail_down_num);
        sizeText = (TextView) findViewById(R.id.tv_app_detail_size);
        ratingBar = (RatingBar) findViewById(R.id.ratting_app_detail_star);

        // Created only after every view field is bound, since showItemAction writes to those
        // fields.
        presenter = new AppDetailPresenter(this, getIntent().getExtras());
        presenter.onAttach();

        AppDetailIntroFragment fragment = AppDetailIntroFragment.newInstance(getIntent().getExtras());

        // On a restore the fragment manager brings back the earlier fragment, so adding it again
        // would stack a second copy into content_id.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_id, fragment).commitAllowingStateLoss();
        }

    }
}
