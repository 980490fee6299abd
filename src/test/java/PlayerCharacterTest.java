// PlayerCharacterTest: one test a job of shared/jobs.md, then the guards and edges they rest on
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test drives PlayerCharacter through update frames and handleEvent calls against the static
 * GameScreen and GameEngine state; setUp resets that state because every test shares it.
 */
public class PlayerCharacterTest {
    /**
     * Cell 32 in world units (32 * 256 = 8192), the middle of the 64-cell map.
     */
    static final int HOME = 32 * 256;
    PlayerCharacter p;

    // Remembers the last event it got.
    static class Recorder extends Actor {
        /**
         * -1 means no event arrived, so a test can tell an unreached actor from one that got event
         * 0.
         */
        int event = -1;
        Actor from;

        @Override
        public void handleEvent(Actor triggerActor, int eventType, int arg2, int arg3, int arg4) {
          event = eventType;
          from = triggerActor;
        }
    }

    @Before
    public void setUp() {
      // A fixed seed makes randRange and jitter draws repeat, such as idleTimer in commands and
      // the drift in carried.
      Actor.RNG.setSeed(1);
      // Every cell starts as tile 0; tests set single cells as map[cy][cx].
      GameScreen.map = new int[64][64];
      GameScreen.actors.clear();
      GameScreen.hardUnlocked = GameScreen.debugView = GameScreen.warpFlag = GameScreen.cameraLocked = false;
      GameScreen.transition = GameScreen.state = 0;
      // -1 lets fall tell that sequence 0 was set.
      GameScreen.sequence = -1;
      Arrays.fill(GameEngine.held, false);
      Arrays.fill(GameEngine.pressed, false);
      GameEngine.dragRate = 100;
      p = new PlayerCharacter();
      p.x = p.y = HOME;
      GameScreen.actors.add(p);
      // The player is both camera target and player actor; notCameraTargetOnlyFollowsHeight and
      // damageGuards clear camTarget to see what changes.
      GameScreen.camTarget = GameScreen.playerActor = p;
    }

    /**
     * Like Example.frames: a pressed key lives one frame, while a held key stays until the test
     * clears it.
     */
    void frames(int n) {
      for (int i = 0; i < n; i++) {
        p.update();
        Arrays.fill(GameEngine.pressed, false);
      }
    }

    /**
     * Returns the actor with its own type, so a Recorder stays a Recorder.
     */
    static <T extends Actor> T add(T actor, int type, int x, int y) {
      actor.type = type;
      actor.x = x;
      actor.y = y;
      GameScreen.actors.add(actor);
      return actor;
    }

    /**
     * One frame right moves 1280 (maxSpeed), to 9472, whose cell toCell(9472) = 37 holds tile 5,
     * so tileType takes it. Up then gives dy = round(-sin 90° * 1280) = -1280.
     */
    @Test
    public void walk() {
      GameScreen.map[32][37] = 5;
      GameEngine.held[4] = true;
      frames(1);
      assertEquals(1, p.state);
      assertEquals(0, p.facing);
      assertEquals(HOME + 1280, p.x);
      assertEquals(5, p.tileType);
      GameEngine.held[4] = false;
      GameEngine.held[1] = true;
      frames(1);
      assertEquals(90, p.facing);
      assertEquals(HOME - 1280, p.y);
      GameEngine.held[1] = false;
      frames(1);
      assertEquals(0, p.state);
    }

    /**
     * 30000 away the player moves 1920 (1.5 times 1280) with anim 3. At 10000 it moves 1280. At
     * 7680 (30 cells) it stops with speed 0 but stays in 116.
     */
    @Test
    public void follow() {
      Actor target = add(new Actor(), 0, HOME + 30000, HOME);
      p.target = target;
      p.setState(116);
      frames(1);
      assertEquals(HOME + 1920, p.x);
      assertEquals(3, p.anim);
      target.x = p.x + 10000;
      frames(1);
      assertEquals(HOME + 1920 + 1280, p.x);
      target.x = p.x + 7680;
      frames(1);
      assertEquals(HOME + 1920 + 1280, p.x);
      assertEquals(0, p.speed);
      assertEquals(116, p.state);
    }

    /**
     * Without a camera target the held key moves nothing; carry follows a standOn of type 55 (700)
     * but not one of type 3.
     */
    @Test
    public void notCameraTargetOnlyFollowsHeight() {
      GameScreen.camTarget = null;
      p.standOn = add(new Actor(), 55, 0, 0);
      p.standOn.carry = 700;
      GameEngine.held[4] = true;
      frames(1);
      assertEquals(700, p.carry);
      assertEquals(0, p.state);
      assertEquals(HOME, p.x);
      p.standOn.type = 3;
      p.standOn.carry = 900;
      frames(1);
      assertEquals(700, p.carry);
    }

