package RenleRen;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * A UDP component on a DatagramSocket. While active, a receiving thread hands each datagram to
 * receivePacket with its sender's address and port.
 */
public abstract class DatagramComponent
{
    /** Empty data, passed on where a packet carries none. */
    public static final byte[] NO_DATA = new byte[0];

    /** The lock that the waits and signals of the component use. */
    protected final Object eventLock = new Object();

    /**
     * Empty means the socket binds the port on every local address.
     */
    private String localHost = "";
    private int localPort = 0;
    private String remoteHost = "";
    private int remotePort = 0;

    /** Seconds without a datagram after which the component turns inactive; 0 for no limit. */
    private int idleTimeout = 0;

    /** Set while a reply is awaited; waitForEvents waits only then. */
    private volatile boolean awaitingReply = false;

    /** The socket while active, else null. */
    private volatile DatagramSocket socket = null;

    /** The owner and the channel of the component; the component opens its own socket. */
    protected DatagramComponent(Object owner, Object channel) throws DnsFormatException
    {
    }

    /** Handles a datagram received from host and port. */
    public abstract void receivePacket(byte[] data, String host, int port);

    /** Reports an error of the receiving thread. */
    public void notifyError(int code, String message)
    {
    }

    public String getRemoteHost()
    {
        return remoteHost;
    }

    /** Sets the remote host by name or address; it is kept as the address, as senders are given. */
    public void setRemoteHost(String name) throws DnsFormatException
    {
        try
        {
            // Stored as a numeric address, so send resolves no name and received senders compare
            // with it as given.
            remoteHost = InetAddress.getByName(name).getHostAddress();
        }
        catch (IOException e)
        {
            throw new DnsFormatException("Cannot resolve " + name + ": " + ErrorUtils.messageOf(e));
        }
    }

    public void setRemotePort(int port) throws DnsFormatException
    {
        // Port 0 is accepted here.
        if (port < 0 || port > 65535)
            throw new DnsFormatException("Invalid port: " + port);
        remotePort = port;
    }

    /** Sets the local port the socket binds to when activated; 0 for any free port. */
    public void setLocalPort(int port)
    {
        localPort = port;
    }

    /** @return the port the socket is bound to while active, else the local port set. */
    public int getLocalPort()
    {
        // socket is read once because the receiving thread may set it to null between a check and
        // its use.
        DatagramSocket s = socket;
        return (s != null) ? s.getLocalPort() : localPort;
    }

    public void setIdleTimeout(int seconds)
    {
        idleTimeout = seconds;
    }

    public boolean isActive()
    {
        return socket != null;
    }

    /** Opens the socket and starts the receiving thread, or closes them. */
    public void setActive(boolean active) throws DnsFormatException
    {
        if (!active)
        {
            // close(null) returns false, so deactivating an inactive component does nothing.
            close(socket);
            return;
        }
        // Already active: no second socket or thread is opened.
        if (socket != null)
            return;
        try
        {
            DatagramSocket s = localHost.isEmpty() ? new DatagramSocket(localPort)
                    : new DatagramSocket(new InetSocketAddress(localHost, localPort));
            // A timeout of 0 blocks without limit; 30 seconds becomes 30000 ms.
            s.setSoTimeout(idleTimeout * 1000);
            // Set before the thread starts, so the check socket == s in receive holds on its first
            // pass.
            socket = s;
            Thread receiver = new Thread(() -> receive(s), "DatagramComponent receiver");
            // A daemon thread, so the receiver does not keep the JVM alive.
            receiver.setDaemon(true);
            receiver.start();
        }
        catch (IOException e)
        {
            throw new DnsFormatException("Cannot open socket: " + ErrorUtils.messageOf(e));
        }
    }

