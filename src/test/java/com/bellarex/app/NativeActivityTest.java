/*
 * Checks LDXNativeActivity's platform-facing helpers: device facts, opening a browser, alert and
 * text-input dialogs, the web view popup, the back key, key store encryption and the routing of
 * activity results. Each test starts a new process and activity, and reads engine-bound callbacks
 * back from Engine's record of calls by name. In showDialog's names list as these tests use it, a
 * cancelable dialog gets its first name as the negative button. A single further name becomes the
 * positive button, and several become list items. In a non-cancelable dialog, every name is an
 * item.
 */
package com.bellarex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import host.Engine;
import host.HostStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityTest {

    private LDXNativeActivity activity;

    @Before
    public void start() {
        HostStart.newProcess();
        activity = HostStart.start();
    }

    private AlertDialog dialog(String title, String message, boolean cancelable, String... names) {
        // Every dialog here uses id 7, which each dialogAction call echoes as its first argument.
        // The varargs names become the Vector that showDialog takes.
        activity.showDialog(7, title, message, new Vector<String>(Arrays.asList(names)), cancelable);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // A button's report reaches the engine only after the main looper runs its queued work, so
        // it is idled before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Object> lastCall(String name) {
        // Returns the arguments of the most recent call of that name, and throws if there was
        // none.
        List<List<Object>> calls = Engine.calls(name);
        return calls.get(calls.size() - 1);
    }

    @Test
    public void deviceFacts() {
        // The DPI must match the activity's own display metrics, not a fixed value.
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, LDXNativeActivity.GetDeviceDPI());
        assertEquals(Build.MODEL, LDXNativeActivity.GetDeviceModel());
        assertEquals(35, LDXNativeActivity.GetOSBuildVersion());
        assertEquals("1.0.1", LDXNativeActivity.GetAppVersionDesc());
    }

    @Test
    public void openUrlInBrowser() {
        // OpenURLInBrowser is static and the intent is started from the application, not an
        // activity, so it must carry FLAG_ACTIVITY_NEW_TASK.
        LDXApplication.OpenURLInBrowser("https://example.com/page");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dialogWithTwoButtons() {
        AlertDialog dialog = dialog("Title", "Message", true, "No", "Yes");
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Title", shown.getTitle());
        assertEquals("Message", shown.getMessage());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Positive reports -1 and negative reports -2, the values of
        // DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        assertEquals(Arrays.asList(7, -1), lastCall("dialogAction"));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(7, -2), lastCall("dialogAction"));
    }

    @Test
    public void dialogListModes() {
        // With three names on a cancelable dialog, Cancel becomes the negative button and A and B
        // become the items. The message, not the title, is shown as the dialog's title.
        AlertDialog dialog = dialog("Title", "Pick one", true, "Cancel", "A", "B");
        assertEquals("Pick one", shadowOf(dialog).getTitle());
        assertArrayEquals(new CharSequence[] {"A", "B"}, shadowOf(dialog).getItems());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        shadowOf(dialog).clickOnItem(1);
        // Clicking item index 1 (B) reports 2: items count from 1 here, because the first name
        // went to the button.
        assertEquals(Arrays.asList(7, 2), lastCall("dialogAction"));

        // Not cancelable: every name is an item, item k reports k, and the back key leaves it open.
        dialog = dialog("Title", "Pick", false, "A", "B");
        assertArrayEquals(new CharSequence[] {"A", "B"}, shadowOf(dialog).getItems());
        back(dialog);
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Arrays.asList(7, 1), lastCall("dialogAction"));

        // The back key reports -2 once, on its ACTION_UP.
        dialog = dialog("Title", "Message", true, "No", "Yes");
        // The count is taken first, so the check proves exactly one report across both key events
        // and onBackPressed.
        int before = Engine.calls("dialogAction").size();
        back(dialog);
        assertEquals(before + 1, Engine.calls("dialogAction").size());
        assertEquals(Arrays.asList(7, -2), lastCall("dialogAction"));
        assertFalse(dialog.isShowing());
    }

    /** The back key: its events reach the dialog's key listener, then the dialog handles back. */
    private static void back(AlertDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // onBackPressed then closes a cancelable dialog. A non-cancelable one stays open, as
        // dialogListModes checks.
        dialog.onBackPressed();
    }

    @Test
    public void textInputDialog() {
        // The last argument caps the text length: setting abc and appending defgh leaves abcde.
        activity.showTextInputDialog(3, "Name", "Initial text", 5);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText text = (EditText) shadowOf(dialog).getView();
        assertEquals("Initial text", text.getText().toString());
        text.setText("abc");
        text.append("defgh");
        assertEquals("abcde", text.getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Positive reports the id, true and the text. Negative reports false with the text as it
        // stands, here the untouched initial x.
        assertEquals(Arrays.asList(3, true, "abcde"), lastCall("textInputDialogAction"));

        activity.showTextInputDialog(4, "Name", "x", 5);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(4, false, "x"), lastCall("textInputDialogAction"));
    }

    @Test
    public void webViewPopup() {
        activity.showWebView("https://example.com/a");
        PopupWindow first = activity.popupWindow;
        assertTrue(first.isShowing());
        // The web view is the first child of the popup's LinearLayout content.
        WebView webView = (WebView) ((LinearLayout) first.getContentView()).getChildAt(0);
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());

        // Showing a second URL dismisses the first popup and stores a new one in popupWindow.
        activity.showWebView("https://example.com/b");
        assertFalse(first.isShowing());
        assertNotSame(first, activity.popupWindow);

        // While it is open, showDialog shows nothing.
        ShadowAlertDialog.reset();
        activity.showDialog(1, "T", "M", new Vector<String>(Arrays.asList("No", "Yes")), true);
        assertNull(ShadowAlertDialog.getLatestDialog());

        // The back key closes it without telling the engine.
        PopupWindow second = activity.popupWindow;
        // Besides dismissing the popup, the press also sets popupWindow back to null.
        activity.onBackPressed();
        assertFalse(second.isShowing());
        assertNull(activity.popupWindow);
        assertEquals(Collections.emptyList(), Engine.calls("backButtonPressed"));
    }

    @Test
    public void backKeyAsksTheEngine() {
        // With no popup, the press goes to backButtonPressed. The activity finishes only when
        // Engine.backButtonExits is set, so the engine's answer decides.
        activity.onBackPressed();
        assertEquals(1, Engine.calls("backButtonPressed").size());
        assertFalse(activity.isFinishing());

        Engine.backButtonExits = true;
        activity.onBackPressed();
        assertEquals(2, Engine.calls("backButtonPressed").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void encryptionRoundTrip() throws Exception {
        // One hundred bytes of 42 encrypt to a 128-byte blob, and a second encryption is made
        // before either blob is decrypted.
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 42);
        byte[] first = activity.encryptData("bag", data);
        assertEquals(128, first.length);
        byte[] second = activity.encryptData("bag", data);
        // The key is made once: the first blob still decrypts after the second encryption.
        assertArrayEquals(data, activity.decryptData("bag", first));
        assertArrayEquals(data, activity.decryptData("bag", second));
        // AndroidKeyStore is loaded with null because that store takes no input stream. A single
        // alias shows the second encryption added no key.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        assertEquals(Collections.singletonList("bag"), Collections.list(keyStore.aliases()));

        // decryptData returns null for an unknown alias, a blob with one flipped bit and a 5-byte
        // input, rather than throwing.
        assertNull(activity.decryptData("other bag", first));
        first[50] ^= 1;
        assertNull(activity.decryptData("bag", first));
        assertNull(activity.decryptData("bag", new byte[5]));
    }

    @Test
    public void activityResultsReachFacebookThenPlayGames() {
        LDXNativeActivity.InitialisePlayGameServices();
        Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "p1");

        // A result with request code 2 is not taken as a sign-in, so no account is stored.
        activity.onActivityResult(2, Activity.RESULT_OK, account);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        // Request code 1 is routed to Play Games sign-in, which stores account p1.
        activity.onActivityResult(1, Activity.RESULT_OK, account);
        assertEquals("p1", GoogleSignIn.getLastSignedInAccount(activity).getId());

        // LoginManager.REQUEST_CODE goes to Facebook, which reports a cancelled result as false,
        // true.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(false, true), lastCall("LoginCallback"));
    }
}
