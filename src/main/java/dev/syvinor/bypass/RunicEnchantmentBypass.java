/*
 * Removes enchantments from generated loot and villager trades, depending on the RunicConfig
 * bypass flags. It also checks whether a crafting result gains enchantments compared with its
 * input. Both the loot and trade paths tell books apart by their stored enchantments and tell gear
 * apart by its direct ones.
 */
package dev.syvinor.bypass;

import dev.syvinor.config.RunicConfig;

import java.util.Map;

import net.minecraft.class_1772;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1914;
import net.minecraft.class_1916;

public final class RunicEnchantmentBypass {
	private RunicEnchantmentBypass() {}

	/**
	 * Null or empty stacks come back unchanged. The fishing flag chooses which book setting
	 * applies.
	 */
	public static class_1799 sanitizeGeneratedLoot(class_1799 stack, boolean fishing) {
		if (stack == null || stack.method_7960()) return stack;
		RunicConfig.EnchantmentBypassControl control = RunicConfig.enchantmentBypassControl();

		if (hasStoredEnchantments(stack)) {
			boolean blockBook = fishing ? control.disableFishingEnchantedBooks() : control.disableNaturalEnchantedBooks();
			// The stack is replaced by a fresh field_8529 stack that keeps only the count. When
			// blockBook is false, the stack falls through to the gear check.
			if (blockBook) return new class_1799(class_1802.field_8529, stack.method_7947());
		}

		if (control.disableNaturalEnchantedGear() && hasDirectEnchantments(stack)) {
			// Writing an empty map clears every direct enchantment in place, and the same stack is
			// returned.
			class_1890.method_8214(Map.of(), stack);
		}
		return stack;
	}

	public static void sanitizeTradeOffers(class_1916 offers) {
		if (offers == null || offers.isEmpty()) return;
		RunicConfig.EnchantmentBypassControl control = RunicConfig.enchantmentBypassControl();
		// When both trade flags are off, the offers are left as they are without being visited.
		if (!control.disableVillagerEnchantedBookTrades() && !control.disableEnchantedGearTrades()) return;
		offers.removeIf(offer -> shouldRemoveTrade(offer, control));
	}

	private static boolean shouldRemoveTrade(class_1914 offer, RunicConfig.EnchantmentBypassControl control) {
		class_1799 sold = offer.method_8250();
		if (sold.method_7960()) return false;
		if (control.disableVillagerEnchantedBookTrades() && hasStoredEnchantments(sold)) return true;
		// Stacks that carry stored enchantments are left out here, so a book is removed only by
		// the book-trade flag.
		return control.disableEnchantedGearTrades()
			&& !hasStoredEnchantments(sold)
			&& hasDirectEnchantments(sold);
	}

	public static boolean wouldAddOrIncreaseEnchantments(class_1799 base, class_1799 result) {
		if (base == null || result == null || base.method_7960() || result.method_7960()) return false;
		Map<class_1887, Integer> before = class_1890.method_8222(base);
		Map<class_1887, Integer> after = class_1890.method_8222(result);
		for (Map.Entry<class_1887, Integer> entry : after.entrySet()) {
			// Before {A:2} and after {A:2, B:1} gives true, because B goes from 0 to 1. After
			// {A:1} gives false, so removing or lowering enchantments never counts.
			if (entry.getValue() > before.getOrDefault(entry.getKey(), 0)) return true;
		}
		return false;
	}

	public static boolean hasStoredEnchantments(class_1799 stack) {
		return stack != null && !stack.method_7960() && !class_1772.method_7806(stack).isEmpty();
	}

	public static boolean hasDirectEnchantments(class_1799 stack) {
		return stack != null && !stack.method_7960() && !stack.method_7921().isEmpty();
	}
}
