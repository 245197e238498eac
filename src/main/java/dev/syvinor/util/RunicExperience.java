package dev.syvinor.util;

import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.EnchantmentDefinition;
import dev.syvinor.data.LevelCost;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Shared experience cost rules, measured in raw experience points.
 */
public final class RunicExperience {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private RunicExperience() {}

    /**
     * Fallback cost by table tier and target level: a fixed table for the lower levels, then each further
     * level adds 50/75/110 points depending on table tier.
     */
    public static int defaultCost(int tabletTier, int targetLevel) {
        int[][] vanillaShape = {
                new int[0],
                new int[]{0, 50, 75, 105, 140, 180},
                new int[]{0, 90, 135, 185, 245, 315},
                new int[]{0, 160, 235, 325, 425, 540}
        };
        // Tiers outside 1..3 are clamped, so tier 0 never reaches the empty first row.
        int tier = Math.max(1, Math.min(3, tabletTier));
        // Levels below 1 are priced as level 1.
        int level = Math.max(1, targetLevel);
        if (level < vanillaShape[tier].length) return vanillaShape[tier][level];
        long base = vanillaShape[tier][vanillaShape[tier].length - 1];
        long increment = switch (tier) {
            case 1 -> 50L;
            case 2 -> 75L;
            default -> 110L;
        };
        // Past the table, the cost grows linearly from its last entry. Tier 1, level 7: 180 + (7 -
        // 5) * 50 = 280. Long math with a clamp keeps huge levels from wrapping negative.
        return (int) Math.min(Integer.MAX_VALUE, base + ((long) level - (vanillaShape[tier].length - 1)) * increment);
    }

    /**
     * Total experience points of the player: the points needed to reach the current level plus the progress
     * on the experience bar, clamped at Integer.MAX_VALUE.
     */
    public static int availablePoints(class_1657 player) {
        int level = Math.max(0, player.field_7520);
        long fromLevel = pointsAtLevelLong(level);
        // The small epsilon keeps a product that should be whole, like 0.99999 * n, from flooring
        // one point short.
        long fromBar = Math.max(0L, (long) Math.floor(player.field_7510 * player.method_7349() + 0.0001F));
        // Negative totals become 0.
        long total = Math.max(0L, fromLevel + fromBar);
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    public static int pointsAtLevel(int level) {
        return (int) Math.min(Integer.MAX_VALUE, pointsAtLevelLong(level));
    }

    // Points needed to reach a level, following Minecraft's three-band level formula.
    private static long pointsAtLevelLong(int level) {
        // Levels below 0 are treated as 0.
        long l = Math.max(0, level);
        // From here up the formula already exceeds the int range (about 2.17e9 at 22000), so it
        // returns the cap directly.
        if (l >= 22_000L) return Integer.MAX_VALUE;
        // Level 16: 256 + 96 = 352.
        if (l <= 16L) return l * l + 6L * l;
        // Level 17: (1445 - 1377 + 720) / 2 = 394.
        if (l <= 31L) return (5L * l * l - 81L * l + 720L) / 2L;
        // Level 32: (9216 - 10400 + 4440) / 2 = 1628.
        return (9L * l * l - 325L * l + 4440L) / 2L;
    }

    public static int attunementCost(EnchantmentDefinition definition, int targetLevel, RunicConfig.ExperienceCosts settings) {
        if (!settings.enabled()) return 0;
        // A level with no defined cost is free.
        int base = definition.level(targetLevel).map(LevelCost::experiencePoints).orElse(0);
        return scale(base, settings.globalMultiplier());
    }

    public static int transmutationCost(class_1799 source, Map<class_2960, EnchantmentDefinition> definitions,
                                        Set<class_2960> selectedNormal, Set<class_2960> transferredCurses,
                                        RunicConfig.ExperienceCosts settings) {
        if (!settings.enabled()) return 0;
        // Merged into a set so an id that is both selected and a curse is charged once.
        Set<class_2960> allTransfers = new LinkedHashSet<>(selectedNormal);
        allTransfers.addAll(transferredCurses);
        long base = 0L;
        for (class_2960 id : allTransfers) {
            EnchantmentDefinition definition = definitions.get(id);
            class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
            // Ids with no definition or no registry entry cost nothing.
            if (definition == null || enchantment == null) continue;
            int level = class_1890.method_8225(enchantment, source);
            // Charges every level up to the source's current one. Level 3 with costs 10, 20, 30
            // gives 60. Level 0 adds nothing.
            for (int i = 1; i <= level; i++) {
                base += definition.level(i).map(LevelCost::experiencePoints).orElse(0);
            }
        }
        return scale(base, settings.globalMultiplier() * settings.transmutationMultiplier());
    }

    private static int scale(long base, double multiplier) {
        // A zero or negative multiplier makes the action free.
        if (base <= 0L || multiplier <= 0D) return 0;
        // Rounds up: 10 * 1.25 = 12.5 becomes 13. A product that rounding error puts just past a
        // whole number stays on it: 100 * 1.1 is 110, not 111.
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(base * multiplier * (1.0D - 1.0E-12D)));
    }
}
