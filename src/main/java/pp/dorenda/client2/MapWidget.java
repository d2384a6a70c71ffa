package pp.dorenda.client2;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

import pp.dorenda.client2.access.FileAccess;
import pp.dorenda.client2.access.HTTPAccess;
import pp.dorenda.client2.access.MapAccess;
import pp.dorenda.client2.access.MultiZipAccess;
import pp.dorenda.client2.access.WebserviceAccess;
import pp.dorenda.client2.additional.AdditionalPainter;
import pp.dorenda.client2.additional.AdditionalPainterUtility;
import pp.dorenda.client2.core.Configuration;
import pp.dorenda.client2.core.MapUpdatedListener;
import pp.dorenda.client2.core.Projection;
import pp.dorenda.client2.event.MapClickEvent;
import pp.dorenda.client2.event.MapClickListener;
import pp.dorenda.client2.event.MapDragEvent;
import pp.dorenda.client2.event.MapDragListener;
import pp.dorenda.client2.event.MapMoveEvent;
import pp.dorenda.client2.event.MapMoveListener;
import pp.dorenda.client2.overlay.MapOverlay;
import pp.dorenda.client2.renderer.MapRenderer;
import pp.dorenda.client2.tilecache.TileCache;

/**
 * Widget-Klasse für Swing, die die Karten darstellt.
 */
public class MapWidget extends JComponent implements MapUpdatedListener, MouseMotionListener, MouseListener, AdditionalPainterUtility {

	/**
	 * Flächen/AREAS des Auswahlkriteriums
	 */
	public final static int LAYER_AREAS = 1;
	
	/**
	 * alle Flächenbeschriftungen/AREAS-Labels des Auswahlkriteriums
	 */
	public final static int LAYER_AREAS_LABELS = 2;
	
	/**
	 * Linien/LINES des Auswahlkriteriums
	 */
	public final static int LAYER_LINES = 4;
	
	/**
	 * alle Linienbeschriftungen/LINES-Labels des Auswahlkriteriums
	 */
	public final static int LAYER_LINES_LABELS = 8;
	
	/**
	 * Schattierungen unterhalb von Objekten des Auswahlkriteriums
	 */
	public final static int LAYER_SHADOWS = 16;
	
	/**
	 * 3D-Objekte des Auswahlkriteriums
	 */
	public final static int LAYER_3DBUILDINGS = 32;
	
	/**
	 * Punktobjekte/POIs des Auswahlkriteriums
	 */
	public final static int LAYER_POIS = 64;
	
	/**
	 * alle Straßen/ROADS des Auswahlkriteriums
	 */
	public final static int LAYER_ROADS = 128;
	
	/**
	 * eigenständige Beschriftungen in der Karte
	 */
	public final static int LAYER_CAPTIONS = 256;
	
	/**
	 * Höhenlinien des Auswahlkriteriums in näheren Zoomstufen
	 */
	public final static int LAYER_CONTOURLINES_NEAR = 512;
	
	/**
	 * Höhenlinien des Auswahlkriteriums in entfernten Zoomstufen
	 */
	public final static int LAYER_CONTOURLINES_FAR = 1024;
	
	/**
	 * Höhenlinien des Auswahlkriteriums, unabhängig von der Zoomstufe
	 */
	public final static int LAYER_CONTOURLINES_BOTH = 1536;
	
	/**
	 * Höhenhintergrund für entfernte Zoomstufen
	 */
	public final static int LAYER_HEIGHTBACKGROUND_FAR = 2048;

	/**
	 * alle verfügbaren Objektarten
	 */
	public final static int LAYERS_ALL = LAYER_AREAS + LAYER_AREAS_LABELS + LAYER_LINES + LAYER_LINES_LABELS +
			LAYER_SHADOWS + LAYER_3DBUILDINGS + LAYER_POIS + LAYER_ROADS + LAYER_CAPTIONS + LAYER_CONTOURLINES_NEAR + LAYER_CONTOURLINES_FAR +
			LAYER_HEIGHTBACKGROUND_FAR;
	
	/**
	 * alle verfügbaren Objektarten außer Höhenlinien
	 */
	public final static int LAYERS_NO_CONTOURLINES = LAYERS_ALL - LAYER_CONTOURLINES_NEAR - LAYER_CONTOURLINES_FAR;	

	/**
	 * alle verfügbaren Objektarten (Höhenlinien nur für entfernte Zoomstufen)
	 */
	public final static int LAYERS_FAR_CONTOURLINES = LAYERS_ALL - LAYER_CONTOURLINES_NEAR;
	
	/**
	 * alle Objektarten ohne 3D
	 */
	public final static int LAYERS_NO_3D = LAYERS_ALL - LAYER_3DBUILDINGS;
	
	/**
	 * alle Objektarten ohne POIs
	 */
	public final static int LAYERS_NO_POIS = LAYERS_ALL - LAYER_POIS;
	
	/**
	 * alle Objektarten ohne POIs und Beschriftungen
	 */
	public final static int LAYERS_NO_POIS_AND_CAPTIONS = LAYERS_ALL - LAYER_POIS  - LAYER_CAPTIONS;
	
	/**
	 * alle Objektarten ohne Linien und Straßen
	 */
	public final static int LAYERS_NO_LINES = LAYERS_ALL - LAYER_LINES - LAYER_LINES_LABELS - LAYER_ROADS;
	
	/**
	 * alle Objektarten ohne Landschaftsflächen und 3D
	 */
	public final static int LAYERS_NO_AREAS = LAYERS_ALL - LAYER_AREAS - LAYER_AREAS_LABELS - LAYER_3DBUILDINGS;
	
	/**
	 * alle Objektarten ohne Schattierungen
	 */
	public final static int LAYERS_NO_SHADOWS = LAYERS_ALL - LAYER_SHADOWS;
	
	/**
	 * alle Objektarten ohne 3D und Höhenlinien
	 */
	public final static int LAYERS_NO_3D_AND_CONTOURLINES = LAYERS_NO_CONTOURLINES - LAYER_3DBUILDINGS;
	
	/**
	 * alle Objektarten ohne POIs und Höhenlinien
	 */
	public final static int LAYERS_NO_POIS_AND_CONTOURLINES = LAYERS_NO_CONTOURLINES - LAYER_POIS;
	
	/**
	 * alle Objektarten ohne POIs und Beschriftungen und Höhenlinien
	 */
	public final static int LAYERS_NO_POIS_AND_CAPTIONS_AND_CONTOURLINES = LAYERS_NO_CONTOURLINES - LAYER_POIS  - LAYER_CAPTIONS;
	
	/**
	 * alle Objektarten ohne Linien, Straßen und Höhenlinien
	 */
	public final static int LAYERS_NO_LINES_AND_CONTOURLINES = LAYERS_NO_CONTOURLINES - LAYER_LINES - LAYER_LINES_LABELS - LAYER_ROADS;
	
	/**
	 * alle Objektarten ohne Landschaftsflächen, 3D und Höhenlinien
	 */
	public final static int LAYERS_NO_AREAS_AND_CONTOURLINES = LAYERS_NO_CONTOURLINES - LAYER_AREAS - LAYER_AREAS_LABELS - LAYER_3DBUILDINGS;
	
