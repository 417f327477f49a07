/*
 * Fills one row for a linked social account from an AccountSocialData: a platform logo, a platform
 * title and a bound or unbound status text. setAccountInfo, or setVariable with BR.accountInfo,
 * stores the data, sets dirty bit 0x1 and requests a rebind. executeBindings snapshots and clears
 * the flags under the lock. When the data bit or the full-rebind bit is set, it picks Weibo or
 * WeChat resources from the account type and the status text from the bind status, then writes all
 * three views.
 */
package cn.dradaria.fitapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.model.AccountSocialData;

public class ThirdPartyBindItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the jump image is located by view id; slots 1 to 3 are filled from tags in the
        // layout, which is why those views have their tags cleared in the constructor.
        sViewsWithIds.put(R.id.account_bind_jump_img, 4);
    }

    private final RelativeLayout rootLayout;

    public final ImageView jumpImage;

    public final ImageView bindLogo;

    public final TextView statusText;

    public final TextView titleText;

    private AccountSocialData accountInfo;

    /**
     * Bit 0x1 marks accountInfo as changed and bit 0x2 is the full-rebind bit set by
     * invalidateAll; executeBindings tests the pair through mask 0x3.
     */
    private long mDirtyFlags = -1L;

    public ThirdPartyBindItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.jumpImage = (ImageView) bindings[4];
        this.bindLogo = (ImageView) bindings[1];
        this.bindLogo.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.statusText = (TextView) bindings[3];
        this.statusText.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    /**
     * Stores the row data, marks bit 0x1 and asks for a rebind, so the views update on the next
     * binding pass rather than immediately.
     */
    public void setAccountInfo(AccountSocialData AccountInfo) {
        this.accountInfo = AccountInfo;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable accountInfoBoolIsPlatNameWBDrawableAccountWeiboBindLogoDrawableAccountWechatBindLogo = null;
        String accountInfoBoolIsPlatNameWBStringThirdPartyWbStringThirdPartyWx = null;
        AccountSocialData accountInfo = this.accountInfo;
        String accountInfoBindingTipStringBinded = null;
        // Runs when either the data or a full rebind is pending; otherwise the three derived
        // values stay null and none of the views is touched.
        if ((dirtyFlags & 0x3L) != 0) {
            int accountInfoAccountType = 0;
            int accountInfoBindStatus = 0;
            // A null accountInfo leaves both codes at 0, so the row shows the WeChat title and
            // logo with the unbound text.
            if ((accountInfo) != (null)) {
                accountInfoAccountType = accountInfo.getAccount_type();
                accountInfoBindStatus = accountInfo.getBind_status();
            }
            // Account type 1 is Weibo, any other type is shown as WeChat
            boolean accountInfoPlatNameWB = accountInfoAccountType == 1;
            // Only status 1 counts as bound: status 1 selects R.string.binded, while 0, 2 or any
            // other value selects R.string.unbinded.
            boolean accountInfoBinding = accountInfoBindStatus == 1;
            if ((dirtyFlags & 0x3L) != 0) {
                if (accountInfoPlatNameWB) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (accountInfoBinding) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if (accountInfoPlatNameWB) {
                accountInfoBoolIsPlatNameWBStringThirdPartyWbStringThirdPartyWx = titleText.getResources().getString(R.string.thirdparty_wb);
            }
            else {
                accountInfoBoolIsPlatNameWBStringThirdPartyWbStringThirdPartyWx = titleText.getResources().getString(R.string.thirdparty_wx);
            }
            if (accountInfoPlatNameWB) {
                accountInfoBoolIsPlatNameWBDrawableAccountWeiboBindLogoDrawableAccountWechatBindLogo = getDrawableFromResource(bindLogo, R.drawable.account_weibo_bind_logo);
            }
            else {
                accountInfoBoolIsPlatNameWBDrawableAccountWeiboBindLogoDrawableAccountWechatBindLogo = getDrawableFromResource(bindLogo, R.drawable.account_weixin_bind_logo);
            }
            if (accountInfoBinding) {
                accountInfoBindingTipStringBinded = statusText.getResources().getString(R.string.binded);
            }
            else {
                accountInfoBindingTipStringBinded = statusText.getResources().getString(R.string.unbinded);
            }
        }
        // The logo, title and status text are written together under the same mask, so they always
        // reflect one snapshot of accountInfo.
        if ((dirtyFlags & 0x3L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.bindLogo, accountInfoBoolIsPlatNameWBDrawableAccountWeiboBindLogoDrawableAccountWechatBindLogo);
            TextViewBindingAdapter.setText(this.titleText, accountInfoBoolIsPlatNameWBStringThirdPartyWbStringThirdPartyWx);
            TextViewBindingAdapter.setText(this.statusText, accountInfoBindingTipStringBinded);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false so the caller can tell the variable was not consumed
        // by this binding.
        if (cn.dradaria.fitapp.BR.accountInfo == variableId) {
            setAccountInfo((AccountSocialData) variable);
            return true;
        }
        return false;
    }
}
