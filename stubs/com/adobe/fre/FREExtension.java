// Stand-in for the Adobe AIR runtime: the class an extension names in its descriptor.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
