package unnamed;

public final class TaggedItem {
    public MapItem cell;
    public int index;
    public String label;

    public TaggedItem(MapItem cell, int index, String label) {
        this.cell = cell;
        this.index = index;
        this.label = label;
    }
}
