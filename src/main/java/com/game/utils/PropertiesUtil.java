package com.game.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesUtil {

	/** Reads a config file; a server cannot start without it, so a missing one is an error. */
	public static Properties load(String path) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			// UTF-8 rather than the ISO-8859-1 of Properties.load(InputStream), so non-Latin
			// values load as written.
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read config " + path, e);
		}
		return properties;
	}
}
