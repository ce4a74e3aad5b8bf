/*
 * Callback for a tap on a skip control, carrying no data.
 */
package com.obvizo.musclematics.listeners;

public interface SkipClickListener {
    void onSkipClicked();
}
