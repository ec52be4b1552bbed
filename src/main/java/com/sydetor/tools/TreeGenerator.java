package com.sydetor.tools;

import java.util.List;
import java.util.Locale;

/**
 * Builds trees of eleven species around a chosen root position.
 *
 * <p>The answer is a flat list of {@link Placement placements} in block coordinates. No world is
 * touched, so a caller decides where they go. The result is deterministic for a given position and
 * configuration, because every random decision comes from a {@link HashMix.SplitRandom} seeded by both.</p>
 *
 * <p>Each species has its own builder, which lays a trunk through a {@link TrunkLayout} and adds
 * crown blobs, limbs, roots and other parts to it. Trees that call for it then get roots, and the
 * layout is pruned and sealed before its placements are read out.</p>
 */
public final class TreeGenerator {

    /** The smallest trunk height, in blocks. */
    public static final int MIN_HEIGHT = 3;

    /** The tallest trunk height, in blocks. */
    public static final int MAX_HEIGHT = 48;

    /** The smallest crown radius, in blocks. */
    public static final int MIN_CANOPY = 1;

    /** The widest crown radius, in blocks. */
    public static final int MAX_CANOPY = 12;

    /** Horizontal margin {@link #computeBounds} adds beyond the trunk's lean and the crown radius. */
    public static final int BOUNDS_PADDING = 5;

    /** Value handed to the trunk layout's leaf pruning once a tree's parts are laid. */
    public static final int LEAF_REACH = 5;

    /** Height from which an acacia grows its second limb. */
    public static final int SECOND_TRUNK_HEIGHT = 6;

    /** Height from which a jungle tree gets a wide trunk. */
    public static final int TALL_TRUNK_HEIGHT = 20;

    /** Height from which trees get roots by default, and jungle trees extra side crowns. */
    public static final int LARGE_TRUNK_HEIGHT = 16;