    /**
     * With hardUnlocked and debugView the right key puts x straight on cell 52 (20 cells on) and
     * takes its tile 7, while state stays 0.
     */
    @Test
    public void debugFreeMove() {
      GameScreen.hardUnlocked = GameScreen.debugView = true;
      GameScreen.map[32][52] = 7;
      GameEngine.held[4] = true;
      frames(1);
      assertEquals(52 * 256, p.x);
      assertEquals(7, p.tileType);
      assertEquals(0, p.state);
    }

    /**
     * Only the npc 1000 away gets event 0; the one 3000 away does not. State 109 then returns to 0
     * once REST_FRAMES have passed, as tickActions does.
     */
    @Test
    public void interact() {
      Recorder npc = add(new Recorder(), 30, HOME + 1000, HOME);
      Recorder far = add(new Recorder(), 30, HOME + 3000, HOME);
      GameEngine.pressed[5] = true;
      frames(1);
      assertEquals(0, npc.event);
      assertEquals(-1, far.event);
      assertSame(p, npc.from);
      assertEquals(109, p.state);
      frames(Actor2.REST_FRAMES);
      assertEquals(0, p.state);
      assertTrue(p.tryInteract());
    }

    /**
     * With an npc in 162 on the player and npcActor in 5, tryInteract releases the hold and key
     * 16, drops the shadow, and gives the event-202 sender state -2, which Actor.setState takes
     * off the screen.
     */
    @Test
    public void interactAfterPressReleasesThePlayer() {
      add(new Actor(), 30, HOME, HOME).state = 162;
      GameScreen.npcActor = new Actor();
      GameScreen.npcActor.state = 5;
      Actor shadow = p.shadow = add(new Actor(), 26, 0, 0);
      Actor sender = add(new Actor(), 1, 0, 0);
      p.held = GameEngine.held[16] = true;
      p.handleEvent(sender, 202, 0, 0, 0);
      assertTrue(p.tryInteract());
      assertEquals(0, GameScreen.npcActor.state);
      assertFalse(p.held);
      assertFalse(GameEngine.isHeld(16));
      assertNull(p.shadow);
      assertFalse(GameScreen.actors.contains(shadow));
      assertEquals(-2, sender.state);
      assertFalse(GameScreen.actors.contains(sender));
    }

    /**
     * With warpFlag on, pressing key 16 lets go, uses the key up and removes the shadow.
     */
    @Test
    public void releaseWithWarp() {
      GameScreen.warpFlag = true;
      Actor shadow = p.shadow = add(new Actor(), 26, 0, 0);
      p.held = GameEngine.held[16] = GameEngine.pressed[16] = true;
      frames(1);
      assertFalse(p.held);
      assertFalse(GameEngine.isHeld(16));
      assertNull(p.shadow);
      assertFalse(GameScreen.actors.contains(shadow));
    }

    /**
     * Entering 22 sets sequence 18 with cellIndex as its argument; the screen moves to state 12
     * only on a frame with transition at 0.
     */
    @Test
    public void screenChange() {
      p.cellIndex = 7;
      GameScreen.transition = 1;
      p.setState(22);
      assertEquals(18, GameScreen.sequence);
      assertEquals(7, GameScreen.sequenceArg);
      frames(1);
      assertEquals(0, GameScreen.state);
      GameScreen.transition = 0;
      frames(1);
      assertEquals(12, GameScreen.state);
    }

    /**
     * Landing resets speed to maxSpeed and lasts LAND_FRAMES before 52; a direction key then
     * walks. Tile 23 under the landing leads to 115 instead.
     */
    @Test
    public void landing() {
      p.speed = 5;
      p.setState(51);
      frames(1);
      assertEquals(1280, p.speed);
      assertEquals(51, p.state);
      frames(Actor2.LAND_FRAMES);
      assertEquals(52, p.state);
      GameEngine.held[3] = true;
      frames(1);
      assertEquals(1, p.state);
      GameScreen.map[p.y >> 8][p.x >> 8] = 23;
      p.targetY = p.y;
      p.setState(51);
      frames(Actor2.LAND_FRAMES + 1);
      assertEquals(115, p.state);
    }

