// Stand-in host: the launcher that plays the game's and the loader's part (see README, stubs/).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Starts the game with the mod the way a loader does, and plays the keyboard, the mouse and the chat from console
 * lines: {@code <launcher> fabric|forge|neoforge [--server]}. Tests use {@link #start} and {@link #run}.
 */
public final class Launcher {
    private static final String MOD_ID = "sydetor";
    private static final long TICK_NANOS = 50_000_000L;

    private final String loader;
    private final boolean remote;
    private final Path gameDir;
    private final PrintStream out;
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Line> lines = new LinkedBlockingQueue<>();
    private final CompletableFuture<Void> booted = new CompletableFuture<>();
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();
    private Minecraft mc;
    private Host host;
    /** Forge's mod bus group, NeoForge's mod bus. */
    private BusGroup forgeBus;
    private IEventBus neoForgeBus;
    /** The HUD layers the mod registered, drawn each frame in order. */
    private final List<BiConsumer<GuiGraphicsExtractor, DeltaTracker>> hud = new ArrayList<>();
    private List<GuiGraphicsExtractor.RecordedText> lastFrame = List.of();
    /** Key codes pressed by {@code key} this tick: they go up at its end. */
    private final List<Integer> tapped = new ArrayList<>();
    private double mouseX;
    private double mouseY;
    private long waitUntil;
    private boolean quit;
    /** The line whose {@code wait} (or {@code quit}) is still running. */
    private Line pendingWait;

    private record Line(String text, CompletableFuture<Void> done) {
    }

    private Launcher(String loader, boolean remote, Path gameDir, PrintStream out) {
        this.loader = loader;
        this.remote = remote;
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        List<String> options = Arrays.asList(args);
        String loader = options.stream().filter(a -> !a.startsWith("--")).findFirst().orElse("fabric");
        Launcher game = start(loader, options.contains("--server"), Path.of("run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!game.stopped.isDone() && (line = in.readLine()) != null) {
            game.run(line);
        }
        game.run("quit");
        System.exit(0);
    }

    /** Boots the game on its own client thread and returns once the player has joined. */
    public static Launcher start(String loader, boolean remote, Path gameDir, PrintStream out) {
        if (!List.of("fabric", "forge", "neoforge").contains(loader)) {
            throw new IllegalArgumentException("unknown loader " + loader + ": fabric, forge or neoforge");
        }
        Launcher game = new Launcher(loader, remote, gameDir, out);
        Thread client = new Thread(game::loop, "Render thread");
        client.start();
        game.booted.join();
        return game;
    }

    /** Handles one console line on the client thread and returns when it is done (a {@code wait} included). */
    public void run(String text) {
        if (stopped.isDone()) {
            return;
        }
        Line line = new Line(text.strip(), new CompletableFuture<>());
        lines.add(line);
        CompletableFuture.anyOf(line.done(), stopped).join();
    }

    /** Everything printed so far. */
    public List<String> printed() {
        return List.copyOf(printed);
    }

    public Host host() {
        return host;
    }

    private void print(String text) {
        printed.add(text);
        out.println(text);
    }

    // --- the client thread ---------------------------------------------------------------------------------

    private void loop() {
        try {
            boot();
        } catch (RuntimeException | Error e) {
            booted.completeExceptionally(e);
            stopped.complete(null);
            return;
        }
        booted.complete(null);
        long next = System.nanoTime();
        while (!quit) {
            tick();
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        shutdown();
    }

    private void boot() {
        mc = new Minecraft();
        try {
            Files.createDirectories(gameDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        switch (loader) {
            case "fabric" -> loadFabric();
            case "forge" -> loadForge();
            default -> loadNeoForge();
        }
        // Blocks and items register as their classes load; after mod loading the registries close.
        Blocks.AIR.getClass();
        Items.STICK.getClass();
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.TICKET_TYPE)) {
            ((MappedRegistry<?>) registry).freeze();
        }
        host = Host.start(!remote);
        MinecraftServer server = host.server();
        if (!remote) {
            // The mod is on this server only in single player.
            server.addTickListener(this::fireServerTick);
            onServer(() -> fireServerStarted(server));
        }
        host.join(mc);
        fireClient("join");
        print("[launcher] " + Host.PLAYER_NAME + " joined " + (remote ? "a server without the mod" : "a single player world")
                + " with " + loader);
    }

    private void tick() {
        if (pendingWait != null && System.nanoTime() >= waitUntil) {
            pendingWait.done().complete(null);
            pendingWait = null;
        }
        // One line a tick, at its start, as a player's inputs come between frames.
        Line line = pendingWait == null && !quit ? lines.poll() : null;
        if (line != null) {
            try {
                handle(line.text());
            } catch (RuntimeException e) {
                print("[launcher] " + line.text() + ": " + e);
            }
            if (System.nanoTime() < waitUntil || quit) {
                // Done when the wait is over, or once the game has stopped.
                pendingWait = line;
            } else {
                line.done().complete(null);
            }
        }
        ClientPacketListener connection = mc.getConnection();
        ClientPacketListener.Message message;
        while (connection != null && (message = connection.pollMessage()) != null) {
            String text = (message.overlay() ? "[action bar] " : "[chat] ") + message.message().getString();
            print(chatShown(message.message(), message.overlay()) ? text : "[hidden] " + text);
        }
        mc.runTasks();
        fireClient("tick");
        for (int code : tapped) {
            KeyMapping.release(code);
        }
        tapped.clear();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        DeltaTracker delta = new DeltaTracker() { };
        // The HUD layers and any open screen are drawn once per tick with a DeltaTracker that
        // overrides nothing, whereas the game draws every frame with real partial-tick timing.
        hud.forEach(layer -> layer.accept(graphics, delta));
        Screen screen = mc.gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, (int) mouseX, (int) mouseY, 1.0F);
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 1.0F);
        }
        lastFrame = graphics.recordedTexts();
    }

    private void handle(String text) {
        String[] words = text.split("\\s+");
        String rest = text.contains(" ") ? text.substring(text.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "" -> { }
            case "chat" -> chat(rest);
            case "give" -> give(rest.strip());
            case "tp" -> {
                // Both copies of the player are moved directly, with no packet between client and
                // server as the game would send.
                host.serverPlayer().setPos(number(words, 1), number(words, 2), number(words, 3));
                host.localPlayer().setPos(number(words, 1), number(words, 2), number(words, 3));
            }
            case "look" -> {
                for (Player player : List.<Player>of(host.serverPlayer(), host.localPlayer())) {
                    player.setYRot((float) number(words, 1));
                    player.setXRot((float) number(words, 2));
                }
            }
            case "use", "attack" -> click(words[0].equals("use"), new BlockPos(integer(words, 1), integer(words, 2),
                    integer(words, 3)));
            case "blocks" -> blocks(integer(words, 1), integer(words, 2), integer(words, 3), integer(words, 4),
                    integer(words, 5), integer(words, 6));
            case "key" -> key(words[1]);
            case "hold" -> KeyMapping.press(code(words[1]));
            case "release" -> KeyMapping.release(code(words[1]));
            case "type" -> rest.codePoints().forEach(cp -> screen().charTyped(new CharacterEvent(cp)));
            case "click" -> {
                mouseX = number(words, 1);
                mouseY = number(words, 2);
                MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY, 0);
                screen().mouseClicked(click, false);
                screen().mouseReleased(click);
            }
            case "scroll" -> screen().mouseScrolled(number(words, 1), number(words, 2), 0, number(words, 3));
            case "screen" -> lastFrame.forEach(t -> print(Math.round(t.x()) + " " + Math.round(t.y()) + " " + t.text()));
            case "op", "deop" -> host.serverPlayer().setOperator(words[0].equals("op"));
            case "wait" -> waitUntil = System.nanoTime() + (long) (number(words, 1) * 1e9);
            case "quit" -> quit = true;
            default -> print("[launcher] unknown line: " + text);
        }
    }

    private Screen screen() {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    /** A key press: with a screen open it goes to the screen, else the mappings bound to it get a click. */
    private void key(String name) {
        int modifiers = 0;
        for (String[] prefix : new String[][] {{"shift+", "1"}, {"ctrl+", "2"}, {"alt+", "4"}}) {
            if (name.startsWith(prefix[0])) {
                modifiers |= Integer.parseInt(prefix[1]);
                name = name.substring(prefix[0].length());
            }
        }
        int code = code(name);
        Screen screen = mc.gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(code, modifiers));
        } else {
            KeyMapping.press(code);
            tapped.add(code);
        }
    }

    /** The key code of a mapping ({@code open}, {@code voice}), a letter, a digit or a named key. */
    private static int code(String name) {
        int mapping = KeyMapping.codeOf("key.sydetor." + name);
        if (mapping >= 0) {
            return mapping;
        }
        if (name.length() == 1 && Character.isLetter(name.charAt(0))) {
            return 4 + Character.toLowerCase(name.charAt(0)) - 'a';
        }
        if (name.length() == 1 && name.charAt(0) >= '1' && name.charAt(0) <= '9') {
            return 30 + name.charAt(0) - '1';
        }
        return switch (name) {
            case "0" -> 39;
            case "enter" -> 40;
            case "escape" -> 41;
            case "backspace" -> 42;
            case "tab" -> 43;
            case "home" -> 74;
            case "pageup" -> 75;
            case "delete" -> 76;
            case "end" -> 77;
            case "pagedown" -> 78;
            case "right" -> 79;
            case "left" -> 80;
            case "down" -> 81;
            case "up" -> 82;
            case "kpenter" -> 88;
            default -> throw new IllegalArgumentException("no key " + name);
        };
    }

    private void chat(String text) {
        if (text.startsWith("/")) {
            mc.getConnection().send(new ServerboundChatCommandPacket(text.substring(1)));
        } else {
            MinecraftServer server = host.server();
            // Plain chat reaches every player as a system message, so on the client it passes the
            // system-message hooks in chatShown; in the game a player's chat arrives as a player
            // chat message and goes through the loaders' chat hooks instead.
            server.execute(() -> server.getPlayerList().getPlayers().forEach(
                    player -> player.sendSystemMessage(Component.literal("<" + Host.PLAYER_NAME + "> " + text))));
        }
    }

    private void give(String id) {
        Identifier itemId = Identifier.tryParse(id);
        if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) {
            print("[launcher] no item " + id);
            return;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(itemId));
        host.serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** A click on the block's face toward the player's eye: the client's hook first, then (single player) the server's. */
    private void click(boolean use, BlockPos pos) {
        Vec3 eye = host.localPlayer().getEyePosition();
        double dx = eye.x - (pos.getX() + 0.5);
        double dy = eye.y - (pos.getY() + 0.5);
        double dz = eye.z - (pos.getZ() + 0.5);
        // The face is picked from the largest axis of the eye-to-centre offset rather than by a
        // ray cast as in the game, and the hit is the centre of that face. For example, an eye 2
        // above and 1 east of the block's centre gives |dy| = 2 ≥ |dx| = 1, so UP, and the hit
        // lies 0.5 above the centre.
        Direction face = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)
                ? (dy > 0 ? Direction.UP : Direction.DOWN)
                : Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5 + faceOffset(face, 'x'),
                pos.getY() + 0.5 + faceOffset(face, 'y'), pos.getZ() + 0.5 + faceOffset(face, 'z')), face, pos);
        boolean goOn = use ? fireUse(host.localPlayer(), mc.level, hit) : fireAttack(host.localPlayer(), mc.level, pos, face);
        // The server's hook runs straight after the client's, and the client thread waits for it;
        // in the game it runs whenever the server handles the client's packet.
        if (goOn && !remote) {
            ServerLevel level = host.serverPlayer().level();
            onServer(() -> {
                if (use) {
                    fireUse(host.serverPlayer(), level, hit);
                } else {
                    fireAttack(host.serverPlayer(), level, pos, face);
                }
            });
        }
    }

    private static double faceOffset(Direction face, char axis) {
        return switch (face) {
            case EAST -> axis == 'x' ? 0.5 : 0;
            case WEST -> axis == 'x' ? -0.5 : 0;
            case UP -> axis == 'y' ? 0.5 : 0;
            case DOWN -> axis == 'y' ? -0.5 : 0;
            case SOUTH -> axis == 'z' ? 0.5 : 0;
            case NORTH -> axis == 'z' ? -0.5 : 0;
        };
    }

    /** Every non-air block of the box from the server's world, then the count of air blocks. */
    private void blocks(int x1, int y1, int z1, int x2, int y2, int z2) {
        ServerLevel level = host.server().overworld();
        int air = 0;
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        air++;
                        continue;
                    }
                    BlockEntity entity = level.getBlockEntity(pos);
                    print(x + " " + y + " " + z + " " + state
                            + (entity == null ? "" : entity.saveWithFullMetadata(level.registryAccess()).toString()));
                }
            }
        }
        print(air + " air");
    }

    private void shutdown() {
        try {
            fireClient("disconnect");
            host.leave(mc);
            if (!remote) {
                MinecraftServer server = host.server();
                onServer(() -> fireServerStopping(server));
            }
            host.stop();
            print("[launcher] stopped");
        } finally {
            stopped.complete(null);
            if (pendingWait != null) {
                pendingWait.done().complete(null);
            }
            lines.forEach(line -> line.done().complete(null));
        }
    }

    /** Runs the task on the server thread and waits for it. */
    private void onServer(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        host.server().execute(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException e) {
                done.completeExceptionally(e);
            }
        });
        done.join();
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }

    private static int integer(String[] words, int index) {
        return Integer.parseInt(words[index]);
    }

    // --- mod loading, the way each loader does it -------------------------------------------------------------

    private void loadFabric() {
        JsonObject metadata = JsonParser.parseString(resource("fabric.mod.json")).getAsJsonObject();
        String version = metadata.get("version").getAsString();
        ModMetadata modMetadata = () -> () -> version;
        ModOrigin origin = () -> List.of(codeLocation());
        FabricLoaderImpl.INSTANCE = new FabricLoaderImpl(gameDir.resolve("config"), Map.of(
                metadata.get("id").getAsString(), new ModContainer() {
                    @Override
                    public ModMetadata getMetadata() {
                        return modMetadata;
                    }

                    @Override
                    public ModOrigin getOrigin() {
                        return origin;
                    }
                }));
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        for (Object entry : entrypoints(entrypoints, "main")) {
            ((ModInitializer) entry).onInitialize();
        }
        for (Object entry : entrypoints(entrypoints, "client")) {
            ((ClientModInitializer) entry).onInitializeClient();
        }
        addKeys(KeyBindingHelper.keyBindings());
        hud.add((graphics, delta) -> HudElementRegistry.elements().forEach(e -> e.render(graphics, delta)));
    }

    private void addKeys(List<KeyMapping> keys) {
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(mc.options.keyMappings));
        all.addAll(keys);
        mc.options.keyMappings = all.toArray(KeyMapping[]::new);
    }

    /**
     * Each entry must be a plain class name whose class has a public constructor that construct
     * can fill; Fabric also accepts objects with an adapter and Class::member references.
     */
    private static List<Object> entrypoints(JsonObject entrypoints, String kind) {
        List<Object> entries = new ArrayList<>();
        if (entrypoints.has(kind)) {
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                entries.add(construct(name.getAsString()));
            }
        }
        return entries;
    }

    private void loadForge() {
        String[] mod = modsToml("META-INF/mods.toml");
        net.minecraftforge.fml.loading.FMLPaths.loadAbsolutePaths(gameDir);
        Path file = codeLocation();
        net.minecraftforge.fml.ModList.add(mod[0], () -> () -> mod[1], () -> () -> file);
        forgeBus = new BusGroup() { };
        construct(modClass(net.minecraftforge.fml.common.Mod.class, mod[0],
                a -> ((net.minecraftforge.fml.common.Mod) a).value()), new FMLJavaModLoadingContext(forgeBus));
        for (RegistryEntry<?> registry : registries()) {
            net.minecraftforge.registries.RegisterEvent.getBus(forgeBus).post(registry.forgeEvent());
        }
        var keys = new net.minecraftforge.client.event.RegisterKeyMappingsEvent();
        net.minecraftforge.client.event.RegisterKeyMappingsEvent.getBus(forgeBus).post(keys);
        addKeys(keys.keyMappings());
        var draw = new net.minecraftforge.client.gui.overlay.ForgeLayeredDraw();
        net.minecraftforge.client.event.AddGuiOverlayLayersEvent.getBus(forgeBus).post(
                new net.minecraftforge.client.event.AddGuiOverlayLayersEvent(draw));
        hud.add((graphics, delta) -> draw.layers().forEach(l -> l.render(graphics, delta)));
        net.minecraftforge.client.event.RegisterPictureInPictureRenderersEvent.getBus(forgeBus).post(
                new net.minecraftforge.client.event.RegisterPictureInPictureRenderersEvent());
    }

    private void loadNeoForge() {
        String[] mod = modsToml("META-INF/neoforge.mods.toml");
        net.neoforged.fml.loading.FMLPaths.loadAbsolutePaths(gameDir);
        Path file = codeLocation();
        net.neoforged.fml.ModContainer container = () -> () -> mod[1];
        net.neoforged.fml.ModList.get().add(mod[0], container, () -> () -> file);
        neoForgeBus = new EventBus();
        construct(modClass(net.neoforged.fml.common.Mod.class, mod[0],
                a -> ((net.neoforged.fml.common.Mod) a).value()), neoForgeBus, container, Dist.CLIENT);
        for (RegistryEntry<?> registry : registries()) {
            neoForgeBus.post(registry.neoForgeEvent());
        }
        addKeys(neoForgeBus.post(new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent()).keyMappings());
        var layers = neoForgeBus.post(new net.neoforged.neoforge.client.event.RegisterGuiLayersEvent());
        hud.add((graphics, delta) -> layers.layers().forEach(l -> l.render(graphics, delta)));
        neoForgeBus.post(new net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent());
    }

    /** One registry as the loaders' RegisterEvent names it. */
    private record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        net.minecraftforge.registries.RegisterEvent forgeEvent() {
            return new net.minecraftforge.registries.RegisterEvent(key, registry);
        }

        net.neoforged.neoforge.registries.RegisterEvent neoForgeEvent() {
            return new net.neoforged.neoforge.registries.RegisterEvent(key, registry);
        }
    }

    /**
     * Only the block and ticket-type registries get a RegisterEvent here, the item registry none;
     * the loaders post one for every registry.
     */
    private static List<RegistryEntry<?>> registries() {
        return List.of(new RegistryEntry<>(Registries.BLOCK, BuiltInRegistries.BLOCK),
                new RegistryEntry<>(Registries.TICKET_TYPE, BuiltInRegistries.TICKET_TYPE));
    }

    /** The mod id and version of a mods.toml. */
    private static String[] modsToml(String name) {
        String toml = resource(name);
        return new String[] {tomlValue(toml, "modId"), tomlValue(toml, "version")};
    }

    private static String tomlValue(String toml, String key) {
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) {
            throw new IllegalStateException("no " + key + " in the mod's metadata");
        }
        return matcher.group(1);
    }

    /** Among the mod's classes, loaded without initialising them, the one annotated with the mod id. */
    private static Class<?> modClass(Class<? extends java.lang.annotation.Annotation> annotation, String modId,
            java.util.function.Function<java.lang.annotation.Annotation, String> idOf) {
        Path root = codeLocation();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    Class<?> candidate = Class.forName(name, false, Launcher.class.getClassLoader());
                    if (candidate.isAnnotationPresent(annotation)
                            && idOf.apply(candidate.getAnnotation(annotation)).equals(modId)) {
                        return candidate;
                    }
                } catch (ClassNotFoundException | LinkageError skipped) {
                    // not a class this loader can use
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("no class is annotated as the mod " + modId);
    }

    /** Constructs the class with the arguments its constructor asks for, by type. */
    private static Object construct(Class<?> type, Object... available) {
        for (Constructor<?> constructor : type.getConstructors()) {
            Object[] args = new Object[constructor.getParameterCount()];
            boolean fits = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> wanted = constructor.getParameterTypes()[i];
                args[i] = Arrays.stream(available).filter(wanted::isInstance).findFirst().orElse(null);
                fits &= args[i] != null;
            }
            if (fits) {
                try {
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("could not construct " + type.getName(), e);
                }
            }
        }
        throw new IllegalStateException(type.getName() + " has no constructor the loader can call");
    }

    private static Object construct(String className) {
        try {
            return construct(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("entry point " + className + " is missing", e);
        }
    }

    /** Where the mod's classes are: a classes directory, or a jar. */
    private static Path codeLocation() {
        try {
            return Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(String name) {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("the mod has no " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // --- the loaders' client events ---------------------------------------------------------------------------

    /** The client tick, join or disconnect hook of the loader. */
    private void fireClient(String hook) {
        switch (loader + " " + hook) {
            case "fabric tick" -> ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(mc));
            // The packet sender argument is null here, where Fabric passes a real sender, so a
            // listener that calls it throws.
            case "fabric join" -> ClientPlayConnectionEvents.JOIN.listeners().forEach(
                    l -> l.onPlayReady(mc.getConnection(), null, mc));
            case "fabric disconnect" -> ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(
                    l -> l.onPlayDisconnect(mc.getConnection(), mc));
            case "forge tick" -> net.minecraftforge.event.TickEvent.ClientTickEvent.Post.BUS.post(
                    new net.minecraftforge.event.TickEvent.ClientTickEvent.Post());
            case "forge join" -> net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingIn.BUS.post(
                    new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingIn());
            case "forge disconnect" -> net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut.BUS.post(
                    new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
            case "neoforge tick" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
            case "neoforge join" -> NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn());
            default -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
        }
    }

    /** Whether the loader's chat listeners let the message show. */
    private boolean chatShown(Component message, boolean overlay) {
        return switch (loader) {
            // Only ALLOW_GAME is asked; Fabric's MODIFY_GAME, GAME and GAME_CANCELED listeners are
            // never run here.
            case "fabric" -> ClientReceiveMessageEvents.ALLOW_GAME.listeners().stream()
                    .allMatch(l -> l.allowReceiveGameMessage(message, overlay));
            case "forge" -> !net.minecraftforge.client.event.ClientChatReceivedEvent.System.BUS.post(
                    new net.minecraftforge.client.event.ClientChatReceivedEvent.System(message, overlay));
            default -> !NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.client.event.ClientChatReceivedEvent.System(message, overlay)).isCanceled();
        };
    }

    // --- the loaders' server events --------------------------------------------------------------------------

    private void fireServerStarted(MinecraftServer server) {
        switch (loader) {
            case "fabric" -> ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server));
            case "forge" -> net.minecraftforge.event.server.ServerStartedEvent.BUS.post(
                    new net.minecraftforge.event.server.ServerStartedEvent(server));
            default -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartedEvent(server));
        }
    }

    private void fireServerTick(MinecraftServer server) {
        switch (loader) {
            case "fabric" -> ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
            case "forge" -> net.minecraftforge.event.TickEvent.ServerTickEvent.Post.BUS.post(
                    new net.minecraftforge.event.TickEvent.ServerTickEvent.Post(server));
            default -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(server));
        }
    }

    private void fireServerStopping(MinecraftServer server) {
        switch (loader) {
            case "fabric" -> ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.onServerStopping(server));
            case "forge" -> net.minecraftforge.event.server.ServerStoppingEvent.BUS.post(
                    new net.minecraftforge.event.server.ServerStoppingEvent(server));
            default -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppingEvent(server));
        }
    }

    /** The attack hook; false when the loader's rule stops the click there. */
    private boolean fireAttack(Player player, Level level, BlockPos pos, Direction face) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        return switch (loader) {
            case "fabric" -> firstResult(AttackBlockCallback.EVENT.listeners().stream()
                    .map(l -> (Supplier<InteractionResult>) () -> l.interact(player, level, hand, pos, face))
                    .toList()) != InteractionResult.FAIL;
            case "forge" -> !net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.BUS.post(
                    new net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(player, level, hand,
                            pos, net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START));
            default -> !NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock(player, level, hand,
                            pos, net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action.START))
                    .isCanceled();
        };
    }

    /** The use hook; false when the loader's rule stops the click there. */
    private boolean fireUse(Player player, Level level, BlockHitResult hit) {
        // Only the main hand is tried; the game also offers the off hand when the main hand's use
        // passes.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        return switch (loader) {
            case "fabric" -> firstResult(UseBlockCallback.EVENT.listeners().stream()
                    .map(l -> (Supplier<InteractionResult>) () -> l.interact(player, level, hand, hit))
                    .toList()) != InteractionResult.FAIL;
            case "forge" -> !net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock.BUS.post(
                    new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, level, hand,
                            hit.getBlockPos(), hit));
            default -> !NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, level,
                            hand, hit.getBlockPos(), hit)).isCanceled();
        };
    }

    /** Fabric's rule: the first listener that does not pass decides. */
    private static InteractionResult firstResult(List<Supplier<InteractionResult>> listeners) {
        for (Supplier<InteractionResult> listener : listeners) {
            InteractionResult result = listener.get();
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }
}
