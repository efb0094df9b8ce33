/*
 * Lists every token kind the parser can look ahead at, each paired with text that describes it. It
 * also holds four lookup tables from raw input to tokens: plain characters, tagged characters,
 * tagged words and bracketed environment names. Every lookup returns UNKNOWN for input it does not
 * list instead of failing. Many spellings map to one token, so the parser deals only with token
 * kinds. A closing environment token is derived from its opening token through the constant's
 * name.
 */
package ralrelor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
The lookahead token in the Parser is an element of the following Enum.

@see Parser
@see Scanner
*/
public enum TokenFor
{

  AWORD( "****Morgan has made a mistake****" ),

  BAR( "|" ),

  /**
   * Begin and end tokens describe themselves in their LaTeX form. Each BEGIN constant needs an END
   * constant with the same suffix, because endBracketedWord finds one from the other by name.
   */
  BEGINAXDEF( "\\begin{axdef}" ),
  BEGINCLASS( "\\begin{class}" ),
  BEGINDOCUMENT( "\\begin{document}" ),
  BEGINSCHEMA( "\\begin{schema}" ),
  BEGINZED( "\\begin{zed}" ),
  BIJECTION( "\\bij" ),
  BOOLEAN( "\\bool" ),
  CIRC( "\\circ" ),
  CLOSESET( "\\}" ),
  CLOSURE( "\\plus" ),
  COLON( ":" ),
  COMMA( "," ),
  COMPOSITION( "\\comp" ),
  CONCAT( "\\cat" ),
  /**
   * These texts name a class of input, such as a constant's name or a number, rather than a
   * literal spelling, so inWords suits descriptions of what was expected more than matching.
   */
  CONSTANTNAME( "word that identifies a Constant" ),
  CROSS( "\\cross" ),
  DELTA( "\\Delta" ),
  DOM( "\\dom" ),
  DOT( "\\spot" ),
  DRES( "\\dres" ),
  DSUB( "\\ndres" ),
  EMPTYSEQUENCE( "\\emptyseq" ),
  EMPTYSET( "\\emptyset" ),
  ENDAXDEF( "\\end{axdef}" ),
  ENDCLASS( "\\end{class}" ),
  ENDDOCUMENT( "\\end{document}" ),
  ENDOFFILE( "the end of the file" ),
  ENDSQUARE( "]" ),
  ENDSCHEMA( "\\end{schema}" ),
  ENDZED( "\\end{zed}" ),
  EQUALS( "=" ),
  EXISTS( "\\exists" ),
  FALSEVALUE( "false" ),
  FILTER( "\\filter" ),
  FINITESET( "\\fset" ),
  FIRST( "\\first or first" ),
  FORALL( "\\forall" ),
  FREEDEF( "::=" ),
  
  FRONT( "\\front" ),
  
  /**
   * All three formatting kinds share the same text, so inWords does not tell them apart and cannot
   * be used to recover a token.
   */
  FORMATTING( "formatting" ),
  FORMATTINGFOLLOWEDBYBRACKETS( "formatting" ),
  FORMATTINGUSINGBRACKETS( "formatting" ),
  
