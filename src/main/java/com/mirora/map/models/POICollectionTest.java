/*
 * Exercises a PageNavigator's keyword search, nearby search around an anchor POI, paging, index
 * checks and item selection against live results. Every test shares one searcher field, so state
 * left by one test can carry into the next unless resetState is called. Each search or page turn
 * is followed by HttpUtilityFactoryTest.waitForUtilityIdle before results are read, so the checks
 * see the finished request. The static anchor must be created by i() before any test that passes
 * it to searchAround, and is returned to the pool by j().
 */
package com.mirora.map.models;

import com.mirora.map.io.HttpUtilityFactoryTest;

import java.io.IOException;
import java.util.Vector;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppConfig2;
import unnamed.AppException;
import unnamed.Log;
import unnamed.LogCommandHandler;
import unnamed.MapItem;
import unnamed.PageNavigator;
import unnamed.PoiPool;

/**
 * Test class whose ten test methods are reached through the numbered dispatch in a(int).
 */
public class POICollectionTest extends TestCase {
    
    /**
     * Built when the test object is constructed; testSearch replaces it with a fresh navigator
     * after setting the city, and later tests keep using whichever instance is current.
     */
    private PageNavigator searcher = PageNavigator.create(new LogCommandHandler());
    /**
     * Read once from the first navigator at construction time, so it keeps that starting sequence
     * even after searcher is replaced or paged; tests use it as the index for selectItem and
     * toListIndex.
     */
    private int resultCount = searcher.firstSequence;
    /**
     * Static so i() and j() can create and release it outside the test methods; it stays null
     * until i() runs.
     */
    private static MapItem anchor;
  
    public POICollectionTest() {
        // The 10 matches the ten cases, 0 through 9, handled by a(int).
        super(10, "POICollectionTest");
    }

    // Runs the test with the given number.
    public final void a(int i) throws Throwable{
        // Any index outside 0 to 9 falls through the switch and runs nothing.
        switch (i) {
        case 0:
            testSearch();
             break;
        case 1:
            testSelectionAcrossPages();
            break;
        case 2:
            testAnchorOrder();
            break;
        case 3:
            testPageTurn();
            break;
        case 4:
            testIndexBounds();
            break;
        case 5:
            testEmptyResult();
            break;
        case 6:
            testGetRecord();
            break;
        case 7:
            testLocalSearch();
            break;
        case 8:
            testSelection();
            break;
        case 9:
            testPagingBounds();
            break;
        }
    
    }

    public final void testSearch() throws AppException, IOException {
        // The city is set before the navigator is recreated, so the new instance is built after
        // the city change.
        AppConfig2.setCity("北京", 1);
        searcher = PageNavigator.create(new LogCommandHandler());
        searcher.search("中关村", false);
        
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a("应当查到了记录！", searcher.currentPageItems().size() > 0);
    }

    public final void testGetRecord() throws IOException, AppException {
        
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.b("有记录时，取记录不为空", searcher.getItem(1));
        
        // After the keyword search, firstSequence is read before searchAround, so start holds the
        // value from that search and not from the nearby one.
        int start = searcher.firstSequence;
        searcher.searchAround("", 0, anchor);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.b("有记录时，取记录不为空", searcher.getItem(start));
        
        // The line after getItem is reached only when no exception is thrown; an
        // IllegalArgumentException for an index one below the recorded start goes to the catch
        // instead.
        try{
            searcher.getItem(start - 1);
            Assertion.a("不应当从0开始取，非指定起始位！");
        } catch(IllegalArgumentException iae){
            Assertion.a(true);
        }
    }

    public final void testIndexBounds() throws AppException, IOException {
        Assertion.b("index不能小于0！",searcher.isIndexInPage(-1));
        // Clears earlier results so that index 0 is checked with no records loaded.
        searcher.resetState();
        Assertion.b("无记录，则不合法！",searcher.isIndexInPage(0)); //没有记录的时候
        
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        int size = searcher.currentPageItems().size();
        // size + 1 and size are checked separately with different assertion calls, testing both
        // sides of the upper edge of the current page.
        Assertion.b("不能超出范围！",searcher.isIndexInPage(size + 1)); //超出范围一
        Assertion.a("不能超出范围！",searcher.isIndexInPage(size));     //超出范围二
        
        searcher.resetState();
        searcher.searchAround("", 0, anchor);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        
        // Index 0 lies below the valid range only when the nearby search starts at a positive
        // sequence, so the check is skipped when firstSequence is 0.
        if (searcher.firstSequence > 0){
            Assertion.b("index小于允许的序号值！", searcher.isIndexInPage(0)); //小于范围内的值
        }
        Assertion.b("index不能超出范围！", searcher.isIndexInPage(10)); 

    }

