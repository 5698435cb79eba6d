/*
 * Parses ini text once in the constructor into a map of section maps and answers lookups with
 * defaults.
 */
package com.sellalia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * ini配置文件：[节] 下的 键=值，以 ; 或 # 开头的行为注释
 */
public class IniFile {
	private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	public IniFile(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, String> section = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Only whole lines are comments; a ; or # after a value stays part of the value.
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				// A repeated section name replaces the earlier section's map.
				section = new HashMap<String, String>();
				sections.put(line.substring(1, line.length() - 1).trim(), section);
			} else if (section != null && line.indexOf('=') > 0) {
				int eq = line.indexOf('=');
				// Splits at the first =, so "a = b = c" stores key a with value "b = c"; when a
				// key repeats, the last value wins.
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		reader.close();
	}

	public String readString(String section, String key, String defaultValue) {
		Map<String, String> values = sections.get(section);
		String value = values == null ? null : values.get(key);
		return value == null ? defaultValue : value;
	}

	public int readInt(String section, String key, int defaultValue) {
		try {
			// A missing key parses the default's own text back; a value that is not a plain int,
			// such as "1.5", also yields the default.
			return Integer.parseInt(readString(section, key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
