// Stand-in for Minecraft's ItemEntry (intermediary class_77): a weighted loot entry giving one item.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Weight and functions only; Minecraft's item entries also take quality and conditions.
 */
public class class_77 {
	final class_1792 item;
	final int weight;
	final List<class_117> functions;

	private class_77(class_1792 item, int weight, List<class_117> functions) {
		this.item = item;
		this.weight = weight;
		this.functions = List.copyOf(functions);
	}

	public static class_78 method_411(class_1935 item) {
		return new class_78(item.method_8389());
	}

	/** Builds the stack and runs the entry's functions on it. */
	public class_1799 generate(class_47 context) {
		class_1799 stack = new class_1799(item);
		for (class_117 function : functions) stack = function.apply(stack, context);
		return stack;
	}

	public static class class_78 {
		private final class_1792 item;
		private int weight = 1;
		private final List<class_117> functions = new ArrayList<>();

		class_78(class_1792 item) {
			this.item = item;
		}

		public class_78 method_437(int weight) {
			this.weight = weight;
			return this;
		}

		public class_78 method_438(class_117.class_118 function) {
			functions.add(function.method_515());
			return this;
		}

		public class_77 build() {
			return new class_77(item, weight, functions);
		}
	}
}
