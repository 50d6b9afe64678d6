// Stand-in for the game server's plug-in API: a plug-in's config.yml, read with SnakeYAML, with the
// jar's config.yml as defaults for the keys that it lacks.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new HashMap<>();

	public FileConfiguration(URL defaults, URL file) throws IOException {
		for (URL url : new URL[] { defaults, file }) {
			if (url != null) {
				values.putAll(load(url));
			}
		}
	}

	public static Map<String, Object> load(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			Map<String, Object> map = new Yaml().load(in);
			return map == null ? Map.of() : map;
		}
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		ArrayList<String> list = new ArrayList<>();
		if (values.get(path) instanceof List<?> items) {
			for (Object item : items) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}
}
