public final class Link {
	public Link parent;
	public NamespaceNode ad;
	public String label;
	
	public Link(Link parent, NamespaceNode ad, String label) {
		this.parent = parent;
		this.ad = ad;
		this.label = label;
	}
}
