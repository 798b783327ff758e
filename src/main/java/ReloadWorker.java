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
        owner.getRepertoireLoader().setFilterState(owner.buildCriteria(owner.getFieldValues()));
        owner.getRepertoireLoader().resetPageStart(0);
        owner.getRepertoireLoader().setCurrentGameNo(
        		GameListScreen.getTotalGames());
        owner.getRepertoireLoader().startLoad();
        owner.getRepertoireLoader().getMidlet().getDisplay().setCurrent(owner.getRepertoireLoader());
        owner.stopSearch();
    }

}
