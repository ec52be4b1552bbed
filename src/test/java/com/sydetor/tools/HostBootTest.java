package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import standin.Host;

class HostBootTest {

    @Test
    void theServerThreadSendsABatchOfBlocksOfTheWorldTheClientReads() throws Exception {
        Host host = Host.start(true);
        try {
            Minecraft mc = new Minecraft();
            host.join(mc);
            ServerLevel level = host.server().overworld();
            BlockUpdateBatcher batcher = new BlockUpdateBatcher(() -> new BuildConfig(true, 50, false));
            // The batch completes only through ticks of the server thread.
            host.server().addTickListener(server -> batcher.tick());
            BlockPos near = new BlockPos(2, -60, 3);
            BlockPos far = new BlockPos(5000, -60, 0);
            CompletableFuture<CompletableFuture<Void>> queued = CompletableFuture.supplyAsync(() -> {
                level.setBlock(near, BlockStates.parseState("chest"), 3);
                level.setBlock(far, BlockStates.parseState("stone"), 3);
                assertTrue(batcher.isActive(level));
                batcher.enqueue(level, near);
                batcher.enqueue(level, far);
                batcher.flush();
                return batcher.whenDone();
            }, host.server());
            queued.get(5, TimeUnit.SECONDS).get(5, TimeUnit.SECONDS);

            assertSame(BlockStates.parseState("chest"), mc.level.getBlockState(near));
            // Outside the player's view the client reads air, the server the stored block.
            assertTrue(mc.level.getBlockState(far).isAir());
            assertFalse(level.getBlockState(far).isAir());
        } finally {
            host.stop();
        }
    }
}
