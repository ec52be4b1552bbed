package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;

/**
 * The places a player may mean: the world's spawn, their bed, where they last died and their
 * latest builds. The map marks them and player_info lists them.
 */
final class LandmarkReport {

    private LandmarkReport() {
    }

    /** One named place. */
    static final class Landmark {
        private final int x;
        private final int y;
        private final int z;
        private final char symbol;
        private final String name;

        Landmark(int x, int y, int z, char symbol, String name) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.symbol = symbol;
            this.name = name;
        }

        int getX() {
            return x;
        }

        int getY() {
            return y;
        }

        int getZ() {
            return z;
        }

        char getSymbol() {
            return symbol;
        }

        String getName() {
            return name;
        }
    }

    /** The spawn (@), bed (H) and death (D) points of this dimension, then the latest builds, newest first. */
    static List<Landmark> collectLandmarks(WorldQuery query, PlayerContext player) {
        // Points come first, then builds. A point that is absent is left out, so the list may be
        // shorter or even empty.
        List<Landmark> landmarks = new ArrayList<>();
        addPoint(landmarks, player.getSpawnPoint(), '@', "the world's spawn");
        addPoint(landmarks, player.getBedPoint(), 'H', "the player's bed");
        addPoint(landmarks, player.getLastDeathPoint(), 'D', "where the player last died");
        // The five latest builds, marked 1 to 5.
        List<UndoHistory.TransactionStats> builds = query.getRecentBounds(5);
        // With at most five builds the marks stay the digits '1' to '5', newest first.
        for (int i = 0; i < builds.size(); i++) {
            UndoHistory.TransactionStats build = builds.get(i);
            // A build stands at the centre of its bounds, on its lowest layer.
            landmarks.add(new Landmark(Math.floorDiv(build.minX() + build.maxX(), 2), build.minY(),
                Math.floorDiv(build.minZ() + build.maxZ(), 2), (char) ('1' + i),
                "build " + (i + 1) + ": " + build.label()));
        }
        return landmarks;
    }

    private static void addPoint(List<Landmark> landmarks, Optional<GlobalPos> point, char symbol, String name) {
        // Only x, y and z are kept and the dimension is dropped, since the player's points are
        // given for the current dimension only.
        point.ifPresent(p -> landmarks.add(new Landmark(p.pos().getX(), p.pos().getY(), p.pos().getZ(), symbol, name)));
    }

    /** Each landmark with its distance and direction from the origin, such as "31 blocks north-west". */
    static JsonElement toJson(List<Landmark> landmarks, BlockPos origin) {
        JsonArray array = new JsonArray();
        for (Landmark landmark : landmarks) {
            JsonObject item = new JsonObject();
            item.addProperty("mark", String.valueOf(landmark.getSymbol()));
            item.addProperty("name", landmark.getName());
            item.addProperty("x", landmark.getX());
            item.addProperty("y", landmark.getY());
            item.addProperty("z", landmark.getZ());
            // Only the horizontal offset, landmark minus origin, goes in; the difference in height
            // is not part of the text.
            item.addProperty("from_player",
                Heading.describeDistance(landmark.getX() - origin.getX(), landmark.getZ() - origin.getZ()));
            array.add(item);
        }
        return array;
    }
}
