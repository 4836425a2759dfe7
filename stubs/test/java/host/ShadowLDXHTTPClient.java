// Engine stand-in for the native methods of LDXHTTPClient (see Engine).
package host;

import com.bellarex.app.LDXHTTPClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LDXHTTPClient.class)
public class ShadowLDXHTTPClient {

    @Implementation
    protected static void HttpCallback(long callback, byte[] bytes, String value, int responseCode) {
        Engine.record("HttpCallback", callback, bytes, value, responseCode);
    }
}
