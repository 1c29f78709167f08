package com.symevel.app.theberlinwall.shared;

/**
 * Implemented by screens using the navigable or custom-button navbar. Callbacks come from view
 * click handlers on the UI thread.
 */
public interface CustomNavbarListener {
	
	/**
     * Method is called when left navigation arrow in the navigation bar is tapped.
     */
	void onNavbarNavigateToLeft();
	
	/**
     * Method is called when right navigation arrow in the navigation bar is tapped.
     */
	void onNavbarNavigateToRight();
	
	/**
     * Method is called when the custom button of the navigation bar is tapped.
     */
	void onNavbarCustomButton();
	
}
