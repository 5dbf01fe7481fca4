/*
 * Unit tests for the static POI pools in PoiPool. There are three pools: full POIs, named POIs and
 * empty POIs. Each has its own pointer, and each obtain raises that pointer by one while each
 * recycle or reset lowers it. The pool also supplies a shared StringBuffer and a copyChars helper.
 * The pointers live in static state that every test shares, so each test brings the pointer it
 * touched back to zero before it ends. Several later tests start by pairing the full, empty or
 * named pointer with 0, and they depend on this.
 */
package com.mirora.map.models;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.MapItem;
import unnamed.PoiPool;

public class POIPoolTest extends TestCase {
    
    /**
     * JMUnit calls this with a test number. The switch maps each number from 0 to 16 to exactly
     * one test, and the order of the cases in the switch has no effect.
     */
    public final void a(int testNumber) throws Throwable {
        switch (testNumber) {
            case 4: testBigStringBuffer();
            break;
            case 16: testCopySourceBuffer();
            break;
            case 15: testCopyEmptyBuffers();
            break;
            case 14: testCopyBuffersReversed();
            break;
            case 13: testPopNamedPool();
            break;
            case 12: testPopEmptyPool();
            break;
            case 11: testPopSinglePoi();
            break;
            case 10: testPopNamedBeyondCapacity();
            break;            
            case 9: testPopEmptyBeyondCapacity();
            break;       
            case 8: testPopFullBeyondCapacity();
            break;
            case 0: testPopFullPool();
            break;            
            case 1: testInitializedEmptyDescription();
            break;
            case 2: testInitializedEmptyName();
            break;
            case 3: testInitializedNameNull();
            break;
            case 5: testPushFullPoolPointers();
            break;
            
            //push
            case 6: testPushNullRejected();
            break;
            case 7: testPushStateErrors();
            break;  
        }
    }
    
    public POIPoolTest() {
        // The 17 matches the seventeen case numbers handled in a. Adding a test means adding a
        // case and raising this count together.
        super(17, "POIPoolTest");
    }
    
    /**
     * 测试拷贝源字符串缓冲区。
     */
    private static void testCopySourceBuffer() throws AppException {
        String bufferString = "6+52656";
        StringBuffer source = new StringBuffer(bufferString);
        StringBuffer destination = new StringBuffer("abc");
        // The checks pair both buffers with the source text. This means the destination's "abc"
        // must be replaced rather than appended to, and the source must be left as it was.
        PoiPool.copyChars(source, destination);
        Assertion.a("源有字符串时，拷贝后两个字符串缓冲相等1", bufferString, destination.toString());
        Assertion.a("源有字符串时，拷贝后两个字符串缓冲相等2", bufferString, source.toString());
    }

    /**
     * 测试拷贝一个空字符串缓存到另一个空字符串缓存。
     */
    private static void testCopyEmptyBuffers() throws AppException {
        StringBuffer source = new StringBuffer("");
        StringBuffer destination = new StringBuffer("");
        PoiPool.copyChars(source, destination);
        Assertion.a("都为空字符串时，拷贝后两个字符串缓冲相等", source.toString(), destination.toString());
    }

    /**
     * 测试拷贝一个非空字符串缓存到另一个空字符串缓存。
     */
    private static void testCopyBuffersReversed() throws AppException {
        String bufferString = "6+52656";
        StringBuffer source = new StringBuffer(bufferString);
        StringBuffer destination = new StringBuffer("");
        PoiPool.copyChars(source, destination);
        Assertion.a("源有字符串时，拷贝后两个字符串缓冲相等1", bufferString, source.toString());
        Assertion.a("源有字符串时，拷贝后两个字符串缓冲相等2", bufferString, destination.toString());
    }

    private static void testPopNamedPool() throws AppException {
        // Nothing is recycled here, so after 20 obtains the named pointer is paired with 20. The
        // reset then drops it straight to 0, which keeps the named pool at zero for tests that run
        // later.
        for(int i = 0; i < 20; i++) {
            PoiPool.obtainNamedPoi();
        }
        Assertion.a("POP若干次以后，带名称POI指针不对", 20, PoiPool.getNamedPointer());
        PoiPool.resetNamedPointer();
        Assertion.a("回收后指针为0", 0, PoiPool.getNamedPointer());
    }

    private static void testPopEmptyPool() throws AppException {
        for(int i = 0; i < 20; i++) {
            PoiPool.obtainEmptyPoi();
        }
        Assertion.a("POP若干次以后，空POI指针不对", 20, PoiPool.getEmptyPointer());
        PoiPool.resetEmptyPointer();
        Assertion.a("回收后指针为0", 0, PoiPool.getEmptyPointer());
    }

