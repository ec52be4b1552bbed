// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.fml.event.IModBusEvent;

public final class AddGuiOverlayLayersEvent implements IModBusEvent {
    private final ForgeLayeredDraw layeredDraw;

    public AddGuiOverlayLayersEvent(ForgeLayeredDraw layeredDraw) {
        this.layeredDraw = layeredDraw;
    }

    public static EventBus<AddGuiOverlayLayersEvent> getBus(BusGroup group) {
        return IModBusEvent.getBus(group, AddGuiOverlayLayersEvent.class);
    }

    public ForgeLayeredDraw getLayeredDraw() {
        return layeredDraw;
    }
}
