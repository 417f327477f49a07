package cn.dradaria.fitapp.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import cn.dradaria.fitapp.R;

/**
 * Asks the user to join the network that the watch wants: Connect stores the typed password in
 * the config and reports success, the negative button reports failure, and backing out reports a
 * cancel. A network without security asks for no password.
 */
public class WifiConnectDialog extends AlertDialog {

    public interface ConnectListener {
        void onSuccess(WifiConnectDialog dialog);

        void onFailure(WifiConnectDialog dialog);

        void onCancel(WifiConnectDialog dialog);
    }

    /**
     * Holds the config being edited; the password field writes into it on Connect.
     */
    public class Holder {
        private final WifiConfig config;
        private final EditText passwordView;

        Holder(WifiConfig config, EditText passwordView) {
            this.config = config;
            this.passwordView = passwordView;
        }

        public WifiConfig getConfig() {
            if (passwordView != null) {
                config.password = passwordView.getText().toString();
            }
            return config;
        }
    }

    private final boolean reenter;
    private final Holder holder;

    public WifiConnectDialog(Context context, ConnectListener listener, WifiConfig config, boolean reenter) {
        super(context);
        this.reenter = reenter;
        EditText passwordView = null;
        if (config.security != 0) {
            passwordView = new EditText(context);
            passwordView.setHint(R.string.wifi_password);
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setView(passwordView);
        }
        holder = new Holder(config, passwordView);
        setTitle(config.ssid);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.wifi_connect),
                (d, which) -> listener.onSuccess(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (d, which) -> listener.onFailure(this));
        setOnCancelListener(d -> listener.onCancel(this));
    }

    public boolean isReenter() {
        return reenter;
    }

    public Holder getHolder() {
        return holder;
    }
}
