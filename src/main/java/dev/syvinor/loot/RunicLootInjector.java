package dev.syvinor.loot;

import dev.syvinor.SyviNor;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.registry.ModItems;

import net.fabricmc.fabric.api.loot.v2.LootTableEvents;
import net.minecraft.class_219;
import net.minecraft.class_44;
import net.minecraft.class_55;
import net.minecraft.class_77;

/** Adds Runic Tablet entries to only the loot tables selected by data profiles. Fabric applies
 *  this modifier while loot tables are built. */
public final class RunicLootInjector {
	private RunicLootInjector() {}

	public static void initialize() {
		LootTableEvents.MODIFY.register((resourceManager, lootManager, id, tableBuilder, source) -> {
			// Make sure definitions and profiles are loaded from this resource manager.
			RunicDefinitionManager.ensureLoaded(resourceManager);
			LootProfileManager.ensureLoaded(resourceManager);

			RunicConfig.LootGeneration lootGeneration = RunicConfig.lootGeneration();
			if (!lootGeneration.enabled()) return;

			LootProfile profile = LootProfileManager.get(id);
			if (profile == null || !profile.enabled()) return;
			double effectiveChance = lootGeneration.effectiveChance(profile.tabletChance());
			// A zero effective chance adds nothing, not even an empty pool.
			if (effectiveChance <= 0.0) return;

			// One "tablet roll" pool gates the whole configured table, so tier_weights remain
			// relative tiers rather than independent per-tier drop frequencies.
			class_55.class_56 tabletRoll = class_55.method_347()
				.method_352(class_44.method_32448(1.0f))
				.method_356(class_219.method_932((float) effectiveChance));
			int injectedEntries = 0;
			for (int tier = 1; tier <= 3; tier++) {
				double configuredWeight = lootGeneration.tierWeights().weightFor(tier);
				// Tiers with an empty definition pool are skipped because the loot function would
				// turn their tablet into an empty stack.
				if (configuredWeight <= 0.0 || RunicDefinitionManager.tierPool(tier).isEmpty()) {
					continue;
				}
				// class_77 uses an integer entry weight; Math.min keeps the conversion in range.
				long scaledWeight = Math.round(Math.min(configuredWeight, 2_147_483.647D) * 1000.0D);
				// Very small weights round to 0. For example, 0.0004 becomes 0 and is raised to 1
				// so the entry can still be picked.
				int lootTableWeight = (int) Math.max(1L, Math.min(Integer.MAX_VALUE, scaledWeight));
				tabletRoll.method_351(class_77.method_411(ModItems.byTier(tier))
					.method_437(lootTableWeight)
					.method_438(GenerateRunicTabletLootFunction.builder()));
				injectedEntries++;
			}
			// If every tier was skipped, no pool is added rather than a pool with no entries.
			if (injectedEntries == 0) return;

			tableBuilder.method_336(tabletRoll);
			if (RunicConfig.debugLogging()) {
				SyviNor.LOGGER.info(
					"Injected Runic Tablet roll into {} from profile {} at effective chance {}",
					id, profile.sourceResource(), effectiveChance
				);
			}
		});
	}
}
