/*
 * Forwards a named callback to a SyncCallback: handle passes the stored SyncManager and the id it
 * receives to the listener, so setListener must run before handle.
 */
package cn.dradaria.fitapp.utils;

import cn.dradaria.fitapp.sync.NamedCallback;
import cn.dradaria.fitapp.sync.SyncManager;

public class SyncTaskForwarder extends NamedCallback {
	
	private SyncManager job;
	private SyncCallback listener;
	
	public SyncTaskForwarder(SyncManager job, String id) {
		super(id);
		this.job = job;
	}
	
	public void setListener(SyncCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void handle(String id) {
		listener.onSyncResult(job, id);
	}
	
}
