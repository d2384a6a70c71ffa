package pp.dorenda.client2.access;

import fu.json.JSONObject;
import fu.json.ReadJSON;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import pp.dorenda.client2.core.Tile;

/** 
 * Access map images through the web service offered by a Data and Render Service.
 */
public class WebserviceAccess extends MapAccess
{
	/** host name of the Web server */
	private String host = null;

	/** port of the Web server */
	private int port = -1;

	/** Create a WebserviceAccess with the given host and port to a Web service
	 * @param host the host name of the Web server
	 * @param port the TCP port of the Web server
	 */
	public WebserviceAccess(String host, int port) throws Exception
	{
		this.host = host;
		this.port = port;
		// read the config from the web server
		getConfiguration();
	}


	/** read the configuration from the web server */
	public void getConfiguration() throws Exception
	{
		String url = "http://" + host + ":" + port + "/config2x";
		HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();  
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		String responseMessage = conn.getResponseMessage();
		if(responseCode != 200) {
			throw new IOException("Web Service answers to '" + url + "': " + responseCode + " " + responseMessage);
		}
		// A content length of -1 (unknown) is allowed through; readContent then stops at end of
		// stream.
		int len = conn.getContentLength();
		if(len == 0) { 
			throw new IOException("Web Service content to '" + url + "' was empty");
		}
		InputStream stream1 = conn.getInputStream();
		StringBuffer contentBuf = readContent(stream1, len);
		stream1.close();
		// read the json parameter:
		ReadJSON json = new ReadJSON(contentBuf.toString());
		String variableName = null;
		int numZooms = -1;
		// Set to -1 so the final check can tell whether the server sent them.
		tileSizePixelX = -1;
		tileSizePixelY = -1;

		JSONObject obj;
		while((obj = json.nextObject()) != null) {
			variableName = obj.getKey();
			if(variableName.equals("numzooms")) {
				numZooms = (int)obj.getLongValue();
				// Entries zoom_ are range-checked against numZooms, so "numzooms" has to arrive
				// before any of them.
				zooms = new float[numZooms][];
				for(int i = 0; i < zooms.length; i++) {
					zooms[i] = new float[2];
				}
			}
			else if(variableName.equals("numangles")) {
				angleSteps = (int)obj.getLongValue();
			}
			else if(variableName.equals("numtypes")) {
				// "numtypes" has to arrive before any type_ entry, otherwise types is not yet
				// sized.
				types = new int[(int)obj.getLongValue()];
			}
			else if(variableName.equals("tilesizex")) {
				tileSizePixelX = (int)obj.getLongValue();
			}
			else if(variableName.equals("tilesizey")) {
				tileSizePixelY = (int)obj.getLongValue();
			}
			else if(variableName.equals("imagetype")) {
				imageType = (int)obj.getLongValue();
			}
			else if(variableName.equals("centerlatE6")) {
				centerLatitudeE6 = (int)obj.getLongValue();
			}
			else if(variableName.equals("centerlongE6")) {
				centerLongitudeE6 = (int)obj.getLongValue();
			}
			else if(variableName.startsWith("zoom_")) {
				int zInd1;
				int zInd2;
				try {
					// The name is read as "zoom_<0|1>_<index>", so "zoom_1_3" sets the second
					// value of zoom 3.
					zInd1 = new Integer(variableName.substring(5, 6));
					zInd2 = new Integer(variableName.substring(7));
					if(zInd1 < 0 || zInd1 > 1) {
						throw new IOException("Web Service answers to '" + url + "' with illegal zInd1: " + zInd1); 
					}
					if(!(zInd2 >= 0 && zInd2 < numZooms)) {
						throw new IOException("Web Service answers to '" + url + "' with illegal zInd2: " + zInd2); 						
					}
					zooms[zInd2][zInd1] = (float)obj.getDoubleValue();
				}
				catch(Exception ex) {
					throw new IOException("Web Service answers to '" + url + "' with illegal JSON variable " + variableName + ": " + ex); 
				}
			}
			else if(variableName.startsWith("type_")) {
				int tInd;
				try {
					// Everything after "type_" is the index, so "type_11" sets type 11.
					tInd = new Integer(variableName.substring(5));
					if(!(tInd >= 0 && tInd < types.length)) {
						throw new IOException("Web Service answers to '" + url + "' with illegal tInd: " + tInd); 						
					}
					types[tInd] = (int)obj.getLongValue();
				}
				catch(Exception ex) {
					throw new IOException("Web Service answers to '" + url + "' with illegal JSON variable " + variableName + ": " + ex); 
				}
			}
			else {
				throw new IOException("Web Service answers to '" + url + "' with unknown JSON variable " + variableName); 
			}
		}
		// config built, check results:
		if(numZooms < 0 || angleSteps < 0 || tileSizePixelX < 0 || tileSizePixelY < 0) {
			throw new IOException("Web Service answers to '" + url + "' with incomplete configuration"); 						
		}
		computeAngleArray();
	}


	/** return the name of this MapAccess method */
	public String getName()
	{
		return "Webservice Access (" + host + ":" + port + ")";
	}

	/** return the position where to center */
	public int getCenterLongitudeE6()
	{
		return centerLongitudeE6;
	}

	/** return the position where to center */
	public int getCenterLatitudeE6()
	{
		return centerLatitudeE6;
	}
	
	/** where to get tile size in pixel X */
	public int getTileSizePixelX()
	{
		return tileSizePixelX;
	}
	

	/** where to get tile size in pixel Y */
	public int getTileSizePixelY()
	{
		return tileSizePixelY;
	}
	

	/** where to get all zooms */
	public float[][] getZooms()
	{
		return zooms;
	}
	

	/** where to get the number of angle steps */
	public int getAngleSteps()
	{
		return angleSteps;
	}
	

	/** where to get the type descriptions */
	public int[] getTypes()
	{
		return types;
	}

	/** Read a map tile from the Web Service.
	 * xIndex = 0..., yIndex = 0..., zoomIndex = 0..., angleIndex = 0..., typeIndex = 0... */
	public Tile getTile(int xIndex, int yIndex, int zoomIndex, int angleIndex, int typeIndex) 
	{
		try {
			// The URL path always uses "/" regardless of the platform.
			String fname = computeFilename("/", typeIndex, zoomIndex, angles[angleIndex], xIndex, yIndex);
			// Web Service URL:
			String url = "http://" + host + ":" + port + "/image/" + fname;
			InputStream stream = (new URL(url)).openStream();
			try {
				BufferedImage image = ImageIO.read(stream);
				return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, image);
			}
			finally {
				stream.close();
			}
		}
		catch(Exception e) {
			String msg = "Webservice Access cannot get tile " + xIndex + "/" + yIndex + "/" + zoomIndex + "/" + angleIndex + ": " + e.toString();
			return new Tile(xIndex, yIndex, zoomIndex, angleIndex, typeIndex, msg, true);
		}
	}

	/** read at most 'len' characters from stream 'in' and return the content */
	private static StringBuffer readContent(InputStream in, int len) throws IOException
	{
		StringBuffer erg = new StringBuffer();
		char c;
		while(true) {
			c = (char)(in.read());
			// The limit check runs after the read, so one extra character is consumed when the
			// limit is hit; with len -1 there is no limit and reading goes on to the end of stream.
			if(len >= 0 && erg.length() >= len) { 
				break; 
			}
			// end of stream shows up as a value above the limit
			if(c < 0 || ((int)c) > 0xfde8) {
				break;
			}
			erg.append(c);
		}
		return erg;
	}
}
