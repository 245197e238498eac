/*
 * Runs both sides of a two-slot runic table menu that works in one of two modes. In attunement
 * mode an inscribe button id picks an attuned enchantment, and tryInscribe raises it by one level
 * on the slot 0 item after rechecking the table, the definitions and the player's items and
 * experience. In transmutation mode toggle buttons build selectedNormal and removeCurses, and
 * tryTransmute moves the chosen enchantments from the slot 0 item to the slot 1 item. Definitions,
 * costs and settings arrive in a RunicScreenData snapshot at open, and each action refuses to run
 * if the live values it uses differ from that snapshot. Both selection sets are cleared whenever
 * the work inventory reports a change or the mode switches.
 */
package dev.syvinor.screen;

import dev.syvinor.advancement.RunicAdvancements;
import dev.syvinor.attunement.AttunementScanner;
import dev.syvinor.compat.RunicCompatibility;
import dev.syvinor.config.RunicConfig;
import dev.syvinor.data.CostKind;
import dev.syvinor.data.EnchantmentDefinition;
import dev.syvinor.data.IngredientCost;
import dev.syvinor.data.RunicDefinitionManager;
import dev.syvinor.data.TransmutationCosts;
import dev.syvinor.effect.RunicEffects;
import dev.syvinor.item.RunicTabletItem;
import dev.syvinor.registry.ModScreenHandlers;
import dev.syvinor.transmutation.TransmutationRules;
import dev.syvinor.util.RunicExperience;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3914;
import net.minecraft.class_3915;
import net.minecraft.class_7923;

/**
 * Handler slots 0 and 1 are the work slots, and 2 to 37 mirror the player inventory. Button ids
 * are decoded in method_7604 as fixed ids or as a base plus a list index.
 */
public final class RunicInscriptionScreenHandler extends class_1703 {
   public static final int PRIMARY_SLOT_INDEX = 0;
   public static final int TRANSMUTATION_TARGET_SLOT_INDEX = 1;
   public static final int MODE_ATTUNEMENT = 0;
   public static final int MODE_TRANSMUTATION = 1;
   public static final int BUTTON_MODE_ATTUNEMENT = 10;
   public static final int BUTTON_MODE_TRANSMUTATION = 11;
   public static final int BUTTON_INSCRIBE_BASE = 1000;
   public static final int BUTTON_TOGGLE_TRANSFER_BASE = 2000;
   public static final int BUTTON_TOGGLE_CURSE_BASE = 3000;
   public static final int BUTTON_SELECT_ALL_COMPATIBLE = 4000;
   public static final int BUTTON_CLEAR_OPTIONAL = 4001;
   public static final int BUTTON_TRANSMUTE = 5000;
   /**
    * PLAYER_INVENTORY_END is exclusive, so the range 2 to 38 covers the 36 player slots added in
    * the constructor.
    */
   private static final int PLAYER_INVENTORY_START = 2;
   private static final int PLAYER_INVENTORY_END = 38;
   private final class_1263 workInventory;
   private final RunicScreenData data;
   private final class_3914 context;
   /**
    * Holds MODE_ATTUNEMENT or MODE_TRANSMUTATION. The constructor passes it to method_17362 before
    * the first value is set, so the value is shared through the handler rather than kept as a
    * plain field.
    */
   private final class_3915 mode = class_3915.method_17403();
   /**
    * Registry ids of normal enchantments on the source that are chosen to move to the target.
    * Insertion order is kept, so selectAllCompatible and tryTransmute see them in the order they
    * were picked.
    */
   private final Set<class_2960> selectedNormal = new LinkedHashSet<>();
   /**
    * Curse ids on the source that are marked in the curse set.
    * TransmutationRules.transferredCurses reads this set together with selectedNormal to decide
    * which curses go along with a transfer.
    */
   private final Set<class_2960> removeCurses = new LinkedHashSet<>();

   /**
    * Used with a received buffer. Because no world is passed, the context falls back to
    * field_17304 instead of one built from the table position.
    */
   public RunicInscriptionScreenHandler(int syncId, class_1661 playerInventory, class_2540 buf) {
      this(syncId, playerInventory, RunicScreenData.read(buf), null);
   }

