package unnamed;

import java.io.IOException;

/**
 * 瓦片来源：按瓦片坐标生成图块。
 */
public interface ItemFactory {

    /**
     * @return 图块；存储正忙时为null
     * @throws IOException 瓦片不在本地时为TileLoadException
     */
    public abstract ImageFrame create(int x, int y, int z) throws IOException;
}
