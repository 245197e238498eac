// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, at which
// permission level, and where its replies go.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
	private final MinecraftServer server;
	private final class_3222 player;
	private final int level;
	private final Consumer<String> output;

	public class_2168(MinecraftServer server, class_3222 player, int level, Consumer<String> output) {
		this.server = server;
		this.player = player;
		this.level = level;
		this.output = output;
	}

	public MinecraftServer method_9211() {
		return server;
	}

	public class_3222 method_9207() throws CommandSyntaxException {
		if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
		return player;
	}

	public boolean method_9259(int level) {
		return this.level >= level;
	}

	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		// This stub ignores broadcastToOps, whereas vanilla also relays the feedback to operators
		// when it is set.
		output.accept(feedback.get().getString());
	}

	public void method_9213(class_2561 message) {
		output.accept(message.getString());
	}
}
