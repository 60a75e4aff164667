package com.ralberen.keyboard;

/** Hears the end of a contacts load that the user started (the contacts settings screen). */
public interface ContactLoadCallback extends ContactsLoadListener {
}
