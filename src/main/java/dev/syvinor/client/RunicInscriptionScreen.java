/*
 * Drives a two-mode screen over field_2797. Attunement mode lists the enchantments field_2797
 * reports as attuned, narrowed by a search box, a tier filter and the equipment stack, and shows
 * the next level's materials and eligibility. Transmutation mode lists the source stack's
 * enchantments with transfer or curse checkboxes and the resulting costs. Each frame first
 * compares stack fingerprints to drop stale selections; the background pass then draws in screen
 * coordinates and the foreground pass in panel-local ones. Clicks go to the grimoire, unravel and
 * tooltip helpers before originalClick, which updates local state and sends numbered button ids
 * through clickServerButton.
 */
package dev.syvinor.client;

import dev.syvinor.compat.EnchantedTooltipsBridge;
import dev.syvinor.compat.RunicCompatibility;
import dev.syvinor.data.EnchantmentDefinition;
import dev.syvinor.data.IngredientCost;
import dev.syvinor.grimoire.RunicGrimoireUi;
import dev.syvinor.screen.RunicInscriptionScreenHandler;
import dev.syvinor.transmutation.TransmutationRules;
import dev.syvinor.unravel.RunicUnravelClient;
import dev.syvinor.util.RunicExperience;
import dev.syvinor.util.RunicPotency;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

/**
 * Coordinates in the constants below are relative to the panel's top-left corner. Background
 * drawing and click tests add field_2776 and field_2800 to them, while foreground drawing uses
 * them unchanged.
 */
public final class RunicInscriptionScreen extends class_465<RunicInscriptionScreenHandler> {
    /**
     * The panel is 320 by 275. The constructor copies these into field_2792 and field_2779, and
     * the background texture is drawn at this full size.
     */
    private static final int WIDTH = 320;
    private static final int HEIGHT = 275;

    /**
     * Three columns span the 320-wide panel: left from 8 to 84, middle from 88 to 220 and right
     * from 224 to 312. Headers are centred on each column's midpoint, for example the middle one
     * at 88 + 66 = 154.
     */
    private static final int LEFT_X = 8;
    private static final int LEFT_WIDTH = 76;
    private static final int MID_X = 88;
    private static final int MID_WIDTH = 132;
    private static final int RIGHT_X = 224;
    private static final int RIGHT_WIDTH = 88;

    /**
     * Both tabs sit at y 21 and are 15 pixels high. The attunement tab covers x 79 to 156 and the
     * transmutation tab x 158 to 242, which leaves a two-pixel gap between them.
     */
    private static final int TAB_Y = 21;
    private static final int ATTUNEMENT_TAB_X = 79;
    private static final int ATTUNEMENT_TAB_WIDTH = 77;
    private static final int TRANSMUTATION_TAB_X = 158;
    private static final int TRANSMUTATION_TAB_WIDTH = 84;
    private static final int TAB_HEIGHT = 15;

    /**
     * Slot frames are drawn around these positions. The primary slot at x 20 is framed in both
     * modes, and the target slot at x 59 is framed only in transmutation mode.
     */
    private static final int PRIMARY_SLOT_X = 20;
    private static final int PRIMARY_SLOT_Y = 66;
    private static final int TARGET_SLOT_X = 59;
    private static final int TARGET_SLOT_Y = 66;

    /**
     * The search field sits in the right column above the filter buttons, and updateModeWidgets
     * hides it outside attunement mode.
     */
    private static final int SEARCH_X = 228;
    private static final int SEARCH_Y = 62;
    private static final int SEARCH_WIDTH = 78;
    private static final int SEARCH_HEIGHT = 16;

    /**
     * Filter buttons from left to right: All from 228 to 252, then tiers I, II and III starting at
     * 254, 271 and 288, each 15 wide, so every pair has a two-pixel gap.
     */
    private static final int FILTER_Y = 80;
    private static final int FILTER_HEIGHT = 12;
    private static final int FILTER_ALL_X = 228;
    private static final int FILTER_ALL_WIDTH = 24;
    private static final int FILTER_T1_X = 254;
    private static final int FILTER_T2_X = 271;
    private static final int FILTER_T3_X = 288;
    private static final int FILTER_TIER_WIDTH = 15;

    /**
     * The attunement list shows 5 rows of 13 pixels, 65 in all. This matches ATT_SCROLL_HEIGHT, so
     * the scrollbar spans exactly the visible rows.
     */
    private static final int ATT_LIST_X = 228;
    private static final int ATT_LIST_Y = 94;
    private static final int ATT_LIST_WIDTH = 75;
    private static final int ATT_ROW_HEIGHT = 13;
    private static final int ATT_VISIBLE_ROWS = 5;
    private static final int ATT_SCROLL_X = 305;
    private static final int ATT_SCROLL_Y = 94;
    private static final int ATT_SCROLL_WIDTH = 4;
    private static final int ATT_SCROLL_HEIGHT = 65;

    /**
     * The transmutation list shows 4 rows of 18 pixels, 72 in all, equal to TRANS_SCROLL_HEIGHT.
     * Each row holds a name line and a status line below it.
     */
    private static final int TRANS_LIST_X = 92;
    private static final int TRANS_LIST_Y = 62;
    private static final int TRANS_LIST_WIDTH = 120;
    private static final int TRANS_ROW_HEIGHT = 18;
    private static final int TRANS_VISIBLE_ROWS = 4;
    private static final int TRANS_SCROLL_X = 214;
    private static final int TRANS_SCROLL_Y = 62;
    private static final int TRANS_SCROLL_WIDTH = 4;
    private static final int TRANS_SCROLL_HEIGHT = 72;
    /**
     * Select-all covers x 94 to 152 and clear covers x 156 to 214, both just under the
     * transmutation list at y 136.
     */
    private static final int TRANS_SELECT_ALL_X = 94;
    private static final int TRANS_CLEAR_X = 156;
    private static final int TRANS_SMALL_BUTTON_Y = 136;
    private static final int TRANS_SMALL_BUTTON_WIDTH = 58;
    private static final int TRANS_SMALL_BUTTON_HEIGHT = 9;

    /**
     * Both modes use the same y, so one 100 by 23 rectangle from x 104 to 204 is hit-tested in
     * either mode.
     */
    private static final int ACTION_X = 104;
    private static final int ACTION_Y_ATTUNE = 147;
    private static final int ACTION_Y_TRANSMUTE = 147;
    private static final int ACTION_WIDTH = 100;
    private static final int ACTION_HEIGHT = 23;

    /**
     * The attunement cost grid shows two columns and two rows of 18 pixels. Its 36-pixel scrollbar
     * height equals the two visible rows, and drawScrollableCostGrid makes each cell 58 pixels
     * wide.
     */
    private static final int ATT_COST_X = 95;
    private static final int ATT_COST_Y = 106;
    private static final int ATT_COST_WIDTH = 116;
    private static final int ATT_COST_COLUMNS = 2;
    private static final int ATT_COST_VISIBLE_ROWS = 2;
    private static final int ATT_COST_ROW_HEIGHT = 18;
    private static final int ATT_COST_SCROLL_X = 216;
    private static final int ATT_COST_SCROLL_Y = 106;
    private static final int ATT_COST_SCROLL_WIDTH = 3;
    private static final int ATT_COST_SCROLL_HEIGHT = 36;
    /**
     * Font used in the foreground pass for the two decorative words on either side of the title.
     */
    private static final class_2960 ALT_FONT = new class_2960("minecraft", "alt");
    /**
     * Eight-by-eight icon drawn in front of the experience point count inside the action button.
     */
    private static final class_2960 EXPERIENCE_ORB_TEXTURE =
            new class_2960("runic_attunement", "textures/gui/xp_orb_icon.png");

    /**
     * Loaded here and again in method_25426, so every re-initialisation picks up the theme anew.
     */
    private RunicUiTheme theme = RunicUiTheme.load();
    /**
     * Created in method_25426. Until then, filteredEnchantments treats the query as empty.
     */
    private class_342 searchField;
    /**
     * Id of the highlighted attunement row, or null when the filtered list is empty.
     * keepSelectionValid moves it to the first filtered entry whenever it drops out of that list.
     */
    private class_2960 selectedEnchantment;
    /**
     * Index of the first visible attunement row. It is clamped to the list size minus 5 while
     * drawing and reset to 0 on any search or filter change.
     */
    private int scrollOffset;
    /**
     * 0 shows all tiers; 1 to 3 keep only definitions whose tabletTier equals this value.
     */
    private int tierFilter;
    /**
     * Enchantment ids chosen for transfer, kept in insertion order. Each toggle is also sent as a
     * button id, and the set is emptied whenever either transmutation stack changes.
     */
    private final Set<class_2960> selectedTransfers = new LinkedHashSet<>();
    /**
     * Curse ids the player has toggled. They feed the cost, status, retained-curse and experience
     * calculations together with selectedTransfers, and are emptied along with it.
     */
    private final Set<class_2960> removeCurses = new LinkedHashSet<>();
    /**
     * First visible transmutation row, clamped to the entry count minus 4 while drawing.
     */
    private int transmutationScroll;
    /**
     * Source and target key last seen by syncTransmutationState. It starts empty, so the first
     * frame always records the current stacks.
     */
    private String transmutationFingerprint = "";
    /**
     * Each drag flag is set when a left press lands on the matching scrollbar and cleared by any
     * left release. While a flag is set, method_25403 moves that list with the mouse.
     */
    private boolean draggingAttunementScrollbar;
    private boolean draggingTransmutationScrollbar;
    private boolean draggingAttunementCostScrollbar;
    /**
     * The cost grid scroll is counted in rows of two cells, so row 1 starts at the third cost.
     */
    private int attunementCostScrollRow;
    /**
     * Selected id plus equipment key from the previous frame; a mismatch resets the cost scroll.
     * keepSelectionValid and row clicks blank it to force that reset.
     */
    private String attunementCostFingerprint = "";

    /**
     * Sets the panel size and two label offsets. field_25270 is 92 + 92 = 184, the y at which
     * field_29347 is centred in the foreground pass; field_25269 is 20 + 59 = 79.
     */
    public RunicInscriptionScreen(RunicInscriptionScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        field_2792 = WIDTH;
        field_2779 = HEIGHT;
        field_25269 = PRIMARY_SLOT_X + 59;
        field_25270 = 92 + 92;
        field_25267 = 0;
        field_25268 = 0;
    }

    @Override
    protected void method_25426() {
        // The theme is reloaded before the inherited setup, so everything drawn after a
        // re-initialisation uses the current theme values.
        theme = RunicUiTheme.load();
        super.method_25426();
        // Placed with the field_2776 and field_2800 offsets added, unlike the text drawn in the
        // foreground pass.
        searchField = new class_342(field_22793, field_2776 + SEARCH_X, field_2800 + SEARCH_Y,
                SEARCH_WIDTH, SEARCH_HEIGHT, class_2561.method_43471("screen.runic_attunement.search"));
        searchField.method_1880(40);
        searchField.method_47404(class_2561.method_43471("screen.runic_attunement.search"));
        // Every text change sends the list back to its top and reselects if the current choice no
        // longer matches the query.
        searchField.method_1863(ignored -> {
            scrollOffset = 0;
            keepSelectionValid();
        });
        method_37063(searchField);
        // Runs after the field exists, so the first selection already respects the field's text
        // and the current tier filter.
        keepSelectionValid();
        // Applied here as well as each frame, so the search box is already hidden if the screen
        // opens in transmutation mode.
        updateModeWidgets();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // State is synced before anything is drawn, so a stack that changed since the last frame
        // never shows old selections or scroll positions, not even for one frame.
        syncTransmutationState();
        syncAttunementCostState();
        // The mode flag is read from field_2797 every frame because tab clicks only send a button
        // id and never change this screen's state directly.
        updateModeWidgets();
        method_25420(context);
        super.method_25394(context, mouseX, mouseY, delta);
        method_2380(context, mouseX, mouseY);
        // Drawn after the inherited render pass, so the full-name tooltip is layered over the list
        // rows.
        drawFullRowNameTooltip(context, mouseX, mouseY);
        RunicGrimoireUi.maybeRenderInfo(this, context, mouseX, mouseY);
        RunicGrimoireUi.classicButton(this, context);
    }

