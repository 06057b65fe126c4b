/*
 * Lists three screens, each with a readable label returned by getScreenName.
 */
package com.dalronia.app.smartwerk.entity;

public enum AppScreens {
    LOADING("Loading Activity"),
    MAIN("Main Activity"),
    GALLERY("Gallery Fragment");
	
	private String screenName ;

    private AppScreens(String screen) {
        this.screenName = screen;
    }
    public String getScreenName() {
        return this.screenName;
    }
}
