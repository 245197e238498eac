/*
 * Lays out, draws and hit-tests a wide two-mode panel (attunement and transmutation) over a
 * container screen, reading and writing the screen's and its handler's members by name through
 * RunicUnravelRuntime and local reflection. Per-screen UI state lives in a weakly keyed,
 * synchronized map and is created lazily by state(). prepare() must run before layout-dependent
 * work: the first time, it snapshots every slot position, then moves slots and the search field
 * whenever the panel origin or mode changes; restore() writes the snapshot back, and close()
 * restores and discards the state. The public draw, scroll and click entry points hand off to
 * RunicRefinedClassicUi, while active() decides from screen size and the classic flag whether the
 * wide layout applies.
 */
package dev.syvinor.grimoire;

import dev.syvinor.screen.RunicInscriptionScreenHandler;
import dev.syvinor.unravel.RunicUnravelRuntime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_811;
import net.minecraft.class_918;

/**
 * Static-only helper; the private constructor keeps it from being instantiated, and all state is
 * keyed by the screen object passed to each method.
 */
public final class RunicGrimoireUi {
	/**
	 * W and H are the panel size; x() and y() centre a W by H rectangle in the screen, and every
	 * hard-coded offset below is relative to that corner.
	 */
	public static final int W = 640;
	public static final int H = 366;
	/**
	 * Margins of 38 and 32 px leave room for the background texture, which extends 16 px past each
	 * side and 12 px past the top and bottom; with W = 640, a 677 px wide screen fails active()
	 * because MIN_W is 678.
	 */
	public static final int MIN_W = W + 38;
	public static final int MIN_H = H + 32;

	private static final int LEATHER = 0xf01d232d;
	private static final int PAGE = 0xf52b313b;
	private static final int PAGE_DEEP = 0xf5212933;
	private static final int EDGE = 0xff746041;
	private static final int GOLD = 0xffe5b976;
	private static final int SOFT_GOLD = 0xffc2a271;
	private static final int TEXT = 0xfff1e5c9;
	private static final int MUTED = 0xffa4a5aa;
	private static final int VIOLET = 0xffa899ec;
	private static final int SILVER = 0xffc7cbd9;

	/**
	 * Font resource applied to the single-letter sigil texts drawn around the rune circle.
	 */
	private static final class_2960 RUNIC_FONT = new class_2960("minecraft", "alt");
	private static final class_2960 STONE_ATTUNEMENT = new class_2960("runic_attunement", "textures/gui/stone_attunement.png");
	private static final class_2960 STONE_TRANSMUTATION = new class_2960("runic_attunement", "textures/gui/stone_transmutation.png");
	private static final class_2960 SEAL_DORMANT = new class_2960("runic_attunement", "textures/gui/stone_sigil_dormant.png");
	private static final class_2960 SEAL_ACTIVE = new class_2960("runic_attunement", "textures/gui/stone_sigil_active.png");
	/**
	 * Each character becomes one cached styled text, and runeCircle picks entries with floorMod
	 * over this length (25), so the string and the CACHED_SIGILS array always have the same
	 * length.
	 */
	private static final String RUNIC_SIGILS = "abcdefghiklmnopqrstuvwxyz";
	/**
	 * Static fields initialise in textual order, and RUNIC_FONT is not a compile-time constant, so
	 * this field must stay below RUNIC_FONT or the style would be built from a null font id.
	 */
	private static final class_5250[] CACHED_SIGILS = makeRunicSigils();

	/**
	 * Builds one styled text per sigil character once at class load, so each rendered frame reuses
	 * these objects instead of allocating 13 new texts per circle.
	 */
	private static class_5250[] makeRunicSigils() {
		class_5250[] out = new class_5250[RUNIC_SIGILS.length()];
		class_2583 style = class_2583.field_24360.method_27704(RUNIC_FONT);
		for (int i = 0; i < out.length; i++) out[i] = class_2561.method_43470(String.valueOf(RUNIC_SIGILS.charAt(i))).method_10862(style);
		return out;
	}

	private static final int CYAN = 0xff84cfdb;
	private static final int GREEN = 0xff91cc9a;
	private static final int RED = 0xffd9938b;

	/**
	 * Visible row counts for the scrolling lists; each one sets both the drawn height (rows × 17
	 * or rows × 15) and the clickable track height, so changing one changes both.
	 */
	private static final int ENCHANT_ROWS = 11;
	private static final int TRANS_ROWS = 6;
	private static final int INSTALLED_ROWS = 9;

	/**
	 * Latches after the first reported error, so a failure that repeats every frame prints one
	 * stack trace instead of flooding the log.
	 */
	private static boolean warned = false;
	private static volatile long lastRefundConfigCheck = 0L;
	/**
	 * Refund percentage used until the config file yields a value; refundXpPercent overwrites it
	 * with a number clamped to 0..100.
	 */
	private static volatile int cachedRefundXpPercent = 50;

	private RunicGrimoireUi() {
	}

	/**
	 * Prints only the first Throwable ever passed in; every later one is dropped without output.
	 */
	private static void warn(Throwable t) {
		if (!warned) {
			warned = true;
			System.err.println("[Runic Grimoire] Render/interaction error: " + t);
			t.printStackTrace(System.err);
		}
	}

	/**
	 * Mutable per-screen UI state, created by state() and removed by close().
	 */
	private static final class State {
		/**
		 * While true, active() reports false, so the classic layout is used even on a large
		 * screen.
		 */
		boolean classic = false;
		/**
		 * relaid and originalSlots are set together by prepare; restore writes originalSlots back
		 * only while relaid is true, then clears relaid.
		 */
		boolean relaid = false;
		List<int[]> originalSlots;
		/**
		 * The search widget last repositioned, compared by identity; searchX, searchY and searchW
		 * hold its geometry from before the first move.
		 */
		Object search;
		int searchX;
		int searchY;
		int searchW;
		/**
		 * The MIN_VALUE sentinels never equal a real origin, so the first prepare always relays
		 * out; restore resets prevX to force another relayout later.
		 */
		int prevX = Integer.MIN_VALUE, prevY = Integer.MIN_VALUE, prevOx = Integer.MIN_VALUE, prevOy = Integer.MIN_VALUE;
		/**
		 * Index of the first visible row in each list; draw code clamps these against the current
		 * list size before using them.
		 */
		int installedScroll = 0;
		int costScroll = 0;
		int sourceScroll = 0;
		int targetScroll = 0;
		long chargeEnd = 0L;
		long chargeStart = 0L;
		String chargeKind = "";
		/**
		 * Starts empty so it differs from both "trans" and "attune", which forces a relayout on
		 * the first prepare.
		 */
		String lastMode = "";
		/**
		 * Set by pulse(); runeCircle shows the burst effect for 1.3 s after pulseStart, coloured
		 * by pulseKind.
		 */
		long pulseStart = 0L;
		String pulseKind = "";
		String enchantFingerprint = "";
		/**
		 * String form of the enchantment whose info popup is open; empty means no popup, and
		 * openInfo toggles it.
		 */
		String infoEnchant = "";
		String infoTitle = "";
		String infoDescription = "";
		/**
		 * Start far outside any panel, so every hover test with in() is false while they hold
		 * these values.
		 */
		int mouseX = -9999;
		int mouseY = -9999;
	}

	/**
	 * Weak keys let a discarded screen's state be collected even if close() never ran; the
	 * synchronized wrapper makes each single map call, including computeIfAbsent, atomic.
	 */
	private static final Map<Object, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * Every reflective field read goes through RunicUnravelRuntime by member name, so a renamed
	 * member silently yields whatever that helper returns for a miss.
	 */
	private static Object get(Object owner, String name) {
		return RunicUnravelRuntime.accessField(owner, name);
	}

	private static Object call(Object owner, String name, Object... args) {
		return RunicUnravelRuntime.invoke(owner, name, args);
	}

	/**
	 * Anything that is not a Number, including null, reads as 0; a missing width therefore makes
	 * active() false, and a failed indexOf reads as index 0.
	 */
	private static int num(Object value) {
		return value instanceof Number n ? n.intValue() : 0;
	}

	/**
	 * Only Boolean.TRUE counts, so null or any non-Boolean result means false.
	 */
	private static boolean yes(Object value) {
		return Boolean.TRUE.equals(value);
	}

	/**
	 * Creates the state lazily; any method that touches a screen's state brings it into existence.
	 */
	private static State state(Object screen) {
		return STATES.computeIfAbsent(screen, ignored -> new State());
	}

	private static Object handler(Object screen) {
		return get(screen, "field_2797");
	}

	private static int screenW(Object screen) {
		return num(get(screen, "field_22789"));
	}

	private static int screenH(Object screen) {
		return num(get(screen, "field_22790"));
	}

