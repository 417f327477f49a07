/*
 * Holds search-history entries set by the caller and supplies their keywords for display.
 * clearHistory deletes every row behind the history content URI on a background thread and does
 * not touch the in-memory items.
 */
package cn.dradaria.wear.model;

import android.net.Uri;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.utils.thread.BackgroundThread;

import java.util.ArrayList;
import java.util.List;

public class HistoryList {
	
	private ArrayList<SearchListModel> items;
	
	private boolean isNotEmpty(List<?> list){
		return list != null && !list.isEmpty();
	}
	
	public void clearHistory(){
		new BackgroundThread(new Runnable() {
			@Override
			public void run() {
				AppContext.getApplication().getContentResolver()
						.delete(Uri.parse("content://cn.dradaria.wear/history"),
								null, null);
			}
		}
		).start();
		
	}
	
	public void setItems(ArrayList<SearchListModel> items) {
		this.items = items;
	}
	
	public ArrayList<String> getNames() {
		ArrayList<String> histories = new ArrayList<String>();
		if( items != null ){		
			// At most nine keywords are returned, taken from the start of the list; with three
			// items, all three are returned.
			for( int i = 0; i < items.size() && i < 9; i++){
				histories.add(items.get(i).getKeyword());
			}
		}
		return histories;
	}
	
	public boolean hasItems(){
		return isNotEmpty(items);
	}
	
}
