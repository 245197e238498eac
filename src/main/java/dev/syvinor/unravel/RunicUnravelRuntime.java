/*
 * Performs the server side of an unravel action: it removes one enchantment from the equipment
 * held by an open runic handler and refunds a configured percentage of the materials and
 * experience spent on every tier up to its current level. Most game and mod types are reached
 * through the reflective helpers accessField, invoke and mc, so call sites name classes and
 * members as strings. handleMpAction finds a handler for the player and hands off to handleButton.
 * handleButton runs a chain of refusal checks, prices the action with quote, then edits the stack
 * and pays out through refundItem. Configuration is re-read on each press, and ensureConfig
 * rewrites the file's unravel section into percent form.
 */
package dev.syvinor.unravel;

import dev.syvinor.effect.RunicEffects;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_3222;

/** Configured Unravel refund math and safe server-side mutation. */
public final class RunicUnravelRuntime {
  /**
   * Ids from BUTTON_BASE to BUTTON_BASE + 999 are unravel buttons; the offset indexes the
   * handler's attuned enchantment list, so id 6003 selects the fourth entry.
   */
  public static final int BUTTON_BASE = 6000;

  /**
   * Key of the tag compound whose per-enchantment entries clearOldLedger removes.
   */
  private static final String LEGACY_LEDGER = "runic_attunement_investment_v1";
  /**
   * Captures the body of the first "unravel" object; [^}]* stops at the first closing brace, so
   * the capture covers the whole section only when it holds no nested objects.
   */
  private static final Pattern UNRAVEL = Pattern.compile("\"unravel\"\\s*:\\s*\\{([^}]*)\\}", Pattern.DOTALL);
  /**
   * Appended by ensureConfig when the file has no unravel section; the indentation assumes it sits
   * directly inside the root object.
   */
  private static final String DEFAULT_SECTION = "  \"unravel\": {\n    \"enabled\": true,\n"
      + "    \"material_refund_percent\": 50,\n    \"xp_refund_percent\": 50\n  }\n";
  /**
   * Levels outside 1..256 are refused by canUnravel, quote and handleButton, which also bounds
   * their per-tier loops.
   */
  private static final int MAX_ENCHANTMENT_LEVEL = 256;
  /**
   * quote refuses once one item id sums past this count, or once more than MAX_MATERIAL_TYPES
   * distinct ids appear, keeping refundItem's work bounded.
   */
  private static final int MAX_MATERIALS_PER_ID = 65_536;
  private static final int MAX_MATERIAL_TYPES = 128;

  /**
   * Set by warn so only the first configuration failure is printed; unlike REPORTED_DENIALS it is
   * a plain unsynchronized flag.
   */
  private static boolean warned;
  /**
   * Each distinct denial reason prints once per process; the synchronized wrapper keeps concurrent
   * add calls consistent.
   */
  private static final Set<String> REPORTED_DENIALS =
      Collections.synchronizedSet(new HashSet<>());

  private RunicUnravelRuntime() {}

  /**
   * Walks from the target's class, or from the target itself when it is a Class, up through
   * superclasses until a field of that name is found. A Class target reads a static field. Any
   * failure yields null, as does an absent field, so callers cannot tell that apart from a field
   * holding null.
   */
  public static Object accessField(Object target, String fieldName) {
    if (target == null) return null;
    try {
      Class<?> owner = target instanceof Class<?> type ? type : target.getClass();
      while (owner != null) {
        try {
          Field field = owner.getDeclaredField(fieldName);
          field.setAccessible(true);
          return field.get(target instanceof Class<?> ? null : target);
        } catch (NoSuchFieldException ignored) {
          owner = owner.getSuperclass();
        }
      }
    } catch (Throwable ignored) {}
    return null;
  }

  /**
   * Null fits only reference parameters, and a primitive parameter accepts only its own wrapper,
   * so an Integer never matches a long parameter and char parameters never match at all.
   */
  private static boolean fits(Class<?> type, Object value) {
    if (value == null) return !type.isPrimitive();
    if (type.isPrimitive()) {
      if (type == int.class) return value instanceof Integer;
      if (type == boolean.class) return value instanceof Boolean;
      if (type == double.class) return value instanceof Double;
      if (type == long.class) return value instanceof Long;
      if (type == float.class) return value instanceof Float;
      if (type == short.class) return value instanceof Short;
      if (type == byte.class) return value instanceof Byte;
      return false;
    }
    return type.isAssignableFrom(value.getClass());
  }

