package com.dalronia.app.smartwerk.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide wrapper over the default SharedPreferences. Every write uses commit(), so it is
 * synchronous, and the boolean-returning setters report whether it was persisted.
 */
public class SessionPreferences {
	private static SessionPreferences sessionInstance = null;
	private SharedPreferences prefs;
	
	//			Preference ID'S
	private static final String mediaServiceRunningflag = "mediaIsRunning";
	private static final String currentCursorPosition = "position";
	private static final String mediaServicePause = "pauseService";
	private static final String repeatSong = "repeat";

	/**
	 * Provide the SessionPreferences singleton, creating it on the first request.
	 * @param context
	 * @return SessionPreferences
	 */
	public static SessionPreferences getInstance(final Context context) {
		// The context from the first call is the one kept. Contexts passed on later calls are
		// ignored.
		if (sessionInstance == null) {
			sessionInstance = new SessionPreferences(context);
		}
		return sessionInstance;
	}
	
	private SessionPreferences(final Context context) {
		super();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Set the anonymous string preferences
	 * 
	 * @param key
	 *            - SharedPreferenceConstants, provide custom string uniquely
	 *            identifiable
	 * @param value
	 *            - Value of the key
	 * @return boolean - If the value are entered successfully then is return
	 *         true otherwise false
	 */
	public boolean setStringPreferences(final String key, final String value) {
		return prefs.edit().putString(key, value).commit();
	}
	
	/**
	 * Get the anonymous string preferences
	 * 
	 * @param key
	 *            - SharedPreferenceConstants, provide custom string uniquely
	 *            identifiable
	 * @return string value for the provided key, if not found return an empty string
	 */
	public String getStringPreferences(final String key) {
		// A missing key reads as "", so an empty result looks the same as a stored empty string.
		return prefs.getString(key, "");
	}
	
	/**
	 * Set the anonymous integer preferences
	 * 
	 * @param key
	 *            - SharedPreference Constants, provide custom string uniquely
	 *            identifiable
	 * @param value
	 *            - Value of the key
	 * @return boolean - If the value are entered successfully then is return
	 *         true otherwise false
	 */
	public boolean setIntegerPreferences(final String key, final int value) {
		return prefs.edit().putInt(key, value).commit();
	}
	
	/**
	 * Get the underlying shared preferences to read integer values from
	 * 
	 * @return the SharedPreferences instance
	 */
	public SharedPreferences getIntegerPreferences() {
		// Callers read integers straight from the returned SharedPreferences and choose their own
		// default.
		return prefs;
	}
	
	/**
	 * Set the anonymous boolean preferences
	 * 
	 * @param key
	 *            - SharedPreference Constants, provide custom string uniquely
	 *            identifiable
	 * @param value
	 *            - Value of the key
	 * @return boolean - If the value are entered successfully then is return
	 *         true otherwise false
	 */
	public boolean setBooleanPreferences(final String key, final boolean value) {
		return prefs.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Get the anonymous boolean preferences
	 * 
	 * @param key
	 *            - SharedPreference Constants, provide custom string uniquely
	 *            identifiable
	 * @return boolean value for the provided key, if not found return true
	 */
	public boolean getBooleanPreferences(final String key) {
		// A missing key defaults to true here, while the media flags below default to false.
		return prefs.getBoolean(key, true);
	}
	
	/**
	 * Set the cursor position preferences
	 * 
	 * @param currentCursorPosition
	 *            - current cursor position
	 * @return boolean - If the value are entered successfully then is return
	 *         true otherwise false
	 */
	public boolean setCurrentCursorPosition(final int currentCursorPosition){
		return prefs.edit().putInt(SessionPreferences.currentCursorPosition, currentCursorPosition).commit();
	}
	/**
	 * Get the cursor holding position preferences
	 * 
	 * @return int value of the stored position, if not found return 0
	 */
	public int getCurrentCursorPosition(){
		// Returns 0 when unset, so playback starts from the first cursor row until a position is
		// stored.
		return prefs.getInt(currentCursorPosition, 0);
	}
	
	

	
	
	/**
	 * Set the flag for Media service created or not
	 * @param mediaServiceRunningflag
	 */
	public void setMediaServiceRunningFlag(boolean mediaServiceRunningflag){
		// The commit() result is discarded here and in the other void media setters.
		prefs.edit().putBoolean(SessionPreferences.mediaServiceRunningflag, mediaServiceRunningflag).commit();
	}
	
	/**
	 * Get the flag for Media service created or not
	 * @return the mediaRunning Flag
	 */
	public boolean getMediaServiceRunningFlag(){
		return prefs.getBoolean(mediaServiceRunningflag, false);
	}
	
	/**
	 * Set the flag for Media service is paused or not
	 * @param mediaServiceIsPaused
	 */
	public void setMediaServiceIsPaused(boolean mediaServiceIsPaused){
		prefs.edit().putBoolean(mediaServicePause, mediaServiceIsPaused).commit();
	}
	
	/**
	 * Get the flag for Media service is paused or not
	 * @return the mediaServicePasued Flag
	 */
	public boolean getMediaServiceIsPaused(){
		return prefs.getBoolean(mediaServicePause, false);
	}
	
	/**
	 * Set the repeat song
	 * @param loop
	 */
	public void setMediaRepeatSong(boolean loop){
		prefs.edit().putBoolean(repeatSong, loop).commit();
	}
	
	/**
	 * Get the repeat song scenario
	 * @return the repeating song boolean
	 */
	public boolean getMediaRepeatSong(){
		// Repeat counts as on until it is explicitly set.
		return prefs.getBoolean(repeatSong, true);
	}
	
	/**
	 * Reset all the flag to default stat.
	 */
	public void resetSession(){
		// Only the running and paused flags are reset. The cursor position and repeat setting keep
		// their stored values.
		prefs.edit().putBoolean(mediaServiceRunningflag, false).commit();
		prefs.edit().putBoolean(mediaServicePause, false).commit();
	}

}
