/*
 * Draws a creative direction for one build from a seeded SplittableRandom, taking one phrase from
 * each fixed list and three rounded proportions. The light and character draws are redrawn until
 * they fit: modern lighting needs a lens in MODERN_STYLES, and a ruin lens or abandoned story
 * rejects the characters in NEW_OR_MAINTAINED. The draws are rendered into one prompt paragraph,
 * returned with the separate values in a Direction record. Because each draw takes the next random
 * value, the list order, list contents and draw order together decide what any seed produces.
 */
package com.sydetor.tools;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SplittableRandom;

/**
 * Creative direction drawn for a build, so that repeated builds do not
 * converge on the same silhouette.
 *
 * <p><b>Pure.</b> No Minecraft imports.
 * <p><b>Direction lines are suggestions, not specifications</b>: the rendered
 * text makes them subordinate to the player's own words.</p>
 */
public final class CreativeDirection {
	
	/**
	 * RUIN is also an entry of CULTURAL_LENSES, and generate compares the drawn lens to it with
	 * equals to decide whether the build decays.
	 */
	static final String RUIN = "an ancient ruin reclaimed by nature: broken walls, fallen stones, roots and moss";
	/**
	 * STORY_DETAILS holds a separate literal with exactly this text, and generate matches it with
	 * equals, so editing only one of the two copies silently disables the decay rule for abandoned
	 * stories.
	 */
	static final String ABANDONED = "the place was abandoned decades ago: broken windows, overgrowth, a rusty gate";
	/**
	 * PRISTINE and MAINTAINED are entries of CHARACTERS and also make up NEW_OR_MAINTAINED, so
	 * they are the two characters a decaying build must redraw.
	 */
	static final String PRISTINE = "pristine and crisp, brand new, no decay: keep every edge clean";
	static final String MAINTAINED = "carefully maintained: fresh coloured accents and tidy gardens";
	/** The members of {@link #CHARACTERS} that show no decay. */
	static final Set<String> NEW_OR_MAINTAINED = Set.of(PRISTINE, MAINTAINED);
	/**
	 * MODERN_LIGHT is one of the LIGHTS, and generate redraws it whenever the drawn lens is not in
	 * MODERN_STYLES.
	 */
	static final String MODERN_LIGHT = "restrained modern lighting: end_rod lines and light strips of sea_lantern behind glass";
	/**
	 * These four lenses are placed in CULTURAL_LENSES by reference and form MODERN_STYLES, so a
	 * new lens only counts as modern if it is added to that set as well.
	 */
	static final String ART_DECO = "elegant Art Deco geometry: stepped setbacks, vertical fins, gilded accents";
	static final String BRUTALIST = "Brutalist massing softened by greenery: board-formed concrete, deep recesses, climbing plants";
	static final String SOLARPUNK = "solarpunk optimism: living roofs, glass, copper, wind vanes, vines on every ledge";
	static final String INDUSTRIAL = "industrial-age brick and iron: sawtooth roofs, big arched windows, chimneys, catwalks";
	/** The lenses that can carry {@link #MODERN_LIGHT}; any other lens draws the light again. */
	static final Set<String> MODERN_STYLES = Set.of(ART_DECO, BRUTALIST, SOLARPUNK, INDUSTRIAL);
	
