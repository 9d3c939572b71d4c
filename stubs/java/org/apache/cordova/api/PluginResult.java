/* Stand-in for Cordova 1.x-2.x's PluginResult. */
package org.apache.cordova.api;

public class PluginResult {
	public enum Status { OK, INVALID_ACTION, JSON_EXCEPTION }

	private final Status status;
	private final String message;

	public PluginResult(Status status) {
		this(status, null);
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
