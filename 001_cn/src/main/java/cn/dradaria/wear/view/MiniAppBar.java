package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;

/**
 * The bar of a gift or campaign page with the app it belongs to: its icon, its name and its
 * install button, which installs with the hook given by setHook.
 */
public class MiniAppBar extends LinearLayout {
    private final ImageView icon;
    private final TextView name;
    private final InstallButton installButton;
    private final InstallItemCache presenterFactory = new InstallItemCache();

    public MiniAppBar(Context context) {
        this(context, null);
    }

    public MiniAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        addView(icon);
        name = new TextView(context);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        installButton = new InstallButton(context);
        addView(installButton);
    }

    public void setHook(Hook hook) {
        installButton.setHook(hook);
    }

    /** Shows app; activityId and type name the gift or campaign page that shows it. */
    public void bind(AppInfoBean app, int activityId, int type, boolean campaign) {
        name.setText(app.getName());
        ImageLoaderManager.getInstance().displayImage(app.getIconUrl(), icon,
                CommonUtils.getDefaultImageOptions(getContext()));
        installButton.setInstallPresenter(presenterFactory.getItem(app));
    }
}
