// Stand-in for Minecraft's ResourceManager (intermediary class_3300): looks resources up across packs, a later
// pack overriding an earlier one.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface class_3300 {
	Optional<class_3298> method_14486(class_2960 id);

	Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);

	/** Packs as folders holding data/ or assets/, in priority order (last wins). */
	record Directories(class_3264 type, List<Path> packs) implements class_3300 {
		@Override
		public Optional<class_3298> method_14486(class_2960 id) {
			for (int i = packs.size() - 1; i >= 0; i--) {
				Path file = packs.get(i).resolve(type.method_14413()).resolve(id.method_12836()).resolve(id.method_12832());
				if (Files.isRegularFile(file)) return Optional.of(new class_3298(file));
			}
			return Optional.empty();
		}

		@Override
		public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
			// Orders entries by the whole namespace:path string, not by the path-first natural
			// order of Minecraft's sorted map.
			Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
			for (Path pack : packs) {
				Path typeRoot = pack.resolve(type.method_14413());
				if (!Files.isDirectory(typeRoot)) continue;
				try (Stream<Path> namespaces = Files.list(typeRoot)) {
					for (Path namespace : namespaces.toList()) {
						Path start = namespace.resolve(startingPath);
						if (!Files.isDirectory(start)) continue;
						try (Stream<Path> files = Files.walk(start)) {
							for (Path file : files.filter(Files::isRegularFile).toList()) {
								String path = namespace.relativize(file).toString().replace('\\', '/');
								class_2960 id = class_2960.method_12829(namespace.getFileName() + ":" + path);
								if (id != null && allowedPathPredicate.test(id)) found.put(id, new class_3298(file));
							}
						}
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			return found;
		}
	}
}
