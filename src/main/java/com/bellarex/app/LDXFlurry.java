package com.bellarex.app;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.Map;

/**
 * This is the Flurry interface for LDX.
 */
public class LDXFlurry
{

    private static LDXFlurry instance;
    private boolean sessionStarted;
    
    
    public static void LogEvent( String eventName, Map<String,String> params,
	    boolean timed ) 
    {    
	// Only a null map takes the no-params call; an empty map still goes with its params.
	if( params == null )
	{
	    FlurryAgent.logEvent( eventName, timed );
	}
	else
	{
	    FlurryAgent.logEvent( eventName, params, timed );
	}


    }
    
    /**
     * This closes a timed event received with param, if params was added on 
     * start, they should be sent otherwise can be null and the end
     * notification will have no params.
     * @param eventName
     * @param params 
     */
    public static void LogTimedEventEnd( String eventName, Map<String,String> params) 
    {
	if( params == null )
	{
	    FlurryAgent.endTimedEvent( eventName );
	}
	else
	{
	    FlurryAgent.endTimedEvent( eventName, params );
	}
    }
    
    public static void start( LDXApplication app, String appKey, 
	    boolean debugMode ) 
    {
	// Each call replaces the held instance, so a listener from an earlier start updates an
	// instance no longer kept here.
	instance = new LDXFlurry();
	instance.setupFlurry( app, appKey, debugMode );
	
    }
    private void setupFlurry( LDXApplication app, String appKey,
	    boolean debugMode ) 
    {
	// Create the session listener so we know when the session has started.
	SessionStartListener sessionListener = new SessionStartListener();
	FlurryAgent.Builder fConfig = new FlurryAgent.Builder();

	// Configure the agent, then build it with the application and key.
	fConfig.withLogEnabled( true );
	fConfig.withCaptureUncaughtExceptions( true );
	fConfig.withContinueSessionMillis( 10L );

	fConfig.withLogLevel( debugMode ? Log.VERBOSE : Log.WARN);
	fConfig.withListener( sessionListener );
	fConfig.build( app , appKey);
	FlurryAgent.onStartSession( app );

    }    

    /**
     * Non-static inner class, so onSessionStarted sets sessionStarted on the LDXFlurry that created
     * it; nothing else here sets the flag.
     */
    private class SessionStartListener implements FlurryAgentListener 
    {
	@Override
	public void onSessionStarted() {
	    sessionStarted = true;
	}

    }

}
