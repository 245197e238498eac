// Stand-in for Fabric Loader's launcher: reads fabric.mod.json from the class path, runs the `main`, `client`
// and `jade` entrypoints, then starts the game: an integrated server with one player, its client side, and the
// server console on standard input. The game directory is the working directory.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2477;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.server.MinecraftServer;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.WailaClientRegistration;

public final class Knot {
	private static Knot game;

	public final MinecraftServer server;
	public final class_3222 player;
	public final class_310 client;

	private Knot(Path gameDirectory) throws Exception {
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(Knot.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		for (Object entrypoint : entrypoints(mods, "main")) ((ModInitializer) entrypoint).onInitialize();
		for (Object entrypoint : entrypoints(mods, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
		// Only registerClient runs here, whereas in the game Jade finds its jade entrypoints
		// itself and also calls each plugin's register.
		for (Object entrypoint : entrypoints(mods, "jade")) ((IWailaPlugin) entrypoint).registerClient(WailaClientRegistration.INSTANCE);
		server = new MinecraftServer(gameDirectory);
		server.reload();
		player = server.addPlayer("Player");
		client = new class_310(player);
		loadClientResources(gameDirectory);
	}

	/** The one game of this process, started on first use with the working directory as game directory. */
	public static synchronized Knot game() throws Exception {
		if (game == null) game = new Knot(Path.of(""));
		return game;
	}

	private static List<Object> entrypoints(List<JsonObject> mods, String key) throws Exception {
		List<Object> result = new ArrayList<>();
		for (JsonObject mod : mods) {
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints == null || !entrypoints.has(key)) continue;
			for (JsonElement name : entrypoints.getAsJsonArray(key)) {
				// Each entry must be a plain class name with a no-argument constructor, whereas
				// Fabric Loader also accepts objects naming an adapter, and field or method
				// references.
				result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
			}
		}
		return result;
	}

	/** Resource packs are the class path's assets and the game directory's resourcepacks folder; language is en_us. */
	private void loadClientResources(Path gameDirectory) throws Exception {
		class_3300 assets = new class_3300.Directories(class_3264.field_14188, MinecraftServer.packs(class_3264.field_14188, gameDirectory.resolve("resourcepacks")));
		client.setResourceManager(assets);
		for (class_3298 lang : assets.method_14488("lang", id -> id.method_12832().equals("lang/en_us.json")).values()) {
			try (InputStream in = lang.method_14482()) {
				Map<String, String> entries = new com.google.gson.Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<HashMap<String, String>>() { }.getType());
				class_2477.method_10517().putAll(entries);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Knot game = game();
		System.out.println("[Server] Done: type a command, or stop");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = console.readLine()) != null; ) {
			line = line.strip();
			if (line.isEmpty()) continue;
			if (line.equals("stop")) break;
			game.server.method_3734().method_44252(game.server.method_3739(), line);
		}
		game.server.stop();
		System.out.println("[Server] Stopped");
	}
}
