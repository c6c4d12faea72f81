package unnamed;

public interface IntConstants
{
  static final int[] EMPTY_INTS = new int[0];
  // glow of a platform that can move, cycled by GameScreen.drawCellBackground
  static final int[] colors = { 16767488, 14725120, 12618752, 14725120 };
}
