/*
 * Stand-in for the crash-report service: the custom keys a report would carry are kept here.
 */
package services;

import java.util.HashMap;
import java.util.Map;

public class CrashKeys {
	private final Map<String, String> keys = new HashMap<>();

	public void setCustomKey(String key, String value) {
		keys.put(key, value);
	}
}
