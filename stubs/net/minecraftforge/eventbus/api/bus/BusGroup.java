// Stand-in for Forge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.eventbus.api.bus;

public interface BusGroup {
}
