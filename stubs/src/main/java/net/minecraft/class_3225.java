// Stand-in for Minecraft's ServerPlayerInteractionManager (intermediary class_3225): a player's use of a block
// on the server, where Fabric fires UseBlockCallback first.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_3225 {
	public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hitResult) {
		return UseBlockCallback.EVENT.invoker().interact(player, world, hand, hitResult);
	}
}
