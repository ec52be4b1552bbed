package com.sydetor.platform.forge;

import com.sydetor.tools.ClientSetup;
import com.sydetor.tools.SydeTorMod;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Forge's entry point: the class the loader constructs for the mod id of mods.toml. */
@Mod(SydeTorMod.MOD_ID)
public final class ForgeEntry {

    public ForgeEntry(FMLJavaModLoadingContext context) {
        // The platform is registered on both sides, before any client setup.
        SydeTorMod.register(new ForgePlatform(context.getModBusGroup()));
        // Only the client dist builds the client hub, so a dedicated server never loads
        // client-only classes.
        if (FMLEnvironment.dist.isClient()) {
            ClientSetup.register(new ForgeClientHub(context.getModBusGroup()));
        }
    }
}
