/*
 * Boots the game through Knot.game() and audits the Mixin environment. It then checks that each id
 * the mod registers resolves in its registry, that a syvinor command root exists, and that the
 * ui_action channel has a server receiver whose id equals RunicMpFix.ACTION. Finally it checks
 * that a config file exists after startup.
 */
package dev.syvinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.syvinor.registry.ModScreenHandlers;

import java.nio.file.Files;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_174;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

import pota.runicmpfix.RunicMpFix;

class StartTest {
	@Test
	void startsLikeFabricWithEveryPartRegistered() throws Exception {
		Knot game = Knot.game();
		MixinEnvironment.getCurrentEnvironment().audit();

		for (String path : new String[] {"runic_tablet_tier_1", "runic_tablet_tier_2", "runic_tablet_tier_3",
				"runic_dust_tier_1", "runic_dust_tier_2", "runic_dust_tier_3"}) {
			assertTrue(class_7923.field_41178.method_10250(SyviNor.id(path)), path);
		}
		for (String path : new String[] {"use_table", "shelve_tablet", "first_attunement", "max_attunement",
				"first_transmutation", "grind_tablet", "reforge_tablet", "upgrade_tablet"}) {
			assertNotNull(class_174.method_768(SyviNor.id(path)), path);
		}
		// Looks for a literal syvinor node among the children of the dispatcher's root.
		assertTrue(game.server.method_3734().method_9235().getRoots().stream()
			.anyMatch(node -> node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals("syvinor")));
		assertTrue(class_7923.field_41134.method_10250(SyviNor.id("generate_runic_tablet")));
		assertEquals(ModScreenHandlers.RUNIC_INSCRIPTION, class_7923.field_41187.method_10223(SyviNor.id("runic_inscription")));
		assertNotNull(ServerPlayNetworking.receiver(new class_2960("pota_runic_mp_fix", "ui_action")));
		assertEquals(RunicMpFix.ACTION, new class_2960("pota_runic_mp_fix", "ui_action"));
		// Passes once RunicConfig.reload() has written its defaults because the file was missing,
		// or if a file was already there.
		assertTrue(Files.exists(dev.syvinor.config.RunicConfig.path()));
	}
}
