/* Stand-in for Cordova 1.x-2.x's PluginResult. */
package org.apache.cordova.api;

public class PluginResult {
	public enum Status { OK, INVALID_ACTION, JSON_EXCEPTION }

	private final Status status;

	public PluginResult(Status status) {
		this.status = status;
	}

	/**
	 * This stub drops the message, whereas Cordova's PluginResult keeps it as the result's
	 * message.
	 */
	public PluginResult(Status status, String message) {
		this(status);
	}

	public Status getStatus() {
		return status;
	}
}
