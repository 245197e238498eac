/*
 * Checks transmutation, which moves enchantments from a source item to a target at the table for
 * materials and experience. materials() runs before each test, shelving sharpness and giving 10
 * each of lapis, amethyst shards and echo shards, and transmuteIsRefusedWithNothingTaken calls it
 * again between cases. Requests go through the screen helpers, through method_7604 button ids or
 * through a raw RunicMpFix packet, and statusesAndCosts calls TransmutationRules directly with the
 * loaded definitions and cost snapshot.
 */
package dev.syvinor.transmutation;

import static dev.syvinor.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvinor.client.RunicInscriptionScreen;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.IngredientCost;
import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.util.RunicExperience;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pota.runicmpfix.RunicMpFix;

class TransmuteTest {
	private static final class_2960 SHARPNESS = new class_2960("minecraft:sharpness");
	private static final class_2960 VANISHING = new class_2960("minecraft:vanishing_curse");

	@BeforeEach
	void materials() {
		table("minecraft:sharpness");
		give(stack("minecraft:lapis_lazuli", 10));
		give(stack("minecraft:amethyst_shard", 10));
		give(stack("minecraft:echo_shard", 10));
	}

	@AfterEach
	void reset() throws Exception {
		clearPack();
		resetConfig();
	}

	/**
	 * Sharpness II with Curse of Vanishing gives one normal enchantment and one curse to move.
	 */
	private static class_1799 cursedSword() {
		return enchanted("minecraft:diamond_sword", Map.of("minecraft:sharpness", 2, "minecraft:vanishing_curse", 1));
	}

	@Test
	void transmuteMovesSharpnessAndItsCursePayingTheUnits() {
		// Moving Sharpness II with its curse takes 3 lapis, 2 amethyst and 30 experience, the same
		// counts statusesAndCosts computes; no echo shard is taken because the curse moves instead
		// of being retained.
		RunicInscriptionScreen screen = transmutation(cursedSword(), stack("minecraft:iron_sword", 1));
		int experience = RunicExperience.availablePoints(player());
		row(screen, 0);
		transmute(screen);
		class_1799 target = serverHandler().getTargetStack();
		assertEquals(2, level(target, "minecraft:sharpness"));
		assertEquals(1, level(target, "minecraft:vanishing_curse"));
		assertTrue(RunicDefinitionManager.snapshot().containsKey(SHARPNESS));
		assertEquals(0, level(serverHandler().getSourceStack(), "minecraft:sharpness"));
		assertEquals(7, count("minecraft:lapis_lazuli"));
		assertEquals(8, count("minecraft:amethyst_shard"));
		assertEquals(10, count("minecraft:echo_shard"));
		assertEquals(experience - 30, RunicExperience.availablePoints(player()));
		assertTrue(has("first_transmutation"));
	}

	@Test
	void aCurseMarkedForRemovalStaysAndCostsItsRetention() {
		RunicInscriptionScreen screen = transmutation(cursedSword(), stack("minecraft:iron_sword", 1));
		// The click at 99,139 marks the curse, so after row(screen, 1) it stays on the source and
		// its retention takes one echo shard, 10 down to 9.
		click(screen, left(screen) + 99, top(screen) + 139);
		row(screen, 1);
		transmute(screen);
		assertEquals(0, level(serverHandler().getTargetStack(), "minecraft:vanishing_curse"));
		assertEquals(1, level(serverHandler().getSourceStack(), "minecraft:vanishing_curse"));
		assertEquals(9, count("minecraft:echo_shard"));
	}

	@Test
	void theButtonPathWorksWithoutThePacket() {
		transmutation(cursedSword(), stack("minecraft:iron_sword", 1));
		// Button ids 2000 then 5000 go straight to method_7604, and both must be accepted for
		// Sharpness II to reach the target with no packet.
		assertTrue(serverHandler().method_7604(player(), 2000));
		assertTrue(serverHandler().method_7604(player(), 5000));
		assertEquals(2, level(serverHandler().getTargetStack(), "minecraft:sharpness"));
	}

	/**
	 * The packet holds ACTION_TRANSMUTE, the count of ids, each id as a length and its bytes, then
	 * a trailing 0; length() equals the byte count here because every id is ASCII.
	 */
	private static void sendTransmute(String... normal) {
		class_2540 buf = PacketByteBufs.create();
		buf.writeInt(RunicMpFix.ACTION_TRANSMUTE);
		buf.writeInt(normal.length);
		for (String id : normal) {
			buf.writeInt(id.length());
			buf.writeBytes(id.getBytes());
		}
		buf.writeInt(0);
		ClientPlayNetworking.send(RunicMpFix.ACTION, buf);
	}

