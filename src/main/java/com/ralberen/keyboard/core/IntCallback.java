/*
 * Callback interface that receives a single int value through onValue.
 */
package com.ralberen.keyboard.core;

public interface IntCallback {
        void onValue(int value);

}
