package unnamed;

/**
 * 公交换乘请求的请求类型（at）。取值"t"：服务器按 at=t 把请求分派到公交换乘（k 关键字、s 周边、b 公交线路、g 注册、lm 基站定位）。
 */
public final class SessionClock extends KeyBase {

    public static String getElapsed() {

        return "t";
    }
    public static SessionClock start() {

        return new SessionClock();
    }
}
