/*
 * A loot-table function that attunes a produced tablet to an enchantment id picked at random from
 * the definition pool for that tablet's tier, through RunicTabletItem.setEnchantment. Stacks of
 * other items pass through unchanged, and a tablet whose tier pool is empty is swapped for
 * class_1799.field_8037 so no unattuned tablet is handed out. The nested Serializer keeps no
 * settings of its own, so reading JSON only rebuilds the function around its conditions.
 */
package dev.syvinor.loot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.item.RunicTabletItem;
import dev.syvinor.registry.ModLootFunctions;

import java.util.List;

import net.minecraft.class_117;
import net.minecraft.class_120;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_47;
import net.minecraft.class_5339;
import net.minecraft.class_5341;

/** Rolls a configured enchantment of the tablet's tier when the tablet item is produced from loot. */
public final class GenerateRunicTabletLootFunction extends class_120 {

	private GenerateRunicTabletLootFunction(class_5341[] conditions) {
		super(conditions);
	}

	public static class_117.class_118 builder() {
		// Each tablet entry added by the loot injector attaches a function built here.
		return class_120.method_520(GenerateRunicTabletLootFunction::new);
	}

	@Override
	public class_5339 method_29321() {
		return ModLootFunctions.GENERATE_RUNIC_TABLET;
	}

	@Override
	protected class_1799 method_522(class_1799 stack, class_47 context) {
		if (!(stack.method_7909() instanceof RunicTabletItem tablet)) return stack;

		List<class_2960> pool = RunicDefinitionManager.tierPool(tablet.tier());
		if (pool.isEmpty()) return class_1799.field_8037;
		// One id is picked from the tier pool using randomness from the loot context; writing it
		// also clears any reforge preview keys on the stack.
		class_2960 chosen = class_156.method_32309(pool, context.method_294());
		RunicTabletItem.setEnchantment(stack, chosen);
		return stack;
	}

	public static final class Serializer extends class_120.class_123<GenerateRunicTabletLootFunction> {
		@Override
		public GenerateRunicTabletLootFunction method_530(
			JsonObject json, JsonDeserializationContext context, class_5341[] conditions
		) {
			return fromJson(json, context, conditions);
		}

		@Override
		public void method_516(
			JsonObject json, GenerateRunicTabletLootFunction function, JsonSerializationContext context
		) {
			super.method_529(json, function, context);
		}

		@Override
		public GenerateRunicTabletLootFunction method_517(
			JsonObject json, JsonDeserializationContext context
		) {
			return super.method_528(json, context);
		}

		public GenerateRunicTabletLootFunction fromJson(
			JsonObject json, JsonDeserializationContext context, class_5341[] conditions
		) {
			// No JSON fields are read; only the conditions parsed by the base serializer are kept.
			return new GenerateRunicTabletLootFunction(conditions);
		}
	}
}
