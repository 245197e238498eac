// Stand-in for Minecraft's LootTable (intermediary class_52): generates the loot of its pools.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Holds pools only; Minecraft's loot tables also carry table-wide functions.
 */
public class class_52 {
	private final List<class_55> pools;

	private class_52(List<class_55> pools) {
		this.pools = List.copyOf(pools);
	}

	public void method_320(class_47 context, Consumer<class_1799> lootConsumer) {
		for (class_55 pool : pools) pool.method_341(lootConsumer, context);
	}

	public List<class_1799> generate(class_47 context) {
		List<class_1799> loot = new ArrayList<>();
		method_320(context, loot::add);
		return loot;
	}

	public static class class_53 {
		private final List<class_55> pools = new ArrayList<>();

		public class_53 method_336(class_55.class_56 pool) {
			pools.add(pool.method_355());
			return this;
		}

		public class_52 method_338() {
			return new class_52(pools);
		}
	}
}
