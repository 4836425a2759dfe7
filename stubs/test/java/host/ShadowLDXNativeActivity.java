// Engine stand-in for the native methods of LDXNativeActivity (see Engine).
package host;

import com.bellarex.app.LDXNativeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LDXNativeActivity.class)
public class ShadowLDXNativeActivity extends ShadowNativeActivity {

    @Implementation
    protected static void cacheClasses() {
        Engine.record("cacheClasses");
    }

    @Implementation
    protected static void backButtonPressed() {
        Engine.record("backButtonPressed");
    }

    @Implementation
    protected static boolean backButtonExits() {
        Engine.record("backButtonExits");
        return Engine.backButtonExits;
    }

    @Implementation
    protected static void dialogAction(int dialogId, int selectedButtonIndex) {
        Engine.record("dialogAction", dialogId, selectedButtonIndex);
    }

    @Implementation
    protected static void textInputDialogAction(int dialogId, boolean selectedOK, String inputText) {
        Engine.record("textInputDialogAction", dialogId, selectedOK, inputText);
    }
}
