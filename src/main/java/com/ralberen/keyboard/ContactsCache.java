package com.ralberen.keyboard;

import java.util.ArrayList;
import java.util.List;

/** The contact names of the last load that the user started, until the contacts are cleared. */
public class ContactsCache {

    private static final List<String> contacts = new ArrayList<String>();

    public static synchronized void setContacts(List<String> names) {
        contacts.clear();
        if (names != null) {
            contacts.addAll(names);
        }
    }

    public static synchronized void clear() {
        contacts.clear();
    }
}
