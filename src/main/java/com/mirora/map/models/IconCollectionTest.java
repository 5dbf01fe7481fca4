/*
 * Checks that the shared ImageRegistry returns the same icons as PNG resources loaded straight
 * from the jar, and that out-of-range requests throw IllegalArgumentException. The harness calls
 * a(int) with ID 0 for the selected-icon check and ID 1 for the type-icon check. Each check loads
 * an expected Image through loadImage and compares it with the registry's image through
 * assertImagesMutableEqual, which checks mutability first, then height and width, then every ARGB
 * pixel.
 */
package com.mirora.map.models;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppException;
import unnamed.ImageRegistry;

public class IconCollectionTest extends TestCase{

    /**
     * Obtained once in the constructor and used by both checks.
     */
    private ImageRegistry collection;
    public IconCollectionTest (){
        super(2, "IconCollection");
        // Type indices 0 to 5; checkIconCollection pairs position i with typeNames[i], so
        // typeNames needs at least six entries.
        this.indices = new int[]{0,1,2,3,4,5};
        collection = ImageRegistry.getInstance();
    }

	public final void a(int testCaseID) throws Throwable{
	    switch (testCaseID){
	    case 0:
	        this.checkSelectedIcons();
	        break;
	    case 1:
	        this.checkIconCollection();
	        break;
	    }
    } // a

	private final int indices[];

	public final void checkIconCollection() throws IOException, AppException{
		for (int i = 0; i < indices.length; i++){

			Image expected = loadImage(ImageRegistry.typeNames[i]);

			assertImagesMutableEqual("图片不正确 ",
			        expected, collection.getTypeImage(this.indices[i]));
		}

		// One value below zero, one far above, and one past the end of typeNames; the Assertion.a
		// call with a message is reached only if getTypeImage returns instead of throwing.
		int indexes[] = new int[]{-1,100,ImageRegistry.typeNames.length + 1};

		for (int i = 0; i < indexes.length; i++){
			try{
				collection.getTypeImage(indexes[i]);
				Assertion.a("应当抛出参数异常！" + indexes[i]);
			}
			catch (IllegalArgumentException e){
				Assertion.a(true);
			}
		}
	}

	public final void checkSelectedIcons() throws IOException, AppException{

		// Order numbers 1 to 9 are the valid range; unselected images come from /orange/ and
		// selected ones from /blue/, so 3 with true loads /blue/3.png.
		for (int i = 1; i <= 9; i++){

			Image expected = loadImage("orange/" + i);

			assertImagesMutableEqual("获取非选定图片不正确 ",
			        expected, collection.getOrderImage(i, false));
		}

		for (int i = 1; i <= 9; i++){

			Image expected = loadImage("blue/" + i);

			assertImagesMutableEqual("获取选定图片不正确 ",
			        expected, collection.getOrderImage(i, true));
		}

		// 0 and 10 sit just outside the 1 to 9 range, and -200 and 100 are far outside it.
		int indexes[] = new int[]{-200, -1,0,10,100};

		for (int i = 0; i < indexes.length; i++){
			try{
				collection.getOrderImage(indexes[i], true);
				Assertion.a("应当抛出参数异常！" + indexes[i]);
			}
			catch (IllegalArgumentException e){
				Assertion.a(true);
			}
		}
	}

	public static void assertImagesEqual(String message, final Image expected, final Image actual) throws AppException{
	    Assertion.a(message + ".高度不等.", expected.getHeight(), actual.getHeight());
	    Assertion.a(message + ".宽度不等.", expected.getWidth(), actual.getWidth());
	    // Each array holds width times height ints, so a 16 by 16 icon gives 256; the equal sizes
	    // asserted above give both arrays the same length.
	    final int []actuals = new int[actual.getWidth() * actual.getHeight()];
	    final int []expected4Actual = new int[expected.getWidth() * expected.getHeight()];
	    // getRGB with scanlength equal to width copies the whole image row by row into one flat
	    // array from offset 0.
	    actual.getRGB(actuals, 0, actual.getWidth(), 0, 0, actual.getWidth(), actual.getHeight());
	    expected.getRGB(expected4Actual, 0, expected.getWidth(), 0, 0, expected.getWidth(), expected.getHeight());
	    assertPixelsEqual("image内容不相等!" + message, expected4Actual, actuals);
	}

	public static void assertImagesMutableEqual(String message, final Image expected, final Image actual) throws AppException{
	    // Image.createImage from a resource yields an immutable image, so the registry's icons
	    // must also be immutable to match.
	    Assertion.a(message + ".可变性不等.", expected.isMutable(), actual.isMutable());
	    assertImagesEqual(message, expected, actual);
	}

	/**
     * 判断两个整型数组中的所有元素是否相同，如果相同，则测试成功，否则测试失败。
     * @param expected 第一个整型数组
     * @param actual 第二个整型数组
     */
    public static void assertPixelsEqual(String message, final int[] expected, final int[] actual) throws AppException
    {
            Assertion.a(message + ",长度应当相等！", expected.length, actual.length);
            int index = 0;
            for (index = 0; index < expected.length; index++)
            {
                    Assertion.a(message, expected[index], actual[index]);
            }
    }

    private static Image loadImage(String name) throws IOException{
        // For example "orange/3" becomes "/orange/3.png", a path from the jar root; a missing
        // resource makes createImage throw IOException.
        final String uri = "/" + name + ".png";
        System.out.println("name=" + name);
        return Image.createImage(uri);
    }

}
