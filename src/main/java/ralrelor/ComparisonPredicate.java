/*
 * Represents one binary comparison (equal, not equal, or an ordering) between two expressions in a
 * predicate tree, parsed from the token stream and later simplified and written out as SAL text.
 * Parsing reads the left expression elsewhere, then uses the static methods here to read the
 * operator and right side and to reconcile the types of empty-set operands. The Operator enum
 * holds, for each comparison, how to evaluate it on constants, how to decide it from known numeric
 * bounds, and how to turn it into narrowed ranges or pinned values on global variables. simplified
 * uses those hooks to fold the comparison to WHICH_IS_TRUE or WHICH_IS_FALSE, push it into global
 * variables, or keep it as is. outputInSAL then prints the left side, the operator symbol and the
 * right side in that order.
 */
package ralrelor;

import java.util.EnumSet;

class ComparisonPredicate extends PredicateTree {

    /**
     * The six token kinds that can follow an expression to start a comparison;
     * parseIfAppliedAfterExpressionUsing uses this set to decide whether a comparison follows at
     * all.
     */
    public final static EnumSet<TokenFor> OPERATORS = EnumSet.of(
        TokenFor.EQUALS,
        TokenFor.NEQ,
        TokenFor.LE, TokenFor.GE, TokenFor.LT, TokenFor.GT
    );

    /**
     * lhs, rhs and op are rewritten in place by simplified and replaceVariable rather than copied
     * into a new node. rhs may be null, a case that simplified and outputInSAL both fill with a
     * default.
     */
    private Expression lhs;
    private Expression rhs;
    private Operator op;
    
    // grammar: ... = ... | ... != ... | ... < ... | ... <= ... | ... > ... | ... >= ...
    protected static ComparisonPredicate parseAfterUsing(Expression l, Operator o, Dictionary dictionary) throws ZException {
        Expression r = Expression.parseUsing(dictionary);
        // The compatibility check runs before any type is assigned, so an empty literal is checked
        // against the other side before it takes that side's type.
        Type.mustBeCompatible(l.type(), r.type());
        // An empty literal on one side takes the type of the other side. For example, comparing a
        // set-valued expression with an empty literal gives the literal that set's type, and only
        // the first empty operand found is retyped.
        if (l instanceof EmptyExpression) {
            l.assignType(r.type());
        } else if (r instanceof EmptyExpression) {
            r.assignType(l.type());
        }
        return new ComparisonPredicate(l, o, r);
    }
    
    //grammar: [ ... = ... | ... != ... | ... < ... | ... <= ... | ... > ... | ... >= ...] 
    protected static PredicateTree parseIfAppliedAfterExpressionUsing(Expression e, Dictionary dictionary) throws ZException {
        // If no comparison operator follows, the expression stands alone and is wrapped as a
        // simple predicate instead.
        if (Parser.nextTokenIsOneOf(OPERATORS)) {
            return parseApplicationAfterExpressionUsing(e, dictionary);
        } else {
            return SimplePredicate.from(e);
        }
    }

    // grammar: [...] ... = ... | ... != ... | ... < ... | ... <= ... | ... > ... | ... >= ...
    protected static PredicateTree parseApplicationAfterExpressionUsing(Expression lhs, Dictionary dictionary) throws ZException {
        // Equality and inequality are accepted for operands of any type. The four ordering
        // operators reach the else branch and need a numeric left operand.
        if (Parser.nextTokenIsOneOf(TokenFor.EQUALS, TokenFor.NEQ)) {
            return parseAfterUsing(lhs, Operator.parse(), dictionary);
        } else {
            assert Parser.nextTokenIsOneOf(OPERATORS);
            // An ordering operator after a non-numeric left side is reported with this message,
            // which points the user to = and != as the only allowed forms. Parsing then continues
            // the same way as for a numeric left side.
            Parser.reportAnErrorUnless(lhs.type() instanceof NumberType, "This can only be equal to or not equal to something");
            return parseAfterUsing(lhs, Operator.parse(), dictionary);
        }
    }
    
