// Stand-in for Minecraft's Style (intermediary class_2583): font and formatting of a text.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public final class class_2583 {
	public static final class_2583 field_24360 = new class_2583(null, Set.of());

	private final class_2960 font;
	private final Set<class_124> formatting;

	private class_2583(class_2960 font, Set<class_124> formatting) {
		this.font = font;
		this.formatting = formatting;
	}

	public class_2583 method_27704(class_2960 font) {
		return new class_2583(font, formatting);
	}

	/**
	 * Adds to a set, so two colours both stay; Minecraft's replaces the colour.
	 */
	public class_2583 method_10982(class_124 format) {
		Set<class_124> next = new LinkedHashSet<>(formatting);
		next.add(format);
		return new class_2583(font, Set.copyOf(next));
	}
}
