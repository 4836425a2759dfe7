// Stand-in for the host's android.app.NativeActivity: its onCreate would load the engine's code
// through the class loader, which this host has not, so it goes straight to Activity.onCreate.
// Like a device, it provides the AndroidKeyStore before any app code runs.
package host;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.security.Security;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject
    private NativeActivity realActivity;

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        // Unlike the platform NativeActivity, this never takes the window surface or input queue,
        // so no native-side callbacks follow.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }
}
