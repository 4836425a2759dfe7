// Engine stand-in for the native methods of com.lanbetix.sdk.Core (see Engine).
package host;

import com.lanbetix.sdk.Core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Core.class)
public class ShadowCore {

    @Implementation
    protected static String getManifestProjectID() {
        Engine.record("getManifestProjectID");
        return Engine.manifestProjectId;
    }
}