	/**
	 * Eighteen lenses, each drawn with equal chance; an entry's position matters, because a seed
	 * selects by index and reordering changes the result for every seed.
	 */
	static final List<String> CULTURAL_LENSES = List.of(
			"weathered medieval craftsmanship: timber framing, rough stone, honest joinery", ART_DECO,
			"sun-baked Mediterranean village charm: whitewashed walls, terracotta roofs, blue shutters",
			"Nordic longhouse practicality: heavy timber, steep roofs, turf and stone",
			"Moorish patterns: horseshoe arches, bands of tilework, inner courtyards",
			"Victorian ornament: bay windows, fish-scale roofs, iron railings, tall chimneys", BRUTALIST,
			"Edo-period restraint: low roofs, deep eaves, wooden lattices, quiet gardens",
			"colonial verandas: columns, louvred shutters, wide porches, hipped roofs",
			"Gothic verticality: pointed arches, buttresses, tracery, tall narrow openings",
			"Renaissance symmetry: loggias, pilasters, balanced windows, a calm skyline", INDUSTRIAL, SOLARPUNK,
			RUIN, "desert-fortress adobe: thick rounded walls, small deep windows, flat roofs with parapets",
			"alpine chalet: deep overhanging eaves, carved balconies, a stone base, stacked woodpiles",
			"baroque drama: bulging facades, pediments, gilded details, a grand entrance",
			"rustic farmstead: asymmetrical outbuildings, fences, lean-tos and honest repairs");
	
	/**
	 * Drawn without any check against the lens, so any mood can pair with any style.
	 */
	static final List<String> MATERIALS_MOODS = List.of(
			"warm sandstone, terracotta, dark_oak_planks and copper accents (cut_copper, copper_block)",
			"cool deepslate_bricks, tuff_bricks, stone_bricks and spruce_planks with light_blue_stained_glass",
			"earthy mud_bricks, packed_mud, spruce_log, moss_block and brown_terracotta",
			"bright white_concrete, quartz_block, smooth_stone, oak_planks warmth and black_concrete frames",
			"red bricks, stone_bricks, dark_oak_log beams and a deepslate_tiles roof",
			"cherry_planks, bamboo_planks, stripped_bamboo_block, white_concrete walls and a deepslate_tiles roof",
			"weathered copper: oxidized_cut_copper, weathered_cut_copper, copper_block, polished_andesite and dark_oak_planks",
			"pale birch_planks, birch_log, white_wool accents, a stone_bricks plinth and a red_terracotta roof",
			"blackstone, polished_blackstone_bricks, crimson_planks and gold_block details",
			"sun-bleached sandstone, cut_sandstone, smooth_sandstone, acacia_planks and orange_terracotta",
			"mossy_stone_bricks, mossy_cobblestone, spruce_log, moss_block and vine",
			"prismarine_bricks, dark_prismarine, sea_lantern, oxidized_copper and white_stained_glass",
			"purpur_block, amethyst_block, end_stone_bricks, cherry_planks and glowstone",
			"granite, polished_granite, andesite, stone_bricks, jungle_planks and flowering_azalea_leaves",
			"quartz_bricks, smooth_quartz, polished_diorite, birch_planks and gold_block accents",
			"banded terracotta: yellow_terracotta, orange_terracotta, brown_terracotta, white_terracotta and spruce_planks");
	
	/**
	 * Drawn freely, like the signature feature and the materials mood.
	 */
	static final List<String> SILHOUETTES = List.of(
			"an asymmetric composition: one dominant tower or volume off-centre, lower wings stepping away from it",
			"stepped terraces that follow the slope of the land",
			"a cantilevered volume floating over a recessed base",
			"a central courtyard enclosed by wings of different heights",
			"a tall narrow landmark rising from a low, wide base",
			"a long, low horizontal composition with a single vertical accent",
			"a rounded plan built from cylinders and half domes instead of boxes",
			"twin volumes joined by a bridge or a gallery",
			"a slightly crooked, organic lean: towers that are not perfectly vertical, roofs that sag a little",
			"an L-shaped plan wrapping around a garden",
			"a cluster of connected buildings of different sizes, like a small complex that grew over time",
			"a stacked silhouette: each floor smaller than the one below, with balconies on the setbacks",
			"a radial composition around a central feature",
			"a split-level composition: floors offset by half a storey with outdoor stairs between them");
	
