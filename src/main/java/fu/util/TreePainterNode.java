/*
 * Holds one tree node for TreePainter: its text lines, its children with a parallel list of link
 * labels, a parent reference, and the rectangles that layout fills in. The add, insert and remove
 * methods keep subNodes and linkTexts index-aligned, and all the child-changing methods keep each
 * child's parent reference in step. Children are matched by reference, not by equals.
 */
package fu.util;

import java.util.ArrayList;

public class TreePainterNode
{
    protected ArrayList<String> text = new ArrayList<String>();
    /**
     * linkTexts.get(i) labels the link to subNodes.get(i); null means no label, and TreePainter
     * then draws no line to that child.
     */
    protected ArrayList<String> linkTexts = new ArrayList<String>();
    protected ArrayList<TreePainterNode> subNodes = new ArrayList<TreePainterNode>();
    protected boolean verticalLastRow = false; // The node is placed in a vertically stacked last row
    
    /**
     * The box of this node and the bounding box of its whole subtree, written by TreePainter's
     * layout and shifted in place by its moveTree.
     */
    protected int nodeTop;
    protected int nodeBottom;
    protected int nodeLeft;
    protected int nodeRight;
    protected int subTreeTop;
    protected int subTreeBottom;
    protected int subTreeLeft;
    protected int subTreeRight;
    /**
     * When set, TreePainter draws a single frame around this node's box and boxNode's box
     * together.
     */
    protected TreePainterNode boxNode = null; 

    private TreePainterNode superNode = null;

    public TreePainterNode(String nodeText)
    {
        this.text.add(nodeText);
    }

    public TreePainterNode(String nodeText1, String nodeText2)
    {
        this.text.add(nodeText1);
        this.text.add(nodeText2);
    }

    public TreePainterNode(String nodeText1, String nodeText2, String nodeText3)
    {
        this.text.add(nodeText1);
        this.text.add(nodeText2);
        this.text.add(nodeText3);
    }

    public TreePainterNode(String[] nodeTexts)
    {
        for (String nodeText: nodeTexts)
            this.text.add(nodeText);
    }

    /**
     * Keeps the given list itself, so appending a link label to the text during layout also
     * changes the caller's list.
     */
    public TreePainterNode(ArrayList<String> nodeText)
    {
        this.text = nodeText;
    }

    public void addNode(TreePainterNode subNode)
    {
        this.subNodes.add(subNode);
        this.linkTexts.add(null);
        subNode.superNode = this;
    }

    public void addNode(TreePainterNode subNode, String linkText)
    {
        this.subNodes.add(subNode);
        this.linkTexts.add(linkText);
        subNode.superNode = this;
    }

    /**
     * Inserts subNode and its label at beforeSubNode's index, so both lists stay aligned; throws
     * RuntimeException when beforeSubNode is not a child.
     */
    public void addNodeBefore(TreePainterNode subNode, String linkText, TreePainterNode beforeSubNode)
    {
        for (int i = 0; i < subNodes.size(); i++)
        {
            TreePainterNode ejectNode = subNodes.get(i);
            if (ejectNode == beforeSubNode)
            {
                subNodes.add(i, subNode);
                linkTexts.add(i, linkText);
                subNode.superNode = this;
                return;
            }
        }
        throw new RuntimeException("TreePainterNode.addNodeBefore should add before a non-existing node");
    }

    /**
     * Only the child at that index changes, and its link label stays, so the new child takes over
     * the old child's label.
     */
    public void replaceNode(TreePainterNode nodeToReplace, TreePainterNode replaceWithNode)
    {
        for (int i = 0; i < subNodes.size(); i++)
        {
            TreePainterNode ejectNode = subNodes.get(i);
            if (ejectNode == nodeToReplace)
            {
                subNodes.set(i, replaceWithNode);
                nodeToReplace.superNode = null;
                replaceWithNode.superNode = this;
                return;
            }
        }
        throw new RuntimeException("TreePainterNode.replaceNode should replace a non-existing node");
    }

    /**
     * Removes the child and its label at the same index; throws RuntimeException when toRemoveNode
     * is not a child.
     */
    public void removeNode(TreePainterNode toRemoveNode)
    {
        for (int i = 0; i < subNodes.size(); i++)
        {
            TreePainterNode ejectNode = subNodes.get(i);
            if (ejectNode == toRemoveNode)
            {
                subNodes.remove(i);
                linkTexts.remove(i);
                toRemoveNode.superNode = null;
                return;
            }
        }
        throw new RuntimeException("TreePainterNode.removeNode should remove a non-existing node");
    }
    
    public TreePainterNode getSuperNode()
    {
        return superNode;
    }
    
    public void box(TreePainterNode boxNode)
    {
        this.boxNode = boxNode;
    }
}
