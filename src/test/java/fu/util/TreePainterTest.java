/*
 * Tests tree painting by building a small labelled tree, painting it to PNG and to
 * standard-quality JPEG and reading the files back with ImageIO. It checks inserting a node before
 * a sibling and the link back to the parent, that both formats give a readable picture of some
 * size, and that removing a node makes the painted tree narrower.
 */
package fu.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TreePainterTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void treesArePaintedAsPngAndJpeg() throws Exception {
    TreePainterNode root = new TreePainterNode("LSI", "classes");
    TreePainterNode shop = new TreePainterNode("shop");
    root.addNode(shop, "sub");
    root.addNode(new TreePainterNode("tourism"), "sub");
    shop.addNode(new TreePainterNode(new String[] {"kiosk", "Kiosk"}));
    TreePainterNode bakery = new TreePainterNode("bakery");
    // bakery goes in front of kiosk, the first child of shop.
    shop.addNodeBefore(bakery, "first", shop.subNodes.get(0));
    assertSame(shop, bakery.getSuperNode());
    // Width of the last painting of the full tree, compared with the width after a node is
    // removed.
    int narrow = 0;
    for (int type : new int[] {TreePainter.IMAGE_OUT_PNG, TreePainter.IMAGE_OUT_JPEG_STANDARDQUALITY}) {
      // Every painting uses the same fonts, colours and sizes, so their widths can be compared.
      TreePainter painter = new TreePainter(type, false, new Font[] {new Font(Font.SANS_SERIF, Font.PLAIN, 12)}, 1f,
          new Font(Font.SANS_SERIF, Font.ITALIC, 10), 1f, Color.yellow, Color.black, Color.black, Color.blue, 2f, 10, 20);
      File file = new File(tmp.getRoot(), "tree" + type + (type == TreePainter.IMAGE_OUT_PNG ? ".png" : ".jpg"));
      painter.paintTree(root, file.getPath());
      BufferedImage image = ImageIO.read(file);
      assertNotNull(image);
      // Both formats must give a picture larger than 100 by 50 pixels.
      assertTrue(image.getWidth() > 100 && image.getHeight() > 50);
      narrow = image.getWidth();
    }
    // removing a subtree makes the tree narrower
    shop.removeNode(bakery);
    new TreePainter(TreePainter.IMAGE_OUT_PNG, false, new Font[] {new Font(Font.SANS_SERIF, Font.PLAIN, 12)}, 1f,
        new Font(Font.SANS_SERIF, Font.ITALIC, 10), 1f, Color.yellow, Color.black, Color.black, Color.blue, 2f, 10, 20)
        .paintTree(root, new File(tmp.getRoot(), "small.png").getPath());
    // shop now has one child instead of two, so the painting must be narrower than before.
    assertTrue(ImageIO.read(new File(tmp.getRoot(), "small.png")).getWidth() < narrow);
  }
}
