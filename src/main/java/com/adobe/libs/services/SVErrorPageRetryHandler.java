/*
 * Callback whose execute method runs a retry action for an error page.
 */
package com.adobe.libs.services;

public interface SVErrorPageRetryHandler {
	void execute();
}
