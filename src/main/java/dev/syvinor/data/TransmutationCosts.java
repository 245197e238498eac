/*
 * Two ingredient lists for transmutation: unit materials, whose presence alone makes transmutation
 * available, and curse retention costs. Each list goes over the buffer as a count followed by its
 * entries, unit materials first.
 */
package dev.syvinor.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

public record TransmutationCosts(
		List<IngredientCost> unitMaterials,
		List<IngredientCost> curseRetentionCosts) {
	public TransmutationCosts {
		unitMaterials = List.copyOf(unitMaterials);
		curseRetentionCosts = List.copyOf(curseRetentionCosts);
	}

	/** Transmutation is available only when at least one unit material is configured. */
	public boolean available() {
		return !this.unitMaterials.isEmpty();
	}

	public void write(class_2540 buf) {
		writeCosts(buf, this.unitMaterials);
		writeCosts(buf, this.curseRetentionCosts);
	}

	public static TransmutationCosts read(class_2540 buf) {
		// Java evaluates arguments left to right, so the first readCosts call consumes the
		// unit-material block that write emits first.
		return new TransmutationCosts(readCosts(buf), readCosts(buf));
	}

	private static void writeCosts(class_2540 buf, List<IngredientCost> costs) {
		// The count prefix tells readCosts how many entries to consume; an empty list writes only
		// a count of 0.
		buf.method_10804(costs.size());
		for (IngredientCost cost : costs) {
			cost.write(buf);
		}
	}

	private static List<IngredientCost> readCosts(class_2540 buf) {
		int size = buf.method_10816();
		List<IngredientCost> costs = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			costs.add(IngredientCost.read(buf));
		}
		return List.copyOf(costs);
	}

	/** Empty costs, used when the transmutation costs could not be loaded. */
	public static TransmutationCosts unavailable() {
		return new TransmutationCosts(List.of(), List.of());
	}
}
