/*
 * Keeps per-enchantment overrides of which items an enchantment may go on. A reload listener
 * parses each .json resource under runic_attunement/compatibility into immutable serverRules.
 * writeSync sends those rules as JSON, and readSync installs a received copy as clientRules.
 * accepts() first computes the native result, then lets a matching rule keep, widen or replace it.
 * It reads server rules once a reload has run and client rules after runicShutdownClear resets the
 * flag.
 */
package dev.syvinor.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.syvinor.SyviNor;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class RunicCompatibility {
    private static final String PREFIX = "runic_attunement/compatibility";
    /**
     * Caps the sync payload at 131072 UTF-8 bytes, checked both when writing and when reading.
     */
    private static final int MAX_SYNC_BYTES = 128 * 1024;

    /**
     * Both maps are swapped whole as immutable copies, so readers never see a half-built map.
     */
    private static volatile Map<String, Rule> serverRules = Map.of();
    private static volatile Map<String, Rule> clientRules = Map.of();
    /**
     * Set after serverRules in reload, so a thread that reads true also sees the new map.
     */
    private static volatile boolean serverInitialized = false;

    private RunicCompatibility() {}

    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return SyviNor.id("enchantment_compatibility");
            }

            @Override
            public void method_14491(class_3300 manager) {
                RunicCompatibility.reload(manager);
            }
        });
        RunicStoppedLifecycle.register();
    }

    /** Drops the server's rules once the server has stopped. */
    static void runicShutdownClear() {
        serverRules = Map.of();
        serverInitialized = false;
    }

    private static synchronized void reload(class_3300 manager) {
        LinkedHashMap<String, Rule> loaded = new LinkedHashMap<>();
        int rejected = 0;
        Map<class_2960, class_3298> resources = manager.method_14488(PREFIX, id -> id.method_12832().endsWith(".json"));
        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                Rule rule = parse(json);
                // On a duplicate enchantment id, the first rule in the manager's iteration order
                // wins and the later one counts as rejected.
                if (loaded.putIfAbsent(rule.enchantment(), rule) != null) {
                    SyviNor.LOGGER.warn("Runic compatibility: duplicate rule for {} at {}; keeping first", rule.enchantment(), entry.getKey());
                    rejected++;
                }
            } catch (Exception error) {
                rejected++;
                SyviNor.LOGGER.warn("Runic compatibility: invalid rule {}: {}", entry.getKey(), error.toString());
            }
        }
        // Replaces the previous set even when every file was rejected, which leaves only native
        // behaviour.
        serverRules = Map.copyOf(loaded);
        serverInitialized = true;
        SyviNor.LOGGER.info("Runic compatibility loaded {} override(s), {} rejected; native rules remain the fallback", loaded.size(), rejected);
    }

    private static Rule parse(JsonObject json) {
        if (json == null || !json.has("enchantment")) throw new IllegalArgumentException("Missing enchantment ID");
        String enchantment = json.get("enchantment").getAsString();
        validateId(enchantment);
        // mode is optional and case-insensitive and defaults to extend; any other value rejects
        // the rule.
        String mode = json.has("mode") ? json.get("mode").getAsString().toLowerCase(Locale.ROOT) : "extend";
        if (!mode.equals("extend") && !mode.equals("replace")) throw new IllegalArgumentException("mode must be extend or replace");
        List<String> allow = parseList(json, "allow");
        List<String> deny = parseList(json, "deny");
        // Keeps the built selectors for matching and the raw strings for writeSync, so clients
        // rebuild the same selectors.
        return new Rule(enchantment, mode.equals("replace"), selectors(allow), selectors(deny), List.copyOf(allow), List.copyOf(deny));
    }

    /**
     * A missing field gives an empty list. A non-array or more than 1024 entries rejects the rule,
     * and a non-string element fails in getAsString.
     */
    private static List<String> parseList(JsonObject json, String field) {
        ArrayList<String> values = new ArrayList<>();
        if (!json.has(field)) return values;
        JsonElement element = json.get(field);
        if (!element.isJsonArray()) throw new IllegalArgumentException(field + " must be a JSON array");
        JsonArray array = element.getAsJsonArray();
        if (array.size() > 1024) throw new IllegalArgumentException(field + " exceeds 1024 entries");
        for (JsonElement value : array) {
            String text = value.getAsString();
            validateId(text.startsWith("#") ? text.substring(1) : text);
            values.add(text);
        }
        return values;
    }

    private static void validateId(String id) {
        // Requires a lower-case namespace, a colon and a path, at most 256 characters;
        // minecraft:sharpness passes, while Minecraft:Sharpness or an id without a colon fails.
        if (id.length() > 256 || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid namespaced identifier: " + id);
        }
    }

    private static List<Selector> selectors(List<String> raw) {
        ArrayList<Selector> selectors = new ArrayList<>();
        for (String value : raw) {
            if (value.startsWith("#")) {
                // Tag selectors leave id null and match through the stack's tag check; plain ids
                // must equal the item id exactly.
                class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, new class_2960(value.substring(1)));
                selectors.add(new Selector(value, null, tag));
            } else {
                selectors.add(new Selector(value, value, null));
            }
        }
        return List.copyOf(selectors);
    }

    public static boolean accepts(class_1887 enchantment, class_1799 stack) {
        boolean vanillaResult = enchantment.method_8192(stack);
        class_2960 identifier = class_7923.field_41176.method_10221(enchantment);
        // Without a registry id, or without a rule for it, the native result stands.
        if (identifier == null) return vanillaResult;

        Rule rule = (serverInitialized ? serverRules : clientRules).get(identifier.toString());
        if (rule == null) return vanillaResult;

        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        // An item with no id is compared as the empty string, which no validated id can equal, so
        // only tag selectors can match it.
        return rule.accepts(vanillaResult, stack, itemId == null ? "" : itemId.toString());
    }

    public static void writeSync(class_2540 buffer) {
        JsonArray array = new JsonArray();
        for (Rule rule : serverRules.values()) {
            JsonObject object = new JsonObject();
            object.addProperty("enchantment", rule.enchantment());
            object.addProperty("mode", rule.replace() ? "replace" : "extend");
            JsonArray allow = new JsonArray();
            for (String id : rule.rawAllow()) allow.add(id);
            JsonArray deny = new JsonArray();
            for (String id : rule.rawDeny()) deny.add(id);
            object.add("allow", allow);
            object.add("deny", deny);
            array.add(object);
        }
        // An oversized payload is replaced by an empty array, so clients get no overrides rather
        // than a partial set.
        byte[] data = array.toString().getBytes(StandardCharsets.UTF_8);
        if (data.length > MAX_SYNC_BYTES) {
            SyviNor.LOGGER.warn("Runic compatibility sync is too large ({} bytes); sending no overrides", data.length);
            data = "[]".getBytes(StandardCharsets.UTF_8);
        }
        // The length is written before the bytes, the same order readSync reads them in.
        buffer.method_10804(data.length);
        buffer.writeBytes(data);
    }

    public static void readSync(class_2540 buffer) {
        int length = buffer.method_10816();
        // Checked before allocating, so a bad length fails without a large array.
        if (length < 0 || length > MAX_SYNC_BYTES) throw new IllegalArgumentException("Runic compatibility sync exceeds maximum size");
        byte[] data = new byte[length];
        buffer.readBytes(data);
        LinkedHashMap<String, Rule> rules = new LinkedHashMap<>();
        JsonElement parsed = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
        if (!parsed.isJsonArray()) throw new IllegalArgumentException("Invalid compatibility sync JSON");
        for (JsonElement value : parsed.getAsJsonArray()) {
            Rule rule = parse(value.getAsJsonObject());
            // Unlike reload, a duplicate fails the whole sync; clientRules is assigned only after
            // every entry parses, so a failed sync keeps the previous client rules.
            if (rules.putIfAbsent(rule.enchantment(), rule) != null) {
                throw new IllegalArgumentException("Duplicate synchronized enchantment ID");
            }
        }
        clientRules = Map.copyOf(rules);
    }

    private record Selector(String source, String id, class_6862<class_1792> tag) {
        boolean matches(class_1799 stack, String itemId) {
            return tag != null ? stack.method_31573(tag) : id.equals(itemId);
        }
    }

    private record Rule(String enchantment, boolean replace, List<Selector> allow, List<Selector> deny,
                        List<String> rawAllow, List<String> rawDeny) {
        boolean matches(List<Selector> selectors, class_1799 stack, String itemId) {
            for (Selector selector : selectors) {
                if (selector.matches(stack, itemId)) return true;
            }
            return false;
        }

        /**
         * Deny always wins. Replace mode ignores the native result, while extend adds allowed
         * items to it. For example, extend with allow minecraft:stick accepts a stick even when
         * the native check says no, and replace with an empty allow list accepts nothing.
         */
        boolean accepts(boolean vanillaResult, class_1799 stack, String itemId) {
            if (matches(deny, stack, itemId)) return false;
            if (replace) return matches(allow, stack, itemId);
            return vanillaResult || matches(allow, stack, itemId);
        }
    }
}
