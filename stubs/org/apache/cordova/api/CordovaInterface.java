// Stand-in for Apache Cordova 2.x's CordovaInterface (no registry serves Cordova 2.x): only what this app calls.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
