/*
 * Base class for parsed elements that may carry a name; at output time it chooses between writing
 * that name and writing the element's full definition in SAL.
 */
package ralrelor;

public abstract class SyntacticElement
{

  private String identifier = null;

  public void setIdentifier( String i )
  {
    identifier = i;
  }

  public void clearIdentifier()
  {
    identifier = null;
  }

  public boolean hasArtificialIdentifier()
  {
    if( !hasIdentifier() ) return false;
    return ArtificialIdentifier.isExemplifiedBy( identifier );
  }

  public boolean hasIdentifier()
  {
    return identifier != null;
  }

  /**
   * Needs a non-null, non-empty identifier; a null identifier fails with a NullPointerException,
   * and an empty one fails on the index.
   */
  public boolean identifierEndsInPrime()
  {
    return identifier.charAt( identifier.length()-1 ) == '\'';
  }

  public String identifier()
  {
    return identifier;
  }

  public String identifierWithoutLastCharacter()
  {
    return identifier.substring(0,identifier.length()-1);
  }

  abstract void convertToSAL( Specification s ) throws SALException;
  abstract void outputDeclarationAsSAL() throws SALException;
  abstract void outputDefinitionAsSAL() throws SALException;

  /**
   * Named elements are referred to by their identifier, while unnamed ones have their definition
   * written out in full at each use.
   */
  public void outputUseAsSAL() throws SALException
  {
    if( hasIdentifier() )
    {
      outputIdentifierInSAL();
    }
    else
    {				
      outputDefinitionAsSAL();
    }
  }

  public void outputIdentifierInSAL() throws SALException
  {
    Generator.outputWord( identifier() );
  }

}
