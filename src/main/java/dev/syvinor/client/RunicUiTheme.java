/*
 * Holds the inscription screen's background texture and colours as an immutable palette. The
 * values come from the mod's ui/theme.json resource, and each missing or unreadable colour falls
 * back to the built-in defaults. Any failure while reading the file, such as a missing client, an
 * absent resource, bad JSON, a non-object root or a non-string texture value, makes load return
 * the full default set. Tier colours are looked up by number, and any unknown tier falls back to
 * the text colour.
 */
package dev.syvinor.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.syvinor.SyviNor;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

public final class RunicUiTheme {
	private static final class_2960 THEME_ID = SyviNor.id("ui/theme.json");
	private static final class_2960 DEFAULT_TEXTURE = SyviNor.id("textures/gui/runic_inscription.png");

	private final class_2960 backgroundTexture;
	/**
	 * Colours are stored as 24-bit RGB ints; both parsed values and defaults leave the top byte at
	 * zero.
	 */
	private final int title, text, muted, accent, accentBright, border;
	private final int panel, panelHover, panelSelected;
	private final int compatible, incompatible, maximum;
	private final int tier1, tier2, tier3;
	private final int button, buttonHover, buttonDisabled;

	/**
	 * The arguments are positional, so load and defaults must pass them in exactly this order.
	 */
	private RunicUiTheme(class_2960 backgroundTexture, int title, int text, int muted, int accent, int accentBright,
						 int border, int panel, int panelHover, int panelSelected, int compatible, int incompatible,
						 int maximum, int tier1, int tier2, int tier3, int button, int buttonHover, int buttonDisabled) {
		this.backgroundTexture = backgroundTexture;
		this.title = title;
		this.text = text;
		this.muted = muted;
		this.accent = accent;
		this.accentBright = accentBright;
		this.border = border;
		this.panel = panel;
		this.panelHover = panelHover;
		this.panelSelected = panelSelected;
		this.compatible = compatible;
		this.incompatible = incompatible;
		this.maximum = maximum;
		this.tier1 = tier1;
		this.tier2 = tier2;
		this.tier3 = tier3;
		this.button = button;
		this.buttonHover = buttonHover;
		this.buttonDisabled = buttonDisabled;
	}

	public static RunicUiTheme load() {
		RunicUiTheme defaults = defaults();
		class_310 client = class_310.method_1551();
		if (client == null) return defaults;

		try {
			Optional<class_3298> resource = client.method_1478().method_14486(THEME_ID);
			if (resource.isEmpty()) return defaults;

			// The try-with-resources block closes the reader whether parsing succeeds or throws.
			try (InputStreamReader reader = new InputStreamReader(resource.get().method_14482(), StandardCharsets.UTF_8)) {
				JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
				// A missing or non-object "colours" entry becomes an empty object, so every colour
				// uses its default.
				JsonObject colours = root.has("colours") && root.get("colours").isJsonObject()
					? root.getAsJsonObject("colours")
					: new JsonObject();
				class_2960 texture = defaults.backgroundTexture;
				if (root.has("background_texture")) {
					// A texture string that method_12829 cannot parse returns null and keeps the
					// default. A non-string value throws instead, and the catch below then
					// discards the whole theme.
					class_2960 parsed = class_2960.method_12829(root.get("background_texture").getAsString());
					if (parsed != null) texture = parsed;
				}

				return new RunicUiTheme(
					texture,
					colour(colours, "title", defaults.title),
					colour(colours, "text", defaults.text),
					colour(colours, "muted", defaults.muted),
					colour(colours, "accent", defaults.accent),
					colour(colours, "accent_bright", defaults.accentBright),
					colour(colours, "border", defaults.border),
					colour(colours, "panel", defaults.panel),
					colour(colours, "panel_hover", defaults.panelHover),
					colour(colours, "panel_selected", defaults.panelSelected),
					colour(colours, "compatible", defaults.compatible),
					colour(colours, "incompatible", defaults.incompatible),
					colour(colours, "maximum", defaults.maximum),
					colour(colours, "tier_1", defaults.tier1),
					colour(colours, "tier_2", defaults.tier2),
					colour(colours, "tier_3", defaults.tier3),
					colour(colours, "button", defaults.button),
					colour(colours, "button_hover", defaults.buttonHover),
					colour(colours, "button_disabled", defaults.buttonDisabled)
				);
			}
		} catch (Exception ex) {
			// Failure is logged with its cause and never propagates, so a broken theme only costs
			// its custom values.
			SyviNor.LOGGER.warn("Could not load Runic Attunement UI theme; using built-in defaults", ex);
			return defaults;
		}
	}

	private static RunicUiTheme defaults() {
		// These values follow the constructor's order, from title through buttonDisabled.
		return new RunicUiTheme(DEFAULT_TEXTURE,
			0xE8D8A6, 0xD5D8D7,
			0x7F8587, 0x9B7948, 0xD6B875, 0x59616A,
			0x24292F, 0x303840, 0x3D4650,
			0x74C58A, 0xD56D68, 0xD8B55E,
			0x73C993, 0xE18B50, 0xB989E6,
			0x4B4033, 0x6C5739, 0x292C30);
	}

	/**
	 * Reads one hex colour. The value is trimmed, one leading "#" is removed, and exactly six
	 * characters are required. For example, "#3D4650" gives 0x3D4650, "FFF" gives the fallback,
	 * and "GGGGGG" fails to parse and also gives the fallback. "-12345" still parses, as a
	 * negative number, and the mask turns it into 0xFEDCBB.
	 */
	private static int colour(JsonObject object, String key, int fallback) {
		if (!object.has(key)) return fallback;
		try {
			String raw = object.get(key).getAsString().trim();
			if (raw.startsWith("#")) raw = raw.substring(1);
			if (raw.length() != 6) return fallback;
			return Integer.parseInt(raw, 16) & 0x00FFFFFF;
		} catch (Exception ignored) {
			return fallback;
		}
	}

	public class_2960 backgroundTexture() { return backgroundTexture; }
	public int title() { return title; }
	public int text() { return text; }
	public int muted() { return muted; }
	public int accent() { return accent; }
	public int accentBright() { return accentBright; }
	public int border() { return border; }
	public int panel() { return panel; }
	public int panelHover() { return panelHover; }
	public int panelSelected() { return panelSelected; }
	public int compatible() { return compatible; }
	public int incompatible() { return incompatible; }
	public int maximum() { return maximum; }
	public int button() { return button; }
	public int buttonHover() { return buttonHover; }
	public int buttonDisabled() { return buttonDisabled; }

	/**
	 * Only tiers 1, 2 and 3 have their own colour; zero, negative or higher tiers get the text
	 * colour.
	 */
	public int tier(int tier) {
		return switch (tier) {
			case 1 -> tier1;
			case 2 -> tier2;
			case 3 -> tier3;
			default -> text;
		};
	}
}
