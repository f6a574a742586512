/*
 * Callback for an item chosen at a position, or a selection cancelled there.
 */
package com.dorrorel.kc.ui.callback;

public interface BehindSelectedListener<T> {
    void onItemSelected(int position, T t);

    void onItemCanceled(int position);
}
