/*
 * Declares two constants with no fields or behavior.
 */
package com.dalronia.app.smartwerk.entity;

public enum TrackerApp {
	APP_TRACKER,
	GLOBAL_TRACKER
}
