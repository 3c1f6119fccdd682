/**
 * Node in a chain through parent, holding a label and its namespaces.
 */
public final class Link {
	public Link parent;
	public NamespaceNode namespaces;
	public String label;
	
	public Link(Link parent, NamespaceNode namespaces, String label) {
		this.parent = parent;
		this.namespaces = namespaces;
		this.label = label;
	}
}
