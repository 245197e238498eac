// Stand-in for Minecraft's GrindstoneScreenHandler (intermediary class_3803): gives an input back without its
// enchantments. Its anonymous classes keep vanilla's order: $1 the input inventory, $2 and $3 the input slots,
// $4 the output slot.
package net.minecraft;

import java.util.Map;
import java.util.stream.Collectors;

public class class_3803 extends class_1703 {
	private final class_1263 field_16773 = new class_1277(1);
	final class_1263 field_16772 = new class_1277(2) {
		@Override
		public void method_5431() {
			class_3803.this.method_7609(this);
		}
	};

	public class_3803(int syncId, class_1661 playerInventory) {
		super(null, syncId);
		method_7621(new class_1735(field_16772, 0, 49, 19) {
			@Override
			public boolean method_7680(class_1799 stack) {
				return stack.method_7942() || stack.method_31574(class_1802.field_8598);
			}
		});
		method_7621(new class_1735(field_16772, 1, 49, 40) {
			@Override
			public boolean method_7680(class_1799 stack) {
				return stack.method_7942() || stack.method_31574(class_1802.field_8598);
			}
		});
		method_7621(new class_1735(field_16773, 0, 129, 34) {
			@Override
			public boolean method_7680(class_1799 stack) {
				return false;
			}

			@Override
			public void method_7667(class_1657 player, class_1799 stack) {
				field_16772.method_5447(0, class_1799.field_8037);
				field_16772.method_5447(1, class_1799.field_8037);
			}
		});
		for (int i = 0; i < 36; i++) method_7621(new class_1735(playerInventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
	}

	@Override
	public void method_7609(class_1263 inventory) {
		super.method_7609(inventory);
		if (inventory == field_16772) method_16695();
	}

	private void method_16695() {
		class_1799 first = field_16772.method_5438(0);
		class_1799 second = field_16772.method_5438(1);
		class_1799 result = class_1799.field_8037;
		// Two filled inputs give nothing here; Minecraft merges two matching items.
		if (first.method_7960() != second.method_7960()) {
			result = (first.method_7960() ? second : first).method_46651(1);
			Map<class_1887, Integer> curses = class_1890.method_8222(result).entrySet().stream()
				.filter(entry -> entry.getKey().method_8195())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
			class_1890.method_8214(curses, result);
		}
		field_16773.method_5447(0, result);
		method_7623();
	}

	/**
	 * Minecraft checks the player's distance to the grindstone here.
	 */
	@Override
	public boolean method_7597(class_1657 player) {
		return true;
	}

	/**
	 * Returns empty without moving anything; Minecraft moves the clicked stack.
	 */
	@Override
	public class_1799 method_7601(class_1657 player, int slot) {
		return class_1799.field_8037;
	}
}