   public RunicInscriptionScreenHandler(int syncId, class_1661 playerInventory, RunicScreenData data, class_1937 world) {
      super(ModScreenHandlers.RUNIC_INSCRIPTION, syncId);
      this.data = data;
      this.context = world == null ? class_3914.field_17304 : class_3914.method_17392(world, data.tablePos());
      // The two-slot inventory overrides method_5431 so that every change it reports also reaches
      // this handler's method_7609. That override clears both selections, so a selection never
      // applies to a stack that has since been swapped.
      this.workInventory = new class_1277(2) {
         public void method_5431() {
            super.method_5431();
            RunicInscriptionScreenHandler.this.method_7609(this);
         }
      };
      this.method_17362(this.mode);
      this.mode.method_17404(MODE_ATTUNEMENT);
      // Slot 0 takes any non-empty stack that is not a RunicTabletItem and holds at most one item.
      // It is used in both modes.
      this.method_7621(new class_1735(this.workInventory, PRIMARY_SLOT_INDEX, 20, 66) {
         public boolean method_7680(class_1799 stack) {
            return !stack.method_7960() && !(stack.method_7909() instanceof RunicTabletItem);
         }

         public int method_7675() {
            return 1;
         }

         public int method_7676(class_1799 stack) {
            return 1;
         }
      });
      // Slot 1 accepts items only in transmutation mode, and method_7682 reports the same check,
      // so the slot follows the current mode.
      this.method_7621(new class_1735(this.workInventory, TRANSMUTATION_TARGET_SLOT_INDEX, 59, 66) {
         public boolean method_7680(class_1799 stack) {
            return RunicInscriptionScreenHandler.this.isTransmutationMode() && !stack.method_7960() && !(stack.method_7909() instanceof RunicTabletItem);
         }

         public boolean method_7682() {
            return RunicInscriptionScreenHandler.this.isTransmutationMode();
         }

         public int method_7675() {
            return 1;
         }

         public int method_7676(class_1799 stack) {
            return 1;
         }
      });

      int row;
      int column;
      // Adds 27 slots for player inventory indices 9 to 35 (handler slots 2 to 28), then 9 slots
      // for indices 0 to 8 (handler slots 29 to 37). moveWithinPlayerInventory depends on this
      // order.
      for(row = 0; row < 3; ++row) {
         for(column = 0; column < 9; ++column) {
            this.method_7621(new class_1735(playerInventory, column + row * 9 + 9, 79 + column * 18, 195 + row * 18));
         }
      }

      for(row = 0; row < 9; ++row) {
         this.method_7621(new class_1735(playerInventory, row, 79 + row * 18, 251));
      }

   }

   public RunicScreenData data() {
      return this.data;
   }

   public int getMode() {
      return this.mode.method_17407();
   }

   public boolean isTransmutationMode() {
      return this.mode.method_17407() == MODE_TRANSMUTATION;
   }

   /**
    * This getter and getSourceStack read the same slot 0. The item is called the equipment in
    * attunement mode and the source in transmutation mode.
    */
   public class_1799 getEquipmentStack() {
      return this.workInventory.method_5438(0);
   }

   public class_1799 getSourceStack() {
      return this.workInventory.method_5438(0);
   }

   public class_1799 getTargetStack() {
      return this.workInventory.method_5438(1);
   }

   public List<class_2960> getAttunedEnchantments() {
      return this.data.attunedEnchantments();
   }

   public EnchantmentDefinition getDefinition(class_2960 id) {
      return this.data.definitions().get(id);
   }

   public Map<class_2960, EnchantmentDefinition> getDefinitions() {
      return this.data.definitions();
   }

   public TransmutationCosts getTransmutationCosts() {
      return this.data.transmutationCosts();
   }

   public RunicConfig.ExperienceCosts getExperienceSettings() {
      return this.data.experienceSettings();
   }

   public RunicConfig.Transmutation getTransmutationSettings() {
      return this.data.transmutationSettings();
   }

   public int getAttunementExperienceCost(EnchantmentDefinition definition, int targetLevel) {
      return RunicExperience.attunementCost(definition, targetLevel, this.data.experienceSettings());
   }

   /**
    * Preview cost for the selection the caller passes in. The curses that would come along are
    * derived from the current stacks first, so the curse set affects the result.
    */
   public int getTransmutationExperienceCost(Set<class_2960> transferredNormal, Set<class_2960> removedCurses) {
      Set<class_2960> transferredCurses = TransmutationRules.transferredCurses(this.getSourceStack(), this.getTargetStack(), transferredNormal, removedCurses);
      return RunicExperience.transmutationCost(this.getSourceStack(), this.data.definitions(), transferredNormal, transferredCurses, this.data.experienceSettings());
   }

