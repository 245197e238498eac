/*
 * Carries what a client screen needs for one table: the table position, attuned enchantment ids,
 * enchantment definitions, universal costs per level, transmutation costs and two config groups.
 * write puts the fields on a class_2540 buffer in a fixed order, and read takes them back in that
 * same order. Any field added, dropped or reordered in one method must change the same way in the
 * other. Both end with a RunicCompatibility sync call, which writes or reads its own data after
 * everything else.
 */
package dev.syvinor.screen;

import dev.syvinor.compat.RunicCompatibility;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.EnchantmentDefinition;
import dev.syvinor.data.IngredientCost;
import dev.syvinor.data.TransmutationCosts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record RunicScreenData(
    class_2338 tablePos,
    List<class_2960> attunedEnchantments,
    Map<class_2960, EnchantmentDefinition> definitions,
    Map<Integer, List<IngredientCost>> universalCosts,
    TransmutationCosts transmutationCosts,
    RunicConfig.ExperienceCosts experienceSettings,
    RunicConfig.Transmutation transmutationSettings
) {
    /**
     * The copies make the record's collections unmodifiable, and List.copyOf and Map.copyOf throw
     * NullPointerException on null elements, keys or values. Map.copyOf gives no defined iteration
     * order, so the order that read builds into its LinkedHashMaps is not kept.
     */
    public RunicScreenData {
        attunedEnchantments = List.copyOf(attunedEnchantments);
        definitions = Map.copyOf(definitions);
        universalCosts = Map.copyOf(universalCosts);
    }

    public void write(class_2540 buf) {
        buf.method_10807(tablePos);
        // Each collection goes out as a var-int count followed by its entries, and the count tells
        // read how many entries to take.
        buf.method_10804(attunedEnchantments.size());
        for (class_2960 id : attunedEnchantments) {
            buf.method_10812(id);
        }
        // Only the values are sent; read rebuilds the keys from each definition's enchantmentId,
        // so the map comes back keyed that way.
        buf.method_10804(definitions.size());
        for (EnchantmentDefinition definition : definitions.values()) {
            definition.write(buf);
        }
        buf.method_10804(universalCosts.size());
        // For each level this writes the level, then the number of costs, then each cost, so {1:
        // [a, b]} writes 1, 2, a, b.
        for (Map.Entry<Integer, List<IngredientCost>> entry : universalCosts.entrySet()) {
            buf.method_10804(entry.getKey());
            buf.method_10804(entry.getValue().size());
            for (IngredientCost cost : entry.getValue()) {
                cost.write(buf);
            }
        }
        transmutationCosts.write(buf);
        // The primitive settings are written one by one, and their order must match the
        // constructor argument order in read.
        buf.writeBoolean(experienceSettings.enabled());
        buf.writeDouble(experienceSettings.globalMultiplier());
        buf.writeDouble(experienceSettings.transmutationMultiplier());
        buf.writeBoolean(transmutationSettings.enabled());
        buf.writeDouble(transmutationSettings.sourceItemDestructionChance());
        buf.writeDouble(transmutationSettings.baseEnchantUnits());
        buf.writeDouble(transmutationSettings.tierUnitsPerTier());
        buf.writeDouble(transmutationSettings.extraLevelUnits());
        buf.writeDouble(transmutationSettings.curseRetentionCostMultiplier());
        RunicCompatibility.writeSync(buf);
    }

    public static RunicScreenData read(class_2540 buf) {
        class_2338 tablePos = buf.method_10811();
        int attuned = buf.method_10816();
        List<class_2960> attunedIds = new ArrayList<>(attuned);
        for (int i = 0; i < attuned; i++) {
            attunedIds.add(buf.method_10810());
        }
        int definitionsCount = buf.method_10816();
        Map<class_2960, EnchantmentDefinition> definitions = new LinkedHashMap<>();
        for (int i = 0; i < definitionsCount; i++) {
            EnchantmentDefinition definition = EnchantmentDefinition.read(buf);
            definitions.put(definition.enchantmentId(), definition);
        }
        int levelsCount = buf.method_10816();
        Map<Integer, List<IngredientCost>> universal = new LinkedHashMap<>();
        for (int i = 0; i < levelsCount; i++) {
            int level = buf.method_10816();
            int costCount = buf.method_10816();
            List<IngredientCost> costs = new ArrayList<>(costCount);
            for (int costIndex = 0; costIndex < costCount; costIndex++) {
                costs.add(IngredientCost.read(buf));
            }
            // Each cost list is made unmodifiable before it goes into the map.
            universal.put(level, List.copyOf(costs));
        }
        TransmutationCosts transmutationCosts = TransmutationCosts.read(buf);
        // Java evaluates constructor arguments left to right, so these three reads line up with
        // the boolean and the two doubles written for experienceSettings.
        RunicConfig.ExperienceCosts experienceSettings = new RunicConfig.ExperienceCosts(
            buf.readBoolean(),
            buf.readDouble(),
            buf.readDouble()
        );
        RunicConfig.Transmutation settings = new RunicConfig.Transmutation(
            buf.readBoolean(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble()
        );
        RunicScreenData data = new RunicScreenData(tablePos, attunedIds, definitions, universal, transmutationCosts, experienceSettings, settings);
        // readSync runs after the record is built but must stay after every other read, because
        // writeSync was the last thing written.
        RunicCompatibility.readSync(buf);
        return data;
    }
}
