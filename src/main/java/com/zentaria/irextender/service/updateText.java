/*
 * Declares one callback for refreshing displayed connection-status text.
 */
package com.zentaria.irextender.service;

public interface updateText {
	public void updateConnectionStatusText();
}