   /**
    * Builds the client-side ingredient list from the opened snapshot. Universal costs for
    * targetLevel come first, then the definition's own ingredients for that level, and entries
    * with the same item id are merged.
    */
   public List<IngredientCost> getClientCosts(EnchantmentDefinition definition, int targetLevel) {
      List<IngredientCost> costs = new ArrayList<>();
      costs.addAll(this.data.universalCosts().getOrDefault(targetLevel, List.of()));
      definition.level(targetLevel).ifPresent((level) -> {
         costs.addAll(level.ingredients());
      });
      return mergeCosts(costs);
   }

   /**
    * Returns -1 when the id is not among the attuned enchantments, following List.indexOf.
    */
   public int indexOf(class_2960 enchantmentId) {
      return this.data.attunedEnchantments().indexOf(enchantmentId);
   }

   /**
    * Checked at the start of tryInscribe and tryTransmute, as well as here.
    */
   public boolean method_7597(class_1657 player) {
      return method_17695(this.context, player, class_2246.field_10485);
   }

   /**
    * Clears both selections before the superclass step. Any inventory change passed through here
    * drops the current transmutation choice.
    */
   public void method_7609(class_1263 inventory) {
      this.selectedNormal.clear();
      this.removeCurses.clear();
      super.method_7609(inventory);
   }

   /**
    * After the superclass step, passes the work inventory to method_7607 together with the player.
    */
   public void method_7595(class_1657 player) {
      super.method_7595(player);
      this.method_7607(player, this.workInventory);
   }

   /**
    * Shift-moves a stack and returns a copy of it as it was before the move, or the empty stack if
    * nothing can move. Stacks from slots 0 or 1 go into the player range 2 to 38 with the final
    * flag set to true. Stacks from the player go to an empty work slot that accepts them, or
    * otherwise across the two player sections.
    */
   public class_1799 method_7601(class_1657 player, int slotIndex) {
      class_1735 slot = this.field_7761.get(slotIndex);
      if (!slot.method_7681()) {
         return class_1799.field_8037;
      } else {
         class_1799 original = slot.method_7677();
         class_1799 copy = original.method_7972();
         // Any index other than 0 and 1 is a player slot here.
         if (slotIndex != PRIMARY_SLOT_INDEX && slotIndex != TRANSMUTATION_TARGET_SLOT_INDEX) {
            if (this.isTransmutationMode()) {
               class_1735 source = this.field_7761.get(PRIMARY_SLOT_INDEX);
               class_1735 target = this.field_7761.get(TRANSMUTATION_TARGET_SLOT_INDEX);
               // The source slot is tried first, so when both work slots are empty a stack lands
               // in slot 0. Slot 1 is only tried when slot 0 is occupied or refuses the stack.
               if (!source.method_7681() && source.method_7680(original)) {
                  if (!this.method_7616(original, 0, 1, false)) {
                     return class_1799.field_8037;
                  }
               } else if (!target.method_7681() && target.method_7680(original)) {
                  if (!this.method_7616(original, 1, 2, false)) {
                     return class_1799.field_8037;
                  }
               } else if (!this.moveWithinPlayerInventory(original, slotIndex)) {
                  return class_1799.field_8037;
               }
            } else {
               class_1735 equipment = this.field_7761.get(PRIMARY_SLOT_INDEX);
               if (!equipment.method_7681() && equipment.method_7680(original)) {
                  if (!this.method_7616(original, 0, 1, false)) {
                     return class_1799.field_8037;
                  }
               } else if (!this.moveWithinPlayerInventory(original, slotIndex)) {
                  return class_1799.field_8037;
               }
            }
         } else if (!this.method_7616(original, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, true)) {
            return class_1799.field_8037;
         }

         // An emptied stack is replaced with field_8037 in the slot. Otherwise method_7668 is
         // called on the slot, which still holds the shrunken stack.
         if (original.method_7960()) {
            slot.method_48931(class_1799.field_8037);
         } else {
            slot.method_7668();
         }

         return copy;
      }
   }

