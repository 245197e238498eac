/*
 * Checks data loading in the test game from Knot.game(): the shipped definitions, transmutation
 * costs and loot profiles, one advancement trigger, and rejection of bad definition files added
 * with Play.pack before a server reload. A bad definition file is rejected on its own, while a bad
 * global cost file leaves no definitions at all. Play.clearPack runs after each test so added
 * files do not reach the next one.
 */
package dev.syvinor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvinor.Play;
import dev.syvinor.SyviNor;
import dev.syvinor.advancement.RunicAdvancements;
import dev.syvinor.loot.LootProfileManager;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataTest {
	@AfterEach
	void removePack() throws Exception {
		Play.clearPack();
	}

	/**
	 * Builds definition JSON with one entry per given level, each costing one amethyst shard;
	 * definition("minecraft:smite", 1, 1, 3) lists levels 1 and 3, leaving the gap at level 2.
	 */
	private static String definition(String enchantment, int tier, int... levels) {
		StringBuilder out = new StringBuilder("{\"enchantment\": \"" + enchantment + "\", \"tablet_tier\": " + tier + ", \"levels\": [");
		for (int i = 0; i < levels.length; i++) {
			out.append(i == 0 ? "" : ",").append("{\"level\": ").append(levels[i])
				.append(", \"ingredients\": [{\"item\": \"minecraft:amethyst_shard\", \"count\": 1}]}");
		}
		return out.append("]}").toString();
	}

	@Test
	void shippedDataLoadsWithNothingRejected() throws Exception {
		Knot.game();
		// Each tablet tier must offer at least three definitions; 11 and 4 are the shipped totals,
		// so changing shipped files means changing these numbers.
		for (int tier = 1; tier <= 3; tier++) assertTrue(RunicDefinitionManager.tierPool(tier).size() >= 3, "tier " + tier);
		assertEquals(11, RunicDefinitionManager.snapshot().size());
		assertTrue(RunicDefinitionManager.transmutationCostsSnapshot().available());
		assertEquals(4, LootProfileManager.snapshot().size());
	}

	@Test
	void triggeringACriterionGrantsItsAdvancement() throws Exception {
		Knot game = Knot.game();
		RunicAdvancements.triggerUseTable(game.player);
		assertTrue(game.player.grantedAdvancements.contains(SyviNor.id("use_table")));
		assertFalse(game.player.grantedAdvancements.contains(SyviNor.id("max_attunement")));
	}

	@Test
	void badDefinitionsAreRejectedWhileTheRestLoad() throws Exception {
		// Global levels 1 to 3 cost lapis and level 4 costs an amethyst shard, so fire_protection,
		// which reaches level 4, meets a level without lapis.
		String global = "{\"levels\": [" + String.join(",",
			"{\"level\": 1, \"ingredients\": [{\"item\": \"minecraft:lapis_lazuli\", \"count\": 1}]}",
			"{\"level\": 2, \"ingredients\": [{\"item\": \"minecraft:lapis_lazuli\", \"count\": 1}]}",
			"{\"level\": 3, \"ingredients\": [{\"item\": \"minecraft:lapis_lazuli\", \"count\": 1}]}",
			"{\"level\": 4, \"ingredients\": [{\"item\": \"minecraft:amethyst_shard\", \"count\": 1}]}") + "]}";
		Play.pack("runic_attunement/runic_attunement/global_costs.json", global);
		String dir = "runic_attunement/runic_attunement/enchantments/";
		Play.pack(dir + "gap.json", definition("minecraft:smite", 1, 1, 3));
		Play.pack(dir + "above_max.json", definition("minecraft:knockback", 1, 1, 2, 3));
		Play.pack(dir + "no_lapis.json", definition("minecraft:fire_protection", 1, 1, 2, 3, 4));
		Play.pack(dir + "unknown_item.json", definition("minecraft:thorns", 1, 1).replace("amethyst_shard", "no_such_item"));
		Knot.game().server.reload();
		for (String rejected : new String[] {"smite", "knockback", "fire_protection", "thorns"}) {
			assertFalse(RunicDefinitionManager.isEnabled(new class_2960("minecraft", rejected)), rejected);
		}
		// The count stays 11, so the four broken files removed nothing that was already loaded.
		assertEquals(11, RunicDefinitionManager.snapshot().size());

		// Renaming the level 4 entry to a second level 3 makes the global file invalid, and then
		// not one definition loads.
		Play.pack("runic_attunement/runic_attunement/global_costs.json", global.replace("\"level\": 4", "\"level\": 3"));
		Knot.game().server.reload();
		assertEquals(0, RunicDefinitionManager.snapshot().size(), "a duplicate global level rejects the whole file");
	}
}
