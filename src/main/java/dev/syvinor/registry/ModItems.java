/*
 * Registers three tablet items and three dust items, tiers 1 to 3, as static fields when the class
 * loads, so calling initialize both triggers that registration and adds all six to an item group.
 * byTier and dustByTier map a tier number back to these instances and are how the reforging code
 * builds its result stacks.
 */
package dev.syvinor.registry;

import dev.syvinor.SyviNor;
import dev.syvinor.item.RunicDustItem;
import dev.syvinor.item.RunicTabletItem;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class ModItems {
	public static final RunicTabletItem RUNIC_TABLET_TIER_1 =
		register("runic_tablet_tier_1", new RunicTabletItem(1, new class_1792.class_1793()));
	public static final RunicTabletItem RUNIC_TABLET_TIER_2 =
		register("runic_tablet_tier_2", new RunicTabletItem(2, new class_1792.class_1793()));
	public static final RunicTabletItem RUNIC_TABLET_TIER_3 =
		register("runic_tablet_tier_3", new RunicTabletItem(3, new class_1792.class_1793()));
	public static final RunicDustItem RUNIC_DUST_TIER_1 =
		register("runic_dust_tier_1", new RunicDustItem(1, new class_1792.class_1793()));
	public static final RunicDustItem RUNIC_DUST_TIER_2 =
		register("runic_dust_tier_2", new RunicDustItem(2, new class_1792.class_1793()));
	public static final RunicDustItem RUNIC_DUST_TIER_3 =
		register("runic_dust_tier_3", new RunicDustItem(3, new class_1792.class_1793()));

	private ModItems() {
	}

	/**
	 * Returns the registered item with its own type, so each field keeps its tablet or dust class.
	 */
	private static <T extends class_1792> T register(String path, T item) {
		return class_2378.method_10230(class_7923.field_41178, SyviNor.id(path), item);
	}

	public static void initialize() {
		// Entries are added in tier order, tablets before dusts.
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries -> {
			entries.method_45421(RUNIC_TABLET_TIER_1);
			entries.method_45421(RUNIC_TABLET_TIER_2);
			entries.method_45421(RUNIC_TABLET_TIER_3);
			entries.method_45421(RUNIC_DUST_TIER_1);
			entries.method_45421(RUNIC_DUST_TIER_2);
			entries.method_45421(RUNIC_DUST_TIER_3);
		});
	}

	public static RunicTabletItem byTier(int tier) {
		return switch (tier) {
			case 1 -> RUNIC_TABLET_TIER_1;
			case 2 -> RUNIC_TABLET_TIER_2;
			case 3 -> RUNIC_TABLET_TIER_3;
			// Any tier outside 1 to 3 throws rather than returning null, so callers must keep
			// tiers in that range.
			default -> throw new IllegalArgumentException("Tablet tier must be 1-3");
		};
	}

	public static RunicDustItem dustByTier(int tier) {
		return switch (tier) {
			case 1 -> RUNIC_DUST_TIER_1;
			case 2 -> RUNIC_DUST_TIER_2;
			case 3 -> RUNIC_DUST_TIER_3;
			default -> throw new IllegalArgumentException("Dust tier must be 1-3");
		};
	}
}
