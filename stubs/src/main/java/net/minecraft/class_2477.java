// Stand-in for Minecraft's Language (intermediary class_2477): the translations loaded from lang files.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2477 {
	private static final class_2477 INSTANCE = new class_2477();
	private final Map<String, String> translations = new HashMap<>();

	public static class_2477 method_10517() {
		return INSTANCE;
	}

	public String method_4679(String key) {
		return translations.getOrDefault(key, key);
	}

	public void putAll(Map<String, String> entries) {
		translations.putAll(entries);
	}
}
