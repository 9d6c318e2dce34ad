package syvivel.labs.crave.colab;

/**
 * One row of the collaboration editor. Types: 1 a fan slot, 2 a slot waiting for the creator's
 * own video, 3 a chosen video, 4 the add row. Every item gets an id unique in the process, which
 * the editor's adapter uses as its stable id.
 */
public abstract class ColabItem {
    private static long nextId;

    private final long id;
    private boolean swiped;

    protected ColabItem() {
        synchronized (ColabItem.class) {
            id = nextId++;
        }
    }

    public abstract int getType();

    public long getId() {
        return id;
    }

    /**
     * True while the row is slid open to show its buttons.
     */
    public boolean isSwiped() {
        return swiped;
    }

    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }
}