  /**
   * Calls the first method with this name and arity whose parameters all accept the arguments per
   * fits. Declared methods are searched from the most-derived class upward first, so private and
   * protected members are reachable. The second pass then tries public methods. A Class target
   * means a static call. A failure thrown by the target becomes the cause of an
   * IllegalStateException, and finding no match also throws.
   */
  public static Object invoke(Object target, String methodName, Object... args) {
    if (target == null) throw new IllegalArgumentException("Null receiver for " + methodName);
    Class<?> owner = target instanceof Class<?> type ? type : target.getClass();
    // Within one class the order follows getDeclaredMethods, which is unspecified, so when two
    // overloads both fit either may be chosen.
    for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
      for (Method method : type.getDeclaredMethods()) {
        if (!method.getName().equals(methodName)
            || method.getParameterCount() != args.length) continue;
        Class<?>[] parameters = method.getParameterTypes();
        boolean compatible = true;
        for (int i = 0; i < args.length; i++) {
          if (!fits(parameters[i], args[i])) {
            compatible = false;
            break;
          }
        }
        if (!compatible) continue;
        try {
          method.setAccessible(true);
          return method.invoke(target instanceof Class<?> ? null : target, args);
        } catch (InvocationTargetException e) {
          throw new IllegalStateException("Invoking " + methodName, e.getCause());
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Invoking " + methodName, e);
        }
      }
    }
    // Reaches public methods declared only on interfaces, such as default methods, which the
    // superclass walk never visits.
    for (Method method : owner.getMethods()) {
      if (!method.getName().equals(methodName)
          || method.getParameterCount() != args.length) continue;
      Class<?>[] parameters = method.getParameterTypes();
      boolean compatible = true;
      for (int i = 0; i < args.length; i++) {
        if (!fits(parameters[i], args[i])) {
          compatible = false;
          break;
        }
      }
      if (!compatible) continue;
      try {
        return method.invoke(target instanceof Class<?> ? null : target, args);
      } catch (InvocationTargetException e) {
        throw new IllegalStateException("Invoking interface " + methodName, e.getCause());
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Invoking interface " + methodName, e);
      }
    }
    throw new IllegalStateException("Missing " + owner.getName() + "." + methodName + "/" + args.length);
  }

  private static Class<?> mc(String simpleName) throws ClassNotFoundException {
    return Class.forName("net.minecraft." + simpleName);
  }

  /**
   * Null and non-Number values read as 0; a Long is truncated by intValue.
   */
  private static int number(Object value) {
    return value instanceof Number n ? n.intValue() : 0;
  }

  private static void warn(String what, Throwable t) {
    if (!warned) {
      warned = true;
      System.err.println("[Runic Unravel] " + what + " failed safely: " + t);
    }
  }

  /**
   * Matches only plain decimals with an optional minus and fraction, so quoted numbers, exponents
   * or a leading plus fall back. Pattern.quote makes regex characters in the key match literally.
   */
  private static double configNumber(String json, String key, double fallback) {
    Matcher matcher = Pattern.compile(
        "\"" + Pattern.quote(key) + "\"\\s*:\\s*(-?[0-9]+(?:\\.[0-9]+)?)"
    ).matcher(json);
    if (!matcher.find()) return fallback;
    try {
      return Double.parseDouble(matcher.group(1));
    } catch (NumberFormatException ignored) {
      return fallback;
    }
  }

  /**
   * Prefers the percent key, then the multiplier key times 100, with a missing multiplier
   * defaulting to 0.5, i.e. 50. The result is clamped to 0..100 and rounded: a multiplier of 0.333
   * gives 33.3 and then 33, and a percent of 150 gives 100.
   */
  private static int percent(String json, String key, String legacyKey) {
    double value = configNumber(json, key, Double.NaN);
    if (!Double.isFinite(value)) value = 100.0 * configNumber(json, legacyKey, 0.5);
    // An overlong digit string parses to infinity, which this falls back from.
    if (!Double.isFinite(value)) value = 50.0;
    return (int) Math.round(Math.max(0.0, Math.min(100.0, value)));
  }

  private static Config parseConfigSection(String section) {
    Config parsed = new Config();
    parsed.materials = percent(
        section,
        "material_refund_percent",
        "material_refund_multiplier"
    );
    parsed.xp = percent(
        section,
        "xp_refund_percent",
        "xp_refund_multiplier"
    );
    // Matched case-insensitively, so "TRUE" enables too; without the key the default true stays.
    Matcher enabled = Pattern.compile("\"enabled\"\\s*:\\s*(true|false)", Pattern.CASE_INSENSITIVE).matcher(section);
    if (enabled.find()) parsed.enabled = Boolean.parseBoolean(enabled.group(1));
    return parsed;
  }

  /**
   * A missing file, an absent section or any error leaves the defaults of enabled at 50% and 50%,
   * and only the first error is reported.
   */
  private static Config config() {
    Config parsed = new Config();
    try {
      Path path = (Path) invoke(Class.forName("dev.syvinor.config.RunicConfig"), "path");
      if (Files.isRegularFile(path)) {
        Matcher section = UNRAVEL.matcher(Files.readString(path, StandardCharsets.UTF_8));
        if (section.find()) parsed = parseConfigSection(section.group(1));
      }
    } catch (Throwable t) {
      warn("reading configuration", t);
    }
    return parsed;
  }

  /**
   * Returns without writing when the file is absent or the section already has both percent keys.
   * Otherwise it rewrites the first section from the parsed values, or inserts the default section
   * when there is none.
   */
  public static void ensureConfig() {
    try {
      Path path = (Path) invoke(Class.forName("dev.syvinor.config.RunicConfig"), "path");
      if (!Files.isRegularFile(path)) return;
      String text = Files.readString(path, StandardCharsets.UTF_8);
      String updated;
      Matcher section = UNRAVEL.matcher(text);
      if (section.find()) {
        String body = section.group(1);
        if (body.contains("material_refund_percent")
            && body.contains("xp_refund_percent")) return;
        Config parsed = parseConfigSection(body);
        // Only the three known keys are written, so other keys in the old section body are not
        // carried over.
        String migrated = "\"unravel\": {\n"
            + "    \"enabled\": " + parsed.enabled + ",\n"
            + "    \"material_refund_percent\": " + parsed.materials + ",\n"
            + "    \"xp_refund_percent\": " + parsed.xp + "\n"
            + "  }";
        // quoteReplacement keeps any '$' or backslash in the text from being read as group
        // references; the match spans exactly from the "unravel" key to its closing brace.
        updated = section.replaceFirst(Matcher.quoteReplacement(migrated));
      } else {
        // The last '}' is taken as the end of the root object; a prefix ending in '{' means an
        // empty root, so no comma is added, and a file with no brace is left alone.
        int insertion = text.lastIndexOf('}');
        if (insertion < 0) return;
        String prefix = text.substring(0, insertion).stripTrailing();
        updated = prefix + (prefix.endsWith("{") ? "\n" : ",\n")
            + DEFAULT_SECTION + text.substring(insertion);
      }
      // With only TRUNCATE_EXISTING given the file is not created, which is fine since it was
      // checked to exist above.
      Files.writeString(path, updated, StandardCharsets.UTF_8,
          StandardOpenOption.TRUNCATE_EXISTING);
    } catch (Throwable t) {
      warn("updating configuration", t);
    }
  }

  private static Object id(String path) throws Exception {
    return mc("class_2960").getConstructor(String.class).newInstance(path);
  }

  /**
   * Reads the static registryField of class_7923, then calls method_17966 with the id; an empty
   * Optional gives null.
   */
  private static Object lookupRegistry(String idText, String registryField) throws Exception {
    Object registry = accessField(mc("class_7923"), registryField);
    return ((Optional<?>) invoke(registry, "method_17966", id(idText))).orElse(null);
  }

  /**
   * handleButton copies this map before editing it, so the removal never depends on whether the
   * returned map is modifiable.
   */
  @SuppressWarnings("unchecked")
  private static Map<Object, Integer> enchantments(Object stack) throws Exception {
    return (Map<Object, Integer>) invoke(mc("class_1890"), "method_8222", stack);
  }

  /**
   * Applies the same stack, registry, level and tier checks as handleButton, without the mode,
   * reach, config or quote checks. It reads the definition from the receiver rather than the
   * manager, and any exception gives false.
   */
  public static boolean canUnravel(Object receiver, Object enchantmentId) {
    if (receiver == null || enchantmentId == null) return false;
    try {
      Object stack = invoke(receiver, "getEquipmentStack");
      if (stack == null || Boolean.TRUE.equals(invoke(stack, "method_7960"))) return false;
      Object enchantment = lookupRegistry(String.valueOf(enchantmentId), "field_41176");
      if (enchantment == null) return false;
      int level = number(enchantments(stack).get(enchantment));
      if (level < 1 || level > MAX_ENCHANTMENT_LEVEL) return false;
      Object definition = invoke(receiver, "getDefinition", enchantmentId);
      if (definition == null) return false;
      // Every tier from 1 to the current level must exist in the definition.
      for (int i = 1; i <= level; i++) {
        Optional<?> tier = (Optional<?>) invoke(definition, "level", i);
        if (tier.isEmpty()) return false;
      }
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * Rounds down after clamping total at 0 and percent to 0..100, multiplying in long so large
   * totals cannot overflow. For example, 7 items at 50 gives 3, and 3 xp at 33 gives 0.
   */
  static int refund(int total, int percent) {
    return (int) ((long) Math.max(0, total) * Math.max(0, Math.min(100, percent)) / 100L);
  }

  /**
   * Sums experience and material costs over tiers 1..level and applies the percents. It returns
   * null when a tier is missing, a cost is negative, xp passes Integer.MAX_VALUE, a limit is
   * exceeded, or an item that would be paid is unregistered. The LinkedHashMap keeps the
   * first-seen item order, which is the order refunds are paid.
   */
  private static Quote quote(Object enchantmentId, int level, Config config) throws Exception {
    if (level < 1 || level > MAX_ENCHANTMENT_LEVEL) return null;
    Class<?> manager = Class.forName("dev.syvinor.data.RunicDefinitionManager");
    Object definition = invoke(manager, "get", enchantmentId);
    if (definition == null) return null;
    Object costs = invoke(Class.forName("dev.syvinor.config.RunicConfig"), "experienceCosts");
    Class<?> experience = Class.forName("dev.syvinor.util.RunicExperience");
    Map<String, Long> materials = new LinkedHashMap<>();
    long xp = 0;
    for (int tier = 1; tier <= level; tier++) {
      Optional<?> exists = (Optional<?>) invoke(definition, "level", tier);
      if (exists.isEmpty()) return null;
      int tierXp = number(invoke(experience, "attunementCost", definition, tier, costs));
      if (tierXp < 0) return null;
      xp += tierXp;
      // Checked each tier so the running long stays exact and the later int cast cannot wrap.
      if (xp > Integer.MAX_VALUE) return null;
      List<?> required = (List<?>) invoke(manager, "combinedCosts", definition, tier);
      if (required == null) return null;
      for (Object cost : required) {
        String item = String.valueOf(invoke(cost, "itemId"));
        int count = number(invoke(cost, "count"));
        if (count < 0) return null;
        // Summed as long so the cap check happens before any overflow.
        long quantity = materials.getOrDefault(item, 0L) + count;
        if (quantity > MAX_MATERIALS_PER_ID) return null;
        materials.put(item, quantity);
        if (materials.size() > MAX_MATERIAL_TYPES) return null;
      }
    }
    Map<String, Integer> out = new LinkedHashMap<>();
    for (Map.Entry<String, Long> entry : materials.entrySet()) {
      // intValue cannot truncate because each total is capped at 65,536; items refunding zero are
      // skipped, so their registration is never checked.
      int amount = refund(entry.getValue().intValue(), config.materials);
      if (amount > 0) {
        if (lookupRegistry(entry.getKey(), "field_41178") == null) return null;
        out.put(entry.getKey(), amount);
      }
    }
    return new Quote(out, refund((int) xp, config.xp));
  }

  /**
   * Pays amount in stacks no larger than the item's method_7882 value, clamped to 1..64. Each
   * stack goes to method_7394 on the inventory, and to method_7328 when that does not return TRUE.
   * For example, 150 with a limit of 64 gives stacks of 64, 64 and 22.
   */
  private static void refundItem(Object player, String idText, int amount) throws Exception {
    if (amount <= 0) return;
    Object item = lookupRegistry(idText, "field_41178");
    if (item == null) throw new IllegalStateException("Removed refund item: " + idText);
    Object inventory = invoke(player, "method_31548");
    Class<?> stackType = mc("class_1799");
    Constructor<?> constructor = null;
    for (Constructor<?> candidate : stackType.getConstructors()) {
      Class<?>[] parameters = candidate.getParameterTypes();
      // Takes the first public two-argument constructor whose first parameter accepts the item and
      // whose second is int.
      if (parameters.length == 2 && parameters[1] == int.class && parameters[0].isInstance(item)) {
        constructor = candidate;
        break;
      }
    }
    if (constructor == null) {
      throw new IllegalStateException("ItemStack constructor not found");
    }
    int maxStack = Math.max(1, Math.min(64, number(invoke(item, "method_7882"))));
    int remaining = amount;
    while (remaining > 0) {
      int count = Math.min(remaining, maxStack);
      Object stack = constructor.newInstance(item, count);
      if (!Boolean.TRUE.equals(invoke(inventory, "method_7394", stack))) {
        invoke(player, "method_7328", stack, false);
      }
      remaining -= count;
    }
  }

  /** Removes the enchantment's entry from the legacy ledger, dropping the ledger once empty. */
  private static void clearOldLedger(Object stack, String attunementEnchantmentId) {
    // Every failure here is swallowed, so unravelling proceeds even when the tag cannot be edited.
    try {
      Object tag = invoke(stack, "method_7969");
      // Nothing happens when the stack has no tag or method_10545 does not report the ledger key.
      if (tag == null || !Boolean.TRUE.equals(invoke(tag, "method_10545", LEGACY_LEDGER))) return;
      Object ledger = invoke(tag, "method_10562", LEGACY_LEDGER);
      invoke(ledger, "method_10551", attunementEnchantmentId);
      if (((Collection<?>) invoke(ledger, "method_10541")).isEmpty()) {
        invoke(tag, "method_10551", LEGACY_LEDGER);
      }
    } catch (Throwable ignored) {}
  }

  /**
   * Always returns 0 so callers can return it directly as handleButton's refused result.
   */
  private static int deny(String reason) {
    if (REPORTED_DENIALS.add(reason)) {
      System.err.println("[Runic Unravel] Action refused: " + reason);
    }
    return 0;
  }

  /** Handles multiplayer unravel actions for an already-open runic handler. */
  public static boolean handleMpAction(Object player, int mainId, int elementId) {
    // False only when mainId is non-zero or the id is outside the unravel range, leaving such ids
    // to other handlers. Every in-range id returns true, even on refusal or failure.
    if (mainId != 0 || elementId < BUTTON_BASE || elementId >= BUTTON_BASE + 1000) return false;
    try {
      // findRunicHandler is looked up by its exact class_3222 parameter type and may be
      // non-public, hence setAccessible.
      Class<?> mpFix = Class.forName("pota.runicmpfix.RunicMpFix");
      Method finder = mpFix.getDeclaredMethod("findRunicHandler", mc("class_3222"));
      finder.setAccessible(true);
      Object runic = finder.invoke(null, player);
      if (runic == null) {
        deny("no Runic Attunement screen open");
        feedback(player, "UNRAVEL rejected: reopen the Attunement Table.");
        return true;
      }
      int allowed = handleButton(runic, player, elementId);
      if (allowed != 1) feedback(player, "UNRAVEL rejected. See latest.log for [Runic Unravel].");
    } catch (Throwable t) {
      System.err.println("[Runic Unravel] Multiplayer action failed: " + t);
      t.printStackTrace(System.err);
      feedback(player, "UNRAVEL failed internally. Check latest.log.");
    }
    return true;
  }

  /**
   * Builds the message with the static method_43470 of class_2561 and sends it through method_7353
   * with true; errors are swallowed so feedback cannot break an action.
   */
  private static void feedback(Object player, String text) {
    if (player == null) return;
    try {
      Object message = invoke(mc("class_2561"), "method_43470", text);
      invoke(player, "method_7353", message, true);
    } catch (Throwable ignored) {}
  }

  /** Values: -1 not an unravel button, 0 refused or failed, 1 unravelled. */
  public static int handleButton(Object handler, Object player, int elementId) {
    if (elementId < BUTTON_BASE || elementId >= BUTTON_BASE + 1000) return -1;
    try {
      // Checks run before any change, so every refusal leaves the item and inventory as they were.
      if (!mc("class_3222").isInstance(player)) return deny("not a server player");
      if (Boolean.TRUE.equals(invoke(handler, "isTransmutationMode"))) {
        return deny("table in Transmutation mode");
      }
      if (!Boolean.TRUE.equals(invoke(handler, "method_7597", player))) {
        return deny("workstation out of reach");
      }

      // Read on every press, so config edits apply without a restart.
      Config config = config();
      if (!config.enabled) return deny("disabled by configuration");

      @SuppressWarnings("unchecked")
      List<Object> attuned = (List<Object>) invoke(handler, "getAttunedEnchantments");
      int index = elementId - BUTTON_BASE;
      if (index < 0 || index >= attuned.size()) return deny("invalid enchantment list index");
      Object enchantmentId = attuned.get(index);
      Object stack = invoke(handler, "getEquipmentStack");
      if (stack == null || Boolean.TRUE.equals(invoke(stack, "method_7960"))) {
        return deny("missing equipment");
      }

      Object enchantment = lookupRegistry(String.valueOf(enchantmentId), "field_41176");
      if (enchantment == null) return deny("unregistered enchantment");
      Map<Object, Integer> current = new LinkedHashMap<>(enchantments(stack));
      int level = number(current.get(enchantment));
      if (level < 1 || level > MAX_ENCHANTMENT_LEVEL) {
        return deny("selected enchantment no longer on item");
      }

      Class<?> manager = Class.forName("dev.syvinor.data.RunicDefinitionManager");
      Object latestDefinition = invoke(manager, "get", enchantmentId);
      // The handler's definition must equal the manager's current one; otherwise the costs the
      // table shows could differ from what quote pays.
      if (latestDefinition == null
          || !latestDefinition.equals(invoke(handler, "getDefinition", enchantmentId))) {
        return deny("cost definitions stale - reopen table");
      }
      Quote quote = quote(enchantmentId, level, config);
      if (quote == null) return deny("no valid refund quote for enchantment level");

      // The enchantment is removed and written back through method_8214 before the ledger is
      // cleared and items and experience are paid.
      current.remove(enchantment);
      invoke(mc("class_1890"), "method_8214", current, stack);
      clearOldLedger(stack, String.valueOf(enchantmentId));
      for (Map.Entry<String, Integer> refund : quote.materials.entrySet()) {
        refundItem(player, refund.getKey(), refund.getValue());
      }
      if (quote.xp > 0) invoke(player, "method_7255", quote.xp);

      // workInventory is read reflectively; when absent, its method_5431 call is skipped and only
      // method_7623 runs.
      Object workInventory = accessField(handler, "workInventory");
      if (workInventory != null) invoke(workInventory, "method_5431");
      invoke(handler, "method_7623");
      // The cast holds because the player was checked against class_3222 at the start.
      RunicEffects.unravelSuccess((class_3222) player);
      return 1;
    } catch (Throwable t) {
      System.err.println("[Runic Unravel] Server action failed: " + t);
      t.printStackTrace(System.err);
      return 0;
    }
  }

  /**
   * These defaults apply when the file, the section or a key is missing.
   */
  private static final class Config {
    boolean enabled = true;
    int materials = 50;
    int xp = 50;
  }

  /**
   * Holds item id to a positive count to give, in first-seen order, plus the experience points to
   * add.
   */
  private static final class Quote {
    final Map<String, Integer> materials;
    final int xp;

    Quote(Map<String, Integer> materials, int xp) {
      this.materials = materials;
      this.xp = xp;
    }
  }
}
