/*
 * Renders a tree of TreePainterNode objects into a PNG or JPEG file. The public paintTree first
 * measures fonts on a throwaway image. layoutTree then sizes every node box with a dry run of
 * drawTextBox and places subtrees recursively, children before their parent, in coordinates
 * centred on the origin. moveTree shifts the whole tree so its bounding box starts at the line
 * thickness, and the image is sized from that box. The recursive paintTree draws frames, link
 * lines and boxes, and writeImage encodes the result. The font metrics fields are filled at the
 * start of each public paintTree call and must exist before layout or drawing.
 */
package fu.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

public class TreePainter
{
    /**
     * Values for imageType; writeImage writes PNG for 1 and JPEG for any other value, with quality
     * 0.25, 0.7 or 0.95, and 0.7 for an unlisted number.
     */
    public static final int IMAGE_OUT_PNG = 1;
    public static final int IMAGE_OUT_JPEG_LOWQUALITY = 2;
    public static final int IMAGE_OUT_JPEG_STANDARDQUALITY = 3;
    public static final int IMAGE_OUT_JPEG_HIGHQUALITY = 4;
    
    /**
     * Placement of a text box relative to the point passed to drawTextBox; the tree code passes
     * ALIGN_CENTERED in every call, which centres the box on that point.
     */
    private static final int ALIGN_CENTERED = 0; // For internal use...
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;
    private static final int ALIGN_TOP = 3;
    private static final int ALIGN_BOTTOM = 4;
    
    private int imageType;
    private boolean lastRowVertical;
    /**
     * One font per tree depth, indexed by level; levels deeper than the array use its last font,
     * so the array must hold at least one font.
     */
    private Font[] nodeFont;
    private Font linkFont;
    /**
     * Metrics matching nodeFont and linkFont, measured in the public paintTree before layout;
     * drawTextBox reads them for both measuring and drawing.
     */
    private FontMetrics[] nodeFontMet;
    private FontMetrics linkFontMet;
    /**
     * Factor applied to the font's line height to get the height of one text line in a box; a font
     * height of 15 with 1.2 gives round(18.0) = 18 pixels per line.
     */
    private float nodeFontHeightCorrector;
    private float linkFontHeightCorrector;
    private Color nodeFillColor;
    private Color nodeBorderColor;
    private Color nodeTextColor;
    private float lineThickness;
    private Color lineColor;
    /**
     * Built once from lineThickness and used for every link line and frame; drawTextBox switches
     * to a 1-pixel stroke, so drawLine sets this one again before each line.
     */
    private BasicStroke lineStroke;
    /**
     * DELTA is the vertical distance between a node's bottom and the top of its children; GAP is
     * the horizontal space between neighbouring child subtrees.
     */
    private int DELTA = 10;
    private int GAP = 10;

    public TreePainter(int imageType, boolean lastRowVertical, Font[] nodeFont, float nodeFontHeightCorrector,
            Font linkFont, float linkFontHeightCorrector, Color nodeFillColor, Color nodeBorderColor,
            Color nodeTextColor, Color lineColor, float lineThickness, int gap, int delta)
    {
        this.imageType = imageType;
        this.lastRowVertical = lastRowVertical;
        this.nodeFont = nodeFont;
        this.linkFont = linkFont;
        this.nodeFontHeightCorrector = nodeFontHeightCorrector;
        this.linkFontHeightCorrector = linkFontHeightCorrector;
        this.nodeFillColor = nodeFillColor;
        this.nodeBorderColor = nodeBorderColor;
        this.nodeTextColor = nodeTextColor;
        this.lineThickness = lineThickness;
        this.lineColor = lineColor;
        this.lineStroke = new BasicStroke(lineThickness);
        this.DELTA = delta;
        this.GAP = gap;
    }

    /**
     * Lays out, draws and writes rootNode's tree; layoutTree overwrites every node and subtree
     * rectangle, so a second call starts from fresh coordinates. The image is the shifted subtree
     * box plus a margin: with lineThickness 2 and a root subtree spanning x from -50 to 50, the
     * tree is shifted by 52 to span 2 to 102, and the image is 102 + 1 + 4 = 107 pixels wide.
     */
    public void paintTree(TreePainterNode rootNode, String imageFilename) throws IOException
    {
        // A small scratch image supplies a Graphics2D for font metrics, because the real image
        // size is known only after layout.
        BufferedImage dummyImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) dummyImage.getGraphics();
        
