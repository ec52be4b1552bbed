// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.commands;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * The commands the stand-in server understands: {@code setblock}, {@code fill} and {@code tellraw}, for operators.
 * Answers are translatable components; a failure is thrown as a {@code CommandSyntaxException}.
 */
public class Commands {
    /** The game's default limit on the blocks of one fill. */
    private static final int FILL_LIMIT = 32768;
    /** The world border: positions from -BORDER to BORDER - 1 on x and z. */
    private static final int BORDER = 29_999_984;
    /** Block update flags: the stand-in world ignores them. */
    private static final int FLAGS = 2;

    /**
     * Unlike brigadier's own dispatcher, which parses against the command nodes registered on it,
     * this execute(String, source) overload ignores that tree and hands the text to run, so
     * registering nodes has no effect on it.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>() {
        @Override
        public int execute(String input, CommandSourceStack source) throws CommandFailure {
            return run(input, source);
        }
    };

    public Commands() {
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs a chat command (with or without its slash) and answers the source with system messages: each success
     * and failure, and after a parse failure the command text up to the error with {@code command.context.here}.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        try {
            run(text, source);
        } catch (CommandFailure failure) {
            source.sendFailure(failure.answer);
            if (failure.cursor >= 0) {
                // The game shows at most the ten characters before the cursor, led by "..." when
                // more precede them, then the rest of the input underlined. This gives the whole
                // text up to the cursor and nothing after it.
                source.sendFailure(Component.literal(text.substring(0, failure.cursor))
                        .append(Component.translatable("command.context.here")));
            }
        } catch (RuntimeException e) {
            source.sendFailure(Component.translatable("command.failed"));
        }
    }

    private static int run(String text, CommandSourceStack source) throws CommandFailure {
        CommandReader reader = new CommandReader(text);
        String name = reader.word();
        if (!List.of("setblock", "fill", "tellraw").contains(name)
                || !source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
            throw reader.failure("command.unknown.command");
        }
        return switch (name) {
            case "setblock" -> setblock(reader, source);
            case "fill" -> fill(reader, source);
            default -> tellraw(reader, source);
        };
    }

    private static int setblock(CommandReader reader, CommandSourceStack source) throws CommandFailure {
        BlockPos pos = reader.position(source.getPosition());
        BlockStateParser.BlockResult block = reader.block(true);
        String mode = reader.choice("replace", "destroy", "keep", "replace");
        reader.expectEnd();
        ServerLevel level = source.getLevel();
        checkInWorld(level, pos);
        if (!level.hasChunkAt(pos)) {
            throw CommandFailure.running("argument.pos.unloaded");
        }
        BlockState old = level.getBlockState(pos);
        boolean changed = switch (mode) {
            case "keep" -> old.isAir() && place(level, pos, block);
            case "destroy" -> destroy(level, pos, old) | place(level, pos, block); // both run
            default -> place(level, pos, block);
        };
        if (!changed) {
            throw CommandFailure.running("commands.setblock.failed");
        }
        source.sendSuccess(Component.translatable("commands.setblock.success", pos.getX(), pos.getY(), pos.getZ()));
        return 1;
    }

    private static int fill(CommandReader reader, CommandSourceStack source) throws CommandFailure {
        BlockPos from = reader.position(source.getPosition());
        BlockPos to = reader.position(source.getPosition());
        BlockStateParser.BlockResult block = reader.block(true);
        String mode = reader.choice("replace", "replace", "keep", "destroy", "hollow", "outline");
        BlockStateParser.BlockResult filter = mode.equals("replace") && !reader.atEnd() ? reader.block(false) : null;
        reader.expectEnd();
        ServerLevel level = source.getLevel();
        checkInWorld(level, from);
        checkInWorld(level, to);
        int minX = Math.min(from.getX(), to.getX());
        int minY = Math.min(from.getY(), to.getY());
        int minZ = Math.min(from.getZ(), to.getZ());
        int maxX = Math.max(from.getX(), to.getX());
        int maxY = Math.max(from.getY(), to.getY());
        int maxZ = Math.max(from.getZ(), to.getZ());
        long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        // In the game this limit comes from a game rule whose default is 32768; here it is fixed
        // and cannot be changed.
        if (volume > FILL_LIMIT) {
            throw CommandFailure.running("commands.fill.toobig", FILL_LIMIT, volume);
        }
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    throw CommandFailure.running("argument.pos.unloaded");
                }
            }
        }
        int count = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState old = level.getBlockState(pos);
                    boolean shell = x == minX || x == maxX || y == minY || y == maxY || z == minZ || z == maxZ;
                    boolean changed = switch (mode) {
                        case "keep" -> old.isAir() && place(level, pos, block);
                        case "destroy" -> destroy(level, pos, old) | place(level, pos, block); // both run
                        case "hollow" -> shell ? place(level, pos, block) : level.setBlock(pos, air(), FLAGS);
                        case "outline" -> shell && place(level, pos, block);
                        default -> (filter == null || matches(filter, old)) && place(level, pos, block);
                    };
                    if (changed) {
                        count++;
                    }
                }
            }
        }
        if (count == 0) {
            throw CommandFailure.running("commands.fill.failed");
        }
        source.sendSuccess(Component.translatable("commands.fill.success", count));
        return count;
    }

    /** Sends the text to each target player; there is no answer to the source. */
    private static int tellraw(CommandReader reader, CommandSourceStack source) throws CommandFailure {
        String targets = reader.word();
        // Only @s, @p and @a pass here, with no bracketed arguments. The game's player selectors
        // also take @r and [...] filters.
        if (targets.startsWith("@") && !List.of("@s", "@p", "@a").contains(targets)) {
            throw reader.failure("command.unknown.argument");
        }
        Component message = reader.jsonText();
        List<ServerPlayer> players = players(targets, source);
        if (players.isEmpty()) {
            throw CommandFailure.running("argument.entity.notfound.player");
        }
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, false);
        }
        return players.size();
    }

    private static List<ServerPlayer> players(String targets, CommandSourceStack source) {
        if (targets.equals("@s")) {
            return source.getEntity() instanceof ServerPlayer player ? List.of(player) : List.of();
        }
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        Vec3 at = source.getPosition();
        return switch (targets) {
            case "@a" -> all;
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(at.x, at.y, at.z)))
                    .map(List::of).orElse(List.of());
            // A plain target is compared with each name case-sensitively. The game's name lookup
            // ignores case and also accepts a UUID.
            default -> all.stream().filter(p -> p.getName().getString().equals(targets)).toList();
        };
    }

    /** A y outside the build height, or x or z outside the world border, fails. */
    private static void checkInWorld(ServerLevel level, BlockPos pos) throws CommandFailure {
        if (level.isOutsideBuildHeight(pos)) {
            throw CommandFailure.running("argument.pos.outofworld");
        }
        if (pos.getX() < -BORDER || pos.getX() >= BORDER || pos.getZ() < -BORDER || pos.getZ() >= BORDER) {
            throw CommandFailure.running("argument.pos.outofbounds");
        }
    }

    /** Sets the block and, when it changed and has a block entity, the block data given in {@code {...}}. */
    private static boolean place(ServerLevel level, BlockPos pos, BlockStateParser.BlockResult block) {
        BlockState state = block.blockState();
        boolean changed = level.setBlock(pos, state, FLAGS);
        if (changed && block.nbt() != null && state.hasBlockEntity()) {
            level.setBlockEntityData(pos, block.nbt());
        }
        return changed;
    }

    /** Clears a non-air block first (the stand-in drops nothing); whether it did. */
    private static boolean destroy(ServerLevel level, BlockPos pos, BlockState old) {
        return !old.isAir() && level.setBlock(pos, air(), FLAGS);
    }

    private static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }

    /** The filter's block, with the properties its text names. */
    private static boolean matches(BlockStateParser.BlockResult filter, BlockState state) {
        if (state.getBlock() != filter.blockState().getBlock()) {
            return false;
        }
        for (Map.Entry<Property<?>, Comparable<?>> entry : filter.properties().entrySet()) {
            if (!state.getValue(entry.getKey()).equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }
}
