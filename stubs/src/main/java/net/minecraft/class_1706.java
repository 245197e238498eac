// Stand-in for Minecraft's AnvilScreenHandler (intermediary class_1706): combines an item with an enchanted
// book, at a level cost; the mod's mixins hook updateResult, canTakeOutput and onTakeOutput.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1706 extends class_4861 {
	private int field_7776;
	private final class_3915 field_7770 = class_3915.method_17403();

	public class_1706(int syncId, class_1661 playerInventory, class_3914 context) {
		super(null, syncId, playerInventory, context);
		method_17362(field_7770);
	}

	public int method_17369() {
		return field_7770.method_17407();
	}

	@Override
	public void method_24928() {
		class_1799 base = field_22480.method_5438(0);
		class_1799 addition = field_22480.method_5438(1);
		if (!base.method_7960()) field_7776 = 0;
		field_7770.method_17404(0);
		class_1799 result = class_1799.field_8037;
		// Only an enchanted book in the second slot gives a result in this stub, whereas vanilla's
		// anvil also repairs, renames and merges like items.
		if (!base.method_7960() && addition.method_31574(class_1802.field_8598)) {
			result = base.method_7972();
			Map<class_1887, Integer> enchantments = new LinkedHashMap<>(class_1890.method_8222(result));
			int cost = 0;
			for (Map.Entry<class_1887, Integer> entry : class_1890.method_8222(addition).entrySet()) {
				class_1887 enchantment = entry.getKey();
				// Unlike vanilla, this stub does not skip enchantments that conflict with ones
				// already on the item.
				if (!enchantment.method_8192(base)) continue;
				int current = enchantments.getOrDefault(enchantment, 0);
				int level = current == entry.getValue() ? current + 1 : Math.max(current, entry.getValue());
				enchantments.put(enchantment, Math.min(level, enchantment.method_8183()));
				// Vanilla also scales this cost by rarity and adds prior-work penalties.
				cost += level;
			}
			if (cost == 0) result = class_1799.field_8037;
			else class_1890.method_8214(enchantments, result);
			field_7770.method_17404(cost);
		}
		field_22479.method_5447(0, result);
		method_7623();
	}

	@Override
	protected boolean method_24927(class_1657 player, boolean present) {
		return (player.method_31549().field_7477 || player.field_7520 >= field_7770.method_17407()) && field_7770.method_17407() > 0;
	}

	@Override
	protected void method_24923(class_1657 player, class_1799 stack) {
		if (!player.method_31549().field_7477) player.method_7316(-field_7770.method_17407());
		field_22480.method_5447(0, class_1799.field_8037);
		class_1799 addition = field_22480.method_5438(1);
		if (field_7776 > 0 && !addition.method_7960() && addition.method_7947() > field_7776) {
			addition.method_7934(field_7776);
			field_22480.method_5447(1, addition);
		} else {
			field_22480.method_5447(1, class_1799.field_8037);
		}
		field_7770.method_17404(0);
	}
}
