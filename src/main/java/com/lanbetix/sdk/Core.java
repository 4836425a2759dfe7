/*
 * Binds the SDK to one activity through init, which stores the instance in the static
 * s_sdkInstance, and offers static helpers that report a random UUID, app version, language, OS
 * release and UTC offset. It also manages the InAppBilling lifecycle. deinitInAppBilling moves the
 * current billing object into expiredInAppBilling until its disconnect callback removes it.
 * initInAppBilling can wait for that list to empty before it creates a fresh object.
 */
package com.lanbetix.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Core
{
    static String advertisingId = "";
    public static Core s_sdkInstance = null;
    public static String TAG = "Core";
    /**
     * When true, a repeat initInAppBilling blocks until every expired billing object has reported
     * its disconnect; when false it goes ahead at once.
     */
    public static boolean waitOnExpired = true;
    public String packageName = null;
    public Activity activity = null;
    private PlayGameServices m_playGameServices = null;
    public InAppBilling m_inAppBilling = null;
    /**
     * Stays null until the first initInAppBilling; billing objects sit here between
     * deinitInAppBilling and their disconnect callback.
     */
    public ArrayList<InAppBilling> expiredInAppBilling = null;

    /**
     * Core
     *
     * @param currentActivity the activity the SDK is bound to
     */
    public Core(Activity currentActivity)
    {
        Logging.logDebugWithTag(TAG, "Initialising Java SDK class...");

        activity = currentActivity;
        packageName = activity.getPackageName();

        m_playGameServices = new PlayGameServices(currentActivity);
    }

    /**
     * GenerateUUID
     *
     * @return String - UUID
     */
    static String GenerateUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Gets the stored advertising ID.
     */
    static synchronized String GetAdvertisingID()
    {
        return advertisingId;
    }

    /**
     * getBuildVersion
     *
     * @param activity Activity
     * @return String - version name of the app
     */
    static String GetBuildVersion(Activity activity)
    {
        try {
            PackageManager manager = activity.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup of the app's own package is caught here, so this exception never reaches
            // callers.
            return "0.0.0";
        }
    }

    static String GetLanguageISO()
    {
        // Gives the three-letter ISO 639-2 code, e.g. "eng" for English, not the two-letter form.
        return Locale.getDefault().getISO3Language();
    }

    /**
     * getOSVersion
     *
     * @return String - version of OS
     */
    static String GetOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return long - raw UTC offset of the default time zone in milliseconds.
     */
    static long GetUTCOffset()
    {
        Calendar local = new GregorianCalendar();
        TimeZone tz = local.getTimeZone();
        // getRawOffset ignores daylight saving, so a zone at UTC+1 reports 3600000 even in summer
        // time.
        long offsetMS = tz.getRawOffset();
        return offsetMS;
    }

    static native void JInit(String projectID, String packageName, Activity currentActivity, int swapInterval);

    /**
     * getManifestProjectID
     *
     * @return String - ID of the project.
     */
    private static native String getManifestProjectID();

    public static void init(Activity activity)
    {
        // Replaces any earlier instance; the new one starts with no billing object.
        Core.s_sdkInstance = new Core(activity);
    }

    public String getProjectID()
    {
        return getManifestProjectID();
    }

    public void deinitInAppBilling()
    {
        Logging.logDebugWithTag(TAG, "Deinitialising InAppBilling...");
        // Does nothing if billing was never initialised or has already been deinitialised.
        if (m_inAppBilling != null)
        {
            final InAppBilling inAppBilling = m_inAppBilling;
            // The list exists here because initInAppBilling creates it before it first sets
            // m_inAppBilling.
            expiredInAppBilling.add(inAppBilling);
            m_inAppBilling.disconnect(new Runnable()
            {
                public void run()
                {
                    Logging.logDebugWithTag(TAG, "Clearing reference to InAppBilling object: " + String.valueOf(inAppBilling));
                    // Removing the entry is what lets the wait loop in initInAppBilling finish.
                    expiredInAppBilling.remove(inAppBilling);
                    Logging.logDebugWithTag(TAG, "Expired InAppBilling list size: " + expiredInAppBilling.size());
                }
            });
            // Cleared at once, so a later init builds a fresh object even while this disconnect is
            // still pending.
            m_inAppBilling = null;
        }
    }

    public void initInAppBilling(Activity activity)
    {
        Logging.logDebugWithTag(TAG, "Initialising InAppBilling...");
        if (expiredInAppBilling == null)
        {
            // First call: nothing can have expired yet, so there is no wait.
            expiredInAppBilling = new ArrayList<InAppBilling>();
        }
        else if (waitOnExpired)
        {
            Logging.logDebugWithTag(TAG, "Postponing initialising InAppBilling [TODO: Needs revisiting]");
            // Wait until every expired billing object has finished disconnecting
            while (expiredInAppBilling.size() > 0)
            {
                try
                {
                    // sleep(0) only yields; the calling thread keeps spinning until every
                    // disconnect callback has emptied the list.
                    Thread.sleep(0);
                }
                catch (InterruptedException e)
                {
                }
            }
            Logging.logDebugWithTag(TAG, "Unblocked initialising InAppBilling");
        }

        // Keeps the existing object if init is called twice without a deinit in between.
        if (m_inAppBilling == null)
        {
            m_inAppBilling = new InAppBilling(activity);
        }
    }
}
