/*
 * Makes Observable.setChanged public so code outside subclasses can flag a change.
 */
package cn.dradaria.wear.model;

import java.util.Observable;

public class ObservableModel extends Observable {
	@Override
	public void setChanged() {
		super.setChanged();
	}
}
