/*
 * List adapter whose rows come from an ItemSource, with a set of selected items and an editable
 * flag kept alongside. getCount and getItem delegate to the source and return zero and null while
 * no source is set. getView returns null, so subclasses must supply the row views.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.ui.adapter2.ItemSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SetBackedAdapter extends CallbackAdapter {

  protected ItemSource dataSource;
  protected boolean editable;
  protected LayoutInflater inflater;
  /**
   * Collections.synchronizedSet makes single add, remove and clear calls thread-safe. Iterating
   * the set returned by getSelectedItems still needs a lock on that set.
   */
  protected Set<Object> selectedItems =
      Collections.synchronizedSet(new HashSet<Object>());
  protected Context context;

  public SetBackedAdapter(Context context) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
  }

  public int getHeaderCount() {
    return 0;
  }

  public Set<Object> getSelectedItems() {
    return selectedItems;
  }

  /**
   * Refreshes attached views at once, so callers need no separate notify after swapping the
   * source.
   */
  public void setDataSource(ItemSource dataSource) {
    this.dataSource = dataSource;
    this.notifyDataSetChanged();
  }

  public void addSelected(Object item) {
    selectedItems.add(item);
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public boolean isItemSelectable(int position) {
    return false;
  }

  public void clearSelected() {
    selectedItems.clear();
  }

  public ItemSource getDataSource() {
    return dataSource;
  }

  public void removeSelected(Object item) {
    selectedItems.remove(item);
  }

  @Override
  public int getCount() {
    return dataSource != null ? dataSource.getCount() : 0;
  }

  @Override
  public Object getItem(int position) {
    return dataSource != null ? dataSource.getItem(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return null;
  }
}
