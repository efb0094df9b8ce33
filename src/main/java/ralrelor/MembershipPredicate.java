/*
 * Parses and simplifies Z predicates that test whether an element is, or is not, in a collection,
 * and writes them to SAL. Parsing starts with the element already read, and the operator decides
 * the polarity held in isIn. Simplification reduces constant and empty collections to truth
 * values, to chains of equalities, or to restrictions on global variables. A function variable
 * turns into a function call, and some collection kinds build their own test. Anything left is
 * output in SAL as a context function call on the collection and the element.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A predicate that states whether an element is in a collection.
 * <p>
 * This includes the case <code>x &notin; X</code>.
 */
class MembershipPredicate extends PredicateTree {

   /**
    * These are the tokens that may follow an element to start a membership test; ISNT is included
    * because it can also lead to an inequality.
    */
   public static final EnumSet<TokenFor> OPERATORS
         = EnumSet.of(TokenFor.MEMB, TokenFor.NOTMEMB, TokenFor.ISNT);

   protected static PredicateTree
         parseApplicationAfterExpressionUsing(Expression start, Dictionary dictionary)
               throws ZException {

      final boolean IS_IN = true;

      // With MEMB the result is a positive test and with NOTMEMB a negative one; ISNT followed by
      // MEMB also gives a negative test.
      if (Parser.acceptedTokenWas(TokenFor.MEMB))
         return parseRightHandSideAfterUsing(start, IS_IN, dictionary);
      else if (Parser.acceptedTokenWas(TokenFor.NOTMEMB))
         return parseRightHandSideAfterUsing(start, !IS_IN, dictionary);
      else {
         Parser.accept(TokenFor.ISNT);
         Parser.nextTokenMustBeOneOf(TokenFor.MEMB, TokenFor.EQUALS);
         if (Parser.acceptedTokenWas(TokenFor.MEMB))
            return parseRightHandSideAfterUsing(start, !IS_IN, dictionary);
         else return ComparisonPredicate.parseAfterUsing(start,
                           ComparisonPredicate.Operator.NEQ, dictionary);
      }
   }

   protected static PredicateTree parseIfAppliedAfterExpressionUsing
         (Expression start, Dictionary dictionary) throws ZException {

      // When no membership operator follows, parsing falls through to a comparison.
      if (Parser.nextTokenIsOneOf(OPERATORS))
         return parseApplicationAfterExpressionUsing(start, dictionary);
      else return ComparisonPredicate.parseIfAppliedAfterExpressionUsing(start, dictionary);
   }
      
   protected static MembershipPredicate parseRightHandSideAfterUsing
         (Expression start, boolean in, Dictionary dictionary)
               throws ZException {

      // The collection's member type must be compatible with the element's type.
      Expression rhs = Expression.parseUsing(dictionary);
      ((SetInterface) rhs).memberType().mustBeCompatibleWith(start.type());

      return new MembershipPredicate(start, in, rhs);
   }
   
   protected MembershipPredicate(Expression element, boolean in, Expression collection) {
      theElement = element; isIn = in; theCollection = collection;
   }
   
   @Override
   PredicateTree copied() {
      return new MembershipPredicate(theElement.copied(), isIn, theCollection.copied());
   }

   @Override
   public PredicateTree negated() {
      // The negation shares both operands with this predicate rather than copying them.
      return new MembershipPredicate(theElement, !isIn, theCollection);
   }

