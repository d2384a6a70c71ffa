/*
 * Declares a contract for named map painters that take an option string and draw extra content on
 * a Graphics through a supplied AdditionalPainterUtility.
 */
package pp.dorenda.client2.additional;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Graphics;

public interface AdditionalPainter
{
    public String getName();
    public String configure( String opt );
    public boolean requiresConfiguration();
    public void help();
    public void additionalPaint( Graphics g, AdditionalPainterUtility apu );
    public Coordinate preferredMapStartPosition();
}
