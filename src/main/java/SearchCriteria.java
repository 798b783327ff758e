/**
 * Holds the filters for a game search as plain values with getters and setters.
 * AdvancedSearchScreen.buildCriteria fills the player, event, result, ECO range, ignore-colors and
 * repertoire fields from its form. String filters start empty. winsOnly, maxMoves and the two Elo
 * strings are not set by that builder, so criteria it builds keep false, 0 and empty for them.
 */
final class SearchCriteria 
{
   private String white = "";
   private String black = "";
   private String eco = "";
   private String eco2 = "";
   private String result = "";
   private String event = "";
   /**
    * Unlike the other strings this one starts null; the builder stores the form text as it stands,
    * which the form sets to "true" or "false" when toggled.
    */
   private String ignoreColors;
   private boolean winsOnly;
   private boolean searchRepertoire;
   private int maxMoves;
   private String whiteElo = "";
   private String blackElo = "";
   
   public final String getWhiteElo()
   {
   	return this.whiteElo;
   }
   
   public final void setWhiteElo(final String whiteElo)
   {
   	this.whiteElo = whiteElo;
   }
   
   public final String getBlackElo()
   {
   	return this.blackElo;
   }
   
   public final void setBlackElo(final String blackElo)
   {
   	this.blackElo = blackElo;
   }
   
   public final String getIgnoreColors()
   {
   	return this.ignoreColors;
   }
   
   public final void setIgnoreColors(final String ignoreColors)
   {
    this.ignoreColors = ignoreColors;
   }
   
   public final boolean isSearchRepertoire()
   {
   	return this.searchRepertoire;
   }
   
   public final void setSearchRepertoire(final boolean searchRepertoire)
   {
   	this.searchRepertoire = searchRepertoire;
   }
   
   public final String getEco() {
	return this.eco;
   }
   
   public final void setEco(String eco) {
   	this.eco = eco;
   }
   
   public final String getEco2() {
    return this.eco2;
   }
   
   public final void setEco2(String eco2) {
   	this.eco2 = eco2;
   }
   
   public final String getEvent() {
   	return this.event;
   }
   
   public final void setEvent(String event) {
   	this.event = event;
   }
	
   public final void setBlack(String black) {
   	this.black = black;
   }
   
   public final String getBlack() {
   	return this.black;
   }
   
   public final void setWhite(String white) {
 	this.white = white;
   }
   
   public final String getWhite() {
   	return this.white;
   }
   
   public final void setResult(String result) {
   	this.result = result;
   }
   
   public final String getResult() {
	return this.result;
   }
   
   public final void setMaxMoves(final int maxMoves) {
   	this.maxMoves = maxMoves;
   }
   
   public final int getMaxMoves() {
 	return this.maxMoves;
   }
   
   public final void setWinsOnly(final boolean winsOnly) {
   	this.winsOnly = winsOnly;
   }
   
   public final boolean isWinsOnly() {
   	return this.winsOnly;
   }
}
