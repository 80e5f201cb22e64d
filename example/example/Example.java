// The example start: does the host's part (NeoForge's loader, the integrated server and its client, The
// Shooting Star's registration) with the stand-ins in stubs/, and reads console lines from standard input.
package example;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1211.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.shootingstardemo.mc1211.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.mc1211.i11i1ii111;
import cyou.rimuru.shootingstardemo.mc1211.ii11lil11i;
import cyou.rimuru.shootingstardemo.mc1211.ll1i111l11;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.compat.v1_6_1.StrikeAim;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.joml.Matrix4f;

/** One game in one process: a server with one operator player, and that player's client. */
public final class Example {
    /** Chunks loaded round the spawn, in each direction. */
    private static final int LOADED = 12;
    /**
     * The generated land's top block sits at this height, so first air is one above it; the player
     * and the creatures are placed at GROUND + 1, and land() fills every column from y 0 up to
     * here.
     */
    private static final int GROUND = 64;
    /** The console lines it reads. */
    private static final String USAGE = "tick <n> | cast <skill> [power damage speed] | /<command> | menu [skill] | key <K> | screen | world | quit";

    /**
     * Only IModBusEvent types may be posted here; the constructor posts the registration and setup
     * events on it after HalleyAddon has added its listeners.
     */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    /**
     * The same container is handed to HalleyAddon, which registers its configs on it, and then
     * loads those configs from the game folder.
     */
    public final ModContainer container = new ModContainer(HalleyAddon.MOD_ID);
    /**
     * These four are set once by the constructor and then driven by line(), tick() and stop().
     */
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft mc;
    /**
     * RegisterCommandsEvent listeners fill this dispatcher, and command() runs every slash line
     * against it.
     */
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** The creatures spawned at the start and their health then. */
    private final Map<LivingEntity, Float> creatures = new java.util.LinkedHashMap<>();
    /**
     * Raised by every frame(), including the ones menu() and key() draw, and printed in the header
     * of screen().
     */
    private int frames;

    /** Starts the game with these other mods in the mod list (e.g. shooting_star_demo, star_quartet). */
    public Example(String... otherMods) {
        // The addon and rimulib are always listed, followed by whatever the arguments add, so
        // isLoaded checks made later see all of them.
        List<String> mods = new ArrayList<>(List.of(HalleyAddon.MOD_ID, "rimulib"));
        mods.addAll(List.of(otherMods));
        // The list has to be in place before the isLoaded check below decides whether
        // ShootingStarDemo.init() runs.
        ModList.setLoaded(mods.toArray(String[]::new));
        // The game folder, where config/ holds the config files: run/, or the gameDir property's (the tests' own).
        mc = Minecraft.start(new File(System.getProperty("gameDir", "run")));

        // The loader constructs each mod with its bus and container in mods.toml's order, then loads configs and fires setup.
        if (ModList.get().isLoaded(ShootingStarDemo.MOD_ID)) ShootingStarDemo.init();
        // Constructing the addon adds its listeners to both buses, so it must come before the
        // posts below, or those listeners would miss them.
        new HalleyAddon(modBus, container);
        // Configs are loaded only after the addon's constructor has registered them on the
        // container.
        container.loadConfigs(modBus, mc.gameDirectory.toPath());
        // Payload handlers first, then common setup, then client setup; the addon's installClient
        // listener runs on the last of these.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        // The skill keys are registered once client setup has run.
        SkillKeys.register();
        // What SpellsMixin injects into The Shooting Star's aim: the spot `/ssa strike ... at` asked for.
        i11i1ii111.aimHead = StrikeAim::at;

        // The integrated server: plain land with some trees and a pond.
        server = new MinecraftServer();
        // The generator is set before any chunk loads, so each of the 25 by 25 chunks from -12 to
        // 12 (blocks -192 to 207 on each axis) is filled by land().
        level = server.overworld();
        level.setGenerator(Example::land);
        for (int cx = -LOADED; cx <= LOADED; cx++) {
            for (int cz = -LOADED; cz <= LOADED; cz++) level.loadChunk(cx, cz);
        }
        // Commands are registered before ServerStartedEvent, which is the event HalleyAddon uses
        // to record the running server.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        // The UUID comes from the name's bytes, so it is the same on every run and any per-player
        // state keyed by UUID lines up.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        player = new ServerPlayer(server, level, profile);
        // This is the middle of block 0, 0, standing on the grass at y 65.
        player.setPos(0.5, GROUND + 1, 0.5);
        player.setXRot(2.2f); // looks a little down, at the land round 0 65 40 where the creatures stand
        // The player is made an operator before anything goes through command(), so commands run
        // at permission level 4.
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(player);
        // The client joins first, and then the login events fire; HalleyAddon sends the addon's
        // settings to the player on PlayerLoggedInEvent.
        mc.join(server, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));

