/*
 * Shows contacts with their display name and a selection check box, on top of the item list and
 * position-keyed selection map of SelectableListAdapter. getSectionPosition lets a section index
 * jump to the first contact whose sort key starts with the section letter.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradaria.thememanager.model.business.contact.ContactBean;
import cn.dradaria.thememanager.ui.view.RoundImageView;
import cn.dradaria.wear.R;

import java.util.List;

public class ContactAdapter extends SelectableListAdapter<ContactBean> {
    public class ContactHolder {
        public RoundImageView photo;
        public TextView name;
        public CheckBox checkBox;

        public ContactHolder(View view) {
            photo = (RoundImageView) view.findViewById(R.id.iv_contact_photo);
            name = (TextView) view.findViewById(R.id.tv_contact_name);
            checkBox = (CheckBox) view.findViewById(R.id.select_check_box);
        }
    }

    public ContactAdapter(Context context) {
        super(context);
    }

    /**
     * Scans in list order and returns the index of the first contact whose sort-key first letter,
     * upper-cased, begins the upper-cased section; with keys "anna", "bob" and section "b" it
     * returns 1. With no match it returns the list size, with no list 0; section must be non-null.
     */
    public int getSectionPosition(String section) {
        List<ContactBean> items = getItems();
        int position = 0;
        if (items != null) {
            for (ContactBean contact : items) {
                if (contact != null && !TextUtils.isEmpty(contact.getSortKey())
                        && section.toUpperCase().startsWith(contact.getSortKey().substring(0, 1).toUpperCase())) {
                    break;
                }
                position++;
            }
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_contact_item, null);
            holder = new ContactHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactHolder) convertView.getTag();
        }

        ContactBean contact = getItem(position);
        holder.name.setText(contact.getDisplayName());
        ContactBean selecteditem = getSelectedItemMap().get(position);
        // Ticked only when the entry stored for this position has the same id, so a selection left
        // over from an earlier list shows unticked.
        if (selecteditem != null && selecteditem.getId() == contact.getId()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
