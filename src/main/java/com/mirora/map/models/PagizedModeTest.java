/*
 * Drives a JMUnit test case over a PagedList model, where test(int) maps each of twelve case
 * numbers to one private test method. Each loading test fills the shared records Vector with
 * Integers 0 to count-1 through fillRecords and sets the page size. It then passes the records to
 * setItems with an offset into a larger total, and reads paging flags, selection, page contents
 * and toString. The model, records and three int fields are shared instance state that setUp
 * rebuilds and tearDown clears. Every test that loads data calls setPageSize before setItems.
 */
package com.mirora.map.models;

import java.util.Vector;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.PagedList;
import unnamed.AppException;

public class PagizedModeTest extends TestCase {
	private PagedList model;
    private Vector records;
    private int pageSize;
    /**
     * Global offset of records.elementAt(0) as passed to setItems; expected toString ranges start
     * at firstIndex + 1.
     */
    private int firstIndex;
    /**
     * Total item count passed to setItems, of which records is only a loaded window.
     */
    private int totalSize;
    
    public PagizedModeTest() {
        // The 12 equals the number of cases, 0 through 11, that test(int) dispatches.
        super(12, "PagizedMode");
    }

    /**
     * An index outside 0..11 matches no case and runs nothing.
     */
    public final void test(int caseIndex) throws Throwable
    {
        switch (caseIndex)
        {
            case 0:
            	testSingleFullPage();
            	break;
            case 1:
            	testInitialState();
            	break;
            case 2:
            	testFirstPageToString();
            	break;
            //============以下用中间页进行的测试。PageSize==9;totalSize==100.===============
            case 3:
            	testMiddlePageToString();
            	break;
            case 4:
            	testMiddlePage();
            	break;
            //----------------以下用最后一页进行的测试，只有一条数据记录。------------
            case 5:
            	testLastPage();
            	break;
            //----------------前翻后翻页的边界测试--------------
            case 6:
            	testNavigationBounds();
            	break;
            case 7:
            	//----------------各页记录值测试.--------------
            	testPageRecordValues();
            	break;
            case 8:
            	testSelectionAfterNavigation();
            	break;
            case 9:
            	//----------------在前翻后翻页后，各记录的选中状况测试.--------------
            	testSelectionAcrossPages();
            	break;
            case 10:
            	//----------------当index越界时的行为表现--------------
            	testIndexOutOfRange();
            	break;
            case 11:
            	testNextPage();
        }
    }
    
    /**
     * With 10 records at offset 100 - 10 = 90, the loaded window is global items 90 to 99, the end
     * of the total. At page size 9 it splits locally into pages of 9 and 1, so the one nextPage
     * call lands on the one-record page at global 99. The flags are read before and after that
     * call.
     */
    private void testNextPage() throws AppException
    {

    	fillRecords(10, records);
    	pageSize = 9;
    	
    	model.setPageSize(pageSize);
    	totalSize = 100;
    	firstIndex = totalSize - records.size();
    	
    	model.setItems(records, firstIndex, totalSize);

    	Assertion.a("本地应当有下一页", model.hasNextPage());
    	Assertion.a("全局应当有下一页", model.hasMoreItems());
    	
    	model.nextPage();
    	
    	Assertion.b("本地应当没有下一页", model.hasNextPage());
    	Assertion.b("全局应当没有下一页", model.hasMoreItems());
    }

    /**
     * Page size 9 with 10 records at offset 9. select is called with 9, a valid index into records
     * but one past the last index 8 of the 9-item page, and with -1. In each try, if select
     * returns normally the Assertion.a line after it runs; only an IllegalArgumentException
     * reaches the catch.
     */
    private void testIndexOutOfRange() throws AppException
    {

    	fillRecords(10, records);
    	pageSize = 9;
    	
    	model.setPageSize(pageSize);
    	totalSize = 100;
    	firstIndex = pageSize;
    	
    	model.setItems(records, firstIndex, totalSize);

    	Assertion.a("验证未选中记录", model.getSelected());
    	int index = pageSize;
    	
    	try
    	{
    		model.select(index);
    		Assertion.a("index=" + index +"越界");
    	}
    	catch(IllegalArgumentException e)
    	{
    		Assertion.a(true);
    	}
    	
    	index = -1;
    	
    	try
    	{
    		model.select(index);
    		Assertion.a("index=" + index +"越界");
    	}
    	catch(IllegalArgumentException e)
    	{
    		Assertion.a(true);
    	}
    }

