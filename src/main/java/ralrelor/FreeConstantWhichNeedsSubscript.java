/*
 * A free constant written with a subscript of some scalar type. subscriptedBy gives one
 * FreeConstantWithSubscript for each distinct subscript value. Its SAL definition prints the
 * identifier followed by a fresh label parameter, in round brackets, typed by the subscript type.
 */
package ralrelor;

class FreeConstantWhichNeedsSubscript extends FreeConstant {
  // A free constant which takes a subscript in round brackets, e.g. "A(i)"

  static FreeConstantWhichNeedsSubscript of(final FreeType f, final Type t) {
    // The cast fails unless t is a ScalarType.
    return new FreeConstantWhichNeedsSubscript(f, (ScalarType) t);
  }

  private String subscriptName = null;

  /**
   * subscriptName is null until outputDefinitionAsSAL has run.
   */
  void outputSubscriptName() throws SALException {
    // to be called after subscriptName has been set
    Generator.outputWord(subscriptName);
  }

  private ScalarType subscriptType = null;

  @Override
  ScalarType subscriptType() {
    return subscriptType;
  }

  @Override
  boolean needsSubscript() {
    return true;
  }

  @Override
  FreeConstantWithSubscript subscriptedBy(final Constant s) {
    return FreeConstantWithSubscript.whichIs(this, s);
  }

  private FreeConstantWhichNeedsSubscript(final FreeType f, final ScalarType t) {
    super(f);
    subscriptType = t;
  }

  @Override
  void outputDefinitionAsSAL() throws SALException {
    // A fresh label is generated on each call, replacing the name that outputSubscriptName uses.
    subscriptName = ArtificialIdentifier.forLabel();
    outputIdentifierInSAL();
    Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
    Generator.outputWord(subscriptName);
    Generator.SALSymbolFor.COLON.output();
    subscriptType.outputUseAsSAL();
    Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
  }
}
