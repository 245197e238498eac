/*
 * Defines a tiered tablet item whose state lives in an NBT compound stored under the "SyviNor" key
 * on the stack. That compound holds one of two exclusive modes: an attuned enchantment id written
 * by setEnchantment, or a reforge preview (start tier, dust tier, upgrade chance) written by
 * setReforgePreview, and each writer removes the other mode's keys. The readers getEnchantmentId,
 * isReforgePreview and isConfiguredTablet check the item type and key presence before trusting the
 * data. The tooltip method checks for a preview first, then a missing or malformed id, then
 * registry resolution, and every branch ends by passing the stack to EnchantedTooltipsBridge.
 */
package dev.syvinor.item;

import dev.syvinor.compat.EnchantedTooltipsBridge;
import dev.syvinor.data.EnchantmentDefinition;
import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.util.RunicPotency;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

public class RunicTabletItem extends class_1792 {
	private static final String NBT_ROOT = "SyviNor";
	private static final String NBT_ENCHANTMENT = "Enchantment";
	private static final String NBT_REFORGE_PREVIEW = "ReforgePreview";
	private static final String NBT_REFORGE_START_TIER = "ReforgeStartTier";
	private static final String NBT_REFORGE_DUST_TIER = "ReforgeDustTier";
	private static final String NBT_REFORGE_UPGRADE_CHANCE = "ReforgeUpgradeChance";

	/**
	 * Fixed at construction to 1..3; isConfiguredTablet compares it with a definition's
	 * tabletTier, and the tooltip uses it to colour the attuned enchantment name.
	 */
	private final int tier;

	public RunicTabletItem(int tier, class_1792.class_1793 settings) {
		// The super call must come first in a Java constructor, so the settings call runs even
		// when the tier check below then throws.
		super(settings.method_7889(1));

		// Only tiers 1 to 3 are accepted, which matches the 1..3 tier loop that builds loot
		// entries per tier.
		if (tier < 1 || tier > 3) {
			throw new IllegalArgumentException("Runic Tablet tier must be 1-3");
		}

		this.tier = tier;
	}

	public int tier() {
		return tier;
	}

	@Override
	public boolean method_7886(class_1799 stack) {
		return true;
	}

	/** Mark a stack attuned to the given enchantment id, clearing any stored reforge preview.
	 *  The Runic Attunement NBT structure is created if it is missing. */
	public static void setEnchantment(class_1799 stack, class_2960 enchantmentId) {
		class_2487 root = stack.method_7948().method_10562(NBT_ROOT);
		// Removing all four preview keys keeps isReforgePreview false afterwards, so the tooltip
		// shows the attunement rather than a stale preview.
		root.method_10551(NBT_REFORGE_PREVIEW);
		root.method_10551(NBT_REFORGE_START_TIER);
		root.method_10551(NBT_REFORGE_DUST_TIER);
		root.method_10551(NBT_REFORGE_UPGRADE_CHANCE);
		root.method_10582(NBT_ENCHANTMENT, enchantmentId.toString());
		// The edited compound is put back under NBT_ROOT so the changes end up stored on the
		// stack.
		stack.method_7948().method_10566(NBT_ROOT, root);
	}

	/** Store an explicit reforge preview. It is not an attunement and grants no enchantment. */
	public static void setReforgePreview(class_1799 stack, int startTier, int dustTier, double upgradeChance) {
		if (!(stack.method_7909() instanceof RunicTabletItem)) return;
		class_2487 root = stack.method_7948().method_10562(NBT_ROOT);
		// Dropping the enchantment key makes getEnchantmentId return empty, so a preview tablet
		// never counts as attuned or configured.
		root.method_10551(NBT_ENCHANTMENT);
		root.method_10556(NBT_REFORGE_PREVIEW, true);
		root.method_10569(NBT_REFORGE_START_TIER, startTier);
		root.method_10569(NBT_REFORGE_DUST_TIER, dustTier);
		root.method_10549(NBT_REFORGE_UPGRADE_CHANCE, upgradeChance);
		stack.method_7948().method_10566(NBT_ROOT, root);
	}

	public static boolean isReforgePreview(class_1799 stack) {
		if (!(stack.method_7909() instanceof RunicTabletItem)) return false;
		// Reads the existing NBT, which may be null, instead of the accessor the setters use, so
		// checking the flag adds no tag to the stack.
		class_2487 nbt = stack.method_7969();
		return nbt != null
			&& nbt.method_10545(NBT_ROOT)
			&& nbt.method_10562(NBT_ROOT).method_10577(NBT_REFORGE_PREVIEW);
	}

	/** Read the attuned enchantment id. Returns empty for non-tablets, uninitialized tablets,
	 *  preview-only reroll tablets, or malformed attunement IDs. */
	public static Optional<class_2960> getEnchantmentId(class_1799 stack) {
		if (!(stack.method_7909() instanceof RunicTabletItem)) return Optional.empty();
		class_2487 nbt = stack.method_7969();
		if (nbt == null || !nbt.method_10545(NBT_ROOT)) return Optional.empty();
		class_2487 root = nbt.method_10562(NBT_ROOT);
		if (!root.method_10545(NBT_ENCHANTMENT)) return Optional.empty(); // no attunement
		// Building the id can throw on a string that is not a valid identifier; any
		// RuntimeException is turned into an empty result instead of breaking callers such as the
		// tooltip.
		try {
			return Optional.of(new class_2960(root.method_10558(NBT_ENCHANTMENT)));
		} catch (RuntimeException e) {
			return Optional.empty(); // corrupt string
		}
	}

