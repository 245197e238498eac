/*
 * A test helper that starts one game session through Knot.game() when the class is first loaded
 * and offers static steps that copy player actions. These steps build an enchanting table ringed
 * with shelved tablets, open its screen through a block interaction, click at screen coordinates,
 * and rewrite the config or a data pack followed by a server reload. Screen clicks are computed
 * from the screen's left and top offsets, read by field name, plus a slot position or a fixed
 * offset, so callers aim at widgets the way a mouse would. All helpers share one player and one
 * world, which table() resets.
 */
package dev.syvinor;

import dev.syvinor.client.RunicInscriptionScreen;
import dev.syvinor.item.RunicTabletItem;
import dev.syvinor.registry.ModItems;
import dev.syvinor.screen.RunicInscriptionScreenHandler;
import dev.syvinor.unravel.RunicUnravelRuntime;

import java.util.Map;

import net.fabricmc.loader.impl.Knot;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7716;
import net.minecraft.class_7923;

/** Drives the stand-in game as a player would: builds a table, right-clicks it, clicks the screen. */
public final class Play {
	public static final class_2338 TABLE = new class_2338(0, 64, 0);
	/**
	 * Runs during class initialization. A failure is thrown as IllegalStateException inside the
	 * initialization error, and every later use of Play then fails as well.
	 */
	public static final Knot GAME = start();

	private Play() {
	}

