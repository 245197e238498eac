// Stand-in for Minecraft's Criteria (intermediary class_174): the criterion registry.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_174 {
	private static final Map<class_2960, class_4558<?>> VALUES = new LinkedHashMap<>();

	private class_174() {
	}

	public static <T extends class_4558<?>> T method_767(T criterion) {
		if (VALUES.putIfAbsent(criterion.method_794(), criterion) != null) {
			throw new IllegalArgumentException("Duplicate criterion id " + criterion.method_794());
		}
		return criterion;
	}

	public static Iterable<class_4558<?>> values() {
		return VALUES.values();
	}

	public static class_4558<?> method_768(class_2960 id) {
		return VALUES.get(id);
	}
}
