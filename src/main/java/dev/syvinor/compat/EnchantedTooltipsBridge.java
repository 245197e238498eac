/*
 * Reaches an optional tooltip mod entirely through reflection. available() resolves and caches its
 * description helper, config accessor and four boolean config fields once, and each public entry
 * point checks it first. appendTabletTooltip adds the mod's description to a tablet's tooltip.
 * clickInfo and renderInfo add small info buttons beside a table screen's rows and share POPUPS:
 * clickInfo opens or closes a popup, and renderInfo draws it. Errors in any entry point are caught
 * and reported only once, through warnOnce.
 */
package dev.syvinor.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

/**
 * Uses Enchanted ToolTips' config and description helper through reflection when that mod is present.
 */
public final class EnchantedTooltipsBridge {
    private static final String ET_HELPER = "net.kyrptonaught.enchantedtooltips.EnchantToolTipHelper";
    private static final String ET_MOD = "net.kyrptonaught.enchantedtooltips.EnchantedToolTipMod";

    /**
     * Holds at most one open popup per screen object; weak keys let an entry drop once its screen
     * is no longer strongly referenced, and the wrapper synchronizes each single call.
     */
    private static final Map<Object, Popup> POPUPS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Null until the first lookup, then fixed to true or false for the rest of the run.
     */
    private static volatile Boolean present;
    /**
     * Shared by all operations, so only the very first failure is printed and later failures of
     * any kind stay silent.
     */
    private static volatile boolean errorLogged;

    private static Method descriptionMethod;
    private static Method configMethod;
    private static Field showDescField;
    private static Field showAlwaysField;
    private static Field showPromptField;
    private static Field enableForBooksField;

    private EnchantedTooltipsBridge() {}

    /**
     * Resolves every handle before setting present to true, so a missing class, method or field
     * leaves the whole bridge switched off rather than half-wired.
     */
    private static boolean available() {
        Boolean cached = present;
        if (cached != null) return cached;
        try {
            // Look up both classes without initializing them; any failure marks the mod as absent.
            Class.forName(ET_MOD, false, EnchantedTooltipsBridge.class.getClassLoader());
            Class<?> helper = Class.forName(ET_HELPER, false, EnchantedTooltipsBridge.class.getClassLoader());
            descriptionMethod = helper.getDeclaredMethod("getEnchantDesc", String.class);
            descriptionMethod.setAccessible(true);

            Class<?> mod = Class.forName(ET_MOD, false, EnchantedTooltipsBridge.class.getClassLoader());
            configMethod = mod.getMethod("getConfig");
            // The config fields are looked up on getConfig's declared return type and must be
            // public, because getField is used.
            Class<?> config = configMethod.getReturnType();
            showDescField = config.getField("displayDescription");
            showAlwaysField = config.getField("alwaysShowEnchantInfo");
            showPromptField = config.getField("displayPressForInfo");
            enableForBooksField = config.getField("enableForBooks");
            present = true;
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            present = false;
            return false;
        }
    }

    /**
     * Calls the static getConfig on every read, so a setting changed at runtime is seen on the
     * next tooltip or click.
     */
    private static boolean setting(Field field) throws ReflectiveOperationException {
        return field.getBoolean(configMethod.invoke(null));
    }

    /**
     * For example, minecraft:sharpness becomes enchantment.minecraft.sharpness.desc.
     */
    private static String descriptionKey(String id) {
        return "enchantment." + id.replace(':', '.') + ".desc";
    }

    private static Object translatedDescription(String id) throws ReflectiveOperationException {
        return descriptionMethod.invoke(null, descriptionKey(id));
    }

    private static String textString(Object text) throws ReflectiveOperationException {
        return (String) text.getClass().getMethod("getString").invoke(text);
    }

    /**
     * Yields null when the text is blank or just echoes the key back, which callers treat as no
     * description.
     */
    private static String usableDescription(Object text, String id) throws ReflectiveOperationException {
        String value = textString(text);
        return !value.isBlank() && !value.equals(descriptionKey(id)) ? value : null;
    }