	/** Resolve the attuned registered enchantment, if any. */
	public static Optional<class_1887> getEnchantment(class_1799 stack) {
		// An id that parses but is not registered gives empty here; the tooltip relies on that gap
		// to show invalid data together with the raw id.
		return getEnchantmentId(stack).flatMap(class_7923.field_41176::method_17966);
	}

	/** A tablet is "valid" if it is of this mod, has an attunement, and the definition
	 *  exists and matches this tier. */
	public static boolean isConfiguredTablet(class_1799 stack) {
		// Example: a tier 2 tablet attuned to an id whose definition has tabletTier 3 returns
		// false, as does an id with no definition.
		Optional<class_2960> id = getEnchantmentId(stack);
		if (id.isEmpty()) return false;

		EnchantmentDefinition def = RunicDefinitionManager.get(id.get());
		// A non-empty id already implies a tablet; the instanceof here binds the tablet variable
		// so its tier can be read.
		if (def == null || !(stack.method_7909() instanceof RunicTabletItem tablet)) {
			return false;
		}

		return def.tabletTier() == tablet.tier();
	}

	@Override
	public void method_7851(
		class_1799 stack,
		@Nullable class_1937 world,
		List<class_2561> tooltip,
		class_1836 context
	) {
		// Preview is tested first because a preview tablet has no enchantment key and would
		// otherwise be shown as unattuned.
		if (isReforgePreview(stack)) {
			// isReforgePreview has confirmed the root compound exists, so these reads see the
			// stored preview values.
			class_2487 root = stack.method_7948().method_10562(NBT_ROOT);
			int startTier = root.method_10550(NBT_REFORGE_START_TIER);
			int dustTier = root.method_10550(NBT_REFORGE_DUST_TIER);
			double chance = root.method_10574(NBT_REFORGE_UPGRADE_CHANCE);
			tooltip.add(class_2561.method_43471("tooltip.runic_attunement.reforge_preview")
				.method_27692(class_124.field_1065));
			tooltip.add(class_2561.method_43471("tooltip.runic_attunement.reforge_random_attunement")
				.method_27692(class_124.field_1080));
			// Example: startTier 2, dustTier 3, chance 0.375 gives Math.round(37.5) = 38, so the
			// lines read 38% for tier 3 and 62% for staying at tier 2.
			if (dustTier > startTier) {
				int percent = (int) Math.round(chance * 100.0);
				tooltip.add(class_2561.method_43469(
					"tooltip.runic_attunement.reforge_upgrade_chance", percent, RunicPotency.name(dustTier)
				).method_27692(tierFormatting(dustTier)));
				tooltip.add(class_2561.method_43469(
					"tooltip.runic_attunement.reforge_failure_tier", 100 - percent, RunicPotency.name(startTier)
				).method_27692(class_124.field_1063));
			} else {
				// With the dust tier not above the start tier no upgrade is possible, so only the
				// kept tier is shown and the stored chance is ignored.
				tooltip.add(class_2561.method_43469(
					"tooltip.runic_attunement.reforge_same_tier", RunicPotency.name(startTier)
				).method_27692(tierFormatting(startTier)));
			}
			EnchantedTooltipsBridge.appendTabletTooltip(stack, tooltip);
			return;
		}

		Optional<class_2960> id = getEnchantmentId(stack);
		if (id.isEmpty()) {
			class_2487 nbt = stack.method_7969();
			// An empty id while the enchantment key is present means the stored string failed to
			// parse, shown as invalid data; no key at all means the tablet is simply unattuned.
			boolean malformed = nbt != null
				&& nbt.method_10545(NBT_ROOT)
				&& nbt.method_10562(NBT_ROOT).method_10545(NBT_ENCHANTMENT);
			tooltip.add(class_2561.method_43471(
				malformed ? "tooltip.runic_attunement.invalid_data"
					: "tooltip.runic_attunement.unattuned"
			).method_27692(malformed ? class_124.field_1061 : class_124.field_1063));
			EnchantedTooltipsBridge.appendTabletTooltip(stack, tooltip);
			return;
		}

		Optional<class_1887> enchantment = class_7923.field_41176.method_17966(id.get());
		if (enchantment.isPresent()) {
			// The name is coloured by this tablet's own tier, not by the tier in the enchantment's
			// definition.
			tooltip.add(class_2561.method_43469(
					"tooltip.runic_attunement.attuned_to",
					class_2561.method_43471(enchantment.get().method_8184())
				).method_27692(RunicPotency.formatting(tier)));
			tooltip.add(class_2561.method_43473()); // blank line separator
			tooltip.add(class_2561.method_43471("tooltip.runic_attunement.table_use")
				.method_27692(class_124.field_1080));
			tooltip.add(class_2561.method_43471("tooltip.runic_attunement.hold_shift")
				.method_27695(class_124.field_1063, class_124.field_1056));
		} else {
			// The id parsed but names no registered enchantment, so the raw id is printed to help
			// locate the bad data.
			tooltip.add(class_2561.method_43471("tooltip.runic_attunement.invalid_data")
				.method_27692(class_124.field_1061));
			tooltip.add(class_2561.method_43470(id.get().toString())
				.method_27692(class_124.field_1079));
		}
		EnchantedTooltipsBridge.appendTabletTooltip(stack, tooltip);
	}

	private class_124 tierFormatting(int displayTier) {
		return RunicPotency.formatting(displayTier);
	}
}
