// Stand-in for Fabric Loader's Knot class loader: made the JVM's system class loader, it defines the game, the
// mods, the other stand-ins and the tests itself from class-path bytes passed through the real Mixin
// transformer; everything else comes from the parent. Mixin boots on the first class it defines.
package net.fabricmc.loader.impl.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinClassLoader extends ClassLoader {
	private static final String[] CHILD_FIRST = {"net.minecraft.", "net.fabricmc.", "com.mojang.", "snownee.", "dev.", "pota.",
		"net.kyrptonaught."};
	private static IMixinTransformer transformer;

	static {
		registerAsParallelCapable();
	}

	public MixinClassLoader(ClassLoader parent) {
		super(parent);
	}

	private static boolean childFirst(String name) {
		if (name.startsWith("net.fabricmc.loader.impl.mixin.")) return false;
		for (String prefix : CHILD_FIRST) {
			if (name.startsWith(prefix)) return true;
		}
		return false;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null && childFirst(name)) {
				byte[] bytes = StandInMixinService.classBytes(name);
				if (bytes != null) {
					bytes = transformer().transformClassBytes(name, name, bytes);
					loaded = defineClass(name, bytes, 0, bytes.length);
				}
			}
			if (loaded == null) loaded = getParent().loadClass(name);
			if (resolve) resolveClass(loaded);
			return loaded;
		}
	}

	/** Boots Mixin once, with every mixin config that a fabric.mod.json on the class path names. */
	private static synchronized IMixinTransformer transformer() {
		if (transformer != null) return transformer;
		MixinBootstrap.init();
		try {
			for (URL url : Collections.list(MixinClassLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (InputStream in = url.openStream()) {
					JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
					if (!mod.has("mixins")) continue;
					for (JsonElement config : mod.getAsJsonArray("mixins")) {
						Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read fabric.mod.json", e);
		}
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		StandInMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
		transformer = StandInMixinService.createTransformer();
		return transformer;
	}
}
