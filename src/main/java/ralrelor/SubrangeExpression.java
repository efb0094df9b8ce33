package ralrelor;

import java.util.ArrayList;
import java.util.List;

class SubrangeExpression extends Infix implements SetInterface
{

    static Expression parseIfAppliedUsing( Dictionary dictionary ) throws ZException
    {
        Expression start = parsePrefixIfAppliedUsing( dictionary );
        if( !Parser.nextTokenIs( TokenFor.UPTO ) ) return start;
        start.mustBeANumericExpression();
        Parser.accept( TokenFor.UPTO  );
        Expression end = parsePrefixIfAppliedUsing( dictionary );
        end.mustBeANumericExpression();
        return new SubrangeExpression( start , end );
    }

    @Override
    Expression cardinality()
    {
        return ArithmeticExpression.sumOf( ArithmeticExpression.subtraction( rhs , lhs ) , ConstantExpression.of( 1 ) );
    }

    PredicateTree testIsSubsetOf( Expression biggerOne )
    {
        // The cast requires biggerOne to be a subrange. A proper subset is a subset-or-equal range
        // whose bounds differ from the other's in at least one place.
        SubrangeExpression b = (SubrangeExpression) biggerOne;
        return PredicateTree.both
        (
                testIsSubsetOfOrEqualTo( biggerOne ),
                PredicateTree.either
                (
                        PredicateTree.areNotEqual(lhs,b.lhs),
                        PredicateTree.areNotEqual(rhs,b.rhs)
                )
        );
    }

    PredicateTree testIsSubsetOfOrEqualTo( Expression biggerOne )
    {
        SubrangeExpression b = (SubrangeExpression) biggerOne;
        return PredicateTree.both
        (
                PredicateTree.greaterThanOrEqualTo(lhs,b.lhs),
                PredicateTree.lessThanOrEqualTo(rhs,b.rhs)
        );
    }

    @Override
    PredicateTree testThatItContains( Expression e )
    {
        return PredicateTree.both
        (
                PredicateTree.greaterThanOrEqualTo(e,lhs),
                PredicateTree.lessThanOrEqualTo(e,rhs)
        );
    }

    @Override
    boolean typeCanBeCoercedTo( Type t ) throws SALException
    {
        Type memberType = ((SetType)t).memberType();
        // Coercion succeeds only when both bound types lie within t's member type, and only then
        // is this expression's type fixed to t; on failure the type is left as it was.
        if( !(lhs.type().isWithin(memberType))||(!rhs.type().isWithin(memberType)) ) return false;
        assignType(t);
        return true;
    }

    @Override
    public SetType set()
    {
        return ((SetType)type());
    }

    @Override
    public Type memberType()
    {
        return set().memberType();
    }

    private SubrangeExpression( Expression l , Expression r )
    {
        lhs = l;
        rhs = r;
        assignType( SetType.of(ScalarType.mostGeneralScalarOutOf(lhs.type(),rhs.type()) ));
    }

    Expression simplified() throws SALException
    {
        // Operands are simplified first so that bounds which fold to constants are recognised as
        // constants by the test below.
        simplifyOperands();
        if( !( ( lhs instanceof ConstantExpression )&&( rhs instanceof ConstantExpression ) ) )
        {
            return SetComprehensionExpression.of( this );
        }
        else
        {
            NumericConstant l = NumericConstant.from( lhs );
            NumericConstant r = NumericConstant.from( rhs );
            if( r.isLessThan( l ) )
            {
                return EmptyExpression.of( type() );
            }
            List<Constant> values = new ArrayList<Constant>();
            int low; int high;
            if( l.integerValue() < r.integerValue() )
            {
                low = l.integerValue(); high = r.integerValue();
            }
            else
            {
                low = r.integerValue(); high = l.integerValue();
            }
            for( int i = low; i <= high; i++ ) values.add( NumericConstant.of( i ) );
            return ConstantExpression.of( SetConstant.of( values , set() ) );
        }
    }

    @Override
    Expression copied()
    {
        assert( false );
        return null;
    }

    @Override
    void outputInSAL() throws SALException
    {
        assert( false );
    }

}
