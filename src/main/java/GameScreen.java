// GameScreen: the map, the actors on it, the camera and the screen's own state
import java.util.ArrayList;
import java.util.List;

public final class GameScreen {
    static Actor camTarget, playerActor, npcActor;
    static boolean hardUnlocked, debugView, warpFlag, cameraLocked, redrawFlag;
    // Nonzero while a screen transition runs.
    static int transition;
    // Filled by the host: map[cy][cx] is the tile of a cell, actors are those on the screen.
    static int[][] map = new int[0][];
    static final List<Actor> actors = new ArrayList<>();
    // The screen's own state and the sequence it plays.
    static int state, sequence, sequenceArg;

    // Off the map there is no tile: -1 lies outside 0..15.
    static int tileAt(int cx, int cy) {
      if (cy < 0 || cy >= map.length || cx < 0 || cx >= map[cy].length) return -1;
      return map[cy][cx];
    }

    static void changeState(int s) {
      state = s;
    }

    static void setSequence(int id, int arg) {
      sequence = id;
      sequenceArg = arg;
    }

    static Actor findActorById(int id) {
      for (Actor actor : actors) {
        if (actor.id == id) return actor;
      }
      return null;
    }
}
