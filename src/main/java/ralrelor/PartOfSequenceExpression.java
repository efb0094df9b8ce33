/*
 * Models the sequence operators head, tail, front and last as an expression over one sequence
 * argument, and folds the operator away during simplification when the argument's form allows.
 * Parsing reads the operator token into a `ThePart` value and then the argument, which must be a
 * sequence. The `ThePart` constant decides the result type: one element for head and last, the
 * sequence type for tail and front. It also decides how each argument form is rewritten.
 * `simplified` first simplifies the argument, then hands constants, bracketed lists and
 * concatenations to the matching `appliedTo`. Any other argument keeps the expression, which is
 * later output in SAL as a context-function call.
 */
package ralrelor;

import java.util.List;

// \head, \tail, \front and \last applied to a sequence
class PartOfSequenceExpression extends Monadic implements SequenceInterface, FunctionInterface, RelationInterface, SetInterface, NumericInterface {

    ThePart thePart;

    protected static Expression parseOneUsing(Dictionary dictionary) throws ZException {
    // The operator token is accepted by ThePart.parse
        ThePart e = ThePart.parse();
        Expression a = parsePrefixIfAppliedUsing(dictionary);
        // The error is reported at the current token, which lies after the parsed argument.
        Parser.reportAnErrorUnless(a.isASequence(),"This can only be applied to a sequence");
        return new PartOfSequenceExpression(e,a);
    }

	enum ThePart {
		HEAD(true,ContextFunction.HEAD) {
			<T> T head(List<T> l) {
				return l.get(0);
			}

			@Override
			Expression appliedTo(SequenceConstant s) {
				return ConstantExpression.of(head(s.elements()));
			}

			@Override
			Expression appliedTo(BracketedExpression b) throws SALException {
				return head(b.contents());
			}

			@Override
			Expression appliedTo(ConcatenationExpression c) throws SALException {
                // The head of x concatenated with y is taken as the head of x alone.
                return new PartOfSequenceExpression(ThePart.HEAD,c.lhs);
            }
        },
		TAIL(false,ContextFunction.TAIL) {
			<T> List<T> tail(List<T> l) {
			// `subList` gives a view backed by the original list; for example, the tail of [a,b,c]
			// is [b,c].
			return l.subList(1,l.size());
			}

			@Override
			Expression appliedTo(SequenceConstant s) {
				// A one-element sequence has an empty tail, returned as an empty expression of the
				// same sequence type.
				if (s.elements().size() == 1)
                    return EmptyExpression.of(s.type());
				return ConstantExpression.of(SequenceConstant.of(tail(s.elements()), s.type()));
			}

			@Override
			Expression appliedTo(BracketedExpression b) throws SALException {
				if (b.isSingleton())
                    return EmptyExpression.of(b.type());
				return BracketedExpression.of(tail(b.contents()), b.type()).simplified();
			}

			@Override
			Expression appliedTo(ConcatenationExpression c) throws SALException {
                // Rewrites the concatenation in place: tail is applied to its left operand, and
                // the whole concatenation is then simplified again.
                c.lhs = new PartOfSequenceExpression(ThePart.TAIL,c.lhs);
                return c.simplified();
            }
        },
		FRONT(false,ContextFunction.FRONT) {
			<T> List<T> front(List<T> l) {
			// For example, the front of [a,b,c] is [a,b].
			return l.subList(0,l.size()-1);
			}

			@Override
			Expression appliedTo(SequenceConstant s) {
				if (s.elements().size() == 1)
                    return EmptyExpression.of(s.type());
				return ConstantExpression.of(SequenceConstant.of(front(s.elements()), s.type()));
			}

			@Override
			Expression appliedTo(BracketedExpression b) throws SALException {
				if (b.isSingleton())
                    return EmptyExpression.of(b.type());
				return BracketedExpression.of(front(b.contents()), b.type()).simplified();
			}

			@Override
			Expression appliedTo(ConcatenationExpression c) throws SALException {
                // Front of a concatenation moves onto its right operand, changing `c` in place
                // before re-simplifying it.
                c.rhs = new PartOfSequenceExpression(ThePart.FRONT,c.rhs);
                return c.simplified();
            }
        },
		LAST(true,ContextFunction.LAST) {
			<T> T last(List<T> l) {
				return l.get(l.size()-1);
			}

			@Override
			Expression appliedTo(SequenceConstant s) {
				return ConstantExpression.of(last(s.elements()));
			}

			@Override
			Expression appliedTo(BracketedExpression b) throws SALException {
				return last(b.contents());
			}

			@Override
			Expression appliedTo(ConcatenationExpression c) throws SALException {
                // The last element of a concatenation is taken as the last element of its right
                // operand.
                return new PartOfSequenceExpression(ThePart.LAST,c.rhs);
            }
        };

