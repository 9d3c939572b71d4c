/*
 * Receives pay center results from the host as a JSON string.
 */
package com.welteno;

public interface IPayPluginCallback {
	public void onPaycenterCallback(String JSONString);
}
