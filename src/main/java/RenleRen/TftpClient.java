package RenleRen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TFTP client that downloads or uploads one file at a time.
 */
//-------------------------------------------------------------------------
public class TftpClient extends DatagramComponent
{
    /** Current block size. */
    private int blockSize = 512;

    /** Current transfer operation, 0 when idle. */
    private int transferState = 0;

    /** Stream to read from during upload. */
    private InputStream inputStream = null;

    /** Stream to store to during download. */
    private OutputStream outputStream = null;

    /** Close user provided stream after transfer completes. */
    private boolean closeStreamAfterTransfer = true;

    /** Reception buffer. */
    private byte[] receiveBuffer = new byte[65468];

    /** Send buffer. */
    private byte[] sendBuffer = new byte[65468];

    /** Outgoing packet length. */
    private int bufferPos = 0;

    /** Received packet length. */
    private int receivedLength = 0;

    /** Port to communicate with. */
    private int transferId = 0;

    /** Listener notified of transfer events. */
    private TftpListener listener = null;

    /** Full path and name of local file. */
    private String localFile = "";

    /** Remote file name. */
    private String remoteFile = "";

    /** Retry limit. */
    private int retryLimit = 3;

    /** Remote port the requests are sent to. */
    private int timeout = 69;

    /** Time to wait for server response (seconds). */
    private int ackTimeoutSeconds = 5;

    /** Special flag used to check arrival of expected ACK packet. */
    private boolean ackReceived = false;

    /** Current opcode. */
    private int opcode = 0;

    /** Current block number. */
    private int blockNumber = 0;

    /** Current transfer mode. */
    private int transferMode = 0;

    // <constructors>
    // ----------------------------------------------------------------------
    /**
     * Sole constructor. The first argument receives the transfer events
     * when it is a {@link TftpListener}.
     */
    public TftpClient(Object socket, Object channel) throws DnsFormatException
    {
        // The first argument doubles as the socket handed to the base class and, when it
        // implements TftpListener, as the event listener.
        super(socket, channel);
        if (socket instanceof TftpListener)
            listener = (TftpListener) socket;

        // An idle timeout of 60 is applied to every client at construction; its unit is set by the
        // base class.
        setIdleTimeout(60);
    }

    // </constructors>

    // <operations>
    // ----------------------------------------------------------------------
    /**
     * Downloads one file from the remote host. If client's
     * outputStream is not <code>null</code>, it will be used. Otherwise,
     * localFile is expected to be set. Exception is thrown in case of
     * failure.
     */
    // ----------------------------------------------------------------------
    public void download() throws DnsFormatException
    {
        execute(1);
    }

    // ----------------------------------------------------------------------
    /**
     * Uploads one file to the remote host. If client's inputStream is not
     * <code>null</code>, it will be used. Otherwise, localFile is expected
     * to be set. Exception is thrown in case of failure.
     */
    // ----------------------------------------------------------------------
    public void upload() throws DnsFormatException
    {
        execute(2);
    }

    // </operations>

    // <settings and properties>
    // ----------------------------------------------------------------------
    /**
     * Sets output stream for download operations.
     * 
     * @param outputStream
     *            Client's output stream. <code>null</code> to use local
     *            file.
     */
    // ----------------------------------------------------------------------
    public void setOutputStream(OutputStream outputStream) throws DnsFormatException
    {
        this.outputStream = outputStream;
        // Giving a stream clears the local file name, so the stream and the file never both select
        // the target.
        if (this.outputStream != null)
            localFile = "";
    }

    // ----------------------------------------------------------------------
    /**
     * Sets input stream for upload operations. A non <code>null</code>
     * stream clears the local file name.
     * 
     * @param inputStream
     *            Client's input stream. <code>null</code> to use local
     *            file.
     */
    // ----------------------------------------------------------------------
    public void setInputStream(InputStream inputStream) throws DnsFormatException
    {
        this.inputStream = inputStream;
        if (this.inputStream != null)
            localFile = "";
    }

