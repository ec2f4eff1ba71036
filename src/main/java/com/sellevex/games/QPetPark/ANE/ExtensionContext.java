/*
 * Gives the AIR runtime this extension's function table: each getFunctions call builds a fresh map
 * holding new CallSDKPay and CallDanglePay objects bound to this context.
 */
package com.sellevex.games.QPetPark.ANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the names ActionScript calls to this extension's functions.
 */
public class ExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("CallSDKPay", new CallSDKPay(this));
		functions.put("CallDanglePay", new CallDanglePay(this));
		return functions;
	}

	@Override
	public void dispose() {
	}
}
