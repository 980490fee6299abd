// GameEngine: the keys of the frame and the world units of the map
public final class GameEngine {
    // Keys: 1 up, 2 down, 3 left, 4 right, 5 action, 16 release. The host sets which are held and
    // which went down this frame, and clears pressed after the frame.
    static final boolean[] held = new boolean[17];
    static final boolean[] pressed = new boolean[17];
    // Drained from the windup every frame of state 108.
    static int dragRate = 100;

    static boolean isHeld(int key) {
      return held[key];
    }

    static boolean wasPressed(int key) {
      return pressed[key];
    }

    // Uses a key up, so that it is not seen again until it is pressed anew.
    static void consume(int key) {
      held[key] = false;
      pressed[key] = false;
    }

    // The first key that went down this frame, or -1.
    static int debugKey() {
      for (int key = 0; key < pressed.length; key++) {
        if (pressed[key]) return key;
      }
      return -1;
    }

    // A cell of the map is 256 world units.
    static int toCell(int units) {
      return units >> 8;
    }

    // The inverse of toCell: the world units of a count of cells.
    static int toUnits(int cells) {
      return cells << 8;
    }
}