    // ----------------------------------------------------------------------
    /**
     * Reads or writes the CloseStreamAfterTransfer, TransferMode and
     * BlockSize properties; other properties go to the base class.
     */
    // ----------------------------------------------------------------------
    @Override
    protected String readProperty(PropertyRequest property) throws DnsFormatException
    {
        if (property.isNamed("CloseStreamAfterTransfer"))
        {
            if (!property.isGet())
            {
                closeStreamAfterTransfer = property.getBoolean();
                // A property write returns an empty string; only a read returns the current value
                // as text.
                return "";
            }
            return closeStreamAfterTransfer + "";
        }
        if (property.isNamed("TransferMode"))
        {
            if (property.isGet())
                return getTransferMode() + "";
            setTransferMode(property.getInt());
        }
        else if (property.isNamed("BlockSize"))
        {
            if (property.isGet())
                return getBlockSize() + "";
            setBlockSize(property.getInt());
        }
        else
            return super.readProperty(property);
        return "";
    }

    // ----------------------------------------------------------------------
    /**
     * Gets local file name used for upload or download.
     * 
     * @return Local full path and file name.
     */
    // ----------------------------------------------------------------------
    public String getLocalFile()
    {
        return localFile;
    }

    // ----------------------------------------------------------------------
    /**
     * Sets local file name used for upload or download. A non empty name
     * clears the input and output streams.
     * 
     * @param fileName
     *            Local full path and file name.
     */
    // ----------------------------------------------------------------------
    public void setLocalFile(String fileName)
    {
        localFile = ByteUtil.normalize(fileName);
        if (localFile.length() != 0)
        {
            outputStream = null;
            inputStream = null;
        }
    }

    // ----------------------------------------------------------------------
    /**
     * Sets remote file name used for upload or download.
     * 
     * @param name
     *            File name on remote host. Can be a full path name on
     *            remote host file system.
     */
    // ----------------------------------------------------------------------
    public void setRemoteFile(String name)
    {
        remoteFile = (name != null) ? name : "";
    }

    // ----------------------------------------------------------------------
    /** Returns remote file name used for upload or download. */
    // ----------------------------------------------------------------------
    public String getRemoteFile()
    {
        return remoteFile;
    }

    // ----------------------------------------------------------------------
    /**
     * Sets remote host destination name or IP address.
     */
    // ----------------------------------------------------------------------
    public void setRemoteName(String name) throws DnsFormatException
    {
        setRemoteHost(name);
    }

    // ----------------------------------------------------------------------
    /**
     * Returns remote host destination name or IP address.
     */
    // ----------------------------------------------------------------------
    public String getTarget()
    {
        return getRemoteHost();
    }

    // ----------------------------------------------------------------------
    /**
     * Sets number of retries when no answer from server is detected.
     * 
     * @param i
     *            maximum number of retries. 0 or negative values disable
     *            retries.
     */
    // ----------------------------------------------------------------------
    public void setRetryLimit(int i)
    {
        // Negative limits are stored as 0, so sendPacket then sends once and never retransmits.
        this.retryLimit = i > 0 ? i : 0;
    }

    // ----------------------------------------------------------------------
    /** Gets number of retries allowed. */
    // ----------------------------------------------------------------------
    public int getRetryLimit()
    {
        return retryLimit;
    }

    // ----------------------------------------------------------------------
    /**
     * How much time should we wait for ack after each packet has been
     * sent.
     */
    // ----------------------------------------------------------------------
    public void setAckTimeoutSeconds(int seconds)
    {
        this.ackTimeoutSeconds = seconds;
    }

    // ----------------------------------------------------------------------
    /** Gets current ACK server response timeout, in seconds. */
    // ----------------------------------------------------------------------
    public int getAckTimeoutSeconds()
    {
        return ackTimeoutSeconds;
    }

