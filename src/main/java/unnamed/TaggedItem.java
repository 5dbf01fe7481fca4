/*
 * Data holder pairing a MapItem with an integer classification and a keyword string.
 */
package unnamed;

public final class TaggedItem {
    public MapItem center;
    public int classification;
    public String keyword;

    public TaggedItem(MapItem center, int classification, String keyword) {
        this.center = center;
        this.classification = classification;
        this.keyword = keyword;
    }
}
