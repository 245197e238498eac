// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client side of single player, in the
// same process as its integrated server. It opens handled screens from the server's opening data.
package net.minecraft;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;

public class class_310 {
	private static class_310 instance;

	public final class_638 field_1687 = new class_638();
	public final class_746 field_1724;
	public final class_636 field_1761 = new class_636(this);
	public final class_327 field_1772 = new class_327();
	private final class_918 itemRenderer = new class_918();
	private final class_1144 soundManager = new class_1144();
	/** The integrated server's player this client plays as. */
	public final class_3222 serverPlayer;
	public class_437 field_1755;
	public int scaledWidth = 480;
	public int scaledHeight = 300;
	private class_3300 resourceManager = new class_3300.Directories(class_3264.field_14188, java.util.List.of());

	public class_310(class_3222 serverPlayer) {
		this.serverPlayer = serverPlayer;
		this.field_1724 = new class_746(field_1687, serverPlayer.method_5477().getString());
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_3300 method_1478() {
		return resourceManager;
	}

	public void setResourceManager(class_3300 resourceManager) {
		this.resourceManager = resourceManager;
	}

	public class_918 method_1480() {
		return itemRenderer;
	}

	public class_1144 method_1483() {
		return soundManager;
	}

	public void method_1507(class_437 screen) {
		field_1755 = screen;
		if (screen != null) screen.method_25423(this, scaledWidth, scaledHeight);
	}

	/** Copies what the server tells its client about the player: experience, abilities and inventory. */
	public void syncPlayer() {
		field_1724.field_7520 = serverPlayer.field_7520;
		field_1724.field_7510 = serverPlayer.field_7510;
		field_1724.field_7495 = serverPlayer.field_7495;
		field_1724.method_31549().field_7477 = serverPlayer.method_31549().field_7477;
		for (int i = 0; i < serverPlayer.method_31548().method_5439(); i++) {
			field_1724.method_31548().method_5447(i, serverPlayer.method_31548().method_5438(i).method_7972());
		}
		if (field_1724.field_7512 != null && serverPlayer.field_7512 != null) serverPlayer.field_7512.method_7623();
	}

	/** Builds the client's handler from the opening data and opens the screen registered for its type. */
	public class_1703 openHandledScreen(class_3917<?> type, int syncId, class_2561 title, class_2540 buf) {
		class_1703 handler = ((ExtendedScreenHandlerType<?>) type).create(syncId, field_1724.method_31548(), buf);
		field_1724.field_7512 = handler;
		method_1507(class_3929.create(type, handler, field_1724.method_31548(), title));
		syncPlayer();
		return handler;
	}
}
