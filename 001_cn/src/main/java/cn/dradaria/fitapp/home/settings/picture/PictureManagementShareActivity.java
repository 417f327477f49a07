/*
 * Hosts the local-picture share fragment inside a data-bound layout and passes the Back key to a
 * refresh callback. initView asks for missing permissions on API 23 and above, binds the layout,
 * and gets the view model, reusing the one kept by a tagged holder fragment when there is one. It
 * then shows the share fragment with the intent's extras and observes the share-callback event. A
 * non-null event stores a Refreshable and null clears it; while one is stored, Back calls refresh
 * instead of leaving. onNewIntent sends the new extras to the same fragment.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.databinding.PictureContentBinding;
import cn.dradaria.fitapp.home.settings.Refreshable;
import cn.dradaria.fitapp.utils.FragmentUtils;
import cn.dradaria.fitapp.utils.PermissionChecker;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.ViewModelHolder;

public class PictureManagementShareActivity extends AppBaseActivity {
    private final String logTag = "PictureManagementShareActivity";
    /**
     * 图片和视频的数据绑定类
     */
    private PictureContentBinding binding;
    /**
     * 图片管理视图模型
     */
    private PictureManagementViewModel viewModel;
    /**
     * 可以刷新的类
     */
    private Refreshable shareCallback;

    /**
     * 分享callback
     * @param context 上下文
     * @param viewModel 图片管理视图模型
     */
    private void observeShareCallback(Context context, PictureManagementViewModel viewModel) {
        // Observed with this activity as owner, so the callback is updated only while the activity
        // is active.
        viewModel.getShareCallbackLiveData().observe(this, shareCallback -> {
            if (shareCallback != null) {
                //设置分享callback
                setShareCallback(shareCallback);
            } else {
                //没有的话清除分享callback
                clearShareCallback();
            }
        });
    }

    private void showShareFragment(Intent intent) {

        // The fragment already in fragment_content is reused and a new one is created only when
        // the container is empty; the cast assumes that container holds only this fragment type.
        PictureManagementLocalPictureShareFragment shareFragment = (PictureManagementLocalPictureShareFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (shareFragment == null) {
            shareFragment = PictureManagementLocalPictureShareFragment.newInstance();
        }
        // With a null intent the fragment is given null arguments.
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        FragmentUtils.replaceFragmentWithArguments(
                getSupportFragmentManager(), shareFragment,
                bundle, R.id.fragment_content);
    }

    /**
     * 获取或创建图片管理视图模型
     */
    @SuppressWarnings("unchecked")
    private PictureManagementViewModel obtainViewModel() {
        // A holder found under the tag with a model is reused; otherwise a new model is created
        // and a holder is added under the same tag, so later calls find it.
        ViewModelHolder<PictureManagementViewModel> holder =
                (ViewModelHolder<PictureManagementViewModel>) getSupportFragmentManager()
                        .findFragmentByTag("PICTURE_MANAGEMENT_VIEWMODEL_TAG");
        PictureManagementViewModel viewModel1;
        if (holder != null && holder.getModel() != null) {
            viewModel1 = holder.getModel();
        } else {
            viewModel1 = ViewModelFactory.getViewModel(this
                    , PictureManagementViewModel.class);
            ViewModelHolder<PictureManagementViewModel> viewModelViewModelHolder =
                    ViewModelHolder.newInstance(viewModel1);
            FragmentUtils.addFragment(getSupportFragmentManager(), viewModelViewModelHolder, "PICTURE_MANAGEMENT_VIEWMODEL_TAG");
        }
        return viewModel1;
    }

    public void clearShareCallback() {
        shareCallback = null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The flag is written as true only on the first run; later runs find it already set.
        if (!PreferenceUtils.getBoolean("nubia_is_show_share_guide", false)) {
            PreferenceUtils.putBoolean("nubia_is_show_share_guide", true);
        }
    }

    public void setShareCallback(Refreshable shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Runtime permissions exist only from API 23, so the check is skipped on older versions;
        // the request uses code 200.
        if (Build.VERSION.SDK_INT >= 23) {
            //检查权限
            PermissionChecker mPermissionChecker = new PermissionChecker(this);
            //如果丢失检查权限
            if (mPermissionChecker.hasMissingPermission()) {
                //请求权限
                requestPermissions(PermissionChecker.permissions, 200);
            }
        }
        //绑定图片和内容视频布局
        binding = DataBindingUtil.setContentView(this, R.layout.home_settings_picture_management_share);
        //得到视图模型
        viewModel = obtainViewModel();
        binding.setViewModel(viewModel);
        //展示共享
        showShareFragment(getIntent());
        //观察共享事件
        observeShareCallback(getApplicationContext(), viewModel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default Back handling for this press, so
        // the screen stays open and the callback refreshes.
        if (keyCode == KeyEvent.KEYCODE_BACK && shareCallback != null) {
            shareCallback.refresh();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showShareFragment(intent);
    }
}
