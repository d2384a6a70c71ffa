/*
 * Interactive and batch tool that loads point lines into an LCOverlay drawn on a MapWidget, lets
 * the user edit them with clicks and drags, and saves them to a text file. main turns the command
 * line into static option fields, which the constructor then reads, so parsing must finish before
 * new LineCollector() runs. The constructor connects the optional donavio2 ServiceClient, builds
 * the widget and overlay, loads the input, applies point reduction and map matching in a fixed
 * order, and then either saves and exits or builds the window. Map events come back through the
 * listener methods: moves update the state text, and clicks and drags go to the overlay, followed
 * by a repaint.
 */
package pp.dorenda.client2.testapp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import pp.donavio2.client.ServiceClient;
import pp.dorenda.client2.MapWidget;
import pp.dorenda.client2.event.MapClickEvent;
import pp.dorenda.client2.event.MapClickListener;
import pp.dorenda.client2.event.MapDragEvent;
import pp.dorenda.client2.event.MapDragListener;
import pp.dorenda.client2.event.MapMoveEvent;
import pp.dorenda.client2.event.MapMoveListener;

/**
 * Example/Test application permitting to create lines on the map
 * background, to record their points to a file and to save them.
 *
 */

public class LineCollector extends JFrame 
        implements ActionListener, WindowListener,  MapMoveListener,
                MapClickListener, MapDragListener {

    private MapWidget mapWidget;
    private LCOverlay lcOverlay;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JButton turnRightButton;
    private JButton turnLeftButton;
    private JTextField stateView;
    private JButton setposButton;
    /**
     * Its items are built from mapWidget.getTypes() in order, so the selected index can be passed
     * straight to setTypeIndex.
     */
    private JComboBox<String> typeCombo;

    /**
     * Handed to MapWidget.configure; it stays null when no -m option is given.
     */
    private static String mapAccessString = null;
    /**
     * Used for both loading and saving; -f replaces it, and so does -nmea, which sets it to the
     * NMEA name plus ".txt". Whichever of the two comes last wins.
     */
    private static String outfile = "lines.txt";
    private static String nmeafile = null;
    /**
     * -1 means off: the constructor runs a reduction only when the value is greater than 0, so 0
     * or a negative -r1 or -r2 also disables it.
     */
    private static int reduce1 = -1;
    private static int reduce2 = -1;
    private static boolean mapmatching1 = false;
    private static boolean mapmatching2 = false;
    private static boolean saveexit = false;
    private static boolean comproute = false;
    /**
     * Set only by -don; while it stays null no ServiceClient is created and donClient remains
     * null.
     */
    private static String donHost = null;
    private static int donPort = -1;
    private static ServiceClient donClient = null;

    public static void main(String[] args) {
        // Says which field the next non-option argument fills: 1 -m, 2 -f, 3 -nmea, 4 -r1, 5 -r2,
        // 6 -don. 0 means no value is pending.
        int nextArg = 0;

        if (args.length == 0) {
            System.out.println("missing arguments, -? for help");
            System.exit(1);
        }
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // Only the option names are compared in lower case; the values are read from
                // args[i], so file names and host names keep their case.
                String arg = args[i].toLowerCase();
                // Help prints and exits right away, so arguments after -? are never checked.
                if (arg.equals("-?") || arg.equals("-help")) {
                    System.out.println("TestActivity - dorenda map client2 by A. Miller");
                    System.out.println("");
                    System.out.println("-f: Input/Output text file");
                    System.out.println("-nmea: Input NMEA file (output name is '.txt')");
                    System.out.println("-r1 <nr>: from input, only take every nr-th point");
                    System.out.println("-r2 <meters>: from input, only take point if it is farer than meters from last");
                    System.out.println("-don <host>#<port>: access donavio2 service");
                    System.out.println("-mm1: perform simple mapmatching with donavio2 service");
                    System.out.println("-mm2: perform complex mapmatching with donavio2 service");
                    System.out.println("-saveexit: immediatly save and exit (for batch usage)");
                    System.out.println("-comproute: immediatly compute route");
                    System.out.println("-?: Show help for options");
                    System.out.println("-m: accessdefinition: How to access the background map");
                    System.out.println("  webservice;host:port or webservice;host: instantiate an object of pp.dorenda.client2.access.WebserviceAccess");
                    System.out.println("  webservice;...;cachedir#maxtiles: webservice with directory cache");
                    System.out.println("  directory;directory: instantiate and object of pp.dorenda.client2.access.FileAccess");
                    System.out.println("  multizip;directory: instantiate and object of pp.dorenda.client2.access.MultiZipAccess");
                    System.out.println("");
                    System.exit(0);

                    
                } else if (arg.equals("-m")) {
                    // An option that needs a value may not follow another option that is still
                    // waiting for its value; "-f -m x" stops here. The flag options further down
                    // run the same check.
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    nextArg = 1;

                } else if (arg.equals("-f")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    nextArg = 2;

                } else if (arg.equals("-nmea")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    nextArg = 3;

                } else if (arg.equals("-r1")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    nextArg = 4;

                } else if (arg.equals("-r2")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    nextArg = 5;

                } else if (arg.equals("-don")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    nextArg = 6;

                } else if (arg.equals("-mm1")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    mapmatching1 = true;

                } else if (arg.equals("-mm2")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    mapmatching2 = true;

                } else if (arg.equals("-saveexit")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    saveexit = true;

                } else if (arg.equals("-comproute")) {
                    if (nextArg != 0) {
                        System.out.println("Two options without argument after " + arg);
                        System.exit(1);
                    }
                    comproute = true;

                } else if (arg.startsWith("-")) {
                    System.out.println("Unknown option " + arg);
                    System.exit(1);
                        
                } else {
                    switch (nextArg) {
                        case 0:
                            System.out.println("Argument without option");
                            System.out.println("Use -? for help");
                            System.exit(1);
                            break;
                        case 1:
                            mapAccessString = args[i];
                            break;
                        case 2:
                            outfile = args[i];
                            break;
                        case 3:
                            nmeafile = args[i];
                            // The output name is derived from the NMEA name; "track.nmea" gives
                            // "track.nmea.txt".
                            outfile = nmeafile + ".txt";
                            break;
                        case 4:
                            try {
                                reduce1 = new Integer(args[i]);
                            } catch (NumberFormatException nfe) {
                                System.out.println("Illegal -r1 nr: " + args[i]);
                                System.exit(1);
                            }
                            break;
                        case 5:
                            try {
                                reduce2 = new Integer(args[i]);
                            } catch (NumberFormatException nfe) {
                                System.out.println("Illegal -r2 nr: " + args[i]);
                                System.exit(1);
                            }
                            break;
                        case 6:
                            // The text must split into exactly two parts, as in "localhost#8080".
                            // "host" and "a#b#c" fail, and so does "host#", because split drops
                            // trailing empty strings and leaves one part.
                            String[] hp = args[i].split("#");
                            if (hp.length != 2) {
                                System.out.println("Host#Port: " + args[i]);
                                System.exit(1);
                            }
                            donHost = hp[0];
                            try {
                                donPort = new Integer(hp[1]);
                            } catch (NumberFormatException nfe) {
                                System.out.println("Illegal Port nr: " + hp[1]);
                                System.exit(1);
                            }
                            break;
                    }
                    // Resets the state so the next token must be an option again.
                    nextArg = 0;
                }
            }
        }

        // Catches a trailing option such as "-f" at the very end, which never received its value.
        if (nextArg != 0) {
            System.out.println("Last option without argument");
            System.exit(1);
        }

        new LineCollector();
    }

    /**
     * The order of steps matters: the service connection, option checks, widget setup, file
     * loading, reduction and matching all finish before either the batch save or the window.
     */
    public LineCollector() {

        if (donHost != null) {
            try {
                System.out.println("Try to access donavio2 service for mapmatching...");
                donClient = new ServiceClient(donHost, donPort);
                /* to check for availability */
                donClient.getConfiguration();
                System.out.println("donavio2 service accessible");
            } catch (Exception e) {
                System.out.println("Cannot establish access to donavio2 service: " + e);
                System.exit(1);
            }
        }

        // These checks run after the connection attempt, so an unreachable service is reported
        // before a conflicting-flag error.
        if (mapmatching1 && mapmatching2) {
            System.out.println("-mm1 and -mm2 not both allowed");
            System.exit(1);
        }

        if ((mapmatching1 || mapmatching2) && donClient == null) {
            System.out.println("-mm1 or -mm2 without donavio2 access");
            System.exit(1);
        }

        try {
            // The access string is applied before the widget is created. A failure anywhere in
            // this block, through listener registration, prints the exception and exits with code
            // 1.
            MapWidget.configure(mapAccessString);

            mapWidget = new MapWidget();
            // donClient may be null here when -don was not given; the earlier check ensures it is
            // set whenever map matching is requested.
            lcOverlay = new LCOverlay(mapWidget, outfile, donClient);
            mapWidget.addOverlay(lcOverlay);
            mapWidget.addMapMoveListener(this);
            mapWidget.addMapClickListener(this);
            mapWidget.addMapDragListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
            System.exit(1);
        }

        try {
            // An NMEA input is read with the flag true, the normal line file with false; only one
            // of the two files is ever read.
            if (nmeafile != null)
                lcOverlay.readFromFile(nmeafile, true);
            else
                lcOverlay.readFromFile(outfile, false);
            // This runs only when reading succeeded, because an IOException skips straight to the
            // handler.
            lcOverlay.centerToStart();
        } catch (IOException e) {
            // A missing or unreadable file is not fatal: the message is printed and start-up
            // continues.
            System.out.println("File " + outfile + " does not exist (" + e.toString() + ") creating a new one");

        }
        // Count-based reduction runs before distance-based reduction; with -r1 5 only every fifth
        // point is kept before -r2 thins them further.
        if (reduce1 > 0)
            lcOverlay.reducePoints1(reduce1);

        if (reduce2 > 0)
            lcOverlay.reducePoints2(reduce2);

        if (mapmatching1)
            lcOverlay.mapmatching1();

        if (mapmatching2)
            lcOverlay.mapmatching2();

        // Distance reduction runs a second time after map matching, so -r2 applies to both the
        // loaded points and the matched points.
        if ((mapmatching1 || mapmatching2) && reduce2 > 0)
            lcOverlay.reducePoints2(reduce2);

        // Batch mode saves with the flag false and exits before any window is built. A save error
        // is printed and ends the program with exit code 1.
        if (saveexit) {
            System.out.println("Saving to file " + outfile);
            try {
                lcOverlay.saveToFile(outfile, false);
            } catch (Exception e) {
                System.out.println(e);
                System.exit(1);
            }
            System.exit(0);
        }

        // Route computation is reached only in interactive mode, because the saveexit branch above
        // always exits.
        if (comproute)
            lcOverlay.allRoutes();

        initUI();
    }

    /**
     * Places the buttons in grid columns 0 and 2, the state field and the combo below them, and
     * the map in column 3, spanning ten rows.
     */
    private void initUI() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gbl);

        // Controls stretch only sideways; the map cell switches to BOTH further down.
        c.fill = GridBagConstraints.HORIZONTAL;

        zoomInButton = new JButton("Zoom in");
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // GridBagLayout keeps its own copy of the constraints, so the one GridBagConstraints
        // object can be changed and reused for each component.
        gbl.setConstraints(zoomInButton, c);
        add(zoomInButton);
        zoomInButton.addActionListener(this);

        zoomOutButton = new JButton("Zoom out");
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        gbl.setConstraints(zoomOutButton, c);
        add(zoomOutButton);
        zoomOutButton.addActionListener(this);


        turnLeftButton = new JButton("Turn left");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        gbl.setConstraints(turnLeftButton, c);
        add(turnLeftButton);
        turnLeftButton.addActionListener(this);

        turnRightButton = new JButton("Turn right");
        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        gbl.setConstraints(turnRightButton, c);
        add(turnRightButton);
        turnRightButton.addActionListener(this);

        // Shows "lat/lon/zoom/angle" as written by mapMoved; Set Position parses this same format
        // back.
        stateView = new JTextField();
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 3;
        c.gridheight = 1;
        gbl.setConstraints(stateView, c);
        add(stateView);

        setposButton = new JButton("Set Position");
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        gbl.setConstraints(setposButton, c);
        add(setposButton);
        setposButton.addActionListener(this);

        typeCombo = new JComboBox<String>(mapTypeStrings());
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        gbl.setConstraints(typeCombo, c);
        add(typeCombo);
        typeCombo.addActionListener(this);

        // Only the map has weight 1.0, so all extra window space goes to the map while the
        // controls keep their preferred size.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 3;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 10;
        gbl.setConstraints(mapWidget, c);
        add(mapWidget);

        setSize(1200, 950);
        setVisible(true);

        // The zoom and turn buttons start in the state the widget reports, so a widget already at
        // a zoom limit shows the matching button disabled.
        addWindowListener(this);
        doLayout();
        zoomInButton.setEnabled(mapWidget.canZoomIn());
        zoomOutButton.setEnabled(mapWidget.canZoomOut());
        turnRightButton.setEnabled(mapWidget.canTurn());
        turnLeftButton.setEnabled(mapWidget.canTurn());
    }

    /**
     * Returns list of map type strings exactly given the map widget has
     * currently connection to the type value.
     */
    private String[] mapTypeStrings() {
        // The result keeps the order of getTypes(), which the combo's index handling depends on.
        int[] types = mapWidget.getTypes();
        String[] typeStrings = new String[types.length];
        for (int i = 0; i < types.length; i++)
            typeStrings[i] = MapWidget.typeString(types[i]);
        return typeStrings;
    }

    public void actionPerformed(ActionEvent e) {
        // Dispatches on the identity of the source component; each control registers this frame as
        // its listener.
        if (e.getSource() == zoomOutButton) {
            mapWidget.zoomOut();
            // Both buttons are re-evaluated after any zoom, because one step can reach either the
            // lower or the upper limit.
            zoomInButton.setEnabled(mapWidget.canZoomIn());
            zoomOutButton.setEnabled(mapWidget.canZoomOut());
        } else if (e.getSource() == zoomInButton) {
            mapWidget.zoomIn();
            zoomInButton.setEnabled(mapWidget.canZoomIn());
            zoomOutButton.setEnabled(mapWidget.canZoomOut());
        } else if (e.getSource() == turnLeftButton) {
            mapWidget.turnLeft();
        } else if (e.getSource() == turnRightButton) {
            mapWidget.turnRight();
        } else if (e.getSource() == setposButton) {
            // Expects four integers separated by '/', as in "48500000/9000000/5/90". Any other
            // count or a non-number makes the click do nothing, with no message.
            String t = stateView.getText();
            String[] tt = t.split("/");
            if (tt.length != 4)
                return;
            int[] param = new int[4];
            for (int i = 0; i < 4; i++) {
                try {
                    param[i] = new Integer(tt[i]);
                } catch (NumberFormatException nfe) {
                    return;
                }
            }
            // The zoom index must lie in 0 to getZoomSteps()-1; the angle is passed on without a
            // range check.
            if (param[2] < 0 || param[2] >= mapWidget.getZoomSteps()) {
                return;
            }
            mapWidget.setCenterPosition(param[0], param[1], param[2], param[3]);
            // Setting a position can change the zoom, so the zoom buttons are refreshed as they
            // are after zoom clicks.
            zoomInButton.setEnabled(mapWidget.canZoomIn());
            zoomOutButton.setEnabled(mapWidget.canZoomOut());
        } else if (e.getSource() == typeCombo) {
            mapWidget.setTypeIndex(typeCombo.getSelectedIndex());
        }
    }

    public void mapMoved(MapMoveEvent e) { 
        // The angle is rounded to an int so the text can be read back by Set Position, which
        // parses only integers.
        String s = "" + e.getCenterLatitudeE6() + "/" + e.getCenterLongitudeE6()+
            "/" + e.getZoomIndex() + "/" + Math.round(e.getAngle());
        stateView.setText(s); 
    }

    public void mapClicked(MapClickEvent e) { 
        // The raw mouse event goes along with the position, and the repaint makes the overlay's
        // change visible.
        lcOverlay.setPos(e.getLatitudeE6(), e.getLongitudeE6(), e.getMouseEvent());
        mapWidget.repaint();
    }

    public void windowDeactivated(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}

    /**
     * showConfirmDialog returns 0 for YES_OPTION. No, or closing the dialog, exits without saving.
     * A save error is only printed, and the program still exits with code 0.
     */
    public void windowClosing(WindowEvent e) {
        if (JOptionPane.showConfirmDialog(this,
                "Save '" + outfile + "'?",
                "Save?",
                JOptionPane.YES_NO_OPTION) == 0) {
            System.out.println("Saving to file " + outfile);
            try {
                // The interactive save passes true, while batch mode passes false.
                lcOverlay.saveToFile(outfile, true);
            } catch (IOException ex) {
                System.out.println(ex);
            }
        }
        System.exit(0);
    }

    public void windowOpened(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}

    /**
     * A drag start only records the start position in the overlay; nothing is repainted yet.
     */
    public void mapDragStarted(MapDragEvent e) {
        lcOverlay.startDrag(e.getLatitudeE6(), e.getLongitudeE6());
    }

    /**
     * The stop event is handled like one more dragging step at the final position; the overlay
     * gets no separate stop call.
     */
    public void mapDragStopped(MapDragEvent e) {
        lcOverlay.dragging(e.getLatitudeE6(), e.getLongitudeE6());
        mapWidget.repaint();
    }

    public void mapDragging(MapDragEvent e) {
        lcOverlay.dragging(e.getLatitudeE6(), e.getLongitudeE6());
        mapWidget.repaint();
    }
}
