/*
 * Intercepts clicks on Runic screen buttons and sends them as add-on packets on RunicMpFix.ACTION,
 * in the layout RunicMpFix reads back. Unravel and inscribe buttons both go out as an attune
 * action carrying one int. The transmute button reads the screen's two selection sets by
 * reflection and writes them as counted string lists. Every other id returns false and is left to
 * the screen.
 */
package pota.runicmpfix;

import dev.syvinor.unravel.RunicUnravelRuntime;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;

/** Client side. Sends final screen actions as add-on packets. */
public final class RunicMpFixClient {
    /**
     * Inscribe ids occupy 1000..1999, and the offset from 1000 is the index into the attuned list.
     * 2000 serves here only as that range's upper bound.
     */
    private static final int BUTTON_INSCRIBE_BASE = 1000;
    private static final int BUTTON_TOGGLE_TRANSFER_BASE = 2000;
    private static final int BUTTON_TRANSMUTE = 5000;

    private RunicMpFixClient() {}

    /** @return true when the action was sent as an add-on packet; false lets Runic handle the button itself. */
    public static boolean interceptFinalAction(Object screen, int buttonId) {
        // Unravel ids are sent unshifted, because the server passes the value straight to
        // RunicUnravelRuntime.handleMpAction as the index.
        if (buttonId >= RunicUnravelRuntime.BUTTON_BASE && buttonId < RunicUnravelRuntime.BUTTON_BASE + 1000) {
            class_2540 out = PacketByteBufs.create();
            writeInt(out, RunicMpFix.ACTION_ATTUNE);
            writeInt(out, buttonId);
            ClientPlayNetworking.send(RunicMpFix.ACTION, out);
            return true;
        }
        if (buttonId >= BUTTON_INSCRIBE_BASE && buttonId < BUTTON_TOGGLE_TRANSFER_BASE) {
            class_2540 out = PacketByteBufs.create();
            writeInt(out, RunicMpFix.ACTION_ATTUNE);
            // Button 1003 becomes index 3.
            writeInt(out, buttonId - BUTTON_INSCRIBE_BASE);
            ClientPlayNetworking.send(RunicMpFix.ACTION, out);
            return true;
        }
        if (buttonId != BUTTON_TRANSMUTE) return false;
        try {
            Set<?> selected = getSetField(screen, "selectedTransfers");
            Set<?> curses = getSetField(screen, "removeCurses");
            class_2540 out = PacketByteBufs.create();
            writeInt(out, RunicMpFix.ACTION_TRANSMUTE);
            int count = 0;
            // The count written equals the number of strings the loop writes. With 70 selected, 64
            // is written and 64 strings follow.
            writeInt(out, Math.min(selected.size(), RunicMpFix.MAX_IDS));
            // Each entry is sent as its String.valueOf text, which the server splits at the first
            // colon.
            for (Object value : selected) { if (count++ >= RunicMpFix.MAX_IDS) break; writeString(out, String.valueOf(value)); }
            count = 0;
            writeInt(out, Math.min(curses.size(), RunicMpFix.MAX_IDS));
            for (Object value : curses) { if (count++ >= RunicMpFix.MAX_IDS) break; writeString(out, String.valueOf(value)); }
            ClientPlayNetworking.send(RunicMpFix.ACTION, out);
            return true;
        } catch (Throwable throwable) {
            System.err.println("[Runic Attunement] Could not serialize Transmutation selection; falling back to Runic legacy button packet: " + throwable);
            return false; // Native Runic packet remains available as a compatibility fallback.
        }
    }

    private static void writeInt(Object buf, int value) {
        try { buf.getClass().getMethod("writeInt", int.class).invoke(buf, value); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("Could not write Runic MP packet int", e); }
    }

    private static void writeString(Object buf, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // An oversized string throws before its length is written, so no partial entry is written
        // for it.
        if (bytes.length > Short.MAX_VALUE) throw new IllegalArgumentException("Runic MP packet string is too long");
        writeInt(buf, bytes.length);
        try { buf.getClass().getMethod("writeBytes", byte[].class).invoke(buf, (Object) bytes); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("Could not write Runic MP packet bytes", e); }
    }

    private static Set<?> getSetField(Object target, String name) throws Exception {
        // Only fields declared on the screen's own class are found; any failure is caught by
        // interceptFinalAction's catch.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Set<?>) f.get(target);
    }
}
