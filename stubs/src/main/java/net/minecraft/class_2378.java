// Stand-in for Minecraft's Registry (intermediary class_2378): a two-way map between ids and entries.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements Iterable<T> {
	private final Map<class_2960, T> byId = new LinkedHashMap<>();
	private final Map<T, class_2960> ids = new IdentityHashMap<>();

	public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
		if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
		registry.byId.put(id, entry);
		registry.ids.put(entry, id);
		return entry;
	}

	public class_2960 method_10221(T entry) {
		return ids.get(entry);
	}

	public boolean method_10250(class_2960 id) {
		return byId.containsKey(id);
	}

	public Optional<T> method_17966(class_2960 id) {
		return Optional.ofNullable(byId.get(id));
	}

	/**
	 * An unknown id gives null in this stub, whereas vanilla's defaulted registries, such as items
	 * and blocks, return their default entry.
	 */
	public T method_10223(class_2960 id) {
		return byId.get(id);
	}

	@Override
	public java.util.Iterator<T> iterator() {
		return byId.values().iterator();
	}
}
