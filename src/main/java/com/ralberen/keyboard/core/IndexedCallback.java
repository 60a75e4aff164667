package com.ralberen.keyboard.core;

/**
 * Hears a tap or a long press on an item together with its position.
 */
public interface IndexedCallback<T> {
    void onSuccess(T item, int position);

    void onLongClick(T item, int position);
}
