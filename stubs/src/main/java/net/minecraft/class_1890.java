// Stand-in for Minecraft's EnchantmentHelper (intermediary class_1890): reads and writes the Enchantments and
// StoredEnchantments NBT lists.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1890 {
	private class_1890() {
	}

	public static Map<class_1887, Integer> method_8222(class_1799 stack) {
		class_2499 list = stack.method_31574(class_1802.field_8598) ? class_1772.method_7806(stack) : stack.method_7921();
		Map<class_1887, Integer> result = new LinkedHashMap<>();
		for (int i = 0; i < list.size(); i++) {
			class_2487 entry = list.method_10602(i);
			class_2960 id = class_2960.method_12829(entry.method_10558("id"));
			class_1887 enchantment = id == null ? null : class_7923.field_41176.method_10223(id);
			// Unlike vanilla, this stub does not clamp levels to 0 to 255.
			if (enchantment != null) result.put(enchantment, entry.method_10550("lvl"));
		}
		return result;
	}

	public static void method_8214(Map<class_1887, Integer> enchantments, class_1799 stack) {
		class_2499 list = new class_2499();
		enchantments.forEach((enchantment, level) -> {
			if (enchantment == null) return;
			class_2487 entry = new class_2487();
			entry.method_10582("id", String.valueOf(class_7923.field_41176.method_10221(enchantment)));
			entry.method_10575("lvl", (short) (int) level);
			list.add(entry);
		});
		boolean book = stack.method_31574(class_1802.field_8598);
		if (book) {
			stack.method_7948().method_10566("StoredEnchantments", list);
		} else if (list.isEmpty()) {
			if (stack.method_7969() != null) stack.method_7969().method_10551("Enchantments");
		} else {
			stack.method_7948().method_10566("Enchantments", list);
		}
	}

	public static int method_8225(class_1887 enchantment, class_1799 stack) {
		if (stack.method_7960()) return 0;
		class_2960 id = class_7923.field_41176.method_10221(enchantment);
		class_2499 list = stack.method_7921();
		for (int i = 0; i < list.size(); i++) {
			class_2487 entry = list.method_10602(i);
			if (String.valueOf(id).equals(entry.method_10558("id"))) return Math.max(0, Math.min(255, entry.method_10550("lvl")));
		}
		return 0;
	}
}
