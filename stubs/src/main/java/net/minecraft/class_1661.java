// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main and hotbar slots.
package net.minecraft;

public class class_1661 extends class_1277 {
	public final class_1657 field_7546;
	public int field_7545;

	public class_1661(class_1657 player) {
		super(36);
		this.field_7546 = player;
	}

	public class_1799 method_7391() {
		return method_5438(field_7545);
	}

	/** Merges into matching stacks, then empty slots; true when all of it fitted. */
	public boolean method_7394(class_1799 stack) {
		if (stack.method_7960()) return false;
		for (int i = 0; i < method_5439() && !stack.method_7960(); i++) {
			class_1799 here = method_5438(i);
			if (!here.method_7960() && class_1799.method_31577(here, stack)) {
				int moved = Math.min(stack.method_7947(), here.method_7914() - here.method_7947());
				here.method_7933(moved);
				stack.method_7934(moved);
			}
		}
		for (int i = 0; i < method_5439() && !stack.method_7960(); i++) {
			if (method_5438(i).method_7960()) {
				method_5447(i, stack.method_7971(stack.method_7914()));
			}
		}
		return stack.method_7960();
	}
}
