// Stand-in for Apache Cordova 2.x's PluginResult: a plugin's answer to the page, its message kept as JSON text.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	/**
	 * Cordova's enum starts with NO_RESULT; these ordinals differ.
	 */
	public enum Status {
		OK, ERROR, INVALID_ACTION, JSON_EXCEPTION, CLASS_NOT_FOUND_EXCEPTION
	}

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message.toString();
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public Status getStatus() {
		return this.status;
	}

	public String getMessage() {
		return this.message;
	}

	public boolean getKeepCallback() {
		return this.keepCallback;
	}
}