    // ----------------------------------------------------------------------
    /**
     * Sets the remote port the requests are sent to.
     * 
     * @param timeout
     *            Remote port.
     */
    // ----------------------------------------------------------------------
    public void setTimeout(int timeout)
    {
        // Despite its name, this field is the remote port the requests go to; it defaults to 69.
        this.timeout = timeout;
    }

    // ----------------------------------------------------------------------
    /** Gets the remote port the requests are sent to. */
    // ----------------------------------------------------------------------
    public int getTimeout()
    {
        return timeout;
    }

    // ----------------------------------------------------------------------
    /** Gets current transfer mode. */
    // ----------------------------------------------------------------------
    public int getTransferMode()
    {
        return transferMode;
    }

    // ----------------------------------------------------------------------
    /**
     * Sets current transfer mode for operations.
     * 
     * @param transferMode
     *            1 for netascii, any other value for octet.
     */
    // ----------------------------------------------------------------------
    public void setTransferMode(int transferMode)
    {
        this.transferMode = transferMode;
    }

    // ----------------------------------------------------------------------
    /**
     * Tells caller if session is idle and new operations can be
     * executed.
     * 
     * @return <code>true</code> if session is idle.
     */
    // ----------------------------------------------------------------------
    public boolean isIdle()
    {
        return transferState == 0;
    }

    // ----------------------------------------------------------------------
    /**
     * Execute an operation and block until its end. Status is notified
     * during operation.
     * 
     * @param transferState
     *            1 to download, 2 to upload, 0 to run no transfer. Throws
     *            exception if something prevents the operation.
     */
    // ----------------------------------------------------------------------
    public void execute(int transferState) throws DnsFormatException
    {
        doTransfer(transferState);
    }