        // The kinds cycle cow, zombie, sheep by i % 3, and the third Mob argument alternates
        // between 10 and 20.
        String[] kinds = {"minecraft:cow", "minecraft:zombie", "minecraft:sheep"};
        for (int i = 0; i < 12; i++) {
            // Twelve creatures stand 30 degrees apart round the point 0.5, 40.5, at radii of 12,
            // 20, 28 and 36 in turn. For example, i = 5 gives 150 degrees and r = 20, which places
            // a sheep at about 10.5, 23.2.
            double angle = i * Math.PI / 6, r = 12 + 8 * (i % 4);
            Mob mob = new Mob(level, kinds[i % 3], 10 + 10 * (i % 2));
            mob.setPos(0.5 + Math.sin(angle) * r, GROUND + 1, 40.5 + Math.cos(angle) * r);
            level.addFreshEntity(mob);
            // Each creature's health is recorded at spawn so that world() can tell hurt or killed
            // creatures apart; the LinkedHashMap keeps them in spawn order.
            creatures.put(mob, mob.getHealth());
        }
    }

    /** Grass over dirt over stone on bedrock; a pond north-east; an oak every so often. */
    private static void land(LevelChunk chunk) {
        // One mutable position is reused for every block the chunk sets, here and in tree().
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                // A column belongs to the pond when it lies within 14 blocks horizontally of 60,
                // -50.
                boolean pond = Math.hypot(x - 60, z + 50) < 14;
                for (int y = 0; y <= GROUND; y++) {
                    // Bedrock sits at y 0 and stone fills 1 to 60. Pond columns get sand at 61 and
                    // 62 and water at 63 and 64; all other columns get dirt at 61 to 63 and grass
                    // at 64.
                    BlockState s = y == 0 ? Blocks.BEDROCK.defaultBlockState()
                            : y < GROUND - 3 ? Blocks.STONE.defaultBlockState()
                            : pond ? (y < GROUND - 1 ? Blocks.SAND : Blocks.WATER).defaultBlockState()
                            : (y < GROUND ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState();
                    chunk.setBlockState(at.set(x, y, z), s, false);
                }
                // A tree needs both tests to pass. For example, column 2, 81 qualifies: 7·2 +
                // 13·81 = 1067 = 11·97, and 2 mod 5 = 2.
                if (!pond && Math.floorMod(x * 7 + z * 13, 97) == 0 && Math.floorMod(x, 5) == 2) tree(chunk, at, x, z);
            }
        }
    }

    /**
     * Leaves go in first and the trunk after them, so the log overwrites the middle leaves at y 68
     * and 69, while y 70 keeps a leaf on top.
     */
    private static void tree(LevelChunk chunk, BlockPos.MutableBlockPos at, int x, int z) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int y = GROUND + 4; y <= GROUND + 6; y++) {
                    int cx = x + dx, cz = z + dz;
                    // Leaves fill a diamond (|dx| + |dz| < 4) inside the 5 by 5 square, but only
                    // in blocks of this chunk; the arithmetic shift gives the chunk coordinate for
                    // negative values too (-1 >> 4 = -1). A tree near a chunk edge therefore loses
                    // the leaves that would spill over.
                    if (cx >> 4 == x >> 4 && cz >> 4 == z >> 4 && Math.abs(dx) + Math.abs(dz) < 4) {
                        chunk.setBlockState(at.set(cx, y, cz), Blocks.OAK_LEAVES.defaultBlockState(), false);
                    }
                }
            }
        }
        for (int y = GROUND + 1; y <= GROUND + 5; y++) {
            chunk.setBlockState(at.set(x, y, z), Blocks.OAK_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, net.minecraft.core.Direction.Axis.Y), false);
        }
    }

    /** Runs one console line; false once the game should stop. */
    public boolean line(String line) {
        // An empty or blank line splits to a single empty word, which matches the first case and
        // does nothing.
        String[] w = line.trim().split("\\s+");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "" -> { }
            case "quit" -> { return false; }
            // With no count given, tick advances one tick.
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "cast" -> cast(w);
            case "menu" -> menu(w.length > 1 ? w[1] : null);
            // An empty name makes key() return at once.
            case "key" -> key(w.length > 1 ? w[1] : "");
            case "screen" -> System.out.print(screen());
            case "world" -> System.out.print(world());
            default -> {
                // Anything else is a slash command only if the untrimmed line starts with "/";
                // otherwise the usage is printed.
                if (line.startsWith("/")) command(line.substring(1).trim());
                else System.out.println("? " + USAGE);
            }
        }
        return true;
    }

    /** Runs a command as the player, the way the chat does. */
    public int command(String command) {
        // Permission level 4 for an operator and 0 otherwise, taken from the same op list the
        // constructor added the player to.
        CommandSourceStack source = new CommandSourceStack(player, level, player.position(),
                server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0);
        try {
            // The command's own result is returned. A syntax error is reported to the player as a
            // failure message and gives 0.
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /** Presses the Stellar Remote's key for the skill, with the remote's sliders at their defaults or as given. */
    public void cast(String... w) {
        // w[0] is the word "cast" itself, w[1] is the skill id, and w[2] to w[4] are power, damage
        // and speed. With only three or four words, the extra ones are ignored and the remote's
        // defaults are used.
        if (w.length < 2) return;
        if (ShootingStarDemo.SET == null) {
            System.out.println("There is no Stellar Remote: The Shooting Star isn't in the mod list.");
        } else if (w.length >= 5) {
            ll1i111l11.press(player, w[1], Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
        } else {
            ll1i111l11.press(player, w[1]);
        }
    }

    /** Opens the remote's menu with the skill selected, or closes it. */
    public void menu(String skillId) {
        // With no skill id, or with no remote set, the menu is closed and no frame is drawn.
        SkillSet set = ShootingStarDemo.SET;
        if (skillId == null || set == null) {
            WhiteSpace.leave();
            return;
        }
        // The first skill whose id matches exactly is used; an unknown id prints a message and
        // leaves the screen as it was.
        Skill skill = set.skills.stream().filter(s -> s.id().equals(skillId)).findFirst().orElse(null);
        if (skill == null) System.out.println("The Stellar Remote has no skill called " + skillId);
        else WhiteSpace.open(set, skill);
        // A frame with partial tick 0 is drawn so that screen() shows the menu straight away.
        frame(0);
    }

    /** Presses a key while a screen is open: a letter, a digit, or ENTER, ESCAPE, UP, DOWN. */
    public void key(String name) {
        // Keys are ignored while no screen is open.
        if (mc.screen == null || name.isEmpty()) return;
        // Named keys get fixed codes. Anything else uses the upper-cased first character, so "g"
        // and "go" both press 71 ('G').
        int code = switch (name.toUpperCase(Locale.ROOT)) {
            case "ENTER" -> 257;
            case "ESCAPE" -> 256;
            case "UP" -> 265;
            case "DOWN" -> 264;
            default -> Character.toUpperCase(name.charAt(0));
        };
        ScreenEvent.KeyPressed.Pre event = new ScreenEvent.KeyPressed.Pre(mc.screen, code);
        NeoForge.EVENT_BUS.post(event);
        // The screen sees the key only if no listener cancelled the Pre event and the screen is
        // still open after the listeners ran.
        if (!event.isCanceled() && mc.screen != null) mc.screen.keyPressed(code, 0, 0);
        frame(0);
    }

    /** n game ticks: the server's, the client's and one frame each. */
    public void tick(int n) {
        // Each tick runs in this order: the server tick and its Post event, the client tick,
        // ii11lil11i and CutsceneDirector, the client Post event, and finally one frame at partial
        // tick 0.5. A count of 0 or less does nothing.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            mc.tick();
            ii11lil11i.tick();
            CutsceneDirector.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            frame(0.5f);
        }
    }

    /** One frame: the world stages, then the HUD and any open screen. */
    private void frame(float pt) {
        // pt is the partial tick passed to every listener and draw: 0 from menu() and key(), 0.5
        // from tick().
        frames++;
        mc.beginFrame(pt);
        var delta = mc.getTimer();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(delta));
        Matrix4f pose = new Matrix4f(), projection = new Matrix4f();
        // Only these two world stages are posted, each with fresh identity matrices and the main
        // camera.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SKY,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new com.mojang.blaze3d.vertex.PoseStack(),
                    pose, projection, delta, mc.gameRenderer.getMainCamera()));
        }
        // A new GuiGraphics is made every frame; screen() reads the text it drew through the
        // static drawnText().
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, delta));
        // ii11lil11i draws between the GUI's Pre and Post events, so Post listeners draw over it.
        ii11lil11i.draw(g, pt);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, delta));
        // An open screen renders after the HUD, and then its Render.Post event fires.
        if (mc.screen != null) {
            mc.screen.render(g, 0, 0, pt);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.screen, g, pt));
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(delta));
    }

    /** What the last frame showed, and the sounds and particles since the last call. */
    public String screen() {
        StringBuilder out = new StringBuilder("-- frame " + frames + "\n");
        for (String text : GuiGraphics.drawnText()) out.append("  text: ").append(text).append('\n');
        out.append("  screen effects: ").append(ii11lil11i.screen()).append('\n');
        out.append("  sounds: ").append(mc.getSoundManager().takePlayed()).append('\n');
        // With no client level, 0 particles are reported.
        out.append("  particles: ").append(mc.level == null ? 0 : mc.level.takeParticles()).append('\n');
        return out.toString();
    }

    /** The world's changes: blocks changed by kind, creatures hurt or killed, effects on the player. */
    public String world() {
        StringBuilder out = new StringBuilder("-- world at tick " + level.getGameTime() + "\n");
        // Changed blocks are counted per kind by the level and printed one line per kind.
        level.blockChanges().forEach((kind, n) -> out.append("  blocks: ").append(kind).append(" x").append(n).append('\n'));
        // A dead creature is listed as killed, and one below its spawn health as hurt. The
        // lambda's return skips only unchanged creatures, so one that healed back to full is not
        // listed.
        creatures.forEach((c, health) -> {
            if (!c.isAlive()) out.append("  killed: ");
            else if (c.getHealth() < health) out.append("  hurt: ");
            else return;
            // Health is shown no lower than 0, next to its health at spawn.
            out.append(c.getEncodeId()).append(String.format(Locale.ROOT, " at %.0f %.0f %.0f, health %.1f/%.1f%n",
                    c.getX(), c.getY(), c.getZ(), Math.max(0, c.getHealth()), health));
        });
        out.append(String.format(Locale.ROOT, "  player: health %.1f at %.0f %.0f %.0f%n",
                player.getHealth(), player.getX(), player.getY(), player.getZ()));
        for (MobEffectInstance e : player.getActiveEffects()) out.append("  effect: ").append(e).append('\n');
        return out.toString();
    }

    /** The ground height (first air) at x, z. */
    public int ground(int x, int z) {
        // This reads the WORLD_SURFACE heightmap; on untouched land outside the pond and trees it
        // gives 65.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
    }

    /** The player leaves and the server stops, with the events the game fires for both. */
    public void stop() {
        // The client logs out first, then the server's logged-out event lets HalleyAddon forget
        // the player's state. The stopping and stopped events come only after the player has left.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        mc.leave();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** Options: the other mods present (e.g. shooting_star_demo star_quartet ton618_addition). */
    public static void main(String[] args) throws Exception {
        // Both properties are set before the game is built, so the simple logger already has them
        // when the addon's logger is created.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        Example game = new Example(args);
        System.out.println("Ready. " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Lines are read until end of input or until line() returns false; stop() runs in both
        // cases.
        for (String line; (line = in.readLine()) != null; ) {
            if (!game.line(line)) break;
        }
        game.stop();
        System.out.println("Stopped.");
    }
}