	/**
	 * Centres the panel horizontally: an 800 px wide screen gives (800 - 640) / 2 = 80.
	 */
	private static int x(Object screen) {
		return (screenW(screen) - W) / 2;
	}

	/**
	 * Centres the panel vertically: a 450 px tall screen gives (450 - 366) / 2 = 42.
	 */
	private static int y(Object screen) {
		return (screenH(screen) - H) / 2;
	}

	private static boolean trans(Object screen) {
		return yes(call(handler(screen), "isTransmutationMode"));
	}

	/**
	 * Wide layout only when the screen exists, both dimensions reach the minimums (for example 678
	 * × 398) and the classic flag is off.
	 */
	public static boolean active(Object screen) {
		return screen != null
			&& screenW(screen) >= MIN_W
			&& screenH(screen) >= MIN_H
			&& !state(screen).classic;
	}

	/**
	 * Walks from the runtime class up through its superclasses and writes the first declared field
	 * with that name; if none is found nothing happens, and any other failure is rethrown as
	 * IllegalStateException.
	 */
	private static void set(Object owner, String name, Object value) {
		if (owner == null) return;
		Class<?> c = owner.getClass();
		while (c != null) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(owner, value);
				return;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			} catch (Throwable t) {
				throw new IllegalStateException("Writing " + name, t);
			}
		}
	}

	private static void setI(Object owner, String name, int value) {
		set(owner, name, value);
	}

	/**
	 * Half-open bounds: the right and bottom edges are excluded, so touching rectangles such as
	 * the tier buttons never both match one point.
	 */
	private static boolean in(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	/**
	 * Uses the handler's slot list, or an empty list when the field is missing or not a List, so
	 * the loops below simply do nothing.
	 */
	private static List<?> slots(Object screen) {
		Object slots = get(handler(screen), "field_7761");
		return slots instanceof List<?> l ? l : Collections.emptyList();
	}

	/**
	 * Undoes prepare: the saved slot coordinates are written back index by index up to the shorter
	 * of the two lists, and prevX is reset so the next active prepare lays everything out again.
	 */
	public static void restore(Object screen) {
		GrimoireEmiGuard.exit();
		State st = state(screen);
		if (st.relaid && st.originalSlots != null) {
			List<?> slots = slots(screen);
			for (int i = 0; i < Math.min(slots.size(), st.originalSlots.size()); i++) {
				int[] pos = st.originalSlots.get(i);
				setI(slots.get(i), "field_7873", pos[0]);
				setI(slots.get(i), "field_7872", pos[1]);
			}
			st.relaid = false;
			st.prevX = Integer.MIN_VALUE;
		}
		// The search widget is moved back only if the screen still holds the same instance; the
		// saved reference is dropped either way.
		if (st.search != null) {
			Object s = get(screen, "searchField");
			if (s == st.search) {
				call(s, "method_46421", st.searchX);
				call(s, "method_46419", st.searchY);
				setI(s, "field_22758", st.searchW);
			}
			st.search = null;
		}
	}

	/**
	 * Runs before layout-dependent work each time; when the wide layout does not apply it restores
	 * the original positions and lets the classic UI do its own layout.
	 */
	public static void prepare(Object screen) {
		if (!active(screen)) {
			restore(screen);
			RunicRefinedClassicUi.relayout(screen);
			return;
		}
		GrimoireEmiGuard.enter();

		State st = state(screen);
		int ox = x(screen);
		int oy = y(screen);
		int left = num(get(screen, "field_2776"));
		int top = num(get(screen, "field_2800"));
		List<?> slots = slots(screen);
		boolean isTransmutation = trans(screen);

		// The snapshot is taken only when no wide layout is in place, so positions already moved
		// by this method never overwrite the originals.
		if (!st.relaid) {
			st.originalSlots = new ArrayList<>(slots.size());
			for (Object slot : slots) {
				st.originalSlots.add(new int[] { num(get(slot, "field_7873")), num(get(slot, "field_7872")) });
			}
			st.relaid = true;
		}

		// lastMode holds the mode tag ("trans" or "attune"), so a mode switch also triggers a
		// relayout.
		if (st.prevX != ox || st.prevY != oy || st.prevOx != left || st.prevOy != top
			|| !st.lastMode.equals(isTransmutation ? "trans" : "attune")) {
			// Slot index 0 sits at (98, 196); index 1 is used only in transmutation at (524, 196)
			// and is otherwise parked at -4000; indexes 2–28 form three rows of nine from (233,
			// 271); from index 29 on there is one row at y 329. Example: index 11 gives n = 9, so
			// column 0 and row 1, which is (ox + 233, oy + 289).
			for (int index = 0; index < slots.size(); index++) {
				int ix;
				int iy;
				if (index == 0) {
					ix = ox + 98;
					iy = oy + 196;
				} else if (index == 1) {
					ix = isTransmutation ? ox + 524 : -4000;
					iy = isTransmutation ? oy + 196 : -4000;
				} else if (index < 29) {
					int n = index - 2;
					ix = ox + 233 + (n % 9) * 18;
					iy = oy + 271 + (n / 9) * 18;
				} else {
					int n = index - 29;
					ix = ox + 233 + n * 18;
					iy = oy + 329;
				}
				// Slot coordinates are stored relative to the container's left and top, so the
				// absolute panel position is converted by subtracting them.
				setI(slots.get(index), "field_7873", ix - left);
				setI(slots.get(index), "field_7872", iy - top);
			}
			st.lastMode = isTransmutation ? "trans" : "attune";
			st.prevX = ox;
			st.prevY = oy;
			st.prevOx = left;
			st.prevOy = top;
		}

		// The widget's own geometry is captured only when a new instance appears; it is then
		// placed at (ox + 445, oy + 91) with width 176, which is the rectangle the click code
		// passes through.
		Object search = get(screen, "searchField");
		if (search != null) {
			if (st.search != search) {
				st.search = search;
				st.searchX = num(call(search, "method_46426"));
				st.searchY = num(call(search, "method_46427"));
				st.searchW = num(get(search, "field_22758"));
			}
			call(search, "method_46421", ox + 445);
			call(search, "method_46419", oy + 91);
			setI(search, "field_22758", 176);
		}

		// The classic UI's relayout also runs in the wide layout, after slots and the search field
		// have been placed.
		RunicRefinedClassicUi.relayout(screen);
	}

	/**
	 * Converts a width and height into the corner coordinates the fill call expects; frame passes
	 * width and height unchanged.
	 */
	private static void rect(class_332 g, int x, int y, int w, int h, int color) {
		g.method_25294(x, y, x + w, y + h, color);
	}

	private static void frame(class_332 g, int x, int y, int w, int h, int color) {
		g.method_49601(x, y, w, h, color);
	}

	private static class_327 font(Object screen) {
		return (class_327) get(screen, "field_22793");
	}

	private static void text(class_332 g, class_327 f, String s, int x, int y, int color) {
		g.method_51433(f, s, x, y, color, false);
	}

	/**
	 * Counts characters, not pixels: "Fire Aspect Protection" (22 chars) with width 19 keeps 17
	 * chars and appends "..", giving 19; a width below 2 gives just "..".
	 */
	private static String truncate(String s, int width) {
		return s.length() > width ? s.substring(0, Math.max(0, width - 2)) + ".." : s;
	}

	/**
	 * Drops everything up to the first colon, turns each '_', '-' or '/' into a space and
	 * upper-cases the next character, so "minecraft:fire_aspect" becomes "Fire Aspect"; null gives
	 * the placeholder prompt.
	 */
	private static String title(Object id) {
		if (id == null) return "Choose an inscription";
		String s = String.valueOf(id);
		int c = s.indexOf(':');
		if (c >= 0) s = s.substring(c + 1);
		StringBuilder out = new StringBuilder();
		boolean up = true;
		for (char ch : s.toCharArray()) {
			if (ch == '_' || ch == '-' || ch == '/') {
				out.append(' ');
				up = true;
			} else {
				out.append(up ? Character.toUpperCase(ch) : ch);
				up = false;
			}
		}
		return out.toString();
	}

	/**
	 * Greedy subtraction over 10, 9, 5, 4 and 1: 14 takes X and leaves 4, which gives IV, so
	 * "XIV"; values below 1 give "-" and values above 20 are printed in decimal.
	 */
	private static String roman(int value) {
		if (value < 1) return "-";
		if (value > 20) return String.valueOf(value);
		StringBuilder out = new StringBuilder();
		int[] values = { 10, 9, 5, 4, 1 };
		String[] letters = { "X", "IX", "V", "IV", "I" };
		int remaining = value;
		for (int i = 0; i < values.length; i++) {
			while (remaining >= values[i]) {
				remaining -= values[i];
				out.append(letters[i]);
			}
		}
		return out.toString();
	}

	private static Object current(Object screen) {
		return get(screen, "selectedEnchantment");
	}

	private static Object equipment(Object screen) {
		return call(handler(screen), "getEquipmentStack");
	}

	private static Object source(Object screen) {
		return call(handler(screen), "getSourceStack");
	}

	private static Object target(Object screen) {
		return call(handler(screen), "getTargetStack");
	}

	/**
	 * A null stack counts as empty, so callers can pass a missing handler result straight in.
	 */
	private static boolean empty(Object stack) {
		return stack == null || yes(call(stack, "method_7960"));
	}

	private static List<?> filtered(Object screen) {
		Object result = call(screen, "filteredEnchantments");
		return result instanceof List<?> l ? l : List.of();
	}

	/**
	 * Reads the stack's enchantment map through a static helper found by class name, then converts
	 * each key to its registry id; LinkedHashMap keeps the helper's order, and keys with a null id
	 * are skipped. Any failure is reported once through warn, and whatever was collected so far is
	 * returned.
	 */
	private static LinkedHashMap<Object, Integer> enchants(Object stack) {
		LinkedHashMap<Object, Integer> result = new LinkedHashMap<>();
		if (empty(stack)) return result;
		try {
			Object map = call(Class.forName("net.minecraft.class_1890"), "method_8222", stack);
			Object registry = get(Class.forName("net.minecraft.class_7923"), "field_41176");
			if (map instanceof Map<?, ?> values) {
				for (Map.Entry<?, ?> entry : values.entrySet()) {
					Object id = call(registry, "method_10221", entry.getKey());
					if (id != null) result.put(id, num(entry.getValue()));
				}
			}
		} catch (Throwable t) {
			warn(t);
		}
		return result;
	}

	private static LinkedHashMap<Object, Integer> installed(Object screen) {
		return enchants(equipment(screen));
	}

	/**
	 * 0 when nothing is selected or the selection is not installed; getOrDefault accepts a null
	 * key here.
	 */
	private static int level(Object screen) {
		return installed(screen).getOrDefault(current(screen), 0);
	}

	/**
	 * Picks the mode-specific method by name; a missing or non-list result becomes an empty list,
	 * which costGrid shows as "No additional materials".
	 */
	private static List<?> costs(Object screen, boolean transmutation) {
		Object result = call(
			screen,
			transmutation ? "currentTransmutationCosts" : "currentAttunementCosts"
		);
		return result instanceof List<?> costs ? costs : List.of();
	}

	private static int xp(Object screen, boolean transmutation) {
		return num(call(
			screen,
			transmutation ? "currentTransmutationExperienceCost" : "currentAttunementExperienceCost"
		));
	}

	/**
	 * True only when the eligibility object's allowed() returns TRUE.
	 */
	private static boolean allowed(Object screen, boolean transmutation) {
		Object eligibility = call(screen, transmutation ? "transmutationEligibility" : "eligibility");
		return yes(call(eligibility, "allowed"));
	}

	/**
	 * Asks the rules class loaded by ClassForTransmutation for the source stack's enchantment ids,
	 * falling back to an empty list.
	 */
	private static List<?> transferIds(Object screen) {
		Object result = call(ClassForTransmutation.INSTANCE, "sourceEnchantments", source(screen));
		return result instanceof List<?> values ? values : List.of();
	}

	/**
	 * Returns the screen's own set, not a copy, so add, remove and clear in the click handler
	 * change the screen's selection directly.
	 */
	@SuppressWarnings("unchecked")
	private static Set<Object> transfers(Object screen) {
		Object selected = get(screen, "selectedTransfers");
		return selected instanceof Set<?> set ? (Set<Object>) set : Collections.emptySet();
	}

	@SuppressWarnings("unchecked")
	private static Set<Object> curses(Object screen) {
		Object selected = get(screen, "removeCurses");
		return selected instanceof Set<?> set ? (Set<Object>) set : Collections.emptySet();
	}

	/**
	 * Looks the id up in the enchantment registry and asks the entry for its curse flag; an absent
	 * entry or any failure counts as not a curse.
	 */
	private static boolean isCurse(Object id) {
		try {
			Object registry = get(Class.forName("net.minecraft.class_7923"), "field_41176");
			Object optional = call(registry, "method_17966", id);
			Object entry = optional instanceof Optional<?> maybe ? maybe.orElse(null) : null;
			return entry != null && yes(call(entry, "method_8195"));
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Curses are checked with curseCanTransfer; other enchantments pass only when normalStatus
	 * renders as the text "TRANSFERABLE", which works for an enum constant or a string alike. Any
	 * failure means not transferable.
	 */
	private static boolean transferable(Object screen, Object id) {
		try {
			if (isCurse(id)) {
				return yes(call(
					ClassForTransmutation.INSTANCE,
					"curseCanTransfer",
					id,
					source(screen),
					target(screen),
					transfers(screen)
				));
			}
			Object status = call(
				ClassForTransmutation.INSTANCE,
				"normalStatus",
				id,
				source(screen),
				target(screen),
				call(handler(screen), "getDefinitions"),
				transfers(screen),
				curses(screen)
			);
			return status != null && String.valueOf(status).equals("TRANSFERABLE");
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static int index(Object screen, Object id) {
		return num(call(handler(screen), "indexOf", id));
	}

	private static void startCharge(Object screen, String kind) {
	}

	private static boolean charging(Object screen) {
		return false;
	}

	private static float progress(Object screen) {
		State st = state(screen);
		long duration = st.chargeEnd - st.chargeStart;
		if (duration <= 0 || !charging(screen)) return 0.0f;
		return Math.min(1.0f, Math.max(0.0f, (System.nanoTime() - st.chargeStart) / (float) duration));
	}

	private static void panel(class_332 g, int x, int y, int w, int h, int light) {
	}

	/**
	 * Draws a divider as two hairlines, the second inset 5 px on each side, with its width clamped
	 * at 0 for very short lines.
	 */
	private static void line(class_332 g, int x, int y, int w) {
		rect(g, x, y, w, 1, 0x9e6f5e46);
		rect(g, x + 5, y + 2, Math.max(0, w - 10), 1, 0x466f5e46);
	}

	/**
	 * Centres scaled text on cx: the measured width times the scale is halved and subtracted, so
	 * 100 px at scale 1.1 starts 55 px left of cx. The matrix is popped in finally, so a failed
	 * draw does not leave the stack unbalanced.
	 */
	private static void bigText(class_332 g, class_327 f, String s, int cx, int y, int color, float scale) {
		class_4587 m = g.method_51448();
		m.method_22903();
		try {
			int textWidth = num(call(f, "method_1727", s));
			m.method_22904(cx - textWidth * scale / 2.0, y, 0.0);
			m.method_22905(scale, scale, 1.0f);
			text(g, f, s, 0, 0, color);
		} finally {
			m.method_22909();
		}
	}

	/**
	 * Centres the label across width w, 6 px below y, at a slightly enlarged scale.
	 */
	private static void plaque(class_332 g, class_327 f, String label, int x, int y, int w) {
		bigText(g, f, label, x + w / 2, y + 6, SOFT_GOLD, 1.12f);
	}

	/**
	 * Fill priority is disabled, then hovered, then normal; the label is centred but kept at least
	 * 3 px from the left and top edges, so a 60 px label on a 130 × 20 button lands at (x + 35, y
	 * + 6).
	 */
	private static void button(class_332 g, class_327 f, String label, int x, int y, int w, int h, boolean enabled, boolean hovered, int accent) {
		int fill = !enabled ? 0xff2e3039 : hovered ? 0xff55515c : 0xff383b45;
		rect(g, x + 2, y + 2, w, h, 0xb006070d);
		rect(g, x, y, w, h, fill);
		frame(g, x, y, w, h, enabled ? accent : 0xff74717a);
		rect(g, x + 2, y + 2, w - 4, 1, enabled ? 0xff957e62 : 0xff54525a);
		rect(g, x + 2, y + h - 3, w - 4, 1, 0xff1a1d25);
		if (enabled) {
			rect(g, x + 5, y + 4, 1, 1, accent);
			rect(g, x + w - 6, y + h - 5, 1, 1, accent);
		}
		int tw = num(call(f, "method_1727", label));
		text(g, f, label, x + Math.max(3, (w - tw) / 2), y + Math.max(3, (h - 8) / 2), enabled ? TEXT : MUTED);
	}

	/**
	 * Two centred lines: the action word at y + 4 and the XP cost at y + 16.
	 */
	private static void attuneButton(class_332 g, class_327 f, int x, int y, int w, int h, boolean enabled, boolean hovered, int cost) {
		int fill = !enabled ? 0xff2e3039 : hovered ? 0xff55515c : 0xff383b45;
		rect(g, x + 1, y + 2, w, h, 0x7809000b);
		rect(g, x, y, w, h, fill);
		frame(g, x, y, w, h, enabled ? GOLD : 0xff66666b);
		if (enabled) rect(g, x + 3, y + 2, w - 6, 1, 0x90dac0a0);
		String main = "ATTUNE", sub = cost + " XP";
		int mainW = num(call(f, "method_1727", main));
		int subW = num(call(f, "method_1727", sub));
		text(g, f, main, x + (w - mainW) / 2, y + 4, enabled ? TEXT : MUTED);
		text(g, f, sub, x + (w - subW) / 2, y + 16, enabled ? SOFT_GOLD : MUTED);
	}

	/**
	 * Draws a 112 px seal texture centred on (cx, cy), 16 dots (every third of 48 ring positions)
	 * and 13 orbiting sigils. The burst state lasts 1.3 s after pulse() and only while active; the
	 * orbit speed is 1.1 rad/s in a burst, 0.25 when active and 0.035 when dormant.
	 */
	private static void runeCircle(Object screen, class_332 g, class_327 f, int cx, int cy, int radius, boolean active, int seed, boolean hovered) {
		State st = state(screen);
		g.method_25290(active ? SEAL_ACTIVE : SEAL_DORMANT, cx - 56, cy - 56, 0.0f, 0.0f, 112, 112, 112, 112);
		double time = System.nanoTime() / 1_000_000_000.0;
		double pulseAge = (System.nanoTime() - st.pulseStart) / 1_000_000_000.0;
		boolean pressed = active && pulseAge >= 0.0 && pulseAge < 1.3;
		double speed = active ? time * (pressed ? 1.1 : 0.25) : time * 0.035;
		for (int i = 0; i < 48; i++) {
			double a = Math.PI * 2 * i / 48.0;
			int px = cx + (int) Math.round(Math.cos(a) * (radius - 2));
			int py = cy + (int) Math.round(Math.sin(a) * (radius - 2));
			if (i % 3 == 0) rect(g, px, py, 1, 1, active ? 0x75685493 : 0x356c6879);
		}
		for (int i = 0; i < 13; i++) {
			// The sigil index mixes seed and position: seed 0 and i = 2 give 22 + 12 = 34, and
			// floorMod 25 gives 9, the tenth character 'k'.
			int letter = Math.floorMod(seed * 13 + i * 11 + i * i * 3, RUNIC_SIGILS.length());
			class_5250 glyph = CACHED_SIGILS[letter];
			double angle = Math.PI * 2 * i / 13.0 + speed + (seed & 15) * 0.035;
			int ix = cx + (int) Math.round(Math.cos(angle) * radius);
			int iy = cy + (int) Math.round(Math.sin(angle) * radius);
			// Colour precedence is burst, then hover, then active, then dormant greys.
			int color = pressed
				? (i % 3 == 0 ? GOLD : i % 3 == 1 ? VIOLET : SILVER)
				: hovered
					? (i % 4 == 0 ? VIOLET : GOLD)
				: active
					? ((i % 3 == 0) ? GOLD : (i % 3 == 1) ? SILVER : VIOLET)
					: ((i % 3 == 0) ? 0xff8e999a : 0xff685f70);
			g.method_27534(f, glyph, ix, iy - 4, color);
		}
		// The burst ring grows 8 px per second beyond radius + 5 and takes violet for an unravel,
		// silver for a transmute and gold otherwise.
		if (pressed) {
			int flash = (int) (pulseAge * 20);
			int ring = radius + 5 + (int) (pulseAge * 8);
			int color = "UNRAVEL".equals(st.pulseKind) ? VIOLET : "TRANSMUTE".equals(st.pulseKind) ? SILVER : GOLD;
			for (int i = 0; i < 14; i++) {
				double angle = Math.PI * 2 * i / 14.0 + time * 0.85;
				int r = ring + ((i % 3) * 2);
				rect(g, cx + (int) (r * Math.cos(angle)), cy + (int) (r * Math.sin(angle)), (i + flash) % 4 == 0 ? 2 : 1, 2, color);
			}
		}
	}

	public static boolean insideGrimoire(Object screen, double mx, double my) {
		return RunicRefinedClassicUi.insideScreen(screen, mx, my);
	}

	/**
	 * Draws nothing when every row fits. The thumb is proportional to visible/size, clamped
	 * between 11 px and h, and its position is linear in the clamped offset: h 153, size 20 and
	 * visible 9 give a 69 px thumb, max 11, and offset 11 puts it at y + 84.
	 */
	private static void scrollBar(class_332 g, int x, int y, int h, int size, int visible, int offset) {
		if (size <= visible) return;
		int max = Math.max(1, size - visible);
		int thumb = Math.max(11, Math.min(h, Math.round(h * (float) visible / (float) size)));
		int pos = y + (int) Math.round((h - thumb) * (double) Math.min(max, Math.max(0, offset)) / max);
		rect(g, x, y, 5, h, 0xff161920);
		rect(g, x + 1, y + 1, 3, h - 2, 0xff343745);
		rect(g, x, pos, 5, thumb, 0xff76634a);
		rect(g, x + 1, pos + 1, 3, Math.max(1, thumb - 2), SOFT_GOLD);
		rect(g, x + 2, pos + Math.max(1, thumb / 2), 1, 1, 0xfff4d69c);
	}

	/**
	 * Inverse of scrollBar with the same thumb formula, centring the thumb under the cursor: with
	 * h 153, size 20 and visible 9, my = y + 76.5 gives raw 42 / 84 = 0.5, and round(5.5) = 6,
	 * clamped to 0..11.
	 */
	private static int scrollTo(double my, int y, int h, int size, int visible) {
		if (size <= visible) return 0;
		int thumb = Math.max(11, Math.min(h, Math.round(h * (float) visible / (float) size)));
		double raw = (my - y - thumb / 2.0) / Math.max(1, h - thumb);
		return Math.max(0, Math.min(size - visible, (int) Math.round(raw * (size - visible))));
	}

	private static void label(class_332 g, class_327 f, String value, int x, int y) {
		text(g, f, value, x, y, SOFT_GOLD);
	}

	/**
	 * Draws the stack bobbing ±2 px over time at z 240 so it sits above the panel. If the 3D item
	 * render throws, it falls back to the flat item draw scaled 3.1 and offset by half of a 16 px
	 * icon; the nested push and pop pairs are each closed in finally.
	 */
	private static void model(Object screen, class_332 g, Object stackObject, int cx, int cy, int scale) {
		if (empty(stackObject)) return;
		class_1799 stack = (class_1799) stackObject;
		class_4587 m = g.method_51448();
		m.method_22903();
		try {
			double floatY = Math.sin(System.nanoTime() / 850_000_000.0) * 2.0;
			m.method_22904(cx, cy + floatY, 240.0);
			boolean ok = false;
			m.method_22903();
			try {
				class_310 mc = class_310.method_1551();
				m.method_22905(scale, scale, scale);
				class_918 renderer = mc.method_1480();
				renderer.method_23178(stack, class_811.field_4322, 15_728_880, 0, m,
					g.method_51450(), mc.field_1687, 0);
				g.method_51452();
				ok = true;
			} catch (Throwable ignored) {
			} finally {
				m.method_22909();
			}
			if (!ok) {
				m.method_22903();
				try {
					m.method_22905(3.1f, 3.1f, 3.1f);
					g.method_51427(stack, -8, -8);
				} finally {
					m.method_22909();
				}
			}
		} finally {
			m.method_22909();
		}
	}

	/**
	 * True only when the selection is installed at a level at least equal to a configured maximum
	 * above 0.
	 */
	private static boolean isSelectedMaxLevel(Object screen) {
		Object enchantment = current(screen);
		if (enchantment == null) return false;
		int installedLevel = level(screen);
		if (installedLevel <= 0) return false;
		Object definition = call(handler(screen), "getDefinition", enchantment);
		int max = definition == null ? 0 : num(call(definition, "highestConfiguredLevel"));
		return max > 0 && installedLevel >= max;
	}

	/**
	 * Stretches the mode's stone texture 16 px left and 12 px above the panel to 672 × 390, which
	 * fits inside the MIN_W and MIN_H margins.
	 */
	private static void backgroundCommon(Object screen, class_332 g) {
		int ox = x(screen);
		int oy = y(screen);
		class_2960 texture = trans(screen) ? STONE_TRANSMUTATION : STONE_ATTUNEMENT;
		g.method_25290(texture, ox - 16, oy - 12, 0.0f, 0.0f, W + 32, H + 24, W + 32, H + 24);
	}

	public static boolean drawBackground(Object screen, class_332 g, float partial, int mx, int my) {
		return RunicRefinedClassicUi.background(screen, g, partial, mx, my);
	}

	/**
	 * Prefers the registry's name for the given level (at least 1) when it comes back as a
	 * non-blank String; otherwise it builds title plus numeral, so ("minecraft:sharpness", 3)
	 * becomes "Sharpness III" and level 0 gives "Sharpness".
	 */
	private static String naturalName(Object id, int level) {
		if (id == null) return "No enchantment";
		try {
			Object registry = get(Class.forName("net.minecraft.class_7923"), "field_41176");
			Object optionalHolder = call(registry, "method_17966", id);
			Object holder = optionalHolder instanceof Optional<?> maybe ? maybe.orElse(null) : null;
			if (holder != null) {
				Object levelContent = call(holder, "method_8179", Math.max(1, level));
				if (levelContent != null) {
					Object enchantmentContent = call(levelContent, "method_10851");
					if (enchantmentContent instanceof String s && !s.isBlank()) return s;
				}
			}
		} catch (Throwable ignored) {
		}
		return title(id) + (level > 0 ? " " + roman(level) : "");
	}

	/**
	 * The button for the current mode is drawn enabled; these rectangles match the mode hit tests
	 * in classicLegacyClick.
	 */
	private static void header(Object screen, class_332 g, class_327 f) {
		int ox = x(screen);
		int oy = y(screen);
		boolean transmutation = trans(screen);
		State st = state(screen);
		plaque(g, f, "RUNIC ATTUNEMENT TABLE", ox + 10, oy + 8, 333);
		button(g, f, "ATTUNEMENT", ox + 355, oy + 8, 130, 20, !transmutation, in(st.mouseX, st.mouseY, ox + 355, oy + 8, 130, 20), GOLD);
		button(g, f, "TRANSMUTATION", ox + 492, oy + 8, 136, 20, transmutation, in(st.mouseX, st.mouseY, ox + 492, oy + 8, 136, 20), VIOLET);
	}

	private static String costName(Object cost) {
		Object id = call(cost, "itemId");
		return title(id);
	}

	/**
	 * Clamps the shared cost scroll so the last page stays full, then draws rows 14 px apart with
	 * names cut to 19 chars and the count right-aligned at x + 141.
	 */
	private static void costGrid(Object screen, class_332 g, class_327 f, int x, int y, int rows, boolean transmutation) {
		List<?> costs = costs(screen, transmutation);
		State st = state(screen);
		int start = Math.min(st.costScroll, Math.max(0, costs.size() - rows));
		for (int row = start; row < Math.min(costs.size(), start + rows); row++) {
			Object cost = costs.get(row);
			int py = y + (row - start) * 14;
			text(g, f, truncate(costName(cost), 19), x, py, TEXT);
			String amount = "x" + num(call(cost, "count"));
			text(g, f, amount, x + 141, py, SOFT_GOLD);
		}
		if (costs.isEmpty()) text(g, f, "No additional materials", x, y, MUTED);
		scrollBar(g, x + 165, y, rows * 14, costs.size(), rows, start);
	}

	/**
	 * Attunement page: equipment, materials and actions on the left, installed runes in the
	 * middle, and the filterable list on the right. Every rectangle here has a matching hit box in
	 * classicLegacyClick, so the two must move together.
	 */
	private static void attune(Object screen, class_332 g, class_327 f) {
		int ox = x(screen);
		int oy = y(screen);
		State st = state(screen);
		Object enchantment = current(screen);
		int lvl = level(screen);
		boolean hasEquipment = !empty(equipment(screen));
		LinkedHashMap<Object, Integer> install = installed(screen);

		plaque(g, f, "EQUIPMENT", ox + 16, oy + 49, 182);
		if (hasEquipment) model(screen, g, equipment(screen), ox + 107, oy + 129, 33);
		bigText(g, f, truncate(naturalName(enchantment, 0), 27), ox + 107, oy + 229, enchantment == null ? MUTED : GOLD, 1.10f);

		bigText(g, f, "MATERIALS", ox + 107, oy + 248, SOFT_GOLD, 0.98f);
		costGrid(screen, g, f, ox + 22, oy + 266, 2, false);

		// Unravel needs equipment, a selection already installed at level 1 or more, and the
		// runtime's permission for that handler and enchantment.
		boolean unravelReady = hasEquipment && enchantment != null && lvl > 0
			&& RunicUnravelRuntime.canUnravel(handler(screen), enchantment);
		String refund = unravelReady ? estimateRefund(screen, lvl) : "Not available";
		text(g, f, "Refund: " + truncate(refund, 22), ox + 22, oy + 305, unravelReady ? GREEN : MUTED);
		button(g, f, "UNRAVEL", ox + 22, oy + 319, 83, 25, unravelReady && !charging(screen), in(st.mouseX, st.mouseY, ox + 22, oy + 319, 83, 25), VIOLET);

		boolean attuneReady = hasEquipment && enchantment != null && allowed(screen, false) && !charging(screen);
		attuneButton(g, f, ox + 114, oy + 319, 83, 25, attuneReady, in(st.mouseX, st.mouseY, ox + 114, oy + 319, 83, 25), xp(screen, false));

		plaque(g, f, "INSCRIBED RUNES", ox + 222, oy + 49, 192);
		ArrayList<Map.Entry<Object, Integer>> installedEntries = new ArrayList<>(install.entrySet());
		// Clamps the stored scroll so the last page is full: 12 entries with scroll 10 start at
		// min(10, 3) = 3.
		int installedStart = Math.min(st.installedScroll, Math.max(0, installedEntries.size() - INSTALLED_ROWS));
		for (int i = installedStart; i < Math.min(installedEntries.size(), installedStart + INSTALLED_ROWS); i++) {
			Map.Entry<Object, Integer> entry = installedEntries.get(i);
			int py = oy + 80 + (i - installedStart) * 17;
			boolean selected = Objects.equals(entry.getKey(), enchantment);
			rect(g, ox + 229, py, 176, 16, selected ? 0xff4a4358 : in(st.mouseX, st.mouseY, ox + 229, py, 176, 16) ? 0xff353b45 : i % 2 == 0 ? 0xff292c36 : 0xff272b34);
			if (selected) frame(g, ox + 229, py, 176, 16, VIOLET);
			text(g, f, truncate(naturalName(entry.getKey(), entry.getValue()), 27), ox + 235, py + 4, selected ? GOLD : TEXT);
		}
		if (installedEntries.isEmpty()) text(g, f, "No inscriptions yet", ox + 233, oy + 91, MUTED);
		scrollBar(g, ox + 408, oy + 80, INSTALLED_ROWS * 17, installedEntries.size(), INSTALLED_ROWS, installedStart);

		inventoryLabel(screen, g, f);

		plaque(g, f, "ATTUNEMENT TOME", ox + 442, oy + 49, 182);
		bigText(g, f, "Search & Filter", ox + 533, oy + 73, MUTED, 0.90f);

		// tierFilter 0 shows all and 1–3 show one tier; the button x positions match the click
		// thresholds at 493, 539 and 585.
		int tier = num(get(screen, "tierFilter"));
		int[] tierXs = { ox + 445, ox + 493, ox + 539, ox + 585 };
		String[] tierNames = { "ALL", "I", "II", "III" };
		for (int i = 0; i < 4; i++) {
			button(g, f, tierNames[i], tierXs[i], oy + 114, i == 0 ? 43 : 42, 18,
				tier == i, in(st.mouseX, st.mouseY, tierXs[i], oy + 114, i == 0 ? 43 : 42, 18), GOLD);
		}

		List<?> filtered = filtered(screen);
		// The screen's own scrollOffset is clamped here for drawing only; the stored field is left
		// as is.
		int scrollOffset = Math.min(Math.max(0, num(get(screen, "scrollOffset"))), Math.max(0, filtered.size() - ENCHANT_ROWS));
		for (int i = scrollOffset; i < Math.min(scrollOffset + ENCHANT_ROWS, filtered.size()); i++) {
			Object candidate = filtered.get(i);
			int row = i - scrollOffset;
			int py = oy + 139 + row * 17;
			int candidateLevel = install.getOrDefault(candidate, 0);
			boolean selected = Objects.equals(candidate, enchantment);
			Object definition = call(handler(screen), "getDefinition", candidate);
			int candidateTier = definition == null ? 0 : num(call(definition, "tabletTier"));
			// An entry is marked as maxed only when it is installed and its level reaches the
			// configured highest level.
			boolean maxed = candidateLevel > 0 && definition != null &&
				candidateLevel >= num(call(definition, "highestConfiguredLevel"));
			boolean hovered = in(st.mouseX, st.mouseY, ox + 442, py, 183, 16);
			rect(g, ox + 442, py, 181, 16, selected ? 0xff534563 : hovered ? 0xff434353 : (row & 1) == 0 ? 0xff2d313a : 0xff262b34);
			if (selected) frame(g, ox + 442, py, 183, 16, VIOLET);
			if (candidateLevel > 0) rect(g, ox + 444, py + 3, 2, 10, maxed ? GOLD : CYAN);
			text(g, f, truncate(naturalName(candidate, 0), 20), ox + 450, py + 4, maxed ? GOLD : candidateLevel > 0 ? CYAN : selected ? TEXT : MUTED);
			if (infoAvailable()) {
				boolean infoHover = in(st.mouseX, st.mouseY, ox + 580, py + 1, 14, 14);
				rect(g, ox + 579, py + 2, 14, 12, 0xff27333f);
				frame(g, ox + 579, py + 2, 14, 12, 0xff5e726f);
				text(g, f, "i", ox + 584, py + 4, infoHover ? GOLD : CYAN);
			}
			int tierColor = candidateTier == 3 ? GOLD : candidateTier == 2 ? VIOLET : SILVER;
			rect(g, ox + 597, py + 2, 23, 12, 0xff28303e);
			frame(g, ox + 597, py + 2, 23, 12, tierColor);
			String roman = candidateTier > 0 ? roman(candidateTier) : "-";
			int romanW = num(call(f, "method_1727", roman));
			text(g, f, roman, ox + 608 - romanW / 2, py + 4, tierColor);
		}
		if (filtered.isEmpty()) text(g, f, "No compatible inscriptions", ox + 446, oy + 149, MUTED);
		scrollBar(g, ox + 624, oy + 139, ENCHANT_ROWS * 17, filtered.size(), ENCHANT_ROWS, scrollOffset);
	}

	/**
	 * Re-reads the config at most once every 5 s. A regex takes the body of the "unravel" object
	 * (which must have no nested braces) and its unsigned integer xp_refund_percent, clamped to
	 * 0..100, so 150 becomes 100; a missing file, missing key or error keeps the previous value,
	 * and the timestamp advances anyway.
	 */
	private static int refundXpPercent() {
		long now = System.nanoTime();
		if (now - lastRefundConfigCheck < 5_000_000_000L) return cachedRefundXpPercent;
		try {
			Path configFile = Path.of("config", "runic_attunement.json");
			if (Files.exists(configFile)) {
				String json = Files.readString(configFile);
				Matcher unravel = Pattern.compile("\"unravel\"\\s*:\\s*\\{([^}]*)\\}").matcher(json);
				if (unravel.find()) {
					Matcher percentMatcher = Pattern.compile("\"xp_refund_percent\"\\s*:\\s*(\\d+)").matcher(unravel.group(1));
					if (percentMatcher.find()) {
						cachedRefundXpPercent = Math.max(0, Math.min(100, Integer.parseInt(percentMatcher.group(1))));
					}
				}
			}
		} catch (Throwable ignored) {
		}
		lastRefundConfigCheck = now;
		return cachedRefundXpPercent;
	}

	/**
	 * Sums the per-level attunement XP for levels 1..lvl and applies the percent with integer
	 * division: costs 5, 10 and 15 at 50% give 30 × 50 / 100 = 15, shown as "15 XP + materials".
	 */
	private static String estimateRefund(Object screen, int lvl) {
		try {
			Object definition = call(handler(screen), "getDefinition", current(screen));
			long total = 0L;
			for (int i = 1; i <= lvl; i++) {
				total += num(call(handler(screen), "getAttunementExperienceCost", definition, i));
			}
			return (total * refundXpPercent() / 100) + " XP + materials";
		} catch (Throwable ignored) {
			return "Calculated refund";
		}
	}

	/**
	 * Draws 36 cell backgrounds on the same grid prepare uses for slots 2–37: three rows of nine
	 * from y 271, then the last nine at y 329.
	 */
	private static void inventoryLabel(Object screen, class_332 g, class_327 f) {
		int ox = x(screen);
		int oy = y(screen);
		bigText(g, f, "INVENTORY", ox + 322, oy + 256, SOFT_GOLD, 0.95f);
		for (int slot = 0; slot < 36; slot++) {
			int row = slot < 27 ? slot / 9 : 3;
			int col = slot % 9;
			int px = ox + 233 + col * 18;
			int py = oy + (row < 3 ? 271 + row * 18 : 329);
			rect(g, px, py, 18, 18, 0x46545c66);
			frame(g, px, py, 18, 18, 0x55556779);
		}
	}

	/**
	 * Transmutation page: source item and its enchantments on the left, costs and actions in the
	 * middle, and the target item with a result preview on the right.
	 */
	private static void transmutation(Object screen, class_332 g, class_327 f) {
		int ox = x(screen);
		int oy = y(screen);
		State st = state(screen);

		plaque(g, f, "SOURCE EQUIPMENT", ox + 16, oy + 49, 182);
		if (!empty(source(screen))) model(screen, g, source(screen), ox + 107, oy + 129, 30);

		label(g, f, "SOURCE ENCHANTMENTS", ox + 20, oy + 227);
		List<?> sources = transferIds(screen);
		int transferScroll = Math.min(st.sourceScroll, Math.max(0, sources.size() - TRANS_ROWS));
		for (int i = transferScroll; i < Math.min(sources.size(), transferScroll + TRANS_ROWS); i++) {
			Object candidate = sources.get(i);
			int py = oy + 244 + (i - transferScroll) * 15;
			boolean selectedForTransfer = transfers(screen).contains(candidate);
			boolean selectedForCurse = curses(screen).contains(candidate);
			rect(g, ox + 17, py, 174, 14, selectedForTransfer ? 0xff38585c : selectedForCurse ? 0xff644752 : in(st.mouseX, st.mouseY, ox + 17, py, 174, 14) ? 0xff464556 : 0xff343944);
			// Rows that are already selected count as available, so a choice never greys out after
			// the rules start rejecting it.
			boolean available = selectedForTransfer || selectedForCurse || transferable(screen, candidate);
			if (selectedForTransfer || selectedForCurse) frame(g, ox + 17, py, 174, 14, selectedForTransfer ? GREEN : VIOLET);
			int checkX = ox + 21;
			int checkY = py + 2;
			rect(g, checkX, checkY, 11, 11, selectedForTransfer ? 0xff365e58 : selectedForCurse ? 0xff694750 : 0xff202a35);
			frame(g, checkX, checkY, 11, 11, selectedForTransfer ? GREEN : selectedForCurse ? RED : 0xff89919f);
			if (selectedForTransfer) {
				rect(g, checkX + 2, checkY + 5, 2, 2, GREEN);
				rect(g, checkX + 4, checkY + 7, 2, 2, GREEN);
				rect(g, checkX + 6, checkY + 5, 2, 2, GREEN);
				rect(g, checkX + 8, checkY + 3, 2, 2, GREEN);
			} else if (selectedForCurse) {
				text(g, f, "X", checkX + 2, checkY + 1, RED);
			}
			text(g, f, truncate(naturalName(candidate, 0), 23), ox + 38, py + 3, selectedForTransfer ? GREEN : selectedForCurse ? RED : available ? TEXT : MUTED);
		}
		if (sources.isEmpty()) text(g, f, "No source enchantments", ox + 22, oy + 249, MUTED);
		scrollBar(g, ox + 200, oy + 244, TRANS_ROWS * 15, sources.size(), TRANS_ROWS, transferScroll);

		plaque(g, f, "TRANSMUTATION", ox + 222, oy + 49, 192);
		label(g, f, "TRANSFER COST", ox + 236, oy + 137);
		costGrid(screen, g, f, ox + 237, oy + 154, 3, true);
		text(g, f, "XP: " + xp(screen, true), ox + 237, oy + 199, GOLD);
		button(g, f, "TRANSMUTE", ox + 242, oy + 217, 160, 26, allowed(screen, true) && !charging(screen), in(st.mouseX, st.mouseY, ox + 242, oy + 217, 160, 26), VIOLET);

		button(g, f, "SELECT ALL", ox + 242, oy + 73, 76, 20, !sources.isEmpty(), in(st.mouseX, st.mouseY, ox + 242, oy + 73, 76, 20), SOFT_GOLD);
		button(g, f, "CLEAR", ox + 326, oy + 73, 76, 20, !sources.isEmpty(), in(st.mouseX, st.mouseY, ox + 326, oy + 73, 76, 20), SOFT_GOLD);

		plaque(g, f, "TARGET EQUIPMENT", ox + 442, oy + 49, 182);
		if (!empty(target(screen))) model(screen, g, target(screen), ox + 533, oy + 129, 30);

		label(g, f, "RESULT PREVIEW", ox + 446, oy + 227);
		// Preview order is the target's current ids, then the selected transfers, then the curse
		// removals, with duplicates dropped; the curse marker "- " takes priority over "+ ".
		LinkedHashMap<Object, Integer> installedNow = enchants(target(screen));
		LinkedHashSet<Object> results = new LinkedHashSet<>(installedNow.keySet());
		results.addAll(transfers(screen));
		results.addAll(curses(screen));
		int targetScroll = Math.min(st.targetScroll, Math.max(0, results.size() - TRANS_ROWS));
		int row = 0;
		// Starts the copy at the clamped scroll index, and the row counter stops after TRANS_ROWS
		// entries.
		for (Object candidate : new ArrayList<>(results).subList(targetScroll, results.size())) {
			if (row >= TRANS_ROWS) break;
			int candidateLevel = installedNow.getOrDefault(candidate, 0);
			boolean selectedForTransfer = transfers(screen).contains(candidate);
			boolean selectedForCurse = curses(screen).contains(candidate);
			int py = oy + 244 + row * 15;
			rect(g, ox + 442, py, 183, 14, row % 2 == 0 ? 0xff343944 : 0xff2c323c);
			String flag = selectedForCurse ? "- " : selectedForTransfer ? "+ " : "  ";
			text(g, f, flag + truncate(naturalName(candidate, candidateLevel), 25), ox + 449, py + 3, selectedForCurse ? RED : selectedForTransfer ? GREEN : TEXT);
			row++;
		}
		if (results.isEmpty()) text(g, f, "Target enchantments appear here", ox + 442, oy + 249, MUTED);
		scrollBar(g, ox + 626, oy + 244, TRANS_ROWS * 15, results.size(), TRANS_ROWS, targetScroll);

		inventoryLabel(screen, g, f);
	}

	// Reflection-only bridge to Enchanted ToolTips. Runic builds successfully
	// when the optional mod is absent and disables these controls at runtime.
	private static volatile Boolean etAvailable = null;

	/**
	 * Checks the bridge once and caches the answer; if the class or method is missing, or the call
	 * throws, the answer is false for the rest of the run.
	 */
	private static boolean infoAvailable() {
		if (etAvailable != null) return etAvailable;
		boolean available = false;
		try {
			Class<?> bridge = Class.forName("dev.syvinor.compat.EnchantedTooltipsBridge");
			Method method = bridge.getDeclaredMethod("available");
			method.setAccessible(true);
			available = Boolean.TRUE.equals(method.invoke(null));
		} catch (Throwable ignored) {
		}
		etAvailable = available;
		return available;
	}

	/**
	 * Clicking the enchantment whose popup is already open closes it. Otherwise it sets the title
	 * and a default text, then replaces the text with the bridge's usable description if that is a
	 * non-blank String.
	 */
	private static void openInfo(Object screen, Object enchantment) {
		State st = state(screen);
		String id = String.valueOf(enchantment);
		if (id.equals(st.infoEnchant)) {
			st.infoEnchant = "";
			return;
		}
		st.infoEnchant = id;
		st.infoTitle = naturalName(enchantment, 0);
		st.infoDescription = "No Enchanted ToolTips description available.";
		try {
			Class<?> bridge = Class.forName("dev.syvinor.compat.EnchantedTooltipsBridge");
			Method translated = bridge.getDeclaredMethod("translatedDescription", String.class);
			Method usable = bridge.getDeclaredMethod("usableDescription", Object.class, String.class);
			translated.setAccessible(true);
			usable.setAccessible(true);
			Object raw = translated.invoke(null, id);
			Object human = usable.invoke(null, raw, id);
			if (human instanceof String description && !description.isBlank()) {
				st.infoDescription = description;
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Hidden in transmutation mode. Words are wrapped greedily: a line is flushed when adding the
	 * next word would exceed w - 28 = 264 px, each line advances 13 px, wrapping stops past iy + h
	 * - 28, and the last line is drawn only if it starts by iy + h - 20, cut to 51 chars.
	 */
	private static void infoPopup(Object screen, class_332 g, class_327 f) {
		State st = state(screen);
		if (st.infoEnchant.isEmpty() || trans(screen)) return;
		int ox = x(screen);
		int oy = y(screen);
		int w = 292;
		int h = 171;
		int ix = ox + (W - w) / 2;
		int iy = oy + 96;
		rect(g, ix + 3, iy + 4, w, h, 0xab000000);
		rect(g, ix, iy, w, h, 0xff232a36);
		frame(g, ix, iy, w, h, GOLD);
		rect(g, ix + 4, iy + 4, w - 8, 25, 0xff384050);
		frame(g, ix + 4, iy + 4, w - 8, 25, EDGE);
		bigText(g, f, truncate(st.infoTitle, 39), ix + w / 2, iy + 12, GOLD, 1.07f);
		button(g, f, "X", ix + w - 24, iy + 7, 16, 17, true,
			in(st.mouseX, st.mouseY, ix + w - 24, iy + 7, 16, 17), VIOLET);
		String description = st.infoDescription.replace('\n', ' ');
		String[] words = description.trim().split("\\s+");
		StringBuilder line = new StringBuilder();
		int descriptionY = iy + 41;
		for (String word : words) {
			if (descriptionY > iy + h - 28) break;
			if (line.length() > 0 && num(call(f, "method_1727", line + " " + word)) > w - 28) {
				text(g, f, line.toString(), ix + 15, descriptionY, TEXT);
				line.setLength(0);
				descriptionY += 13;
			}
			if (line.length() > 0) line.append(' ');
			line.append(word);
		}
		if (line.length() > 0 && descriptionY <= iy + h - 20) {
			text(g, f, truncate(line.toString(), 51), ix + 15, descriptionY, TEXT);
		}
		text(g, f, "Enchanted ToolTips  |  click outside to close", ix + 15, iy + h - 16, MUTED);
	}

	private static void chargeOverlay(Object screen, class_332 g, class_327 f) {
		if (!charging(screen)) return;
		State st = state(screen);
		int ox = x(screen);
		int oy = y(screen);
		float p = progress(screen);
		rect(g, ox + 226, oy + 42, 187, 4, 0xff25232e);
		rect(g, ox + 226, oy + 42, (int) (187 * p), 4, st.chargeKind.equals("UNRAVEL") ? VIOLET : GOLD);
		text(g, f, st.chargeKind + "  " + (int) (p * 100) + "%", ox + 275, oy + 56, GOLD);
		int cx = ox + 320;
		int cy = oy + 127;
		for (int i = 0; i < 8; i++) {
			double a = i * Math.PI / 4 + p * Math.PI * 2;
			int r = 52 - (int) (p * 18);
			rect(g, cx + (int) (r * Math.cos(a)), cy + (int) (r * Math.sin(a)), 2, 2, st.chargeKind.equals("UNRAVEL") ? VIOLET : GOLD);
		}
	}

	public static boolean drawForeground(Object screen, class_332 g) {
		return RunicRefinedClassicUi.foreground(screen, g);
	}

	/**
	 * In the wide layout the classic UI draws the late info itself; otherwise the bridge's
	 * renderInfo is called reflectively, and any failure, including a missing bridge class, is
	 * ignored.
	 */
	public static void maybeRenderInfo(Object screen, Object context, int mx, int my) {
		if (active(screen)) {
			if (context instanceof class_332 g) RunicRefinedClassicUi.renderLateInfo(screen, g);
		} else {
			try {
				call(Class.forName("dev.syvinor.compat.EnchantedTooltipsBridge"), "renderInfo", screen, context, mx, my);
			} catch (Throwable ignored) {
			}
		}
	}

	public static void classicButton(Object screen, class_332 g) {
	}

	/**
	 * Restarts the burst timer read by runeCircle.
	 */
	private static void pulse(Object screen, String kind) {
		State st = state(screen);
		st.pulseStart = System.nanoTime();
		st.pulseKind = kind;
	}

	/**
	 * Returns a handler button id for actions; otherwise -20 for clicks consumed here, -10 for
	 * areas such as slots and the search field, and -1000 when the wide layout is off and its
	 * toggle was not hit.
	 */
	private static int classicLegacyClick(Object screen, double mx, double my, int button) {
		try {
			State st = state(screen);
			int ox = x(screen);
			int oy = y(screen);
			// With the wide layout off, only a left click on the 70 × 18 toggle at container left
			// + 246, top + 8 does anything: it clears classic and lays the panel out again.
			if (st.classic || !active(screen)) {
				if (button == 0 && in(mx, my, num(get(screen, "field_2776")) + 246, num(get(screen, "field_2800")) + 8, 70, 18)) {
					st.classic = false;
					prepare(screen);
					return -20;
				}
				return -1000;
			}
			// Layout is refreshed before hit testing, so slot and search positions match the
			// current origin.
			prepare(screen);
			boolean transmutation = trans(screen);
			// While the popup is open, any click only closes it, wherever it lands.
			if (!st.infoEnchant.isEmpty()) {
				st.infoEnchant = "";
				return -20;
			}
			// Non-left buttons are consumed with -10 inside the panel and -1000 outside.
			if (button != 0) return in(mx, my, ox, oy, W, H) ? -10 : -1000;
			if (transmutation) {
				// The scroll tracks are hit-tested a few pixels wider than the 5 px bars that are
				// drawn.
				if (in(mx, my, ox + 199, oy + 244, 8, TRANS_ROWS * 15)) {
					st.sourceScroll = scrollTo(my, oy + 244, TRANS_ROWS * 15, transferIds(screen).size(), TRANS_ROWS);
					return -20;
				}
				if (in(mx, my, ox + 625, oy + 244, 7, TRANS_ROWS * 15)) {
					LinkedHashSet<Object> results = new LinkedHashSet<>(enchants(target(screen)).keySet());
					results.addAll(transfers(screen));
					results.addAll(curses(screen));
					st.targetScroll = scrollTo(my, oy + 244, TRANS_ROWS * 15, results.size(), TRANS_ROWS);
					return -20;
				}
			} else {
				if (in(mx, my, ox + 407, oy + 80, 8, INSTALLED_ROWS * 17)) {
					st.installedScroll = scrollTo(my, oy + 80, INSTALLED_ROWS * 17, installed(screen).size(), INSTALLED_ROWS);
					return -20;
				}
				if (in(mx, my, ox + 623, oy + 139, 9, ENCHANT_ROWS * 17)) {
					setI(screen, "scrollOffset", scrollTo(my, oy + 139, ENCHANT_ROWS * 17, filtered(screen).size(), ENCHANT_ROWS));
					return -20;
				}
			}
			// Clicking the mode that is already active just consumes the click.
			if (in(mx, my, ox + 355, oy + 8, 130, 20)) return transmutation ? RunicInscriptionScreenHandler.BUTTON_MODE_ATTUNEMENT : -20;
			if (in(mx, my, ox + 492, oy + 8, 136, 20)) return transmutation ? -20 : RunicInscriptionScreenHandler.BUTTON_MODE_TRANSMUTATION;
			// The inventory grid, 164 × 78 from (232, 270), returns -10.
			if (in(mx, my, ox + 232, oy + 270, 164, 78)) return -10;
			if (transmutation) {
				if (in(mx, my, ox + 95, oy + 193, 25, 26) || in(mx, my, ox + 521, oy + 193, 25, 26)) return -10;
				// Adds every non-curse transferable source locally, so the list updates before the
				// handler's own select-all runs.
				if (in(mx, my, ox + 242, oy + 73, 76, 20)) {
					for (Object candidate : transferIds(screen)) {
						if (!isCurse(candidate) && transferable(screen, candidate)) transfers(screen).add(candidate);
					}
					return RunicInscriptionScreenHandler.BUTTON_SELECT_ALL_COMPATIBLE;
				}
				if (in(mx, my, ox + 326, oy + 73, 76, 20)) {
					transfers(screen).clear();
					return RunicInscriptionScreenHandler.BUTTON_CLEAR_OPTIONAL;
				}
				if (in(mx, my, ox + 242, oy + 217, 160, 26)) {
					if (!charging(screen) && allowed(screen, true)) {
						startCharge(screen, "TRANSMUTE");
						pulse(screen, "TRANSMUTE");
						return RunicInscriptionScreenHandler.BUTTON_TRANSMUTE;
					}
					return -20;
				}
				// Row from the cursor: my = oy + 244 + 32 gives 32 / 15 = 2, plus sourceScroll.
				// The returned id adds this index into the full list to the base.
				if (in(mx, my, ox + 17, oy + 244, 192, TRANS_ROWS * 15)) {
					int target = (int) (my - oy - 244) / 15 + st.sourceScroll;
					List<?> candidates = transferIds(screen);
					if (target >= 0 && target < candidates.size()) {
						Object candidate = candidates.get(target);
						// Curses toggle in the removal set rather than the transfer set and use
						// their own id base; a curse that is neither selected nor allowed is
						// ignored.
						if (isCurse(candidate)) {
							if (curses(screen).contains(candidate)) {
								curses(screen).remove(candidate);
								return RunicInscriptionScreenHandler.BUTTON_TOGGLE_CURSE_BASE + target;
							}
							if (transferable(screen, candidate)) {
								curses(screen).add(candidate);
								return RunicInscriptionScreenHandler.BUTTON_TOGGLE_CURSE_BASE + target;
							}
							return -20;
						}
						if (transfers(screen).contains(candidate)) {
							transfers(screen).remove(candidate);
							return RunicInscriptionScreenHandler.BUTTON_TOGGLE_TRANSFER_BASE + target;
						}
						if (transferable(screen, candidate)) {
							transfers(screen).add(candidate);
							return RunicInscriptionScreenHandler.BUTTON_TOGGLE_TRANSFER_BASE + target;
						}
						return -20;
					}
					return -20;
				}
			} else {
				if (in(mx, my, ox + 95, oy + 192, 25, 26) || in(mx, my, ox + 445, oy + 91, 176, 19)) return -10;
				if (in(mx, my, ox + 22, oy + 319, 83, 25)) {
					Object enchantment = current(screen);
					int target = index(screen, enchantment);
					// Unravel requires a valid index, an installed level and the runtime's
					// permission.
					if (target >= 0 && !charging(screen) && level(screen) > 0 && RunicUnravelRuntime.canUnravel(handler(screen), enchantment)) {
						startCharge(screen, "UNRAVEL");
						pulse(screen, "UNRAVEL");
						return RunicUnravelRuntime.BUTTON_BASE + target;
					}
					return -20;
				}
				if (in(mx, my, ox + 114, oy + 319, 83, 25)) {
					Object enchantment = current(screen);
					Object stack = equipment(screen);
					int target = enchantment == null ? -1 : index(screen, enchantment);
					if (target >= 0 && !empty(stack) && !charging(screen) && allowed(screen, false)) {
						startCharge(screen, "ATTUNE");
						pulse(screen, "ATTUNE");
						return RunicInscriptionScreenHandler.BUTTON_INSCRIBE_BASE + target;
					}
					return -20;
				}
				// The tier is picked from fixed x thresholds: mx = ox + 540 gives 2. The scroll
				// resets and the screen revalidates its selection after the filter changes.
				if (in(mx, my, ox + 445, oy + 114, 183, 18)) {
					int tier = mx < ox + 493 ? 0
						: mx < ox + 539 ? 1
						: mx < ox + 585 ? 2
						: 3;
					setI(screen, "tierFilter", tier);
					setI(screen, "scrollOffset", 0);
					call(screen, "keepSelectionValid");
					return -20;
				}
				if (in(mx, my, ox + 442, oy + 139, 183, ENCHANT_ROWS * 17)) {
					int target = (int) (my - oy - 139) / 17 + num(get(screen, "scrollOffset"));
					List<?> candidates = filtered(screen);
					if (target >= 0 && target < candidates.size()) {
						Object candidate = candidates.get(target);
						// Only the 15 px info icon on that row opens the popup, and only when the
						// bridge is available; elsewhere on the row the enchantment is selected,
						// the popup closes and the cost scroll resets.
						if (in(mx, my, ox + 579, oy + 139 + (target - num(get(screen, "scrollOffset"))) * 17 + 1, 15, 15) && infoAvailable()) {
							openInfo(screen, candidate);
							return -20;
						}
						st.infoEnchant = "";
						set(screen, "selectedEnchantment", candidate);
						st.costScroll = 0;
					}
					return -20;
				}
				if (in(mx, my, ox + 229, oy + 80, 181, INSTALLED_ROWS * 17)) {
					int target = (int) (my - oy - 80) / 17 + st.installedScroll;
					ArrayList<Object> installedIds = new ArrayList<>(installed(screen).keySet());
					if (target >= 0 && target < installedIds.size()) {
						set(screen, "selectedEnchantment", installedIds.get(target));
						st.costScroll = 0;
					}
					return -20;
				}
			}
			// Any other left click returns -20 inside the panel and -10 outside it.
			return in(mx, my, ox, oy, W, H) ? -20 : -10;
		} catch (Throwable t) {
			warn(t);
			return -20;
		}
	}

	public static boolean scroll(Object screen, double x, double y, double vertical) {
		return RunicRefinedClassicUi.mouseScroll(screen, x, y, vertical);
	}

	/**
	 * Restores layout and drops the state; the guard's exit runs in finally even if restore
	 * throws.
	 */
	public static void close(Object screen) {
		try {
			restore(screen);
			STATES.remove(screen);
		} catch (Throwable t) {
			warn(t);
		} finally {
			GrimoireEmiGuard.exit();
		}
	}

	public static int click(Object screen, double mx, double my, int button) {
		return RunicRefinedClassicUi.click(screen, mx, my, button);
	}

	/**
	 * Lazy holder: the rules class is looked up when INSTANCE is first accessed, and INSTANCE
	 * stays null if the class cannot be loaded.
	 */
	private static final class ClassForTransmutation {
		private static final Class<?> INSTANCE;

		static {
			Class<?> found = null;
			try {
				found = Class.forName("dev.syvinor.transmutation.TransmutationRules");
			} catch (Throwable ignored) {
			}
			INSTANCE = found;
		}
	}
}
