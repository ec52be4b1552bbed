package com.sydetor.platform.forge;

import com.sydetor.tools.SydeTorMod;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Forge's entry point: the class the loader constructs for the mod id of mods.toml. */
@Mod(SydeTorMod.MOD_ID)
public final class ForgeEntry {

    public ForgeEntry(FMLJavaModLoadingContext context) {
        SydeTorMod.register(new ForgePlatform(context.getModBusGroup()));
    }
}
