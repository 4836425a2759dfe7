// Stand-in for the Firebase app: initializeApp binds Firebase to the application.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static Context applicationContext;

    /**
     * Returns nothing, unlike Firebase, which returns the FirebaseApp.
     */
    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The initialised application, or null before initializeApp. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
