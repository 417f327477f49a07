/*
 * Keeps a model object in a fragment whose onCreate sets retain-instance, so the same fragment,
 * and with it the model, survives activity recreation such as rotation while it stays attached.
 * newInstance builds one of these fragments and stores the model in it.
 */
package cn.dradaria.fitapp.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ViewModelHolder <VM> extends Fragment {

	private VM model;

	public ViewModelHolder() {
		super();
	}

	public static <M> ViewModelHolder newInstance(M model){
		ViewModelHolder viewModelHolder = new ViewModelHolder();
		viewModelHolder.setModel(model);
		return viewModelHolder;
	}

	public VM getModel(){
		return model;
	}

	public void setModel(VM model) {
		this.model = model;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
}
