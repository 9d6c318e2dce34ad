package syvivel.labs.crave.colab;

/**
 * The row that adds more slots (type 4).
 */
public class AddColabItem extends ColabItem {
    @Override
    public int getType() {
        return 4;
    }
}