   /**
    * Handler slots 2 to 28 give a relative index of 0 to 26, so those stacks go to slots 29 to 37.
    * Slots 29 to 37 give 27 to 35, so those stacks go to 2 to 28. For example, slot 30 has a
    * relative index of 28 and moves into the range 2 to 29.
    */
   private boolean moveWithinPlayerInventory(class_1799 stack, int slotIndex) {
      int relative = slotIndex - PLAYER_INVENTORY_START;
      return relative < 27 ? this.method_7616(stack, 29, PLAYER_INVENTORY_END, false) : this.method_7616(stack, PLAYER_INVENTORY_START, 29, false);
   }

   /**
    * Mode switches and inscription are handled in any mode. All other ids are handled only in
    * transmutation mode, where they are decoded against the source's enchantment list as it is at
    * the time of the click. Players that are not class_3222 get true for accepted ids but change
    * no state.
    */
   public boolean method_7604(class_1657 player, int id) {
      if (id == BUTTON_MODE_ATTUNEMENT) {
         if (player instanceof class_3222 serverPlayer) {
            this.switchToAttunement(serverPlayer);
         }

         return true;
      } else if (id == BUTTON_MODE_TRANSMUTATION) {
         // The mode changes only for a class_3222 player while transmutation is enabled in the
         // opened settings. The returned value depends only on that setting.
         if (player instanceof class_3222 && this.data.transmutationSettings().enabled()) {
            this.mode.method_17404(MODE_TRANSMUTATION);
            this.selectedNormal.clear();
            this.removeCurses.clear();
            this.method_7623();
         }

         return this.data.transmutationSettings().enabled();
      } else if (id >= BUTTON_INSCRIBE_BASE && id < BUTTON_INSCRIBE_BASE + this.data.attunedEnchantments().size()) {
         int index = id - BUTTON_INSCRIBE_BASE;
         if (player instanceof class_3222 serverPlayer) {
            return this.isTransmutationMode() ? false : this.tryInscribe(serverPlayer, this.data.attunedEnchantments().get(index));
         } else {
            return true;
         }
      } else if (!this.isTransmutationMode()) {
         return false;
      } else {
         // Indexes for the toggle buttons come from this list, so id 2001 toggles and 3001
         // curse-toggles the second enchantment on the current source.
         List<class_2960> sourceEnchantments = TransmutationRules.sourceEnchantments(this.getSourceStack());
         if (id >= BUTTON_TOGGLE_TRANSFER_BASE && id < BUTTON_TOGGLE_TRANSFER_BASE + sourceEnchantments.size()) {
            if (!(player instanceof class_3222)) {
               return true;
            } else {
               class_2960 enchantmentId = sourceEnchantments.get(id - BUTTON_TOGGLE_TRANSFER_BASE);
               return this.toggleNormal(enchantmentId);
            }
         } else if (id >= BUTTON_TOGGLE_CURSE_BASE && id < BUTTON_TOGGLE_CURSE_BASE + sourceEnchantments.size()) {
            if (!(player instanceof class_3222)) {
               return true;
            } else {
               class_2960 enchantmentId = sourceEnchantments.get(id - BUTTON_TOGGLE_CURSE_BASE);
               return this.toggleCurse(enchantmentId);
            }
         } else if (id == BUTTON_SELECT_ALL_COMPATIBLE) {
            if (player instanceof class_3222) {
               this.selectAllCompatible(sourceEnchantments);
            }

            return true;
         } else if (id == BUTTON_CLEAR_OPTIONAL) {
            if (player instanceof class_3222) {
               this.selectedNormal.clear();
            }

            return true;
         } else {
            // Any unrecognised id, or transmute from a player that is not class_3222, returns
            // false.
            return id == BUTTON_TRANSMUTE ? player instanceof class_3222 serverPlayer && this.tryTransmute(serverPlayer) : false;
         }
      }
   }

   /**
    * Does nothing if already in attunement. Otherwise the slot 1 item is taken out before the mode
    * changes, because slot 1 stops accepting items outside transmutation mode.
    */
   private void switchToAttunement(class_3222 player) {
      if (this.mode.method_17407() != MODE_ATTUNEMENT) {
         class_1799 target = this.workInventory.method_5441(1);
         // The taken stack goes to method_7394 on the player's inventory. If that call returns
         // false, the stack is passed to method_7328 instead.
         if (!target.method_7960() && !player.method_31548().method_7394(target)) {
            player.method_7328(target, false);
         }

         this.mode.method_17404(MODE_ATTUNEMENT);
         this.selectedNormal.clear();
         this.removeCurses.clear();
         this.method_7623();
      }
   }

