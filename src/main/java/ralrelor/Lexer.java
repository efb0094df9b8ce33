/*
 * Reads a source file one character at a time, splits it into tokens for the parser and echoes
 * every consumed character into a report file beside the source. SourceFile keeps a two-character
 * lookahead, and tokenAtStartOfStreamIfAny uses it to match multi-character operators, skip white
 * space, comments and backslash formatting commands, and build words and numbers. All state is
 * static, so openZedSourceFile must run before any token is read. After that,
 * currentTokenHasBeenAccepted moves to the next token. An error ends in a ZException after the
 * message is written to the report; a clean finish deletes the report.
 */
package ralrelor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.EnumMap;

// source file i/o and lexical analysis

public class Lexer 
{	static final char SPACE = ' ';
	static final char TAB = '\t';
	
	/**
	 * Valid only while the current token is a Digits (SOMENUMBER); any other token makes the cast
	 * throw ClassCastException.
	 */
	public static int currentNumber ()
	{	return ((Digits)currentToken).theNumber;
	}

	public static TokenFor currentToken() { return currentToken.theToken; }

	/**
	 * Valid only while the current token is a Word, which holds whether its kind is still AWORD or
	 * has been refined.
	 */
	public static String currentWord ()
	{	return ((Word)currentToken).theWord;
	}
	
	public static boolean currentWordHasSuffix ()
	{	return ((Word)currentToken).hasSuffix();
	}
	
	static void currentTokenHasBeenAccepted ()
	throws ZException
	{	currentToken = tokenAcceptedFromInputStream();
	}

	/**
	 * Only an unrefined word is changed: its kind becomes the dictionary's meaning or NEWWORD.
	 * Each Word is a fresh object, so this changes only this occurrence, never a shared symbol
	 * token.
	 */
	public static void refineTokenUsing (Dictionary dictionary) 
	throws ZException
	{	if (currentToken() == TokenFor.AWORD)
		{	((Word)(currentToken)).refineUsing(dictionary);
		}
	}

	/**
	 * SourceFile is closed first, then carets are printed under the current token's echoed
	 * characters. The call always ends in a ZException thrown from the report code.
	 */
	static void reportAnErrorAtCurrentToken (String errorMessage) 
	throws ZException
	{	SourceFile.close();
		ReportFile.reportErrorPoint(errorMessage);
	}
	/**
	 * Like the method above but prints no carets, for errors detected before the current token
	 * began.
	 */
	public static void reportAnErrorBeforeCurrentToken (String errorMessage)
	throws ZException
	{	SourceFile.close();
		ReportFile.closeWithMessage(errorMessage);
	}

	/**
	 * Both files must be open before the first token is read, because every accepted character is
	 * echoed to the report.
	 */
	public static void openZedSourceFile (File source) 
	throws ZException
	{	SourceFile.open(source);
		ReportFile.open(source);
		// Set up the first token
		currentToken = tokenAcceptedFromInputStream();
	}

	/**
	 * The report is deleted on success, so a report file is left behind only when an error ended
	 * the run.
	 */
	public static void closeZedSourceFile() 
	throws ZException
	{	assert currentToken() == TokenFor.ENDOFFILE;
		SourceFile.close();
		ReportFile.closeAndDelete();
	}

	////  Implementation
	
	private static int curlyBracketsToIgnore = 0;
	/**
	 * One token of lookahead for the parser; replaced only through currentTokenHasBeenAccepted.
	 */
	private static Token currentToken;
	
	/**
	 * startOfSymbol runs before each attempt and moves the characters consumed so far into the
	 * accepted count. After a token is returned, only that token's own characters remain
	 * questionable, so an error marks exactly them.
	 */
	private static Token tokenAcceptedFromInputStream ()
	throws ZException
	{	Token t = null;
		// Throw away spaces and comments, until a valid token is reached
		do 
		{	ReportFile.startOfSymbol(); // Any deleted stuff has been OK
			t = tokenAtStartOfStreamIfAny();
		} while (t == null);
		return t;
	}

