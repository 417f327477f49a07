/*
 * Lists the user's social accounts with their binding state and opens BindThirdPartyActivity for a
 * tapped one. Launch extras must carry a non-empty binding password, otherwise the activity
 * finishes at once; the password is forwarded to each bind screen. ThirdBindListViewModel owns the
 * account list and is given the AccountSocialBindAdapter, while this activity turns the view
 * model's LiveData into a progress dialog and toasts. When the bind screen returns with its change
 * flag set to true, the list is loaded again.
 */
package cn.dradaria.fitapp.home.settings.bind;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;
import cn.dradaria.fitapp.commonui.app.ProgressDialog;
import cn.dradaria.fitapp.databinding.AccountBindFragmentBinding;
import cn.dradaria.fitapp.home.settings.register.AccountSocialBindAdapter;
import cn.dradaria.fitapp.home.settings.viewmodel.ThirdBindListViewModel;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.LogUtils;

public class ThirdBindListActivity extends AppBaseActivity implements
        AccountSocialBindAdapter.OnItemClickListener {

    private static final String TAG = "ThirdBindListActivity";

    /**
     * Created in initRecyclerView and handed to the view model through setAdapter.
     */
    private AccountSocialBindAdapter adapter;
    private ProgressDialog loadingDialog;
    private Context context;
    /**
     * Non-empty once initView passes its checks. It is sent to BindThirdPartyActivity, which
     * finishes at once without it.
     */
    private String bindPassword;

    private ThirdBindListViewModel viewModel;
    private AccountBindFragmentBinding binding;

    @Override
    protected void initData(Bundle bundle) {

    }

    private void observeLoading() {

        // true shows the dialog and false hides it; updates arrive only while this activity is
        // started.
        viewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                handleLoading(aBoolean);
            }

            private void handleLoading(Boolean isLoading) {
                if (isLoading) {
                    showLoading(getString(R.string.nubia_loading_connect_to_the_server));
                } else {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Request code 1001 lets onActivityResult recognize this return and read its change flag.
     */
    private void goToBindThirdParty(AccountSocialData accountSocialItem) {
        Intent intent = new Intent(this, BindThirdPartyActivity.class);
        intent.putExtra("ACCOUNTSOCIAL_ITEM_KEY", accountSocialItem);
        intent.putExtra("OPEN_ACCOUNT_BINDING_PASSWORD",
                bindPassword);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_account_bind);
        viewModel = ViewModelFactory
                .getViewModel(this, ThirdBindListViewModel.class);
        binding.setViewModel(viewModel);
        context = this;

        // Observers are registered before the extras check, so they are attached even when the
        // activity finishes right away.
        observeResult();
        observeLoading();
        // Without extras, or with an empty password, the activity finishes with no result set,
        // before the action bar and list are built.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        bindPassword = bundle.getString("OPEN_ACCOUNT_BINDING_PASSWORD");
        if (TextUtils.isEmpty(bindPassword)) {
            finish();
            return;
        }
        initActionBar();
        initRecyclerView();

    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }


    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.Theme_Nubia_Dialog);
        }

        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void observeResult() {
        viewModel.getResultLiveData().observe(this, new Observer<SparseArray<Object>>() {
            @Override
            public void onChanged(SparseArray<Object> event) {
                handleResult(event);
            }

            // Example: {1: "Unbound"} shows the toast "Unbound". An empty array leaves -1, and
            // nothing is shown.
            private void handleResult(SparseArray<Object> event) {
                int evenType = -1;
                Object data = "";
                // the last entry of the event array decides the type
                for (int i = 0; i < event.size(); i++) {
                    evenType = event.keyAt(i);
                    data = event.get(evenType);
                }
                LogUtils.debug(TAG, " getThirdBindEventLiveData type : " + evenType);
                switch (evenType) {
                    case 1:
                        if (data instanceof String) {
                            ToastUtils.show(context, (String) data);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * The adapter must be handed to the view model before loadAccountBindList runs the first load.
     * This activity receives the row clicks.
     */
    private void initRecyclerView() {
        adapter = new AccountSocialBindAdapter(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        viewModel.setAdapter(adapter);
        viewModel.loadAccountBindList();
    }

    /**
     * Unlike the bind screen, tapping the back text here only finishes, without setting a result.
     */
    private void initActionBar() {
        if (binding.actionBar == null) {
            return;
        }

        TextView notiTextView = (TextView) binding.actionBar.findViewById(R.id.tv_back);

        if (notiTextView != null) {
            notiTextView.setText(R.string.nubia_login_account_bind);
            notiTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the bind screen reports true under BIND_ACCOUNT_STATUS_CHANGE_CODE.
        // Missing data, missing extras or false keep the current list, and Bundle.getBoolean
        // returns false when the key is absent.
        if (requestCode == 1001) {
            if (data == null) {
                return;
            }
            if (data.getExtras() == null) {
                return;
            }
            boolean isChange = data.getExtras().getBoolean("BIND_ACCOUNT_STATUS_CHANGE_CODE");
            LogUtils.error(TAG, "onActivityResult isChange : " + isChange);
            if (isChange) {
                viewModel.loadAccountBindList();
            }
        }
    }

    /**
     * Dismisses the dialog so it does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    /**
     * The row's adapter position is used as an index into viewModel.accountBinds, so the adapter's
     * order must match that list. A type 2 account opens only when isWeChatInstalled is true;
     * otherwise a toast is shown and nothing opens.
     */
    @Override
    public void onItemClick(View itemView) {
        LogUtils.error(TAG, "onItemClick");
        int pos = binding.recyclerView.getChildAdapterPosition(itemView);
        AccountSocialData accountSocialData = viewModel.accountBinds.get(pos);
        if (accountSocialData.getAccount_type() == 2
                && !viewModel.isWeChatInstalled()) {
            ToastUtils.show(context, R.string.nubia_third_bind_tip_wechat_not_install);
            return;
        }
        goToBindThirdParty(accountSocialData);
    }

}
