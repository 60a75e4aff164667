package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 合集回调: told when the user's collections change.
 * </Pre>
 */
public interface CollectionCallback {
    /** Items were removed or changed: show the list (or the empty view) anew. */
    void updateView();

    /** A new collection was made; by default the view is shown anew. */
    default void onCollectionCreated() {
        updateView();
    }
}
