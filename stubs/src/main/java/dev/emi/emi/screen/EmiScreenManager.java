// Stand-in for EMI's EmiScreenManager: its search field.
package dev.emi.emi.screen;

import net.minecraft.class_2561;
import net.minecraft.class_342;

public final class EmiScreenManager {
	public static class_342 search = new class_342(null, 0, 0, 160, 18, class_2561.method_43470(""));

	private EmiScreenManager() {
	}
}
