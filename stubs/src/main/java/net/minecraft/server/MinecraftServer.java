// Stand-in for Minecraft's MinecraftServer: an integrated server with one overworld, its players, commands,
// data reloads (reload listeners, loot tables, advancements, item tags) and the stopped event.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_174;
import net.minecraft.class_195;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_4558;
import net.minecraft.class_5257;
import net.minecraft.class_60;
import net.minecraft.class_6862;
import net.minecraft.class_7157;

public class MinecraftServer {
	private final class_3218 overworld = new class_3218(this);
	private final List<class_3222> players = new ArrayList<>();
	private final class_2170 commandManager = new class_2170();
	private final class_60 lootManager = new class_60();
	private final Path gameDirectory;
	private class_3300 resourceManager;

	public MinecraftServer(Path gameDirectory) {
		this.gameDirectory = gameDirectory;
		commandManager.method_9235().register(class_2170.method_9247("reload").requires(source -> source.method_9259(2)).executes(context -> {
			context.getSource().method_9226(() -> class_2561.method_43470("Reloading!"), true);
			reload();
			return 1;
		}));
		CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157(), class_2170.class_5364.field_25421);
	}

	public class_3218 method_30002() {
		return overworld;
	}

	public List<class_3222> getPlayers() {
		return players;
	}

	public class_3222 addPlayer(String name) {
		class_3222 player = new class_3222(this, overworld, name);
		players.add(player);
		return player;
	}

	public class_2170 method_3734() {
		return commandManager;
	}

	public class_60 method_3857() {
		return lootManager;
	}

	public class_3300 resourceManager() {
		return resourceManager;
	}

	/** The console: runs as the server itself at permission level 4. */
	public class_2168 method_3739() {
		return new class_2168(this, null, 4, System.out::println);
	}

	public void execute(Runnable task) {
		// Always runs at once on the calling thread; Minecraft queues a task from another thread
		// onto the server thread.
		task.run();
	}

	/** Packs of one resource type: each class-path folder holding it, then the game directory's own packs. */
	public static List<Path> packs(class_3264 type, Path packDirectory) {
		List<Path> packs = new ArrayList<>();
		try {
			for (var url : java.util.Collections.list(MinecraftServer.class.getClassLoader().getResources(type.method_14413()))) {
				if ("file".equals(url.getProtocol())) packs.add(Path.of(url.toURI()).getParent());
			}
			if (Files.isDirectory(packDirectory)) {
				try (Stream<Path> dirs = Files.list(packDirectory)) {
					dirs.filter(Files::isDirectory).sorted().forEach(packs::add);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot list resource packs", e);
		}
		return packs;
	}

	/** Builds a new resource manager over the data packs and runs every data reload on it. */
	public void reload() {
		resourceManager = new class_3300.Directories(class_3264.field_14190, packs(class_3264.field_14190, gameDirectory.resolve("datapacks")));
		loadItemTags();
		for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(class_3264.field_14190).listeners()) {
			if (listener instanceof SimpleSynchronousResourceReloadListener synchronous) synchronous.method_14491(resourceManager);
		}
		lootManager.reload(resourceManager);
		loadAdvancements();
	}

	private void loadItemTags() {
		class_6862.BOUND.clear();
		String prefix = "tags/items";
		for (Map.Entry<class_2960, class_3298> entry : resourceManager.method_14488(prefix, id -> id.method_12832().endsWith(".json")).entrySet()) {
			JsonObject json = read(entry.getValue());
			String path = entry.getKey().method_12832();
			class_2960 tag = new class_2960(entry.getKey().method_12836(), path.substring(prefix.length() + 1, path.length() - 5));
			Set<class_2960> values = new HashSet<>();
			// Each value is taken as a plain item id; Minecraft also resolves #tag references and
			// optional entries and merges a tag's files across packs.
			for (JsonElement value : json.getAsJsonArray("values")) values.add(new class_2960(value.getAsString()));
			class_6862.BOUND.put(tag, Set.copyOf(values));
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void loadAdvancements() {
		class_174.values().forEach(class_4558::clearTracked);
		for (Map.Entry<class_2960, class_3298> entry : resourceManager.method_14488("advancements", id -> id.method_12832().endsWith(".json")).entrySet()) {
			String path = entry.getKey().method_12832();
			class_2960 advancement = new class_2960(entry.getKey().method_12836(), path.substring("advancements/".length(), path.length() - 5));
			JsonObject criteria = read(entry.getValue()).getAsJsonObject("criteria");
			for (Map.Entry<String, JsonElement> criterion : criteria.entrySet()) {
				JsonObject body = criterion.getValue().getAsJsonObject();
				class_4558 trigger = class_174.method_768(new class_2960(body.get("trigger").getAsString()));
				// Unknown triggers are skipped; Minecraft rejects the advancement.
				if (trigger == null) continue;
				JsonObject conditions = body.has("conditions") ? body.getAsJsonObject("conditions") : new JsonObject();
				class_195 built = trigger.method_795(conditions, new class_5257());
				// Each criterion is tracked alone, so any one passing grants the advancement;
				// Minecraft waits until its requirements, by default every criterion, are met.
				trigger.track(advancement, built);
			}
		}
	}

	private static JsonObject read(class_3298 resource) {
		try (Reader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + resource, e);
		}
	}

	public void stop() {
		// Fires only SERVER_STOPPED; a real shutdown fires SERVER_STOPPING first and saves the
		// worlds.
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}
}