	/**
	 * alle Objektarten ohne Schattierungen und Höhenlinien
	 */
	public final static int LAYERS_NO_SHADOWS_AND_CONTOURLINES = LAYERS_NO_CONTOURLINES - LAYER_SHADOWS;

	/**
	 * Objektarten für die Darstellung von Höhenkarten, d.h. ohne 3D, POIs und Schattierungen
	 */
	public final static int LAYERS_HEIGHTMAP = LAYERS_NO_3D - LAYER_POIS - LAYER_SHADOWS;
	
	/**
	 * Liefert die Bezeichnung des übergebenen numerischen Auswahlkriteriums. Deckt lediglich die vordefinierten
	 * Konstanten LAYERS_* ab. Greift bei selbstdefinierten oder unbekannten Layer-Sets auf die numerische Definition zurück.
	 * 
	 * @param type Numerisches Auswahlkriterium
	 * @return Bezeichnung des numerischen Auswahlkriterium
	 */
	public static String typeString (int type) {
		// Only the predefined LAYERS_* sums have names. Any other bit combination is shown as '#'
		// followed by its number.
		String name = BITS_TO_LAYERS_NAME.get (type);
		if (name == null) return "#"+type;
		return name;
	}
	
	/* stellt das Mapping von numerischem Auswahlkriterium (die LAYER_* Konstanten addiert) auf die Namensgebung her */
	private static void ADD_LAYERS_NAME (int layers, String name) {
		// Duplicate sums would overwrite the earlier name, so each predefined set must be a
		// distinct value.
		BITS_TO_LAYERS_NAME.put (layers, name);
	}
	