	private static Token tokenAtStartOfStreamIfAny ()
	throws ZException
	{	// Determine the next token in the input stream.
		// Leaves null if only a comment character or white space has been found
		final char COMMENT_MARKER = '%';
		final char TAG = '\\';
		// At end of file ENDOFFILE is returned again on every later call, so the parser can keep
		// asking without further reading.
		if (SourceFile.exhausted())
			return Token.forSymbol(TokenFor.ENDOFFILE);
		switch (SourceFile.leadingCharacter())
		{case SPACE:
		 case '~':
		 // '~' is discarded like a space or tab.
		 case TAB: SourceFile.acceptCharacter(); return null;
		 case COMMENT_MARKER:
			// onSameLine is false only when the lookahead is the first character of a line. So '%'
			// starts a comment only in column one; elsewhere, as in "a % b", it becomes a symbol
			// token.
			if (SourceFile.onSameLine()) return Token.forSymbol(SourceFile.acceptedCharacter());
			// A comment runs to the end of the line
			SourceFile.acceptCharacter();
			// Stops once the lookahead is the first character of the next non-empty line, or at
			// end of file, where onSameLine is also false.
			while (SourceFile.onSameLine())
			{	SourceFile.acceptCharacter();
			}
			return null;
		 case ':':
			SourceFile.acceptCharacter();
			// "::=" gives FREEDEF; "::" followed by anything else gives UNKNOWN and leaves that
			// character unread.
			if (SourceFile.acceptedCharacterWas(':'))
			{	if (SourceFile.acceptedCharacterWas('='))
					return Token.forSymbol(TokenFor.FREEDEF);
				return Token.forSymbol(TokenFor.UNKNOWN);
			}
			return Token.forSymbol(TokenFor.COLON);
		 case '.':
			SourceFile.acceptCharacter();
			if (SourceFile.acceptedCharacterWas('.'))
				return Token.forSymbol(TokenFor.UPTO);
			return Token.forSymbol(TokenFor.POINT);
		 case '=':
			SourceFile.acceptCharacter();
			if (SourceFile.acceptedCharacterWas('='))
				return Token.forSymbol(TokenFor.MEANS);
			return Token.forSymbol(TokenFor.EQUALS);
		 // Each two-character operator here and above consumes its second character only when it
		 // matches, so "<x" yields LT with x still the lookahead.
		 case '<':
			SourceFile.acceptCharacter();
			if (SourceFile.acceptedCharacterWas('='))
				return Token.forSymbol(TokenFor.LE);
			return Token.forSymbol(TokenFor.LT);
		 case '>':
			SourceFile.acceptCharacter();
			if (SourceFile.acceptedCharacterWas('='))
				return Token.forSymbol(TokenFor.GE);
			return Token.forSymbol(TokenFor.GT);
		 case '}':
		 {	if (curlyBracketsToIgnore > 0)
			{	SourceFile.acceptCharacter();
				curlyBracketsToIgnore--;
				return null;
			}
			return Token.forSymbol(SourceFile.acceptedCharacter());
		 }
		 case '^':	// translation for ^{-1} and ^{+1}
			SourceFile.acceptCharacter();
			if (SourceFile.acceptedCharacterWas('{'))
			{	TokenFor t;
				// Only "^{-1}" and "^{+1}" are recognised; "^{-2}" gives UNKNOWN. The test below
				// uses '&', so after the sign both the '1' and the '}' checks run and each
				// consumes its character when present.
				if (SourceFile.acceptedCharacterWas('-')) t = TokenFor.INVERSE;
				else if (SourceFile.acceptedCharacterWas('+')) t = TokenFor.CLOSURE;
				else return Token.forSymbol(TokenFor.UNKNOWN);
				// Always of the form ^{-1} or ^{+1}
				if (SourceFile.acceptedCharacterWas('1') & SourceFile.acceptedCharacterWas('}')) return Token.forSymbol(t);
				else return Token.forSymbol(TokenFor.UNKNOWN);
			}
			return Token.forSymbol(TokenFor.UNKNOWN);
		 case TAG:
		 {	SourceFile.acceptCharacter();
			// Backslash-space is a spacing command and produces no token.
			if (SourceFile.acceptedCharacterWas(' ')) return null;	
			else if (SourceFile.leadingCharacterIsAlphabetic())
			{	String word = SourceFile.acceptedWord();
				TokenFor t;
				// For \begin{name} and \end{name} the name inside the braces selects the token.
				// The closing '}' is consumed here except for the two bracket-formatting kinds,
				// which handle brackets themselves below.
				if (word.equals("begin") || word.equals("end"))
				{	SourceFile.acceptCharacter('{');
					if (word.equals("begin")) t = TokenFor.beginBracketedWord(SourceFile.acceptedWord());
					else t = TokenFor.endBracketedWord(SourceFile.acceptedWord());
					if (t != TokenFor.FORMATTINGFOLLOWEDBYBRACKETS && t != TokenFor.FORMATTINGUSINGBRACKETS
							) SourceFile.acceptCharacter('}');
				}	
				else t = TokenFor.taggedWord(word);
				// The skip discards every character up to and including the next '}'.
				if (t == TokenFor.FORMATTINGFOLLOWEDBYBRACKETS || 
					t == TokenFor.BEGINCLASS) 
					{	// bracketed expression that will not be needed in SAL
						// Skip up to and including the closing curly bracket
						SourceFile.skipUpToAndIncluding('}');
						return null;
					}
				else if (t == TokenFor.FORMATTINGUSINGBRACKETS)
					{	SourceFile.skipUpToAndIncluding('{');
						curlyBracketsToIgnore++;
						return null;
					}	
				else if (t == TokenFor.FORMATTING)
					{	return null;
					}
				else return Token.forSymbol(t);
			}
			else
				return Token.forSymbol(TokenFor.taggedSymbol(SourceFile.acceptedCharacter()));
		 }
		 // A letter starts a Word and a digit starts a Digits; any other single character is
		 // mapped through TokenFor.symbol.
		 default :
			if (SourceFile.leadingCharacterIsAlphabetic())
			{	return new Word(SourceFile.acceptedWord());
			}
			else if (SourceFile.leadingCharacterIsNumeric())
			{	return new Digits(SourceFile.acceptedNumber());
			}
			else return Token.forSymbol(SourceFile.acceptedCharacter());
		}
	}
	
