/**
 * Filter values for a game search. Text fields start empty, while ignoreColors stays null until
 * set.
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
    * Stored as the text the search form writes, "true" or "false", or an empty string if never
    * toggled.
    */
   private String ignoreColors;
   private boolean enabled;
   private boolean searchRepertoire;
   private int level;
   private String notes = "";
   private String annotation = "";
   
   public final String getNotes()
   {
   	return this.notes;
   }
   
   public final void setNotes(final String notes)
   {
   	this.notes = notes;
   }
   
   public final String getAnnotation()
   {
   	return this.annotation;
   }
   
   public final void setAnnotation(final String annotation)
   {
   	this.annotation = annotation;
   }
   
   /**
    * Returns null when setIgnoreColors was never called.
    */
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
   
   public final void setLevel(final int level) {
   	this.level = level;
   }
   
   public final int getLevel() {
 	return this.level;
   }
   
   public final void setEnabled(final boolean flag) {
   	this.enabled = flag;
   }
   
   public final boolean isEnabled() {
   	return this.enabled;
   }
}
