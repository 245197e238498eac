/*
 * Immutable record holding two class_2960 values, an enabled flag and a tablet chance, with
 * value-based equals and hashCode.
 */
package dev.syvinor.loot;

import net.minecraft.class_2960;

public record LootProfile(
	class_2960 sourceResource,
	class_2960 lootTableId,
	boolean enabled,
	double tabletChance
) {
}
