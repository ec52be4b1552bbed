package com.sydetor.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Turns block edits into the chat commands that make them on a server without the mod. */
final class CommandBuilder {

    /** The game's default limit of blocks one fill may change. */
    private static final int FILL_LIMIT = 32768;

    /** One block to set: its serialized state and, or null, its block entity data as SNBT. */
    record BlockEdit(int x, int y, int z, String state, String nbt) {
    }

    private CommandBuilder() {
    }

    /**
     * One command per edit, in order, so a later edit of the same position wins. A run of edits with the same
     * state and no data that fills a box exactly goes out as one fill.
     */
    static List<String> toCommands(List<BlockEdit> edits) {
        List<String> commands = new ArrayList<>();
        int start = 0;
        while (start < edits.size()) {
            int end = start + 1;
            BlockEdit first = edits.get(start);
            // A run is built from consecutive edits only. An edit with data never starts or joins
            // a run, so it always goes out as its own setblock.
            while (first.nbt() == null && end < edits.size() && edits.get(end).nbt() == null
                    && edits.get(end).state().equals(first.state())) {
                end++;
            }
            // A run of one edit always becomes a setblock.
            String fill = end - start > 1 ? fillCommand(edits.subList(start, end)) : null;
            if (fill != null) {
                commands.add(fill);
            } else {
                for (BlockEdit edit : edits.subList(start, end)) {
                    commands.add("setblock " + edit.x() + " " + edit.y() + " " + edit.z() + " " + edit.state()
                            + (edit.nbt() == null ? "" : edit.nbt()));
                }
            }
            start = end;
        }
        return commands;
    }

    /** The fill that makes the run, or null when the run does not cover its box exactly. */
    private static String fillCommand(List<BlockEdit> run) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // The set removes repeated positions, so the comparison below counts each cell once.
        Set<GridOffset> positions = new HashSet<>();
        for (BlockEdit edit : run) {
            positions.add(new GridOffset(edit.x(), edit.y(), edit.z()));
            minX = Math.min(minX, edit.x());
            minY = Math.min(minY, edit.y());
            minZ = Math.min(minZ, edit.z());
            maxX = Math.max(maxX, edit.x());
            maxY = Math.max(maxY, edit.y());
            maxZ = Math.max(maxZ, edit.z());
        }
        long volume = Cuboid.of(new GridOffset(minX, minY, minZ), new GridOffset(maxX, maxY, maxZ)).volume();
        // The run becomes a fill only when its distinct cells fill the box exactly. Four edits at
        // the corners of a 2x2x1 box give volume 4 and become a fill; three give null and go out
        // as setblocks.
        if (volume != positions.size() || volume > FILL_LIMIT) {
            return null;
        }
        return "fill " + minX + " " + minY + " " + minZ + " " + maxX + " " + maxY + " " + maxZ + " "
                + run.get(0).state();
    }
}
