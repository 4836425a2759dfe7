// Stand-in for the Play services availability check: this host always has the services (0).
package availability;

import android.content.Context;

public class AvailabilityChecker {

    private static final AvailabilityChecker INSTANCE = new AvailabilityChecker();

    public static AvailabilityChecker getInstance() {
        return INSTANCE;
    }

    public int checkAvailability(Context context) {
        return 0;
    }
}
