// Stand-in for Minecraft's EnchantingTableBlock (intermediary class_2331): the shelf offsets around the table.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2331 extends class_2248 {
	/** Every (x, y, z) with x, z in -2..2, y in 0..1 and |x| = 2 or |z| = 2. */
	public static final List<class_2338> field_36535 = offsets();

	private static List<class_2338> offsets() {
		List<class_2338> result = new ArrayList<>();
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				if (Math.abs(x) != 2 && Math.abs(z) != 2) continue;
				for (int y = 0; y <= 1; y++) result.add(new class_2338(x, y, z));
			}
		}
		return List.copyOf(result);
	}
}
