// Stand-in for Minecraft's ParticleTypes (intermediary class_2398).
package net.minecraft;

public final class class_2398 {
	public static final class_2400 field_11215 = new class_2400("minecraft:enchant");
	public static final class_2400 field_23190 = new class_2400("minecraft:reverse_portal");

	private class_2398() {
	}
}