   @Override
   PredicateTree simplified (boolean restrictingGlobals)
               throws SALException {

      // The collection is simplified before the element so that an empty collection settles the
      // result at once: x in {} is false and x notin {} is true.
      theCollection = theCollection.simplified();

      if (theCollection instanceof EmptyExpression)
         return SimplePredicate.of(!isIn);
      theElement = theElement.simplified();

      if (theCollection instanceof ConstantExpression) {
         if (theCollection.isASequence()) {
            SequenceConstant theSequence = SequenceConstant.from(theCollection);
            if (theElement instanceof ConstantExpression)
               return SimplePredicate.of(theSequence.elements().contains
                     (Constant.from(theElement)) == isIn);
            else {
               List<Constant> done = new ArrayList<>();
               PredicateTree simplification = null;
               // For a variable element, a sequence gives x = c1 or x = c2 ... for in, and x /= c1
               // and x /= c2 ... for not in.
               for (Constant c : theSequence.elements())
                  if (! done.contains(c))
                     if (isIn) simplification =
                         PredicateTree.either(simplification,
                                              PredicateTree.equals(theElement, c));   
                     else simplification = PredicateTree.both
                                            (simplification,
                                             PredicateTree.areNotEqual(theElement, c));
               return simplification.simplified(restrictingGlobals);
            }
         }
         else { // so must be set constant
            SetConstant theSet = SetConstant.from(theCollection);
            // A set that holds every value of its type makes membership always hold.
            if (theSet.containsEveryElement())
               return SimplePredicate.of(isIn);
            else if (theElement instanceof ConstantExpression)
               return SimplePredicate.of(theSet.contains(
                       Constant.from(theElement)) == isIn);
            else if (restrictingGlobals && theElement instanceof VariableExpression) {
               if (isIn) GlobalVariable.from(theElement).mustBeIn(theSet);
               else GlobalVariable.from(theElement).cantBe(theSet);
               return PredicateTree.WHICH_IS_TRUE;
            }
            else {
               PredicateTree simplification = null;
               Type t = theElement.type();
               // When the set holds more than half the type's values, its complement is cheaper.
               // For example, 0..9 with a bottom value has 11 values; a set of 7 gives 14 > 11, so
               // x in S becomes four inequalities over {7, 8, 9, bottom} instead of seven
               // equalities.
               if (t.isCountable() &&
                   theSet.size()*2 > ((ScalarType) t).numberOfPossibleValues()) {
                  for (Constant c : ((ScalarType) t).allValuesIncludingBottomIfItHasOne())
                     if (! theSet.contains(c)) {
                        if (isIn) simplification = PredicateTree.both
                                (simplification, PredicateTree.areNotEqual(theElement, c));
                        else simplification = PredicateTree.either(simplification, PredicateTree.equals(theElement, c));
                     }
               }
               else for (Constant c : theSet.elements())
                  if (isIn) simplification =
                             PredicateTree.either(simplification,
                                                  PredicateTree.equals(theElement, c));
                  else simplification =
                        PredicateTree.both(simplification,
                                           PredicateTree.areNotEqual(theElement, c));
               return simplification;
            }
         }
      }
      else if (theCollection instanceof VariableExpression) {
         // A function is a set of pairs, so for an element (a, b), membership becomes f(a) = b and
         // non-membership becomes f(a) /= b.
         if (theCollection.type().isFunction()) {
            // The element of a function membership must be a tuple.
            TupleExpression t = (TupleExpression) theElement;
            if (isIn) return PredicateTree.equals(FunctionCallExpression.of(theCollection,
                                                        t.element(0)), t.element(1));
            else return PredicateTree.areNotEqual(FunctionCallExpression.of(theCollection,
                                                       t.element(0)), t.element(1));
         }
         else return this;
      }
      else if (theCollection instanceof BracketedExpression
               || theCollection instanceof SubrangeExpression
               || theCollection instanceof SetComprehensionExpression
               || theCollection instanceof ConcatenationExpression) {
         // These collection kinds build their own membership test, which is negated for a not-in
         // predicate.
         PredicateTree isMember = theCollection.testThatItContains(theElement);
         if (isIn) return isMember.simplified(restrictingGlobals);
         else return PredicateTree.isnt(isMember).simplified(restrictingGlobals);
      }
      else return this;
   }

   @Override
   void replaceVariable (Variable oldOne, Expression newOne) {
      theElement.replaceVariable(oldOne, newOne);
      theCollection.replaceVariable(oldOne, newOne);
   }

   @Override
   void createEssentialDeclarations (Specification specification)
               throws SALException {
      
      theElement.createEssentialDeclarations(specification);
      theCollection.createEssentialDeclarations(specification);
      // The collection's type is registered because outputInSAL names a context function for that
      // type.
      theCollection.type().willBeUsedInSALVersionOf(specification);
   }

   @Override
   void outputInSAL() throws SALException {

      // A negative test is written as NOT before the call.
      if (!isIn)
         NegatePredicate.outputOperatorInSAL();

      ContextFunction.CONTAINS.outputCallInSALFor(theCollection.type());
      theCollection.outputInSAL();
      Generator.SALSymbolFor.COMMA.output();
      theElement.outputInSAL();
      // The closing bracket ends the context call opened for the collection's type.
      Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
   }

   private boolean isIn;

   private Expression theElement, theCollection;
}
