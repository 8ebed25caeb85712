/*
 * Stand-in for the Spotlight library's listener (no registry serves it).
 */
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