        nodeFontMet = new FontMetrics[this.nodeFont.length];
        for (int i = 0; i < this.nodeFont.length; i++)
            nodeFontMet[i] = g.getFontMetrics(this.nodeFont[i]);
        linkFontMet = g.getFontMetrics(linkFont);
        
        // 1. Layout (lay out the subnodes of a node before laying out the node!):
        layoutTree(g, rootNode, 0);
        // 2. Move into positive space:
        moveTree(rootNode, -rootNode.subTreeLeft + Math.round(lineThickness), -rootNode.subTreeTop + Math.round(lineThickness), true);
        // 3. Draw image:
        BufferedImage image = new BufferedImage(
            rootNode.subTreeRight + 1 + Math.round(2 * lineThickness),
            rootNode.subTreeBottom + 1 + Math.round(2 * lineThickness),
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageGraphics = (Graphics2D) image.getGraphics();
        // Antialiasing is set only on the real image; the scratch graphics is used with dry runs
        // that return before drawing.
        imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintTree(imageGraphics, rootNode, 0);
        // 4. Write image:
        writeImage(image, imageFilename);
    }
    
    /**
     * Draws the link from a parent centre p0 to a child centre p1 as two segments through a break
     * point, then optionally the link text. With null text nothing is drawn, so a child added
     * without a label gets no line. When the horizontal distance exceeds the vertical drop, the
     * break point keeps the second segment at 45 degrees: for p0 = (100, 0) and p1 = (20, 30), pbx
     * = 20 + 30 = 50, giving a horizontal run to (50, 0) and then a 30 by 30 diagonal. Otherwise
     * pbx stays at p0x, and the first segment has zero length.
     */
    private void drawLinkLine(Graphics2D g, int p0x, int p0y, int p1x, int p1y, String text, boolean drawLineBrake)
    {
        if (text == null) return;
        int pbx = p0x; // Brake point
        int pby = p0y;
        if (p0x > p1x)
        {
            if (p0x - p1x > p1y - p0y)
                pbx = p1x + (p1y - p0y);
        }
        else
        {
            if (p1x - p0x > p1y - p0y)
                pbx = p1x - (p1y - p0y);
        }
        this.drawLine(g, p0x, p0y, pbx, pby);
        this.drawLine(g, pbx, pby, p1x, p1y);
        // The label is centred on the midpoint of the second segment, in a white, borderless
        // link-font box that covers the line beneath it.
        if (drawLineBrake)
        {
            ArrayList<String> texts = new ArrayList<String>();
            texts.add(text);
            drawTextBox(g, texts, (pbx + p1x) / 2, (pby + p1y) / 2, ALIGN_CENTERED, false, true, false, -1);
        }
    }
    
    /**
     * Draws a node's optional frame, its link lines, its own box and then its subtrees. Children
     * are drawn after the parent's links, so each child box covers the end of the line running to
     * its centre, and the parent box covers the start.
     */
    private void paintTree(Graphics2D g, TreePainterNode node, int level)
    {
        if (node.boxNode != null)
        {
            // The frame encloses this node's and boxNode's rectangles, pushed out by lineThickness
            // so it sits outside both borders.
            int x0 = Math.round(Math.min(node.nodeLeft, node.boxNode.nodeLeft) - lineThickness);
            int x1 = Math.round(Math.max(node.nodeRight, node.boxNode.nodeRight) + lineThickness);
            int y0 = Math.round(Math.min(node.nodeTop, node.boxNode.nodeTop) - lineThickness);
            int y1 = Math.round(Math.max(node.nodeBottom, node.boxNode.nodeBottom) + lineThickness);
            this.drawLine(g, x0, y0, x1, y0);
            this.drawLine(g, x0, y1, x1, y1);
            this.drawLine(g, x0, y1, x0, y0);
            this.drawLine(g, x1, y1, x1, y0);
        }
        for (int i = 0; i < node.subNodes.size(); i++)
        {
            TreePainterNode subNode = node.subNodes.get(i);
            // Labels are left off the lines in a vertical last row, because layoutTree has already
            // appended them to each child's text.
            this.drawLinkLine(g,
                    (node.nodeLeft + node.nodeRight) / 2, (node.nodeTop + node.nodeBottom) / 2,
                    (subNode.nodeLeft + subNode.nodeRight) / 2, (subNode.nodeTop + subNode.nodeBottom) / 2,
                    node.linkTexts.get(i),
                    ! (this.lastRowVertical && this.isLastRow(node)));
        }
        // verticalLastRow makes the last text line use the line colour, which shows the appended
        // link label.
        this.drawTextBox(g, node.text, (node.nodeLeft + node.nodeRight) / 2, (node.nodeTop + node.nodeBottom) / 2, ALIGN_CENTERED, false, false, node.verticalLastRow, level);
        for (int i = 0; i < node.subNodes.size(); i++)
            paintTree(g, node.subNodes.get(i), level + 1);
    }

