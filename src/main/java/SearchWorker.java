/**
 * On its own thread, opens the search's chosen file through the parent browser, stores the
 * resulting game list on the owner, then starts the search.
 */
final class SearchWorker extends Thread {

    private final AdvancedSearchScreen owner;

    SearchWorker(final AdvancedSearchScreen owner) {
        this.owner = owner;
    }

    public void run() {
        super.run();
        AdvancedSearchScreen.setGameList(owner,
                AdvancedSearchScreen.getParent(owner).openFile(AdvancedSearchScreen.getFileIndex(owner))
        );
        AdvancedSearchScreen.startSearch(owner);
    }

}
