package unnamed;

public interface IntConstants
{
  static final int[] EMPTY_INTS = new int[0];
}