    /**
     * Each constant is one comparison operator. Throughout the enum the comparison reads as "left
     * op right". In the overloads that take a NumericConstant r and a NumericInterface l, the
     * constant is the right operand and l is the left one with known lower and upper bounds.
     */
    public static enum Operator {

        EQUALS {
            
            // Both sides are constants, so the result folds directly into a fixed true or false
            // predicate.
            PredicateTree evaluate(Constant l, Constant r) {
                return SimplePredicate.of(l.isEqualTo(r));
            }
            
            // Equality is impossible when the constant lies outside the left side's range. For
            // example, with left bounds [2,5] and constant 7, 7 is greater than 5, so this returns
            // true.
            boolean cantBe(NumericConstant r, NumericInterface l) {
                return r.isLessThan(l.lowerBound()) ||
                       r.isGreaterThan(l.upperBound());
            }
            
            // Two ranges that do not overlap can never hold equal values. For example, [1,4] and
            // [6,9] give 4 < 6, so this returns true.
            boolean cantBe(NumericInterface l, NumericInterface r) {
                return r.upperBound().isLessThan(l.lowerBound()) ||
                       l.upperBound().isLessThan(r.lowerBound());
            }
            
            // Equality is certain only when the left range holds a single value and that value is
            // the constant, as with [3,3] and 3.
            boolean mustBe(NumericConstant r, NumericInterface l) {
                return l.lowerBound().equals(l.upperBound()) && r.equals(l.lowerBound());
            }
            
            // Equality is certain only when both ranges hold the same single value.
            boolean mustBe(NumericInterface l, NumericInterface r) {
                return l.lowerBound().equals(l.upperBound()) && l.upperBound().equals(r.lowerBound()) && r.lowerBound().equals(r.upperBound());
            }
            
            // If l has a fixed value, that value is compared with r's bounds. Otherwise l's
            // integer range is compared with r's range. When the ranges cannot overlap the result
            // is WHICH_IS_FALSE; otherwise the comparison is kept with l wrapped as a variable
            // expression.
            PredicateTree restricts(NumericGlobalVariable l, NumericInterface r) throws SALException {
                if (l.isConstant()) {
                    if (NumericConstant.from(l).isLessThan(r.lowerBound())) return WHICH_IS_FALSE;
                    if (NumericConstant.from(l).isGreaterThan(r.upperBound())) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                } else {
                    if (l.upperBound() < r.lowerBound().integerValue()) return WHICH_IS_FALSE;
                    if (l.lowerBound() > r.upperBound().integerValue()) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                }                   
            }
            
            // When one side is constant, the other is pinned to its value. When both are
            // non-constant numeric variables, each is narrowed to the other's bounds, which leaves
            // both with the intersection of their ranges.
            PredicateTree restricts(GlobalVariable l, GlobalVariable r) throws SALException {
                if (l.isConstant()) {
                    r.mustBe(l);
                } else if (r.isConstant()) {
                    l.mustBe(r);
                } else if (l instanceof NumericGlobalVariable){
                    NumericGlobalVariable left = (NumericGlobalVariable)l;
                    NumericGlobalVariable right = (NumericGlobalVariable) r;
                    left.mustBeBetween(right.lowerBound(), right.upperBound());
                    right.mustBeBetween(left.lowerBound(), left.upperBound());
                } 
                // This test runs after the narrowing, so it sees the variables as they were just
                // updated. When a constant was involved, the constraint now lives in the variable
                // itself and the comparison reduces to true.
                if (l.isConstant() || r.isConstant()) {
                    return WHICH_IS_TRUE;
                } else {
                    return new ComparisonPredicate(VariableExpression.of(l), this, VariableExpression.of(r));
                }
            }
            
            PredicateTree restricts(GlobalVariable v, Constant c) throws SALException {
                // A constant right side is enforced by pinning the variable to it, so the
                // comparison itself becomes true.
                v.mustBe(c); return WHICH_IS_TRUE;
            }
            
            // Equality is symmetric, so swapping its sides keeps the same operator.
            Operator swapped() {return EQUALS;}
            Operator negated() {return NEQ;}
            
        },
        
