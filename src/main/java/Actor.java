// Actor: an actor on the screen, with the per-type hooks the host calls
import java.util.Random;

public class Actor {
    static final Random RNG = new Random();
    int id, x, y, type, state, carry, tileType;
    // props[6] and props[3] are heights in cells, props[8] a height in 20-cell steps, props[7] the
    // id of a linked actor, props[9] a tilt and props[10] its limit.
    short[] props = new short[11];
    // spot[1] is the y the player holds on at.
    int[] spot = new int[2];
    // Sprites face left; flipped ones face right.
    boolean flipped, held;

    public void update() {
    }

    public void handleEvent(Actor triggerActor, int eventType, int arg2, int arg3, int arg4) {
    }

    public void handleCommand(int typeCmd, int arg1, int arg2, int subCmd) {
    }

    // Enters state s and tells the actor as command 10; -2 takes it off the screen.
    void setState(int s) {
      state = s;
      if (s == -2) GameScreen.actors.remove(this);
      handleCommand(10, 0, 0, s);
    }

    // 0 faces right, 180 left.
    void face(int dir) {
      flipped = dir == 0;
    }

    // Taken hold of by the player facing dir: it turns the same way.
    void grab(int dir) {
      held = true;
      face(dir);
    }

    void release() {
      held = false;
    }

    void show(int x, int y, int carry) {
      this.x = x;
      this.y = y;
      this.carry = carry;
    }

    static int distance(int dx, int dy) {
      return (int) Math.hypot(dx, dy);
    }

    // A draw below bound and no more than cap.
    static int randRange(int bound, int cap) {
      return Math.min(randomInt(bound), cap);
    }

    // A draw between half of v and v.
    static int jitter(int v) {
      return v / 2 + (int) (RNG.nextDouble() * (v - v / 2));
    }

    // A draw in 0..n-1.
    static int randomInt(int n) {
      return RNG.nextInt(n);
    }
}
