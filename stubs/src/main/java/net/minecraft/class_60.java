// Stand-in for Minecraft's LootManager (intermediary class_60): builds every known loot table on each data
// reload, letting Fabric's MODIFY event change its builder.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.loot.v2.LootTableEvents;
import net.fabricmc.fabric.api.loot.v2.LootTableSource;

public class class_60 {
	/** Table ids the manager knows; the vanilla chest and fishing tables by default. */
	public final Set<class_2960> knownTables = new LinkedHashSet<>();
	private final Map<class_2960, class_52> tables = new LinkedHashMap<>();

	public class_60() {
		for (String path : new String[] {"chests/simple_dungeon", "chests/abandoned_mineshaft", "chests/desert_pyramid",
				"chests/stronghold_library", "chests/ancient_city", "gameplay/fishing"}) {
			knownTables.add(new class_2960("minecraft", path));
		}
	}

	public void reload(class_3300 resourceManager) {
		tables.clear();
		for (class_2960 id : knownTables) {
			class_52.class_53 builder = new class_52.class_53();
			LootTableEvents.MODIFY.invoker().modifyLootTable(resourceManager, this, id, builder, LootTableSource.VANILLA);
			tables.put(id, builder.method_338());
		}
	}

	public class_52 method_367(class_2960 id) {
		return tables.getOrDefault(id, new class_52.class_53().method_338());
	}
}
