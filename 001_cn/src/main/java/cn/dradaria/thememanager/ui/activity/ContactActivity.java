/*
 * Lets the user pick contacts and assigns one ringtone, either an online resource or a local ring,
 * to each of them. start packs the ring and its statistics data into the intent; onCreate reads
 * them back, opens an action mode that serves as the screen's top bar, builds the list and loads
 * contacts once read access to contacts is granted. ContactPresenter feeds results through
 * showData and the ListStatusView methods. Taps toggle selections in the adapter, and the OK
 * button applies the ring to each selected contact, reports the apply and closes the screen.
 */
package cn.dradaria.thememanager.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.view.ActionMode;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.business.contact.ContactBean;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;
import cn.dradaria.thememanager.presenter.ContactPresenter;
import cn.dradaria.thememanager.ui.adapter.ContactAdapter;
import cn.dradaria.thememanager.ui.view.AZSlideBar;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ActionModeCallback;
import cn.dradaria.thememanager.ui.viewinterface.ListStatusView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.RingtoneUtil;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.util.List;
import java.util.Map;

public class ContactActivity extends BaseFragmentActivity<ContactPresenter>
        implements View.OnClickListener, AZSlideBar.OnLetterChangeListener,
        ActionModeCallback.ActionModeHandler, ListStatusView {
    /**
     * Request code that ties the permission result back to the contacts request made in onCreate.
     */
    private static final int REQUEST_CODE_CONTACTS = 1;
    private TextView selectLabel;
    private TextView selectButton;
    private EmptyErrorView errorView;
    private ListView listView;
    private Button okButton;
    private AZSlideBar slideBar;
    private ContactAdapter adapter;

    /**
     * When both rings are set, the online ring is the one applied and reported.
     */
    private ResourceItem onlineRing;
    private LocalRing localRing;
    private StatisticsExtraData statisticsData;

    /**
     * Either ring may be null; statistics data comes from the online ring if present, else from
     * the local ring, and is left out when both are null, so onCreate then reads null statistics.
     */
    public static void start(Context context, ResourceItem ringtone, LocalRing localRing) {
        Intent intent = new Intent(context, ContactActivity.class);
        intent.putExtra("onlineRing", ringtone);
        intent.putExtra("localRing", localRing);
        if (ringtone != null) {
            intent.putExtra("statisticsExtraData", new StatisticsExtraData(
                    ringtone.getResInfoBean(),
                    ringtone.getResSetInfoBean(),
                    ringtone.getResWhereBean()));
        } else if (localRing != null) {
            intent.putExtra("statisticsExtraData", new StatisticsExtraData(
                    localRing.getResInfoBean(),
                    localRing.getResSetInfoBean(),
                    localRing.getResWhereBean()));
        }
        context.startActivity(intent);
    }

    /**
     * The action mode carries the screen's top bar, so closing it also closes the activity.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        finish();
    }

    /**
     * Jumps the list to the adapter's first position for the letter chosen on the slide bar.
     */
    @Override
    public void scrollToLetter(String letter) {
        int position = adapter.getSectionPosition(letter);
        listView.setSelection(position);
    }

    @Override
    public void showData(List<ContactBean> contactList) {
        adapter.setItems(contactList);
    }

    @Override
    public boolean onPrepare(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * Replaces the action mode's title with a custom view holding the label and the select-all
     * toggle; selectButton is assigned only here, and both the item click handler and onClick read
     * it.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LayoutInflater inflater = (LayoutInflater)getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionmod_customlayout,
                null);
        selectLabel = (TextView)v.findViewById(R.id.selecttxt);
        selectButton = (TextView) v.findViewById(R.id.select);
        selectButton.setOnClickListener(this);
        selectLabel.setText(R.string.select_contact);
        mode.setCustomView(v);
        return true;
    }

    /**
     * Empty result with its own message and no error image; the list, slide bar and OK button are
     * hidden together in each non-content state.
     */
    @Override
    public void showNoResult() {
        listView.setVisibility(View.GONE);
        slideBar.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        errorView.setVisibility(View.VISIBLE);
        errorView.setState(3);
        errorView.setErrorText(R.string.no_contact_data);
        errorView.setNoErrorImg(true);
    }

    @Override
    public void showLoading() {
        listView.setVisibility(View.GONE);
        slideBar.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        errorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        listView.setVisibility(View.VISIBLE);
        slideBar.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);

        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        slideBar.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        errorView.setVisibility(View.VISIBLE);
        errorView.setState(2);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            ArrayMap<Integer, ContactBean> selectedItemsPositions = adapter.getSelectedItemMap();
            // The map is walked by index and each value is a selected contact whose id gets the
            // ring. The online ring is set by its resource number, the local ring by file path
            // with a flag that is true when its ring type equals 1.
            for (int i=0; i<selectedItemsPositions.size(); i++) {
                int key = selectedItemsPositions.keyAt(i);
                ContactBean contactBean = selectedItemsPositions.get(key);
                if (onlineRing != null) {
                    RingtoneUtil.setContactRingWithRingNo(this, contactBean.getId(),
                            onlineRing.getResNo(), false);
                } else if (localRing != null) {
                    RingtoneUtil.setContactRingByPath(this, contactBean.getId(),
                            localRing.getRingPath(), localRing.getRingType() == 1);
                }
            }
            // Shown once, after every selected contact has been processed.
            ToastUtils.showToast(R.string.set_contact_ring_success);

            // The statistics map gets a resApplyTo entry of contact and is reported only when
            // statistics came with the intent and a ring is present.
            if (statisticsData != null) {
                Map<String, Object> params = statisticsData.toMap();
                params.put("resApplyTo", "contact");
                if (onlineRing != null || localRing != null) {
                    BigDataReporter.reportResApplySuccess(params);
                }
            }

            finish();
        } else if (id == R.id.select) {
            // After the adapter's selectAll, the toggle label shows unselect-all if every item is
            // now selected and select-all otherwise, and OK is enabled only for a non-empty
            // selection; the item click handler keeps the same two in step after each toggle.
            adapter.selectAll();
            selectButton.setText(adapter.isAllSelected() ? R.string.unselect_all
                    : R.string.select_all);
            okButton.setEnabled(!adapter.isSelectionEmpty());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // The callback forwards its action mode events to this activity as the handler.
        startSupportActionMode(new ActionModeCallback(this));
        
        onlineRing = (ResourceItem) getIntent().getSerializableExtra("onlineRing");
        localRing = (LocalRing) getIntent().getSerializableExtra("localRing");
        // Read as a Parcelable, matching how start stores StatisticsExtraData; it is null when
        // start had no ring.
        statisticsData = getIntent().getParcelableExtra("statisticsExtraData");

        presenter = new ContactPresenter(this);
        presenter.register();

        listView = (ListView) findViewById(R.id.lv_contact);
        errorView = (EmptyErrorView) findViewById(R.id.empty_error_view);
        slideBar = (AZSlideBar) findViewById(R.id.az_slide_bar);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        slideBar.setOnLetterChangeListener(this);

        adapter = new ContactAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection(position);
                selectButton.setText(adapter.isAllSelected() ? R.string.unselect_all
                        : R.string.select_all);
                okButton.setEnabled(!adapter.isSelectionEmpty());
            }
        });

        // Contacts load at once when read access is already granted; otherwise loading waits for
        // the permission result.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            presenter.loadContacts();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CONTACTS: {
                // An empty result array, as when the request is interrupted, counts as a denial
                // and closes the screen just like a refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.loadContacts();
                } else {
                    finish();
                }
                return;
            }
        }
    }
}
