/*
 * Holds the state, per-tick motion and drawing of one pooled game object, plus the shared tables
 * and camera that every object uses. Positions are fixed point with 12 fraction bits, so the world
 * spans 0 to 4096 units across, and scale 256 turns 16 units into one screen pixel. initTables
 * must run once the sprite pak is loaded, because it reads sprites through GameWorld.pak and fills
 * the per-type size tables that update, getBounds and draw index by type. Each tick, update moves
 * an object and may free it through reset, and the player ship also moves the shared camera.
 * updateCamera then turns that camera into the pixel offsets that draw subtracts.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A single game object (player, enemy, shot, debris, particle, ...).
 * All actors live permanently in GameWorld's pools; a type of NONE marks a
 * free slot.
 */
public final class Actor {
    // sprite id per actor type in the resource pak (-1 = no sprite)
    public static final int[] animIds = { -1, 0, 1, 1, 2, 3, 1, 1, 1, 1, -1, -1, -1 };

    // types whose frame counter advances every tick and wraps at the end of the animation
    public static final boolean[] looping = {
        false, false, false, true, true, true, true, true, true, false, false, false, false
    };

    // each looping type shows one animation frame per 2^frameShift[type] ticks
    public static int[] frameShift = { 0, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0 };

    /**
     * Per-type sprite and size tables filled by initTables; sizes are in world units, 16 per pixel
     * at scale 256, and stay 0 for types without a sprite.
     */
    public static Sprite[] anims = new Sprite[animIds.length];
    public static int[] heights = new int[animIds.length];
    public static int[] widths = new int[animIds.length];
    public static int scale;
    /**
     * worldHeight is 1024 * 1024 / 256 = 4096, so the world is square; the ship and falling debris
     * use it as the lower bound.
     */
    public static int worldHeight;

    // camera over the world in 12 fixed point bits
    public static int cameraX;
    public static int cameraY;
    // camera offset in screen pixels; positions are drawn at screen position - offset
    public static int offsetX;
    public static int offsetY;

    /**
     * Screen size in world units: a 176 pixel wide screen gives (176 << 12) / 256 = 2816, the part
     * of the 4096-unit world visible at once.
     */
    public static int screenRatioX;
    public static int screenRatioY;

    // type of the actor; 0 = free slot
    public int type;

    /**
     * Drone movement parameters: two sine waves around baseY, each with an amplitude and a
     * per-tick phase step whose upper bits index the sine table; particles reuse phase1, phase2
     * and amp1 for their sparkle.
     */
    public int baseY, amp1, phaseStep1, phase1, amp2, phaseStep2, phase2;
    /**
     * friction is the per-tick change a drone applies to velX while steering towards turnVelX, and
     * edgeMargin is how close to either world edge a drone comes before it turns.
     */
    public int friction = 4;
    public int edgeMargin = 512;

    // position and velocity in world coordinates
    public int posX = 0;
    public int posY = 0;
    public int velX;
    public int velY;
    /**
     * Drone cruise velocity that velX eases towards; its sign flips at the margins.
     */
    public int turnVelX;
    /**
     * Countdown whose meaning depends on type: the lifetime of shots, debris and particles, and
     * the score bonus of drones.
     */
    public int timer;
    /**
     * Animation counter; for looping types it counts ticks, and draw shifts it right by frameShift
     * to get the shown frame.
     */
    public int frame;

    // true while the player's fire animation runs
    public static boolean firing;

    // sparkle colors for player particles
    private static final int[] palette = {
        0x989898, 0x909090, 0x888888, 0x787878,
        0x707070, 0x686868, 0x606060, 0x585858
    };

