// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186): one player, by name.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
	public static class_2186 method_9305() {
		return new class_2186();
	}

	public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
		String playerName = context.getArgument(name, String.class);
		for (class_3222 player : context.getSource().method_9211().getPlayers()) {
			if (player.method_5477().getString().equals(playerName)) return player;
		}
		throw new CommandSyntaxException("No player was found");
	}

	@Override
	public String parse(StringReader reader) {
		// This stub reads only a bare name, whereas vanilla also parses selectors such as @p.
		return reader.readUnquotedString();
	}
}
