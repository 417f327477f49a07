/*
 * Lets debug settings be viewed and changed: it loads a SupportConfig from DebugModePrefs once,
 * shows it in four switches and three choice rows, and writes the whole config back after every
 * single change. Switch flags are stored as 1 for on and 0 for off, and any other stored value
 * shows as off. The generation is stored one-based while the lottery and ad choices are stored as
 * zero-based list indexes, so each row maps between stored value and array index differently.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.business.debug.DebugModePrefs;
import cn.dradaria.thememanager.model.business.debug.SupportConfig;
import cn.dradaria.thememanager.ui.view.NubiaSwitch;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.wear.R;

public class DebugModeActivity extends BaseFragmentActivity
        implements View.OnClickListener, NubiaSwitch.OnChangedListener {

    private NubiaSwitch supportPaySwitch;
    private NubiaSwitch supportFontSwitch;
    private NubiaSwitch nativeRingSwitch;
    private NubiaSwitch aodSwitch;

    private RelativeLayout generationLayout;
    private TextView generationText;

    private RelativeLayout lotteryLayout;
    private TextView lotteryText;

    private RelativeLayout adLayout;
    private TextView adText;

    private String[] generationItems;
    private String[] lotteryItems;
    private String[] adItems;

    /**
     * Single config object shared by all handlers; each change edits it and saves it whole, so
     * values set earlier in the session are saved again too.
     */
    private SupportConfig debugConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_mode);

        supportPaySwitch = (NubiaSwitch) findViewById(R.id.ns_support_pay);
        supportFontSwitch = (NubiaSwitch) findViewById(R.id.ns_support_font);
        nativeRingSwitch = (NubiaSwitch) findViewById(R.id.ns_support_native_ring);
        aodSwitch = (NubiaSwitch) findViewById(R.id.ns_support_aod);

        generationLayout = (RelativeLayout) findViewById(R.id.rl_generation);
        lotteryLayout = (RelativeLayout) findViewById(R.id.rl_support_lottery);
        adLayout = (RelativeLayout) findViewById(R.id.rl_support_ad);

        generationText = (TextView) findViewById(R.id.tv_generation);
        lotteryText = (TextView) findViewById(R.id.tv_support_lottery);
        adText = (TextView) findViewById(R.id.tv_support_ad);

        // The item arrays serve both as the choice lists in the dialogs and as the lookup for the
        // current labels.
        generationItems = getResources().getStringArray(R.array.debug_mode_generation_items);
        lotteryItems = getResources().getStringArray(R.array.debug_mode_support_lottery_items);
        adItems = getResources().getStringArray(R.array.debug_mode_support_ad_items);

        debugConfig = DebugModePrefs.getInstance().load();

        supportPaySwitch.setChecked(debugConfig.getSupportPay() == 1);
        supportFontSwitch.setChecked(debugConfig.getSupportFont() == 1);
        nativeRingSwitch.setChecked(debugConfig.getSupportNativeRing() == 1);
        aodSwitch.setChecked(debugConfig.getSupportAod() == 1);

        // Generation is one-based: a stored 2 shows generationItems[1]. Lottery and ad values
        // index their arrays directly, so a stored 0 shows the first item.
        generationText.setText(generationItems[debugConfig.getGeneration() - 1]);
        lotteryText.setText(lotteryItems[debugConfig.getSupportLottery()]);
        adText.setText(adItems[debugConfig.getSupportAd()]);

        // Listeners are attached after the initial setChecked calls, so loading the stored state
        // does not trigger a save.
        supportPaySwitch.setOnChangedListener(this);
        supportFontSwitch.setOnChangedListener(this);
        nativeRingSwitch.setOnChangedListener(this);
        aodSwitch.setOnChangedListener(this);

        generationLayout.setOnClickListener(this);
        lotteryLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
    }

    @Override
    public void onSwitchChanged(NubiaSwitch view, boolean state) {
        // The switch is matched by equals against the four fields; an unmatched switch changes
        // nothing, but the config is still saved.
        if (view.equals(supportPaySwitch)) {
            debugConfig.setSupportPay(state ? 1 : 0);
        } else if (view.equals(supportFontSwitch)) {
            debugConfig.setSupportFont(state ? 1 : 0);
        } else if (view.equals(nativeRingSwitch)) {
            debugConfig.setSupportNativeRing(state ? 1 : 0);
        } else if (view.equals(aodSwitch)) {
            debugConfig.setSupportAod(state ? 1 : 0);
        }

        // Saves on every toggle, so no separate save step is needed when leaving the screen.
        DebugModePrefs.getInstance().save(debugConfig);
    }

    @Override
    public void onClick(View view) {
        // Each row opens an item dialog with a cancel button and no cancel action; picking item i
        // updates the label and the config and saves right away.
        switch (view.getId()) {
            case R.id.rl_generation:
                DialogUtil.showItemsDialog(this, generationItems, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        generationText.setText(generationItems[i]);
                        // Stored as i + 1 to keep the one-based form read back in onCreate:
                        // picking the third item stores 3.
                        debugConfig.setGeneration(i + 1);
                        DebugModePrefs.getInstance().save(debugConfig);
                    }
                }, R.string.cancel, null);
                break;
            case R.id.rl_support_lottery:
                DialogUtil.showItemsDialog(this, lotteryItems, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        lotteryText.setText(lotteryItems[i]);
                        // Lottery and ad keep the picked index unchanged.
                        debugConfig.setSupportLottery(i);
                        DebugModePrefs.getInstance().save(debugConfig);
                    }
                }, R.string.cancel, null);
                break;
            case R.id.rl_support_ad:
                DialogUtil.showItemsDialog(this, adItems, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        adText.setText(adItems[i]);
                        debugConfig.setSupportAd(i);
                        DebugModePrefs.getInstance().save(debugConfig);
                    }
                }, R.string.cancel, null);
                break;
            default:
                break;
        }
    }
}
