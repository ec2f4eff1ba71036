// Stand-in for the Adobe AIR runtime: a checked exception its calls declare.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
