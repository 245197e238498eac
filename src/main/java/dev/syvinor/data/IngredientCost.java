/*
 * One ingredient requirement of item id, positive count and cost kind, written and read back in
 * that field order.
 */
package dev.syvinor.data;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record IngredientCost(class_2960 itemId, int count, CostKind kind) {
	public IngredientCost {
		// The check also runs in read, so a zero count arriving from a buffer throws.
		if (count <= 0) {
			throw new IllegalArgumentException("Ingredient count must be positive");
		}
	}

	public void write(class_2540 buf) {
		buf.method_10812(this.itemId);
		buf.method_10804(this.count);
		buf.method_10817(this.kind);
	}

	public static IngredientCost read(class_2540 buf) {
		return new IngredientCost(
				buf.method_10810(),
				buf.method_10816(),
				buf.method_10818(CostKind.class));
	}
}
