// Stand-in for Minecraft's EnchantmentTarget (intermediary class_1886): which items an enchantment accepts,
// told here by the vanilla item's id.
package net.minecraft;

import java.util.function.Predicate;

public enum class_1886 {
	ARMOR(path -> path.endsWith("_helmet") || path.endsWith("_chestplate") || path.endsWith("_leggings") || path.endsWith("_boots")),
	ARMOR_HEAD(path -> path.endsWith("_helmet")),
	ARMOR_FEET(path -> path.endsWith("_boots")),
	WEAPON(path -> path.endsWith("_sword")),
	SHARP_WEAPON(path -> path.endsWith("_sword") || path.endsWith("_axe")),
	DIGGER(path -> path.endsWith("_pickaxe") || path.endsWith("_axe") || path.endsWith("_shovel") || path.endsWith("_hoe")),
	BOW(path -> path.equals("bow")),
	FISHING_ROD(path -> path.equals("fishing_rod")),
	WEARABLE(path -> ARMOR.accepts(path) || path.equals("elytra")),
	BREAKABLE(path -> ARMOR.accepts(path) || SHARP_WEAPON.accepts(path) || DIGGER.accepts(path)
		|| path.equals("bow") || path.equals("crossbow") || path.equals("trident") || path.equals("fishing_rod")
		|| path.equals("shield") || path.equals("shears") || path.equals("elytra"));

	private final Predicate<String> paths;

	class_1886(Predicate<String> paths) {
		this.paths = paths;
	}

	private boolean accepts(String path) {
		return paths.test(path);
	}

	public boolean method_8177(class_1792 item) {
		class_2960 id = class_7923.field_41178.method_10221(item);
		// Only minecraft ids whose path matches are accepted in this stub, whereas vanilla checks
		// the item's class, so modded swords or armour would qualify there.
		return id != null && id.method_12836().equals("minecraft") && accepts(id.method_12832());
	}
}
