// Stand-in for Minecraft's DustParticleEffect (intermediary class_2390): a coloured dust particle.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
	private final Vector3f colour;
	private final float scale;

	public class_2390(Vector3f colour, float scale) {
		this.colour = colour;
		this.scale = scale;
	}

	@Override
	public String toString() {
		return "minecraft:dust " + colour.x + " " + colour.y + " " + colour.z + " " + scale;
	}
}
