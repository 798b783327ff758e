/**
 * Holds one game's header fields and decides whether the game passes a SearchCriteria. matches
 * works as a chain of rejections (event, players on fixed or either side, result or decisive-only,
 * ECO repertoire or ECO range, Elo pair, move cap), and the first failing test returns false; a
 * null criteria accepts everything. Only the game side is upper-cased, so criteria text must
 * already be upper case to match. toString builds the one-line label shown for the game.
 */
final class GameFilter {

	private String eventDate;
	private String white;
	private String black;

	private int number;
	private String event;
	private String result;

	private String fen;
	private String whiteElo;
	private String blackElo;
	/**
	 * Starts as "" so that, until set, repertoire mode rejects the game and toString prints no ECO
	 * brackets.
	 */
	private String eco = "";
	private int moveCount;
	private String moves;
	
	private String startMoveNumber = "1";

	public final boolean matches(SearchCriteria c) {
		if (c == null) {
			return true;
		}
		String c_white = c.getWhite();
		String c_black = c.getBlack();
		String c_ignoreColors = c.getIgnoreColors();
		String c_event = c.getEvent();
		String c_result = c.getResult();
		String c_eco = c.getEco();
		String c_eco2 = c.getEco2();
		String c_whiteElo = c.getWhiteElo();
		String c_blackElo = c.getBlackElo();
		int c_maxMoves = c.getMaxMoves();
		boolean c_repertoire = c.isSearchRepertoire();
		boolean c_winsOnly = c.isWinsOnly();
		int w;
		int b;

		//search is ANDed; if any of the criterion doesn't match, the record fails
		if (! "".equals(c_event) && event.toUpperCase().indexOf(c_event) == -1) {
			return false;
		}

		// Both lookups run even when the name criteria are empty, so white and black must be set
		// before matches is called.
		w = white.toUpperCase().indexOf(c_white);
		b = black.toUpperCase().indexOf(c_black);
		// With ignoreColors "true" a name may sit on either side: criteria white "SMITH" still
		// passes a game where SMITH played black.
		if (("true").equals(c_ignoreColors)) {
			if (! "".equals(c_white) && w < 0 && black.toUpperCase().indexOf(c_white) < 0) {
				return false;
			}
			if (! "".equals(c_black) && b < 0 && white.toUpperCase().indexOf(c_black) < 0) {
				return false;
			}
		} else {
			if (! "".equals(c_white) && w == -1) {
				return false;
			}
			if (! "".equals(c_black) && b == -1) {
				return false;
			}
		}
		// winsOnly accepts only "1-0" or "0-1" and replaces the result test; otherwise the result
		// is a prefix match, so "1/2" passes "1/2-1/2".
		if (c_winsOnly) {
			if (! ("1-0".equals(result) || ("0-1".equals(result)))) {
				return false;
			}
		} else if (! "".equals(c_result) && ! result.startsWith(c_result)) {
			return false;
		}
		// Repertoire mode keeps games whose ECO code appears in the saved repertoire string; an
		// empty ECO never matches.
		if (c_repertoire) {
			String rep = SettingsForm.repertoire;

			// A substring search: with repertoire "E98,B14", ECO "B14" is kept and "C20" rejected.
			if (! "".equals(eco) && rep.indexOf(eco) != -1) {
			} else {
				return false;
			}
		} else {
			// range bounds are compared by string hash code
			if (! "".equals(c_eco) && eco.hashCode() < c_eco.hashCode()) {
				return false;
			}
			if (! "".equals(c_eco2) && eco.hashCode() > c_eco2.hashCode()) {
				return false;
			}
		}

		// Applies only when both bounds are given, and rejects only when both players fall below
		// them by hash code; one player above keeps the game.
		if (! "".equals(c_whiteElo) && ! "".equals(c_blackElo)) {
			if (whiteElo.hashCode() < c_whiteElo.hashCode() && blackElo.hashCode() < c_blackElo.hashCode()) {
				return false;
			}
		}
		// A cap of 0 turns this off; otherwise a cap of 40 drops games with 41 moves and games
		// whose count is 0.
		if (c_maxMoves != 0 && (moveCount == 0 || moveCount > c_maxMoves)) {
			return false;
		}
		return true;
	}




	public void setWhiteElo(String elo1) {
		whiteElo = elo1;
	}

	public void setBlackElo(String elo2) {
		blackElo = elo2;
	}

	public void setBlack(String black2) {
		black = black2;
	}

	public String getBlack() {
		return black;
	}


	public void setWhite(String white2) {
		white = white2;
	}

	public String getWhite() {
		return white;
	}

	public void setEco(String eco2) {
		eco = eco2;
	}

	public String getEco() {
		return eco;
	}

	public void setResult(String result2) {
		result = result2;
	}

	public String getResult() {
		return result;
	}

	public void setMoves(String string) {
		moves = string;
	}
	public String getMoves() {
		return moves;
	}


	public String getEvent() {
		return event;
	}

	public void setEvent(String event2) {
		event = event2;
	}

	public void setMoveCount(int count) {
		moveCount = count;
	}

	public int getMoveCount() {
		return moveCount;
	}

	public void setFen(String string) {
		fen = string;
	}

	public String getFen() {
		return fen;
	}

	public void setEventDate(String string) {
		eventDate = string;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setStartMoveNumber(String startMoveNumber) {
		this.startMoveNumber = startMoveNumber;
	}

	public String getStartMoveNumber() {
		return startMoveNumber;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * Formats as "number. [eco] white[elo] - black[elo] result event (moves)".
	 */
	public String toString() {
		// temp receives each bracketed value in turn and is emptied after each use, e.g. output
		// "12. [B14] SMITH[2500] - JONES[2450] 1-0 Open (38)".
		StringBuffer sb = new StringBuffer();
		StringBuffer temp = new StringBuffer();
		sb.append(number);
		sb.append(". ");

		sb.append(appendBracketed(eco, temp));

		// Appending temp copied its characters, so clearing it here leaves sb intact; for an empty
		// value the end of 2 is clamped to the empty buffer's length.
		temp.delete(0, eco.length() + 2);
		sb.append(" ");
		sb.append(white);
		sb.append(appendBracketed(whiteElo, temp));

		temp.delete(0, whiteElo.length() + 2);
		sb.append(" - ");
		sb.append(black);
		sb.append(appendBracketed(blackElo, temp));		

		temp.delete(0, blackElo.length() + 2);
		sb.append(" ");
		sb.append(result);
		sb.append(" ");
		sb.append(event);
		sb.append(" (");
		sb.append(moveCount);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Appends nothing for an empty input, so the field is left out without brackets; input must be
	 * non-null.
	 */
	private static StringBuffer appendBracketed(String input, StringBuffer sb) {
		if (input.length() > 0) {
			sb.append("[");
			sb.append(input);
			sb.append("]");
		}
		return sb;
	}

}