    /**
     * Flags 0x11 become 1 and the camera locks. Each frame speed takes the last maxSpeed, and
     * maxSpeed shrinks by 7/8: 1280 * 7/8 = 1120, then 1120 * 7/8 = 980. After FALL_FRAMES the
     * state is 20.
     */
    @Test
    public void fall() {
      p.flags = 0x11;
      p.setState(115);
      frames(1);
      assertTrue(GameScreen.cameraLocked);
      assertEquals(0, GameScreen.sequence);
      assertEquals(1280, p.speed);
      assertEquals(1120, p.maxSpeed);
      assertEquals(1, p.flags);
      assertTrue(p.y > HOME);
      frames(1);
      assertEquals(1120, p.speed);
      assertEquals(980, p.maxSpeed);
      frames(Actor2.FALL_FRAMES);
      assertEquals(20, p.state);
    }

    /**
     * Attaching to a pole with props[6] = 10 places the player on its x and 20 cells (5120) down
     * its y. With action held, the player turns to 180 after TURN_FRAMES + 1 frames and hops off
     * two turns later at speed 768. After MOVE_FRAMES it lands back on the pole's y with carry 0.
     */
    @Test
    public void attachTurnsThenJumpsOff() {
      Actor pole = add(new Actor(), 0, HOME + 500, HOME);
      pole.props[6] = 10;
      p.handleEvent(pole, 200, 0, 0, 0);
      assertEquals(101, p.state);
      assertEquals(pole.x, p.x);
      assertEquals(pole.y + 20 * 256, p.y);
      GameEngine.held[5] = true;
      frames(Actor2.TURN_FRAMES + 1);
      assertEquals(180, p.facing);
      assertEquals(101, p.state);
      frames(2 * Actor2.TURN_FRAMES);
      assertEquals(50, p.state);
      assertEquals(15, p.anim);
      assertEquals(768, p.speed);
      frames(Actor2.MOVE_FRAMES);
      assertEquals(51, p.state);
      assertEquals(pole.y, p.y);
      assertEquals(0, p.carry);
    }

    /**
     * Event 201 grabs the target facing 0, so it is flipped. The left key turns both to 180 with
     * anim 26 and y = 2560 + spot[1]. Action drops the target with a hop still facing 180.
     */
    @Test
    public void holdTarget() {
      Actor target = add(new Actor(), 0, HOME, HOME);
      target.props[10] = 100;
      target.spot[1] = 1000;
      p.handleEvent(target, 201, 0, 0, 0);
      assertEquals(102, p.state);
      assertTrue(target.held);
      assertTrue(target.flipped);
      GameEngine.held[3] = true;
      frames(1);
      assertFalse(target.flipped);
      assertEquals(180, p.facing);
      assertEquals(26, p.anim);
      assertEquals(2560 + 1000, p.y);
      GameEngine.held[3] = false;
      GameEngine.held[5] = true;
      frames(1);
      assertEquals(50, p.state);
      assertEquals(15, p.anim);
      assertEquals(180, p.facing);
      assertNull(p.target);
    }

    /**
     * Letting go of a target tilted at 100 with a limit of 200 turns the player from 180 to 0
     * before the hop.
     */
    @Test
    public void letGoTurnsWhenTilted() {
      Actor target = add(new Actor(), 0, HOME, HOME);
      target.props[9] = 100;
      target.props[10] = 200;
      p.facing = 180;
      p.handleEvent(target, 201, 0, 0, 0);
      GameEngine.held[5] = true;
      frames(1);
      assertEquals(0, p.facing);
      assertEquals(50, p.state);
    }

    /**
     * With dragRate 0, six presses keep the windup in 108 and the seventh sends event 0, clears
     * target and windup, and rests in 109. With dragRate 100 one frame without a press drops it to
     * 0.
     */
    @Test
    public void windup() {
      Recorder target = add(new Recorder(), 0, 0, 0);
      GameEngine.dragRate = 0;
      p.target = target;
      p.setState(108);
      for (int i = 0; i < 6; i++) {
        GameEngine.pressed[5] = true;
        frames(1);
      }
      assertEquals(108, p.state);
      assertEquals(-1, target.event);
      GameEngine.pressed[5] = true;
      frames(1);
      assertEquals(109, p.state);
      assertEquals(0, target.event);
      assertNull(p.target);
      assertEquals(0, p.windup);
      GameEngine.dragRate = 100;
      p.target = target;
      p.setState(108);
      frames(1);
      assertEquals(0, p.state);
      assertNull(p.target);
      assertEquals(0, p.windup);
    }

