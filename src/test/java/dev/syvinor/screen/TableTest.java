/*
 * Drives the inscription table through the client screen and checks the server side through
 * serverHandler(). Opening lists shelved attunements, and attune raises an enchantment and takes
 * materials and experience, while refused requests leave the item's level unchanged. atTable and
 * swordAtTable prepare a table, give the item and materials, open the screen and shift-click the
 * item into the equipment slot. One test sends a RunicMpFix.ACTION packet directly, so the server
 * alone must refuse that request. clearPack runs after each test.
 */
package dev.syvinor.screen;

import static dev.syvinor.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvinor.client.RunicInscriptionScreen;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pota.runicmpfix.RunicMpFix;

class TableTest {
	@AfterEach
	void cleanUp() throws Exception {
		clearPack();
	}

	/** A table shelving this enchantment, the item in the equipment slot, the materials in the inventory, the screen open. */
	private static RunicInscriptionScreen atTable(String enchantment, class_1799 item, class_1799... materials) {
		// Empty materials are skipped, so swordAtTable(0, 0, ...) gives only the sword;
		// shift-clicking index 29 moves the first given item into the equipment slot, as the quick
		// move test checks.
		table(enchantment);
		give(item);
		for (class_1799 material : materials) {
			if (!material.method_7960()) give(material);
		}
		RunicInscriptionScreen screen = open();
		shiftClick(screen, 29);
		return screen;
	}

	/** A sword with Sharpness I in the equipment slot, lapis and iron in the inventory, the screen open. */
	private static RunicInscriptionScreen swordAtTable(int lapis, int iron, Map<String, Integer> enchantments) {
		return atTable("minecraft:sharpness", enchanted("minecraft:diamond_sword", enchantments),
			stack("minecraft:lapis_lazuli", lapis), stack("minecraft:iron_ingot", iron));
	}

	@Test
	void openingTheTableShowsTheShelvedAttunements() {
		table("minecraft:sharpness", "minecraft:efficiency");
		RunicInscriptionScreen screen = open();
		// The list comes back as efficiency then sharpness, not in the order table() received, and
		// client data must equal the server handler's.
		assertEquals(List.of(new class_2960("minecraft:efficiency"), new class_2960("minecraft:sharpness")),
			screen.method_17577().getAttunedEnchantments());
		assertEquals(serverHandler().data(), screen.method_17577().data());
		assertTrue(has("use_table") && has("shelve_tablet"));

		table();
		assertTrue(open().method_17577().getAttunedEnchantments().isEmpty());
	}