	/**
	 * Symbol tokens are interned in an EnumMap, one Token per TokenFor, so they are shared and
	 * must not be changed. Word and Digits are created fresh for each occurrence because they
	 * carry data.
	 */
	private static class Token
	{	// Use forSymbol(TokenFor t)
		private static EnumMap<TokenFor,Token> tokensUsed = new EnumMap<TokenFor,Token>(TokenFor.class);
		static Token forSymbol (char c) throws ZException { return Token.forSymbol(TokenFor.symbol(c)); }
		static Token forSymbol (TokenFor t) 
		throws ZException
		// Precondition t is a valid TokenFor.symbol.
		{	if (!tokensUsed.containsKey(t)) tokensUsed.put(t,new Token(t));
			return tokensUsed.get(t); 
		}
		TokenFor theToken = null;
		private Token (TokenFor t)
		{	theToken = t;
		}
	}
	
	private static class Digits extends Token
	{	int theNumber;
	
		Digits (int i)
		{	super(TokenFor.SOMENUMBER);
			theNumber = i;		
		}
	}
	
	private static class Word extends Token 
	{	String theWord;
		
		private static boolean isSuffix(char c)
		{	return c == '?' || c == '\'' || c == '!';
		}
		
		/**
		 * theWord is never empty, because acceptedWord always takes at least one letter, so the
		 * last index is valid.
		 */
		boolean hasSuffix()
		{	return isSuffix(theWord.charAt(theWord.length()-1));
		}
		
		void refineUsing(Dictionary d)
		{	if (d.containsAReferenceTo(theWord)) 
			{ theToken = d.meaningOf(theWord);
			}
			else theToken = TokenFor.NEWWORD;
		}
		
		Word (String s)
		{	super(TokenFor.AWORD);
			theWord = s;
		}
	}
	
	/**
	 * acceptedLength counts the columns already accepted on the current report line.
	 * questionableLength counts the characters of the token being read; reportErrorPoint uses both
	 * to place carets.
	 */
	private static class ReportFile
	{	// Writes to reportFile with report
		private static PrintWriter report;
		private static FileWriter errorReportWriter;
		private static File errorReportFile;
		private static int acceptedLength = 0, questionableLength = 0; 
		
		static void close() 
		throws ZException
		{	try{errorReportWriter.close();}
			catch (IOException e) {throw new ZException("Failed to close Error message file successfully because " + e);}
		}
		static void closeAndDelete()
		throws ZException
		{	close(); 
			errorReportFile.delete();
		}
		
		static void closeWithMessage(String m)
		throws ZException
		{	report.println(); report.print(m); report.println();
			close();
			throw new ZException(m);
		}
	
		static void newLine()
		{	report.println();
			acceptedLength = 0; questionableLength = 0;
		}
		
