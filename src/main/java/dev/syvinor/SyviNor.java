/*
 * Handles the mod's start-up: it runs each registry and subsystem initializer, then registers a
 * block-use handler that opens the runic screen when a player uses one block type. That handler
 * fires two advancement triggers, reads the surrounding shelves through AttunementScanner, and
 * bundles the result together with definition and config snapshots into a RunicScreenData. The
 * server player then receives a RunicScreenFactory built from that data.
 */
package dev.syvinor;

import dev.syvinor.advancement.RunicAdvancements;
import dev.syvinor.attunement.AttunementScanner;
import dev.syvinor.command.RunicCommands;
import dev.syvinor.compat.RunicCompatibility;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.loot.RunicLootInjector;
import dev.syvinor.registry.ModItems;
import dev.syvinor.registry.ModLootFunctions;
import dev.syvinor.registry.ModScreenHandlers;
import dev.syvinor.screen.RunicScreenData;
import dev.syvinor.screen.RunicScreenFactory;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2246;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SyviNor implements ModInitializer {
	public static final String MOD_ID = "runic_attunement";
	public static final Logger LOGGER = LoggerFactory.getLogger("Runic Attunement");

	/**
	 * Builds an identifier in this mod's namespace from the given path, so every resource and
	 * registry id shares MOD_ID.
	 */
	public static class_2960 id(String path) {
		return new class_2960(MOD_ID, path);
	}

	@Override
	public void onInitialize() {
		// Each initializer runs once, at mod start, before the block-use handler below is
		// registered.
		ModItems.initialize();
		RunicAdvancements.initialize();
		RunicCommands.initialize();
		ModLootFunctions.initialize();
		ModScreenHandlers.initialize();
		RunicConfig.initialize();
		RunicLootInjector.initialize();
		RunicDefinitionManager.registerReloadListener();
		RunicCompatibility.initialize();

		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			// Any other block returns field_5811 at once, so only field_10485 is handled here.
			if (!world.method_8320(hitResult.method_17777()).method_27852(class_2246.field_10485)) {
				return class_1269.field_5811;
			}
			if (player.method_7325()) return class_1269.field_5811;
			// Both the field_9236 world and a non-class_3222 player return the same result as a
			// successful open, but only the server-player path below builds and opens the screen.
			if (world.field_9236) return class_1269.field_5812;
			if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5812;

			// The use trigger fires on every open; the tablet trigger fires only when at least one
			// configured tablet sits on a valid shelf.
			RunicAdvancements.triggerUseTable(serverPlayer);
			if (!AttunementScanner.scanTabletSources(world, hitResult.method_17777()).isEmpty()) {
				RunicAdvancements.triggerShelveTablet(serverPlayer);
			}
			List<class_2960> available = AttunementScanner.scan(world, hitResult.method_17777());
			// Bundles the table position, the scanned enchantment ids, the definition snapshots
			// and the current config values, so the screen gets all of them in one object.
			RunicScreenData screenData = new RunicScreenData(
				hitResult.method_17777().method_10062(),
				available,
				RunicDefinitionManager.snapshot(),
				RunicDefinitionManager.universalSnapshot(),
				RunicDefinitionManager.transmutationCostsSnapshot(),
				RunicConfig.experienceCosts(),
				RunicConfig.transmutation()
			);
			serverPlayer.method_17355(new RunicScreenFactory(screenData));
			return class_1269.field_5812;
		});

		LOGGER.info("Runic Attunement V1.3.8 initialised");
	}
}
