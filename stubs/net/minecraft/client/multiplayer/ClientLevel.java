// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public class ClientLevel extends Level {
    public long getOverworldClockTime() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isBrightOutside() {
        throw new UnsupportedOperationException("stand-in");
    }

    public LevelData.RespawnData getRespawnData() {
        throw new UnsupportedOperationException("stand-in");
    }
}
