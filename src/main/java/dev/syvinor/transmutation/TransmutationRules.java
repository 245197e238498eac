/*
 * Decides which enchantments and curses move from a source to a target during transmutation, and
 * what the move costs. sourceEnchantments lists the source's ids in a stable sorted order.
 * normalStatus grades one non-curse id, and curseCanTransfer grades one curse, against the target
 * and the other chosen ids. retainedCurses and transferredCurses split the source's curses using
 * those checks, and calculateCosts adds up unit materials for each transferable choice plus a
 * charge for each retained curse. Every method is static, keeps no state and looks ids up in
 * class_7923.field_41176 on each call.
 */
package dev.syvinor.transmutation;

import dev.syvinor.compat.RunicCompatibility;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.CostKind;
import dev.syvinor.data.EnchantmentDefinition;
import dev.syvinor.data.IngredientCost;
import dev.syvinor.data.TransmutationCosts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class TransmutationRules {
    private TransmutationRules() {
    }

    /**
     * Returns an empty list when method_7960 holds for source; otherwise it returns the ids of the
     * keys of class_1890.method_8222(source) that the registry can name.
     */
    public static List<class_2960> sourceEnchantments(class_1799 source) {
        if (source.method_7960()) {
            return List.of();
        }
        List<class_2960> ids = new ArrayList<>();
        for (class_1887 enchantment : class_1890.method_8222(source).keySet()) {
            class_2960 id = class_7923.field_41176.method_10221(enchantment);
            if (id != null) {
                ids.add(id);
            }
        }
        // Sorting by the id's string form makes the order independent of the map's iteration
        // order, so callers walking this list see the same sequence on every call.
        ids.sort(Comparator.comparing(class_2960::toString));
        return List.copyOf(ids);
    }

    public static Status normalStatus(
        class_2960 enchantmentId,
        class_1799 source,
        class_1799 target,
        Map<class_2960, EnchantmentDefinition> definitions,
        Set<class_2960> selectedNormal,
        Set<class_2960> removeCurses
    ) {
        // The checks run in a fixed order and the first one that fails decides the status: an id
        // the registry does not know is UNDEFINED, and a curse reports CURSE even when it has a
        // definition.
        class_1887 enchantment = class_7923.field_41176.method_17966(enchantmentId).orElse(null);
        if (enchantment == null) {
            return Status.UNDEFINED;
        }
        if (enchantment.method_8195()) {
            return Status.CURSE;
        }
        EnchantmentDefinition definition = definitions.get(enchantmentId);
        if (definition == null) {
            return Status.UNDEFINED;
        }
        int sourceLevel = class_1890.method_8225(enchantment, source);
        // The source must hold the enchantment at a level for which definition.level gives a
        // non-empty result; a level of 0 means the source does not have it.
        if (sourceLevel <= 0 || definition.level(sourceLevel).isEmpty()) {
            return Status.LEVEL_UNSUPPORTED;
        }
        if (target.method_7960() || !RunicCompatibility.accepts(enchantment, target)) {
            return Status.INCOMPATIBLE;
        }
        int targetLevel = class_1890.method_8225(enchantment, target);
        // A transfer must raise the level: source level 3 against target level 3 gives
        // TARGET_EQUAL_OR_HIGHER, while against target level 2 the checks go on.
        if (targetLevel >= sourceLevel) {
            return Status.TARGET_EQUAL_OR_HIGHER;
        }
        // Any enchantment already on the target, other than this one, that fails method_8188 with
        // this one blocks the transfer.
        for (class_1887 existing : class_1890.method_8222(target).keySet()) {
            if (existing != enchantment && !enchantment.method_8188(existing)) {
                return Status.CONFLICT;
            }
        }
        // The other chosen ids must also pass method_8188 with this one; the id itself is skipped,
        // and ids the registry cannot resolve are ignored.
        for (class_2960 otherId : selectedNormal) {
            if (otherId.equals(enchantmentId)) {
                continue;
            }
            class_1887 other = class_7923.field_41176.method_17966(otherId).orElse(null);
            if (other != null && !enchantment.method_8188(other)) {
                return Status.CONFLICT;
            }
        }
        // Curses that would move along also count as conflicts, and curses in removeCurses are
        // skipped. curseCanTransfer gets an empty selection here, so it judges the curse only
        // against source and target, and this enchantment's own fit with the curse is tested just
        // below.
        for (class_2960 curseId : sourceEnchantments(source)) {
            if (removeCurses.contains(curseId)) {
                continue;
            }
            class_1887 curse = class_7923.field_41176.method_17966(curseId).orElse(null);
            if (curse != null && curse.method_8195() && curseCanTransfer(curseId, source, target, Set.of())) {
                if (!enchantment.method_8188(curse)) {
                    return Status.CONFLICT;
                }
            }
        }
        return Status.TRANSFERABLE;
    }

    /**
     * Applies the normal checks to a curse: it must be a registered curse on the source, be
     * accepted by the target through RunicCompatibility, and raise the target's level. It must
     * also pass method_8188 against every enchantment on the target and every resolvable selected
     * id.
     */
    public static boolean curseCanTransfer(class_2960 curseId, class_1799 source, class_1799 target, Set<class_2960> selectedNormal) {
        class_1887 curse = class_7923.field_41176.method_17966(curseId).orElse(null);
        if (curse == null || !curse.method_8195()) {
            return false;
        }
        int sourceLevel = class_1890.method_8225(curse, source);
        if (sourceLevel <= 0 || target.method_7960() || !RunicCompatibility.accepts(curse, target)) {
            return false;
        }
        if (class_1890.method_8225(curse, target) >= sourceLevel) {
            return false;
        }
        for (class_1887 existing : class_1890.method_8222(target).keySet()) {
            if (existing != curse && !curse.method_8188(existing)) {
                return false;
            }
        }
        for (class_2960 selectedId : selectedNormal) {
            class_1887 selected = class_7923.field_41176.method_17966(selectedId).orElse(null);
            if (selected != null && !curse.method_8188(selected)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the source's curses that do not move: those in removeCurses plus those that
     * curseCanTransfer rejects. Given the same arguments, this method and transferredCurses split
     * the source's curses between them with no overlap.
     */
    public static Set<class_2960> retainedCurses(class_1799 source, class_1799 target, Set<class_2960> selectedNormal, Set<class_2960> removeCurses) {
        Set<class_2960> retained = new LinkedHashSet<>();
        for (class_2960 id : sourceEnchantments(source)) {
            class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
            if (enchantment == null || !enchantment.method_8195()) {
                continue;
            }
            if (removeCurses.contains(id) || !curseCanTransfer(id, source, target, selectedNormal)) {
                retained.add(id);
            }
        }
        return Set.copyOf(retained);
    }

    public static Set<class_2960> transferredCurses(class_1799 source, class_1799 target, Set<class_2960> selectedNormal, Set<class_2960> removeCurses) {
        Set<class_2960> result = new LinkedHashSet<>();
        for (class_2960 id : sourceEnchantments(source)) {
            class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
            if (enchantment == null || !enchantment.method_8195() || removeCurses.contains(id)) {
                continue;
            }
            if (curseCanTransfer(id, source, target, selectedNormal)) {
                result.add(id);
            }
        }
        return Set.copyOf(result);
    }

    public static List<IngredientCost> calculateCosts(
        class_1799 source,
        class_1799 target,
        Map<class_2960, EnchantmentDefinition> definitions,
        Set<class_2960> selectedNormal,
        Set<class_2960> removeCurses,
        TransmutationCosts costDefinition,
        RunicConfig.Transmutation settings
    ) {
        // Nothing is charged when transmutation is disabled or the cost definition reports it is
        // unavailable, and an empty list is returned rather than null.
        if (!settings.enabled() || !costDefinition.available()) {
            return List.of();
        }
        // Totals are keyed by item id, so the same material asked for by several enchantments
        // merges into one entry, kept in first-seen order.
        Map<class_2960, Integer> totals = new LinkedHashMap<>();
        for (class_2960 id : selectedNormal) {
            class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
            EnchantmentDefinition definition = definitions.get(id);
            if (enchantment == null || definition == null || enchantment.method_8195()) {
                continue;
            }
            // Each selected id is graded again against the full selection, so an id that conflicts
            // with another choice is not charged.
            Status status = normalStatus(id, source, target, definitions, selectedNormal, removeCurses);
            if (status != Status.TRANSFERABLE) {
                continue;
            }
            int level = class_1890.method_8225(enchantment, source);
            // Units depend on the definition's tablet tier and the source level; each material
            // count is scaled by the units and rounded up, so a count of 2 at 1.5 units gives 3.
            double units = settings.unitsFor(definition.tabletTier(), level);
            for (IngredientCost material : costDefinition.unitMaterials()) {
                int count = safeCeil(material.count() * units);
                if (count <= 0) {
                    continue;
                }
                // safeAdd caps the running total at Integer.MAX_VALUE instead of letting it wrap.
                totals.merge(material.itemId(), count, TransmutationRules::safeAdd);
            }
        }
        // Retention is charged once per retained curse, and that includes curses in removeCurses.
        // A material count of 4 at a multiplier of 1.5 gives 6 each, so 2 retained curses add 12.
        int retainedCurseCount = retainedCurses(source, target, selectedNormal, removeCurses).size();
        if (retainedCurseCount > 0) {
            for (IngredientCost material : costDefinition.curseRetentionCosts()) {
                int each = safeCeil(material.count() * settings.curseRetentionCostMultiplier());
                if (each > 0) {
                    totals.merge(material.itemId(), safeMultiply(each, retainedCurseCount), TransmutationRules::safeAdd);
                }
            }
        }
        List<IngredientCost> result = new ArrayList<>();
        for (Map.Entry<class_2960, Integer> entry : totals.entrySet()) {
            // Every entry in the result is tagged CostKind.UNIVERSAL, whether it came from a unit
            // material or from curse retention.
            if (entry.getValue() > 0) {
                result.add(new IngredientCost(entry.getKey(), entry.getValue(), CostKind.UNIVERSAL));
            }
        }
        return List.copyOf(result);
    }

    public static boolean hasValidNormalTransfer(
        class_1799 source,
        class_1799 target,
        Map<class_2960, EnchantmentDefinition> definitions,
        Set<class_2960> selectedNormal,
        Set<class_2960> removeCurses
    ) {
        // Returns true as soon as one selected id is TRANSFERABLE; an empty selection gives false.
        for (class_2960 id : selectedNormal) {
            if (normalStatus(id, source, target, definitions, selectedNormal, removeCurses) == Status.TRANSFERABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * NaN, zero and negatives give 0, which callers skip. Anything at or past Integer.MAX_VALUE,
     * including infinity, is clamped there. 2.1 becomes 3; a product that rounding error puts just
     * past a whole number stays on it, so 10 × 1.1 is 11.
     */
    private static int safeCeil(double value) {
        if (Double.isNaN(value) || value <= 0.0) {
            return 0;
        }
        // The comparison widens Integer.MAX_VALUE to a double, so any value from 2147483647.0
        // upward returns the cap.
        if (value >= Integer.MAX_VALUE || value == Double.POSITIVE_INFINITY) {
            return Integer.MAX_VALUE;
        }
        // Here value is below Integer.MAX_VALUE, so its ceiling fits in an int and the cast cannot
        // wrap.
        return (int) Math.ceil(value * (1.0 - 1e-12));
    }

    private static int safeAdd(int left, int right) {
        // Adding in long means MAX_VALUE + 1 yields MAX_VALUE rather than a negative number.
        return (int) Math.min(Integer.MAX_VALUE, (long) left + right);
    }

    private static int safeMultiply(int value, int multiplier) {
        // Only the upper bound is clamped; the one caller passes two positive factors, and
        // 2000000000 × 2 returns Integer.MAX_VALUE.
        long result = (long) value * multiplier;
        return (int) Math.min(Integer.MAX_VALUE, result);
    }

    /**
     * Result of normalStatus; only TRANSFERABLE lets calculateCosts charge for an id and lets
     * hasValidNormalTransfer return true.
     */
    public enum Status {
        TRANSFERABLE,
        CURSE,
        UNDEFINED,
        LEVEL_UNSUPPORTED,
        INCOMPATIBLE,
        CONFLICT,
        TARGET_EQUAL_OR_HIGHER
    }
}
