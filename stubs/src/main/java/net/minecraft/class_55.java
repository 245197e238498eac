// Stand-in for Minecraft's LootPool (intermediary class_55): rolls, conditions and weighted entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_55 {
	private final class_44 rolls;
	private final List<class_5341> conditions;
	private final List<class_77> entries;

	private class_55(class_44 rolls, List<class_5341> conditions, List<class_77> entries) {
		this.rolls = rolls;
		this.conditions = List.copyOf(conditions);
		this.entries = List.copyOf(entries);
	}

	public static class_56 method_347() {
		return new class_56();
	}

	public void method_341(Consumer<class_1799> lootConsumer, class_47 context) {
		for (class_5341 condition : conditions) {
			if (!condition.test(context)) return;
		}
		// Weights are summed without luck, quality or entry conditions; Minecraft's pools also
		// have bonus rolls and pool functions, which this stub lacks.
		int total = entries.stream().mapToInt(entry -> entry.weight).sum();
		for (int roll = rolls.method_366(context); roll > 0 && total > 0; roll--) {
			int pick = context.method_294().method_43048(total);
			for (class_77 entry : entries) {
				pick -= entry.weight;
				if (pick < 0) {
					lootConsumer.accept(entry.generate(context));
					break;
				}
			}
		}
	}

	public static class class_56 {
		private class_44 rolls = class_44.method_32448(1.0f);
		private final List<class_5341> conditions = new ArrayList<>();
		private final List<class_77> entries = new ArrayList<>();

		public class_56 method_352(class_44 rolls) {
			this.rolls = rolls;
			return this;
		}

		public class_56 method_356(class_5341.class_210 condition) {
			conditions.add(condition.build());
			return this;
		}

		public class_56 method_351(class_77.class_78 entry) {
			entries.add(entry.build());
			return this;
		}

		public class_55 method_355() {
			return new class_55(rolls, conditions, entries);
		}
	}
}