    /**
     * In transmutation mode both flags of the search box are set to false, and they are set back
     * to true in attunement mode. Nothing happens before method_25426 has created the field.
     */
    private void updateModeWidgets() {
        if (searchField != null) {
            searchField.field_22764 = !field_2797.isTransmutationMode();
            searchField.field_22763 = !field_2797.isTransmutationMode();
        }
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // When the grimoire draws its own background, this screen draws nothing else in this pass.
        if (RunicGrimoireUi.drawBackground(this, context, delta, mouseX, mouseY)) {
            return;
        }
        // Draws the whole theme texture at the panel origin at its 320 by 275 size.
        context.method_25291(theme.backgroundTexture(), field_2776, field_2800,
                0, 0, 0, field_2792, field_2779, WIDTH, HEIGHT);
        drawTabs(context, mouseX, mouseY);
        if (field_2797.isTransmutationMode()) {
            drawSlotFrame(context, PRIMARY_SLOT_X, PRIMARY_SLOT_Y, true);
            drawSlotFrame(context, TARGET_SLOT_X, TARGET_SLOT_Y, true);
            drawTransferArrow(context);
            drawTransmutationList(context, mouseX, mouseY);
            // The thumb is sized from the number of source enchantments, the same list that
            // drawTransmutationList and the click handling index into.
            drawScrollbar(context, TRANS_SCROLL_X, TRANS_SCROLL_Y, TRANS_SCROLL_WIDTH, TRANS_SCROLL_HEIGHT,
                    TransmutationRules.sourceEnchantments(field_2797.getSourceStack()).size(),
                    TRANS_VISIBLE_ROWS, transmutationScroll, draggingTransmutationScrollbar);
            drawSmallTransmutationButtons(context, mouseX, mouseY);
            drawTransmuteButton(context, mouseX, mouseY);
        } else {
            drawSlotFrame(context, PRIMARY_SLOT_X, PRIMARY_SLOT_Y, true);
            drawTierFilters(context, mouseX, mouseY);
            drawEnchantmentList(context, mouseX, mouseY);
            // filteredEnchantments is rebuilt here separately from drawEnchantmentList. Both read
            // the same search text and filter within one frame, so they give the same count.
            drawScrollbar(context, ATT_SCROLL_X, ATT_SCROLL_Y, ATT_SCROLL_WIDTH, ATT_SCROLL_HEIGHT,
                    filteredEnchantments().size(), ATT_VISIBLE_ROWS, scrollOffset, draggingAttunementScrollbar);
            drawInscribeButton(context, mouseX, mouseY);
        }
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Foreground drawing is skipped entirely while the grimoire takes over this pass.
        if (RunicGrimoireUi.drawForeground(this, context)) {
            return;
        }
        // Everything in this pass uses panel-local coordinates. The title is centred at x 160,
        // half of the panel width.
        context.method_27534(field_22793, class_2561.method_43471("screen.runic_attunement.title"),
                field_2792 / 2, 7, theme.title());

        // The two words are drawn in ALT_FONT on either side of the title, centred at x 48 and x
        // 272.
        class_2561 leftRunes = class_2561.method_43470("bind")
                .method_10862(class_2583.field_24360.method_27704(ALT_FONT));
        class_2561 rightRunes = class_2561.method_43470("rune")
                .method_10862(class_2583.field_24360.method_27704(ALT_FONT));
        context.method_27534(field_22793, leftRunes, 48, 8, theme.accent());
        context.method_27534(field_22793, rightRunes, 272, 8, theme.accent());
        // field_29347 is centred horizontally at y field_25270, which the constructor set to 184.
        context.method_27534(field_22793, field_29347, field_2792 / 2, field_25270, theme.text());

        if (field_2797.isTransmutationMode()) {
            drawTransmutationForeground(context);
        } else {
            drawAttunementForeground(context);
        }
    }

    /**
     * Draws column headers centred on each column at y 48, fills the equipment and selection
     * panels, and writes the match count under the list at y 162.
     */
    private void drawAttunementForeground(class_332 context) {
        context.method_27534(field_22793, class_2561.method_43471("screen.runic_attunement.equipment"),
                LEFT_X + LEFT_WIDTH / 2, 48, theme.text());
        context.method_27534(field_22793, class_2561.method_43471("screen.runic_attunement.selected_attunement"),
                MID_X + MID_WIDTH / 2, 48, theme.text());
        context.method_27534(field_22793, class_2561.method_43471("screen.runic_attunement.attunement"),
                RIGHT_X + RIGHT_WIDTH / 2, 48, theme.text());
        drawEquipmentDetails(context);
        drawSelectedDetails(context);
        // The count is the size of the filtered list, so it reflects the search text, the tier
        // filter and equipment compatibility.
        String count = class_2561.method_43469("screen.runic_attunement.available_short",
                filteredEnchantments().size()).getString();
        context.method_25300(field_22793, count, RIGHT_X + RIGHT_WIDTH / 2, 162, theme.muted());
    }

    /**
     * The attunement tab is always enabled. The transmutation tab is drawn as disabled when
     * getTransmutationSettings().enabled() is false, and in that case originalClick sends nothing
     * for it.
     */
    private void drawTabs(class_332 context, int mouseX, int mouseY) {
        drawTab(context, ATTUNEMENT_TAB_X, ATTUNEMENT_TAB_WIDTH, class_2561.method_43471("screen.runic_attunement.tab_attunement"),
                !field_2797.isTransmutationMode(), true,
                isWithin(mouseX, mouseY, field_2776 + ATTUNEMENT_TAB_X, field_2800 + TAB_Y, ATTUNEMENT_TAB_WIDTH, TAB_HEIGHT));
        drawTab(context, TRANSMUTATION_TAB_X, TRANSMUTATION_TAB_WIDTH, class_2561.method_43471("screen.runic_attunement.tab_transmutation"),
                field_2797.isTransmutationMode(),
                field_2797.getTransmutationSettings().enabled(),
                isWithin(mouseX, mouseY, field_2776 + TRANSMUTATION_TAB_X, field_2800 + TAB_Y, TRANSMUTATION_TAB_WIDTH, TAB_HEIGHT));
    }

    /**
     * Fill colour is chosen in this order: disabled, selected, hovered, plain, so a disabled tab
     * never shows hover. A selected tab gets a bright border and a one-pixel underline two pixels
     * above its bottom edge.
     */
    private void drawTab(class_332 context, int localX, int width, class_2561 label, boolean selected, boolean enabled, boolean hovered) {
        int base = !enabled ? theme.buttonDisabled() : selected ? theme.panelSelected() : hovered ? theme.panelHover() : theme.panel();
        int border = selected ? theme.accentBright() : theme.border();
        context.method_25294(field_2776 + localX, field_2800 + TAB_Y,
                field_2776 + localX + width, field_2800 + TAB_Y + TAB_HEIGHT, argb(base));
        context.method_49601(field_2776 + localX, field_2800 + TAB_Y, width, TAB_HEIGHT, argb(border));
        if (selected) {
            context.method_25294(field_2776 + localX + 2, field_2800 + TAB_Y + TAB_HEIGHT - 2,
                    field_2776 + localX + width - 2, field_2800 + TAB_Y + TAB_HEIGHT - 1, argb(theme.accentBright()));
        }
        int colour = !enabled ? theme.muted() : selected ? theme.title() : theme.text();
        // The label is cut to the tab width minus 8 to keep a margin on both sides. For the
        // 77-wide tab that leaves 69 pixels.
        String trimmed = field_22793.method_27523(label.getString(), width - 8);
        context.method_25300(field_22793, trimmed, field_2776 + localX + width / 2, field_2800 + TAB_Y + 3, colour);
    }

    /**
     * Returns the text unchanged when its measured width fits. Otherwise it cuts the text to
     * maxWidth minus the ellipsis width and appends the ellipsis. With a maxWidth narrower than
     * the ellipsis, the cut width becomes 0 and the ellipsis stands almost alone.
     */
    private String fitName(String value, int maxWidth) {
        return field_22793.method_1727(value) <= maxWidth ? value :
                field_22793.method_27523(value, Math.max(0, maxWidth - field_22793.method_1727("…"))) + "…";
    }

