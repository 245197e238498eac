// Stand-in for Minecraft's EnchantRandomlyLootFunction (intermediary class_109), registered as
// minecraft:enchant_randomly: one random enchantment the item accepts (any for a book, which becomes an
// enchanted book), at a random level.
package net.minecraft;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class class_109 extends class_120 {
	/**
	 * The enchantments list that vanilla reads from this function's JSON is neither read nor
	 * written here, so every function picks from all enchantments.
	 */
	public static final class_5339 TYPE = class_2378.method_10230(class_7923.field_41134, new class_2960("enchant_randomly"),
		new class_5339(new class_120.class_123<class_109>() {
			@Override
			public void method_516(JsonObject json, class_109 function, JsonSerializationContext context) {
				method_529(json, function, context);
			}

			@Override
			public class_109 method_517(JsonObject json, JsonDeserializationContext context) {
				return method_528(json, context);
			}

			@Override
			public class_109 method_530(JsonObject json, JsonDeserializationContext context, class_5341[] conditions) {
				return new class_109(conditions);
			}
		}));

	class_109(class_5341[] conditions) {
		super(conditions);
	}

	@Override
	public class_5339 method_29321() {
		return TYPE;
	}

	@Override
	protected class_1799 method_522(class_1799 stack, class_47 context) {
		boolean book = stack.method_31574(class_1802.field_8529);
		List<class_1887> candidates = new ArrayList<>();
		// Vanilla also drops enchantments not available for random selection here.
		for (class_1887 enchantment : class_7923.field_41176) {
			if (book || enchantment.method_8192(stack)) candidates.add(enchantment);
		}
		if (candidates.isEmpty()) return stack;
		class_1887 chosen = class_156.method_32309(candidates, context.method_294());
		class_1799 result = book ? new class_1799(class_1802.field_8598, stack.method_7947()) : stack;
		class_1890.method_8214(Map.of(chosen, 1 + context.method_294().method_43048(chosen.method_8183())), result);
		return result;
	}
}
