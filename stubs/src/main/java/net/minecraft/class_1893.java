// Stand-in for Minecraft's Enchantments (intermediary class_1893): the vanilla enchantments the mod's data and
// tests use, with their vanilla maximum levels, targets and exclusions.
package net.minecraft;

public final class class_1893 {
	private class_1893() {
	}

	static void bootstrap() {
		// Only these enchantments are registered in this stub, whereas vanilla has more, so any
		// other id in a stack's NBT is skipped when read.
		register("protection", 4, class_1886.ARMOR, "protection");
		register("fire_protection", 4, class_1886.ARMOR, "protection");
		register("blast_protection", 4, class_1886.ARMOR, "protection");
		register("projectile_protection", 4, class_1886.ARMOR, "protection");
		register("feather_falling", 4, class_1886.ARMOR_FEET, null);
		register("respiration", 3, class_1886.ARMOR_HEAD, null);
		register("thorns", 3, class_1886.ARMOR, null);
		register("sharpness", 5, class_1886.SHARP_WEAPON, "damage");
		register("smite", 5, class_1886.SHARP_WEAPON, "damage");
		register("bane_of_arthropods", 5, class_1886.SHARP_WEAPON, "damage");
		register("knockback", 2, class_1886.WEAPON, null);
		register("fire_aspect", 2, class_1886.WEAPON, null);
		register("looting", 3, class_1886.WEAPON, null);
		register("sweeping", 3, class_1886.WEAPON, null);
		register("efficiency", 5, class_1886.DIGGER, null);
		register("silk_touch", 1, class_1886.DIGGER, "drops");
		register("fortune", 3, class_1886.DIGGER, "drops");
		register("unbreaking", 3, class_1886.BREAKABLE, null);
		register("power", 5, class_1886.BOW, null);
		register("punch", 2, class_1886.BOW, null);
		register("flame", 1, class_1886.BOW, null);
		register("infinity", 1, class_1886.BOW, "repair");
		register("luck_of_the_sea", 3, class_1886.FISHING_ROD, null);
		register("lure", 3, class_1886.FISHING_ROD, null);
		register("mending", 1, class_1886.BREAKABLE, "repair");
		class_2378.method_10230(class_7923.field_41176, new class_2960("binding_curse"), new class_1887(1, class_1886.WEARABLE, true, null));
		class_2378.method_10230(class_7923.field_41176, new class_2960("vanishing_curse"), new class_1887(1, class_1886.BREAKABLE, true, null));
	}

	private static void register(String path, int maxLevel, class_1886 target, String exclusiveGroup) {
		class_2378.method_10230(class_7923.field_41176, new class_2960("minecraft", path), new class_1887(maxLevel, target, false, exclusiveGroup));
	}
}
