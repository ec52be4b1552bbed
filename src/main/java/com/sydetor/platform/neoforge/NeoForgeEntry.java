package com.sydetor.platform.neoforge;

import com.sydetor.tools.ClientSetup;
import com.sydetor.tools.SydeTorMod;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** NeoForge's entry point: the class the loader constructs for the mod id of neoforge.mods.toml. */
@Mod(SydeTorMod.MOD_ID)
public final class NeoForgeEntry {

    public NeoForgeEntry(IEventBus modBus, Dist dist) {
        SydeTorMod.register(new NeoForgePlatform(modBus));
        // NeoForge passes the dist to the constructor; the client hub is built only on the client,
        // so a server never touches client classes.
        if (dist.isClient()) {
            ClientSetup.register(new NeoForgeClientHub(modBus));
        }
    }
}