    /**
     * Fills in node and subtree rectangles for node and all its descendants. Each call centres the
     * node's own box on the origin and lays out every child in its own origin-centred frame, then
     * moves the children into place with moveTree. The rectangles are consistent with each other
     * only once the call for the root returns.
     */
    private void layoutTree(Graphics2D g, TreePainterNode node, int level)
    {
        // A dry run measures the box without drawing, and the rectangle comes back centred on (0,
        // 0).
        int[] rect = drawTextBox(g, node.text, 0, 0, ALIGN_CENTERED, true, false, false, level);
        node.nodeLeft = rect[0];
        node.nodeTop = rect[1];
        node.nodeRight = rect[2];
        node.nodeBottom = rect[3];
        if (node.subNodes.size() == 0)
        {
            // No sub nodes:
            node.subTreeTop = node.nodeTop;
            node.subTreeBottom = node.nodeBottom;
            node.subTreeLeft = node.nodeLeft;
            node.subTreeRight = node.nodeRight;
        }
        else if (this.lastRowVertical && this.isLastRow(node))
        {
            // Last row of nodes, stacked vertically with the link text as the last line of each node:
            int leftRight = node.nodeBottom + DELTA;
            node.subTreeTop = node.nodeTop;
            node.subTreeBottom = node.nodeBottom;
            node.subTreeLeft = node.nodeLeft;
            node.subTreeRight = node.nodeRight;
            // Children are stacked in order, each starting where the previous one ends, so
            // neighbouring boxes share a border; only the first keeps the DELTA gap below the
            // parent. Only y is moved, so every child keeps the horizontal centre 0 from its own
            // layout and lines up under the parent.
            for (int i = 0; i < node.subNodes.size(); i++)
            {
                TreePainterNode subNode = node.subNodes.get(i);
                String linkText = node.linkTexts.get(i) == null ? null : "(" + node.linkTexts.get(i) + ")";
                // The label is wrapped in parentheses, so "yes" becomes "(yes)"; it is not
                // appended when it is already the last line, which keeps repeated paintTree calls
                // from adding it twice.
                if (linkText != null && ! subNode.text.get(subNode.text.size() - 1).equals(linkText))
                    subNode.text.add(linkText);
                subNode.verticalLastRow = true;
                this.layoutTree(g, subNode, level + 1);
                // Moving by leftRight - nodeTop puts the child's top edge exactly at leftRight.
                this.moveTree(subNode, 0, leftRight - subNode.nodeTop, true);
                leftRight = subNode.nodeBottom;
                // Children only go downward, so the child placed last sets the subtree bottom.
                node.subTreeBottom = subNode.nodeBottom;
                if (subNode.nodeLeft < node.subTreeLeft)
                    node.subTreeLeft = subNode.nodeLeft;
                if (subNode.nodeRight > node.subTreeRight)
                    node.subTreeRight = subNode.nodeRight;
            }
        }
        else
        {   // It has sub nodes - lay them out and move them under the node:
            // First, layout and locate the top of the whole sub tree from
            // which they must be moved down, and their x-positions found.
            int subTreeTop = Integer.MAX_VALUE;
            for (int i = 0; i < node.subNodes.size(); i++)
            {
                TreePainterNode subNode = node.subNodes.get(i);
                this.layoutTree(g, subNode, level + 1);
                if (subNode.subTreeTop < subTreeTop)
                    subTreeTop = subNode.subTreeTop;
            }
            // Second, move the whole sub tree down to its proper yPos -
            // and reposition them along the x-axis:
            int yDelta = DELTA - subTreeTop + node.nodeBottom;
            // The first child keeps its horizontal position, so its subtree can extend into
            // negative x; the public paintTree shifts the whole tree afterwards.
            this.moveTree(node.subNodes.get(0), 0, yDelta, true);
            int xDelta = node.subNodes.get(0).subTreeRight + GAP;
            int subTreeBottom = node.subNodes.get(0).subTreeBottom;
            for (int i = 1; i < node.subNodes.size(); i++)
            {
                TreePainterNode subNode = node.subNodes.get(i);
                // Each later child moves right until its subtree's left edge is GAP past the
                // previous subtree's right edge, so subtrees do not overlap.
                moveTree(subNode, xDelta - subNode.subTreeLeft, yDelta, true);
                xDelta = subNode.subTreeRight + GAP;
                if (subNode.subTreeBottom > subTreeBottom)
                    subTreeBottom = subNode.subTreeBottom;
            }
            // ...And center this node over its sub nodes:
            moveTree(node, (node.subNodes.get(0).subTreeLeft + node.subNodes.get(node.subNodes.size()-1).subTreeRight) / 2, 0, false);
            // ...And find the subtree's border:
            node.subTreeTop = node.nodeTop;
            // The node has just moved by the midpoint of its children's span, which centres it
            // over them because its box was centred on x = 0; a span from -20 to 100 moves it to
            // 40.
            node.subTreeBottom = subTreeBottom;
            node.subTreeLeft = node.subNodes.get(0).subTreeLeft;
            // A node wider than its children's span widens the subtree box on that side.
            if (node.nodeLeft < node.subTreeLeft) node.subTreeLeft = node.nodeLeft;
            node.subTreeRight = node.subNodes.get(node.subNodes.size()-1).subTreeRight;
            if (node.nodeRight > node.subTreeRight) node.subTreeRight = node.nodeRight;
        }
    }