    /**
     * select takes an index relative to the current page. After nextPage, select(0) is paired with
     * records.elementAt(0 + 9), the tenth record; after previousPage, select(0) is paired with
     * records.elementAt(0) again.
     */
    private void testSelectionAcrossPages() throws AppException
    {

    	fillRecords(10, records);
    	pageSize = 9;
    	
    	model.setPageSize(pageSize);
    	totalSize = 100;
    	firstIndex = pageSize;
    	
    	model.setItems(records, firstIndex, totalSize);

    	Assertion.a("验证未选中记录", model.getSelected());
    	int index = 0;
    	model.select(index);
    	Assertion.b("验证记录选中正确", records.elementAt(index), model.getSelected());
    	
    	index = 1;
    	model.select(index);
    	Assertion.b("验证记录选中正确", records.elementAt(index), model.getSelected());
    	Assertion.a("本地有下一页", model.hasNextPage());
    	
    	model.nextPage();

    	index = 0;
    	model.select(index);
    	Assertion.b("验证记录选中正确", records.elementAt(index + pageSize), model.getSelected());
    	Assertion.a("本地有上一页", model.hasPreviousPage());
    	
    	model.previousPage();
    	
    	index = 0;
    	model.select(index);
    	Assertion.b("验证记录选中正确", records.elementAt(index), model.getSelected());
    }

    /**
     * All three selections stay on the first page. getSelected() is paired with
     * records.elementAt(index) after each call, so a later select must replace an earlier one,
     * including the move back to index 0.
     */
    private void testSelectionAfterNavigation() throws AppException
    {

    	fillRecords(10, records);
    	pageSize = 9;
    	
    	model.setPageSize(pageSize);
    	totalSize = 100;
    	firstIndex = pageSize;
    	
    	model.setItems(records, firstIndex, totalSize);

    	Assertion.a("本地有下一页", model.hasNextPage());
    	Assertion.a("验证未选中记录", model.getSelected());
    	int index = 0;
    	model.select(index);
    	Assertion.b("验证记录选中正确", records.elementAt(index), model.getSelected());
    	
    	index = 1;
    	model.select(index);
    	Assertion.b("验证记录选中正确", records.elementAt(index), model.getSelected());

    	index = 0;
    	model.select(index);
    	Assertion.b("验证记录选中正确", records.elementAt(index), model.getSelected());
    }
    
    /**
     * With records 0..9 and page size 9, the first page holds Integers 0 to 8, so each pageItem
     * element is paired with its own index i. After nextPage the page holds 10 - 9 = 1 item, the
     * record at index 9.
     */
    private void testPageRecordValues() throws AppException
    {

    	fillRecords(10, records);
    	pageSize = 9;
    	
    	model.setPageSize(pageSize);
    	totalSize = 100;
    	firstIndex = pageSize;
    	
    	model.setItems(records, firstIndex, totalSize);

    	Assertion.a("本地有下一页", model.hasNextPage());

    	Vector pageItem = model.getPageItems();
    	Assertion.a("本地数据记录数目验证", pageSize, pageItem.size());
    	for(int i = 0; i < pageSize; i++)
    	{
    		Assertion.a("取出的当前页面的数据验证", i, ((Integer)pageItem.elementAt(i)).intValue());
    	}

    	model.nextPage();
    	
    	Assertion.b("本地没有下一页", model.hasNextPage());

    	pageItem = model.getPageItems();
    	Assertion.a("翻页后，本地数据记录数目验证", records.size() - pageSize, pageItem.size());
    	// i runs over indices into records, here only 9; subtracting pageSize turns it into the
    	// index within the second page.
    	for(int i = pageSize; i < records.size() ; i++)
    	{
    		Assertion.a("翻页后，取出的当前页面的数据验证", ((Integer)records.elementAt(i)).intValue(), ((Integer)pageItem.elementAt(i - pageSize)).intValue());
    	}
    	
    }
    
    
    