    /**
     * Shows the full name of the row under the mouse, but only when the name is wider than a fixed
     * threshold. It uses the same row arithmetic as the click handlers, and draws nothing while
     * the grimoire is active.
     */
    private void drawFullRowNameTooltip(class_332 context, int mouseX, int mouseY) {
        if (RunicGrimoireUi.active(this)) {
            return;
        }
        if (field_2797.isTransmutationMode()) {
            if (!isWithin(mouseX, mouseY, field_2776 + TRANS_LIST_X, field_2800 + TRANS_LIST_Y, TRANS_LIST_WIDTH, TRANS_VISIBLE_ROWS * TRANS_ROW_HEIGHT)) {
                return;
            }
            // The row index is the scroll offset plus the number of whole rows below the list top.
            // For example, with transmutationScroll 2 and the mouse 40 pixels down, the index is 2
            // + 40 / 18 = 4.
            int index = transmutationScroll + (mouseY - (field_2800 + TRANS_LIST_Y)) / TRANS_ROW_HEIGHT;
            List<class_2960> entries = TransmutationRules.sourceEnchantments(field_2797.getSourceStack());
            // A point inside the list area but below the last entry gives an index past the end,
            // and nothing is shown.
            if (index < 0 || index >= entries.size()) {
                return;
            }
            class_1887 enchantment = class_7923.field_41176.method_17966(entries.get(index)).orElse(null);
            if (enchantment != null) {
                // The name includes the level read from the source stack, matching the text drawn
                // in the row.
                String name = enchantment.method_8179(class_1890.method_8225(enchantment, field_2797.getSourceStack())).getString();
                // The threshold is the list width minus 26, which is 94 pixels.
                if (field_22793.method_1727(name) > TRANS_LIST_WIDTH - 26) {
                    context.method_51438(field_22793, class_2561.method_43470(name), mouseX, mouseY);
                }
            }
        } else {
            if (!isWithin(mouseX, mouseY, field_2776 + ATT_LIST_X, field_2800 + ATT_LIST_Y,
                    ATT_LIST_WIDTH, ATT_VISIBLE_ROWS * ATT_ROW_HEIGHT)) {
                return;
            }
            int index = scrollOffset + (mouseY - (field_2800 + ATT_LIST_Y)) / ATT_ROW_HEIGHT;
            List<class_2960> entries = filteredEnchantments();
            if (index < 0 || index >= entries.size()) {
                return;
            }
            class_1887 enchantment = class_7923.field_41176.method_17966(entries.get(index)).orElse(null);
            if (enchantment != null) {
                // Attunement rows show the bare name without a level, so the tooltip shows it the
                // same way.
                String name = class_2561.method_43471(enchantment.method_8184()).getString();
                // The threshold here is 75 - 19 = 56 pixels.
                if (field_22793.method_1727(name) > ATT_LIST_WIDTH - 19) {
                    context.method_51438(field_22793, class_2561.method_43470(name), mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Filter value 0 means All, and 1 to 3 are tiers. handleTierFilterClick maps the same
     * rectangles back to these values.
     */
    private void drawTierFilters(class_332 context, int mouseX, int mouseY) {
        drawFilterButton(context, FILTER_ALL_X, FILTER_ALL_WIDTH, 0,
                class_2561.method_43471("screen.runic_attunement.filter_all"), mouseX, mouseY);
        drawFilterButton(context, FILTER_T1_X, FILTER_TIER_WIDTH, 1, class_2561.method_43470("I"), mouseX, mouseY);
        drawFilterButton(context, FILTER_T2_X, FILTER_TIER_WIDTH, 2, class_2561.method_43470("II"), mouseX, mouseY);
        drawFilterButton(context, FILTER_T3_X, FILTER_TIER_WIDTH, 3, class_2561.method_43470("III"), mouseX, mouseY);
    }

    /**
     * A selected tier button uses that tier's colour for its border and label. The selected All
     * button gets the bright accent border and plain text, and unselected buttons use the default
     * border.
     */
    private void drawFilterButton(class_332 context, int localX, int width, int filter, class_2561 label, int mouseX, int mouseY) {
        boolean selected = tierFilter == filter;
        boolean hovered = isWithin(mouseX, mouseY, field_2776 + localX, field_2800 + FILTER_Y, width, FILTER_HEIGHT);
        int fill = selected ? theme.panelSelected() : hovered ? theme.panelHover() : theme.panel();
        int border = selected ? filter == 0 ? theme.accentBright() : theme.tier(filter) : theme.border();
        context.method_25294(field_2776 + localX, field_2800 + FILTER_Y, field_2776 + localX + width, field_2800 + FILTER_Y + FILTER_HEIGHT, argb(fill));
        context.method_49601(field_2776 + localX, field_2800 + FILTER_Y, width, FILTER_HEIGHT, argb(border));
        context.method_27534(field_22793, label, field_2776 + localX + width / 2, field_2800 + FILTER_Y + 2,
                selected && filter > 0 ? theme.tier(filter) : theme.text());
    }

    /**
     * Builds a 20-pixel frame around a 16-pixel slot in layers: dark backing, outer border, a
     * mid-tone ring, the dark slot well, then accent strips along the top and left inner edges.
     * Each fill covers part of the one before, so the order matters. The enabled parameter only
     * picks the border colour, and every call here passes true.
     */
    private void drawSlotFrame(class_332 context, int localX, int localY, boolean enabled) {
        int outer = enabled ? theme.border() : theme.buttonDisabled();
        context.method_25294(field_2776 + localX - 2, field_2800 + localY - 2,
                field_2776 + localX + 18, field_2800 + localY + 18, 0xFF111419);
        context.method_49601(field_2776 + localX - 2, field_2800 + localY - 2, 20, 20, argb(outer));
        context.method_25294(field_2776 + localX - 1, field_2800 + localY - 1,
                field_2776 + localX + 17, field_2800 + localY + 17, 0xFF20252B);
        context.method_25294(field_2776 + localX, field_2800 + localY,
                field_2776 + localX + 16, field_2800 + localY + 16, 0xFF171A1E);
        context.method_25294(field_2776 + localX - 1, field_2800 + localY - 1,
                field_2776 + localX + 17, field_2800 + localY, argb(theme.accent()));
        context.method_25294(field_2776 + localX - 1, field_2800 + localY - 1,
                field_2776 + localX, field_2800 + localY + 17, argb(theme.accent()));
    }

    /**
     * Draws a right-pointing arrow between the two slots from five rectangles. A 9-wide shaft
     * spans rows 3 to 6, followed by columns whose height narrows from 9 to 7, 5 and 3 pixels as
     * they approach x 15.
     */
    private void drawTransferArrow(class_332 context) {
        int ox = field_2776 + 40;
        int oy = field_2800 + 70;
        int c = argb(theme.accentBright());
        context.method_25294(ox, oy + 3, ox + 9, oy + 6, c);
        context.method_25294(ox + 8, oy, ox + 10, oy + 9, c);
        context.method_25294(ox + 10, oy + 1, ox + 12, oy + 8, c);
        context.method_25294(ox + 12, oy + 2, ox + 14, oy + 7, c);
        context.method_25294(ox + 14, oy + 3, ox + 15, oy + 6, c);
    }

    /**
     * Writes in panel-local space. An empty slot gets a wrapped prompt; otherwise it shows the
     * item name, then up to five enchantment lines sorted by translation key.
     */
    private void drawEquipmentDetails(class_332 context) {
        class_1799 target = field_2797.getEquipmentStack();
        if (target.method_7960()) {
            context.method_51440(field_22793, class_2561.method_43471("screen.runic_attunement.insert_equipment"),
                    LEFT_X + 4, 93, LEFT_WIDTH - 8, theme.muted());
            return;
        }
        String name = field_22793.method_27523(target.method_7964().getString(), LEFT_WIDTH - 7);
        context.method_51433(field_22793, name, LEFT_X + 4, 91, theme.text(), false);
        Map<class_1887, Integer> enchants = class_1890.method_8222(target);
        // An item with no enchantments gets its own message instead of an empty list.
        if (enchants.isEmpty()) {
            context.method_51439(field_22793, class_2561.method_43471("screen.runic_attunement.no_enchantments"),
                    LEFT_X + 4, 105, theme.muted(), false);
            return;
        }
        List<Map.Entry<class_1887, Integer>> sorted = new ArrayList<>(enchants.entrySet());
        // Sorting by translation key keeps the line order the same from frame to frame, whatever
        // order the map iterates in.
        sorted.sort(Comparator.comparing(sortEntry -> sortEntry.getKey().method_8184()));
        int row = 0;
        for (Map.Entry<class_1887, Integer> entry : sorted) {
            // At most five lines fit. The sixth position, y 105 + 5 × 10 = 155, gets an ellipsis
            // instead and the loop stops.
            if (row >= 5) {
                context.method_51433(field_22793, "…", LEFT_X + 4, 105 + row * 10, theme.muted(), false);
                break;
            }
            String level = entry.getKey().method_8179(entry.getValue()).getString();
            context.method_51433(field_22793, field_22793.method_27523(level, LEFT_WIDTH - 8), LEFT_X + 4, 105 + row * 10, theme.muted(), false);
            row++;
        }
    }

    /**
     * The selection is revalidated first because this runs every frame, and the equipment or
     * filter may have changed since the last click.
     */
    private void drawSelectedDetails(class_332 context) {
        keepSelectionValid();
        if (selectedEnchantment == null) {
            context.method_51440(field_22793, class_2561.method_43471("screen.runic_attunement.no_attuned"),
                    MID_X + 7, 65, MID_WIDTH - 14, theme.muted());
            return;
        }
        class_1887 enchantment = class_7923.field_41176.method_17966(selectedEnchantment).orElse(null);
        EnchantmentDefinition definition = field_2797.getDefinition(selectedEnchantment);
        if (enchantment == null || definition == null) {
            return;
        }
        String name = class_2561.method_43471(enchantment.method_8184()).getString();
        context.method_51433(field_22793, field_22793.method_27523(name, MID_WIDTH - 32), MID_X + 7, 65,
                theme.tier(definition.tabletTier()), false);
        drawTierBadge(context, MID_X + MID_WIDTH - 21, 63, definition.tabletTier());

        class_1799 target = field_2797.getEquipmentStack();
        // An empty slot counts as level 0, so the panel shows the first level's cost.
        int current = target.method_7960() ? 0 : class_1890.method_8225(enchantment, target);
        int next = current + 1;
        // The enchantment counts as maxed when its current level reaches method_8183 or the
        // definition has no entry for the next level. For example, current level 2 with no level 3
        // defined is maxed even if method_8183 returns 5.
        boolean maxed = current >= enchantment.method_8183() || definition.level(next).isEmpty();
        // Level text example: level 0 shows a dash, an arrow and I; level 2 shows II, an arrow and
        // III.
        String levelText = maxed ? class_2561.method_43471("screen.runic_attunement.maximum").getString() :
                roman(current) + "  →  " + roman(next);
        context.method_51433(field_22793, levelText, MID_X + 7, 79, maxed ? theme.maximum() : theme.title(), false);

        // Conflict is checked before the maxed flag, so a conflicting enchantment shows the
        // conflict line and no cost grid, even when it is also maxed.
        if (hasConflict(enchantment, target)) {
            context.method_51439(field_22793, class_2561.method_43471("screen.runic_attunement.conflict"),
                    MID_X + 7, 94, theme.incompatible(), false);
            return;
        }
        if (maxed) {
            return;
        }

        // The costs are for the next level, and the grid is drawn under the cost label.
        List<IngredientCost> costs = field_2797.getClientCosts(definition, next);
        context.method_51439(field_22793, class_2561.method_43471("screen.runic_attunement.cost"),
                MID_X + 7, 94, theme.muted(), false);
        drawScrollableCostGrid(context, costs);
    }

    /**
     * Local-space badge of 14 by 11 pixels showing the tier as a Roman numeral, used in the
     * foreground pass. drawTinyTierBadge is the screen-space counterpart.
     */
    private void drawTierBadge(class_332 context, int localX, int localY, int tier) {
        int colour = theme.tier(tier);
        context.method_25294(localX, localY, localX + 14, localY + 11, 0xFF171A1E);
        context.method_49601(localX, localY, 14, 11, argb(colour));
        context.method_27534(field_22793, class_2561.method_43470(roman(tier)),
                localX + 7, localY + 2, colour);
    }

    /**
     * Lays out costs row by row in two columns and shows two rows starting at
     * attunementCostScrollRow, clamping that row first in case the list shrank. Example: five
     * costs give (5 + 1) / 2 = 3 rows and a maximum offset of 1. At offset 1 the grid starts at
     * index 2 and shows indices 2, 3 and 4, with the last one alone on the left of the second
     * visible row.
     */
    private void drawScrollableCostGrid(class_332 context, List<IngredientCost> costs) {
        int totalRows = (costs.size() + ATT_COST_COLUMNS - 1) / ATT_COST_COLUMNS;
        int maxRowOffset = Math.max(0, totalRows - ATT_COST_VISIBLE_ROWS);
        attunementCostScrollRow = Math.min(attunementCostScrollRow, maxRowOffset);
        int cellWidth = 58;
        int startIndex = attunementCostScrollRow * ATT_COST_COLUMNS;
        int capacity = ATT_COST_COLUMNS * ATT_COST_VISIBLE_ROWS;
        int shown = Math.min(capacity, Math.max(0, costs.size() - startIndex));
        for (int visible = 0; visible < shown; visible++) {
            int index = startIndex + visible;
            IngredientCost cost = costs.get(index);
            class_1792 item = class_7923.field_41178.method_17966(cost.itemId()).orElse(null);
            // An unknown item id leaves a blank cell rather than shifting later costs, because
            // each cell's position comes from the visible index.
            if (item == null) continue;
            int col = visible % ATT_COST_COLUMNS;
            int row = visible / ATT_COST_COLUMNS;
            int cx = ATT_COST_X + col * cellWidth;
            int cy = ATT_COST_Y + row * ATT_COST_ROW_HEIGHT;
            class_1799 icon = new class_1799(item);
            // With no player, the held count is 0 and the amount is drawn as insufficient.
            int have = field_22787 == null || field_22787.field_1724 == null
                    ? 0 : countItem(field_22787.field_1724.method_31548(), item);
            // When the player's method_31549().field_7477 is set, the amount counts as enough
            // whatever the held count is.
            boolean enough = field_22787 != null && field_22787.field_1724 != null
                    && (field_22787.field_1724.method_31549().field_7477 || have >= cost.count());
            context.method_51427(icon, cx, cy);
            // Shown as held over required, for example 3/8, and cut to the cell width minus the 19
            // pixels used by the icon.
            String qty = have + "/" + cost.count();
            context.method_51433(field_22793, field_22793.method_27523(qty, cellWidth - 19), cx + 18, cy + 5,
                    enough ? theme.compatible() : theme.incompatible(), false);
        }
        // The scrollbar appears only when there are more than two rows. drawLocalScrollbar is used
        // because this runs in the foreground pass.
        if (totalRows > ATT_COST_VISIBLE_ROWS) {
            drawLocalScrollbar(context, ATT_COST_SCROLL_X, ATT_COST_SCROLL_Y, ATT_COST_SCROLL_WIDTH,
                    ATT_COST_SCROLL_HEIGHT, totalRows, ATT_COST_VISIBLE_ROWS, attunementCostScrollRow,
                    draggingAttunementCostScrollbar);
        }
    }

    /**
     * Draws up to five rows starting at scrollOffset in screen space. Ids whose enchantment or
     * definition is missing are skipped, leaving that row position empty.
     */
    private void drawEnchantmentList(class_332 context, int mouseX, int mouseY) {
        List<class_2960> filtered = filteredEnchantments();
        int maxOffset = Math.max(0, filtered.size() - ATT_VISIBLE_ROWS);
        // Clamped here because a filter or stack change may have shortened the list since the
        // offset was set. For example, 7 entries allow an offset of at most 2.
        scrollOffset = Math.min(scrollOffset, maxOffset);
        for (int visible = 0; visible < ATT_VISIBLE_ROWS; visible++) {
            int index = visible + scrollOffset;
            if (index >= filtered.size()) {
                break;
            }
            class_2960 id = filtered.get(index);
            class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
            EnchantmentDefinition definition = field_2797.getDefinition(id);
            if (enchantment == null || definition == null) {
                continue;
            }
            int localX = ATT_LIST_X;
            int localY = ATT_LIST_Y + visible * ATT_ROW_HEIGHT;
            // The hover height is one less than the row pitch, matching the one-pixel gap left
            // between filled rows.
            boolean hovered = isWithin(mouseX, mouseY, field_2776 + localX, field_2800 + localY, ATT_LIST_WIDTH, ATT_ROW_HEIGHT - 1);
            boolean selected = id.equals(selectedEnchantment);
            class_1799 target = field_2797.getEquipmentStack();
            boolean conflict = hasConflict(enchantment, target);
            boolean maximum = isAtMaximum(id, enchantment, target);
            int fill = selected ? theme.panelSelected() : hovered ? theme.panelHover() : theme.panel();
            // Selected rows are filled at alpha 230 and the others at 205, so the panel texture
            // shows through slightly.
            context.method_25294(field_2776 + localX, field_2800 + localY,
                    field_2776 + localX + ATT_LIST_WIDTH, field_2800 + localY + ATT_ROW_HEIGHT - 1, argb(fill, selected ? 230 : 205));
            if (selected) {
                context.method_49601(field_2776 + localX, field_2800 + localY, ATT_LIST_WIDTH, ATT_ROW_HEIGHT - 1, argb(theme.accentBright()));
            }
            // Eight pixels are reserved for a status icon only when one is drawn. Labels therefore
            // get 43 pixels normally and 35 next to an icon.
            int statusReserve = conflict || maximum ? 8 : 0;
            int labelWidth = ATT_LIST_WIDTH - 32 - statusReserve;
            String label = fitName(class_2561.method_43471(enchantment.method_8184()).getString(), labelWidth);
            // For the label colour, maximum takes precedence over conflict. For the icon below,
            // conflict is checked first and shows the cross.
            int labelColor = maximum ? theme.maximum() : conflict ? theme.incompatible() : theme.text();
            context.method_51433(field_22793, label, field_2776 + localX + 3, field_2800 + localY + 2, labelColor, false);
            if (conflict) {
                drawCrossIcon(context, localX + ATT_LIST_WIDTH - 18, localY + 3, theme.incompatible());
            } else if (maximum) {
                drawDiamondIcon(context, localX + ATT_LIST_WIDTH - 18, localY + 3, theme.maximum());
            }
            // The tier badge sits 10 pixels in from the row's right end, after the status icon
            // position at 18.
            drawTinyTierBadge(context, localX + ATT_LIST_WIDTH - 10, localY + 1, definition.tabletTier());
        }
    }

    /**
     * Screen-space badge of 9 by 10 pixels showing the tier as a plain digit.
     */
    private void drawTinyTierBadge(class_332 context, int localX, int localY, int tier) {
        int c = theme.tier(tier);
        context.method_25294(field_2776 + localX, field_2800 + localY,
                field_2776 + localX + 9, field_2800 + localY + 10, 0xFF15181C);
        context.method_49601(field_2776 + localX, field_2800 + localY, 9, 10, argb(c));
        context.method_27534(field_22793, class_2561.method_43470(Integer.toString(tier)),
                field_2776 + localX + 4, field_2800 + localY + 1, c);
    }

    /**
     * Draws a 6 by 6 cross from five 2-pixel squares: the four corners and the centre.
     */
    private void drawCrossIcon(class_332 context, int localX, int localY, int colour) {
        int c = argb(colour);
        context.method_25294(field_2776 + localX, field_2800 + localY, field_2776 + localX + 2, field_2800 + localY + 2, c);
        context.method_25294(field_2776 + localX + 4, field_2800 + localY, field_2776 + localX + 6, field_2800 + localY + 2, c);
        context.method_25294(field_2776 + localX + 2, field_2800 + localY + 2, field_2776 + localX + 4, field_2800 + localY + 4, c);
        context.method_25294(field_2776 + localX, field_2800 + localY + 4, field_2776 + localX + 2, field_2800 + localY + 6, c);
        context.method_25294(field_2776 + localX + 4, field_2800 + localY + 4, field_2776 + localX + 6, field_2800 + localY + 6, c);
    }

    /**
     * Draws a 6 by 6 diamond from five bands that widen to the full width in the middle and narrow
     * again.
     */
    private void drawDiamondIcon(class_332 context, int localX, int localY, int colour) {
        int c = argb(colour);
        context.method_25294(field_2776 + localX + 2, field_2800 + localY, field_2776 + localX + 4, field_2800 + localY + 1, c);
        context.method_25294(field_2776 + localX + 1, field_2800 + localY + 1, field_2776 + localX + 5, field_2800 + localY + 2, c);
        context.method_25294(field_2776 + localX, field_2800 + localY + 2, field_2776 + localX + 6, field_2800 + localY + 4, c);
        context.method_25294(field_2776 + localX + 1, field_2800 + localY + 4, field_2776 + localX + 5, field_2800 + localY + 5, c);
        context.method_25294(field_2776 + localX + 2, field_2800 + localY + 5, field_2776 + localX + 4, field_2800 + localY + 6, c);
    }

    /**
     * Drawing of the attunement-mode action area is handed entirely to RunicUnravelClient.
     */
    private void drawInscribeButton(class_332 context, int mouseX, int mouseY) {
        RunicUnravelClient.draw(this, context, mouseX, mouseY);
    }

    /**
     * Fill, border and a thin top highlight follow eligibility and hover. When experience is
     * enabled, the label moves up to y + 3 to make room for an orb and a point count underneath at
     * y + 13.
     */
    private void drawActionButton(class_332 context, int localY, Eligibility eligibility, boolean hovered, class_2561 actionLabel, int experienceCost) {
        int fill = !eligibility.allowed() ? theme.buttonDisabled() : hovered ? theme.buttonHover() : theme.button();
        int border = eligibility.allowed() ? hovered ? theme.accentBright() : theme.accent() : theme.border();
        context.method_25294(field_2776 + ACTION_X, field_2800 + localY,
                field_2776 + ACTION_X + ACTION_WIDTH, field_2800 + localY + ACTION_HEIGHT, argb(fill));
        context.method_49601(field_2776 + ACTION_X, field_2800 + localY, ACTION_WIDTH, ACTION_HEIGHT, argb(border));
        context.method_25294(field_2776 + ACTION_X + 1, field_2800 + localY + 1,
                field_2776 + ACTION_X + ACTION_WIDTH - 1, field_2800 + localY + 2,
                argb(eligibility.allowed() ? theme.accent() : theme.border(), 180));
        String trimmed = field_22793.method_27523(actionLabel.getString(), ACTION_WIDTH - 6);
        boolean showExperience = field_2797.getExperienceSettings().enabled();
        int titleY = showExperience ? localY + 3 : localY + 7;
        context.method_25300(field_22793, trimmed, field_2776 + ACTION_X + ACTION_WIDTH / 2,
                field_2800 + titleY, eligibility.allowed() ? theme.title() : theme.muted());
        if (showExperience) {
            // A negative cost is shown as 0 points.
            int points = Math.max(0, experienceCost);
            // The point count uses the compatible colour when the player has enough points or
            // field_7477 is set, and the incompatible colour otherwise, including when there is no
            // player.
            boolean enough = field_22787 != null && field_22787.field_1724 != null
                    && (field_22787.field_1724.method_31549().field_7477
                    || RunicExperience.availablePoints(field_22787.field_1724) >= points);
            String xpText = class_2561.method_43469("screen.runic_attunement.xp_points", points).getString();
            int textWidth = field_22793.method_1727(xpText);
            // The orb and text are centred as one group: 10 pixels for the orb and its gap, plus
            // the text width. For example, text 30 pixels wide gives a 40-pixel group that starts
            // 30 pixels into the button.
            int groupWidth = 10 + textWidth;
            int groupX = field_2776 + ACTION_X + (ACTION_WIDTH - groupWidth) / 2;
            drawExperienceOrb(context, groupX, field_2800 + localY + 13);
            context.method_51433(field_22793, xpText, groupX + 10, field_2800 + localY + 13,
                    enough ? theme.compatible() : theme.incompatible(), false);
        }
    }

    private void drawExperienceOrb(class_332 context, int drawX, int drawY) {
        context.method_25291(EXPERIENCE_ORB_TEXTURE, drawX, drawY,
                0, 0.0F, 0.0F, 8, 8, 8, 8);
    }

    /**
     * Draws headers for the three columns, short slot labels at y 89, the names of whichever
     * stacks are present at y 107 and y 121, and finally the cost column.
     */
    private void drawTransmutationForeground(class_332 context) {
        context.method_27534(field_22793, class_2561.method_43471("screen.runic_attunement.source_target"),
                LEFT_X + LEFT_WIDTH / 2, 48, theme.text());
        context.method_27534(field_22793, class_2561.method_43471("screen.runic_attunement.transfers"),
                MID_X + MID_WIDTH / 2, 48, theme.text());
        context.method_27534(field_22793, class_2561.method_43471("screen.runic_attunement.cost"),
                RIGHT_X + RIGHT_WIDTH / 2, 48, theme.text());

        context.method_51439(field_22793, class_2561.method_43471("screen.runic_attunement.source_short"), PRIMARY_SLOT_X - 8, 89, theme.muted(), false);
        context.method_51439(field_22793, class_2561.method_43471("screen.runic_attunement.target_short"), TARGET_SLOT_X - 6, 89, theme.muted(), false);
        class_1799 source = field_2797.getSourceStack();
        class_1799 target = field_2797.getTargetStack();
        // The wrapped prompt appears only when both slots are empty. With one slot filled, only
        // that stack's name line is drawn.
        if (source.method_7960() && target.method_7960()) {
            context.method_51440(field_22793, class_2561.method_43471("screen.runic_attunement.insert_source_target"),
                    LEFT_X + 4, 107, LEFT_WIDTH - 9, theme.muted());
        } else {
            if (!source.method_7960()) {
                context.method_51433(field_22793, field_22793.method_27523(source.method_7964().getString(), LEFT_WIDTH - 9),
                        LEFT_X + 4, 107, theme.text(), false);
            }
            if (!target.method_7960()) {
                context.method_51433(field_22793, field_22793.method_27523(target.method_7964().getString(), LEFT_WIDTH - 9),
                        LEFT_X + 4, 121, theme.text(), false);
            }
        }
        drawTransmutationCosts(context);
    }

    /**
     * Screen-space list of the source's enchantments. Curse rows show a curse checkbox that is
     * forced on and marked required when curseCanTransfer returns false. Other rows show a
     * transfer checkbox coloured by normalStatus, with a status line underneath.
     */
    private void drawTransmutationList(class_332 context, int mouseX, int mouseY) {
        List<class_2960> entries = TransmutationRules.sourceEnchantments(field_2797.getSourceStack());
        int maxOffset = Math.max(0, entries.size() - TRANS_VISIBLE_ROWS);
        // Clamped in case the source has lost enchantments. For example, 6 entries allow an offset
        // of at most 2.
        transmutationScroll = Math.min(transmutationScroll, maxOffset);
        if (entries.isEmpty()) {
            context.method_51440(field_22793, class_2561.method_43471("screen.runic_attunement.no_source_enchantments"),
                    field_2776 + TRANS_LIST_X + 4, field_2800 + TRANS_LIST_Y + 5, TRANS_LIST_WIDTH - 8, theme.muted());
            return;
        }
        for (int visible = 0; visible < TRANS_VISIBLE_ROWS; visible++) {
            int index = transmutationScroll + visible;
            if (index >= entries.size()) {
                break;
            }
            class_2960 id = entries.get(index);
            class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
            if (enchantment == null) {
                continue;
            }
            int rowX = field_2776 + TRANS_LIST_X;
            int rowY = field_2800 + TRANS_LIST_Y + visible * TRANS_ROW_HEIGHT;
            boolean hovered = isWithin(mouseX, mouseY, rowX, rowY, TRANS_LIST_WIDTH, TRANS_ROW_HEIGHT - 1);
            context.method_25294(rowX, rowY, rowX + TRANS_LIST_WIDTH, rowY + TRANS_ROW_HEIGHT - 1,
                    argb(hovered ? theme.panelHover() : theme.panel(), 215));
            int level = class_1890.method_8225(enchantment, field_2797.getSourceStack());
            String name = enchantment.method_8179(level).getString();
            // Names start 17 pixels in, after the checkbox, and are cut to 82 pixels with an
            // ellipsis.
            context.method_51433(field_22793, fitName(name, TRANS_LIST_WIDTH - 38), rowX + 17, rowY + 2,
                    transmutationRowColour(id, enchantment), false);
            if (enchantment.method_8195()) {
                // autoRetained depends on the current transfer selection, so it can change when
                // other rows are toggled.
                boolean autoRetained = !TransmutationRules.curseCanTransfer(id,
                        field_2797.getSourceStack(),
                        field_2797.getTargetStack(), selectedTransfers);
                // The box is checked either because the curse is forced or because the player
                // toggled it into removeCurses.
                boolean checked = autoRetained || removeCurses.contains(id);
                drawCheckbox(context, rowX + 4, rowY + 4, checked, autoRetained ? theme.incompatible() : theme.text());
                String label = class_2561.method_43471("screen.runic_attunement.remove_curse").getString();
                String suffix = autoRetained ? " • " + class_2561.method_43471("screen.runic_attunement.required").getString() : "";
                context.method_51433(field_22793, field_22793.method_27523(label + suffix, TRANS_LIST_WIDTH - 22),
                        rowX + 17, rowY + 10, autoRetained ? theme.incompatible() : theme.muted(), false);
            } else {
                boolean selected = selectedTransfers.contains(id);
                // The status is recomputed every frame from both stacks and both sets, so toggling
                // one row can change how other rows are shown.
                TransmutationRules.Status status = TransmutationRules.normalStatus(id,
                        field_2797.getSourceStack(),
                        field_2797.getTargetStack(),
                        field_2797.getDefinitions(), selectedTransfers, removeCurses);
                drawCheckbox(context, rowX + 4, rowY + 4, selected,
                        status == TransmutationRules.Status.TRANSFERABLE ? theme.compatible() : theme.incompatible());
                class_2561 statusText = statusText(status,
                        field_2797.getDefinition(id));
                context.method_51433(field_22793, field_22793.method_27523(statusText.getString(), TRANS_LIST_WIDTH - 22),
                        rowX + 17, rowY + 10, status == TransmutationRules.Status.TRANSFERABLE ? theme.muted() : theme.incompatible(), false);
            }
        }
    }

    /**
     * Curses and any entry that is not transferable get the incompatible colour. Transferable
     * entries get their definition's tier colour, or plain text when no definition exists.
     */
    private int transmutationRowColour(class_2960 id, class_1887 enchantment) {
        if (enchantment.method_8195()) {
            return theme.incompatible();
        }
        TransmutationRules.Status status = TransmutationRules.normalStatus(id,
                field_2797.getSourceStack(),
                field_2797.getTargetStack(),
                field_2797.getDefinitions(), selectedTransfers, removeCurses);
        if (status != TransmutationRules.Status.TRANSFERABLE) {
            return theme.incompatible();
        }
        EnchantmentDefinition definition = field_2797.getDefinition(id);
        return definition == null ? theme.text() : theme.tier(definition.tabletTier());
    }

    /**
     * The switch covers every Status constant and has no default, so adding a constant stops
     * compilation until a case is added here. Only TRANSFERABLE uses the definition, naming its
     * tier through RunicPotency when a definition exists.
     */
    private class_2561 statusText(TransmutationRules.Status status, EnchantmentDefinition definition) {
        return switch (status) {
            case TRANSFERABLE -> definition == null ? class_2561.method_43471("screen.runic_attunement.compatible") :
                    class_2561.method_43469("screen.runic_attunement.tier_compatible", RunicPotency.name(definition.tabletTier()));
            case UNDEFINED -> class_2561.method_43471("screen.runic_attunement.undefined");
            case LEVEL_UNSUPPORTED -> class_2561.method_43471("screen.runic_attunement.level_unsupported");
            case TARGET_EQUAL_OR_HIGHER -> class_2561.method_43471("screen.runic_attunement.target_higher");
            case CONFLICT -> class_2561.method_43471("screen.runic_attunement.conflict");
            case INCOMPATIBLE -> class_2561.method_43471("screen.runic_attunement.incompatible");
            case CURSE -> class_2561.method_43471("screen.runic_attunement.curse");
        };
    }

    /**
     * A 9 by 9 box with a tick made of four overlapping 2-pixel blocks that step down and then up
     * to the right.
     */
    private void drawCheckbox(class_332 context, int boxX, int boxY, boolean checked, int colour) {
        context.method_25294(boxX, boxY, boxX + 9, boxY + 9, 0xFF14171B);
        context.method_49601(boxX, boxY, 9, 9, argb(colour));
        if (checked) {
            int c = argb(colour);
            context.method_25294(boxX + 2, boxY + 4, boxX + 4, boxY + 6, c);
            context.method_25294(boxX + 3, boxY + 5, boxX + 5, boxY + 7, c);
            context.method_25294(boxX + 4, boxY + 3, boxX + 6, boxY + 6, c);
            context.method_25294(boxX + 5, boxY + 2, boxX + 7, boxY + 4, c);
        }
    }

    /**
     * Select-all and clear sit under the list, and handleTransmutationClick tests the same
     * rectangles.
     */
    private void drawSmallTransmutationButtons(class_332 context, int mouseX, int mouseY) {
        drawSmallButton(context, TRANS_SELECT_ALL_X, class_2561.method_43471("screen.runic_attunement.select_all"),
                isWithin(mouseX, mouseY, field_2776 + TRANS_SELECT_ALL_X, field_2800 + TRANS_SMALL_BUTTON_Y,
                        TRANS_SMALL_BUTTON_WIDTH, TRANS_SMALL_BUTTON_HEIGHT));
        drawSmallButton(context, TRANS_CLEAR_X, class_2561.method_43471("screen.runic_attunement.clear"),
                isWithin(mouseX, mouseY, field_2776 + TRANS_CLEAR_X, field_2800 + TRANS_SMALL_BUTTON_Y,
                        TRANS_SMALL_BUTTON_WIDTH, TRANS_SMALL_BUTTON_HEIGHT));
    }

    /**
     * The label is drawn one pixel below the top of the 9-pixel button and cut to 54 pixels.
     */
    private void drawSmallButton(class_332 context, int localX, class_2561 label, boolean hovered) {
        int fill = hovered ? theme.buttonHover() : theme.button();
        context.method_25294(field_2776 + localX, field_2800 + TRANS_SMALL_BUTTON_Y,
                field_2776 + localX + TRANS_SMALL_BUTTON_WIDTH, field_2800 + TRANS_SMALL_BUTTON_Y + TRANS_SMALL_BUTTON_HEIGHT,
                argb(fill));
        context.method_49601(field_2776 + localX, field_2800 + TRANS_SMALL_BUTTON_Y,
                TRANS_SMALL_BUTTON_WIDTH, TRANS_SMALL_BUTTON_HEIGHT, argb(hovered ? theme.accentBright() : theme.accent()));
        context.method_25300(field_22793, field_22793.method_27523(label.getString(), TRANS_SMALL_BUTTON_WIDTH - 4),
                field_2776 + localX + TRANS_SMALL_BUTTON_WIDTH / 2, field_2800 + TRANS_SMALL_BUTTON_Y + 1, theme.text());
    }

    /**
     * The greyed-out state comes from transmutationEligibility, and the experience shown comes
     * from field_2797 for the current sets.
     */
    private void drawTransmuteButton(class_332 context, int mouseX, int mouseY) {
        Eligibility eligibility = transmutationEligibility();
        boolean hovered = isWithin(mouseX, mouseY, field_2776 + ACTION_X, field_2800 + ACTION_Y_TRANSMUTE,
                ACTION_WIDTH, ACTION_HEIGHT);
        drawActionButton(context, ACTION_Y_TRANSMUTE, eligibility, hovered,
                class_2561.method_43471("screen.runic_attunement.transmute"),
                currentTransmutationExperienceCost());
    }

    /**
     * Local-space cost column. Missing stacks are checked before an empty cost list, so the player
     * is asked for items before being asked to pick a transfer. Up to five costs are drawn 17
     * pixels apart; any extra are summarised as a count at y 156, where the retained-curse line is
     * also written.
     */
    private void drawTransmutationCosts(class_332 context) {
        List<IngredientCost> costs = currentTransmutationCosts();
        if (field_2797.getSourceStack().method_7960()
                || field_2797.getTargetStack().method_7960()) {
            context.method_51440(field_22793, class_2561.method_43471("screen.runic_attunement.insert_source_target"),
                    RIGHT_X + 4, 66, RIGHT_WIDTH - 10, theme.muted());
            return;
        }
        if (costs.isEmpty()) {
            context.method_51440(field_22793, class_2561.method_43471("screen.runic_attunement.select_transfer"),
                    RIGHT_X + 4, 66, RIGHT_WIDTH - 10, theme.muted());
            return;
        }
        // Example: seven costs draw five rows and report 7 - 5 = 2 more.
        int capacity = 5;
        int shown = Math.min(costs.size(), capacity);
        for (int i = 0; i < shown; i++) {
            IngredientCost cost = costs.get(i);
            class_1792 item = class_7923.field_41178.method_17966(cost.itemId()).orElse(null);
            if (item == null) continue;
            int rowY = 67 + i * 17;
            class_1799 icon = new class_1799(item);
            int have = field_22787 == null || field_22787.field_1724 == null
                    ? 0 : countItem(field_22787.field_1724.method_31548(), item);
            boolean enough = field_22787 != null && field_22787.field_1724 != null
                    && (field_22787.field_1724.method_31549().field_7477 || have >= cost.count());
            context.method_51427(icon, RIGHT_X + 4, rowY - 2);
            String quantity = have + "/" + cost.count();
            context.method_51433(field_22793, field_22793.method_27523(quantity, RIGHT_WIDTH - 30),
                    RIGHT_X + 23, rowY + 3, enough ? theme.compatible() : theme.incompatible(), false);
        }
        if (costs.size() > capacity) {
            context.method_51439(field_22793, class_2561.method_43469("screen.runic_attunement.more_costs", costs.size() - capacity),
                    RIGHT_X + 4, 156, theme.muted(), false);
        }
        // Counts the entries retainedCurses returns for the current stacks and sets. Any positive
        // count is written in the incompatible colour.
        int retained = TransmutationRules.retainedCurses(field_2797.getSourceStack(),
                field_2797.getTargetStack(), selectedTransfers, removeCurses).size();
        if (retained > 0) {
            context.method_51433(field_22793, field_22793.method_27523(
                    class_2561.method_43469("screen.runic_attunement.curses_retained", retained).getString(), RIGHT_WIDTH - 10),
                    RIGHT_X + 4, 156, theme.incompatible(), false);
        }
    }

    // Draws in the translated foreground space, so coordinates are panel-local.
    private void drawLocalScrollbar(class_332 context, int localX, int localY, int width, int height, int totalEntries, int visibleEntries, int offset, boolean dragging) {
        // The track is always filled first, so the empty case below only adds a dim inner bar.
        context.method_25294(localX, localY, localX + width, localY + height, 0xFF15181C);
        // When there is nothing to scroll, a dim full-height bar is drawn in place of a thumb.
        if (totalEntries <= visibleEntries || totalEntries <= 0) {
            context.method_25294(localX + 1, localY + 1, localX + width - 1, localY + height - 1, argb(theme.border(), 120));
            return;
        }
        // maxOffset is at least 1 so the divisor stays positive, and the thumb height is
        // proportional with an 8-pixel minimum. Example: 36 pixels high with 2 of 5 rows visible
        // gives a thumb of 14, a travel of 22 and a maxOffset of 3; offset 1 puts the thumb 7
        // pixels down.
        int maxOffset = Math.max(1, totalEntries - visibleEntries);
        int thumbHeight = Math.max(8, height * visibleEntries / totalEntries);
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = localY + Math.round((float) offset / maxOffset * travel);
        // The track is redrawn in a darker shade before the thumb is drawn over it.
        context.method_25294(localX, localY, localX + width, localY + height, 0xFF111419);
        context.method_25294(localX, thumbY, localX + width, thumbY + thumbHeight, argb(dragging ? theme.accentBright() : theme.accent()));
    }

    /**
     * Screen-space counterpart of drawLocalScrollbar with a 9-pixel minimum thumb. Example: 72
     * pixels high with 4 of 8 rows visible gives a thumb of 36, a travel of 36 and a maxOffset of
     * 4; offset 2 places the thumb 18 pixels down.
     */
    private void drawScrollbar(class_332 context, int localX, int localY, int width, int height, int totalEntries, int visibleEntries, int offset, boolean dragging) {
        context.method_25294(field_2776 + localX, field_2800 + localY, field_2776 + localX + width, field_2800 + localY + height, 0xFF15181C);
        if (totalEntries <= visibleEntries || totalEntries <= 0) {
            context.method_25294(field_2776 + localX + 1, field_2800 + localY + 1, field_2776 + localX + width - 1, field_2800 + localY + height - 1, argb(theme.border(), 120));
            return;
        }
        int thumb = Math.max(9, height * visibleEntries / totalEntries);
        int maxOffset = totalEntries - visibleEntries;
        int travel = height - thumb;
        int thumbY = localY + (maxOffset == 0 ? 0 : Math.round((float) offset / maxOffset * travel));
        int colour = dragging ? theme.accentBright() : theme.accent();
        context.method_25294(field_2776 + localX, field_2800 + thumbY, field_2776 + localX + width, field_2800 + thumbY + thumb, argb(colour));
    }

    /**
     * Maps a click to a filter value, 0 for All and 1 to 3 for tiers. A hit resets scrolling and
     * revalidates the selection, which may jump to the first entry under the new filter.
     */
    private boolean handleTierFilterClick(double mouseX, double mouseY) {
        int filter = -1;
        if (isWithin(mouseX, mouseY, field_2776 + FILTER_ALL_X, field_2800 + FILTER_Y, FILTER_ALL_WIDTH, FILTER_HEIGHT)) filter = 0;
        else if (isWithin(mouseX, mouseY, field_2776 + FILTER_T1_X, field_2800 + FILTER_Y, FILTER_TIER_WIDTH, FILTER_HEIGHT)) filter = 1;
        else if (isWithin(mouseX, mouseY, field_2776 + FILTER_T2_X, field_2800 + FILTER_Y, FILTER_TIER_WIDTH, FILTER_HEIGHT)) filter = 2;
        else if (isWithin(mouseX, mouseY, field_2776 + FILTER_T3_X, field_2800 + FILTER_Y, FILTER_TIER_WIDTH, FILTER_HEIGHT)) filter = 3;
        if (filter < 0) {
            return false;
        }
        tierFilter = filter;
        scrollOffset = 0;
        keepSelectionValid();
        return true;
    }

    /**
     * Row clicks toggle local state and send a button id equal to a base plus the row's index in
     * sourceEnchantments, so the id depends on that list's order. A click on any listed row is
     * consumed even when nothing changes.
     */
    private boolean handleTransmutationClick(double mouseX, double mouseY) {
        List<class_2960> entries = TransmutationRules.sourceEnchantments(field_2797.getSourceStack());
        if (isWithin(mouseX, mouseY, field_2776 + TRANS_LIST_X, field_2800 + TRANS_LIST_Y,
                TRANS_LIST_WIDTH, TRANS_VISIBLE_ROWS * TRANS_ROW_HEIGHT)) {
            int row = (int) ((mouseY - (field_2800 + TRANS_LIST_Y)) / (double) TRANS_ROW_HEIGHT);
            int index = transmutationScroll + row;
            if (index >= 0 && index < entries.size()) {
                class_2960 id = entries.get(index);
                class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
                // A row whose id does not resolve still consumes the click.
                if (enchantment == null) {
                    return true;
                }
                if (enchantment.method_8195()) {
                    boolean autoRetained = !TransmutationRules.curseCanTransfer(id, field_2797.getSourceStack(), field_2797.getTargetStack(), selectedTransfers);
                    // A forced curse cannot be toggled. For any other curse, the result of remove
                    // decides whether to add it back, which flips its membership in removeCurses.
                    if (!autoRetained) {
                        if (!removeCurses.remove(id)) {
                            removeCurses.add(id);
                        }
                        clickServerButton(RunicInscriptionScreenHandler.BUTTON_TOGGLE_CURSE_BASE + index);
                    }
                    return true;
                }
                // Deselecting always works. Selecting is allowed only when normalStatus reports
                // TRANSFERABLE against the current sets.
                if (selectedTransfers.contains(id)) {
                    selectedTransfers.remove(id);
                    clickServerButton(RunicInscriptionScreenHandler.BUTTON_TOGGLE_TRANSFER_BASE + index);
                } else if (TransmutationRules.normalStatus(id, field_2797.getSourceStack(),
                        field_2797.getTargetStack(), field_2797.getDefinitions(), selectedTransfers, removeCurses) == TransmutationRules.Status.TRANSFERABLE) {
                    selectedTransfers.add(id);
                    clickServerButton(RunicInscriptionScreenHandler.BUTTON_TOGGLE_TRANSFER_BASE + index);
                }
                return true;
            }
        }
        if (isWithin(mouseX, mouseY, field_2776 + TRANS_SELECT_ALL_X, field_2800 + TRANS_SMALL_BUTTON_Y,
                TRANS_SMALL_BUTTON_WIDTH, TRANS_SMALL_BUTTON_HEIGHT)) {
            // Rebuilds the set from empty and checks each entry against the set as it grows, so
            // later entries are judged with earlier picks already included. Only a single
            // select-all id is sent, not per-row toggles.
            selectedTransfers.clear();
            for (class_2960 id : entries) {
                class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
                if (enchantment != null && !enchantment.method_8195() && TransmutationRules.normalStatus(id, field_2797.getSourceStack(),
                        field_2797.getTargetStack(), field_2797.getDefinitions(), selectedTransfers, removeCurses) == TransmutationRules.Status.TRANSFERABLE) {
                    selectedTransfers.add(id);
                }
            }
            clickServerButton(RunicInscriptionScreenHandler.BUTTON_SELECT_ALL_COMPATIBLE);
            return true;
        }
        if (isWithin(mouseX, mouseY, field_2776 + TRANS_CLEAR_X, field_2800 + TRANS_SMALL_BUTTON_Y,
                TRANS_SMALL_BUTTON_WIDTH, TRANS_SMALL_BUTTON_HEIGHT)) {
            // Only transfers are cleared; removeCurses keeps its entries.
            selectedTransfers.clear();
            clickServerButton(RunicInscriptionScreenHandler.BUTTON_CLEAR_OPTIONAL);
            return true;
        }
        // Clicks on the button are consumed even when it is not eligible, so they never reach the
        // inherited handler.
        if (isWithin(mouseX, mouseY, field_2776 + ACTION_X, field_2800 + ACTION_Y_TRANSMUTE, ACTION_WIDTH, ACTION_HEIGHT)) {
            if (transmutationEligibility().allowed()) {
                clickServerButton(RunicInscriptionScreenHandler.BUTTON_TRANSMUTE);
            }
            return true;
        }
        return false;
    }

    /**
     * While a drag flag is set and the mode still matches, a left-button drag recomputes that
     * list's offset from the mouse y through scrollFromMouse. Only the first matching flag is
     * handled, and every other drag goes to the inherited handler.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (RunicGrimoireUi.active(this)) {
            return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }
        if (button == 0) {
            if (draggingAttunementScrollbar && !field_2797.isTransmutationMode()) {
                List<class_2960> filtered = filteredEnchantments();
                scrollOffset = scrollFromMouse(mouseY, field_2800 + ATT_SCROLL_Y, ATT_SCROLL_HEIGHT, filtered.size(), ATT_VISIBLE_ROWS);
                return true;
            }
            if (draggingAttunementCostScrollbar && !field_2797.isTransmutationMode()) {
                // The number of cost rows is the cost count divided by two, rounded up, taken from
                // currentAttunementCosts.
                int rows = (currentAttunementCosts().size() + ATT_COST_COLUMNS - 1) / ATT_COST_COLUMNS;
                attunementCostScrollRow = scrollFromMouse(mouseY, field_2800 + ATT_COST_SCROLL_Y, ATT_COST_SCROLL_HEIGHT, rows, ATT_COST_VISIBLE_ROWS);
                return true;
            }
            if (draggingTransmutationScrollbar && field_2797.isTransmutationMode()) {
                List<class_2960> entries = TransmutationRules.sourceEnchantments(field_2797.getSourceStack());
                transmutationScroll = scrollFromMouse(mouseY, field_2800 + TRANS_SCROLL_Y, TRANS_SCROLL_HEIGHT, entries.size(), TRANS_VISIBLE_ROWS);
                return true;
            }
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any left release ends all three drags, wherever the mouse is.
        if (button == 0) {
            draggingAttunementScrollbar = false;
            draggingTransmutationScrollbar = false;
            draggingAttunementCostScrollbar = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Converts a mouse y on a track into an offset by centring the thumb on the pointer, clamping
     * to the track, and rounding. Example: a 65-pixel track with 5 of 10 rows visible gives a
     * thumb of 32, a travel of 33 and a maxOffset of 5. A pointer 40 pixels down gives (40 - 16) /
     * 33 ≈ 0.73, and 0.73 × 5 rounds to 4.
     */
    private static int scrollFromMouse(double mouseY, int trackY, int trackHeight, int total, int visible) {
        int maxOffset = Math.max(0, total - visible);
        // Returning here when nothing can scroll also avoids dividing by a zero total below.
        if (maxOffset == 0) {
            return 0;
        }
        int thumb = Math.max(9, trackHeight * visible / total);
        int travel = Math.max(1, trackHeight - thumb);
        double relative = mouseY - trackY - thumb / 2.0;
        double fraction = Math.max(0.0, Math.min(1.0, relative / travel));
        return (int) Math.round(fraction * maxOffset);
    }

    /**
     * Sends the id along with field_2797.field_7763 through field_22787.field_1761, and does
     * nothing when either of them is null.
     */
    private void clickServerButton(int id) {
        if (field_22787 != null && field_22787.field_1761 != null) {
            field_22787.field_1761.method_2900(field_2797.field_7763, id);
        }
    }

    /**
     * Each wheel step moves one row, with negative amounts scrolling down and positive amounts up,
     * clamped at both ends. The hit areas are 8 pixels wider than the lists, so the wheel also
     * works over their scrollbars.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        if (RunicGrimoireUi.scroll(this, mouseX, mouseY, amount)) {
            return true;
        }
        if (field_2797.isTransmutationMode()) {
            if (isWithin(mouseX, mouseY, field_2776 + TRANS_LIST_X, field_2800 + TRANS_LIST_Y,
                    TRANS_LIST_WIDTH + 8, TRANS_VISIBLE_ROWS * TRANS_ROW_HEIGHT)) {
                List<class_2960> entries = TransmutationRules.sourceEnchantments(field_2797.getSourceStack());
                int maxOffset = Math.max(0, entries.size() - TRANS_VISIBLE_ROWS);
                if (amount < 0) {
                    transmutationScroll = Math.min(maxOffset, transmutationScroll + 1);
                } else if (amount > 0) {
                    transmutationScroll = Math.max(0, transmutationScroll - 1);
                }
                return true;
            }
        } else {
            if (isWithin(mouseX, mouseY, field_2776 + ATT_COST_X, field_2800 + ATT_COST_Y, ATT_COST_WIDTH + 8,
                    ATT_COST_VISIBLE_ROWS * ATT_COST_ROW_HEIGHT)) {
                int rows = (currentAttunementCosts().size() + ATT_COST_COLUMNS - 1) / ATT_COST_COLUMNS;
                int maxOffset = Math.max(0, rows - ATT_COST_VISIBLE_ROWS);
                if (amount < 0) {
                    attunementCostScrollRow = Math.min(maxOffset, attunementCostScrollRow + 1);
                } else if (amount > 0) {
                    attunementCostScrollRow = Math.max(0, attunementCostScrollRow - 1);
                }
                // The cost grid consumes the wheel only when it can scroll. Otherwise the event
                // goes on to the list check and then to the inherited handler.
                if (maxOffset > 0) {
                    return true;
                }
            }
            if (isWithin(mouseX, mouseY, field_2776 + ATT_LIST_X, field_2800 + ATT_LIST_Y, ATT_LIST_WIDTH + 8, ATT_VISIBLE_ROWS * ATT_ROW_HEIGHT)) {
                List<class_2960> filtered = filteredEnchantments();
                int maxOffset = Math.max(0, filtered.size() - ATT_VISIBLE_ROWS);
                if (amount < 0) {
                    scrollOffset = Math.min(maxOffset, scrollOffset + 1);
                } else if (amount > 0) {
                    scrollOffset = Math.max(0, scrollOffset - 1);
                }
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, amount);
    }

    /**
     * Returns the next level's costs. It returns an empty list when nothing is selected, the
     * enchantment or definition is missing, the slot is empty, or the next level is above
     * method_8183 or has no definition entry. The drag, wheel and scrollbar hit tests take the
     * cost row count from this.
     */
    private List<IngredientCost> currentAttunementCosts() {
        if (selectedEnchantment == null) {
            return List.of();
        }
        class_1887 enchantment = class_7923.field_41176.method_17966(selectedEnchantment).orElse(null);
        EnchantmentDefinition definition = field_2797.getDefinition(selectedEnchantment);
        class_1799 target = field_2797.getEquipmentStack();
        if (enchantment == null || definition == null || target.method_7960()) {
            return List.of();
        }
        int next = class_1890.method_8225(enchantment, target) + 1;
        if (next > enchantment.method_8183() || definition.level(next).isEmpty()) {
            return List.of();
        }
        return field_2797.getClientCosts(definition, next);
    }

    /**
     * Builds a key from the selected id and the equipment key. Any change, including the blank key
     * set by keepSelectionValid or a row click, sends the cost grid back to its first row.
     */
    private void syncAttunementCostState() {
        String fingerprint = selectedEnchantment + "||"
                + stackFingerprint(field_2797.getEquipmentStack());
        if (!fingerprint.equals(attunementCostFingerprint)) {
            attunementCostFingerprint = fingerprint;
            attunementCostScrollRow = 0;
        }
    }

    /**
     * A change to either stack clears both sets and the scroll, because their entries and row
     * indices belong to the old stacks.
     */
    private void syncTransmutationState() {
        String fingerprint = stackFingerprint(field_2797.getSourceStack()) + "||"
                + stackFingerprint(field_2797.getTargetStack());
        if (!fingerprint.equals(transmutationFingerprint)) {
            transmutationFingerprint = fingerprint;
            selectedTransfers.clear();
            removeCurses.clear();
            transmutationScroll = 0;
        }
    }

    /**
     * Key made of the item id, the count and the string form of method_7969, or the word empty for
     * an empty stack. A change to the count or that data, such as adding one item, counts as a
     * different stack.
     */
    private static String stackFingerprint(class_1799 stack) {
        return stack.method_7960() ? "empty"
                : String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())) + '|' + stack.method_7947()
                + '|' + String.valueOf(stack.method_7969());
    }

    /**
     * All inputs come from field_2797 and the two local sets, so the result changes as rows are
     * toggled.
     */
    private List<IngredientCost> currentTransmutationCosts() {
        return TransmutationRules.calculateCosts(field_2797.getSourceStack(),
                field_2797.getTargetStack(),
                field_2797.getDefinitions(), selectedTransfers, removeCurses,
                field_2797.getTransmutationCosts(),
                field_2797.getTransmutationSettings());
    }

    /**
     * Returns 0 when experience is off, nothing is selected, or the enchantment, definition or
     * equipment is missing. Otherwise it asks field_2797 for the cost of the next level.
     */
    private int currentAttunementExperienceCost() {
        if (!field_2797.getExperienceSettings().enabled()
                || selectedEnchantment == null) {
            return 0;
        }
        class_1887 enchantment = class_7923.field_41176.method_17966(selectedEnchantment).orElse(null);
        EnchantmentDefinition definition = field_2797.getDefinition(selectedEnchantment);
        class_1799 target = field_2797.getEquipmentStack();
        if (enchantment == null || definition == null || target.method_7960()) {
            return 0;
        }
        int next = class_1890.method_8225(enchantment, target) + 1;
        return field_2797.getAttunementExperienceCost(definition, next);
    }

    /**
     * Delegates to field_2797 with both current selection sets.
     */
    private int currentTransmutationExperienceCost() {
        return field_2797.getTransmutationExperienceCost(selectedTransfers, removeCurses);
    }

    /**
     * Checks run in this order: the feature is enabled and costs are available, both stacks are
     * present, at least one valid transfer exists, a player is present, then materials and
     * experience unless field_7477 is set. The first failure supplies the reason; a missing player
     * gives an empty reason.
     */
    private Eligibility transmutationEligibility() {
        if (!field_2797.getTransmutationSettings().enabled()
                || !field_2797.getTransmutationCosts().available()) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.transmutation_disabled"));
        }
        if (field_2797.getSourceStack().method_7960()
                || field_2797.getTargetStack().method_7960()) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.insert_items"));
        }
        if (!TransmutationRules.hasValidNormalTransfer(field_2797.getSourceStack(),
                field_2797.getTargetStack(),
                field_2797.getDefinitions(), selectedTransfers, removeCurses)) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.select_transfer"));
        }
        if (field_22787 == null || field_22787.field_1724 == null) {
            return new Eligibility(false, class_2561.method_43473());
        }
        if (!field_22787.field_1724.method_31549().field_7477) {
            // Materials are counted from the inventory again on every call, and a cost with an
            // unknown item id fails the check.
            for (IngredientCost cost : currentTransmutationCosts()) {
                class_1792 item = class_7923.field_41178.method_17966(cost.itemId()).orElse(null);
                if (item == null || countItem(field_22787.field_1724.method_31548(), item) < cost.count()) {
                    return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.missing_materials"));
                }
            }
            if (field_2797.getExperienceSettings().enabled()
                    && RunicExperience.availablePoints(field_22787.field_1724)
                    < currentTransmutationExperienceCost()) {
                return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.missing_experience"));
            }
        }
        return new Eligibility(true, class_2561.method_43473());
    }

