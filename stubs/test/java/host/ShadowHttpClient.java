// Engine stand-in for the native methods of HttpClient (see Engine).
package host;

import com.lanbetix.sdk.HttpClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HttpClient.class)
public class ShadowHttpClient {

    @Implementation
    protected static void HttpCallback(long callback, byte[] bytes, String value, int responseCode) {
        Engine.record("HttpCallback", callback, bytes, value, responseCode);
    }
}
