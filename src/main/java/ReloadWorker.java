/**
 * Applies the current search fields to the game list, restarts it from the first page, then shows it
 * and ends the search.
 */
final class ReloadWorker extends Thread {

    private final AdvancedSearchScreen owner;

    ReloadWorker(final AdvancedSearchScreen owner) {
        this.owner = owner;
    }

    public void run() {
        super.run();
        AdvancedSearchScreen.getGameList(owner).setFilterState(owner.buildCriteria(owner.getFieldValues()));
        AdvancedSearchScreen.getGameList(owner).resetPageStart(0);
        AdvancedSearchScreen.getGameList(owner).setCurrentGameNo(
        		GameListScreen.getTotalGames());
        AdvancedSearchScreen.getGameList(owner).startLoad();
        AdvancedSearchScreen.getGameList(owner).getMidlet().getDisplay().setCurrent(AdvancedSearchScreen.getGameList(owner));
        AdvancedSearchScreen.stopSearch(owner);
    }

}
