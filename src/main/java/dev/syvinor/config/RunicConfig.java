/*
 * Loads the mod's tuning values from a JSON file into one immutable snapshot in a volatile field
 * and hands out each section through static getters. reload() reads the file, parses it with a
 * fallback for each key, and writes defaults back only when no file exists; initialize() runs
 * reload() and then RunicUnravelRuntime.ensureConfig(). setDebugLogging() merges the current
 * values into whatever the file already holds, sets the flag, writes the file and only then swaps
 * in a new snapshot. The two writers are synchronized against each other, while the getters read
 * the snapshot without locking.
 */
package dev.syvinor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.syvinor.SyviNor;
import dev.syvinor.unravel.RunicUnravelRuntime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2960;

/**
 * config/runic_attunement.json under the game directory. A missing file is written with defaults; a
 * missing or bad value falls back to its default. Keys this class does not know, such as the unravel
 * section, are kept when the file is written back.
 */
public final class RunicConfig {
	/**
	 * Shared by write(), which pretty-prints, and by toJson(), which turns each settings record
	 * into a JSON tree whose camelCase member names snakeCase() then renames.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Starts as the parse of an empty object, so the getters return the defaults before reload()
	 * has run. It is volatile so a snapshot swapped in by reload() or setDebugLogging() is seen by
	 * other threads at once.
	 */
	private static volatile Values values = Values.parse(new JsonObject());

	private RunicConfig() {
	}

	public record ExperienceCosts(boolean enabled, double globalMultiplier, double transmutationMultiplier) {
	}

	public record Transmutation(boolean enabled, double sourceItemDestructionChance, double baseEnchantUnits,
			double tierUnitsPerTier, double extraLevelUnits, double curseRetentionCostMultiplier) {
		/** The base units, plus units per tier above the first, plus extra units per level above the first. */
		public double unitsFor(int tier, int level) {
			// With the defaults 1.0, 1.0 and 0.5, tier 3 at level 2 gives 1 + 1·2 + 0.5·1 = 3.5.
			// Math.max makes a tier or level of 0 or below cost the same as 1.
			return baseEnchantUnits + tierUnitsPerTier * Math.max(0, tier - 1) + extraLevelUnits * Math.max(0, level - 1);
		}
	}

	public record TabletReforging(boolean enabled, double upgradeChancePerTier) {
		/** Each tier the dust stands above the tablet adds one step of chance, kept within 0..1. */
		public double upgradeChance(int startTier, int dustTier) {
			// With the default 0.25, a tier 1 tablet and tier 3 dust give 0.25·2 = 0.5. Dust at or
			// below the tablet's tier gives 0 or less, which clamps to 0, and four tiers above
			// gives exactly 1.
			return Math.max(0.0D, Math.min(1.0D, upgradeChancePerTier * (dustTier - startTier)));
		}
	}

	public record TierWeights(double latent, double resonant, double pristine) {
		/**
		 * Tiers 1, 2 and 3 map to the three weights in order; any other tier number yields 0.
		 */
		public double weightFor(int tier) {
			return switch (tier) {
				case 1 -> latent;
				case 2 -> resonant;
				case 3 -> pristine;
				default -> 0.0D;
			};
		}
	}

	public record LootGeneration(boolean enabled, double chanceMultiplier, TierWeights tierWeights) {
		/** The profile's chance scaled by the multiplier, kept within 0..1. */
		public double effectiveChance(double profileChance) {
			// For example, a profile chance of 0.4 with a multiplier of 3 gives 1.2, which is
			// clamped to 1.0; a multiplier of 0 makes every effective chance 0.
			return Math.max(0.0D, Math.min(1.0D, profileChance * chanceMultiplier));
		}
	}

	public record EnchantmentBypassControl(boolean disableNaturalEnchantedBooks, boolean disableNaturalEnchantedGear,
			boolean disableFishingEnchantedBooks, boolean disableVillagerEnchantedBookTrades,
			boolean disableEnchantedGearTrades, boolean disableMobSpawnEnchantedGear, boolean disableAnvilEnchanting) {
	}

