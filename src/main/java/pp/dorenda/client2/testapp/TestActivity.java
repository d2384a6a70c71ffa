/*
 * A Swing test client for a map widget. main parses command-line options into static fields,
 * creates and configures additional painters by reflection, and then builds the frame, whose
 * constructor reads those static fields, so main must fill them first. The constructor sets up the
 * widget, the overlay, the listeners and the painters, then lays out a side panel of controls
 * beside the map. Map move and click events write into the panel's text fields. Two clicked
 * markers are parsed back from those fields to show their great-circle distance. debugMap writes a
 * temporary data file and reruns main, and can block on the frame's monitor until the window
 * closes.
 */
package pp.dorenda.client2.testapp;

import com.vividsolutions.jts.geom.Coordinate;

import fu.geo.Spherical;
import fu.util.StringUtil;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import pp.dorenda.client2.MapWidget;
import pp.dorenda.client2.additional.AdditionalPainter;
import pp.dorenda.client2.event.MapClickEvent;
import pp.dorenda.client2.event.MapClickListener;
import pp.dorenda.client2.event.MapDragEvent;
import pp.dorenda.client2.event.MapDragListener;
import pp.dorenda.client2.event.MapMoveEvent;
import pp.dorenda.client2.event.MapMoveListener;

/** implementation of a MapClient with side panel including all features
  *
  * use an empty MapWidget and zu update the side panel data structures whenever necessary
  *
  */