        NEQ {

            // Inequality is the exact complement of EQUALS, and its cantBe and mustBe are EQUALS's
            // mustBe and cantBe with the roles exchanged.
            PredicateTree evaluate(Constant l, Constant r) {
                return SimplePredicate.of(!l.isEqualTo(r));
            }
            
            boolean cantBe(NumericConstant r, NumericInterface l) {
                return l.lowerBound().equals(l.upperBound()) && r.equals(l.lowerBound());
            }
            
            boolean cantBe(NumericInterface l, NumericInterface r) {
                return l.lowerBound().equals(l.upperBound()) && l.upperBound().equals(r.lowerBound()) && r.lowerBound().equals(r.upperBound());
            }
            
            boolean mustBe(NumericConstant r, NumericInterface l) {
                return r.isLessThan(l.lowerBound()) ||
                       r.isGreaterThan(l.upperBound());
            }
            
            boolean mustBe(NumericInterface l, NumericInterface r) {
                return l.upperBound().isLessThan(r.lowerBound()) ||
                       r.upperBound().isLessThan(l.lowerBound());
            }
            
            // Disjoint ranges make inequality certain, so where EQUALS returns WHICH_IS_FALSE this
            // returns WHICH_IS_TRUE. Overlapping ranges keep the comparison.
            PredicateTree restricts(NumericGlobalVariable l, NumericInterface r) throws SALException {
                if (l.isConstant()) {
                    if (NumericConstant.from(l).isLessThan(r.lowerBound())) return WHICH_IS_TRUE;
                    if (NumericConstant.from(l).isGreaterThan(r.upperBound())) return WHICH_IS_TRUE;
                    return new ComparisonPredicate(l, this, r);
                } else {
                    if (l.upperBound() < r.lowerBound().integerValue()) return WHICH_IS_TRUE;
                    if (l.lowerBound() > r.upperBound().integerValue()) return WHICH_IS_TRUE;
                    return new ComparisonPredicate(l, this, r);
                }                   
            }
            
            // A constant side is excluded from the other variable's possible values. Unlike
            // EQUALS, the comparison is still returned afterwards unless two numeric variables
            // have disjoint ranges, which makes it true.
            PredicateTree restricts(GlobalVariable l, GlobalVariable r) throws SALException {
                if (l.isConstant()) {
                    r.cantBe(l);
                } else if (r.isConstant()) {
                    l.cantBe(r);
                } else if (l instanceof NumericGlobalVariable){
                    NumericGlobalVariable left = (NumericGlobalVariable) l;
                    NumericGlobalVariable right = (NumericGlobalVariable) r;
                    if (left.upperBound() < right.lowerBound() || left.lowerBound() > right.upperBound()) return WHICH_IS_TRUE;
                } 
                return new ComparisonPredicate(VariableExpression.of(l), this, VariableExpression.of(r));               
            }
            
            PredicateTree restricts(GlobalVariable v, Constant c) throws SALException {v.cantBe(c); return WHICH_IS_TRUE;}
            
            Operator swapped() {return NEQ;}
            Operator negated() {return EQUALS;}
            
        },
        
        
        LT {

            PredicateTree evaluate(Constant l, Constant r) {
                // Ordering operators cast both constants to NumericConstant, which relies on the
                // numeric-only check made during parsing.
                return SimplePredicate.of(((NumericConstant)l).isLessThan((NumericConstant)r));
            }
            
            // left < r cannot hold when r is at or below the smallest left value. For example,
            // left bounds [3,8] and r = 3 give 3 <= 3, so this returns true.
            boolean cantBe(NumericConstant r, NumericInterface l) {
                return r.isLessThanOrEqualTo(l.lowerBound());
            }
            
            boolean cantBe(NumericInterface l, NumericInterface r) {
                return r.upperBound().isLessThanOrEqualTo(l.lowerBound());
            }
            
            // left < r must hold when r is above the largest left value. For example, left bounds
            // [0,7] and r = 10 give true.
            boolean mustBe(NumericConstant r, NumericInterface l) {
                return r.isGreaterThan(l.upperBound());
            }
            
            boolean mustBe(NumericInterface l, NumericInterface r) {
                return l.upperBound().isLessThan(r.lowerBound());
            }
            
            // Example of the variable branch: l in [0,4] and r in [5,9] gives 4 < 5, so the result
            // is true; l in [9,12] and r's upper bound 9 gives 9 >= 9, so the result is false.
            // Ranges that partly overlap keep the comparison.
            PredicateTree restricts(NumericGlobalVariable l, NumericInterface r) throws SALException {
                if (l.isConstant()) {
                    if (NumericConstant.from(l).isLessThan(r.lowerBound())) return WHICH_IS_TRUE;
                    if (NumericConstant.from(l).isGreaterThanOrEqualTo(r.upperBound())) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                } else {
                    if (l.upperBound() < r.lowerBound().integerValue()) return WHICH_IS_TRUE;
                    if (l.lowerBound() >= r.upperBound().integerValue()) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                }                   
            }
            
            // Both variables are cast to numeric. From how LE passes value + 1 where LT passes the
            // value itself, mustBeBelow and mustBeAbove take strict bounds. For example, with left
            // in [0,10] and right in [3,8], left is narrowed below 8 and right above 0.
            PredicateTree restricts(GlobalVariable l, GlobalVariable r) throws SALException {
                NumericGlobalVariable left = (NumericGlobalVariable) l;
                NumericGlobalVariable right = (NumericGlobalVariable) r;
                if (left.isConstant()) {
                    right.mustBeAbove(left.asIntegerConstant());
                } else if (r.isConstant()) {
                    left.mustBeBelow(right.asIntegerConstant());
                } else {
                    left.mustBeBelow(right.upperBound());
                    right.mustBeAbove(left.lowerBound());
                }                   
                if (l.isConstant() || r.isConstant()) {
                    return WHICH_IS_TRUE;
                } else {
                    return new ComparisonPredicate(VariableExpression.of(l), this, VariableExpression.of(r));
                }              
            }
            
            // x < c becomes the strict bound "below c" on the variable.
            PredicateTree restricts(GlobalVariable v, Constant c) throws SALException {
                ((NumericGlobalVariable) v).mustBeBelow(c.integerValue()); return WHICH_IS_TRUE;
            }
            
            // Swapping sides turns a < b into b > a, and negating turns it into a >= b.
            Operator swapped() {return GT;}
            Operator negated() {return GE;}
            
        },
        
