// Stand-in for Minecraft's Util (intermediary class_156).
package net.minecraft;

import java.util.List;

public final class class_156 {
	private class_156() {
	}

	public static <T> T method_32309(List<T> list, class_5819 random) {
		return list.get(random.method_43048(list.size()));
	}
}
