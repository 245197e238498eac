// Stand-in for Minecraft's ItemGroups (intermediary class_7706): the creative tab keys the mod names.
package net.minecraft;

public final class class_7706 {
	public static final class_5321<Object> field_41062 = new class_5321<>(new class_2960("ingredients"));

	private class_7706() {
	}
}
