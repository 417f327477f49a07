/*
 * Appointment button that shows an AppointStatus supplied by an AppointListTracker and forwards
 * taps back to it. The view registers itself with the tracker as its detail view whenever a
 * tracker is set or the view enters a window, and calls onDetach when it leaves. The tracker then
 * drives it through the DetailPageView callbacks. A status changes the label, colour, background
 * and whether taps are accepted; the other callbacks open a confirmation dialog or a login dialog.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.R;
import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.presenter.AppointStatus;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.viewinterface.DetailPageView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class AppointButton extends RelativeLayout implements DetailPageView {

    /**
     * Context from the constructor, reused for inflation, resources and dialogs.
     */
    private Context context;
    private AppointListTracker presenter;
    protected View rootView;
    protected TextView statusText;
    private LinearLayout rootLayout;

    public AppointButton(Context context) {
        super(context);
        init(context);
    }

    public AppointButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppointButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Registers this view before calling onAttach, so the tracker already has a view to update
     * when it starts. Does nothing until a tracker is set.
     */
    private void attachPresenter(){
        if(presenter != null){
            presenter.setDetailView(this);
            presenter.onAttach();
        }
    }
    @Override
    public void showPageLoading() {
        // Shows a centred, cancelable dialog with the same margin on all four sides and an
        // agreement checkbox.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ns_default_center_margin);

        final View view = LayoutInflater.from(context).inflate(R.layout.appoint_dialog,null);
        final CheckBox agreement = (CheckBox) view.findViewById(R.id.agreement_checked);

        final DialogPlus dialogPlus = DialogPlus.newDialog(context)
            .setContentHolder(new ViewHolder(view))
            .setGravity(android.view.Gravity.CENTER)
            .setMargin(padding, padding, padding, padding)
            .setCancelable(true)
            .setContentBackgroundResource(android.R.color.transparent)
            .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    int id = view.getId();
                    // Only the footer close button reacts. The success toast shows whether or not
                    // the box is ticked, but only a ticked box stores false for the "appoint"
                    // notification flag.
                    if (id == R.id.footer_close_button) {
                        if(agreement.isChecked()){
                            PreferenceUtils.putNotificationFlag(context,"appoint",false);
                        }
                        ToastUtils.showToast(R.string.appoint_success,Toast.LENGTH_SHORT);
                        dialog.dismiss();
                    }
                }
            })
            .create();
        dialogPlus.show();
    }

    protected void init(Context context) {
        this.context = context;
        // Inflates with attachToRoot true, so the layout's views become children of this button
        // and are looked up through rootView.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_appoint_button, this, true);
        statusText = (TextView) rootView.findViewById(R.id.tv_appoint);
        rootLayout = (LinearLayout)rootView.findViewById(R.id.layout_root);
        // Taps go to the tracker only when one is set. setOnClickListener also makes the view
        // clickable until showPageDetail changes that.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter!=null){
                    presenter.onClick();
                }
            }
        });

    }

    @Override
    public void showPageDetail(AppointStatus status) {
        // Each handled status sets the text, its colour and the inner layout's background. APPOINT
        // is the only one that leaves the button clickable, so taps in the other two states never
        // reach the tracker. Any other status leaves the view as it was.
        switch (status){
            case FINISHED:
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.activity_status_end);
                statusText.setTextColor(getResources().getColor(R.color.color_293156_30));
                rootLayout.setBackgroundResource(R.drawable.btn_w);
                setClickable(false);
                break;
            case APPOINT:
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.appoint);
                statusText.setTextColor(getResources().getColor(R.color.color_button_appoint));
                rootLayout.setBackgroundResource(R.drawable.ns_button_appoint);
                setClickable(true);
                break;
            case APPOINTED:
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.appointed);
                statusText.setTextColor(getResources().getColor(R.color.color_button_appointed));
                rootLayout.setBackgroundResource(R.drawable.ns_button_appointed);
                setClickable(false);
                break;
            default:
                break;
        }

    }

    @Override
    public void showPageTitle(String url) {
        // Shows the login dialog for the given URL.
        CommonUtils.showLoginDialog(context,url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPresenter();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow so the tracker stops using this view once it leaves the
        // window.
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    public void setPresenter(AppointListTracker presenter) {
        // The previous tracker is detached first. The new one is attached at once, even before the
        // view is in a window, and again by onAttachedToWindow once it is.
        if (this.presenter != null) {
            this.presenter.onDetach();
        }
        this.presenter = presenter;
        attachPresenter();
    }
}
