/*
 * Opens the runic inscription screen from one RunicScreenData: the factory writes it into the
 * opening buffer sent to the client and passes it to each server-side
 * RunicInscriptionScreenHandler it creates.
 */
package dev.syvinor.screen;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class RunicScreenFactory implements ExtendedScreenHandlerFactory {
    private final RunicScreenData data;

    public RunicScreenFactory(RunicScreenData data) {
        this.data = data;
    }

    @Override
    public void writeScreenOpeningData(class_3222 player, class_2540 buf) {
        // Whatever data.write puts into the buffer must be read back in the same order on the
        // client side.
        data.write(buf);
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43471("screen.runic_attunement.title");
    }

    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // Each call builds a new handler that shares this factory's data instance, with the last
        // argument taken from the opening player.
        return new RunicInscriptionScreenHandler(syncId, playerInventory, data, player.method_37908());
    }
}
