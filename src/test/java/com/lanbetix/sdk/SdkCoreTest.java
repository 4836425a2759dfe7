/*
 * Robolectric tests of the SDK's Core device and project facts, FileSystem asset reads and Logging
 * verbosity, each run against a new host process and a freshly started activity.
 */
package com.lanbetix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import host.HostStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

/** com.lanbetix.sdk Core, FileSystem and Logging. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    private Activity activity;

    @Before
    public void start() {
        HostStart.newProcess();
        activity = HostStart.start();
    }

    @Test
    public void coreFacts() {
        // Core.init must run first, since it sets s_sdkInstance, which the next lines read.
        Core.init(activity);
        assertSame(activity, Core.s_sdkInstance.activity);
        assertEquals(activity.getPackageName(), Core.s_sdkInstance.packageName);
        assertEquals("ldx-project", Core.s_sdkInstance.getProjectID());
        assertEquals("1.0", Core.GetBuildVersion(activity));
        assertEquals(Build.VERSION.RELEASE, Core.GetOSVersion());
        // The language comes back as a three-letter code under this host's default locale.
        assertEquals("eng", Core.GetLanguageISO());
        // Compared with the raw offset, which leaves daylight saving out.
        assertEquals(TimeZone.getDefault().getRawOffset(), Core.GetUTCOffset());
        // Two calls must give different ids.
        assertNotEquals(Core.GenerateUUID(), Core.GenerateUUID());
        // Under this host there is no advertising id, and an empty string comes back rather than
        // null.
        assertEquals("", Core.GetAdvertisingID());
    }

    @Test
    public void assets() {
        assertTrue(FileSystem.FileInAssets(activity, "levels/one.txt"));
        assertArrayEquals("level one".getBytes(), FileSystem.ReadAssetsFile(activity, "levels/one.txt"));
        assertFalse(FileSystem.FileInAssets(activity, "levels/none.txt"));
        // A missing asset gives false and null rather than an exception.
        assertNull(FileSystem.ReadAssetsFile(activity, "levels/none.txt"));
    }

    @Test
    public void verbosity() {
        Logging.SetVerbosity(1);
        Logging.logVerbose("on");
        Logging.SetVerbosity(2);
        Logging.logVerbose("verbose");
        Logging.SetVerbosity(0);
        Logging.logVerbose("off");
        // If "off" were logged it would come after "verbose", so the call at verbosity 0 logs
        // nothing and exactly one entry comes before "verbose".
        assertEquals(2, ShadowLog.getLogsForTag("GWSDK").size());
        assertEquals("verbose", ShadowLog.getLogsForTag("GWSDK").get(1).msg);
    }
}
