/*
 * Defines the mod's operator and diagnostic chat commands and registers them with the server's
 * command dispatcher through the Fabric registration event. Each literal branch ends in one
 * private handler that reads state from the definition, loot-profile and config managers, or hands
 * out tablet and dust items. Handlers report through the source's feedback or error messages. They
 * return 1 on success and 0 when a check fails. The give handlers share potency parsing and an
 * inventory-or-drop helper.
 */
package dev.syvinor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.syvinor.SyviNor;
import dev.syvinor.attunement.AttunementScanner;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.item.RunicDustItem;
import dev.syvinor.item.RunicTabletItem;
import dev.syvinor.loot.LootProfileManager;
import dev.syvinor.registry.ModItems;
import dev.syvinor.util.RunicPotency;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7157;
import net.minecraft.class_7923;

/**
 * Registers the /syvinor command tree on each command registration event.
 */
public final class RunicCommands {
    private RunicCommands() {
    }

    /**
     * Must be called once during mod setup; registration happens in the callback, so the tree is
     * rebuilt whenever the event fires.
     */
    public static void initialize() {
        CommandRegistrationCallback.EVENT.register(RunicCommands::register);
    }

    /**
     * The inspect branches have no requires check, while validate, reload, debug, dump and give
     * are all gated behind a level-2 check on the source. The dust command has two executes:
     * without a count it gives 1, and with one the argument type limits it to 1..64.
     */
    private static void register(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 registryAccess,
            class_2170.class_5364 environment
    ) {
        dispatcher.register(class_2170.method_9247("syvinor")
                .then(class_2170.method_9247("inspect")
                        .then(class_2170.method_9247("held").executes(ctx -> inspectHeld(ctx.getSource())))
                        .then(class_2170.method_9247("table").executes(ctx -> inspectTable(ctx.getSource()))))
                .then(class_2170.method_9247("validate").requires(source -> source.method_9259(2)).executes(ctx -> validate(ctx.getSource())))
                .then(class_2170.method_9247("reload").requires(source -> source.method_9259(2)).executes(ctx -> reload(ctx.getSource())))
                .then(class_2170.method_9247("debug").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("on").executes(ctx -> setDebug(ctx.getSource(), true)))
                        .then(class_2170.method_9247("off").executes(ctx -> setDebug(ctx.getSource(), false))))
                .then(class_2170.method_9247("dump").requires(source -> source.method_9259(2)).executes(ctx -> dump(ctx.getSource())))
                .then(class_2170.method_9247("give").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("tablet")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("enchantment", class_2232.method_9441())
                                                .then(class_2170.method_9244("potency", StringArgumentType.word())
                                                        .executes(ctx -> giveTablet(
                                                                ctx.getSource(),
                                                                class_2186.method_9315(ctx, "player"),
                                                                class_2232.method_9443(ctx, "enchantment"),
                                                                StringArgumentType.getString(ctx, "potency")))))))
                        .then(class_2170.method_9247("dust")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("potency", StringArgumentType.word())
                                                .executes(ctx -> giveDust(ctx.getSource(), class_2186.method_9315(ctx, "player"), StringArgumentType.getString(ctx, "potency"), 1))
                                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 64))
                                                        .executes(ctx -> giveDust(ctx.getSource(), class_2186.method_9315(ctx, "player"), StringArgumentType.getString(ctx, "potency"), IntegerArgumentType.getInteger(ctx, "count")))))))));
    }

    /**
     * method_9207 throws CommandSyntaxException when the source is not a player, so console use
     * fails before any message is sent.
     */
    private static int inspectHeld(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        class_1799 stack = player.method_6047();
        // An empty main hand returns 0 so callers can tell the inspect found nothing.
        if (stack.method_7960()) {
            source.method_9226(() -> class_2561.method_43470("Runic Attunement: main hand is empty."), false);
            return 0;
        }

        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        source.method_9226(() -> class_2561.method_43470("Item: " + itemId), false);
        // Only tablet and dust items get the extra lines; any other item prints just its registry
        // id and still returns 1.
        if (stack.method_7909() instanceof RunicTabletItem tablet) {
            // A tablet whose stored enchantment is absent or unreadable prints the placeholder
            // instead of failing.
            String enchantment = RunicTabletItem.getEnchantmentId(stack).map(class_2960::toString).orElse("<missing/invalid>");
            source.method_9226(() -> class_2561.method_43470("Tablet potency: " + RunicPotency.key(tablet.tier()) + " (internal tier " + tablet.tier() + ")"), false);
            source.method_9226(() -> class_2561.method_43470("Attunement: " + enchantment), false);
            source.method_9226(() -> class_2561.method_43470("Configured/valid: " + RunicTabletItem.isConfiguredTablet(stack)), false);
        } else if (stack.method_7909() instanceof RunicDustItem dust) {
            source.method_9226(() -> class_2561.method_43470("Dust potency: " + RunicPotency.key(dust.tier()) + " (internal tier " + dust.tier() + ")"), false);
        }
        return 1;
    }

    /**
     * Ray-casts 6 blocks from the player's view and inspects the block it hits.
     */
    private static int inspectTable(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        // The result is cast without a type check and only its position is used, so a miss is
        // caught by the block test below rather than here.
        class_3965 hit = (class_3965) player.method_5745(6.0D, 0.0F, false);
        class_2338 pos = hit.method_17777();
        // Rejects any position whose block state is not the expected table block, including the
        // end point of a ray that hit nothing.
        if (!player.method_37908().method_8320(pos).method_27852(class_2246.field_10485)) {
            source.method_9213(class_2561.method_43470("Look directly at a Runic Attunement Table within 6 blocks."));
            return 0;
        }

        List<AttunementScanner.TabletSource> tablets = AttunementScanner.scanTabletSources(player.method_37908(), pos);
        // Sized 4 so tiers 1..3 index directly and slot 0 stays unused; tablets with a tier
        // outside 1..3 still count in the total but in no bucket, e.g. tiers [1,1,3,5] print total
        // 4 with Latent 2, Resonant 0, Pristine 1.
        int[] counts = new int[4];
        tablets.forEach(t -> {
            if (t.tier() >= 1 && t.tier() <= 3) {
                counts[t.tier()]++;
            }
        });
        // Counts entries from a separate scan, so this can be lower than the tablet total when
        // tablets share an attunement.
        int unique = AttunementScanner.scan(player.method_37908(), pos).size();
        source.method_9226(() -> class_2561.method_43470("Runic table at " + pos.method_23854()), false);
        source.method_9226(() -> class_2561.method_43470("Detected tablets: " + tablets.size() + " (Latent " + counts[1] + ", Resonant " + counts[2] + ", Pristine " + counts[3] + ")"), false);
        source.method_9226(() -> class_2561.method_43470("Unique attunements available: " + unique), false);
        return 1;
    }

    /**
     * The pools line prints the tier 1, 2 and 3 pool sizes separated by slashes.
     */
    private static int validate(class_2168 source) {
        int definitions = RunicDefinitionManager.snapshot().size();
        int lootProfiles = LootProfileManager.snapshot().size();
        boolean transmutation = RunicDefinitionManager.transmutationCostsSnapshot().available();
        source.method_9226(() -> class_2561.method_43470("Runic validation: " + definitions + " definitions; pools "
                + RunicDefinitionManager.tierPool(1).size() + "/"
                + RunicDefinitionManager.tierPool(2).size() + "/"
                + RunicDefinitionManager.tierPool(3).size() + "; "
                + lootProfiles + " loot profiles; transmutation costs "
                + (transmutation ? "available" : "INVALID/UNAVAILABLE") + "."), false);
        // Succeeds only when transmutation costs are available and at least one definition is
        // loaded; an empty definition set returns 0 even if costs load.
        return transmutation && definitions > 0 ? 1 : 0;
    }

    private static int reload(class_2168 source) {
        // Runs the server's own reload command string with the same source, so it gets that
        // command's permission check and output.
        source.method_9211().method_3734().method_44252(source, "reload");
        return 1;
    }

    private static int setDebug(class_2168 source, boolean enabled) {
        // A false result from the config setter means the change did not take effect; the error is
        // reported and nothing is broadcast.
        if (!RunicConfig.setDebugLogging(enabled)) {
            source.method_9213(class_2561.method_43470("Failed to update Runic Attunement debug logging."));
            return 0;
        }
        // Passes true for feedback, unlike the inspection commands, which pass false.
        source.method_9226(() -> class_2561.method_43470("Runic Attunement debug logging " + (enabled ? "enabled" : "disabled") + "."), true);
        return 1;
    }

    /**
     * The checks run in order: potency word, then whether the enchantment exists in the registry
     * and has a Runic definition, then the tier match, so each failure gives its own message.
     */
    private static int giveTablet(class_2168 source, class_3222 player, class_2960 enchantmentId, String potency) {
        int tier = parsePotency(potency);
        if (tier == 0) {
            source.method_9213(class_2561.method_43470("Potency must be latent, resonant, or pristine."));
            return 0;
        }
        if (!class_7923.field_41176.method_10250(enchantmentId) || RunicDefinitionManager.get(enchantmentId) == null) {
            source.method_9213(class_2561.method_43470("Unknown or unsupported Runic enchantment: " + enchantmentId));
            return 0;
        }
        // The definition's tablet tier must equal the requested potency; e.g. a definition with
        // tier 2 asked for as "pristine" (3) fails and names the resonant potency.
        if (RunicDefinitionManager.get(enchantmentId).tabletTier() != tier) {
            source.method_9213(class_2561.method_43470("That enchantment belongs to " + RunicPotency.key(RunicDefinitionManager.get(enchantmentId).tabletTier()) + " potency."));
            return 0;
        }
        // The item is chosen by tier, and the enchantment id is written onto that stack before it
        // is handed over.
        class_1799 stack = new class_1799(ModItems.byTier(tier));
        RunicTabletItem.setEnchantment(stack, enchantmentId);
        give(player, stack);
        source.method_9226(() -> class_2561.method_43470(
                "Gave "
                        + player.method_5477().getString()
                        + " a "
                        + RunicPotency.key(tier)
                        + " tablet attuned to "
                        + enchantmentId
                        + "."
        ), true);
        return 1;
    }

    /**
     * Dust carries no enchantment, so only the potency is checked; count has already been limited
     * to 1..64 by the argument.
     */
    private static int giveDust(class_2168 source, class_3222 player, String potency, int count) {
        int tier = parsePotency(potency);
        if (tier == 0) {
            source.method_9213(class_2561.method_43470("Potency must be latent, resonant, or pristine."));
            return 0;
        }
        class_1799 stack = new class_1799(ModItems.dustByTier(tier), count);
        give(player, stack);
        source.method_9226(() -> class_2561.method_43470("Gave " + player.method_5477().getString() + " " + count + " " + RunicPotency.key(tier) + " dust."), true);
        return 1;
    }

    /**
     * When the inventory reports that the insert failed, the stack is dropped at the player so the
     * item is not lost.
     */
    private static void give(class_3222 player, class_1799 stack) {
        class_1661 inventory = player.method_31548();
        if (!inventory.method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Builds a plain-text report and writes it beside the config file, replacing any earlier dump,
     * then logs the same text.
     */
    private static int dump(class_2168 source) {
        try {
            StringBuilder out = new StringBuilder();
            out.append("Runic Attunement diagnostic dump\n");
            out.append("Definitions: ").append(RunicDefinitionManager.snapshot().size()).append('\n');
            for (int tier = 1; tier <= 3; tier++) {
                out.append(RunicPotency.key(tier)).append(" pool: ").append(RunicDefinitionManager.tierPool(tier)).append('\n');
            }
            out.append("Loot profiles: ").append(LootProfileManager.snapshot()).append('\n');
            out.append("Blacklisted: ").append(RunicConfig.blacklistedEnchantments()).append('\n');
            out.append("Transmutation costs available: ").append(RunicDefinitionManager.transmutationCostsSnapshot().available()).append('\n');
            out.append("Config: ").append(RunicConfig.path()).append('\n');
            // The dump file name is resolved against the config path's parent folder, so the dump
            // always lands in the config directory.
            Path path = RunicConfig.path().resolveSibling("runic_attunement_dump.txt");
            Files.writeString(path, out.toString(), StandardCharsets.UTF_8);
            SyviNor.LOGGER.info("{}", out);
            source.method_9226(() -> class_2561.method_43470("Wrote Runic Attunement diagnostics to " + path), false);
            return 1;
        } catch (Exception exception) {
            SyviNor.LOGGER.error("Failed to write Runic Attunement diagnostic dump", exception);
            source.method_9213(class_2561.method_43470("Failed to write diagnostic dump; see server log."));
            return 0;
        }
    }

    /**
     * Accepts the potency name, the bare number, or a "tier" form with or without an underscore,
     * matched after lowercasing; e.g. "Tier_2" becomes "tier_2" and maps to 2. Any other word,
     * such as "4", returns 0, which callers treat as invalid.
     */
    private static int parsePotency(String value) {
        // Locale.ROOT keeps the lowercasing the same whatever the server's default locale is.
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "latent", "1", "tier1", "tier_1" -> 1;
            case "resonant", "2", "tier2", "tier_2" -> 2;
            case "pristine", "3", "tier3", "tier_3" -> 3;
            default -> 0;
        };
    }
}
