package com.sydetor.platform.fabric;

import com.sydetor.tools.SydeTorMod;

import net.fabricmc.api.ModInitializer;

/** Fabric's entry point, named under {@code main} in fabric.mod.json. */
public final class FabricEntry implements ModInitializer {

    @Override
    public void onInitialize() {
        // Common setup for both sides; Fabric runs the client entry only after this one.
        SydeTorMod.register(new FabricPlatform());
    }
}
