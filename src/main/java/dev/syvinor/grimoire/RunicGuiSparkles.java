/*
 * Draws a timed sparkle animation at offsets from x and y, recomputing every dot from the time
 * elapsed since startNanos, so nothing is stored between calls. Transmute mode sends 45 staggered
 * dots along an arc from x+107 to x+533 and adds a rotating ring at the target. Every other case
 * draws 26 dots circling x+107, y+129, shrinking inward or, for UNRAVEL, spreading outward.
 * Nothing is drawn once 1.38 s have passed.
 */
package dev.syvinor.grimoire;

import net.minecraft.class_332;

public final class RunicGuiSparkles {
	private static final int GOLD = 0xFFF1C781;
	private static final int VIOLET = 0xFFD7A4FF;
	private static final int LAVENDER = 0xFFA782D9;
	private static final int CYAN = 0xFF9BDFE9;

	private RunicGuiSparkles() {}

	private static void dot(class_332 graphics, int x, int y, int size, int colour, float alpha) {
		// Scales alpha from 0..1 to a clamped byte that replaces the colour's own alpha byte; 0.5
		// gives 127. Fully transparent dots skip method_25294.
		int a = Math.min(255, Math.max(0, (int) (alpha * 255.0f)));
		if (a > 0) graphics.method_25294(x, y, x + size, y + size, (a << 24) | (colour & 0x00FFFFFF));
	}

	private static double fract(double value) { return value - Math.floor(value); }
	// Deterministic pseudo-random value in [0, 1) for a given index
	private static double hash(int index) {
		return fract(Math.sin(index * 78.233 + 9.783) * 43758.5453);
	}
	// Smoothstep easing, clamped to [0, 1]
	private static double ease(double t) {
		t = Math.min(1.0, Math.max(0.0, t));
		// For example, 0.25 eases to 0.15625 and 0.5 stays 0.5, with zero slope at both ends.
		return t * t * (3.0 - 2.0 * t);
	}

	public static void draw(Object screen, class_332 graphics, int x, int y,
			long startNanos, String effectId, boolean attunement) {
		// A non-positive start time or a null id means no animation is running.
		if (startNanos <= 0L || effectId == null) return;
		double elapsed = (System.nanoTime() - startNanos) * 1.0e-9;
		if (elapsed < 0.0 || elapsed > 1.38) return;
		double fade = Math.max(0.0, 1.0 - elapsed / 1.38);
		// Arc mode needs both the attunement flag and TRANSMUTE; any other combination draws the
		// ring.
		boolean transmute = attunement && "TRANSMUTE".equals(effectId);

		if (transmute) {
			int fromX = x + 107;
			int toX = x + 533;
			int centreY = y + 129;
			for (int i = 0; i < 45; i++) {
				double delay = i * 0.012;
				// Dot i starts 0.012 s after the previous one and travels for 1.05 s, so dots from
				// i = 28 on are still in flight when the 1.38 s window closes.
				double p = (elapsed - delay) / 1.05;
				if (p < 0.0 || p > 1.0) continue;
				double e = ease(p);
				double jitter = (hash(i + 11) - 0.5) * 27.0;
				double arc = -32.0 * Math.sin(e * Math.PI);
				int px = (int) Math.round(fromX + (toX - fromX) * e + (hash(i + 29) - 0.5) * 9.0);
				int py = (int) Math.round(centreY + arc + jitter * (0.45 + Math.sin(e * Math.PI) * 0.55));
				// Indices 0, 7, 14 and so on are cyan; the remaining even indices are violet and
				// the odd ones gold.
				int colour = i % 7 == 0 ? CYAN : ((i & 1) == 0 ? VIOLET : GOLD);
				float alpha = (float) ((0.36 + 0.64 * Math.sin(e * Math.PI)) * (0.50 + 0.50 * fade));
				dot(graphics, px, py, i % 9 == 0 ? 3 : 2, colour, alpha);
				dot(graphics, px - 4, py + 1, 1, LAVENDER, alpha * 0.38f);
			}
			// The burst runs from 0.70 s to 1.22 s, its radius growing from 18 to 53 while its
			// alpha falls from 0.75 to 0.
			double burst = (elapsed - 0.70) / 0.52;
			if (burst > 0.0 && burst < 1.0) {
				for (int k = 0; k < 18; k++) {
					double angle = k * 2 * Math.PI / 18.0 + elapsed * 3.0;
					double radius = 18.0 + burst * 35.0;
					dot(graphics, (int) (toX + Math.cos(angle) * radius),
							(int) (centreY + Math.sin(angle) * radius), 2,
							(k & 1) == 0 ? GOLD : VIOLET, (float) ((1.0 - burst) * 0.75));
				}
			}
		} else {
			int centreX = x + 107;
			int centreY = y + 129;
			boolean unravel = "UNRAVEL".equals(effectId);
			for (int i = 0; i < 26; i++) {
				double angle = i * 0.241660973353061 + 0.2;
				// Over the 1.38 s window the base radius shrinks from 60 to about 32.4, or for
				// UNRAVEL grows from 52 to about 93.4, with a ±5 wobble that differs per dot.
				double radius = unravel ? 52.0 + elapsed * 30.0 : 60.0 - elapsed * 20.0;
				radius += Math.sin(i * 2.3 + elapsed * 12.0) * 5.0;
				int px = (int) (centreX + Math.cos(angle) * radius);
				int py = (int) (centreY + Math.sin(angle) * radius);
				int colour = unravel ? ((i & 1) == 0 ? CYAN : VIOLET) : ((i & 1) == 0 ? GOLD : VIOLET);
				dot(graphics, px, py, i % 6 == 0 ? 3 : 2, colour,
						(float) (fade * (0.40 + 0.40 * hash(i + 57))));
			}
		}
	}
}
