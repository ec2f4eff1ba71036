// Stand-in for the Adobe AIR runtime: an ActionScript value, here a number or a string.
package com.adobe.fre;

/**
 * Never checks the thread, unlike AIR, which throws FREWrongThreadException when called off the
 * calling thread.
 */
public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException {
		if (!(value instanceof Number)) {
			throw new FRETypeMismatchException();
		}
		return ((Number) value).doubleValue();
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException {
		if (!(value instanceof String)) {
			throw new FRETypeMismatchException();
		}
		return (String) value;
	}
}