    /**
     * Loads pageSize + 5 = 14 records at offset 9, so the local pages hold 9 and 5 items.
     * previousPage is called on the first page and nextPage on the last. In each try, a normal
     * return runs the Assertion.a line after the call, and only an IllegalStateException reaches
     * the catch. hasMoreItems is read on the last local page, whose window ends at 9 + 14 = 23,
     * below the total of 100.
     */
    private void testNavigationBounds() throws AppException
    {
   	pageSize = 9;
    	totalSize = 100;
    	fillRecords(pageSize + 5, records);
    	
    	model.setPageSize(pageSize);
    	firstIndex = pageSize;
    	model.setItems(records, firstIndex, totalSize);

    	Assertion.b("本地没有上一页", model.hasPreviousPage());
    	try
    	{
    		model.previousPage();
    		Assertion.a("没有上一页时不能前翻页");
    	}
    	catch(IllegalStateException e)
    	{
    		Assertion.a(true);
    	}

    	model.nextPage();
    	Assertion.b("本地没有下一页", model.hasNextPage());
    	Assertion.a("全局有下一页", model.hasMoreItems());
    	try
    	{
    		model.nextPage();
    		Assertion.a("没有下一页时不能后翻页");
    	}
    	catch(IllegalStateException e)
    	{
    		Assertion.a(true);
    	}
    }
    
