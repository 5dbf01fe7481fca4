/*
 * Forwards a finished keyword search to its PageNavigator; wrap makes a new wrapper on each call.
 */
package unnamed;

/**
 * SearchRequest的回调：关键字查询结束后交给所属的PageNavigator
 */
public final class PageLoader {
    private PageNavigator navigator;

    private PageLoader(PageNavigator navigator) {
        this.navigator = navigator;
    }

    public static PageLoader wrap(PageNavigator navigator) {
        return new PageLoader(navigator);
    }

    /** 取回结果并通知(38) */
    public final void refresh() {
        navigator.notifyKeyword();
    }
}
