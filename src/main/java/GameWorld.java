/*
 * Runs the drone shooting game: it owns the two actor pools, spawns and destroys actors, paces
 * drone waves and levels, tracks shots and score, and draws the playfield and HUD. loadAssets must
 * run first, because Actor.initTables reads sprites through pak; start then fills the pools with
 * fresh actors, and after that tick advances one frame of logic and render draws it. Shared static
 * state ties the parts together: nextLevel sets the difficulty values that spawnEntity and
 * Actor.update read, explode raises scoreTarget, and tick eases the displayed score towards it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameWorld {
    /**
     * actors holds the player, cannon, shots and effects; enemies holds the drones, so at most 8
     * drones are alive at once.
     */
    public static Actor[] actors = new Actor[40];
    public static Actor[] enemies = new Actor[8];
    /**
     * The cannon actor, which also sits in the actors pool.
     */
    public static Actor overlay;

    /**
     * While waveActive, waveTimer counts ticks to the next drone and dronesLeft counts the drones
     * still to spawn.
     */
    private static boolean waveActive;
    private static int dronesLeft, waveTimer;

    private static Sprite scoreDigits, shotsIcon, background;

    /**
     * scoreTarget is the earned score, score follows it step by step for a counting effect, and
     * scoreShown is score converted by Util.packDigits for the HUD.
     */
    public static int scoreTarget, score, scoreShown;
    private static int shotsShown;

    public static int level;

    /**
     * Difficulty values set by nextLevel from level.
     */
    public static int dronesPerWave, shipInertia, enemySpeed;
    private static int waveDelay;
    private static int shotsLeft;
    private static int amplitudeScale;

    public static Actor player;
    public static boolean gameOver;

    /**
     * Background wipe: scrollTarget is the level whose background should show, scrollPos the one
     * shown, and scrollAnim the 0 to 256 progress of the wipe.
     */
    private static int scrollPos;
    private static int scrollTarget;
    private static int scrollAnim;

    public static ResourceManager pak;

    private static long timerMs;

    private static Sprite tiles;

    public static String message;

    public static long messageTime;

    /**
     * Drops every actor object; the update and draw loops skip null slots until start creates new
     * ones.
     */
    public static final void clearActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = null;
        }
    }

    public static final void loadAssets() {
        DataInputStream dis = ResourceManager.openResource("game.pak");
        pak = new ResourceManager(dis, false);
        ResourceManager.closeResource(dis);
        GameScreen.preparePlayers(pak);

        // pak is assigned above before this call, because initTables loads the actor sprites from
        // it.
        Actor.initTables();

        scoreDigits = (Sprite) pak.getResource("G0");
        shotsIcon = (Sprite) pak.getResource("G1");

        background = (Sprite) pak.getResource("B0");
        tiles = (Sprite) pak.getResource("B1");
    }

    public static final void start(boolean attract) {
        gameOver = false;

        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Actor();
        }

        // Attract mode only queues four drones at base speed and places no ship or cannon.
        if (attract) {
            GameWorld.waveActive = true;
            GameWorld.dronesLeft = 4;
            GameWorld.enemySpeed = 32;
        } else {
            // The ship and cannon take the last two slots; findFree scans from the front and
            // passes over them because their type is not NONE.
            actors[actors.length - 1].type = Actor.PLAYER_SHIP;
            actors[actors.length - 1].posX = 2048;
            actors[actors.length - 1].posY = 2048;
            player = actors[actors.length - 1];

            actors[actors.length - 2].type = Actor.PLAYER_CANNON;
            actors[actors.length - 2].posX = 2048;
            actors[actors.length - 2].posY = Actor.worldHeight;
            overlay = actors[actors.length - 2];

            // Starting from level 0 with 10 shots, nextLevel adds 10 more, so a game begins with
            // 20.
            GameWorld.level = 0;
            GameWorld.shotsLeft = 10;
            GameWorld.nextLevel();

            // With scrollPos equal to scrollTarget and scrollAnim at 0, no background wipe runs on
            // the first level.
            GameWorld.scrollAnim = 0;
            GameWorld.scrollPos = GameWorld.level;
            GameWorld.scrollTarget = GameWorld.level;

            // One update places the camera on the ship before the first frame is drawn.
            player.update();
            Actor.updateCamera();

            GameWorld.scoreTarget = 0;
            GameWorld.score = 0;
            GameWorld.scoreShown = 0;
            GameScreen.wasShownBefore = false;
        }
    }

    // sets up the difficulty of the current level and adds extra shots
    public static final void nextLevel() {
        GameWorld.messageTime = GameScreen.frameStart;
        GameWorld.message = Localizer.get("Game_Level") + " " + (GameWorld.level + 1);

        // Level 0 gives 2 drones per wave, speed 32, inertia 128 and 10 extra shots; level 3 gives
        // 3 drones, speed 44, inertia 152 and 25 shots. Drones cap at 6 from level 8, extra shots
        // at 28 from level 4, and inertia at 224 from level 12.
        GameWorld.dronesPerWave = 2 + (GameWorld.level >> 1);
        if (GameWorld.dronesPerWave > 6) {
            GameWorld.dronesPerWave = 6;
        }

        enemySpeed = 32 + (GameWorld.level << 2);

        GameWorld.shipInertia = 128 + (GameWorld.level << 3);
        if (GameWorld.shipInertia > 224) {
            GameWorld.shipInertia = 224;
        }

        // Four waves per level: tick decrements this each time the field is empty, starting a wave
        // at 3, 2, 1 and 0 and moving on to the next level at -1.
        GameWorld.waveDelay = 4;

        int extraShots = 10 + (5 * GameWorld.level);
        if (extraShots > 28) {
            extraShots = 28;
        }
        // Shots carry over between levels but never exceed 32.
        shotsLeft += extraShots;
        if (shotsLeft > 32) {
            shotsLeft = 32;
        }

        // Scales the first sine amplitude of new drones: 0 at level 0, so first-level drones swing
        // only on the second sine, and it reaches the full 256 at level 16.
        amplitudeScale = GameWorld.level << 4;
        if (amplitudeScale > 256) {
            amplitudeScale = 256;
        }

        // Changing scrollTarget starts the background wipe in tick, which holds back drone
        // spawning until the wipe finishes.
        scrollTarget = level;
        timerMs = 11;
    }

    // updates all actors and keeps spawning the current wave
    public static final void updateAll() {
        // Unlike tick, this reads no input and checks neither for game over nor for level changes.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                actors[i].update();
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].update();
            }
        }

        // The same wave spawning as in tick, without waiting for the background wipe.
        if (GameWorld.waveActive) {
            waveTimer--;
            if (waveTimer < 0) {
                GameWorld.dronesLeft--;
                if (GameWorld.dronesLeft < 0) {
                    GameWorld.waveActive = false;
                } else {
                    // Drones appear at a height of 1536 to 1791 and 512 units beyond the left or
                    // right edge of the 4096-wide world, so they fly in from off screen.
                    int sy = 256 * 6 + (Main.random.nextInt() & 255);
                    int mirror = Main.random.nextInt() & 1;
                    GameWorld.waveTimer = 30 + (Main.random.nextInt() & 15);
                    if (mirror != 0) {
                        spawn(Actor.ENEMY_DRONE, null, -(64 * 8), sy);
                    } else {
                        spawn(Actor.ENEMY_DRONE, null, (64 * 72), sy);
                    }
                }
            }
        }
        Actor.updateCamera();
    }

    // game logic step; while 'active' is false only the camera, score and scroll advance
    public static final void tick(boolean active) {
        int n = 0, shots = 0;

        if (active) {
            if (timerMs > 0) {
                timerMs--;
            }

            overlay.update();

            for (int i = 0; i < actors.length; i++) {
                // Counts the shots still flying; the game ends only once none are left and the
                // stock is empty.
                if (actors[i].type == Actor.PLAYER_SHOT) {
                    shots++;
                }

                if (actors[i] != null) {
                    if (!gameOver && actors[i].type == Actor.PLAYER_SHIP) {
                        // keys 0 to 3 steer the ship, 4 fires and 6 pauses
                        if (Util.isKeyDown(1)) {
                            // Each held key adds 64 per tick; at inertia 128 the damping in
                            // Actor.update settles this at 128 units of movement per tick.
                            actors[i].velX += 64;
                        }
                        if (Util.isKeyDown(0)) {
                            actors[i].velX -= 64;
                        }
                        if (Util.isKeyDown(3)) {
                            actors[i].velY += 64;
                        }
                        if (Util.isKeyDown(2)) {
                            actors[i].velY -= 64;
                        }
                        // This only starts the fire animation; the hit is resolved by fire when
                        // the animation ends.
                        if (Util.isKeyPressed(4)) {
                            Actor.firing = true;
                        }
                        if (Util.isKeyPressed(6)) {
                            GameScreen.setPaused(true);
                        }
                    }
                    actors[i].update();
                }
            }

            // Declared once; wasShownBefore marks that the game over message is to be shown before
            // leaving.
            if (shots == 0 && GameWorld.shotsLeft == 0 && !gameOver) {
                gameOver = true;
                GameScreen.wasShownBefore = true;
                GameWorld.message = Localizer.get("Game_GameOver");
                GameWorld.messageTime = GameScreen.frameStart;
            }
            if (GameWorld.message != null) {
                // A message is cleared once frameStart has advanced more than 3000 past
                // messageTime.
                if ((GameScreen.frameStart - messageTime) > 3000) {
                    message = null;
                }
            }

            // While a message such as the level banner shows, drones are frozen and not counted,
            // unless the game is over.
            if (message == null || GameScreen.wasShownBefore) {
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i] != null) {
                        if (enemies[i].type == Actor.ENEMY_DRONE) {
                            n++;
                        }

                        enemies[i].update();
                    }
                }
            }

            // With no drones counted and no wave spawning, the next wave starts or, after four
            // waves, the level advances.
            if (n == 0 && !waveActive && !gameOver) {
                GameWorld.waveDelay--;
                if (GameWorld.waveDelay < 0) {
                    GameWorld.level++;
                    nextLevel();
                } else {
                    GameWorld.waveActive = true;
                    GameWorld.waveTimer = 35;
                    GameWorld.dronesLeft = GameWorld.dronesPerWave;
                }
            }

            // Drone spawning waits until the background wipe has finished.
            if ((GameWorld.scrollPos == GameWorld.scrollTarget) && GameWorld.scrollAnim == 0) {
                if (GameWorld.waveActive) {
                    GameWorld.waveTimer--;
                    // With dronesLeft 2, timer expiries spawn drones at 1 and 0 and end the wave
                    // at -1, giving two drones; the first comes 36 ticks after a wave starts with
                    // waveTimer 35, and later ones 31 to 46 ticks apart.
                    if (GameWorld.waveTimer < 0) {
                        GameWorld.dronesLeft--;
                        if (GameWorld.dronesLeft < 0) {
                            GameWorld.waveActive = false;
                        } else {
                            int sy = 256 * 6 + (Main.random.nextInt() & 255);
                            int mirror = Main.random.nextInt() & 1;
                            GameWorld.waveTimer = 30 + (Main.random.nextInt() & 15);
                            if (mirror != 0) {
                                spawn(Actor.ENEMY_DRONE, null, -(64 * 8), sy);
                            } else {
                                spawn(Actor.ENEMY_DRONE, null, (64 * 72), sy);
                            }
                        }
                    }
                }
            }
        }

        Actor.updateCamera();

        // The shown score climbs towards scoreTarget by 100, then 10, then 1 per tick: a gain of
        // 273 takes 2 steps of 100, 7 of 10 and 3 of 1.
        if (GameWorld.score != GameWorld.scoreTarget) {
            if ((GameWorld.scoreTarget - GameWorld.score) > 100) {
                GameWorld.score += 100;
            } else {
                if ((GameWorld.scoreTarget - GameWorld.score) > 10) {
                    GameWorld.score += 10;
                } else {
                    GameWorld.score++;
                }
            }
        }
        GameWorld.scoreShown = (int) Util.packDigits(GameWorld.score);
        GameWorld.shotsShown = (int) Util.packDigits(GameWorld.shotsLeft);

        // The wipe raises scrollAnim by 16 per tick up to 256, switches scrollPos to the new level
        // there, then lowers it back to 0 in steps of 16.
        if (GameWorld.scrollPos != GameWorld.scrollTarget || GameWorld.scrollAnim != 0) {
            if (GameWorld.scrollPos != GameWorld.scrollTarget) {
                GameWorld.scrollAnim += 16;
                if (GameWorld.scrollAnim > 256) {
                    GameWorld.scrollAnim = 256;
                    GameWorld.scrollPos = GameWorld.scrollTarget;
                }
            } else {
                GameWorld.scrollAnim -= 16;
                if (GameWorld.scrollAnim < 0) {
                    GameWorld.scrollAnim = 0;
                }
            }
        }

        // After game over, once GameScreen is not scrolling: without wasShownBefore it returns to
        // the menu at once; otherwise it waits for the message to clear, sets GameScreen's scroll
        // target to maxScroll, and goes to the menu when that target has already been set.
        if (GameWorld.gameOver && !GameScreen.isScrolling()) {
            if (!GameScreen.wasShownBefore) {
                GameScreen.setState(GameScreen.STATE_MENU);
            } else {
                if (GameWorld.message == null) {
                    if (GameScreen.scrollTarget != GameScreen.maxScroll) {
                        GameScreen.scrollTarget = GameScreen.maxScroll;
                    } else {
                        GameScreen.setState(GameScreen.STATE_MENU);
                    }
                }
            }
        }
    }

    // returns the first free pool slot or null when the pool is exhausted
    public static final Actor findFree(Actor[] actors) {
        // Null slots are skipped, so after clearActors this returns null.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                if (actors[i].type == Actor.NONE) {
                    return actors[i];
                }
            }
        }
        return null;
    }

    public static final void spawn(int type, Actor s, int x, int y) {
        // Plain spawns carry itemType 0.
        spawnEntity(type, s, x, y, 0);
    }

    // spawns an actor of the given type; some types create several actors
    public static final void spawnEntity(int type, Actor source, int x, int y, int itemType) {
        Actor a;

        int i;
        int vx = 0, vy = 0;

        // A source actor replaces the given position and lends its velocity, so effects start
        // where the source was and move as it did.
        if (source != null) {
            vx = source.velX;
            vy = source.velY;
            x = source.posX;
            y = source.posY;
        }

        switch (type) {

        case Actor.ENEMY_DRONE: {
            a = findFree(enemies);
            if (a != null) {
                a.baseY = y;
                // Amplitudes and phase steps are 384 to 639; only the first amplitude is scaled by
                // the level's amplitudeScale.
                a.amp1 = (384 + (Main.random.nextInt() & 255)) * amplitudeScale >> 8;
                a.phaseStep1 = 384 + (Main.random.nextInt() & 255);
                a.amp2 = 384 + (Main.random.nextInt() & 255);
                a.phaseStep2 = 384 + (Main.random.nextInt() & 255);
                a.posX = x;
                a.posY = y;
                // Drones head towards the centre at enemySpeed plus 0 to 15, and turnVelX starts
                // equal to it, so no steering happens until a margin is crossed.
                if (x < 2048) {
                    a.velX = enemySpeed + (Main.random.nextInt() & 15);
                } else {
                    a.velX = -(enemySpeed + (Main.random.nextInt() & 15));
                }
                a.turnVelX = a.velX;
                a.velY = 52;
                a.timer = 40;

                a.type = type;
                // The final timer is 150; it counts down each tick and is added to the kill score,
                // so quicker kills earn more.
                a.timer = 150;
            }
        }
            break;

        case Actor.ENEMY_DEBRIS:
            // Four pieces are spawned while slots last, each adding a sideways push of -64 to 63
            // and an upward push of 64 to 191 to the source velocity.
            for (i = 0; i < 4; i++) {
                a = findFree(actors);
                if (a != null) {
                    int rx = (Main.random.nextInt() & 127) - 64;
                    int ry = -64 - (Main.random.nextInt() & 127);
                    a.reset();
                    a.posX = x;
                    a.posY = y;
                    a.velX = vx + rx;
                    a.velY = vy + ry;
                    a.timer = 40 + (Main.random.nextInt() & 15);
                    a.type = type;
                }
            }
            break;

        case Actor.PLAYER_DEBRIS_2: {

            a = findFree(actors);
            if (a != null) {
                a.posX = x;
                a.posY = y;
                a.velX = vx;
                // Starts with an upward kick of 128 on top of the source velocity.
                a.velY = vy - (1 << 7);
                a.timer = 30;
                a.type = type;
                a.frame = 0;
            }
        }
            break;

        case Actor.PLAYER_PARTICLE: {
            a = findFree(actors);
            if (a != null) {
                a.posX = x;
                a.posY = y;
                a.velX = vx + ((Main.random.nextInt() & 31) - 16);
                a.velY = vy;
                a.timer = 14;
                a.phase1 = Main.random.nextInt();
                a.phase2 = Main.random.nextInt();

                a.type = type;
                a.frame = 0;
                // Caps the size of the particle's squares: itemType 22 gives 4, so squares grow to
                // 5 pixels.
                a.amp1 = (itemType << 2) / 22;
            }
        }
            break;
        default:
            // Any other type becomes a plain actor at the position, with the source velocity and a
            // zeroed timer and frame.
            a = findFree(actors);
            if (a != null) {
                a.posX = x;
                a.posY = y;
                a.velX = vx;
                a.velY = vy;
                a.timer = 0;
                a.type = type;
                a.frame = 0;
            }
        }
    }

    // spawns explosion effects for a destroyed actor and updates the score
    public static final void explode(Actor other) {
        // Only drones react: they burst into debris and add 123 plus their remaining timer to
        // scoreTarget, between 123 and 273 points.
        switch (other.type) {
        case Actor.ENEMY_DRONE:
            spawn(Actor.ENEMY_DEBRIS, other, 0, 0);
            spawn(Actor.PLAYER_DEBRIS_2, other, 0, 0);
            GameWorld.scoreTarget += 123 + other.timer;
            break;
        }
    }

    // uses up one shot and destroys every enemy overlapping the given actor
    public static final void fire(Actor shot) {
        // With no shots left firing does nothing; otherwise every drone overlapping the passed
        // actor (the ship when called from Actor.update) is destroyed, so one shot can hit several
        // drones.
        if (GameWorld.shotsLeft > 0) {
            GameScreen.startPlayer(1);
            GameWorld.shotsLeft--;
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].type == Actor.ENEMY_DRONE) {
                    if (Util.rectsOverlap(enemies[i], shot)) {
                        explode(enemies[i]);
                        enemies[i].reset();
                    }
                }
            }
        }
    }

    public static final void render(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        // The background frame cycles with the shown level; frames are numbered from 1.
        int backgroundFrame = GameWorld.scrollPos % background.frameCount + 1;
        if (GameScreen.state == GameScreen.STATE_PLAY) {
            // The background is clipped to start scrollAnim/256 of the way down the screen, so it
            // is hidden as the wipe rises and uncovered from the bottom up as it falls.
            int yp = (GameScreen.screenHeight * GameWorld.scrollAnim) >> 8;
            g.setClip(0, yp, GameScreen.screenWidth, GameScreen.screenHeight - yp);
            // Centred on the 256 pixel wide world, bottom aligned at 256 pixels, then moved by the
            // camera.
            background.draw(g, ((256 - background.getFrameWidth(backgroundFrame)) >> 1) - Actor.offsetX,
                    256 - background.getFrameHeight(backgroundFrame) - Actor.offsetY, backgroundFrame, false);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }

        // Drones are drawn first, so the ship, shots and effects appear over them.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].draw(g);
            }
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                actors[i].draw(g);
            }
        }

        // Side pieces at the right and left world edges follow the camera horizontally but only
        // half of it vertically.
        int xx = 256 - tiles.getFrameWidth(2) - Actor.offsetX;
        int yy = -Actor.offsetX;

        tiles.draw(g, xx, -(Actor.offsetY >> 1), 1, false);
        tiles.draw(g, yy, -(Actor.offsetY >> 1), 2, false);

        if (GameScreen.state == GameScreen.STATE_PLAY) {

            if (message != null) {
                Font f = Util.getFont(3);
                g.setFont(f);
                int ww = f.stringWidth(message);
                int wx = ((GameScreen.screenWidth - ww) >> 1);
                int wy = (GameScreen.screenHeight >> 2);
                g.setColor(0xffffff);
                // Eight white copies around the text form an outline before the coloured text goes
                // on top.
                g.drawString(message, wx - 1, wy - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx, wy - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx + 1, wy - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx - 1, wy, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx, wy, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx + 1, wy, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx - 1, wy + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx, wy + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(message, wx + 1, wy + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xf560e4);
                g.drawString(message, wx, wy, Graphics.TOP | Graphics.LEFT);
            }

            // Five score digits, right aligned 2 pixels from the top right corner.
            Util.drawNumber(g, GameScreen.screenWidth - (2 + scoreDigits.getFrameWidth(1) * 5), 2, 0, 5,
                    scoreDigits, false, GameWorld.scoreShown);

            shotsIcon.draw(g, 2, 2, 1, false);

            int spacing = 2;
            xx = 2 + spacing + shotsIcon.getFrameWidth(1);
            // the shots counter blinks once few shots are left
            if (GameWorld.shotsLeft > 10 || ((GameScreen.frameStart & 0x100) != 0)) {
                // At 10 shots or fewer the counter shows only while bit 0x100 of frameStart is
                // set, so it alternates every 256 units.
                Util.drawNumber(g, xx, 2, 0, 2, scoreDigits, false, GameWorld.shotsShown);
            }
        }
    }
}