	static final List<String> SIGNATURE_FEATURES = List.of(
			"a hidden garden courtyard",
			"a rooftop terrace with a pergola",
			"a grand entrance stair flanked by statues",
			"a fountain or waterfall feeding a small pond",
			"a bell or clock tower",
			"a greenhouse of glass and iron",
			"a lantern-lit pier or jetty",
			"an observatory dome with a telescope",
			"a working-looking windmill or waterwheel",
			"an orchard or terraced vegetable beds",
			"a crooked chimney trailing smoke from a campfire",
			"a stained-glass rose window in jewel colours",
			"a library with a spiral staircase",
			"a forge with glowing lava and an anvil",
			"an arched gate or bridge that visitors walk through",
			"a lookout balcony with a view over the landscape",
			"a hanging garden with vines draping from the upper floors");
	
	/**
	 * One entry has the same text as ABANDONED, and drawing it forces a decaying character.
	 */
	static final List<String> STORY_DETAILS = List.of(
			"the owner is a retired sea captain: ropes, barrels, a ship's wheel, maps",
			"a family of beekeepers lives and works here: hives, honey barrels, flower beds",
			"an eccentric alchemist's home: cauldrons, shelves of potions, odd instruments",
			"a royal observatory in a remote place: instruments, star charts, a quiet night sky",
			"a smugglers' hideout dressed as an innocent house: hidden doors and cellars",
			"a scholars' retreat: bookshelves everywhere, reading nooks, lecterns",
			"a festival is being prepared: banners, lanterns, long tables, hay bales",
			"winter is coming: stacked firewood, covered stores, smoke from every chimney",
			"the place was abandoned decades ago: broken windows, overgrowth, a rusty gate",
			"a busy trade hub: carts, crates, scales, notice boards, market stalls",
			"an artist's studio: easels, big north-facing windows, scattered paints",
			"a hunters' lodge: trophies, a long table, drying racks, a hearth",
			"a gardener's pride: patterned flower beds, trained fruit trees on the walls, tool sheds",
			"a lighthouse keeper's quiet life: lamps, a logbook, a rowing boat");
	
	/**
	 * Only one of these eight lights can be rejected, so the redraw loop in generate always ends.
	 */
	static final List<String> LIGHTS = List.of(
			"golden-hour warmth: lanterns and amber accents",
			"moonlit cool whites: sea_lantern and soul_lantern against dark stone",
			"candlelit interior glow with hidden light under carpets and behind trapdoors",
			"bold coloured stained glass that glows like jewels",
			MODERN_LIGHT,
			"lived-in village light: lanterns on brackets, lit windows, braziers in the squares",
			"firelight: campfires, fireplaces, forge glow, shroomlight accents",
			"soft diffuse light: glowstone hidden in ceilings and pearlescent_froglight as warm accents");
	
	/**
	 * Two of these eight characters are excluded for decaying builds, leaving six, so the
	 * character loop always ends.
	 */
	static final List<String> CHARACTERS = List.of(
			"age the lower walls: a darker plinth, moss, cracks",
			"patched repairs and slightly uneven rooflines",
			PRISTINE,
			"vines on one facade and flower boxes on another",
			"worn paths where people walk: packed dirt, scattered gravel",
			"salt-weathered and sun-bleached on the exposed side",
			"after a recent storm: a few missing roof tiles, a leaning fence, puddles",
			MAINTAINED);
	
	/**
	 * The text field is the rendered paragraph built from the other fields; generate builds both
	 * together, but the record constructor does not check that they agree.
	 */
	public record Direction(
			String culturalLens,
			String materialsMood,
			String silhouette,
			String signatureFeature,
			String storyDetail,
			String light,
			String character,
			/** Footprint ratio 1:x, in steps of 0.1. */
			double footprintRatio,
			int storeys,
			/** Tallest feature : main roof height, in steps of 0.1. */
			double tallestFeatureRatio,
			/** Rendered prompt paragraph. */
			String text) {
	}
	
	/**
	 * Only the static generate is meant to be used, so no instances are made.
	 */
	private CreativeDirection() {
	}
	