        LE {

            PredicateTree evaluate(Constant l, Constant r) {
                // less-or-equal is computed as strictly-less or equal.
                return SimplePredicate.of(((NumericConstant)l).isLessThan((NumericConstant)r) || l.isEqualTo(r));
            }
            
            boolean cantBe(NumericConstant r, NumericInterface l) {
                return r.isLessThan(l.lowerBound());
            }
            
            boolean cantBe(NumericInterface l, NumericInterface r) {
                return l.lowerBound().isGreaterThan(r.upperBound());
            }
            
            boolean mustBe(NumericConstant r, NumericInterface l) {
                return r.isGreaterThanOrEqualTo(l.upperBound());
            }
            
            boolean mustBe(NumericInterface l, NumericInterface r) {
                return r.lowerBound().isGreaterThanOrEqualTo(l.upperBound());
            }
            
            // The variable branch uses the strict test l.upper < r.lower for true, the same as LT.
            // A case such as l in [0,5] with r.lower = 5, where LE must hold, is kept as a
            // comparison instead.
            PredicateTree restricts(NumericGlobalVariable l, NumericInterface r) throws SALException {
                if (l.isConstant()) {
                    if (NumericConstant.from(l).isLessThanOrEqualTo(r.lowerBound())) return WHICH_IS_TRUE;
                    if (NumericConstant.from(l).isGreaterThan(r.upperBound())) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                } else {
                    if (l.upperBound() < r.lowerBound().integerValue()) return WHICH_IS_TRUE;
                    if (l.lowerBound() > r.upperBound().integerValue()) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                }                   
            }
            
            // Inclusive bounds are turned into strict ones by shifting by one. For example, left
            // <= 5 becomes left.mustBeBelow(6), and a constant left of 5 becomes
            // right.mustBeAbove(4).
            PredicateTree restricts(GlobalVariable l, GlobalVariable r) throws SALException {
                NumericGlobalVariable left = (NumericGlobalVariable) l;
                NumericGlobalVariable right = (NumericGlobalVariable) r;
                if (left.isConstant()) {
                    right.mustBeAbove(left.asIntegerConstant() - 1);
                } else if (r.isConstant()) {
                    left.mustBeBelow(right.asIntegerConstant() + 1);
                } else {
                    left.mustBeBelow(right.upperBound() + 1);
                    right.mustBeAbove(left.lowerBound() - 1);
                }               
                if (l.isConstant() || r.isConstant()) {
                    return WHICH_IS_TRUE;
                } else {
                    return new ComparisonPredicate(VariableExpression.of(l), this, VariableExpression.of(r));
                }                
            }
            
            // x <= c becomes the strict bound "below c + 1". For example, c = 5 gives
            // mustBeBelow(6).
            PredicateTree restricts(GlobalVariable v, Constant c) throws SALException {
                ((NumericGlobalVariable) v).mustBeBelow(c.integerValue() + 1); return WHICH_IS_TRUE;
            }
            
            Operator swapped() {return GE;}
            Operator negated() {return GT;}
            
        },
        
