// Stand-in for Minecraft: the one client of the integrated game: its level, player, options, timer and managers.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    /**
     * Fixed to false here; in Minecraft this flag is true when the client runs on macOS.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(options);
    public final Font font = new Font();
    public File gameDirectory;
    public Screen screen;

    private float partialTick;
    /**
     * The boolean is ignored and the same partial tick comes back either way; Minecraft's timer
     * gives a separate, held value while the game is paused when asked with false.
     */
    private final DeltaTracker timer = runsNormally -> partialTick;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final Window window = new Window();
    private final RenderTarget mainRenderTarget = new TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    /** Stand-in only: makes the one client, with its game directory. */
    public static Minecraft start(File gameDirectory) {
        instance = new Minecraft(gameDirectory);
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Stand-in only: the client joins its integrated server as that server player: a client level sharing
     * the player's level, a local player with its id and UUID, and a connection.
     */
    public void join(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new ClientLevel(serverPlayer.serverLevel());
        player = new LocalPlayer(level, serverPlayer);
        connection = new ClientPacketListener();
    }

    /** Stand-in only: the client leaves the world: its screen closes, level, player and connection go. */
    public void leave() {
        setScreen(null);
        level = null;
        player = null;
        connection = null;
        singleplayerServer = null;
    }

    /** Stand-in only: one client tick: the local player takes the server player's place, sounds tick. */
    public void tick() {
        if (player != null) player.follow();
        soundManager.tick();
    }

    /** Stand-in only: starts a frame at this partial tick: the text record empties, the camera goes to the player's eye. */
    public void beginFrame(float partialTick) {
        this.partialTick = partialTick;
        GuiGraphics.newFrame();
        if (player != null) {
            gameRenderer.getMainCamera().setup(player.getPosition(partialTick).add(0, player.getEyeHeight(), 0),
                    player.getYRot(), player.getXRot());
        }
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }
}
