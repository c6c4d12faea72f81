/*
 * Growable array of non-null objects, starting at 10 slots and growing by 75 percent; toArray
 * copies the first size items into a caller-supplied array at least that long.
 */
package unnamed;

public final class ObjectList
{
  private Object[] items;
  private int growPercent;
  public int size;

  public ObjectList()
  {
    this(10, 75);
  }

  private ObjectList(int initialCapacity, int growPercent) {
    this.items = new Object[initialCapacity];
    this.growPercent = growPercent;
  }

  public final void add(Object item)
  {
    if (item == null) {
      throw new IllegalArgumentException("ArrayList cannot contain null.");
    }

    if (this.size >= this.items.length) {
      grow();
    }

    this.items[(this.size++)] = item;
  }

  public final Object[] toArray(Object[] target)
  {
    System.arraycopy(this.items, 0, target, 0, this.size);
    return target;
  }

  private void grow() {
    int i = this.items.length;
    int newLength;
    // Integer growth takes 10 to 17, but lengths 0 and 1 would not grow, so one slot is added.
    if ((newLength = i + i * this.growPercent / 100) == i) {
      newLength++;
    }
    Object[] grown = new Object[newLength];
    System.arraycopy(this.items, 0, grown, 0, this.size);
    this.items = grown;
  }
}
