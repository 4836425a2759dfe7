// Stand-in for the Firebase initialisation: it binds Firebase to the application.
package firebase;

import android.content.Context;

public final class FirebaseInitializer {

    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The initialised application, or null before initialize. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
