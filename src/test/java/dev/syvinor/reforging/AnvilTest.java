/*
 * Checks tablet reforging on the anvil built by anvil() and dust making on the grindstone built by
 * grindstone(). Both helpers make the new object the player's field_7512 before filling inputs,
 * and reset() clears that field and the config after each test. Tests compare the preview at index
 * 2 with what a click takes, the dust used and the advancements granted, while reforgeRules calls
 * RunicReforging.odds and createRandomResult directly.
 */
package dev.syvinor.reforging;

import static dev.syvinor.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvinor.item.RunicDustItem;
import dev.syvinor.item.RunicTabletItem;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2960;
import net.minecraft.class_3803;
import net.minecraft.class_3914;
import net.minecraft.class_5819;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AnvilTest {
	@AfterEach
	void reset() throws Exception {
		resetConfig();
		player().field_7512 = null;
	}

	/**
	 * Builds the anvil at TABLE for the player, makes it field_7512 and places input at index 0
	 * and addition at index 1; callers read the result at index 2.
	 */
	private static class_1706 anvil(class_1799 input, class_1799 addition) {
		table();
		class_1706 anvil = new class_1706(1, player().method_31548(), class_3914.method_17392(player().method_37908(), TABLE));
		player().field_7512 = anvil;
		anvil.method_7611(0).method_7673(input);
		anvil.method_7611(1).method_7673(addition);
		return anvil;
	}

	private static String tooltip(class_1799 stack) {
		return stack.method_7950(player(), class_1836.field_41070).stream().map(line -> line.getString()).collect(Collectors.joining("\n"));
	}

	@Test
	void reforgeShowsAPreviewThenRollsTheTakenTablet() {
		// Tier 3 dust on a latent tablet shows a preview with method_17369 at 0 and a 50% pristine
		// chance, where tier 2 dust gives 0.25 as reforgeRules checks.
		class_1706 anvil = anvil(tablet(1, "minecraft:sharpness"), dust(3, 2));
		class_1799 preview = anvil.method_7611(2).method_7677();
		assertTrue(RunicTabletItem.isReforgePreview(preview));
		assertEquals(0, anvil.method_17369());
		assertTrue(tooltip(preview).contains("50% chance to become Pristine"), tooltip(preview));

		// Taking index 2 yields a real rolled tablet through method_34255, empties index 0 and
		// drops the dust from 2 to 1; upgrade_tablet must be granted exactly when the roll is tier
		// 3.
		anvil.method_7593(2, 0, class_1713.field_7790, player());
		class_1799 taken = anvil.method_34255();
		assertTrue(RunicTabletItem.isConfiguredTablet(taken));
		assertFalse(RunicTabletItem.isReforgePreview(taken));
		assertTrue(anvil.method_7611(0).method_7677().method_7960());
		assertEquals(1, anvil.method_7611(1).method_7677().method_7947(), "one reforge takes one dust");
		assertTrue(has("reforge_tablet"));
		assertEquals(((RunicTabletItem) taken.method_7909()).tier() == 3, has("upgrade_tablet"));
	}

	@Test
	void aClickThatDoesNotTakeTheTabletPutsThePreviewBack() {
		// Holding dirt through method_34254 keeps the click from taking the tablet, so the preview
		// returns and the single dust is not used.
		class_1706 anvil = anvil(tablet(1, "minecraft:sharpness"), dust(1, 1));
		anvil.method_34254(stack("minecraft:dirt", 1));
		anvil.method_7593(2, 0, class_1713.field_7790, player());
		assertTrue(RunicTabletItem.isReforgePreview(anvil.method_7611(2).method_7677()));
		assertEquals(1, anvil.method_7611(1).method_7677().method_7947());
	}

	@Test
	void reforgeRules() throws Exception {
		class_1799 latent = tablet(1, "minecraft:sharpness");
		// Same-tier dust gives ReforgeOdds(1, 1, 1.0); dust below the tablet's tier and a bare
		// tablet without an attunement are refused.
		assertEquals(new RunicReforging.ReforgeOdds(1, 1, 1.0D), RunicReforging.odds(latent, dust(1, 1)).orElseThrow());
		assertEquals(0.25D, RunicReforging.odds(latent, dust(2, 1)).orElseThrow().upgradeChance());
		assertFalse(RunicReforging.isRunicReforge(tablet(2, "minecraft:fortune"), dust(1, 1)), "lower-tier dust");
		assertFalse(RunicReforging.isRunicReforge(new class_1799(latent.method_7909()), dust(1, 1)), "unattuned tablet");

		// Twenty rolls from seed 7 check that a same-tier reroll never returns the tablet's own
		// attunement.
		class_5819 random = class_5819.method_43049(7L);
		for (int i = 0; i < 20; i++) {
			class_2960 rolled = RunicTabletItem.getEnchantmentId(RunicReforging.createRandomResult(latent, dust(1, 1), random)).orElseThrow();
			assertNotEquals(new class_2960("minecraft:sharpness"), rolled, "same tier excludes the current attunement");
		}

		// Blacklisting fortune, looting and power leaves feather_falling alone in the tier 2 pool
		// here, so the reroll can only return it.
		configure("\"blacklisted_enchantments\": [\"minecraft:fortune\", \"minecraft:looting\", \"minecraft:power\"]");
		class_1799 resonant = tablet(2, "minecraft:feather_falling");
		assertEquals("minecraft:feather_falling", RunicTabletItem.getEnchantmentId(
			RunicReforging.createRandomResult(resonant, dust(2, 1), random)).orElseThrow().toString(), "a single-entry pool may give it back");

		configure("\"tablet_reforging\": {\"enabled\": false}");
		class_1706 anvil = anvil(tablet(1, "minecraft:sharpness"), dust(3, 1));
		assertTrue(anvil.method_7611(2).method_7677().method_7960(), "disabled reforging leaves the vanilla anvil alone");
	}

	/**
	 * Each input is held through method_34254 and clicked into index i, so passing
	 * class_1799.field_8037 first leaves index 0 empty and puts the tablet at index 1.
	 */
	private static class_3803 grindstone(class_1799... inputs) {
		table();
		class_3803 grindstone = new class_3803(2, player().method_31548());
		player().field_7512 = grindstone;
		for (int i = 0; i < inputs.length; i++) {
			grindstone.method_34254(inputs[i]);
			grindstone.method_7593(i, 0, class_1713.field_7790, player());
		}
		return grindstone;
	}

	@Test
	void aLoneTabletGrindsIntoDustOfItsTier() {
		// Taking the tier 2 dust grants grind_tablet and empties the tablet input.
		class_3803 grindstone = grindstone(class_1799.field_8037, tablet(2, "minecraft:fortune"));
		class_1799 output = grindstone.method_7611(2).method_7677();
		assertTrue(output.method_7909() instanceof RunicDustItem dust && dust.tier() == 2);
		grindstone.method_7593(2, 0, class_1713.field_7790, player());
		assertTrue(has("grind_tablet"));
		assertTrue(grindstone.method_7611(1).method_7677().method_7960());
	}

	@Test
	void grindstonePairingRules() {
		// Two tablets, or a tablet with an enchanted sword, give no result; a sword alone keeps
		// the usual grindstone result with its enchantments gone.
		assertTrue(grindstone(tablet(1, "minecraft:sharpness"), tablet(1, "minecraft:sharpness")).method_7611(2).method_7677().method_7960());
		assertTrue(grindstone(tablet(1, "minecraft:sharpness"), enchanted("minecraft:iron_sword", java.util.Map.of("minecraft:smite", 2)))
			.method_7611(2).method_7677().method_7960());
		class_1799 vanilla = grindstone(enchanted("minecraft:iron_sword", java.util.Map.of("minecraft:smite", 2))).method_7611(2).method_7677();
		assertEquals(List.of(), List.copyOf(net.minecraft.class_1890.method_8222(vanilla).keySet()), "vanilla result kept");
		assertEquals("minecraft:iron_sword", String.valueOf(vanilla.method_7909()));
	}
}
