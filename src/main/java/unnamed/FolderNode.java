package unnamed;

/**
 * 目录树节点
 */
public final class FolderNode
{
	public String name;
	public String suffix;

	public FolderNode[] children;

	public FolderNode()
	{
		suffix = "";
		children = null;
	}
}
