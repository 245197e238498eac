// Stand-in for Minecraft's ConditionalLootFunction (intermediary class_120): a loot function that runs only
// when all its conditions pass.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.function.Function;

public abstract class class_120 implements class_117 {
	protected final class_5341[] field_1047;

	protected class_120(class_5341[] conditions) {
		this.field_1047 = conditions;
	}

	protected abstract class_1799 method_522(class_1799 stack, class_47 context);

	@Override
	public class_1799 apply(class_1799 stack, class_47 context) {
		for (class_5341 condition : field_1047) {
			if (!condition.test(context)) return stack;
		}
		return method_522(stack, context);
	}

	protected static class_117.class_118 method_520(Function<class_5341[], class_117> factory) {
		// The built function never has conditions, whereas vanilla's builder can add them.
		return () -> factory.apply(new class_5341[0]);
	}

	/** Reads and writes a function's conditions; only random_chance is known to the stand-in. */
	public abstract static class class_123<T extends class_120> {
		public void method_529(JsonObject json, T function, JsonSerializationContext context) {
			JsonArray conditions = new JsonArray();
			for (class_5341 condition : function.field_1047) {
				// Conditions other than random_chance are silently dropped on write, whereas
				// vanilla writes every condition through the serialization context.
				if (condition instanceof class_219 chance) {
					JsonObject entry = new JsonObject();
					entry.addProperty("condition", "minecraft:random_chance");
					entry.addProperty("chance", chance.chance());
					conditions.add(entry);
				}
			}
			if (!conditions.isEmpty()) json.add("conditions", conditions);
		}

		public final T method_528(JsonObject json, JsonDeserializationContext context) {
			JsonArray array = json.has("conditions") ? json.getAsJsonArray("conditions") : new JsonArray();
			class_5341[] conditions = new class_5341[array.size()];
			int i = 0;
			for (JsonElement element : array) {
				JsonObject entry = element.getAsJsonObject();
				// Any other condition type throws here, whereas vanilla reads any registered
				// condition.
				if (!"minecraft:random_chance".equals(entry.get("condition").getAsString())) {
					throw new IllegalArgumentException("Unknown loot condition " + entry.get("condition"));
				}
				conditions[i++] = new class_219(entry.get("chance").getAsFloat());
			}
			return method_530(json, context, conditions);
		}

		public abstract void method_516(JsonObject json, T function, JsonSerializationContext context);

		public abstract T method_517(JsonObject json, JsonDeserializationContext context);

		public abstract T method_530(JsonObject json, JsonDeserializationContext context, class_5341[] conditions);
	}
}
