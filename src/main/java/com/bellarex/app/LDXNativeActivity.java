/*
 * Hosts a native game inside a NativeActivity and gives it Java services: static getters and
 * instance methods let native code read device details, show dialogs, a text prompt and a web
 * popup, and encrypt data, while native callbacks (dialogAction, textInputDialogAction,
 * backButtonPressed) report user choices back. onCreate stores the instance in a static field,
 * loads both native libraries and runs cacheClasses before super.onCreate, then sets up billing,
 * Facebook login, the Android keystore and an asynchronous Firebase token fetch. Static helpers
 * such as GetDeviceDPI and InitialisePlayGameServices dereference that static instance, so they
 * work only between onCreate and ldxAppDeinitialised. Activity results go first to the Facebook
 * callback manager and then, for codes in the Play Games range, to LDXPlayGameServices.
 */
package com.bellarex.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lavishdistractions.virtuallawnbowlslite.R;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class LDXNativeActivity extends android.app.NativeActivity {
	
	/**
	 * Returns the instance stored by onCreate; null before onCreate has run or after
	 * ldxAppDeinitialised has cleared it.
	 */
	public static LDXNativeActivity getInstance()
	{
		return s_ldxNativeActivity;

	};
	
	/**
	 * Reads density from the static instance, so it needs onCreate to have run first.
	 */
	public static int GetDeviceDPI()
	{
		return s_ldxNativeActivity.getResources().getDisplayMetrics().densityDpi;		
	}
	
	public static String GetDeviceModel()
	{
		return Build.MODEL;
	}
	
	public static int GetOSBuildVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Joins versionName and versionCode with a dot, for example versionName "1.4" and versionCode
	 * 27 give "1.4.27"; if the package lookup throws, the empty string is returned.
	 */
	public static String GetAppVersionDesc()
	{
		String name = "";
		
		try
		{
			Context context = LDXApplication.getInstance();
	        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        name = pInfo.versionName + "." + pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
    	{
    		e.printStackTrace();		
    	}
		return name;
	}
	
	public static void InitialisePlayGameServices()
	{
		// The constructor checks Play services availability and starts a silent sign-in;
		// onActivityResult forwards Play Games request codes to this field, which stays null until
		// this is called.
		s_ldxNativeActivity.m_playGameServices = new LDXPlayGameServices(s_ldxNativeActivity);
	}
	
	private LDXInAppBilling		m_inAppBilling = null;
	private LDXPlayGameServices m_playGameServices = null;
	private LDXFacebook 		m_facebook = null;
	private CallbackManager              callbackManager = null;

    /**
     * Set in onCreate and cleared in ldxAppDeinitialised; every static helper in this class reads
     * through it.
     */
    private static LDXNativeActivity s_ldxNativeActivity = null;
    
    /**
     * Set to this before each runOnUiThread call so the anonymous runnables build their views and
     * dialogs on this activity.
     */
    LDXNativeActivity dialogActivity;
    

    /**
     * Written only by the Firebase completion listener; stays null until a token fetch succeeds.
     */
    private static String firebaseDeviceToken = null;
    
    
    public static void setFirebaseDeviceToken(String deviceToken) {
        firebaseDeviceToken = deviceToken;
    }
    
    /**
     * Maps the not-yet-fetched null token to "", so callers never receive null.
     */
    public String getFirebaseDeviceToken() {
        if(firebaseDeviceToken == null) {
            return "";
        }
        return firebaseDeviceToken;
    }
    
    private void fetchFirebaseToken() {
        // Runs asynchronously; on failure it only logs and leaves any earlier token in place, on
        // success it stores the new token through the static setter.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("LDX", "Notification: getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                Log.d("LDX", "Notification:" + token);
                LDXNativeActivity.setFirebaseDeviceToken(token);
            }
        });
    }
    
    /**
     * Reserves a block of startActivityForResult codes for each service; PLAY_GAME_SERVICES starts
     * at 0 and spans getRequestCount() codes (2), so codes 0 and 1 belong to it, matching the 0
     * used for leaderboard and achievement screens and the 1 used for sign-in.
     */
    public enum RequestCode {
        PLAY_GAME_SERVICES(0, LDXPlayGameServices.getRequestCount())
        ;

        private final int requestBase;
        private final int requestCount;

        RequestCode(int base, int count) {
            requestBase = base;
            requestCount = count;
        }

        public int getRequestCount() {
            return requestCount;
        }

        public int getRequestBase() {
            return requestBase;
        }
    }
    
    /**
     * Repeat System.loadLibrary calls with a name that is already loaded are ignored, so this is
     * harmless after onCreate has loaded the same library.
     */
    void ldxAppInitialised()
    {
    	System.loadLibrary("LDX");
    }
    
    /**
     * Clearing the static field makes getInstance return null and drops the static reference that
     * would otherwise keep this activity reachable.
     */
    void ldxAppDeinitialised()
    {
    	s_ldxNativeActivity = null;
    	System.gc();
    }

    /**
     * Implemented in the native libraries, so they can be called only after loadLdxLibrary;
     * cacheClasses is called from onCreate right after loading.
     */
    private native static void cacheClasses();
    private native static void backButtonPressed();
    /**
     * Asked after backButtonPressed; only a true result lets the default back handling run.
     */
    private native static boolean backButtonExits();
    private native static void dialogAction(int dialogId, int selectedButtonIndex);
    private native static void textInputDialogAction(int dialogId, boolean selectedOK, String inputText);

    /**
     * On API 23 and above, generates an AES key inside AndroidKeyStore under the alias
     * bagIdentifier, limited to GCM with no padding; the key is kept in the keystore, so later
     * loadSecretKey calls with the same alias find it. Below API 23, or on any exception, it
     * returns null.
     */
    private SecretKey createSecretKey(String bagIdentifier) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                KeyGenerator keyGenerator;
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                keyGenerator.init(new KeyGenParameterSpec.Builder(bagIdentifier, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());

                return keyGenerator.generateKey();
            } else {
                Log.e("LDX", "createSecretKey not supported:");
                return null;
            }
        }
        catch(Exception e)
        {
            Log.e("LDX", "createSecretKey exception:" + e.getMessage());
        }
        return null;
    }
    /**
     * Returns null when the alias is absent, which tells encryptData to create a key; it reads the
     * keyStore field loaded by initKeyStore.
     */
    private SecretKey loadSecretKey(String bagIdentifier) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // Check to see if we already have this key in the Android keystore.

        if(this.keyStore.containsAlias(bagIdentifier)) {
            KeyStore.SecretKeyEntry item = (KeyStore.SecretKeyEntry)keyStore.getEntry(bagIdentifier, null);
            return item.getSecretKey();
        }

        return null;
    }

    /**
     * Reuses the key for the alias or creates one on first use, and returns the IV followed by the
     * GCM output; any failure is logged and gives null.
     */
    public byte[] encryptData(String bagIdentifier, byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            SecretKey secretKey = loadSecretKey(bagIdentifier);
            if(secretKey == null)
            {
                // No secret key so generate a new secret key from the keystore
                secretKey = createSecretKey(bagIdentifier);
                if(secretKey == null)
                {
                    Log.e("LDX", "Failed to create secret key");
                    return null;
                }
            }

            // Encrypt the data
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The cipher picks a fresh IV during init, so it must be stored with the output;
            // decryptData reads back exactly 12 bytes, so the layout relies on a 12-byte IV.
            byte[] iv = cipher.getIV();
            // The GCM output is the ciphertext followed by the authentication tag; with a 12-byte
            // IV and 128-bit tag, 20 input bytes give a 12 + 36 = 48 byte result.
            byte[] encryptedBlock = cipher.doFinal(data);

            // Store the encrypted block and IV in a joined array.
            byte[] newEnryptedBlock = new byte[iv.length + encryptedBlock.length];
            System.arraycopy(iv, 0, newEnryptedBlock, 0, iv.length);
            System.arraycopy(encryptedBlock, 0, newEnryptedBlock, iv.length, encryptedBlock.length);

            return newEnryptedBlock;
        }
        catch(Exception e)
        {
            Log.e("LDX", "encryptData exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Expects the layout built by encryptData: bytes 0 to 11 are the IV and the rest is ciphertext
     * plus a 128-bit tag. For a 48-byte input, 36 bytes from offset 12 are decrypted into 20 plain
     * bytes. A wrong key, altered bytes or a missing alias make init or doFinal throw, and the
     * method returns null.
     */
    public byte[] decryptData(String bagIdentifier, byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // Split the IV from the encrypted data
            byte[] iv = new byte[12];
            System.arraycopy(data, 0, iv, 0, iv.length);
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);

            SecretKey key = loadSecretKey(bagIdentifier);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            cipher.getIV();
            return cipher.doFinal(data, 12, data.length - 12);
        }
        catch(Exception e)
        {
            Log.e("LDX", "decryptData exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Loaded once in onCreate through initKeyStore and used by loadSecretKey for alias lookups.
     */
    private KeyStore keyStore;
    /**
     * Set to false in onCreate when the keystore cannot be loaded.
     */
    private boolean keyStoreAvailable = true;

    /**
     * AndroidKeyStore has to be loaded with a null parameter before containsAlias or getEntry can
     * be used.
     */
    private void initKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        this.keyStore.load(null);
    }

     private void loadNativeActivityLibrary()
     {
    	 System.loadLibrary("native-activity");   
     }
     
     private void loadLdxLibrary()
     {
    	 System.loadLibrary("LDX");   
     }
     
	/**
	 * Logs when the activity object is collected, which confirms that no static reference still
	 * holds it.
	 */
	@Override public void finalize()
	{
		try {
			super.finalize();
		} catch (Throwable e1) {
		}		
		
		Log.d("LDX", "LDXNativeActivity garbage collected");
		System.gc();
	}
	
	/**
	 * The static instance is set first so native code can reach it from the start; both libraries
	 * are loaded and cacheClasses runs before super.onCreate, which is where NativeActivity starts
	 * the native code.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("LDX", "LDXNativeActivity onCreate");
		s_ldxNativeActivity = this;

        Log.d("LDX", "Native Lib Dir: " + getApplicationContext().getApplicationInfo().nativeLibraryDir);

    	loadNativeActivityLibrary();
    	loadLdxLibrary();
    	   	
    	cacheClasses();
    	
		super.onCreate(savedInstanceState);

    	hideSystemUi();
		// Reapplies the immersive flags whenever system UI visibility changes, for example after
		// the user swipes the bars back into view.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
            @Override public void onSystemUiVisibilityChange(int visibility)
				{
    			hideSystemUi();
    			}
			});
		
		setContentView(R.layout.activity_main);

		m_inAppBilling = new LDXInAppBilling(this);
         	
         // setup Facebook
         m_facebook = new LDXFacebook();
         callbackManager = CallbackManager.Factory.create();
         LoginManager.getInstance().registerCallback(callbackManager, m_facebook.CreateLoginCallback());

        // Setup the keystore for data encryption
        try
        {
            // A keystore failure does not stop startup; the flag is cleared, the message is logged
            // and encryption calls will then fail and return null.
            initKeyStore();
        }
        catch(Exception e)
        {
            this.keyStoreAvailable = false;
            Log.e("LDX", e.getMessage());
        }

        fetchFirebaseToken();
	}
	
	/**
	 * Reapplies the immersive flags each time the activity comes back to the foreground.
	 */
	@TargetApi(19)
	@Override protected void onResume()
	{
		super.onResume();
		
		hideSystemUi();	
	}

	@Override protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Open dialog in Activity
	 */
    @SuppressLint("InflateParams")
	public void showDialog(final int id, final String title, final String message, final Vector<String> buttonNames, final boolean cancelable)
    {
    	// Does nothing while a web popup is open. Otherwise it builds on the UI thread either a
    	// list dialog or a message dialog with buttons, chosen by cancelable and the number of
    	// names, and reports every choice through dialogAction with this id.
    	Log.w("LDX", "Dialog shown: id: " + id);
    	
		if(popupWindow != null) return;
		dialogActivity = this;
		
        runOnUiThread(new Runnable()
        {
	    		public void run()
	    		{
	    	    		LinearLayout l = new LinearLayout(dialogActivity);
	    	    		
	    	    		ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	    	    		
	    	    		mParams.setMargins(0, 0, 0, 0);
	    	    		// Replaces the activity's content with an empty full-screen layout before
	    	    		// the dialog appears.
	    	    		dialogActivity.setContentView(l, mParams);
	    	    		
			    		AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
			    		builder.setCancelable(cancelable);
			    		
			    		// work out how many buttons to display
			    		int maxButtons = buttonNames.size();

			    		// a cancelable dialog with more than one button uses the first name for the negative button
			    		final int offset = (maxButtons > 1 && cancelable) ? 1 : 0;

	                    // List style is used when the dialog is not cancelable or has three or
	                    // more names. Example: cancelable with names Cancel, A, B gives offset 1,
	                    // so the list shows A and B and tapping B (which = 1) reports index 2; not
	                    // cancelable with A, B shows both and reports 0 or 1 directly.
	                    if(!cancelable || maxButtons >= 3) {
	                        Vector<String> listItems = new Vector<String>(buttonNames.size());
	                        for (int i = 0; i < buttonNames.size(); i++) {
	                            listItems.add(buttonNames.elementAt(i));
	                        }

	                        if (offset != 0) {
	                            listItems.remove(0);
	                        }

	                        String[] mStringArray = new String[listItems.size()];
	                        mStringArray = listItems.toArray(mStringArray);

	                        builder.setTitle(message).
	                            setItems(mStringArray, new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    Log.w("LDX", "Dialog button pressed. id: " + which + " did: " + id);
	                                    LDXNativeActivity.dialogAction(id, which + offset);
	                                }
	                            });
	                    }
	                    else
						{
			    			// Reached only for cancelable dialogs with at most two names, which
			    			// show the title and message with buttons instead of a list.
			    			builder.setTitle(title).setMessage(message);
						}

			            // create the positive button
			    		if (cancelable && maxButtons <= 2)
			    		{
			    		    // With no names the button reads "Ok", with one name it uses that name
			    		    // (offset 0), and with two names it uses the second (offset 1); the
			    		    // callback reports DialogInterface.BUTTON_POSITIVE, not a list index.
			    		    String positiveButtonName = maxButtons > offset ? buttonNames.get(offset) : "Ok";

			    			builder.setPositiveButton(positiveButtonName,
			    					new DialogInterface.OnClickListener()
			    			{
							    public void onClick(DialogInterface dialog, int which)
								{
								    Log.w("LDX", "Dialog button pressed. id: " + which + " did: " + id);
								    dialogAction(id, which);
								}
			    			});
			    		}
			    		
			    		// create the negative button
			    		if (offset != 0)
			    		{
			    			// Added whenever offset is 1, including cancelable list dialogs with
			    			// three or more names, which then have a negative button but no
			    			// positive one; it reports DialogInterface.BUTTON_NEGATIVE.
			    			builder.setNegativeButton(buttonNames.get(0),
				    				new DialogInterface.OnClickListener()
				    			{
								public void onClick(DialogInterface dialog, int which)
								{
									Log.w("LDX", "Dialog button pressed. id: " + which + " did: " + id);
									dialogAction(id, which);
								}
				    		});
			    		}

			    		// set dialog handler
			    		builder.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
							{
								// A back-key release reports the same value as the negative
								// button, even for dialogs that are not cancelable; returning
								// false leaves normal key handling to the dialog.
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
								{
									dialogAction(id, DialogInterface.BUTTON_NEGATIVE);
								}
								return false;
							}
			    		});
						
						builder.create().show();
	    		}	    		
        });
    }
    	    
    /**
     * Unlike showDialog it does not check for an open web popup. The field accepts at most
     * maxInputLength characters; OK reports true with the text, and Cancel closes the dialog and
     * then reports false with whatever text was typed.
     */
    public void showTextInputDialog(final int id, final String title, final String initialText, final int maxInputLength)
    {
    	Log.w("LDX", "Text Input Dialog shown: id: " + id);

		dialogActivity = this;
		
        runOnUiThread(new Runnable()
        {
    		public void run()
    		{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
	    		builder.setTitle(title);

	    		// Set up the input
	    		final EditText text = new EditText(dialogActivity);
	    		text.setText(initialText, TextView.BufferType.EDITABLE);
	    		
	    		text.setInputType(InputType.TYPE_CLASS_TEXT);
	    		InputFilter[] FilterArray = new InputFilter[1];
	    		FilterArray[0] = new InputFilter.LengthFilter(maxInputLength);
	    		text.setFilters(FilterArray);
	    		
	    		builder.setView(text);
	
	    		// Set up the buttons
	    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
	    		    @Override
					public void onClick(DialogInterface dialog, int which)
		    		{
	    				Log.w("LDX", "Text Input Dialog confirmed id: " + id);
	    		    		LDXNativeActivity.textInputDialogAction(id, true, text.getText().toString());
		    		}
	    		});

	    		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
	    		    @Override
					public void onClick(DialogInterface dialog, int which)
		    		{
	    				Log.w("LDX", "Text Input Dialog cancelled id: " + id);
	    		    dialog.cancel();
	    		    LDXNativeActivity.textInputDialogAction(id, false, text.getText().toString());
		    		}
	    		});
	
	    		builder.create().show();
    		}	    		
        });
    }

    /**
     * Non-null while a web popup exists; showDialog refuses to run while it is set, and
     * onBackPressed dismisses it and clears it.
     */
    PopupWindow popupWindow;

    /**
     * Any popup that is already open is dismissed and replaced, so at most one web popup exists at
     * a time.
     */
    public void showWebView(final String url)
    {
		dialogActivity = this;
		
        runOnUiThread(new Runnable()
        {
	    		public void run()
	    		{
	    			if(popupWindow != null)
					{
		    			popupWindow.dismiss();
		    			popupWindow = null;
	    			}
	    			
	    			View view = getWindow().getDecorView();
	    			View viewRoot = view.getRootView();
	    			
		    		// Created with the root view as its first content, which is replaced by the
		    		// linear layout holding the WebView a few steps later.
		    		popupWindow = new PopupWindow(viewRoot, 
		    				ViewGroup.LayoutParams.WRAP_CONTENT,
		    				ViewGroup.LayoutParams.WRAP_CONTENT);
	    			popupWindow.setTouchable(true);
	    		
	    			LinearLayout l = new LinearLayout(dialogActivity);
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					
					params.setMargins(0, 0, 0, 0);
	    	    		popupWindow.setContentView(l);


		    		WebView webView = new WebView(dialogActivity);
		    		l.addView(webView);
	    			
		    		// JavaScript is enabled, and pinch zoom works while the on-screen zoom
		    		// controls stay hidden.
		    		webView.getSettings().setJavaScriptEnabled(true);
		    		webView.setVerticalScrollBarEnabled(true);
		    		webView.setHorizontalScrollBarEnabled(true);
		    		webView.getSettings().setBuiltInZoomControls(true);
		    		webView.getSettings().setDisplayZoomControls(false);
		    		webView.getSettings().setSupportZoom(true);

		    		// A plain WebViewClient keeps link navigation inside this WebView instead of
		    		// handing it to a browser app.
		    		webView.setWebViewClient(new WebViewClient());
		    		Log.d("LDX", "Loading URL in webview: " + url);
		    		webView.loadUrl(url);
					
		    		webView.setVisibility(View.VISIBLE);
		    		

	    			// Centres the popup over the activity's root view.
	    			popupWindow.showAtLocation(viewRoot, Gravity.CENTER, 0, 0);
	    		}	    		
        });
    }

	/**
	 * Sticky immersive mode hides the status and navigation bars and lets them reappear only
	 * briefly after a swipe; the layout flags keep the content laid out as if the bars were
	 * absent, so it does not resize when they show.
	 */
	@TargetApi(19)
	void hideSystemUi() 
	{
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		);
	}
	
	/**
	 * Every result goes to the Facebook callback manager first; only codes inside the
	 * PLAY_GAME_SERVICES range, 0 and 1, are then forwarded to the Play Games helper.
	 */
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		
        if ((requestCode >= RequestCode.PLAY_GAME_SERVICES.getRequestBase()) &&
        	(requestCode < RequestCode.PLAY_GAME_SERVICES.getRequestBase() + RequestCode.PLAY_GAME_SERVICES.getRequestCount())) 
        {
            m_playGameServices.onActivityResult(requestCode, resultCode, data);
        } 
	}



	/**
	 * An open web popup takes the back press and is closed; otherwise native code is notified and,
	 * only if it says back should exit, the default handling runs and finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		Log.d("LDX", "LDXNativeActivity back button pressed");

        if (popupWindow != null && popupWindow.isShowing())
		{
        	Log.d("LDX", "Dismissing pop up window");

        	popupWindow.dismiss();
			popupWindow = null;
		}
		else
		{
			backButtonPressed();
			
			if(backButtonExits())
			{
				super.onBackPressed();
			}
		}
	}
	
	
	
	
}
