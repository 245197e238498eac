// Stand-in for Jade's client registration: keeps the block components each plugin registers, by block class.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2248;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;

public final class WailaClientRegistration implements IWailaClientRegistration {
	public static final WailaClientRegistration INSTANCE = new WailaClientRegistration();

	private record Component(IBlockComponentProvider provider, Class<? extends class_2248> blockClass) {
	}

	private final List<Component> components = new ArrayList<>();

	@Override
	public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends class_2248> blockClass) {
		components.add(new Component(provider, blockClass));
	}

	/** The overlay's lines for the looked-at block: each component registered for its block class adds its own. */
	public List<String> tooltip(BlockAccessor accessor) {
		List<String> lines = new ArrayList<>();
		ITooltip tooltip = line -> lines.add(line.getString());
		class_2248 block = accessor.getLevel().method_8320(accessor.getPosition()).method_26204();
		for (Component component : components) {
			if (component.blockClass().isInstance(block)) component.provider().appendTooltip(tooltip, accessor, new snownee.jade.api.config.IPluginConfig() { });
		}
		return lines;
	}
}
