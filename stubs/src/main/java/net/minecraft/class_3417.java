// Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sounds the mod plays.
package net.minecraft;

public final class class_3417 {
	public static final class_3414 field_15119 = class_3414.method_47908(new class_2960("block.enchantment_table.use"));
	public static final class_3414 field_26980 = class_3414.method_47908(new class_2960("block.amethyst_block.chime"));
	public static final class_3414 field_14858 = class_3414.method_47908(new class_2960("block.beacon.power_select"));

	private class_3417() {
	}
}
