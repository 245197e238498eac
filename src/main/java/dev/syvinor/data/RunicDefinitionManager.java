/*
 * Loads resource JSON that gives each enchantment a tablet tier from 1 to 3 and per-level
 * experience and ingredient costs, together with shared per-level costs and transmutation costs,
 * and publishes them through volatile fields holding unmodifiable data. A reload listener calls
 * ensureLoaded, which rebuilds everything at most once per class_3300 instance under a class lock.
 * reloadDefinitions parses the global costs first because every definition is checked against
 * them, and only after parsing assigns the new values. Readers such as get, tierPool and
 * combinedCosts read those fields without locking. A bad definition file is logged and skipped
 * rather than aborting the reload.
 */
package dev.syvinor.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.syvinor.SyviNor;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.util.RunicExperience;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

/**
 * Runtime index for resource-defined enchantment tiers and costs.
 */
public final class RunicDefinitionManager {
    /**
     * Lenient parsing accepts relaxed JSON syntax in resource files.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Folder scanned for definition files; only paths ending in .json are read.
     */
    private static final String ENCHANTMENT_PATH = "runic_attunement/enchantments";
    private static final class_2960 GLOBAL_COSTS =
            SyviNor.id("runic_attunement/global_costs.json");
    private static final class_2960 TRANSMUTATION_COSTS =
            SyviNor.id("runic_attunement/transmutation_costs.json");
    /**
     * Every defined level must have a positive count of this item among the global costs for that
     * level, or the definition is rejected.
     */
    private static final class_2960 LAPIS_LAZULI = new class_2960("minecraft", "lapis_lazuli");
    /**
     * Manager the current data was built from, compared by identity; volatile so the unlocked
     * check in ensureLoaded sees the latest value.
     */
    private static volatile class_3300 loadedFrom;
    private static volatile Map<class_2960, EnchantmentDefinition> definitions = Map.of();
    private static volatile Map<Integer, List<IngredientCost>> universalCosts = Map.of();
    /**
     * Stays unavailable until a transmutation costs file parses successfully.
     */
    private static volatile TransmutationCosts transmutationCosts = TransmutationCosts.unavailable();

    private RunicDefinitionManager() {
    }

