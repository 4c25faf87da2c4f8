package app.net;

import com.dravovex.host.DeviceLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Connector {
    /**
     * Mode flags combine bitwise, and MODE_BOTH is 3, meaning read and write.
     */
    public static final int MODE_READ = 1, MODE_WRITE = 2, MODE_BOTH = MODE_READ | MODE_WRITE;

    /**
     * 打开一个连接
     *
     * @param url 连接地址
     * @return 连接对象
     */
    public static Releasable open(String url) throws IOException {
        // Defaults to MODE_BOTH with timeouts on.
        return open(url, MODE_BOTH, true);
    }

    /**
     * 打开一个连接
     *
     * @param url  连接地址
     * @param mode 打开模式
     * @return 连接对象
     */
    public static Releasable open(String url, int mode) throws IOException {
        // Timeouts stay on.
        return open(url, mode, true);
    }

    /**
     * 打开一个连接
     *
     * @param url      连接地址
     * @param mode     打开模式
     * @param timeouts 是否开启超时
     * @return 连接对象
     */
    public static Releasable open(String url, int mode, boolean timeouts) throws IOException {
        // Every overload ends here and delegates to DeviceLoader.device.
        return DeviceLoader.device.openConnection(url, mode, timeouts);
    }

    /**
     * 打开一个连接, 并返回DataInputStream
     *
     * @param url 连接地址
     * @return DataInputStream对象
     */
    public static DataInputStream openInputData(String url) throws IOException {
        // Opens in MODE_BOTH. The connection must implement InputSource, otherwise the cast throws
        // ClassCastException.
        return ((InputSource) open(url)).openDataInput();
    }

    /**
     * 打开一个连接, 并返回DataOutputStream
     *
     * @param url 连接地址
     * @return DataOutputStream对象
     */
    public static DataOutputStream openOutputData(String url) throws IOException {
        // Opens in MODE_BOTH. The connection must implement OutputSink, otherwise the cast throws
        // ClassCastException.
        return ((OutputSink) open(url)).openDataOutput();
    }

    /**
     * 打开一个连接, 并返回InputStream
     *
     * @param url 连接地址
     * @return InputStream对象
     */
    public static InputStream openInputStream(String url) throws IOException {
        return ((InputSource) open(url)).openInputStream();
    }

    /**
     * 打开一个连接, 并返回OutputStream
     *
     * @param url 连接地址
     * @return OutputStream对象
     */
    public static OutputStream openOutputStream(String url) throws IOException {
        return ((OutputSink) open(url)).openOutputStream();
    }
}
