/*
 * Draws an alternative skin for the runic attunement screen and handles its mouse input, while the
 * screen's game state stays in RunicGrimoireUi and is read or written through reflection. The
 * public entry points (background, foreground, renderLateInfo, click, mouseScroll, insideScreen
 * and relayout) each first check RunicGrimoireUi.active. background stores the mouse position,
 * draws the art and moves the slots; foreground then draws labels, panels and effects;
 * renderLateInfo draws the description popup above all of it. A small State per screen, kept in a
 * weak map, holds effect timers and once-only logging flags. Clicks either write classic fields
 * directly or are turned into classic coordinates and passed to classicLegacyClick.
 */
package dev.syvinor.grimoire;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Refined Classic skin. It draws from the classic UI state, reached through
 * reflection on RunicGrimoireUi, and delegates clicks back to the classic
 * implementation.
 */
public final class RunicRefinedClassicUi {
  /**
   * Holds one State per screen object. The weak keys let an entry disappear once its screen is no
   * longer reachable. The synchronized wrapper guards the map itself but not the State objects it
   * hands out.
   */
  private static final Map<Object, State> STATE = Collections.synchronizedMap(new WeakHashMap<>());
  /**
   * Reflection cache keyed as "name/arity", for example "costs/2". lookup fills it lazily, and it
   * is only read or written inside synchronized (METHODS).
   */
  private static final Map<String, Method> METHODS = new HashMap<>();

  /**
   * Mutable data that this skin keeps for each screen beside the classic UI state: the last mouse
   * position passed to background, effect timers, the pulse queue, and flags that make each kind
   * of failure log only once.
   */
  private static final class State {
    /**
     * Set from the render arguments in background; hover reads these values instead of taking a
     * mouse position of its own.
     */
    int mouseX;
    int mouseY;
    int prevX = -9999;
    int prevY = -9999;
    long opened;
    /**
     * The pulseStart value drawFX queued last, so each classic pulse is queued once even though
     * drawFX sees it on every frame.
     */
    long lastPulseStart;
    /**
     * System.nanoTime of the last tab switch; 0 means no switch effect has started yet for this
     * screen.
     */
    long tabFxStart;
    /**
     * Set by error on its first report. It is never cleared, so error prints nothing more for this
     * screen, whatever the action.
     */
    boolean warned;
    /**
     * Queued in the order drawFX detects pulses, capped at 32 and pruned after 1.35 s.
     */
    final ArrayDeque<Pulse> pulses = new ArrayDeque<>();
    /**
     * Section keys that have already been logged. Set.add returns true only on first insertion,
     * which is the once-only gate used by safely, costs and drawCosts.
     */
    final Set<String> failedSections = new HashSet<>();
  }

  /**
   * One queued ring or particle effect. start is a System.nanoTime value copied from the classic
   * pulseStart, and kind is the classic pulseKind text, which drawFX matches against "trans" and
   * "unravel".
   */
  private static final class Pulse {
    final long start;
    final String kind;

    Pulse(final long start, final String kind) {
      this.start = start;
      this.kind = kind;
    }
  }

  /**
   * Creates the State on first use, so every helper can call st without a null check.
   */
  private static State st(final Object screen) {
    return STATE.computeIfAbsent(screen, ignored -> new State());
  }

  /**
   * Finds a declared method of RunicGrimoireUi by name and parameter count only; parameter types
   * take no part in the match. The first match is made accessible and cached under the same key. A
   * failed lookup is not cached and throws IllegalStateException after the lock is released, so
   * every later call scans again.
   */
  private static Method lookup(final String name, final int count) {
    final String key = name + "/" + count;
    synchronized (METHODS) {
      final Method cached = METHODS.get(key);
      if (cached != null)
        return cached;
      for (final Method method : RunicGrimoireUi.class.getDeclaredMethods()) {
        if (method.getName().equals(name) && method.getParameterCount() == count) {
          method.setAccessible(true);
          METHODS.put(key, method);
          return method;
        }
      }
    }
    throw new IllegalStateException("Missing Runic UI method " + key);
  }

  @SuppressWarnings("unchecked")
  private static <T> T call(final String name, final Object... args) {
    try {
      return (T) lookup(name, args.length).invoke(null, args);
    } catch (final InvocationTargetException exception) {
      throw new IllegalStateException("Runic UI:" + name, exception.getCause());
    } catch (final ReflectiveOperationException exception) {
      throw new IllegalStateException("Runic UI:" + name, exception);
    }
  }

