// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.fabricmc.loader.launch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.PlayConnection;
import net.fabricmc.loader.mixin.TransformingClassLoader;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Does the host's part (see HOST.md): runs the mods' entrypoints, an integrated server with one
 * small world and one player, and the client, at 20 ticks a second, driven by console lines.
 * Run it with {@code -Djava.system.class.loader=net.fabricmc.loader.mixin.TransformingClassLoader}
 * so that this class and everything it reaches are loaded through Mixin.
 * <p>
 * Tests use it in process: {@link #start}, then {@link #run} for console lines (a {@code wait}
 * runs its ticks at once) and {@link #tick} to advance; both return what was printed meanwhile.
 */
public final class Launcher {
    public static final String PLAYER_NAME = "Player";
    private static final int TICKS_PER_SECOND = 20;
    /** The pool: x and z from 0 to 7, water from y 61 to 63; the floor's top is y 63. */
    private static final int FLOOR_TOP = 63;
    private static final BlockPos SPAWN = new BlockPos(4, FLOOR_TOP + 1, -1);
    /** Facing south (+z), over the pool, looking down into it. */
    private static final float SPAWN_YAW = 0.0F;
    private static final float SPAWN_PITCH = 35.0F;

    private static boolean modsInitialized;
    private static boolean clientInitialized;
    /** One game at a time: the client (Minecraft.getInstance()) is shared. */
    private static Launcher current;

    private final Minecraft client = Minecraft.getInstance();
    private final MinecraftServer server;
    private final Commands commands = new Commands();
    private final UUID playerId;
    private final WorldRenderContext worldRenderContext = new WorldRenderContext() {
    };
    private boolean realTime;
    private int waitTicks;
    private boolean stopped;
    private InventoryMenu inventoryMenu;
    private ServerPlayer inventoryMenuOwner;

    private Launcher(MinecraftServer server, UUID playerId) {
        this.server = server;
        this.playerId = playerId;
    }

    public static void main(String[] args) throws InterruptedException {
        Path world = Path.of("run", "world");
        String biome = "minecraft:river";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[i + 1]);
                case "--biome" -> biome = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Launcher game = start(world, biome);
        game.realTime = true;
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("quit");
        }, "Console");
        console.setDaemon(true);
        console.start();
        long tickNanos = TimeUnit.SECONDS.toNanos(1) / TICKS_PER_SECOND;
        long next = System.nanoTime();
        while (!game.stopped) {
            // One line a tick, so lines piped in at once see each other's effects as typed ones do.
            String line = game.waitTicks == 0 ? lines.poll() : null;
            if (line != null) {
                game.execute(line);
            }
            if (game.stopped) {
                break;
            }
            if (game.waitTicks > 0) {
                game.waitTicks--;
            }
            game.tickOnce();
            next += tickNanos;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            } else if (sleep < -TimeUnit.SECONDS.toNanos(1)) {
                // Far behind (a long pause): skip the missed ticks instead of racing through them.
                next = System.nanoTime();
            }
        }
        System.exit(0);
    }

    /**
     * Starts a game: the mods' entrypoints (the first time in this process only, as a game runs
     * them once), a new server for the world folder, its commands, and the player joined.
     */
    public static synchronized Launcher start(Path worldDir, String biome) {
        if (!(Launcher.class.getClassLoader() instanceof TransformingClassLoader)) {
            throw new IllegalStateException("Run with -Djava.system.class.loader=" + TransformingClassLoader.class.getName());
        }
        if (current != null && !current.stopped) {
            throw new IllegalStateException("Stop the running game first");
        }
        if (!modsInitialized) {
            modsInitialized = true;
            for (ModInitializer initializer : entrypoints("main", ModInitializer.class)) {
                initializer.onInitialize();
            }
        }
        MinecraftServer server = new MinecraftServer(worldDir, Identifier.parse(biome), registryAccess());
        buildWorld(server.overworld());
        GameProfile profile = new GameProfile(offlineUuid(PLAYER_NAME), PLAYER_NAME);
        Launcher game = new Launcher(server, profile.id());
        CommandRegistrationCallback.EVENT.invoker().register(game.commands.getDispatcher(), server.registryAccess(),
                Commands.CommandSelection.INTEGRATED);
        if (!clientInitialized) {
            clientInitialized = true;
            for (ClientModInitializer initializer : entrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
        }
        game.join(profile);
        current = game;
        return game;
    }

    /** Runs one console line now and returns what was printed meanwhile (a wait runs its ticks). */
    public String run(String line) {
        return captured(() -> execute(line));
    }

    /** Advances the game by the given number of ticks and returns what was printed meanwhile. */
    public String tick(int ticks) {
        return captured(() -> {
            for (int i = 0; i < ticks; i++) {
                tickOnce();
            }
        });
    }

    /** Leaves the world and stops the server as quitting the game does; the world is saved. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        ServerPlayer player = player();
        // The client leaves first: its connection closes, then its world and player go away.
        PlayConnection.close();
        client.setConnection(null);
        client.level = null;
        client.player = null;
        client.setScreen(null);
        // The client goes on ticking without a world (the title screen); one such tick runs here.
        client.runAllTasks();
        client.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (player != null) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
            server.getPlayerList().remove(player);
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.stopServer();
    }

    public MinecraftServer server() {
        return server;
    }

    /** The player's current entity on the server (a new one after each respawn); null after leaving. */
    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(playerId);
    }

    public Minecraft client() {
        return client;
    }

    /** The server's commands, e.g. for running a line as the console source. */
    public Commands commands() {
        return commands;
    }

    // One game tick: the server, then the client, then a frame.

    private void tickOnce() {
        server.tickServer();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        syncClientPlayer();
        client.runAllTasks();
        client.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.level != null) {
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(worldRenderContext);
        }
        client.renderFrame();
    }

    // Console lines: one switch on the first word.

    private void execute(String line) {
        String text = line.trim();
        if (text.isEmpty() || stopped) {
            return;
        }
        System.out.println("> " + text);
        if (text.startsWith("/")) {
            ServerPlayer player = player();
            commands.performPrefixedCommand(CommandSourceStack.forPlayer(player), text);
            return;
        }
        String[] words = text.split("\\s+");
        switch (words[0]) {
            case "screen" -> printScreen();
            case "inv" -> printInventory();
            case "wait" -> waitSeconds(Double.parseDouble(words[1]));
            case "quit" -> stop();
            case "key" -> client.keyPress(Character.toUpperCase(words[1].charAt(0)));
            case "esc" -> client.keyPress(GLFW.GLFW_KEY_ESCAPE);
            case "enter" -> client.keyPress(GLFW.GLFW_KEY_ENTER);
            case "backspace" -> client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
            case "tab" -> client.keyPress(GLFW.GLFW_KEY_TAB);
            case "up" -> client.keyPress(GLFW.GLFW_KEY_UP);
            case "down" -> client.keyPress(GLFW.GLFW_KEY_DOWN);
            case "type" -> text.substring(4).trim().codePoints().forEach(client::charTyped);
            case "click" -> {
                client.press(number(words[1]), number(words[2]), 0);
                client.release(number(words[1]), number(words[2]), 0);
            }
            case "drag" -> client.dragTo(number(words[1]), number(words[2]), 0);
            case "scroll" -> client.scroll(number(words[1]), number(words[2]), number(words[3]));
            case "use" -> use(words[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            case "look" -> {
                player().setYRot((float) number(words[1]));
                player().setXRot((float) number(words[2]));
            }
            case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "interact" -> interact();
            case "furnace" -> furnace(Integer.parseInt(words[1]));
            case "move" -> move(Integer.parseInt(words[1]), Integer.parseInt(words[2]), words[3]);
            case "creative" -> printCreativeTabs();
            case "die" -> {
                player().kill(player().level());
                server.getPlayerList().respawn(player());
            }
            default -> System.out.println("Unknown console command: " + words[0]);
        }
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }

    /** Uses the item in that hand on the server, as the game's use packet does. */
    private void use(InteractionHand hand) {
        ServerPlayer player = player();
        InteractionResult result = player.getItemInHand(hand).getItem().use(player.level(), player, hand);
        System.out.println("use " + hand.name().toLowerCase(Locale.ROOT) + ": " + result);
    }

    /** As the game's /give: into the inventory where it fits. */
    private void give(String itemId, int count) {
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(itemId));
        if (item.isEmpty()) {
            System.out.println("Unknown item '" + itemId + "'");
            return;
        }
        ItemStack stack = new ItemStack(item.get(), count);
        player().getInventory().add(stack);
        System.out.println("gave " + itemId + " x" + (count - stack.getCount()));
    }

    /** Interacts with the nearest entity within reach that the player looks at, or stands by. */
    private void interact() {
        ServerPlayer player = player();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Entity target = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : player.level().getAllEntities()) {
            if (entity == player || !entity.isAlive()) {
                continue;
            }
            Vec3 toEntity = entity.position().add(0.0, 1.0, 0.0).subtract(eye);
            double distance = toEntity.length();
            Vec3 direction = toEntity.normalize();
            boolean lookedAt = distance <= 4.5 && direction.x * look.x + direction.y * look.y + direction.z * look.z > 0.9;
            if ((lookedAt || distance <= 2.5) && distance < best) {
                target = entity;
                best = distance;
            }
        }
        if (target == null) {
            System.out.println("nothing to interact with");
            return;
        }
        System.out.println("interact " + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()) + ": "
                + target.interact(player, InteractionHand.MAIN_HAND));
    }

    /**
     * Puts a stack into a furnace with coal beside the player, runs its ticks of five seconds and prints it.
     * The furnace stays there between lines, still burning, as a placed one does; the slot's stack and
     * the furnace's input change places, as a click into the input slot does.
     */
    private void furnace(int slot) {
        ServerPlayer player = player();
        BlockPos pos = player.blockPosition().west();
        FurnaceBlockEntity furnace = player.level().getBlockEntity(pos) instanceof FurnaceBlockEntity placed ? placed : null;
        if (furnace == null) {
            player.level().setBlockAndUpdate(pos, Blocks.FURNACE.defaultBlockState());
            furnace = new FurnaceBlockEntity(pos, player.level().getBlockState(pos));
            player.level().setBlockEntity(furnace);
        }
        ItemStack previousInput = furnace.getItem(AbstractFurnaceBlockEntity.SLOT_INPUT);
        furnace.setItem(AbstractFurnaceBlockEntity.SLOT_INPUT, player.getInventory().getItem(slot));
        player.getInventory().setItem(slot, previousInput);
        furnace.setItem(AbstractFurnaceBlockEntity.SLOT_FUEL, new ItemStack(Items.COAL, 1));
        for (int tick = 0; tick < 5 * TICKS_PER_SECOND; tick++) {
            AbstractFurnaceBlockEntity.serverTick(player.level(), pos, furnace.getBlockState(), furnace);
        }
        System.out.println("furnace: input " + describe(furnace.getItem(0)) + ", fuel " + describe(furnace.getItem(1))
                + ", result " + describe(furnace.getItem(2)) + ", cooking " + furnace.cookingTimer + "/"
                + furnace.cookingTotalTime + ", burning " + furnace.litTimeRemaining);
    }

    /** Clicks a slot of the player's inventory menu, which keeps its cursor between clicks as the game's does. */
    private void move(int slot, int button, String mode) {
        ServerPlayer player = player();
        if (inventoryMenu == null || inventoryMenuOwner != player) {
            inventoryMenu = new InventoryMenu(player.getInventory());
            inventoryMenuOwner = player;
        }
        inventoryMenu.clicked(slot, button, ContainerInput.valueOf(mode.toUpperCase(Locale.ROOT)), player);
        System.out.println("cursor: " + describe(inventoryMenu.getCarried()));
    }

    private void printCreativeTabs() {
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            CreativeModeTab tab = entry.getValue();
            System.out.println("tab " + tab.getDisplayName().getString() + ":");
            for (ItemStack stack : tab.getDisplayItems()) {
                System.out.println("  " + describe(stack));
            }
        }
    }

    private void waitSeconds(double seconds) {
        int ticks = (int) Math.round(seconds * TICKS_PER_SECOND);
        if (realTime) {
            waitTicks = ticks;
        } else {
            for (int i = 0; i < ticks; i++) {
                tickOnce();
            }
        }
    }

    private void printScreen() {
        if (client.screen == null) {
            System.out.println("screen: none");
            return;
        }
        System.out.println("screen: " + client.screen.getClass().getSimpleName());
        GuiGraphicsExtractor frame = client.lastFrame();
        for (GuiGraphicsExtractor.DrawnText text : frame.drawnTexts()) {
            System.out.println("  text " + text.x() + "," + text.y() + " \"" + text.text() + "\"");
        }
        for (GuiGraphicsExtractor.DrawnItem item : frame.drawnItems()) {
            System.out.println("  item " + item.x() + "," + item.y() + " " + describe(item.stack()));
        }
        for (int[] shape : roundShapes(frame.drawnFills())) {
            System.out.println("  shape " + (shape[0] + shape[2]) / 2 + "," + (shape[1] + shape[3]) / 2 + " "
                    + (shape[2] - shape[0]) + "x" + (shape[3] - shape[1]) + String.format(Locale.ROOT, " #%06X", shape[4] & 0xFFFFFF));
        }
    }

    /**
     * Shapes drawn row by row (discs, rings): runs of fills of one colour, each touching the run
     * so far, made of more than two fills (plain and rounded boxes take one or two). Each is
     * {minX, minY, maxX, maxY, colour}; its centre is where a click lands on it.
     */
    private static List<int[]> roundShapes(List<GuiGraphicsExtractor.DrawnFill> fills) {
        List<int[]> shapes = new ArrayList<>();
        int[] run = null;
        int count = 0;
        for (GuiGraphicsExtractor.DrawnFill fill : fills) {
            if (run != null && fill.color() == run[4] && fill.x1() <= run[2] && fill.x2() >= run[0]
                    && fill.y1() <= run[3] && fill.y2() >= run[1]) {
                run[0] = Math.min(run[0], fill.x1());
                run[1] = Math.min(run[1], fill.y1());
                run[2] = Math.max(run[2], fill.x2());
                run[3] = Math.max(run[3], fill.y2());
                count++;
                continue;
            }
            if (count > 2) {
                shapes.add(run);
            }
            run = new int[] {fill.x1(), fill.y1(), fill.x2(), fill.y2(), fill.color()};
            count = 1;
        }
        if (count > 2) {
            shapes.add(run);
        }
        return shapes;
    }

    private void printInventory() {
        ServerPlayer player = player();
        Inventory inventory = player.getInventory();
        System.out.println("inventory:");
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && slot != Inventory.SLOT_OFFHAND) {
                System.out.println("  slot " + slot + ": " + describe(stack));
            }
        }
        ItemStack offhand = inventory.getItem(Inventory.SLOT_OFFHAND);
        System.out.println("offhand: " + (offhand.isEmpty() ? "empty" : describe(offhand)));
        System.out.println("pearls: " + pearls(player));
    }

    /** Item id, count, name and lore lines, e.g. {@code minecraft:cod x3 "Raw Cod" | lore}. */
    private static String describe(ItemStack stack) {
        StringBuilder text = new StringBuilder();
        text.append(BuiltInRegistries.ITEM.getKey(stack.getItem())).append(" x").append(stack.getCount());
        text.append(" \"").append(stack.getHoverName().getString()).append('"');
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            for (Component line : lore.lines()) {
                text.append(" | ").append(line.getString());
            }
        }
        return text.toString();
    }

    /** The pearls of the player's profile, read through the mod's PlayerProfileManager when it is there. */
    private String pearls(ServerPlayer player) {
        try {
            ClassLoader loader = Launcher.class.getClassLoader();
            Class<?> managerClass = Class.forName("fensaren.playerdata.PlayerProfileManager", true, loader);
            Object manager = managerClass.getMethod("get", ServerLevel.class).invoke(null, player.level());
            Optional<?> profile = (Optional<?>) managerClass.getMethod("get", UUID.class).invoke(manager, playerId);
            if (profile.isEmpty()) {
                return "no profile";
            }
            return String.valueOf(profile.get().getClass().getMethod("getPearls").invoke(profile.get()));
        } catch (ClassNotFoundException e) {
            return "unknown (no PlayerProfileManager)";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read the pearls", e);
        }
    }

    // Setting up.

    private static RegistryAccess registryAccess() {
        // The game loads enchantments from the server's data; the stand-in has them built in.
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        return new RegistryAccess.ImmutableRegistryAccess(List.of(BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB, BuiltInRegistries.DATA_COMPONENT_TYPE, enchantments));
    }

    /** A flat floor (stone under grass) with a pool 8x8 and 3 deep; players spawn at its north edge. */
    private static void buildWorld(ServerLevel level) {
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
        BlockState water = Blocks.WATER.defaultBlockState();
        for (int x = -8; x < 16; x++) {
            for (int z = -8; z < 16; z++) {
                boolean pool = x >= 0 && x < 8 && z >= 0 && z < 8;
                for (int y = FLOOR_TOP - 3; y <= FLOOR_TOP; y++) {
                    BlockState state = pool && y > FLOOR_TOP - 3 ? water : y == FLOOR_TOP ? grass : stone;
                    level.setBlockAndUpdate(new BlockPos(x, y, z), state);
                }
            }
        }
        level.setDefaultSpawnPos(SPAWN, SPAWN_YAW);
    }

    /** The offline-mode UUID the game gives a player name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The player joins: the server places it, then the client gets its world and its own player
     * with the same id and UUID, and the play connection opens. Client and server share the one
     * world object in this single process.
     */
    private void join(GameProfile profile) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        server.getPlayerList().placeNewPlayer(player);
        player.setXRot(SPAWN_PITCH);
        client.level = level;
        client.player = new LocalPlayer(level, profile);
        client.player.setId(player.getId());
        client.setConnection(new ClientPacketListener());
        PlayConnection.open(server, playerId);
        syncClientPlayer();
    }

    /** What the game's entity tracking and inventory sync do: the client's player follows the server's. */
    private void syncClientPlayer() {
        ServerPlayer player = player();
        LocalPlayer local = client.player;
        if (player == null || local == null) {
            return;
        }
        local.setId(player.getId());
        local.setPos(player.getX(), player.getY(), player.getZ());
        local.xo = player.xo;
        local.yo = player.yo;
        local.zo = player.zo;
        local.setYRot(player.getYRot());
        local.setXRot(player.getXRot());
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            local.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
        }
        local.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
    }

    // Helpers.

    private static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = new JsonParser().parse(reader).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                    String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    result.add(type.cast(Class.forName(className, true, loader).getDeclaredConstructor().newInstance()));
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the " + key + " entrypoints", e);
        }
        return result;
    }

    /** Runs the action with System.out copied into a buffer, and returns the buffer's text. */
    private static String captured(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        OutputStream tee = new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                buffer.write(b);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                original.write(bytes, offset, length);
                buffer.write(bytes, offset, length);
            }
        };
        System.setOut(new PrintStream(tee, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.out.flush();
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }
}