    public final void testSelection() throws AppException, IOException {
        try{
            searcher.selectItem(-1);
            Assertion.a("index 不能小于0！");
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        // Repeats the negative-index check after a reset, so it is covered both with leftover
        // results and with none.
        searcher.resetState();
        try{
            searcher.selectItem(-1);
            Assertion.a("index 不能小于0！");
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        try{
            searcher.selectItem(0);
            Assertion.a("index 不能小于超出范围！size = 0 but index = 0!");
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        // size comes from the keyword search just above; size + 1 is expected to throw, while the
        // call with size follows with no check after it.
        int size = searcher.currentPageItems().size();
        try{
            searcher.selectItem(size + 1);
            Assertion.a("index 不能小于超出范围！size="+size+",index="+(size+1));
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        try{
            searcher.selectItem(size);
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        
        // Selecting index 1 is followed by a check on element 0 of the current page, and selecting
        // 2 by one on element 1, so the checks pair index n with page position n - 1.
        searcher.selectItem(1);
        Assertion.a("直接搜索后的用于显示的POI应当处于选定状态！",((MapItem)searcher.currentPageItems().elementAt(0)).selected);
        searcher.selectItem(1);
        Assertion.a("选定POI应当为选定状态！",searcher.getSelectedItem().selected);
        // Keeps a reference to the first selection so its flag can be checked after index 2 is
        // selected.
        MapItem selectedRecord = searcher.getSelectedItem();
        searcher.selectItem(2);
        Assertion.b("上次选定的记录应当改为非选定状态！",selectedRecord.selected);
        Assertion.a("直接搜索后的用于显示的POI应当处于选定状态！",((MapItem)searcher.currentPageItems().elementAt(1)).selected);
        
        searcher.clearSelection();
        Assertion.a("应当没有选定POI！", searcher.getSelectedItem());  
    }

    public final void testEmptyResult() throws IOException, AppException {
        searcher.search("$$%%&*", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        
        // Logs any items returned for the symbol-only keyword before the count is checked, so
        // unexpected results show up in the log.
        for (int i = 0; i < searcher.currentPageItems().size(); i++){
            Log.debug(((MapItem)searcher.currentPageItems().elementAt(i)).toString());
        }
        Assertion.a("应当没有查到记录！同时返回结果的size当为0！size="+searcher.currentPageItems().size(),
                searcher.currentPageItems().size() == 0);
                
        // A real keyword sits between the two empty searches, so the second empty search must
        // clear a non-empty page rather than start from nothing.
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a("应当查到了记录！",searcher.currentPageItems().size()>0);
        
        searcher.search("$$%%&*((", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a("应当没有查到记录！同时返回结果的size当为0！",searcher.currentPageItems().size() == 0);
    }
   
    public final void testAnchorOrder() throws IOException, AppException {
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        // The keyword search is checked through getDisplayItems here, while other tests use
        // currentPageItems.
        Assertion.a("直接搜索应当不只显示一个POI！",1 < searcher.getDisplayItems().size());
        
        searcher.searchAround("", 0, anchor);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Vector result = searcher.getDisplayItems();
        Assertion.a("本测试应当返回多个结果！", result.size() > 5);
        // The nearby result list starts with the anchor, whose subIndex is expected to be -1.
        Assertion.a("第一条是锚点，其序号为-1",-1, ((MapItem)searcher.getDisplayItems().
                elementAt(0)).subIndex);
        // The loop starts at 1 to skip the anchor and stops at size - 2 because it reads element i
        // + 1; with 6 items it compares pairs (1,2), (2,3), (3,4) and (4,5), each expected to
        // differ by exactly 1.
        for (int i = 1; i < result.size() -1; i++) {
            Assertion.a("出了锚点当前POI应当比上一个POI的序号大1！", 1, 
                    ((MapItem)result.elementAt(i+1)).subIndex - 
                    ((MapItem)result.elementAt(i)).subIndex );
        }
    }

    public final void testPageTurn() throws IOException, AppException {
        try{
            searcher.toListIndex(-1);
            Assertion.a("index 不能小于0！");
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        searcher.resetState();
        try{
            searcher.toListIndex(-1);
            Assertion.a("index 不能小于0！");
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        // With no records after the reset, index 0 is expected to raise IllegalStateException, not
        // the IllegalArgumentException caught for negative indexes.
        try{
            searcher.toListIndex(0);
            Assertion.a("index 不能小于超出范围！size = 0 but index = 0!");
        }catch(IllegalStateException iae){Assertion.a(true);}
        
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        
        int size = searcher.currentPageItems().size();
        try{
            searcher.toListIndex(size + 1);
            Assertion.a("index 不能小于超出范围！当前页size="+size+",index="+(size+1));
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        try{
            searcher.toListIndex(size);
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        searcher.searchAround("", 0, anchor);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        // index is the list position of resultCount on the first page of the nearby search, kept
        // for comparison after the page turns.
        int index = searcher.toListIndex(resultCount);
        
        if (searcher.hasNextPage()){
            searcher.nextPage();
            HttpUtilityFactoryTest.waitForUtilityIdle();
            
            // The expected change depends on the pages per request: above 1 the position is
            // expected to change, at exactly 1 to stay the same; any other value skips both
            // checks.
            if(PageNavigator.getPagesPerRequest() > 1){
                Assertion.b("如果搜索集合的页数！=1，翻页后对应的index应当发生改变！", index, searcher.toListIndex(resultCount));
            } else if (PageNavigator.getPagesPerRequest() == 1){
                Assertion.a("如果搜索集合的页数==1，翻页后对应的index不应当发生改变！", index, searcher.toListIndex(resultCount));
            }
            
            searcher.previousPage();
            HttpUtilityFactoryTest.waitForUtilityIdle();
            // After previousPage the position must match the value taken before paging, whatever
            // the pages per request.
            Assertion.a("回到原来页面后对应的index应当相等！", index, searcher.toListIndex(resultCount));
        }
        
        try {
            searcher.selectItem(10);
            Assertion.a("不能超过范围！");
        }catch(IllegalArgumentException iae){Assertion.a(true);}
    }

    public final void testPagingBounds() throws IOException, AppException {
        searcher.search("%$$%T", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        // A keyword with no results is checked for having no next page before real results are
        // loaded.
        Assertion.b("无结果时，不能后翻页！",searcher.hasNextPage());
        
        searcher.search("中关村", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a("多条结果，可后翻页！", searcher.hasNextPage());
        
        searcher.searchAround("", 0, anchor);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a("应当进行了本地搜索！",searcher.nearby);
        Assertion.a("周边搜索结果不为空！",searcher.getDisplayItems().size() > 0);
        // The display list holds a full page plus the anchor, so with a page size of 10 it is
        // compared against 11.
        Assertion.a("周边搜索结果不超过最大值！注意再加上锚点！",PageNavigator.getPageSize() + 
                1 , searcher.getDisplayItems().size());
        Assertion.a("应当可以下翻页！", searcher.hasNextPage());
        // Right after a nearby search the navigator is on its first page, so no previous page is
        // expected.
        Assertion.b("应当不可以上翻页！", searcher.hasPreviousPage());
        
        if (searcher.hasNextPage()){
            searcher.nextPage();
            HttpUtilityFactoryTest.waitForUtilityIdle();
            Assertion.a("只要有下一页，能够显示的POI数目应当大于0！",searcher.getDisplayItems().size()>0);
        }
        Assertion.a("应当可以上翻页！", searcher.hasPreviousPage());
        if (searcher.hasPreviousPage()){
            searcher.previousPage();
            HttpUtilityFactoryTest.waitForUtilityIdle();
            Assertion.a("只要有上一页，能够显示的POI数目应当大于0！",searcher.getDisplayItems().size()>0);
        }
        // After going forward and back once, a next page is again expected.
        Assertion.a("应当可以下翻页！", searcher.hasNextPage());
    }


    public final void testLocalSearch() throws AppException, IOException {
        try {
            // Each invalid argument, a null anchor, a classification index of -1 and one equal to
            // the length of getClassificationNames(), is expected to raise
            // IllegalArgumentException before any request is made.
            searcher.searchAround("", 0, null);
            Assertion.a("anchor不能为空！");
        } catch(IllegalArgumentException iae){Assertion.a(true);}
        
        try{
            searcher.searchAround("", -1, anchor);
            Assertion.a("classificationIndex 应当 >= 0！");
        }catch(IllegalArgumentException iae){Assertion.a(true);}

        try{
            searcher.searchAround("", searcher.getClassificationNames().length, anchor);
            Assertion.a("classificationIndex  不能超出范围!");
        }catch(IllegalArgumentException iae){Assertion.a(true);}
        
        // The valid call uses classification index 0, the lowest in range.
        searcher.searchAround("", 0, anchor);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a("应当进行了本地搜索！",searcher.nearby);
        Assertion.a("周边搜索结果不为空！",searcher.getDisplayItems().size() > 0);
        Assertion.a("周边搜索结果不超过最大值！注意应当加上锚点POI.",PageNavigator.getPageSize() +
                1, searcher.getDisplayItems().size());
        Assertion.a("应当可以下翻页！", searcher.hasNextPage());
        Assertion.b("应当不可以上翻页！", searcher.hasPreviousPage());
    }

    public final void testSelectionAcrossPages() throws IOException, AppException {
        searcher.search("#$%^%^&&^", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        // Two empty keyword searches, one with symbols and one with digits, each check the
        // selected item with no results.
        Assertion.a("搜索结果为空时，选定POI为空!",searcher.getSelectedItem());
        
        searcher.resetState();
        searcher.search("123456", false);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        Assertion.a("搜索结果为空时，选定POI为空!",searcher.getSelectedItem());
        
        searcher.resetState();
        searcher.searchAround("", 0, anchor);
        HttpUtilityFactoryTest.waitForUtilityIdle();
        // Selects the item at the starting sequence recorded at construction.
        searcher.selectItem(resultCount);
        Assertion.b("搜索结果为空时，选定POI为空!",searcher.getSelectedItem());
        
        // current comes from the named-POI pool and is filled from the selected item with
        // copyFrom, so later checks compare against those values; it is returned to the pool at
        // the end of the method.
        MapItem current = PoiPool.obtainNamedPoi();
        current.copyFrom(searcher.getSelectedItem());
        if (searcher.hasNextPage()){
            
            searcher.nextPage();
            HttpUtilityFactoryTest.waitForUtilityIdle();
            Log.info("111111111");
            // As in testPageTurn, the expected selection after nextPage depends on whether more
            // than one page comes per request or exactly one.
            if (PageNavigator.getPagesPerRequest() > 1) {
                
                Assertion.a("页数大于1，翻页后原来选定的POI应当不变！",current,searcher.getSelectedItem());
                
            } else if (PageNavigator.getPagesPerRequest() == 1){
                Assertion.a("页数等于1，翻页后原来选定的POI应当为NULL！",searcher.getSelectedItem());
            }
            Log.info("222");
            searcher.selectItem(resultCount);
            // Compares name, title, latitude and longitude field by field against the values taken
            // before paging.
            Assertion.b("翻页后再次选定POI应当改变！",current.getName().equals(searcher.getSelectedItem().getName())&&
                    current.getTitle().equals(
                            searcher.getSelectedItem().getTitle())&&
                            current.latitude == searcher.getSelectedItem().latitude &&
                            current.longitude == searcher.getSelectedItem().longitude);
            Log.info("333");
            // Takes the selection on the next page, filled the same way as current, to check it
            // after going back.
            MapItem pagedSelection = PoiPool.obtainNamedPoi();
            pagedSelection.copyFrom(searcher.getSelectedItem());
            searcher.previousPage();
            HttpUtilityFactoryTest.waitForUtilityIdle();
            if (PageNavigator.getPagesPerRequest() > 1){
                Assertion.a("翻页后原来选定的POI应当不变！",pagedSelection,searcher.getSelectedItem());
            } else if (PageNavigator.getPagesPerRequest() == 1){
                Assertion.a("翻页后原来选定的POI应当为NULL！",searcher.getSelectedItem());
            }
            
            searcher.selectItem(resultCount);
            if (PageNavigator.getPagesPerRequest() > 1){
                Assertion.a("回到原来页面后再选，应当及时改变！",current,searcher.getSelectedItem());
            } else if (PageNavigator.getPagesPerRequest() == 1){

                Assertion.a("回到原来页面后再选，应当不改变！",(current.getName().equals(searcher.getSelectedItem().getName())&&
                        current.getTitle().equals(
                                searcher.getSelectedItem().getTitle())&&
                                current.latitude == searcher.getSelectedItem().latitude &&
                                current.longitude == searcher.getSelectedItem().longitude));
            }
            // Returned only inside the branch where it was obtained; current is returned after the
            // branch whether or not a next page existed.
            PoiPool.recycleNamedPoi(pagedSelection);
        }
        // Resets the shared searcher before the next test runs.
        searcher.resetState();
        PoiPool.recycleNamedPoi(current);
    }

    // Creates the anchor POI used by the nearby searches.
    public final void i() {
        // Obtained with obtainPoi, and released in j() with recycleFullPoi.
        anchor = PoiPool.obtainPoi();
        anchor.setName("北京午门");
        anchor.latitude = 116.39f;
        anchor.longitude = 39.91f;
    }
    
    // Releases the anchor POI and clears the search state.
    public final void j() {
        // The anchor is recycled before the searcher is reset, and must be recreated by i() before
        // another nearby search.
        PoiPool.recycleFullPoi(anchor);
        searcher.resetState();
    }

}
