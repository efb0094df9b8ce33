package ralrelor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class FreeConstantWithSubscript extends FreeConstant {
  // A subscripted free constant with a particular subscript value, e.g. A(0) and A(1)
  // for a constant "A(i)"

  private static Map<FreeConstantWhichNeedsSubscript, Set<FreeConstantWithSubscript>> allSubscriptedConstants =
      null;

  /**
   * Returns the cached instance whose subscript equals s, so asking for A(0) twice gives the same
   * object. Otherwise a new instance is created and cached. Each call scans f's set linearly.
   */
  static FreeConstantWithSubscript whichIs(final FreeConstantWhichNeedsSubscript f,
      final Constant s) {
    if (allSubscriptedConstants != null && allSubscriptedConstants.containsKey(f)) {
      // look in a list of the constants instantiated from each
      // constant which needs a subscript
      for (FreeConstantWithSubscript c : allSubscriptedConstants.get(f)) {
        // if any instantiation has equivalent subscript value
        // then use it
        if (s.isEqualTo(c.subscriptValue)) return c;
      }
    }
    // otherwise make a new instantiation of it
    FreeConstantWithSubscript fs = new FreeConstantWithSubscript(f, s);
    // and store it in allSubscriptedConstants for later
    if (allSubscriptedConstants == null)
      allSubscriptedConstants = new HashMap<>();
    if (!allSubscriptedConstants.containsKey(f))
      allSubscriptedConstants.put(f, new HashSet<>());
    allSubscriptedConstants.get(f).add(fs);
    return fs;
  }

  @Override
  boolean isEqualTo(final Constant c) {
    if (this == c) return true;
    if (c instanceof FreeConstantWithSubscript)
      return instantiating.isEqualTo(((FreeConstantWithSubscript) c).instantiating)
          && subscriptValue.isEqualTo(((FreeConstantWithSubscript) c).subscriptValue);
    else
      return false;
  }

  private FreeConstantWhichNeedsSubscript instantiating = null;

  private Constant subscriptValue = null;

  Constant subscriptValue() {
    return subscriptValue;
  }

  private FreeConstantWithSubscript(final FreeConstantWhichNeedsSubscript c, final Constant s) {
    // The type comes from the base constant, which must be a FreeType.
    super((FreeType) c.type());
    instantiating = c;
    subscriptValue = s;
  }

  @Override
  void outputDefinitionAsSAL() throws SALException {
    instantiating.outputIdentifierInSAL();
    Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
    subscriptValue.outputUseAsSAL();
    Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
  }
}
