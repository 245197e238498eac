/*
 * Client-side tests that drive the inscription screen with Play's helpers and check the text each
 * rendered frame records. They cover the classic and grimoire layouts picked by window size, EMI
 * being hidden and restored alongside them, the search field, item tooltips, Jade's line for
 * shelves, and resource-pack themes. Each test sets the scaled window size it needs. Afterwards,
 * the window goes back to 480×300 and Shift is released, so the next test starts in the classic
 * layout.
 */
package dev.syvinor.client;

import static dev.syvinor.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.emi.emi.config.EmiConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_437;
import net.minecraft.class_7716;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import snownee.jade.api.BlockAccessor;
import snownee.jade.impl.WailaClientRegistration;

class ClientTest {
	@AfterEach
	void classicWindow() {
		GAME.client.scaledWidth = 480;
		GAME.client.scaledHeight = 300;
		class_437.shiftDown = false;
	}

	/** A sword with Sharpness I at a table offering Sharpness and Efficiency, with the materials for the next level. */
	private static RunicInscriptionScreen swordScreen(int width, int height) {
		table("minecraft:sharpness", "minecraft:efficiency");
		give(enchanted("minecraft:diamond_sword", Map.of("minecraft:sharpness", 1)));
		give(stack("minecraft:lapis_lazuli", 10));
		give(stack("minecraft:iron_ingot", 10));
		GAME.client.scaledWidth = width;
		GAME.client.scaledHeight = height;
		RunicInscriptionScreen screen = open();
		// The sword is found again through an equal, freshly built stack, since give() put a copy
		// into the inventory.
		shiftClick(screen, slotOf(screen, enchanted("minecraft:diamond_sword", Map.of("minecraft:sharpness", 1))));
		return screen;
	}

	private static String drawn(RunicInscriptionScreen screen) {
		return String.join("\n", frame(screen).drawn);
	}

	@Test
	void theClassicLayoutDrawsTheSelectedAttunementAndItsCost() {
		RunicInscriptionScreen screen = swordScreen(480, 300);
		// Selects row 0 of the attunement list, the same point Play.attune uses for row 0.
		click(screen, left(screen) + 233, top(screen) + 97);
		String frame = drawn(screen);
		assertTrue(frame.contains(": Sharpness\n"), frame);
		assertTrue(frame.contains(": I  →  II"), frame);
		assertTrue(frame.contains(": 10/4") && frame.contains(": ATTUNE"), frame);

		// Switches to the Transmutation tab, which then shows its empty-state prompt.
		click(screen, left(screen) + 160, top(screen) + 25);
		frame = drawn(screen);
		assertTrue(frame.contains(": Transmute"), frame);
		assertTrue(frame.contains(": Insert a source and a target"), frame);
	}

	@Test
	void theGrimoireLayoutDrawsAndItsClicksReachTheServer() {
		RunicInscriptionScreen screen = swordScreen(700, 420);
		// EMI's state is checked only after one frame has been rendered in the wide window.
		frame(screen);
		assertFalse(EmiConfig.enabled, "EMI is hidden while the grimoire shows");
		click(screen, 480, 170);
		String frame = drawn(screen);
		assertTrue(frame.contains(": RUNIC ATTUNEMENT TABLE") && frame.contains(": ATTUNE") && frame.contains(": UNRAVEL"), frame);
		assertTrue(frame.contains("minecraft:lapis_lazuli") && frame.contains(": ×4"), frame);
		click(screen, 380, 245);
		assertEquals(2, level(serverHandler().getEquipmentStack(), "minecraft:sharpness"));

		click(screen, 540, 50);
		assertTrue(serverHandler().isTransmutationMode());
		assertTrue(drawn(screen).contains(": TRANSMUTATION"));
		// Closing the screen is what brings EMI back.
		screen.method_25419();
		assertTrue(EmiConfig.enabled, "EMI is restored on close");
	}

	@Test
	void shrinkingTheWindowFromTheGrimoirePutsTheClassicSlotsAndEmiBack() {
		RunicInscriptionScreen screen = swordScreen(700, 420);
		// Slot 0 holds the equipment; its classic position is read before any grimoire frame has
		// been rendered.
		net.minecraft.class_1735 equipment = screen.method_17577().field_7761.get(0);
		int classicX = equipment.field_7873;
		int classicY = equipment.field_7872;
		frame(screen);
		assertFalse(EmiConfig.enabled);
		GAME.client.scaledWidth = 480;
		GAME.client.scaledHeight = 300;
		// Resizes the screen as the client would on a window change, then renders again so the
		// classic positions and EMI can return.
		screen.method_25423(GAME.client, 480, 300);
		frame(screen);
		assertEquals(List.of(classicX, classicY), List.of(equipment.field_7873, equipment.field_7872));
		assertTrue(EmiConfig.enabled, "EMI shows again in the classic layout");
	}

