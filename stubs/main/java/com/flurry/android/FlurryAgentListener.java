// Stand-in for the Flurry session listener: onSessionStarted runs on session start.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