    // ----------------------------------------------------------------------
    /** Executes one tftp operation. Throws exception on errors. */
    // ----------------------------------------------------------------------
    private void doTransfer(int transferState) throws DnsFormatException
    {
        // skip the IDLE operation
        if (transferState == 0)
        {
            processEvents();
            return;
        }

        synchronized (eventLock)
        {
            // The busy check and the state change happen under the same lock, so two callers
            // cannot both start a transfer.
            if (this.transferState != 0)
                throw new DnsFormatException(130, "Busy performing current action.");
            prepare();
            // From here until the finally block resets the state to 0, isIdle reports false.
            this.transferState = transferState;
        }

        // adjust the operation
        if (transferState != 0)
        {
            setLocalPort(0);
            // Requests go to the port held in the timeout field; receivePacket later switches the
            // remote port to the port the server answers from.
            setRemotePort(timeout);
            setActive(true);
        }

        // Setup streams for the transfer
        OutputStream outStream = null;
        InputStream inStream = null;

        try
        {
            switch (transferState)
            {
                case 1:
                    {
                        if (outputStream == null)
                        {
                            // No localFile in download
                            if (localFile.length() == 0)
                                throw new DnsFormatException(126,
                                        "A valid local file must be provided for put operations.");
                            try
                            {
                                outStream = new BufferedOutputStream(new FileOutputStream(localFile));
                            }
                            catch (IOException e)
                            {
                                String message = "Cannot open local file: " + DnsFormatException.messageOf(e);
                                throw new DnsFormatException(127, message);
                            }
                        }
                        else
                        {
                            outStream = outputStream;
                        }
                        // transferId is set when a packet is received
                        transferId = 0;
                        blockNumber = 1;
                        // sendRequest waits for the reply, so opcode already holds the server's
                        // first answer when this returns.
                        sendRequest((byte) 1);
                        // an options acknowledge is answered with block 0
                        if (opcode == 6)
                        {
                            // An options acknowledge is answered with ACK block 0. sendAck then
                            // advances blockNumber to 1, so the first DATA block is expected next.
                            blockNumber = 0;
                            sendAck(true);
                        }
                        if (opcode != 3)
                            throw new DnsFormatException(123,
                                    "Wrong response from server.");

                        synchronized (eventLock)
                        {
                            notifyStarted(1);
                            notifyData(1, 0, 0, TftpClient.NO_DATA);
                        }
                        // Process data
                        while (true)
                        {
                            // The first 4 bytes of a DATA packet are the opcode and the block
                            // number, so the rest of the packet is payload.
                            int dataBytesReceived = receivedLength - 4;
                            byte data[];
                            // data is not stored if output stream is null
                            if (outStream != null)
                            {
                                try
                                {
                                    // Store data receive in previous iteration
                                    outStream.write(receiveBuffer, 4, dataBytesReceived);
                                    data = TftpClient.NO_DATA;
                                }
                                catch (IOException e)
                                {
                                    String message = "Cannot write to local file: " + DnsFormatException.messageOf(e);
                                    throw new DnsFormatException(128, message);
                                }
                            }
                            else
                            {
                                // With no stream to write to, each block is passed to the listener
                                // as a copy, because receiveBuffer is overwritten by the next
                                // packet.
                                data = new byte[dataBytesReceived];
                                System.arraycopy(receiveBuffer, 4, data, 0, data.length);
                            }
                            synchronized (eventLock)
                            {
                                // Byte total so far. With block size 512, block 3 carrying 100
                                // bytes gives 2 * 512 + 100 = 1124.
                                int offset = (blockNumber - 1) * getBlockSize() + dataBytesReceived;
                                notifyData(1, offset, 100, data);
                            }
                            // A block shorter than the block size ends the transfer, including an
                            // empty one. The final ACK is sent without waiting, since no further
                            // reply is expected.
                            if (dataBytesReceived < getBlockSize())
                            {
                                sendAck(false);
                                break;
                            }
                            sendAck(true);
                            if (opcode != 3)
                                throw new DnsFormatException(123, "Wrong response from server.");
                        }
                        synchronized (eventLock)
                        {
                            notifyComplete(1);
                        }
                        break;
                    }
                case 2:
                    {
                        long expectedSize = 0;
                        if (inputStream == null)
                        {
                            // No localFile specified in upload operation
                            if (localFile.length() == 0)
                                throw new DnsFormatException(126,
                                        "A valid local file must be provided for put operations.");
                            try
                            {
                                inStream = new BufferedInputStream(new FileInputStream(localFile));
                            }
                            catch (IOException e)
                            {
                                String message = "Cannot open local file: " + DnsFormatException.messageOf(e);
                                throw new DnsFormatException(127, message);
                            }
                        }
                        else
                        {
                            inStream = inputStream;
                        }
                        try
                        {
                            // available() only estimates the size and may be 0. A failure here is
                            // ignored, and progress is then reported as 100%.
                            expectedSize = inStream.available();
                        }
                        catch (Exception e)
                        {
                        }
                        // transferId is set when a packet is received
                        transferId = 0;
                        blockNumber = 0;
                        sendRequest((byte) 2);
                        // get block 0 acknowledge
                        if ((opcode != 6) && !((opcode == 4) && (receiveBuffer[2] * 256 + receiveBuffer[3] == 0)))
                            throw new DnsFormatException(125, "Invalid server response.");
                        // Notify
                        synchronized (eventLock)
                        {
                            notifyStarted(0);
                            notifyData(0, 0, 0, TftpClient.NO_DATA);
                        }
                        // Process data
                        sendBuffer[0] = 0;
                        sendBuffer[1] = 3;
                        // Seeded with the block size so the loop runs at least once. This makes an
                        // empty source still send one empty DATA block.
                        int bytesRead = getBlockSize();

                        blockNumber = 1;
                        // Looping stops after the first short block. A source that is an exact
                        // multiple of the block size therefore ends with a zero-length block.
                        while (bytesRead == getBlockSize())
                        {
                            // Update block number
                            sendBuffer[2] = (byte) (blockNumber / 256);
                            sendBuffer[3] = (byte) (blockNumber % 256);
                            // Load data
                            try
                            {
                                bytesRead = 0;
                                // read may return fewer bytes than asked for, so reading repeats
                                // until the block is full or the stream ends.
                                while (bytesRead != getBlockSize())
                                {
                                    int read = inStream.read(sendBuffer, bytesRead + 4, getBlockSize() - bytesRead);
                                    if (read == -1)
                                        break;
                                    bytesRead += read;
                                }
                            }
                            catch (IOException e)
                            {
                                String message = "Cannot read from local file: " + DnsFormatException.messageOf(e);
                                throw new DnsFormatException(129, message);
                            }
                            // Send data to server
                            bufferPos = 4 + bytesRead;
                            sendPacket(true);
                            checkServerError();
                            if (opcode != 4)
                                throw new DnsFormatException(125, "Invalid server response.");
                            byte data[] = new byte[bytesRead];
                            System.arraycopy(sendBuffer, 4, data, 0, data.length);
                            synchronized (eventLock)
                            {
                                // Progress in percent uses the available() estimate. With 2048
                                // expected bytes and offset 1024, it gives 50.
                                long offset = (blockNumber - 1) * getBlockSize() + bytesRead;
                                int percent = 100;
                                if (expectedSize != 0)
                                    percent = (int) (100 * offset / expectedSize);
                                notifyData(0, (int) offset, percent, data);
                                waitForEvents(1);
                            }
                            ++blockNumber;
                        }
                        synchronized (eventLock)
                        {
                            notifyComplete(0);
                            break;
                        }
                    }
            }
        }
        finally
        {
            DnsFormatException closeError = null;
            // do not close streams if set by user
            // unless explicitly requested to by user
            if ((outputStream == null) || closeStreamAfterTransfer)
            {
                if (outStream != null)
                {
                    try
                    {
                        outStream.close();
                    }
                    catch (IOException e)
                    {
                        String message = "Cannot write to local file: " + DnsFormatException.messageOf(e);
                        // A failure to close the output stream is reported once the client is idle
                        // again, because buffered data may not have been written. A failure to
                        // close the input is ignored.
                        closeError = new DnsFormatException(128, message);
                    }
                }
            }
            if ((inputStream == null) || closeStreamAfterTransfer)
            {
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            setActive(false);
            synchronized (eventLock)
            {
                // Resetting the state and waking waiters under the lock lets the next execute call
                // proceed and lets waiting threads see that the client is idle.
                this.transferState = 0;
                signalEvents();
            }
            if (closeError != null)
                throw closeError;
        }
    }

    // ----------------------------------------------------------------------
    /**
     * Sends a read or write request for the remote file and waits for the
     * reply.
     */
    // ----------------------------------------------------------------------
    void sendRequest(byte opcode) throws DnsFormatException
    {

        // Read or write request layout: 2-byte opcode, file name, 0, mode string, 0, then the
        // optional "blksize" option and its value, each ending in 0.
        bufferPos = 0;
        // Opcode
        sendBuffer[bufferPos++] = 0;
        sendBuffer[bufferPos++] = opcode;
        // Filename
        byte[] request = ByteUtil.toBytes(remoteFile);
        System.arraycopy(request, 0, sendBuffer, bufferPos, request.length);
        bufferPos += request.length;
        // Terminator bit
        sendBuffer[bufferPos++] = 0;
        // Transfer mode
        String mnemonic = (getTransferMode() == 1) ? "netascii" : "octet";
        byte[] mnemonicBytes = ByteUtil.toBytes(mnemonic);
        System.arraycopy(mnemonicBytes, 0, sendBuffer, bufferPos, mnemonicBytes.length);
        bufferPos += mnemonicBytes.length;
        // Terminator bit
        sendBuffer[bufferPos++] = 0;
        // Blocksize option
        if (512 != getBlockSize())
        {
            mnemonicBytes = ByteUtil.toBytes("blksize");
            System.arraycopy(mnemonicBytes, 0, sendBuffer, bufferPos, mnemonicBytes.length);
            bufferPos += mnemonicBytes.length;
            // Terminator bit
            sendBuffer[bufferPos++] = 0;
            // Block size
            mnemonicBytes = ByteUtil.toBytes(getBlockSize() + "");
            System.arraycopy(mnemonicBytes, 0, sendBuffer, bufferPos, mnemonicBytes.length);
            bufferPos += mnemonicBytes.length;
            // Terminator bit
            sendBuffer[bufferPos++] = 0;
        }
        // Send the file request to the server
        sendPacket(true);
        // Check for errors
        checkServerError();
    }

    // ----------------------------------------------------------------------
    /** Throws the server's error when the packet received is an ERROR packet. */
    // ----------------------------------------------------------------------
    private void checkServerError() throws DnsFormatException
    {
        if (this.opcode == 5)
        {
            int errorCode = ByteUtil.readInt(receiveBuffer, 2, 2);
            String message = "Server error. [" + errorCode + "] ";
            // The error text ends in a 0 byte, which the extra -1 leaves out.
            message += ByteUtil.readText(receiveBuffer, 4, receivedLength - 4 - 1) + ".";
            throw new DnsFormatException(124, message);
        }
    }

    // ----------------------------------------------------------------------
    /**
     * Acknowledges the current block and moves to the next one.
     */
    // ----------------------------------------------------------------------
    void sendAck(boolean waitForReply) throws DnsFormatException
    {
        bufferPos = 0;
        // Opcode
        sendBuffer[bufferPos++] = 0;
        sendBuffer[bufferPos++] = 4;
        // Block number
        sendBuffer[bufferPos++] = (byte) (blockNumber / 256);
        sendBuffer[bufferPos++] = (byte) (blockNumber % 256);
        // The block number advances after building the ACK, so blockNumber then names the block
        // expected next.
        ++blockNumber;
        // Send the acknowledge to the server
        sendPacket(waitForReply);

        if (!waitForReply)
            return;
        // Check for errors
        checkServerError();
    }

    // ----------------------------------------------------------------------
    /** Send packet in current sendBuffer. */
    // ----------------------------------------------------------------------
    void sendPacket(boolean waitForReply) throws DnsFormatException
    {
        try
        {
            // The packet is sent once before the loop, so the total number of sends is at most
            // retryLimit + 1.
            int retries = retryLimit;
            ackReceived = false;
            // Send packet once
            send(sendBuffer, 0, bufferPos);
            // ackReceived is set by receivePacket when the expected reply arrives
            setAwaitingReply(true);

            // The reply can arrive before the wait below starts, so its flag is checked right
            // after sending.
            if (ackReceived)
                waitForEvents(1);

            if (!waitForReply)
                return;

            // Retransmition loop
            long retransTime = System.currentTimeMillis() + ackTimeoutSeconds * 1000;
            while (!ackReceived && (retries >= 0))
            {
                signalEvents();
                // Flag wakes up timed out
                synchronized (eventLock)
                {
                    // The wait can end early when receivePacket wakes eventLock. A resend happens
                    // only once the full timeout has passed.
                    waitForEvents(ackTimeoutSeconds * 1000 + 1);
                }
                // After the last send, the loop only waits out its timeout.
                if (System.currentTimeMillis() >= retransTime)
                {
                    if (retries > 0)
                        send(sendBuffer, 0, bufferPos);
                    retransTime = System.currentTimeMillis() + ackTimeoutSeconds * 1000;
                    retries--;
                }
            }
            if (!ackReceived)
                throw new DnsFormatException(201, "Timeout.");
        }
        finally
        {
            // Clear "wait for ack" for next packet
            setAwaitingReply(false);
        }
    }

    // ----------------------------------------------------------------------
    /** Handles a datagram received from the remote host. */
    // ----------------------------------------------------------------------
    @Override
    public void receivePacket(byte[] data, String destination, int destinationPort)
    {
        // Ignore packets from other hosts
        if (!destination.equals(getRemoteHost()))
            return;
        // Ignore packets too long for configured block size
        if (data.length > (4 + getBlockSize()))
        {
            notifyError(122, "Packet too large.");
            return;
        }
        // Lock onto remote server session
        if (transferId != destinationPort)
        {
            // Ignore packets from incorrect source port
            if (transferId != 0)
            {
                return;
            }
            transferId = destinationPort;
            try
            {
                setRemotePort(transferId);
            }
            catch (DnsFormatException ex)
            {
            }
        }
        receivedLength = data.length;
        System.arraycopy(data, 0, receiveBuffer, 0, receivedLength);
        opcode = ByteUtil.readInt(receiveBuffer, 0, 2);
        // Indicates arrival of expected packet
        ackReceived = (opcode == 5) || (blockNumber == ByteUtil.readInt(receiveBuffer, 2, 2) || opcode == 6);
        // Check for options acknowledge (just for blocksize)
        if ((512 != getBlockSize()) && (opcode == 6))
        {
            // The option name is expected at offset 2, and its value, up to 5 digits ending in 0,
            // at offset 10.
            String options = ByteUtil.readString(receiveBuffer, 2, 7);
            if (ByteUtil.sameText(options, "blksize"))
            {
                byte blcksize[] = new byte[5];
                int i = 0;
                int size = 0;
                while ((i < blcksize.length) && (receiveBuffer[10 + i] != 0))
                {
                    size++;
                    blcksize[i] = receiveBuffer[10 + i];
                    i++;

                }
                try
                {
                    // The block size the server accepted replaces the requested one. A value
                    // outside the range throws and is reported as error 131.
                    setBlockSize(Integer.parseInt(ByteUtil.readString(blcksize, 0, size)));
                }
                catch (Exception e)
                {
                    notifyError(131, "Unknown blocksize number.");
                    return;
                }
            }
            else
            {
                notifyError(131, "Unknown blocksize ack package.");
                return;
            }
        }
        // Retransmission handler will be notified of arrival of expected
        // packet
        if (ackReceived)
        {
            setAwaitingReply(false);
            Locks.wakeAll(eventLock);
        }
    }

    // </settings and properties>

    // <events>
    // ----------------------------------------------------------------------
    /** Relays TftpListener.started. */
    // ----------------------------------------------------------------------
    public void notifyStarted(int operation)
    {
        if (listener != null)
            listener.started(operation);
    }

    // ----------------------------------------------------------------------
    /** Relays TftpListener.dataTransferred. */
    // ----------------------------------------------------------------------
    public void notifyData(int operation, int totalBytes, int pcComplete, byte[] data)
    {
        if (listener != null)
            listener.dataTransferred(operation, totalBytes, pcComplete, data);
    }

    // ----------------------------------------------------------------------
    /** Relays TftpListener.completed. */
    // ----------------------------------------------------------------------
    public void notifyComplete(int operation)
    {
        if (listener != null)
            listener.completed(operation);
    }

    // ----------------------------------------------------------------------
    /** Relays TftpListener.error. */
    // ----------------------------------------------------------------------
    @Override
    public void notifyError(int code, String message)
    {
        if (listener != null)
            listener.error(code, message);
    }

    // </events>

    // <protected properties>
    // ----------------------------------------------------------------------
    /**
     * Returns current block size for operations.
     * 
     * @return Block size.
     */
    // ----------------------------------------------------------------------
    public int getBlockSize()
    {
        return blockSize;
    }

    // ----------------------------------------------------------------------
    /**
     * Sets current block size for operations.
     * 
     * @param blockSize
     *            must be between 8 and 65464 octets.
     */
    // ----------------------------------------------------------------------
    public void setBlockSize(int blockSize)
    {
        // The upper limit of 65464 plus the 4-byte header fits the 65468-byte buffers.
        if ((blockSize > 65464) || (blockSize < 8))
            throw new DnsFormatException("Block size must be between 8 and 65464 .");
        this.blockSize = blockSize;
    }

    // </protected properties>

}