	/**
	 * Draws a direction from {@code seed}: the same seed always gives the
	 * same direction.
	 */
	public static Direction generate(long seed) {
		// A given seed yields the same draw sequence, which makes the whole direction reproducible
		// as long as the lists and the draw order stay unchanged.
		SplittableRandom random = new SplittableRandom(seed);
		// Lens, materials, silhouette, feature and story are drawn first, once each; the lens and
		// story must be known before the light and character checks that depend on them.
		var culturalLens = pick(random, CULTURAL_LENSES);
		var materialsMood = pick(random, MATERIALS_MOODS);
		var silhouette = pick(random, SILHOUETTES);
		var signatureFeature = pick(random, SIGNATURE_FEATURES);
		var storyDetail = pick(random, STORY_DETAILS);
		// Modern lighting only comes with a modern lens.
		String light;
		// For a lens outside MODERN_STYLES, each draw is rejected with a chance of one in eight,
		// and every retry consumes a random value, shifting the later draws.
		do light = pick(random, LIGHTS);
		while (light.equals(MODERN_LIGHT) && !MODERN_STYLES.contains(culturalLens));
		// A ruined or abandoned place never gets a pristine or maintained character.
		boolean decays = culturalLens.equals(RUIN) || storyDetail.equals(ABANDONED);
		String character;
		// For a non-decaying build the first draw is kept; otherwise each draw has a two-in-eight
		// chance of being redrawn.
		do character = pick(random, CHARACTERS);
		while (decays && NEW_OR_MAINTAINED.contains(character));
		// Proportions are rounded to one decimal.
		double footprintRatio = round1(1.0 + random.nextDouble() * 1.4);
		// nextInt(5) returns 0 to 4, so the storey count runs from 1 to 5.
		int storeys = 1 + random.nextInt(5);
		// nextDouble is below 1, so the raw value runs from 1.3 up to just under 2.6; for example,
		// a draw of 0.5 gives 1.95, which rounds to 2.0.
		double tallestFeatureRatio = round1(1.3 + random.nextDouble() * 1.3);
		// Locale.ROOT fixes the decimal point, so a ratio of 1.5 prints as 1.5 and not 1,5 under a
		// locale with a decimal comma.
		var text = "Creative direction for THIS build (it is drawn at random for each request, so that no two builds look alike). Use it as inspiration where it suits what the player asked for; the player's words always win, and if a line contradicts the request, ignore that line. If the request continues or extends a build from earlier in this conversation (an interior, a garden, an extension, a repair), keep that build's own style and ignore this direction.\n" +
				"- Cultural lens: " + culturalLens + "\n" +
				"- Materials mood: " + materialsMood + "\n" +
				"- Silhouette: " + silhouette + "\n" +
				"- Signature feature: " + signatureFeature + "\n" +
				"- Story detail: " + storyDetail + "\n" +
				"- Light: " + light + "\n" +
				"- Character: " + character + "\n" +
				String.format(Locale.ROOT, "- Numbers to start from (adapt them to the subject, ignore them for subjects with a fixed shape): footprint ratio about 1:%.1f, about %d storeys, tallest feature about %.1f times the main roof height.",
						footprintRatio, storeys, tallestFeatureRatio);
		// The separate values are kept beside the text, so callers can read one line without
		// parsing the paragraph.
		return new Direction(culturalLens, materialsMood, silhouette, signatureFeature, storyDetail, light, character, footprintRatio, storeys, tallestFeatureRatio, text);
	}
	
	private static String pick(SplittableRandom random, List<String> options) {
		// The index is uniform in zero to size minus one; every list here is non-empty, which
		// nextInt needs because it throws for a bound of zero.
		return options.get(random.nextInt(options.size()));
	}
	
	private static double round1(double value) {
		// Scaling by ten before rounding keeps one decimal: a footprint value of 1.0 plus 0.63
		// times 1.4, that is 1.882, becomes 18.82, rounds to 19 and returns 1.9.
		return Math.round(value * 10) / 10.0;
	}
	
}
