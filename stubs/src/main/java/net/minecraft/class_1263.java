// Stand-in for Minecraft's Inventory (intermediary class_1263): numbered item slots.
package net.minecraft;

public interface class_1263 {
	int method_5439();

	class_1799 method_5438(int slot);

	void method_5447(int slot, class_1799 stack);

	default void method_5431() {
	}

	/** Takes up to amount items out of a slot. */
	default class_1799 method_5434(int slot, int amount) {
		class_1799 stack = method_5438(slot);
		if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
		class_1799 taken = stack.method_7971(amount);
		if (stack.method_7960()) method_5447(slot, class_1799.field_8037);
		method_5431();
		return taken;
	}

	/** Empties a slot and returns what it held. */
	default class_1799 method_5441(int slot) {
		class_1799 stack = method_5438(slot);
		method_5447(slot, class_1799.field_8037);
		return stack;
	}

	default void method_5448() {
		for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037);
	}
}
