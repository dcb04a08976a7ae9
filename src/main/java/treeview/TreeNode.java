package treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by {@link TreeView}. The root node itself is never shown; its children
 * are the top rows.
 */
public class TreeNode {

    private Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private int level;
    /**
     * New nodes start collapsed and not clickable. TreeView shows a node's children only while
     * this is true.
     */
    private boolean expanded;
    private boolean itemClickEnable;
    /**
     * Indent steps; TreeView adds 20dp of left padding per step.
     */
    private int indentation;
    private int unitID;
    private String sn;
    private int status;
    private boolean checked;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * The root's value is null; TreeView shows only the root's children, never the root itself.
     */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public Object getValue() {
        return value;
    }

    /**
     * Duplicates are not checked; a node added twice gets two rows.
     */
    public void addChild(TreeNode treeNode) {
        children.add(treeNode);
    }

    /**
     * TreeNode has no equals, so only this exact object is removed, and only its first occurrence.
     */
    public void removeChild(TreeNode treeNode) {
        children.remove(treeNode);
    }

    /** Returns a copy, so callers may remove children while walking the returned list. */
    public List<TreeNode> getChildren() {
        return new ArrayList<>(children);
    }

    /** The level is the view type passed to the factory when the node's row is made. */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Whether tapping the node's row expands or collapses it. */
    public boolean isItemClickEnable() {
        return itemClickEnable;
    }

    public void setItemClickEnable(boolean itemClickEnable) {
        this.itemClickEnable = itemClickEnable;
    }

    public int getIndentation() {
        return indentation;
    }

    public void setIndentation(int indentation) {
        this.indentation = indentation;
    }

    public int getUnitID() {
        return unitID;
    }

    public void setUnitID(int unitID) {
        this.unitID = unitID;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
