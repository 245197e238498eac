// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the mod's data and tests name.
package net.minecraft;

/**
 * Only the items listed here exist in this stub's item registry, unlike the game, which registers
 * every vanilla item.
 */
public final class class_1802 {
	public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
	public static final class_1792 field_8529 = register("book", new class_1792(new class_1792.class_1793()));
	public static final class_1792 field_8598 = register("enchanted_book", new class_1772(new class_1792.class_1793().method_7889(1)));

	static {
		for (String id : new String[] {"lapis_lazuli", "amethyst_shard", "diamond", "emerald", "gold_ingot", "iron_ingot",
				"redstone", "glowstone_dust", "blaze_powder", "ender_pearl", "prismarine_shard", "feather", "string",
				"rabbit_foot", "ghast_tear", "nether_star", "echo_shard", "experience_bottle", "stick", "dirt"}) {
			register(id, new class_1792(new class_1792.class_1793()));
		}
		for (String id : new String[] {"diamond_sword", "iron_sword", "diamond_axe", "diamond_pickaxe", "diamond_shovel",
				"diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots", "bow", "crossbow", "trident",
				"fishing_rod", "shield", "shears", "elytra"}) {
			register(id, new class_1792(new class_1792.class_1793().method_7889(1)));
		}
	}

	private class_1802() {
	}

	private static class_1792 register(String path, class_1792 item) {
		return class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", path), item);
	}

	public static class_1792 byId(String path) {
		return class_7923.field_41178.method_10223(new class_2960("minecraft", path));
	}
}
