/*
 * Decodes add-on action packets in the receiver callback and then hands only the decoded values to
 * the server thread through server.execute. There, process checks them against the player's open
 * Runic screen handler and calls that handler's own tryInscribe or tryTransmute by reflection.
 * Attune packets carry one int index, while transmute packets carry two counted lists of
 * identifier strings, each list capped at MAX_IDS. Rejections and failures are logged to stderr
 * and also shown to the player through feedback.
 */
package pota.runicmpfix;

import dev.syvinor.unravel.RunicUnravelRuntime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Server side for multiplayer-only add-on packet actions. It validates then re-drives Runic's own final methods. */
public final class RunicMpFix implements ModInitializer {
    /**
     * Channel shared with RunicMpFixClient, which sends every action on it.
     */
    public static final class_2960 ACTION = new class_2960("pota_runic_mp_fix", "ui_action");
    public static final int ACTION_ATTUNE = 0;
    public static final int ACTION_TRANSMUTE = 1;
    /**
     * Per-list cap on identifiers: the client truncates each list to this many, and the server
     * drops a packet whose count is higher.
     */
    static final int MAX_IDS = 64;

    @Override
    public void onInitialize() {
        // Every field is read from buf inside this callback, so the scheduled task sees only plain
        // values. An unknown action, or a count outside 0..MAX_IDS, drops the packet without any
        // feedback.
        ServerPlayNetworking.registerGlobalReceiver(ACTION, (server, player, handler, buf, responseSender) -> {
            int action = PacketCodec.readInt(buf);
            int enchantmentIndex = -1;
            String[] normal = null;
            String[] curses = null;
            if (action == ACTION_ATTUNE) {
                enchantmentIndex = PacketCodec.readInt(buf);
            } else if (action == ACTION_TRANSMUTE) {
                // A count of 65 becomes -1 here, so the packet is dropped before any string is
                // read.
                int normalCount = boundedCount(PacketCodec.readInt(buf));
                if (normalCount < 0) return;
                normal = new String[normalCount];
                for (int i = 0; i < normalCount; i++) normal[i] = PacketCodec.readString(buf);
                int curseCount = boundedCount(PacketCodec.readInt(buf));
                if (curseCount < 0) return;
                curses = new String[curseCount];
                for (int i = 0; i < curseCount; i++) curses[i] = PacketCodec.readString(buf);
            } else {
                return;
            }
            String[] finalNormal = normal;
            String[] finalCurses = curses;
            int finalIndex = enchantmentIndex;
            server.execute(() -> process(player, action, finalIndex, finalNormal, finalCurses));
        });
        System.out.println("[Runic Attunement] 1.3.8 initialised (multiplayer action packets enabled)");
    }

    /**
     * Maps every out-of-range count to the single sentinel -1. For example, -3 and 65 both give
     * -1, while 0 and 64 pass through unchanged.
     */
    private static int boundedCount(int value) {
        return value < 0 || value > MAX_IDS ? -1 : value;
    }

