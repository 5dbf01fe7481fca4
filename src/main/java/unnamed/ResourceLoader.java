/*
 * Loads a resource from the jar fully into a byte array and returns null when the resource is not
 * found.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：加载资源
 */
public final class ResourceLoader {
    /**
     * 读取jar包内资源文件。
     * @param resourcePath jar包内资源文件的相对路径，如<code>/cityinfo.txt</code>。
     * @return byte[] 返回文件的二进制数据数组，如果文件不存在则返回null。
     * @throws IOException 如果读取文件出错
     */
    public static byte[] readResource(String resourcePath) throws IOException {
        InputStream is = resourcePath.getClass().getResourceAsStream(resourcePath);
        
        if (is == null) {
            return null;
        }

        // The buffer starts at 20 KB and grows as needed. Input is copied in 5 KB chunks until
        // read returns -1, so resources of any size are read whole.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(20 * 1024);
        byte[] data = new byte[5 * 1024];
        int bytesRead;
        while ((bytesRead = is.read(data)) != -1) {
            baos.write(data, 0, bytesRead);
        }

        byte[] resultData = baos.toByteArray();
        baos.close();
        is.close();

        return resultData;
    }
}
