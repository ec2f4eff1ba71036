/*
 * Callback that receives an integer status code from an update check.
 */
package com.sellevex.games.QPetPark.ANEaddon;

public interface UpdateCallback {

	public void onSuccess(int code);
	
}
