// Stand-in for Minecraft's EnchantedBookItem (intermediary class_1772): stored enchantments live in NBT.
package net.minecraft;

public class class_1772 extends class_1792 {
	public class_1772(class_1792.class_1793 settings) {
		super(settings);
	}

	public static class_2499 method_7806(class_1799 stack) {
		class_2487 nbt = stack.method_7969();
		return nbt == null ? new class_2499() : nbt.method_10554("StoredEnchantments", 10);
	}
}