    // loads the actor sprites and derives the world and screen sizes
    public static final void initTables() {
        // scale must be set first, because the ratios and sizes below all divide by it.
        scale = 256;
        worldHeight = (1024 * 1024) / scale;
        screenRatioX = (GameScreen.screenWidth << 12) / scale;
        screenRatioY = (GameScreen.screenHeight << 12) / scale;

        for (int i = 0; i < animIds.length; i++) {
            if (animIds[i] != -1) {
                anims[i] = (Sprite) GameWorld.pak.getResource("I" + animIds[i]);
                // A 20 pixel wide frame becomes (20 << 12) / 256 = 320 world units.
                widths[i] = (anims[i].getFrameWidth(1) << 12) / scale;
                heights[i] = (anims[i].getFrameHeight(1) << 12) / scale;
            } else {
                anims[i] = null;
                widths[i] = 0;
                heights[i] = 0;
            }
        }
    }

    /**
     * Marks the slot free for GameWorld.findFree; other fields keep their old values, so spawning
     * code sets the fields it needs afresh.
     */
    public final void reset() {
        type = NONE;
        frame = 0;
    }

    // advances the animation, movement and lifetime of this actor
    public final void update() {
        if (type == NONE) {
            return;
        }

        // With frameShift 1 each frame shows for two ticks, and the counter wraps to 0 once frame
        // >> shift reaches the sprite's frame count.
        if (looping[type]) {
            frame++;
            if ((frame >> frameShift[type]) >= anims[type].frameCount) {
                frame = 0;
            }
        }

        // Previous position, used by drones to detect a margin crossing and to derive velY.
        int lastX = posX;
        int lastY = posY;

        switch (type) {
        case PLAYER_SHIP: {
            // Velocity is applied before damping: at inertia 128, a single 64 push moves the ship
            // 64, 32 and 16 units on successive ticks, then the leftover 8 falls under the 16
            // threshold and stops it.
            posX += velX;
            posY += velY;

            velX = (velX * GameWorld.shipInertia) >> 8;
            velY = (velY * GameWorld.shipInertia) >> 8;

            if (Math.abs(velX) < 16) {
                velX = 0;
            }
            if (Math.abs(velY) < 16) {
                velY = 0;
            }

            // Clamping also zeroes the velocity, so the ship does not keep pushing against the
            // edge.
            if (posX < 0) {
                posX = 0;
                velX = 0;
            } else if (posX > (1 << 12)) {
                posX = 1 << 12;
                velX = 0;
            }

            if (posY < 0) {
                posY = 0;
                velY = 0;
            } else if (posY > worldHeight) {
                posY = worldHeight;
                velY = 0;
            }

            // The camera follows the ship proportionally, showing the first screen with the ship
            // at 0 and the last at the far edge; with maxCamX 1280, a ship at 2048 gives cameraX
            // 640, which is offsetX 40 pixels after updateCamera.
            int maxCamX = (1 << 12) - screenRatioX;
            int maxCamY = (1 << 12) - screenRatioY;
            cameraX = maxCamX * posX >> 12;
            cameraY = (posY * maxCamY) / worldHeight;

            // The fire animation plays once at one frame per tick, and only when it wraps does
            // GameWorld.fire test the ship's bounds against the drones, so hits land at the end of
            // the animation.
            if (firing) {
                frame++;
                if (frame >= anims[type].frameCount) {
                    frame = 0;
                    firing = false;
                    GameWorld.fire(this);
                }
            }
            break;
        }
        case PLAYER_SHOT:
            // A shot lives until its timer drops below 0; it is then exploded and freed before it
            // moves again.
            timer--;
            if (timer < 0) {
                GameWorld.explode(this);
                reset();
                break;
            }
            posX += velX;
            posY += velY;

            {
                int halfSin = Util.sinTable.length >> 1;
                int index = halfSin * timer / 22;
                if (index >= halfSin) {
                    return;
                }
            }
            break;
        case ENEMY_DRONE: {
            if (timer > 0) {
                timer--;
            }
            posX += velX;
            phase1 += phaseStep1;
            phase2 += phaseStep2;
            // Each phase is read as (phase >> 8) & 127, so a step of 384 to 639 advances the sine
            // index by 1.5 to 2.5 entries per tick; velY is then taken from the actual vertical
            // move.
            posY = baseY + ((Util.sinTable[(phase1 >> 8) & 127] * amp1) >> 8)
                    + ((Util.sinTable[(phase2 >> 8) & 127] * amp2) >> 8);
            velY = posY - lastY;

            // reverse the cruise direction at the screen margins
            if (posX < edgeMargin && lastX >= edgeMargin) {
                turnVelX = -turnVelX;
            }
            // Both tests fire only on the tick a drone moves from the inner area into a margin, so
            // a drone spawned at -512 or 4608, outside the world, is not flipped as it enters.
            if (posX > ((1 << 12) - edgeMargin) && lastX <= ((1 << 12) - edgeMargin)) {
                turnVelX = -turnVelX;
            }

            // accelerate towards the horizontal cruise velocity
            if (velX > turnVelX) {
                // velX changes by friction per tick without overshooting turnVelX; at friction 4,
                // reversing from +40 to -40 takes 20 ticks.
                velX -= friction;
                if (velX < turnVelX) {
                    velX = turnVelX;
                }
            } else if (velX < turnVelX) {
                velX += friction;
                if (velX > turnVelX) {
                    velX = turnVelX;
                }
            }
            break;
        }
        case PLAYER_CANNON: break;
        case ENEMY_DEBRIS: {
            posX += velX;
            posY += velY;

            // Debris keeps 240/256 of its speed each tick and gains 8 units of downward velocity;
            // it is freed after its 40 to 55 tick timer runs out, and explode does nothing for
            // this type.
            velX = (velX * 240) >> 8;
            velY = (velY * 240) >> 8;

            velY += 8;

            timer--;
            if (timer < 0) {
                GameWorld.explode(this);
                reset();
            }
            break;
        }
        case PLAYER_EXPLOSION: {
            // This type loops and update has already advanced its frame above, so frame is 0 here
            // only after the counter wraps, which frees the explosion after one full animation.
            if (frame == 0) {
                GameWorld.explode(this);
                reset();
            }
            break;
        }
        case PLAYER_DEBRIS_2: {
            posX += velX;
            posY += velY;

            // Damped by 248/256 per tick with gravity 16; it is freed once its centre is half its
            // height below the world bottom, that is, fully out of the world.
            velX = (velX * 248) >> 8;
            velY = (velY * 248) >> 8;

            velY += 16;

            if (posY > worldHeight + (heights[type] >> 1)) {
                GameWorld.explode(this);
                reset();
            }
            break;
        }
        case ENEMY_EXPLOSION: {

            break;
        }
        case ENEMY_EXPLOSION_2: {
            // Freed on its first update, so it exists for at most one drawn frame.
            reset();
            break;
        }
        case PLAYER_PARTICLE: {
            posX += velX;
            posY += velY;

            timer--;
            if (timer < 0) {
                reset();
            }
            break;
        }
        }
    }