	/**
	 * Immutable snapshot of every setting. Set.copyOf makes the blacklist unmodifiable, so callers
	 * of blacklistedEnchantments() cannot change it.
	 */
	private record Values(boolean debugLogging, Set<class_2960> blacklist, ExperienceCosts experienceCosts,
			Transmutation transmutation, TabletReforging tabletReforging, LootGeneration lootGeneration,
			EnchantmentBypassControl enchantmentBypassControl) {
		/**
		 * Does not fail on odd shapes: section() turns a missing or non-object section into an
		 * empty object. As a result, parse(new JsonObject()) yields the full set of defaults used
		 * both for the first snapshot and for a newly written file.
		 */
		static Values parse(JsonObject root) {
			JsonObject experience = section(root, "experience_costs");
			JsonObject transmutation = section(root, "transmutation");
			JsonObject reforging = section(root, "tablet_reforging");
			JsonObject loot = section(root, "loot_generation");
			// tier_weights is nested inside loot_generation, matching the nesting toJson()
			// produces from the LootGeneration record.
			JsonObject weights = section(loot, "tier_weights");
			JsonObject bypass = section(root, "enchantment_bypass_control");
			Set<class_2960> blacklist = new LinkedHashSet<>();
			// A missing or non-array value leaves the blacklist empty.
			if (root.get("blacklisted_enchantments") instanceof JsonArray array) {
				for (JsonElement element : array) {
					// Non-primitive entries and strings for which method_12829 returns null are
					// skipped one by one rather than discarding the whole list; duplicates
					// collapse in the set.
					class_2960 id = element.isJsonPrimitive() ? class_2960.method_12829(element.getAsString()) : null;
					if (id != null) blacklist.add(id);
				}
			}
			return new Values(
				bool(root, "debug_logging", false),
				Set.copyOf(blacklist),
				new ExperienceCosts(bool(experience, "enabled", true), number(experience, "global_multiplier", 1.0D),
					number(experience, "transmutation_multiplier", 1.0D)),
				new Transmutation(bool(transmutation, "enabled", true), number(transmutation, "source_item_destruction_chance", 0.0D),
					number(transmutation, "base_enchant_units", 1.0D), number(transmutation, "tier_units_per_tier", 1.0D),
					number(transmutation, "extra_level_units", 0.5D), number(transmutation, "curse_retention_cost_multiplier", 1.0D)),
				new TabletReforging(bool(reforging, "enabled", true), number(reforging, "upgrade_chance_per_tier", 0.25D)),
				new LootGeneration(bool(loot, "enabled", true), number(loot, "chance_multiplier", 1.0D),
					new TierWeights(number(weights, "latent", 1.0D), number(weights, "resonant", 0.5D), number(weights, "pristine", 0.2D))),
				new EnchantmentBypassControl(bool(bypass, "disable_natural_enchanted_books", false),
					bool(bypass, "disable_natural_enchanted_gear", false), bool(bypass, "disable_fishing_enchanted_books", false),
					bool(bypass, "disable_villager_enchanted_book_trades", false), bool(bypass, "disable_enchanted_gear_trades", false),
					bool(bypass, "disable_mob_spawn_enchanted_gear", false), bool(bypass, "disable_anvil_enchanting", false)));
		}

		/**
		 * Writes only the sections this class knows. Member names come from the record components
		 * through Gson, and snakeCase() then turns globalMultiplier into global_multiplier and
		 * tierWeights into tier_weights, so the output parses back through parse().
		 */
		JsonObject toJson() {
			JsonObject root = new JsonObject();
			root.addProperty("debug_logging", debugLogging);
			JsonArray array = new JsonArray();
			blacklist.forEach(id -> array.add(id.toString()));
			root.add("blacklisted_enchantments", array);
			root.add("experience_costs", GSON.toJsonTree(experienceCosts));
			root.add("transmutation", GSON.toJsonTree(transmutation));
			root.add("tablet_reforging", GSON.toJsonTree(tabletReforging));
			root.add("loot_generation", GSON.toJsonTree(lootGeneration));
			root.add("enchantment_bypass_control", GSON.toJsonTree(enchantmentBypassControl));
			return snakeCase(root).getAsJsonObject();
		}
	}

	private static JsonObject section(JsonObject root, String key) {
		return root.get(key) instanceof JsonObject object ? object : new JsonObject();
	}

	private static boolean bool(JsonObject object, String key, boolean fallback) {
		JsonElement value = object.get(key);
		// Only a real JSON boolean counts; the string "true" or a number falls back.
		return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : fallback;
	}

