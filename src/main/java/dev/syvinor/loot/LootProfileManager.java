/*
 * Loads loot profiles from JSON resources under runic_attunement/loot_profiles into an
 * unmodifiable map from target loot table id to LootProfile. ensureLoaded reloads only when handed
 * a different resource manager, using a double-checked lock over volatile fields, and each reload
 * first refreshes RunicConfig. Resources are handled in sorted id order; a malformed profile is
 * logged and skipped, and a loot table targeted by more than one profile is left out of the map
 * for that reload. get and snapshot read the current map without locking, so callers see either
 * the old map or the fully built new one.
 */
package dev.syvinor.loot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dev.syvinor.SyviNor;
import dev.syvinor.config.RunicConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/** Loads data-driven profiles that opt loot tables into random tablet tiers. */
public final class LootProfileManager {
	/**
	 * Lenient parsing accepts relaxed JSON syntax in profile files.
	 */
	private static final Gson GSON = new GsonBuilder().setLenient().create();
	private static final String PROFILE_PATH = "runic_attunement/loot_profiles";

	/**
	 * Compared by reference, so a new manager instance triggers a reload even if its resources are
	 * the same.
	 */
	private static volatile class_3300 loadedFrom;
	/**
	 * Replaced as a whole by reload and never changed in place, which is why readers need no lock.
	 */
	private static volatile Map<class_2960, LootProfile> profiles = Map.of();

	private LootProfileManager() {}

	/** Reload the profiles whenever a different resource manager is passed in. */
	public static void ensureLoaded(class_3300 manager) {
		if (loadedFrom == manager) return;
		synchronized (LootProfileManager.class) {
			// The second check inside the lock stops two threads that both saw a new manager from
			// reloading twice.
			if (loadedFrom == manager) return;
			reload(manager);
			// Set only after reload returns, so if reload throws, the next call tries again.
			loadedFrom = manager;
		}
	}

	private static void reload(class_3300 manager) {
		// Refresh the config so each profile reload works with current values.
		RunicConfig.reload();

		Map<class_2960, LootProfile> next = new LinkedHashMap<>();
		Map<class_2960, class_2960> sourceByTarget = new LinkedHashMap<>();
		Set<class_2960> ambiguousTargets = new HashSet<>();
		List<Map.Entry<class_2960, class_3298>> resources = new ArrayList<>(manager.method_14488(
			PROFILE_PATH,
			resourceId -> resourceId.method_12832().endsWith(".json")
		).entrySet());
		// Sorting by id makes the load order, and so which file is reported first for a duplicate,
		// independent of the manager's iteration order.
		resources.sort(Comparator.comparing(entry -> entry.getKey().toString()));

		for (Map.Entry<class_2960, class_3298> entry : resources) {
			class_2960 resourceId = entry.getKey();
			try (Reader reader = new InputStreamReader(entry.getValue().method_14482(), StandardCharsets.UTF_8)) {
				JsonObject root = GSON.fromJson(reader, JsonObject.class);
				if (root == null) throw new IllegalArgumentException("Profile root is empty");
				if (!root.has("loot_table")) {
					throw new IllegalArgumentException("Missing required 'loot_table' id");
				}
				class_2960 lootTableId = new class_2960(root.get("loot_table").getAsString());
				// A missing "enabled" field means enabled.
				boolean enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
				// Enabled profiles must declare their base probability explicitly. Disabled
				// profiles can omit it and therefore use the default of 0.0.
				double tabletChance = root.has("tablet_chance") ? root.get("tablet_chance").getAsDouble() : 0.0;
				if (enabled && !root.has("tablet_chance")) {
					throw new IllegalArgumentException("Enabled profile is missing required 'tablet_chance'");
				}
				// Example: 1.5, -0.1 or NaN is rejected; 0.0 and 1.0 are kept, so a disabled
				// profile without tablet_chance passes with 0.0.
				if (!Double.isFinite(tabletChance) || tabletChance < 0.0 || tabletChance > 1.0) {
					throw new IllegalArgumentException(
						"tablet_chance must be between 0.0 and 1.0 inclusive; found " + tabletChance
					);
				}

				// putIfAbsent returns the first file that claimed this table; with a.json and
				// b.json both targeting it, a.json is stored, b.json marks the target ambiguous,
				// and the stored entry is removed after the loop.
				class_2960 previousSource = sourceByTarget.putIfAbsent(lootTableId, resourceId);
				if (previousSource != null) {
					ambiguousTargets.add(lootTableId);
					SyviNor.LOGGER.error(
						"Duplicate Runic Attunement loot profiles target {} from {} and {}. "
							+ "Override the same resource path instead; injection for this loot "
							+ "table is disabled for this reload.",
						lootTableId, previousSource, resourceId
					);
					continue;
				}
				next.put(lootTableId, new LootProfile(
					resourceId, lootTableId, enabled, tabletChance
				));
			} catch (Exception exception) {
				// An invalid profile is logged and skipped so the remaining profiles still load.
				SyviNor.LOGGER.error(
					"Failed to load Runic Attunement loot profile {}", resourceId, exception
				);
			}
		}

		// Targets claimed by more than one profile are dropped entirely rather than picking one.
		for (class_2960 ambiguousTarget : ambiguousTargets) next.remove(ambiguousTarget);
		profiles = Collections.unmodifiableMap(next);
		// Counted after the ambiguous targets are removed, so they appear in neither the enabled
		// nor the disabled total.
		long enabledCount = profiles.values().stream().filter(LootProfile::enabled).count();
		SyviNor.LOGGER.info(
			"Loaded {} Runic Attunement loot profile(s): {} enabled, {} disabled{}",
			profiles.size(), enabledCount, profiles.size() - enabledCount,
			ambiguousTargets.isEmpty() ? "" : "; " + ambiguousTargets.size() + " ambiguous target(s) disabled"
		);
	}

	/**
	 * Returns null when no profile targets the id; the injector treats null as "do not inject".
	 */
	public static LootProfile get(class_2960 lootTableId) {
		return profiles.get(lootTableId);
	}

	public static Map<class_2960, LootProfile> snapshot() {
		// Returns the current unmodifiable map; a later reload swaps the field, so a snapshot
		// already held does not change.
		return profiles;
	}
}