    private static void testPopFullPool() throws AppException {
        for(int i = 0; i < 20; i++) {
            PoiPool.obtainPoi();
        }
        Assertion.a("POP若干次以后，满POI指针不对", 20, PoiPool.getFullPointer());
        PoiPool.resetFullPointer();
        Assertion.a("回收后指针为0", 0, PoiPool.getFullPointer());
    }
    
    private static void testPopNamedBeyondCapacity() throws AppException {
        // The capacity is read before any obtain. This lets the loop drain the pool exactly, so
        // the pointer equals that size afterward.
        int size = PoiPool.getNamedCapacity();
        for(int i = 0; i < size; i++) {
            PoiPool.obtainNamedPoi();
        }
        Assertion.a("pop完所有的POI后，应当指向最后一个", size, PoiPool.getNamedPointer());
        // This obtain goes one past the original capacity. The checks then pair the pointer with
        // size + 1 and require a capacity larger than size, so the pool must grow instead of
        // failing.
        PoiPool.obtainNamedPoi();
        Assertion.a("再次pop后，应当指向原来的下一条", (size + 1), PoiPool.getNamedPointer());
        Assertion.a("再次pop后，POIPool的容量应当扩大了", (size < PoiPool.getNamedCapacity()));
        PoiPool.resetNamedPointer();
    }
    
    private static void testPopEmptyBeyondCapacity() throws AppException {
        int size = PoiPool.getEmptyCapacity();
        for(int i = 0; i < size; i++) {
            PoiPool.obtainEmptyPoi();
        }
        Assertion.a("pop完所有的POI后，应当指向最后一个", size, PoiPool.getEmptyPointer());
        PoiPool.obtainEmptyPoi();
        Assertion.a("再次pop后，应当指向原来的下一条", size + 1, PoiPool.getEmptyPointer());
        Assertion.a("再次pop后，POIPool的容量应当扩大了", (size < PoiPool.getEmptyCapacity()));
        PoiPool.resetEmptyPointer();
    }
    
    private static void testPopFullBeyondCapacity() throws AppException {
        int size = PoiPool.getFullCapacity();
        for(int i = 0; i < size; i++) {
            PoiPool.obtainPoi();
        }
        Assertion.a("pop完所有的POI后，应当指向最后一个", size, PoiPool.getFullPointer());
        PoiPool.obtainPoi();
        Assertion.a("再次pop后，应当指向原来的下一条", size + 1, PoiPool.getFullPointer());
        Assertion.a("再次pop后，POIPool的容量应当扩大了", (size < PoiPool.getFullCapacity()));
        PoiPool.resetFullPointer();
    }

    private static void testPopSinglePoi() throws AppException {
        // This only reads 0 if every earlier test left the full pointer at zero.
        Assertion.a("验证满POI初始状态下的指针值", 0, PoiPool.getFullPointer());
        MapItem item = PoiPool.obtainPoi();
        Assertion.a("pop一个POI后，验证满POI指针值", 1, PoiPool.getFullPointer());
        // Recycling the one item taken takes the pointer from 1 back to 0.
        PoiPool.recycleFullPoi(item);
        Assertion.a("验证满POI初始状态下的指针值", 0, PoiPool.getFullPointer());
    }

    /**
     * 验证初始化后的空POI：
     * <ul>
     * <li>名称为null！</li>
     * </ul>
     */
    private static void testInitializedNameNull() throws AppException {
        MapItem poi = PoiPool.obtainEmptyPoi();
        // An empty POI is paired with a null name and an empty title. This differs from the named
        // and full pools, which are paired with an empty name.
        Assertion.a("初始化后名称为null!", (Object) poi.getName());
        Assertion.a("初始化后描述信息为空!", "", poi.getTitle()); 
        PoiPool.recycleEmptyPoi(poi);        
    }

    /**
     * 验证初始化后的带名称POI：
     * <ul>
     * <li>名称为空！</li>
     * </ul>
     */
    private static void testInitializedEmptyName() throws AppException {
        MapItem poi = PoiPool.obtainNamedPoi();
        Assertion.a("初始化后名称为空字符串!", "", poi.getName());
        Assertion.a("初始化后描述信息为空!", "", poi.getTitle());
        PoiPool.recycleNamedPoi(poi);
    }
    
    /**
     * 验证初始化后的满POI：
     * <ul>
     * <li>描述信息为空！</li>
     * </ul>
     */
    private static void testInitializedEmptyDescription() throws AppException {
        MapItem poi = PoiPool.obtainPoi();
        Assertion.a("初始化后名称为空字符串!", "", poi.getName());
        Assertion.a("初始化后描述信息为空字符串!", "", poi.getTitle());
        PoiPool.recycleFullPoi(poi);
    }