    private void receive(DatagramSocket s)
    {
        // 65536 bytes holds any UDP payload. The one buffer is reused, so each datagram is copied
        // out before it is handed on.
        byte[] buffer = new byte[65536];
        // Ends once this socket is closed or replaced; a later setActive(true) starts a new thread
        // with its own socket.
        while (socket == s)
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                s.receive(packet);
            }
            catch (SocketTimeoutException e)
            {
                // idle for idleTimeout seconds
                close(s);
                return;
            }
            catch (IOException e)
            {
                // Only reported when this thread did the closing; a socket closed by
                // setActive(false) makes receive throw, but close then returns false and nothing
                // is reported.
                if (close(s))
                    notifyError(0, ErrorUtils.messageOf(e));
                return;
            }
            // Runs on the receiving thread; the next datagram is not read until the handler
            // returns.
            receivePacket(Arrays.copyOf(buffer, packet.getLength()), packet.getAddress().getHostAddress(),
                    packet.getPort());
        }
    }

    /** Closes s if it is the active socket; @return whether it was. */
    private synchronized boolean close(DatagramSocket s)
    {
        if (s == null || socket != s)
            return false;
        socket = null;
        s.close();
        return true;
    }

    /** Sends length bytes of data from offset to the remote host and port. */
    public void send(byte[] data, int offset, int length) throws DnsFormatException
    {
        // socket is read once, as in getLocalPort; sending needs the component active.
        DatagramSocket s = socket;
        if (s == null)
            throw new DnsFormatException("The component is not active.");
        try
        {
            s.send(new DatagramPacket(data, offset, length, InetAddress.getByName(remoteHost), remotePort));
        }
        catch (IOException e)
        {
            throw new DnsFormatException("Cannot send: " + ErrorUtils.messageOf(e));
        }
    }

    public void setAwaitingReply(boolean awaiting)
    {
        awaitingReply = awaiting;
    }

    /** Readies the component for a new operation: no reply is awaited yet. */
    protected void prepare()
    {
        awaitingReply = false;
    }

    /** Waits on the event lock for up to milliseconds while a reply is awaited. */
    public void waitForEvents(int milliseconds)
    {
        // Returns at once when no reply is awaited. Otherwise it wakes on a signal, on the timeout
        // or spuriously, so callers recheck their state. 0 milliseconds waits without limit.
        synchronized (eventLock)
        {
            if (!awaitingReply)
                return;
            try
            {
                eventLock.wait(milliseconds);
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored before the exception leaves.
                Thread.currentThread().interrupt();
                throw new DnsFormatException("Interrupted.");
            }
        }
    }

    /** Wakes the threads waiting on the event lock. */
    public void signalEvents()
    {
        Locks.wakeAll(eventLock);
    }

    /** Gives the receiving thread a turn to hand over what has arrived. */
    public void processEvents()
    {
        // Only a hint to the scheduler; it does not wait for a datagram.
        Thread.yield();
    }

    /** Reads or writes LocalHost, LocalPort, RemoteHost, RemotePort, IdleTimeout or Active. */
    protected String readProperty(PropertyRequest property) throws DnsFormatException
    {
        if (property.isNamed("LocalHost"))
        {
            if (property.isGet())
                return localHost;
            // Takes effect at the next activation; an open socket keeps its binding. The same
            // holds for LocalPort.
            localHost = property.getValue();
        }
        else if (property.isNamed("LocalPort"))
        {
            if (property.isGet())
                return getLocalPort() + "";
            setLocalPort(property.getInt());
        }
        else if (property.isNamed("RemoteHost"))
        {
            if (property.isGet())
                return remoteHost;
            setRemoteHost(property.getValue());
        }
        else if (property.isNamed("RemotePort"))
        {
            if (property.isGet())
                return remotePort + "";
            setRemotePort(property.getInt());
        }
        else if (property.isNamed("IdleTimeout"))
        {
            if (property.isGet())
                return idleTimeout + "";
            setIdleTimeout(property.getInt());
        }
        else if (property.isNamed("Active"))
        {
            if (property.isGet())
                return isActive() + "";
            setActive(property.getBoolean());
        }
        else
            throw new DnsFormatException("Unknown property.");
        // Setting a property always answers with an empty string.
        return "";
    }
}
