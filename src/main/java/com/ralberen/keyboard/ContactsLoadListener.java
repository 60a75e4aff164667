package com.ralberen.keyboard;

import java.util.List;

/** Hears the end of a contacts load: code 0 and the names, or another code and no names. */
public interface ContactsLoadListener {
    void onContactsLoaded(int code, List<String> contacts);
}
