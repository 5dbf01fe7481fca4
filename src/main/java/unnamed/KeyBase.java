package unnamed;

/**
 * 请求参数键类的共同基类。
 */
public abstract class KeyBase {
}