    /**
     * Runs on the server thread, so the reflective calls below touch the handler from the same
     * thread that runs the game logic.
     */
    private static void process(class_3222 player, int action, int enchantmentIndex, String[] normal, String[] curses) {
        // Unravel Table packets are handled first.
        if (RunicUnravelRuntime.handleMpAction(player, action, enchantmentIndex)) return;
        try {
            // A player without the Runic screen open yields null, so a packet sent after the
            // screen closed is rejected here.
            Object handler = findRunicHandler(player);
            if (handler == null) {
                System.err.println("[Runic Attunement] Rejected action: player does not have a Runic Attunement screen open.");
                feedback(player, "Runic action rejected: the server no longer has this Runic screen open.");
                return;
            }
            // Any action other than attune reaching this point is a transmute, because the
            // receiver drops every other value before scheduling.
            if (action != ACTION_ATTUNE) {
                // The handler's own selection sets are replaced with the client's lists, so
                // tryTransmute acts on exactly what was sent. Clearing them first keeps earlier
                // server-side selections from lingering.
                Set<Object> selected = getSetField(handler, "selectedNormal");
                Set<Object> removal = getSetField(handler, "removeCurses");
                selected.clear();
                removal.clear();
                for (String raw : normal) selected.add(parseIdentifier(raw));
                for (String raw : curses) removal.add(parseIdentifier(raw));
                Method tryTransmute = handler.getClass().getDeclaredMethod("tryTransmute", class_3222.class);
                tryTransmute.setAccessible(true);
                Object result = tryTransmute.invoke(handler, player);
                // Any result other than Boolean.TRUE, including null, counts as a rejection.
                if (!Boolean.TRUE.equals(result)) {
                    System.err.println("[Runic Attunement] Server rejected Transmutation. Selected=" + selected.size() + ", removeCurses=" + removal.size() + ". Check source/target compatibility, materials, raw XP and screen/table state.");
                    feedback(player, "Runic Transmutation rejected by server. Check source/target compatibility, materials and raw XP.");
                }
                return;
            }
            // getMethod, unlike the getDeclaredMethod calls, also finds public methods inherited
            // from superclasses.
            Method getAttuned = handler.getClass().getMethod("getAttunedEnchantments");
            List<?> attuned = (List<?>) getAttuned.invoke(handler);
            // The index is checked against the attuned list as the server sees it now. For
            // example, index 3 against a three-entry list is rejected as stale.
            if (enchantmentIndex < 0 || enchantmentIndex >= attuned.size()) {
                System.err.println("[Runic Attunement] Rejected Attunement: stale/invalid enchantment index " + enchantmentIndex + ".");
                feedback(player, "Runic Attunement rejected: stale enchantment selection. Reopen the table.");
                return;
            }
            Object enchantmentId = attuned.get(enchantmentIndex);
            Method tryInscribe = handler.getClass().getDeclaredMethod("tryInscribe", class_3222.class, class_2960.class);
            tryInscribe.setAccessible(true);
            Object result = tryInscribe.invoke(handler, player, enchantmentId);
            if (!Boolean.TRUE.equals(result)) {
                System.err.println("[Runic Attunement] Server rejected Attunement for " + enchantmentId + ". Check materials, raw XP, compatibility, shelf state and table range.");
                feedback(player, "Runic Attunement rejected by server. Check materials, raw XP, compatibility and shelf/table state.");
            }
        } catch (Throwable throwable) {
            // Catching Throwable turns a missing field or method, a failed cast or an exception
            // thrown inside the invoked method into a log line and a player message. Without it,
            // these would propagate out of the scheduled task.
            System.err.println("[Runic Attunement] Action processing failed: " + throwable);
            throwable.printStackTrace();
            feedback(player, "Runic multiplayer action failed internally. Check latest.log for [Runic Attunement].");
        }
    }

    private static void feedback(class_3222 player, String message) {
        try {
            player.method_7353(class_2561.method_43470(message), true);
        } catch (Throwable ignored) {
            // Best-effort only.
        }
    }

    /**
     * Walks from the player's runtime class up through every superclass and returns the first
     * non-null field value whose class name equals the handler's name exactly. Fields that cannot
     * be read are skipped.
     */
    private static Object findRunicHandler(class_3222 player) throws IllegalAccessException {
        Class<?> type = player.getClass();
        while (type != null) {
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(player);
                } catch (Throwable ignored) {
                    continue;
                }
                // The match is by exact class name, so a subclass of the handler is not found.
                if (value != null && value.getClass().getName().equals("dev.syvinor.screen.RunicInscriptionScreenHandler")) {
                    return value;
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> getSetField(Object target, String name) throws Exception {
        // Only fields declared on the target's own class are found; an inherited field throws
        // NoSuchFieldException, which process catches.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Set<Object>) field.get(target);
    }

    private static class_2960 parseIdentifier(String raw) {
        // Splits at the first colon: "a:b" gives namespace a and path b. "sharpness", ":x" and
        // "a:" have no usable split, so the whole string becomes the path under the minecraft
        // namespace.
        int separator = raw.indexOf(':');
        return separator > 0 && separator < raw.length() - 1 ? new class_2960(raw.substring(0, separator), raw.substring(separator + 1)) : new class_2960("minecraft", raw);
    }

    static final class PacketCodec {
        private PacketCodec() {}

        static int readInt(Object buf) {
            try {
                return ((Number) buf.getClass().getMethod("readInt").invoke(buf)).intValue();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not read Runic MP packet int", e);
            }
        }

        static String readString(Object buf) {
            // A string is an int byte length followed by that many UTF-8 bytes, the layout
            // RunicMpFixClient.writeString produces. A length outside 0..Short.MAX_VALUE throws
            // before the array is allocated.
            int length = readInt(buf);
            if (length < 0 || length > Short.MAX_VALUE) throw new IllegalArgumentException("Invalid Runic MP packet string length: " + length);
            byte[] bytes = new byte[length];
            try {
                buf.getClass().getMethod("readBytes", byte[].class).invoke(buf, (Object) bytes);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not read Runic MP packet bytes", e);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