		/**
		 * A tab prints three spaces and counts them as accepted, so later carets stay aligned.
		 * White space other than space and tab is not printed.
		 */
		static void output (char c)
		{	final String TAB = "   ";
			if (Character.isWhitespace(c))
			{	if (c == '\t') 
				{	report.print(TAB); 
					acceptedLength += TAB.length(); 
					return;
				}
				else if (c != ' ') return;
			}
			report.print(c); questionableLength++;
		}
	
		static void reportErrorPoint(String theMessage) 
		throws ZException
		{	report.println();
			// For a line "ab c" with an error at c, acceptedLength is 3 and questionableLength is
			// 1, giving three spaces and one caret.
			for (int c = 0; c < acceptedLength; c++) report.print(' ');
			for (int c = 0; c < questionableLength; c++) report.print('^');
			closeWithMessage(theMessage);
		}
		
		static void startOfSymbol ()
		{	acceptedLength += questionableLength;
			questionableLength = 0;
		}
		
		static void open (File source) 
		throws ZException
		{	// Only problem is I/O
			// "error" goes before the last dot, so "spec.tex" becomes "specerror.tex" and "spec"
			// becomes "specerror", created in the source's directory.
			String errorName = source.getName();
			int dotAt = errorName.lastIndexOf('.');
			if (dotAt < 0) dotAt = errorName.length();
			errorName = errorName.substring(0,dotAt) + 
				"error" + errorName.substring(dotAt);
			errorReportFile = new File(source.getParentFile(),errorName);
			try { errorReportWriter = new FileWriter(errorReportFile);}
			catch (IOException e) { throw new ZException(e.toString() + " when creating the report file for " + source);}
			report = new PrintWriter(errorReportWriter);
			report.println("+++++++++++++++++               " + source.getName());
			report.println();
		}
	}
	
	private static class SourceFile
	{	// Reads from sourceFile
		/**
		 * USABLE means both lookAhead and lookAheadAhead are valid. AT_END_OF_LINE means lookAhead
		 * is the last character of its line. AT_END_OF_FILE means lookAhead is only a SPACE
		 * placeholder.
		 */
		private enum Is { AT_END_OF_FILE, AT_END_OF_LINE, USABLE }
		private static BufferedReader input;
		private static String currentLine;
		/**
		 * Index of the next unread character of currentLine, so it is one or two beyond the
		 * lookahead's position.
		 */
		private static int currentLineIndex;
		private static char lookAhead, lookAheadAhead;
		private static Is lookAheadStatus;
		
		// True once the lookahead is past the start of the current line
		private static boolean onSameLine ()
		{	return currentLineIndex > (lookAheadStatus == Is.USABLE ? 2 : 1);
		}
	
		/**
		 * White space that is neither a Unicode space character nor a tab becomes ' '; a form
		 * feed, for example, is read as a space.
		 */
		private static char read () 
		throws ZException
		{	char c = currentLine.charAt(currentLineIndex);
			if (Character.isWhitespace(c) && 
					!Character.isSpaceChar(c) &&
					// tabs are kept for the report
					(c != TAB)) 
				c = ' '; // All white space in files treated as space
			currentLineIndex++;
			return c;
		}
		
		/**
		 * currentLine becomes null at end of file; the index is reset either way.
		 */
		private static void readALine ()
		throws ZException
		{	try { currentLine = input.readLine(); }
			catch (IOException e) {throw new ZException("Failed whilst reading in a line");}
			currentLineIndex = 0;
		}
		
		/**
		 * The outgoing lookahead is echoed to the report before the window shifts one character.
		 */
		static void acceptCharacter()
		throws ZException
		{	ReportFile.output(lookAhead);
			switch (lookAheadStatus)
			{
			// Empty lines are skipped, each still adding a report line break. A one-character line
			// leaves the status AT_END_OF_LINE with only lookAhead set.
			case AT_END_OF_LINE : 
				do
				{ ReportFile.newLine();
				  readALine();
				} while (currentLine != null && currentLine.length() == 0);
				if (currentLine == null)
				{	lookAheadStatus = Is.AT_END_OF_FILE;
					lookAhead = SPACE;
					break;
				}
				lookAhead = read();
				if (currentLine.length() == 1) break;
				lookAheadStatus = Is.USABLE;
				lookAheadAhead = read();
				break;
			case AT_END_OF_FILE :
				assert false;
			case USABLE :
				lookAhead = lookAheadAhead;
				// When the line is used up, the old lookAheadAhead, now lookAhead, is the last
				// character of the line.
				if (currentLineIndex == currentLine.length())
					lookAheadStatus = Is.AT_END_OF_LINE; 
				else
					lookAheadAhead = read();
				break;
			}
		}
	
