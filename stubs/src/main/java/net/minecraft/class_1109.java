// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109).
package net.minecraft;

public record class_1109(class_3414 sound, float pitch) {
	public static class_1109 method_4758(class_3414 sound, float pitch) {
		return new class_1109(sound, pitch);
	}
}
