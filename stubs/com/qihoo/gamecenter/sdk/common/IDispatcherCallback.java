// Stand-in for the 360 game SDK (sign-in and billing): the callback of Matrix.invokeActivity.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
