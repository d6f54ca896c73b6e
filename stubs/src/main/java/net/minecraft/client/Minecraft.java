// Stand-in for the host (Minecraft, Fabric, Brigadier, DataFixerUpper): only what the mod uses.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The client. The launcher sets player, level and the connection when the player joins, calls
 * runAllTasks and tick each client tick (firing the Fabric client tick events around tick), and
 * renderFrame once per frame. Input reaches the open screen (or the key mappings) through the
 * press/release/drag/scroll/keyPress/charTyped methods, as the game's mouse and keyboard handlers do.
 */
public class Minecraft {
    /** The GUI size of a 854x480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final long DOUBLE_CLICK_NANOS = 250_000_000L;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();

    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final PlayerModel playerModel = new PlayerModel();
    private final SubmitNodeCollector submitNodeCollector = new SubmitNodeCollector() {
    };
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private float partialTick = 1.0F;
    private final DeltaTracker deltaTracker = runsNormally -> partialTick;
    private GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor();
    private Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers;
    /** Entities already drawn once; weak, so removed entities are forgotten. */
    private final Set<Entity> drawnEntities = Collections.newSetFromMap(new WeakHashMap<>());
    private double mouseX;
    private double mouseY;
    private int lastPressedButton = -1;
    private long lastPressNanos;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Queues the task for the client thread; queued tasks run at the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task, including tasks queued by the ones running, in order. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** The client's own part of a tick: the open screen ticks. */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
    }

    /**
     * Draws one frame. With a player in the world, the camera follows the player, the player's
     * model is posed and both hands' items are placed (where the mod's client mixins act); then the
     * open screen draws into a fresh GuiGraphicsExtractor at the current mouse position, which is
     * returned and also kept as lastFrame().
     */
    public GuiGraphicsExtractor renderFrame() {
        partialTick = 1.0F;
        if (player != null && level != null) {
            gameRenderer.getMainCamera().setup(player, !options.getCameraType().isFirstPerson(), partialTick);
            AvatarRenderState state = new AvatarRenderState();
            state.id = player.getId();
            playerModel.setupAnim(state);
            PoseStack poseStack = new PoseStack();
            for (InteractionHand hand : InteractionHand.values()) {
                gameRenderer.itemInHandRenderer.renderArmWithItem(player, partialTick, player.getXRot(), hand, 0.0F,
                        player.getItemInHand(hand), 0.0F, poseStack, submitNodeCollector, 0xF000F0);
            }
        }
        if (level != null) {
            for (Entity entity : level.getAllEntities()) {
                if (drawnEntities.add(entity)) {
                    drawEntity(entity);
                }
            }
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, partialTick);
        }
        lastFrame = graphics;
        return graphics;
    }

    /**
     * An entity first seen in the level gets the renderer registered for its type, which is asked
     * for the entity's texture (the stand-in draws nothing else); types without one are skipped.
     */
    private void drawEntity(Entity entity) {
        if (entityRenderers == null) {
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        }
        if (entityRenderers.get(entity.getType()) instanceof LivingEntityRenderer<?, ?> renderer) {
            System.out.println("[render] " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " uses "
                    + texture(renderer));
        }
    }

    private static <S> Identifier texture(LivingEntityRenderer<?, S> renderer) {
        return renderer.getTextureLocation(renderer.createRenderState());
    }

    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    public PlayerModel getPlayerModel() {
        return playerModel;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    // Input, as the game's keyboard and mouse handlers deliver it.

    /** A key press: to the open screen if there is one, otherwise to the key mappings bound to it. */
    public void keyPress(int keyCode) {
        if (screen != null) {
            screen.keyPressed(new KeyEvent(keyCode, 0, 0));
        } else {
            KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(keyCode));
        }
    }

    public void charTyped(int codepoint) {
        if (screen != null) {
            screen.charTyped(new CharacterEvent(codepoint, 0));
        }
    }

    public void press(double x, double y, int button) {
        moveMouse(x, y);
        long now = System.nanoTime();
        boolean doubleClick = button == lastPressedButton && now - lastPressNanos < DOUBLE_CLICK_NANOS;
        lastPressedButton = button;
        lastPressNanos = now;
        if (screen != null) {
            screen.mouseClicked(new MouseButtonEvent(x, y, button), doubleClick);
        }
    }

    public void release(double x, double y, int button) {
        moveMouse(x, y);
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(x, y, button));
        }
    }

    /** Moves the mouse to (x, y) with the button held. */
    public void drag(double x, double y, int button) {
        double dragX = x - mouseX;
        double dragY = y - mouseY;
        moveMouse(x, y);
        if (screen != null) {
            screen.mouseDragged(new MouseButtonEvent(x, y, button), dragX, dragY);
        }
    }

    /** A whole drag: the button goes down where the mouse is, moves to (x, y) held, and comes up there. */
    public void dragTo(double x, double y, int button) {
        press(mouseX, mouseY, button);
        drag(x, y, button);
        release(x, y, button);
    }

    /** Scrolls at (x, y); a positive amount scrolls up, as the mouse wheel does. */
    public void scroll(double x, double y, double amount) {
        moveMouse(x, y);
        if (screen != null) {
            screen.mouseScrolled(x, y, 0.0, amount);
        }
    }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }
}