  /**
   * getDeclaredField only sees fields declared on that exact class, so the loop climbs through
   * each superclass. The most derived declaration of a name wins, and NoSuchFieldException is
   * thrown only after Object has been checked.
   */
  private static Field fld(final Object target, final String name) throws NoSuchFieldException {
    Class<?> type = target.getClass();
    while (type != null) {
      try {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (final NoSuchFieldException ignored) {
        type = type.getSuperclass();
      }
    }
    throw new NoSuchFieldException(name);
  }

  /**
   * Lenient read: a null target or any failure yields null. num and lng turn that null into 0, so
   * a missing classic field reads as zero instead of stopping a frame.
   */
  private static Object get(final Object target, final String name) {
    try {
      return target == null ? null : fld(target, name).get(target);
    } catch (final Exception exception) {
      return null;
    }
  }

  /**
   * Strict write, unlike get. Any failure becomes an IllegalStateException naming the field,
   * including a null target, whose NullPointerException from getClass is caught as well.
   */
  private static void set(final Object target, final String name, final Object value) {
    try {
      fld(target, name).set(target, value);
    } catch (final Exception exception) {
      throw new IllegalStateException("Field " + name, exception);
    }
  }

  /**
   * Any value that is not a Number, null included, counts as 0; wider number types are narrowed by
   * intValue.
   */
  private static int num(final Object value) {
    return value instanceof Number number ? number.intValue() : 0;
  }

  private static long lng(final Object value) {
    return value instanceof Number number ? number.longValue() : 0L;
  }

  private static int x(final Object screen) {
    return call("x", screen);
  }

  private static int y(final Object screen) {
    return call("y", screen);
  }

  /**
   * Origin of the refined art, 16 pixels left of and 12 above the classic origin returned by x and
   * y. Local coordinates throughout this class are offsets from ax/ay, except in oldClick, which
   * works from x/y.
   */
  private static int ax(final Object screen) {
    return x(screen) - 16;
  }

  private static int ay(final Object screen) {
    return y(screen) - 12;
  }

  /**
   * Treats null or any non-Boolean result as false, which the drawing and click code treat as
   * attunement mode.
   */
  private static boolean trans(final Object screen) {
    return Boolean.TRUE.equals(call("trans", screen));
  }

  /**
   * Uses the same null-as-false rule as trans, so a stack the classic helper cannot classify
   * counts as non-empty.
   */
  private static boolean empty(final Object stack) {
    return Boolean.TRUE.equals(call("empty", stack));
  }

  private static Object source(final Object screen) {
    return call("source", screen);
  }

  private static Object target(final Object screen) {
    return call("target", screen);
  }

  private static Object equipment(final Object screen) {
    return call("equipment", screen);
  }

  /**
   * Wraps the classic "current" method. Drawing compares this value with list entries through
   * Objects.equals, and click sets it back through the selectedEnchantment field.
   */
  private static Object selected(final Object screen) {
    return call("current", screen);
  }

  private static net.minecraft.class_327 font(final Object screen) {
    return call("font", screen);
  }

  private static List<?> filtered(final Object screen) {
    return call("filtered", screen);
  }

  private static List<?> transferIds(final Object screen) {
    return call("transferIds", screen);
  }

  private static Set<?> selectedTransfer(final Object screen) {
    return call("transfers", screen);
  }

  private static Set<?> selectedCurses(final Object screen) {
    return call("curses", screen);
  }

  private static Map<?, Integer> enchants(final Object stack) {
    return call("enchants", stack);
  }

  /** Prefer the server quote, but fall back to a locally computed estimate. */
  private static List<?> costs(final Object screen, final boolean transmute) {
    // The server quote decides first; the local estimate is tried only when the server list is
    // empty. A local list is used only when it is non-empty, so an empty estimate still returns
    // the empty server list.
    final List<?> server = call("costs", screen, transmute);
    if (!server.isEmpty())
      return server;
    try {
      if (!transmute) {
        final Object enchantment = selected(screen);
        final Object stack = equipment(screen);
        if (enchantment == null || empty(stack))
          return server;
        final Object handler = call("handler", screen);
        // The nested Object[] stays a single argument because other varargs come before it. This
        // resolves RunicGrimoireUi's three-parameter "call" helper and passes getDefinition's
        // arguments as one array.
        final Object definition = call("call", handler, "getDefinition", new Object[]{enchantment});
        if (definition == null)
          return server;
        // Quotes the next level. An enchantment at level II gives neededLevel 3. One not on the
        // stack reads null, num turns it into 0, and level 1 is quoted.
        final int neededLevel = num(enchants(stack).get(enchantment)) + 1;
        final Object local = call("call", handler, "getClientCosts", new Object[]{definition, neededLevel});
        return local instanceof List<?> localList && !localList.isEmpty() ? localList : server;
      }
      // With nothing selected for transmutation there is no local estimate, so the server list is
      // returned as it is.
      if (selectedTransfer(screen).isEmpty() && selectedCurses(screen).isEmpty()) {
        return server;
      }
      final Object handler = call("handler", screen);
      // The rules class is loaded by name on each call. If it is absent, the
      // ClassNotFoundException falls into the catch below like any other failure.
      final Class<?> rules = Class.forName("dev.syvinor.transmutation.TransmutationRules");
      final Object local = call(
          "call", rules, "calculateCosts",
          new Object[]{source(screen), target(screen),
              call("call", handler, "getDefinitions", new Object[0]),
              selectedTransfer(screen), selectedCurses(screen),
              call("call", handler, "getTransmutationCosts", new Object[0]),
              call("call", handler, "getTransmutationSettings", new Object[0])});
      return local instanceof List<?> localList && !localList.isEmpty() ? localList : server;
    } catch (final Throwable exception) {
      final State state = st(screen);
      final String section = transmute ? "direct-transmutation-cost-quote" : "direct-attunement-cost-quote";
      if (state.failedSections.add(section)) {
        System.err.println("[Runic Classic Refined] Could not read server-synchronised material quote: " + exception);
        exception.printStackTrace();
      }
      return server;
    }
  }

  private static int xp(final Object screen, final boolean transmute) {
    return call("xp", screen, transmute);
  }

  private static boolean allowed(final Object screen, final boolean transmute) {
    // Delegates to the classic gate.
    return Boolean.TRUE.equals(call("allowed", screen, transmute));
  }

  /**
   * Builds a readable label for an enchantment key through the classic naturalName helper, passing
   * 0 as the second argument. null shows an em dash; a null name or any exception falls back to
   * toString.
   */
  private static String nice(final Object value) {
    if (value == null)
      return "—";
    try {
      final String name = call("naturalName", value, 0);
      return name == null ? String.valueOf(value) : name;
    } catch (final Throwable exception) {
      return String.valueOf(value);
    }
  }

  /**
   * Takes a width and height and passes corner coordinates. Non-positive sizes draw nothing, so
   * callers can subtract insets such as width - 2 without checking the result.
   */
  private static void fill(
      final net.minecraft.class_332 graphics, final int x, final int y,
      final int width, final int height, final int color) {
    if (width > 0 && height > 0)
      graphics.method_25294(x, y, x + width, y + height, color);
  }

  /**
   * Draws four one-pixel strips in the order top, bottom, left, right; the corner pixels are
   * covered twice.
   */
  private static void border(
      final net.minecraft.class_332 graphics, final int x, final int y,
      final int width, final int height, final int color) {
    fill(graphics, x, y, width, 1, color);
    fill(graphics, x, y + height - 1, width, 1, color);
    fill(graphics, x, y, 1, height, color);
    fill(graphics, x + width - 1, y, 1, height, color);
  }

  private static void text(
      final net.minecraft.class_332 graphics, final net.minecraft.class_327 font,
      final String value, final int x, final int y, final int color) {
    graphics.method_51433(font, value, x, y, color, false);
  }

  private static String fit(final String value, final int characters) {
    return value == null ? ""
        : value.length() > characters
            ? value.substring(0, Math.max(1, characters - 1)) + "…" : value;
  }

  private static int width(final net.minecraft.class_327 font, final String value) {
    return font.method_1727(value);
  }

  private static void centered(
      final net.minecraft.class_332 graphics, final net.minecraft.class_327 font,
      final String value, final int centreX, final int y, final int color) {
    // Integer halving puts an odd-width string one pixel left of the exact centre.
    text(graphics, font, value, centreX - width(font, value) / 2, y, color);
  }

  private static void centerBox(
      final net.minecraft.class_332 graphics, final net.minecraft.class_327 font,
      final String value, final int x, final int y, final int width,
      final int height, final int color) {
    // Centres horizontally by the measured string width and vertically as a 9-pixel line: a box 20
    // high at y puts the text at y + 5, and one 15 high puts it at y + 3. Text wider than the box
    // gets a negative offset and overhangs both sides equally.
    text(graphics, font, value, x + (width - width(font, value)) / 2, y + (height - 9) / 2, color);
  }

  /**
   * Returns the value unchanged when it fits. Otherwise it drops trailing characters one at a time
   * until the prefix fits in maxWidth minus the ellipsis width, then appends the ellipsis. If not
   * even one character fits, the result is the ellipsis alone. A maxWidth narrower than the
   * ellipsis clamps the budget to 0.
   */
  private static String fitPixels(final net.minecraft.class_327 font,
                                  final String value, final int maxWidth) {
    if (value == null)
      return "";
    if (width(font, value) <= maxWidth)
      return value;
    final int ellipsisWidth = Math.max(0, maxWidth - width(font, "…"));
    int length = value.length();
    while (length > 0 && width(font, value.substring(0, length)) > ellipsisWidth)
      length--;
    return value.substring(0, length) + "…";
  }

  private static boolean inside(
      final double mx, final double my, final int x, final int y,
      final int width, final int height) {
    // Half-open test: left and top edges are inside, right and bottom edges are not. A 17-pixel
    // row at 149 covers 149 up to but excluding 166, so neighbouring rows never both match.
    return mx >= x && my >= y && mx < x + width && my < y + height;
  }

  /**
   * Takes art-local coordinates, adds ax/ay, and tests the mouse position stored by the latest
   * background call. It does not subtract field_2776/field_2800, which foreground subtracts when
   * drawing.
   */
  private static boolean hover(
      final Object screen, final int x, final int y,
      final int width, final int height) {
    final State state = st(screen);
    return inside(state.mouseX, state.mouseY, ax(screen) + x, ay(screen) + y, width, height);
  }

  private static void button(
      final net.minecraft.class_332 graphics, final net.minecraft.class_327 font,
      final String label, final int x, final int y, final int width,
      final int height, final boolean enabled, final boolean hovered, final int accent) {
    // Draws a layered bevel: dark outer fill, inner fill by state, border, a one-pixel accent line
    // under the top edge, then the label one pixel lower. In every colour choice, disabled
    // overrides hovered.
    fill(graphics, x, y, width, height, 0xFF13171C);
    fill(graphics, x + 1, y + 1, width - 2, height - 2,
        enabled ? (hovered ? 0xFF554760 : 0xFF403B37) : 0xFF2A2D32);
    border(graphics, x, y, width, height,
        enabled ? (hovered ? 0xFFE1BD7E : 0xFF8C744F) : 0xFF50545C);
    fill(graphics, x + 2, y + 1, width - 4, 1, enabled ? accent : 0xFF41464E);
    centerBox(graphics, font, label, x, y + 1, width, height,
        enabled ? (hovered ? 0xFFF5D4A8 : 0xFFD8DADD) : 0xFF6C727A);
  }

  private static void tabButton(
      final net.minecraft.class_332 graphics, final net.minecraft.class_327 font,
      final String label, final int x, final int y, final int width,
      final int height, final boolean active, final boolean hovered) {
    // Uses the same layering as button but without an enabled flag. active takes precedence over
    // hovered for every colour, so the active tab looks the same when hovered.
    final int inner = active ? 0xFF51405F : (hovered ? 0xFF5F513B : 0xFF34383E);
    final int edge = active ? 0xFFBF9ADC : (hovered ? 0xFFE5BD7B : 0xFF6F7580);
    final int text = active ? 0xFFFFE0BC : (hovered ? 0xFFFFE2AF : 0xFFB6B9BF);
    fill(graphics, x, y, width, height, 0xFF111419);
    fill(graphics, x + 1, y + 1, width - 2, height - 2, inner);
    border(graphics, x, y, width, height, edge);
    fill(graphics, x + 2, y + 2, width - 4, 1,
        active ? 0xFFB68ADB : (hovered ? 0xFFF0C68C : 0xFF626873));
    centerBox(graphics, font, label, x, y + 1, width, height, text);
  }

  private static void switchSound() {
    try {
      // Every Throwable is swallowed, so a missing sound or client cannot interrupt the tab switch
      // that called this.
      final net.minecraft.class_3414 sound = net.minecraft.class_3414.method_47908(
          new net.minecraft.class_2960("minecraft", "ui.button.click"));
      final net.minecraft.class_1109 instance = net.minecraft.class_1109.method_4758(sound, 1.06f);
      net.minecraft.class_310.method_1551().method_1483().method_4873(instance);
    } catch (final Throwable ignored) {
    }
  }

  /** Starts the mode-switch sparkle effect and plays the click sound. */
  private static void switchFx(final Object screen) {
    st(screen).tabFxStart = System.nanoTime();
    switchSound();
  }

  private static void drawSwitchFx(
      final Object screen, final net.minecraft.class_332 graphics,
      final int originX, final int originY) {
    // Runs for 0.42 s (420,000,000 ns) after switchFx. A zero start means no switch has happened
    // yet, and a negative elapsed time is ignored. trans is read after the switch, so the sparkles
    // run over the newly active tab.
    final long elapsed = System.nanoTime() - st(screen).tabFxStart;
    if (elapsed < 0L || elapsed > 420_000_000L || st(screen).tabFxStart == 0L)
      return;
    final float progress = elapsed / 420_000_000f;
    final int startX = originX + (trans(screen) ? 515 : 378);
    final int y = originY + 25;
    final int totalWidth = trans(screen) ? 130 : 129;
    final int height = 28;
    // The sparkle colour changes once 35 percent of the 0.42 s has passed.
    final int color = progress < 0.35f ? 0xFFE4B9FA : 0xFFB691D5;
    for (int sparkle = 0; sparkle < 6; sparkle++) {
      // Each of the six sparkles sits at sparkle/6 plus 0.7 times progress along the tab, wrapped
      // by % 1. Example, progress 0.5 on the transmutation tab: sparkle 0 has local 0.35, so sx =
      // startX + 3 + (int)(124 × 0.35) = startX + 46. Even sparkles run along y + 2, odd ones
      // along y + 24, and every third one takes the first colour.
      final float local = (sparkle / 6f + progress * 0.7f) % 1f;
      final int sx = startX + 3 + (int) ((totalWidth - 6) * local);
      final int sy = y + (sparkle % 2 == 0 ? 2 : height - 4);
      fill(graphics, sx, sy, 2, 2, sparkle % 3 == 0 ? 0xFFEDC181 : color);
    }
  }

  private static void filterButton(
      final net.minecraft.class_332 graphics, final net.minecraft.class_327 font,
      final String label, final int x, final int y, final int width,
      final int height, final boolean active, final boolean hovered) {
    // Like tabButton without the accent line. active alone sets the border and label colours;
    // hover only changes the inner fill of an inactive button.
    fill(graphics, x, y, width, height, 0xFF13171C);
    fill(graphics, x + 1, y + 1, width - 2, height - 2,
        active ? 0xFF57436B : (hovered ? 0xFF4B4043 : 0xFF403B37));
    border(graphics, x, y, width, height, active ? 0xFFA881C8 : 0xFF8D764E);
    centerBox(graphics, font, label, x, y + 1, width, height, active ? 0xFFF5D8B1 : 0xFF8A949E);
  }

  private static void tex(
      final net.minecraft.class_332 graphics, final net.minecraft.class_2960 texture,
      final int x, final int y, final int width, final int height) {
    // Passes width and height twice, once as the drawn size and once as the texture size, with
    // both texture offsets at 0.
    graphics.method_25290(texture, x, y, 0f, 0f, width, height, width, height);
  }

  /** Moves the search widget through its public position setters and sets its width. */
  private static void searchPos(
      final Object field, final int x, final int y, final int width) {
    if (field == null)
      return;
    // Each pair names a public one-argument method and the value to pass. Every method with that
    // name and arity is tried in turn until one accepts an Integer; if none does,
    // IllegalStateException is thrown. Afterwards the width is written directly into field_22758.
    for (final String[] candidate : new String[][]{
        {"method_46421", String.valueOf(x)}, {"method_46419", String.valueOf(y)}}) {
      boolean moved = false;
      for (final Method method : field.getClass().getMethods()) {
        if (method.getName().equals(candidate[0]) && method.getParameterCount() == 1) {
          try {
            method.invoke(field, Integer.parseInt(candidate[1]));
            moved = true;
            break;
          } catch (final Exception ignored) {
          }
        }
      }
      if (!moved)
        throw new IllegalStateException("Search field move: " + candidate[0]);
    }
    set(field, "field_22758", width);
  }

  /**
   * Recomputes every slot position on each call, from art-local offsets. Slot 0 is centred on the
   * left seal, slot 1 on the right seal (transmutation only), slots 2 to 37 go into the inventory
   * grid, and every other slot is parked at -5000. Stored positions subtract
   * field_2776/field_2800. Failures go to error and are logged once per screen.
   */
  public static void relayout(final Object screen) {
    if (!RunicGrimoireUi.active(screen))
      return;
    try {
      final List<?> slots = call("slots", screen);
      final int left = ax(screen);
      final int top = ay(screen);
      final int scrollX = num(get(screen, "field_2776"));
      final int scrollY = num(get(screen, "field_2800"));
      final boolean transmutation = trans(screen);
      for (int i = 0; i < slots.size(); i++) {
        int x = -5000;
        int y = -5000;
        if (i == 0) {
          // The -8 puts the centre of the 16-pixel slot on the seal centre (124, 153), the same
          // point background draws the seal around.
          x = left + 124 - 8;
          y = top + 153 - 8;
        } else if (i == 1 && transmutation) {
          x = left + 547 - 8;
          y = top + 153 - 8;
        } else if (i >= 2 && i < 38) {
          // Indexes 0 to 26 fill three rows of nine, and 27 to 35 form a fourth row with an extra
          // 8-pixel gap. Example: slot 30 is index 28, row 3, column 1, so x = left + 273 and y =
          // top + 332.
          final int index = i - 2;
          final int row = index < 27 ? index / 9 : 3;
          final int column = index < 27 ? index % 9 : index - 27;
          x = left + 255 + 18 * column;
          y = top + 270 + 18 * row + (row == 3 ? 8 : 0);
        }
        set(slots.get(i), "field_7873", x - scrollX);
        set(slots.get(i), "field_7872", y - scrollY);
      }
      final Object search = get(screen, "searchField");
      if (search != null) {
        // In transmutation the search field is moved to -5000. In attunement it sits above the
        // catalogue at (458, 100) with width 177.
        searchPos(search, left + (transmutation ? -5000 : 458),
            top + (transmutation ? -5000 : 100), 177);
      }
    } catch (final Throwable exception) {
      error(screen, "relayout", exception);
    }
  }

  private static void error(
      final Object screen, final String action, final Throwable exception) {
    // Logs only the first failure per screen; because warned is never reset, later failures of any
    // action stay silent for that screen.
    if (!st(screen).warned) {
      st(screen).warned = true;
      System.err.println("[Runic Classic Refined] " + action + ": " + exception);
      exception.printStackTrace();
    }
  }

  /**
   * Always calls RunicGrimoireUi.prepare. Returns false when inactive or when drawing fails, and
   * true after a full draw. The mouse position is copied both into this skin's State, for hover,
   * and into the classic state's mouseX/mouseY fields.
   */
  public static boolean background(
      final Object screen, final net.minecraft.class_332 graphics,
      final float partialTick, final int mouseX, final int mouseY) {
    if (!RunicGrimoireUi.active(screen)) {
      // prepare's inactive branch puts the slots and the search field back after a resize.
      RunicGrimoireUi.prepare(screen);
      return false;
    }
    try {
      RunicGrimoireUi.prepare(screen);
      st(screen).mouseX = mouseX;
      st(screen).mouseY = mouseY;
      final Object ui = call("state", screen);
      set(ui, "mouseX", mouseX);
      set(ui, "mouseY", mouseY);
      final int left = ax(screen);
      final int top = ay(screen);
      // The background art is 672 by 390, the same size that click and insideScreen use as the
      // panel bounds.
      tex(graphics, trans(screen) ? BG_TRANS : BG, left, top, 672, 390);
      final boolean transmutation = trans(screen);
      final Object firstItem = transmutation ? source(screen) : equipment(screen);
      // A seal brightens only while its slot holds an item: the equipment in attunement or the
      // source in transmutation. In transmutation the target seal follows the target slot the same
      // way.
      seal(graphics, left + 124, top + 153, !empty(firstItem), 0, screen);
      if (transmutation) {
        seal(graphics, left + 547, top + 153, !empty(target(screen)), 1, screen);
      }
      // Bordered inventory sockets.
      for (int i = 0; i < 36; i++) {
        // Uses the same row and column mapping as relayout, so each 16 by 16 well lies under a
        // slot and the 18 by 18 fill one pixel outside it forms the frame.
        final int row = i < 27 ? i / 9 : 3;
        final int column = i < 27 ? i % 9 : i - 27;
        final int x = left + 255 + column * 18;
        final int y = top + 270 + row * 18 + (row == 3 ? 8 : 0);
        fill(graphics, x - 1, y - 1, 18, 18, 0xFF4F5965);
        fill(graphics, x, y, 16, 16, 0xFF252B33);
      }
      // Slots are repositioned after drawing on every background pass, so a resize or mode change
      // is corrected on the next frame.
      relayout(screen);
      return true;
    } catch (final Throwable exception) {
      error(screen, "background", exception);
      return false;
    }
  }

  /**
   * Sigil array read once from RunicGrimoireUi.CACHED_SIGILS; volatile publishes the cached
   * reference to other threads.
   */
  private static volatile Object[] runeSigils;

  /**
   * A failed read caches an empty array, so the read is never retried and seal draws no sigils.
   * Two threads may both read the field before either stores it, which only repeats the read.
   */
  private static Object[] glyphs() {
    Object[] cached = runeSigils;
    if (cached != null)
      return cached;
    try {
      final Field field = RunicGrimoireUi.class.getDeclaredField("CACHED_SIGILS");
      field.setAccessible(true);
      cached = (Object[]) field.get(null);
    } catch (final Throwable ignored) {
      cached = new Object[0];
    }
    runeSigils = cached;
    return cached;
  }

  /**
   * Seal textures, drawn 112 pixels square around the seal centre. RUNE_ON is used while the
   * seal's slot holds an item.
   */
  private static final net.minecraft.class_2960 RUNE_OFF =
      new net.minecraft.class_2960("runic_attunement", "textures/gui/classic_rune_dormant.png");
  private static final net.minecraft.class_2960 RUNE_ON =
      new net.minecraft.class_2960("runic_attunement", "textures/gui/classic_rune_active.png");

  /** Draws the rune seal texture with orbiting sigils. */
  private static void seal(
      final net.minecraft.class_332 graphics, final int centerX, final int centerY,
      final boolean active, final int variant, final Object screen) {
    tex(graphics, active ? RUNE_ON : RUNE_OFF, centerX - 56, centerY - 56, 112, 112);
    final Object[] sigils = glyphs();
    if (sigils.length == 0)
      return;
    // Rotation follows the absolute clock. The base angle is seconds times 0.28 rad per second
    // while active, or 0.065 while dormant, and is negated for variant 1 so the two seals turn in
    // opposite directions.
    final double seconds = System.nanoTime() / 1_000_000_000d;
    final double speed = active ? 0.28d : 0.065d;
    final double base = seconds * speed * (variant == 0 ? 1 : -1);
    for (int index = 0; index < 13; index++) {
      // Thirteen sigils are spaced 2π/13 apart on a 56-pixel radius, with variant 1 offset by 0.19
      // rad; the -3 and -4 shift each glyph's drawing position.
      final double angle = Math.PI * 2d * index / 13d + base + variant * 0.19d;
      final int gx = centerX + (int) Math.round(Math.cos(angle) * 56d) - 3;
      final int gy = centerY + (int) Math.round(Math.sin(angle) * 56d) - 4;
      // Sigil choice is a fixed mix of index and variant, wrapped by floorMod: for variant 0,
      // index 2 picks 0 + 22 + 12 = 34 mod sigils.length. Entries that are not text objects are
      // skipped, which leaves a gap in the ring.
      final int sigilIndex = Math.floorMod(variant * 7 + index * 11 + index * index * 3, sigils.length);
      final Object glyph = sigils[sigilIndex];
      if (glyph instanceof net.minecraft.class_2561 enchantText) {
        final int color = active
            ? (index % 3 == 0 ? 0xFFEFC587 : 0xFFBF9BE5)
            : (index % 3 == 0 ? 0xFF77687C : 0xFF625B71);
        graphics.method_27534(font(screen), enchantText, gx, gy, color);
      }
    }
  }

  /**
   * Draws in this order: titles, mode tabs, column headers, the mode's panels, then pulse and
   * switch effects last so they appear on top. Positions are ax/ay minus field_2776/field_2800.
   * Returns false only when inactive; after a failure it still returns true, and the failure is
   * logged once.
   */
  public static boolean foreground(
      final Object screen, final net.minecraft.class_332 graphics) {
    if (!RunicGrimoireUi.active(screen))
      return false;
    try {
      final net.minecraft.class_327 font = font(screen);
      final int scrollX = num(get(screen, "field_2776"));
      final int scrollY = num(get(screen, "field_2800"));
      final int left = ax(screen) - scrollX;
      final int top = ay(screen) - scrollY;
      final boolean transmutation = trans(screen);
      centerBox(graphics, font, "RUNIC ATTUNEMENT TABLE", left + 28, top + 25, 341, 28, 0xFFC9A16F);
      tabButton(graphics, font, "ATTUNEMENT", left + 378, top + 25, 129, 28,
          !transmutation, hover(screen, 378, 25, 129, 28));
      tabButton(graphics, font, "TRANSMUTATION", left + 515, top + 25, 130, 28,
          transmutation, hover(screen, 515, 25, 130, 28));
      centerBox(graphics, font, transmutation ? "SOURCE EQUIPMENT" : "EQUIPMENT",
          left + 34, top + 72, 179, 20, 0xFFC9A16F);
      centerBox(graphics, font, transmutation ? "TRANSMUTATION" : "ATTUNEMENT",
          left + 247, top + 72, 176, 20, 0xFFC9A16F);
      centerBox(graphics, font, transmutation ? "TARGET EQUIPMENT" : "ATTUNEMENT TOME",
          left + 457, top + 72, 181, 20, 0xFFC9A16F);

      if (transmutation)
        drawTransmutation(screen, graphics, font, left, top);
      else
        drawAttunement(screen, graphics, font, left, top);

      centerBox(graphics, font, "INVENTORY", left + 246, top + 253, 177, 15, 0xFFC9A16F);
      drawFX(screen, graphics, left, top);
      drawSwitchFx(screen, graphics, left, top);
      return true;
    } catch (final Throwable exception) {
      error(screen, "foreground", exception);
      return true;
    }
  }

  /**
   * Runs one panel section so that a failure there leaves the other sections drawn. Each section
   * name is logged at most once per screen, and later failures of that section stay silent.
   */
  private static void safely(
      final Object screen, final String section, final Runnable action) {
    try {
      action.run();
    } catch (final Throwable exception) {
      final State state = st(screen);
      if (state.failedSections.add(section)) {
        System.err.println("[Runic Classic Refined] Foreground section '"
            + section + "' failed; other panels retained: " + exception);
        exception.printStackTrace();
      }
    }
  }

  private static void drawAttunement(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    // The classic sync method runs first, in its own section, so a failure there does not stop the
    // three panels after it from drawing.
    safely(screen, "attunement-refresh", () -> call("call", screen, "syncAttunementCostState", new Object[0]));
    safely(screen, "attunement-inscribed", () -> drawAttunementInscribed(screen, graphics, font, left, top));
    safely(screen, "attunement-costs-and-actions", () -> drawAttunementCenter(screen, graphics, font, left, top));
    safely(screen, "attunement-tome", () -> drawAttunementCatalogue(screen, graphics, font, left, top));
  }

  /**
   * Lists the equipment's enchantments six at a time, starting at installedScroll, and highlights
   * the one equal to the current selection. With no item it uses an empty map and shows a
   * placeholder.
   */
  private static void drawAttunementInscribed(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    final Object stack = equipment(screen);
    final Object current = selected(screen);
    final boolean hasItem = !empty(stack);
    centerBox(graphics, font, "INSCRIBED RUNES", left + 35, top + 220, 178, 18, 0xFFC9A16F);
    final Map<?, Integer> map = hasItem ? enchants(stack) : Map.of();
    int index = 0;
    final Object uiState = call("state", screen);
    final int scroll = Math.max(0, num(get(uiState, "installedScroll")));
    if (map.isEmpty()) {
      centerBox(graphics, font, hasItem ? "No enchantments" : "Insert equipment",
          left + 38, top + 247, 168, 20, 0xFF777F89);
    }
    for (final Map.Entry<?, Integer> entry : map.entrySet()) {
      // index is incremented for every entry before the comparison. With scroll 2, the first two
      // entries are skipped and the third gets row 3 - 1 - 2 = 0; the loop stops after six rows.
      if (index++ < scroll)
        continue;
      final int row = index - 1 - scroll;
      if (row >= 6)
        break;
      final int y = top + 244 + row * 17;
      final boolean selected = Objects.equals(current, entry.getKey());
      if (selected)
        fill(graphics, left + 40, y - 1, 165, 15, 0xFF4E3E62);
      text(graphics, font, fitPixels(font, nice(entry.getKey()), 129), left + 43, y + 2, selected ? 0xFFD8DADD : 0xFF8A949E);
      // The level numeral is right-aligned to left + 198 by subtracting its measured width.
      text(graphics, font, roman(num(entry.getValue())), left + 198 - width(font, roman(num(entry.getValue()))),
          y + 2, selected ? 0xFFC49AEE : 0xFFC9A16F);
    }
    // The down marker shows whenever there are more than six entries, whatever the scroll
    // position.
    if (map.size() > 6)
      text(graphics, font, "▾", left + 197, top + 337, 0xFFC49AEE);
  }

  /**
   * ready needs both an equipment stack and a selected enchantment. level comes from the classic
   * level method only when ready and is 0 otherwise.
   */
  private static void drawAttunementCenter(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    final Object stack = equipment(screen);
    final Object current = selected(screen);
    final boolean hasItem = !empty(stack);
    final boolean ready = hasItem && current != null;
    final int level = ready ? num(call("level", screen)) : 0;
    // Example headers: level 2 reads "LEVEL  II  →  III", and level 0 reads "LEVEL  —  →  I".
    centerBox(graphics, font, ready ? "LEVEL  " + (level > 0 ? roman(level) : "—")
        + "  →  " + roman(level + 1) : "LEVEL  —  →  —", left + 249, top + 105, 172, 14,
        ready ? 0xFFC9A16F : 0xFF777F89);
    centerBox(graphics, font, "MATERIAL COSTS", left + 249, top + 121, 172, 13, 0xFFC9A16F);
    safely(screen, "attunement-material-items", () -> drawCosts(screen, graphics, font, left + 262, top + 139, false));
    centerBox(graphics, font, ready ? "XP: " + xp(screen, false) : "XP: —", left + 249, top + 195, 172, 11,
        ready ? 0xFFC9A16F : 0xFF777F89);
    // ATTUNE also needs the classic gate, while UNRAVEL only needs a level above 0. These flags
    // only affect how the buttons are drawn; click forwards both buttons either way.
    final boolean canAttune = ready && allowed(screen, false);
    final boolean canUnravel = ready && level > 0;
    button(graphics, font, "UNRAVEL", left + 248, top + 221, 83, 20,
      canUnravel, hover(screen, 248, 221, 83, 20), 0xFFA482C5);
    button(graphics, font, "ATTUNE", left + 336, top + 221, 83, 20,
      canAttune, hover(screen, 336, 221, 83, 20), 0xFFC9A26D);
  }

  /**
   * Draws four tier filter tabs, then up to 11 rows of the filtered list from scrollOffset, which
   * is clamped here to 0..size - 11.
   */
  private static void drawAttunementCatalogue(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    final Object current = selected(screen);
    for (int i = 0; i < 4; i++) {
      // Tabs are 43 wide and placed every 47 pixels from 453. Tab i is active when tierFilter
      // equals i, so 0 is ALL and 1 to 3 are the numerals; click maps x back using the same
      // 47-pixel pitch.
      final int tabX = left + 453 + i * 47;
      final int tabWidth = 43;
      final int activeTier = num(get(screen, "tierFilter"));
      filterButton(graphics, font, new String[]{"ALL", "I", "II", "III"}[i],
          tabX,
          top + 125, tabWidth, 16, activeTier == i, hover(screen, 453 + i * 47, 125, tabWidth, 16));
    }
    final List<?> list = filtered(screen);
    // Example: 15 entries give maxScroll 4. A stored offset of 9 is drawn as 4, showing entries 4
    // to 14.
    final int maxScroll = Math.max(0, list.size() - 11);
    final int scroll = Math.max(0, Math.min(maxScroll, num(get(screen, "scrollOffset"))));
    for (int row = 0; row < 11 && scroll + row < list.size(); row++) {
      final Object entry = list.get(scroll + row);
      final int y = top + 149 + row * 17;
      final boolean selected = Objects.equals(current, entry);
      final boolean hovered = hover(screen, 455, 149 + row * 17, 177, 17);
      if (selected)
        fill(graphics, left + 455, y, 177, 16, 0xFF4E3E62);
      else if (hovered)
        fill(graphics, left + 455, y, 177, 16, 0xFF444E59);
      text(graphics, font, fitPixels(font, nice(entry), 131), left + 459, y + 4, selected ? 0xFFF1D1A4 : 0xFF8A949E);
      // Info badge, followed by the tier badge.
      badge(graphics, font, "i", left + 594, y + 1, 15, 15, 0xFF92D0D4);
      // tier is looked up twice per row, and tier 3 gets the other label colour.
      badge(graphics, font, roman(tier(screen, entry)), left + 613, y + 1, 19, 15,
          tier(screen, entry) == 3 ? 0xFFE2B878 : 0xFFC2A2EA);
      if (selected)
        fill(graphics, left + 455, y, 2, 16, 0xFFAA8BD8);
    }
    scroll(graphics, left + 636, top + 150, 4, 185, scroll, maxScroll);
  }

  private static void drawTransmutation(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    safely(screen, "transmutation-refresh", () -> call("call", screen, "syncTransmutationState", new Object[0]));
    safely(screen, "transmutation-source-list", () -> drawTransmutationSource(screen, graphics, font, left, top));
    safely(screen, "transmutation-result-preview", () -> drawTransmutationResult(screen, graphics, font, left, top));
    safely(screen, "transmutation-costs-and-actions", () -> drawTransmutationCenter(screen, graphics, font, left, top));
  }

  /**
   * Each id from the classic transferIds method gets a checkbox, filled when the id is in either
   * the transfer set or the curse set, followed by its name, an info badge and a tier badge.
   */
  private static void drawTransmutationSource(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    final Object stack = source(screen);
    target(screen);
    final List<?> ids = transferIds(screen);
    centerBox(graphics, font, "SOURCE ENCHANTMENTS", left + 35, top + 220, 178, 18, 0xFFC9A16F);
    final int scroll = Math.max(0, num(get(call("state", screen), "sourceScroll")));
    final Set<?> selectedT = selectedTransfer(screen);
    final Set<?> selectedC = selectedCurses(screen);
    // Six visible rows start at sourceScroll; row r shows ids[r + scroll] at top + 244 + 17r.
    for (int row = 0; row < 6 && row + scroll < ids.size(); row++) {
      final Object id = ids.get(row + scroll);
      final int y = top + 244 + row * 17;
      final boolean selected = selectedT.contains(id) || selectedC.contains(id);
      fill(graphics, left + 41, y + 1, 11, 11, selected ? 0xFF75589C : 0xFF252A31);
      border(graphics, left + 41, y + 1, 11, 11, selected ? 0xFFC49AEE : 0xFF8A949E);
      if (selected)
        fill(graphics, left + 45, y + 5, 3, 3, 0xFFC9A16F);
      text(graphics, font, fitPixels(font, nice(id), 101), left + 59, y + 3, selected ? 0xFFD8DADD : 0xFF8A949E);
      badge(graphics, font, "i", left + 166, y, 15, 15, 0xFF92D0D4);
      badge(graphics, font, roman(tier(screen, id)), left + 185, y, 18, 15, 0xFFC9A16F);
    }
    if (ids.isEmpty())
      centerBox(graphics, font, empty(stack) ? "Insert source item" : "No enchantments",
          left + 38, top + 248, 165, 20, 0xFF777F89);
    // The scrollbar appears only when there are more than six ids; with 10 ids its maximum is 4.
    if (ids.size() > 6)
      scroll(graphics, left + 206, top + 244, 3, 100, scroll, Math.max(0, ids.size() - 6));
  }

  /**
   * Starts from the target's enchantments and merges in each selected source enchantment that
   * exists on the source, keeping the higher level where both have it. Example: the target has an
   * id at II and the selected source has it at III, so the preview shows III. Ids found only on
   * the source are appended after the target's own in the LinkedHashMap.
   */
  private static void drawTransmutationResult(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    final Object stack = source(screen);
    final Object destination = target(screen);
    final Set<?> transfers = selectedTransfer(screen);
    final Set<?> curses = selectedCurses(screen);
    centerBox(graphics, font, "RESULT PREVIEW", left + 453, top + 220, 185, 18, 0xFFC9A16F);
    final LinkedHashMap<Object, Integer> preview = new LinkedHashMap<>();
    preview.putAll(enchants(destination));
    final Map<?, Integer> sourceEnchants = enchants(stack);
    for (final Object id : transfers)
      if (sourceEnchants.get(id) != null)
        preview.merge(id, sourceEnchants.get(id), Math::max);
    for (final Object id : curses)
      if (sourceEnchants.get(id) != null)
        preview.merge(id, sourceEnchants.get(id), Math::max);
    // Only the first six preview entries are drawn, with no scrolling. When there are none, the
    // placeholder text depends on whether the target slot is empty.
    int index = 0;
    for (final Map.Entry<Object, Integer> entry : preview.entrySet()) {
      if (index >= 6)
        break;
      text(graphics, font, fitPixels(font, nice(entry.getKey()), 135), left + 464, top + 245 + index * 17, 0xFF8A949E);
      text(graphics, font, roman(entry.getValue()), left + 615, top + 245 + index * 17, 0xFFC9A16F);
      index++;
    }
    if (index == 0)
      centerBox(graphics, font, empty(destination) ? "Insert target item" : "No resulting runes",
          left + 453, top + 248, 185, 20, 0xFF777F89);
  }

  /**
   * SELECT ALL and CLEAR are enabled whenever at least one source id exists; TRANSMUTE follows the
   * classic gate for transmutation.
   */
  private static void drawTransmutationCenter(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int left, final int top) {
    final List<?> ids = transferIds(screen);
    centerBox(graphics, font, "TRANSFER COST", left + 249, top + 105, 172, 14, 0xFFC9A16F);
    centerBox(graphics, font, "MATERIALS", left + 249, top + 121, 172, 13, 0xFFC9A16F);
    safely(screen, "transmutation-material-items", () -> drawCosts(screen, graphics, font, left + 262, top + 139, true));
    centerBox(graphics, font, "XP: " + xp(screen, true), left + 249, top + 195, 172, 11, 0xFFC9A16F);
    button(graphics, font, "SELECT ALL", left + 248, top + 216, 83, 15,
      !ids.isEmpty(), hover(screen, 248, 216, 83, 15), 0xFFB58BE2);
    button(graphics, font, "CLEAR", left + 336, top + 216, 83, 15,
      !ids.isEmpty(), hover(screen, 336, 216, 83, 15), 0xFFA9824D);
    button(graphics, font, "TRANSMUTE", left + 248, top + 234, 171, 15,
      allowed(screen, true), hover(screen, 248, 234, 171, 15), 0xFFB58BE2);
  }

  private static Object itemFor(final Object id) {
    // Resolves only identifier keys, through method_17966 on field_41178, and unwraps the
    // Optional. Any other key type or an unknown identifier gives null, and drawCosts then leaves
    // that cell as an empty socket.
    return id instanceof net.minecraft.class_2960 identifier
        ? net.minecraft.class_7923.field_41178.method_17966(identifier).orElse(null) : null;
  }

  private static void badge(
      final net.minecraft.class_332 graphics, final net.minecraft.class_327 font,
      final String label, final int x, final int y, final int width, final int height,
      final int color) {
    // Small framed label used for the info and tier markers; like button, its text sits one pixel
    // low.
    fill(graphics, x, y, width, height, 0xFF151B24);
    border(graphics, x, y, width, height, 0xFF6E7787);
    centerBox(graphics, font, label, x, y + 1, width, height, color);
  }

  /**
   * Gets the tier through the classic handler's getDefinition and the definition's public
   * tabletTier method, clamped to 1..3. Any Exception gives 1, and so does a null definition,
   * because invokeMember then returns null and num turns that into 0.
   */
  private static int tier(final Object screen, final Object id) {
    try {
      final Object handler = call("handler", screen);
      final Object definition = call("call", handler, "getDefinition", new Object[]{id});
      return Math.max(1, Math.min(3, num(invokeMember(definition, "tabletTier"))));
    } catch (final Exception ignored) {
      return 1;
    }
  }

  /**
   * Material grid shared by both modes and fed by costs(). Nothing draws while the description
   * popup is open. An empty quote shows a reason and may log one diagnostic; otherwise up to eight
   * entries appear in four columns 37 pixels apart and rows 29 pixels apart, starting at
   * costScroll.
   */
  private static void drawCosts(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int x, final int y,
      final boolean transmutation) {
    if (infoPopupOpen(screen))
      return;
    final List<?> costs = costs(screen, transmutation);
    if (costs.isEmpty()) {
      final boolean transferQueued = transmutation
          && (!selectedTransfer(screen).isEmpty() || !selectedCurses(screen).isEmpty());
      final boolean hasItem = !empty(transmutation ? source(screen) : equipment(screen));
      // Message choice: transmutation with nothing selected asks for a selection; attunement
      // without an item or without a selected enchantment asks for an enchantment; any other empty
      // quote reads as needing no materials.
      final String emptyMessage = transmutation && !transferQueued
          ? "Select enchantments to transfer"
          : (!transmutation && (!hasItem || selected(screen) == null)
              ? "Select an enchantment" : "No material cost required");
      centerBox(graphics, font, emptyMessage, x - 14, y + 12, 176, 18, 0xFF777F89);
      // Logs once per screen when transfers are selected, XP is positive and the quote is still
      // empty. The key goes into failedSections before the attempt, so a diagnostic that fails is
      // not retried either.
      if (transferQueued && xp(screen, true) > 0
          && st(screen).failedSections.add("empty-selected-transfer-quote")) {
        try {
          final Object handler = call("handler", screen);
          final Object serverCosts = call("call", handler, "getTransmutationCosts", new Object[0]);
          final Object unitMaterials = call("call", serverCosts, "unitMaterials", new Object[0]);
          System.err.println("[Runic Classic Refined] Server-synced transfer quote is empty for "
              + selectedTransfer(screen).size() + " selected runes; unitMaterials="
              + unitMaterials + ". No material costs will be fabricated.");
        } catch (final Throwable exception) {
          System.err.println("[Runic Classic Refined] Transfer quote diagnostics: " + exception);
        }
      }
      // The attunement diagnostic key includes the selected enchantment and its current level, so
      // each new enchantment or level can log once more.
      if (!transmutation && hasItem && selected(screen) != null && xp(screen, false) > 0
          && st(screen).failedSections.add("empty-attunement-quote-" + selected(screen)
              + "-" + num(enchants(equipment(screen)).get(selected(screen))))) {
        try {
          final Object handler = call("handler", screen);
          final Object dataClient = call("call", handler, "data", new Object[0]);
          final Object serverCosts = call("call", dataClient, "universalCosts", new Object[0]);
          System.err.println("[Runic Classic Refined] Attunement quote empty for "
              + selected(screen) + "; synced universalCosts=" + serverCosts
              + ". No material costs will be fabricated.");
        } catch (final Throwable exception) {
          System.err.println("[Runic Classic Refined] Attunement quote diagnostics: " + exception);
        }
      }
      return;
    }
    final Object uiState = call("state", screen);
    final int visible = 8;
    final int maximum = Math.max(0, costs.size() - visible);
    // Scrolling moves one entry at a time, so the grid shifts by a single cell rather than by a
    // row of four.
    final int scroll = Math.max(0, Math.min(maximum, num(get(uiState, "costScroll"))));
    for (int i = 0; i < visible && i + scroll < costs.size(); i++) {
      final Object cost = costs.get(i + scroll);
      final Object item = itemFor(invokeMember(cost, "itemId"));
      // A partly filled row of the four-column grid is centred.
      final int cx = x + (i % 4) * 37 + costRowInset(costs, scroll, i);
      final int cy = y + 3 + (i / 4) * 29;
      fill(graphics, cx - 1, cy - 1, 18, 18, 0xFF414852);
      fill(graphics, cx, cy, 16, 16, 0xFF252C34);
      if (item instanceof net.minecraft.class_1792 consumableItem) {
        try {
          graphics.method_51427(new net.minecraft.class_1799(consumableItem), cx, cy);
        } catch (final Throwable exception) {
          // Icon rendering failures log once under "material-icon"; the cell stays an empty socket
          // that still shows its count.
          if (st(screen).failedSections.add("material-icon")) {
            System.err.println("[Runic Classic Refined] Could not render a material item icon: " + exception);
            exception.printStackTrace();
          }
        }
      }
      // The count comes from the cost's public count method, and a missing method shows ×0. The
      // text is fitted into 22 pixels to the right of the socket.
      final String amount = "×" + num(invokeMember(cost, "count"));
      text(graphics, font, fitPixels(font, amount, 22), cx + 17, cy + 4, 0xFFD8DADD);
    }
    if (costs.size() > visible)
      scroll(graphics, x + 153, y + 1, 3, 49, scroll, maximum);
  }

  /**
   * Only finds public no-argument methods (getMethod). A null target's NullPointerException is
   * caught like any other failure and gives null.
   */
  private static Object invokeMember(final Object target, final String name) {
    try {
      return target.getClass().getMethod(name).invoke(target);
    } catch (final Exception ignored) {
      return null;
    }
  }

  /**
   * Numerals go up to X only; 0 or below shows an em dash, and 11 and above fall back to decimal
   * digits.
   */
  private static String roman(final int value) {
    if (value <= 0)
      return "—";
    if (value > 10)
      return String.valueOf(value);
    String[] values = {
        "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    return values[value];
  }

  /**
   * Thumb height is height/(maximum+1), but at least 14, and its offset spreads scroll over the
   * free track. Example: height 185 and maximum 4 give a 37-pixel thumb, and scroll 2 places it
   * (185 - 37 - 2) × 2 / 4 = 73 pixels down. With maximum 0 the thumb fills the whole inner track
   * in the dimmer colour.
   */
  private static void scroll(
      final net.minecraft.class_332 graphics, final int x, final int y,
      final int width, final int height, final int scroll, final int maximum) {
    fill(graphics, x, y, width, height, 0xFF13181E);
    fill(graphics, x + 1, y + 1, width - 2, height - 2, 0xFF343B45);
    final int thumbHeight = maximum == 0 ? height - 2 : Math.max(14, height / (maximum + 1));
    final int thumbY = maximum == 0 ? 0 : (height - thumbHeight - 2) * scroll / maximum;
    fill(graphics, x + 1, y + 1 + thumbY, width - 2, thumbHeight, maximum == 0 ? 0xFF5D646E : 0xFFA388C2);
  }

  /**
   * Draws nothing when progress is outside 0 ≤ p < 1, which lets drawFX stage several rings on one
   * timeline by shifting and scaling progress. The radius grows from 14 to 58 pixels. Twenty
   * particles spaced 0.314 rad apart make one full turn, each is pushed out by particle % 4
   * pixels, and the ring turns 5.7 rad over its life in the direction given by its sign.
   */
  private static void emitRing(
      final net.minecraft.class_332 graphics, final int centerX, final int centerY,
      final float progress, final int direction, final int color) {
    if (progress < 0f || progress >= 1f)
      return;
    final double radius = 14f + 44f * progress;
    for (int particle = 0; particle < 20; particle++) {
      final double angle = particle * 0.31415926535d + progress * 5.7d * direction;
      final int x = centerX + (int) Math.round(Math.cos(angle) * (radius + particle % 4));
      final int y = centerY + (int) Math.round(Math.sin(angle) * (radius + particle % 4));
      fill(graphics, x, y, 2, 2, particle % 5 == 0 ? 0xFFF0D9AB : color);
    }
  }

  /**
   * Turns classic pulse events into timed effects. A new nonzero pulseStart is queued once, the
   * queue keeps at most 32 entries, entries older than 1.35 s are dropped from the front, and each
   * remaining pulse draws according to its kind. Pulses whose start lies in the future are skipped
   * for now.
   */
  private static void drawFX(
      final Object screen, final net.minecraft.class_332 graphics,
      final int originX, final int originY) {
    final Object uiState = call("state", screen);
    final State state = st(screen);
    final long pulseStart = lng(get(uiState, "pulseStart"));
    final long now = System.nanoTime();
    if (pulseStart > 0L && pulseStart != state.lastPulseStart) {
      state.lastPulseStart = pulseStart;
      state.pulses.addLast(new Pulse(pulseStart, String.valueOf(get(uiState, "pulseKind"))));
      while (state.pulses.size() > 32)
        state.pulses.removeFirst();
    }
    // Pruning stops at the first pulse that is not yet expired, so an older entry behind it stays
    // until the entries ahead of it are removed.
    while (!state.pulses.isEmpty()
        && now - state.pulses.peekFirst().start > 1_350_000_000L) {
      state.pulses.removeFirst();
    }
    for (final Pulse pulse : state.pulses) {
      if (pulse.start > now)
        continue;
      final float progress = Math.max(0f, Math.min(1f,
          (now - pulse.start) / 1_350_000_000f));
      final String kind = pulse.kind.toLowerCase(Locale.ROOT);
      final int accent = kind.contains("unravel") ? 0xFFDDBE85 : 0xFFB68CE2;
      final int x1 = originX + 124;
      final int x2 = originX + 547;
      final int y = originY + 153;
      // Transmutation timeline over the 1.35 s: the first seal's ring covers progress 0 to 0.33,
      // the particle trail starts at 0.18, and the second seal's ring covers 0.64 to 1. At
      // progress 0.5 only the trail draws: swap is (0.5 - 0.18)/0.58 ≈ 0.55, while the first
      // ring's input 1.52 and the second's negative input are both rejected by emitRing.
      if (kind.contains("trans")) {
        // Forward “swap” particles to result slot, followed by result blooming.
        emitRing(graphics, x1, y, progress / 0.33f, 1, accent);
        final float swap = (progress - 0.18f) / 0.58f;
        if (swap >= 0f && swap <= 1.14f) {
          // Each of the 20 particles trails the one before it by 0.017, and swap may run to 1.14
          // so the trailing particles keep moving after the head arrives; a particle whose own
          // position falls outside 0..1 is skipped. Particles travel the 423 pixels between the
          // seal centres (547 - 124) on a small sine wave.
          for (int particle = 0; particle < 20; particle++) {
            final float p = swap - particle * 0.017f;
            if (p < 0f || p > 1f)
              continue;
            int px = x1 + (int) (423f * p);
            int py = y + (int) (7d * Math.sin(p * 11.5d + particle * 0.48d));
            fill(graphics, px, py, 2, 2, particle % 4 == 0 ? 0xFFF5D7A4 : accent);
          }
        }
        emitRing(graphics, x2, y, (progress - 0.64f) / 0.36f, -1, 0xFFE0B8F0);
      } else {
        // Any other kind draws a single ring at the first seal, turning the other way when the
        // kind contains "unravel", which also selects the other accent colour.
        emitRing(graphics, x1, y, progress,
            kind.contains("unravel") ? -1 : 1, accent);
      }
    }
  }

  /**
   * The popup counts as open while infoEnchant is non-null and not an empty string; click closes
   * it by setting that field to "".
   */
  private static boolean infoPopupOpen(final Object screen) {
    final Object ui = call("state", screen);
    final Object enchant = get(ui, "infoEnchant");
    return enchant != null && !String.valueOf(enchant).isEmpty();
  }

  /**
   * Draws only when active with the popup open. The drawing sits between method_22903 and a
   * method_22909 in finally, so that pair stays balanced even if drawing throws, and is offset by
   * 600 on the third argument of method_22904.
   */
  public static void renderLateInfo(
      final Object screen, final net.minecraft.class_332 graphics) {
    if (!RunicGrimoireUi.active(screen) || !infoPopupOpen(screen))
      return;
    graphics.method_51452();
    final net.minecraft.class_4587 matrices = graphics.method_51448();
    matrices.method_22903();
    try {
      matrices.method_22904(0.0d, 0.0d, 600.0d);
      final int left = ax(screen);
      final int top = ay(screen);
      drawInfoPopup(screen, graphics, font(screen), left, top);
      graphics.method_51452();
    } finally {
      matrices.method_22909();
    }
  }

  /**
   * Centres a 394 by 167 box in the 672 by 390 panel, which gives px = 139 and py = 111, with a
   * shadow offset by 3 pixels. A missing title prints as "null"; a missing or blank description is
   * replaced with a default sentence.
   */
  private static void drawInfoPopup(
      final Object screen, final net.minecraft.class_332 graphics,
      final net.minecraft.class_327 font, final int originX, final int originY) {
    final Object ui = call("state", screen);
    final String enchant = String.valueOf(get(ui, "infoEnchant"));
    if (enchant == null || enchant.equals("null") || enchant.isEmpty())
      return;
    final String title = String.valueOf(get(ui, "infoTitle"));
    String description = String.valueOf(get(ui, "infoDescription"));
    if (description.equals("null") || description.isBlank())
      description = "No description is available for this enchantment.";
    final int w = 394;
    final int h = 167;
    final int px = (672 - w) / 2;
    final int py = (390 - h) / 2;
    final int x = originX + px;
    final int y = originY + py;
    fill(graphics, x + 3, y + 3, w, h, 0xBB000000);
    fill(graphics, x, y, w, h, 0xFF131920);
    border(graphics, x, y, w, h, 0xFF9C845A);
    fill(graphics, x + 4, y + 4, w - 8, 23, 0xFF252A33);
    border(graphics, x + 4, y + 4, w - 8, 23, 0xFF685C6D);
    text(graphics, font, fitPixels(font, title, w - 58), x + 13, y + 12, 0xFFC9A16F);
    // The close button's hover uses panel-local px/py because hover adds ax/ay itself.
    button(graphics, font, "X", x + w - 26, y + 8, 18, 15,
      true, hover(screen, px + w - 26, py + 8, 18, 15), 0xFFA98F67);
    int line = 0;
    int yy = y + 41;
    StringBuilder sb = new StringBuilder();
    // Greedy word wrap at w - 30 = 364 pixels. Newlines become spaces, a word that would overflow
    // the current line flushes that line first, and a single word wider than the limit is
    // truncated. Lines are 15 pixels apart, starting at y + 41.
    for (final String raw : description.replace('\n', ' ').split(" +")) {
      if (raw.isBlank())
        continue;
      final String next = sb.length() == 0 ? raw : sb + " " + raw;
      if (width(font, next) > w - 30 && sb.length() > 0) {
        text(graphics, font, sb.toString(), x + 14, yy, 0xFFD8DADD);
        sb = new StringBuilder();
        yy += 15;
        line++;
      }
      // A single word wider than the popup is truncated.
      String token = raw;
      if (width(font, token) > w - 30)
        token = fitPixels(font, token, w - 30);
      if (sb.length() > 0)
        sb.append(' ');
      sb.append(token);
      if (line >= 7)
        break;
    }
    if (line < 8 && sb.length() > 0)
      text(graphics, font, sb.toString(), x + 14, yy, 0xFFD8DADD);
  }

  /**
   * Takes coordinates relative to the classic origin x/y, not ax/ay, and passes absolute screen
   * coordinates to classicLegacyClick, returning its int unchanged.
   */
  private static int oldClick(
      final Object screen, final double localX, final double localY, final int button) {
    return call("classicLegacyClick", screen,
        x(screen) + localX, y(screen) + localY, button);
  }

  /**
   * Returns -1000 when inactive or outside the 672 by 390 panel; -10 over the inventory grid, the
   * seal slots and the attunement search field; -20 when the click is handled or consumed here;
   * and otherwise whatever classicLegacyClick returns. An open popup takes the first click
   * anywhere in the panel to close it. Buttons other than the left one reach only the -10 zones
   * and otherwise get -20.
   */
  public static int click(
      final Object screen, final double mouseX, final double mouseY, final int button) {
    if (!RunicGrimoireUi.active(screen))
      return -1000;
    final int left = ax(screen);
    final int top = ay(screen);
    final double mx = mouseX - left;
    final double my = mouseY - top;
    if (!inside(mx, my, 0, 0, 672, 390))
      return -1000;
    final Object ui = call("state", screen);
    final Object enchant = get(ui, "infoEnchant");
    if (enchant != null && !String.valueOf(enchant).isEmpty()) {
      set(ui, "infoEnchant", "");
      return -20;
    }
    if (inside(mx, my, 254, 269, 164, 86))
      return -10;
    if (inside(mx, my, 115, 144, 18, 18) || (trans(screen) && inside(mx, my, 538, 144, 18, 18)))
      return -10;
    if (!trans(screen) && inside(mx, my, 457, 99, 179, 22))
      return -10;
    if (button != 0)
      return -20;
    try {
      // Tab clicks are forwarded to the classic handler at its own tab coordinates.
      if (inside(mx, my, 378, 25, 129, 28)) {
        // Clicking the tab of the mode already shown only consumes the click. The other tab is
        // forwarded at the classic positions (360, 15) or (500, 15), and the switch sparkle then
        // starts.
        if (!trans(screen))
          return -20;
        final int result = oldClick(screen, 360, 15, button);
        switchFx(screen);
        return result;
      }
      if (inside(mx, my, 515, 25, 130, 28)) {
        if (trans(screen))
          return -20;
        final int result = oldClick(screen, 500, 15, button);
        switchFx(screen);
        return result;
      }

      if (trans(screen)) {
        final List<?> ids = transferIds(screen);
        final Object uiState = call("state", screen);
        // SELECT ALL, CLEAR and TRANSMUTE forward to the classic coordinates (260, 80), (340, 80)
        // and (280, 225), relative to x/y.
        if (inside(mx, my, 248, 216, 83, 15))
          return oldClick(screen, 260, 80, button);
        if (inside(mx, my, 336, 216, 83, 15))
          return oldClick(screen, 340, 80, button);
        if (inside(mx, my, 248, 234, 171, 15))
          return oldClick(screen, 280, 225, button);
        if (inside(mx, my, 40, 243, 160, 104)) {
          // The row uses the same 17-pixel pitch as drawing, and sourceScroll maps rows to ids.
          // The info column from 166 to 182 opens the popup; anywhere else in the row becomes a
          // classic click at (25, 244 + 15 × row + 3).
          final int row = (int) ((my - 244) / 17);
          final int index = num(get(uiState, "sourceScroll")) + row;
          if (row >= 0 && index < ids.size()) {
            final Object id = ids.get(index);
            if (mx >= 166 && mx < 182) {
              call("openInfo", screen, id);
              return -20;
            }
            selectedTransfer(screen);
            selectedCurses(screen);
            return oldClick(screen, 25, 244 + row * 15 + 3, button);
          }
        }
        // A click on the source scrollbar jumps proportionally: with 10 ids the maximum is 4, and
        // a click 50 pixels down the 100-pixel track sets sourceScroll to 2.
        if (inside(mx, my, 204, 244, 6, 100)) {
          final int max = Math.max(0, ids.size() - 6);
          final int next = Math.min(max, Math.max(0, (int) ((my - 244) * max / 100.0)));
          set(uiState, "sourceScroll", next);
          return -20;
        }
        return -20;
      }

      // UNRAVEL and ATTUNE forward to (60, 329) and (152, 329) regardless of their drawn enabled
      // state.
      if (inside(mx, my, 248, 221, 83, 20))
        return oldClick(screen, 60, 312 + 17, button);
      if (inside(mx, my, 336, 221, 83, 20))
        return oldClick(screen, 152, 312 + 17, button);
      if (inside(mx, my, 453, 125, 187, 16)) {
        // The tab comes from the 47-pixel pitch, capped at 3: x 540 gives (540 - 453)/47 = 1, the
        // "I" tab. Choosing a tab resets scrollOffset and then calls the classic
        // keepSelectionValid.
        final int tier = Math.min(3, (int) ((mx - 453) / 47.0));
        set(screen, "tierFilter", tier);
        set(screen, "scrollOffset", 0);
        call("call", screen, "keepSelectionValid", new Object[0]);
        return -20;
      }
      final List<?> list = filtered(screen);
      final int maximum = Math.max(0, list.size() - 11);
      final int scroll = Math.max(0, Math.min(maximum, num(get(screen, "scrollOffset"))));
      // The new offset is proportional to the click's depth in the 185-pixel track: with maximum
      // 4, a click 92 pixels down gives (int)(92 × 4 / 185) = 1.
      if (inside(mx, my, 636, 150, 6, 185)) {
        final int next = maximum == 0 ? 0
            : Math.min(maximum, Math.max(0, (int) ((my - 150) * maximum / 185.0)));
        set(screen, "scrollOffset", next);
        return -20;
      }
      // A row click selects the entry by writing selectedEnchantment directly, then resets
      // costScroll so the new quote starts at its first material; the info badge column opens the
      // popup instead. Clicks below the last entry are consumed without effect.
      if (inside(mx, my, 454, 148, 182, 187)) {
        final int row = (int) ((my - 149) / 17);
        final int index = scroll + row;
        if (index >= 0 && index < list.size()) {
          final Object entry = list.get(index);
          // The info badge opens the description popup.
          if (mx >= 594 && mx < 611) {
            call("openInfo", screen, entry);
            return -20;
          }
          set(screen, "selectedEnchantment", entry);
          set(call("state", screen), "costScroll", 0);
        }
        return -20;
      }

      // The row plus installedScroll gives a position, and the loop walks the key set in the map's
      // iteration order to reach it; a position past the end selects nothing.
      if (inside(mx, my, 40, 244, 166, 103)) {
        final Map<?, Integer> map = enchants(equipment(screen));
        final int scrollState = num(get(call("state", screen), "installedScroll"));
        final int index = (int) ((my - 244) / 17) + scrollState;
        int cursor = 0;
        for (final Object key : map.keySet()) {
          if (cursor++ == index) {
            set(screen, "selectedEnchantment", key);
            break;
          }
        }
        return -20;
      }
      return -20;
    } catch (final Throwable exception) {
      error(screen, "click", exception);
      return -20;
    }
  }

  /**
   * Returns whether the wheel event was used. A zero amount only reports whether the pointer is
   * over the panel. A negative amount scrolls down one step and a positive one scrolls up; each
   * region clamps its offset to 0..(size - visible rows), checked in the order written.
   */
  public static boolean mouseScroll(
      final Object screen, final double mouseX, final double mouseY, final double amount) {
    if (!RunicGrimoireUi.active(screen))
      return false;
    final int left = ax(screen);
    final int top = ay(screen);
    final double mx = mouseX - left;
    final double my = mouseY - top;
    if (amount == 0.0)
      return inside(mx, my, 0, 0, 672, 390);
    final int direction = amount < 0 ? 1 : -1;
    if (trans(screen) && inside(mx, my, 35, 230, 188, 128)) {
      final Object ui = call("state", screen);
      final int maximum = Math.max(0, transferIds(screen).size() - 6);
      set(ui, "sourceScroll",
          Math.min(maximum, Math.max(0, num(get(ui, "sourceScroll")) + direction)));
      return true;
    }
    if (!trans(screen) && inside(mx, my, 35, 230, 188, 128)) {
      final Object ui = call("state", screen);
      final int maximum = Math.max(0, enchants(equipment(screen)).size() - 6);
      set(ui, "installedScroll",
          Math.min(maximum, Math.max(0, num(get(ui, "installedScroll")) + direction)));
      return true;
    }
    if (inside(mx, my, 249, 135, 178, 62)) {
      final Object ui = call("state", screen);
      // The maximum comes from recomputing the current quote through costs, with eight entries
      // visible.
      final int maximum = Math.max(0, costs(screen, trans(screen)).size() - 8);
      set(ui, "costScroll",
          Math.min(maximum, Math.max(0, num(get(ui, "costScroll")) + direction)));
      return true;
    }
    if (!trans(screen) && inside(mx, my, 450, 142, 198, 210)) {
      // The catalogue moves two rows per notch, for example from 3 to 5 on a downward scroll,
      // within the clamp.
      final int maximum = Math.max(0, filtered(screen).size() - 11);
      set(screen, "scrollOffset",
          Math.min(maximum, Math.max(0, num(get(screen, "scrollOffset")) + direction * 2)));
      return true;
    }
    // Scrolls anywhere else over the panel are consumed.
    return inside(mx, my, 0, 0, 672, 390);
  }

  public static boolean insideScreen(
      final Object screen, final double mouseX, final double mouseY) {
    // Uses the same 672 by 390 bounds as click, measured from ax/ay, and is false whenever the
    // skin is inactive.
    return RunicGrimoireUi.active(screen)
        && inside(mouseX, mouseY, ax(screen), ay(screen), 672, 390);
  }

  /**
   * Horizontal inset that centres a partly filled row of the four-column cost grid; full rows get
   * 0. Example: six costs at scroll 0; for i = 4, on the second row, remaining = 6 - 0 - 4 = 2, so
   * two columns are visible and the inset is (4 - 2) × 37 / 2 = 37.
   */
  private static int costRowInset(
      final List<?> costs, final int scroll, final int row) {
    final int remaining = Math.max(0, costs.size() - scroll - (row / 4) * 4);
    final int visibleColumns = Math.min(4, remaining);
    return (4 - visibleColumns) * 37 / 2;
  }

  private RunicRefinedClassicUi() {
  }

  /**
   * background picks between the two background textures by mode and draws either one at 672 by
   * 390.
   */
  private static final net.minecraft.class_2960 BG =
      new net.minecraft.class_2960("runic_attunement", "textures/gui/classic_refined_bg.png");
  private static final net.minecraft.class_2960 BG_TRANS =
      new net.minecraft.class_2960(
          "runic_attunement", "textures/gui/classic_refined_transmutation_bg.png");
  private static final int WHITE = 0xFFD8DADD;
  private static final int GOLD = 0xFFC9A16F;
  private static final int GRAY = 0xFF8A949E;
  private static final int VIOLET = 0xFFC49AEE;
  private static final int MUTED = 0xFF777F89;
  private static final int RED = 0xFFD38D86;
  private static final int GREEN = 0xFF89C59F;
  private static final int INK = 0xFF12171C;
  private static final int HOVER = 0xFF444E59;
  private static final int DIM = 0xFF252B31;
  private static final int SELECT = 0xFF4E3E62;
  private static final int ART_X = -16;
  private static final int ART_Y = -12;
  private static final int RUNE_Y = 153;
  private static final int LEFT_CX = 124;
  private static final int RIGHT_CX = 547;
  private static final int INV_X = 255;
  private static final int INV_Y = 270;
  private static final int BOOK_X = 451;
  private static final int BOOK_Y = 149;
  private static final int ROW_H = 17;
  private static final int ROWS = 11;
}