    /**
     * Rebuilt from getAttunedEnchantments on every call. It drops ids without an enchantment or
     * definition, those outside the tier filter, those the equipment does not accept when a stack
     * is present, and those where neither the lower-cased name nor the id string contains the
     * query. The result is sorted by lower-cased translated name.
     */
    private List<class_2960> filteredEnchantments() {
        // Trimming and lower-casing with Locale.ROOT make the search ignore case and surrounding
        // spaces, so " Sharp " matches "sharp".
        String query = searchField == null ? "" : searchField.method_1882().trim().toLowerCase(Locale.ROOT);
        class_1799 target = field_2797.getEquipmentStack();
        List<class_2960> result = new ArrayList<>();
        for (class_2960 id : field_2797.getAttunedEnchantments()) {
            class_1887 enchantment = class_7923.field_41176.method_17966(id).orElse(null);
            EnchantmentDefinition definition = field_2797.getDefinition(id);
            if (enchantment == null || definition == null) continue;
            if (tierFilter > 0 && definition.tabletTier() != tierFilter) continue;
            // With an empty slot, every attuned enchantment that passes the other checks is
            // listed.
            if (!target.method_7960() && !RunicCompatibility.accepts(enchantment, target)) continue;
            String name = class_2561.method_43471(enchantment.method_8184()).getString().toLowerCase(Locale.ROOT);
            if (!query.isEmpty() && !name.contains(query) && !id.toString().contains(query)) continue;
            result.add(id);
        }
        // This lookup skips the Optional because only ids that resolved above can reach the list.
        result.sort(Comparator.comparing(id -> {
            class_1887 enchantment = class_7923.field_41176.method_10223(id);
            return class_2561.method_43471(enchantment.method_8184()).getString().toLowerCase(Locale.ROOT);
        }));
        return result;
    }

