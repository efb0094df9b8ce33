/*
 * Models sequence types as functions whose members are pairs of a natural index and an element,
 * keeping one shared instance per element type and injectivity in a static registry. The of and
 * ofSimple methods search that registry first and store element types in their bottom-extended
 * form. The class also supplies compatibility and widening rules, a bottomed variant, and SAL
 * declaration and checking output.
 */
package ralrelor;

import java.util.HashSet;
import java.util.Set;

class SequenceType extends FunctionType {
  public static int MAXIMUM_LENGTH = 2;
  public static SequenceType EMPTY_SEQUENCE = new SequenceType();
  
  private static Set<SequenceType> allSequences = new HashSet<SequenceType>();
  
  protected static SequenceType of(Type member, boolean duplicatesAllowed) throws ZException {
    // Sets are rejected here because the cast below assumes a scalar element.
    Parser.reportAnEarlierErrorIf(member instanceof SetType,"Rowena can't cope with sequences of sets");
    return ofSimple((ScalarType)member, duplicatesAllowed);
  }

  // Reuses an existing sequence type with the same element type and injectivity where possible
  private static SequenceType ofSimple(ScalarType member, boolean duplicatesAllowed) {
    ScalarType memberWithBottom = (ScalarType) member.withBottom();
    for (SequenceType s : allSequences) {
      // injective holds the negation of duplicatesAllowed, so this inequality picks entries with
      // the same injectivity.
      if (s.injective!=duplicatesAllowed) {
        if (s.elementType==memberWithBottom) {
          s.usedInZed(); return s;
        } else if (s.elementType.isSameAs(memberWithBottom)) {
          s.elementType=memberWithBottom; s.clearAlternativeVersion();
          s.clearBottomConstant(); s.usedInZed(); return s;
        }
      }
    }
    SequenceType newOne = new SequenceType(memberWithBottom,duplicatesAllowed);
    allSequences.add(newOne);
    return newOne;
  }
  
  private boolean injective;
  private ScalarType elementType;
  private PairType memberType;
  
  public ScalarType elementType() { return elementType; }
  
  @Override
  public PairType memberPair() { return memberType; }
  
  private SequenceType() { 
    super();
    elementType=null; memberType=null;
  }
  
  private SequenceType(ScalarType element, boolean duplicates) {
    super(element);
    // Each member pairs a natural index with the value at that position.
    elementType = element; memberType = PairType.of(NumberType.NATURAL,elementType); 
    injective = !duplicates;
  }

  @Override
  public boolean isCompatibleWith(Type t) {
    if (t==this) return true;
    // The empty sequence is accepted by every sequence type.
    if (t==EMPTY_SEQUENCE) return true;
    if (!(t instanceof SetType)) return false;
    return memberType().isCompatibleWith(((SetType)t).memberType());
  }

  @Override
  public boolean isWithin(Type t) { return memberType().isWithin(((SetType)t).memberType()); }
  
  @Override
  public Type mostGeneralThisOr(Type t) {
    if (!(t instanceof SequenceType)) return t;
    SequenceType otherOne = (SequenceType)t;
    // The widened type allows duplicates unless both sides are injective, so combining an
    // injective sequence with a non-injective one gives a non-injective sequence.
    return ofSimple(ScalarType.mostGeneralScalarOutOf(elementType,otherOne.elementType),
                    !(injective && otherOne.injective));
  }

  @Override
  public String artificialIdentifier() { 
    return ArtificialIdentifier.sequencePrefixFor(elementType());
  }

  @Override
  public void makeBottomedVersion() {
    assert !isTheBottomedVersion();
    // When the member pair is already bottomed, this type holds its own bottom constant; otherwise
    // the registry sibling with the same element and injectivity receives it.
    if (memberType.isTheBottomedVersion())
      setBottomConstant(SequenceConstant.bottom(this)); 
    else {
      SequenceType s = ofSimple(elementType, !injective);
      s.setBottomConstant(SequenceConstant.bottom(this));
      setBottomedVersion(s);
    }
  }
  
  @Override
  public void willBeUsedInSALVersionOf(Specification s) {
    if (hasIdentifier()) mustBeDeclaredInSALVersionOf(s); 
    else markAsToBeUsedInSALVersionOf(s);
    elementType.willBeUsedInSALVersionOf(s); 
    elementType.mustBeDeclaredInSALVersionOf(s);
  }
  
  @Override
  public PredicateTree checkOnVariable(Variable v) throws SALException {
    if (injective)
      return PredicateTree.both(ValidTest.on(v), InjectiveTest.on(v));
    else return ValidTest.on(v);
  }
  
  @Override
  public void outputDefinitionAsSAL() throws SALException {
    ContextFunction.SEQUENCE.outputCallInSALFor(this);
  }
  
}
