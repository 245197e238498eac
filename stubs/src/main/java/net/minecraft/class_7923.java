// Stand-in for Minecraft's Registries (intermediary class_7923): the registries the mod reads and fills.
package net.minecraft;

public final class class_7923 {
	public static final class_2378<class_1792> field_41178 = new class_2378<>();
	public static final class_2378<class_1887> field_41176 = new class_2378<>();
	public static final class_2378<class_5339> field_41134 = new class_2378<>();
	public static final class_2378<class_3917<?>> field_41187 = new class_2378<>();
	public static final class_2378<class_2248> field_41175 = new class_2378<>();

	static {
		// Vanilla content registers with the registries, as the game's bootstrap does.
		class_1802.field_8162.getClass();
		class_1893.bootstrap();
		class_2246.field_10124.getClass();
		class_109.TYPE.getClass();
	}

	private class_7923() {
	}
}