  GE( "\\geq" ),
  GT( ">" ),
  HASH( "\\#" ),
  HEAD( "\\head" ),
  IDENTITY( "\\id" ),
  IMPLIES( "\\implies" ),
  INTERSECTION( "\\cap" ),
  INVERSE( "\\inv" ),
  INTEGER( "\\num" ),
  ISEQUENCE( "\\iseq" ),
  ISNT( "\\lnot" ),
  LAST( "\\last" ),
  LE( "\\leq" ),
  LEFTBRACKET( "(" ),
  LEFTCURLYBRACKET( "{" ),
  LEFTFREE( "\\ldata" ),
  LEFTIMAGE( "\\limg" ),
  LEFTSEQ( "\\langle" ),
  LINEBREAK( "line break" ),
  LT( "<" ),
  LOGICALAND( "\\land" ),
  LOGICALOR( "\\lor" ),
  MAPSTO( "\\mapsto" ),
  MAX( "\\max" ),
  MEANS( "==" ),
  MEMB( "\\in" ),
  MIN( "\\min" ),
  MINUS( "-" ),
  NATURAL( "\\nat" ),
  NATURALFROM1( "\\nat_1" ),
  NEQ( "\\neq" ),
  NEWWORD( "new identifier" ),
  NOTIMPLEMENTED_REAL( "Real" ),
  NOTIMPLEMENTED_GEN_SET( "Generalized Union or Intersection" ),
  NOTMEMB( "\\notin" ),
  OPENSQUARE( "\\[" ),
  OPENSET( "\\{" ),
  OVERRIDE( "\\oplus" ),
  PARTIALFUNCTION( "\\pfun" ),
  PARTIALINJ( "\\pinj" ),
  PARTIALSUR( "\\psurj" ),
  POINT( "." ),
  POWERSET( "\\power" ),
  PLUS( "+" ),
  RANGE( "\\ran" ),
  RELATIONWITH( "\\rel" ),
  RIGHTBRACKET( ")" ),
  RIGHTCURLYBRACKET( "}" ),
  RIGHTFREE( "\\rdata" ),
  RIGHTIMAGE( "\\rimg" ),
  RIGHTSEQ( "\\rangle" ),
  RANRES( "\\rres" ),
  RANSUB( "\\nrres" ),
  SCHEMANAME( "word that identifies a Schema" ),
  SECOND( "\\second or second" ),
  SEMI( "\\semi" ),
  SEMICOLON( ";" ),
  SETMINUS( "\\setminus" ),
  SEQUENCE( "\\seq" ),
  STAR( "\\Star" ),
  SOMENUMBER( "number" ),
  SUBSET( "\\subset" ),
  SUBSETEQ( "\\subseteq" ),
  TAIL( "\\tail" ),
  TOTALFUNCTION( "\\fun" ),
  TOTALINJ( "\\inj" ),
  TOTALSUR( "\\tsur" ),
  TRUEVALUE( "true" ),
  TYPENAME( "word that identifies a Type" ),
  UNION( "\\cup" ),
  UNKNOWN( "character which does not occur in Z" ),
  UPTO( "\\upto" ),
  VARIABLE( "variable name" ),
  WHERE( "\\where" ),
  XI( "\\Xi" );

  /**
   * Returns the text given to the constructor: a LaTeX command, a literal symbol, or a phrase
   * naming a kind of input.
   */
  public String inWords() { return inWords; }

  private String inWords;

  TokenFor( String w ) { inWords = w; }

//---------------------------------------------------------------------------

  private static final Map<Character,TokenFor> TOKENS_FOR_SYMBOLS = allTokenSymbols();

  /**
   * Table for plain single characters. Each key maps to exactly one token, and a character missing
   * from it is reported as UNKNOWN by symbol.
   */
  private static Map<Character,TokenFor> allTokenSymbols()
  {
    Map<Character,TokenFor> result =
    	new HashMap<Character,TokenFor>(14);
    result.put( '|' , TokenFor.BAR );
    result.put( ',' , TokenFor.COMMA );
    result.put( ':' , TokenFor.COLON );
    result.put( ']' , TokenFor.ENDSQUARE );
    result.put( '>' , TokenFor.GT );
    result.put( '(' , TokenFor.LEFTBRACKET );
    result.put( '{' , TokenFor.LEFTCURLYBRACKET );
    result.put( '<' , TokenFor.LT );
    result.put( '-' , TokenFor.MINUS );
    result.put( '[' , TokenFor.OPENSQUARE );
    result.put( '+' , TokenFor.PLUS );
    result.put( ')' , TokenFor.RIGHTBRACKET );
    result.put( '}' , TokenFor.RIGHTCURLYBRACKET );
    result.put( ';' , TokenFor.SEMICOLON );

    // Wrapped as unmodifiable so that the shared static table cannot be changed through the
    // reference it returns.
    return Collections.unmodifiableMap( result );
  }

  /**
   * Any character not in the table yields UNKNOWN; this body raises no exception despite its
   * throws clause.
   */
  public static TokenFor symbol( char c ) throws ZException
  {
    if( TOKENS_FOR_SYMBOLS.containsKey( c ) )
    {
      return TOKENS_FOR_SYMBOLS.get( c );
    }

    return UNKNOWN;
  }

//---------------------------------------------------------------------------

  private static final Map<Character,TokenFor> TAGGED_SYMBOLS = allTaggedSymbols();

  /**
   * A separate table for tagged characters, so the same character can mean a different token than
   * it does in the plain table. For example, '[' gives BEGINZED here but OPENSQUARE there, and '{'
   * gives OPENSET here rather than LEFTCURLYBRACKET.
   */
  private static Map<Character,TokenFor> allTaggedSymbols()
  {
    Map<Character,TokenFor> result =
    	new HashMap<Character,TokenFor>(7);
    result.put( '#' , TokenFor.HASH );
    result.put( '[' , TokenFor.BEGINZED );
    result.put( ']' , TokenFor.ENDZED );
    result.put( '{' , TokenFor.OPENSET );
    result.put( '}' , TokenFor.CLOSESET );
    result.put( '\\' , TokenFor.LINEBREAK );
    result.put( '~' , TokenFor.INVERSE );
    result.put( '@' , TokenFor.DOT );
    return Collections.unmodifiableMap( result );
  }

