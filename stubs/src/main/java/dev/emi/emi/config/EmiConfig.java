// Stand-in for EMI's EmiConfig: the static switches the grimoire hides EMI with.
package dev.emi.emi.config;

public final class EmiConfig {
	public static boolean enabled = true;
	public static ButtonVisibility emiConfigButtonVisibility = ButtonVisibility.AUTO;
	public static ButtonVisibility recipeTreeButtonVisibility = ButtonVisibility.AUTO;

	private EmiConfig() {
	}
}