	/**
	 * Declared after the typeString and ADD_LAYERS_NAME methods but before the static block, so
	 * the map exists before the names are added to it.
	 */
	private static HashMap<Integer, String> BITS_TO_LAYERS_NAME = new HashMap<Integer, String>();
	static {
		ADD_LAYERS_NAME (LAYERS_ALL						, "ALL");
		ADD_LAYERS_NAME (LAYERS_NO_CONTOURLINES			, "NO_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_FAR_CONTOURLINES		, "FAR_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_NO_3D					, "NO_3D");
		ADD_LAYERS_NAME (LAYERS_NO_POIS					, "NO_POIS");
		ADD_LAYERS_NAME (LAYERS_NO_POIS_AND_CAPTIONS	, "NO_POIS_AND_CAPTIONS");
		ADD_LAYERS_NAME (LAYERS_NO_LINES				, "NO_LINES");
		ADD_LAYERS_NAME (LAYERS_NO_AREAS				, "NO_AREAS");
		ADD_LAYERS_NAME (LAYERS_NO_SHADOWS				, "NO_SHADOWS");
		ADD_LAYERS_NAME (LAYERS_NO_3D_AND_CONTOURLINES	, "NO_3D_AND_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_NO_POIS_AND_CONTOURLINES	, "NO_POIS_AND_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_NO_POIS_AND_CAPTIONS_AND_CONTOURLINES	, "NO_POIS_AND_CAPTIONS_AND_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_NO_LINES_AND_CONTOURLINES	, "NO_LINES_AND_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_NO_AREAS_AND_CONTOURLINES	, "NO_AREAS_AND_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_NO_SHADOWS_AND_CONTOURLINES	, "NO_SHADOWS_AND_CONTOURLINES");
		ADD_LAYERS_NAME (LAYERS_HEIGHTMAP	, "HEIGHTMAP");
	}
	
	private static final int ARROW_WIDTH = 10;
	private static final int ARROW_LEN = 20;
	
	/**
	 * Konfiguration der Speicherung von Kacheln auf der Festplatte.
	 * 
	 * @param cacheDir Verzeichnis für die Festplattenspeicherung
	 * @param maxTiles maximale Anzahl von Kacheln, die insgesamt im Festplattencache Platz haben sollen (mindestens 10)
	 * @throws IOException bei Fehlern beim Einrichten des Festplattencaches
	 */
	public static void configureDiskCache (String cacheDir, int maxTiles) throws IOException {
		// Values below 10 are rejected before the cache is touched.
		if (maxTiles < 10) throw new IllegalArgumentException ("Maximum number of tiles inside the disk cache too low (" + maxTiles + ")");
		TileCache.defineDiskCache (cacheDir, maxTiles);
	}
	
	private static void configureDiskCache (String info, String definition) throws Exception {
		String cacheDefinition = info;
		// in cacheDir und maxTiles auftrennen
		String[] t = cacheDefinition.split ("#");
		if (t.length != 2) {
			throw new Exception ("The cachedir/maxtiles definition '" + cacheDefinition + "' inside the map access definition '" + 
					definition + "' contains " + (t.length-1) + " '#' but only allows exactly one");
		}
		String cacheDir = t[0];
		int maxTiles = -1;
		try {
			maxTiles = new Integer (t[1]);
		} catch (Exception err) {
			throw new Exception ("'" + t[1] + "' inside the port definition of '" + definition + "' is not a valid number");
		}
		// Disk-Cache konfigurieren
		System.out.println ("Establish access to cache " + cacheDir);
		configureDiskCache (cacheDir, maxTiles);
		System.out.println ("access to cache established");
	}
	
	/**
	 * Einrichten der Kartendaten-Bezugsquelle mit einer Textdefinition. Die Teile der Definition
	 * sind durch Semikolon (;) voneinander getrennt. Beim Webservice- und HTTP-Zugriff kann optional
	 * als dritter Teil ein Festplattencache (cacheDir#maxTiles) definiert werden.
	 * <br>
	 * <br>'webservice;hostname' (Port 8080 wird angenommen)
	 * <br>'webservice;hostname:port'
	 * <br>'webservice;hostname:port;cacheDir#maxTiles'
	 * <br>'webservice;maps.example:9999'
	 * <br>
	 * <br>'http;url'
	 * <br>'http;url;cacheDir#maxTiles'
	 * <br>
	 * <br>'multizip;path'
	 * <br>
	 * <br>'directory;path'
	 * 
	 * @param definition Definition der Dorenda-Kartendatenbezugsquelle (vergleiche Beschreibung)
	 * @throws Exception bei fehlerhafter Definition oder Fehlern beim Einrichten des Zugriffs
	 * @see MultiZipAccess
	 */
	public static void configure (String definition) throws Exception {
		System.out.println ("Establish dorenda access " + definition);
		// The first field chooses the access kind; the number of fields is checked for each kind
		// separately.
		String[] t = definition.split (";");
		if (t[0].equals ("webservice")) {
			int port = 8080;
			if (t.length < 2 || t.length > 3) throw new Exception ("The map access definition '" + definition + "' contains " + (t.length-1) + " ';' but only allows two or three");
			String host = t[1];
			// host und port trennen
			String[] hostPort = host.split (":");
			if (hostPort.length > 2) {
				throw new Exception ("The host/port definition '" + host + "' inside the map access definition '" + definition + "' contains " + (hostPort.length-1) + " ':' but only allows zero or one");
			}
			host = hostPort[0];
			
			if (hostPort.length == 2) {
				try {
					port = new Integer (hostPort[1]);
				} catch (Exception err) {
					throw new Exception ("'" + hostPort[1] + "' inside the port definition of '" + definition + "' is not a valid number");
				}
			}
			
			// Access is configured before the optional disk cache. A bad cache part therefore
			// throws after the access has already been set.
			configure (new WebserviceAccess (host, port));
			if (t.length >= 3) configureDiskCache (t[2], definition);
		} else if (t[0].equals ("http")) {
			if (t.length < 2 || t.length > 3) throw new Exception ("The map access definition '" + definition + "' contains " + (t.length-1) + " ';' but only allows two or three");
			String baseUrl = t[1];
			configure (new HTTPAccess (baseUrl));
			if (t.length >= 3) configureDiskCache (t[2], definition);
		} else if (t[0].equals ("directory")) {
			if (t.length != 2) throw new Exception ("The map access definition '" + definition + "' contains " + (t.length-1) + " ';' but only allows two");
			configure (new FileAccess (t[1]));
		} else if (t[0].equals ("multizip")) {
			if (t.length != 2) throw new Exception ("The map access definition '" + definition + "' contains " + (t.length-1) + " ';' but only allows two");
			configure (new MultiZipAccess (t[1], true));
		} else {
			throw new Exception (t[0] + " is not a known map access defintion");
		}
		System.out.println ("dorenda access established");
	}
	
	/**
	 * Einrichten der Kartendaten-Bezugsquelle über ein MapAccess-Objekt.
	 * 
	 * @param mapAcc Zugriff auf die Kartendaten
	 */
	public static void configure (MapAccess mapAcc) {
		Configuration.setConfiguration (mapAcc);
	}
	
	private MapRenderer mapRenderer = null;
	private int width = -1;
	private int height = -1;
	private double scale = 1f;
	private int lastWidth = 0;
	private int lastHeight = 0;
	private double lastScale = 0f;
	private int actCenterLatitudeE6;
	private int actCenterLongitudeE6;
	private int actZoomIndex;
	private float actAngle;
	private int actTypeIndex;
	private ArrayList<MapOverlay> overlays = new ArrayList<MapOverlay>();
	private ArrayList<AdditionalPainter> additionalPainters = new ArrayList<AdditionalPainter>();
	private ArrayList<Boolean> additionalPaintersEnabled = new ArrayList<Boolean>();
	private ArrayList<MapClickListener> mapClickListener = new ArrayList<MapClickListener>();
	private ArrayList<MapMoveListener> mapMoveListener = new ArrayList<MapMoveListener>();
	private ArrayList<MapDragListener> mapDragListener = new ArrayList<MapDragListener>();
	
	private int lastCenterLatitudeE6;
	private int lastCenterLongitudeE6;
	private int lastZoomIndex;
	private float lastAngle;

	/**
	 * Skalierung der generierten Darstellung mit benutzerdefiniertem Wert.
	 * 
	 * @param scale Skalierungsfaktor
	 */
	public void setScale (double scale) {
		this.scale = scale;
	}
	
	/**
	 * Anmeldung eines MapOverlays, das zwischen Hintergrundkarte und
	 * den AdditionalPaints gezeichnet wird.
	 * 
	 * @param overlay Referenz auf MapOverlay
	 */
	public void addOverlay (MapOverlay overlay) {
		overlays.add (overlay);
	}
	
	/**
	 * Anmeldung eines Zusatz-Painters. Beim Paint des Kartenobjektes
	 * wird "additionalPaint (Graphics2D graphics, MapWidget mapWidget)"
	 * des Painters aufgerufen. In der Methode kann die normale
	 * Darstellung zusätzlich ergänzt werden. Über die übergebene MapWidget-Referenz
	 * können benötigte Koordinaten aktuell bestimmt werden. 
	 * 
	 * @param painter AdditionalPainter
	 */
	public void addAdditionalPainter (AdditionalPainter painter) {
		additionalPainters.add (painter);
		additionalPaintersEnabled.add (true);
	}
	
	/**
	 * Schaltet den AdditionalPainter an oder aus.
	 * 
	 * @param index Index des Painters in der Reihenfolge der Anmeldung
	 * @param enabled ein- oder ausgeschaltet
	 */
	public void enableAdditionalPainter (int index, boolean enabled) {
		additionalPaintersEnabled.set(index, enabled);
	}
	
	/**
	 * Abfrage, ob der AdditionalPainter eingeschaltet ist, siehe enableAdditionalPainter.
	 * 
	 * @param index Index des Painters in der Reihenfolge der Anmeldung
	 * @return ob der Painter eingeschaltet ist
	 * @see MapWidget#enableAdditionalPainter(int, boolean)
	 */
	public boolean isEnabledAdditionalPainter (int index) {
		return additionalPaintersEnabled.get (index);
	}
	
	/**
	 * Ein MapMoveListener wird informiert, sobald sich Kartenmittelpunkt, Zoom oder Winkel
	 * der Kartendarstellung geändert haben.
	 * 
	 * @param listener MapMoveListener
	 */
	public void addMapMoveListener (MapMoveListener listener) {
		mapMoveListener.add (listener);
	}
	
	/**
	 * MapClickListener werden bei einem Mausklick auf die Karte über die Methode
	 * mapClicked des Listeners informiert.
	 * @param listener MapClickListener
	 */
	public void addMapClickListener (MapClickListener listener) {
		mapClickListener.add (listener);
	} 
	
	/**
	 * MapDragListener werden informiert, wenn beim Ziehen mit der Maus zusätzlich ALT, CTRL oder SHIFT
	 * gedrückt oder die mittlere bzw. rechte Maustaste verwendet wird.
	 * @param listener MapDragListener
	 */
	public void addMapDragListener (MapDragListener listener) {
		mapDragListener.add (listener);
	}
	
	/**
	 * MapWidget instanziieren
	 */
	public MapWidget() {
		addMouseListener (this);
		addMouseMotionListener (this);
		
		actCenterLatitudeE6 		= Configuration.getMapAccess().getCenterLatitudeE6();
		actCenterLongitudeE6 		= Configuration.getMapAccess().getCenterLongitudeE6();
		// The widget starts at the middle zoom step and the configured center. The "last" values
		// equal the current ones, so no change is reported before the first move. The
		// configuration must be set before the widget is constructed.
		actZoomIndex 				= Configuration.getMapAccess().getZooms().length / 2;
		actAngle 					= 0f;
		actTypeIndex 				= 0;
		lastCenterLatitudeE6 		= actCenterLatitudeE6;
		lastCenterLongitudeE6 		= actCenterLongitudeE6;
		lastZoomIndex 				= actZoomIndex;
		lastAngle 					= actAngle;
	}
	
	/**
	 * Setzt neuen Kartenmittelpunkt, Zoom und Winkel.
	 * 
	 * @param actCenterLatitudeE6 neuer Kartenmittelpunkt in lat E6
	 * @param actCenterLongitudeE6 neuer Kartenmittelpunkt in lng E6
	 * @param actZoomIndex neuer Zoomindex
	 * @param angle Winkel, wird auf einen vorhandenen Winkelschritt abgebildet
	 */
	public void setCenterPosition (int actCenterLatitudeE6, int actCenterLongitudeE6, int actZoomIndex, float angle) {
		// The requested angle is mapped to the nearest configured step, so getAngle may return a
		// value different from the one passed in.
		int angle2angleIndex = Configuration.angle2angleIndex (angle);
		actAngle 			= Configuration.getAngles()[angle2angleIndex]; 
		this.actCenterLatitudeE6 = actCenterLatitudeE6;
		this.actCenterLongitudeE6 = actCenterLongitudeE6;
		// The zoom index is not range-checked here, unlike in zoomIn and zoomOut.
		this.actZoomIndex 		= actZoomIndex;
		repaint();
		// Listener sollen NICHT informiert werden!
	}
	
	/**
	 * Vergibt neuen Type, Typen werden z. B. zur Auswahl verschiedener
	 * Layer-Kombinationen zur Darstellung benutzt. Ungültige Indizes werden auf 0 gesetzt.
	 * 
	 * @param actTypeIndex neuer Typindex
	 */
	public void setTypeIndex (int actTypeIndex) {
		// An out-of-range index falls back to 0 instead of throwing.
		if (actTypeIndex < 0 || actTypeIndex >= Configuration.getTypes().length) {
			actTypeIndex = 0;
		}
		this.actTypeIndex 			= actTypeIndex;
		repaint();
		// Listener sollen NICHT informiert werden!
	}
	
	/**
	 * Setzt neuen Kartenmittelpunkt.
	 * 
	 * @param actCenterLatitudeE6 neuer Kartenmittelpunkt in lat E6
	 * @param actCenterLongitudeE6 neuer Kartenmittelpunkt in lng E6
	 */
	public void setCenterPosition (int actCenterLatitudeE6, int actCenterLongitudeE6) {
		this.actCenterLatitudeE6 = actCenterLatitudeE6;
		this.actCenterLongitudeE6 = actCenterLongitudeE6;
		repaint();
		// Listener sollen NICHT informiert werden!
	}
	
	public int getZoomSteps() {
		return Configuration.getZooms().length;
	}
	
	/**
	 * Anzahl der vorhandenen Winkelschritte
	 * 
	 * @return Anzahl der Winkelschritte
	 */
	public int getAngleSteps() {
		return Configuration.getAngles().length;
	}
	
	/**
	 * Alle vorhandenen Layersets als int-Zahl
	 * 
	 * @return Layersets
	 */
	public int[] getTypes() {
		return Configuration.getTypes();
	}
	
	/**
	 * Lat-Zentrum der Karte
	 * 
	 * @return Breite des Kartenmittelpunkts in E6
	 */
	public int getCenterLatitudeE6() {
		return actCenterLatitudeE6;
	}
	
	/**
	 * Lng-Zentrum der Karte
	 * 
	 * @return Länge des Kartenmittelpunkts in E6
	 */
	public int getCenterLongitudeE6() {
		return actCenterLongitudeE6;
	}
	
	/**
	 * Liefert die 4 Geo-Werte {latTopLeft, lngTopLeft, latBottomRight, lngBottomRight}
	 * der derzeitig sichtbaren Karte ("ViewRect") in E6.
	 * 
	 * @return nummerischer Geo-Rect der gerade sichtbaren Karte
	 */
	public int[] getCurrentViewRectE6() {
		// The width and height fields are updated here as well, because currentProjection reads
		// them.
		width = (int) Math.round (getWidth() / scale);
		height = (int) Math.round (getHeight() / scale);
		Projection projection = currentProjection();
		int[] topLeft = projection.pixel2geo(0, 0);
		int[] bottomRight = projection.pixel2geo(width, height);
		int[] rect = new int[4];
		rect[0] = topLeft[0];
		rect[1] = topLeft[1];
		rect[2] = bottomRight[0];
		rect[3] = bottomRight[1];
		return rect;
	}

	/**
	 * Liefert den aktuellen Zoomwert als Index.
	 * 
	 * @return Zoomindex
	 */
	public int getZoomIndex() {
		return actZoomIndex;
	}
	
	/**
	 * Liefert den aktuellen Winkel
	 * 
	 * @return Winkel
	 */
	public float getAngle() {
		return actAngle;
	}
	
	/**
	 * Liefere den aktuellen Type als Index für getTypes();
	 * 
	 * @return Typindex
	 */
	public int getTypeIndex() {
		return actTypeIndex;
	}
	
	/**
	 * Kann weiter hineingezoomt werden?
	 * 
	 * @return true, falls der größtmögliche Zoom noch nicht erreicht ist
	 */
	public boolean canZoomIn() {
		// Index 0 is the closest zoom; higher indices zoom further out.
		return actZoomIndex > 0;
	}
	
	/**
	 * Kann weiter herausgezoomt werden?
	 * 
	 * @return true, falls der kleinstmögliche Zoom noch nicht erreicht ist
	 */
	public boolean canZoomOut() {
		return actZoomIndex < Configuration.getZooms().length - 1;
	}
	
	/**
	 * Ist Drehen möglich?
	 * 
	 * @return true, falls mehr als ein Winkelschritt vorhanden ist
	 */
	public boolean canTurn() {
		return Configuration.getAngles().length > 1;
	}
	
	/**
	 * Zoom um eine Stufe nach innen.
	 */
	public void zoomIn() {
		actZoomIndex--;
		if (actZoomIndex < 0) {
			actZoomIndex = 0;
		}
		repaint ();
		informMapMoveListeners (false);
	}
	
	/**
	 * Zoom um eine Stufe nach außen.
	 */
	public void zoomOut() {
		actZoomIndex++;
		if (actZoomIndex >= Configuration.getZooms().length) {
			actZoomIndex = Configuration.getZooms().length - 1;
		}
		repaint ();
		informMapMoveListeners (false);
	}
	
	/**
	 * Dreht um einen Winkelschritt nach links.
	 */
	public void turnLeft() {
		// Left and right turns wrap around both ends of the angle table.
		int angle2angleIndex = Configuration.angle2angleIndex (actAngle);
		angle2angleIndex++;
		if (angle2angleIndex >= Configuration.getAngles().length) {
			angle2angleIndex = 0;
		}
		actAngle = Configuration.getAngles()[angle2angleIndex];
		repaint ();
		informMapMoveListeners (false);
	}
	
	/**
	 * Dreht um einen Winkelschritt nach rechts.
	 */
	public void turnRight() {
		int angle2angleIndex = Configuration.angle2angleIndex (actAngle);
		angle2angleIndex--;
		if (angle2angleIndex < 0) {
			angle2angleIndex = Configuration.getAngles().length - 1;
		}
		actAngle = Configuration.getAngles()[angle2angleIndex];
		repaint ();
		informMapMoveListeners (false);
	}
	
	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void paintComponent(Graphics graphics) {
		
		width = (int) Math.round (getWidth() / scale);
		height = (int) Math.round (getHeight() / scale);
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.scale (scale, scale);
		// The renderer and tile cache size are rebuilt only when the logical size (component size
		// divided by scale) or the scale itself changes. For example, 800x600 at scale 2 renders a
		// 400x300 logical map.
		if (mapRenderer == null || width != lastWidth || height != lastHeight || scale != lastScale) {
			mapRenderer = new MapRenderer (width, height);
			// This runs on every rebuild, so the widget may register with TileCache more than
			// once.
			TileCache.addMapUpdatedListener (this);
			TileCache.defineCacheSize (width, height, Configuration.getTileSizePixelX(), Configuration.getTileSizePixelY());
			lastWidth = width;
			lastHeight = height;
			lastScale = scale;
		}
		mapRenderer.draw(g2d, actCenterLatitudeE6, actCenterLongitudeE6, actZoomIndex, actAngle, actTypeIndex);
		// The lightening is drawn after the base map and before overlays and painters, so only the
		// base map is paled. It fills the logical size, which the scaled Graphics maps onto the
		// whole component.
		if (lightenedMap) {
			g2d.setColor (LIGHT_MAP_COLOR);
			g2d.fillRect (0, 0, width, height);
		}
		if (overlays.size() > 0) {
			Projection projection = currentProjection();
			for (MapOverlay overlay : overlays) {
				overlay.configure (projection, width, height);
				overlay.paint (g2d);
			}
		}
		if (additionalPainters.size() > 0) {
			for (int i = 0; i < additionalPainters.size(); i++) {
				// Painters run in the order they were registered; a disabled painter is skipped,
				// and its index keeps its place.
				if (additionalPaintersEnabled.get(i)) additionalPainters.get(i).additionalPaint (g2d, this); 
			}
		}
	}
	
	public float currentPixelsPerDegLongitude() {
		return Configuration.getZooms()[actZoomIndex][0];
	}
	
	public float currentPixelsPerDegLatitude() {
		return Configuration.getZooms()[actZoomIndex][1];
	}
	
	private Projection currentProjection() {
		float[] fs = Configuration.getZooms()[actZoomIndex];
		// The projection places the geographic center at the middle of the logical (scaled) pixel
		// area. It needs width and height, which are set by paintComponent or
		// getCurrentViewRectE6, so before the first paint it uses the initial value −1.
		return new Projection (actCenterLatitudeE6, actCenterLongitudeE6, width/2, height/2, fs[0], fs[1], actAngle);
	}

	/**
	 * Wird von TileCache aufgerufen, wenn sich die Daten der MapWidget-Darstellung geändert haben, d.h. der Kartenausschnitt 
	 * neu gezeichnet werden muss.
	 * 
	 */
	@Override
	public void mapUpdated() {
		repaint();
	}
	
	/**
	 * Listeners get only what changed since the last notification; the remembered values are
	 * updated only after a notification has gone out. With no listeners, or nothing changed and no
	 * final flag, the method returns early and the remembered state stays as it was.
	 */
	private void informMapMoveListeners (boolean dragStopped) {
		if (mapMoveListener.size() == 0) return;
		int info = 0;
		// Bit 2: abschließende Bewegung, Bit 1: Mittelpunkt, Bit 4: Zoom, Bit 8: Winkel
		if (dragStopped) info += MapMoveEvent.DRAG_STOP;
		// Example: a drag that also ended gives 2 + 1 = 3; a zoom step alone gives 4.
		if (actCenterLatitudeE6 != lastCenterLatitudeE6 || actCenterLongitudeE6 != lastCenterLongitudeE6) info += MapMoveEvent.CHANGED_CENTER;
		if (actZoomIndex != lastZoomIndex) info += MapMoveEvent.CHANGED_ZOOM;
		if (actAngle != lastAngle) info += MapMoveEvent.CHANGED_ANGLE;
		if (info == 0) return;
		
		MapMoveEvent mme = new MapMoveEvent (info, actCenterLatitudeE6, actCenterLongitudeE6, actZoomIndex, actAngle);
		for (MapMoveListener listener : mapMoveListener) {
			listener.mapMoved (mme);
		}
		// und Zustaende innen merken
		lastCenterLatitudeE6 	= actCenterLatitudeE6;
		lastCenterLongitudeE6 	= actCenterLongitudeE6;
		lastZoomIndex			= actZoomIndex;
		lastAngle				= actAngle;
	}
	
	private void informMapClickListeners (MapClickEvent mce) {
		if (mapClickListener.size() == 0) return;
		
		for (MapClickListener listener : mapClickListener) {
			listener.mapClicked (mce);
		}
	}
	
	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void mouseDragged(MouseEvent e) {
		int x = (int) Math.round (e.getX() / scale);
		int y = (int) Math.round (e.getY() / scale);
		if (modifier > 0) {
			int[] p = currentProjection().pixel2geo(x, y);
			MapDragEvent mde = new MapDragEvent (modifier, p[0], p[1], x, y);
			for (MapDragListener mdl : mapDragListener) {
				mdl.mapDragging (mde);
			}
		} else {
			if (!dragging) return;
			deltaDragX = x - dragStartX;
			deltaDragY = y - dragStartY;
			// A plain drag pans by projecting the start center minus the pointer delta in the
			// projection captured at press time, so the map follows the pointer: starting at world
			// point (500, 300) and moving the mouse by (+20, −10) puts the new center at (480,
			// 310). Using the live projection here would feed each step's new center back into the
			// next step.
			int[] p = dragProjection.pixel2geo(dragStartWorldX - deltaDragX, dragStartWorldY - deltaDragY);
			actCenterLatitudeE6 = p[0];
			actCenterLongitudeE6 = p[1];
			repaint();
			informMapMoveListeners (false);
		}
	}

	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void mouseClicked(MouseEvent e) {
		int x = (int) Math.round (e.getX() / scale);
		int y = (int) Math.round (e.getY() / scale);
		int[] p = currentProjection().pixel2geo(x, y);
		MapClickEvent mce = new MapClickEvent (p[0], p[1], x, y, e);
		// The modifier is cleared on a click, so a later drag event without a press does not reuse
		// an old key state.
		modifier = 0;
		informMapClickListeners (mce);
	}

	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void mouseExited(MouseEvent e) {
	}

	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void mousePressed(MouseEvent e) {
		// Any held modifier key or a middle or right button turns the gesture into a drag reported
		// to MapDragListeners, and then the map does not pan.
		modifier = getMouseModifiers (e);
		int x = (int) Math.round (e.getX() / scale);
		int y = (int) Math.round (e.getY() / scale);
		if (modifier > 0) {
			if (mapDragListener.size() > 0) {
				int[] p = currentProjection().pixel2geo(x, y);
				MapDragEvent mde = new MapDragEvent (modifier, p[0], p[1], x, y);
				for (MapDragListener mdl : mapDragListener) {
					mdl.mapDragStarted (mde);
				}
			}
		} else {
			dragging = true;
			dragStartX = x;
			dragStartY = y;
			// The drag projection is frozen at the current zoom and angle index, so every later
			// mouseDragged value is measured against this one reference and not against the moving
			// center.
			dragProjection = Configuration.getProjection (actZoomIndex, Configuration.angle2angleIndex (actAngle));
			double[] fs = dragProjection.geo2pixel(actCenterLatitudeE6, actCenterLongitudeE6);
			dragStartWorldX = (float) fs[0];
			dragStartWorldY = (float) fs[1];
		}
	}

	@Override
	/**
	 * Nur für interne Verwendung, bspw. in Swing. Nutzerhinweis: Ist zwar public,
	 * wird aber nicht direkt gebraucht.
	 */
	public void mouseReleased(MouseEvent e) {
		int x = (int) Math.round (e.getX() / scale);
		int y = (int) Math.round (e.getY() / scale);
		if (modifier > 0) {
			int[] p = currentProjection().pixel2geo(x, y);
			MapDragEvent mde = new MapDragEvent (modifier, p[0], p[1], x, y);
			for (MapDragListener mdl : mapDragListener) {
				mdl.mapDragStopped (mde);
			}
		} else {
			if (dragging) {
				if (x != dragStartX || y != dragStartY) {
					// A plain press and release on the same pixel is not reported as a move; only
					// a real displacement sends the final event with bit 2 set.
					informMapMoveListeners (true);
				}
			}
			dragging = false;
		}
		modifier = 0;
	}
	
	/**
	 * Bit values returned: 1 right button, 2 middle button, 4 Shift, 8 Ctrl, 16 Alt. The left
	 * button alone with no key gives 0, which means an ordinary pan.
	 */
	private static int getMouseModifiers (MouseEvent e) {
		int info = 0;
		if (e.isShiftDown()) info += 4;
		if (e.isAltDown()) info += 16;
		if (e.isControlDown()) info += 8;
		if (e.getButton() == MouseEvent.BUTTON2) info += 2; 
		if (e.getButton() == MouseEvent.BUTTON3) info += 1;
		return info;
	}

	/**
	 * Style value in paintLine that draws direction arrows.
	 */
	private final static int directionArrow = 4;
	
	@Override
	/**
	 * Zeichnet einen Punkt auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param color Füllfarbe
	 * @param coordinate Punkt
	 */
	public void paintPoint (Graphics graphics, Color color, Coordinate coordinate) {
		Graphics2D g2d = (Graphics2D) graphics;
		Point p = geo2Pixel(coordinate);
		Color border = null;
		// For a dark fill (channel sum below 384, about half of 765) a white border is used,
		// otherwise a black one, so the dot stays visible on either kind of fill.
		if (color.getBlue() + color.getRed() + color.getGreen() < 384) {
			border = Color.white;
		} else {
			border = Color.black;
		}
		g2d.setColor (color);
		g2d.fillOval (p.x-5, p.y-5, 10, 10);
		g2d.setColor (border);
		g2d.drawOval (p.x-5, p.y-5, 10, 10);
	}
	
	/**
	 * Zeichnet eine Linie auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param color Linienfarbe
	 * @param coordinates Punkte der Linie
	 * @param style Zeichnungsstil: 1 Punkte mit Mindestabstand markieren, 2 alle Punkte markieren,
	 * 3 Punkte nummerieren, 4 Richtungspfeile, sonst nur die Linie
	 * @param width Liniendicke
	 */
	@Override
	public void paintLine (Graphics graphics, Color color, Coordinate[] coordinates, int style, int width) {
		Graphics2D g2d = (Graphics2D) graphics;
		BasicStroke stroke = new BasicStroke (width);
		g2d.setColor (color);
		g2d.setStroke (stroke);
		// The color and stroke are set before the early return, so the Graphics keeps them even
		// when nothing is drawn.
		if (coordinates == null || coordinates.length < 2) return;
		Point p0 = geo2Pixel (coordinates[0]);
		if (p0 == null) return;
		for (int i = 1; i < coordinates.length; i++) {
			Point p1 = geo2Pixel (coordinates[i]);
			g2d.drawLine (p0.x, p0.y, p1.x, p1.y);
			if (style == directionArrow) {
				float vx = p1.x - p0.x;
				float vy = p1.y - p0.y;
				float l = (float) Math.sqrt (vx * vx + vy * vy);
				
				// Arrowheads are drawn only on segments longer than the arrow width, which also
				// rules out division by a zero length. The tip lies on the segment end and the
				// base corners sit ARROW_LEN back, offset ±ARROW_WIDTH along the perpendicular.
				if (l > ARROW_WIDTH) {
					vx /= l;
					vy /= l;
					int mx = Math.round (vx * ARROW_LEN); 
					int my = Math.round (vy * ARROW_LEN);
					int px = Math.round (vx * ARROW_WIDTH); 
					int py = Math.round (vy * ARROW_WIDTH);
					int[] xs = new int[4];
					int[] ys = new int[4];
					xs[0] = p1.x;
					ys[0] = p1.y;
					
					xs[1] = p1.x - mx - py;
					ys[1] = p1.y - my + px;
					
					xs[2] = p1.x - mx + py;
					ys[2] = p1.y - my - px;
					
					xs[3] = p1.x;
					ys[3] = p1.y;
					g2d.fillPolygon (xs, ys, xs.length);
				}
			}
			p0 = p1;
		}
		// Marker spacing is given as a squared pixel distance: 100 means more than 10 px apart,
		// and 500 for numbering means about 22 px. The −10000 start values make sure the first
		// point is always marked.
		if (style > 0 && style < 4) {
			int lx = -10000;
			int ly = -10000;
			int minSquare = 100;
			if (style == 3) minSquare = 500;
			for (int i = 0; i < coordinates.length; i++) {
				Point p1 = geo2Pixel (coordinates[i]);
				if (style == 2 || (p1.x - lx) * (p1.x - lx) + (p1.y - ly) * (p1.y - ly) > minSquare) {
					if (style == 3) {
						paintText (graphics, p1, Color.white, ""+(i+1));	
					} else {						
						g2d.setColor (whiteTr);
						g2d.fillOval (p1.x-5, p1.y-5, 10, 10);
						g2d.setColor (blackTr);
						g2d.drawOval (p1.x-5, p1.y-5, 10, 10);
					}
					lx = p1.x;
					ly = p1.y;
				}
			}
		}
	}
	
	@Override
	/**
	 * Zeichnet ein Polygon auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces.
	 * Die Umrandung wird mit Liniendicke 1 gezeichnet.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param color Füllfarbe
	 * @param coordinates Punkte des Polygons
	 */
	public void paintPolygon (Graphics graphics, Color color, Coordinate[] coordinates) {
		paintPolygon (graphics, color, coordinates, 1);
	}
	
	/**
	 * Zeichnet ein Polygon auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param color Füllfarbe
	 * @param coordinates Punkte des Polygons
	 * @param lineWidth Liniendicke der Umrandung, 0 für keine Umrandung
	 */
	@Override
	public void paintPolygon (Graphics graphics, Color color, Coordinate[] coordinates, int lineWidth) {
		Graphics2D g2d = (Graphics2D) graphics;
		if (coordinates == null || coordinates.length < 3) return;
		int[] xs = new int[coordinates.length];
		int[] ys = new int[coordinates.length];
		for (int i = 0; i < coordinates.length; i++) {
			Point p = geo2Pixel (coordinates[i]);
			xs[i] = p.x;
			ys[i] = p.y;
		}
		g2d.setColor (color);
		g2d.fillPolygon (xs, ys, xs.length);
		if (lineWidth > 0) {
			g2d.setStroke (new BasicStroke (lineWidth));
			g2d.setColor (blackTr);
			g2d.drawPolygon (xs, ys, xs.length);
		}
	}
	
	/**
	 * Zeichnet ein Multipolygon auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces. Funktioniert
	 * analog paintPolygon.
	 * 
	 * @param graphics Graphics, zwingend notwendig für jede paint-Aktion
	 * @param color Füllfarbe
	 * @param outer Polygone für die Außenflächen
	 * @param holes Polygone für die Löcher, die aus den Außenflächen ausgeschnitten werden
	 * 
	 * @param lineWidth Liniendicke, falls Linie gewünscht ist, sonst Angabe 0.
	 *  
	 * @see AdditionalPainterUtility#paintPolygon(Graphics, Color, Coordinate[], int)
	 */
	@Override
	public void paintMultipolygon (Graphics graphics, Color color, ArrayList<Coordinate[]> outer, ArrayList<Coordinate[]> holes, int lineWidth) {
		Graphics2D g2d = (Graphics2D) graphics;
		Area area = null;
		for (int i = 0; i < outer.size(); i++) {
			Coordinate[] coordinates = outer.get (i);
			int[] xs = new int[coordinates.length];
			int[] ys = new int[coordinates.length];
			for (int j = 0; j < xs.length; j++) {
				Point p = geo2Pixel (coordinates[j]);
				xs[j] = p.x;
				ys[j] = p.y;
			}
			Polygon poly = new Polygon (xs, ys, xs.length);
			// The first outer ring creates the area and later rings are added to it. An empty
			// outer list leaves the area null, so the fill and any hole subtraction require at
			// least one outer ring.
			if (i == 0) {
				area = new Area (poly);
			} else {
				area.add (new Area (poly));
			}
		}
		for (int i = 0; i < holes.size(); i++) {
			Coordinate[] coordinates = holes.get (i);
			int[] xs = new int[coordinates.length];
			int[] ys = new int[coordinates.length];
			for (int j = 0; j < xs.length; j++) {
				Point p = geo2Pixel (coordinates[j]);
				xs[j] = p.x;
				ys[j] = p.y;
			}
			Polygon poly = new Polygon (xs, ys, xs.length);
			area.subtract (new Area (poly));
		}
		g2d.setColor (color);
		g2d.fill (area);
		if (lineWidth > 0) {
			g2d.setStroke (new BasicStroke (lineWidth));
			g2d.setColor (blackTr);
			g2d.draw (area);
		}
	}
	
	/**
	 * Zeichnet eine JTS-Geometry auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param color Farbe
	 * @param geom JTS-Geometrie
	 * @param style Linienstil, siehe paintLine
	 * @param width Linien- bzw. Umrandungsdicke
	 */
	@Override
	public void paintJTSGeometry (Graphics graphics, Color color, Geometry geom, int style, int width) {
		if (geom instanceof com.vividsolutions.jts.geom.Point) {
			com.vividsolutions.jts.geom.Point point = (com.vividsolutions.jts.geom.Point) geom;
			paintPoint (graphics, color, point.getCoordinate());
		} else if (geom instanceof LineString) {
			LineString ls = (LineString) geom;
			// The coordinates are copied into an array so the shared paintLine and
			// paintMultipolygon code can take them.
			Coordinate[] c = new Coordinate[ls.getNumPoints()];
			for (int i = 0; i < ls.getNumPoints(); i++) {
				c[i] = ls.getCoordinateN (i);
			}
			paintLine (graphics, color, c, style, width);
		} else if (geom instanceof com.vividsolutions.jts.geom.Polygon) {
			com.vividsolutions.jts.geom.Polygon poly = (com.vividsolutions.jts.geom.Polygon) geom;
			LineString ring = poly.getExteriorRing();
			Coordinate[] cOuter = new Coordinate[ring.getNumPoints()];
			for (int i = 0; i < ring.getNumPoints(); i++) {
				cOuter[i] = ring.getCoordinateN (i);
			}
			ArrayList<Coordinate[]> cOuterList = new ArrayList<Coordinate[]>();
			cOuterList.add (cOuter);
			ArrayList<Coordinate[]> cInnerList = new ArrayList<Coordinate[]>();
			for (int i = 0; i < poly.getNumInteriorRing(); i++) {
				ring = poly.getInteriorRingN (i);
				Coordinate[] cInner = new Coordinate[ring.getNumPoints()];
				for (int j = 0; j < ring.getNumPoints(); j++) {
					cInner[j] = ring.getCoordinateN (j);
				}
				cInnerList.add (cInner);
			}
			
			paintMultipolygon (graphics, color, cOuterList, cInnerList, width);
			
		} else if (geom instanceof MultiPoint || geom instanceof MultiLineString || geom instanceof MultiPolygon || geom instanceof GeometryCollection) {
			for (int i = 0; i < geom.getNumGeometries(); i++) {
				paintJTSGeometry (graphics, color, geom.getGeometryN (i), style, width);
			}
		} else {
			// Geometry types not handled here are rejected instead of being skipped silently.
			// Collections are handled by recursing into their members.
			throw new IllegalArgumentException ("paintJTSGeometry cannot process JTS geometry " + geom.getClass().getName());
		}
	}
	
	private final Font addPaintFont = new Font ("Serif", Font.BOLD, 16);
	private FontMetrics addPaintFontMet = null;
	private final Color whiteTr = new Color (255, 255, 255, 150);
	private final Color blackTr = new Color (0, 0, 0, 150);
	private final Color barBG = new Color (100, 100, 255, 100);
	private final Color barFG1 = new Color (255, 100, 100, 255);
	private final Color barFG2 = new Color (100, 255, 100, 255);
	private final Color barFG3 = new Color (255, 255, 100, 255);
	
	@Override
	/**
	 * Zeichnet eine "Fahne" auf/in die Karte. Die Liniendicke ist auf 1 festgelegt. Implementierung des AdditionalPainterUtility-Interfaces.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param color Füllfarbe der Fahne
	 * @param coordinate geographische Plazierung der Fahne
	 * @param text Beschriftung, muss nicht gesetzt sein
	 */
	public void paintFlag (Graphics graphics, Color color, Coordinate coordinate, String text) {
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setStroke (normalStroke);
		Point p = geo2Pixel (coordinate);
		if (p == null) return;
		int[] xs = new int[6];
		int[] ys = new int[6];
		xs[0] = p.x;
		ys[0] = p.y;
		
		xs[1] = p.x + 10;
		ys[1] = p.y - 15;
		
		xs[2] = p.x + 30;
		ys[2] = p.y - 15;
		
		xs[3] = p.x + 40;
		ys[3] = p.y - 30;
		
		xs[4] = p.x + 19;
		ys[4] = p.y - 30;
		
		xs[5] = p.x -  1;
		ys[5] = p.y;
		g2d.setColor (new Color (100, 100, 100, 100));
		g2d.fillPolygon (xs, ys, xs.length);
		
		g2d.setColor (Color.black);
		g2d.drawLine (p.x, p.y, p.x, p.y - 50);
		g2d.drawLine (p.x-1, p.y, p.x-1, p.y - 50);
		g2d.setColor (color);
		g2d.fillRect (p.x + 1, p.y - 50, 20, 25);
		g2d.setColor (Color.black);
		g2d.drawRect (p.x + 1, p.y - 50, 20, 25);
		if (text != null && !text.trim().equals("")) {
			paintText (g2d, new Point (p.x, p.y + 10), color, text);
		}
	}
	
	private final static BasicStroke normalStroke = new BasicStroke (1);
	
	/**
	 * Zeichnet eine Positionsmarkierung auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces.
	 * Die Liniendicke ist auf 1 festgelegt. Die Positionsmarkierung ist ein Kreis, optional mit einem Balkendiagramm.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param color Füllfarbe des Kreises
	 * @param coordinate geographische Plazierung
	 * @param size Durchmesser des Kreises in Pixeln
	 * @param text Beschriftung, muss nicht gesetzt sein
	 * @param value Balkenhöhen relativ zur Diagrammhöhe, kann null sein
	 * @param colorIndexes Farbindex je Balken (1, 2 oder sonst die dritte Farbe), kann null sein
	 */
	@Override
	public void paintPositionMarker (Graphics graphics, Color color, Coordinate coordinate, int size, String text, double[] value, int[] colorIndexes) {
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setStroke (normalStroke);
		Point p = geo2Pixel (coordinate);
		if (p == null) return;
		g2d.setColor (color);
		g2d.fillOval (p.x - size / 2, p.y - size / 2, size, size);
		g2d.setColor (blackTr);
		g2d.drawOval (p.x - size / 2, p.y - size / 2, size, size);
		if (value != null) {
			int w = 15;
			// The chart width grows by 15 px per value, and the chart is centered horizontally on
			// the marker.
			int aw = w * value.length;
			int ah = 40;
			g2d.setColor (barBG);
			g2d.fillRect (p.x - aw / 2, p.y - ah / 2, aw, ah);
			for (int i = 0; i < value.length; i++) {
				// Bar height is value times 40 px: 0.5 gives 20 px. Bars grow upward from the
				// bottom edge of the 15 px-wide-per-bar chart centered on the point.
				int l = (int) Math.round (ah * value[i]);
				if (colorIndexes != null) {
					// colorIndexes must be at least as long as value when it is given.
					if (colorIndexes[i] == 1) {
						g2d.setColor (barFG1);
					} else if (colorIndexes[i] == 2) {
						g2d.setColor (barFG2);
					} else {
						g2d.setColor (barFG3);
					}
				} else {
					g2d.setColor (barFG1);
				}
				
				g2d.fillRect (p.x - aw / 2 + i * w, p.y + ah / 2 - l, w, l);
				g2d.setColor (Color.black);
				g2d.drawRect (p.x - aw / 2 + i * w, p.y + ah / 2 - l, w, l);
			}
			g2d.setColor (Color.black);
			g2d.drawRect (p.x - aw / 2, p.y - ah / 2, aw, ah);
		}
		if (text != null && !text.trim().equals("")) {
			paintText (g2d, p, whiteTr, text);
		}
	}
	
	@Override
	public void paintText (Graphics graphics, Point p, Color backColor, String text) {
		Color textColor = null;
		// The same brightness rule picks white text on a dark background and black text on a light
		// one.
		if (backColor.getBlue() + backColor.getRed() + backColor.getGreen() < 384) {
			textColor = Color.white;
		} else {
			textColor = Color.black;
		}
		paintText (graphics, p, backColor, Color.blue, textColor, text);
	}
	
	@Override
	/**
	 * Zeichnet einen Text auf/in die Karte. Implementierung des AdditionalPainterUtility-Interfaces.
	 * 
	 * @param graphics Zeichen-Interface der Karte
	 * @param p Pixel-Koordinaten, NICHT Geo-Koordinaten
	 * @param backColor Hintergrundfarbe hinter dem Text
	 * @param borderColor Rahmenfarbe um den Text
	 * @param textColor Farbe des Textes
	 * @param text Text
	 */
	public void paintText (Graphics graphics, Point p, Color backColor, Color borderColor, Color textColor, String text) {
		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setStroke (normalStroke);
		g2d.setFont (addPaintFont);
		// The font metrics are taken from the first Graphics used and then cached for the font,
		// which never changes.
		if (addPaintFontMet == null) {
			addPaintFontMet = g2d.getFontMetrics (addPaintFont);
		}
		int w = addPaintFontMet.stringWidth (text);
		// The box height is 80% of the font line height and is shifted down by 4 px and the
		// descent, so the baseline text at p.y + 4 sits roughly centered on p.
		int h = addPaintFontMet.getHeight() * 8 / 10;
		int d = addPaintFontMet.getDescent();
		g2d.setColor (backColor);
		g2d.fillRect (p.x - w / 2 - 2, 4 + p.y - h + d, w + 4, h);
		g2d.setColor (borderColor);
		g2d.drawRect (p.x - w / 2 - 2, 4 + p.y - h + d, w + 4, h);
		g2d.setColor (textColor);
		g2d.drawString (text, p.x - w / 2, 4 + p.y);
	}
	
	/**
	 * Wandelt eine Geo-Koordinate (x = Länge, y = Breite in Grad) in einen Pixelpunkt um.
	 * 
	 * @param co geographischer Ort für den umzuwandelnden Punkt
	 * @return Pixel-Koordinaten
	 */
	@Override
	public Point geo2Pixel (Coordinate co) {
		// JTS coordinates are x = longitude and y = latitude in degrees, while the projection
		// takes latitude first in E6. For example, y = 48.5 becomes 48500000.
		double[] d = currentProjection().geo2pixel((int) Math.round(co.y * 1000000), (int) Math.round(co.x * 1000000));
		Point p = new Point ((int) Math.round(d[0]), (int) Math.round(d[1]));
		return p;
	}
	
	/**
	 * Wandelt Pixelkoordinaten in eine Geo-Koordinate (x = Länge, y = Breite in Grad) um. Implementierung des AdditionalPainterUtility-Interfaces.
	 * 
	 * @param p Pixel-Punkt
	 * @return Geo-Koordinate des Pixel-Punktes
	 */
	@Override
	public Coordinate pixel2Geo (Point p) {
		int[] geo = currentProjection().pixel2geo(p.x, p.y);
		// The conversion goes back from E6 to degrees and swaps the order to x = longitude, y =
		// latitude.
		return new Coordinate (geo[1]/1000000d, geo[0]/1000000d);
	}
	
	private boolean lightenedMap = false;
	private final static Color LIGHT_MAP_COLOR = new Color (255, 255, 255, 128);
	/**
	 * Hellt die Kartendarstellung mit halbtransparentem Weiß auf.
	 * 
	 * @param lightenedMap Soll verwendet werden?
	 */
	public void setLightenedMap (boolean lightenedMap) {
		this.lightenedMap = lightenedMap;
		repaint();
	}
	
	// Drag-Handling lokal
	private boolean dragging = false;
	private float dragStartX = 0f;
	private float dragStartY = 0f;
	private float dragStartWorldX = 0f;
	private float dragStartWorldY = 0f;
	private float deltaDragX = 0f;
	private float deltaDragY = 0f;
	private Projection dragProjection = null;
	
	
	private int modifier;
}
