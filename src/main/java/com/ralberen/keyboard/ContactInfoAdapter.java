package com.ralberen.keyboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the contact dialog: each matching contact, then its numbers. Each row has a check
 * box; what is ticked is what the service inserts (it reads the contacts' and numbers' selected
 * flags).
 */
public class ContactInfoAdapter extends BaseAdapter {

    /** A row is a contact (field null) or one of its numbers. */
    private static class Row {
        final ContactDataLoader.Contact contact;
        final ContactDataLoader.Contact.Field field;

        Row(ContactDataLoader.Contact contact, ContactDataLoader.Contact.Field field) {
            this.contact = contact;
            this.field = field;
        }
    }

    private final List<Row> rows = new ArrayList<Row>();

    public ContactInfoAdapter(List<ContactDataLoader.Contact> contacts) {
        for (ContactDataLoader.Contact contact : contacts) {
            rows.add(new Row(contact, null));
            for (int i = 0; i < contact.getFieldCount(); i++) {
                rows.add(new Row(contact, contact.getField(i)));
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        Row row = rows.get(position);
        return row.field != null ? row.field : row.contact;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(parent.getContext());
        final Row row = rows.get(position);
        box.setOnCheckedChangeListener(null);
        if (row.field == null) {
            box.setText(row.contact.getName());
            box.setChecked(row.contact.isSelected());
        } else {
            box.setText(row.field.getLabel() + ":" + row.field.getValue());
            box.setChecked(row.field.isSelected());
        }
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (row.field == null) {
                    row.contact.setSelected(isChecked);
                } else {
                    row.field.setSelected(isChecked);
                    // A ticked number brings its contact in.
                    if (isChecked && !row.contact.isSelected()) {
                        row.contact.setSelected(true);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return box;
    }
}
