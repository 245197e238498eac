/*
 * Exercises RunicConfig's round trip through the file at RunicConfig.path(): initialize writes
 * defaults, and reload picks up edits to that text. A value that does not parse keeps its default,
 * and setDebugLogging writes a change back without losing the unravel section.
 */
package dev.syvinor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs in surefire's working directory under target/, which stands for the game directory. */
class RunicConfigTest {
	@AfterEach
	void restoreDefaults() throws Exception {
		// Removing the file before initialize() makes each later test start from regenerated
		// defaults instead of the values this test wrote.
		Files.deleteIfExists(RunicConfig.path());
		RunicConfig.initialize();
	}

	@Test
	void writesDefaultsThenReadsChangedValuesBack() throws Exception {
		Path path = RunicConfig.path();
		Files.deleteIfExists(path);

		RunicConfig.initialize();
		String written = Files.readString(path);
		assertTrue(written.contains("\"debug_logging\": false"), written);
		assertTrue(written.contains("\"unravel\""), "ensureConfig adds the unravel section: " + written);
		assertFalse(RunicConfig.enchantmentBypassControl().disableAnvilEnchanting());

		// These replace calls match the exact text the writer produced, including a space after
		// each colon; if that layout changes they match nothing and the blacklist assertion fails.
		Files.writeString(path, written
			.replace("\"blacklisted_enchantments\": []", "\"blacklisted_enchantments\": [\"minecraft:mending\"]")
			.replace("\"global_multiplier\": 1.0", "\"global_multiplier\": \"lots\""));
		RunicConfig.reload();
		assertTrue(RunicConfig.isBlacklisted(new class_2960("minecraft:mending")));
		assertEquals(1.0D, RunicConfig.experienceCosts().globalMultiplier(), "a bad value falls back to its default");

		assertTrue(RunicConfig.setDebugLogging(true));
		RunicConfig.reload();
		assertTrue(RunicConfig.debugLogging());
		assertTrue(Files.readString(path).contains("\"unravel\""), "writing back keeps the unravel section");
	}
}
