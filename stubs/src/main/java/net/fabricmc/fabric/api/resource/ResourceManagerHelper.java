// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners registered for data or assets.
package net.fabricmc.fabric.api.resource;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_3264;

public final class ResourceManagerHelper {
	private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);
	private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

	private ResourceManagerHelper() {
	}

	public static synchronized ResourceManagerHelper get(class_3264 type) {
		return HELPERS.computeIfAbsent(type, key -> new ResourceManagerHelper());
	}

	public void registerReloadListener(IdentifiableResourceReloadListener listener) {
		// Keeps a repeated id, where Fabric API warns and skips it.
		listeners.add(listener);
	}

	public List<IdentifiableResourceReloadListener> listeners() {
		return listeners;
	}
}