    /**
     * Only a type-18 sender starts 110. windupMax is 2 * 20 * 256 + 4 * 256 = 11264 for arg4 2.
     * After 4 frames the state is 111. Event 101 from the carrier, with tile 4 at its cell (10,
     * 20), ends in a hop that lands on tile 4.
     */
    @Test
    public void carried() {
      Actor carrier = add(new Actor(), 18, 10 * 256, 20 * 256);
      Actor other = add(new Actor(), 5, 0, 0);
      p.handleEvent(other, 100, 0, 0, 2);
      assertEquals(0, p.state);
      p.handleEvent(carrier, 100, 0, 0, 2);
      assertEquals(110, p.state);
      assertEquals(2 * 20 * 256 + 4 * 256, Actor2.windupMax);
      frames(4);
      assertEquals(111, p.state);
      frames(60);
      assertTrue(Math.abs(p.carry - Actor2.windupMax) < 3000);
      assertNotEquals(HOME, p.x);
      p.handleEvent(other, 101, 0, 0, 0);
      assertSame(carrier, p.target);
      GameScreen.map[20][10] = 4;
      p.handleEvent(carrier, 101, 0, 0, 0);
      assertNull(p.target);
      assertEquals(50, p.state);
      frames(Actor2.MOVE_FRAMES);
      assertEquals(4, p.tileType);
    }

    /**
     * Event 4 from a type-55 actor places the player at (arg2, arg3). A high platform (props[8] =
     * 2) is refused in state 1 until its event 106, then lifts y by its carry 10240. Event 5 with
     * the platform's tileType 9 steps off to tile 3; with tileType 0 it hops.
     */
    @Test
    public void platforms() {
      Actor low = add(new Actor(), 55, 0, 0);
      p.setState(1);
      p.handleEvent(low, 4, 1000, 2000, 0);
      assertEquals(0, p.state);
      assertSame(low, p.standOn);
      assertEquals(1000, p.x);
      assertEquals(2000, p.y);
      Actor high = add(new Actor(), 55, 0, 0);
      high.props[8] = 2;
      high.carry = 40 * 256;
      p.setState(1);
      p.handleEvent(high, 4, 0, 0, 0);
      assertEquals(1, p.state);
      p.handleEvent(high, 106, 0, 0, 0);
      p.handleEvent(high, 4, 0, 0, 0);
      assertEquals(0, p.state);
      assertEquals(2000 + 40 * 256, p.y);
      high.tileType = 9;
      p.tileType = 1;
      p.handleEvent(high, 5, 0, 0, 0);
      assertEquals(2000, p.y);
      assertEquals(3, p.tileType);
      assertEquals(0, p.carry);
      assertNull(p.standOn);
      high.tileType = 0;
      p.handleEvent(high, 5, 0, 0, 0);
      assertEquals(50, p.state);
    }

    /**
     * A hit of 30 from the left leaves health 70 and knocks the player one cell (256) right. A
     * second hit in 103 does nothing. hurtTimer needs 1500 / 50 = 30 frames plus one to go below
     * 0, then 70 more damage leads to 20.
     */
    @Test
    public void damage() {
      Actor foe = add(new Actor(), 0, HOME - 1000, HOME);
      p.handleEvent(foe, 0, 0, 0, 30);
      assertEquals(103, p.state);
      assertEquals(70, p.health);
      assertEquals(HOME + 256, p.x);
      p.handleEvent(foe, 0, 0, 0, 30);
      assertEquals(70, p.health);
      frames(1500 / Actor2.FRAME_MS + 1);
      assertEquals(0, p.state);
      p.handleEvent(foe, 0, 0, 0, 70);
      assertEquals(20, p.state);
    }

    /**
     * Event 104 places the player at 5000 (mode 0); 108 steps toward 20000 by 1280 (mode 1). After
     * a frame the pending action and the flags of events 106 and 202 are cleared.
     */
    @Test
    public void perFrameInputs() {
      Actor source = add(new Actor(), 0, 0, 0);
      p.handleEvent(source, 104, 5000, 0, 7);
      frames(1);
      assertEquals(5000, p.x);
      assertEquals(7, p.anim);
      p.handleEvent(source, 108, 20000, 0, 8);
      p.handleEvent(source, 106, 0, 0, 0);
      p.handleEvent(source, 202, 0, 0, 0);
      frames(1);
      assertEquals(5000 + 1280, p.x);
      assertEquals(8, p.anim);
      assertEquals(-1, p.pendingAction);
      assertFalse(p.holdFlag);
      assertFalse(p.pressFlag);
      assertNull(p.pressSource);
    }