    /**
     * True when no child has children of its own; a leaf also gives true, but layoutTree handles
     * leaves before asking.
     */
    private boolean isLastRow(TreePainterNode node)
    {
        for (TreePainterNode subNode: node.subNodes)
            if (subNode.subNodes.size() > 0)
                return false;
        return true;
    }

    /**
     * Shifts a node's box and its subtree bounds, and with moveSubNodes also every descendant.
     * With moveSubNodes false only this node moves, and its subtree bounds no longer match its
     * children, so layoutTree recomputes them right after such a call.
     */
    private void moveTree(TreePainterNode node, int xDelta, int yDelta, boolean moveSubNodes)
    {
        node.nodeTop += yDelta;
        node.nodeBottom += yDelta;
        node.nodeLeft += xDelta;
        node.nodeRight += xDelta;
        node.subTreeTop += yDelta;
        node.subTreeBottom += yDelta;
        node.subTreeLeft += xDelta;
        node.subTreeRight += xDelta;
        if (moveSubNodes)
        {
            for (TreePainterNode subNode: node.subNodes)
                this.moveTree(subNode, xDelta, yDelta, true);
        }
    }

    /**
     * Sets colour and stroke on every call, because drawTextBox changes both.
     */
    private void drawLine(Graphics2D g, int x0, int y0, int x1, int y1)
    {
        g.setColor(this.lineColor);
        g.setStroke(this.lineStroke);
        g.drawLine(x0, y0, x1, y1);
    }
        
