package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Map of people: shows the places of a location reply (opcode 32) on a tile map hosted in a
 * NavigatorForm. The reply may come before init; it is kept and shown then. Opening a place opens
 * that person's page.
 */
public class PeopleScreen extends BaseScreen implements MapEventListener, CommandListener {
    public MapScreen navigator;
    public NavigatorForm mapCanvas;
    private final BaseScreen parent;
    private PeopleList result;

    public PeopleScreen(BaseScreen parent) {
        this.parent = parent;
    }

    public void init() {
        mapCanvas = new NavigatorForm(this, "map", Resources.formStyle);
        navigator = new MapScreen(mapCanvas);
        navigator.listeners.addElement(this);
        navigator.setZoom(5);
        PaintItem view = new PaintItem(this);
        view.useFullWidth = true;
        mapCanvas.addItem(view);
        mapCanvas.addCommand(parent != null ? SocioCell.backCommand : SocioCell.homeCommand);
        mapCanvas.addCommand(SocioCell.zoomInCommand);
        mapCanvas.addCommand(SocioCell.zoomOutCommand);
        mapCanvas.addCommand(SocioCell.sourceCommand);
        mapCanvas.addCommand(SocioCell.inAreaCommand);
        mapCanvas.addCommand(SocioCell.profilesCommand);
        mapCanvas.setCommandListener(this);
        show(mapCanvas);
        view.preferredHeight = mapCanvas.getViewHeight();
        navigator.setBounds(0, mapCanvas.getTitleHeight(), mapCanvas.getWidth(), view.preferredHeight);
        Position own = showOwnPosition();
        if (own != null) {
            navigator.gotoCoordinate(own.lon, own.lat);
        }
        if (result != null) {
            showSearch(result);
        }
        finished = false;
    }

    public void close() {
        finished = true;
        if (navigator != null) {
            navigator.stop();
        }
        if (mapCanvas != null) {
            mapCanvas.dispose();
        }
    }

    /** Puts the people of a reply on the map and zooms to show them all. */
    public void showSearch(PeopleList people) {
        result = people;
        if (navigator == null) {
            return;
        }
        navigator.clearElements();
        // elements are what zoom and next/previous go through; auxElements are painted and picked
        navigator.elements = people.entries;
        navigator.auxElements = people.entries;
        navigator.labelsVisible = true;
        navigator.zoomToFitAll();
        navigator.selectNeighbor(1);
    }

    /** Asks the server for the people around the own position (the map centre if unknown). */
    public void showNearby() {
        Position own = showOwnPosition();
        Real lat = own != null ? own.lat : navigator.getLatitude();
        Real lon = own != null ? own.lon : navigator.getLongitude();
        new LocationQuery(this, lat, lon).reschedule();
    }

    /** The newest GPS (else IP) estimate, shown as the map's position marker. */
    private Position showOwnPosition() {
        LocationEstimate e = SocioCell.locationState.gps;
        if (e == null) {
            e = SocioCell.locationState.ip;
        }
        if (e == null) {
            return null;
        }
        Position own = new Position(Real.parse("" + Double.longBitsToDouble(e.longitude), 10),
                            Real.parse("" + Double.longBitsToDouble(e.latitude), 10));
        if (navigator != null) {
            navigator.gpsPosition = own;
            navigator.gpsEnabled = e.type == LocationEstimate.TYPE_GPS;
        }
        return own;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == SocioCell.backCommand) {
            switchTo(parent);
        } else if (c == SocioCell.homeCommand) {
            switchTo(new HomeMenu());
        } else if (c == SocioCell.zoomInCommand) {
            navigator.setZoom(navigator.getZoom() + 1);
            navigator.repaint();
        } else if (c == SocioCell.zoomOutCommand) {
            navigator.setZoom(navigator.getZoom() - 1);
            navigator.repaint();
        } else if (c == SocioCell.sourceCommand) {
            navigator.showMapTypes();
        } else if (c == SocioCell.inAreaCommand) {
            new LocationQuery(this, navigator.getLatitude(), navigator.getLongitude()).reschedule();
        } else if (c == SocioCell.profilesCommand && result != null) {
            SearchScreen people = new SearchScreen();
            people.setItems(result.pairs);
            switchTo(people);
        }
    }

    public void onPlaceSelected(MapScreen map, Place place) {
        if (place instanceof PersonPlace) {
            new OpenProfileTask(mapCanvas, ((PersonPlace) place).profileId).execute();
        }
    }

    public void onMapIdle(MapScreen map) {
        showOwnPosition();
        map.repaint();
    }

    public boolean onKeyPressed(MapScreen map, int key) {
        return true;
    }
}
