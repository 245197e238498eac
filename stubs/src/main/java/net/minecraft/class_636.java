// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): the client's clicks reach
// the integrated server's handler, which then syncs back.
package net.minecraft;

public class class_636 {
	private final class_310 client;

	public class_636(class_310 client) {
		this.client = client;
	}

	private class_1703 serverHandler(int syncId) {
		class_1703 handler = client.serverPlayer.field_7512;
		return handler != null && handler.field_7763 == syncId ? handler : null;
	}

	/** A right click on a block, handled by the server as the game's packet would have it. */
	public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hitResult) {
		class_3222 server = client.serverPlayer;
		class_1269 result = server.field_13974.method_14262(server, server.method_37908(), server.method_6047(), hand, hitResult);
		client.syncPlayer();
		return result;
	}

	public void method_2900(int syncId, int buttonId) {
		class_1703 handler = serverHandler(syncId);
		if (handler != null && handler.method_7604(client.serverPlayer, buttonId)) handler.method_7623();
		client.syncPlayer();
	}

	public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
		class_1703 handler = serverHandler(syncId);
		if (handler != null) {
			handler.method_7593(slotId, button, actionType, client.serverPlayer);
			handler.method_7623();
		}
		client.syncPlayer();
	}
}
