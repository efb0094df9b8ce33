package ralrelor;

/**
 * A <kbd>RefineException</kbd> is thrown in the process of reporting that a {@link Refinement} can not be converted.
 */
@SuppressWarnings("serial")
class RefineException extends Exception {
	
	/**
	 * The reason is appended to a fixed prefix, so it must read as the end of a sentence.
	 */
	RefineException(String because) {
		super("The refinement is impossible because " + because);
		}
	}