	@Test
	void transmuteIsRefusedWithNothingTaken() throws Exception {
		// A target that already has Sharpness III must leave the source's Sharpness II in place.
		transmutation(cursedSword(), enchanted("minecraft:iron_sword", Map.of("minecraft:sharpness", 3)));
		sendTransmute("minecraft:sharpness");
		assertEquals(2, level(serverHandler().getSourceStack(), "minecraft:sharpness"), "target already higher");

		materials();
		transmutation(cursedSword(), stack("minecraft:iron_sword", 1));
		// Costs priced in diamonds replace the defaults after the screen opened, so the request no
		// longer matches what was shown and is refused.
		pack("runic_attunement/runic_attunement/transmutation_costs.json", "{\"materials\": [{\"item\": \"minecraft:diamond\", \"count_per_unit\": 1}]}");
		GAME.server.reload();
		sendTransmute("minecraft:sharpness");
		assertEquals(2, level(serverHandler().getSourceStack(), "minecraft:sharpness"), "costs changed since opening");
		clearPack();

		materials();
		transmutation(cursedSword(), stack("minecraft:iron_sword", 1));
		configure("\"transmutation\": {\"enabled\": false}");
		sendTransmute("minecraft:sharpness");
		assertEquals(2, level(serverHandler().getSourceStack(), "minecraft:sharpness"), "transmutation disabled");
		resetConfig();

		// After table() only 10 lapis are given, and the expected 10 after the refusal shows
		// nothing was taken.
		table("minecraft:sharpness");
		give(stack("minecraft:lapis_lazuli", 10));
		transmutation(cursedSword(), stack("minecraft:iron_sword", 1));
		sendTransmute("minecraft:sharpness");
		assertEquals(2, level(serverHandler().getSourceStack(), "minecraft:sharpness"), "cannot pay");
		assertEquals(10, count("minecraft:lapis_lazuli"));
	}

	@Test
	void statusesAndCosts() {
		RunicConfig.Transmutation settings = RunicConfig.transmutation();
		class_1799 pickaxe = enchanted("minecraft:diamond_pickaxe", Map.of("minecraft:fortune", 1, "minecraft:silk_touch", 1));
		class_1799 target = stack("minecraft:diamond_pickaxe", 1);
		var definitions = RunicDefinitionManager.snapshot();
		class_2960 fortune = new class_2960("minecraft:fortune");
		class_2960 silk = new class_2960("minecraft:silk_touch");
		// normalStatus gives TRANSFERABLE for silk touch alone, CONFLICT once fortune is chosen,
		// INCOMPATIBLE for fortune onto a bow, CURSE for a curse and UNDEFINED for smite with no
		// definition.
		assertEquals(TransmutationRules.Status.TRANSFERABLE, TransmutationRules.normalStatus(silk, pickaxe, target, definitions, Set.of(), Set.of()));
		assertEquals(TransmutationRules.Status.CONFLICT, TransmutationRules.normalStatus(silk, pickaxe, target, definitions, Set.of(fortune), Set.of()));
		assertEquals(TransmutationRules.Status.INCOMPATIBLE, TransmutationRules.normalStatus(fortune, pickaxe, stack("minecraft:bow", 1), definitions, Set.of(), Set.of()));
		assertEquals(TransmutationRules.Status.CURSE, TransmutationRules.normalStatus(VANISHING, cursedSword(), target, definitions, Set.of(), Set.of()));
		assertEquals(TransmutationRules.Status.UNDEFINED, TransmutationRules.normalStatus(new class_2960("minecraft:smite"),
			enchanted("minecraft:iron_sword", Map.of("minecraft:smite", 1)), target, definitions, Set.of(), Set.of()));

		// Fortune I at tier 2: 1 + 1 units; silk touch I at tier 3: 1 + 2 units; lapis 2 and amethyst 1 per unit.
		List<IngredientCost> costs = TransmutationRules.calculateCosts(pickaxe, target, definitions, Set.of(fortune), Set.of(),
			RunicDefinitionManager.transmutationCostsSnapshot(), settings);
		assertEquals(List.of(4, 2), costs.stream().map(IngredientCost::count).toList());
		// Sharpness II: 1.5 units, so 3 lapis and 2 amethyst (rounded up); one retained curse adds one echo shard.
		costs = TransmutationRules.calculateCosts(cursedSword(), stack("minecraft:iron_sword", 1), definitions, Set.of(SHARPNESS), Set.of(VANISHING),
			RunicDefinitionManager.transmutationCostsSnapshot(), settings);
		assertEquals(List.of(3, 2, 1), costs.stream().map(IngredientCost::count).toList());
		// With this Transmutation record the cost list must be empty even though sharpness is
		// chosen.
		assertFalse(TransmutationRules.calculateCosts(cursedSword(), stack("minecraft:iron_sword", 1), definitions, Set.of(SHARPNESS), Set.of(),
			RunicDefinitionManager.transmutationCostsSnapshot(), new RunicConfig.Transmutation(false, 0, 1, 1, 0.5, 1)).iterator().hasNext());
	}
}
