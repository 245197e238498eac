// Stand-in for Minecraft's Blocks (intermediary class_2246): the vanilla blocks the mod touches.
package net.minecraft;

public final class class_2246 {
	public static final class_2248 field_10124 = register("air", new class_2248());
	public static final class_2248 field_10485 = register("enchanting_table", new class_2331());
	public static final class_2248 field_40276 = register("chiseled_bookshelf", new class_7714());
	public static final class_2248 field_10340 = register("stone", new class_2248());

	private class_2246() {
	}

	private static class_2248 register(String path, class_2248 block) {
		return class_2378.method_10230(class_7923.field_41175, new class_2960("minecraft", path), block);
	}
}