		static char acceptedCharacter()
		throws ZException
		{	char c;
			c = lookAhead;
			acceptCharacter();
			return c;
		}
		
		// If c is not next, nothing is done
		static boolean acceptedCharacterWas (Character c)
		throws ZException
		{	if (lookAhead != c) return false; 
			acceptCharacter();
			return true;
		}
	
		// If c is not next, an error is reported
		static void acceptCharacter(Character c)
		throws ZException
		{	if (lookAhead == c) acceptCharacter();
			else reportAnErrorBeforeCurrentToken("This should have been " + c);
		}
	
		/**
		 * The caller must already have seen a digit. Digits beyond the int range make the Integer
		 * constructor throw NumberFormatException, not ZException.
		 */
		static int acceptedNumber()
		throws ZException	
		{	String s = String.valueOf(acceptedCharacter());
			while (leadingCharacterIsNumeric())
			{	s += acceptedCharacter();
			}
			return (new Integer(s)).intValue();
		}
	
		static String acceptedWord()
		throws ZException
		{	assert leadingCharacterIsAlphabetic();
			String w = String.valueOf(acceptedCharacter());
			// Line ends produce no character, so onSameLine is what stops a word at a line break.
			while ( onSameLine() && 
				(
					leadingCharacterIsAlphabetic() || 
					leadingCharacterIsNumeric()	||
					// deal with SAL underscore and CMS subscript
					lookAhead == '_' ||
					( lookAhead == '\\' && lookAheadStatus == Is.USABLE &&  lookAheadAhead == '_')
				)
			)
			{	if (lookAhead == '\\') SourceFile.acceptCharacter();
				// A backslash before '_' is dropped, so "x\_1" becomes "x_1". lookAheadAhead is
				// checked only when USABLE, the only state in which it holds a character.
				w += acceptedCharacter();
			}
			// At most one suffix character is added; "nat_+" is the one case where '+' joins a
			// word.
			if (Word.isSuffix(lookAhead) ||
					// Approximation to nat_i + ...
					lookAhead == '+' && w.equals("nat_"))
				{	w += acceptedCharacter();
				}
			Parser.reportAnErrorIf(ArtificialIdentifier.isExemplifiedBy(w),
				"This cannot be translated into SAL because it uses a SAL system character code");
			// Identifiers of 65 or more characters are rejected, so the longest allowed has 64.
			Parser.reportAnErrorUnless(w.length() < 65,
				"This identifier is too long to output as SAL");
			return w;
		}
		
		static void close()
		throws ZException
		{	try {input.close();}
			catch (IOException e) { throw new ZException("Failed to close input file successfully because " + e.toString());}
		
		}
		
		static boolean exhausted ()
		{ 	return lookAheadStatus == Is.AT_END_OF_FILE;
		}
		
		static char leadingCharacter ()
		{ 	return lookAhead;
		}
		
		static boolean leadingCharacterIsAlphabetic()
		{	return Character.isLowerCase(lookAhead) || Character.isUpperCase(lookAhead);
		}
	
		static boolean leadingCharacterIsNumeric()
		{	return (Character.isDigit(lookAhead)) ;
		}
		
		/**
		 * At end of file the error report throws, which ends the loop.
		 */
		static void skipUpToAndIncluding(char c)
		throws ZException
		{	while (lookAhead != c)
			{	if (exhausted()) reportAnErrorBeforeCurrentToken("This should have been " + c);
				acceptCharacter();
			}
			acceptCharacter();
		}
		
	
		static void open (File sourceFile) 
		throws ZException
		{	// Only problem is I/O
			try { 
			input = new BufferedReader( new FileReader( sourceFile));
			}
			catch (FileNotFoundException e) {throw new ZException("There is no " + sourceFile.getName());}
			readALine();
			Parser.reportAnErrorIf(currentLine == null, "The source file is empty");
			// A first line shorter than two characters leaves only lookAhead set. An empty line
			// gives a SPACE lookahead, which is then skipped as white space, and accepting it
			// reads on to the next non-empty line.
			if (currentLine.length() < 2)
			{	lookAheadStatus = Is.AT_END_OF_LINE;
				if (currentLine.length() == 0)
					lookAhead = SPACE;
				else 
					lookAhead = read();
			}
			else
			{	lookAheadStatus = Is.USABLE;
				lookAhead = read();
				lookAheadAhead = read();
			}
		}
	}
}
