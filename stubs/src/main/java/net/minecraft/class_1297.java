// Stand-in for Minecraft's Entity (intermediary class_1297): world, position and facing.
package net.minecraft;

public class class_1297 {
	private final class_1937 world;
	public double x;
	public double y;
	public double z;
	public float yaw;
	public float pitch;

	public class_1297(class_1937 world) {
		this.world = world;
	}

	public class_1937 method_37908() {
		return world;
	}

	public class_2338 method_24515() {
		return class_2338.method_49637(x, y, z);
	}

	public class_2561 method_5477() {
		return class_2561.method_43470(getClass().getSimpleName());
	}

	public double method_5707(double x, double y, double z) {
		double dx = this.x - x;
		double dy = this.y - y;
		double dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	/** Walks the look ray in small steps and returns the first non-air block within reach. */
	public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
		// tickDelta and includeFluids are ignored, and every entity's eye sits 1.62 up, whereas
		// vanilla interpolates, can stop on fluids and uses each entity's own eye height.
		double yawRad = Math.toRadians(yaw);
		double pitchRad = Math.toRadians(pitch);
		double dx = -Math.sin(yawRad) * Math.cos(pitchRad);
		double dy = -Math.sin(pitchRad);
		double dz = Math.cos(yawRad) * Math.cos(pitchRad);
		double eyeY = y + 1.62;
		for (double d = 0; d <= maxDistance; d += 0.05) {
			class_2338 pos = class_2338.method_49637(x + dx * d, eyeY + dy * d, z + dz * d);
			if (!world.method_8320(pos).method_26215()) return new class_3965(pos, false);
		}
		return new class_3965(class_2338.method_49637(x + dx * maxDistance, eyeY + dy * maxDistance, z + dz * maxDistance), true);
	}
}
