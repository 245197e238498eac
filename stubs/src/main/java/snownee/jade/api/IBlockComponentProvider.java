// Stand-in for Jade's IBlockComponentProvider: adds lines for a looked-at block.
package snownee.jade.api;

import net.minecraft.class_2960;

import snownee.jade.api.config.IPluginConfig;

public interface IBlockComponentProvider {
	class_2960 getUid();

	void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);
}
