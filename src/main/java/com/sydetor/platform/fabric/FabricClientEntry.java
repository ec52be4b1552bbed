package com.sydetor.platform.fabric;

import com.sydetor.tools.ClientSetup;

import net.fabricmc.api.ClientModInitializer;

/** Fabric's client entry point, named under {@code client} in fabric.mod.json; runs after the main one. */
public final class FabricClientEntry implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Hands the shared client setup the Fabric hooks; this entry exists only on the client
        // side.
        ClientSetup.register(new FabricClientHub());
    }
}
