/*
 * Starts the process and the activity once and checks what a start leaves in place. The process
 * start shows a toast and sets the Firebase context. The activity start brings up the content
 * layout, a connected billing client, an available key store, a push token, immersive full-screen
 * flags and the Facebook callback. The only engine call a start makes is cacheClasses.
 */
package com.bellarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginManager;
import com.google.firebase.FirebaseApp;
import com.lavishdistractions.virtuallawnbowlslite.R;

import host.Engine;
import host.HostStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStarts() {
        HostStart.newProcess();
        // The toast and the Firebase context come from the process start, before any activity
        // exists.
        assertEquals("LDX", ShadowToast.getTextOfLatestToast());
        assertNotNull(FirebaseApp.getApplicationContext());

        LDXNativeActivity activity = HostStart.start();

        assertEquals(Arrays.asList("cacheClasses"), Engine.names());
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.id.activity_main, content.getId());
        Object billing = ReflectionHelpers.getField(activity, "m_inAppBilling");
        assertTrue((Boolean) ReflectionHelpers.getField(billing, "connected"));
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "keyStoreAvailable"));
        assertTrue(activity.getFirebaseDeviceToken().length() > 0);
        // Only the three immersive bits are compared, so any other visibility bits may also be
        // set.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);

        // The Facebook callback is registered: a login result reaches the engine through it.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(false, true), Engine.calls("LoginCallback").get(0));
    }
}
