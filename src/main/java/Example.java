// Example: plays the host's part (map, keypad, game loop, display) for a few frames
import java.util.Arrays;

public final class Example {
    public static void main(String[] args) {
      // A 64x64-cell map of tile 1 whose right half is tile 2.
      GameScreen.map = new int[64][64];
      for (int[] row : GameScreen.map) {
        Arrays.fill(row, 0, 32, 1);
        Arrays.fill(row, 32, 64, 2);
      }
      PlayerCharacter player = new PlayerCharacter();
      player.x = 28 * 256;
      player.y = 32 * 256;
      Actor npc = new Actor() {
          @Override
          public void handleEvent(Actor from, int eventType, int arg2, int arg3, int arg4) {
            System.out.println("  npc gets event " + eventType + (from == player ? " from the player" : ""));
          }
        };
      npc.type = 30;
      npc.x = 36 * 256;
      npc.y = player.y;
      GameScreen.actors.addAll(Arrays.asList(player, npc));
      GameScreen.camTarget = player;
      GameScreen.playerActor = player;

      System.out.println("walk right for 4 frames, then let go");
      GameEngine.held[4] = true;
      frames(player, 4);
      GameEngine.held[4] = false;
      frames(player, 1);
      System.out.println("press action next to the npc");
      GameEngine.pressed[5] = true;
      frames(player, 1);
      frames(player, Actor2.REST_FRAMES);
      System.out.println("the npc hits the player for 30");
      player.handleEvent(npc, 0, 0, 0, 30);
      frames(player, 1);
    }

    // Runs frames and shows the player after each; keys that went down live one frame.
    static void frames(PlayerCharacter player, int count) {
      for (int i = 0; i < count; i++) {
        player.update();
        Arrays.fill(GameEngine.pressed, false);
        System.out.println("  state " + player.state + " at " + player.x + "," + player.y + " facing " + player.facing
            + " tile " + player.tileType + " health " + player.health);
      }
    }
}