	@Test
	void theSearchFieldNarrowsTheList() {
		table("minecraft:sharpness", "minecraft:efficiency");
		RunicInscriptionScreen screen = open();
		click(screen, left(screen) + 240, top(screen) + 68);
		// Typed one character at a time after clicking into the field.
		for (char c : "eff".toCharArray()) screen.method_25400(c, 0);
		String frame = drawn(screen);
		// Long names are shortened with an ellipsis in the list, so the checks match the shortened
		// forms.
		assertTrue(frame.contains(": Effici…") && !frame.contains(": Sharpn…"), frame);
		assertTrue(frame.contains(": 1 available"), frame);
	}

	@Test
	void tabletTooltipsAndTheirShiftLines() {
		class_1799 tablet = tablet(1, "minecraft:sharpness");
		List<String> lines = tooltip(tablet);
		assertEquals(List.of("Latent Runic Tablet", "Attuned to Sharpness", "", "Shelve it beside an enchanting table to attune gear",
			"Hold Shift for more"), lines);

		class_437.shiftDown = true;
		lines = tooltip(tablet);
		// With Shift held, index 4, which held the Shift hint, carries the description instead.
		assertEquals("Increases melee damage.", lines.get(4), "Enchanted ToolTips' description replaces the hint");
		assertEquals("Grind it alone in a grindstone for Latent Runic Dust.", lines.get(7));

		// A plain tablet item with no enchantment set shows as Unattuned.
		assertEquals(List.of("Latent Runic Tablet", "Unattuned"), tooltip(new class_1799(tablet.method_7909())));
		assertEquals(List.of("Pristine Runic Dust", "Pristine dust"), tooltip(dust(3, 1)));
	}

	private static List<String> tooltip(class_1799 stack) {
		return stack.method_7950(player(), class_1836.field_41070).stream().map(line -> line.getString()).collect(Collectors.toList());
	}

	@Test
	void jadeNamesTheInscriptionOfTheLookedAtTablet() {
		table("minecraft:sharpness");
		class_2338 shelf = TABLE.method_10081(net.minecraft.class_2331.field_36535.get(0));
		((class_7716) player().method_37908().method_8321(shelf)).method_5447(1, stack("minecraft:book", 1));
		// Only slot 0 with details off yields the line; details on and slot 1 both yield nothing.
		assertEquals(List.of("Inscribed: Sharpness"), WailaClientRegistration.INSTANCE.tooltip(look(shelf, 0, false)));
		assertEquals(List.of(), WailaClientRegistration.INSTANCE.tooltip(look(shelf, 0, true)));
		assertEquals(List.of(), WailaClientRegistration.INSTANCE.tooltip(look(shelf, 1, false)));
	}

	/**
	 * The smallest accessor the tooltip lookup needs: world, position, hit slot and detail flag.
	 */
	private static BlockAccessor look(class_2338 pos, int slot, boolean details) {
		return new BlockAccessor() {
			@Override
			public class_1937 getLevel() {
				return player().method_37908();
			}

			@Override
			public class_2338 getPosition() {
				return pos;
			}

			@Override
			public int getHitSlot() {
				return slot;
			}

			@Override
			public boolean showDetails() {
				return details;
			}
		};
	}

	@Test
	void theThemeComesFromAResourcePackOrFallsBack(@TempDir Path pack) throws Exception {
		int defaultTitle = RunicUiTheme.load().title();
		Path theme = pack.resolve("assets/runic_attunement/ui/theme.json");
		Files.createDirectories(theme.getParent());
		class_3300 previous = GAME.client.method_1478();
		// Swaps in a resource manager that reads only the temporary pack; finally restores the
		// previous one.
		GAME.client.setResourceManager(new class_3300.Directories(class_3264.field_14188, List.of(pack)));
		try {
			Files.writeString(theme, "{\"background_texture\": \"runic_attunement:textures/gui/stone_attunement.png\", "
				+ "\"colours\": {\"title\": \"#FFAA00\", \"text\": \"nonsense\"}}");
			RunicUiTheme loaded = RunicUiTheme.load();
			assertEquals(0xFFAA00, loaded.title());
			assertEquals(RunicUiTheme.load().text(), loaded.text());
			assertEquals(new class_2960("runic_attunement:textures/gui/stone_attunement.png"), loaded.backgroundTexture());
			// Malformed JSON drops the whole theme, so the title returns to the value loaded
			// before the pack was installed.
			Files.writeString(theme, "[not an object");
			assertEquals(defaultTitle, RunicUiTheme.load().title());
		} finally {
			GAME.client.setResourceManager(previous);
		}
	}
}