    /**
     * Walks from the class up through its superclasses and returns the first declared method of
     * any visibility with that name and parameter count; parameter types are not compared, so
     * overloads of equal arity are not told apart.
     */
    private static Method findMethod(Class<?> type, String name, int args) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    /**
     * Uses the same upward walk, so a private field declared on a superclass is still reached.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(type + "." + name);
    }

    /**
     * Drops the last line only if its string equals the resolved hold_shift text, so the
     * description takes that hint's place; any other last line is left alone.
     */
    private static void removeOriginalShiftHint(List tooltip) throws ReflectiveOperationException {
        if (tooltip.isEmpty()) return;

        Class<?> textType = Class.forName("net.minecraft.class_2561");
        Object original = textType.getMethod("method_43471", String.class)
            .invoke(null, "tooltip.runic_attunement.hold_shift");
        String originalText = textString(original);

        Object last = tooltip.get(tooltip.size() - 1);
        if (last != null && originalText.equals(textString(last))) {
            tooltip.remove(tooltip.size() - 1);
        }
    }

    /** Appends the Enchanted ToolTips description of the tablet's enchantment when the mod's settings allow it. */
    public static void appendTabletTooltip(Object stack, List tooltip) {
        if (!available() || stack == null || tooltip == null) return;
        try {
            // Both the books switch and the description switch must be on.
            if (!setting(enableForBooksField) || !setting(showDescField)) return;

            Class<?> tablet = Class.forName("dev.syvinor.item.RunicTabletItem");
            Method getId = findMethod(tablet, "getEnchantmentId", 1);
            // Any result other than a non-empty Optional, including null, ends without a change.
            if (!(getId.invoke(null, stack) instanceof Optional<?> optional) || optional.isEmpty()) return;

            String id = optional.get().toString();
            Object description = translatedDescription(id);
            if (usableDescription(description, id) == null) return;

            // With always-show off, the line appears only while the static method_25442 returns
            // true; the original text object, not its string, is what gets added.
            boolean display = setting(showAlwaysField);
            if (!display) {
                Class<?> screen = Class.forName("net.minecraft.class_437");
                Method hasShift = screen.getMethod("method_25442");
                display = Boolean.TRUE.equals(hasShift.invoke(null));
            }
            if (display) {
                removeOriginalShiftHint(tooltip);
                tooltip.add(description);
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            warnOnce("tablet", error);
        }
    }

    private static void warnOnce(String operation, Throwable error) {
        if (!errorLogged) {
            errorLogged = true;
            System.err.println("[Runic Attunement/Enchanted ToolTips] Optional " + operation
                + " integration disabled: " + error);
        }
    }

    /**
     * Reads the mode from the field_2797 handler on every call, so a mode switch takes effect on
     * the next click or frame.
     */
    private static boolean transmutation(Object screen) throws ReflectiveOperationException {
        Object handler = findField(screen.getClass(), "field_2797").get(screen);
        Method method = findMethod(handler.getClass(), "isTransmutationMode", 0);
        return (boolean) method.invoke(handler);
    }

    /**
     * Fetches a fresh list on every call: the screen's filtered list in normal mode, or, in
     * transmutation mode, the enchantments the rules derive from the handler's source stack.
     */
    private static List<Object> entries(Object screen, boolean transmutation) throws ReflectiveOperationException {
        if (!transmutation) {
            Method filtered = findMethod(screen.getClass(), "filteredEnchantments", 0);
            return (List<Object>) filtered.invoke(screen);
        }
        Object handler = findField(screen.getClass(), "field_2797").get(screen);
        Object source = findMethod(handler.getClass(), "getSourceStack", 0).invoke(handler);
        Class<?> rules = Class.forName("dev.syvinor.transmutation.TransmutationRules");
        return (List<Object>) findMethod(rules, "sourceEnchantments", 1).invoke(null, source);
    }

    private static int numberField(Object object, String name) throws ReflectiveOperationException {
        return findField(object.getClass(), name).getInt(object);
    }

    /**
     * Adds the mode's scroll offset to the row; for example, scroll 3 and row 1 give index 4, and
     * an index outside the list yields null.
     */
    private static Object infoEntry(Object screen, boolean transmutation, int row) throws ReflectiveOperationException {
        List<Object> values = entries(screen, transmutation);
        String scrollName = transmutation ? "transmutationScroll" : "scrollOffset";
        int scroll = numberField(screen, scrollName);
        int index = scroll + row;
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    /**
     * Prefers the translation of enchantment.namespace.path. When that translation echoes the key
     * or anything throws, falls back to the path with underscores as spaces and the first letter
     * upper-cased, so minecraft:fire_aspect gives Fire aspect. An id without a colon makes
     * substring throw, and the whole id is then used.
     */
    private static String title(String id) {
        try {
            Class<?> textType = Class.forName("net.minecraft.class_2561");
            int split = id.indexOf(':');
            String key = "enchantment." + id.substring(0, split) + "." + id.substring(split + 1);
            Object translated = textType.getMethod("method_43471", String.class).invoke(null, key);
            String text = textString(translated);
            if (!text.equals(key)) return text;
        } catch (ReflectiveOperationException | RuntimeException ignored) {}

        String fallback = id.substring(id.indexOf(':') + 1).replace('_', ' ');
        return fallback.isEmpty() ? id : fallback.substring(0, 1).toUpperCase(Locale.ROOT) + fallback.substring(1);
    }

    /** @return true when this info-button click was consumed. */
    public static boolean clickInfo(Object screen, double mouseX, double mouseY, int button) {
        // Only button 0 is handled.
        if (!available() || button != 0) return false;
        try {
            boolean transmutation = transmutation(screen);
            int left = numberField(screen, "field_2776");
            int top = numberField(screen, "field_2800");
            // The geometry must match renderInfo, which repeats these numbers. In normal mode with
            // left 100 and top 50, buttons span x 375 to 384 and rows start at y 144, 157, 170 and
            // so on, each 12 tall; a click at (378, 160) hits row 1.
            int infoX = left + (transmutation ? 192 : 275);
            int firstY = top + (transmutation ? 62 : 94);
            int rows = transmutation ? 4 : 5;
            int step = transmutation ? 18 : 13;
            int height = transmutation ? 17 : 12;

            for (int row = 0; row < rows; row++) {
                int y = firstY + row * step;
                if (!(mouseX >= infoX && mouseX < infoX + 10 && mouseY >= y && mouseY < y + height)) continue;

                Object entry = infoEntry(screen, transmutation, row);
                // A button past the end of the list does nothing and leaves any open popup in
                // place.
                if (entry == null) return false;

                String id = entry.toString();
                Popup current = POPUPS.get(screen);
                // A click on the entry already shown closes its popup; any other entry replaces
                // it, using a placeholder when no usable description exists.
                if (current != null && current.id().equals(id)) {
                    POPUPS.remove(screen);
                } else {
                    Object translatedDescription = translatedDescription(id);
                    String description = usableDescription(translatedDescription, id);
                    if (description == null) description = "No Enchanted ToolTips description available.";
                    POPUPS.put(screen, new Popup(id, title(id), description, (int) mouseX, (int) mouseY));
                }
                return true;
            }
            // A left click that misses every button closes the popup but is not consumed.
            POPUPS.remove(screen);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warnOnce("table click", error);
        }
        return false;
    }

    /**
     * Recomputes geometry and handles on every call; only the popup persists between calls.
     */
    public static void renderInfo(Object screen, Object graphics, int mouseX, int mouseY) {
        if (!available()) return;
        try {
            boolean transmutation = transmutation(screen);
            int left = numberField(screen, "field_2776");
            int top = numberField(screen, "field_2800");
            Object textRenderer = findField(screen.getClass(), "field_22793").get(screen);
            Class<?> gfxType = graphics.getClass();
            Method fill = findMethod(gfxType, "method_25294", 5);
            Method text = findMethod(gfxType, "method_51433", 6);

            int infoX = left + (transmutation ? 192 : 275);
            int firstY = top + (transmutation ? 62 : 94);
            int rows = transmutation ? 4 : 5;
            int step = transmutation ? 18 : 13;
            int height = transmutation ? 17 : 12;
            for (int row = 0; row < rows; row++) {
                Object entry = infoEntry(screen, transmutation, row);
                // Once the rows pass the end of the list, every later row does too.
                if (entry == null) break;
                int y = firstY + row * step;
                boolean hovered = mouseX >= infoX && mouseX < infoX + 10 && mouseY >= y && mouseY < y + height;
                // Uses the same rectangle as clickInfo's hit test, so the highlight and the click
                // agree.
                fill.invoke(graphics, infoX, y + 1, infoX + 9, y + 11, hovered ? 0xFF247F87 : 0xFF273C4A);
                text.invoke(graphics, textRenderer, "i", infoX + 3, y + 2, hovered ? 0xFFFFDD81 : 0xFF78D5DF, true);
            }

            Popup popup = POPUPS.get(screen);
            if (popup == null) return;

            Method measure = findMethod(textRenderer.getClass(), "method_1727", 1);
            List<String> lines = new ArrayList<>();
            lines.add(popup.title());
            StringBuilder line = new StringBuilder();
            // Wraps words greedily at 192 as measured by method_1727. A word starts a new line
            // only when adding it to a non-empty line would exceed that width, so a lone word
            // wider than 192 still gets its own line.
            for (String word : popup.description().split("\\s+")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && (int) measure.invoke(textRenderer, candidate) > 192) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            if (!line.isEmpty()) lines.add(line.toString());

            int width = 0;
            for (String value : lines) width = Math.max(width, (int) measure.invoke(textRenderer, value));
            // Adds 6 on each side; the height is 11 per line plus 9, so a title and two wrapped
            // lines make 42.
            width += 12;
            int boxHeight = lines.size() * 11 + 9;
            int screenWidth = numberField(screen, "field_22789");
            int screenHeight = numberField(screen, "field_22790");
            int sourceRight = left + (transmutation ? 232 : 318);
            // Starts at least 30 right of the click and past the panel edge. If that crosses the
            // right screen edge with a 5 margin, the box moves to the panel's left side when 4
            // stays clear; otherwise it is clamped inside the screen.
            int x = Math.max(popup.x() + 30, sourceRight);
            if (x + width + 5 > screenWidth) {
                int leftSlot = left - width - 12;
                x = leftSlot >= 4 ? leftSlot : Math.max(4, screenWidth - width - 5);
            }
            // Sits 12 below the click but is pulled up to keep 5 clear of the bottom, never above
            // 4; with height 240, box 42 and click y 220, this gives min(232, 193) = 193.
            int y = Math.min(popup.y() + 12, Math.max(4, screenHeight - boxHeight - 5));

            Object pose = findMethod(gfxType, "method_51448", 0).invoke(graphics);
            Method push = findMethod(pose.getClass(), "method_22903", 0);
            Method translate = findMethod(pose.getClass(), "method_22904", 3);
            Method pop = findMethod(pose.getClass(), "method_22909", 0);
            // The finally block runs the pop call even if drawing throws, and the 500 offset on
            // the third axis covers only the box and its text.
            push.invoke(pose);
            try {
                translate.invoke(pose, 0.0, 0.0, 500.0);
                fill.invoke(graphics, x - 1, y - 1, x + width + 1, y + boxHeight + 1, 0xFF45B6C5);
                fill.invoke(graphics, x, y, x + width, y + boxHeight, 0xEF15212D);
                for (int index = 0; index < lines.size(); index++) {
                    int color = index == 0 ? 0xFFFFD27A : 0xFFE4F1F2;
                    text.invoke(graphics, textRenderer, lines.get(index), x + 6, y + 5 + index * 11, color, true);
                }
            } finally {
                pop.invoke(pose);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warnOnce("table rendering", error);
        }
    }

    private record Popup(String id, String title, String description, int x, int y) {}
}
