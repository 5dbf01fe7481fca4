/*
 * Checks TileBuffer sizing, how global tile indices map to buffer slots, and how many tiles the
 * loader fetches as the target moves or the zoom changes. The buffer and loader fields are shared
 * between cases: i builds a 140 by 220 buffer, installs a CountingLoader as tileSource and starts
 * the buffer on its own thread. testBufferDimensions replaces the buffer, and the other two cases
 * use whatever 3 by 3 buffer the field holds.
 */
package com.mirora.map.models;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.ImageFrame;
import unnamed.TileBuffer;
import unnamed.AppException;
import unnamed.ItemFactory;

/*
 * 瓦片缓存的检验：缓存的行列数、本地行列的计算，以及加载线程读取瓦片的内容和次数。
 */
public class TileBufferTest extends TestCase {

	private TileBuffer buffer;
	private CountingLoader loader;
	public TileBufferTest(){
		super(3, "TileBufferTest");
	}
	
	public final void a(int number) throws Exception {
		switch (number) {
		case 0:
			testBufferDimensions();
			return;
		case 1:
			testLocalCoordinates();
			return;
		case 2:
			testTileContents();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Relies on buffer already being 3 by 3, as both i and the last case of testBufferDimensions
	 * leave it. Slots then follow the index modulo 3: 1688 = 3 × 562 + 2 gives column 2, and 771 =
	 * 3 × 257 gives row 0.
	 */
	private void testLocalCoordinates() throws Exception {
        
        Assertion.a("校验rows", 3, buffer.getRowCount());
        Assertion.a("校验cols", 3, buffer.getColumnCount());
        
        Assertion.a("校验LocalX1", 2, buffer.columnOf(1688));
        Assertion.a("校验LocalY1", 0, buffer.rowOf(771));
        Assertion.a("校验LocalX2", 0, buffer.columnOf(1689));
        Assertion.a("校验LocalY2", 1, buffer.rowOf(772));
        Assertion.a("校验LocalX3", 1, buffer.columnOf(1690));
        Assertion.a("校验LocalY3", 2, buffer.rowOf(773));
        Assertion.a("校验LocalX4", 2, buffer.columnOf(1691));
        Assertion.a("校验LocalY4", 0, buffer.rowOf(774));
        
    }
	
    private void testBufferDimensions() throws AppException {
        
        buffer = new TileBuffer(100, 100, 256);

        Assertion.a("校验缓存Tile行数1", 2, buffer.getRowCount());
        Assertion.a("校验缓存Tile列数1", 2, buffer.getColumnCount());
        
        
        buffer = new TileBuffer(156, 156, 256);
    
        Assertion.a("校验缓存Tile行数2", 3, buffer.getRowCount());
        Assertion.a("校验缓存Tile列数2", 3, buffer.getColumnCount());
        
        buffer = new TileBuffer(200, 200, 256);
        Assertion.a("校验缓存Tile行数3", 3, buffer.getRowCount());
        Assertion.a("校验缓存Tile列数3", 3, buffer.getColumnCount());

        // Width 200 with height 100 gives 3 columns and 2 rows, so the first argument sizes the
        // columns and the second the rows.
        buffer = new TileBuffer(200, 100, 256);
        Assertion.a("校验缓存Tile行数4", 2, buffer.getRowCount());
        Assertion.a("校验缓存Tile列数4", 3, buffer.getColumnCount());
        
        buffer = new TileBuffer(412, 412, 256);
        Assertion.a("校验缓存Tile行数5", 4, buffer.getRowCount());
        Assertion.a("校验缓存Tile列数5", 4, buffer.getColumnCount());
        
        buffer = new TileBuffer(412, 413, 256);
        Assertion.a("校验缓存Tile行数6", 4, buffer.getRowCount());
        Assertion.a("校验缓存Tile列数6", 4, buffer.getColumnCount());
        
        // The same 140 by 220 size as in i, which leaves buffer at 3 by 3 for the later cases.
        buffer = new TileBuffer(140, 220, 256);
        Assertion.a("校验缓存Tile行数7", 3, buffer.getRowCount());
        Assertion.a("校验缓存Tile列数7", 3, buffer.getColumnCount());
       
    }

	// 创建缓存并启动加载线程
	public final void i() throws IOException, InterruptedException {
        
        buffer = new TileBuffer(140, 220, 256);
        loader = new CountingLoader();
        buffer.tileSource = loader;
        // The buffer runs as a Runnable on its own thread, so load counts are read only after
        // isIdle reports true.
        new Thread(buffer).start();
    }
	private void testTileContents() throws Exception {

        int zoomLevel = 11 ;
        int tx = 430848;
        int ty = 197888;
        int tx0 = 1682;
        int ty0 = 773;
        
        
        
        buffer.setTarget(tx, ty, zoomLevel);
        // Polls every 20 ms until the buffer is idle, calling setPaused(false) on each pass so a
        // paused buffer does not stall the wait.
        while (!buffer.isIdle()) {
            Thread.sleep(20);
            buffer.setPaused(false);
        }
        Assertion.b("校验tile内容1", buffer.getTile(tx0, ty0, zoomLevel));
        Assertion.b("校验tile内容2", buffer.getTile(tx0, ty0-1, zoomLevel));
        Assertion.b("校验tile内容3", buffer.getTile(tx0+1, ty0, zoomLevel));
        Assertion.b("校验tile内容4", buffer.getTile(tx0+1, ty0-1, zoomLevel));
        // Four loads for the first target, matching the four tiles checked above.
        Assertion.a("校验读取次数", 4, loader.loadCount);
        
        // Moves 128 in both x and y, half of the 256 tile size, which raises the count by five to
        // 9.
        tx = 430976;
        ty = 198016;
        buffer.setTarget(tx, ty, zoomLevel);
        while (!buffer.isIdle()) {
            Thread.sleep(100);
            buffer.setPaused(false);
        }
        Assertion.b("校验tile内容5", buffer.getTile(tx0+1, ty0, zoomLevel));
        Assertion.b("校验tile内容6", buffer.getTile(tx0+1, ty0-1, zoomLevel));
        Assertion.b("校验tile内容7", buffer.getTile(tx0+1, ty0+1, zoomLevel));
        Assertion.a("校验读取次数", 9, loader.loadCount);
        
        
        // Takes x from the first target and y from the second; all six tiles checked are expected
        // from the buffer, so the count stays at 9.
        buffer.setTarget(430848, 198016, zoomLevel);
        while (!buffer.isIdle()) {
            Thread.sleep(20);
            buffer.setPaused(false);
        }
        Assertion.b("校验tile内容8", buffer.getTile(tx0, ty0, zoomLevel));
        Assertion.b("校验tile内容9", buffer.getTile(tx0, ty0-1, zoomLevel));
        Assertion.b("校验tile内容10", buffer.getTile(tx0, ty0+1, zoomLevel));
        Assertion.b("校验tile内容11", buffer.getTile(tx0+1, ty0, zoomLevel));
        Assertion.b("校验tile内容12", buffer.getTile(tx0+1, ty0-1, zoomLevel));
        Assertion.b("校验tile内容13", buffer.getTile(tx0+1, ty0+1, zoomLevel));
        Assertion.a("校验读取次数", 9, loader.loadCount);
        
    
        // Zoom 12 with coordinates about twice those at zoom 11; 3366 and 1546 are twice 1683 and
        // 773, and six new loads take the count from 9 to 15.
        buffer.setTarget(861696,395904, zoomLevel + 1);
        while (!buffer.isIdle()) {
            Thread.sleep(20);
            buffer.setPaused(false);
        }
        tx0 = 3366;
        ty0 = 1546;
        Assertion.b("校验tile内容14", buffer.getTile(tx0, ty0, zoomLevel + 1));
        Assertion.a("校验读取次数", 15, loader.loadCount);
        
	}
    // 记录加载次数，所有瓦片都用同一张图片
    private static class CountingLoader implements ItemFactory {
        
        /**
         * One image is shared by every tile; createImage throws IOException when the resource
         * cannot be loaded, which is why the constructor declares it.
         */
        private Image image = Image.createImage("/logo.png");
        public int loadCount;

        CountingLoader() throws IOException {
        }

        /**
         * Each call bumps loadCount, which the assertions count, then wraps the shared image with
         * the three given arguments.
         */
        public ImageFrame create(int p1, int p2, int p3) {
            System.out.println("loading image: " + p1 + "_" + p2 + "_" + p3);
            loadCount++;
            return new ImageFrame(image, p1, p2, p3);
        }
        
    }

}
