// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.entity.player;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    protected Player() {
    }

    public Optional<GlobalPos> getLastDeathLocation() {
        throw new UnsupportedOperationException("stand-in");
    }
}