        GE {

            // Both constants are cast to NumericConstant; parsing allows ordering operators only
            // on numeric left operands.
            PredicateTree evaluate(Constant l, Constant r) {
                return SimplePredicate.of(((NumericConstant)l).isGreaterThanOrEqualTo((NumericConstant)r));
            }
            
            boolean cantBe(NumericConstant r, NumericInterface l) {
                return r.isGreaterThan(l.upperBound());
            }
            
            boolean cantBe(NumericInterface l, NumericInterface r) {
                return l.upperBound().isLessThan(r.lowerBound());
            }
            
            boolean mustBe(NumericConstant r, NumericInterface l) {
                return r.isLessThanOrEqualTo(l.lowerBound());
            }
            
            boolean mustBe(NumericInterface l, NumericInterface r) {
                return l.lowerBound().isGreaterThanOrEqualTo(r.upperBound());
            }
            
            // The constant branch returns true once the fixed value is at or above r's upper
            // bound, and false once it is below r's lower bound. For example, value 9 with r in
            // [2,9] gives true, and value 1 with r in [2,9] gives false.
            PredicateTree restricts(NumericGlobalVariable l, NumericInterface r) throws SALException {
                if (l.isConstant()) {
                    if (NumericConstant.from(l).isGreaterThanOrEqualTo(r.upperBound())) return WHICH_IS_TRUE;
                    if (NumericConstant.from(l).isLessThan(r.lowerBound())) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                } else {
                    if (l.lowerBound() >= r.upperBound().integerValue()) return WHICH_IS_TRUE;
                    if (l.upperBound() < r.lowerBound().integerValue()) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                }          
            }
            
            // Mirrors LE with the roles reversed. For example, right's lower bound 3 gives
            // left.mustBeAbove(2), which keeps left at 3 or more, and left's upper bound 7 gives
            // right.mustBeBelow(8).
            PredicateTree restricts(GlobalVariable l, GlobalVariable r) throws SALException {
                NumericGlobalVariable left = (NumericGlobalVariable) l;
                NumericGlobalVariable right = (NumericGlobalVariable) r;
                if (left.isConstant()) {
                    right.mustBeBelow(left.asIntegerConstant() + 1);
                } else if (r.isConstant()) {
                    left.mustBeAbove(right.asIntegerConstant() - 1);
                } else {
                    left.mustBeAbove(right.lowerBound() - 1);
                    right.mustBeBelow(left.upperBound() + 1);
                }               
                if (l.isConstant() || r.isConstant()) {
                    return WHICH_IS_TRUE;
                } else {
                    return new ComparisonPredicate(VariableExpression.of(l), this, VariableExpression.of(r));
                }               
            }
            
            // x >= c becomes the strict bound "above c - 1". For example, c = 4 gives
            // mustBeAbove(3).
            PredicateTree restricts(GlobalVariable v, Constant c) throws SALException {
                ((NumericGlobalVariable) v).mustBeAbove(c.integerValue() - 1); return WHICH_IS_TRUE;
            }
            
            Operator swapped() {return LE;}
            Operator negated() {return LT;}
            
        },
        
