/*
 * Variables created during translation, which receive a generated name from a counter shared by
 * all such variables the first time they are written out.
 */
package ralrelor;

/**
Compiler-generated variables, given an artificial identifier when first used.

@see Variable
 */
class TransientVariable extends Variable
{

/**
 * Counts the names handed out so far; initialize sets it back to zero, so the next name is built
 * from 1 again.
 */
static int transientVariableCounter;

static String nextOne()
{
  transientVariableCounter++;
  return ArtificialIdentifier.whichConcatenates
              ( "q" , transientVariableCounter ); 
}

static void initialize()
{
  transientVariableCounter = 0;
}

TransientVariable( Type t )
{
  setType(t);
}

public void convertToSAL( Specification s )
	               throws SALException
{
  type().willBeUsedInSALVersionOf( s );
}

public void outputUseAsSAL() throws SALException
{
  // The name is fixed at first use and kept, so every later use prints the same identifier.
  if( !hasIdentifier() ) setIdentifier( nextOne() );
  outputIdentifierInSAL();
}

}
