/*
 * Stand-in for the analytics service: log lines are kept in a buffer that flush() prints and
 * clear() empties; events and user properties are printed at once.
 */
package services;

import java.util.Locale;

public class AnalyticsLogger {
	private final StringBuilder buffer = new StringBuilder();

	public void log(String line) {
		buffer.append(line).append('\n');
	}

	public void flush() {
		System.out.print(buffer);
	}

	public void clear() {
		buffer.setLength(0);
	}

	public void logEvent(String name, int mode, int level) {
		System.out.println("[analytics] " + name + " mode=" + mode + " level=" + level);
	}

	public void setProperty(String key, String value) {
		System.out.println("[analytics] " + key + "=" + value);
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
