/**
 * Applies the current search fields to the loader, restarts it from the first page, then shows it
 * and ends the search.
 */
final class ReloadWorker extends Thread {

    private final AdvancedSearchScreen owner;

    ReloadWorker(final AdvancedSearchScreen owner) {
        this.owner = owner;
    }

    public void run() {
        super.run();
        AdvancedSearchScreen.getRepertoireLoader(owner).setFilterState(owner.buildCriteria(owner.getFieldValues()));
        AdvancedSearchScreen.getRepertoireLoader(owner).resetPageStart(0);
        AdvancedSearchScreen.getRepertoireLoader(owner).setCurrentGameNo(
        		GameListScreen.getTotalGames());
        AdvancedSearchScreen.getRepertoireLoader(owner).startLoad();
        AdvancedSearchScreen.getRepertoireLoader(owner).getMidlet().getDisplay().setCurrent(AdvancedSearchScreen.getRepertoireLoader(owner));
        AdvancedSearchScreen.stopSearch(owner);
    }

}