    /**
     * One record at offset 100 - 1 = 99 is the last global item. There is only one local page, yet
     * the offset 99 lies past the first page of the total, so the local and global previous flags
     * are read separately.
     */
    private void testLastPage() throws AppException
    {
    	pageSize = 9;
    	totalSize = 100;
    	fillRecords(1, records);

    	model.setPageSize(pageSize);
    	firstIndex = totalSize - records.size();
    	
    	model.setItems(records, firstIndex, totalSize);
    	
    	Assertion.b("totalSize = " + totalSize +",firstInGlobal=" + firstIndex + ",本地视图应当没有下一页", model.hasNextPage());
    	Assertion.b("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"全局视图应当没有下一页", model.hasMoreItems());
    	Assertion.b("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"本地视图应当没有上一页", model.hasPreviousPage());
    	Assertion.a("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"全局视图应当有上一页", model.isOffsetPastPage());
    	
    	// Builds (100-100) 共 100条: the start is firstIndex + 1 = 100 and the end is firstIndex +
    	// records.size() = 100, both one-based.
    	String expectedRange =new StringBuffer()
        	.append("(").append(firstIndex + 1).append("-")
        		.append(firstIndex + records.size()).append(") 共 ").append(totalSize).append("条").toString();
    	Assertion.a("toString（）不对！", expectedRange, model.toString());
    }
    
    /**
     * Runs straight after setUp with no setPageSize or setItems call, so every flag, the
     * selection, toString length and getPageItems size are read from a freshly constructed
     * PagedList.
     */
    private void testInitialState() throws AppException
    {
    	Assertion.b("初始化时，全局视图没有下一页", model.hasMoreItems());
    	Assertion.b("初始化时，本地视图没有下一页", model.hasNextPage());
    	Assertion.b("初始化时，全局视图没有上一页", model.isOffsetPastPage());
    	Assertion.b("初始化时，本地视图没有上一页", model.hasPreviousPage());
        Assertion.a("初始化时，无结果", 0, model.toString().length());
    	Assertion.a("初始化时，无选中记录", model.getSelected());
    	Assertion.a("初始化时，无数据记录", 0, model.getPageItems().size());
    }
    
    /**
     * Page size, record count and total are all 10 at offset 0, so the loaded window is the whole
     * list on a single page; the expected range is (1-10) 共 10条.
     */
    private void testSingleFullPage() throws AppException
    {

    	fillRecords(10, records);
    	pageSize = records.size();
    	
    	firstIndex = 0;
    	totalSize = records.size();

    	model.setPageSize(pageSize);
    	model.setItems(records, firstIndex, totalSize);
    	
    	Assertion.b("本地视图应当没有下一页", model.hasNextPage());
    	Assertion.b("全局视图应当没有下一页", model.hasMoreItems());
    	Assertion.b("本地视图应当没有上一页", model.hasPreviousPage());
    	Assertion.b("全局视图应当没有上一页", model.isOffsetPastPage());
    	
    	String expectedRange =new StringBuffer()
        	.append("(").append(firstIndex + 1).append("-")
        		.append(firstIndex + records.size()).append(") 共 ").append(totalSize).append("条").toString();
    	Assertion.a("toString（）不对！", expectedRange, model.toString());
    }
    
    /**
     * 10 records at offset 0 of 100 with page size 9, so the first local page holds 9 of them.
     */
    private void testFirstPageToString() throws AppException
    {

    	fillRecords(10, records);
    	pageSize = 9;
    	totalSize = 100;

    	model.setPageSize(pageSize);
    	firstIndex = 0;
    	
    	model.setItems(records, firstIndex, totalSize);
    	
    	Assertion.a("totalSize = 100,firstInGlobal = 0,本地视图应当有下一页", model.hasNextPage());
    	Assertion.a("totalSize = 100,firstInGlobal = 0,全局视图应当有下一页", model.hasMoreItems());
    	Assertion.b("totalSize = 100,firstInGlobal = 0,本地视图应当没有上一页", model.hasPreviousPage());
    	Assertion.b("totalSize = 100,firstInGlobal = 0,全局视图应当没有上一页", model.isOffsetPastPage());
    	
    	// The range ends at pageSize, giving (1-9) 共 100条, not at the record count 10.
    	String expectedRange =new StringBuffer()
    		.append("(1-").append(pageSize).append(") 共 ")
    		.append(totalSize).append("条").toString();
    	Assertion.a("toString（）不对！", expectedRange, model.toString());
    }
    
    /**
     * 10 records at offset 9 of 100 with page size 9 put the window on the second page of the
     * total while the local view is on its first page. The expected string is (10-18) 共 100条, from
     * firstIndex + 1 = 10 and firstIndex + pageSize = 18.
     */
    private void testMiddlePage() throws AppException
    {
    	
    	fillRecords(10, records);
    	pageSize = 9;
    	totalSize = 100;

    	model.setPageSize(pageSize);
    	firstIndex = pageSize;
    	
    	model.setItems(records, firstIndex, totalSize);
    	
    	Assertion.a("totalSize = " + totalSize +",firstInGlobal=" + firstIndex + ",本地视图应当有下一页", model.hasNextPage());
    	Assertion.a("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"全局视图应当有下一页", model.hasMoreItems());
    	Assertion.b("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"本地视图应当没有上一页", model.hasPreviousPage());
    	Assertion.a("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"全局视图应当有上一页", model.isOffsetPastPage());

    	// Only one page's worth of records is shown, even though more are loaded.
    	String expectedRange =new StringBuffer()
    		.append("(").append(firstIndex + 1).append("-")
    			.append(firstIndex + pageSize).append(") 共 ").append(totalSize).append("条").toString();
    	Assertion.a("toString（）不对！", expectedRange, model.toString());
    }
    
    /**
     * Uses the same offset 9, page size 9 and total 100 as testMiddlePage and makes the same
     * calls, so its expected string is also (10-18) 共 100条.
     */
    private void testMiddlePageToString() throws AppException
    {
    	
    	fillRecords(10, records);
    	pageSize = 9;
    	totalSize = 100;

    	model.setPageSize(pageSize);
    	firstIndex = pageSize;
    	
    	model.setItems(records, firstIndex, totalSize);
    	
    	Assertion.a("totalSize = " + totalSize +",firstInGlobal=" + firstIndex + ",本地视图应当有下一页", model.hasNextPage());
    	Assertion.a("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"全局视图应当有下一页", model.hasMoreItems());
    	Assertion.b("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"本地视图应当没有上一页", model.hasPreviousPage());
    	Assertion.a("totalSize = " + totalSize +",firstInGlobal=" + firstIndex +"全局视图应当有上一页", model.isOffsetPastPage());

    	String expectedRange =new StringBuffer()
    		.append("(").append(firstIndex + 1).append("-")
    			.append(firstIndex + pageSize).append(") 共 ").append(totalSize).append("条").toString();
    	Assertion.a("toString（）不对！", expectedRange, model.toString());
    }
    
    
    /**
     * Runs before each case. fillRecords appends rather than replaces, so a reused Vector would
     * stack records, for example two fills of 10 giving 20; a new Vector keeps each test's record
     * values equal to their indices.
     */
    public final void setUp()
    {
        model = new PagedList(1);
        records = new Vector(10);
        pageSize = 0;
        totalSize = 0;
        firstIndex = 0;
    }
    
    /**
     * Drops the model and records and zeroes the ints so nothing left by one case reaches the
     * next.
     */
    public final void tearDown()
    {
    	model = null;
    	records = null;
        pageSize = 0;
        totalSize = 0;
        firstIndex = 0;
    }
    
    /**
     * Appends Integers 0 to count - 1 to the given Vector, so each value equals its index only
     * when the Vector starts empty. A count of 0 or less adds nothing.
     */
    public static void fillRecords(int count, Vector records) {
    	for(int i = 0; i < count; i++)
    	{
    		records.addElement(new Integer(i));
    	}
    }
    
}
