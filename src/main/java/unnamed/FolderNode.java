/*
 * Tree node with a name, an action string that starts empty, and child nodes.
 */
package unnamed;

/**
 * 目录树节点
 */
public final class FolderNode
{
	public String name;
	public String action;

	public FolderNode[] children;

	public FolderNode()
	{
		action = "";
		children = null;
	}
}