        GT {

            PredicateTree evaluate(Constant l, Constant r) {
                return SimplePredicate.of(((NumericConstant)l).isGreaterThan((NumericConstant)r));
            }
            
            boolean cantBe(NumericConstant r, NumericInterface l) {
                return r.isGreaterThanOrEqualTo(l.upperBound());
            }
            
            boolean cantBe(NumericInterface l, NumericInterface r) {
                return l.upperBound().isLessThanOrEqualTo(r.lowerBound());
            }
            
            boolean mustBe(NumericConstant r, NumericInterface l) {
                // The test is written with the interval first: the left side must exceed r when
                // its lower bound is already above r. For example, [6,9] against r = 5 gives true.
                return l.lowerBound().isGreaterThan(r);
            }
            
            boolean mustBe(NumericInterface l, NumericInterface r) {
                return l.lowerBound().isGreaterThan(r.upperBound());
            }
            
            PredicateTree restricts(NumericGlobalVariable l, NumericInterface r) throws SALException {
                if (l.isConstant()) {
                    // The fixed value is compared as a plain integer. Value 10 against r's upper
                    // bound 9 makes the comparison true.
                    if (l.asIntegerConstant() > r.upperBound().integerValue()) return WHICH_IS_TRUE;
                    if (NumericConstant.from(l).isLessThanOrEqualTo(r.lowerBound())) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                } else {
                    if (l.lowerBound() > r.upperBound().integerValue()) return WHICH_IS_TRUE;
                    if (l.upperBound() <= r.lowerBound().integerValue()) return WHICH_IS_FALSE;
                    return new ComparisonPredicate(l, this, r);
                }             
            }
            
            // For example, a constant left of 4 narrows right below 4, and two variables narrow
            // left above right's lower bound and right below left's upper bound.
            PredicateTree restricts(GlobalVariable l, GlobalVariable r) throws SALException {
                NumericGlobalVariable left = (NumericGlobalVariable) l;
                NumericGlobalVariable right = (NumericGlobalVariable) r;
                if (left.isConstant()) {
                    right.mustBeBelow(left.asIntegerConstant());
                } else if (r.isConstant()) {
                    left.mustBeAbove(right.asIntegerConstant());
                } else {
                    left.mustBeAbove(right.lowerBound());
                    right.mustBeBelow(left.upperBound());
                }                   
                if (l.isConstant() || r.isConstant()) {
                    return WHICH_IS_TRUE;
                } else {
                    return new ComparisonPredicate(VariableExpression.of(l), this, VariableExpression.of(r));
                }                 
            }
            
            PredicateTree restricts(GlobalVariable v, Constant c) throws SALException {
                ((NumericGlobalVariable) v).mustBeAbove(c.integerValue()); return WHICH_IS_TRUE;
            }
            
            Operator swapped() {return LT;}
            Operator negated() {return LE;}
            
        };
        
        /**
         * Each abstract method below is implemented by all six constants. The evaluate, cantBe and
         * mustBe overloads only inspect bounds, while the restricts overloads may change the
         * variables passed to them.
         */
        abstract PredicateTree evaluate(Constant l, Constant r);
        
        abstract boolean cantBe(NumericConstant r, NumericInterface l);
        
        abstract boolean cantBe(NumericInterface l, NumericInterface r);
        
        abstract boolean mustBe(NumericConstant r, NumericInterface l);
        
        abstract boolean mustBe(NumericInterface l, NumericInterface r);
        
        /**
         * The restricts overloads can throw SALException and return WHICH_IS_TRUE, WHICH_IS_FALSE,
         * or a comparison node that still needs output.
         */
        abstract PredicateTree restricts(NumericGlobalVariable l, NumericInterface r) throws SALException;
        
        abstract PredicateTree restricts(GlobalVariable l, GlobalVariable r) throws SALException;
        
        abstract PredicateTree restricts(GlobalVariable v, Constant c) throws SALException;
        
        /**
         * swapped gives the operator that keeps the meaning when the operands change sides, so a
         * op b equals b swapped(op) a. simplified relies on this to move constants, variables and
         * set extremes to a fixed side.
         */
        abstract Operator swapped();
        
