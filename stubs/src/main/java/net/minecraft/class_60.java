// Stand-in for Minecraft's LootManager (intermediary class_60): on each data reload it builds every known loot
// table (the vanilla ids below and each loot_tables/*.json of the data packs, read for its pools, random_chance
// conditions, weighted item entries and registered functions), letting Fabric's MODIFY event change its builder.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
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
		Map<class_2960, class_3298> files = new LinkedHashMap<>();
		resourceManager.method_14488("loot_tables", id -> id.method_12832().endsWith(".json")).forEach((file, resource) -> {
			String path = file.method_12832();
			files.put(new class_2960(file.method_12836(), path.substring("loot_tables/".length(), path.length() - 5)), resource);
		});
		Set<class_2960> ids = new LinkedHashSet<>(knownTables);
		ids.addAll(files.keySet());
		for (class_2960 id : ids) {
			class_52.class_53 builder = new class_52.class_53();
			if (files.containsKey(id)) read(files.get(id), builder);
			// Every table, from a data pack or not, is reported as VANILLA; Fabric reports
			// data-pack and mod tables with their own sources.
			LootTableEvents.MODIFY.invoker().modifyLootTable(resourceManager, this, id, builder, LootTableSource.VANILLA);
			tables.put(id, builder.method_338());
		}
	}

	private static void read(class_3298 resource, class_52.class_53 builder) {
		try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
			JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
			if (!table.has("pools")) return;
			for (JsonElement poolElement : table.getAsJsonArray("pools")) {
				JsonObject pool = poolElement.getAsJsonObject();
				class_55.class_56 poolBuilder = class_55.method_347().method_352(class_44.method_32448(pool.has("rolls") ? pool.get("rolls").getAsFloat() : 1.0f));
				if (pool.has("conditions")) {
					for (JsonElement condition : pool.getAsJsonArray("conditions")) {
						// Each condition is read as random_chance from its chance field, whatever
						// its type; Minecraft builds the condition its type names.
						poolBuilder.method_356(class_219.method_932(condition.getAsJsonObject().get("chance").getAsFloat()));
					}
				}
				for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
					JsonObject entry = entryElement.getAsJsonObject();
					// Each entry is taken as an item entry by name; Minecraft also has tag, table
					// and other entry types.
					class_77.class_78 item = class_77.method_411(class_7923.field_41178.method_10223(new class_2960(entry.get("name").getAsString())));
					if (entry.has("weight")) item.method_437(entry.get("weight").getAsInt());
					if (entry.has("functions")) {
						for (JsonElement functionElement : entry.getAsJsonArray("functions")) {
							JsonObject function = functionElement.getAsJsonObject();
							class_5339 type = class_7923.field_41134.method_10223(new class_2960(function.get("function").getAsString()));
							if (type == null) throw new IllegalArgumentException("Unknown loot function " + function.get("function"));
							class_117 built = type.method_29318().method_517(function, null);
							item.method_438(() -> built);
						}
					}
					poolBuilder.method_351(item);
				}
				builder.method_336(poolBuilder);
			}
		} catch (Exception e) {
			System.err.println("Couldn't parse loot table " + resource + ": " + e);
		}
	}

	public class_52 method_367(class_2960 id) {
		return tables.getOrDefault(id, new class_52.class_53().method_338());
	}
}
