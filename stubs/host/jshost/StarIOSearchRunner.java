/*
 * Stand-in for StarIO's LAN search (a host part): a Robolectric runner whose sandbox routes the app's
 * StarIOPort.searchPrinter calls (from LabelPrinterDiscoverTask) to search(). StarIO broadcasts its probe
 * from every private-range interface, which runs and tests must never do; search() asks only the loopback
 * hosts named by the system property stario.search.hosts (comma-separated; unset finds none) with StarIO's
 * UDP probe on 22222, and lists each that answers. Other targets run StarIO's own search.
 * Why not a shadow: Robolectric can't instrument StarIO (its obfuscated constructors fail verification
 * once instrumented), so the call is intercepted where the app makes it. Use: @RunWith(StarIOSearchRunner.class).
 */
package jshost;

import android.content.Context;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StarIOSearchRunner extends RobolectricTestRunner {

    public StarIOSearchRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> all = new ArrayList<>(super.findInterceptors());
        all.add(new Search());
        return all;
    }

    /** Calls are intercepted only inside instrumented classes: the app's caller is made one. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("com.t2s.mytakeaway.printer.v2.task.LabelPrinterDiscoverTask").build();
    }

    /** Loaded again inside the sandbox, where its handle is bound to the call. */
    public static class Search extends Interceptor {
        /** The 28 bytes StarIO's getPort sends to 22222 (as seen on the wire). */
        private static final byte[] PROBE = "STR_BCAST\0\0\0\0\0\0\0RQ1.0.0\0\0\u001cd1".getBytes(StandardCharsets.ISO_8859_1);

        public Search() {
            super(new MethodRef("com.starmicronics.stario.StarIOPort", "searchPrinter"));
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(Search.class, "search", type);
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                try {
                    return search((String) params[0], (Context) params[1]);
                } catch (StarIOPortException e) {
                    throw new RuntimeException(e);
                }
            };
        }

        public static ArrayList<PortInfo> search(String target, Context context) throws StarIOPortException {
            if (!"TCP:".equals(target)) {
                return StarIOPort.searchPrinter(target, context);
            }
            ArrayList<PortInfo> found = new ArrayList<>();
            for (String host : System.getProperty("stario.search.hosts", "").split(",")) {
                host = host.trim();
                if (host.isEmpty()) {
                    continue;
                }
                try (DatagramSocket socket = new DatagramSocket()) {
                    InetAddress address = InetAddress.getByName(host);
                    if (!address.isLoopbackAddress()) {
                        continue;
                    }
                    socket.setSoTimeout(2000);
                    socket.send(new DatagramPacket(PROBE, PROBE.length, address, 22222));
                    byte[] reply = new byte[512];
                    DatagramPacket packet = new DatagramPacket(reply, reply.length);
                    socket.receive(packet);
                    // The model name is NUL-terminated at offset 36; the reply carries no MAC address
                    int end = 36;
                    while (end < packet.getLength() && reply[end] != 0) {
                        end++;
                    }
                    found.add(new PortInfo("TCP:" + host, "", new String(reply, 36, Math.max(end - 36, 0), StandardCharsets.US_ASCII), ""));
                } catch (IOException e) {
                    // no answer: not listed
                }
            }
            return found;
        }
    }
}