        /**
         * negated gives the logical complement, such as LT to GE. It is used by
         * ComparisonPredicate.negated.
         */
        abstract Operator negated();
        
        void outputOperatorInSAL() throws SALException {
            // The generator symbol is looked up by the constant's name, so every operator name
            // must also exist in Generator.SALSymbolFor. Enum valueOf throws
            // IllegalArgumentException for a name that is missing there.
            Generator.SALSymbolFor.valueOf(this.toString()).output();
        }
        
        /**
         * This consumes the current token, which callers have already checked is one of the six
         * operators. Any other token would leave result null and trip the assertion when
         * assertions are enabled.
         */
        static Operator parse() throws ZException {
            Operator result;
            switch (Parser.acceptedToken()) {
                case EQUALS: result = EQUALS; break;
                case NEQ: result = NEQ; break;
                case LT: result = LT; break;
                case LE: result = LE; break;
                case GE: result = GE; break;
                case GT: result = GT; break;
                default: result = null; assert false;
            }
            return result;
        }
        
    }
    
    protected ComparisonPredicate(Expression l, Operator o, Expression r) {
        this.lhs = l; this.rhs = r; this.op = o;
    }
    
    /**
     * Used by the restricts overloads to keep a comparison between a variable and a numeric
     * operand. The cast requires the NumericInterface passed in to also be an Expression.
     */
    private ComparisonPredicate(GlobalVariable l, Operator o, NumericInterface r) {
        this.lhs = VariableExpression.of(l); this.rhs = (Expression) r; this.op = o;
    }
    
    PredicateTree copied() {
        // Both sides are deep-copied, while the operator enum constant is shared.
        return new ComparisonPredicate(lhs.copied(), op, rhs.copied());
    }
    
    protected PredicateTree negated() {
        // The complement reuses the same lhs and rhs objects without copying them.
        return new ComparisonPredicate(lhs, op.negated(), rhs);
    }
    
