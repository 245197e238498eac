/*
 * Runs syvinor commands through the server dispatcher, either as the shared player or as a console
 * source that appends each feedback line to a list. The tests check the return values, 1 on
 * success and 0 on failure, and the reply text. Each test starts from an empty table, a cleared
 * message list and permission level 4. One test drops the level to 0 to show that only inspect
 * stays open.
 */
package dev.syvinor.command;

import static dev.syvinor.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvinor.config.RunicConfig;
import dev.syvinor.item.RunicTabletItem;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
	private final List<String> console = new ArrayList<>();

	@BeforeEach
	void freshPlayer() {
		table();
		player().messages.clear();
		player().permissionLevel = 4;
	}

	private int asConsole(String command) {
		// Console source at permission level 4 whose feedback is added to console; it has no
		// player, which inspect held rejects.
		return GAME.server.method_3734().method_44252(new class_2168(GAME.server, null, 4, console::add), command);
	}

	private int asPlayer(String command) {
		return GAME.server.method_3734().method_44252(player().method_5671(), command);
	}

	private String lastReply() {
		List<class_2561> messages = player().messages;
		// Returns an empty string when nothing was sent, so an assertion fails by mismatch instead
		// of throwing on an empty list.
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
	}

	@Test
	void inspectHeldReportsTheItemForAPlayerOnly() {
		// The leading slash is accepted as well.
		assertEquals(0, asPlayer("/syvinor inspect held"));
		assertEquals("Runic Attunement: main hand is empty.", lastReply());
		asPlayer("syvinor give tablet Player minecraft:sharpness latent");
		player().method_31548().field_7545 = 0;
		assertEquals(1, asPlayer("syvinor inspect held"));
		assertEquals("Configured/valid: true", lastReply());
		asConsole("syvinor inspect held");
		assertEquals("A player is required to run this command here", console.get(0));
	}

	@Test
	void inspectTableCountsTabletsOnTheLookedAtTable() {
		table("minecraft:sharpness", "minecraft:fortune");
		// With the player where table() puts them, yaw 180 and pitch 20 aim at the table; pitch
		// -60 aims above it, so no table is found.
		player().yaw = 180;
		player().pitch = 20;
		assertEquals(1, asPlayer("syvinor inspect table"));
		assertTrue(player().messages.stream().anyMatch(m -> m.getString().equals("Detected tablets: 2 (Latent 1, Resonant 1, Pristine 0)")));
		player().pitch = -60;
		assertEquals(0, asPlayer("syvinor inspect table"));
		assertEquals("Look directly at a Runic Attunement Table within 6 blocks.", lastReply());
	}

	@Test
	void validateReloadDebugAndDump() throws Exception {
		assertEquals(1, asConsole("syvinor validate"));
		// These counts come from the shipped data, so changing that data changes the expected
		// line.
		assertEquals("Runic validation: 11 definitions; pools 4/4/3; 4 loot profiles; transmutation costs available.", console.get(0));
		assertEquals(1, asConsole("syvinor reload"));
		assertEquals("Reloading!", console.get(1));
		assertEquals(1, asConsole("syvinor debug on"));
		assertTrue(RunicConfig.debugLogging());
		// The exact spacing comes from the pretty-printing Gson that RunicConfig writes with.
		assertTrue(Files.readString(RunicConfig.path()).contains("\"debug_logging\": true"));
		asConsole("syvinor debug off");
		assertTrue(Files.readString(RunicConfig.path()).contains("\"debug_logging\": false"));
		assertEquals(1, asConsole("syvinor dump"));
		assertTrue(Files.readString(RunicConfig.path().resolveSibling("runic_attunement_dump.txt")).contains("Definitions: 11"));
	}

	@Test
	void giveHandsOutTabletsAndDust() {
		assertEquals(1, asConsole("syvinor give tablet Player minecraft:sharpness latent"));
		class_1799 tablet = player().method_31548().method_5438(0);
		assertEquals("minecraft:sharpness", RunicTabletItem.getEnchantmentId(tablet).orElseThrow().toString());
		assertEquals(1, asConsole("syvinor give dust Player pristine 5"));
		assertEquals(5, count("runic_attunement:runic_dust_tier_3"));
		assertEquals(1, asConsole("syvinor give dust Player tier_2"));
		assertEquals(1, count("runic_attunement:runic_dust_tier_2"));
		// 65 is over the bound, so the command fails and gives nothing.
		assertEquals(0, asConsole("syvinor give dust Player 1 65"), "count is bounded to 64");

		// Fills all 36 inventory indices with full dirt stacks so nothing more fits.
		for (int i = 0; i < 36; i++) player().method_31548().method_5447(i, stack("minecraft:dirt", 64));
		int dropped = player().method_37908().droppedItems.size();
		asConsole("syvinor give dust Player latent 3");
		assertEquals(dropped + 1, player().method_37908().droppedItems.size(), "a full inventory drops the stack");
	}

	@Test
	void potencyWordsAndGiveErrors() {
		// Names, digits and tier forms are all accepted, regardless of case.
		for (String potency : new String[] {"Latent", "1", "tier1", "TIER_1"}) {
			assertEquals(1, asConsole("syvinor give dust Player " + potency), potency);
		}
		assertEquals(0, asConsole("syvinor give dust Player shiny"));
		assertEquals("Potency must be latent, resonant, or pristine.", console.get(console.size() - 1));
		assertEquals(0, asConsole("syvinor give tablet Player minecraft:smite latent"));
		assertEquals("Unknown or unsupported Runic enchantment: minecraft:smite", console.get(console.size() - 1));
		assertEquals(0, asConsole("syvinor give tablet Player minecraft:mending latent"));
		assertEquals("That enchantment belongs to pristine potency.", console.get(console.size() - 1));
		// An unknown player name makes the command return 0.
		assertEquals(0, asConsole("syvinor give tablet Nobody minecraft:mending pristine"));
	}

	@Test
	void onlyInspectIsOpenToPlayersWithoutPermission() {
		player().permissionLevel = 0;
		assertEquals(0, asPlayer("syvinor validate"));
		assertEquals(0, asPlayer("syvinor give dust Player latent"));
		assertEquals(0, count("runic_attunement:runic_dust_tier_1"));
		assertEquals(0, asPlayer("syvinor inspect held"));
		assertEquals("Runic Attunement: main hand is empty.", lastReply());
	}
}