    /** The golden angle: successive crown tips step around the trunk by it. */
    static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));

    /** The eleven tree species, each with a default height, a lean range and a canopy size. */
    public enum Species {
        /** A single trunk under a round crown. */
        OAK(8, 0.0, 0.12, 1.5, 0.28, 2, 7),
        /** A straight trunk with a slim crown and a few short side logs. */
        BIRCH(9, 0.0, 0.06, 1.2, 0.08, 2, 3),
        /** A trunk carrying stacked tiers of foliage that widen towards the bottom. */
        SPRUCE(14, 0.0, 0.04, 0.5, 0.24, 2, 6),
        /** A wide trunk under a broad crown with a smaller dome on top. */
        DARK_OAK(10, 0.0, 0.12, 1.0, 0.4, 3, 7),
        /** A low fork into two limbs, each carrying a flat crown. */
        ACACIA(8, 0.3, 0.6, 0.5, 0.25, 2, 4),
        /** A low fork into several spreading limbs, each ending in a round crown. */
        CHERRY(9, 0.2, 0.45, 0.5, 0.5, 3, 7),
        /** A tall trunk with a crown at the top, side crowns and hanging runs. */
        JUNGLE(22, 0.0, 0.04, 1.5, 0.17, 3, 7),
        /** A trunk that may stand on aerial roots, under a rounded crown. */
        MANGROVE(11, 0.05, 0.25, 1.0, 0.3, 3, 6),
        /** A bare trunk topped with drooping fronds. */
        PALM(10, 0.35, 0.7, 1.5, 0.35, 3, 5),
        /** Bare branches without foliage. */
        DEAD(7, 0.05, 0.35, 0.5, 0.3, 2, 5),
        /** A trunk forking into a small dome and crown, with hanging falls. */
        WILLOW(12, 0.05, 0.25, 1.0, 0.4, 3, 7);

        private final int defaultHeight;

        // minLean/maxLean bound a lean that is rolled rather than configured. canopyBase and
        // canopyPerBlock size the crown from the trunk height, clamped to canopyMin..canopyMax.
        final double minLean;
        final double maxLean;
        private final double canopyBase;
        private final double canopyPerBlock;
        private final int canopyMin;
        private final int canopyMax;

        Species(int defaultHeight, double minLean, double maxLean, double canopyBase,
                double canopyPerBlock, int canopyMin, int canopyMax) {
            this.defaultHeight = defaultHeight;
            this.minLean = minLean;
            this.maxLean = maxLean;
            this.canopyBase = canopyBase;
            this.canopyPerBlock = canopyPerBlock;
            this.canopyMin = canopyMin;
            this.canopyMax = canopyMax;
        }

        public int getDefaultHeight() { return defaultHeight; }

        /**
         * The crown radius a tree of this species gets at {@code height}: grows with the trunk and is
         * clamped to this species' canopy range.
         */
        public int canopyRadius(int height) {
            // Worked example: an oak of height 8 gives round(1.5 + 0.28 * 8) = round(3.74) = 4,
            // inside its 2..7 range.
            return clamp((int) Math.round(canopyBase + (canopyPerBlock * height)), canopyMin, canopyMax);
        }

        /** The species name in lower case: {@code "oak"}, {@code "dark_oak"}. */
        public String lowerName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Parses a species name case-insensitively, rejecting anything unknown. */
        public static Species parse(String raw) {
            // A null name becomes an empty key that matches no species, so it ends in the same
            // exception as an unknown name; surrounding whitespace and case are ignored.
            String key = raw == null ? "" : raw.strip().toUpperCase(Locale.ROOT);
            for (Species species : values()) {
                if (species.name().equals(key)) {
                    return species;
                }
            }
            throw new IllegalArgumentException(
                    "Unknown species '" + raw + "'. Use " + speciesNames() + ".");
        }
    }

    /** The block family a {@link Placement placement} is made of. */
    public enum BlockKind {
        /** A trunk or branch log. */
        LOG,
        /** A foliage block. */
        LEAVES,
        /** A root. */
        ROOT,
        /** A vine. */
        VINE
    }

    /** The axis a placed block runs along. */
    public enum Axis {
        /** Runs along x. */
        X,
        /** Runs along y. */
        Y,
        /** Runs along z. */
        Z
    }

    /** One block of the tree: where it sits, what it is made of, how it runs and which way it faces. */
    public record Placement(GridOffset position, BlockKind block, Axis axis, Face facing) {
    }

    /**
     * The knobs of a tree.
     *
     * <p>{@code height}, {@code lean}, {@code canopy} and {@code roots} are optional: when
     * {@code null} they are derived from the species and the seeded random values, when set they
     * override them.</p>
     *
     * @param seed     mixed with the root position to seed every random decision
     * @param height   trunk height in blocks, must be {@code 3}–{@code 48} when set
     * @param lean     how far the trunk leans: {@code 0} stands straight, {@code 1} leans strongly;
     *                 must be {@code 0}–{@code 1} when set
     * @param canopy   crown radius, must be {@code 1}–{@code 12} when set
     * @param roots    whether the tree grows roots
     */
    public record TreeConfig(Species species, Integer height, long seed, Double lean, Integer canopy, Boolean roots) {
    }

    /** A generated tree: its resolved proportions and the placements realizing it, around {@link #origin()}. */
    public record GeneratedTree(
            Species species,
            GridOffset origin,
            int height,
            int canopy,
            double lean,
            boolean wideTrunk,
            List<Placement> placements) {

        /** The region this tree may occupy, computed from its proportions. */
        public Cuboid boundingBox() {
            return computeBounds(origin, height, canopy, lean, wideTrunk);
        }

        /** The smallest box holding the origin and every placement. */
        public Cuboid placementBounds() {
            // Starting both corners at the origin means the box always holds the origin, and an
            // empty placement list yields a single-cell box at it.
            GridOffset min = origin;
            GridOffset max = origin;
            for (Placement placement : placements) {
                GridOffset position = placement.position();
                min = new GridOffset(Math.min(min.x(), position.x()), Math.min(min.y(), position.y()),
                        Math.min(min.z(), position.z()));
                max = new GridOffset(Math.max(max.x(), position.x()), Math.max(max.y(), position.y()),
                        Math.max(max.z(), position.z()));
            }
            return new Cuboid(min, max);
        }

    }

    private TreeGenerator() {
    }

    /** The accepted species names, for error messages. */
    public static String speciesNames() {
        StringBuilder names = new StringBuilder();
        Species[] species = Species.values();
        for (int index = 0; index < species.length; index++) {
            // Gives for example "oak, birch, spruce, ... or willow": no separator before the first
            // name and " or " before the last.
            String separator = index == 0 ? "" : index == species.length - 1 ? " or " : ", ";
            names.append(separator).append(species[index].lowerName());
        }
        return names.toString();
    }

    /** The region a tree rooted at {@code origin} with the given proportions can occupy. */
    public static Cuboid computeBounds(GridOffset origin, int height, int canopy, double lean, boolean wideTrunk) {
        // The trunk's horizontal lean, the crown radius and a fixed margin.
        int horizontalReach = (int) Math.ceil(0.6 * lean * height) + canopy + BOUNDS_PADDING;
        // A wide trunk reaches one block further on the positive sides.
        int wideShift = wideTrunk ? 1 : 0;
        // The box runs from the root's y up to y + height - 1 and does not go below the root, so
        // parts laid below y 0 fall outside it.
        return new Cuboid(
                new GridOffset(origin.x() - horizontalReach, origin.y(), origin.z() - horizontalReach),
                new GridOffset(
                        origin.x() + horizontalReach + wideShift,
                        origin.y() + height - 1,
                        origin.z() + horizontalReach + wideShift));
    }

    /** Mixes the configured seed with the root column's {@code x} and {@code z}. */
    public static long mixSeed(long seed, int x, int z) {
        // Only x and z are mixed in, never y, so two trees in the same column with the same seed
        // and configuration come out identical whatever their root height.
        return HashMix.hash4(seed, x, 133062381L, z);
    }

    /**
     * Generates a tree at the given root position and configuration.
     *
     * @throws IllegalArgumentException if the species is missing, or {@code height}, {@code lean} or {@code canopy} is out of range
     */
    public static GeneratedTree generate(GridOffset origin, TreeConfig config) {
        validate(config);
        Species species = config.species();
        // Every random value comes from this one generator in call order, so adding, removing or
        // reordering any draw here or in a builder changes every later decision and so the whole
        // tree for the same seed and position.
        HashMix.SplitRandom rng = new HashMix.SplitRandom(mixSeed(config.seed(), origin.x(), origin.z()));

        // These values are drawn in a fixed order whether or not the configuration overrides them.
        double heightScale = rng.nextDoubleBetween(0.75, 1.25);
        double leanDraw = rng.nextDouble();
        double phase = rng.nextDoubleBetween(0, 2 * Math.PI);

        // With OAK's default of 8 and a scale drawn from 0.75 to 1.25, a derived height lands
        // between 6 and 10; the clamp only matters for species defaults near the limits.
        int height = config.height() != null ? config.height()
                : clamp((int) Math.round(species.getDefaultHeight() * heightScale), MIN_HEIGHT, MAX_HEIGHT);
        // A rolled lean stays inside the species' own range; an explicit lean wins outright.
        double lean = config.lean() != null ? config.lean()
                : species.minLean + (species.maxLean - species.minLean) * leanDraw;
        // A derived canopy follows the final height, so an overridden height also changes the
        // derived crown; an explicit canopy is used as given, apart from the palm cap below.
        int canopy = config.canopy() != null ? config.canopy() : species.canopyRadius(height);
        // Palm fronds are capped at five blocks.
        if (species == Species.PALM) {
            canopy = Math.min(canopy, 5);
        }

        // Dark oaks and tall jungle trees get a wide trunk.
        boolean wideTrunk = species == Species.DARK_OAK
                || (species == Species.JUNGLE && height >= TALL_TRUNK_HEIGHT);
        // Unless configured, wide trunks, mangroves and tall trees get roots.
        boolean rooted = config.roots() != null ? config.roots()
                : wideTrunk || species == Species.MANGROVE || height >= LARGE_TRUNK_HEIGHT;

        TreeBuilder tree = new TreeBuilder(
                new TrunkLayout(height - 1, wideTrunk), rng, height, canopy, lean, phase, rooted);

        switch (species) {
            case OAK -> buildOak(tree);
            case BIRCH -> buildBirch(tree);
            case SPRUCE -> buildSpruce(tree);
            case DARK_OAK -> buildDarkOak(tree);
            case ACACIA -> buildAcacia(tree);
            case CHERRY -> buildCherry(tree);
            case JUNGLE -> buildJungle(tree);
            case MANGROVE -> buildMangrove(tree);
            case PALM -> buildPalm(tree);
            case DEAD -> buildDead(tree);
            case WILLOW -> buildWillow(tree);
        }

        // Mangroves lay their own aerial roots instead.
        if (rooted && species != Species.MANGROVE) {
            addRoots(tree);
        }
        // Leaves are pruned after all builder parts and roots and before the willow falls and the
        // seal.
        tree.shape.pruneLeaves(LEAF_REACH);

        // The willow's falls hang around the top of its fork.
        if (species == Species.WILLOW) {
            tree.shape.addHangingLeaves(tree.topX, tree.topZ, canopy * 0.45, 0.45, 3, 6, rng);
        }
        // Placements are read out only after the layout is sealed, so any part added to the shape
        // must come before this call.
        tree.shape.seal();

        return new GeneratedTree(species, origin, height, canopy, lean, wideTrunk,
                tree.shape.placements(origin));
    }

    private static void validate(TreeConfig config) {
        if (config.species() == null) {
            throw new IllegalArgumentException("A tree needs a species: " + speciesNames() + ".");
        }
        // Rejects out-of-range values before any random draw, so an invalid configuration never
        // consumes the generator.
        if (config.height() != null && (config.height() < MIN_HEIGHT || config.height() > MAX_HEIGHT)) {
            throw new IllegalArgumentException("height must be between " + MIN_HEIGHT + " and "
                    + MAX_HEIGHT + " blocks, got " + config.height() + ".");
        }
        // Negated so NaN — which slips past an ordered comparison — is rejected along with
        // out-of-range values.
        if (config.lean() != null && !(config.lean() >= 0 && config.lean() <= 1)) {
            throw new IllegalArgumentException(
                    "lean must be between 0 (straight) and 1 (strongly leaning), got " + config.lean() + ".");
        }
        if (config.canopy() != null && (config.canopy() < MIN_CANOPY || config.canopy() > MAX_CANOPY)) {
            throw new IllegalArgumentException("canopy (the crown radius) must be between "
                    + MIN_CANOPY + " and " + MAX_CANOPY + ", got " + config.canopy() + ".");
        }
    }

    /** Carries one tree's layout, random source and proportions for its species builder. */
    static final class TreeBuilder {
        final TrunkLayout shape;
        final HashMix.SplitRandom rng;
        final int height;
        final int topIndex;
        final double canopyRadius;
        final double lean;
        final double angle;
        /** Whether the tree grows roots; mangroves use it for their aerial roots. */
        final boolean rooted;
        // Where the willow's fork sits, for its falls.
        double topX;
        double topZ;

        TreeBuilder(TrunkLayout shape, HashMix.SplitRandom rng, int height, double canopyRadius,
                double lean, double angle, boolean rooted) {
            this.shape = shape;
            this.rng = rng;
            this.height = height;
            // The highest trunk row, counted from 0 at the root; a tree of height 8 has rows 0 to
            // 7.
            this.topIndex = height - 1;
            this.canopyRadius = canopyRadius;
            this.lean = lean;
            this.angle = angle;
            this.rooted = rooted;
        }

        /**
         * Lays the trunk from {@code fromY} to {@code toY}, leaning {@code 0.6 * lean} blocks per block
         * of rise along {@link #angle}; {@code sideOffset} is the sideways offset perpendicular to it.
         */
        void addTrunk(int fromY, int toY, double bend, double sideOffset) {
            // A reversed range gives no lean rather than a lean pointing the other way.
            double rise = Math.max(0, toY - fromY);
            // The same 0.6 factor as in computeBounds, so the trunk's sideways travel over its
            // rise stays inside the bounds computed there.
            double reach = 0.6 * lean * rise;
            double sideways = angle + Math.PI / 2;
            shape.addSegment(fromY, toY,
                    reach * Math.cos(angle),
                    reach * Math.sin(angle),
                    bend,
                    sideOffset * Math.cos(sideways),
                    sideOffset * Math.sin(sideways));
        }

        /**
         * Grows {@code count} limbs out of the trunk, each ending in a crown blob. A limb leaves the trunk
         * between {@code minForkY} and {@code maxForkY} and rises to a tip height drawn between
         * {@code minTipY} and {@code maxTipY}.
         */
        void addFoliage(int count, double reach, int minForkY, int maxForkY,
                double minTipY, double maxTipY, double radiusXZ, double radiusY, double groove) {
            double cluster = rng.nextDoubleBetween(0, 2 * Math.PI);
            for (int i = 0; i < count; i++) {
                // Tips spread around the trunk at the golden angle, with a little jitter.
                double tipAngle = cluster + i * GOLDEN_ANGLE + rng.nextDoubleBetween(-0.35, 0.35);
                double tipDistance = Math.max(0, reach) * rng.nextDoubleBetween(0.7, 1.0);
                // The tip height is clamped to stay at least one row under the trunk top, and to
                // 0 on trees too short for that.
                int tipY = clamp((int) Math.round(rng.nextDoubleBetween(minTipY, maxTipY)),
                        0, Math.max(0, topIndex - 1));
                // The limb leaves the trunk below its tip, further down for longer limbs.
                double drop = tipDistance * rng.nextDoubleBetween(0.4, 1.0);
                // The trunk point sits at forkY and the crown centre at tipY; forkY is kept inside
                // minForkY..maxForkY, and maxForkY below minForkY collapses the range to
                // minForkY.
                int forkY = clamp((int) Math.round(tipY - drop),
                        minForkY, Math.max(minForkY, maxForkY));
                GridOffset base = shape.pointAt(forkY, Math.cos(tipAngle), Math.sin(tipAngle));
                GridOffset center = shape.addLimb(base, tipAngle, tipDistance, tipY);
                shape.addBlob(center.x(), center.y(), center.z(), radiusXZ, radiusY, radiusXZ, groove,
                        rng.nextLong());
            }
        }
    }

    /** Oak: a trunk with a central crown blob and limbs carrying further blobs around it. */
    private static void buildOak(TreeBuilder tree) {
        double canopy = tree.canopyRadius;
        // At least row 2, so short trees still leave trunk below the crown; a tree of height 10
        // forks at 6 and its crown starts at 4.
        int forkY = Math.max(2, (int) Math.round(tree.height * 0.6));
        int canopyBase = Math.max(1, tree.height - forkY);

        int topBase = Math.max(0, tree.topIndex - 1);
        tree.addTrunk(0, topBase, 1.5, 0);

        double midHeight = (canopyBase + tree.topIndex) / 2.0;
        double midVertical = Math.max(1.0, (tree.topIndex - canopyBase) / 2.0 + 0.3);
        double midReach = Math.min(3.4, Math.max(1.2, canopy * 0.75));
        GridOffset mid = tree.shape.trunkAt((int) Math.round(midHeight));
        tree.shape.addBlob(mid.x(), midHeight, mid.z(),
                midReach, midVertical, midReach, 0.3, tree.rng.nextLong());

        double crown = Math.min(3.2, Math.max(1.5, canopy * 0.55));
        // A crown radius above 4 adds limbs: radius 7 adds round(3 * 1.6) = 5 on top of the three
        // to five drawn.
        tree.addFoliage(tree.rng.nextIntBetween(3, 5) + (int) Math.round(Math.max(0, canopy - 4) * 1.6),
                canopy - crown * 0.6, Math.max(0, canopyBase - 1), Math.max(0, topBase - 1),
                canopyBase, tree.topIndex - 1, crown, crown * 0.75, 0.3);
        GridOffset top = tree.shape.trunkAt(topBase);
        tree.shape.addColumn(top.x(), top.z(), topBase + 1, tree.topIndex);
    }

    /** Birch: a straight trunk with a slim crown near the top and a few short side logs. */
    private static void buildBirch(TreeBuilder tree) {
        double canopy = tree.canopyRadius;
        int topBase = Math.max(0, tree.topIndex - 1);
        tree.addTrunk(0, topBase, 1.3, 0);

        // The crown spans 55% of the height, kept between 2 and 9 rows; a birch of 9 rounds 4.95
        // to 5 and starts its crown at row 4.
        int canopyBase = Math.max(1, tree.height - clamp((int) Math.round(tree.height * 0.55), 2, 9));
        double canopyHeight = Math.max(1.0, (tree.topIndex - canopyBase) / 2.0 + 0.4);

        double canopyRadius = Math.min(canopy, 3.0) + 0.35;
        GridOffset mid = tree.shape.trunkAt((int) Math.round((canopyBase + tree.topIndex) / 2.0));
        tree.shape.addBlob(mid.x(), (canopyBase + tree.topIndex) / 2.0, mid.z(),
                canopyRadius, canopyHeight, canopyRadius, 0.25, tree.rng.nextLong());

        // Only crowns wider than three blocks get extra limbs around the central blob.
        if (canopy > 3.0) {
            tree.addFoliage(3 + (int) Math.round((canopy - 3.0) * 1.6), canopy - 1.8,
                    canopyBase, Math.max(canopyBase, topBase - 1),
                    canopyBase, tree.topIndex - 1, 2.2, 1.8, 0.25);
        }

        int branchCount = tree.rng.nextIntBetween(0, 2);
        int branchFrom = Math.min(canopyBase, topBase);
        for (int i = 0; i < branchCount; i++) {
            int y = tree.rng.nextIntBetween(branchFrom, Math.max(branchFrom, topBase - 1));
            // Index 0 to 3 picks one of the horizontal faces; the log's axis follows the face so
            // it runs away from the trunk.
            Face side = Face.HORIZONTAL.get(tree.rng.nextIntBetween(0, 3));
            GridOffset near = tree.shape.trunkAt(y);
            int outX = near.x() + side.getDx();
            int outZ = near.z() + side.getDz();
            tree.shape.addBranchLog(outX, y, outZ, side.getDx() != 0 ? Axis.X : Axis.Z);
        }

        // A column of logs from the top of the trunk to the tree's top.
        GridOffset top = tree.shape.trunkAt(topBase);
        tree.shape.addColumn(top.x(), top.z(), topBase + 1, tree.topIndex);
    }

    /**
     * Spruce: a trunk carrying one flat foliage tier per block, widening from the top down and
     * alternating in size with a period of two or three blocks.
     */
    private static void buildSpruce(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        int topBase = Math.max(0, tree.topIndex - 2);
        tree.addTrunk(0, topBase, 1.4, 0);
        GridOffset stub = tree.shape.trunkAt(topBase);
        tree.shape.addColumn(stub.x(), stub.z(), topBase + 1, tree.topIndex);

        // The lowest tier sits between 20% and 33% of the height and never above topBase.
        int canopyBase = clamp((int) Math.round(tree.height * tree.rng.nextDoubleBetween(0.2, 0.33)), 1, Math.max(1, topBase));
        int span = topBase - canopyBase + 1;
        // Trees of 22 blocks and more alternate their tiers over three blocks instead of two.
        int layerPeriod = tree.height >= 22 ? 3 : 2;
        double sidePhase = tree.rng.nextDoubleBetween(0, 2 * Math.PI);
        for (int y = topBase; y >= canopyBase; y--) {
            int from = topBase - y;
            // Tiers widen linearly down from the top and alternate between 60% and 100% of that
            // width. With canopy 6 and span 10, the top tier is 6 * 0.1 * 0.6 + 0.45 = 0.81 and
            // the next 6 * 0.2 * 1.0 + 0.45 = 1.65.
            double tierRadius = canopy * ((from + 1) / (double) span)
                    * (0.6 + 0.4 * ((from % layerPeriod) / (double) (layerPeriod - 1))) + 0.45;
            GridOffset whorl = tree.shape.trunkAt(y);
            tree.shape.addPad(whorl.x(), y, whorl.z(), tierRadius, 0.25, tree.rng.nextLong());
            // Wide tiers also get a twig, turned a little further for each tier.
            if (tierRadius > 4.2) {
                // Each tier's twig turns 0.7 radians further than the one above, spiralling down
                // the trunk.
                tree.shape.addTwig(whorl.x(), y, whorl.z(), tierRadius, sidePhase + from * 0.7);
            }
        }
    }

    /**
     * Dark oak: a trunk with limbs near the top, a broad crown around the trunk's top and a smaller dome
     * above it.
     */
    private static void buildDarkOak(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        int topBase = Math.max(0, tree.topIndex - 2);
        tree.addTrunk(0, topBase, 1.4, 0);
        // Limb tips are drawn between topBase - 1 and topBase, so limbs cluster around the top of
        // the trunk.
        tree.addFoliage(4 + tree.rng.nextIntBetween(0, 2) + (int) Math.round(Math.max(0, canopy - 5) * 1.5),
                Math.max(1, canopy - 2.6), Math.max(0, topBase - 3), topBase,
                topBase - 1, topBase, 2.8, 1.3, 0.3);
        double centreX = tree.shape.trunkX(topBase);
        double centreZ = tree.shape.trunkZ(topBase);
        double crownRadius = Math.min(3.5, Math.max(1.5, canopy - 1.0));
        tree.shape.addBlob(centreX, topBase + 0.3, centreZ, crownRadius, 1.6, crownRadius, 0.25, tree.rng.nextLong());
        double domeRadius = Math.max(1, Math.min(2.5, canopy - 2.5));
        tree.shape.addPad(centreX, tree.topIndex, centreZ, domeRadius, 0.2, tree.rng.nextLong());
        GridOffset top = tree.shape.trunkAt(topBase);
        tree.shape.addColumn(top.x(), top.z(), topBase + 1, tree.topIndex);
    }

    /**
     * Acacia: a low fork into a main limb along the tree's angle and, on taller trees, a second one on
     * the opposite side, each carrying a flat crown.
     */
    private static void buildAcacia(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        // For short trees the lower bound drops to 0 and both bounds collapse together, so the
        // clamp never gets a minimum above its maximum: height 3 gives 0..0, height 6 gives 1..2.
        int forkY = clamp((int) Math.round(tree.height * tree.rng.nextDoubleBetween(0.38, 0.52)),
                Math.min(1, Math.max(0, tree.topIndex - 2)), Math.max(0, tree.topIndex - 3));
        tree.addTrunk(0, forkY, 1.2, 0);
        GridOffset fork = tree.shape.trunkAt(forkY);
        int limbTopY = Math.max(forkY, tree.topIndex - 1);

        double dir1 = tree.angle + tree.rng.nextDoubleBetween(-0.3, 0.3);
        double rise1 = Math.min(3.0, Math.max(2.0, (limbTopY - forkY) * tree.rng.nextDoubleBetween(0.8, 1.2)));
        addCanopyBlob(tree, tree.shape.addLimb(fork, dir1, rise1, limbTopY), canopy);
        if (tree.height >= SECOND_TRUNK_HEIGHT) {
            // A smaller second limb on the opposite side, ending lower.
            int secTopY = clamp(tree.topIndex - 1 - tree.rng.nextIntBetween(1, 2),
                    Math.min(forkY + 1, tree.topIndex - 1), tree.topIndex - 1);
            double dir2 = tree.angle + Math.PI + tree.rng.nextDoubleBetween(-0.6, 0.6);
            double rise2 = Math.min(3.5, Math.max(2.0, (secTopY - forkY) * tree.rng.nextDoubleBetween(0.9, 1.3)));
            GridOffset secFork = tree.shape.pointAt(Math.max(0, forkY - tree.rng.nextIntBetween(0, 1)),
                    Math.cos(dir2), Math.sin(dir2));
            addCanopyBlob(tree, tree.shape.addLimb(secFork, dir2, rise2, secTopY),
                    Math.max(1, canopy * tree.rng.nextDoubleBetween(0.7, 0.9)));
        }
    }

    /** A flat crown: a broad lower pad, a narrower pad above it and, for wide pads, a twig. */
    private static void addCanopyBlob(TreeBuilder tree, GridOffset center, double reach) {
        tree.shape.addPad(center.x(), center.y(), center.z(),
                reach + 0.4, 0.2, tree.rng.nextLong());
        tree.shape.addPad(center.x(), center.y() + 1, center.z(),
                Math.max(1, reach - 0.9), 0.2, tree.rng.nextLong());
        // Uses the same 4.2 width threshold as the spruce tiers for adding a twig.
        if (reach + 0.4 > 4.2) {
            tree.shape.addTwig(center.x(), center.y(), center.z(), reach + 0.4,
                    tree.rng.nextDoubleBetween(0, 2 * Math.PI));
        }
    }

    /**
     * Cherry: a short trunk that forks low into several spreading limbs, each ending in a round crown,
     * with a smaller crown over the fork.
     */
    private static void buildCherry(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        int forkY = clamp((int) Math.round(tree.height * tree.rng.nextDoubleBetween(0.38, 0.5)),
                Math.min(1, Math.max(0, tree.topIndex - 2)), Math.max(0, tree.topIndex - 3));
        // The sideways offset is scaled down on low forks, reaching its full range of up to 1.2
        // blocks only from a fork at row 4.
        tree.addTrunk(0, forkY, 1.8, tree.rng.nextDoubleBetween(-1.2, 1.2) * Math.min(1.0, forkY / 4.0));
        // Wider crowns add limbs: canopy 9 or more gives four to six limbs, never fewer than two.
        int limbs = tree.rng.nextIntBetween(2, 3) + (canopy >= 6 ? 1 : 0)
                + (canopy >= 9 ? 2 : 0);
        double base = tree.angle + tree.rng.nextDoubleBetween(-0.4, 0.4);
        GridOffset main = null;
        int cap = Math.max(0, tree.topIndex - 2);
        for (int i = 0; i < limbs; i++) {
            // Limbs are spaced evenly around the trunk, each jittered by up to 0.45 radians.
            double dir = base + i * 2 * Math.PI / limbs + tree.rng.nextDoubleBetween(-0.45, 0.45);
            double reach = Math.max(1, (canopy - 2.4) * tree.rng.nextDoubleBetween(0.85, 1.05));
            int headY = clamp(cap - tree.rng.nextIntBetween(0, 1), Math.min(forkY + 1, cap), cap);
            // The first limb leaves at the fork, the others up to a block below it.
            int from = Math.max(0, forkY - (i == 0 ? 0 : tree.rng.nextIntBetween(0, 1)));
            GridOffset rim = tree.shape.addLimb(
                    tree.shape.pointAt(from, Math.cos(dir), Math.sin(dir)), dir, reach, headY);
            tree.shape.addBlob(rim.x(), rim.y() + 0.6, rim.z(),
                    3.0, 1.5, 3.0, 0.3, tree.rng.nextLong());
            // The first limb always sets main, and limbs is at least two, so main is set before
            // the column below uses it.
            if (main == null || rim.y() > main.y()) {
                main = rim;
            }
        }
        GridOffset forkBase = tree.shape.trunkAt(forkY);
        tree.shape.addBlob(forkBase.x(), forkY + 1.2, forkBase.z(),
                2.2, 1.4, 2.2, 0.3, tree.rng.nextLong());

        // A column of logs from the highest limb's end to the tree's top.
        tree.shape.addColumn(main.x(), main.z(), main.y() + 1, tree.topIndex);
        tree.shape.addHangingLeaves(forkBase.x(), forkBase.z(), 2.5, 0.3, 1, 2, tree.rng);
    }

    /**
     * Jungle: a tall trunk with a crown at the top, limbs below it, extra side crowns on tall trees and
     * short hanging runs along the trunk.
     */
    private static void buildJungle(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        int crownBase = Math.max(0, tree.topIndex - 2);
        tree.addTrunk(0, crownBase, 1.4, 0);
        double ball = Math.min(3.4, Math.max(1.5, canopy - 0.5));
        tree.shape.addBlob(tree.shape.trunkX(crownBase), crownBase + 0.5, tree.shape.trunkZ(crownBase),
                    ball, 2.0, ball, 0.35, tree.rng.nextLong());
        GridOffset stub = tree.shape.trunkAt(crownBase);
        tree.shape.addColumn(stub.x(), stub.z(), crownBase + 1, tree.topIndex);

        // Above canopy 4 more limbs are added; canopy 7 adds round(4.5) = 5.
        int limbs = tree.rng.nextIntBetween(2, 4) + (int) Math.round(Math.max(0, canopy - 4) * 1.5);
        tree.addFoliage(limbs, Math.max(1, canopy - 1.8),
                Math.max(0, crownBase - 6), Math.max(0, crownBase - 1),
                crownBase - 3, crownBase, 2.5, 1.5, 0.3);

        if (tree.height >= LARGE_TRUNK_HEIGHT) {
            int canopyFrom = (int) Math.round(tree.height * 0.45);
            // When the trunk is too short for the range, canopyTo equals canopyFrom and every side
            // crown starts at that one row.
            int canopyTo = Math.max(canopyFrom, crownBase - 6);
            int count = tree.rng.nextIntBetween(1, 3);
            for (int i = 0; i < count; i++) {
                int branchY = tree.rng.nextIntBetween(canopyFrom, canopyTo);
                double dir = tree.rng.nextDoubleBetween(0, 2 * Math.PI);
                GridOffset base = tree.shape.pointAt(branchY, Math.cos(dir), Math.sin(dir));
                GridOffset tip = tree.shape.addLimb(base, dir,
                    tree.rng.nextDoubleBetween(2.0, 3.0), branchY + 1);
                tree.shape.addBlob(tip.x(), tip.y(), tip.z(),
                        1.8, 1.2, 1.8, 0.3, tree.rng.nextLong());
            }
        }
        addVines(tree, Math.max(1, crownBase - 3));
    }

    /**
     * Mangrove: a trunk that, when the tree grows roots, stands on aerial roots, under a rounded crown
     * with limbs below it.
     */
    private static void buildMangrove(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        // The footing is 25% of the height, kept to 2..4 rows and at least two rows under the top;
        // height 11 gives round(2.75) = 3. Without roots the trunk starts at the ground.
        int rootFooting = tree.rooted
                ? Math.min(clamp((int) Math.round(tree.height * 0.25), 2, 4), Math.max(0, tree.topIndex - 2))
                : 0;
        int crownBase = Math.max(rootFooting, tree.topIndex - 2);
        tree.addTrunk(rootFooting, crownBase, 1.3, 0);
        if (rootFooting > 0) {
            addAerialRoots(tree, rootFooting);
        }

        GridOffset stub = tree.shape.trunkAt(crownBase);
        double crownRadius = Math.min(3.2, Math.max(1.4, canopy - 0.8));
            tree.shape.addBlob(stub.x(), crownBase + 0.5, stub.z(),
                crownRadius, 2.0, crownRadius, 0.35, tree.rng.nextLong());
        tree.shape.addColumn(stub.x(), stub.z(), crownBase + 1, tree.topIndex);
        tree.addFoliage(tree.rng.nextIntBetween(3, 5)
                    + (int) Math.round(Math.max(0, canopy - 4) * 1.5),
            Math.max(1, canopy - 1.6), Math.max(rootFooting, crownBase - 4),
            Math.max(rootFooting, crownBase - 1), crownBase - 2, tree.topIndex - 1, 2.4, 1.6, 0.35);
    }

    /**
     * A vertical log column under the trunk, plus four to six roots curving from the footing down and
     * outward to the ground.
     */
    private static void addAerialRoots(TreeBuilder tree, int trunkBase) {
        // Fills the column from the ground up to the footing, under the trunk's first row.
        for (int y = 0; y < trunkBase; y++) {
            tree.shape.addLog(0, y, 0, Axis.Y);
        }
        int roots = tree.rng.nextIntBetween(4, 6);
        double rootPhase = tree.rng.nextDoubleBetween(0.0, 2.0 * Math.PI);
        for (int i = 0; i < roots; i++) {
            double dir = rootPhase + i * 2.0 * Math.PI / roots + tree.rng.nextDoubleBetween(-0.4, 0.4);
            // Higher footings throw roots further out: a footing of 3 adds 1.35 blocks to the
            // drawn reach.
            double reach = tree.rng.nextDoubleBetween(1.8, 2.6) + trunkBase * 0.45;
            int footY = tree.rng.chance(0.5) ? trunkBase : trunkBase - 1;

            // Four segments, dropping faster as they go outward.
            int prevX = 0;
            int prevY = footY;
            int prevZ = 0;
            for (int step = 1; step <= 4; step++) {
                double fraction = step / 4.0;
                int x = (int) Math.round(Math.cos(dir) * reach * fraction);
                int z = (int) Math.round(Math.sin(dir) * reach * fraction);
                // The drop follows 1 - fraction squared, so roots fall slowly near the trunk and
                // steeply near the ground. From a footing of 3 the four steps reach rows 3, 2, 1
                // and 0, and the last step always ends at ground row 0.
                int y = (int) Math.round(footY * (1.0 - fraction * fraction));
                tree.shape.addRootPath(prevX, prevY, prevZ, x, y, z);
                prevX = x;
                prevY = y;
                prevZ = z;
            }
        }
    }

    /** Palm: a bare trunk topped with six to eight fronds drooping outward from its top. */
    private static void buildPalm(TreeBuilder tree) {
        int topBase = Math.max(0, tree.topIndex - 1);
        // As on the cherry, the sideways offset grows with trunk length, reaching full size from a
        // top at row 6.
        tree.addTrunk(0, topBase, 1.8, tree.rng.nextDoubleBetween(-0.6, 0.6) * Math.min(1.0, topBase / 6.0));
        GridOffset stemTop = tree.shape.trunkAt(topBase);

        tree.shape.addLeaf(stemTop.x(), tree.topIndex, stemTop.z());

        int fronds = tree.rng.nextIntBetween(6, 8);
        double frondAngle = tree.rng.nextDoubleBetween(0, 2 * Math.PI);
        for (int i = 0; i < fronds; i++) {
            double frondDirection = frondAngle + i * 2 * Math.PI / fronds
                    + tree.rng.nextDoubleBetween(-0.15, 0.15);
            // Fronds are at least two blocks long even for the smallest crowns.
            double frondReach = Math.max(2, tree.canopyRadius * tree.rng.nextDoubleBetween(0.85, 1.0));
            // Longer fronds droop further: a five-block frond drops by up to 3 * 5 / 4.5, about
            // 3.3 rows, at its tip.
            double droop = tree.rng.nextDoubleBetween(1.5, 3.0) * frondReach / 4.5;
            // Side leaves go perpendicular to the frond's main axis.
            boolean sideXDominant = Math.abs(Math.cos(frondDirection)) >= Math.abs(Math.sin(frondDirection));
            int prevX = stemTop.x();
            int prevY = tree.topIndex;
            int prevZ = stemTop.z();
            for (int segment = 1; segment <= (int) Math.round(frondReach); segment++) {
                double frondProgress = segment / frondReach;
                int x = (int) Math.round(stemTop.x() + segment * Math.cos(frondDirection));
                int z = (int) Math.round(stemTop.z() + segment * Math.sin(frondDirection));
                // Droop grows with the square of the progress, so fronds stay nearly level near
                // the stem and bend down at the tip.
                int y = tree.topIndex - (int) Math.round(droop * frondProgress * frondProgress);
                tree.shape.addFrond(prevX, prevY, prevZ, x, y, z);
                // Side leaves appear only on the first two segments, and on the second only once
                // the frond has dropped below the top row.
                if (segment <= 2 && tree.rng.chance(0.5) && (segment == 1 || y < tree.topIndex)) {
                    int side = tree.rng.chance(0.5) ? 1 : -1;
                    tree.shape.addLeaf(x + (sideXDominant ? 0 : side), y, z + (sideXDominant ? side : 0));
                }
                prevX = x;
                prevY = y;
                prevZ = z;
            }
        }
    }

    /** Dead: a bare trunk with a few bare limbs, some of them forking once more. No foliage. */
    private static void buildDead(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        int topBase = tree.topIndex;
        // The trunk runs the full height with no foliage cap; the offset reaches its full range of
        // up to 0.8 blocks from a top at row 5.
        tree.addTrunk(0, topBase, 1.5, tree.rng.nextDoubleBetween(-0.8, 0.8) * Math.min(1.0, topBase / 5.0));
        int forks = tree.rng.nextIntBetween(2, 4) + (tree.height >= 14 ? tree.rng.nextIntBetween(1, 2) : 0);
        for (int i = 0; i < forks; i++) {
            // Limbs leave between 35% and 85% of the height, kept at least one row under the top.
            int branchY = clamp((int) Math.round(tree.height * tree.rng.nextDoubleBetween(0.35, 0.85)),
                    Math.min(1, topBase), Math.max(0, topBase - 1));
            double dir = tree.rng.nextDoubleBetween(0, 2 * Math.PI);
            double reach = Math.max(1, canopy * tree.rng.nextDoubleBetween(0.5, 1.0));

            GridOffset base = tree.shape.pointAt(branchY, Math.cos(dir), Math.sin(dir));
            GridOffset fork = tree.shape.addLimb(base, dir, reach * 0.6,
                    Math.min(topBase, branchY + (int) Math.round(reach * 0.35)));
            // About 40% of limbs stop after their first piece; the rest fork once more.
            if (!tree.rng.chance(0.6)) {
                continue;
            }
            double subDir = dir + tree.rng.nextDoubleBetween(-0.9, 0.9);
            tree.shape.addLimb(fork, subDir, reach * 0.5,
                    Math.min(topBase, fork.y() + (int) Math.round(reach * 0.3)));
        }
    }

    /**
     * Willow: a trunk up to a fork, a straight post above it under a small dome, and limbs with crowns
     * around it. The fork position is kept for the falls added later.
     */
    private static void buildWillow(TreeBuilder tree) {
        double canopy = tree.canopyRadius;

        // The fork sits at 58% to 70% of the height, kept between row 1 and one row under the top.
        int forkY = clamp((int) Math.round(tree.height * tree.rng.nextDoubleBetween(0.58, 0.7)),
                Math.min(1, Math.max(0, tree.topIndex - 1)), Math.max(0, tree.topIndex - 1));
        tree.addTrunk(0, forkY, 1.4, 0);
        GridOffset fork = tree.shape.trunkAt(forkY);
        int forkTopY = Math.max(forkY, tree.topIndex - 1);
        tree.shape.addLine(fork.x(), forkY, fork.z(), fork.x(), forkTopY, fork.z());
        tree.shape.addBlob(fork.x(), forkTopY, fork.z(), 2.5, 1.6, 2.5, 0.3, tree.rng.nextLong());
        tree.shape.addColumn(fork.x(), fork.z(), forkTopY + 1, tree.topIndex);
        int limbs = tree.rng.nextIntBetween(4, 6) + (int) Math.round(Math.max(0, canopy - 5) * 1.5);
        tree.addFoliage(limbs, Math.max(1, canopy - 1.5),
                Math.max(0, forkY - 2), forkY,
                forkY, Math.max(forkY, tree.topIndex - 1), 2.6, 1.7, 0.35);
        // Stored for the falls that generate adds after pruning.
        tree.topX = fork.x();
        tree.topZ = fork.z();
    }

    /** Roots running outward along the ground from the trunk's foot; wide trunks get more and longer ones. */
    private static void addRoots(TreeBuilder tree) {
        // A wide trunk gets four to six roots reaching up to 3.4 blocks, a narrow one three to
        // five reaching up to 2.6.
        int roots = tree.shape.wide ? tree.rng.nextIntBetween(4, 6) : tree.rng.nextIntBetween(3, 5);
        double rootAngle = tree.rng.nextDoubleBetween(0, 2 * Math.PI);
        for (int i = 0; i < roots; i++) {
            double dir = rootAngle + i * 2 * Math.PI / roots + tree.rng.nextDoubleBetween(-0.4, 0.4);
            double reach = tree.shape.wide
                    ? tree.rng.nextDoubleBetween(1.5, 3.4)
                    : tree.rng.nextDoubleBetween(1.2, 2.6);
            GridOffset foot = tree.shape.pointAt(0, Math.cos(dir), Math.sin(dir));
            // Each root stays on row 0 and extends half a block past its drawn reach from the
            // trunk's edge.
            tree.shape.addRootPath(foot.x(), 0, foot.z(),
                (int) Math.round(foot.x() + Math.cos(dir) * (reach + 0.5)), 0,
                (int) Math.round(foot.z() + Math.sin(dir) * (reach + 0.5)));
        }
    }

    /**
     * Short runs hanging down beside the trunk from random heights up to {@code crownBase}; each stops
     * where the trunk side no longer holds a log or the next cell is blocked.
     */
    private static void addVines(TreeBuilder tree, int crownBase) {
        int runs = tree.rng.nextIntBetween(2, 5);
        // Runs start between 30% of the height and crownBase, never below row 1, and never above
        // crownBase.
        int minY = Math.min(crownBase, Math.max(1, (int) Math.round(tree.height * 0.3)));
        for (int i = 0; i < runs; i++) {
            Face direction = Face.HORIZONTAL.get(tree.rng.nextIntBetween(0, 3));
            int depth = tree.rng.nextIntBetween(0, 1);
            int baseY = tree.rng.nextIntBetween(minY, crownBase);
            int length = tree.rng.nextIntBetween(2, 8);
            // Each run goes down at most length rows and stops above the ground row.
            for (int y = baseY; y > baseY - length && y >= 1; y--) {
                GridOffset trunkSide = tree.shape.sidePoint(y, direction, depth);
                GridOffset next = trunkSide.offsetBy(direction.getDx(), 0, direction.getDz());
                if (!tree.shape.holdsLog(trunkSide.x(), y, trunkSide.z()) || tree.shape.isBlocked(next.x(), y, next.z())) {
                    break;
                }
                // The vine is laid facing back towards the trunk.
                tree.shape.addVine(next.x(), y, next.z(), direction.opposite());
            }
        }
    }

    /**
     * When min exceeds max, min wins.
     */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