    /**
     * True only when the item already has the enchantment and either reaches method_8183 or lacks
     * a definition for the next level. Level 0 is never at maximum, so an enchantment the item
     * lacks shows no diamond.
     */
    private boolean isAtMaximum(class_2960 id, class_1887 enchantment, class_1799 target) {
        if (target.method_7960()) {
            return false;
        }
        int current = class_1890.method_8225(enchantment, target);
        if (current <= 0) {
            return false;
        }
        EnchantmentDefinition definition = field_2797.getDefinition(id);
        return current >= enchantment.method_8183() || definition != null && definition.level(current + 1).isEmpty();
    }

    /**
     * Keeps the current selection while it is still in the filtered list; otherwise it picks the
     * first entry, or null when the list is empty. The cost scroll and key are reset only when the
     * choice actually changes.
     */
    private void keepSelectionValid() {
        List<class_2960> filtered = filteredEnchantments();
        if (selectedEnchantment == null || !filtered.contains(selectedEnchantment)) {
            class_2960 next = filtered.isEmpty() ? null : filtered.get(0);
            if (!Objects.equals(selectedEnchantment, next)) {
                selectedEnchantment = next;
                attunementCostScrollRow = 0;
                attunementCostFingerprint = "";
            }
        }
    }

    /**
     * Attunement checks run in this order: a selection exists, an item is present, the enchantment
     * and definition are known and RunicCompatibility accepts them, the next level is within
     * method_8183 and defined, there is no conflict, a player is present, then materials and
     * experience unless field_7477 is set. Unlike drawSelectedDetails, maximum is tested before
     * conflict.
     */
    private Eligibility eligibility() {
        if (selectedEnchantment == null) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.no_selection"));
        }
        class_1799 target = field_2797.getEquipmentStack();
        if (target.method_7960()) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.insert_item_short"));
        }
        class_1887 enchantment = class_7923.field_41176.method_17966(selectedEnchantment).orElse(null);
        EnchantmentDefinition definition = field_2797.getDefinition(selectedEnchantment);
        if (enchantment == null || definition == null || !RunicCompatibility.accepts(enchantment, target)) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.incompatible"));
        }
        int current = class_1890.method_8225(enchantment, target);
        int targetLevel = current + 1;
        if (targetLevel > enchantment.method_8183() || definition.level(targetLevel).isEmpty()) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.maximum"));
        }
        if (hasConflict(enchantment, target)) {
            return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.conflict"));
        }
        if (field_22787 == null || field_22787.field_1724 == null) {
            return new Eligibility(false, class_2561.method_43473());
        }
        if (!field_22787.field_1724.method_31549().field_7477) {
            for (IngredientCost cost : field_2797.getClientCosts(definition, targetLevel)) {
                class_1792 item = class_7923.field_41178.method_17966(cost.itemId()).orElse(null);
                if (item == null || countItem(field_22787.field_1724.method_31548(), item) < cost.count()) {
                    return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.missing_materials"));
                }
            }
            int experienceCost = field_2797
                    .getAttunementExperienceCost(definition, targetLevel);
            if (field_2797.getExperienceSettings().enabled()
                    && RunicExperience.availablePoints(field_22787.field_1724) < experienceCost) {
                return new Eligibility(false, class_2561.method_43471("screen.runic_attunement.missing_experience"));
            }
        }
        return new Eligibility(true, class_2561.method_43473());
    }

    /**
     * True when the target holds a different enchantment for which enchantment.method_8188(other)
     * is false. The enchantment itself is skipped, so an existing copy is not a conflict, and an
     * empty stack never conflicts.
     */
    private static boolean hasConflict(class_1887 enchantment, class_1799 target) {
        if (target.method_7960()) {
            return false;
        }
        for (class_1887 other : class_1890.method_8222(target).keySet()) {
            if (other != enchantment && !enchantment.method_8188(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums stack sizes over inventory slots 0 to 35 for stacks matching the item, so split stacks
     * add up; for example, 40 and 24 give 64.
     */
    private static int countItem(class_1661 inventory, class_1792 item) {
        int count = 0;
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Half-open test: the left and top edges are inside and the right and bottom edges are not, so
     * two rectangles that share an edge never both match.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Forces full opacity, so 0x123456 becomes 0xFF123456.
     */
    private static int argb(int rgb) {
        return 0xFF000000 | rgb & 0x00FFFFFF;
    }

    /**
     * Replaces the alpha byte with the low 8 bits of alpha; for example, 205 puts 0xCD in the top
     * byte.
     */
    private static int argb(int rgb, int alpha) {
        return (alpha & 255) << 24 | rgb & 0x00FFFFFF;
    }

    /**
     * Gives Roman numerals for 1 to 10, a dash for 0, and plain digits for anything else, so 11
     * stays 11.
     */
    private static String roman(int level) {
        return switch (level) {
            case 0 -> "—";
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> Integer.toString(level);
        };
    }

    /**
     * Result of an eligibility check. The reason is an empty text when the action is allowed.
     */
    private record Eligibility(boolean allowed, class_2561 reason) {}

    /**
     * Handles left clicks on the tabs and the current mode's controls, checked from top to bottom.
     * Anything not claimed here, and every other mouse button, goes to the inherited method_25402.
     */
    private boolean originalClick(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (isWithin(mouseX, mouseY, field_2776 + ATTUNEMENT_TAB_X, field_2800 + TAB_Y, ATTUNEMENT_TAB_WIDTH, TAB_HEIGHT)) {
                // The tab only sends a button id; the displayed mode changes once field_2797
                // reports the new mode.
                clickServerButton(RunicInscriptionScreenHandler.BUTTON_MODE_ATTUNEMENT);
                return true;
            }
            if (isWithin(mouseX, mouseY, field_2776 + TRANSMUTATION_TAB_X, field_2800 + TAB_Y, TRANSMUTATION_TAB_WIDTH, TAB_HEIGHT)) {
                // A disabled transmutation tab still consumes the click.
                if (field_2797.getTransmutationSettings().enabled()) {
                    clickServerButton(RunicInscriptionScreenHandler.BUTTON_MODE_TRANSMUTATION);
                }
                return true;
            }
            if (field_2797.isTransmutationMode()) {
                List<class_2960> entries = TransmutationRules.sourceEnchantments(field_2797.getSourceStack());
                // Scrollbar presses are checked before rows and start a drag, with the thumb
                // jumping under the pointer at once. The scrollbar reacts only when the list has
                // more entries than fit.
                if (entries.size() > TRANS_VISIBLE_ROWS && isWithin(mouseX, mouseY, field_2776 + TRANS_SCROLL_X, field_2800 + TRANS_SCROLL_Y, TRANS_SCROLL_WIDTH, TRANS_SCROLL_HEIGHT)) {
                    draggingTransmutationScrollbar = true;
                    transmutationScroll = scrollFromMouse(mouseY, field_2800 + TRANS_SCROLL_Y, TRANS_SCROLL_HEIGHT, entries.size(), TRANS_VISIBLE_ROWS);
                    return true;
                }
                if (handleTransmutationClick(mouseX, mouseY)) {
                    return true;
                }
            } else {
                // In attunement mode the order is: filter buttons, the list scrollbar, the cost
                // scrollbar, the list rows, then the action button.
                if (handleTierFilterClick(mouseX, mouseY)) {
                    return true;
                }
                List<class_2960> filtered = filteredEnchantments();
                if (filtered.size() > ATT_VISIBLE_ROWS && isWithin(mouseX, mouseY, field_2776 + ATT_SCROLL_X, field_2800 + ATT_SCROLL_Y, ATT_SCROLL_WIDTH, ATT_SCROLL_HEIGHT)) {
                    draggingAttunementScrollbar = true;
                    scrollOffset = scrollFromMouse(mouseY, field_2800 + ATT_SCROLL_Y, ATT_SCROLL_HEIGHT, filtered.size(), ATT_VISIBLE_ROWS);
                    return true;
                }
                List<IngredientCost> costs = currentAttunementCosts();
                int costRows = (costs.size() + ATT_COST_COLUMNS - 1) / ATT_COST_COLUMNS;
                if (costRows > ATT_COST_VISIBLE_ROWS && isWithin(mouseX, mouseY, field_2776 + ATT_COST_SCROLL_X, field_2800 + ATT_COST_SCROLL_Y, ATT_COST_SCROLL_WIDTH, ATT_COST_SCROLL_HEIGHT)) {
                    draggingAttunementCostScrollbar = true;
                    attunementCostScrollRow = scrollFromMouse(mouseY, field_2800 + ATT_COST_SCROLL_Y, ATT_COST_SCROLL_HEIGHT, costRows, ATT_COST_VISIBLE_ROWS);
                    return true;
                }
                if (isWithin(mouseX, mouseY, field_2776 + ATT_LIST_X, field_2800 + ATT_LIST_Y, ATT_LIST_WIDTH, ATT_VISIBLE_ROWS * ATT_ROW_HEIGHT)) {
                    int row = (int) ((mouseY - (field_2800 + ATT_LIST_Y)) / (double) ATT_ROW_HEIGHT);
                    int index = scrollOffset + row;
                    if (index >= 0 && index < filtered.size()) {
                        // Selecting a row blanks the cost key, so the grid starts again at its
                        // first row on the next frame.
                        selectedEnchantment = filtered.get(index);
                        attunementCostScrollRow = 0;
                        attunementCostFingerprint = "";
                        return true;
                    }
                }
                if (isWithin(mouseX, mouseY, field_2776 + ACTION_X, field_2800 + ACTION_Y_ATTUNE, ACTION_WIDTH, ACTION_HEIGHT)) {
                    Eligibility eligibility = eligibility();
                    if (eligibility.allowed() && selectedEnchantment != null) {
                        // The index from field_2797 is sent instead of the row position, because
                        // rows come from a filtered, name-sorted list. If indexOf returns a
                        // negative value, nothing is sent.
                        int serverIndex = field_2797.indexOf(selectedEnchantment);
                        if (serverIndex >= 0) {
                            clickServerButton(RunicInscriptionScreenHandler.BUTTON_INSCRIBE_BASE + serverIndex);
                        }
                    }
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The helpers see the click first. RunicGrimoireUi.click returning -1000 means it was
        // ignored, -10 passes it to the inherited handler, a non-negative id is sent, and any
        // other value just consumes it. For RunicUnravelClient.buttonId, -1 means ignored and a
        // non-negative id is sent.
        int grimoireId = RunicGrimoireUi.click(this, mouseX, mouseY, button);
        if (grimoireId != -1000) {
            if (grimoireId == -10) {
                return super.method_25402(mouseX, mouseY, button);
            }
            if (grimoireId >= 0) {
                clickServerButton(grimoireId);
            }
            return true;
        }
        int unravelId = RunicUnravelClient.buttonId(this, mouseX, mouseY, button);
        if (unravelId != -1) {
            if (unravelId >= 0) {
                clickServerButton(unravelId);
            }
            return true;
        }
        if (EnchantedTooltipsBridge.clickInfo(
                this, mouseX, mouseY, button)) {
            return true;
        }
        // Only clicks that no helper claimed reach this screen's own controls.
        return originalClick(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() {
        // The grimoire is closed before the inherited close runs.
        RunicGrimoireUi.close(this);
        super.method_25419();
    }

    @Override
    protected boolean method_2381(double mouseX, double mouseY, int left, int top,
                                  int button) {
        // Points that RunicGrimoireUi.insideGrimoire reports return false; all other points use
        // the inherited check.
        if (RunicGrimoireUi.insideGrimoire(this, mouseX, mouseY)) {
            return false;
        }
        return super.method_2381(mouseX, mouseY, left, top, button);
    }
}