public class TestActivity extends JFrame 
	implements ActionListener, WindowListener, MapMoveListener, MapClickListener, MapDragListener, ComponentListener {
  	
	/**
	 * Not final because main overwrites these from -sx and -sy before the frame is constructed.
	 */
	public static int INITIAL_SIZE_X=1200;
	public static int INITIAL_SIZE_Y=950;
	
	/**
	 * Length of the per-layer arrays. Slot 0 is filled by -c and -a, slots 1 to 9 by -c1..-c9 and
	 * -a1..-a9.
	 */
	public static int ADDITIONAL_LAYERS=10;		// maximum number of additional layers
	
	private JButton setposButton;
	private JTextField stateView;
	private JButton setxButton;
	private JTextField xView;
	private JButton setxButton2;
	private JTextField xView2;
	private JTextField meters;
	private MapWidget mapWidget;
	private TestOverlay testOverlay;
	
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private JButton turnRightButton;
	private JButton turnLeftButton;
	private JComboBox<String> typeCombo;
	private JComboBox<String> layerCombo;
	private JComboBox<String> lightenedCombo;
	
	private JButton screenshotButton;
	
	/**
	 * Filled by main and read by the constructor, so they must be set before new TestActivity()
	 * runs.
	 */
	private static String mapAccessString=null;				// parameters from command line
	private static String cmdlineStartPos=null;
	private static String cmdlineScreenShot=null;
	private static String cmdlineSx=null;
	private static String cmdlineSy=null;
	/**
	 * Painter class names, indexed by the layer number from the command line; argument holds each
	 * layer's -a string at the same index.
	 */
	private static String[] cmdlineAddPainterClass=new String[ADDITIONAL_LAYERS];
	private static String[] argument=new String[ADDITIONAL_LAYERS];
	private static boolean addPainterHelp=false;
	/**
	 * Painter instances created in main, at the same index as their class name.
	 */
	private static AdditionalPainter[] addPainter=new AdditionalPainter[ADDITIONAL_LAYERS];
	
	/**
	 * debugMap also sets this, to 1 when it waits for the window and to 2 otherwise.
	 */
	private static int closeAction=0;					// 0: System.exit(0) 1:notify testActivity

	/**
	 * Set by main to the frame it creates; debugMap waits on its monitor.
	 */
	private static TestActivity testActivity=null;		// open test activity
	
	/**
	 * Display names in the order the painters were added to the widget, so index ix here is the
	 * widget's additional-painter index used by enable and isEnabled.
	 */
	private ArrayList<String> layerNames=null;			// array for additional debug layers
	
	/**
	 * Incremented before each manual screenshot, so numbering starts at 1 per frame.
	 */
	private int screenShotFileNr=0;
	
  public TestActivity() {
	   	try {
			Object obj=null;
	    	// The access string is applied statically before the widget instance is created.
	    	MapWidget.configure(mapAccessString);
			mapWidget=new MapWidget();
			testOverlay=new TestOverlay();
			mapWidget.addOverlay(testOverlay);
			mapWidget.addMapMoveListener(this);
	   		mapWidget.addMapClickListener(this);
	   		mapWidget.addMapDragListener(this);
	    	// Parsed only after mapWidget exists, because posStringToInts reads the current zoom
	    	// and angle for a two-part position.
	    	if (cmdlineStartPos!=null) {
	    		int[] pos=posStringToInts(cmdlineStartPos);
	    		if (pos==null) System.out.println("Illegal -p parameter: "+cmdlineStartPos);
	    		else mapWidget.setCenterPosition(pos[0],pos[1],pos[2],pos[3]);
	    	}
			int startPosDone=0;
			layerNames=new ArrayList<String>();
			// Empty slots are skipped, so layerNames and the widget's painter order are compacted.
			// For example, painters in slots 0 and 3 get widget indices 0 and 1.
			for (int ix=0;ix<ADDITIONAL_LAYERS;ix++) {
				if (addPainter[ix]!=null) {
					layerNames.add(addPainter[ix].getName()+"("+argument[ix]+")");
					mapWidget.addAdditionalPainter(addPainter[ix]);
					Coordinate coord=addPainter[ix].preferredMapStartPosition();
					// The first painter that offers a start position wins, and only when -p was
					// not given. Coordinate y is latitude and x is longitude, scaled to millionths
					// of a degree; 48.5 becomes 48500000. Zoom index 2 and angle 0 are fixed.
					if (startPosDone==0 && coord!=null && cmdlineStartPos==null) {
						mapWidget.setCenterPosition(
								(int)Math.round(coord.y*1.e6),
								(int)Math.round(coord.x*1.e6), 2, 0F);
						startPosDone=1;
					}
				}
			}
		} catch (Exception excp) {
 			// Any setup failure, including a bad access string, ends the program with status 1.
 			System.out.println(excp);
			System.exit(1);
		}
		
		// Runs after the painter loop because the layer combo is built from layerNames and the
		// type combo from the configured widget.
		initUI();
			
		// For -shot, sleeps ten seconds, paints the widget into an ARGB image of its current size,
		// writes a PNG to the given path and exits with status 0. On an error it only prints, and
		// the window stays open.
		if (cmdlineScreenShot!=null) {
			try {
				Thread.sleep(10000);
				BufferedImage image = new BufferedImage(mapWidget.getSize().width,mapWidget.getSize().height,
						BufferedImage.TYPE_INT_ARGB);//create a blank BufferedImage with a size of the map canvas
				System.out.println("Create Image "+mapWidget.getSize().width+"*"+mapWidget.getSize().height);
				Graphics g = image.getGraphics();
				mapWidget.paintComponent(g);
				//paint the rendered map output on the image object we create
				ImageIO.write(image, "PNG",new File(cmdlineScreenShot));
				//write the image object to a file
				System.exit(0);
			} catch (Exception e) {
				System.out.println("Error writing screenshot: "+e);
			}
		}
  }

  private void initUI() {
  	// One constraints object is reused for every control, so each control resets all the grid
  	// fields it relies on. The side panel occupies columns 0 to 2, and the map occupies column 3.
  	GridBagLayout gb=new GridBagLayout();
  	GridBagConstraints gbc=new GridBagConstraints();
	setLayout(gb);
	// All side-panel controls stretch horizontally only; fill is switched to BOTH just before the
	// map is added.
	gbc.fill=gbc.HORIZONTAL;
	zoomInButton=new JButton("Zoom in");
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gb.setConstraints(zoomInButton,gbc);
		add(zoomInButton);
		zoomInButton.addActionListener(this);
	zoomOutButton=new JButton("Zoom out");
		gbc.gridx=2;
		gbc.gridy=0;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gb.setConstraints(zoomOutButton,gbc);
		add(zoomOutButton);
		zoomOutButton.addActionListener(this);
	turnLeftButton=new JButton("Turn left");
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gb.setConstraints(turnLeftButton,gbc);
		add(turnLeftButton);
		turnLeftButton.addActionListener(this);
	turnRightButton=new JButton("Turn right");
		gbc.gridx=2;
		gbc.gridy=1;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gb.setConstraints(turnRightButton,gbc);
		add(turnRightButton);
		turnRightButton.addActionListener(this);
	stateView=new JTextField();
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=3;
		gbc.gridwidth=3;
		gbc.gridheight=1;
		gb.setConstraints(stateView,gbc);
		add(stateView);
	setposButton=new JButton("Set Position");
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=4;
		gbc.gridwidth=1;
		gbc.gridheight=1;
	   	gb.setConstraints(setposButton,gbc);
		add(setposButton);
		setposButton.addActionListener(this);
	// Items follow the order of getTypes(), so the selected index can be passed straight to
	// setTypeIndex in actionPerformed.
	typeCombo=new JComboBox<String>(mapTypeStrings());
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=5;
		gbc.gridwidth=1;
		gbc.gridheight=1;
	   	gb.setConstraints(typeCombo,gbc);
		add(typeCombo);
		typeCombo.addActionListener(this);
	// Rebuilt in actionPerformed after every selection, so the ON/off labels stay current.
	layerCombo=new JComboBox<String>(layersStrings());
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=6;
		gbc.gridwidth=1;
		gbc.gridheight=1;
	   	gb.setConstraints(layerCombo,gbc);
		add(layerCombo);
		layerCombo.addActionListener(this);
	xView=new JTextField();
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=7;
		gbc.gridwidth=3;
		gbc.gridheight=1;
		gb.setConstraints(xView,gbc);
		add(xView);
	setxButton=new JButton("Set X");
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=8;
		gbc.gridwidth=1;
		gbc.gridheight=1;
	   	gb.setConstraints(setxButton,gbc);
		add(setxButton);
		setxButton.addActionListener(this);
	xView2=new JTextField();
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=9;
		gbc.gridwidth=3;
		gbc.gridheight=1;
		gb.setConstraints(xView2,gbc);
		add(xView2);
	setxButton2=new JButton("Set X'");
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=10;
		gbc.gridwidth=1;
		gbc.gridheight=1;
	   	gb.setConstraints(setxButton2,gbc);
		add(setxButton2);
		setxButton2.addActionListener(this);
	meters=new JTextField();
		meters.setEditable(false);
		// Placeholder shown until both marker fields hold a parsable position; displayMeters
		// writes the same text.
		meters.setText("??? m");
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=11;
		gbc.gridwidth=3;
		gbc.gridheight=1;
		gb.setConstraints(meters,gbc);
		add(meters);
	JLabel label=new JLabel("<html>Click on map to set X,<br/>click with shift to set X'<br/>set both to compute meters");
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=12;
		gbc.gridwidth=3;
		gbc.gridheight=1;
	   	gb.setConstraints(label,gbc);
		add(label);
	screenshotButton=new JButton("Screenshot");
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=13;
		gbc.gridwidth=1;
		gbc.gridheight=1;
	   	gb.setConstraints(screenshotButton,gbc);
		add(screenshotButton);
		screenshotButton.addActionListener(this);
	// Index 0 is the normal map and index 1 the lightened one; actionPerformed passes nr==1.
	lightenedCombo=new JComboBox<String>(new String[] {"Map mormal","Map lighened"});
	   	gbc.weightx=0;
		gbc.weighty=0;
		gbc.gridx=0;
		gbc.gridy=14;
		gbc.gridwidth=1;
		gbc.gridheight=1;
	   	gb.setConstraints(lightenedCombo,gbc);
		add(lightenedCombo);
		lightenedCombo.addActionListener(this);
	// The map spans 20 rows with weight 1 in both directions, so it takes all extra space, while
	// every control has weight 0.
	gbc.fill=gbc.BOTH;
	gbc.weightx=1;
	gbc.weighty=1;
	gbc.gridx=3;
	gbc.gridy=0;
	gbc.gridwidth=1;
	gbc.gridheight=20;
	gb.setConstraints(mapWidget,gbc);
	add(mapWidget);
	System.out.println("Initial Size: "+INITIAL_SIZE_X+", "+INITIAL_SIZE_Y);
    setSize(INITIAL_SIZE_X, INITIAL_SIZE_Y);
    setVisible(true);
    addWindowListener(this);
    addComponentListener(this);
    doLayout();
	// Button states come from the widget's capabilities and are refreshed after each zoom or
	// position change.
	zoomInButton.setEnabled(mapWidget.canZoomIn());
	zoomOutButton.setEnabled(mapWidget.canZoomOut());
	turnRightButton.setEnabled(mapWidget.canTurn());
	turnLeftButton.setEnabled(mapWidget.canTurn());
  }
  
  /**
   * Converts each type code from the widget into its display string, keeping the same order.
   */
  private String[] mapTypeStrings() {
  	int[] array=mapWidget.getTypes();
  	String[] strings=new String[array.length];
  	for (int ix=0;ix<array.length;ix++) {
  		strings[ix]=MapWidget.typeString(array[ix]);
  	}
  	return strings;
  }
  
  /**
   * Entry 0 is the "All Overlays" item, and entry ix+1 shows painter ix with its current state.
   * For example, two layers with the second disabled give "All Overlays", "ON: a(x)", "off: b(y)".
   */
  private String[] layersStrings() {
  	String[] strings=new String[layerNames.size()+1];
  	strings[0]="All Overlays";
  	for (int ix=0;ix<layerNames.size();ix++) if (mapWidget.isEnabledAdditionalPainter(ix)) {
  		strings[ix+1]="ON: "+layerNames.get(ix);
  	}
  	else {
  		strings[ix+1]="off: "+layerNames.get(ix);
  	}
  	return strings;
  }
  
  
  /**
   * Accepts "lat/lon/zoom/angle", with '/' or ',' as separators, and returns degrees scaled by one
   * million plus the zoom index and angle. A two-part string borrows the current zoom and the
   * rounded angle: "52.5,13.4" at zoom 3 and angle 12.4 gives [52500000, 13400000, 3, 12]. It
   * returns null for a wrong part count, non-numeric text, a fractional zoom or angle, or a zoom
   * outside 0 to getZoomSteps()-1. The angle itself is not range-checked.
   */
  public int[] posStringToInts(String posString) {
	  // Get center parameters from the start position string
	  String[] posStringArray=posString.split("/|,");
	  if (posStringArray.length==2) {
		  posStringArray=(posString+"/"+mapWidget.getZoomIndex()+"/"+Math.round(mapWidget.getAngle())).split("/|,");
	  }
	  if (posStringArray.length!=4) return null;
	  int[] startPos=new int[4];
	  for (int ix=0;ix<4;ix++) {
		  try {
			  if (ix<=1) startPos[ix]=(int)Math.round(1.e6*(new Double(posStringArray[ix])).doubleValue());
			  else startPos[ix]=(new Integer(posStringArray[ix])).intValue();
		  } catch (NumberFormatException exc) {
			  return null;
		  }
	  }
	  if (startPos[2]<0 || startPos[2]>=mapWidget.getZoomSteps()) return null;
	  return startPos;
  }

  /**
   * Dispatches on the event source. Each branch either changes the widget directly or parses a
   * text field first and silently ignores unparsable input.
   */
  public void actionPerformed(ActionEvent event) {
  	if (event.getSource()==zoomOutButton) {
  		mapWidget.zoomOut();
		zoomInButton.setEnabled(mapWidget.canZoomIn());
		zoomOutButton.setEnabled(mapWidget.canZoomOut());
  	}
  	else if (event.getSource()==zoomInButton) {
  		mapWidget.zoomIn();
		zoomInButton.setEnabled(mapWidget.canZoomIn());
		zoomOutButton.setEnabled(mapWidget.canZoomOut());
  	}
	else if (event.getSource()==turnLeftButton) mapWidget.turnLeft();
	else if (event.getSource()==turnRightButton) mapWidget.turnRight();
  	else if (event.getSource()==setposButton) {
  		// The field normally holds the text written by mapMoved, which is in the same format this
  		// parser reads.
  		int[] startPos=posStringToInts(stateView.getText());
  		if (startPos==null) return;
  		mapWidget.setCenterPosition(startPos[0],startPos[1],startPos[2],startPos[3]);
		zoomInButton.setEnabled(mapWidget.canZoomIn());
		zoomOutButton.setEnabled(mapWidget.canZoomOut());
  	}
  	else if (event.getSource()==screenshotButton) {
  		doScreenShot();
  	}
  	else if (event.getSource()==setxButton || event.getSource()==setxButton2) {
  		int[] pos=null;
  		// Set X and Set X' share the parsing; only the marker they move differs.
  		if (event.getSource()==setxButton) pos=getPosFromText(xView);
  		else pos=getPosFromText(xView2);
  		if (pos==null) return;
  		if (event.getSource()==setxButton) testOverlay.setCrossing(pos[0],pos[1]);
  		else testOverlay.setCrossing2(pos[0],pos[1]);
  		// Recomputed from both text fields, so the distance uses whatever they currently contain.
  		displayMeters();
  		mapWidget.repaint();
  	}
  	else if (event.getSource()==typeCombo) {
  		mapWidget.setTypeIndex(typeCombo.getSelectedIndex());
  	}
  	else if (event.getSource()==layerCombo) {
  		int nr=layerCombo.getSelectedIndex();
  		// Choosing entry 0 turns every layer on; any other entry toggles painter nr-1, the index
  		// offset being the "All Overlays" item.
  		if (nr==0) for (int ix=0;ix<layerNames.size();ix++) {
  			mapWidget.enableAdditionalPainter(ix,true);
  		}
  		else {
  			mapWidget.enableAdditionalPainter(nr-1,!mapWidget.isEnabledAdditionalPainter(nr-1));
  		}
		// The items are replaced so that each ON/off label reflects the new state.
		layerCombo.removeAllItems();
		for (String str:layersStrings()) layerCombo.addItem(str);
		mapWidget.repaint();
  	}
  	else if (event.getSource()==lightenedCombo) {
  		int nr=lightenedCombo.getSelectedIndex();
  		mapWidget.setLightenedMap(nr==1);
  	}
  }
  
  /**
   * Requires exactly two numbers separated by '/' or ','. "48.137154/11.576124" gives [48137154,
   * 11576124]. An empty field splits into one part and yields null.
   */
  private int[] getPosFromText(JTextField field) {
  	String[] strArray=field.getText().split("/|,");
  	if (strArray.length!=2) return null;
  	int[] pos=new int[2];
  	for (int ix=0;ix<2;ix++) {
  		try {
  			pos[ix]=(int)Math.round(1.e6*(new Double(strArray[ix])).doubleValue());
  		} catch (NumberFormatException exc) {
  			return null;
  		}
  	}
  	return pos;
  }
 
   /**
    * Writes the centre as latitude/longitude with six decimals, then the zoom index and the
    * rounded angle, which is the format posStringToInts reads back.
    */
   public void mapMoved(MapMoveEvent event) {
  	String posString=StringUtil.double2String(event.getCenterLatitudeE6()/1.e6,"0.000000")+"/"
  		 +StringUtil.double2String(event.getCenterLongitudeE6()/1.e6,"0.000000")+"/"
  		 +event.getZoomIndex()+"/"+Math.round(event.getAngle());
		 stateView.setText(posString);
  }
  
  public void mapClicked(MapClickEvent event) {
	System.out.println("MapClickEvent: "+event.getLatitudeE6()+"/"+event.getLongitudeE6());
  	// Shift-click moves the second marker X' and its field; a plain click moves the first marker
  	// X.
  	if ((event.getMouseEvent().getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK)>0) {
  		testOverlay.setCrossing2(event.getLatitudeE6(),event.getLongitudeE6());
  		xView2.setText(""
  			+StringUtil.double2String(event.getLatitudeE6()/1.e6,"0.000000")+"/"
  			+StringUtil.double2String(event.getLongitudeE6()/1.e6,"0.000000")
  			);
  	}
  	else {
  		testOverlay.setCrossing(event.getLatitudeE6(),event.getLongitudeE6());
  		xView.setText(""
  			+StringUtil.double2String(event.getLatitudeE6()/1.e6,"0.000000")+"/"
  			+StringUtil.double2String(event.getLongitudeE6()/1.e6,"0.000000")
  			);
  	}
  	// The distance is taken from the fields just written, not from the overlay.
  	displayMeters();
  	mapWidget.repaint();
  }
  
  public void windowActivated(WindowEvent evt) {}
  public void windowClosed(WindowEvent evt) {}
  public void windowClosing(WindowEvent evt) {
  	// Value 0 ends the program; value 1 wakes the thread blocked in debugMap.
  	switch (closeAction) {
  	  case 0: System.exit(0);;
  	  case 1: synchronized (testActivity) {notify();};
  	}
  }
  public void windowDeactivated(WindowEvent evt) {}
  public void windowDeiconified(WindowEvent evt) {}
  public void windowIconified(WindowEvent evt) {}
  public void windowOpened(WindowEvent evt) {}
  
  public void componentResized(ComponentEvent evt) {}
  public void componentMoved(ComponentEvent evt) {}
  public void componentShown(ComponentEvent evt) {}
  public void componentHidden(ComponentEvent evt) {}
  
  public void mapDragStarted(MapDragEvent event) {
  	System.out.println("DragStarted: "+event.getKeys()+" "+event.getLatitudeE6()+"/"+event.getLongitudeE6());
  }
  
  public void mapDragStopped(MapDragEvent event) {
  	System.out.println("DragStopped: "+event.getKeys()+" "+event.getLatitudeE6()+"/"+event.getLongitudeE6());
  }
  
  public void mapDragging(MapDragEvent event) {
  	System.out.println("Dragging: "+event.getKeys()+" "+event.getLatitudeE6()+"/"+event.getLongitudeE6());
  }
  
  /**
   * When either field fails to parse, shows the placeholder. Otherwise shows the great-circle
   * distance rounded to one decimal: 1234.56 m times 10 is 12345.6, which rounds to 12346, divided
   * by 10 gives 1234.6 m.
   */
  private void displayMeters() {
  	int[] pos1=getPosFromText(xView);
  	int[] pos2=getPosFromText(xView2);
  	if (pos1==null || pos2==null) meters.setText("??? m");
  	else {
  		double m=Spherical.greatCircleMeters(pos1[0]/1.e6,pos1[1]/1.e6,pos2[0]/1.e6,pos2[1]/1.e6);
  		meters.setText(Math.round(m*10)/10f+" m");
  	}
  }
  
  /**
   * Pads the counter with leading zeros to at least four digits, so the first file is
   * SCREENSHOT0001.png; 12345 stays unpadded. Files go to the working directory, and only
   * IOException is caught.
   */
  private void doScreenShot() {
	try {
		screenShotFileNr++;
		String fileNumberString=""+screenShotFileNr;
		while (fileNumberString.length()<4) fileNumberString="0"+fileNumberString;
		String screenShotFileName="SCREENSHOT"+fileNumberString+".png";
		BufferedImage image = new BufferedImage(mapWidget.getSize().width,mapWidget.getSize().height,
				BufferedImage.TYPE_INT_ARGB);//create a blank BufferedImage with a size of the map canvas
		System.out.println("Make Screenshot '"+screenShotFileName+"' with "+mapWidget.getSize().width+"*"+mapWidget.getSize().height);
		Graphics g = image.getGraphics();
		mapWidget.paintComponent(g);
		//paint the rendered map output on the image object we create
		ImageIO.write(image, "PNG",new File(screenShotFileName));
		System.out.println("Screenshot written");
		//write the image object to a file
	} catch (IOException exc) {
		System.out.println("Cannot write screenshot: "+exc);
	}
  }
  
  /**
   * Writes the buffer to a randomly numbered TEMP file, then runs main with the UniversalPainter
   * class and that file name as its argument. The file is deleted once main returns. When waiting
   * is true, the calling thread blocks on the frame until windowClosing notifies it.
   */
  public static void debugMap(String mapAccessString, StringBuffer geoDebugStringBuffer, boolean waiting) {
  	Random random=new Random();
  	try {
  		String fileName="TEMP"+random.nextInt(1000000)+".txt";
  		PrintWriter fileWriter = new PrintWriter(fileName);
 	 	fileWriter.println(geoDebugStringBuffer.toString());
 	 	fileWriter.close();
 	 	// Must be set before main runs, because the constructor and windowClosing read it.
 	 	if (waiting) closeAction=1;
 	 	else closeAction=2;
 	 	String[] args=new String[] {
 	 			"-m",
 	 			mapAccessString,
 	 			"-c","pp.dorenda.client2.additional.UniversalPainter",
 	 			"-a",fileName+";s"
 	 	};
 	 	main(args);
  	 	new File(fileName).delete();
  	 	if (waiting) synchronized (testActivity) {
  	 		try{
  	 			testActivity.wait();
  	 		}
 	 		catch (Exception excp) {
 	 			System.out.println("TestActivity wait error: "+excp);
 	 		}
  		}
  	} catch (Exception excp) {
  		System.out.println("Error in debugMap: "+excp.toString());
  	}
  }

	/**
	 * Parses the arguments, fills the static fields, creates and configures the painters, then
	 * constructs the frame. Every error prints a message and exits with status 1.
	 */
	public static void main(String[] args) {
		
		// option records which option is still waiting for its value (0 = none), and argumentOf
		// records the layer slot for -c and -a.
		int option=0;										// for command line parsing
		int argumentOf=-1;
		
		if (args.length==0) {
			System.out.println("missing arguments, -? for help");
			System.exit(1);
		}
		if (args.length>0) { 
			for (int iz=0;iz<args.length;iz++) {
				// Option names are matched case-insensitively, but values are taken from the
				// original argument.
				String str=args[iz].toLowerCase();
				// Help exits as soon as it is reached, so an error in an earlier argument exits
				// first.
				if (str.equals("-?") || str.equals("-help")) {
					System.out.println("TestActivity - dorenda map client2 by M. Example");
					System.out.println("");
					System.out.println("-?: Show help for options");
					System.out.println("-m: accessdefinition: How to access the background map");
					System.out.println("  webservice;host:port or webservice;host: instantiate an object of pp.dorenda.client2.access.WebserviceAccess");
					System.out.println("  webservice;...;cachedir#maxtiles: webservice with directory cache");
					System.out.println("  directory;directory: instantiate and object of pp.dorenda.client2.access.FileAccess");
					System.out.println("  multizip;directory: instantiate and object of pp.dorenda.client2.access.MultiZipAccess");
					System.out.println("-p: set position/zoom/angle directly when opened, format lat/lon/zoom/angle");
					System.out.println("-sx set initial frame size (width)");
					System.out.println("-sy set initial frame size (height)");
					System.out.println("-shot: create a screenshot to png file and then terminate");
					System.out.println("-c: Specify additional painter class file");
					System.out.println("-a: passes an argument string to the additional painter");
					System.out.println("-c1...-c9: Specify additional painter class file (1-9 layers)");
					System.out.println("-a1...-a9: passes an argument string to the additional painter (1-9 layers)");
					System.out.println("-??: shows the additional painter's help");
					System.out.println("");
					System.exit(0);
				}
				if (str.equals("-m")) { 
					// An option directly followed by another option, instead of by its value, is
					// rejected.
					if (option!=0) {
						System.out.println("Two options without argument");
						System.exit(1);
					}
					option=1;
				}
				else if (str.equals("-c") || str.equals("-class")) {
					if (option!=0) {
						System.out.println("Two options without argument");
						System.exit(1);
					}
					option=2;
					argumentOf=0;
				}
				else if (str.equals("-c1") || str.equals("-c2") 
					|| str.equals("-c3") || str.equals("-c4") || str.equals("-c5")
					|| str.equals("-c6")|| str.equals("-c7")|| str.equals("-c8")|| str.equals("-c9")) 
				{ 
					if (option!=0) {
						System.out.println("Two options without argument");
						System.exit(1);
					}
					option=2;
					// The digit after "-c" gives the slot: "-c3" has '3' at index 2, and '3' minus
					// 48 is 3.
					argumentOf=str.charAt(2)-48;
				}
				else if (str.equals("-a") || str.equals("-arg")) {
					if (option!=0) {
						System.out.println("Two options without argument");
						System.exit(1);
					}
					option=3;
					argumentOf=0;
				}
				else if (str.equals("-a1") || str.equals("-a2") 
					|| str.equals("-a3") || str.equals("-a4") || str.equals("-a5")
					|| str.equals("-a6")|| str.equals("-a7")|| str.equals("-a8")|| str.equals("-a9")) 
				{ 
					if (option!=0) {
						System.out.println("Two options without argument");
						System.exit(1);
					}
					option=3;
					argumentOf=str.charAt(2)-48;
				}
  				else if (str.equals("-p")) { 
  					if (option!=0) {
  						System.out.println("Two options without argument");
  						System.exit(1);
  					}
  					option=4;
  				}
  				else if (str.equals("-shot")) { 
  					if (option!=0) {
  						System.out.println("Two options without argument");
  						System.exit(1);
  					}
  					option=5;
  				}
  				else if (str.equals("-sx")) { 
  					if (option!=0) {
  						System.out.println("Two options without argument");
  						System.exit(1);
  					}
  					option=6;
  				}
  				else if (str.equals("-sy")) { 
  					if (option!=0) {
  						System.out.println("Two options without argument");
  						System.exit(1);
  					}
  					option=7;
  				}
				else if (str.equals("-??")) addPainterHelp=true;			// special parameter! no option
				else if (str.startsWith("-")) {
					System.out.println("Unknown option "+str);
					System.exit(1);
				}
				else {
					// Case 0 cannot fall through because System.exit does not return.
					switch (option) {
		   				case 0: 
		   					System.out.println("Argument without option");
							System.out.println("Use -? for help");
	   						System.exit(1);
	   					case 1: mapAccessString=args[iz]; break;
	   					case 2: cmdlineAddPainterClass[argumentOf]=args[iz];break;
	   					case 3: argument[argumentOf]=args[iz];break;
	  					case 4: cmdlineStartPos=args[iz]; break;
	  					case 5: cmdlineScreenShot=args[iz];break;
	  					case 6: cmdlineSx=args[iz];break;
	  					case 7: cmdlineSy=args[iz];break;
					}
					// Each value completes its option, so the next argument must be an option
					// again.
					option=0;
				}
			}
		}
		// A trailing option with no value is rejected.
		if (option!=0) {
			System.out.println("Last option without argument");
			System.exit(1);
		}
		
		if (cmdlineSx!=null) {
			try {
				INITIAL_SIZE_X=(new Integer(cmdlineSx));
			} catch (Exception exc) {
				System.out.println("Value "+cmdlineSx+" for -sx is not a number");
				System.exit(1);
			}
		}
		
		if (cmdlineSy!=null) {
			try {
				INITIAL_SIZE_Y=(new Integer(cmdlineSy));
			} catch (Exception exc) {
				System.out.println("Value "+cmdlineSy+" for -sy is not a number");
				System.exit(1);
			}
		}
		
		// Each named class is loaded and created with its no-argument constructor and must be an
		// AdditionalPainter.
		for (int ix=0;ix<ADDITIONAL_LAYERS;ix++) {
			if (cmdlineAddPainterClass[ix]!=null) {
				try {
					Class cls=Class.forName(cmdlineAddPainterClass[ix]);
					addPainter[ix]=(AdditionalPainter)cls.newInstance();
					System.out.println("Instantiating of additional Painter#"+ix+" successfull");
					System.out.println("Full name: "+addPainter[ix].getName());
				} catch (Exception exc) {
					System.out.println("Error instatiating additional painter #"+ix+" "+cmdlineAddPainterClass[ix]);
					System.out.println(exc.toString());
					System.exit(1);
				}
			}
		}
		
		// Only the painter in slot 0 is asked for help, after instantiation and before any
		// configuration.
		if (addPainterHelp) {
			if (addPainter[0]==null) {
				System.out.println("Help required but no additional painter specified");
				System.exit(1);
			}
			System.out.println("Help for "+addPainter[0].getName());
			System.out.println("");
			addPainter[0].help();
			System.exit(0);
		}
			
		for (int ix=0;ix<ADDITIONAL_LAYERS;ix++) {
			if (argument[ix]!=null) {
				if (addPainter[ix]==null) {
					System.out.println("Argument passed but no additional painter #"+ix+" specified");
					System.exit(1);
				}
				// A non-null result is treated as an error message.
				String error=addPainter[ix].configure(argument[ix]);
				if (error!=null) {
					System.out.println("Error passing argument to additional painter #"+ix+" "+addPainter[ix].getName()+":");
					System.out.println(error);
					System.out.println("Call -?? to get the additional painter's help");
					System.exit(1);
				}
			}
			else if (addPainter[ix]!=null && addPainter[ix].requiresConfiguration()) {
				System.out.println("Additional painter #"+ix+" "+addPainter[ix].getName()+" requires an argument");
				System.out.println("Use -a to define an argument or");
				System.out.println("call -?? to get the additional painter's help");
				System.exit(1);
			}
		}

		// Stored in the static field so that debugMap and windowClosing can use the frame's
		// monitor.
		testActivity=new TestActivity();
	}  
  
}
