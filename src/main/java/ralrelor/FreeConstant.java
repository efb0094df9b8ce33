package ralrelor;

class FreeConstant extends Constant {
  // A constant of a free type

  static FreeConstant bottom(final FreeType t) {
    // required for bottom of a FreeType
    FreeConstant b = new FreeConstant(t);
    b.setIdentifier(ArtificialIdentifier.forBottomOf(t));
    return b;
  }

  /**
   * Compares by identifier, so a given constant with the same name counts as equal.
   */
  @Override
  boolean isEqualTo(final Constant c) {
    if (this == c) return true;
    if (!(c instanceof FreeConstant) && !(c instanceof GivenConstant)) return false;
    // distinct objects may still denote the same constant
    return this.identifier().equals(c.identifier());
  }

  /**
   * Plain free constants take no subscript, so subscriptType and subscriptedBy are valid only on
   * the subclass.
   */
  boolean needsSubscript() {
    return false;
  }

  ScalarType subscriptType() {
    assert false;
    return null;
  }

  FreeConstantWithSubscript subscriptedBy(final Constant s) {
    assert false;
    return null;
  }

  FreeConstant(final FreeType t) {
    setType(t);
  }

  @Override
  void outputDefinitionAsSAL() throws SALException {
    outputIdentifierInSAL(); // no valueInSAL
  }
}