    /**
     * Computes the rectangle of a box holding one line per entry of texts, placed around (x, y) by
     * align, and unless dryRun fills it, outlines it and writes the lines. The box is the widest
     * line plus 2 pixels on each side, and its height is the line count times the corrected line
     * height: a 60-pixel widest line in two 15-pixel lines centred on (0, 0) gives (-32, -15) to
     * (32, 15). isBrake picks the link style instead of the per-level node style. Returns {left,
     * top, right, bottom}.
     */
    private int[] drawTextBox(Graphics2D g, ArrayList<String> texts, int x, int y,
            int align, boolean dryRun, boolean isBrake, boolean useInverseColor, int level)
    {
        BasicStroke stroke = new BasicStroke(1f);
        g.setStroke(stroke);
        
        Font font;
        FontMetrics fontMet;
        float fontHeightCorrector;
        Color fillColor;
        Color borderColor;
        Color textColor;
        if (isBrake)
        {
            font = this.linkFont;
            fontMet = this.linkFontMet;
            fontHeightCorrector = this.linkFontHeightCorrector;
            fillColor = Color.white;
            borderColor = null;
            textColor = this.lineColor;
        }
        else
        {
            // Clamping lets any depth be drawn; with three fonts, level 5 uses nodeFont[2].
            if (level > this.nodeFont.length - 1) level = this.nodeFont.length - 1;
            font = this.nodeFont[level];
            fontMet = this.nodeFontMet[level];
            fontHeightCorrector = this.nodeFontHeightCorrector;
            fillColor = this.nodeFillColor;
            borderColor = this.nodeBorderColor;
            textColor = this.nodeTextColor;
        }
        g.setFont(font);

        // Starting at -1 means an empty list gives a box 3 pixels wide and 0 high.
        int width = -1;
        for (int i = 0; i < texts.size(); i++)
        {
            int w = fontMet.stringWidth(texts.get(i));
            if (w > width) width = w;
        }
        int lineHeightDivisor = Math.round(fontMet.getHeight() * fontHeightCorrector);
        int height = lineHeightDivisor * texts.size();
        int descent = fontMet.getDescent();
        
        int x0 = 0;
        int y0 = 0;
        int width0 = width + 4;
        int height0 = height;
        switch (align)
        {
        case ALIGN_CENTERED:
            x0 = x - width / 2 - 2;
            y0 = y - height / 2;
            break;
        case ALIGN_LEFT:
            x0 = x - 2;
            y0 = y - height / 2;
            break;
        case ALIGN_RIGHT:
            x0 = x - 3 - width;
            y0 = y - height / 2;
            break;
        case ALIGN_TOP:
            x0 = x - width / 2 - 2;
            y0 = y - height - 2;
            break;
        case ALIGN_BOTTOM:
            x0 = x - width / 2 - 2;
            y0 = y + 2;
            break;
        }
        int[] rect = new int[4];
        rect[0] = x0;
        rect[1] = y0;
        rect[2] = x0 + width0;
        rect[3] = y0 + height0;
        // Layout stops here, since only the measured rectangle is needed.
        if (dryRun) return rect;
        
        if (fillColor != null)
        {
            g.setColor(fillColor);
            g.fillRect(x0, y0, width0, height0);
        }
        if (borderColor != null)
        {
            g.setColor(borderColor);
            g.drawRect(x0, y0, width0, height0);
        }
        
        g.setColor(textColor);
        // The baseline of each line sits descent above the bottom of its slot; line i's slot ends
        // (i + 1) line heights below the box top.
        for (int i = 0; i < texts.size(); i++)
        {
            // When requested, the last line switches to the line colour; this is how an appended
            // link label appears in a vertical last row.
            if (useInverseColor && i == texts.size() - 1)
                g.setColor(this.lineColor);
            String text = texts.get(i);
            int w = fontMet.stringWidth(text);
            switch (align)
            {
            case ALIGN_CENTERED:
                g.drawString(text, x - w / 2, y + (i + 1) * lineHeightDivisor - height / 2 - descent);
                break;
            case ALIGN_LEFT:
                g.drawString(text, x, y + (i + 1) * lineHeightDivisor - height / 2 - descent);
                break;
            case ALIGN_RIGHT:
                g.drawString(text, x - w - 1, y + (i + 1) * lineHeightDivisor - height / 2 - descent);
                break;
            case ALIGN_TOP:
                g.drawString(text, x - w / 2, y + (i + 1) * lineHeightDivisor - height - descent - 2);
                break;
            case ALIGN_BOTTOM:
                g.drawString(text, x - w / 2, y + (i + 1) * lineHeightDivisor - descent + 2);
                break;
            }
        }
        return rect;
    }

    /**
     * Writes PNG through ImageIO directly; any other imageType goes through the first JPEG writer
     * ImageIO offers, with explicit compression at the chosen quality.
     */
    private void writeImage(BufferedImage image, String imageFilename) throws IOException
    {
        if (this.imageType == IMAGE_OUT_PNG)
        {
            ImageIO.write(image, "PNG", new File(imageFilename));
            return;
        }
        // 0.7 stays in place for any imageType not listed below.
        float quality = 0.7f;
        switch (this.imageType)
        {
        case IMAGE_OUT_JPEG_LOWQUALITY:
        	quality = 0.25f;
        	break;
        case IMAGE_OUT_JPEG_HIGHQUALITY:
        	quality = 0.95f;
        	break;
        case IMAGE_OUT_JPEG_STANDARDQUALITY:
            quality = 0.7f;
        	break;        
        }
        ImageWriter writer = null;
        Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpg");
        if (iter.hasNext())
        {
            writer = iter.next();
        }
        FileOutputStream out = new FileOutputStream(new File(imageFilename));
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            JPEGImageWriteParam iwParams = new JPEGImageWriteParam(Locale.getDefault());
            iwParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
            iwParams.setCompressionQuality(quality);
            // The JPEG writer refuses an alpha channel, so the tree goes onto a white RGB image.
            BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgbImage.getGraphics().drawImage(image, 0, 0, Color.white, null);
            writer.write(null, new IIOImage(rgbImage, null, null), iwParams);
            ios.flush();
        } finally {
            // Closing the image stream leaves the file stream open, so both are closed, also after
            // an error.
            ios.close();
            out.close();
            writer.dispose();
        }
    }
    
}
