package com.bellarex.app;

import c.b.a.a_2;
import c.b.a.b_2;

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
	// Only a null map takes the no-params call; an empty map still goes to f.
	if( params == null )
	{
	    a_2.g( eventName, timed );
	}
	else
	{
	    a_2.f( eventName, params, timed );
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
	    a_2.c( eventName );
	}
	else
	{
	    a_2.d( eventName, params );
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
	a_2.c_2 fConfig = new a_2.c_2();

	// Configure the agent, then build it with the application and key.
	fConfig.e( true );
	fConfig.b( true );
	fConfig.c( 10L );

	fConfig.f( debugMode ? 2 : 5);
	fConfig.d( sessionListener );
	fConfig.a( app , appKey);
	a_2.h( app );

    }    

    /**
     * Non-static inner class, so a() sets sessionStarted on the LDXFlurry that created it; nothing
     * else here sets the flag.
     */
    private class SessionStartListener implements b_2 
    {
	@Override
	public void a() {
	    sessionStarted = true;
	}

    }

}
