// Stand-in for Minecraft's TagKey (intermediary class_6862). Tag contents are bound by the data reload.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
	/** Entry ids per tag id, replaced on each data reload. */
	public static final Map<class_2960, Set<class_2960>> BOUND = new ConcurrentHashMap<>();

	public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		return new class_6862<>(registry, id);
	}

	public boolean contains(class_2960 entry) {
		return BOUND.getOrDefault(id, Set.of()).contains(entry);
	}
}
