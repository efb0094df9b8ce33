package ralrelor;

/**
 * For all constructs of Z for which no equivalent in SAL is found, and for
 * failures in writing the SAL output, reported by means of one of these exceptions
 */
@SuppressWarnings("serial") class SALException extends Exception {
    
    /** Constructs the exception */
    SALException(String reason) {
        super("Error in translating into SAL. " + reason);
    }
    
}