    /**
     * Returns either this node, possibly with its sides rewritten, or a replacement predicate.
     * When restrictingGlobals is set, comparisons involving global variables are turned into
     * constraints on those variables through Operator.restricts.
     */
    PredicateTree simplified(boolean restrictingGlobals) throws SALException {
        // A missing right side is filled with an empty set of the left side's type, or an
        // arbitrary value of its scalar type. The node is then returned without further
        // simplification.
        if (rhs == null) {
            if (lhs.isASet()) {
                rhs = EmptyExpression.of(lhs.type());
            } else {
                rhs = ConstantExpression.of(((ScalarType)lhs.type()).arbitraryValue());
            }
            return this;
        }
        lhs = lhs.simplified();
        rhs = rhs.simplified();
        // Two empty sides are equal, so only EQUALS becomes true and every other operator becomes
        // false.
        if (lhs instanceof EmptyExpression && rhs instanceof EmptyExpression) {
            return op == Operator.EQUALS ? WHICH_IS_TRUE : WHICH_IS_FALSE;
        }
        // Set literals are type-checked against each other and then simplified again after the
        // check.
        if (lhs.isASet()) {
            Expression.checkLiteralSetTypes(lhs, rhs, "Comparison");
            lhs = lhs.simplified(); rhs = rhs.simplified(); 
        }
        // An empty left side against a constant right side is decided at once: only NEQ is true.
        // Against any other right side the node is kept.
        if (lhs instanceof EmptyExpression) {
            if (rhs instanceof ConstantExpression) {
                return op == Operator.NEQ ? WHICH_IS_TRUE : WHICH_IS_FALSE;
            }
            return this;
        } else if (rhs instanceof EmptyExpression) {
            return this;
        } else if (lhs instanceof ConstantExpression && rhs instanceof ConstantExpression){
            return op.evaluate(Constant.from(lhs), Constant.from(rhs));
        } else if (rhs instanceof SetExtremeExpression) {
            Generator.reportASALErrorUnless(!(lhs instanceof SetExtremeExpression), "I can't translate a comparison or two set maximums or minimums");
            return (new ComparisonPredicate(rhs, op.swapped(), lhs)).simplified(restrictingGlobals);
        } else if (lhs instanceof SetExtremeExpression) {
            // Only = and != on a set extreme become a SetExtremePredicate, with != as its
            // negation. Ordering operators are reported as errors.
            switch (op) {
                case EQUALS: return new SetExtremePredicate((SetExtremeExpression)lhs, rhs);
                case NEQ: return new SetExtremePredicate((SetExtremeExpression)lhs, rhs).negated();
                default: Generator.reportASALError("I can only translate a comparison using equals or not equals for set maximum or minimum");
            }
        }
        // A variable on the right only is moved to the left so that restricts always sees the
        // variable first, as in 5 < x becoming x > 5.
        if (restrictingGlobals && rhs instanceof VariableExpression && !(lhs instanceof VariableExpression)) {
            return (new ComparisonPredicate(rhs, op.swapped(), lhs)).simplified(restrictingGlobals);
        } else if (restrictingGlobals && lhs instanceof VariableExpression) {
            if (rhs instanceof ConstantExpression) {
                return op.restricts(GlobalVariable.from(lhs), Constant.from(rhs));
            } else if (rhs instanceof VariableExpression) {
                return op.restricts(GlobalVariable.from(lhs), GlobalVariable.from(rhs));
            } else if (rhs.type() instanceof NumberType) {
                return op.restricts(NumericGlobalVariable.from(lhs), (NumericInterface) rhs);
            } 
        }
        if (lhs instanceof ConstantExpression || rhs instanceof ConstantExpression) {
            if (lhs.type() instanceof NumberType) {
                if (lhs instanceof ConstantExpression) {
                    // A constant left side is moved to the right with the swapped operator. For
                    // example, 3 < e becomes e > 3, which then reaches the cantBe and mustBe
                    // checks.
                    return (new ComparisonPredicate(rhs, op.swapped(), lhs)).simplified(restrictingGlobals);
                } else {
                    // With the constant on the right, the left side's bounds may decide the
                    // result. For example, e in [0,7] with e < 10 gives true through mustBe.
                    if (op.cantBe(NumericConstant.from(rhs), (NumericInterface)lhs)) return WHICH_IS_FALSE;
                    if (op.mustBe(NumericConstant.from(rhs), (NumericInterface)lhs)) return WHICH_IS_TRUE;    
                }               
            }
        } else if (lhs instanceof ConcatenationExpression || rhs instanceof ConcatenationExpression) {
            // comparisons involving concatenations are left unchanged
        } else {
            // Two non-constant numeric sides are decided from their ranges when possible. For
            // example, [1,4] = [6,9] becomes false.
            if (lhs.type() instanceof NumberType) {
                if (op.cantBe((NumericInterface) lhs, (NumericInterface) rhs)) return WHICH_IS_FALSE;    
                if (op.mustBe((NumericInterface) lhs, (NumericInterface) rhs)) return WHICH_IS_TRUE; 
            }
        }       
        // Reached when nothing could be decided; the node stays, with its sides already
        // simplified.
        return this;
    }
    
    void replaceVariable(Variable old, Expression newReplacement) {
        // Each side is replaced by the returned expression, since the replacement may produce a
        // new node rather than change the old one.
        lhs = lhs.replaceVariable(old, newReplacement);
        rhs = rhs.replaceVariable(old, newReplacement);
    }
    
    void createEssentialDeclarations(Specification s) throws SALException {
        // Declarations are collected from the left side first, then the right.
        lhs.createEssentialDeclarations(s); rhs.createEssentialDeclarations(s);
    }

    void outputInSAL() throws SALException {
        lhs.outputInSAL();
        op.outputOperatorInSAL();
        // A missing right side is printed as the same default that simplified would fill in: an
        // empty set of the left's type, or an arbitrary value of its scalar type.
        if (rhs == null) {
            if (lhs.isASet()) {
                EmptyExpression.of(lhs.type()).outputInSAL();
            } else {
                ((ScalarType)lhs.type()).arbitraryValue().outputUseAsSAL();
            }
        } else {
            rhs.outputInSAL();
        }
    }
    
}
