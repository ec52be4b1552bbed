// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.entity.player;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** Empty: the player has not died. */
    public Optional<GlobalPos> getLastDeathLocation() {
        return Optional.empty();
    }
}
