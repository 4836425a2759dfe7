/*
 * Keeps the running Application as a static singleton, so static entry points such as starting
 * Flurry or opening a browser can reach a Context without being handed one. onCreate must run
 * first: it stores the instance, shows the app's label as a short toast and initialises Firebase.
 */
package com.bellarex.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;

public class LDXApplication extends Application {

    /**
     * Set only in onCreate, so static callers that run before it get null.
     */
    private static LDXApplication instance = null;

    public static LDXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Log.d("LDX", "LDXApplication onCreate");
        Log.i("LDX", "Device OS Build Release:" + Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT);

        // Stays "(unknown)" when the package lookup fails, so the toast always has text to show.
        String applicationName = "(unknown)";
        PackageManager applicationPackageManager = getApplicationContext().getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = applicationPackageManager.getApplicationInfo(getPackageName(), 0);
        }
        catch(final PackageManager.NameNotFoundException ignored) {}
        if(applicationInfo != null) {
            applicationName = (String)applicationPackageManager.getApplicationLabel(applicationInfo);
        }

        Toast.makeText(this, applicationName, Toast.LENGTH_SHORT).show();

        FirebaseApp.initializeApp(this);
    }

    public static void InitialiseFlurry(String appKey, boolean InDebug)
    {
        LDXFlurry.start(getInstance(), appKey, InDebug);
    }

    public static void OpenURLInBrowser(String url)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Required because the activity is started from the application context, which has no
        // activity task of its own.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LDXApplication.getInstance().startActivity(browserIntent);
    }
}
