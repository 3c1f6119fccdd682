/**
 * Chain of prefix-to-URI bindings, each node linking to its enclosing scope. Lookups walk from
 * this node toward the root, so bindings nearer this node shadow outer ones with the same prefix.
 */
public final class NamespaceNode {
	public static final NamespaceNode EMPTY = new NamespaceNode(null, "", "");
	
	private NamespaceNode parent;
	private String prefix;
	private String uri;
	
	public NamespaceNode( NamespaceNode parent, String prefix, String uri ) {
		this.parent = parent;
		this.prefix = prefix;
		this.uri = uri;
	}
	
	public final String getUri() {
		return this.uri;
	}
	
	public final String getPrefix() {
		return prefix;
	}
			
	public final NamespaceNode getParent() {
		return this.parent;
	}
	
	/**
	 * Returns the URI of the nearest binding for prefix, or null if none exists.
	 */
	public final String uriForPrefix(final String prefix) {
		NamespaceNode node = this;
		do {
			if (prefix.equals(node.prefix)) {
				return node.uri;
			}
			node = node.parent;
		} while (node != null);
		return null;
	}

	public final String prefixForUri(final String uri) {
		NamespaceNode node = this;
		do {
			// The second check rejects a URI whose prefix is rebound to a different URI nearer
			// this node. For example, with outer a→X and inner a→Y, asking for X from the inner
			// node returns null.
			if (uri.equals(node.uri ) &&  uri.equals(uriForPrefix(node.prefix) )) {
				return node.prefix;
			}
			node = node.parent;
		} while (node != null);
		return null;
	}

}
