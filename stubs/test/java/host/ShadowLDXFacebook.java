// Engine stand-in for the native methods of LDXFacebook (see Engine).
package host;

import com.bellarex.app.LDXFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LDXFacebook.class)
public class ShadowLDXFacebook {

    @Implementation
    protected static void LoginCallback(boolean success, boolean canceled) {
        Engine.record("LoginCallback", success, canceled);
    }
}
