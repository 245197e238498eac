// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the overworld of the integrated server; it
// records the particles it is asked to spawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
	private final MinecraftServer server;
	/** Particles spawned, as "effect x count". */
	public final List<String> particles = new ArrayList<>();

	public class_3218(MinecraftServer server) {
		super(false);
		this.server = server;
	}

	public MinecraftServer method_8503() {
		return server;
	}

	public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count,
			double dx, double dy, double dz, double speed) {
		particles.add(effect + " x" + count);
		return count;
	}
}