		boolean singleElement() { return singleElement; }

		ContextFunction function() { return function; }

		abstract Expression appliedTo(SequenceConstant s);

		abstract Expression appliedTo(BracketedExpression b) throws SALException;

		abstract Expression appliedTo(ConcatenationExpression c) throws SALException;

		/**
		 * True for head and last, whose result is a single element rather than a sequence.
		 */
		boolean singleElement;

		ContextFunction function;

		ThePart(boolean isSingleElement, ContextFunction contextFunction) {
			singleElement = isSingleElement;
			function = contextFunction;
		}

		public static ThePart parse() throws ZException {
			// The token constants share their names with the parts, so each token maps to the part
			// of the same name.
			switch (Parser.acceptedToken()) {
			case HEAD: return HEAD;
		    case TAIL: return TAIL;
		    case FRONT: return FRONT;
		    case LAST: return LAST;
		    default:
		    	assert(false);
		    	return null;
			}
		}
	}

    public SequenceType sequence() {
        return (SequenceType)type();
    }

    public Type elementType() {
        return sequence().elementType();
    }

    public FunctionType function() {
        return (FunctionType)type();
    }

    public RelationType relation() {
        return (RelationType)type();
    }

    public PairType memberPair() {
        return relation().memberPair();
    }

    public Type left() {
        return relation().left();
    }

    public Type right() {
        return relation().right();
    }

    public SetType set() {
        return (SetType)type();
    }

    public Type memberType() {
        return set().memberType();
    }

    public NumberType number() {
        return (NumberType)type();
    }

    public NumericConstant lowerBound() {
        return number().lowerBound();
    }

    public NumericConstant upperBound() {
        return number().upperBound();
    }

    public int lowestInteger() {
        return number().lowestInteger();
    }

    public int highestInteger() {
        return number().highestInteger();
    }

    private PartOfSequenceExpression(ThePart p, Expression a) {
        thePart = p;
        argument = a;
        // The argument must already have a sequence type; `singleElement` chooses between its
        // element type and the sequence type itself.
        SequenceType s = (SequenceType)argument.type();
        if (thePart.singleElement())
            assignType(s.elementType());
        else assignType(s);
    }

    Expression simplified() throws SALException {
        argument = argument.simplified();
        // An argument that simplifies to the empty sequence is reported, naming the operator in
        // lower case, e.g. \head.
        Generator.reportASALErrorUnless(!(argument instanceof EmptyExpression),
                "\\" + thePart.toString().toLowerCase() + " cannot be applied to an empty Sequence");
        // A constant argument is turned into its sequence constant, so the part is computed during
        // translation.
        if (argument instanceof ConstantExpression)
            return thePart.appliedTo(SequenceConstant.from(argument));
        if (argument instanceof BracketedExpression)
            return thePart.appliedTo((BracketedExpression)argument);
        if (argument instanceof ConcatenationExpression)
            return thePart.appliedTo((ConcatenationExpression)argument);
        // No rewrite applies, so the expression stays as it is and is later output as a function
        // call.
        return this;
    }

    Expression copied() {
        return new PartOfSequenceExpression(thePart,argument.copied());
    }

    void createEssentialDeclarations(Specification s) throws SALException {
        argument.createEssentialDeclarations(s);
        // The argument's type is marked for SAL use, because the context function is chosen by
        // that type.
        argument.type().willBeUsedInSALVersionOf(s);
    }

    void outputInSAL() throws SALException {
        // The context function is specialised to the argument's type, and the argument then
        // follows as its operand.
        thePart.function().outputCallInSALFor(argument.type());
        outputArgumentInSAL();
    }
}