    // fills box with the actor's bounds in world coordinates
    public final void getBounds(int[] box) {
        // The box is left, top, right, bottom around the centre; an actor 320 wide at posX 2048
        // spans 1888 to 2208.
        box[0] = posX - (widths[type] >> 1);
        box[1] = posY - (heights[type] >> 1);
        box[2] = box[0] + widths[type];
        box[3] = box[1] + heights[type];
    }

    // draws the actor relative to the camera offset
    public final void draw(Graphics g) {
        if (type == NONE) {
            return;
        }

        int typeYOfs;
        int phaseX = phase1;
        int phaseY = phase2;
        int frameIndex = frame;

        if (looping[type]) {
            frameIndex = frame >> frameShift[type];
        }

        typeYOfs = 0;
        if (type == PLAYER_SHOT) {
            // The index scales timer against 22 and is clamped to halfSin - 1 for timers of 22 and
            // above.
            int halfSin = Util.sinTable.length >> 1;
            int index = halfSin * timer / 22;
            if (index >= halfSin) {
                index = halfSin - 1;
            }
            // lifts the shot along a sine arc over its lifetime
            typeYOfs = Util.sinTable[index] * 4;
        }
        if (type == PLAYER_CANNON) {
            // The cannon ignores its world position: it sits bottom centre on screen and shifts by
            // a quarter of offsetX horizontally and half of offsetY vertically; frame 2 is layered
            // over frame 1 only while the player is not firing.
            int w = anims[type].getFrameWidth(1) - (offsetX >> 1);
            int h = anims[type].getFrameHeight(1) - (offsetY >> 1);
            anims[type].draw(g, (GameScreen.screenWidth - w) >> 1, GameScreen.screenHeight - h, 1, false);
            if (!firing) {
                anims[type].draw(g, (GameScreen.screenWidth - w) >> 1, GameScreen.screenHeight - h, 2, false);
            }
            return;
        }

        int w, h;

        if (type == PLAYER_PARTICLE) {
            w = 16;
            h = 16;
        } else {
            w = widths[type] >> 1;
            h = heights[type] >> 1;
        }

        // A negative frame hides the actor.
        if (frame < 0) {
            return;
        }
        if (type != PLAYER_PARTICLE) {
            // (pos - half size) * 256 >> 12 gives the pixel of the top left corner, and the camera
            // offset is removed after that; sprite frames are numbered from 1.
            int asx = (((posX - w) * scale) >> 12) - offsetX;
            int asy = (((posY - typeYOfs - h) * scale) >> 12) - offsetY;
            anims[type].draw(g, asx, asy, frameIndex + 1, false);
        } else {
            // Particles paint four squares, each jittered by a quarter of a sine entry picked by
            // timer plus a phase that advances by phase1 and phase2 per square.
            int wx = (posX - w) + (Util.sinTable[(timer + phaseX) & 127] >> 2);
            int wy = (posY - typeYOfs - h) + (Util.sinTable[(timer + phaseY) & 127] >> 2);

            int asx = (wx * scale) >> 12;
            asx -= offsetX;
            int asy = (wy * scale) >> 12;
            asy -= offsetY;

            for (int i = 0; i < 4; i++) {
                g.setColor(palette[(i * phase1) & 7]);
                // draw itself grows frame for an odd phase1, capped at amp1 + 1, and frame is the
                // side of each square in pixels, so particles spawned with itemType 0 stay at most
                // 1 pixel.
                if ((phase1 & 1) != 0) {
                    frame++;
                }
                if (frame > amp1 + 1) {
                    frame = amp1 + 1;
                }

                g.fillRect(asx, asy, frame, frame);
                phaseX += phase1;
                phaseY += phase2;
                wx = (posX - w) + (Util.sinTable[(timer + phaseX) & 127] >> 2);
                wy = (posY - typeYOfs - h) + (Util.sinTable[(timer + phaseY) & 127] >> 2);
                asx = (wx * scale) >> 12;
                asx -= offsetX;
                asy = (wy * scale) >> 12;
                asy -= offsetY;
            }
        }
    }

    // converts the camera position (12 fixed point bits) to screen pixels
    public static final void updateCamera() {
        offsetX = (cameraX * scale) >> 12;
        offsetY = (cameraY * scale) >> 12;
    }

    public static final int NONE = 0;
    public static final int PLAYER_SHIP = 1;
    public static final int PLAYER_SHOT = 2;
    public static final int ENEMY_DRONE = 3;
    public static final int PLAYER_CANNON = 4;
    public static final int ENEMY_DEBRIS = 5;
    public static final int PLAYER_EXPLOSION = 6;
    public static final int PLAYER_DEBRIS_2 = 7;
    public static final int ENEMY_EXPLOSION = 8;
    public static final int ENEMY_EXPLOSION_2 = 9;
    public static final int PLAYER_PARTICLE = 10;
}
