/*
 * Sorts integers into three counter kinds: negative numbers are INTEGER, zero is NATURAL and
 * positive numbers are MORE_THAN_0. Each kind is tied to a Type and to a lower-bound constant. All
 * of these are held in static state that initialize must fill before any other method is called.
 * The lowest and highest constants are shared objects, so a later setBoundsInSAL call changes the
 * bounds that every counter reports.
 */
package ralrelor;

import java.util.EnumMap;

public enum Counter {
  INTEGER, NATURAL, MORE_THAN_0;

  /**
   * These stay null until initialize runs.
   */
  private static NumericConstant lowest, highest, zero, one;

  private static EnumMap<Counter, Type> types = new EnumMap<>(Counter.class);

  private static EnumMap<Counter, NumericConstant> lowerBounds = new EnumMap<>(Counter.class);

  Integer getSmallest() {
    return lowerBound().value();
  }

  /**
   * All counters share this one upper bound.
   */
  static Integer getBiggest() {
    return highest.value();
  }

  NumericConstant lowerBound() {
    return lowerBounds.get(this);
  }

  static NumericConstant upperBound() {
    return highest;
  }

  public Type type() {
    return types.get(this);
  }

  public static void initialize(Type integer, Type natural, Type more_than_0) {
    types.put(INTEGER, integer);
    types.put(NATURAL, natural);
    types.put(MORE_THAN_0, more_than_0);
    lowest = NumericConstant.of(integer);
    highest = NumericConstant.of(more_than_0);
    zero = NumericConstant.of(0);
    one = NumericConstant.of(1);
    // INTEGER's lower bound is the same object as lowest, so setBoundsInSAL also moves it.
    lowerBounds.put(INTEGER, lowest);
    lowerBounds.put(NATURAL, zero);
    lowerBounds.put(MORE_THAN_0, one);
  }

  public static void setBoundsInSAL(int lower, int upper) {
    lowest.setValue(lower);
    highest.setValue(upper);
  }

  public static void removeBottoms() {
    for (Type t : types.values()) {
      t.clearBottomConstant();
    }
  }

  public static Type typeOf(int i) {
    return types.get(of(i));
  }

  /**
   * For example, -3 gives INTEGER, 0 gives NATURAL and 7 gives MORE_THAN_0.
   */
  public static Counter of(int i) {
    if (i < 0) return INTEGER;
    if (i == 0) return NATURAL;
    else return MORE_THAN_0;
  }

  /**
   * INTEGER is wider than any kind, NATURAL is wider than everything except INTEGER (and this
   * includes itself), and MORE_THAN_0 is never wider.
   */
  public boolean hasWiderRangeThan(Counter b) {
    switch (this) {
      case INTEGER: return true;
      case NATURAL: return !(b == INTEGER);
      case MORE_THAN_0: return false;
      default: return false;
    }
  }
}
