// Stand-in for the native engine, the LDX libraries that call the Java layer through JNI. The
// Shadow* classes beside it take the place of each native method that Java calls: they record
// every call with its arguments, and answer the engine's queries from the settings below, which
// a test may change. Calls come from any thread.
package host;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {

    /** backButtonExits. */
    public static volatile boolean backButtonExits = false;
    /** getIAPVerificationURL: a URL on this machine. */
    public static volatile String iapVerificationUrl = "http://127.0.0.1:8765/";
    /** getAutoReceiptVerification. */
    public static volatile boolean autoReceiptVerification = true;
    /** getManifestProjectID. */
    public static volatile String manifestProjectId = "ldx-project";

    private static final List<Object[]> calls = new ArrayList<Object[]>();

    /** Records a call: its name, then its arguments. */
    public static synchronized void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        Engine.class.notifyAll();
    }

    /** The arguments of every call of that name, in order. */
    public static synchronized List<List<Object>> calls(String name) {
        List<List<Object>> found = new ArrayList<List<Object>>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(Arrays.asList(call).subList(1, call.length));
            }
        }
        return found;
    }

    /** The names of every call, in order. */
    public static synchronized List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Object[] call : calls) {
            names.add((String) call[0]);
        }
        return names;
    }

    /**
     * Waits up to ten seconds for the count-th call of that name and returns its arguments. On the
     * main thread it runs the main looper meanwhile, so that posted work goes on.
     */
    public static List<Object> await(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowLooper.idleMainLooper();
            }
            synchronized (Engine.class) {
                List<List<Object>> found = calls(name);
                if (found.size() >= count) {
                    return found.get(count - 1);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("The engine was not called: " + name + " x" + count + "; calls: " + names());
                }
                Engine.class.wait(Math.min(left, 20));
            }
        }
    }

    /** Forgets the calls and restores the settings. */
    public static synchronized void reset() {
        calls.clear();
        backButtonExits = false;
        iapVerificationUrl = "http://127.0.0.1:8765/";
        autoReceiptVerification = true;
        manifestProjectId = "ldx-project";
    }
}
