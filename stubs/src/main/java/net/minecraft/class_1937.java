// Stand-in for Minecraft's World (intermediary class_1937): block states, block entities, sounds played and
// items dropped.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 {
	public final boolean field_9236;
	private final Map<class_2338, class_2680> blocks = new HashMap<>();
	private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
	/** Sounds played, as "sound id @ position". */
	public final List<String> sounds = new ArrayList<>();
	public final List<class_1799> droppedItems = new ArrayList<>();

	public class_1937(boolean isClient) {
		this.field_9236 = isClient;
	}

	public class_2680 method_8320(class_2338 pos) {
		return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
	}

	public class_2586 method_8321(class_2338 pos) {
		return blockEntities.get(pos);
	}

	public boolean method_8501(class_2338 pos, class_2680 state) {
		blocks.put(pos, state);
		class_2586 entity = state.method_26204().createBlockEntity(pos);
		if (entity == null) blockEntities.remove(pos);
		else blockEntities.put(pos, entity);
		// This stub always reports a change, whereas vanilla returns false when the state is
		// unchanged or the position is outside the world.
		return true;
	}

	public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
		sounds.add(sound.method_14833() + " @ " + pos.method_23854());
	}
}