	@Test
	void attuneRaisesSharpnessAndTakesTheCosts() {
		RunicInscriptionScreen screen = swordAtTable(10, 10, Map.of("minecraft:sharpness", 1));
		int experience = dev.syvinor.util.RunicExperience.availablePoints(player());
		attune(screen, 0);
		assertEquals(2, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"));
		assertEquals(6, count("minecraft:lapis_lazuli"));
		assertEquals(8, count("minecraft:iron_ingot"));
		assertEquals(experience - 20, dev.syvinor.util.RunicExperience.availablePoints(player()));
		assertTrue(has("first_attunement"));
		assertFalse(player().method_51469().sounds.isEmpty());
		assertFalse(player().method_51469().particles.isEmpty());
	}

	@Test
	void attuneIsRefusedWithNothingTaken() throws Exception {
		// Each case rebuilds the setup and expects no change; here 3 lapis is below the 4 that
		// level II costs.
		RunicInscriptionScreen screen = swordAtTable(3, 10, Map.of("minecraft:sharpness", 1));
		attune(screen, 0);
		assertEquals(1, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "missing lapis");
		assertEquals(3, count("minecraft:lapis_lazuli"));

		screen = swordAtTable(10, 10, Map.of("minecraft:sharpness", 1));
		// With field_7520 set to 0 the experience cost cannot be met.
		player().field_7520 = 0;
		attune(screen, 0);
		assertEquals(1, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "missing experience");

		screen = swordAtTable(10, 10, Map.of("minecraft:sharpness", 3));
		attune(screen, 0);
		assertEquals(3, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "last configured level");

		screen = swordAtTable(10, 10, Map.of("minecraft:smite", 1));
		attune(screen, 0);
		assertEquals(0, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "conflicting enchantment");

		// The screen opens before the pack replaces sharpness with ingredient-free levels 1 and 2,
		// so the request meets definitions changed since opening and is refused with all 10 lapis
		// kept.
		screen = swordAtTable(10, 10, Map.of("minecraft:sharpness", 1));
		pack("runic_attunement/runic_attunement/enchantments/sharpness.json", "{\"enchantment\": \"minecraft:sharpness\", "
			+ "\"tablet_tier\": 1, \"levels\": [{\"level\": 1}, {\"level\": 2}]}");
		GAME.server.reload();
		attune(screen, 0);
		assertEquals(1, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "definitions reloaded");
		assertEquals(10, count("minecraft:lapis_lazuli"));
		clearPack();

		screen = atTable("minecraft:sharpness", stack("minecraft:diamond_pickaxe", 1), stack("minecraft:lapis_lazuli", 10));
		attune(screen, 0);
		assertEquals(0, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "item cannot take it");

		screen = swordAtTable(10, 10, Map.of("minecraft:sharpness", 1));
		// Only z changes from the successful setup, so distance alone must cause the refusal.
		player().z = 20;
		attune(screen, 0);
		assertEquals(1, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "away from the table");
	}

	@Test
	void attuneFollowsTheDataPackCompatibilityRules() throws Exception {
		// The allow rule lets efficiency onto a diamond sword, paid with lapis and redstone; the
		// deny rule keeps sharpness off a diamond axe.
		pack("runic_attunement/runic_attunement/compatibility/efficiency.json",
			"{\"enchantment\": \"minecraft:efficiency\", \"allow\": [\"minecraft:diamond_sword\"]}");
		pack("runic_attunement/runic_attunement/compatibility/sharpness.json",
			"{\"enchantment\": \"minecraft:sharpness\", \"deny\": [\"minecraft:diamond_axe\"]}");
		GAME.server.reload();
		attune(atTable("minecraft:efficiency", stack("minecraft:diamond_sword", 1),
			stack("minecraft:lapis_lazuli", 10), stack("minecraft:redstone", 10)), 0);
		assertEquals(1, level(serverHandler().getEquipmentStack(), "minecraft:efficiency"), "allowed by a rule");

		atTable("minecraft:sharpness", stack("minecraft:diamond_axe", 1),
			stack("minecraft:lapis_lazuli", 10), stack("minecraft:iron_ingot", 10));
		// The denied case sends ACTION_ATTUNE and index 0 as a raw packet, so the server's rule
		// check alone must refuse it and keep 10 lapis and 10 iron.
		class_2540 buf = PacketByteBufs.create();
		buf.writeInt(RunicMpFix.ACTION_ATTUNE);
		buf.writeInt(0);
		ClientPlayNetworking.send(RunicMpFix.ACTION, buf);
		assertEquals(0, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"), "denied by a rule");
		assertEquals(10, count("minecraft:lapis_lazuli"));
		assertEquals(10, count("minecraft:iron_ingot"));
	}

	@Test
	void creativePlayersPayNothing() {
		// With no lapis, iron or experience, Sharpness must still reach II once field_7477 is set
		// and syncPlayer has run.
		RunicInscriptionScreen screen = swordAtTable(0, 0, Map.of("minecraft:sharpness", 1));
		player().method_31549().field_7477 = true;
		player().field_7520 = 0;
		GAME.client.syncPlayer();
		attune(screen, 0);
		assertEquals(2, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"));
	}

	@Test
	void tabsSwitchModeAndHandTheTargetBack() {
		table("minecraft:sharpness");
		give(enchanted("minecraft:diamond_sword", Map.of("minecraft:sharpness", 1)));
		give(stack("minecraft:iron_sword", 1));
		RunicInscriptionScreen screen = open();
		// The offsets 160,25 and 85,25 from the screen corner are the transmutation and attunement
		// tabs; in transmutation, indexes 29 and 30 fill source and target, and leaving it returns
		// the target, one iron sword.
		click(screen, left(screen) + 160, top(screen) + 25);
		assertTrue(serverHandler().isTransmutationMode());
		assertTrue(screen.method_17577().isTransmutationMode(), "the client sees the mode");
		shiftClick(screen, 29);
		shiftClick(screen, 30);
		assertFalse(serverHandler().getSourceStack().method_7960());
		assertEquals("minecraft:iron_sword", String.valueOf(serverHandler().getTargetStack().method_7909()));

		click(screen, left(screen) + 85, top(screen) + 25);
		assertFalse(serverHandler().isTransmutationMode());
		assertTrue(serverHandler().getTargetStack().method_7960());
		assertEquals(1, count("minecraft:iron_sword"), "the target went back to the inventory");
	}

	@Test
	void quickMoveFollowsTheHandlerRulesAndClosingReturnsWorkItems() {
		table("minecraft:sharpness");
		give(stack("minecraft:diamond_sword", 1));
		give(stack("minecraft:iron_sword", 1));
		give(stack("minecraft:dirt", 5));
		RunicInscriptionScreen screen = open();
		shiftClick(screen, 29);
		assertEquals("minecraft:diamond_sword", String.valueOf(serverHandler().getEquipmentStack().method_7909()));
		shiftClick(screen, 30);
		// In attunement the target takes nothing, so the iron sword moves from the hotbar to
		// inventory index 9 instead.
		assertEquals(class_1799.field_8037.method_7909(), serverHandler().getTargetStack().method_7909(), "slot 1 is closed in attunement");
		assertEquals("minecraft:iron_sword", String.valueOf(player().method_31548().method_5438(9).method_7909()), "hotbar to main grid");
		shiftClick(screen, 0);
		assertTrue(serverHandler().getEquipmentStack().method_7960(), "work slot back to the inventory");

		// After index 31 is shift-clicked, closing with method_25419 must leave one diamond sword
		// and all 5 dirt, so nothing placed in the table is lost.
		shiftClick(screen, 31);
		screen.method_25419();
		assertEquals(1, count("minecraft:diamond_sword"));
		assertEquals(5, count("minecraft:dirt"));
	}
}