    /**
     * setState(51) restores y from targetY and drops standOn. setState(0) rounds facing to a right
     * angle (134 to 90, 135 to 180) and clears lastTouched, as 52 does. 116 clears bit 0x10, and
     * command 18 with sub 116 restores it. Command 3 restarts wandering with idleTimer in 0..7.
     */
    @Test
    public void commands() {
      p.targetY = 4444;
      p.standOn = new Actor();
      p.setState(51);
      assertEquals(4444, p.y);
      assertNull(p.standOn);
      p.facing = 134;
      p.lastTouched = p.standOn;
      p.setState(0);
      assertEquals(90, p.facing);
      assertNull(p.lastTouched);
      p.facing = 135;
      p.setState(0);
      assertEquals(180, p.facing);
      p.lastTouched = new Actor();
      p.setState(52);
      assertNull(p.lastTouched);
      p.flags = 0x11;
      p.setState(116);
      assertEquals(1, p.flags);
      p.handleCommand(18, 0, 0, 116);
      assertEquals(0x11, p.flags);
      p.wanderOn = true;
      p.handleCommand(3, 0, 0, 0);
      assertTrue(p.idleTimer >= 0 && p.idleTimer < 8);
      assertFalse(p.wanderOn);
      assertEquals(-1, p.wanderDir);
      assertEquals(1, p.wanderStep);
      assertEquals(4, p.wanderCount);
    }

    /**
     * While warpFlag is on the shadow sits 12800 (50 cells) above the player; once it is off the
     * shadow leaves the screen.
     */
    @Test
    public void shadow() {
      GameScreen.warpFlag = true;
      Actor shadow = p.shadow = add(new Actor(), 26, 0, 0);
      frames(1);
      assertEquals(p.x, shadow.x);
      assertEquals(p.y - 12800, shadow.y);
      GameScreen.warpFlag = false;
      frames(1);
      assertNull(p.shadow);
      assertFalse(GameScreen.actors.contains(shadow));
    }

    /**
     * Kind 0 gives 1792 and records the tile under the player as targetTile; kind 3 gives 768;
     * kind 1 keeps the current speed.
     */
    @Test
    public void speedFor() {
      GameScreen.map[32][32] = 6;
      assertEquals(1792, p.speedFor(0));
      assertEquals(6, p.targetTile);
      assertEquals(768, p.speedFor(3));
      p.speed = 1000;
      assertEquals(1000, p.speedFor(1));
    }

    /**
     * No hit lands in states 20, 21, 22 or 51, or without a camera target, so health stays 100.
     */
    @Test
    public void damageGuards() {
      Actor foe = add(new Actor(), 0, 0, 0);
      for (int s : new int[] {20, 21, 22, 51}) {
        p.state = s;
        p.handleEvent(foe, 0, 0, 0, 10);
      }
      p.state = 0;
      GameScreen.camTarget = null;
      p.handleEvent(foe, 0, 0, 0, 10);
      assertEquals(100, p.health);
    }

    /**
     * A height of 20 is refused, and so is the lastTouched pole. setState(52) clears lastTouched,
     * so the same pole is then taken.
     */
    @Test
    public void attachGuards() {
      Actor pole = add(new Actor(), 0, 0, 0);
      pole.props[6] = 20;
      p.handleEvent(pole, 200, 0, 0, 0);
      assertEquals(0, p.state);
      pole.props[6] = 19;
      p.lastTouched = pole;
      p.handleEvent(pole, 200, 0, 0, 0);
      assertEquals(0, p.state);
      p.setState(52);
      p.handleEvent(pole, 200, 0, 0, 0);
      assertEquals(101, p.state);
    }

    /**
     * An npc in 161 linked through props[7] to actor id 9 refuses while that actor is in 103, and
     * refuses in 101 while the player has carry.
     */
    @Test
    public void interactGuards() {
      Actor npc = add(new Recorder(), 30, HOME, HOME);
      npc.state = 161;
      npc.props[7] = 9;
      Actor link = add(new Actor(), 67, 0, 0);
      link.id = 9;
      link.state = 103;
      assertFalse(p.tryInteract());
      link.state = 101;
      p.carry = 1;
      assertFalse(p.tryInteract());
    }

    /**
     * Off the map tileAt gives -1 and tileType keeps 3; in states 50, 51 and 52 it keeps 3 as
     * well.
     */
    @Test
    public void tileTypeKeptOffMapAndWhileMoving() {
      p.tileType = 3;
      p.x = -2560;
      frames(1);
      assertEquals(3, p.tileType);
      p.x = HOME;
      for (int s : new int[] {50, 51, 52}) {
        p.setState(s);
        frames(1);
        assertEquals(3, p.tileType);
      }
    }
}
