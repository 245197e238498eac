/*
 * Checks how loot tables yield runic tablets and how the enchantment bypass switches strip
 * enchantments from chest loot, fishing, villager offers, mob equipment and anvil results. roll()
 * draws repeatedly from a table on the test server and tablets() counts configured tablets of one
 * tier, so chance checks compare totals within ranges. clearPack and resetConfig undo each test's
 * packs and config edits.
 */
package dev.syvinor.loot;

import static dev.syvinor.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvinor.bypass.RunicBypassContext;
import dev.syvinor.bypass.RunicEnchantmentBypass;
import dev.syvinor.item.RunicTabletItem;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_1536;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_2960;
import net.minecraft.class_3914;
import net.minecraft.class_3988;
import net.minecraft.class_47;
import net.minecraft.class_5819;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LootTest {
	private static final String BOOK_AND_SWORD = "{\"pools\": [{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"minecraft:book\", "
		+ "\"functions\": [{\"function\": \"minecraft:enchant_randomly\"}]}]}, {\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", "
		+ "\"name\": \"minecraft:iron_sword\", \"functions\": [{\"function\": \"minecraft:enchant_randomly\"}]}]}]}";

	@AfterEach
	void reset() throws Exception {
		clearPack();
		resetConfig();
	}

	/**
	 * A single context built from seed 42 serves every roll of one call, and each roll appends
	 * whatever generate returns, so the list can be longer or shorter than times.
	 */
	private static List<class_1799> roll(String table, int times) {
		List<class_1799> loot = new java.util.ArrayList<>();
		class_47 context = new class_47(class_5819.method_43049(42L));
		for (int i = 0; i < times; i++) loot.addAll(GAME.server.method_3857().method_367(new class_2960(table)).generate(context));
		return loot;
	}

	/**
	 * Counts only items of the given RunicTabletItem tier that isConfiguredTablet accepts, so an
	 * unattuned tablet is not counted.
	 */
	private static long tablets(List<class_1799> loot, int tier) {
		return loot.stream().filter(stack -> stack.method_7909() instanceof RunicTabletItem tablet && tablet.tier() == tier
			&& RunicTabletItem.isConfiguredTablet(stack)).count();
	}

	@Test
	void profiledTablesYieldAttunedTabletsAtAboutTheirChance() {
		// At chance 0.25, 2000 rolls expect about 500 tablets and the window 400 to 600 allows for
		// spread; the next line requires every item to be a configured tablet of tier 1, 2 or 3.
		List<class_1799> loot = roll("minecraft:chests/simple_dungeon", 2000);
		assertTrue(loot.size() > 400 && loot.size() < 600, "chance 0.25 over 2000 rolls: " + loot.size());
		assertEquals(loot.size(), tablets(loot, 1) + tablets(loot, 2) + tablets(loot, 3));
		assertTrue(tablets(loot, 1) > tablets(loot, 3));
		assertTrue(roll("minecraft:chests/desert_pyramid", 500).isEmpty(), "no profile");
	}

	@Test
	void disabledZeroChanceAndSkippedTiers() throws Exception {
		// The packed profiles switch simple_dungeon off and give abandoned_mineshaft a chance of
		// 0.0, so both must give nothing, while stronghold_library keeps its profile.
		pack("runic_attunement/runic_attunement/loot_profiles/simple_dungeon.json",
			"{\"loot_table\": \"minecraft:chests/simple_dungeon\", \"enabled\": false}");
		pack("runic_attunement/runic_attunement/loot_profiles/abandoned_mineshaft.json",
			"{\"loot_table\": \"minecraft:chests/abandoned_mineshaft\", \"tablet_chance\": 0.0}");
		// Only latent is positive and every tablet must be tier 1, so latent is the tier 1 weight
		// and 0.0004 still wins each time.
		configure("\"loot_generation\": {\"tier_weights\": {\"latent\": 0.0004, \"resonant\": 0.0, \"pristine\": 0.0}}");
		assertTrue(roll("minecraft:chests/simple_dungeon", 300).isEmpty());
		assertTrue(roll("minecraft:chests/abandoned_mineshaft", 300).isEmpty());
		List<class_1799> loot = roll("minecraft:chests/stronghold_library", 300);
		assertFalse(loot.isEmpty());
		assertEquals(loot.size(), tablets(loot, 1), "a tiny weight still counts; zero weights are skipped");
	}

	@Test
	void theLootFunctionAttunesOnlyWhenItsConditionsHold() throws Exception {
		// The pack builds two pools from this template, the first with random_chance 0.0 and the
		// second with 1.0, so the first tablet comes out unattuned and the second attuned.
		String entry = "{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"runic_attunement:runic_tablet_tier_1\", \"functions\": "
			+ "[{\"function\": \"runic_attunement:generate_runic_tablet\", \"conditions\": [{\"condition\": \"minecraft:random_chance\", \"chance\": %s}]}]}]}";
		pack("minecraft/loot_tables/chests/desert_pyramid.json", "{\"pools\": [" + entry.formatted("0.0") + ", " + entry.formatted("1.0") + "]}");
		GAME.server.reload();
		List<class_1799> loot = roll("minecraft:chests/desert_pyramid", 1);
		assertEquals(2, loot.size());
		assertFalse(RunicTabletItem.isConfiguredTablet(loot.get(0)), "its condition fails");
		assertTrue(RunicTabletItem.isConfiguredTablet(loot.get(1)));
	}

	@Test
	void profileRules() throws Exception {
		// a has no loot_table, b no tablet_chance and c a chance above 1, so all three are
		// rejected; d gives ancient_city a second profile, and the expected size 3 is the 4
		// shipped profiles minus that table.
		pack("runic_attunement/runic_attunement/loot_profiles/a_no_table.json", "{\"tablet_chance\": 0.5}");
		pack("runic_attunement/runic_attunement/loot_profiles/b_no_chance.json", "{\"loot_table\": \"minecraft:chests/desert_pyramid\"}");
		pack("runic_attunement/runic_attunement/loot_profiles/c_too_high.json", "{\"loot_table\": \"minecraft:chests/desert_pyramid\", \"tablet_chance\": 1.5}");
		pack("runic_attunement/runic_attunement/loot_profiles/d_twice.json", "{\"loot_table\": \"minecraft:chests/ancient_city\", \"tablet_chance\": 0.5}");
		GAME.server.reload();
		assertNull(LootProfileManager.get(new class_2960("minecraft:chests/desert_pyramid")));
		assertNull(LootProfileManager.get(new class_2960("minecraft:chests/ancient_city")), "two profiles for one table disable it");
		assertEquals(3, LootProfileManager.snapshot().size());
	}

	@Test
	void eachBypassSwitchStripsWhatItNamesOnlyWhenOn() throws Exception {
		// BOOK_AND_SWORD yields a book and then an iron sword, both through enchant_randomly, so
		// index 0 is checked for stored and index 1 for direct enchantments.
		pack("minecraft/loot_tables/chests/simple_dungeon.json", BOOK_AND_SWORD);
		pack("minecraft/loot_tables/gameplay/fishing.json", BOOK_AND_SWORD);
		GAME.server.reload();
		List<class_1799> loot = roll("minecraft:chests/simple_dungeon", 1);
		assertTrue(RunicEnchantmentBypass.hasStoredEnchantments(loot.get(0)) && RunicEnchantmentBypass.hasDirectEnchantments(loot.get(1)));

		configure("\"enchantment_bypass_control\": {\"disable_natural_enchanted_books\": true, \"disable_natural_enchanted_gear\": true}");
		loot = roll("minecraft:chests/simple_dungeon", 1);
		assertTrue(loot.get(0).method_31574(class_1802.field_8529) && !RunicEnchantmentBypass.hasDirectEnchantments(loot.get(1)));

		// The bobber draws from the repacked fishing table; its first catch keeps the enchanted
		// book at inventory index 0, and after the fishing switch the next catch adds one plain
		// book.
		table();
		class_1536 bobber = new class_1536(player(), GAME.server.method_3857().method_367(new class_2960("minecraft:gameplay/fishing")));
		bobber.method_6957(stack("minecraft:fishing_rod", 1));
		assertTrue(player().method_31548().method_5438(0).method_31574(class_1802.field_8598), "fishing books need their own switch");
		configure("\"enchantment_bypass_control\": {\"disable_fishing_enchanted_books\": true}");
		bobber.method_6957(stack("minecraft:fishing_rod", 1));
		assertEquals(1, count("minecraft:book"));

		// Three offers go in and all three are read back; after the trade switches, reading
		// method_8264 again leaves only the plain sword, so the filtering applies on read, not on
		// insert.
		class_3988 villager = new class_3988(player().method_37908());
		List<class_1914> offers = List.of(new class_1914(stack("minecraft:emerald", 5), enchanted("minecraft:enchanted_book", Map.of("minecraft:mending", 1))),
			new class_1914(stack("minecraft:emerald", 5), enchanted("minecraft:iron_sword", Map.of("minecraft:smite", 1))),
			new class_1914(stack("minecraft:emerald", 5), stack("minecraft:iron_sword", 1)));
		villager.method_8264().addAll(offers);
		assertEquals(3, villager.method_8264().size());
		configure("\"enchantment_bypass_control\": {\"disable_villager_enchanted_book_trades\": true, \"disable_enchanted_gear_trades\": true}");
		class_1916 kept = villager.method_8264();
		assertEquals(List.of(offers.get(2)), kept);

		// Both runs pass seed 1 and the same class_1266(1.0f), so the switch is the only
		// difference; the first run must enchant the sword for the check to mean anything.
		class_1308 zombie = new class_1308(player().method_37908());
		zombie.setMainHand(stack("minecraft:iron_sword", 1));
		zombie.method_5984(class_5819.method_43049(1L), new class_1266(1.0f));
		assertTrue(RunicEnchantmentBypass.hasDirectEnchantments(zombie.method_6047()));
		configure("\"enchantment_bypass_control\": {\"disable_mob_spawn_enchanted_gear\": true}");
		zombie.setMainHand(stack("minecraft:iron_sword", 1));
		zombie.method_5984(class_5819.method_43049(1L), new class_1266(1.0f));
		assertFalse(RunicEnchantmentBypass.hasDirectEnchantments(zombie.method_6047()));

		// A sword and a Smite II book give Smite II at index 2; after the anvil switch, setting
		// the book again must recompute index 2 as empty.
		class_1706 anvil = new class_1706(1, player().method_31548(), class_3914.method_17392(player().method_37908(), TABLE));
		anvil.method_7611(0).method_7673(stack("minecraft:iron_sword", 1));
		anvil.method_7611(1).method_7673(enchanted("minecraft:enchanted_book", Map.of("minecraft:smite", 2)));
		assertEquals(2, level(anvil.method_7611(2).method_7677(), "minecraft:smite"));
		configure("\"enchantment_bypass_control\": {\"disable_anvil_enchanting\": true}");
		anvil.method_7611(1).method_7673(enchanted("minecraft:enchanted_book", Map.of("minecraft:smite", 2)));
		assertTrue(anvil.method_7611(2).method_7677().method_7960());
	}

	@Test
	void bypassRulesAndTheNestedFishingContext() {
		class_1799 book = enchanted("minecraft:enchanted_book", Map.of("minecraft:mending", 1));
		assertTrue(RunicEnchantmentBypass.hasStoredEnchantments(book) && !RunicEnchantmentBypass.hasDirectEnchantments(book));
		class_1799 sword = enchanted("minecraft:iron_sword", Map.of("minecraft:smite", 2, "minecraft:unbreaking", 1));
		assertTrue(RunicEnchantmentBypass.wouldAddOrIncreaseEnchantments(enchanted("minecraft:iron_sword", Map.of("minecraft:smite", 1)), sword));
		assertFalse(RunicEnchantmentBypass.wouldAddOrIncreaseEnchantments(sword, enchanted("minecraft:iron_sword", Map.of("minecraft:smite", 2))));

		// The fishing context keeps a depth: two enters and one exit leave one, two more exits
		// stop at zero instead of minus one, and the closing exit returns it to zero for later
		// tests.
		RunicBypassContext.enterFishing();
		RunicBypassContext.enterFishing();
		RunicBypassContext.exitFishing();
		assertTrue(RunicBypassContext.isFishing());
		RunicBypassContext.exitFishing();
		RunicBypassContext.exitFishing();
		assertFalse(RunicBypassContext.isFishing());
		RunicBypassContext.enterFishing();
		assertTrue(RunicBypassContext.isFishing(), "an extra exit does not go negative");
		RunicBypassContext.exitFishing();
	}
}
