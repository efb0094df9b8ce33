package ralrelor;

import java.util.EnumSet;

/**
 * These are static helpers over the Lexer's current token. Accepting a token consumes it, and
 * every other check leaves it in place.
 */
public class Parser {

    // Accept the current token if it is the expected one, otherwise report an error
    public static void accept(TokenFor theToken) throws ZException {
        if (nextTokenIs(theToken))
            Lexer.currentTokenHasBeenAccepted();
        else reportAnError("This should have been " + theToken.inWords());
    }

    public static void acceptToken() throws ZException {
        Lexer.currentTokenHasBeenAccepted();
    }

    /**
     * The token is consumed only when it matches.
     */
    public static boolean acceptedTokenWas(TokenFor t) throws ZException {
        if (!nextTokenIs(t))
            return false;
        Lexer.currentTokenHasBeenAccepted();
        return true;
    }

    // Accept the current token and return it
    public static TokenFor acceptedToken() throws ZException {
        TokenFor t = nextToken();
        Lexer.currentTokenHasBeenAccepted();
        return t;
    }

    /**
     * Move on until the current token is one of {tokens}.<br>
     * The token found is left unaccepted (so that it can be read after the call)
     * @param tokens: move until one of these tokens is found
     * @throws ZException
     */
    public static void ignoreCommentaryUpto(TokenFor... tokens) throws ZException {
        while (!nextTokenIsOneOf(tokens))
            Lexer.currentTokenHasBeenAccepted();
    }

    public static String acceptedWord() throws ZException {
        String w = Lexer.currentWord();
        Lexer.currentTokenHasBeenAccepted();
        return w;
    }

    // return a value when the next token is a number
    public static int nextNumber() throws ZException {
        // The number token is read but not accepted.
        return Lexer.currentNumber();
    }

    /**
     * Return the current token without accepting it
     * @return the next token
     */
    public static TokenFor nextToken() {
        return Lexer.currentToken();
    }

    public static void nextWordCannotHaveASuffix() throws ZException {
        if (nextTokenHasNoSuffix()) return;
        reportAnError("An identifier with a suffix cannot be used here");
    }

    /**
     * Return false when the next token is a variable or a newword with a suffix
     * @throws ZException
     */
    public static boolean nextTokenHasNoSuffix() throws ZException {
        // Precondition: the current token is a NEWWORD or a VARIABLE.
        assert nextTokenIsOneOf(TokenFor.NEWWORD, TokenFor.VARIABLE);
        return !Lexer.currentWordHasSuffix();
    }

    public static boolean nextTokenIs(TokenFor token) {
        return Lexer.currentToken() == token;
    }

    public static boolean nextTokenIsOneOf(TokenFor... tokens) {
        for (TokenFor t: tokens)
            if (Lexer.currentToken() == t)
                return true;
        return false;
    }

    public static boolean nextTokenIsOneOf(EnumSet<TokenFor> tokens) {
        return tokens.contains(Lexer.currentToken());
    }

    public static String nextWord() throws ZException {
            return Lexer.currentWord();
    }

    public static void nextTokenMustBe(TokenFor token) throws ZException {
        if (nextTokenIs(token))
            return;
        reportAnError("This should have been " + token.inWords());
    }

    public static void nextTokenMustBeOneOf(TokenFor...tokens) throws ZException {
        if (nextTokenIsOneOf(tokens))
            return;
        String message = "";
        // The message is built so that only the last pair of tokens is joined by "or". For tokens
        // A, B, C the loop produces ", A, B or C", and the final replaceFirst turns the leading
        // comma into "This should have been A, B or C".
        for (TokenFor t: tokens)
            message = message.replaceFirst(" or",",") + " or " + t.inWords();
        reportAnError(message.replaceFirst(",","This should have been"));
	}

   /**
    * This error is placed before the current token rather than at it.
    */
   static void reportAnEarlierError(String theMessage) throws ZException {
        Lexer.reportAnErrorBeforeCurrentToken(theMessage);
   }

   static void reportAnEarlierErrorIf(boolean test, String theMessage) throws ZException {
        if (!test) return;
        reportAnEarlierError(theMessage);
    }

   static void reportAnEarlierErrorUnless(boolean test, String theMessage) throws ZException {
        if (test) return;
        reportAnEarlierError(theMessage);
    }

   static void reportAnError(String errorMessage) throws ZException {
        // Expected-token messages all start with "This should". When the current token is a
        // feature that is not supported, such a message is reported as a version problem instead.
        if (errorMessage.startsWith("This should") && nextTokenIs(TokenFor.NOTIMPLEMENTED_REAL))
            reportAVersionProblem("Real and there are no plans to include it");
        else if (errorMessage.startsWith("This should") && nextTokenIs(TokenFor.NOTIMPLEMENTED_GEN_SET))
            reportAVersionProblem("Generalized Union or Generalized Intersection");
        else Lexer.reportAnErrorAtCurrentToken(errorMessage);
    }

   static void reportAnErrorIf(boolean test, String errorMessage) throws ZException {
        // This goes straight to the Lexer, so the version-problem rewrite in reportAnError is not
        // applied here.
        if (test) Lexer.reportAnErrorAtCurrentToken(errorMessage);
    }

   static void reportAnErrorUnless(boolean test, String errorMessage) throws ZException {
        if (!test) Lexer.reportAnErrorAtCurrentToken(errorMessage);
    }

    static void reportAVersionProblem(String errorMessage) throws ZException {
        Lexer.reportAnErrorAtCurrentToken("The released version (1.13) of the Z to SAL parser does not support " + errorMessage);

    }

    static void reportAVersionProblemIf(boolean test, String errorMessage) throws ZException {
        if (test) reportAVersionProblem(errorMessage);
    }
}
