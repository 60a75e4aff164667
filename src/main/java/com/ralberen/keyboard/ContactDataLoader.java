package com.ralberen.keyboard;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.cyralin.llibrary.utils.AppEnv;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's contacts: the names, which the engine learns as words, and for a name the
 * contact's phone numbers, which the keyboard offers after the name is typed.
 */
public class ContactDataLoader {

    private static ContactDataLoader instance;

    private volatile boolean loading;

    public static synchronized ContactDataLoader getInstance() {
        if (instance == null) {
            instance = new ContactDataLoader();
        }
        return instance;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Reads the contact names off the main thread; the listener hears code 0 and the names on the
     * main thread, or code -1 and an empty list when the contacts can't be read.
     */
    public void load(final ContactsLoadListener listener) {
        loading = true;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> names = new ArrayList<String>();
                int code = 0;
                try {
                    names.addAll(readContacts(null).keySet());
                } catch (Exception e) {
                    code = -1;
                    names.clear();
                }
                final int result = code;
                final List<String> loaded = names;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (listener != null) {
                            listener.onContactsLoaded(result, loaded);
                        }
                    }
                });
            }
        }, "contacts-load").start();
    }

    /** The contacts settings screen's load: as {@link #load}. */
    public void loadContacts(ContactLoadCallback callback) {
        load(callback);
    }

    /** The contacts whose name is {@code name}, with their phone numbers; none when unreadable. */
    public List<Contact> query(String name) {
        if (name == null || name.length() == 0) {
            return new ArrayList<Contact>();
        }
        try {
            return new ArrayList<Contact>(readContacts(name).values());
        } catch (Exception e) {
            return new ArrayList<Contact>();
        }
    }

    /** Contacts by display name (all, or those named {@code name}), with their numbers. */
    private Map<String, Contact> readContacts(String name) {
        Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        ContentResolver resolver = AppEnv.getContext().getContentResolver();
        String selection = name == null ? null : ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?";
        String[] args = name == null ? null : new String[] {name};
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL},
                selection, args, null);
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(0);
                if (displayName == null) {
                    continue;
                }
                Contact contact = contacts.get(displayName);
                if (contact == null) {
                    contact = new Contact(displayName);
                    contacts.put(displayName, contact);
                }
                String number = cursor.getString(1);
                if (number != null) {
                    CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                            AppEnv.getContext().getResources(), cursor.getInt(2), cursor.getString(3));
                    contact.fields.add(new Contact.Field(String.valueOf(label), number));
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /** A contact: the name and its numbers, each of which the user may pick for sending. */
    public static class Contact {
        private final String name;
        private final List<Field> fields = new ArrayList<Field>();
        private boolean selected;

        Contact(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getFieldCount() {
            return fields.size();
        }

        public Field getField(int index) {
            return fields.get(index);
        }

        public List<Field> getPhones() {
            return fields;
        }

        public Field getPhone(int index) {
            return fields.get(index);
        }

        /** One number of a contact with its label (mobile, home, ...). */
        public static class Field {
            private final String label;
            private final String value;
            private boolean selected;

            Field(String label, String value) {
                this.label = label;
                this.value = value;
            }

            public String getLabel() {
                return label;
            }

            public String getValue() {
                return value;
            }

            public String getNumber() {
                return value;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
