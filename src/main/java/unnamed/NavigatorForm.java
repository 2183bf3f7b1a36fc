package unnamed;

/**
 * Form for the people screen that passes keys and pointer events on to the navigator of its
 * parent.
 */
final class NavigatorForm extends ItemForm {
    final PeopleScreen parent;
    
    NavigatorForm(PeopleScreen peopleScreen, String title, Style style) {
        super(title, style);
        parent = peopleScreen;
    }
    
    public void keyPressed(int i) {
        super.keyPressed(i);
        // Keys reach the map only while the form's menu is closed; the form's own key handling
        // always runs first.
        if (!parent.mapCanvas.isMenuOpen())
            parent.navigator.handleKey(i);
        // Key code 8 on a selected person opens that person's page.
        if (i == 8 && parent.navigator.selected instanceof PersonPlace)
            new OpenProfileTask(this, ((PersonPlace) parent.navigator
                .selected).profileId).execute();
    }
    
    public void keyRepeated(int i) {
        super.keyRepeated(i);
        if (!parent.mapCanvas.isMenuOpen())
            parent.navigator.keyAction(i);
    }
    
    public void pointerPressed(int x, int y) {
        // Pointer y is shifted up by the header height so the navigator gets coordinates relative
        // to its own area. While the menu is open, a tap is the menu's alone.
        if (!parent.mapCanvas.isMenuOpen())
            parent.navigator.onPointerPressed(x, y - parent.mapCanvas.getTitleHeight());
        super.pointerPressed(x, y);
    }
    
    public void pointerDragged(int x, int y) {
        if (!parent.mapCanvas.isMenuOpen())
            parent.navigator.onPointerDragged(x, y - parent.mapCanvas.getTitleHeight());
        super.pointerDragged(x, y);
    }
}
