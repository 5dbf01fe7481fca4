package unnamed;

/**
 * 功能：字典入口
 */
public final class DictionaryEntry {
    /** 代表该字节字符串的子串的编码*/
    public int prefix;

    /** 新扩增的一个新的字符*/
    public int suffix;

    /**
     * 构造字典存放的入口。
     * 表示该入口对应的字符串由prefix对应的字符串扩展suffix一个字符而成。
     * @param prefix 存放对应的子串的编码
     * @param suffix 存放一个扩展字符
     */
    public DictionaryEntry(int prefix, int suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
}
