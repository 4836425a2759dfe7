// Engine stand-in for the native methods of LDXFirebaseMessagingService (see Engine).
package host;

import com.bellarex.app.LDXFirebaseMessagingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(LDXFirebaseMessagingService.class)
public class ShadowLDXFirebaseMessagingService extends ShadowService {

    @Implementation
    protected static void NotificationRecievedInAppCallback(String jsonMessage) {
        Engine.record("NotificationRecievedInAppCallback", jsonMessage);
    }
}
