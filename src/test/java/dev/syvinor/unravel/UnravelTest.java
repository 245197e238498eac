/*
 * Exercises unravel end to end in the shared test game and calls RunicUnravelRuntime directly.
 * sharpSword sets up a diamond sword with sharpness 2 on an open inscription screen, and unravel
 * clicks that screen's button. The tests check the item and experience refund, three refusals, and
 * the refund arithmetic and config migration. Tests edit a data pack and the config file, and
 * reset restores both after each test, failed ones included.
 */
package dev.syvinor.unravel;

import static dev.syvinor.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvinor.client.RunicInscriptionScreen;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.util.RunicExperience;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UnravelTest {
	@AfterEach
	void reset() throws Exception {
		clearPack();
		resetConfig();
	}

	/**
	 * The screen is returned still open. Clicks are placed as offsets from left and top, so they
	 * land on the same spot wherever the screen sits.
	 */
	private static RunicInscriptionScreen sharpSword() {
		table("minecraft:sharpness");
		give(enchanted("minecraft:diamond_sword", Map.of("minecraft:sharpness", 2)));
		RunicInscriptionScreen screen = open();
		shiftClick(screen, 29);
		click(screen, left(screen) + 233, top(screen) + 97);
		return screen;
	}

	private static void unravel(RunicInscriptionScreen screen) {
		click(screen, left(screen) + 114, top(screen) + 157);
	}

	private static String lastMessage() {
		// Gives an empty string when no message arrived, so a missing message fails assertEquals
		// instead of throwing on get(-1).
		return player().messages.isEmpty() ? "" : player().messages.get(player().messages.size() - 1).getString();
	}

	@Test
	void unravelRemovesSharpnessAndRefundsHalf() {
		RunicInscriptionScreen screen = sharpSword();
		int experience = RunicExperience.availablePoints(player());
		unravel(screen);
		assertEquals(0, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"));
		assertEquals(3, count("minecraft:lapis_lazuli"), "half of 2 + 4");
		assertEquals(1, count("minecraft:iron_ingot"), "half of 1 + 2, rounded down");
		assertEquals(experience + 15, RunicExperience.availablePoints(player()), "half of 10 + 20");
	}

	@Test
	void unravelIsRefusedWithAMessage() throws Exception {
		RunicInscriptionScreen screen = sharpSword();
		// Overriding sharpness in a pack and reloading while the screen stays open makes its
		// definition stale, so unravel must keep level 2 and post the rejection text.
		pack("runic_attunement/runic_attunement/enchantments/sharpness.json", "{\"enchantment\": \"minecraft:sharpness\", "
			+ "\"tablet_tier\": 1, \"levels\": [{\"level\": 1}, {\"level\": 2}]}");
		GAME.server.reload();
		unravel(screen);
		assertEquals(2, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "stale definition");
		assertEquals("UNRAVEL rejected. See latest.log for [Runic Unravel].", lastMessage());
		clearPack();

		screen = sharpSword();
		// Matches only an enabled flag whose next line is four spaces and the material key, so it
		// depends on the config file's exact layout.
		Files.writeString(RunicConfig.path(), Files.readString(RunicConfig.path()).replace("\"enabled\": true,\n    \"material", "\"enabled\": false,\n    \"material"));
		unravel(screen);
		assertEquals(2, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "disabled in the config");
		resetConfig();

		sharpSword();
		serverHandler().method_7604(player(), 11);
		player().messages.clear();
		assertEquals(0, RunicUnravelRuntime.handleButton(serverHandler(), player(), 6000), "transmutation mode refuses");
		assertEquals(2, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"));
	}

	@Test
	void refundArithmeticAndConfigMigration() throws Exception {
		// Pins rounding and bounds: 7 at 50 percent floors 3.5 to 3, a negative amount gives 0,
		// and 250 percent is held to the full 10. 2,000,000,000 at 50 percent must give
		// 1,000,000,000 although 2,000,000,000 × 50 exceeds int range.
		assertEquals(3, RunicUnravelRuntime.refund(7, 50));
		assertEquals(0, RunicUnravelRuntime.refund(-4, 50));
		assertEquals(10, RunicUnravelRuntime.refund(10, 250));
		assertEquals(1_000_000_000, RunicUnravelRuntime.refund(2_000_000_000, 50));

		// An older layout with fractional multipliers, which ensureConfig must rewrite as the
		// percent fields 75 and 25.
		Files.writeString(RunicConfig.path(), "{\n  \"debug_logging\": false,\n  \"unravel\": {\"enabled\": true, "
			+ "\"material_refund_multiplier\": 0.75, \"xp_refund_multiplier\": 0.25}\n}");
		RunicUnravelRuntime.ensureConfig();
		String migrated = Files.readString(RunicConfig.path());
		assertTrue(migrated.contains("\"material_refund_percent\": 75") && migrated.contains("\"xp_refund_percent\": 25"), migrated);
	}
}