    public static void registerReloadListener() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return SyviNor.id("definitions");
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        ensureLoaded(manager);
                    }
                }
        );
    }

    /**
     * Double-checked locking: the first check avoids the lock once loaded, and loadedFrom is
     * written after reloadDefinitions, so a caller that sees it match also sees the new maps. If
     * reloadDefinitions throws, loadedFrom keeps its old value and a later call tries again.
     */
    public static void ensureLoaded(class_3300 manager) {
        if (loadedFrom == manager) {
            return;
        }
        synchronized (RunicDefinitionManager.class) {
            if (loadedFrom != manager) {
                reloadDefinitions(manager);
                loadedFrom = manager;
            }
        }
    }

    private static void reloadDefinitions(class_3300 manager) {
        // Reloaded before the loop, which consults RunicConfig.isBlacklisted and debugLogging for
        // each file.
        RunicConfig.reload();

        // Global costs come first because validateDefinition needs them; if they fail to load the
        // map is empty, every definition then fails the Lapis check, and no definitions load for
        // this reload.
        Map<Integer, List<IngredientCost>> nextUniversal = loadUniversalCosts(manager);
        TransmutationCosts nextTransmutationCosts = loadTransmutationCosts(manager);

        Map<class_2960, EnchantmentDefinition> nextDefinitions = new LinkedHashMap<>();
        int blacklisted = 0;
        for (Map.Entry<class_2960, class_3298> entry : manager.method_14488(
                ENCHANTMENT_PATH, id -> id.method_12832().endsWith(".json")
        ).entrySet()) {
            class_3298 resource = entry.getValue();
            try (Reader reader = new InputStreamReader(
                    resource.method_14482(),
                    StandardCharsets.UTF_8
            )) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                // root is null for an empty file; the id is required before anything else is read.
                if (root == null || !root.has("enchantment")) {
                    throw new IllegalArgumentException("Missing required 'enchantment' id");
                }

                // The id is read before full parsing so blacklisted entries are counted and
                // skipped without being validated.
                class_2960 configuredId = new class_2960(root.get("enchantment").getAsString());
                if (RunicConfig.isBlacklisted(configuredId)) {
                    blacklisted++;
                    if (RunicConfig.debugLogging()) {
                        SyviNor.LOGGER.info(
                                "Skipping blacklisted Runic Attunement definition {} from {}",
                                configuredId,
                                entry.getKey()
                        );
                    }
                    continue;
                }

                EnchantmentDefinition definition = parseDefinition(root);
                validateDefinition(definition, nextUniversal);

                // On a duplicate id the definition processed later replaces the earlier one in the
                // map.
                if (nextDefinitions.put(definition.enchantmentId(), definition) != null) {
                    SyviNor.LOGGER.warn(
                            "Duplicate Runic Attunement definition for {}; later resource wins",
                            definition.enchantmentId()
                    );
                }

                if (RunicConfig.debugLogging()) {
                    SyviNor.LOGGER.info(
                            "Registered {} in Runic Tablet Tier {} from {}",
                            definition.enchantmentId(),
                            definition.tabletTier(),
                            entry.getKey()
                    );
                }
            } catch (Exception exception) {
                // Catching every exception per file keeps one malformed definition from stopping
                // the others.
                SyviNor.LOGGER.error(
                        "Failed to load Runic Attunement definition {}",
                        entry.getKey(),
                        exception
                );
            }
        }

        // New data is published only after every file is processed; the tierPool calls in the log
        // line already read the new definitions.
        definitions = Collections.unmodifiableMap(nextDefinitions);
        universalCosts = Collections.unmodifiableMap(nextUniversal);
        transmutationCosts = nextTransmutationCosts;
        SyviNor.LOGGER.info(
                "Loaded {} Runic Attunement enchantment definition(s): Tier 1 = {}, Tier 2 = {}, Tier 3 = {}{}",
                definitions.size(), tierPool(1).size(), tierPool(2).size(), tierPool(3).size(),
                blacklisted == 0 ? "" : "; blacklisted = " + blacklisted
        );
    }

    /**
     * Returns either a complete map or an empty one, never a partial map: a missing file, a
     * missing "levels" array, a non-positive or duplicate level, or an unregistered item rejects
     * the whole file. Ingredients default to UNIVERSAL unless an entry sets "kind".
     */
    private static Map<Integer, List<IngredientCost>> loadUniversalCosts(class_3300 manager) {
        class_3298 resource = manager.method_14486(GLOBAL_COSTS).orElse(null);
        if (resource == null) {
            SyviNor.LOGGER.error("Missing required Runic Attunement global costs resource {}", GLOBAL_COSTS);
            return Map.of();
        }

        Map<Integer, List<IngredientCost>> result = new LinkedHashMap<>();
        try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            JsonArray levels = root.getAsJsonArray("levels");
            if (levels == null) {
                throw new IllegalArgumentException("Missing 'levels' array in global_costs.json");
            }
            for (JsonElement element : levels) {
                JsonObject level = element.getAsJsonObject();
                int targetLevel = level.get("level").getAsInt();
                if (targetLevel <= 0) {
                    throw new IllegalArgumentException("Invalid global target level " + targetLevel);
                }
                List<IngredientCost> costs = parseIngredients(level.getAsJsonArray("ingredients"), CostKind.UNIVERSAL);
                for (IngredientCost cost : costs) {
                    if (!class_7923.field_41178.method_10250(cost.itemId())) {
                        throw new IllegalArgumentException("Unknown global ingredient item " + cost.itemId());
                    }
                }
                if (result.put(targetLevel, List.copyOf(costs)) != null) {
                    throw new IllegalArgumentException("Duplicate global target level " + targetLevel);
                }
            }
            return result;
        } catch (Exception exception) {
            SyviNor.LOGGER.error("Failed to load Runic Attunement global costs; disabling definitions for this reload", exception);
            return Map.of();
        }
    }

    /**
     * Returns unavailable when the file is missing or when any part fails: an empty root, no
     * materials, or an unregistered item. A missing "curse_retention" array parses to an empty
     * list, which is accepted.
     */
    private static TransmutationCosts loadTransmutationCosts(class_3300 manager) {
        class_3298 resource = manager.method_14486(TRANSMUTATION_COSTS).orElse(null);
        if (resource == null) {
            SyviNor.LOGGER.error(
                    "Missing required Runic Attunement transmutation costs resource {}",
                    TRANSMUTATION_COSTS
            );
            return TransmutationCosts.unavailable();
        }

        try (Reader reader = new InputStreamReader(
                resource.method_14482(),
                StandardCharsets.UTF_8
        )) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                throw new IllegalArgumentException("Transmutation costs root is empty");
            }

            List<IngredientCost> materials =
                parseTransmutationMaterials(root.getAsJsonArray("materials"));
            List<IngredientCost> curseRetention = parseIngredients(
                    root.getAsJsonArray("curse_retention"),
                    CostKind.UNIVERSAL
            );

            if (materials.isEmpty()) {
                throw new IllegalArgumentException(
                        "Transmutation costs require at least one material"
                );
            }

            validateIngredientItems(materials, "transmutation materials");
            validateIngredientItems(curseRetention, "curse retention");

            return new TransmutationCosts(materials, curseRetention);
        } catch (Exception exception) {
            SyviNor.LOGGER.error(
                    "Failed to load Runic Attunement transmutation costs; " +
                    "Transmutation will be unavailable for this reload",
                    exception
            );
            return TransmutationCosts.unavailable();
        }
    }

    /**
     * Unlike parseIngredients, this reads "count_per_unit" instead of "count" and ignores "kind",
     * so every material is UNIVERSAL. A missing field throws, which loadTransmutationCosts turns
     * into unavailable.
     */
    private static List<IngredientCost> parseTransmutationMaterials(
            JsonArray array
    ) {
        if (array == null) {
            return List.of();
        }

        List<IngredientCost> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject ingredient = element.getAsJsonObject();
            class_2960 itemId = new class_2960(
                    ingredient.get("item").getAsString()
            );
            int count = ingredient.get("count_per_unit").getAsInt();
            result.add(new IngredientCost(itemId, count, CostKind.UNIVERSAL));
        }
        return List.copyOf(result);
    }

    private static void validateIngredientItems(
            List<IngredientCost> costs,
            String context
    ) {
        for (IngredientCost cost : costs) {
            if (!class_7923.field_41178.method_10250(cost.itemId())) {
                throw new IllegalArgumentException(
                        "Unknown " + context + " item " + cost.itemId()
                );
            }
        }
    }

    /**
     * Parses shape only; the tier range, level contiguity and registry checks happen in
     * validateDefinition. Level ingredients default to THEMATIC.
     */
    private static EnchantmentDefinition parseDefinition(JsonObject root) {
        class_2960 enchantmentId = new class_2960(root.get("enchantment").getAsString());
        int tabletTier = root.get("tablet_tier").getAsInt();

        Map<Integer, LevelCost> levels = new LinkedHashMap<>();
        JsonArray levelsJson = root.getAsJsonArray("levels");
        if (levelsJson == null || levelsJson.size() == 0) {
            throw new IllegalArgumentException("Definition " + enchantmentId + " has no levels");
        }

        for (JsonElement element : levelsJson) {
            JsonObject levelObject = element.getAsJsonObject();
            int targetLevel = levelObject.get("level").getAsInt();
            if (targetLevel <= 0) {
                throw new IllegalArgumentException(
                    "Invalid target level "
                    + targetLevel
                    + " for "
                    + enchantmentId
                );
            }

            // Without "experience_points" the cost comes from RunicExperience.defaultCost for this
            // tier and level; zero is allowed, only negatives are rejected.
            int experiencePoints = levelObject.has("experience_points")
                ? levelObject.get("experience_points").getAsInt()
                : RunicExperience.defaultCost(tabletTier, targetLevel);

            if (experiencePoints < 0) {
                throw new IllegalArgumentException(
                    "Negative experience_points for "
                    + enchantmentId
                    + " level "
                    + targetLevel
                );
            }

            List<IngredientCost> ingredients =
                parseIngredients(levelObject.getAsJsonArray("ingredients"), CostKind.THEMATIC);

            if (levels.put(
                    targetLevel,
                    new LevelCost(targetLevel, experiencePoints, ingredients)
            ) != null) {
                throw new IllegalArgumentException(
                    "Duplicate target level "
                    + targetLevel
                    + " for "
                    + enchantmentId
                );
            }
        }

        return new EnchantmentDefinition(enchantmentId, tabletTier, levels);
    }

    private static void validateDefinition(
        EnchantmentDefinition definition,
        Map<Integer, List<IngredientCost>> universal
    ) {
        class_1887 enchantment = class_7923.field_41176.method_17966(definition.enchantmentId())
                .orElseThrow(() -> new IllegalArgumentException("Unknown enchantment " + definition.enchantmentId()));

        if (definition.tabletTier() < 1 || definition.tabletTier() > 3) {
            throw new IllegalArgumentException(definition.enchantmentId() + " has invalid tablet_tier " + definition.tabletTier() + "; expected 1-3");
        }

        // Sorted keys must run 1, 2, 3 and so on with no gaps; for levels {1, 3} the loop expects
        // 2 at the second key and throws.
        int expectedLevel = 1;
        for (Integer configuredLevel : definition.levels().keySet().stream().sorted().toList()) {
            if (configuredLevel != expectedLevel) {
                throw new IllegalArgumentException(definition.enchantmentId()
                    + " has a missing/non-contiguous level; expected "
                    + expectedLevel
                    + " but found "
                    + configuredLevel
                );
            }

            expectedLevel++;
        }

        // A level may not exceed the enchantment's method_8183 value; with that value at 3, a
        // definition listing levels 1 to 4 fails on level 4.
        for (Map.Entry<Integer, LevelCost> entry : definition.levels().entrySet()) {
            int level = entry.getKey();
            if (level > enchantment.method_8183()) {
                throw new IllegalArgumentException(definition.enchantmentId()
                    + " configures level "
                    + level
                    + " above vanilla/mod maximum "
                    + enchantment.method_8183()
                );
            }

            // A level missing from the universal map counts as having no Lapis, so global costs
            // must cover every level a definition uses.
            boolean hasLapis = universal.getOrDefault(level, List.of()).stream()
                    .anyMatch(cost -> cost.itemId().equals(LAPIS_LAZULI) && cost.count() > 0);
            if (!hasLapis) {
                throw new IllegalArgumentException(definition.enchantmentId() + " level " + level + " has no universal Lapis Lazuli cost");
            }

            for (IngredientCost ingredient : entry.getValue().ingredients()) {
                if (!class_7923.field_41178.method_10250(ingredient.itemId())) {
                    throw new IllegalArgumentException("Unknown ingredient item " + ingredient.itemId()
                        + " in "
                        + definition.enchantmentId()
                        + " level "
                        + level
                    );
                }
            }
        }
    }

    /**
     * An entry's "kind" string, read through CostKind.fromString, overrides defaultKind. A missing
     * "item" or "count" throws, and the caller's handler rejects the enclosing file.
     */
    private static List<IngredientCost> parseIngredients(JsonArray array, CostKind defaultKind) {
        if (array == null) {
            return List.of();
        }

        List<IngredientCost> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject ingredient = element.getAsJsonObject();
            class_2960 itemId = new class_2960(ingredient.get("item").getAsString());
            int count = ingredient.get("count").getAsInt();
            CostKind kind = ingredient.has("kind")
                ? CostKind.fromString(ingredient.get("kind").getAsString())
                : defaultKind;
            result.add(new IngredientCost(itemId, count, kind));
        }
        return result;
    }

    /**
     * The returned map is unmodifiable and a reload assigns a new map instead of changing it, so a
     * held snapshot stays as it was.
     */
    public static Map<class_2960, EnchantmentDefinition> snapshot() { return definitions; }

    /**
     * Returns null for an enchantment with no loaded definition.
     */
    public static EnchantmentDefinition get(class_2960 id) { return definitions.get(id); }

    /**
     * Returns whether a definition is currently loaded for the given enchantment id.
     */
    public static boolean isEnabled(class_2960 id) { return definitions.containsKey(id); }

    /**
     * Returns the enchantment ids defined for a tablet tier, sorted by id.
     * Tiers outside 1-3 yield an empty list.
     */
    public static List<class_2960> tierPool(int tier) {
        if (tier < 1 || tier > 3) {
            return List.of();
        }

        return definitions.values().stream()
                .filter(d -> d.tabletTier() == tier)
                .map(EnchantmentDefinition::enchantmentId)
                .sorted()
                .toList();
    }

    public static Map<Integer, List<IngredientCost>> universalSnapshot() { return universalCosts; }

    public static TransmutationCosts transmutationCostsSnapshot() {
        return transmutationCosts;
    }

    /**
     * Universal costs for the level come first, then the definition's own ingredients for that
     * level. Entries for the same item are not merged, so 3 Lapis from the global costs plus 2
     * from the definition give two separate entries. A level missing from the definition still
     * returns the universal costs, and the result is an immutable copy.
     */
    public static List<IngredientCost> combinedCosts(EnchantmentDefinition definition, int targetLevel) {
        List<IngredientCost> merged = new ArrayList<>();

        merged.addAll(universalCosts.getOrDefault(targetLevel, List.of()));
        definition.level(targetLevel).ifPresent(levelCost ->
            merged.addAll(levelCost.ingredients())
        );

        return List.copyOf(merged);
    }
}
