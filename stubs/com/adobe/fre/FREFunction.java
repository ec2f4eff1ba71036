// Stand-in for the Adobe AIR runtime: a native function that ActionScript calls.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
