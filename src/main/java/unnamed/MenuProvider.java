package unnamed;

/** The map's extended menu: its lines and the action of each digit. */
public interface MenuProvider {
    String[] getMenuItems();

    boolean handleMenuCommand(int num);
}
