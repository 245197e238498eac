// Stand-in for EMI's ButtonVisibility.
package dev.emi.emi.config;

public enum ButtonVisibility {
	AUTO,
	SHOWN,
	HIDDEN
}
