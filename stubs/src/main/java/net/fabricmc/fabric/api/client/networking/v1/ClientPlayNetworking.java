// Stand-in for Fabric API's ClientPlayNetworking: a packet sent by the client reaches the integrated server's
// receiver as a copy of its buffer.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class ClientPlayNetworking {
	private ClientPlayNetworking() {
	}

	public static void send(class_2960 channel, class_2540 buf) {
		ServerPlayNetworking.PlayChannelHandler receiver = ServerPlayNetworking.receiver(channel);
		if (receiver == null) throw new IllegalStateException("No server receiver for channel " + channel);
		class_3222 player = class_310.method_1551().serverPlayer;
		receiver.receive(player.field_13995, player, player.field_13987, buf.copy(), (replyChannel, reply) -> { });
		class_310.method_1551().syncPlayer();
	}
}