    private static void testBigStringBuffer() throws AppException {
        // The second getSharedBuffer call is paired with length 0. After that, appending
        // "Northwind2" to buffer1 is paired with exactly "Northwind2", so both calls must hand
        // back one buffer, emptied on each call. Text left in it from an earlier call does not
        // survive.
        StringBuffer buffer1 = PoiPool.getSharedBuffer();
        Assertion.a("每次调用时getBigStringBuffer（）方法时，其初始长度都为0", 0, buffer1.length());
        String text = "Northwind1";
        buffer1.append(text);
        Assertion.a("对该StringBuffer的使用与常规相同!", text, buffer1.toString());
        StringBuffer temp = PoiPool.getSharedBuffer();
        Assertion.a("每次调用时getBigStringBuffer（）方法时，其初始长度都为0", 0, temp.length());
        String text2 = "Northwind2";
        buffer1.append(text2);
        Assertion.a("对该StringBuffer的使用与常规相同!", text2, buffer1.toString());
    }
    
    private static void testPushFullPoolPointers() throws AppException {
        Assertion.a("验证满POI初始状态下的指针值", 0, PoiPool.getFullPointer());
        
        // Twenty items are taken one at a time. After item i the pointer is paired with i + 1, so
        // it runs from 1 up to 20.
        int size = 20;
        MapItem poi[] = new MapItem[size];
        for(int i = 0; i < size; i++) {
            poi[i] = PoiPool.obtainPoi();
            Assertion.a("pop一个POI后，验证满POI指针值,i=" + i, (i + 1), PoiPool.getFullPointer());
        }
        
        for(int i = 0; i < size; i++) {
            // Items go back in the order they were taken. After recycling item i the pointer is
            // paired with size - i - 1; for example, after the first recycle 20 - 0 - 1 = 19, and
            // it ends at 0.
            PoiPool.recycleFullPoi(poi[i]);
            Assertion.a("验证满POI的指针值,i=" + i, (size - i - 1), PoiPool.getFullPointer());
        }
    }
    
    private static void testPushNullRejected() throws AppException {
        try{
            // Each of the three recycle methods is expected to throw IllegalArgumentException for
            // null. If a call returns normally, the next line is the check that reports it.
            PoiPool.recycleEmptyPoi(null);
            Assertion.a("不应当push 一个null值!");
        }
        catch(IllegalArgumentException ie) {
            Assertion.a(true);
        }
        
        try{
            PoiPool.recycleFullPoi(null);
            Assertion.a("不应当push 一个null值!");
        }
        catch(IllegalArgumentException ie) {
            Assertion.a(true);
        }
        
        try{
            PoiPool.recycleNamedPoi(null);
            Assertion.a("不应当push 一个null值!");
        }
        catch(IllegalArgumentException ie) {
            Assertion.a(true);
        }
    }
    
    private static void testPushStateErrors() throws AppException {
        MapItem temp = null;
        Assertion.a("验证满POI初始状态下的指针值", 0, PoiPool.getFullPointer());
        
        // An item from the empty pool is handed to the full pool, and IllegalStateException is
        // expected. The catch then returns the item to its own pool, so the empty pointer is back
        // at 0 for the check that follows.
        temp = PoiPool.obtainEmptyPoi();
        try {
            PoiPool.recycleFullPoi(temp);
            Assertion.a("无pop,不能push");
        }
        catch(IllegalStateException ie) {
            PoiPool.recycleEmptyPoi(temp);
            Assertion.a(true);
        }
        
        Assertion.a("验证空POI初始状态下的指针值", 0, PoiPool.getEmptyPointer());
        
        temp = PoiPool.obtainPoi();
        try {
            // This reverses the case above: a full POI is handed to the empty pool, then given
            // back to the full pool in the catch.
            PoiPool.recycleEmptyPoi(temp);
            Assertion.a("无pop,不能push");
        }
        catch(IllegalStateException ie) {
            PoiPool.recycleFullPoi(temp);
            Assertion.a(true);
        }
        
        // This check reads the named pointer, which the next block relies on being 0 before an
        // empty POI is offered to the named pool.
        Assertion.a("验证满POI初始状态下的指针值", 0, PoiPool.getNamedPointer());
        
        temp = PoiPool.obtainEmptyPoi();
        try {
            PoiPool.recycleNamedPoi(temp);
            Assertion.a("无pop,不能push");
        }
        catch(IllegalStateException ie) {
            PoiPool.recycleEmptyPoi(temp);
            Assertion.a(true);
        }
    }
}
