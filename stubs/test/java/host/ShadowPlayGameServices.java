// Engine stand-in for the native methods of com.lanbetix.sdk.PlayGameServices (see Engine).
package host;

import com.lanbetix.sdk.PlayGameServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlayGameServices.class)
public class ShadowPlayGameServices {

    @Implementation
    protected static void OnSignInComplete(boolean success) {
        Engine.record("OnSignInComplete", success);
    }
}
