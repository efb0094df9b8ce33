/*
 * A constant tuple held as an array of element constants with its tuple type. It can be built from
 * a tuple expression, from given values or from bottom values, and it is compared and written out
 * element by element.
 */
package ralrelor;

class TupleConstant extends Constant
{

  private Constant[] elements;

  static TupleConstant bottom( PairType p )
  {
    // Both sides of the pair type must be their bottomed versions, because each element is taken
    // from its side's bottom constant.
    assert p.right().isTheBottomedVersion();
    assert p.left().isTheBottomedVersion();
    return new TupleConstant( p , p.left().bottomConstant() ,
                                 p.right().bottomConstant() );
  }

  static TupleConstant bottom( TupleType t , Constant[] e )
  {
    return new TupleConstant( t , e );
  }

  static TupleConstant from( Expression e )
  {
    TupleExpression te = (TupleExpression) e;
    // Each element expression is converted to a constant by position, and the tuple keeps the
    // expression's own type.
    Constant[] c = new Constant[ te.elements.length ];
    for( int i = 0 ; i < te.elements.length ; i++ )
    {
      c[i] = Constant.from( te.element( i ) );
    }
    return new TupleConstant( e.type() , c );
  }

  static TupleConstant ofTypeAndValues( Type t , Constant... constants )
  {
    return new TupleConstant( t , constants );
  }

  boolean isEqualTo( Constant other )
  {
    // other must be a TupleConstant of compatible type. Elements are compared by position over
    // this tuple's length, and the first mismatch returns false.
    if( !type().isCompatibleWith( other.type() ) ) return false;
    TupleConstant t = (TupleConstant) other;
    for( int i = 0 ; i < elements.length ; i++ )
    {
      if( !element(i).isEqualTo( t.element(i) ) ) return false;
    }
    return true;
  }

  Constant element( int i )
  {
     return elements[i];
  }

  Constant firstElement()
  {
      return elements[0];
  }

  private TupleConstant( Type t , Constant... constants )
  {
    setType( t );
    elements = new Constant[ constants.length ];
    // Copying the array means later changes to the caller's array leave this tuple unchanged.
    System.arraycopy( constants , 0 , elements , 0 , constants.length );
  }

  void outputDefinitionAsSAL() throws SALException
  {
    Generator.SALSymbolFor.ROUNDBRACKETS.outputOpening();
    for( int i = 0 ; i < elements.length ; i++ )
    {
      // A comma is written before every element except the first, giving output such as (a, b, c).
      if( i!=0 ) Generator.SALSymbolFor.COMMA.output();
      element(i).outputUseAsSAL();
    }
    Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
  }
}
