// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): the server's player; opening a screen
// sends its opening data to the client side of the same process.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.OptionalInt;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
	public final MinecraftServer field_13995;
	public final class_3244 field_13987 = new class_3244(this);
	public final class_3225 field_13974 = new class_3225();
	/** Advancements granted to this player. */
	public final Set<class_2960> grantedAdvancements = new LinkedHashSet<>();
	private int screenHandlerSyncId;
	/** The player's operator permission level. */
	public int permissionLevel = 4;

	public class_3222(MinecraftServer server, class_3218 world, String name) {
		super(world, name);
		this.field_13995 = server;
	}

	/** Runs commands as this player: replies go to the player's messages. */
	public class_2168 method_5671() {
		return new class_2168(field_13995, this, permissionLevel, text -> method_7353(class_2561.method_43470(text), false));
	}

	public class_3218 method_51469() {
		return (class_3218) method_37908();
	}

	public OptionalInt method_17355(class_3908 factory) {
		if (field_7512 != null) method_7346();
		screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
		class_1703 handler = factory.createMenu(screenHandlerSyncId, method_31548(), this);
		if (handler == null) return OptionalInt.empty();
		field_7512 = handler;
		if (factory instanceof ExtendedScreenHandlerFactory extended) {
			class_2540 buf = PacketByteBufs.create();
			extended.writeScreenOpeningData(this, buf);
			class_310 client = class_310.method_1551();
			if (client != null && client.serverPlayer == this) {
				handler.remote = client.openHandledScreen(handler.method_17358(), screenHandlerSyncId, factory.method_5476(), buf.copy());
			}
		}
		handler.method_7623();
		return OptionalInt.of(screenHandlerSyncId);
	}
}
