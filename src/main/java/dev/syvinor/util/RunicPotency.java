/*
 * Maps a runic tier number (1 to 3) to a key word, translatable text, a formatting constant and a
 * packed RGB int, with fallbacks for any other tier.
 */
package dev.syvinor.util;

import net.minecraft.class_124;
import net.minecraft.class_2561;

public final class RunicPotency {
    private RunicPotency() {
    }

    /**
     * Tiers outside 1–3, including 0 or negatives, give "unknown", so name() then builds
     * potency.runic_attunement.unknown.
     */
    public static String key(int tier) {
        return switch (tier) {
            case 1 -> "latent";
            case 2 -> "resonant";
            case 3 -> "pristine";
            default -> "unknown";
        };
    }

    public static class_2561 name(int tier) {
        return class_2561.method_43471("potency.runic_attunement." + key(tier));
    }

    /**
     * The raw tier is appended without a range check, so tier 5 gives
     * item.runic_attunement.runic_tablet_tier_5 rather than a fallback.
     */
    public static class_2561 tabletName(int tier) {
        return class_2561.method_43471("item.runic_attunement.runic_tablet_tier_" + tier);
    }

    public static class_2561 dustName(int tier) {
        return class_2561.method_43471("item.runic_attunement.runic_dust_tier_" + tier);
    }

    public static class_124 formatting(int tier) {
        return switch (tier) {
            case 1 -> class_124.field_1060;
            case 2 -> class_124.field_1065;
            case 3 -> class_124.field_1076;
            default -> class_124.field_1080;
        };
    }

    /**
     * Returns a 0xRRGGBB value with no alpha byte.
     */
    public static int rgb(int tier) {
        return switch (tier) {
            case 1 -> 0x62C66D;
            case 2 -> 0xD79B48;
            case 3 -> 0xB873E8;
            default -> 0xA8A8A8;
        };
    }
}
