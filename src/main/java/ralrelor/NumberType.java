/*
 * Represents the Z number types and integer subranges, with bounds held as shared NumericConstant
 * objects. The three basic types start with placeholder bounds that setBoundsInSAL later fixes for
 * SAL. Subranges come from subrangeOf, which reuses an unnamed one for the same bounds through the
 * allSubranges map. Widening through mostGeneralThisOr and the SAL type definitions both work on
 * these bounds, with BOTTOM as an extra value past the upper bound.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The number types <code>INT</code>, <code>NAT</code> and <code>NZNAT</code>
 * and subranges of <code>&#8484;</code>.
 * <p>
 * In SAL an extra value <code>BOTTOM</code>, one above the upper bound,
 * represents an out of bounds value.
 */
class NumberType extends ScalarType
              implements NumericInterface {

   public static final NumberType INTEGER = new NumberType(Base.INT);
   public static final NumberType NATURAL = new NumberType(Base.NAT);
   public static final NumberType MORETHANZERO = new NumberType(Base.NAT1);
   public static final NumericConstant BOTTOM;
      
   static {

      INTEGER.setIdentifier("INT");
      NATURAL.setIdentifier("NAT");
      MORETHANZERO.setIdentifier("NZNAT");

      // These bounds are placeholders; only INTEGER's lower bound is later reset by
      // setBoundsInSAL.
      INTEGER.lowerBound = NumericConstant.of(INTEGER, 0);
      NATURAL.lowerBound = NumericConstant.of(INTEGER, 0);
      MORETHANZERO.lowerBound = NumericConstant.of(INTEGER, 1);

      // All three basic types share this one upper-bound object, so setting it once updates them
      // all.
      INTEGER.upperBound = NumericConstant.of(MORETHANZERO, 1);
      NATURAL.upperBound = INTEGER.upperBound;
      MORETHANZERO.upperBound = INTEGER.upperBound;

      // BOTTOM is a separate object, set to one above the upper bound.
      BOTTOM = NumericConstant.of(MORETHANZERO, 1);
   };

   public static void reset () {
      
      INTEGER.clearBottomConstant();
      NATURAL.clearBottomConstant();
      MORETHANZERO.clearBottomConstant();

      INTEGER.usedInZed(); NATURAL.usedInZed(); MORETHANZERO.usedInZed();
   }

   /**
    * For example, setBoundsInSAL(-3, 10) makes INT -3..10, NAT 0..10 and NZNAT 1..10, with BOTTOM
    * 11.
    */
   public static void setBoundsInSAL (int lower, int upper) {
      
      INTEGER.lowerBound.setValue(lower);
      INTEGER.upperBound.setValue(upper);

      BOTTOM.setValue(upper + 1);
   }

   /**
    * A literal gets the narrowest basic type: -1 is INTEGER, 0 is NATURAL and 5 is MORETHANZERO.
    */
   public static NumberType typeOfConstant (int value) {

      if (value < 0) return INTEGER;
      else if (value == 0) return NATURAL;
      else return MORETHANZERO;
   }

   private static NumberType existingSubrange (int lower, int upper) {

      // A subrange that already has an identifier is not shared, so a new one is made for those
      // bounds.
      if (! allSubranges.containsKey(lower)) return null;
      else if (allSubranges.get(lower).containsKey(upper)
          && ! allSubranges.get(lower).get(upper).hasIdentifier()) {

      // A subrange not yet given an identifier is reused, so that only a single SAL type is defined for it.

         NumberType subrange = allSubranges.get(lower).get(upper);
         subrange.usedInZed();
         return subrange;
      }
      else return null;
   }

   private static void addSubrange (NumberType subrange) {
      
      // The map is keyed by the integer values the bounds hold when the subrange is added.
      int lower = subrange.lowerBound.integerValue(), upper = subrange.upperBound.integerValue();

      if (! allSubranges.containsKey(lower))
         allSubranges.put(lower, new HashMap<>());

      allSubranges.get(lower).put(upper, subrange);
   }

   static NumberType parseADeclaration () throws ZException {

      NumberType number = null;

      // Maps a token the parser has already accepted; any other token fails the assertion.
      switch (Parser.acceptedToken()) {
         case INTEGER:
            number = INTEGER; break;
         case NATURAL:
            number = NATURAL; break;
         case NATURALFROM1:
            number = MORETHANZERO; break;
         default: assert false;
      }

      return number;
   }

   static NumberType parseSubrangeUsing (Dictionary dictionary) throws ZException {

      return parseSubrangeAfterFirstConstantUsing(Constant.parseUsing(dictionary), dictionary);
   }

   static NumberType parseSubrangeAfterFirstConstantUsing
           (Constant lhs, Dictionary dictionary)
              throws ZException {
      // called when the first constant is already known

      Type.mustBeCompatible(lhs.type(), INTEGER);
      // The two integer-compatible constants must be separated by the UPTO token.
      Parser.accept(TokenFor.UPTO);
      Constant rhs = Constant.parseUsing(dictionary);
      Type.mustBeCompatible(rhs.type(), INTEGER);

      return subrangeOf(lhs, rhs);
   }

   static NumberType copyOf (Type type) {

      assert type instanceof NumberType; assert type.isBasic();

      // The copy shares its bound objects with the original.
      return new NumberType((NumberType) type);
   }

   static NumberType subrangeOf (Constant lowerConstant, Constant upperConstant) {

      NumberType subrange;

      if ((subrange = existingSubrange(lowerConstant.integerValue(),
                                       upperConstant.integerValue())) != null)
            return subrange;
         else {

         subrange = new NumberType((NumericConstant) lowerConstant,
                                   (NumericConstant) upperConstant);
         addSubrange(subrange);
         return subrange;
      }
   }
   
   public enum Base {
      
      INT, NAT, NAT1;

      protected NumericConstant smallest () {
         
         switch (this) {
            case INT : return INTEGER.lowerBound;
            case NAT : return NATURAL.lowerBound;
            case NAT1 : return MORETHANZERO.lowerBound;
            default: return null;
         }
      }

      /**
       * INT is wider than both others, NAT only than NAT1, and NAT1 than none.
       */
      private boolean hasWiderRangeThan (Base other) {

         switch (this) {
            case INT: return true;
            case NAT: return other != INT;
            case NAT1: return false;
         }

         assert false; return false;
      }  
   }

   Base base () {
      
      return base;
   }

   public NumberType number () { return this; }
   public NumericConstant lowerBound () { return lowerBound; }
   public NumericConstant upperBound () { return upperBound; }
   public int lowestInteger () { return lowerBound.integerValue(); }
   public int highestInteger () { return upperBound.integerValue(); }

   private NumberType (Base b) {
      
      base = b;
   }

   private NumberType (NumberType other) {

      base = other.base();
      lowerBound = other.lowerBound; upperBound = other.upperBound;
   }

   private NumberType (NumericConstant lower, NumericConstant upper) {
      
      lowerBound = lower; upperBound = upper;
      base = lower.number().base();
   }

   public boolean isBasic () {
      
      return this == INTEGER || this == NATURAL || this == MORETHANZERO;
   }

   public boolean isCompatibleWith (Type t) {

      return t instanceof NumberType;
   }

   @Override
   public boolean isWithin (Type t) {

      NumericInterface other = (NumericInterface) t;

      // True when this range lies inside t's range, that is t.lower <= lower and t.upper >= upper.
      return (! other.lowerBound().isGreaterThan(this.lowerBound()))
              && (other.upperBound().isGreaterThanOrEqualTo(upperBound()));
   }
   
   public ScalarType mostGeneralThisOr (ScalarType t) {

      NumberType other = (NumberType) t;
      
      // When either type is basic, the same base gives the basic one; otherwise the type with the
      // wider base wins.
      if (this.isBasic() || other.isBasic()) {
         if (other.base() == base)
            if (this.isBasic()) return this; else return other;
         else if (other.base().hasWiderRangeThan(base))
            return other;
         else return this;
      }
      else if (other.lowerBound().isGreaterThanOrEqualTo(this.lowerBound)
               && other.upperBound().isLessThanOrEqualTo(this.upperBound))
         return this;
      else if (this.lowerBound.isGreaterThanOrEqualTo(other.lowerBound())
               && this.upperBound.isLessThanOrEqualTo(other.upperBound()))
         return t;
      else if (this.lowerBound.isLessThan(other.lowerBound()))
         return subrangeOf(this.lowerBound, other.upperBound());
      else return subrangeOf(other.lowerBound(), this.upperBound);
   }

   public void willBeUsedInSALVersionOf (Specification specification) {

      // Basic and named types are declared in SAL; unnamed subranges are only marked as used.
      if (this.isBasic() || hasIdentifier())
         mustBeDeclaredInSALVersionOf(specification);
      else markAsToBeUsedInSALVersionOf(specification);
   }

   @Override
   protected void makeBottomedVersion () {
    
      assert ! isTheBottomedVersion();
      
      // Every bottomed number type shares the single BOTTOM constant.
      setBottomConstant(BOTTOM);
   }

   public int numberOfPossibleValues () {

      // Counts the bottom value too, so 0..9 with a bottom gives 9 - 0 + 1 + 1 = 11.
      return upperBound.value() - lowerBound.value() + 1 + bottomCount();
   }

   public void instantiateAllConstants () {

      constants = new ArrayList<>(numberOfPossibleValues() + 1);
      constants.add(lowerBound);
      for (Integer i = lowerBound.integerValue() + 1; i < upperBound.integerValue(); i++)
         constants.add(NumericConstant.of(i));
      // A range of a single value, such as 4..4, yields just one constant.
      if (upperBound.integerValue() != lowerBound.integerValue()) constants.add(upperBound);
   }

   public Constant arbitraryValue () {
      
      // The upper bound serves as the arbitrary value.
      return NumericConstant.of(this, upperBound.integerValue());
   }

   public String artificialIdentifier () {

      return ArtificialIdentifier.whichConcatenates("Type_" + lowerBound.value(), upperBound.value());
   }

   @Override
   public void outputDefinitionAsSAL () throws SALException {

      Generator.SALSymbolFor.SQUAREBRACKETS.outputOpening();
         lowerBound.outputUseAsSAL();
         Generator.SALSymbolFor.ELIPSE.output();
         // A bottomed type's range extends up to the bottom constant instead of the upper bound.
         if (isTheBottomedVersion()) bottomConstant().outputUseAsSAL();
         else upperBound().outputUseAsSAL();
      Generator.SALSymbolFor.SQUAREBRACKETS.outputClosing();
   }

   Base base;

   private NumericConstant lowerBound, upperBound;
    
   /**
    * Maps a lower bound to a map from upper bound to subrange, which lets equal subranges be
    * reused.
    */
   private static Map<Integer, Map<Integer, NumberType>> allSubranges = new HashMap<>();
}