  /**
   * Returns UNKNOWN for characters not listed, so callers must check for that token instead of
   * catching an exception.
   */
  public static TokenFor taggedSymbol( char c ) throws ZException
  {
    if( TAGGED_SYMBOLS.containsKey( c ) )
    {
      return TAGGED_SYMBOLS.get( c );
    }

    return UNKNOWN;
  }

//---------------------------------------------------------------------------

  private static final Map<String,TokenFor> TAGGED_WORDS = allTaggedWords();

  /**
   * Word table in which many synonyms share one token: "all" and "forall" both give FORALL, and
   * "eq", "iff" and "Leftrightarrow" all give EQUALS. Lookups are case sensitive because the keys
   * are plain strings, so "Delta", "Xi", "M" and "O" match only as written.
   */
  private static Map<String,TokenFor> allTaggedWords()
  {
    Map<String,TokenFor> result =
    	new HashMap<String,TokenFor>(134);
    result.put( "all" , TokenFor.FORALL );
    result.put( "also" , TokenFor.LINEBREAK );
    result.put( "and" , TokenFor.LOGICALAND );
    // Formatting commands are split among FORMATTING, FORMATTINGFOLLOWEDBYBRACKETS and
    // FORMATTINGUSINGBRACKETS. The token a command is given decides how the parser treats it, so a
    // new command must go under the matching kind.
    result.put( "author" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "backslash" , TokenFor.SETMINUS );
    result.put( "bbar" , TokenFor.BAR );
    result.put( "bf" , TokenFor.FORMATTING );
    result.put( "bibitem" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "bibliography" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "bibliographystyle" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    // These words and "real" map to NOTIMPLEMENTED tokens. As a result they reach the parser as
    // recognised but unsupported, rather than as UNKNOWN.
    result.put( "bigcap" , TokenFor.NOTIMPLEMENTED_GEN_SET );
    result.put( "bigcup" , TokenFor.NOTIMPLEMENTED_GEN_SET );
    result.put( "bij" , TokenFor.BIJECTION );
    result.put( "bool" , TokenFor.BOOLEAN );
    result.put( "bullet" , TokenFor.DOT );
    result.put( "cap" , TokenFor.INTERSECTION );
    result.put( "cat" , TokenFor.CONCAT );
    result.put( "cbar" , TokenFor.BAR );
    result.put( "circ" , TokenFor.CIRC );
    result.put( "cite" , TokenFor.FORMATTING );
    result.put( "comp" , TokenFor.COMPOSITION );
    result.put( "cross" , TokenFor.CROSS );
    result.put( "cup" , TokenFor.UNION );
    result.put( "date" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "ddef" , TokenFor.FREEDEF );
    result.put( "defs" , TokenFor.MEANS );
    result.put( "Delta" , TokenFor.DELTA );
    result.put( "documentclass" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "documentstyle" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "dom" , TokenFor.DOM );
    result.put( "dot" , TokenFor.DOT );
    result.put( "dots" , TokenFor.FORMATTING );
    result.put( "dres" , TokenFor.DRES );
    result.put( "dsub" , TokenFor.DSUB );
    result.put( "dint" , TokenFor.NOTIMPLEMENTED_GEN_SET );
    result.put( "duni" , TokenFor.NOTIMPLEMENTED_GEN_SET );
    result.put( "em" , TokenFor.FORMATTING );
    result.put( "emph" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "emptyseq" , TokenFor.EMPTYSEQUENCE );
    result.put( "emptyset" , TokenFor.EMPTYSET );
    result.put( "eq" , TokenFor.EQUALS );
    result.put( "exi" , TokenFor.EXISTS );
    result.put( "exists" , TokenFor.EXISTS );
    result.put( "filter" , TokenFor.FILTER );
    result.put( "first" , TokenFor.FIRST );
    result.put( "footnote" , TokenFor.FORMATTING );
    result.put( "forall" , TokenFor.FORALL );
    result.put( "fovr" , TokenFor.OVERRIDE );
    result.put( "front" , TokenFor.FRONT );
    result.put( "fset" , TokenFor.FINITESET );
    result.put( "fun" , TokenFor.TOTALFUNCTION );
    result.put( "geq" , TokenFor.GE );
    result.put( "head" , TokenFor.HEAD );
    result.put( "id" , TokenFor.IDENTITY );
    result.put( "iff" , TokenFor.EQUALS );
    result.put( "imp" , TokenFor.IMPLIES );
    result.put( "implies" , TokenFor.IMPLIES );
    result.put( "in" , TokenFor.MEMB );
    result.put( "inj" , TokenFor.TOTALINJ );
    result.put( "institute" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "integer" , TokenFor.INTEGER );
    result.put( "inv" , TokenFor.INVERSE );
    result.put( "iseq" , TokenFor.ISEQUENCE );
    result.put( "it" , TokenFor.FORMATTING );
    result.put( "label" , TokenFor.FORMATTING );
    result.put( "land" , TokenFor.LOGICALAND );
    result.put( "lang" , TokenFor.LEFTFREE );
    result.put( "langle" , TokenFor.LEFTSEQ );
    result.put( "last" , TokenFor.LAST );
    result.put( "ldata" , TokenFor.LEFTFREE );
    result.put( "ldots" , TokenFor.FORMATTING );
    result.put( "leq" , TokenFor.LE );
    result.put( "Leftrightarrow" , TokenFor.EQUALS );
    result.put( "limg" , TokenFor.LEFTIMAGE );
    result.put( "lnot" , TokenFor.ISNT );
    result.put( "lor" , TokenFor.LOGICALOR );
    result.put( "lseq" , TokenFor.LEFTSEQ );
    result.put( "M" , TokenFor.FORMATTING );
    result.put( "maketitle" , TokenFor.FORMATTING );
    result.put( "map" , TokenFor.MAPSTO );
    result.put( "mapjava" , TokenFor.MAPSTO );
    result.put( "mapsto" , TokenFor.MAPSTO );
    result.put( "max" , TokenFor.MAX );
    result.put( "mathit" , TokenFor.FORMATTINGUSINGBRACKETS );
    result.put( "mem" , TokenFor.MEMB );
    result.put( "min" , TokenFor.MIN );
    result.put( "nat" , TokenFor.NATURAL );
    result.put( "nat_1" , TokenFor.NATURALFROM1 );
    result.put( "nat_+" , TokenFor.NATURALFROM1 );
    result.put( "natone" , TokenFor.NATURALFROM1 );
    result.put( "ndres" , TokenFor.DSUB );
    result.put( "neg" , TokenFor.ISNT );
    // "negate" shares MINUS with the plain '-' character, so the parser cannot tell the two apart.
    result.put( "negate" , TokenFor.MINUS );
    result.put( "neq" , TokenFor.NEQ );
    result.put( "newblock" , TokenFor.FORMATTING );
    result.put( "nextside" , TokenFor.FORMATTING );
    result.put( "nmem" , TokenFor.NOTMEMB );
    result.put( "nem" , TokenFor.NOTMEMB );
    result.put( "not" , TokenFor.ISNT );
    result.put( "notin" , TokenFor.NOTMEMB );
    result.put( "nrres" , TokenFor.RANSUB );
    result.put( "num" , TokenFor.INTEGER );
    result.put( "O" , TokenFor.FORMATTING );
    result.put( "oplus" , TokenFor.OVERRIDE );
    result.put( "or" , TokenFor.LOGICALOR );
    result.put( "pfun" , TokenFor.PARTIALFUNCTION );
    result.put( "pinj" , TokenFor.PARTIALINJ );
    result.put( "plus" , TokenFor.CLOSURE );
    result.put( "power" , TokenFor.POWERSET );
    result.put( "prod" , TokenFor.CROSS );
    result.put( "pset" , TokenFor.POWERSET );
    result.put( "psur" , TokenFor.PARTIALSUR );
    result.put( "psurj" , TokenFor.PARTIALSUR );
    result.put( "quad" , TokenFor.FORMATTING );
    result.put( "ran" , TokenFor.RANGE );
    result.put( "rang" , TokenFor.RIGHTFREE );
    result.put( "rangle" , TokenFor.RIGHTSEQ );
    result.put( "rdata" , TokenFor.RIGHTFREE );
    result.put( "ref" , TokenFor.FORMATTING );
    result.put( "real" , TokenFor.NOTIMPLEMENTED_REAL );
    result.put( "rel" , TokenFor.RELATIONWITH );
    result.put( "rimg" , TokenFor.RIGHTIMAGE );
    result.put( "rres" , TokenFor.RANRES );
    result.put( "rseq" , TokenFor.RIGHTSEQ );
    result.put( "sdef" , TokenFor.MEANS );
    result.put( "second" , TokenFor.SECOND );
    result.put( "section" , TokenFor.FORMATTING );
    result.put( "semi" , TokenFor.SEMI );
    result.put( "setlength" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "setminus" , TokenFor.SETMINUS );
    result.put( "seq" , TokenFor.SEQUENCE );
    result.put( "size" , TokenFor.HASH );
    result.put( "spot" , TokenFor.DOT );
    result.put( "ST" , TokenFor.WHERE );
    result.put( "star" , TokenFor.STAR );
    result.put( "subs" , TokenFor.SUBSET );
    result.put( "subsection" , TokenFor.FORMATTING );
    result.put( "subset" , TokenFor.SUBSET );
    result.put( "subseteq" , TokenFor.SUBSETEQ );
    result.put( "t1" , TokenFor.FORMATTING );
    result.put( "t2" , TokenFor.FORMATTING );
    result.put( "t3" , TokenFor.FORMATTING );
    result.put( "tail" , TokenFor.TAIL );
    result.put( "tfun" , TokenFor.TOTALFUNCTION );
    result.put( "tinj" , TokenFor.TOTALINJ );
    result.put( "tsur" , TokenFor.TOTALSUR );
    result.put( "times" , TokenFor.CROSS );
    result.put( "title" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "upto" , TokenFor.UPTO );
    result.put( "uni" , TokenFor.UNION );
    result.put( "union" , TokenFor.UNION );
    result.put( "usepackage" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    result.put( "vee" , TokenFor.LOGICALOR );
    result.put( "wedge" , TokenFor.LOGICALAND );
    result.put( "where" , TokenFor.WHERE );
    result.put( "Xi" , TokenFor.XI );
    result.put( "zovr" , TokenFor.OVERRIDE );

    return Collections.unmodifiableMap( result );
  }

  /**
   * A word not in the table gives UNKNOWN; the match must be exact, with no trimming or case
   * folding.
   */
  public static TokenFor taggedWord( String w ) throws ZException
  {
    if( TAGGED_WORDS.containsKey( w ) )
    {
      return TAGGED_WORDS.get( w );
    }
    return UNKNOWN;
  }

//---------------------------------------------------------------------------

  private static final Map<String,TokenFor> BRACKETED_TAGS = allBracketedWords();

  /**
   * Environment names. Here "op" and "schema" both open BEGINSCHEMA, and "displaymath" and "zed"
   * both open BEGINZED. Each therefore also closes with the same END token as its partner.
   */
  private static Map<String,TokenFor> allBracketedWords()
  {
    Map<String,TokenFor> result = new HashMap<String,TokenFor>();
    result.put( "abstract" , TokenFor.FORMATTING );
    result.put( "axdef" , TokenFor.BEGINAXDEF );
    result.put( "displaymath" , TokenFor.BEGINZED );
    result.put( "class" , TokenFor.BEGINCLASS );
    result.put( "document" , TokenFor.BEGINDOCUMENT );
    result.put( "op" , TokenFor.BEGINSCHEMA );
    result.put( "quote" , TokenFor.FORMATTING );
    result.put( "schema" , TokenFor.BEGINSCHEMA );
    result.put( "zed" , TokenFor.BEGINZED );
    result.put( "sidebyside" , TokenFor.FORMATTING );
    result.put( "thebibliography" , TokenFor.FORMATTINGFOLLOWEDBYBRACKETS );
    return Collections.unmodifiableMap( result );
  }

  /**
   * Gives the opening token for an environment name, or UNKNOWN if the name is not listed.
   */
  public static TokenFor beginBracketedWord( String word ) throws ZException
  {
    if( BRACKETED_TAGS.containsKey( word ) )
    {
      return BRACKETED_TAGS.get( word );
    }
    return UNKNOWN;
  }

  // A BEGIN token is mapped to its matching END token by name
  public static TokenFor endBracketedWord( String word ) throws ZException
  {
    if( BRACKETED_TAGS.containsKey( word ) )
    {
      TokenFor t = BRACKETED_TAGS.get( word );
      // The enum's name comes from the default toString. For example, "axdef" gives BEGINAXDEF,
      // whose name becomes ENDAXDEF, and valueOf returns that constant. A BEGIN constant without a
      // matching END constant would make valueOf throw IllegalArgumentException.
      if( t.toString().contains( "BEGIN" ) )
      {
	return Enum.valueOf( TokenFor.class , t.toString().replace(
					    "BEGIN" , "END" ) );
      }
      else					    
      {
      	// Tokens that are not BEGIN tokens, such as FORMATTING for "quote", are returned as they
      	// are, so opening and closing such an environment yield the same token.
      	return t;
      }
    }
    return UNKNOWN;
  }

}