	private static double number(JsonObject object, String key, double fallback) {
		JsonElement value = object.get(key);
		if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return fallback;
		double number = value.getAsDouble();
		// NaN, infinities and negative numbers fall back to the default, so every numeric setting
		// is finite and at least 0; zero itself is accepted.
		return Double.isFinite(number) && number >= 0.0D ? number : fallback;
	}

	private static JsonElement snakeCase(JsonElement element) {
		if (!(element instanceof JsonObject object)) return element;
		JsonObject result = new JsonObject();
		// Recurses into nested objects, so tier_weights' members are renamed too, but leaves
		// arrays and primitives alone. Each capital letter gets an underscore in front and is
		// lowercased, so sourceItemDestructionChance becomes source_item_destruction_chance.
		object.entrySet().forEach(entry -> result.add(entry.getKey().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT), snakeCase(entry.getValue())));
		return result;
	}

	public static Path path() {
		// A relative path, so it resolves against the process's working directory.
		return Path.of("config", "runic_attunement.json");
	}

	/** Reads the file, writing the defaults first when it is missing, then adds the unravel section. */
	public static void initialize() {
		reload();
		RunicUnravelRuntime.ensureConfig();
	}

	public static synchronized void reload() {
		Path path = path();
		JsonObject root = readFile();
		// The snapshot is replaced even when reading failed, so a broken file puts the defaults in
		// effect in memory.
		values = Values.parse(root);
		// Only a missing path triggers a write. An existing file is left untouched, even when it
		// is unreadable or not an object.
		if (!Files.exists(path)) {
			try {
				write(values.toJson());
			} catch (IOException exception) {
				// A failed write is only logged; the defaults stay in effect in memory.
				SyviNor.LOGGER.error("Failed to write default Runic Attunement config {}", path, exception);
			}
		}
	}

	private static JsonObject readFile() {
		Path path = path();
		// A missing path, or a directory in its place, reads as an empty object and so as all
		// defaults.
		if (!Files.isRegularFile(path)) return new JsonObject();
		try {
			JsonElement parsed = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
			if (parsed instanceof JsonObject object) return object;
			SyviNor.LOGGER.error("Runic Attunement config {} is not a JSON object; using defaults", path);
		} catch (Exception exception) {
			SyviNor.LOGGER.error("Failed to read Runic Attunement config {}; using defaults", path, exception);
		}
		return new JsonObject();
	}

	private static void write(JsonObject root) throws IOException {
		Path path = path();
		// Creates the config directory if it is absent; writeString then replaces any existing
		// file.
		Files.createDirectories(path.toAbsolutePath().getParent());
		Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
	}

	/** Writes the switch back into the file, keeping its other contents; false when that fails. */
	public static synchronized boolean setDebugLogging(boolean enabled) {
		JsonObject root = readFile();
		// Starts from the file's own JSON so that keys this class does not parse survive. Known
		// top-level keys missing from the file are filled in from the current snapshot, while keys
		// already present keep their file values.
		values.toJson().entrySet().forEach(entry -> {
			if (!root.has(entry.getKey())) root.add(entry.getKey(), entry.getValue());
		});
		// Set last, so it overrides both the file and the snapshot.
		root.addProperty("debug_logging", enabled);
		try {
			write(root);
		} catch (IOException exception) {
			SyviNor.LOGGER.error("Failed to write Runic Attunement config {}", path(), exception);
			return false;
		}
		// The snapshot is rebuilt only after the write succeeds, so on failure the in-memory
		// values stay as they were. Re-parsing the merged root also picks up any other edits made
		// to the file since the last reload.
		values = Values.parse(root);
		return true;
	}

	public static boolean debugLogging() {
		return values.debugLogging();
	}

	public static boolean isBlacklisted(class_2960 id) {
		return values.blacklist().contains(id);
	}

	public static Set<class_2960> blacklistedEnchantments() {
		return values.blacklist();
	}

	public static ExperienceCosts experienceCosts() {
		return values.experienceCosts();
	}

	public static Transmutation transmutation() {
		return values.transmutation();
	}

	public static TabletReforging tabletReforging() {
		return values.tabletReforging();
	}

	public static LootGeneration lootGeneration() {
		return values.lootGeneration();
	}

	public static EnchantmentBypassControl enchantmentBypassControl() {
		return values.enchantmentBypassControl();
	}
}