	private static Knot start() {
		try {
			return Knot.game();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static class_3222 player() {
		return GAME.player;
	}

	/** A fresh table with one shelf per enchantment (shelf offsets in vanilla order), and a clean player beside it. */
	public static void table(String... enchantments) {
		class_3218 world = GAME.server.method_30002();
		class_3222 player = player();
		player.method_7346();
		player.method_31548().method_5448();
		// Puts the player at (0.5, 64, 3.5) next to TABLE at (0, 64, 0).
		player.x = 0.5;
		player.y = 64;
		player.z = 3.5;
		player.field_7520 = 30;
		player.field_7510 = 0;
		player.method_31549().field_7477 = false;
		world.method_8501(TABLE, class_2246.field_10485.method_9564());
		// Clears all 16 shelf offsets first, so shelves left by an earlier test do not count
		// toward this table. The next loop refills only the first enchantments.length offsets, so
		// at most 16 enchantments may be passed.
		for (int i = 0; i < 16; i++) {
			class_2338 pos = TABLE.method_10081(net.minecraft.class_2331.field_36535.get(i));
			world.method_8501(pos, class_2246.field_10124.method_9564());
		}
		for (int i = 0; i < enchantments.length; i++) {
			class_2338 pos = TABLE.method_10081(net.minecraft.class_2331.field_36535.get(i));
			world.method_8501(pos, class_2246.field_40276.method_9564());
			class_2960 id = new class_2960(enchantments[i]);
			// The tablet's tier is taken from the enchantment's loaded definition, so the tablet
			// matches the tier that definition assigns.
			class_1799 tablet = new class_1799(ModItems.byTier(dev.syvinor.data.RunicDefinitionManager.get(id).tabletTier()));
			RunicTabletItem.setEnchantment(tablet, id);
			((class_7716) world.method_8321(pos)).method_5447(0, tablet);
		}
	}

	public static RunicInscriptionScreen open() {
		// Performs the client's block interaction on TABLE and returns whatever screen the client
		// then shows. If another screen type is open, the cast throws ClassCastException.
		GAME.client.field_1761.method_2896(GAME.client.field_1724, class_1268.field_5808, new class_3965(TABLE, false));
		return (RunicInscriptionScreen) GAME.client.field_1755;
	}

	public static RunicInscriptionScreenHandler serverHandler() {
		// Reads the open handler of the server-side player, so tests can check results on the
		// server rather than on the client screen.
		return (RunicInscriptionScreenHandler) player().field_7512;
	}

	public static class_1799 stack(String item, int count) {
		return new class_1799(class_7923.field_41178.method_10223(new class_2960(item)), count);
	}

	public static class_1799 enchanted(String item, Map<String, Integer> enchantments) {
		class_1799 stack = stack(item, 1);
		Map<class_1887, Integer> map = new java.util.LinkedHashMap<>();
		enchantments.forEach((id, level) -> map.put(class_7923.field_41176.method_10223(new class_2960(id)), level));
		class_1890.method_8214(map, stack);
		return stack;
	}

	public static int level(class_1799 stack, String enchantment) {
		return class_1890.method_8225(class_7923.field_41176.method_10223(new class_2960(enchantment)), stack);
	}

	public static int count(String item) {
		int count = 0;
		// Counts only inventory indices 0 to 35.
		for (int i = 0; i < 36; i++) {
			class_1799 stack = player().method_31548().method_5438(i);
			if (stack.method_31574(class_7923.field_41178.method_10223(new class_2960(item)))) count += stack.method_7947();
		}
		return count;
	}

	/** Shift-clicks the handler slot holding this player-inventory index. */
	public static void shiftClick(RunicInscriptionScreen screen, int handlerSlot) {
		// The shift state is a static flag; finally clears it so a failing click does not leave
		// later clicks shift-held. The + 8 on each axis moves the click inside the slot instead of
		// onto its corner.
		net.minecraft.class_437.shiftDown = true;
		try {
			click(screen, slotX(screen, handlerSlot) + 8, slotY(screen, handlerSlot) + 8);
		} finally {
			net.minecraft.class_437.shiftDown = false;
		}
	}

	public static int slotX(RunicInscriptionScreen screen, int slot) {
		return left(screen) + screen.method_17577().field_7761.get(slot).field_7873;
	}

	public static int slotY(RunicInscriptionScreen screen, int slot) {
		return top(screen) + screen.method_17577().field_7761.get(slot).field_7872;
	}

	public static int left(RunicInscriptionScreen screen) {
		// Read by field name through RunicUnravelRuntime.accessField on every call, so the value
		// reflects the screen's current position, for example after a resize.
		return (Integer) RunicUnravelRuntime.accessField(screen, "field_2776");
	}

	public static int top(RunicInscriptionScreen screen) {
		return (Integer) RunicUnravelRuntime.accessField(screen, "field_2800");
	}

	public static void click(RunicInscriptionScreen screen, int x, int y) {
		screen.method_25402(x, y, 0);
	}

	public static net.minecraft.class_332 frame(RunicInscriptionScreen screen) {
		net.minecraft.class_332 context = new net.minecraft.class_332();
		// Renders into a fresh context, so its drawn list holds only this frame's output.
		screen.method_25394(context, 0, 0, 0);
		return context;
	}

	public static class_1799 give(class_1799 stack) {
		// Adds a copy, so the returned original stays unchanged and can still be matched by slotOf
		// after the inventory merges or moves the copy.
		player().method_31548().method_7394(stack.method_7972());
		return stack;
	}

	public static boolean has(String advancement) {
		return player().grantedAdvancements.contains(SyviNor.id(advancement));
	}

	private static final java.nio.file.Path PACK = java.nio.file.Path.of("datapacks", "test_pack");

	/** Writes a file of a test data pack under the game directory; reload() makes it count. */
	public static void pack(String path, String json) throws Exception {
		java.nio.file.Path file = PACK.resolve("data").resolve(path);
		java.nio.file.Files.createDirectories(file.getParent());
		java.nio.file.Files.writeString(file, json);
	}

	/** Removes the test data pack and reloads the shipped data. */
	public static void clearPack() throws Exception {
		if (java.nio.file.Files.exists(PACK)) {
			try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(PACK)) {
				// Reverse path order deletes each file before the directory that holds it, since a
				// directory must be empty to be deleted.
				files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		GAME.server.reload();
	}

	/** Writes a config file holding these top-level entries (JSON members) and reloads it. */
	public static void configure(String members) throws Exception {
		// Wraps the members in braces, so callers pass comma-separated JSON members such as
		// "\"debug_logging\": true". The whole file is replaced, so any key not given is absent
		// from it.
		java.nio.file.Files.writeString(dev.syvinor.config.RunicConfig.path(), "{" + members + "}");
		GAME.server.reload();
	}

	/** Puts back the default config file and the shipped data. */
	public static void resetConfig() throws Exception {
		// Deleting first makes initialize() take the missing-file path in RunicConfig.reload(),
		// which writes the defaults back.
		java.nio.file.Files.deleteIfExists(dev.syvinor.config.RunicConfig.path());
		dev.syvinor.config.RunicConfig.initialize();
		GAME.server.reload();
	}

	public static class_1799 tablet(int tier, String enchantment) {
		class_1799 tablet = new class_1799(ModItems.byTier(tier));
		RunicTabletItem.setEnchantment(tablet, new class_2960(enchantment));
		return tablet;
	}

	public static class_1799 dust(int tier, int count) {
		return new class_1799(ModItems.dustByTier(tier), count);
	}

	/** Opens the table with source and target in the Transmutation tab. */
	public static RunicInscriptionScreen transmutation(class_1799 source, class_1799 target) {
		give(source);
		give(target);
		RunicInscriptionScreen screen = open();
		// The same click ClientTest uses to switch to the Transmutation tab; it comes before the
		// shift-clicks so they are made in that tab.
		click(screen, left(screen) + 160, top(screen) + 25);
		shiftClick(screen, slotOf(screen, source));
		shiftClick(screen, slotOf(screen, target));
		return screen;
	}

	/** The inventory slot of the screen's handler holding this stack. */
	public static int slotOf(RunicInscriptionScreen screen, class_1799 stack) {
		java.util.List<net.minecraft.class_1735> slots = screen.method_17577().field_7761;
		// Skips handler slots 0 and 1 and returns the first later slot whose stack method_31577
		// matches; throws when none does.
		for (int i = 2; i < slots.size(); i++) {
			if (class_1799.method_31577(slots.get(i).method_7677(), stack)) return i;
		}
		throw new IllegalStateException("Not in the inventory: " + stack);
	}

	/** Clicks a row of the Transmutation list. */
	public static void row(RunicInscriptionScreen screen, int row) {
		// Rows are 18 pixels apart starting at top + 67, so row 2 is clicked at top + 103.
		click(screen, left(screen) + 100, top(screen) + 67 + row * 18);
	}

	public static void transmute(RunicInscriptionScreen screen) {
		click(screen, left(screen) + 150, top(screen) + 157);
	}

	/** Picks the attunement list's row and clicks ATTUNE, as the classic layout lays them out. */
	public static void attune(RunicInscriptionScreen screen, int row) {
		// List rows are 13 pixels apart starting at top + 97, so row 1 is clicked at top + 110.
		// The second click hits ATTUNE.
		click(screen, left(screen) + 233, top(screen) + 97 + row * 13);
		click(screen, left(screen) + 164, top(screen) + 157);
	}
}
