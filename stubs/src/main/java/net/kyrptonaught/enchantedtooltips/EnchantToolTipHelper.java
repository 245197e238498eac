// Stand-in for Enchanted ToolTips' helper: an enchantment's description, from the language files.
package net.kyrptonaught.enchantedtooltips;

import net.minecraft.class_2561;

public final class EnchantToolTipHelper {
	private EnchantToolTipHelper() {
	}

	static class_2561 getEnchantDesc(String key) {
		return class_2561.method_43471(key);
	}
}
