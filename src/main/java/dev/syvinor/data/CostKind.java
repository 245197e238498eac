/*
 * Names the three cost categories; fromString maps each name or its alias, in any letter case, to
 * a kind and rejects all other text.
 */
package dev.syvinor.data;

import java.util.Locale;

public enum CostKind {
	UNIVERSAL,
	THEMATIC,
	DIMENSIONAL;

	public static CostKind fromString(String value) {
		// Locale.ROOT keeps the lowercasing independent of the default locale, so for example
		// "LAPIS" always matches.
		return switch (value.toLowerCase(Locale.ROOT)) {
			case "universal", "lapis" -> UNIVERSAL;
			case "thematic", "material" -> THEMATIC;
			case "dimensional", "reagent" -> DIMENSIONAL;
			default -> throw new IllegalArgumentException("Unknown Runic Attunement cost kind: " + value);
		};
	}
}