   /**
    * method_8195 separates the two groups here: normal toggles need it to be false, and curse
    * toggles in toggleCurse need it to be true. Unknown ids are rejected.
    */
   private boolean toggleNormal(class_2960 enchantmentId) {
      class_1887 enchantment = class_7923.field_41176.method_17966(enchantmentId).orElse(null);
      if (enchantment != null && !enchantment.method_8195()) {
         // Deselecting always succeeds. Selecting succeeds only if normalStatus returns
         // TRANSFERABLE given the choices already made.
         if (this.selectedNormal.remove(enchantmentId)) {
            return true;
         } else {
            TransmutationRules.Status status = TransmutationRules.normalStatus(enchantmentId, this.getSourceStack(), this.getTargetStack(), this.data.definitions(), this.selectedNormal, this.removeCurses);
            if (status != TransmutationRules.Status.TRANSFERABLE) {
               return false;
            } else {
               this.selectedNormal.add(enchantmentId);
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * In both directions the change is kept only if curseCanTransfer holds for the current normal
    * selection. If removal from the set fails that check, the id is put back and false is
    * returned.
    */
   private boolean toggleCurse(class_2960 enchantmentId) {
      class_1887 enchantment = class_7923.field_41176.method_17966(enchantmentId).orElse(null);
      if (enchantment != null && enchantment.method_8195()) {
         if (this.removeCurses.remove(enchantmentId)) {
            if (!TransmutationRules.curseCanTransfer(enchantmentId, this.getSourceStack(), this.getTargetStack(), this.selectedNormal)) {
               this.removeCurses.add(enchantmentId);
               return false;
            } else {
               return true;
            }
         } else if (!TransmutationRules.curseCanTransfer(enchantmentId, this.getSourceStack(), this.getTargetStack(), this.selectedNormal)) {
            return false;
         } else {
            this.removeCurses.add(enchantmentId);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Starts from an empty selection and walks the source list in order, adding each normal
    * enchantment that is TRANSFERABLE. The growing selection is passed back into normalStatus, so
    * an earlier pick can block a later one.
    */
   private void selectAllCompatible(List<class_2960> sourceEnchantments) {
      this.selectedNormal.clear();
      Iterator<class_2960> idIterator = sourceEnchantments.iterator();

      while(true) {
         class_2960 id;
         class_1887 enchantment;
         do {
            if (!idIterator.hasNext()) {
               return;
            }

            id = idIterator.next();
            enchantment = class_7923.field_41176.method_17966(id).orElse(null);
         } while(enchantment == null);

         if (!enchantment.method_8195() && TransmutationRules.normalStatus(id, this.getSourceStack(), this.getTargetStack(), this.data.definitions(), this.selectedNormal, this.removeCurses) == TransmutationRules.Status.TRANSFERABLE) {
            this.selectedNormal.add(id);
         }
      }
   }

   /**
    * Every check runs before anything is taken. Any failure returns false with the stack, the
    * inventory and the experience unchanged.
    */
   private boolean tryInscribe(class_3222 player, class_2960 enchantmentId) {
      if (!this.method_7597(player)) {
         return false;
      } else if (!AttunementScanner.scan(player.method_37908(), this.data.tablePos()).contains(enchantmentId)) {
         return false;
      } else {
         EnchantmentDefinition definition = RunicDefinitionManager.get(enchantmentId);
         class_1887 enchantment = class_7923.field_41176.method_17966(enchantmentId).orElse(null);
         if (definition != null && enchantment != null) {
            EnchantmentDefinition openedDefinition = this.data.definitions().get(enchantmentId);
            // Both the live definition and the universal cost snapshot must equal what the client
            // was shown, so the player pays exactly the displayed costs.
            if (definition.equals(openedDefinition) && RunicDefinitionManager.universalSnapshot().equals(this.data.universalCosts())) {
               class_1799 target = this.workInventory.method_5438(0);
               if (!target.method_7960() && RunicCompatibility.accepts(enchantment, target)) {
                  // The next level is current plus one. For example, at level 2 with a maximum of
                  // 5, targetLevel is 3. It must not exceed method_8183 and must have its own
                  // configured level entry.
                  int currentLevel = class_1890.method_8225(enchantment, target);
                  int targetLevel = currentLevel + 1;
                  if (targetLevel <= enchantment.method_8183() && !definition.level(targetLevel).isEmpty()) {
                     Map<class_1887, Integer> existing = class_1890.method_8222(target);
                     Iterator<class_1887> existingIterator = existing.keySet().iterator();

                     // Every enchantment already on the item other than this one must pass
                     // method_8188 against it. A single conflict aborts the whole attempt.
                     while(existingIterator.hasNext()) {
                        class_1887 other = existingIterator.next();
                        if (other != enchantment && !enchantment.method_8188(other)) {
                           return false;
                        }
                     }

                     // Costs are merged by item id, so hasAllCosts counts each item against the
                     // combined amount rather than each part separately.
                     List<IngredientCost> costs = mergeCosts(RunicDefinitionManager.combinedCosts(definition, targetLevel));
                     RunicConfig.ExperienceCosts experienceSettings = RunicConfig.experienceCosts();
                     if (!experienceSettings.equals(this.data.experienceSettings())) {
                        return false;
                     } else {
                        int experienceCost = RunicExperience.attunementCost(definition, targetLevel, experienceSettings);
                        // When the field_7477 flag of the player's abilities is set, costs are
                        // neither checked nor taken. Otherwise both items and experience are
                        // checked before either is consumed.
                        if (!player.method_31549().field_7477) {
                           if (!hasAllCosts(player.method_31548(), costs)) {
                              return false;
                           }

                           if (RunicExperience.availablePoints(player) < experienceCost) {
                              return false;
                           }

                           consumeCosts(player.method_31548(), costs);
                           if (experienceCost > 0) {
                              player.method_7255(-experienceCost);
                           }
                        }

                        // Copies the existing map and overwrites the entry, keeping the other
                        // enchantments and their order. method_5431 then also clears the
                        // selections through method_7609.
                        Map<class_1887, Integer> updated = new LinkedHashMap<>(existing);
                        updated.put(enchantment, targetLevel);
                        class_1890.method_8214(updated, target);
                        this.workInventory.method_5431();
                        this.method_7623();
                        // A level counts as the maximum when it reaches method_8183 or when the
                        // next level has no definition. For example, with a maximum of 5 but only
                        // levels 1 to 3 configured, level 3 is reported as the maximum.
                        boolean maximum = targetLevel >= enchantment.method_8183() || definition.level(targetLevel + 1).isEmpty();
                        RunicAdvancements.triggerAttunement(player, maximum);
                        // The ceiling passed to the effect is the lower of the enchantment maximum
                        // and the highest configured level, which is 3 in the example above.
                        RunicEffects.attunementSuccess(player, this.data.tablePos(), targetLevel, Math.min(enchantment.method_8183(), definition.highestConfiguredLevel()), maximum);
                        return true;
                     }
                  }
               }

               return false;
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Runs the transfer on copies of both stacks and places them back only after every check has
    * passed and the costs have been taken. A failure in any check or lookup returns false before
    * anything is consumed.
    */
   private boolean tryTransmute(class_3222 player) {
      if (!this.method_7597(player)) {
         return false;
      } else if (!this.isTransmutationMode()) {
         return false;
      } else {
         RunicConfig.Transmutation settings = RunicConfig.transmutation();
         RunicConfig.ExperienceCosts experienceSettings = RunicConfig.experienceCosts();
         TransmutationCosts authoritativeCosts = RunicDefinitionManager.transmutationCostsSnapshot();
         // Uses the live config and cost snapshot, and requires them to be enabled and available
         // now, not only when the menu was opened.
         if (settings.enabled() && authoritativeCosts.available()) {
            // Definitions, transmutation costs, experience settings and transmutation settings
            // must each equal the opened snapshot. Otherwise the client's preview could differ
            // from what is charged.
            if (!RunicDefinitionManager.snapshot().equals(this.data.definitions())) {
               return false;
            } else if (!authoritativeCosts.equals(this.data.transmutationCosts())) {
               return false;
            } else if (!experienceSettings.equals(this.data.experienceSettings())) {
               return false;
            } else if (!settings.equals(this.data.transmutationSettings())) {
               return false;
            } else {
               class_1799 source = this.getSourceStack();
               class_1799 target = this.getTargetStack();
               if (!source.method_7960() && !target.method_7960()) {
                  // At least one normal enchantment must be selected. Curses alone never make a
                  // transmutation.
                  if (this.selectedNormal.isEmpty()) {
                     return false;
                  } else {
                     Iterator<class_2960> selectedIterator = this.selectedNormal.iterator();

                     while(selectedIterator.hasNext()) {
                        class_2960 id = selectedIterator.next();
                        // Each selection is rechecked against the live definitions, since the set
                        // was built from clicks made earlier.
                        if (TransmutationRules.normalStatus(id, source, target, RunicDefinitionManager.snapshot(), this.selectedNormal, this.removeCurses) != TransmutationRules.Status.TRANSFERABLE) {
                           return false;
                        }
                     }

                     if (!TransmutationRules.hasValidNormalTransfer(source, target, RunicDefinitionManager.snapshot(), this.selectedNormal, this.removeCurses)) {
                        return false;
                     } else {
                        Set<class_2960> transferredCurses = TransmutationRules.transferredCurses(source, target, this.selectedNormal, this.removeCurses);
                        List<IngredientCost> costs = TransmutationRules.calculateCosts(source, target, RunicDefinitionManager.snapshot(), this.selectedNormal, this.removeCurses, authoritativeCosts, settings);
                        int experienceCost = RunicExperience.transmutationCost(source, RunicDefinitionManager.snapshot(), this.selectedNormal, transferredCurses, experienceSettings);
                        // Affordability is checked here, but consumption waits until the new
                        // enchantment maps are built. A missing id or a zero level in the loops
                        // below can then still abort at no cost.
                        if (!player.method_31549().field_7477) {
                           if (!hasAllCosts(player.method_31548(), costs)) {
                              return false;
                           }

                           if (RunicExperience.availablePoints(player) < experienceCost) {
                              return false;
                           }
                        }

                        // Works on copies of the stacks, so the slots are untouched until
                        // method_5447 places the results.
                        class_1799 sourceResult = source.method_7972();
                        class_1799 targetResult = target.method_7972();
                        Map<class_1887, Integer> sourceEnchantments = new LinkedHashMap<>(class_1890.method_8222(sourceResult));
                        Map<class_1887, Integer> targetEnchantments = new LinkedHashMap<>(class_1890.method_8222(targetResult));
                        Iterator<class_2960> normalIterator = this.selectedNormal.iterator();

                        Iterator<class_2960> curseIterator;
                        class_1887 enchantment;
                        int level;
                        while(normalIterator.hasNext()) {
                           class_2960 id = normalIterator.next();
                           enchantment = class_7923.field_41176.method_17966(id).orElse(null);
                           if (enchantment == null) {
                              return false;
                           }

                           level = sourceEnchantments.getOrDefault(enchantment, 0);
                           if (level <= 0) {
                              return false;
                           }

                           // The target keeps the higher of the two levels, and the source loses
                           // the enchantment. For example, source level 3 onto target level 4
                           // leaves the target at 4. Onto a target without it, the target gets 3.
                           targetEnchantments.put(enchantment, Math.max(level, targetEnchantments.getOrDefault(enchantment, 0)));
                           sourceEnchantments.remove(enchantment);
                        }

                        // Curses chosen by transferredCurses move with the same higher-level rule,
                        // after all normal enchantments.
                        curseIterator = transferredCurses.iterator();

                        while(curseIterator.hasNext()) {
                           class_2960 id = curseIterator.next();
                           class_1887 curse = class_7923.field_41176.method_17966(id).orElse(null);
                           if (curse == null) {
                              return false;
                           }

                           level = sourceEnchantments.getOrDefault(curse, 0);
                           if (level <= 0) {
                              return false;
                           }

                           targetEnchantments.put(curse, Math.max(level, targetEnchantments.getOrDefault(curse, 0)));
                           sourceEnchantments.remove(curse);
                        }

                        class_1890.method_8214(sourceEnchantments, sourceResult);
                        class_1890.method_8214(targetEnchantments, targetResult);
                        if (!player.method_31549().field_7477) {
                           consumeCosts(player.method_31548(), costs);
                           if (experienceCost > 0) {
                              player.method_7255(-experienceCost);
                           }
                        }

                        // The source result is discarded only when the configured chance is above
                        // zero and a random double falls below it. For example, with a chance of
                        // 0.25, a roll of 0.1 empties slot 0. A chance of 0 never destroys the
                        // source.
                        boolean destroySource = settings.sourceItemDestructionChance() > 0.0D && player.method_6051().method_43058() < settings.sourceItemDestructionChance();
                        this.workInventory.method_5447(0, destroySource ? class_1799.field_8037 : sourceResult);
                        this.workInventory.method_5447(1, targetResult);
                        this.selectedNormal.clear();
                        this.removeCurses.clear();
                        this.method_7623();
                        RunicAdvancements.triggerTransmutation(player);
                        RunicEffects.transmutationSuccess(player, this.data.tablePos());
                        return true;
                     }
                  }
               } else {
                  return false;
               }
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Groups costs by item id in first-seen order and adds up their counts, keeping the kind of the
    * first entry. For example, A×3, B×1, A×2 becomes A×5, B×1. The returned list cannot be
    * modified.
    */
   private static List<IngredientCost> mergeCosts(List<IngredientCost> costs) {
      record Aggregate(int count, CostKind kind) {
      }

      Map<class_2960, Aggregate> merged = new LinkedHashMap<>();
      Iterator<IngredientCost> costIterator = costs.iterator();

      while(true) {
         while(costIterator.hasNext()) {
            IngredientCost cost = costIterator.next();
            Aggregate previous = merged.get(cost.itemId());
            if (previous == null) {
               merged.put(cost.itemId(), new Aggregate(cost.count(), cost.kind()));
            } else {
               // The sum is done in long and capped at Integer.MAX_VALUE, so large counts saturate
               // instead of wrapping to a negative value.
               long total = (long)previous.count() + cost.count();
               merged.put(cost.itemId(), new Aggregate((int)Math.min(Integer.MAX_VALUE, total), previous.kind()));
            }
         }

         List<IngredientCost> result = new ArrayList<>(merged.size());
         Iterator<Map.Entry<class_2960, Aggregate>> entryIterator = merged.entrySet().iterator();

         while(entryIterator.hasNext()) {
            Map.Entry<class_2960, Aggregate> entry = entryIterator.next();
            result.add(new IngredientCost(entry.getKey(), entry.getValue().count(), entry.getValue().kind()));
         }

         return List.copyOf(result);
      }
   }

   /**
    * Returns true for an empty list. An item id that does not resolve in the registry counts as
    * unaffordable, which blocks the action.
    */
   private static boolean hasAllCosts(class_1661 inventory, List<IngredientCost> costs) {
      Iterator<IngredientCost> costIterator = costs.iterator();

      class_1792 item;
      IngredientCost cost;
      do {
         if (!costIterator.hasNext()) {
            return true;
         }

         cost = costIterator.next();
         item = class_7923.field_41178.method_17966(cost.itemId()).orElse(null);
      } while(item != null && countItem(inventory, item) >= cost.count());

      return false;
   }

   /**
    * Adds up the stack sizes of every matching stack in inventory slots 0 to 35. Any other
    * inventory slots are not counted.
    */
   private static int countItem(class_1661 inventory, class_1792 item) {
      int count = 0;

      for(int slot = 0; slot < 36; ++slot) {
         class_1799 stack = inventory.method_5438(slot);
         if (stack.method_31574(item)) {
            count += stack.method_7947();
         }
      }

      return count;
   }

   /**
    * Takes items in slot order until each cost is covered. Costs whose item id does not resolve
    * are skipped. Callers must run hasAllCosts first, because a shortfall here is not reported.
    */
   private static void consumeCosts(class_1661 inventory, List<IngredientCost> costs) {
      Iterator<IngredientCost> costIterator = costs.iterator();

      while(true) {
         while(costIterator.hasNext()) {
            IngredientCost cost = costIterator.next();
            class_1792 item = class_7923.field_41178.method_17966(cost.itemId()).orElse(null);
            if (item != null) {
               int remaining = cost.count();

               // Each matching stack is shrunk by as much as is still needed. For example, a cost
               // of 10 with stacks of 4 and 64 takes 4, then 6.
               for(int slot = 0; slot < 36 && remaining > 0; ++slot) {
                  class_1799 stack = inventory.method_5438(slot);
                  if (stack.method_31574(item)) {
                     int take = Math.min(remaining, stack.method_7947());
                     stack.method_7934(take);
                     remaining -= take;
                  }
               }
            }
         }

         inventory.method_5431();
         return;
      }
   }
}
