/*
 * Draws up to two X-shaped markers at positions given as latitude and longitude times a million,
 * and a red line between them once both are set. The setters store a position and raise its flag.
 * Paint projects each set position to pixels through geo2pixelE6 and draws the second marker in
 * cyan with an extra tick.
 */
package pp.dorenda.client2.testapp;

import java.awt.Color;
import java.awt.Graphics2D;

import pp.dorenda.client2.overlay.MapOverlay;

public class TestOverlay extends MapOverlay {
    
    private Color XCOLOR=new Color(0, 0, 255);
    private Color X2COLOR=new Color(0, 255, 255);

    private boolean isSet=false;
    private int crossLatitudeE6=0;
    private int crossLongitudeE6=0;

    private boolean isSet2=false;
    private int cross2LatitudeE6=0;
    private int cross2LongitudeE6=0;
    
    
    public void setCrossing(int latitudeE6, int longitudeE6) {
        crossLatitudeE6=latitudeE6;
        crossLongitudeE6=longitudeE6;
        isSet=true;
    }

    public void setCrossing2(int latitudeE6, int longitudeE6) {
        cross2LatitudeE6=latitudeE6;
        cross2LongitudeE6=longitudeE6;
        isSet2=true;
    }
    
    @Override
    public void paint(Graphics2D g) {
        if (isSet) {
            g.setColor(XCOLOR);
            paintCrossing(g, crossLatitudeE6, crossLongitudeE6, false);
        }
        if (isSet2) {
            g.setColor(X2COLOR);
            paintCrossing(g, cross2LatitudeE6, cross2LongitudeE6, true);
        }
        if (isSet && isSet2) {
            // The line is sampled at 101 geographic points (i from 0 to 100), and each point is
            // projected on its own, so the path follows the projection instead of a straight pixel
            // segment.
            int STEPS=100;
            double deltaLatitude=1.0*(cross2LatitudeE6-crossLatitudeE6)/STEPS;
            double deltaLongitude=1.0*(cross2LongitudeE6-crossLongitudeE6)/STEPS;
            int oldX=0;
            int oldY=0;
            g.setColor(Color.red);
            for (int i=0; i<=STEPS; i++) {
                double point[]=geo2pixelE6(
                        (int)Math.round(crossLatitudeE6+deltaLatitude*i),
                        (int)Math.round(crossLongitudeE6+deltaLongitude*i));
                int x=(int)Math.round(point[0]);
                int y=(int)Math.round(point[1]);
                // The first point only seeds oldX and oldY, so segments start at i=1.
                if (i>0) {
                    g.drawLine(oldX, oldY, x, y);
                }
                oldX=x;
                oldY=y;
            }
        }
    }

    private void paintCrossing(Graphics2D g, int latitudeE6, int longitudeE6, boolean interrupted) {
        double pixel[]=geo2pixelE6(latitudeE6, longitudeE6);
        int x=(int)Math.round(pixel[0]);
        int y=(int)Math.round(pixel[1]);
        // Offsets -1..1 on both axes draw each diagonal nine times, giving a stroke about three
        // pixels thick across the 40-pixel X.
        for (int i=-1; i<=1; i++) {
            for (int j=-1; j<=1; j++) {
                g.drawLine(i+x-20, j+y-20, i+x+20, j+y+20);
                g.drawLine(i+x+20, j+y-20, i+x-20, j+y+20);
            }
        }
        // The interrupted flag adds a three-pixel-wide, eight-pixel-tall bar 24 pixels right of
        // centre, running from y-20 to y-12.
        if (interrupted) {
            for (int i=-1; i<=1; i++) {
                g.drawLine(i+x+24, y-20, i+x+24, y-12);
            }
        }
    }

}
