/*
 * Stand-in for the remote-config service: the values come from remote-config.properties beside
 * this file instead of a server.
 */
package services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RemoteConfig {
	private final Properties values = new Properties();

	public RemoteConfig() {
		try (InputStream in = RemoteConfig.class.getResourceAsStream("remote-config.properties")) {
			values.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("remote-config.properties cannot be read", e);
		}
	}

	public String getString(String key, String fallback) {
		return values.getProperty(key, fallback);
	}

	public int getInt(String key, int fallback) {
		String value = values.getProperty(key);
		return value == null ? fallback : Integer.parseInt(value.trim());
	}
}
