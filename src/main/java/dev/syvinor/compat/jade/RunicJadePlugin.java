/*
 * Adds a line to Jade's block tooltip naming the enchantment carried by a RunicTabletItem that
 * Jade's bookshelf provider reports as the looked-at book. registerClient attaches the single
 * TabletComponent to blocks of class_7714. On each tooltip pass the component calls the provider's
 * private getHitBook method, found once by reflection, and adds nothing when that lookup failed,
 * when details are shown, or when the book is not an inscribed tablet.
 */
package dev.syvinor.compat.jade;

import dev.syvinor.item.RunicTabletItem;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_7714;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin
public final class RunicJadePlugin implements IWailaPlugin {
    /**
     * Uid returned by getUid, under which Jade tracks this component.
     */
    private static final class_2960 ID =
                new class_2960("runic_attunement", "tablet_inscription");

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(
                TabletComponent.INSTANCE,
                class_7714.class
        );
    }

    private enum TabletComponent implements IBlockComponentProvider {
        INSTANCE;

        /**
         * Resolved once when the enum initializes; a null here keeps the component silent for the
         * rest of the session instead of retrying.
         */
        private static final Method JADE_HIT_BOOK = resolveHitBookMethod();

        // Jade's bookshelf provider keeps its hit-book lookup private; reach it reflectively
        private static Method resolveHitBookMethod() {
            try {
                Class<?> providerClass = Class.forName(
                        "snownee.jade.addon.vanilla.ChiseledBookshelfProvider"
                );
                Method method = providerClass.getDeclaredMethod(
                        "getHitBook",
                        BlockAccessor.class
                );
                method.setAccessible(true);
                return method;
            } catch (ReflectiveOperationException | SecurityException | LinkageError exception) {
                return null;
            }
        }

        @Override
        public class_2960 getUid() {
            return ID;
        }

        @Override
        public void appendTooltip(
                ITooltip tooltip,
                BlockAccessor accessor,
                IPluginConfig config
        ) {
            if (accessor.showDetails() || JADE_HIT_BOOK == null) {
                return;
            }

            class_1799 book;

            try {
                // The method is invoked statically with a null receiver; a result that is not a
                // class_1799 throws ClassCastException, which the RuntimeException branch catches.
                book = (class_1799) JADE_HIT_BOOK.invoke(null, accessor);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                return;
            }

            if (
                    book == null
                    || !(book.method_7909() instanceof RunicTabletItem)
            ) {
                return;
            }

            Optional<class_2960> enchantmentId =
                RunicTabletItem.getEnchantmentId(book);

            // Tablets without a stored enchantment id get no tooltip line.
            if (enchantmentId.isEmpty()) {
                return;
            }

            Optional<class_1887> enchantment =
                RunicTabletItem.getEnchantment(book);

            // When the enchantment itself is not available, the key is built from the id's string
            // form with each ':' replaced by '.', so "ns:path" becomes "enchantment.ns.path".
            String translationKey = enchantment
                    .map(class_1887::method_8184)
                    .orElseGet(() -> "enchantment."
                            + enchantmentId.get().toString().replace(':', '.')
                    );

            class_5250 enchantmentName = class_2561.method_43471(translationKey);

            tooltip.add(
                    class_2561.method_43469(
                            "jade.runic_attunement.tablet_inscription",
                            enchantmentName
                    )
            );
        }
    }
}
