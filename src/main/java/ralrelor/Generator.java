/*
 * Writes SAL text to a file through a shared line buffer that indents by nesting depth, wraps long
 * lines and tags every tenth printed line with a "%%" line number. Callers first call
 * startSALOutput, which resets the counters and buffer and opens a .sal file next to the source.
 * They then emit words and SALSymbolFor symbols, which are appended to the current line, and push
 * lines out with outputNewLineInSAL. They finish with finishSALOutput, or with abandonSALOutput,
 * which deletes the file. All state is static, so it is shared by every caller.
 */
package ralrelor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Generator {
	/**
	 * Columns available for indentation plus text; the line-number tag is printed past this width.
	 */
	static final int SALLINEWIDTH = 65;

	/**
	 * Most constants print a plain token that keeps the trailing space outputWord adds. COMMA,
	 * SEMICOLON, DOT and ELIPSE first strip the space before them so they attach to the previous
	 * word. Bracket constants print only through outputOpening and outputClosing; their output()
	 * just asserts.
	 */
	enum SALSymbolFor {
		BAR {
			@Override
			void output() throws SALException {
				output('|');
			}
		},
		COLON {
			@Override
			void output() throws SALException {
				output(':');
			}
		},
		COMMA {
			@Override
			void output() throws SALException {
				SALOutput.removeTrailingSpace();
				output(',');
			}
		},
		CURLYBRACKETS {
			@Override
			void output() throws SALException {
				assert false;
			}
		},
		DOT {
			@Override
			void output() throws SALException {
				SALOutput.removeTrailingSpace();
				output('.');
				// Stripping the space after the dot as well makes the next word follow directly,
				// giving "a.b" rather than "a. b".
				SALOutput.removeTrailingSpace();
			}
		},
		ELIPSE {
			@Override
			void output() throws SALException {
				SALOutput.removeTrailingSpace();
				outputWord("..");
				SALOutput.removeTrailingSpace();
			}
		},
		EQUALS {
			@Override
			void output() throws SALException {
				output('=');
			}
		},
		EXCALMATION {
			@Override
			void output() throws SALException {
				output('!');
			}
		},
		FUNCTION {
			@Override
			void output() throws SALException {
				outputWord("->");
			}
		},
		GE {
			@Override
			void output() throws SALException {
				outputWord(">=");
			}
		},
		GT {
			@Override
			void output() throws SALException {
				output('>');
			}
		},
		IMPLIES {
			@Override
			void output() throws SALException {
				outputWord("=>");
			}
		},
		LE {
			@Override
			void output() throws SALException {
				outputWord("<=");
			}
		},
		LT {
			@Override
			void output() throws SALException {
				output('<');
			}
		},
		MINUS {
			@Override
			void output() throws SALException {
				output('-');
			}
		},
		NEQ {
			@Override
			void output() throws SALException {
	            outputWord("/=");
			}
		},
		PLUS {
			@Override
			void output() throws SALException {
				output('+');
			}
		},
		ROUNDBRACKETS {
			@Override
			void output() throws SALException {
				assert false;
			}
		},
		SEMICOLON {
			@Override
			void output() throws SALException {
				SALOutput.removeTrailingSpace();
				output(';');
			}
		},
		SQUAREBRACKETS {
			@Override
			void output() throws SALException {
				assert false;
			}
		};

		abstract void output() throws SALException;

		/**
		 * Sends a single character through the same path as a word, so it also gets a trailing
		 * space.
		 */
		protected void output(Character c) throws SALException {
			Generator.outputWord(c.toString());
		}

		/**
		 * Meant only for SEMICOLON: ends a non-empty line with ";" and a newline, and does nothing
		 * on an empty line, so no line holds a lone semicolon.
		 */
		void outputAsLineBreakIfNecessary() throws SALException {
			assert this == SEMICOLON;
			if (SALOutput.somethingOnLineAlready()) {
				output(); // ouputs a semicolon
				Generator.outputNewLineInSAL();
			}
		}

		/**
		 * Re-adds a space after symbols that strip their own trailing space; on an empty line no
		 * space is added.
		 */
		void outputWithASpace() throws SALException {
			output();
			SALOutput.addATrailingSpace();
		}

		void outputClosing() throws SALException {
			// Drops the space left by the last enclosed word, so "(a b )" is printed as "(a b)".
			SALOutput.removeTrailingSpace();
			switch (this) {
			case CURLYBRACKETS:
				output('}');
				return;
			case ROUNDBRACKETS:
				output(')');
				return;
			case SQUAREBRACKETS:
				output(']');
				return;
			default:
				assert false;
			}
		}

		void outputOpening() throws SALException {
			switch (this) {
			case CURLYBRACKETS:
				output('{');
				break;
			case ROUNDBRACKETS:
				output('(');
				break;
			case SQUAREBRACKETS:
				output('[');
				break;
			default:
				assert false;
			}
			// Removes the space after the opener, so the first enclosed word follows it directly,
			// as in "(x".
			SALOutput.removeTrailingSpace();
		}

		void outputOpeningWithNoSpaceBefore() throws SALException {
			SALOutput.removeTrailingSpace();
			outputOpening();
		}
	}

	/**
	 * A plain on/off flag with no nesting count: one reinstatePrimes undoes any number of
	 * suppressPrimes calls.
	 */
	private static boolean surpressingPrimes = false;

	static boolean surpressingPrimes() {
		return surpressingPrimes;
	}

	static void suppressPrimes() {
		surpressingPrimes = true;
	}

	static void reinstatePrimes() {
		surpressingPrimes = false;
	}

	static void decreaseMarginOnSALOutput() throws SALException {
		SALOutput.decreaseIndention();
	}

	static void increaseMarginOnSALOutput() throws SALException {
		SALOutput.increaseIndention();
	}

	static void output(SALSymbolFor s) throws SALException {
		s.output();
	}

	static void outputWord(String s) throws SALException {
		SALOutput.addToCurrentLine(s);
	}

	static void outputAsSAL(Integer number) throws SALException {
		outputWord(number.toString());
	}

	/**
	 * Flushes pending text first, so the second newline produces a separate empty line instead of
	 * just ending the current one.
	 */
	static void outputBlankLineInSAL() throws SALException {
		if (SALOutput.somethingOnLineAlready()) {
			outputNewLineInSAL();
		}
		outputNewLineInSAL();
	}

	static void outputLineAsSAL(String s) throws SALException {
		outputWord(s);
		outputNewLineInSAL();
	}

	static void outputNewLineInSAL() throws SALException {
		SALOutput.printCurrentLine();
	}

	/**
	 * Always throws; callers treat it as an error statement.
	 */
	static void reportASALError(String errorMessage) throws SALException {
		throw (new SALException(errorMessage));
	}

	static void reportASALErrorUnless(boolean test, String errorMessage) throws SALException {
		if (test)
			return;
		throw (new SALException(errorMessage));
	}

	static void finishSALOutput() {
		SALOutput.terminate();
	}

	/**
	 * Closes the writer and deletes the partly written .sal file.
	 */
	static void abandonSALOutput() {
		SALOutput.OutputFile.terminate(false);
	}

	static void startSALOutput(File source) throws SALException {
		SALOutput.startTranslationOf(source);
	}

	private static class SALOutput {
		/**
		 * Assigned by OutputFile.initializeFor, so nothing can print before startSALOutput has
		 * run.
		 */
		static PrintWriter output;

		static class CurrentLine {
			/**
			 * Text of the line being built, without its indentation; each added word ends in a
			 * space until punctuation strips it.
			 */
			private static String waitingToBePrinted;
			/**
			 * Set after a wrap so continuation lines get OVERFLOWTAB extra columns; clear() resets
			 * it when the line is printed.
			 */
			private static boolean hasOverflowed;

			private static void addSpace() {
				waitingToBePrinted += ' ';
			}

			/**
			 * Appends s, then splits while the buffer is wider than the room left after
			 * indentation. Break strings are tried in list order, so " AND " wins even when a
			 * plain space occurs later. The break index is the last space of the matched string:
			 * with " AND " found at index 10, breakpoint is 14. The first 14 characters are
			 * printed and the text from index 15 on is kept.
			 */
			private static void add(String s) throws SALException {
				String[] breakpoints = {" AND ", " OR ", " ! ", " = ", " "};
				waitingToBePrinted += s;
				while (spaceAvailable() < 0) {
					String breakableString =
						waitingToBePrinted.substring(0, 
								Indention.spaceRemaining(
										hasOverflowed));
					// Zero means no break was found; a match at index 0 is rejected by the > 0
					// test, so a wrap never prints an empty line.
					int breakpoint = 0;
					for(String b: breakpoints) {
						if(breakableString.lastIndexOf(b) > 0) {
							breakpoint = 
								breakableString.
									lastIndexOf(b) + 
									b.length() - 1;
							break;
						}
					}
					if (breakpoint == 0) {
						Generator.reportASALError("A line was too long to print");
					}
					Indention.print(hasOverflowed);
					output.print(waitingToBePrinted.substring(0, breakpoint));
					// Passes the free columns left after the printed text, so the tag is printed
					// in a fixed column.
					LineNumbers
							.numberLineIfNecessaryAfter(Indention.spaceRemaining(hasOverflowed) - breakpoint);
					output.println();
					// A buffer starting with "%%" is a SAL comment. Its remainder is prefixed with
					// "%% " and gets no overflow indentation, so it stays a comment.
					boolean insideComment = waitingToBePrinted.startsWith("%%");
					hasOverflowed = !insideComment;
					// Skips the break character itself, which is the space ending the break
					// string.
					waitingToBePrinted = waitingToBePrinted
							.substring(breakpoint + 1);
					if(insideComment) {
						waitingToBePrinted = "%% " + waitingToBePrinted;
					}
				}
			}

			private static void clear() {
				waitingToBePrinted = new String();
				hasOverflowed = false;
			}

			private static boolean isntEmpty() {
				return (!waitingToBePrinted.isEmpty());
			}

			private static void print() throws SALException {
				Indention.print(hasOverflowed);
				// Trimming drops the trailing space of the last word, so it neither prints nor
				// shifts the line-number column.
				output.print(waitingToBePrinted.trim()); // just to be sure
				LineNumbers
						.numberLineIfNecessaryAfter(Indention.spaceRemaining(hasOverflowed)
								- waitingToBePrinted.trim().length());
				output.println();
				clear();
			}

			/**
			 * Trims both ends of the buffer; callers use it to remove the space the previous word
			 * left.
			 */
			private static void removeLastSpace() {
				waitingToBePrinted = waitingToBePrinted.trim();
			}

			/**
			 * Negative when the buffered text is wider than the line allows at the current
			 * indentation.
			 */
			private static int spaceAvailable() {
				return Indention.spaceRemaining(hasOverflowed)
						- waitingToBePrinted.length();
			}
		}

		private static class Indention {
			/**
			 * Extra columns added in front of wrapped continuation lines.
			 */
			static final int OVERFLOWTAB = 4;
			static final int TABWIDTH = 2;
			private static int numberOfTabs = 0;

			/**
			 * With width 65 and tab 2, 32 levels (64 columns) pass the check but a 33rd level (66
			 * columns) is reported as an error.
			 */
			static void increase() throws SALException {
				numberOfTabs++;
				Generator.reportASALErrorUnless(SALLINEWIDTH > TABWIDTH
						* numberOfTabs, "Indention of " + numberOfTabs
						+ " is too big");
			}

			/**
			 * Calls must balance increase; going below zero only trips the assertion when
			 * assertions are enabled.
			 */
			static void decrease() {
				numberOfTabs--;
				assert numberOfTabs >= 0;
			}

			static void print(boolean hasOverflowed) {
				printSpaces(width(hasOverflowed));
			}

			static int spaceRemaining(boolean hasOverflowed) {
				return SALLINEWIDTH - width(hasOverflowed);
			}

			/**
			 * Two columns per level, plus four on continuation lines: three levels give 6, or 10
			 * after a wrap. At 32 or more levels (65 / 2) the indentation collapses to 0.
			 */
			static int width(boolean hasOverflowed) {
				if (numberOfTabs >= SALLINEWIDTH / TABWIDTH)
					return 0;
				if (hasOverflowed)
					return numberOfTabs * TABWIDTH + OVERFLOWTAB;
				return numberOfTabs * TABWIDTH;
			}

			static void initialize() {
				numberOfTabs = 0;
			}
		}

		private static class LineNumbers {
			static final int NUMBERINGFREQUENCY = 10;
			static int lineCount;

			static void numberLineIfNecessaryAfter(int after) {
				if (lineCount % NUMBERINGFREQUENCY == 0) {
					printSpaces(after + 1);
					output.print("%%" + lineCount);
				}
				lineCount++;
			}

			static void initialize() {
				lineCount = 1;
			}
		}

		private static class OutputFile {
			private static File salOutFile;
			private static FileWriter salOut;

			/**
			 * With success false the file is deleted after closing. If closing fails, only a
			 * message is printed and the delete is skipped.
			 */
			static void terminate(boolean success) {
				try {
					salOut.close();
					if (success)
						return;
					salOutFile.delete();
				} catch (IOException e) {
					System.out.println("Failed to close output file because "
							+ e.toString());
				}
			}

			/**
			 * Keeps the source name up to and including its last dot, turns hyphens into
			 * underscores and appends "sal" in the same directory: "my-spec.tex" becomes
			 * "my_spec.sal". A name with no dot gives just "sal".
			 */
			static void initializeFor(File source) throws SALException {
				String name = source.getName();
				name = name.substring(0, name.lastIndexOf('.') + 1);
				if(name.contains("-")) {
					name = name.replaceAll("-", "_");
				}
				salOutFile = new File(source.getParent(), name + "sal");
				try {
					salOut = new FileWriter(salOutFile);
				} catch (IOException e) {
					throw new SALException(
							"Failed to create ouptut file because " + e.toString());
				}
				output = new PrintWriter(salOut);
			}
		}

		/**
		 * Only when the line has text, so a new line never starts with a space.
		 */
		private static void addATrailingSpace() {
			if (CurrentLine.isntEmpty())
				CurrentLine.addSpace();
		}

		private static void decreaseIndention() throws SALException {
			Indention.decrease();
		}

		private static void increaseIndention() throws SALException {
			Indention.increase();
		}

		/**
		 * Trims the word so that spacing is decided only by the trailing-space rules.
		 */
		private static void addToCurrentLine(String s) throws SALException {
			CurrentLine.add(s.trim());
			addATrailingSpace();
		}

		private static void printCurrentLine() throws SALException {
			CurrentLine.print();
		}

		/**
		 * count must lie between 0 and the length of BLANK, otherwise substring throws.
		 */
		static void printSpaces(int count) {
			final String BLANK = "                                                                                  ";
			output.print(BLANK.substring(0, count));
		}

		private static void removeTrailingSpace() {
			CurrentLine.removeLastSpace();
		}

		private static boolean somethingOnLineAlready() {
			return CurrentLine.isntEmpty();
		}

		private static void terminate() {
			OutputFile.terminate(true);
		}

		/**
		 * Resets line numbering, indentation and the buffer before opening the file, so each
		 * translation starts from fresh state.
		 */
		private static void startTranslationOf(File source) throws SALException {
			LineNumbers.initialize();
			Indention.initialize();
			CurrentLine.clear();
			OutputFile.initializeFor(source);
		}
	};
}
