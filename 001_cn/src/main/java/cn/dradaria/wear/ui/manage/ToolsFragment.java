/*
 * Inflates a panel with two rows, install scan and safe scan, and forwards clicks on them to a
 * ScanEntryPresenter, which opens the matching screen from the host activity. The presenter is
 * created and attached in createContent, so clicks work only once the view has been built; clicks
 * on any other view are ignored.
 */
package cn.dradaria.wear.ui.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.presenter.manage.ScanEntryPresenter;

public class ToolsFragment extends BaseFragment<ScanEntryPresenter> implements View.OnClickListener {

	private RelativeLayout scanInstallLayout;
	private RelativeLayout safeScanLayout;

	@Override
	public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tools, container, false);
		scanInstallLayout = (RelativeLayout) view.findViewById(R.id.scan_install);
		safeScanLayout = (RelativeLayout) view.findViewById(R.id.safe_scan);
		scanInstallLayout.setOnClickListener(this);
		safeScanLayout.setOnClickListener(this);
		presenter = new ScanEntryPresenter();
		presenter.onAttach();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.scan_install) {
        	presenter.openInstallScan(getActivity());
        	return;
        }
        if (id == R.id.safe_scan) {
        	presenter.openSafeScan(getActivity());
        	return;
        }
	}
}
