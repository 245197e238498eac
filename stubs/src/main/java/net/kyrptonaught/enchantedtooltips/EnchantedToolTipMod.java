// Stand-in for Enchanted ToolTips' mod class: its config, as the Runic tooltip bridge reads it.
package net.kyrptonaught.enchantedtooltips;

public final class EnchantedToolTipMod {
	private static final Config CONFIG = new Config();

	private EnchantedToolTipMod() {
	}

	public static Config getConfig() {
		return CONFIG;
	}

	/** Enchanted ToolTips' settings. */
	public static final class Config {
		public boolean displayDescription = true;
		public boolean alwaysShowEnchantInfo = false;
		public boolean displayPressForInfo = true;
		public boolean enableForBooks = true;
	}
}
