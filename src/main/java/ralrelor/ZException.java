package ralrelor;

/**
 * For all errors detected in the Z input file, detected and reported by means 
 * of one of these exceptions
 *
 */
@SuppressWarnings("serial") class ZException extends Exception {
    
    /** Constructs the exception */
    ZException(String reason) {
        // Every message carries this prefix. displayErrorMessage cuts only at the first colon, so
        // the prefix stays visible.
        super("Error in the Z input file. " + reason);
    }
    
}
