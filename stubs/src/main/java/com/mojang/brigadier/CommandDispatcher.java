// Stand-in for Brigadier's CommandDispatcher: holds the registered trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	/**
	 * Keeps and returns the builder, whereas Brigadier builds the tree and returns its root node.
	 */
	public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
		return command;
	}

	public List<ArgumentBuilder<S, ?>> getRoots() {
		return roots;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		Command<S> command = find(roots, new StringReader(input), source, arguments);
		if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		return command.run(new CommandContext<>(source, arguments));
	}

	/** Tries each child the source may use; the first one that parses and leads to a command wins. */
	private Command<S> find(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source, Map<String, Object> arguments)
			throws CommandSyntaxException {
		CommandSyntaxException failure = null;
		int start = reader.getCursor();
		// The first usable child in order that reaches a command wins, whereas Brigadier prefers a
		// literal matching the word over argument siblings.
		for (ArgumentBuilder<S, ?> child : children) {
			reader.setCursor(start);
			if (!child.canUse(source)) continue;
			Map<String, Object> attempt = new HashMap<>(arguments);
			try {
				if (!child.parse(reader, attempt)) continue;
			} catch (CommandSyntaxException e) {
				failure = e;
				continue;
			}
			Command<S> found = null;
			if (!reader.canRead()) {
				found = child.getCommand();
			} else if (reader.peek() == ' ') {
				reader.skip();
				found = find(child.getArguments(), reader, source, attempt);
			}
			if (found != null) {
				arguments.putAll(attempt);
				return found;
			}
		}
		if (failure != null) throw failure;
		return null;
	}
}
